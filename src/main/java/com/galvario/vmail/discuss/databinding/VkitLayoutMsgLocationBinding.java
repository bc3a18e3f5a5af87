/*
 * Binds the location message layout, whose BubbleLinearLayout root holds an address TextView, an
 * image, a line view and a name TextView. Both inflate overloads inflate the layout and send the
 * root to bind. bind finds the four children in order and constructs the binding, or throws naming
 * the first ID that is missing.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.chat.uikit.widget.BubbleLinearLayout;
import com.galvario.vmail.discuss.R;

public final class VkitLayoutMsgLocationBinding implements ViewBinding {
  @NonNull
  private final BubbleLinearLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final View line;

  @NonNull
  public final TextView name;

  private VkitLayoutMsgLocationBinding(@NonNull BubbleLinearLayout rootView,
      @NonNull TextView address, @NonNull AppCompatImageView image, @NonNull View line,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.address = address;
    this.image = image;
    this.line = line;
    this.name = name;
  }

  @Override
  @NonNull
  public BubbleLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VkitLayoutMsgLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkitLayoutMsgLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params while attaching is done by hand, so the bubble root is what
    // gets bound and returned; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.vkit_layout_msg_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VkitLayoutMsgLocationBinding bind(@NonNull View rootView) {
    int id;
    // Because id is reassigned before each search, the error reports the first missing child. If
    // address and image exist but line does not, the message names line and name goes unchecked.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Typed as plain View, so the line can be any view kind with this ID.
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast requires a BubbleLinearLayout root and runs only after all four lookups succeed.
      return new VkitLayoutMsgLocationBinding((BubbleLinearLayout) rootView, address, image, line,
          name);
    }
    // Reached solely through a break; the numeric id is resolved to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
