/*
 * Turns raw MotionEvents into drag, fling and scale callbacks on an OnGestureListener.
 * onTouchEvent passes each event first to a ScaleGestureDetector, which reports pinch scale and
 * focus movement, and then to handleTouchAction. handleTouchAction follows one active pointer
 * through down, move, pointer-up, up and cancel. It shares lastX/lastY, the dragging flag, the
 * pointer id and index, and a VelocityTracker that lives from down until up or cancel. A drag
 * starts only once movement passes the touch slop, and a fling is reported on release if the
 * tracked speed reaches the minimum fling velocity.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureDetector {

    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastX, lastY;
    /**
     * -1 means no active pointer; it is set on down and reset on up and cancel.
     */
    private int activePointerId = -1;
    /**
     * Index of the active pointer in the latest event, recomputed after every event; getPointerX
     * and getPointerY read the next event with it.
     */
    private int pointerIndex = 0;

    private final ScaleGestureDetector scaleDetector;
    private final float minFlingVelocity;
    private final float touchSlop;

    TouchGestureDetector(Context context, OnGestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener onScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            // Focus from the previous scale step, so onScale can report how far the pinch centre
            // moved between steps.
            private float previousFocusX = 0;
            private float previousFocusY = 0;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Returning false tells ScaleGestureDetector the event was not handled, so it
                // keeps accumulating movement until a usable factor arrives.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                if (scaleFactor >= 0) {
                    // The last two arguments are focus deltas: previous focus (100, 200) and
                    // current focus (110, 195) give 10 and -5.
                    TouchGestureDetector.this.listener.onScale(scaleFactor,
                            detector.getFocusX(),
                            detector.getFocusY(),
                            detector.getFocusX() - previousFocusX,
                            detector.getFocusY() - previousFocusY);

                    // Update previous
                    previousFocusX = detector.getFocusX();
                    previousFocusY = detector.getFocusY();
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                // Starts each pinch from its own focus so the first delta is not measured against
                // an earlier gesture.
                previousFocusX = detector.getFocusX();
                previousFocusY = detector.getFocusY();

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, onScaleListener);
    }

    /**
     * pointerIndex can be stale or -1 when findPointerIndex misses, making getX(int) throw; the
     * fallback reads the first pointer instead.
     */
    private float getPointerX(MotionEvent event) {
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getPointerY(MotionEvent event) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean handleTouchAction(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                lastX = getPointerX(event);
                lastY = getPointerY(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // This local shadows the pointerIndex field, which is updated only at the end of
                // the method.
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x = getPointerX(event);
                float y = getPointerY(event);
                float dx = x - lastX;
                float dy = y - lastY;

                // lastX/lastY are not updated before dragging starts, so the distance grows from
                // the down point: with a slop of 16, a move of (9, 12) gives 15 and no drag, while
                // (12, 16) gives 20 and starts one.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Once dragging, each move reports the delta since the last reported position;
                // until then the tracker holds only the down event.
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging && velocityTracker != null) {

                    lastX = getPointerX(event);
                    lastY = getPointerY(event);
                    velocityTracker.addMovement(event);
                    // A unit of 1000 ms makes the velocities pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();

                    // Compares the faster axis with the threshold and passes both velocities
                    // negated to the listener.
                    if ((Math.max(Math.abs(vX), Math.abs(vY))) >= minFlingVelocity)
                        listener.onFling(lastX, lastY, -vX, -vY);

                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // After up or cancel the id is -1, so the index of pointer id 0 is looked up instead;
        // findPointerIndex gives -1 if that id is absent.
        pointerIndex = event.findPointerIndex(activePointerId == -1 ? 0 : activePointerId);
        return true;
    }

    /**
     * Reports true between ScaleGestureDetector's scale begin and end.
     */
    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * The scale detector sees every event before drag handling; an IllegalArgumentException from
     * either step is dropped and the event is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            return handleTouchAction(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
