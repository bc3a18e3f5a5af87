/*
 * Binds the layout for an outgoing message frame. Its InterceptedRelativeLayout root holds an
 * avatar, a LinearLayout container, a resend AppCompatImageView and a sending ProgressBar. Both
 * inflate overloads inflate the layout and call bind with the root. bind searches for the four
 * children in a fixed order and either builds the binding or throws, naming the first one it
 * lacks. The container here is a LinearLayout, while the incoming frame uses a FrameLayout, so
 * each layout's container type must match its binding.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.chat.core.avatar.AvatarImageView;
import com.galvario.chat.uikit.widget.InterceptedRelativeLayout;
import com.galvario.vmail.discuss.R;

public final class VkitItemMsgFrameOutgoingBinding implements ViewBinding {
  @NonNull
  private final InterceptedRelativeLayout rootView;

  @NonNull
  public final AvatarImageView avatar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatImageView resend;

  @NonNull
  public final ProgressBar sending;

  private VkitItemMsgFrameOutgoingBinding(@NonNull InterceptedRelativeLayout rootView,
      @NonNull AvatarImageView avatar, @NonNull LinearLayout container,
      @NonNull AppCompatImageView resend, @NonNull ProgressBar sending) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.container = container;
    this.resend = resend;
    this.sending = sending;
  }

  @Override
  @NonNull
  public InterceptedRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VkitItemMsgFrameOutgoingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkitItemMsgFrameOutgoingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root the parent's layout params
    // and still returns the root itself; attaching to a null parent would fail at addView.
    View root = inflater.inflate(R.layout.vkit_item_msg_frame_outgoing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VkitItemMsgFrameOutgoingBinding bind(@NonNull View rootView) {
    int id;
    // Since id is set before every lookup, a break leaves it pointing at the first absent view. If
    // resend is missing, avatar and container have already been found, sending is never checked,
    // and the error names resend.
    missingId: {
      id = R.id.avatar;
      AvatarImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.resend;
      AppCompatImageView resend = ViewBindings.findChildViewById(rootView, id);
      if (resend == null) {
        break missingId;
      }

      id = R.id.sending;
      ProgressBar sending = ViewBindings.findChildViewById(rootView, id);
      if (sending == null) {
        break missingId;
      }

      // This cast needs the root to be an InterceptedRelativeLayout and runs only when all four
      // lookups have succeeded.
      return new VkitItemMsgFrameOutgoingBinding((InterceptedRelativeLayout) rootView, avatar,
          container, resend, sending);
    }
    // Only reachable via a break; getResourceName converts the numeric id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
