/*
 * Inflates or wraps the layout_atlisttem layout and exposes its LinearLayout root with two
 * TextViews and a CircleImageView. Inflation always passes through bind. bind checks the three
 * children in the order address, name, photo, and either returns a fully populated instance or
 * throws an exception naming the first one not found.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

import net.cynefen.ares.framework.view.CircleImageView;

public final class LayoutAtlisttemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAtitemAddress;

  @NonNull
  public final TextView tvAtitemName;

  @NonNull
  public final CircleImageView tvAtitemPhoto;

  private LayoutAtlisttemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAtitemAddress, @NonNull TextView tvAtitemName,
      @NonNull CircleImageView tvAtitemPhoto) {
    this.rootView = rootView;
    this.tvAtitemAddress = tvAtitemAddress;
    this.tvAtitemName = tvAtitemName;
    this.tvAtitemPhoto = tvAtitemPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAtlisttemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no container layout parameters and is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAtlisttemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the addView below does it instead, so attachToParent true
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.layout_atlisttem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAtlisttemBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id of the child
      // that was not found.
      id = R.id.tv_atitem_address;
      TextView tvAtitemAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemAddress == null) {
        break missingId;
      }

      id = R.id.tv_atitem_name;
      TextView tvAtitemName = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemName == null) {
        break missingId;
      }

      id = R.id.tv_atitem_photo;
      CircleImageView tvAtitemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvAtitemPhoto == null) {
        break missingId;
      }

      // The root is cast only once every child is found, so a root of the wrong type surfaces as
      // ClassCastException here.
      return new LayoutAtlisttemBinding((LinearLayout) rootView, tvAtitemAddress, tvAtitemName,
          tvAtitemPhoto);
    }
    // The message carries the resource name resolved from id, for example the name of
    // tv_atitem_name when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
