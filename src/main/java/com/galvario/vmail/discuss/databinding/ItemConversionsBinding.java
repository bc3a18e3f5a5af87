/*
 * Binds one row of the item_conversions layout: a LinearLayout root holding an avatar, three
 * RelativeLayout lines and four text views labelled date, sender, subject and unread. bind
 * resolves the children in a fixed order and throws NullPointerException naming the first id it
 * cannot find. A row therefore either gets every field non-null or fails outright.
 * maildisscussContentLl is not looked up; it is the root cast, so it and getRoot() are the same
 * LinearLayout.
 */
package com.galvario.vmail.discuss.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvario.vmail.discuss.R;

import net.cynefen.ares.framework.view.CircleImageView;

public final class ItemConversionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through ViewBindings.findChildViewById, which searches the root's descendants, so the
   * avatar may be nested at any depth below the root.
   */
  @NonNull
  public final CircleImageView imageMaildisscussItemAvatar;

  /**
   * Same object as rootView; bind assigns it by casting the root rather than by lookup.
   */
  @NonNull
  public final LinearLayout maildisscussContentLl;

  @NonNull
  public final RelativeLayout relativeMailItemFirstLine;

  @NonNull
  public final RelativeLayout relativeMailItemSecondLine;

  @NonNull
  public final RelativeLayout relativeMailItemThirdLine;

  @NonNull
  public final TextView textMaildisscussItemDate;

  @NonNull
  public final TextView textMaildisscussItemSender;

  @NonNull
  public final TextView textMaildisscussItemSubject;

  @NonNull
  public final TextView textMaildisscussItemUnread;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private ItemConversionsBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView imageMaildisscussItemAvatar,
      @NonNull LinearLayout maildisscussContentLl,
      @NonNull RelativeLayout relativeMailItemFirstLine,
      @NonNull RelativeLayout relativeMailItemSecondLine,
      @NonNull RelativeLayout relativeMailItemThirdLine, @NonNull TextView textMaildisscussItemDate,
      @NonNull TextView textMaildisscussItemSender,
      @NonNull TextView textMaildisscussItemSubject,
      @NonNull TextView textMaildisscussItemUnread) {
    this.rootView = rootView;
    this.imageMaildisscussItemAvatar = imageMaildisscussItemAvatar;
    this.maildisscussContentLl = maildisscussContentLl;
    this.relativeMailItemFirstLine = relativeMailItemFirstLine;
    this.relativeMailItemSecondLine = relativeMailItemSecondLine;
    this.relativeMailItemThirdLine = relativeMailItemThirdLine;
    this.textMaildisscussItemDate = textMaildisscussItemDate;
    this.textMaildisscussItemSender = textMaildisscussItemSender;
    this.textMaildisscussItemSubject = textMaildisscussItemSubject;
    this.textMaildisscussItemUnread = textMaildisscussItemUnread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the row the parent's layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_conversions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversionsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so at a break it holds the failing id. For example, if
    // the date text view is missing, the avatar and the three RelativeLayout lookups have passed
    // and the error names text_maildisscuss_item_date.
    int id;
    missingId: {
      id = R.id.image_maildisscuss_item_avatar;
      CircleImageView imageMaildisscussItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageMaildisscussItemAvatar == null) {
        break missingId;
      }

      // The content layout is the root itself, because findChildViewById looks only below the
      // root. A root of another type throws ClassCastException here, before the remaining lookups
      // run.
      LinearLayout maildisscussContentLl = (LinearLayout) rootView;

      // The three line containers are required in first, second, third order; a missing one stops
      // bind before any text view is checked.
      id = R.id.relative_mail_item_first_line;
      RelativeLayout relativeMailItemFirstLine = ViewBindings.findChildViewById(rootView, id);
      if (relativeMailItemFirstLine == null) {
        break missingId;
      }

      id = R.id.relative_mail_item_second_line;
      RelativeLayout relativeMailItemSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (relativeMailItemSecondLine == null) {
        break missingId;
      }

      id = R.id.relative_mail_item_third_line;
      RelativeLayout relativeMailItemThirdLine = ViewBindings.findChildViewById(rootView, id);
      if (relativeMailItemThirdLine == null) {
        break missingId;
      }

      // The four text views are checked after the containers, in the order date, sender, subject,
      // unread.
      id = R.id.text_maildisscuss_item_date;
      TextView textMaildisscussItemDate = ViewBindings.findChildViewById(rootView, id);
      if (textMaildisscussItemDate == null) {
        break missingId;
      }

      id = R.id.text_maildisscuss_item_sender;
      TextView textMaildisscussItemSender = ViewBindings.findChildViewById(rootView, id);
      if (textMaildisscussItemSender == null) {
        break missingId;
      }

      id = R.id.text_maildisscuss_item_subject;
      TextView textMaildisscussItemSubject = ViewBindings.findChildViewById(rootView, id);
      if (textMaildisscussItemSubject == null) {
        break missingId;
      }

      id = R.id.text_maildisscuss_item_unread;
      TextView textMaildisscussItemUnread = ViewBindings.findChildViewById(rootView, id);
      if (textMaildisscussItemUnread == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root is cast again, giving the same
      // LinearLayout as maildisscussContentLl.
      return new ItemConversionsBinding((LinearLayout) rootView, imageMaildisscussItemAvatar,
          maildisscussContentLl, relativeMailItemFirstLine, relativeMailItemSecondLine,
          relativeMailItemThirdLine, textMaildisscussItemDate, textMaildisscussItemSender,
          textMaildisscussItemSubject, textMaildisscussItemUnread);
    }
    // This error path runs only after a break and reports the failing id in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
