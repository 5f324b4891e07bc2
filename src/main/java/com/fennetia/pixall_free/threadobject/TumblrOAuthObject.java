package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;

import java.net.URLDecoder;

/**
 * action 1 asks for a request token and reports 1015 with the reply split on '&', e.g.
 * {"oauth_token=..", "oauth_token_secret=..", "oauth_callback_confirmed=true"} (4016 on failure).
 * action 2 exchanges it: token_secret is the request token's secret and info holds the callback
 * URL's query split on '&' ("oauth_token=..", "oauth_verifier=..", in any order, other pieces
 * ignored) or their bare decoded values in the order {oauth_token, oauth_verifier}. The reply's
 * pieces ("oauth_token=..", "oauth_token_secret=..") are reported with 1016 for
 * SharedData.saveTumblrData (4017 on failure). Both requests carry the OAuth parameters in the
 * Authorization header.
 */
public class TumblrOAuthObject extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.TumblrOAuthObject";

    private int action;
    private String token_secret = null;
    private String[] info = null;

    public TumblrOAuthObject(Handler handler, int action) {
        super(handler);
        this.action = action;
    }

    public TumblrOAuthObject(Handler handler, int action, String token_secret, String[] info) {
        super(handler);
        this.action = action;
        this.token_secret = token_secret;
        this.info = info;
    }

    @Override
    public void runTask() throws Exception {
        Request req = new Request("GET");
        req.addParameter("oauth_consumer_key", Constant.TUMBLR_COMSUMER_KEY);

        if (action == 1) {
            req.addParameter("oauth_callback", Constant.TUMBLR_CALLBACK_URL);
            req.sign(Constant.TUMBLR_REQUEST_TOKEN_URL, Constant.TUMBLR_COMSUMER_SECRET, "");
            String response = NetworkController.SendGetRequestWithHeader(Constant.TUMBLR_REQUEST_TOKEN_URL, req.toString());
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(4016);

            handleSuccess(1015, response.trim().split("&"));
        } else if (action == 2) {
            if (info == null)
                throw new CustomException(4017);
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
            req.sign(Constant.TUMBLR_ACCESS_TOKEN_URL, Constant.TUMBLR_COMSUMER_SECRET, token_secret);
            String response = NetworkController.SendGetRequestWithHeader(Constant.TUMBLR_ACCESS_TOKEN_URL, req.toString());
            if (response == null || !response.contains("oauth_token="))
                throw new CustomException(4017);

            handleSuccess(1016, response.trim().split("&"));
        }
    }
}
