/*
 * Binds a link-preview message into a chat row: child views are looked up once at construction,
 * and each bind runs the base holder's binding before filling the title, source label, description
 * and image.
 */
package com.galvario.chat.core.adapter.holder

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.galvario.chat.core.model.UrlMessage
import com.galvario.chat.uikit.model.IMessage
import com.galvario.vmail.discuss.R

class UrlViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val mTitle: TextView = itemView.findViewById(R.id.title)
    private val mImage: AppCompatImageView = itemView.findViewById(R.id.image)
    private val mSource: TextView = itemView.findViewById(R.id.source)
    private val mDescription: TextView = itemView.findViewById(R.id.description)

    override fun onBind(activity: Activity, message: IMessage) {
        super.onBind(activity, message)
        // Only UrlMessage instances may be bound here; any other IMessage fails this cast.
        val item = message as UrlMessage

        mTitle.text = item.title
        // The label prefers source, then domain, and shows an empty string when both are null.
        mSource.text = item.source ?: item.domain ?: ""
        mDescription.text = item.description
        resLoader.loadImage(activity, item.image, mImage)
    }
}
