package com.caltarex.slideback.utility;

/**
 * This listener invokes when translucent conversion completes.
 */
@FunctionalInterface
public interface TranslucentConversionListener {
    /**
     * Translucent conversion completed.
     *
     * @param completed whether the conversion completed
     */
    void onTranslucentConversionComplete(boolean completed);
}
