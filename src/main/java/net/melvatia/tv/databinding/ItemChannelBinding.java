/*
 * Holds the views of one channel row: a LinearLayout root containing a logo image and a name
 * label. inflate builds item_channel and passes it to bind. bind uses the root itself as
 * channelItemRoot and looks up the two children by id. If a child is missing, it throws with the
 * resource name of the first one not found; otherwise the private constructor stores all four
 * references. rootView and channelItemRoot are the same object, reachable both through the field
 * and through getRoot.
 */
package net.melvatia.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.melvatia.tv.R;

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout channelItemRoot;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  private ItemChannelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout channelItemRoot, @NonNull ImageView channelLogo,
      @NonNull TextView channelName) {
    this.rootView = rootView;
    this.channelItemRoot = channelItemRoot;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The root serves as channelItemRoot, so no lookup is needed. A non-LinearLayout root throws
      // ClassCastException before any child is searched.
      LinearLayout channelItemRoot = (LinearLayout) rootView;

      // The logo is searched before the name, so if both are absent the message names channelLogo.
      id = R.id.channelLogo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      return new ItemChannelBinding((LinearLayout) rootView, channelItemRoot, channelLogo,
          channelName);
    }
    // Reached only through a break. The numeric id is turned into its resource name so the
    // exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
