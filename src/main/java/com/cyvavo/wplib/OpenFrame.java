/*
 * Hosts an OpenFrameWebView inside the webViewCustom container and loads the URL passed in the
 * launching intent's "urlToLoad" extra. Full-screen HTML5 video works through shared state with
 * OpenFrameWebChromeClient: the chrome client puts the video view into othersContainer and sets
 * statusVideo, and the back key reads both to close the video instead of leaving. The refresh menu
 * item reloads the page, and openIntentVideo starts OpenVideo with the same extra key.
 */
package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/**
 * Actividad que abre una URL en un WebView, con soporte para video a pantalla completa
 */
public class OpenFrame extends Activity {
	
	/**
	 * Contendor que tendra el webview.
	 */
	public LinearLayout customWebView;
	
	/**
	 * Interfaz de acceso a los assets
	 */
	public AssetManager assetManager;
	
	/**
	 * Webview alojara el contenido(portal).
	 */
	public OpenFrameWebView webView;

	/**
	 * Interfaz JS para controlar ajax
	 */
	public JavascriptInterfaceAjax javascriptInterfaceAjax;
	
	public Intent intent;

	public String urlToLoad;
	public Bundle bundle;
	
	/**
	 * Añadidos para permitir el video
	 */
	public LinearLayout othersContainer;

	public OpenFrameWebChromeClient myWebChromeClient;
	
	public boolean statusVideo;

	/**
	 * Read once in onCreate: true stores files under the app's external files directory, false
	 * under internal storage; dirFileIs and strDirFileIs follow that choice.
	 */
	public boolean MODEDEBUG = false;
	
	public String wwwPath = "file:///android_asset/www";
	
	public String html;
	
	public Utils utils;

	public String strDirFileIs;
	
	public File dirFileIs;
	
	/**
	 * OnCreate
	 */
	@Override
	@SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        statusVideo = false;
		setContentView(R.layout.activity_open_frame);
		
		assetManager = getAssets();	
		
		if(MODEDEBUG) {
			this.dirFileIs = this.getExternalFilesDir(null);
		} else {
			this.dirFileIs = this.getFilesDir();
		}

		this.strDirFileIs = this.dirFileIs.getPath();
		this.othersContainer = (LinearLayout) findViewById(R.id.othersContainer);
		this.customWebView = (LinearLayout) findViewById(R.id.webViewCustom);	
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		//Wiget de la vista web que se muestra al usuario.
		webView = new OpenFrameWebView(OpenFrame.this, OpenFrame.this);
		webView.setLayoutParams( params );
		
		if( Utils.isHoneycombTablet( this ) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		}
		customWebView.addView(webView);
				
		this.bundle = getIntent().getExtras();
		// Precondition: the intent must carry extras with "urlToLoad"; with no extras the bundle
		// is null and this call fails before anything loads.
		this.urlToLoad = this.bundle.getString("urlToLoad");

        webView.loadUrl(this.urlToLoad);
        
	}

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	/**
	 * Destroy
	 */
	@Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so page scripts are switched off and the view's memory
        // released while the view still exists.
        this.webView.webSettings.setJavaScriptEnabled(false);
        this.webView.freeMemory();
        super.onDestroy();
    }

	/**
	 * Método para controlar la seleccion o captura de botones
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		        	// Back is consumed only when othersContainer holds a child and statusVideo is
		        	// true, which hides the video and shows the page again; in every other case
		        	// the key goes to the default handling.
		        	if(othersContainer.getChildCount() > 0){
		        		if(statusVideo == true){
			        		myWebChromeClient.onHideCustomView();
			        		return true;
			        	}
		        	}
		            break;
		        }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void openIntentVideo(String host_path,String urlVideo){		
		if(urlVideo.contains("http")){
			host_path = "";
		}
		intent = new Intent(this, OpenVideo.class);
		intent.putExtra("urlToLoad", host_path+urlVideo);
        startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The menu is inflated from a layout resource id; onOptionsItemSelected below expects it
		// to contain the ic_action_refresh item.
		menuInflater.inflate(R.layout.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 if (item.getItemId() == R.id.ic_action_refresh) {
		      // Recarga la página y muestra un aviso
		     Toast.makeText(this, "Reload", Toast.LENGTH_SHORT).show();
		     webView.reload();
		     return true;
		 }
		 return super.onOptionsItemSelected(item);
	}
}
