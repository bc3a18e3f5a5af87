package net.cynefen.ares.framework.base;

import androidx.appcompat.app.AppCompatActivity;

import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;

/**
 * An activity that the user can close by dragging it from its left edge to the right.
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * Turns the edge swipe on. Call after setContentView: the content is moved into the swipe
     * layout.
     */
    protected void setSwipeBack() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
            mSwipeBackLayout.attachToActivity(this);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
