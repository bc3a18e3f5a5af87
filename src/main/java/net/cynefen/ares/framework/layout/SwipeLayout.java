package net.cynefen.ares.framework.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout of the app's lists, in the app's accent colour.
 */
public class SwipeLayout extends SwipeRefreshLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(0xFF1E88E5);
    }
}
