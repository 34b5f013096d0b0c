/*
 * Receives each rotation step in degrees and its pivot point.
 */
package com.calvatix.sharebox.media.image.view.photoview;

interface OnRotateListener {

    void onRotate(float rotateDegrees, float focusX, float focusY);
}
