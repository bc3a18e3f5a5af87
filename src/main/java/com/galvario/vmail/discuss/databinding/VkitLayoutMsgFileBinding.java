/*
 * Binds the file message layout, whose BubbleRelativeLayout root holds six children: a cover
 * ProgressBar, a divider, an image and the name, size and source TextViews. Both inflate overloads
 * inflate the layout and hand its root to bind. bind looks the children up in a fixed order,
 * builds the binding only when all six are present, and otherwise throws with the resource name of
 * the first missing one.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.chat.uikit.widget.BubbleRelativeLayout;
import com.galvario.vmail.discuss.R;

public final class VkitLayoutMsgFileBinding implements ViewBinding {
  @NonNull
  private final BubbleRelativeLayout rootView;

  @NonNull
  public final ProgressBar cover;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView source;

  private VkitLayoutMsgFileBinding(@NonNull BubbleRelativeLayout rootView,
      @NonNull ProgressBar cover, @NonNull View divider, @NonNull AppCompatImageView image,
      @NonNull TextView name, @NonNull TextView size, @NonNull TextView source) {
    this.rootView = rootView;
    this.cover = cover;
    this.divider = divider;
    this.image = image;
    this.name = name;
    this.size = size;
    this.source = source;
  }

  @Override
  @NonNull
  public BubbleRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VkitLayoutMsgFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkitLayoutMsgFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params, but attaching is deferred so the returned view is the bubble
    // itself. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.vkit_layout_msg_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VkitLayoutMsgFileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its ID in id, so the exception always names the earliest absent
    // view. For example, with cover, divider and image found but name missing, the error names
    // name, and size and source are never searched.
    missingId: {
      id = R.id.cover;
      ProgressBar cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // The divider is typed as plain View, so any view type with this ID satisfies the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      // The root must be a BubbleRelativeLayout; the cast runs only after all six children are
      // found and throws ClassCastException for any other root type.
      return new VkitLayoutMsgFileBinding((BubbleRelativeLayout) rootView, cover, divider, image,
          name, size, source);
    }
    // Only reached through a break; getResourceName converts id into the resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
