/*
 * Supplies Tumblr's consumer key and secret, callback, token endpoints and its four message codes
 * to the shared OAuth 1.0a steps. It keeps the base class's send, so the signed parameters go in
 * the Authorization header.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;

/**
 * Tumblr sign-in: request token (1015) and access token, whose pieces go to
 * SharedData.saveTumblrData.
 */
public class TumblrOAuthObject extends OAuthOneObject {
    public static final String LOG_TAG = "photoviewer.TumblrOAuthObject";

    public TumblrOAuthObject(Handler handler, int action) {
        super(handler, action, null, null);
    }

    public TumblrOAuthObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler, action, token_secret, info);
    }

    @Override
    protected String[] getService() {
        // Position matters: OAuthOneObject reads key, secret, callback, request-token URL and
        // access-token URL in this order.
        return new String[] { Constant.TUMBLR_COMSUMER_KEY, Constant.TUMBLR_COMSUMER_SECRET, Constant.TUMBLR_CALLBACK_URL,
                Constant.TUMBLR_REQUEST_TOKEN_URL, Constant.TUMBLR_ACCESS_TOKEN_URL };
    }

    @Override
    protected int[] getCodes() {
        // The first two codes answer action 1 and the last two answer action 2.
        return new int[] { Constant.MSG_TUMBLR_GET_REQUEST_TOKEN_SUCCESS, Constant.MSG_TUMBLR_GET_REQUEST_TOKEN_FAILED, Constant.MSG_TUMBLR_GET_ACCESS_TOKEN_SUCCESS, Constant.MSG_TUMBLR_GET_ACCESS_TOKEN_FAILED };
    }
}
