/*
 * Receives gesture callbacks, each pinch step, drag delta and fling arriving as plain float
 * values.
 */
package gesture;

/**
 * What a TouchGestureDetector reports: pinches (scale factor, focus and the focus's movement since
 * the last step), drags past the touch slop, and flings.
 */
interface OnGestureListener {

    void onScale(float scaleFactor, float focusX, float focusY, float focusDx, float focusDy);

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
