package com.calvatix.lib.stunclient

// Constants for retransmission timeouts.

/**
 * The initial retransmission timeout
 */
const val INITIAL_TIMEOUT = 100   //ms
/**
 * The maximum retransmission timeout
 */
const val MAX_TIMEOUT = 1600;    //ms
/**
 * Max number of tries
 */
const val MAX_TRY = 9;
