/*
 * Runs one sign-in flow in a WebView for the service named by the SOURCE_TYPE extra. For the OAuth
 * 1.0a services, initData asks DataController for a request token. doActions keeps its secret and
 * opens the authorize page. When the WebView reaches the callback, checkCallbackUrl passes the
 * token, the verifier and that stored secret on for the access token, and doActions saves the
 * reply. So request_token_secret must be set by the first reply before the callback is handled.
 * isCallbackHandled makes sure the callback is acted on once, even though both WebViewClient hooks
 * report it. Every reply dismisses the progress dialog and either moves the flow on or finishes.
 */
package com.fennetia.pixall_free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.ProgressBarDialog;
import com.fennetia.pixall_free.util.SharedData;

/**
 * Sign-in page. Flickr (3), Tumblr (6) and Twitter (7) go through OAuth 1.0a: request token,
 * the service's authorize page in the WebView, then the access token once the WebView reaches
 * the callback URL. Instagram (8) hands the token back in its redirect URL. RESULT_OK is set only
 * when the tokens were saved.
 */
public class OAuthOneActivity extends Activity {
	
	private final static String LOG_TAG = "photoviewer.OAuthOneActivity";
	
	private WebView webview_webbrowser = null;
	private ProgressBarDialog progressbar = null;
	
	// 3 Flickr, 6 Tumblr, 7 Twitter, 8 Instagram
	private int source_type = Constant.SOURCE_ID_FLICKR;
	private String request_token_secret = null;
	// set once the callback URL was seen, so it is handled only once
	private boolean isCallbackHandled = false;

	Handler uihandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doActions(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_browser);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		SharedData.setContext(this.getApplicationContext());
		
