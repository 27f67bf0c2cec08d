/*
 * Sends POST requests and wraps the status code and response text in a ResponseObject. getInstance
 * keeps one shared instance; sendPostRequest builds the connection and writes the body, then reads
 * the status, and the status picks which stream supplies the body text.
 */
package com.landeza.network;

import android.content.Context;

import com.landeza.model.ResponseObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class CommunicatorUrlConnection {

	/**
	 * Both timeouts are in milliseconds: 200*1000 is 200000 ms, or 200 seconds.
	 */
	public static int SOCKET_TIMEOUT = 200*1000;
	public static int CONNECTION_TIMEOUT = 200*1000; 
	private Context parent;
	private static CommunicatorUrlConnection instance;

	private CommunicatorUrlConnection(Context parent) {
		this.parent = parent;
	}
	
	/**
	 * The first caller's context is kept; later calls ignore their argument.
	 */
	public static CommunicatorUrlConnection getInstance(Context parent) {
		if ( instance == null ) {
			instance = new CommunicatorUrlConnection(parent);
		}
		return instance;
	}
	
	public ResponseObject sendPostRequest(String stringUrl, String postData) throws Exception {

		URLConnection connection = getPostBytesConnection(stringUrl, postData, "application/json");
		// The body was already written, which opened the connection, so this call adds no new
		// request.
		connection.connect();

		// The status is read first, because getMessageBody uses it to choose between the error and
		// input streams.
		int statusCode = getStatusCode(connection);
		String message = getMessageBody(connection);
		
		ResponseObject obj = new ResponseObject();
		obj.setMessage(message);
		obj.setStatusCode(statusCode);
		
		return obj;
	}
	
	private String getMessageBody(URLConnection response) throws IOException {
		
		// an error status has its body in the error stream, which is null when there is none
		InputStream stream = getStatusCode(response) >= HttpURLConnection.HTTP_BAD_REQUEST
				? ((HttpURLConnection) response).getErrorStream() : response.getInputStream();
		if (stream == null) {
			return "";
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(stream));
		StringBuffer sb = new StringBuffer("");
		String line;
		// Each line, the last included, gets the platform separator, so a body of "ok" comes back
		// as "ok" plus one separator.
		String NL = System.getProperty("line.separator");
		
		while ((line = in.readLine()) != null) {
			sb.append(line).append(NL);
		}

		in.close();
		
		String page = sb.toString();
		stream.close();
		
		return page;
	}
	
	/**
	 * Any connection that is not an HttpURLConnection is reported as 400.
	 */
	private int getStatusCode(URLConnection connection) throws IOException {
		
		int responseCode;
		
		if ( connection instanceof HttpURLConnection ) {
			
			HttpURLConnection httpConnection = (HttpURLConnection)connection;
			responseCode = httpConnection.getResponseCode();
			
		} else if (connection instanceof HttpsURLConnection) {
			
			HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
			responseCode = httpsConnection.getResponseCode();
			
		} else {
			responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		
		return responseCode;
	}
	
	/**
	 * A null body becomes zero bytes, and Content-Length counts bytes from getBytes in the
	 * platform's default charset.
	 */
	private URLConnection getPostBytesConnection(String urlString, String postBytes, String mime) throws IOException {
		
		byte[] b = null;
		
		if ( postBytes == null ) {
			b = new byte[0];
		} else {
			b = postBytes.getBytes();
		}

		// Turns off HTTP keep-alive for the whole process, so each request opens a fresh
		// connection.
		System.setProperty("http.keepAlive", "false");

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", mime);	
		conn.setRequestProperty("Content-Length", Integer.toString(b == null ? 0 : b.length));
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);

		if ( b != null ) {
			// Getting the output stream opens the connection, so the request is sent before this
			// method returns.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(b);
			wr.flush();
			wr.close();
		}

		return conn;
	}
}
