/*
 * Callback contract for reporting a keyboard height together with an orientation value.
 */
package com.vallanex.common;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
