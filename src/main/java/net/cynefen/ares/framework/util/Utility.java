package net.cynefen.ares.framework.util;

import android.widget.TextView;

public class Utility {

    /**
     * True when the field holds text other than spaces.
     */
    public static boolean requiredFieldValid(TextView view) {
        return view.getText() != null && view.getText().toString().trim().length() > 0;
    }
}
