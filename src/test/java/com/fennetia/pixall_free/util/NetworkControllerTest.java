/*
 * Checks NetworkController's two GET helpers against WebStandIn's sample store as plain JUnit,
 * with no Robolectric runner. The valid Facebook token is read from the pixall.facebook.token
 * system property. A request the store refuses must give null: one with the unknown token
 * facebook-access-0, and one carrying only an OAuth header with an arbitrary token.
 */
package com.fennetia.pixall_free.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.web.WebStandIn;

/**
 * NetworkController against the web-services stand-in with the sample store.
 */
public class NetworkControllerTest {
	private String token;

	@Before
	public void start() throws Exception {
		WebStandIn.start(null);
		token = System.getProperty("pixall.facebook.token");
	}

	@After
	public void stop() {
		WebStandIn.stop();
	}

	/** The URL goes to the stand-in under its own host; the body comes back on 200, null otherwise. */
	@Test
	public void bodyOnSuccessNullOnRefusal() throws Exception {
		JSONObject albums = new JSONObject(NetworkController.send_request(
				"https://graph.facebook.com/me/albums/?access_token=" + token));
		assertEquals("Summer trip", albums.getJSONArray("data").getJSONObject(0).getString("name"));
		assertNull(NetworkController.send_request("https://graph.facebook.com/me/albums/?access_token=facebook-access-0"));
		assertNull(NetworkController.SendGetRequestWithHeader("https://api.twitter.com/1.1/friends/list.json", "OAuth oauth_token=\"x\""));
	}
}
