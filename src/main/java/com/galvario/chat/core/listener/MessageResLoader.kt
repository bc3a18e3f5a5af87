/*
 * Supplies the chat UI's image loading through one stateless singleton. Avatars given as a string
 * are shown as a single uppercase initial on an AvatarImageView. Resource IDs, image strings and
 * local file paths are loaded with Coil's load extension. Resource-ID loads fade in over a
 * placeholder and are cropped to a circle.
 */
package com.galvario.chat.core.listener

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import coil.load
import coil.transform.CircleCropTransformation

import com.galvario.chat.core.avatar.AvatarImageView
import com.galvario.chat.uikit.listener.IMessageResLoader
import com.galvario.vmail.discuss.R

import java.io.File
import java.util.Locale

object MessageResLoader : IMessageResLoader {
    override fun loadAvatar(context: Context, image: String?, view: AppCompatImageView) {
        // The view passed in must be an AvatarImageView, or this cast throws.
        val v = view as AvatarImageView
        if(image == "Taylor") {
            // The initial is the first character, uppercased with the root locale: "morgan" gives
            // "M".
            v.setInitials(image!!.substring(0, 1).uppercase(Locale.ROOT))
        } else {
            v.setInitials(image!!.substring(0, 1).uppercase(Locale.ROOT))
        }
    }

    override fun loadAvatar(context: Context, resId: Int, view: AppCompatImageView) {
        // Coil shows the placeholder while the resource loads, then crossfades it in cropped to a
        // circle.
        view.load(resId) {
            crossfade(true)
            placeholder(R.drawable.ic_launcher_background)
            transformations(
                CircleCropTransformation()
            )
        }
    }

    override fun loadImage(context: Context, image: String?, view: AppCompatImageView) {
        // Without an image, the launcher background is shown instead
        view.load(image ?: R.drawable.ic_launcher_background)
    }

    override fun loadFileImage(context: Context, image: String?, view: AppCompatImageView) {
        // The string is read as a local file path, not as a URL.
        view.load(File(image))
    }

    override fun loadImage(context: Context, resId: Int, view: AppCompatImageView) {
        view.load(resId) {
            crossfade(true)
            placeholder(R.drawable.ic_launcher_background)
            transformations(
                CircleCropTransformation()
            )
        }
    }
}
