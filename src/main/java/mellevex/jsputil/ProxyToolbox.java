package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.HttpSettings;
import mellevex.exception.IMException;
import mellevex.http.IMProxy;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DrWatson;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.MultipartRequest;
import mellevex.util.Syslog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProxyToolbox{

    // no pass headers for ordinary POST or GET requests
    static String[] noPassNormalHeaders = {"content-length",
                                           "cookie",
                                           "host"};

    // no pass headers for multipart POST requests
    static String[] noPassMultipartHeaders = {"content-length",
                                              "content-type",
                                              "cookie",
                                              "host"};

    // no pass cookies
    static String[] noPassCookies = { "JSESSIONID"
										  };

    // no pass response headers
    static String[] noPassResponseHeaders = {"connection",
                                             "keep-alive",
                                             "transfer-encoding"};

    /**
     * Check if header is allowed to pass to the server
     *
     * @param name name of header
     * @param value value of header
     * @param noPassHeaders list of headers which are not to be passed
     *
     * @return <code>false</code> if header mustn't pass, or <code>true</code>
     * if header MAY pass
     *
     */
    public static boolean isPassHeader(String name, String value, String [] noPassHeaders) {
	// A null name or value never passes, so Properties.setProperty is never handed a null.
	if(null == name || null == value) {
	    return false;
	}

	for(int i = 0; i < noPassHeaders.length; i++) {
	    // Exact, case-sensitive match: the lists are lower case, so a header name in other case
	    // would pass.
	    if(noPassHeaders[i].equals(name)) {
		// check if header is allowed
		return false;
	    }
	}

	return true;
    }

    /**
     * Check if cookie can be passed to the server
     *
     * @param cookieName name of cookie to check
     *
     * @return <code>false</code> if cookie mustn't pass,
     * or <code>true</code> if MUST pass
     */
    static boolean isPassCookie(String cookieName) {

	for(int i = 0; i < noPassCookies.length; i++) {
	    // JSESSIONID is held back because it belongs to this server's servlet session, not the
	    // remote one.
	    if(cookieName.equals(noPassCookies[i])) {
		// check if cookie is allowed
		return false;
	    }
	}

	return true;
    }

    /**
     * Pass all allowed cookies
     *
     * @param request     HttpServletRequest object
     * @param headers     Header properties object
     */
    public static void passCookies(HttpServletRequest request, Properties headers) {
	// getCookies() returns null when the request has no cookies, hence the check below.
	Cookie [] coo = request.getCookies();

	if(coo != null) {
	    StringBuilder cookies = new StringBuilder();
	    for(int i = 0; i < coo.length; i++) {
      		if(isPassCookie(coo[i].getName())) {

		    cookies.append(";")
			.append(coo[i].getName())
			.append("=\"")
			.append(coo[i].getValue())
			.append("\"");
		}
	    }


	    // set headers' "Cookie" property to found cookies
	    // (or leave it unset when no cookie passes isPassCookie() )
	    if (cookies.length() > 0) {
		// substring(1) removes the leading ";" from the first cookie; each value is wrapped in
		// double quotes.
		headers.setProperty("cookie", cookies.substring(1));
	    }
	}
    }

    /**
     * Check if response header is allowed to pass
     *
     * @param header header to check
     *
     * @return <code>true</code> if header is allowed to pass; otherwise, return
     * <code>false</code>
     */
    public static boolean isPassResponseHeader(String header) {
	// search no pass headers
	for(int i = 0; i < noPassResponseHeaders.length; i++) {
	    // not allowed if matches the currently checked header
	    if(noPassResponseHeaders[i].toLowerCase().equals(header.toLowerCase())) {
		return false;
	    }
	}

	return true;
    }

    /**
     * @param	session		The JspSession wrapper for the current HTTP request
     * @param	device		Device to proxy to
     * @param   mr              Multipart request
     * @return	always null
     */
    public static String proxyURL(JspSession session, String device, MultipartRequest mr) {
    	HttpServletRequest request = session.m_request;
    	HttpServletResponse	response = session.m_response;
	    String errMsg = null;

	    Syslog logger = new Syslog("proxyURL", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	    HttpURLConnection conn = null;

	    /*
	     -in case when cServerRequestor parameter has been added previously we should not add it once more
	     */
	    boolean needSetServerRequestor = true;
	    // A request that already carries cServerRequestor=true was forwarded by another server;
	    // adding it again would repeat the parameter.
	    if(mr != null) {
	        needSetServerRequestor = !"true".equals(mr.getParameter("cServerRequestor"));
	    } else {
            needSetServerRequestor = !"true".equals(session.m_request.getParameter("cServerRequestor"));
	    }


        try {
            String method = request.getMethod();
            String			uri = request.getRequestURI();
            HttpSettings devSettings = new HttpSettings(device);

            // Only a multipart body goes out as raw bytes; a plain POST, even with an
            // MultipartRequest present, falls to the other branch, where its parameters are
            // rebuilt from the servlet request.
            if((mr != null) && mr.isMultiPart()) {
			    // Dispatch multi-part POST request

			    Properties reqHeaders = new Properties();

			    // Check if temporary lockid is given with the POST request
			    String passLockID = IMLock.getPassLockID(session, reqHeaders);

			    // this is a multi part request and we might need to add the session ID as a field
			    // if it's specified as a request parameter
			    session.addToMultipartProxyRequest(mr);

			    // If there was a passLockId
			    if (null != passLockID) {
			    	// Any failure parsing the lock id, such as no "=" making pos -1, is swallowed
			    	// so the proxy still goes out without the lock parameter.
			    	try {
			    		// Find the position of the equal sign in the lockid
					    int pos = passLockID.indexOf("=");

					    // Get the lock-id name and value parts of the passLockID parameter
					    String name  = passLockID.substring(0, pos);
					    // Only the value part is URL-decoded, because the multipart field is sent
					    // raw rather than as a query string.
					    String value = Helper.URLDecodeUTF8(passLockID.substring(pos + 1));

					    // Add the lockid name and value to the multipart request
					    mr.addParam(name , value, 0);
				    }
				    catch (Throwable t) {
				    }
			    }



			    String path = uri;
			    URL page = IMProxy.createURL(devSettings.getScheme(), devSettings.getHost(), devSettings.getPort(), path);

			    logger.syslog(7, devSettings.getScheme() + "://" + devSettings.getHost() + ":" +
			                             devSettings.getPort() + " " + path);

			    // Parse the request headers, copying them to be passed to the remote server
			    for(Enumeration hn = request.getHeaderNames(); hn.hasMoreElements(); ) {
			    	// get Header "Name" and header "value"
					String name = (String) hn.nextElement();
					String value = request.getHeader(name);

					// the register id is taken from the session user
					if("imregid".equalsIgnoreCase(name)) {
					    continue;
					}

					// if header is allowed to be passed to the server
					// (allowed headers are not found in the noPassHeaders static array)
					if(isPassHeader(name, value, noPassMultipartHeaders)) {
					    reqHeaders.setProperty(name, value);
					}
			    }

			    // set cookies
			    passCookies(request, reqHeaders);

			    // add multi part header
			    reqHeaders.setProperty("Content-Type", mr.getContentType());
			    // if the imsession userId is not null
			    // Session information contains the username logged into the environment....
			    if(null != session.m_session.getUser().getUserId()) {
			    	// Create a new User registration id using the imsession userId
			    	logger.syslog(7, "Set RegID: " + session.m_session.getUser().getUserId());
			        reqHeaders.setProperty("IMRegID", session.m_session.getUser().getUserId());
			    }

				// The body is read after addParam and addToMultipartProxyRequest so both additions
				// are included.
				byte[] bytePostData = mr.getMultipartBody();

			    conn = (HttpURLConnection) IMProxy.openConnection(page,bytePostData, reqHeaders);
		    }
            else {

			    // Dispatch normal HTTP request
			    String querystring = request.getQueryString();
			    Properties reqHeaders = new Properties();

			    // Check if temporary lockid is given with the POST request
			    String passLockID = IMLock.getPassLockID(session, reqHeaders);

			    StringBuilder passHeaders = new StringBuilder(512);

			    // get the session id
			    String sessionid = UserRequestResponseToolbox.getEnvelopeManagerSessionId(request,response);
			    if(null != sessionid) {
			        passHeaders.append("&cSessionID=").append(Helper.URLEncode(sessionid));
			    }

			    if(null != session.m_session.getUser().getUserId()) {
			        passHeaders.append("&cRegID=").append(Helper.URLEncode(session.m_session.getUser().getUserId()));
			    }

			    if(null != passLockID) {
			        passHeaders.append("&").append(passLockID);
			    }

			    if(needSetServerRequestor) {

                    passHeaders.append("&cServerRequestor=true");
                }

			    // pass headers on querystring for normal methods
			    if(passHeaders.length() > 0 && !"POST".equals(method.toUpperCase())) {
			        if(null == querystring) {
			            // substring(1) drops the leading "&" of the first appended parameter, e.g.
			            // "&cSessionID=x&cRegID=y" becomes "cSessionID=x&cRegID=y".
			            querystring = passHeaders.substring(1);
			        } else {
			            // The prefix "&" lets a cSessionID at the very start of the query still
			            // match; when the client already sent one, none of the extra parameters
			            // are appended, lock id and RegID included.
			            if(-1 == ("&" + querystring).indexOf("&cSessionID=")) {
			                querystring += passHeaders;
			            }
			        }
			    }

			    String path = uri + (null == querystring ? "" : ("?" + querystring));
			    URL page = IMProxy.createURL(devSettings.getScheme(), devSettings.getHost(),devSettings.getPort(), path);

			    logger.syslog(7,devSettings.getScheme() + "://" + devSettings.getHost() + ":" +devSettings.getPort() + " " + path);

			    // Parse the request headers, copying them to be passed to the remote server
			    for(Enumeration hn = request.getHeaderNames(); hn.hasMoreElements(); ) {
					String name = (String) hn.nextElement();
					String value = request.getHeader(name);

					if("imregid".equalsIgnoreCase(name)) {
					    continue;
					}

					if(isPassHeader(name, value, noPassNormalHeaders)) {
						reqHeaders.setProperty(name, value);
					}
			    }

			    // set cookies
			    passCookies(request, reqHeaders);

			    // if this session has a user
			    if(null != session.m_session.getUser().getUserId()) {
			    	// Create a new one
			    	logger.syslog(7, "Set RegID: " + session.m_session.getUser().getUserId());
			        reqHeaders.setProperty("IMRegID", session.m_session.getUser().getUserId());
			    }

				// pass param list on body for POST method
				String postData = null;

				// When POSTing data
			    if("POST".equals(method.toUpperCase())) {
			        StringBuilder postDataSB = new StringBuilder(2048);

					// Build the postData string using the parameters passed in the request
			        Enumeration e = request.getParameterNames();
					while (e.hasMoreElements()) {

						// Get the parameter name and value
					    String name = (String) e.nextElement();
						String[] values = request.getParameterValues(name);

						// Append each of the parameter values
						for(int i = 0; i < values.length; i++) {
				            // Names are appended as they are while values are UTF-8 URL-encoded;
				            // each value of a repeated parameter becomes its own name=value pair.
				            postDataSB.append("&").append(name).append("=").append(Helper.URLEncodeUTF8(values[i]));
						}

				    }
					// Append the pass headers unless the session id was already given as a request parameter
					if(!"".equals(passHeaders) && null == request.getParameter("cSessionID")) {
						postDataSB.append(passHeaders);
				    }
					// Build the post data string using the postData string builder
					if(postDataSB.length() > 0) {
						// Leading "&" dropped; postData stays null when there are no parameters at
						// all.
						postData = postDataSB.substring(1);
			    	}

			        logger.syslog(7, "postParams: " + postData);
				}

				conn = (HttpURLConnection) IMProxy.openConnection(page,postData, reqHeaders);
			}

			// Set the status
			response.setStatus(conn.getResponseCode());

			String headerKey = null;
			// pass headers
			// RECEIVE headers from the server and PASS them to the client
			// the first key in the header is null (position 0) -> start from 1
			for(int i = 1; (null != (headerKey = conn.getHeaderFieldKey(i))); i++) {
				// check if header is allowed to pass
			    if(isPassResponseHeader(headerKey)) {
					response.setHeader(headerKey, conn.getHeaderField(i));
			    }
			}

            // The body is turned into text one 1024-byte chunk at a time with the platform charset
            // before it goes to the JSP writer, so output is only byte-exact for single-byte text.
            try (InputStream inStream = conn.getInputStream()) {
                // Send the response data back to the client
                byte[] buffer = new byte[1024];
                int nReadBytes = 0;
                while ((nReadBytes = inStream.read(buffer)) > 0) {
                    // write to the writer (so it will go to the client)
                    session.m_out.print(new String(buffer, 0, nReadBytes));
                }
            }
            // Close the connection
            conn.disconnect();
	    }
	    catch (Throwable th) {
	      // tell the client that the request was interrupted
	      response.setHeader("IMLock", "INTERRUPTED");
	      response.setHeader("IM_INTERRUPTED", "true");
	      session.m_out.print("FAILED");
	      logger.syslog(7, "EXCEPTION 2: " + Helper.throwable2String(th));
	    }

	    // errMsg is never assigned, so this is always null.
	    return errMsg;

    }

    static Syslog m_logger = new Syslog("ProxyToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * @param js      The JspSession wrapper for the current HTTP request
     * @param device  Device to proxy to
     * @param mr      Multipart request
     * @param drWatsonId identifier for DrWatson error message
     *
     * @return true if service has been proxied
     */
    public static boolean doProxy(JspSession js, String device, MultipartRequest mr, String drWatsonId) {

        // No proxy id means the study is handled locally; false tells the caller to go on itself.
        if (null == device) {
			m_logger.syslog(7, "doProxy() :: returns false");
			return false;
		}

        String parServerRequestor = null;
        // check if it is server's requestor
        if(mr != null) {
            parServerRequestor = mr.getParameter("cServerRequestor");
        } else {
	        parServerRequestor = js.getRequestVal("cServerRequestor");
        }

	    if(null == parServerRequestor) {
	    	parServerRequestor ="false";
	    }

        // get the peer id of the requesting client
        String peerId = null;
        try {
            // Lookup failures leave peerId null, so only the SERVERIP match can then flag the loop
            // below.
            Properties prpDevice = DotcomToolbox.checkClient(js.m_session, js.m_request.getRemoteAddr(), null, false);
            peerId = prpDevice.getProperty("ID");
        } catch(Throwable t) {}

        // get our IP
        String ourIP = IMEnvBase.getEnv("SERVERIP");

	    if(ourIP == null){
	    	// "NULL" stands in so equals() below needs no null check and the log line still
	    	// prints.
	    	ourIP = "NULL";
	    }


        m_logger.syslog(7, "doProxy() :: proxyID " + device +
                                   " / " + parServerRequestor +
                                   " OUR IP:" + ourIP +
                                   "; Request IP: " + js.m_request.getRemoteAddr());

	    // if it is a server requestor and the request comes from the device itself
	    // or from the IP indicated by the SERVERIP environment variable
        if("true".equals(parServerRequestor) &&
			(device.equals(peerId) || (ourIP.equals(js.m_request.getRemoteAddr())))) {

	    	m_logger.syslog(7, "doProxy() :: Set Interrupted headers");

            if(js.m_response != null) {
				/*
				    Interrupted tells the imCLient that the request couldn't be
			    	fulfilled.
				 */
				js.m_response.setHeader("IMLock", "INTERRUPTED");
				js.m_response.setHeader("IM_INTERRUPTED", "true");
				js.m_out.print("FAILED");
			}

		    // Report the inconsistent ownership
	        m_logger.syslog(7, "doProxy() :: Send Dr Watson message");
			DrWatson drWatson = new DrWatson("inconsistentOwner" + drWatsonId,
											1,
											1,
											"Inconsistent ownership for study " + drWatsonId);

	        m_logger.syslog(7, "doProxy() :: CheckAndSend");
	        drWatson.CheckAndSend();

			m_logger.syslog(3, "Inconsistent ownership for study " + drWatsonId);

			// Returns true even though nothing was proxied, so the caller does not process the
			// request locally either.
			return true;
	    }

	    // We have a URL to proxy
        m_logger.syslog(7, "doProxy() :: start proxyURL");
        proxyURL(js, device, mr);
        m_logger.syslog(7, "doProxy() :: returns true");
        return true;
    }


	/*
	Check and Proxy Report will extract the proposed study if provided.
	If the proposed study is empty or not provided then the standard checkAndProxy is executed based on
	the study parameter.
	If the proposed study is provided then the proxyId is looked up for the combination
	of study and proposed study.
	 */
    public static boolean checkAndProxyReport(JspSession js, String study, String proposedStudy, MultipartRequest mr)
			throws IMException, SQLException{
		String proxyID;

    	// An empty proposed study is treated like a missing one.
    	if(proposedStudy != null && proposedStudy.length() != 0){
			proxyID = Dotcom.getOrderReportProxyID(study, proposedStudy);
			// The DrWatson id joins both uids, e.g. "S1_S2", so each study/order pair is reported
			// on its own.
			return doProxy(js,proxyID, mr,study + "_" + proposedStudy);
		}else{
			return checkAndProxy(js,study, mr,false);
		}
	}

	public static boolean checkAndProxy(JspSession js, String study, MultipartRequest mr,boolean bDbOnly)
			throws IMException,SQLException{
		String proxyID = Dotcom.getProxyID(study, bDbOnly);
		return doProxy( js, proxyID, mr, study);
	}

	/** Check who is the real owner of this <code>study</code>.
	 *  If it is a different server, proxy the request to it.
	 *
	 *  @param js The JspSession wrapper for the current HTTP request
	 *  @param study STYI UID as String
	 *  @param bDbOnly passed on to the proxy ID lookup
	 */
	public static boolean checkAndProxy(JspSession js, String study, boolean bDbOnly)
			throws IMException,SQLException {

		return checkAndProxy(js, study, null, bDbOnly);
	}

	/**
	 * Always returns true; the arguments are not used.
	 */
	public static boolean init(Session session, javax.servlet.http.HttpServletRequest req, Syslog logger) {
	    boolean ok = true;
	    return ok;
	}

}
