/*
 * Builds, with the Anko DSL, a horizontal bubble row for an audio message holding a play icon, a
 * progress bar and a duration label. Each child gets an id so that callers can look it up after
 * the view is built. Children are added in sequence, so their start-to-end order in the row
 * follows the order of the blocks.
 */
package com.galvario.chat.core.widget.layout

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.galvario.chat.core.widget.KBubbleLinearLayout
import com.galvario.chat.uikit.widget.BubbleLinearLayout
import com.galvario.vmail.discuss.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class AudioMessageLayout : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): BubbleLinearLayout = with(ui) {
        // A theme of 0 leaves the context unwrapped, and the bubble view that ankoView creates
        // becomes the result of createView.
        ankoView({ KBubbleLinearLayout(it) }, theme = 0) {
            // The height is fixed at 40dp, and the 10dp top and bottom padding leaves 20dp of
            // content height, which fits the 18dp icon.
            layoutParams = LinearLayout.LayoutParams(wrapContent, dip(40))

            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            topPadding = dip(10)
            bottomPadding = dip(10)

            imageView {
                id = R.id.play
                imageResource = R.drawable.vkit_ic_play_audio
            }.layoutParams = LinearLayout.LayoutParams(dip(18), dip(18)).apply {
                marginStart = dip(10)
            }

            // Progress bar built on a context themed with the audio progress style
            ankoView({ ProgressBar(it, null, 0) }, theme = R.style.vkit_audio_progress_bar) {
                id = R.id.progress
            }.layoutParams = LinearLayout.LayoutParams(dip(100), dip(2)).apply {
                marginStart = dip(6)
            }

            textView {
                id = R.id.duration
                // The colour is resolved from the context once, when the view is created.
                textColor = ContextCompat.getColor(context, R.color.colorHostStroke)
                textSize = 11f
            }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                // The 10dp end margin matches the icon's 10dp start margin at the other end of the
                // row.
                marginStart = dip(6)
                marginEnd = dip(10)
            }
        }
    }
}
