/*
 * Turns two-finger touch streams into rotation steps for an OnRotateListener. The line through
 * pointers 0 and 1 is stored as its slope in lastAngle, and each move reports the change in that
 * line's angle. The reported pivot is the midpoint of the two pointers.
 */
package com.calvatix.sharebox.media.image.view.photoview;

import android.view.MotionEvent;

public class RotateGestureDetector {

    private OnRotateListener listener;

    private static final int MAX_ANGLE_DELTA = 120;

    private float lastAngle;

    private float x0;
    private float y0;
    private float x1;
    private float y1;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    /**
     * Also stores both pointer positions in the fields, which onTouch reads for the pivot. Equal x
     * values make the division yield an infinity or NaN.
     */
    private float computeSlope(MotionEvent e) {
        x0 = e.getX(0);
        y0 = e.getY(0);
        x1 = e.getX(1);
        y1 = e.getY(1);

        return (y1 - y0) / (x1 - x0);
    }

    public void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // The baseline is reset when exactly two pointers are reported, or when one of the
                // first two lifts, so the next move measures from the line it will use.
                if (event.getPointerCount() == 2) {
                    lastAngle = computeSlope(event);
                } else if (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() < 2) {
                    // When pointer 0 lifts, pointer 1 survives, and the reverse.
                    int first = event.getActionIndex() == 0 ? 1 : 0;
                    lastAngle = (event.getY(2) - event.getY(first)) / (event.getX(2) - event.getX(first));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointCount = event.getPointerCount();

                if (pointCount > 1) {
                    float slope = computeSlope(event);

                    // atan maps a slope to -90..90 degrees: slope 1 gives 45 and slope 0 gives 0,
                    // so moving from 0 to 1 reports 45.
                    double sinSlope = Math.toDegrees(Math.atan(slope));
                    double sinLastSlope = Math.toDegrees(Math.atan(lastAngle));
                    double rotateDegrees = sinSlope - sinLastSlope;
                    // Steps larger than this are dropped. A line crossing vertical jumps from
                    // about 89 to -89 degrees, a step of -178. A NaN step fails this test too.
                    if (Math.abs(rotateDegrees) <= MAX_ANGLE_DELTA) {
                        float focusX = (x0 + x1) / 2;
                        float focusY = (y0 + y1) / 2;
                        listener.onRotate((float) rotateDegrees, focusX, focusY);
                    }

                    // The baseline moves even when a step is dropped, so the next move is measured
                    // from the current line.
                    lastAngle = slope;
                }
                break;
            }
        }
    }
}
