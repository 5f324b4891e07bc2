/*
 * Plugs Flickr's keys, endpoints and message codes into the shared OAuth 1.0a steps of
 * OAuthOneObject. The two-argument constructor serves the request-token step, which needs no
 * secret or callback values. The four-argument one carries them for the access-token step.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;

/**
 * Flickr sign-in: request token (1006) and access token (1007), whose pieces ("fullname=..",
 * "oauth_token=..", "oauth_token_secret=..", "user_nsid=..", "username=..") go to
 * SharedData.saveFlickrData. Flickr takes the OAuth parameters in the query.
 */
public class FlickrOAuthObject extends OAuthOneObject {
    public static final String LOG_TAG = "photoviewer.FlickrOAuthObject";

    public FlickrOAuthObject(Handler handler, int action) {
        super(handler, action, null, null);
    }

    public FlickrOAuthObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler, action, token_secret, info);
    }

    @Override
    protected String[] getService() {
        // The order is fixed: runTask reads index 0 as the key, 1 as the secret, 2 as the
        // callback, 3 as the request-token URL and 4 as the access-token URL.
        return new String[] { Constant.FLICKR_COMSUMER_KEY, Constant.FLICKR_COMSUMER_SECRET, Constant.FLICKR_CALLBACK_URL,
                Constant.FLICKR_REQUEST_TOKEN_URL, Constant.FLICKR_ACCESS_TOKEN_URL };
    }

    @Override
    protected int[] getCodes() {
        // Indices 0 and 1 belong to action 1, and 2 and 3 to action 2, so reordering them would
        // report the wrong step.
        return new int[] { Constant.MSG_FLICKR_GET_REQUEST_TOKEN_SUCCESS, Constant.MSG_FLICKR_GET_REQUEST_TOKEN_FAILED, Constant.MSG_FLICKR_GET_ACCESS_TOKEN_SUCCESS, Constant.MSG_FLICKR_GET_ACCESS_TOKEN_FAILED };
    }

    @Override
    protected String send(String url, Request req) {
        // The signed parameters travel in the query string after "?", and no Authorization header
        // is set.
        return NetworkController.getFlickrRequest(url + "?" + req.toGetString());
    }
}
