package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;

import java.net.URLDecoder;

/**
 * action 1 asks for a request token and reports 1006 with the reply split on '&', e.g.
 * {"oauth_callback_confirmed=true", "oauth_token=..", "oauth_token_secret=.."} (4007 on failure).
 * action 2 exchanges it: token_secret is the request token's secret and info holds the callback
 * URL's query split on '&' ("oauth_token=..", "oauth_verifier=..", in any order, other pieces
 * ignored) or their bare decoded values in the order {oauth_token, oauth_verifier}. The reply's
 * pieces ("fullname=..", "oauth_token=..", "oauth_token_secret=..", "user_nsid=..", "username=..")
 * are reported with 1007 for SharedData.saveFlickrData (4008 on failure).
 */
public class FlickrOAuthObject extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FlickrOAuthObject";

    private int action;
    private String token_secret = null;
    private String[] info = null;

    public FlickrOAuthObject(Handler handler, int action) {
        super(handler);
        this.action = action;
    }

    public FlickrOAuthObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler);
        this.action = action;
        this.token_secret = token_secret;
        this.info = info;
    }

    @Override
    public void runTask() throws Exception {
        Request req = new Request("GET");
        req.addParameter("oauth_consumer_key", Constant.FLICKR_COMSUMER_KEY);

        if (action == 1) {
            req.addParameter("oauth_callback", Constant.FLICKR_CALLBACK_URL);
            req.sign(Constant.FLICKR_REQUEST_TOKEN_URL, Constant.FLICKR_COMSUMER_SECRET, "");
            String response = NetworkController.getFlickrRequest(Constant.FLICKR_REQUEST_TOKEN_URL + "?" + req.toGetString());
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(4007);

            handleSuccess(1006, response.trim().split("&"));
        } else if (action == 2) {
            if (info == null)
                throw new CustomException(4008);
            String[] keys = {"oauth_token", "oauth_verifier"};
            for (int i = 0; i < info.length; i++) {
                if (info[i] == null)
                    continue;
                if (info[i].startsWith(keys[0] + "=") || info[i].startsWith(keys[1] + "=")) {
                    String[] piece = info[i].split("=", 2);
                    req.addParameter(piece[0], URLDecoder.decode(piece[1], "UTF-8"));
                } else if (i < keys.length) {
                    req.addParameter(keys[i], info[i]);
                }
            }
            req.sign(Constant.FLICKR_ACCESS_TOKEN_URL, Constant.FLICKR_COMSUMER_SECRET, token_secret);
            String response = NetworkController.getFlickrRequest(Constant.FLICKR_ACCESS_TOKEN_URL + "?" + req.toGetString());
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(4008);

            handleSuccess(1007, response.trim().split("&"));
        }
    }
}
