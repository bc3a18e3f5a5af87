/*
 * Builds a three-column grid of three pick entries inside the superclass's view and forwards the
 * adapter's file, photo and camera callbacks to an optional OnPickClickListener. The listener can
 * come from the three-argument constructor or from setOnPickClickListener. Each forwarding
 * callback reads the field when the click happens, so a listener set after init() still receives
 * clicks, and clicks are dropped while none is set.
 */
package com.galvario.vmail.discuss.board.userdef;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.board.common.data.WidgetBean;
import com.galvario.vmail.discuss.board.common.widget.SimpleAppsGridView;

import java.util.ArrayList;

public class ChatWidgetGridView extends SimpleAppsGridView {

    /**
     * Kept as a field so it outlives init(); each call to init() replaces it with a new adapter
     * over a fresh list.
     */
    WidgetAdapter adapter;
    public ChatWidgetGridView(Context context) {
        super(context);
    }

    public ChatWidgetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnPickClickListener mOnPickClickListener;
    /**
     * The listener is stored only after super(context) returns. Forwarding still works because the
     * anonymous callbacks read mOnPickClickListener at click time, not when init() builds the
     * adapter.
     */
    public ChatWidgetGridView(android.content.Context context, ChatWidgetGridView.OnPickClickListener onPickClickListener) {
        super(context);
        mOnPickClickListener = onPickClickListener;
    }

    @Override
    protected void init() {
        // gv_widget is looked up in the view field inherited from SimpleAppsGridView. If the id is
        // absent, findViewById returns null and the next call throws NullPointerException.
        GridView widgetGv = (GridView) this.view.findViewById(R.id.gv_widget);
        // Pressed or selected cells are drawn with a solid yellow drawable.
        widgetGv.setSelector(new ColorDrawable(Color.YELLOW));
        widgetGv.setNumColumns(3);

        // List order is grid order: the first two entries share the chatting_photo icon, and only
        // the third uses chatting_camera.
        ArrayList<WidgetBean> data = new ArrayList<>();
        data.add(new WidgetBean(R.mipmap.chatting_photo, "文件"));
        data.add(new WidgetBean(R.mipmap.chatting_photo,"图片"));
        data.add(new WidgetBean(R.mipmap.chatting_camera, "拍照"));

        adapter = new WidgetAdapter(getContext(), data);
        adapter.setOnItemClickListener(new WidgetAdapter.OnItemClickListener() {
            @Override
            public void onFileClick() {
                if(mOnPickClickListener != null) {
                    mOnPickClickListener.onFileClick();
                }
            }

            @Override
            public void onPhotoClick() {
                if(mOnPickClickListener != null) {
                    mOnPickClickListener.onPhotoClick();
                }
            }

            @Override
            public void onCameraClick() {
                if(mOnPickClickListener != null) {
                    mOnPickClickListener.onCameraClick();
                }

            }
        });
        widgetGv.setAdapter(adapter);
    }

    /**
     * Replaces any listener, including one passed to the constructor; passing null silences all
     * three callbacks.
     */
    public void setOnPickClickListener(OnPickClickListener onPickClickListener) {
        mOnPickClickListener = onPickClickListener;
    }

    /**
     * WidgetAdapter decides which cell fires which of these callbacks; this class only relays
     * them.
     */
    public interface OnPickClickListener {
        void onFileClick();
        void onPhotoClick();
        void onCameraClick();
    }
}
