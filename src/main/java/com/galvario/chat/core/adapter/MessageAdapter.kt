/*
 * Backs a RecyclerView with an in-memory list of IMessage, handing holder creation, binding and
 * view type choice to the supplied AbstractMessageHolder. Every list change is followed by the
 * matching notify call, so positions stay in step with the view. A selection flag and a
 * position-keyed SparseArray track multi-select, and the View-taking setSelecting overloads also
 * tell the IMessageItemListener. currentUser must be called before rows are laid out, because
 * getItemViewType compares each sender with the lateinit user name. Image size limits are worked
 * out once from the display size at construction.
 */
package com.galvario.chat.core.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.SparseArray
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.galvario.chat.uikit.adapter.AbstractMessageAdapter
import com.galvario.chat.uikit.adapter.holder.AbstractMessageHolder
import com.galvario.chat.uikit.adapter.holder.AbstractViewHolder
import com.galvario.chat.uikit.listener.IMessageItemListener
import com.galvario.chat.uikit.model.IMessage
import android.view.View

/**
 * 消息适配器
 */
open class MessageAdapter(
        private val activity: Activity,
        private val itemListener: IMessageItemListener,
        private val holders: AbstractMessageHolder<MessageAdapter>)
    : AbstractMessageAdapter<AbstractViewHolder>() {
    private val mMessages = ArrayList<IMessage>(16)
    private var selecting = false
    /**
     * Selected messages are keyed by adapter position, so getSelectedItems returns them in
     * ascending position order.
     */
    private val selectedItems = SparseArray<IMessage>()
    private lateinit var userName: String
    /**
     * These are 48dp and 134dp converted to pixels; at density 2 they come to 96 and 268 pixels.
     */
    val minSize = 48f * activity.resources.displayMetrics.density
    val maxSize = 134f * activity.resources.displayMetrics.density
    val maxImageWidth: Float
    val maxImageHeight: Float

    /**
     * The axis along the screen's short side gets 48% and the long side gets 32%. A 1080x1920
     * portrait screen gives 518.4 by 614.4, and the same screen in landscape gives 614.4 by 518.4.
     */
    init {
        val point = Point()
        val systemService = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        systemService.defaultDisplay.getSize(point)
        if (point.x < point.y) {
            maxImageWidth = point.x * 0.48f
            maxImageHeight = point.y * 0.32f
        } else {
            maxImageWidth = point.x * 0.32f
            maxImageHeight = point.y * 0.48f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        return holders.getHolder(parent, viewType, this)
    }

    /**
     * The id comes from the message's hashCode, so messages with equal hash codes share an id.
     */
    override fun getItemId(position: Int) = mMessages[position].hashCode().toLong()

    override fun getItemCount() = mMessages.size

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        holders.onBind(activity, holder, mMessages[position])
    }

    /**
     * holders picks the type from the message plus a flag saying whether its sender is the current
     * user.
     */
    override fun getItemViewType(position: Int): Int {
        val message = mMessages[position]
        return holders.getViewType(message, senderisCurrentUser(message.getSender()))
    }

    /**
     * With refresh false the row is stored but not announced, and the caller must issue a notify
     * that covers it.
     */
    override fun add(message: IMessage, refresh: Boolean) {
        mMessages.add(message)

        if (refresh) {
            notifyItemInserted(mMessages.size - 1)
        }
    }

    override fun addAll(messages: List<IMessage>) {
        mMessages.addAll(messages)
        // The start index is the old size: 10 rows plus 5 new gives size 15, so the announced
        // range is 10 to 14.
        notifyItemRangeInserted(mMessages.size - messages.size, messages.size)
    }

    override fun addToFront(message: IMessage, refresh: Boolean) {
        // Inserting at index 0 shifts every existing row down by one position.
        mMessages.add(0, message)

        if (refresh) {
            notifyItemInserted(0)
        }
    }

    override fun remove(adapterPos: Int) {
        mMessages.removeAt(adapterPos)
        notifyItemRemoved(adapterPos)
    }

    override fun clear() {
        // The size is read before clearing so the removal range spans all former rows; trimToSize
        // then frees the backing array.
        val size = mMessages.size
        mMessages.clear()
        mMessages.trimToSize()

        notifyItemRangeRemoved(0, size)
    }

    /**
     * NO_POSITION (-1) yields null; any other index outside the list throws from ArrayList.
     */
    override fun getMessage(position: Int) = if (position == RecyclerView.NO_POSITION) null else mMessages[position]

    /**
     * There is no NO_POSITION check, so the holder must be laid out, or the lookup at index -1
     * throws.
     */
    override fun getMessage(holder: AbstractViewHolder) = mMessages[holder.layoutPosition]

    /**
     * Every setSelecting overload returns early when the state is unchanged, so no listener call
     * or refresh happens.
     */
    override fun setSelecting(isSelecting: Boolean) {
        if (selecting == isSelecting) {
            return
        }
        selecting = isSelecting
        notifyDataSetChanged()
    }

    override fun setSelecting(isSelecting: Boolean, positionStart: Int, positionLast: Int) {
        if (selecting == isSelecting) {
            return
        }
        selecting = isSelecting

        if (positionStart != RecyclerView.NO_POSITION) {
            // The range is inclusive, so positions 3 to 7 give a count of 5. With NO_POSITION as
            // the start, the flag flips without any rows being redrawn.
            notifyItemRangeChanged(positionStart, positionLast - positionStart + 1)
        }
    }

    override fun setSelecting(itemView: View, isSelecting: Boolean) {
        if (selecting == isSelecting) {
            return
        }
        selecting = isSelecting

        // The listener hears of the new state before the rows are rebound.
        itemListener.onStatesChanged(itemView, isSelecting)

        notifyDataSetChanged()
    }

    override fun setSelecting(itemView: View, isSelecting: Boolean, positionStart: Int, positionLast: Int) {
        if (selecting == isSelecting) {
            return
        }
        selecting = isSelecting

        itemListener.onStatesChanged(itemView, isSelecting)

        if (positionStart != RecyclerView.NO_POSITION) {
            notifyItemRangeChanged(positionStart, positionLast - positionStart + 1)
        }
    }

    override fun getSelecting() = selecting

    /**
     * Keys are positions at the time of the call; setting a position that is already present
     * replaces its message.
     */
    override fun onItemSelectedChange(position: Int, isSelected: Boolean, message: IMessage) {
        if (isSelected) {
            selectedItems.remove(position)
        } else {
            selectedItems[position] = message
        }
    }

    /**
     * Builds a fresh list on each call, so changing the result does not affect the selection.
     */
    override fun getSelectedItems(): MutableList<IMessage> {
        val list = ArrayList<IMessage>(selectedItems.size())
        for (index in 0 until selectedItems.size()) {
            list.add(selectedItems.valueAt(index))
        }
        return list
    }

    override fun isItemSelected(index: Int) = selectedItems.contains(index)

    override fun clearSelectedItems() = selectedItems.clear()

    override fun currentUser(user: String) {
        this.userName = user
    }

    /**
     * Returns false when either name is empty, and otherwise requires an exact, case-sensitive
     * match. userName is lateinit, so calling this before currentUser throws.
     */
    fun senderisCurrentUser(sender: String): Boolean {
        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(sender)) {
            return false
        }
        return TextUtils.equals(sender, userName)
    }
}
