package com.app.wayo;

/**
 * Marker for the views of the screen contracts.
 */
public interface BaseView {
}
