/*
 * Shows a title from the "title" extra and loads the "url" extra into the layout's WebView. The
 * back key exits through UIHelper.Exit instead of navigating the page history.
 */
package com.braletor.ib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.UIHelper;

public class BaseWebActivity extends Activity {
	private TextView mTitleView;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_web_content);
		Intent it = getIntent();

		prepareTitle(it);
		prepareWebView(it);
	}

	private void prepareTitle(Intent it) {
		String title = it.getStringExtra("title");
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText(title);
	}

	private void prepareWebView(Intent it) {
		// The "url" extra is read with no null check and passed to both the log and the WebView.
		String url = it.getStringExtra("url");
		Log.v("yuleurl", url);
		mWebView = (WebView) findViewById(R.id.base_webview);
		// The page loads in this WebView with whatever settings the layout gives it. This class
		// changes none.
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed here, so it never moves back through the WebView's page history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
