/*
 * Binds one conversation to a list row and makes tapping the row open the mail detail screen for
 * that conversation's email ID. The row shows the subject, sender, preview, date, an unread badge
 * and an avatar drawn from text. The views are found once in the constructor and reused on every
 * onBind call. Because rows are recycled, each bind must set every view again, the badge included.
 */
package com.galvario.vmail.discuss.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.model.Dialog;
import com.alibaba.android.arouter.launcher.ARouter;

import net.cynefen.ares.framework.view.CircleImageView;

public class DialogItemViewHolder extends BaseViewHolder<Dialog> {

    LinearLayout mLL;
    CircleImageView img;
    TextView title, from, time, preview, unread;

    public DialogItemViewHolder(View itemView) {
        super(itemView);

        mLL     =   itemView.findViewById(R.id.maildisscuss_content_ll);
        img     =   itemView.findViewById(R.id.image_maildisscuss_item_avatar);
        title   =   itemView.findViewById(R.id.text_maildisscuss_item_subject);
        from    =   itemView.findViewById(R.id.text_maildisscuss_item_sender);
        time    =   itemView.findViewById(R.id.text_maildisscuss_item_date);
        preview =   itemView.findViewById(R.id.text_maildisscuss_item_preview);
        unread  =   itemView.findViewById(R.id.text_maildisscuss_item_unread);
    }

    @Override
    public void onBind(Dialog entity) {
        // A null entity returns early, so the row keeps whatever the previous bind put on it.
        if (null== entity) return;
        title.setText(entity.getSubject());
        from.setText(entity.getFrom());
        preview.setText(entity.getPreview());
        time.setText(entity.getModifyDate());

        // The badge shows the count capped at two digits: 5 shows "5", 150 shows "99+". A count of
        // 0 or less clears the text and hides the view, so a recycled row does not keep an old
        // count.
        if (entity.getUnread() > 0) {
            unread.setText(entity.getUnread() > 99 ? "99+" : ""+entity.getUnread());
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setText("");
            unread.setVisibility(View.GONE);
        }

        // The avatar is a drawable built from the sender and nickname strings, not an image loaded
        // from a URL.
        img.setImageDrawable(CircleImageView.createTextDrawable(entity.getFrom(),entity.getNickName()));

        // A new listener is set on each bind and captures this entity, so a recycled row navigates
        // with the email ID of the item it now shows.
        mLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/disscuss/mail/info")
                        .withString("mailid",entity.getEmailId())
                        .navigation();
            }
        });
    }
}
