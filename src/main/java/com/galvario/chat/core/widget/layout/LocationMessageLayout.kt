/*
 * Builds a 232dp-wide bubble for a location message. Top to bottom, it stacks a name line, an
 * address line, a separator and a 90dp image. Each view after the first uses a BELOW rule that
 * names the previous view's id. The ids therefore form a chain, and renaming one breaks the rule
 * that points to it.
 */
package com.galvario.chat.core.widget.layout

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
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
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LocationMessageLayout: AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): BubbleRelativeLayout = with(ui) {
        ankoView({ KBubbleRelativeLayout(it) }, theme = 0) {
            layoutParams = RelativeLayout.LayoutParams(dip(232), wrapContent)

            textView {
                id = R.id.name
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                // Turning off font padding removes the extra space above and below the glyphs, so
                // the 10dp top margin is the visible gap.
                includeFontPadding = false
                gravity = Gravity.CENTER_VERTICAL
                textSize = 15f
                textColor = Color.parseColor("#222222")
                // The name is not selectable, so long presses are not taken for text selection.
                setTextIsSelectable(false)
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                marginStart = dip(10)
                topMargin = dip(10)
                marginEnd =  dip(10)
            }

            textView {
                id = R.id.address
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = 11f
                textColor = Color.parseColor("#666666")
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                // The address is the second link in the BELOW chain, hanging off the name's id.
                addRule(RelativeLayout.BELOW, R.id.name)
                marginStart = dip(10)
                topMargin = dip(5)
                marginEnd =  dip(10)
                // RelativeLayout adds the anchor's bottom margin to the dependent view's top
                // margin, so the separator sits 7 plus 8, or 15dp, below the address.
                bottomMargin = dip(7)
            }

            view {
                id = R.id.line
                backgroundColor = Color.parseColor("#CFCFCF")
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                addRule(RelativeLayout.BELOW, R.id.address)
                topMargin = dip(8)
            }

            imageView {
                id = R.id.image
                // Center crop fills the full 232dp by 90dp area and trims whatever overflows,
                // rather than letterboxing the image.
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, dip(90)).apply {
                addRule(RelativeLayout.BELOW, R.id.line)
            }

        }
    }
}
