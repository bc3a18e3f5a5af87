/*
 * Inflates or wraps the layout_atlist layout and exposes its LinearLayout root plus five children:
 * a ListView, a RelativeLayout, two TextViews and a CircleImageView. inflate builds the view tree
 * and hands it to bind. bind resolves the children one at a time in declaration order and builds
 * the instance through the private constructor only when all five are present. Callers read the
 * public final fields directly and reach the root through getRoot.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

import net.cynefen.ares.framework.view.CircleImageView;

public final class LayoutAtlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView livAtlist;

  @NonNull
  public final RelativeLayout ralAtall;

  @NonNull
  public final TextView tvAtitemallAddress;

  @NonNull
  public final TextView tvAtitemallName;

  @NonNull
  public final CircleImageView tvAtitemallPhoto;

  private LayoutAtlistBinding(@NonNull LinearLayout rootView, @NonNull ListView livAtlist,
      @NonNull RelativeLayout ralAtall, @NonNull TextView tvAtitemallAddress,
      @NonNull TextView tvAtitemallName, @NonNull CircleImageView tvAtitemallPhoto) {
    this.rootView = rootView;
    this.livAtlist = livAtlist;
    this.ralAtall = ralAtall;
    this.tvAtitemallAddress = tvAtitemallAddress;
    this.tvAtitemallName = tvAtitemallName;
    this.tvAtitemallPhoto = tvAtitemallPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAtlistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAtlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attachment happens only through the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_atlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAtlistBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run top to bottom, so when several children are missing the error names the first
      // one in this sequence: liv_atlist before ral_atall, and so on down to tv_atitemall_photo.
      id = R.id.liv_atlist;
      ListView livAtlist = ViewBindings.findChildViewById(rootView, id);
      if (livAtlist == null) {
        break missingId;
      }

      id = R.id.ral_atall;
      RelativeLayout ralAtall = ViewBindings.findChildViewById(rootView, id);
      if (ralAtall == null) {
        break missingId;
      }

      id = R.id.tv_atitemall_address;
      TextView tvAtitemallAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemallAddress == null) {
        break missingId;
      }

      id = R.id.tv_atitemall_name;
      TextView tvAtitemallName = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemallName == null) {
        break missingId;
      }

      id = R.id.tv_atitemall_photo;
      CircleImageView tvAtitemallPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemallPhoto == null) {
        break missingId;
      }

      // The root cast throws ClassCastException, not the missing-view error, if the given view is
      // not a LinearLayout; it runs only after all five lookups succeed.
      return new LayoutAtlistBinding((LinearLayout) rootView, livAtlist, ralAtall, tvAtitemallAddress,
          tvAtitemallName, tvAtitemallPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
