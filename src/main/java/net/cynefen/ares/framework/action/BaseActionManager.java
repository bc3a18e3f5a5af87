package net.cynefen.ares.framework.action;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's main screen from other screens. The main screen's class is named rather than
 * imported, since it lives in the app's own package.
 */
public class BaseActionManager {

    public static final String MAIN_ACTIVITY = "net.cynefen.ui.activity.MainActivity";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";

    private static BaseActionManager instance;

    public static synchronized BaseActionManager getInstance() {
        if (instance == null) {
            instance = new BaseActionManager();
        }
        return instance;
    }

    public void actionMain(Context context, int intentFlags) {
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
        intent.addFlags(intentFlags);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen in a new task (the caller may have been started from a notification,
     * with nothing beneath it).
     */
    public void actionMainByPrompt(Context context, boolean fromNotification) {
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        context.startActivity(intent);
    }
}
