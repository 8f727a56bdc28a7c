package com.hannesdorfmann.swipeback;

/**
 * Stand-in for the SwipeBack library's {@code com.hannesdorfmann.swipeback.Position} (no registry
 * serves that library). The edge the swipe-back gesture starts from; the app only uses the left one.
 */
public enum Position {
    LEFT
}
