/*
 * Parses an HTTP Basic Authorization header from the JAX-WS request headers during construction.
 * On success it keeps the user id and password, and hasBasicCredentials returns true; on any
 * failure both stay null. WSOperation.checkSession creates one per request and only reads its
 * getters.
 */
package com.calretro.iface.impl;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WSAuthentication is a class that handles authentication on the web service level.
 */
public class WSAuthentication {
	static enum Type { Basic };
	
	private final static Logger logger = LogManager.getLogger("com.calretro.epws.credentials");
	private WebServiceContext wsContext;
	private Type credentialsType;
	private String userid;
	private String password;
	
	
	public WSAuthentication(WebServiceContext wsContext) {
		this.wsContext = wsContext;
		credentialsType = null;
		userid = null;
		password = null;
		
		// The boolean result is not used; success shows only through credentialsType, which is set
		// just before the success return.
		checkBasicAuthentication();	
	}
	
		
	boolean checkBasicAuthentication() {
		MessageContext msgContext = wsContext.getMessageContext();
		//http Header values
		@SuppressWarnings("unchecked")
		Map<String, List<String>> http_headers = (Map<String, List<String>>)msgContext.get(MessageContext.HTTP_REQUEST_HEADERS);  

		//if there is no authorization in the header, return false
		List<String> list = http_headers.get("Authorization");
		
		if (list == null || list.size() == 0) {
			logger.debug("There is no Authorization header in the WS context, no basic authentication was requested." );
			return false;
		}
		
		// Only the first Authorization header value is examined.
		String userpass = list.get(0);
		                    
		try {
            // Basic authentication              
            StringTokenizer st = new StringTokenizer(userpass);

            // The scheme compare ignores case, so "basic" and "BASIC" pass and any other scheme is
            // logged and rejected.
            String authScheme = st.nextToken(" ");
            if (!"basic".equalsIgnoreCase(authScheme)) {
            	logger.error("Authentication scheme '{}' is not supported", authScheme);
            	return false;
            }
                  
            // Strips the scheme and the whitespace after it, leaving the encoded token.
            String token = userpass.replaceFirst(authScheme + "\\p{Space}+", "");        
            
            String credentials = null;
            
            try {
                byte[] buf = Base64.getDecoder().decode(token);
                // Decoded bytes are turned into text with the platform default charset.
                credentials = new String(buf);
            }
            catch (Exception e) {
            	logger.error("Basic Authentication failed. Base64 encoded string was expected.");
            	return false;
            }
            
            // Splits at the first colon only, so a password may contain colons: "user:pa:ss" gives
            // user "user" and password "pa:ss".
            final int p = credentials.indexOf(":");
            if (p > -1) {
	            userid = credentials.substring(0,p);
	            password = credentials.substring(p+1);
	            credentialsType = Type.Basic;
	            return true;
            } else {
            	logger.error("Basic Authentication failed. Colon (':') was expected.");
            }
		} catch (Exception e) {
			// Any other failure, such as a missing header map or an empty header value, is logged
			// and yields false.
			logger.catching(e);	
		}
		
		return false;
	}
	
	public boolean hasBasicCredentials() {
		return (credentialsType == Type.Basic);
	}
	
	public String getUserid() {
		return userid;
	}
	public String getPassword() {
		return password;
	}
}
