package com.cyvavo.wplib;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clase para controlar las interacciones del contenido del WEBVIEW
 */
public class MainWebViewClient extends WebViewClient {
	
	/**
	 * Contexto o clase principal.
	 */
	private final Context mainContext;
	
	/**
	 * MainActivity
	 */
	MainActivity mainActivity;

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
	public MainWebViewClient(Context context){
		try {
			argsKey = URLEncoder.encode("args[]","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mainContext = context;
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
        				try {
	        				methodStr = URLDecoder.decode(var_temp[1],"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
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
		boolean ret = false;
		if (url != null) {
			if ((url.startsWith("http://")) || (url.startsWith("https://")) || (url.startsWith("vnd.youtube"))) {
		        try{
					Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(urlIntent);
		        }catch(Exception e){
		        	
		        }
				ret = true;
			} else if (url.startsWith("mailto:")) {
				try{
					MailTo mt = MailTo.parse(url); 
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
					view.getContext().startActivity(emailIntent);
				}catch(Exception e){
					
				}
				ret = true;
			} else if (url.startsWith("tel:")) {
				try{
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					view.getContext().startActivity (i);
				}catch(Exception e){
					
				}
				ret = true;
			}
		}
	    return ret;
	}	
	
	/**
	 * shouldInterceptRequest
	 * 
	 * Aqui tenes que interceptar el llamado de la API hecho desde la JS.
	 * Lo interceptas utilizando el MainWebViewClient de  WPLib, lo implementas, 
	 * luego utilizas el método shouldInterceptRequest. 
	 * En este método cuando la URL contiene "http://jsinterface.native/" significa que estas 
	 * leyendo un llamado de la api, ahi extraigo el valor del método y los parámetros.
	 * Luego con reflection obtengo el método al cual se está llamando, obtengo los argumentos, 
	 * los ejecuto y además luego
	 * almaceno el resultado en una variable, luego lo retorno, el resultado debe ser un objeto 
	 * WebResourceResponse, convierto ese resultado de la implementación
	 * siempre a un objeto WebResourceResponse, aplico ese bloque de código para poder ejecutar las 
	 * funciones nativas y que se pueda comunicar
	 * el lado js y nativo de la aplicación.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if(url.contains("http://jsinterface.native")){
			String methodName = getTheMethodFromUrl(url);
			Object[] args = getTheArgsFromUrl(url);

			String strResponse = "false";
			
			Method[] methods = ((MainActivity) mainContext).getJsInteface().getClass().getDeclaredMethods();
			if(methodsListJs.isEmpty()){
				//indexo para no iterar en cada llamada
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
					strResponse = (String) foo.invoke(((MainActivity) mainContext).getJsInteface(), args);
				}catch(Exception es){
					// reintento sin el último argumento
					try {
						strResponse = (String) foo.invoke(((MainActivity) mainContext).getJsInteface(), Arrays.copyOf(args, args.length -1));
					}catch(Exception e){
						es.printStackTrace();
					}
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
