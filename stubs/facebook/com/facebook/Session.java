/*
 * Stand-in for the Facebook sign-in SDK's Session (the SDK and its sign-in service cannot be had
 * here). Only the members the app calls. Signing in is immediate: the token is the System property
 * pixall.facebook.token, which the web-services stand-in (stubs.web.WebStandIn) sets to a token it
 * issued; without it the session gets a token no service accepts (a cached token that differs from
 * the property is dropped, as the stand-in that issued it is gone). A new sign-in is granted only
 * "public_profile"; requestNewReadPermissions grants what is asked. The token and permissions are
 * kept (as the SDK's token cache) until closeAndClearTokenInformation. Callbacks run at once on the
 * caller's thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}
	}

	public static final String TOKEN_PROPERTY = "pixall.facebook.token";

	private static Session activeSession;
	// The SDK's token cache: what a later openActiveSession loads without signing in again.
	private static String cachedToken;
	private static List<String> cachedPermissions;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String accessToken;
	private List<String> permissions;

	private Session() {
	}

	/**
	 * Makes a new active session: from the cached token if there is one, otherwise by signing in
	 * when allowLoginUI is true (else returns null). The callback gets OPENED.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		synchronized (Session.class) {
			String issued = System.getProperty(TOKEN_PROPERTY, "stand-in-token-not-issued");
			// A cached token that the running web stand-in did not issue is dropped.
			if (cachedToken != null && !cachedToken.equals(issued))
				cachedToken = null;
			if (cachedToken == null) {
				if (!allowLoginUI)
					return null;
				cachedToken = issued;
				cachedPermissions = new ArrayList<String>(Collections.singletonList("public_profile"));
			}
			session.accessToken = cachedToken;
			session.permissions = new ArrayList<String>(cachedPermissions);
			if (callback != null)
				session.callbacks.add(callback);
			activeSession = session;
		}
		session.setState(SessionState.OPENED);
		return session;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public final synchronized String getAccessToken() {
		return accessToken;
	}

	public final synchronized List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public final synchronized SessionState getState() {
		return state;
	}

	/** Grants every permission asked for; the callbacks get OPENED_TOKEN_UPDATED. */
	public final void requestNewReadPermissions(NewPermissionsRequest request) {
		synchronized (this) {
			if (!state.isOpened())
				throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
			for (String permission : request.permissions)
				if (!permissions.contains(permission))
					permissions.add(permission);
			synchronized (Session.class) {
				if (accessToken.equals(cachedToken))
					cachedPermissions = new ArrayList<String>(permissions);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** Nothing is pending here: sign-in and permission requests finish at once. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Closes the session and forgets the token; the callbacks get CLOSED. */
	public final void closeAndClearTokenInformation() {
		synchronized (Session.class) {
			cachedToken = null;
			cachedPermissions = null;
		}
		synchronized (this) {
			accessToken = null;
		}
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		List<StatusCallback> list;
		synchronized (this) {
			state = newState;
			list = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : list)
			callback.call(this, newState, null);
	}
}
