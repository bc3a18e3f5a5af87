package net.cynefen.ares.framework.account;

/**
 * Removes what the app keeps for a user: for one user, or for all.
 */
public interface CleanUserCache<T> {

    void cleanCacheWithEmail(T user);

    void cleanCacheForAll();
}
