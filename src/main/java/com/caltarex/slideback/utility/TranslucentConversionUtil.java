package com.caltarex.slideback.utility;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an activity's window translucent while it is dragged away, so the activity below shows
 * through, and opaque again when it settles back. The platform methods are hidden, so they are
 * reached by reflection; where they can't be, the window simply stays opaque.
 */
public class TranslucentConversionUtil {

    public static void convertActivityToTranslucent(Activity activity, TranslucentConversionListener listener) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().equals("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                    new TranslucentConversionHandler(listener));
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, proxy, null);
        } catch (Throwable t) {
            // The window stays opaque; the drag still works.
        }
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
            // Nothing was converted.
        }
    }
}
