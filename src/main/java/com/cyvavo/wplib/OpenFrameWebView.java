/*
 * Builds the OpenFrame screen's web view the same way as the main one: default settings, page
 * client, a chrome client stored on the frame, and a JS bridge over the frame's storage dir, also
 * stored on the frame.
 */
package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView de OpenFrame: reglages, client, chrome client et interface JS
 */
@SuppressLint("ViewConstructor")
public class OpenFrameWebView extends WebView {

	public WebSettings webSettings;

	public OpenFrameWebView(Context context, OpenFrame openFrame) {
		super(context);
		webSettings = getSettings();
		new WebViewDefaultSetings(webSettings, this);

		setWebViewClient(new OpenFrameWebViewClient(openFrame));

		openFrame.myWebChromeClient = new OpenFrameWebChromeClient(openFrame, this);
		setWebChromeClient(openFrame.myWebChromeClient);

		openFrame.javascriptInterfaceAjax = new JavascriptInterfaceAjax(openFrame, this, context.getAssets(),
				openFrame.strDirFileIs);
	}
}
