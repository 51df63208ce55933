/*
 * The constant names, via name(), are the exact "state" strings the game receives.
 */
package com.taltevel.helper;

/**
 * Outcome of a call, sent to the game as the "state" of the result.
 */
public enum State {
    SUCCESS, FAILED, CANCEL
}
