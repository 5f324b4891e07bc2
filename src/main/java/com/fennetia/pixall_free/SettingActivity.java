/*
 * Shows the settings screen where the user sees how much disk each photo source's local cache
 * uses, clears those caches, and toggles the photo projector and which sources are displayed. On
 * creation it binds the preferences from the XML resource and copies saved flags from SharedData
 * into the checkboxes. It then points the static cache folders in Constant at directories under
 * the app's external files directory and asks DataController to measure each one, with uihandler
 * as the reply target. Replies reach doActions, which hides the progress dialog and writes a
 * megabyte figure into the matching cache summary. Clicking a cache entry opens a confirmation
 * dialog whose OK button starts a clean and shows the progress dialog; checkbox clicks write their
 * new state straight to SharedData.
 */
package com.fennetia.pixall_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.MyWebSocketServer;
import com.fennetia.pixall_free.util.ProgressBarDialog;
import com.fennetia.pixall_free.util.SharedData;

import java.io.File;

public class SettingActivity extends PreferenceActivity {
	private static final String LOG_TAG = "photoviewer.SettingActivity";

	/**
	 * Dialog ids passed to showDialog from the click listener and matched in onCreateDialog; each
	 * id picks which source's cache its confirmation dialog cleans.
	 */
	public static final int DLG_CLEAN_FB_CACHE_NOTIFICATION = 1;
	public static final int DLG_CLEAN_FLICKR_CACHE_NOTIFICATION = 2;
	public static final int DLG_CLEAN_TWITTER_CACHE_NOTIFICATION = 3;
	public static final int DLG_CLEAN_TUMBLR_CACHE_NOTIFICATION = 4;
	public static final int DLG_CLEAN_INSTAGRAM_CACHE_NOTIFICATION = 5;

	/**
	 * Holds the most recently built confirmation dialog; every onCreateDialog case overwrites it
	 * before returning it.
	 */
	private AlertDialog mCleanCacheDlg;
	private Preference pre_fb_cache = null;
	private Preference pre_flickr_cache = null;
	private Preference pre_tumblr_cache = null;
	private Preference pre_instagram_cache = null;
	private CheckBoxPreference pre_photo_projector = null;
	private CheckBoxPreference pre_display_fb = null;
	private CheckBoxPreference pre_display_flickr = null;
	private CheckBoxPreference pre_display_tumblr = null;
	private CheckBoxPreference pre_display_instagram = null;
	/**
	 * Progress dialog from ProgressBarDialog.getInstance, shown when a clean is requested and
	 * dismissed by doActions on the next message to uihandler.
	 */
	private ProgressBarDialog progressbar = null;

	/**
	 * One listener serves every preference and dispatches on its key; returning true marks the
	 * click as handled. For checkboxes, Preference toggles the checked state before calling this
	 * listener, so isChecked() already gives the value the user just chose.
	 */
	private OnPreferenceClickListener preferenceClicked = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			if (pref.getKey().equals("fb_cache")) {
				showDialog(DLG_CLEAN_FB_CACHE_NOTIFICATION);
			} else if (pref.getKey().equals("flickr_cache")) {
				showDialog(DLG_CLEAN_FLICKR_CACHE_NOTIFICATION);
			} else if (pref.getKey().equals("twitter_cache")) {
				showDialog(DLG_CLEAN_TWITTER_CACHE_NOTIFICATION);
			} else if (pref.getKey().equals("tumblr_cache")) {
				showDialog(DLG_CLEAN_TUMBLR_CACHE_NOTIFICATION);
			} else if (pref.getKey().equals("instagram_cache")) {
				showDialog(DLG_CLEAN_INSTAGRAM_CACHE_NOTIFICATION);
			} else if (pref.getKey().equals("photo_projector")) {
				SharedData.setPhotoProjector(((CheckBoxPreference) pref).isChecked());
				
				if(((CheckBoxPreference) pref).isChecked()){
					pref.setSummary(String.format("http://%s:%d", 
			    			MyWebSocketServer.getIPAddress(true), 
			    			Constant.SETTING_WEB_SERVER_PORT));
				} else {
					pref.setSummary(getString(R.string.setting_photo_projector_disabled));
				}
			} else if (pref.getKey().equals("display_fb")) {
				SharedData.setDisplayFB(((CheckBoxPreference) pref).isChecked());
			} else if (pref.getKey().equals("display_flickr")) {
				SharedData.setDisplayFlickr(((CheckBoxPreference) pref).isChecked());
			} else if (pref.getKey().equals("display_twitter")) {
				SharedData.setDisplayTwitter(((CheckBoxPreference) pref).isChecked());
			} else if (pref.getKey().equals("display_tumblr")) {
				SharedData.setDisplayTumblr(((CheckBoxPreference) pref).isChecked());
			} else if (pref.getKey().equals("display_instagram")) {
				SharedData.setDisplayInstagram(((CheckBoxPreference) pref).isChecked());
			}
			
