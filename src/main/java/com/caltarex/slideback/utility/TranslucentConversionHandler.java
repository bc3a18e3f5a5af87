/*
 * Adapts a reflective proxy callback to a TranslucentConversionListener, notifying the listener
 * only when the call carries exactly one Boolean argument that is true.
 */
package com.caltarex.slideback.utility;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards a reflective single-boolean callback to the listener when it reports {@code true}.
 */
public class TranslucentConversionHandler implements InvocationHandler {

    private final TranslucentConversionListener listener;

    TranslucentConversionHandler(TranslucentConversionListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (args.length == 1 && args[0] instanceof Boolean) {
            // A false argument is ignored, so the listener only ever receives true.
            if ((boolean) args[0]) {
                listener.onTranslucentConversionComplete(true);
            }
        }
        // Returns null whatever the method or arguments.
        return null;
    }
}
