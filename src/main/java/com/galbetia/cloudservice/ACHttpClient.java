/*
 * Wraps one HttpURLConnection opened for a single URL in the constructor. In production mode the
 * connection goes through the configured HTTP proxy and gets proxy credentials built from a
 * freshly generated signature; in any other mode it is opened directly with no extra settings.
 * Callers then set the method, headers and timeouts, write a body with setEntity, and read the
 * status and body through the getters. Every method forwards to that same connection, so the call
 * order is the order HttpURLConnection itself requires.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.utils.ACSignature;
import com.galbetia.utils.ACSigner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

import org.eclipse.jetty.util.IO;

public class ACHttpClient {
    private HttpURLConnection connection;
    private ACConfig config;
	
    //init http connection
    public ACHttpClient(ACConfig config, String url) throws IOException {
    	this.config = config;
    	init(url);
    }
    
    private void init(String url) throws IOException {
    	// The mode comparison ignores case, so "Production" also takes the proxy path; any other
    	// value skips timeouts, caching and the close headers below.
    	if (config.getMode().equalsIgnoreCase("production")) {
	    	//proxy
	    	URL urlOfProxy = new URL(config.getProxyAddr());
	        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(urlOfProxy.getHost(),
	        		urlOfProxy.getPort() != -1 ? urlOfProxy.getPort() : urlOfProxy.getDefaultPort()));
	        
	        URL aURL = new URL(url);
	        connection = (HttpURLConnection) aURL.openConnection(proxy);
	        connection.setConnectTimeout(config.getClientTimeout());
	        connection.setReadTimeout(config.getClientTimeout());
	        connection.setUseCaches(false);
	        
	        //generate key and signature
	        long timestamp = System.currentTimeMillis()/1000;
	        // The timestamp is in seconds since the epoch, and the first eight characters of the
	        // access key are passed in, so the key must be at least eight characters long or
	        // substring throws.
	        ACSignature signature = ACSigner.genSignature(config.getDeveloperId(), config.getMajorDomain(), config.getSubDomain(),
	        		"proxy", config.getAuthSecretKey(), timestamp, 5000, config.getAuthAccessKey().substring(0, 8));
	        
	        // For developer id 12, major domain "m" and sub domain "s" the proxy user name is
	        // "12#m#s"; the password joins timestamp, access key and signature with "#" in the
	        // same way.
	        final String key = config.getDeveloperId() + "#" + config.getMajorDomain() + "#" + config.getSubDomain();
	        final String password = timestamp + "#" + config.getAuthAccessKey() + "#" + signature.getSignature();
	        
	        // The credentials belong to this connection alone, so clients built with other
	        // configs keep their own.
	        connection.setAuthenticator(new Authenticator() {
	            @Override
	            protected PasswordAuthentication getPasswordAuthentication() {
	                return new PasswordAuthentication(key, password.toCharArray());
	            }
	        });
	        
	        // Asks both the server and the proxy not to keep the connection alive after this
	        // single exchange.
	        connection.setRequestProperty("Connection", "close");
	        connection.setRequestProperty("Proxy-Connection", "close");
    	} else {
	        URL aURL = new URL(url);
	        connection = (HttpURLConnection) aURL.openConnection();
    	}
    }
    
    public void setHeader(String key, String value) {
    	connection.setRequestProperty(key, value);
    }
    
    public void setRequestMethod(String method) throws ProtocolException {
    	connection.setRequestMethod(method);
    	// The method name is compared case-insensitively, and output is enabled only for POST and
    	// PUT because setEntity needs getOutputStream, which HttpURLConnection refuses when output
    	// is disabled.
    	if (method.toUpperCase().equals("POST") || method.toUpperCase().equals("PUT")) {
    		connection.setDoOutput(true);
    	}
    }
    
    public void setConnectTimeout(int timeout) {
    	connection.setConnectTimeout(timeout);
    }
    
    public void setReadTimeout(int timeout) {
    	connection.setReadTimeout(timeout);    	
    }
    
    public int getReadTimeout() {
    	return connection.getReadTimeout();    	
    }
    
    public void connect() throws IOException {
    	connection.connect();
    }
    
    /**
     * Must come after setRequestMethod and before any response getter; closing the stream finishes
     * the request body.
     */
    public void setEntity(byte[] data) throws IOException {
    	OutputStream outStream = connection.getOutputStream();
    	outStream.write(data);
    	outStream.flush();
    	outStream.close(); //used for post and put
    }
    
    public int getResponseCode() throws IOException {
    	return connection.getResponseCode();
    }
    
    public String getResponseMessage() throws IOException {
    	return connection.getResponseMessage();    	
    }
    
    /**
     * Reads the whole body into memory; for an error status HttpURLConnection throws IOException
     * from getInputStream instead of returning the body.
     */
    public byte[] getData() throws IOException {
    	InputStream inputStream = connection.getInputStream();
    	try {
    		return IO.readBytes(inputStream);
    	} finally {
    		inputStream.close();
    	}
    }
    
    public InputStream getInputSteam() throws IOException {
    	return connection.getInputStream();
    }
    
    public void disconnect() {
    	connection.disconnect();
    }
    
    public HttpURLConnection getConnection() {
    	return connection;
    }
}
