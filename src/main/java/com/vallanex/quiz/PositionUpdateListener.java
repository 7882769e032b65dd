package com.vallanex.quiz;

/**
 * Callback for updating the question position status.
 */
public interface PositionUpdateListener {
    /**
     * Called when the status of a question position should be refreshed.
     */
    void updatePositionStatus();
}
