package com.calvatix.sharebox.pages.guide;

/**
 * Hears the phone's Wi-Fi switch during box network set-up: 0 turning on, 1 on, 2 turning off, 3 off.
 */
public interface BoxSnListener {

    void wifiSwitchState(int state);
}
