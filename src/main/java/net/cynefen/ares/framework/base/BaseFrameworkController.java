package net.cynefen.ares.framework.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a controller. A listener is held once however often it is added.
 */
public abstract class BaseFrameworkController<L> {

    private final List<L> mCallbacks = new ArrayList<>();

    public synchronized void addCallback(L callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void removeCallback(L callback) {
        mCallbacks.remove(callback);
    }

    /**
     * A copy of the listeners, so a listener may remove itself while being told. With a non-null
     * filter only that listener is returned, if it is registered.
     */
    public synchronized List<L> getCallbacks(Object filter) {
        List<L> callbacks = new ArrayList<>();
        for (L callback : mCallbacks) {
            if (filter == null || filter == callback) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }
}
