/*
 * Binds the view_widget layout, whose one required child is a GridView, gv_widget. Unlike the
 * other bindings, inflate merges the layout's views into a caller-supplied parent and then binds
 * that parent itself, so getRoot returns the parent rather than a new view.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

public final class ViewWidgetBinding implements ViewBinding {
  /**
   * Typed as plain View with no cast in bind, so any view holding a gv_widget child can serve as
   * root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final GridView gvWidget;

  private ViewWidgetBinding(@NonNull View rootView, @NonNull GridView gvWidget) {
    this.rootView = rootView;
    this.gvWidget = gvWidget;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected at once with an exception whose message is "parent", because the
    // layout can only be added into an existing group.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the layout's children are added into it and
    // the parent, not a new root, is what bind receives.
    inflater.inflate(R.layout.view_widget, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gv_widget;
      GridView gvWidget = ViewBindings.findChildViewById(rootView, id);
      if (gvWidget == null) {
        break missingId;
      }

      return new ViewWidgetBinding(rootView, gvWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
