/*
 * Inflates or wraps the subuser_detail_popup layout and exposes its LinearLayout root with a
 * RecyclerView, a Toolbar and a TextView. bind searches under the root for these three children in
 * order, recycler view first. The private constructor runs only after all three are found, so
 * callers can use every field without null checks.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

public final class SubuserDetailPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView detailRecyclerview;

  @NonNull
  public final Toolbar detailToolbar;

  @NonNull
  public final TextView toolbarTittle;

  private SubuserDetailPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView detailRecyclerview, @NonNull Toolbar detailToolbar,
      @NonNull TextView toolbarTittle) {
    this.rootView = rootView;
    this.detailRecyclerview = detailRecyclerview;
    this.detailToolbar = detailToolbar;
    this.toolbarTittle = toolbarTittle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubuserDetailPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubuserDetailPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses a non-null parent for layout parameters.
    // Attaching is left to the addView below, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.subuser_detail_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubuserDetailPopupBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.detail_recyclerview;
      RecyclerView detailRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (detailRecyclerview == null) {
        break missingId;
      }

      // The Toolbar is reached only after the RecyclerView lookup has succeeded; if both are
      // absent, the message names detail_recyclerview.
      id = R.id.detail_toolbar;
      Toolbar detailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (detailToolbar == null) {
        break missingId;
      }

      // The last required child; once it is found, nothing remains that can break out to the error
      // path.
      id = R.id.toolbar_tittle;
      TextView toolbarTittle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTittle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if bind was given a view of
      // another type.
      return new SubuserDetailPopupBinding((LinearLayout) rootView, detailRecyclerview,
          detailToolbar, toolbarTittle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
