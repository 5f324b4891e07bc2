/*
 * Supplies Twitter's consumer key and secret, callback, token endpoints and message codes to the
 * shared OAuth 1.0a steps. The inherited send puts the signed parameters in the Authorization
 * header.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;

/**
 * Twitter sign-in: request token (1029) and access token, whose pieces go to
 * SharedData.saveTwitterData.
 */
public class TwitterOAuthObject extends OAuthOneObject {
    public static final String LOG_TAG = "photoviewer.TwitterOAuthObject";

    public TwitterOAuthObject(Handler handler, int action) {
        super(handler, action, null, null);
    }

    public TwitterOAuthObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler, action, token_secret, info);
    }

    @Override
    protected String[] getService() {
        // Kept in the order runTask indexes: key, secret, callback, request-token URL,
        // access-token URL.
        return new String[] { Constant.TWITTER_COMSUMER_KEY, Constant.TWITTER_COMSUMER_SECRET, Constant.TWITTER_CALLBACK_URL,
                Constant.TWITTER_REQUEST_TOKEN_URL, Constant.TWITTER_ACCESS_TOKEN_URL };
    }

    @Override
    protected int[] getCodes() {
        // Success and failure for the request token come first, then the same pair for the access
        // token.
        return new int[] { Constant.MSG_TWITTER_GET_REQUEST_TOKEN_SUCCESS, Constant.MSG_TWITTER_GET_REQUEST_TOKEN_FAILED, Constant.MSG_TWITTER_GET_ACCESS_TOKEN_SUCCESS, Constant.MSG_TWITTER_GET_ACCESS_TOKEN_FAILED };
    }
}
