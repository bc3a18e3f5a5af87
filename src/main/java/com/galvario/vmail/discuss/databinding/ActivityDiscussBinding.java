/*
 * Holds typed references to the views of the activity_discuss layout, whose root is a
 * SimpleChatEmoticonsKeyBoard. inflate builds the layout and passes it to bind. bind looks up each
 * required child by id, stops at the first one missing and throws NullPointerException naming that
 * id, so a returned binding has every field non-null. ekBar is the root itself, so ekBar and
 * getRoot() return the same object.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.board.userdef.SimpleChatEmoticonsKeyBoard;

public final class ActivityDiscussBinding implements ViewBinding {
  @NonNull
  private final SimpleChatEmoticonsKeyBoard rootView;

  @NonNull
  public final RecyclerView conversationList;

  @NonNull
  public final ImageView detailMore;

  @NonNull
  public final SimpleChatEmoticonsKeyBoard ekBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final AppCompatTextView titleTv;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDiscussBinding(@NonNull SimpleChatEmoticonsKeyBoard rootView,
      @NonNull RecyclerView conversationList, @NonNull ImageView detailMore,
      @NonNull SimpleChatEmoticonsKeyBoard ekBar, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull AppCompatTextView titleTv, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.conversationList = conversationList;
    this.detailMore = detailMore;
    this.ekBar = ekBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public SimpleChatEmoticonsKeyBoard getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscussBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscussBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens separately below
    // under control of attachToParent. Passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_discuss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscussBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it still names the first view that was not
    // found.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path
    // below.
    missingId: {
      id = R.id.conversation_list;
      RecyclerView conversationList = ViewBindings.findChildViewById(rootView, id);
      if (conversationList == null) {
        break missingId;
      }

      id = R.id.detail_more;
      ImageView detailMore = ViewBindings.findChildViewById(rootView, id);
      if (detailMore == null) {
        break missingId;
      }

      // No lookup is made: ekBar is the root cast, and the cast throws ClassCastException if the
      // root is of another type.
      SimpleChatEmoticonsKeyBoard ekBar = (SimpleChatEmoticonsKeyBoard) rootView;

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_tv;
      AppCompatTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDiscussBinding((SimpleChatEmoticonsKeyBoard) rootView, conversationList,
          detailMore, ekBar, swipeRefreshLayout, titleTv, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry form; for example, a
    // missing toolbar gives a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
