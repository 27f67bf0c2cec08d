/*
 * Handles HTML5 full-screen video for OpenFrame by swapping views in the activity.
 * onShowCustomView puts the supplied view into the activity's othersContainer, hides the web view
 * and sets statusVideo; onHideCustomView reverses that and tells the WebView through the stored
 * callback. The activity's statusVideo flag and othersContainer are the shared state, and
 * onCompletion ends playback by going through the same hide path.
 */
package com.cyvavo.wplib;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Función para controlar el acceso al video con HTML5
 */
public class OpenFrameWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final OpenFrame mainActivity;
	
	/**
	 * Contenedor
	 */
	VideoView mCustomVideoView;
	
	/**
	 * Vista
	 */
	public OpenFrameWebView mContentView;
	
	/**
	 * Contenedor
	 */
	private FrameLayout mCustomViewContainer;
	
	/**
	 * Manejara todo el tema de los callbacks.
	 */
	private CustomViewCallback mCustomViewCallback;
	
	public int bgColor = Color.BLACK;
		
	/*
	 * Constructor
	 */
	public OpenFrameWebChromeClient( OpenFrame cMainActivity, OpenFrameWebView webView) {
		mainActivity = cMainActivity;
		mContentView = webView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
	        super.onShowCustomView(view, callback);

	        // Only FrameLayout views are shown; any other view leaves statusVideo false, so the
	        // back key and onHideCustomView ignore it.
	        if (view instanceof FrameLayout) {
	                this.mCustomViewContainer = (FrameLayout) view;
	                this.mCustomViewCallback = callback;
	                this.mainActivity.othersContainer.addView(this.mCustomViewContainer, new FrameLayout.LayoutParams(
	                                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
	                                Gravity.CENTER));
	                this.mainActivity.othersContainer.setBackgroundColor(bgColor);
	                this.mContentView.setVisibility(View.GONE);
	                this.mainActivity.othersContainer.setVisibility(View.VISIBLE);
	                this.mainActivity.statusVideo = true;
	        }
	}
	
	@Override
	public void onHideCustomView() {
		// The guard means the callback is used only after a show has stored it, and makes a second
		// hide call do nothing.
		if ( this.mainActivity.statusVideo == true){
		        this.mainActivity.othersContainer.setVisibility(View.GONE);
		        this.mainActivity.othersContainer.removeAllViews();
		        this.mCustomViewContainer = null;
		        this.mCustomViewCallback.onCustomViewHidden();
		        this.mContentView.setVisibility(View.VISIBLE);
		        this.mainActivity.statusVideo = false;
		}
	}	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	    mp.stop();
	    
	    this.mCustomViewContainer.setVisibility(View.GONE );
	    this.onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called
		// afterwards.
		return true;
	}

	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
	    // Grants 2 * 1024 * 1024 = 2,097,152 bytes, whatever estimatedSize asks for.
	    quotaUpdater.updateQuota(2 * 1024 * 1024);
	}

}
