/*
 * Swipe-back for an activity. attachToActivity must run first: it moves the decor's first child
 * into this layout, and DragCallback then lets ViewDragHelper drag that child from the left edge.
 * The callback tracks the dragged fraction in mScrollPercent and notifies listeners of the edge
 * touch, the threshold crossing, each state change and the full slide-out. It switches the window
 * to translucent when a drag may start, and back once the content rests at 0 again. Listener lists
 * are copied before each loop, so a listener may register others meanwhile.
 */
package net.cynefen.ares.framework.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.caltarex.slideback.utility.TranslucentConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content and lets the user drag it to the right from the left edge. Let go
 * past a third of the width, the content slides out and the listeners' onfinish runs (with no
 * listener, the activity finishes); otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * Fraction of the width that counts as far enough; for a 1080 px width it is 324 px.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();

        void onfinish();
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private Activity mActivity;
    private View mContentView;
    private float mScrollPercent;
    private boolean mOverThreshold;
    /**
     * Set once the content reaches full width and never cleared, so finish or onfinish runs only
     * one time per layout.
     */
    private boolean mFinished;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Moves the activity's decor content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this layout receiving the rest of the gesture once the helper has
        // captured it.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Called on every frame while settling, which keeps the slide animation going until the
        // helper reaches its target.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Edge listeners and the translucent switch run on every left-edge touch, even when
            // the touched child is not the content and nothing gets captured.
            boolean edgeTouched = mDragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (edgeTouched) {
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
                // Re-armed here so that each new drag can report crossing the threshold again.
                mOverThreshold = false;
                TranslucentConversionUtil.convertActivityToTranslucent(mActivity, completed -> invalidate());
            }
            return child == mContentView && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            // This check uses >= while release uses >. So at exactly 324 of 1080 px the threshold
            // is reported, but a release with no rightward speed still settles back.
            if (mScrollPercent >= SCROLL_THRESHOLD && !mOverThreshold) {
                mOverThreshold = true;
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    listener.onScrollOverThreshold();
                }
            }
            if (mScrollPercent >= 1 && !mFinished) {
                mFinished = true;
                if (mListeners.isEmpty()) {
                    mActivity.finish();
                } else {
                    for (SwipeListener listener : new ArrayList<>(mListeners)) {
                        listener.onfinish();
                    }
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward speed, or a drag past the threshold, sends the content to full width,
            // and reaching it triggers finishing in onViewPositionChanged.
            int left = xvel > 0 || mScrollPercent > SCROLL_THRESHOLD ? releasedChild.getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
            if (state == STATE_IDLE && mScrollPercent == 0) {
                TranslucentConversionUtil.convertActivityFromTranslucent(mActivity);
            }
        }
    }
}
