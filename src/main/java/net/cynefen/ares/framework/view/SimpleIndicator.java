package net.cynefen.ares.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container that holds a page's tab indicator.
 */
public class SimpleIndicator extends LinearLayout {

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
