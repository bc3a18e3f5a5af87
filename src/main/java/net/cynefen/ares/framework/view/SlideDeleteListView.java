/*
 * Adds swipe-to-delete to a ListView. onTouchEvent watches for a mostly horizontal leftward drag
 * that starts on a row, and showDeleteButton then places a PopupWindow holding a red text button
 * over that row's right end. mShownPosition ties the popup to its row: it is set when the popup
 * appears and cleared by hideDeleteButton, which runs on a button tap and on the next touch-down.
 * The listener only receives the position; the list removes nothing itself.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.cynefen.ares.framework.R;

/**
 * A list whose rows show a delete button at their right end when swiped to the left. Tapping the
 * button tells the listener the row's position; touching the list elsewhere hides the button.
 */
public class SlideDeleteListView extends ListView {

    public interface BtnDeleteListern {
        void deleteOnCliclListern(int position);
    }

    private final int mTouchSlop;
    private final PopupWindow mDeletePopup;
    private BtnDeleteListern mListener;
    private float mDownX;
    private float mDownY;
    /**
     * Row under the last touch-down, or INVALID_POSITION when the touch missed every row or a
     * swipe has already used it.
     */
    private int mDownPosition = INVALID_POSITION;
    private int mShownPosition = INVALID_POSITION;

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TextView button = new TextView(context);
        button.setText(R.string.slide_delete);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFFE53935);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied first because hideDeleteButton resets mShownPosition to INVALID_POSITION.
                int position = mShownPosition;
                hideDeleteButton();
                if (mListener != null && position != INVALID_POSITION) {
                    mListener.deleteOnCliclListern(position);
                }
            }
        });
        mDeletePopup = new PopupWindow(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setBtnDelClickListener(BtnDeleteListern listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the button shows, a touch only closes it. Returning false declines the
                // gesture, so the list neither scrolls nor clicks a row for it.
                if (mDeletePopup.isShowing()) {
                    hideDeleteButton();
                    return false;
                }
                mDownX = event.getX();
                mDownY = event.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // A swipe needs more than three slops leftward with less than one slop of vertical
                // drift. With a slop of 8 px, dx must be below -24 and |dy| under 8.
                if (mDownPosition != INVALID_POSITION && -dx > mTouchSlop * 3
                        && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    showDeleteButton(mDownPosition);
                    // Cleared so that later moves in the same gesture do not reopen the popup.
                    mDownPosition = INVALID_POSITION;
                    // The list gets a cancel copy of this event so it drops its pressed row and
                    // any pending click or scroll; the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void showDeleteButton(int position) {
        // Child views exist only for visible rows, so the adapter position is offset by the first
        // visible one. A row that has scrolled away gives null, and nothing is shown.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        mShownPosition = position;
        mDeletePopup.setHeight(row.getHeight());
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        // The button is measured unconstrained to get its natural width, which sets x so its right
        // edge meets the row's right edge, at the row's top on screen.
        mDeletePopup.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int x = location[0] + row.getWidth() - mDeletePopup.getContentView().getMeasuredWidth();
        mDeletePopup.showAtLocation(this, Gravity.NO_GRAVITY, x, location[1]);
    }

    private void hideDeleteButton() {
        mShownPosition = INVALID_POSITION;
        mDeletePopup.dismiss();
    }
}
