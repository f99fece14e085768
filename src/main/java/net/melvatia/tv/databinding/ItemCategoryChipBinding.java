/*
 * Wraps a layout whose root is a single TextView used as a category chip. inflate builds
 * item_category_chip and hands the view to bind. bind casts the view and does no child lookups, so
 * categoryChipLabel and getRoot return the same object.
 */
package net.melvatia.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.melvatia.tv.R;

public final class ItemCategoryChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView categoryChipLabel;

  private ItemCategoryChipBinding(@NonNull TextView rootView,
      @NonNull TextView categoryChipLabel) {
    this.rootView = rootView;
    this.categoryChipLabel = categoryChipLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryChipBinding bind(@NonNull View rootView) {
    // Casting null would not fail, so this explicit check keeps a null view from producing a
    // holder with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root is the label itself; a root that is not a TextView throws ClassCastException here.
    TextView textView = (TextView) rootView;

    return new ItemCategoryChipBinding((TextView) rootView, textView);
  }
}
