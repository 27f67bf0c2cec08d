/*
 * Shows an HTML5 video of the main page full screen by moving the page's custom view into the
 * activity's others container and hiding the web view, and puts the page back on hide. Both
 * callbacks share the activity's video status: show sets it, while hide acts only while it is set
 * and then clears it.
 */
package com.cyvavo.wplib;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Video HTML5 en plein ecran sur l'ecran principal
 */
public class MainWebChromeClient extends WebChromeClient {
	private final MainActivity mainActivity;

	/**
	 * Vue
	 */
	public MainWebViewCustom mContentView;

	/**
	 * Kept from the last shown view so that hide can tell the page its custom view is gone.
	 */
	private CustomViewCallback mCustomViewCallback;

	public int bgColor = Color.BLACK;

	public MainWebChromeClient(MainActivity cMainActivity, MainWebViewCustom webView) {
		mainActivity = cMainActivity;
		mContentView = webView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		if (view instanceof FrameLayout) {
			LinearLayout othersContainer = mainActivity.getOthersContainer();
			mCustomViewCallback = callback;
			othersContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			othersContainer.setBackgroundColor(bgColor);
			mContentView.setVisibility(View.GONE);
			othersContainer.setVisibility(View.VISIBLE);
			mainActivity.setStatusVideo(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mainActivity.getStatusVideo()) {
			LinearLayout othersContainer = mainActivity.getOthersContainer();
			othersContainer.setVisibility(View.GONE);
			othersContainer.removeAllViews();
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
			mainActivity.setStatusVideo(false);
		}
	}
}
