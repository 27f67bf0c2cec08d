package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clase para controlar las interacciones del contenido del WEBVIEW
 */
public class OpenFrameWebViewClient extends WebViewClient {

	/**
	 * Actividad OpenFrame
	 */
	OpenFrame mainActivity;

	/**
	 * Clave en el QueryString de la URL que identifica los argumentos de la llamada nativa.
	 */
	public String argsKey = "";
	
	/**
	 * Respuesta devuelta al lado JS
	 */
	WebResourceResponse webResourceResponse;
	
	/**
	 * Índice de los métodos accesibles desde JS (nombre -> posición)
	 */
	Map<String, Integer> methodsListJs = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Constructor
	 */
	public OpenFrameWebViewClient(OpenFrame cMainActivity){
		try {
			argsKey = URLEncoder.encode("args[]","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mainActivity = cMainActivity;
	}
	
	/**
	 * Método que obtiene los elementos pasados por QueryString indicados en la
	 * variable global argsKey.
	 * 
	 * getTheArgsFromUrl
	 * 
	 * @param url
	 * @return Object[]
	 * 
	 */
	public Object[] getTheArgsFromUrl(String url) {
        Object[] args = null;
        String []var_temp;
        ArrayList<Object> lst = new ArrayList<Object>();
        String [] varlist;
        varlist = url.split("\\?");
        if(varlist.length >= 2){
        	varlist = varlist[1].split("\\&");
        	if(varlist.length > 0){
        		for(int i=0; i<varlist.length ;i++){
        			var_temp = varlist[i].split("\\=");
        			if(var_temp[0].contentEquals(argsKey)){
        				try {
	        				if(var_temp.length == 1)
	        					lst.add("");
	        				else
	        					lst.add(URLDecoder.decode(var_temp[1],"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
        			}
        		}
        		args = lst.toArray();
        	}
        }
        return args;
        
	}
	
	/**
	 * Método que obtiene los elementos pasados por QueryString buscando el elemento
	 * con el indice "method"
	 * 
	 * getTheMethodFromUrl
	 * @param url
	 * @return String
	 */
	public String getTheMethodFromUrl(String url) {
        String methodStr = null;

        String []var_temp;
        String [] varlist;
        varlist = url.split("\\?");
        if(varlist.length >= 2){
        	varlist = varlist[1].split("\\&");
        	if(varlist.length > 0){
        		for(int i=0; i<varlist.length ;i++){
        			var_temp = varlist[i].split("\\=");
        			if(var_temp[0].contentEquals("method")){
        				methodStr = URLDecoder.decode(var_temp[1]);
        				break;
        			}
        		}
        	}
        	return methodStr;
        }
        return "";
        
	}
	
	/**
	 * Se ejecuta luego de que la pagina cargo completamente.
	 * 
	 * @param webView
	 * @param url
	 */
	@Override
	public void onPageFinished(WebView webView, String url) {
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		if(url.contains("api:backHome")){
			mainActivity.finish();
			return false;
		}else if(url != null && !url.startsWith("file://")){
			Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(urlIntent);
			return true;
		}else if (url.startsWith("mailto:?")) {
			String nUrl = url;
			nUrl = nUrl.replace("mailto:?", "");
			String [] mailtos = nUrl.split("&body=");
			nUrl = mailtos[0];
			nUrl = nUrl.replace("subject=", "");
			
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nUrl);
			mainActivity.startActivity(emailIntent);
			return true;
		}else if(url.startsWith("vnd.youtube")){
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}else{
			return false;
		}
	}	
	
	
	/**
	 * 
	 * Manejo del proxy interno para comunicación intra-app
	 * 
	 * Aqui tenes que interceptar el llamado de la API hecho desde la JS.
	 * Lo interceptas utilizando el OpenFrameWebViewClient de  WPLib, lo implementas, 
	 * luego utilizas el método shouldInterceptRequest. 
	 * En este método cuando la URL contiene "http://jsinterface.native/" o "jsinterface_native"
	 * significa que estas leyendo un llamado de la api, ahi extraigo el valor del método y los parámetros.
	 * Luego con reflection obtengo el método al cual se está llamando, obtengo los argumentos, 
	 * los ejecuto y además luego
	 * almaceno el resultado en una variable, luego lo retorno, el resultado debe ser un objeto 
	 * WebResourceResponse, convierto ese resultado de la implementación
	 * siempre a un objeto WebResourceResponse, aplico ese bloque de código para poder ejecutar las 
	 * funciones nativas y que se pueda comunicar
	 * el lado js y nativo de la aplicación.
	 */
	@SuppressLint({ "NewApi", "UseValueOf" })
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if((url.contains("http://jsinterface.native")) || (url.contains("jsinterface_native"))){
			String methodName = getTheMethodFromUrl(url);
			Object[] args = getTheArgsFromUrl(url);
			String strResponse = "false";
			Method[] methods = mainActivity.javascriptInterfaceAjax.getClass().getDeclaredMethods();
			
			if(methodsListJs.isEmpty()){
				//indexo para no iterar x cada call
				for(int i=0; i < methods.length; i++){
					String curMethodName = methods[i].getName();
					methodsListJs.put(curMethodName, i);
				}
			}
			
			Method foo = null;
			if(methodsListJs.containsKey(methodName)){
				foo = methods[methodsListJs.get(methodName)];
			}
			if(foo != null){
				try {
					strResponse = (String) foo.invoke(mainActivity.javascriptInterfaceAjax, args);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			
			if (strResponse == null) {
				strResponse = "false";
			}
			WebResourceResponse webResourceResponse = null;
			try {
				webResourceResponse = new WebResourceResponse("text", "UTF-8", new ByteArrayInputStream(strResponse.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return webResourceResponse;

		}else{
			return super.shouldInterceptRequest(view, url);
		}
    }	
}
