/*
 * Holds typed references to the settings screen's views: a ScrollView root, six buttons, one text
 * input and one text label. The inflate methods build the view tree from the activity_settings
 * layout, optionally add it to a parent, and pass it to bind. bind looks up each child by id and
 * creates the holder only when all eight are found; otherwise it throws. Every field is final and
 * set once in the private constructor, so a holder never carries a null view. Callers reach the
 * views through the public fields and the whole tree through getRoot.
 */
package net.melvatia.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.melvatia.tv.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton adminPanelButton;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final MaterialButton checkUpdateButton;

  @NonNull
  public final MaterialButton clearCacheButton;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final EditText serverUrlInput;

  @NonNull
  public final TextView versionText;

  private ActivitySettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton adminPanelButton, @NonNull MaterialButton backButton,
      @NonNull MaterialButton checkUpdateButton, @NonNull MaterialButton clearCacheButton,
      @NonNull MaterialButton logoutButton, @NonNull MaterialButton saveButton,
      @NonNull EditText serverUrlInput, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.adminPanelButton = adminPanelButton;
    this.backButton = backButton;
    this.checkUpdateButton = checkUpdateButton;
    this.clearCacheButton = clearCacheButton;
    this.logoutButton = logoutButton;
    this.saveButton = saveButton;
    this.serverUrlInput = serverUrlInput;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no parent to build layout params for the root's XML
    // layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater returns the layout root itself rather than the parent. The
    // parent is still given so that matching layout params are created, and the root is attached
    // by hand below only when asked.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and lookup share one path, so an inflated layout missing a view fails the same way
    // as a bad view passed to bind.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in field order. If, for example, adminPanelButton is found but backButton is
    // absent, id holds R.id.backButton at the break, and the exception names that view.
    missingId: {
      id = R.id.adminPanelButton;
      MaterialButton adminPanelButton = ViewBindings.findChildViewById(rootView, id);
      if (adminPanelButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.checkUpdateButton;
      MaterialButton checkUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateButton == null) {
        break missingId;
      }

      id = R.id.clearCacheButton;
      MaterialButton clearCacheButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.serverUrlInput;
      EditText serverUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlInput == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root must itself be a ScrollView; any
      // other root type throws ClassCastException here.
      return new ActivitySettingsBinding((ScrollView) rootView, adminPanelButton, backButton,
          checkUpdateButton, clearCacheButton, logoutButton, saveButton, serverUrlInput,
          versionText);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/name
    // form so that the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
