/*
 * Binds the main screen layout to typed, final fields: the player view and its two gradient views,
 * image buttons, material buttons, text fields, labels, two RecyclerViews, layout containers and a
 * progress bar. The inflate overloads create the tree from the activity_main layout and pass its
 * root to bind. bind searches the root's descendants for each required id in alphabetical order of
 * field name and takes the root itself as the rootLayout field. The first id that is not found
 * stops the search and raises an exception naming it. Otherwise every view goes to the private
 * constructor, and the holder's fields never change afterwards.
 */
package net.melvatia.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.melvatia.tv.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot. bind passes the same object here and to rootLayout, so
   * both refer to the top of the tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final RecyclerView categoryChips;

  @NonNull
  public final TextView channelCount;

  @NonNull
  public final RecyclerView channelList;

  @NonNull
  public final LinearLayout channelPanel;

  @NonNull
  public final ImageButton channelsToggleButton;

  @NonNull
  public final MaterialButton connectButton;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final TextView headerChannelName;

  @NonNull
  public final LinearLayout liveBadge;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final EditText loginPasswordInput;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final TextView nowPlayingText;

  @NonNull
  public final LinearLayout playbackControls;

  /**
   * Declared as plain View, so any view carrying this id satisfies the lookup and callers get no
   * widget-specific methods.
   */
  @NonNull
  public final View playerBottomGradient;

  @NonNull
  public final View playerTopGradient;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final MaterialButton retryButton;

  /**
   * Not found by id like the other fields: bind assigns it by casting the root itself, so it is
   * always identical to rootView and to what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageButton rotateButton;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final EditText serverUrlInput;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final FrameLayout statusOverlay;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final ImageButton volumeDownButton;

  @NonNull
  public final ImageButton volumeUpButton;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameters follow rootView and then the fields in alphabetical order, so a new view must
   * be inserted at the matching position here, in bind's lookups and in the final constructor
   * call.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView brandLogo,
      @NonNull RecyclerView categoryChips, @NonNull TextView channelCount,
      @NonNull RecyclerView channelList, @NonNull LinearLayout channelPanel,
      @NonNull ImageButton channelsToggleButton, @NonNull MaterialButton connectButton,
      @NonNull ImageButton fullscreenButton, @NonNull LinearLayout headerBar,
      @NonNull TextView headerChannelName, @NonNull LinearLayout liveBadge,
      @NonNull ProgressBar loadingIndicator, @NonNull MaterialButton loginButton,
      @NonNull EditText loginPasswordInput, @NonNull ImageButton muteButton,
      @NonNull TextView nowPlayingText, @NonNull LinearLayout playbackControls,
      @NonNull View playerBottomGradient, @NonNull View playerTopGradient,
      @NonNull PlayerView playerView, @NonNull MaterialButton retryButton,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageButton rotateButton,
      @NonNull EditText searchInput, @NonNull EditText serverUrlInput,
      @NonNull ImageButton settingsButton, @NonNull TextView statusMessage,
      @NonNull FrameLayout statusOverlay, @NonNull TextView statusTitle,
      @NonNull ImageButton volumeDownButton, @NonNull ImageButton volumeUpButton) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
    this.categoryChips = categoryChips;
    this.channelCount = channelCount;
    this.channelList = channelList;
    this.channelPanel = channelPanel;
    this.channelsToggleButton = channelsToggleButton;
    this.connectButton = connectButton;
    this.fullscreenButton = fullscreenButton;
    this.headerBar = headerBar;
    this.headerChannelName = headerChannelName;
    this.liveBadge = liveBadge;
    this.loadingIndicator = loadingIndicator;
    this.loginButton = loginButton;
    this.loginPasswordInput = loginPasswordInput;
    this.muteButton = muteButton;
    this.nowPlayingText = nowPlayingText;
    this.playbackControls = playbackControls;
    this.playerBottomGradient = playerBottomGradient;
    this.playerTopGradient = playerTopGradient;
    this.playerView = playerView;
    this.retryButton = retryButton;
    this.rootLayout = rootLayout;
    this.rotateButton = rotateButton;
    this.searchInput = searchInput;
    this.serverUrlInput = serverUrlInput;
    this.settingsButton = settingsButton;
    this.statusMessage = statusMessage;
    this.statusOverlay = statusOverlay;
    this.statusTitle = statusTitle;
    this.volumeDownButton = volumeDownButton;
    this.volumeUpButton = volumeUpButton;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root is inflated without container layout parameters and left
    // unattached; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root rather than the parent. A
    // given parent still lends its layout parameters, and attaching happens just below instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id of the view currently being searched for, so after any break it names the one
    // that was missing.
    int id;
    // The labeled block lets every failed lookup share the single error path below: a null result
    // breaks out and skips the constructor call. Because lookups run in alphabetical field order,
    // a layout missing both searchInput and statusTitle reports searchInput.
    missingId: {
      id = R.id.brandLogo;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches. Each following null check relies on that.
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.categoryChips;
      RecyclerView categoryChips = ViewBindings.findChildViewById(rootView, id);
      if (categoryChips == null) {
        break missingId;
      }

      id = R.id.channelCount;
      TextView channelCount = ViewBindings.findChildViewById(rootView, id);
      if (channelCount == null) {
        break missingId;
      }

      id = R.id.channelList;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.channelPanel;
      LinearLayout channelPanel = ViewBindings.findChildViewById(rootView, id);
      if (channelPanel == null) {
        break missingId;
      }

      id = R.id.channelsToggleButton;
      ImageButton channelsToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (channelsToggleButton == null) {
        break missingId;
      }

      id = R.id.connectButton;
      MaterialButton connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      ImageButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.headerChannelName;
      TextView headerChannelName = ViewBindings.findChildViewById(rootView, id);
      if (headerChannelName == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      LinearLayout liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginPasswordInput;
      EditText loginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInput == null) {
        break missingId;
      }

      id = R.id.muteButton;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.nowPlayingText;
      TextView nowPlayingText = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingText == null) {
        break missingId;
      }

      id = R.id.playbackControls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      // Only the presence of both gradient views is required, not any particular class.
      id = R.id.playerBottomGradient;
      View playerBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (playerBottomGradient == null) {
        break missingId;
      }

      id = R.id.playerTopGradient;
      View playerTopGradient = ViewBindings.findChildViewById(rootView, id);
      if (playerTopGradient == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // No lookup happens here; the root is cast directly. A root of another class therefore
      // throws ClassCastException at this point, after retryButton has been found but before
      // rotateButton and the later ids are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.rotateButton;
      ImageButton rotateButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateButton == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.serverUrlInput;
      EditText serverUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlInput == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.statusOverlay;
      FrameLayout statusOverlay = ViewBindings.findChildViewById(rootView, id);
      if (statusOverlay == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.volumeDownButton;
      ImageButton volumeDownButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDownButton == null) {
        break missingId;
      }

      id = R.id.volumeUpButton;
      ImageButton volumeUpButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeUpButton == null) {
        break missingId;
      }

      // Reached only after all thirty id lookups succeed. rootView is cast again to fit the
      // constructor's first parameter and is the same object as rootLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, brandLogo, categoryChips,
          channelCount, channelList, channelPanel, channelsToggleButton, connectButton,
          fullscreenButton, headerBar, headerChannelName, liveBadge, loadingIndicator, loginButton,
          loginPasswordInput, muteButton, nowPlayingText, playbackControls, playerBottomGradient,
          playerTopGradient, playerView, retryButton, rootLayout, rotateButton, searchInput,
          serverUrlInput, settingsButton, statusMessage, statusOverlay, statusTitle,
          volumeDownButton, volumeUpButton);
    }
    // getResourceName turns the stored integer id into its package:type/entry name. The message
    // then reads like "Missing required view with ID: <package>:id/volumeUpButton" rather than
    // showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