		// Without the extra, the flow runs as Flickr.
		source_type = getIntent().getIntExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR);
		
		initUI();
		initData();
	}
	
	private void initUI() {
		progressbar = ProgressBarDialog.getInstance(this);
		
		webview_webbrowser = (WebView) findViewById(R.id.webview_webbrowser);
		// JavaScript stays enabled so the services' sign-in pages can work inside the WebView.
		webview_webbrowser.getSettings().setJavaScriptEnabled(true);
		webview_webbrowser.setWebViewClient(new OAuthWebViewClient());
	}
	
	private void initData() {
		switch (source_type) {
		case Constant.SOURCE_ID_FLICKR:
		case Constant.SOURCE_ID_TUMBLR:
		case Constant.SOURCE_ID_TWITTER:
			// The dialog stays up until doActions dismisses it on the reply.
			progressbar.showProgressDlg(getString(R.string.loading));
			DataController.getInstance().startOAuthOneRequestToken(uihandler, 
					source_type);
			break;
		case Constant.SOURCE_ID_INSTAGRAM:
			// No request token comes first here, so the caller's loading dialog closes now.
			progressbar.dismissProgressDlg();
			// The format string takes the client id first and the redirect URL second, in that
			// order.
			webview_webbrowser.loadUrl(String.format(
					Constant.INSTAGRAM_AUTHORIZED_URL, 
					Constant.INSTAGRAM_CLIENT_ID, 
					Constant.INSTAGRAM_REDIRECT_URL));
			break;
		default:
			// An unknown service closes the screen without setting a result.
			finish();
			break;
		}
	}
	
	private class OAuthWebViewClient extends WebViewClient {

		/**
		 * Returning true for the callback keeps the WebView from loading that URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return checkCallbackUrl(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The check here covers loads that do not pass through shouldOverrideUrlLoading. The
			// page is stopped so the callback is never shown.
			if (checkCallbackUrl(url)) {
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	}
	
	/**
	 * Returns true when url is the service's callback (or Instagram's redirect) and starts the
	 * next step from its parameters.
	 */
	private boolean checkCallbackUrl(String url) {
		if (url == null) {
			return false;
		}
		
		if (source_type == Constant.SOURCE_ID_INSTAGRAM) {
			if (!url.startsWith(Constant.INSTAGRAM_REDIRECT_URL)) {
				return false;
			}
			if (!isCallbackHandled) {
				isCallbackHandled = true;
				
				// The token is everything after the divider, up to the first '&'. For example, a
				// divider followed by "abc&x=1" yields "abc".
				int index = url.indexOf(Constant.INSTAGRAM_GET_ACCESS_TOKEN_DIVIDE);
				if (index < 0) {
					// A redirect without the divider carries no token, so the screen closes
					// without RESULT_OK.
					finish();
					return true;
				}
				String access_token = url.substring(index 
						+ Constant.INSTAGRAM_GET_ACCESS_TOKEN_DIVIDE.length());
				if (access_token.indexOf('&') >= 0) {
					access_token = access_token.substring(0, access_token.indexOf('&'));
				}
				
				// The token is saved before the user-info request is made. doActions clears it
				// again if that request fails.
				SharedData.saveInstagramAcessToken(access_token);
				
				progressbar.showProgressDlg(getString(R.string.loading));
				DataController.getInstance().startGetInstagramUserInfo(uihandler, 
						access_token);
			}
			return true;
		}
		
		if (!url.startsWith(getCallbackUrl())) {
			return false;
		}
		if (!isCallbackHandled) {
			isCallbackHandled = true;
			
			Uri uri = Uri.parse(url);
			// info[0] is the token and info[1] is the verifier, each null when its parameter is
			// absent.
			String[] info = new String[] {
					uri.getQueryParameter(Constant.OAUTH_KEY_OAUTH_TOKEN), 
					uri.getQueryParameter(Constant.OAUTH_KEY_OAUTH_VERIFIER) };
			
			// A callback without a verifier means the user refused.
			if (info[1] == null) {
				finish();
				return true;
			}
			
			progressbar.showProgressDlg(getString(R.string.loading));
			// request_token_secret comes from the request-token reply, and it is null if that
			// reply lacked the secret.
			DataController.getInstance().startOAuthOneAccessToken(uihandler, 
					source_type, request_token_secret, info);
		}
		return true;
	}
	
	/**
	 * Flickr is also the fallback for any other source type. The same holds in getAuthorizeUrl.
	 */
	private String getCallbackUrl() {
		switch (source_type) {
		case Constant.SOURCE_ID_TUMBLR:
			return Constant.TUMBLR_CALLBACK_URL;
		case Constant.SOURCE_ID_TWITTER:
			return Constant.TWITTER_CALLBACK_URL;
		default:
			return Constant.FLICKR_CALLBACK_URL;
		}
	}
	
	private String getAuthorizeUrl() {
		switch (source_type) {
		case Constant.SOURCE_ID_TUMBLR:
			return Constant.TUMBLR_AUTHORIZE_URL;
		case Constant.SOURCE_ID_TWITTER:
			return Constant.TWITTER_AUTHORIZE_URL;
		default:
			return Constant.FLICKR_AUTHORIZE_URL;
		}
	}
	
	private void doActions(Message msg) {
		// The dialog is dismissed for every message, even an unknown one, before the dispatch.
		progressbar.dismissProgressDlg();
		
		switch (msg.what) {
		case Constant.MSG_FLICKR_GET_REQUEST_TOKEN_SUCCESS:
		case Constant.MSG_TUMBLR_GET_REQUEST_TOKEN_SUCCESS:
		case Constant.MSG_TWITTER_GET_REQUEST_TOKEN_SUCCESS:
			// The reply is a set of "key=value" strings. For example, "oauth_token=abc" yields
			// "abc" by cutting off the key's length plus one for the '='.
			String[] request_reply = (String[]) msg.obj;
			String request_token = null;
			
			if (request_reply != null) {
				for (int i = 0; i < request_reply.length; i++) {
					// The secret is tested first, since it also starts with "oauth_token".
					if (request_reply[i].startsWith(Constant.OAUTH_KEY_OAUTH_TOKEN_SECRET + "=")) {
						request_token_secret = request_reply[i].substring(
								Constant.OAUTH_KEY_OAUTH_TOKEN_SECRET.length() + 1);
					} else if (request_reply[i].startsWith(Constant.OAUTH_KEY_OAUTH_TOKEN + "=")) {
						request_token = request_reply[i].substring(
								Constant.OAUTH_KEY_OAUTH_TOKEN.length() + 1);
					}
				}
			}
			
			// Without a request token there is no authorize page to open, so the screen closes
			// without a result.
			if (request_token == null) {
				finish();
			} else {
				// For example, this gives the authorize URL followed by "?oauth_token=abc". The
				// token is inserted as received.
				webview_webbrowser.loadUrl(String.format("%s?%s=%s", 
						getAuthorizeUrl(), Constant.OAUTH_KEY_OAUTH_TOKEN, 
						request_token));
			}
			
			break;
		case Constant.MSG_FLICKR_GET_ACCESS_TOKEN_SUCCESS:
		case Constant.MSG_TUMBLR_GET_ACCESS_TOKEN_SUCCESS:
		case Constant.MSG_TWITTER_GET_ACCESS_TOKEN_SUCCESS:
			String[] access_reply = (String[]) msg.obj;
			
			if (access_reply == null) {
				finish();
				break;
			}
			
			// The success code, not source_type, picks which service's record the reply is saved
			// into.
			if (msg.what == Constant.MSG_FLICKR_GET_ACCESS_TOKEN_SUCCESS) {
				SharedData.saveFlickrData(access_reply);
			} else if (msg.what == Constant.MSG_TUMBLR_GET_ACCESS_TOKEN_SUCCESS) {
				SharedData.saveTumblrData(access_reply);
			} else {
				SharedData.saveTwitterData(access_reply);
			}
			
			// The result is set before finish so the caller receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
			
			break;
		case Constant.MSG_FETCH_INSTAGRAM_USER_INFO_SUCCESS:
			// FetchInstagramData has already saved the user's record.
			setResult(RESULT_OK);
			finish();
			
			break;
		// ERR_GENERAL_ERROR is handled the same way as the failure codes for every service.
		case Constant.ERR_GENERAL_ERROR:
		case Constant.MSG_FLICKR_GET_REQUEST_TOKEN_FAILED:
		case Constant.MSG_FLICKR_GET_ACCESS_TOKEN_FAILED:
		case Constant.MSG_TUMBLR_GET_REQUEST_TOKEN_FAILED:
		case Constant.MSG_TUMBLR_GET_ACCESS_TOKEN_FAILED:
		case Constant.MSG_TWITTER_GET_REQUEST_TOKEN_FAILED:
		case Constant.MSG_TWITTER_GET_ACCESS_TOKEN_FAILED:
		case Constant.MSG_FETCH_INSTAGRAM_USER_INFO_FAILED:
			// A sign-in that ends without RESULT_OK leaves no token saved.
			if (source_type == Constant.SOURCE_ID_INSTAGRAM) {
				SharedData.saveInstagramAcessToken(null);
			}
			finish();
			
			break;
		default:
			break;
		}
	}
}
