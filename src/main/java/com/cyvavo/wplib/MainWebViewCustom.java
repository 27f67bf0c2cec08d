/*
 * Builds the main screen's web view: it applies the default settings with the activity's storage
 * dir and sets the page client and the JS bridge. It also sets a chrome client and stores it on
 * the activity, which reaches it there for full-screen video.
 */
package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * WebView de l'ecran principal: reglages, client, chrome client et interface JS
 */
@SuppressLint("ViewConstructor")
public class MainWebViewCustom extends WebView {

	public MainWebViewCustom(Context context, MainActivity mainActivity) {
		super(context);
		new WebViewDefaultSetings(getSettings(), this, mainActivity.strDirFileIs);

		setWebViewClient(new MainWebViewClient(mainActivity));

		mainActivity.mainWebChromeClient = new MainWebChromeClient(mainActivity, this);
		setWebChromeClient(mainActivity.mainWebChromeClient);

		mainActivity.setJsInteface(new JavascriptInterfaceAjax(mainActivity, this, context.getAssets(),
				mainActivity.strDirFileIs));
	}
}
