/*
 * Binds the layout for an incoming message frame, whose root is an InterceptedRelativeLayout
 * holding an avatar, a FrameLayout container and a username TextView. Both inflate overloads
 * inflate the layout and pass its root to bind. bind finds the three children in order and either
 * constructs the binding or throws with the first missing ID's resource name.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.chat.core.avatar.AvatarImageView;
import com.galvario.chat.uikit.widget.InterceptedRelativeLayout;
import com.galvario.vmail.discuss.R;

public final class VkitItemMsgFrameIncomingBinding implements ViewBinding {
  @NonNull
  private final InterceptedRelativeLayout rootView;

  @NonNull
  public final AvatarImageView avatar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView username;

  private VkitItemMsgFrameIncomingBinding(@NonNull InterceptedRelativeLayout rootView,
      @NonNull AvatarImageView avatar, @NonNull FrameLayout container, @NonNull TextView username) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.container = container;
    this.username = username;
  }

  @Override
  @NonNull
  public InterceptedRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VkitItemMsgFrameIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkitItemMsgFrameIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so the returned root
    // is the inflated row and not the parent. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.vkit_item_msg_frame_incoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VkitItemMsgFrameIncomingBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search, so on a break it still holds the ID that was not found.
    // With avatar present but container missing, the message names container and username is
    // skipped.
    missingId: {
      id = R.id.avatar;
      AvatarImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The root must be an InterceptedRelativeLayout; any other type throws ClassCastException
      // once all three children are found.
      return new VkitItemMsgFrameIncomingBinding((InterceptedRelativeLayout) rootView, avatar,
          container, username);
    }
    // Reached only by a break; the id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
