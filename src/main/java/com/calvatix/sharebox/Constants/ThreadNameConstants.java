/*
 * Holds the single thread name constant "player".
 */
package com.calvatix.sharebox.Constants;

public class ThreadNameConstants {
    public static final String PLAYER_THREAD = "player";
}
