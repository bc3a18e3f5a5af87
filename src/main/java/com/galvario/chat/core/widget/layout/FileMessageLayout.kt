/*
 * Builds a 232dp-wide relative-layout bubble for a file message. A 40dp image is pinned to the
 * end, and a progress bar sits over it. Name and size text are stacked at the start, followed by a
 * divider and a single-line source text. Every position comes from a RelativeLayout rule that
 * refers to a sibling's id, so the ids set in each block are what the later rules depend on. The
 * progress bar starts GONE, so it shows only if something later makes it visible.
 */
package com.galvario.chat.core.widget.layout

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.galvario.chat.core.widget.KBubbleRelativeLayout
import com.galvario.chat.uikit.widget.BubbleRelativeLayout
import com.galvario.vmail.discuss.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FileMessageLayout : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): BubbleRelativeLayout = with(ui) {
        ankoView({ KBubbleRelativeLayout(it) }, theme = 0) {
            layoutParams = RelativeLayout.LayoutParams(dip(232), wrapContent)

            imageView {
                id = R.id.image
            }.layoutParams = RelativeLayout.LayoutParams(dip(40), dip(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                topMargin = dip(10)
                marginEnd  = dip(10)
            }

            progressBar {
                id = R.id.cover
                // The bar is determinate, so it shows a set progress value rather than an endless
                // animation.
                isIndeterminate = false
                visibility = View.GONE
            }.layoutParams = RelativeLayout.LayoutParams(0, 0).apply {
                addRule(RelativeLayout.ALIGN_START, R.id.image)
                addRule(RelativeLayout.ALIGN_END, R.id.image)
                addRule(RelativeLayout.ALIGN_TOP, R.id.image)
                addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image)
            }


            textView {
                id = R.id.name
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                textColor = Color.BLACK
                textSize = 16f
            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                // Being start-of the image and aligned to the parent start caps the name's width.
                // That cap is 232 minus 10 (image end margin), 40 (image), 20 and 10 (margins),
                // which gives 152dp. Within it, the two-line limit and end ellipsis take effect.
                addRule(RelativeLayout.START_OF, R.id.image)
                addRule(RelativeLayout.ALIGN_PARENT_START)
                marginStart = dip(10)
                topMargin = dip(10)
                marginEnd = dip(20)
            }

            textView {
                id = R.id.size
                textColor = Color.GRAY
                textSize = 11f
            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                // Aligning to the name's start edge gives the 10dp indent without a margin of its
                // own.
                addRule(RelativeLayout.ALIGN_START, R.id.name)
                addRule(RelativeLayout.BELOW, R.id.name)
                topMargin = dip(2)
            }


            view {
                id = R.id.divider
                backgroundColor = Color.parseColor("#d8d8d8")
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                addRule(RelativeLayout.BELOW, R.id.size)
                topMargin = dip(4)
            }

            textView {
                id = R.id.source
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textColor = Color.GRAY
                textSize = 11f
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                addRule(RelativeLayout.BELOW, R.id.divider)
                marginStart = dip(10)
                topMargin = dip(2)
                marginEnd =  dip(10)
                // The bubble wraps its content, so this bottom margin sets the gap between the
                // source text and the bubble's bottom edge.
                bottomMargin = dip(2)
            }
        }
    }
}
