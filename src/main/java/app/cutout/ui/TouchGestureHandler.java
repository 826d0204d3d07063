/*
 * Turns raw touch events into drag, pinch-scale and two-finger rotate callbacks on a
 * GestureListener. onTouchEvent keeps the last touch point, finger span and finger angle between
 * calls, so it must receive every event of a gesture in order. mode tracks the phase: 1
 * single-finger drag, 2 just after a finger lifted, 3 two-finger tracking.
 */
package app.cutout.ui;

import android.graphics.PointF;
import android.view.MotionEvent;

public final class TouchGestureHandler
{
    public GestureListener listener;
    public float lastAngle;
    public float lastSpan;
    public PointF lastPoint;
    public int mode;
    public boolean rotateEnabled;
    public boolean scaleEnabled;

    /**
     * Each default callback throws a NullPointerException. A listener therefore has to override
     * every callback that the enabled gestures can reach.
     */
    public static class GestureListener
    {
        public void onRotate(float degree, float mx, float my) {
            throw null;
        }

        public void onScale(float factor, float mx, float my) {
            throw null;
        }

        public void onDrag(float dx, float dy) {
            throw null;
        }
    }

    public TouchGestureHandler(GestureListener gestureListener) {
        mode = 0;
        lastPoint = new PointF();
        scaleEnabled = true;
        rotateEnabled = true;
        listener = gestureListener;
    }

    public final float getAngle(MotionEvent event) {
        // Returns the direction, in degrees from -180 to 180, of the vector from pointer 1 to
        // pointer 0. It needs at least two pointers in the event.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    public final float getSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Returns the distance between the first two pointers. For example, offsets of 30 and 40
        // give 50.
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public final boolean onTouchEvent(MotionEvent event) {
        try {
            // Any exception, e.g. reading a missing pointer, returns false.
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
            if (actionMask != MotionEvent.ACTION_DOWN) {
                if (actionMask != MotionEvent.ACTION_MOVE) {
                    if (actionMask != MotionEvent.ACTION_POINTER_DOWN) {
                        if (actionMask != MotionEvent.ACTION_POINTER_UP) {
                            // Other actions, such as the final finger lifting or a cancel, change
                            // no state.
                            return true;
                        }
                        // Entering mode 2 makes the next move resynchronise lastPoint instead of
                        // dragging. Without it, the drag would jump from the lifted finger's old
                        // position.
                        mode = 2;
                        return true;
                    }
                } else {
                    float angle;
                    if (mode == 1) {
                        if (listener != null) {
                            listener.onDrag(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                        }
                        lastPoint.set(event.getX(), event.getY());
                    }
                    // The resync follows the mode 1 check, so the move that switches from 2 to 1
                    // reports no drag.
                    if (mode == 2) {
                        mode = 1;
                        lastPoint.set(event.getX(), event.getY());
                    }
                    if (mode == 3) {
                        if (scaleEnabled) {
                            float span = getSpan(event);
                            // The factor is the span ratio against the previous event. For
                            // example, 200 to 220 gives 1.1 about the fingers' midpoint. A ratio
                            // under 0.2, or a previous span of 0, is not reported, but lastSpan
                            // still takes the new value.
                            if (!(lastSpan == 0.0f || span / lastSpan < 0.2f || listener == null)) {
                                listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                            }
                            lastSpan = span;
                        }
                        if (rotateEnabled) {
                            angle = getAngle(event);
                            // The rotation is the per-event change in degrees, reported about the
                            // midpoint between the fingers.
                            float dAngle = angle - lastAngle;
                            if (listener != null) {
                                listener.onRotate(dAngle, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                            }
                            lastAngle = angle;
                        }
                        return true;
                    }
                }
                // a second pointer went down: start pinch/rotate tracking
                if (event.getActionIndex() >= 1) {
                    lastSpan = getSpan(event);
                    lastAngle = getAngle(event);
                    mode = 3;
                }
            } else {
                mode = 1;
                lastPoint.set(event.getX(), event.getY());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
