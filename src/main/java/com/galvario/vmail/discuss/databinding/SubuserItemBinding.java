/*
 * Inflates or wraps the subuser_item layout and exposes its LinearLayout root with an avatar
 * ImageView and a name TextView. Both inflate overloads hand off to bind, which finds the two
 * children in order and passes them, with the cast root, to the private constructor.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

public final class SubuserItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView userAvatarImageview;

  @NonNull
  public final TextView userNameTextview;

  private SubuserItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView userAvatarImageview, @NonNull TextView userNameTextview) {
    this.rootView = rootView;
    this.userAvatarImageview = userAvatarImageview;
    this.userNameTextview = userNameTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubuserItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters come from a container, and the returned root is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubuserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the addView below attaches only when asked, and a null parent
    // with attachToParent true fails there.
    View root = inflater.inflate(R.layout.subuser_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubuserItemBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      // The avatar is checked first, so when both children are missing the error names
      // user_avatar_imageview.
      id = R.id.user_avatar_imageview;
      ImageView userAvatarImageview = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarImageview == null) {
        break missingId;
      }

      id = R.id.user_name_textview;
      TextView userNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (userNameTextview == null) {
        break missingId;
      }

      return new SubuserItemBinding((LinearLayout) rootView, userAvatarImageview, userNameTextview);
    }
    // id still holds the value assigned just before the failed lookup, which is what the message
    // names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
