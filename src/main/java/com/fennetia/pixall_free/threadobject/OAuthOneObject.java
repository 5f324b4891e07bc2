/*
 * Runs one step of a three-legged OAuth 1.0a sign-in for whichever service a subclass describes.
 * runTask takes the keys, URLs and message codes from getService and getCodes and builds a GET
 * Request carrying the consumer key. It adds the step's own parameters, signs the request and
 * hands it to send, which a subclass may override to change how the parameters travel. A reply
 * without an oauth_token field fails the step; otherwise the reply goes on as its '&'-separated
 * pieces.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;

/**
 * OAuth 1.0a sign-in steps shared by Flickr, Tumblr and Twitter. action 1 asks for a request
 * token and reports the reply split on '&' ("oauth_token=..", "oauth_token_secret=..", ...).
 * action 2 exchanges it: token_secret is the request token's secret and info holds the
 * callback's {oauth_token, oauth_verifier}; the reply's pieces are reported for
 * SharedData.saveXxxData. Each step reports its own success or failure code.
 */
public abstract class OAuthOneObject extends BasicThreadObject {

    /**
     * Only 1 and 2 do anything. Any other value makes runTask send no request and report nothing.
     */
    private int action;
    private String token_secret = null;
    private String[] info = null;

    public OAuthOneObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler);
        this.action = action;
        this.token_secret = token_secret;
        this.info = info;
    }

    // {consumer key, consumer secret, callback URL, request token URL, access token URL}
    protected abstract String[] getService();

    // {request token success, request token failure, access token success, access token failure}
    protected abstract int[] getCodes();

    // Tumblr and Twitter carry the OAuth parameters in the Authorization header.
    protected String send(String url, Request req) {
        return NetworkController.SendGetRequestWithHeader(url, req.toString());
    }

    @Override
    public void runTask() throws Exception {
        String[] service = getService();
        int[] codes = getCodes();
        Request req = new Request("GET");
        req.addParameter("oauth_consumer_key", service[0]);

        if (action == 1) {
            req.addParameter("oauth_callback", service[2]);
            // No token exists yet, so the request is signed with an empty token secret.
            req.sign(service[3], service[1], "");
            String response = send(service[3], req);
            // A reply lacking "oauth_token=" counts as a failure, so an error body that still came
            // back with status 200 is rejected too.
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(codes[1]);

            // The pieces keep their "name=" prefixes. For example,
            // "oauth_token=a&oauth_token_secret=b" becomes {"oauth_token=a",
            // "oauth_token_secret=b"}.
            handleSuccess(codes[0], response.trim().split("&"));
        } else if (action == 2) {
            // Checked before any request, so a callback that lacks either value fails at once with
            // the access-token failure code.
            if (info == null || info.length < 2)
                throw new CustomException(codes[3]);
            req.addParameter("oauth_token", info[0]);
            req.addParameter("oauth_verifier", info[1]);
            // This step is signed with the request token's secret from step 1, not with an empty
            // one.
            req.sign(service[4], service[1], token_secret);
            String response = send(service[4], req);
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(codes[3]);

            handleSuccess(codes[2], response.trim().split("&"));
        }
    }
}
