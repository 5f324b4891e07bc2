/*
 * Stand-in for the Facebook sign-in SDK's SessionState (the SDK cannot be had here). Only the
 * states and the member the app uses.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	/** True for OPENED and OPENED_TOKEN_UPDATED. */
	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
