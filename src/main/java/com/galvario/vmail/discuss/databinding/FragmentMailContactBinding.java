/*
 * Gives typed access to the fragment_mail_contact layout: a LinearLayout root and its required
 * contact_list RecyclerView. inflate inflates without attaching, adds the root to the parent only
 * if asked, then calls bind. bind throws NullPointerException with the resource name when
 * contact_list is not found under the root.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

public final class FragmentMailContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView contactList;

  private FragmentMailContactBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView contactList) {
    this.rootView = rootView;
    this.contactList = contactList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMailContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMailContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here, but attachToParent true still requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.fragment_mail_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMailContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contact_list;
      // findChildViewById searches the root's descendants, so contact_list may be nested at any
      // depth, but a root that itself has this id does not match.
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentMailContactBinding((LinearLayout) rootView, contactList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
