package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvavo.vibia.BuildConfig;

/*настройки по умолчанию*/
public class WebViewDefaultSetings {
		
	public int bgColor = Color.WHITE;/*дефолтный цвет фона WebView (белый)*/
	private final WebSettings webSettings;
	
	/*конструктор вызывается при открытии основного окна вебвью*/
	WebViewDefaultSetings (WebSettings webSettings, MainWebViewCustom webView, String strDirFileIs) {			
		this.webSettings = webSettings;
		
		setConstructNewApi(strDirFileIs);
		
		this.webSettings.setDomStorageEnabled(true);
		this.webSettings.setDatabaseEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(bgColor);
		
		defSet();
		defSetNewApi();
		defSetNewApi1();
		defSetNewApi2();
		defSetNewApi3();
	}
	
	/*конструктор вызывается при открытии окна вебвью POP OUT*/
	WebViewDefaultSetings (WebSettings webSettings, OpenFrameWebView webView) {			
		this.webSettings = webSettings;
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		defSet();
		defSetNewApi();
		defSetNewApi1();
		defSetNewApi2();
		defSetNewApi3();
	}
	
	/*дополнительная настройка для конструктора основного окна*/
	private void setConstructNewApi (String strDirFileIs) {
		/*указывает путь к папке с базой данных*/
		webSettings.setDatabasePath(strDirFileIs);		
	}
	
	@SuppressLint("NewApi")
	private void defSetNewApi () {
		/*для подключения дебага через хром в устр. подключяемом к компу, только в отладочной сборке*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
		}
	}
	
	@SuppressLint("NewApi")
	private void defSetNewApi1 () {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    webSettings.setAllowContentAccess(true);
		}
	}
	
	@SuppressLint("NewApi")
	private void defSetNewApi2 () {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    webSettings.setAllowFileAccessFromFileURLs(true);
		}
	}
	
	@SuppressLint("NewApi")
	private void defSetNewApi3 () {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void jsEnabled () {
		/*фунуия включает jewa script в настройках*/
		webSettings.setJavaScriptEnabled(true);
	}
	
	/*стандартные настройки вебвью*/
	private void defSet() {
		/*фунуия включает jewa script в настройках*/
		jsEnabled();
		/*по умолчанию false - для того что бы сайты которые не догадываются что они загружены в веб вью на андроид могли запускать всплыв окна скриптом с АПКА*/
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		/*отключает программный кеш вебвью*/
		webSettings.setAppCacheEnabled(false);

		/*отключает кеширование, страницы всегда грузятся из сети*/
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 /*отключает стандартные зумеры в вебвью*/
		webSettings.setBuiltInZoomControls(false);
		/*дает размер виджету при открытии который указан сразу из метатегов сервиса*/
		webSettings.setUseWideViewPort(true);
		/*отключает масштабирование в вебвью*/
		webSettings.setSupportZoom(false);
		/*если значение false то отключить всплывающие окна и по особенному открвать ссылки с target=_blank*/
		webSettings.setSupportMultipleWindows(false);
		/*устанавливает загрузку изображений*/
		webSettings.setLoadsImagesAutomatically(true);
		/*Sets whether the WebView should enable support for the"viewport" HTML meta tag or should use awide viewport when loading a page withouta viewport meta tag.*/
		webSettings.setUseWideViewPort(true);
		/*включить файлы с карты*/
		webSettings.setAllowFileAccess(true);
		
        /*настройки которые не рекомендуется используются начиная с кит кат*/
		deprecationSettingKitKat();
	}
	
	
	private void deprecationSettingKitKat () {
		/*принимает значение в интах например: FAR = 240,  MEDIUM = 160,  CLOSE = 120*/
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        /*Sets the maximum size of the application cache content.
		Note: that this is a soft limit on the size. The quota can be exceeded if there is no more space in the disk.*/
		webSettings.setAppCacheMaxSize(1024*1024*10);
		/*плагины*/
		webSettings.setPluginState(WebSettings.PluginState.ON);
		/*Указывает, что вебвью обрабатывает касания, когда пользователь весу находится над содержимым веба. 
		Это предотвращает ситуацию, когда вебвью основной экрана  перестает принимать действия пользователя *
		что бы увидеть эту особенность включить на смартфоне "сенсорные подсказки способ взаимодействия" */
		webSettings.setLightTouchEnabled(true);	
	}
	
}
