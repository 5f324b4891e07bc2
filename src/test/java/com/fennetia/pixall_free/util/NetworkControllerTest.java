package com.fennetia.pixall_free.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.web.WebStandIn;

/**
 * NetworkController against the web-services stand-in with the sample store (Graph API part).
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

	@Test
	public void graphAnswersWithAnIssuedTokenOnly() throws Exception {
		JSONObject albums = new JSONObject(NetworkController.send_request(
				"https://graph.facebook.com/me/albums/?access_token=" + token));
		assertEquals("Summer trip", albums.getJSONArray("data").getJSONObject(0).getString("name"));
		assertEquals(3, albums.getJSONArray("data").getJSONObject(0).getInt("count"));
		assertNull(NetworkController.send_request("https://graph.facebook.com/me/albums/"));
		assertNull(NetworkController.send_request("https://graph.facebook.com/me/albums/?access_token=facebook-access-0"));
	}

	@Test
	public void albumPagesAndImages() throws Exception {
		JSONObject first = new JSONObject(NetworkController.send_request(
				"https://graph.facebook.com/300002/photos/?access_token=" + token + "&fields=id,picture,source,name,from&limit=100"));
		assertEquals(100, first.getJSONArray("data").length());
		JSONObject second = new JSONObject(NetworkController.send_request(first.getJSONObject("paging").getString("next")));
		assertEquals(20, second.getJSONArray("data").length());
		assertEquals(true, second.isNull("paging") || second.getJSONObject("paging").isNull("next"));

		String picture = second.getJSONArray("data").getJSONObject(0).getString("picture");
		for (String variant : new String[] { "_s.", "_a.", "_n." }) {
			HttpResponse r = NetworkController.execute(new HttpGet(picture.replace("_s.", variant)));
			assertEquals(200, r.getStatusLine().getStatusCode());
			byte[] png = EntityUtils.toByteArray(r.getEntity());
			assertEquals('P', png[1]);
		}
		assertNotNull(NetworkController.execute(new HttpGet("https://graph.facebook.com/100002/picture?type=normal")));
	}
}
