/*
 * Relays the outcome of a runtime permission request, the permission names with their grant codes,
 * to every listener held by the one shared instance that getInstance creates on first use.
 */
package net.cynefen.ares.framework.permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the result of a runtime permission request on to the listeners waiting for it.
 */
public class PermissionsManager {

    public interface PermissionsListener {
        void onPermissionsChange(String[] permissions, int[] grantResults);
    }

    private static PermissionsManager instance;
    private final List<PermissionsListener> mListeners = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        List<PermissionsListener> listeners;
        // The list is copied under the lock and the callbacks run outside it, so the loop walks a
        // snapshot and no listener runs while the lock is held.
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (PermissionsListener listener : listeners) {
            listener.onPermissionsChange(permissions, grantResults);
        }
    }
}
