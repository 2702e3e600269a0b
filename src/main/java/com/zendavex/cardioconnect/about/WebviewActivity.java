package com.zendavex.cardioconnect.about;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.R;

/**
 * Shows the page of the "url" extra under the title of the "title" extra.
 */
public class WebviewActivity extends BackTitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		Intent intent = getIntent();
		setTitleString(intent.getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
