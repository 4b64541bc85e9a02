/*
 * Shows an about page. It reads the bundled about.html asset, fills in the app version, and
 * renders the result in a WebView under a custom title bar whose back button closes the screen.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytetec.common.Env;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class About extends Activity {
	About instance;
	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about);
		// The custom title layout can only be applied after requestWindowFeature and
		// setContentView have run, so this order is required.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		MobclickAgent.onError(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.about_me);
		UIUtils.enableTitleButton(findViewById(R.id.back),R.drawable.back_down,R.drawable.back_up, new TitleTouchListener() {
			public void run() {
				About.this.finish();
			}
		});
		
		WebView web = (WebView) findViewById(R.id.about_body);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri myuri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, myuri);
				About.this.startActivity(intent);
				// Returning true stops the WebView from loading the URL itself, so every tapped
				// link goes to whichever app handles ACTION_VIEW.
				return true;
			}
		};
		web.setWebViewClient(wvc);
		InputStream is;
		String about = "";
		try {
			is = getAssets().open("about.html");
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			// readLine drops line terminators, so the lines are joined with no newline between
			// them.
			for (String line; (line = in.readLine()) != null;)
				buffer.append(line);
			about = buffer.toString();
			in.close();
			is.close();
		} catch (IOException e) {
			// On a read failure, about stays empty, the replace below changes nothing, and a blank
			// page is loaded.
			e.printStackTrace();
		}
		String version_str = getString(R.string.version_str)+ Env.get()
				.getVersionName();
		// Every {{version}} placeholder becomes the version label text followed by the version
		// name from Env.
		about = about.replace("{{version}}", version_str);
		web.loadDataWithBaseURL(null, about, mimeType, encoding, null);
	}
	public void onResume() {
		super.onResume();
		  MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		  MobclickAgent.onPause(this);
	}
}
