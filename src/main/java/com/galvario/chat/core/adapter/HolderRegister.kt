/*
 * Maps message type strings to integer holder ids, and those ids to HolderConfig entries. Both
 * maps are filled in the init block and can be extended through register. An adapter resolves a
 * message type with getViewType, then a config with getContentType. Unknown types and unknown ids
 * both fall back to id 1, which shares the text config. setMaxScrap walks the configs to size a
 * RecyclerView's recycled view pool.
 */
package com.galvario.chat.core.adapter

import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.galvario.chat.core.adapter.holder.AudioViewHolder
import com.galvario.chat.core.adapter.holder.FileViewHolder
import com.galvario.chat.core.adapter.holder.LocationViewHolder
import com.galvario.chat.core.adapter.holder.MediaViewHolder
import com.galvario.chat.core.adapter.holder.NoticeViewHolder
import com.galvario.chat.core.adapter.holder.TextViewHolder
import com.galvario.chat.core.adapter.holder.UrlViewHolder
import com.galvario.chat.uikit.adapter.HolderConfig
import com.galvario.vmail.discuss.R

/**
 * 消息类型注册器
 */
object HolderRegister {

    /**
     * Id 1 has no type string of its own; it is the fallback of both lookups and points at the
     * same config object as HOLDER_TEXT.
     */
    private const val HOLDER_DEFAULT = 1
    private const val HOLDER_TEXT = 2
    private const val HOLDER_URL = 3
    private const val HOLDER_LOCATION = 4
    const val HOLDER_NOTICE = 5
    private const val HOLDER_FILE = 6
    private const val HOLDER_AUDIO = 7
    private const val HOLDER_IMAGE = 8
    private const val HOLDER_VIDEO = 9

    /**
     * Message type string to holder id; keys are case-sensitive, so "text" is not found and
     * resolves to the default id.
     */
    private val sViewType = HashMap<String, Int>(8)
    /**
     * Holder id to config; IMAGE and VIDEO share one media config, and DEFAULT and TEXT share one
     * text config.
     */
    private val sContentTypes = SparseArray<HolderConfig>(9)

    init {
        sViewType["TEXT"] = HOLDER_TEXT
        sViewType["URL"] = HOLDER_URL
        sViewType["LOCATION"] = HOLDER_LOCATION
        sViewType["NOTICE"] = HOLDER_NOTICE
        sViewType["FILE"] = HOLDER_FILE
        sViewType["AUDIO"] = HOLDER_AUDIO
        sViewType["IMAGE"] = HOLDER_IMAGE
        sViewType["VIDEO"] = HOLDER_VIDEO

        val holderText = HolderConfig(R.layout.vkit_layout_msg_text, ::TextViewHolder, 15)
        val holderUrl = HolderConfig(R.layout.vkit_layout_msg_url, ::UrlViewHolder, 10)
        val holderLocation = HolderConfig(R.layout.vkit_layout_msg_location, ::LocationViewHolder, 8)
        val holderNotice = HolderConfig(R.layout.vkit_layout_msg_notice, ::NoticeViewHolder, 8, true)
        val holderFile = HolderConfig(R.layout.vkit_layout_msg_file, ::FileViewHolder, 11)
        val holderAudio = HolderConfig(R.layout.vkit_layout_msg_audio, ::AudioViewHolder, 14)
        val holderMedia = HolderConfig(R.layout.vkit_layout_msg_media, ::MediaViewHolder, 8)

        sContentTypes[HOLDER_DEFAULT] = holderText
        sContentTypes[HOLDER_TEXT] = holderText
        sContentTypes[HOLDER_URL] = holderUrl
        sContentTypes[HOLDER_LOCATION] = holderLocation
        sContentTypes[HOLDER_NOTICE] = holderNotice
        sContentTypes[HOLDER_FILE] = holderFile
        sContentTypes[HOLDER_AUDIO] = holderAudio
        sContentTypes[HOLDER_IMAGE] = holderMedia
        sContentTypes[HOLDER_VIDEO] = holderMedia
    }

    /**
     * Overwrites any existing entry for msgType or holderId, so a built-in type can be replaced.
     * Call this before setMaxScrap, because setMaxScrap only sizes the ids present when it runs.
     */
    fun register(msgType: String, holderId: Int, layoutId: Int, config: HolderConfig) {
        this.sViewType[msgType] = holderId
        sContentTypes[holderId] = config
    }

    /**
     * 根据消息类型，获取对应的布局类型，未注册时返回默认类型
     */
    fun getViewType(msgType: String) = sViewType[msgType] ?: HOLDER_DEFAULT

    /**
     * 根据 absViewType，获取对应的内容配置，未注册时返回默认配置
     */
    fun getContentType(absViewType: Int) = sContentTypes[absViewType] ?: sContentTypes[HOLDER_DEFAULT]

    /**
     * 为 Holder 设置最大缓存数，非惟一的 Holder 同时为正负两种 viewType 设置
     */
    fun setMaxScrap(view: RecyclerView?) {
        if (view == null) return

        // Shared configs are visited once per key, so ids 1 and 2 each get the text limit, and ids
        // 8 and 9 each get the media limit.
        for (index in 0 until sContentTypes.size()) {
            val viewType = sContentTypes.keyAt(index)
            val content = sContentTypes[viewType]

            // Unique configs size only the positive id; the others also size the negated id, so id
            // 3 sets limits for both 3 and -3.
            if (content.getUnique()) {
                view.recycledViewPool.setMaxRecycledViews(viewType, content.getMaxScrap())
            } else {
                view.recycledViewPool.setMaxRecycledViews(viewType, content.getMaxScrap())
                view.recycledViewPool.setMaxRecycledViews(-viewType, content.getMaxScrap())
            }
        }
    }
}
