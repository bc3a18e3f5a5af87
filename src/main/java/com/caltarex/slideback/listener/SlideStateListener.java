package com.caltarex.slideback.listener;

/**
 * Slide gesture callbacks: drag state with its percent, touched edge, leaving max range, passing
 * threshold.
 */
public interface SlideStateListener {
    /**
     * Start to drag or stop.
     */
    void onDragStateChanged(int state, float percent);

    /**
     * Touched an edge for slide.
     *
     * @param edge a flag indicating the edge was touched
     */
    void onEdgeTouched(int edge);

    /**
     * Has slide beyond max slide range.
     */
    void onOutOfRange();

    /**
     * Slide distance beyond threshold.
     */
    void onSlideOverThreshold();
}
