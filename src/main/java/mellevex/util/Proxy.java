/*
 * Sends HTTP requests to another server for a logged-in session, adding the session's user id,
 * primary group, rights and session cookie as request headers and repeating the identity data as
 * request parameters. issueProxyURL appends those values to URL-encoded form data, and
 * issueMultipartProxyURL adds them as fields of a multipart request; both pass the request to
 * Dotcom and return the response body, or null if anything throws. The two check variants wrap
 * these and count a body ending in OK as success. One Syslog instance, created when the class
 * loads, records debug messages.
 */
package mellevex.util;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;

import java.util.Properties;

// Issues proxied HTTP requests to other servers on behalf of a session.
public class Proxy {

    /**
     * Created in the static block; debugLog tolerates it being null.
     */
    private static Syslog debugLogger = null;

    static {
        debugLogger = new Syslog("Proxy", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    }

    private static void debugLog(String msg)
    {
        // if the debug Logger exists and there is a msg to log...
        if (null != debugLogger && null != msg)
        {
            // log it with debug priority.
            debugLogger.syslog( 7, msg );
        }
    }

    /**
     * Returns null when anything throws, after logging the device, the URL and the stack trace;
     * rspHeaders is passed on to Dotcom.getHttpPage unchanged.
     */
    public static String issueProxyURL( Session session,
                                        String device,
                                        String pageurl,
                                        String postData,
                                        Properties rspHeaders) {

        String respBody = null;

        try {
			UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get( UserManagerFacade.Caller );
			String sessionid = session.getSessionId();
			// For a remote session with no device given, the target becomes the server name
			// towards the device that holds the session.
			if (userManager.isSessionRemote(sessionid) && device == null)
				device = DotcomConfig.getConfig().getServerNameTowards(userManager.getDeviceForSession(sessionid));

            debugLog( "proxyRepURL_ " + device + " " + pageurl );

            // These headers travel to the target server along with the form data.
            Properties requestHeaders = new Properties( );
            requestHeaders.setProperty("IMRegID", session.getUser().getUserId() );
            requestHeaders.setProperty("IMRegGroup", session.getUser().getPrimaryGroup().getId() );
            requestHeaders.setProperty("IMRegRights",session.getRights().getStringRepresentation());
            requestHeaders.setProperty("cookie", "sessionid=" + sessionid );

            String passLockID = null;

            //Add the IM Security encoding here.
            StringBuilder passHeaders = new StringBuilder( 256 );

            // Each value starts with '&', and the leading one is dropped when the parameters
            // become the whole body; the session id goes in as it is, while user, group and rights
            // are URL-encoded.
            if( sessionid != null ) {
                passHeaders.append("&sessionid=" + sessionid);
            }
            if ( session.getUser().getUserId() != null ) {
                passHeaders.append("&cRegID=").append(
                    Helper.URLEncodeUTF8( session.getUser().getUserId() ));
            }
            if ( session.getUser().getPrimaryGroup().getId() != null ) {
                passHeaders.append("&cRegGroup=").append(
                    Helper.URLEncodeUTF8( session.getUser().getPrimaryGroup().getId()));
            }
            if ( session.getRights().getStringRepresentation() != null ) {
                passHeaders.append("&cRegRights=").append(
                    Helper.URLEncodeUTF8( session.getRights().getStringRepresentation() ));
            }
            if ( passLockID != null ) {
                passHeaders.append( passHeaders ).append( "&" ).append( passLockID );
            }
            String strTimeZone = session.getTimeZone();
                // The time zone is appended without a null check.
                passHeaders.append( "&cSessionTimeZone=" ).append( Helper.URLEncodeUTF8(strTimeZone));

            String location = session.getLocation().getUserId();
            if( location != null ) {
                passHeaders.append("&cSessionLocation=").append(Helper.URLEncodeUTF8(location));
            }

            // cServerRequestor=true is added only if neither the URL nor the post data already
            // contains that parameter, so a caller's own value is not duplicated.
            boolean needSetServerRequestor = true;
            if (   null!=pageurl && -1!=pageurl.indexOf("&cServerRequestor=")) {
                needSetServerRequestor = false;
            }
            else if (   null!=postData && -1!=postData.indexOf("&cServerRequestor=")) {
                needSetServerRequestor = false;
            }
            if (true == needSetServerRequestor) {
                passHeaders.append( "&cServerRequestor=true" );
            }

            // Without post data the parameters become the body, e.g. "sessionid=abc&cRegID=u1&…";
            // existing post data gets them appended only if it contains no cSessionID text.
            if ( passHeaders.length() > 0 ) {
                if ( null == postData ) {
                    postData = passHeaders.substring(1);
                } else {
                    if ( -1 == ("&" + postData).indexOf("cSessionID")) {
                        postData += passHeaders;
                    }
                }
            }


            respBody = Dotcom.getHttpPage(device, pageurl, postData, requestHeaders,  rspHeaders);
            debugLog( "Resp Body is NULL: " + (respBody == null) );

        } catch (Throwable th) {
            Helper.ERRORLOG
                (
                 "proxyRepURL_",
                 "An exception has been caught while requesting for " + device + "/" + pageurl + " :"
                 + Helper.throwable2String(th)
                 );
        }

        return respBody;
    }

    /**
     * True only for a non-null body whose trimmed text ends in OK; errors and other replies give
     * false.
     */
    public static boolean issueAndCheckProxyURL( Session session,
                                                 String device,
                                                 String pageurl,
                                                 String postData,
                                                 Properties rspHeaders) {
        String respBody = issueProxyURL( session, device, pageurl,postData, rspHeaders );
        if (null == respBody) {
            return  false;
        } else {
            return respBody.trim().endsWith("OK");
        }
    }

    /**
     * Adds the same identity data as issueProxyURL but as multipart fields, so mr is modified by
     * this call; exceptions are dropped without logging and give null.
     */
    public static String issueMultipartProxyURL( Session session,
                                                 String device,
                                                 String pageurl,
                                                 MultipartRequest mr,
                                                 Properties rspHeaders) {

        String respBody = null;

        try {
            debugLog( "getMultipartURL_ " + device + " " + pageurl );
            Properties requestHeaders = new Properties( );
            requestHeaders.setProperty("IMRegID", session.getUser().getUserId() );
            requestHeaders.setProperty("IMRegGroup", session.getUser().getPrimaryGroup().getId() );
            requestHeaders.setProperty("IMRegRights", session.getRights().getStringRepresentation() );
            requestHeaders.setProperty("cookie", "sessionid=" + session.getSessionId() );

            String passLockID = null;

            // The session id is sent as cSessionID here, not sessionid as in the form-data
            // variant.
            String sessionid = session.getSessionId();
            if( sessionid != null) {
                mr.addParam("cSessionID", sessionid, 0);
            }
            if ( session.getUser().getUserId() != null ) {
                mr.addParam("cRegID", session.getUser().getUserId(), 0);
            }
            if ( session.getUser().getPrimaryGroup().getId() != null ) {
                mr.addParam("cRegGroup",session.getUser().getPrimaryGroup().getId(), 0);
            }
            if ( session.getRights().getStringRepresentation() != null ) {
                mr.addParam("cRegRights",session.getRights().getStringRepresentation(), 0);
            }

            String strTimeZone = session.getTimeZone();
            mr.addParam("cSessionTimeZone", strTimeZone, 0);

            String location = session.getLocation().getUserId();
            if( location != null ) {
                mr.addParam("cSessionLocation", location, 0 );
            }

            if ( null != passLockID && ! "".equals(passLockID) ) {
                try {
                    int pos = passLockID.indexOf("=");
                    String name = passLockID.substring( 0, pos );
                    String value = Helper.URLDecodeUTF8(passLockID.substring( pos+1 ));
                    mr.addParam(name,value,0);
                } catch(Throwable th) { }
            }

            respBody = Dotcom.getMultipartHttpPage(device, pageurl, mr, requestHeaders,  rspHeaders);
            debugLog( "Resp Body is NULL: " + (respBody == null) );

        } catch (Throwable th) {
        }

        return respBody;
    }

    /**
     * Uses the same success test as issueAndCheckProxyURL.
     */
    public static boolean issueAndCheckMultipartProxyURL( Session session,
                                                          String device,
                                                          String pageurl,
                                                          MultipartRequest mr,
                                                          Properties rspHeaders) {
        String respBody = issueMultipartProxyURL( session, device, pageurl, mr, rspHeaders );
        if (null == respBody) {
            return  false;
        } else {
            return respBody.trim().endsWith("OK");
        }
    }
}
