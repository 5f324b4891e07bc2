/*
 * Fills the about screen's text views from string resources and from the version name that the
 * package manager reports for this app. initUI sets every label through the setText helper, then
 * wires the feedback row to an e-mail chooser. Each line stays empty if the version lookup fails.
 */
package com.fennetia.pixall_free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the version, the developers and the licence, and sends feedback by e-mail.
 */
public class AboutActivity extends Activity {
	
	private final static String LOG_TAG = "photoviewer.AboutActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		initUI();
	}
	
	private void initUI() {
		// The version name comes from the manifest; it stays empty if it cannot be read.
		String version_name = "";
		try {
			version_name = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		setText(R.id.textview_view_app_version_title, 
				getString(R.string.about_app_version));
		// This is the only value that is not a resource, and it is empty when the lookup above
		// threw.
		setText(R.id.textview_view_app_version, version_name);
		setText(R.id.textview_view_app_developer_title, 
				getString(R.string.about_developer));
		setText(R.id.textview_view_app_developer, 
				getString(R.string.about_developer_name));
		setText(R.id.textview_view_app_icon_developer_title, 
				getString(R.string.about_icon_developer));
		setText(R.id.textview_view_app_icon_developer, 
				getString(R.string.about_icon_developer_name));
		setText(R.id.textview_view_app_feedback_title, 
				getString(R.string.about_app_feedback));
		setText(R.id.textview_view_app_license_agreement, 
				getString(R.string.about_license_agreement));
		setText(R.id.textview_license_agreement, 
				getString(R.string.about_license_info));
		
		findViewById(R.id.view_app_feedback).setOnClickListener(feedbackClicked);
	}
	
	/**
	 * The id must name a TextView in the about layout, or the cast or the call fails.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
	
	private OnClickListener feedbackClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent email = new Intent(Intent.ACTION_SEND);
			// This is the MIME type of an e-mail message, so the chooser offers apps that handle
			// mail.
			email.setType("message/rfc822");
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { 
					getString(R.string.about_app_feedback_email_receiver) });
			email.putExtra(Intent.EXTRA_SUBJECT, 
					getString(R.string.about_app_feedback_email_subject));
			
			// The chooser asks for an app on every tap, under the given title, instead of using a
			// default.
			startActivity(Intent.createChooser(email, 
					getString(R.string.about_app_feedback_email_intent_title)));
		}
	};
}
