/*
 * Gives typed access to the admin panel layout's back and refresh buttons, progress bar and web
 * view. Either inflate overload builds the view tree and passes its root to bind. bind finds the
 * four children in alphabetical order and fails with an exception naming the first id it cannot
 * find.
 */
package net.melvatia.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.melvatia.tv.R;

public final class ActivityAdminPanelBinding implements ViewBinding {
  /**
   * Same object as the layout root, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton adminBackButton;

  @NonNull
  public final ProgressBar adminProgress;

  @NonNull
  public final MaterialButton adminRefreshButton;

  @NonNull
  public final WebView adminWebView;

  private ActivityAdminPanelBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton adminBackButton, @NonNull ProgressBar adminProgress,
      @NonNull MaterialButton adminRefreshButton, @NonNull WebView adminWebView) {
    this.rootView = rootView;
    this.adminBackButton = adminBackButton;
    this.adminProgress = adminProgress;
    this.adminRefreshButton = adminRefreshButton;
    this.adminWebView = adminWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so the inflated root, not the parent, reaches bind. The
    // parent still supplies fitting layout parameters, and addView does the attaching afterwards.
    View root = inflater.inflate(R.layout.activity_admin_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminPanelBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so when a search returns null the labeled break exits
    // with id naming the missing view.
    missingId: {
      id = R.id.adminBackButton;
      MaterialButton adminBackButton = ViewBindings.findChildViewById(rootView, id);
      if (adminBackButton == null) {
        break missingId;
      }

      id = R.id.adminProgress;
      ProgressBar adminProgress = ViewBindings.findChildViewById(rootView, id);
      if (adminProgress == null) {
        break missingId;
      }

      id = R.id.adminRefreshButton;
      MaterialButton adminRefreshButton = ViewBindings.findChildViewById(rootView, id);
      if (adminRefreshButton == null) {
        break missingId;
      }

      id = R.id.adminWebView;
      WebView adminWebView = ViewBindings.findChildViewById(rootView, id);
      if (adminWebView == null) {
        break missingId;
      }

      // Reached only when all four children exist. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityAdminPanelBinding((LinearLayout) rootView, adminBackButton, adminProgress,
          adminRefreshButton, adminWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
