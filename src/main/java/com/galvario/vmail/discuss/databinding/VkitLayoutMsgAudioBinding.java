/*
 * Binds the audio message layout, whose BubbleLinearLayout root holds a duration TextView and a
 * play AppCompatImageView. Both inflate overloads inflate the layout and route its root through
 * bind, which builds the binding once both children are found and otherwise throws with the
 * missing child's resource name.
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

public final class VkitLayoutMsgAudioBinding implements ViewBinding {
  @NonNull
  private final BubbleLinearLayout rootView;

  @NonNull
  public final TextView duration;

  @NonNull
  public final AppCompatImageView play;

  private VkitLayoutMsgAudioBinding(@NonNull BubbleLinearLayout rootView,
      @NonNull TextView duration, @NonNull AppCompatImageView play) {
    this.rootView = rootView;
    this.duration = duration;
    this.play = play;
  }

  @Override
  @NonNull
  public BubbleLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VkitLayoutMsgAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkitLayoutMsgAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done separately so the call returns
    // the inflated bubble. attachToParent set to true with no parent fails at addView.
    View root = inflater.inflate(R.layout.vkit_layout_msg_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VkitLayoutMsgAudioBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so if duration is found but play is not, the exception names
    // play.
    missingId: {
      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      // The root must be a BubbleLinearLayout, or this cast throws ClassCastException after both
      // lookups succeed.
      return new VkitLayoutMsgAudioBinding((BubbleLinearLayout) rootView, duration, play);
    }
    // Reached only when a lookup breaks out, turning the numeric id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