			return true;
		}
	};

	/**
	 * Created without a Looper argument, so it is bound to the thread constructing the activity,
	 * the main thread; doActions can therefore update preference summaries and the progress dialog
	 * directly. It is handed to every DataController check and clean call.
	 */
	Handler uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doActions(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and before any content is set,
		// otherwise requestWindowFeature throws; the icon drawable can only be set afterwards.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initUI must run first so the preference fields are filled before initData starts the
		// checks whose replies doActions writes into those fields.
		initUI();
		initData();
	}

	/**
	 * Looks preferences up by key in the inflated settings XML; the casts need those keys declared
	 * as checkboxes there, and the listener calls below need every key to be present.
	 */
	private void initUI() {
		progressbar = ProgressBarDialog.getInstance(this);
		pre_fb_cache = getPreferenceScreen().findPreference(
				"fb_cache");
		pre_flickr_cache = getPreferenceScreen().findPreference(
				"flickr_cache");
		pre_tumblr_cache = getPreferenceScreen().findPreference(
				"tumblr_cache");
		pre_instagram_cache = getPreferenceScreen().findPreference(
				"instagram_cache");
		
		pre_photo_projector = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"photo_projector");
				
		pre_display_fb = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"display_fb");
		
		pre_display_flickr = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"display_flickr");
		
		pre_display_tumblr = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"display_tumblr");
		
		pre_display_instagram = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"display_instagram");
		
		// Stored state is loaded before the listener is attached; setChecked does not fire click
		// listeners, so this restore does not write back into SharedData.
		initPreferenceStatus();
				

		pre_fb_cache.setOnPreferenceClickListener(preferenceClicked);
		pre_flickr_cache.setOnPreferenceClickListener(preferenceClicked);
		pre_tumblr_cache.setOnPreferenceClickListener(preferenceClicked);
		pre_instagram_cache.setOnPreferenceClickListener(preferenceClicked);
		pre_photo_projector.setOnPreferenceClickListener(preferenceClicked);
		pre_display_fb.setOnPreferenceClickListener(preferenceClicked);
		pre_display_flickr.setOnPreferenceClickListener(preferenceClicked);
		pre_display_tumblr.setOnPreferenceClickListener(preferenceClicked);
		pre_display_instagram.setOnPreferenceClickListener(preferenceClicked);
	}

	/**
	 * Builds one cache folder per source under the app-specific external files directory and
	 * stores it in the static Constant paths, which the confirmation dialogs read later when
	 * cleaning. Each folder is then passed to a size check whose result comes back through
	 * uihandler.
	 */
	private void initData() {
		SharedData.setContext(getApplicationContext());
		File mFacebookBaseDir = new File(getExternalFilesDir(null)
				.getAbsolutePath(), "FACEBOOK");
		Constant.CACHE_PATH_FACEBOOK = mFacebookBaseDir;
		File mFlickrBaseDir = new File(getExternalFilesDir(null)
				.getAbsolutePath(), "FLICKR");
		Constant.CACHE_PATH_FLICKR = mFlickrBaseDir;
		File mTwitterBaseDir = new File(getExternalFilesDir(null)
				.getAbsolutePath(), "TWITTER");
		Constant.CACHE_PATH_TWITTER = mTwitterBaseDir;
		File mTumblrBaseDir = new File(getExternalFilesDir(null)
				.getAbsolutePath(), "TUMBLR");
		Constant.CACHE_PATH_TUMBLR = mTumblrBaseDir;
		File mInstagramBaseDir = new File(getExternalFilesDir(null)
				.getAbsolutePath(), "INSTAGRAM");
		Constant.CACHE_PATH_INSTAGRAM = mInstagramBaseDir;

		DataController.getInstance().startCheckAppCache(uihandler,
				Constant.SOURCE_ID_FACEBOOK, mFacebookBaseDir);
		DataController.getInstance().startCheckAppCache(uihandler,
				Constant.SOURCE_ID_FLICKR, mFlickrBaseDir);
		DataController.getInstance().startCheckAppCache(uihandler,
				Constant.SOURCE_ID_TWITTER, mTwitterBaseDir);
		DataController.getInstance().startCheckAppCache(uihandler,
				Constant.SOURCE_ID_TUMBLR, mTumblrBaseDir);
		DataController.getInstance().startCheckAppCache(uihandler,
				Constant.SOURCE_ID_INSTAGRAM, mInstagramBaseDir);
	}
	
	/**
	 * Mirrors the stored flags into the checkboxes and gives the projector the same summary the
	 * click handler builds: its address when enabled, the disabled text otherwise.
	 */
	private void initPreferenceStatus(){
		pre_photo_projector.setChecked(SharedData.isPhotoProjector());
		if(pre_photo_projector.isChecked()){
			pre_photo_projector.setSummary(String.format("http://%s:%d", 
	    			MyWebSocketServer.getIPAddress(true), 
	    			Constant.SETTING_WEB_SERVER_PORT));
		} else {
			pre_photo_projector.setSummary(getString(R.string.setting_photo_projector_disabled));
		}
		
		pre_display_fb.setChecked(SharedData.isDisplayFB());
		pre_display_flickr.setChecked(SharedData.isDisplayFlickr());
		pre_display_tumblr.setChecked(SharedData.isDisplayTumblr());
		pre_display_instagram.setChecked(SharedData.isDisplayInstagram());
	}

	/**
	 * Handles every message posted to uihandler. The progress dialog is dismissed before the
	 * switch, so any message, including a what value with no case here, ends a pending clean's
	 * spinner.
	 */
	private void doActions(Message msg) {
		progressbar.dismissProgressDlg();

		switch (msg.what) {
		case Constant.MSG_CHECK_FACEBOOK_CACHE_SUCCESS: {
			// msg.obj must carry a boxed Long byte count, or the cast and unboxing fail. Zero or a
			// negative size prints 0; larger sizes are divided by 1024*1024 to give megabytes,
			// e.g. 5242880 bytes becomes 5.0 in the setting_storage_postfix format.
			long fb_dirSize = (Long) msg.obj;
			if (fb_dirSize <= 0) {
				pre_fb_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix),
						(float) 0));
			} else {
				// Dividing by a float keeps fractions: 1572864 bytes gives 1.5 rather than the 1
				// that long division would give.
				float size = fb_dirSize / ((float) (1024 * 1024));
				pre_fb_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix), size));
			}
		}
			break;
		case Constant.MSG_CHECK_FLICKR_CACHE_SUCCESS: {
			// Same conversion as the Facebook case, written into the Flickr cache summary.
			long flickr_dirSize = (Long) msg.obj;
			if (flickr_dirSize <= 0) {
				pre_flickr_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix),
						(float) 0));
			} else {
				float size = flickr_dirSize / ((float) (1024 * 1024));
				pre_flickr_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix), size));
			}
		}
			break;
		case Constant.MSG_CHECK_TUMBLR_CACHE_SUCCESS: {
			// Same conversion, written into the Tumblr cache summary.
			long tumblr_dirSize = (Long) msg.obj;
			if (tumblr_dirSize <= 0) {
				pre_tumblr_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix),
						(float) 0));
			} else {
				float size = tumblr_dirSize
						/ ((float) (1024 * 1024));
				pre_tumblr_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix), size));
			}
		}
			break;
		case Constant.MSG_CHECK_INSTAGRAM_CACHE_SUCCESS: {
			// Same conversion, written into the Instagram cache summary.
			long instagram_dirSize = (Long) msg.obj;
			if (instagram_dirSize <= 0) {
				pre_instagram_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix),
						(float) 0));
			} else {
				float size = instagram_dirSize
						/ ((float) (1024 * 1024));
				pre_instagram_cache.setSummary(String.format(
						getString(R.string.setting_storage_postfix), size));
			}
		}
			break;
		}
	}

	/**
	 * Activity calls this only the first time showDialog is used with an id and reuses the
	 * returned dialog afterwards, so each confirmation is built once per activity instance. An id
	 * with no case returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_CLEAN_FB_CACHE_NOTIFICATION:
			// Confirmation for clearing the Facebook cache. OK starts the clean on
			// Constant.CACHE_PATH_FACEBOOK, which initData set, and shows the progress dialog
			// until doActions dismisses it; Cancel leaves everything as it was and only closes the
			// dialog.
			mCleanCacheDlg = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.setting_clean_cache)
					.setMessage(R.string.setting_clean_fb_local_cache)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() { // 按下确认鍵
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DataController
													.getInstance()
													.startCleanAppCache(
															uihandler,
															Constant.SOURCE_ID_FACEBOOK,
															Constant.CACHE_PATH_FACEBOOK);
											// A message posted to uihandler is handled only after
											// this onClick returns on the same thread, so the
											// progress dialog is shown before doActions can
											// dismiss it.
											progressbar
													.showProgressDlg(getString(R.string.loading_waiting_clean_cache));
										}
									})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() { // 點選取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			dialog = mCleanCacheDlg;
			break;
		case DLG_CLEAN_FLICKR_CACHE_NOTIFICATION:
			// Same confirmation flow for the Flickr cache, cleaning Constant.CACHE_PATH_FLICKR.
			mCleanCacheDlg = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.setting_clean_cache)
					.setMessage(R.string.setting_clean_flickr_local_cache)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() { // 按下确认鍵
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DataController
													.getInstance()
													.startCleanAppCache(
															uihandler,
															Constant.SOURCE_ID_FLICKR,
															Constant.CACHE_PATH_FLICKR);
											progressbar
													.showProgressDlg(getString(R.string.loading_waiting_clean_cache));
										}
									})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() { // 點選取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			dialog = mCleanCacheDlg;
			break;
		case DLG_CLEAN_TWITTER_CACHE_NOTIFICATION:
			// Same confirmation flow for the Twitter cache, cleaning Constant.CACHE_PATH_TWITTER.
			mCleanCacheDlg = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.setting_clean_cache)
					.setMessage(R.string.setting_clean_twitter_local_cache)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() { // 按下确认鍵
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DataController
													.getInstance()
													.startCleanAppCache(
															uihandler,
															Constant.SOURCE_ID_TWITTER,
															Constant.CACHE_PATH_TWITTER);
											progressbar
													.showProgressDlg(getString(R.string.loading_waiting_clean_cache));
										}
									})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() { // 點選取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			dialog = mCleanCacheDlg;
			break;
		case DLG_CLEAN_TUMBLR_CACHE_NOTIFICATION:
			// Same confirmation flow for the Tumblr cache, cleaning Constant.CACHE_PATH_TUMBLR.
			mCleanCacheDlg = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.setting_clean_cache)
					.setMessage(R.string.setting_clean_tumblr_local_cache)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() { // 按下确认鍵
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DataController
													.getInstance()
													.startCleanAppCache(
															uihandler,
															Constant.SOURCE_ID_TUMBLR,
															Constant.CACHE_PATH_TUMBLR);
											progressbar
													.showProgressDlg(getString(R.string.loading_waiting_clean_cache));
										}
									})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() { // 點選取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			dialog = mCleanCacheDlg;
			break;
		case DLG_CLEAN_INSTAGRAM_CACHE_NOTIFICATION:
			// Same confirmation flow for the Instagram cache, cleaning
			// Constant.CACHE_PATH_INSTAGRAM.
			mCleanCacheDlg = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.setting_clean_cache)
					.setMessage(R.string.setting_clean_instagram_local_cache)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() { // 按下确认鍵
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DataController
													.getInstance()
													.startCleanAppCache(
															uihandler,
															Constant.SOURCE_ID_INSTAGRAM,
															Constant.CACHE_PATH_INSTAGRAM);
											progressbar
													.showProgressDlg(getString(R.string.loading_waiting_clean_cache));
										}
									})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() { // 點選取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			dialog = mCleanCacheDlg;
			break;
		}

		// Returns the dialog built by the matching case, or null when no case matched the id.
		return dialog;
	}
}
