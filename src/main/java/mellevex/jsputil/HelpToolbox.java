/*
 * Builds a help page URL from a server base, product, locale directory, component and a version
 * taken from the viewer version or from the server release info. normalizeViewerVersion applies
 * the same leading-zero stripping separately.
 */
package mellevex.jsputil;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class HelpToolbox {

    public static final String PAGEID_COERCIONRULES = "ERAD_COERCION_RULES.htm";
    public static final String PAGEID_CALCFIELDS = "ERAD_CALCULATED_FIELDS.htm";
    public static final String PAGEID_WEBVIEWER = "ERAD_WEBVIEWER.htm";
    
    public static final String COMPONENT_SERVER = "Server";
    public static final String COMPONENT_VIEWER = "Viewer";
    
    /**
     * <server>        - base url of the help server
     * <component>     - 'Server' or 'Viewer'
     * <pageId>        - file name of the help page without protocol and server (e.g. ERAD_WEBVIEWER.htm), without '/'; null gives index.htm
     * <viewerVersion> - if component=='Viewer', this can be the version of viewer, in the form <version>.<build>.<minorbuild>
     * Produced url is like this:
     *   http://127.0.0.1/links/PB/Server/en/8.0/Help/index.htm                
     *   http://help.example/links/EP/Server/en/8.0/Help/index.htm
     */
    public static String getCloudHelpURL(String server, String component, String pageId, String viewerVersion) {
    	// Result form: server/links/<product>/<component>/<lang>/<version>/Help/<pageId or
    	// index.htm>. E.g. EP, Server, en and the default 8.0.0 give
    	// .../links/EP/Server/en/8.0.0/Help/index.htm.
    	String url = server;
    	String product = "EP";
    	if("Practice Builder 1-2-3".equals(DicomSrvToolbox.getProductType())) {
    		product = "PB";
    	}
    	String lang = LocalizedMessage.getActualLocaleAsDirectory();
    	
    	String version = "8.0.0";
        if (COMPONENT_VIEWER.equals(component)) {
        	if(viewerVersion != null && viewerVersion.length() > 0) {
        		version = viewerVersion;
        		// Drops the last dotted part; each remaining part then loses leading zeros but
        		// keeps a lone 0.
        		int lastpos = version.lastIndexOf('.');
        		if(lastpos != -1) {
        			version = version.substring(0, lastpos);
        		}
        		String splitted[] = version.split("\\.");
        		String newVer = "";
        		for(String part: splitted) {
        			while(part.length() > 1 && part.startsWith("0")) { part = part.substring(1); }
        			newVer += "." +  part;
        		}
            	if(newVer.length() > 0) version = newVer.substring(1);            	
            	if(version.startsWith("7")) {
            		Helper.DEBUG("viewerversion parts:"+ Helper.toString(splitted));
            		if(splitted[2] != null) {            			
            			int ver = Integer.parseInt(splitted[2]);
            			if(ver >= 300) {
            				version = "8.0."+version.substring(4);
            			} else {
            				version = "8.0."+version.substring(5);
            			}
            		} else {
            			version = "8.0."+version.substring(5);   
            		}
            	}
        	}
        } else {
        	// A server version such as 8.0.1-42 has '-' turned into '.' and its last part dropped,
        	// giving 8.0.1. Without usable release info, 8.0.0 stays.
        	ReleaseAndPatchInfo releaseInfo = ReleaseAndPatchInfo.getInstance();
    		if (releaseInfo != null && releaseInfo.getServerVersion() != null &&
    				releaseInfo.getServerVersion() != "Unknown") {
    			version = releaseInfo.getServerVersion();
    			version = version.replace('-', '.');
        		int lastpos = version.lastIndexOf('.');
        		if(lastpos != -1) {
        			version = version.substring(0, lastpos);
        		}
    		}
        }
        
    	url += "/links/" + product + "/" + component + "/" + lang + "/" + version + "/Help";
    	if (pageId != null) { url+= "/" +pageId;  } else { url += "/index.htm"; }
    	return url;
    }
    
    /**
     * Strips leading zeros from each dotted part while keeping a lone 0, e.g. 07.00.012 becomes
     * 7.0.12, and null returns null. Unlike getCloudHelpURL, it keeps every part.
     */
    public static String normalizeViewerVersion(String version) {
    	if(version == null) return null;
		String splitted[] = version.split("\\.");
		String newVer = "";
		for(String part: splitted) {
			while(part.length() > 1 && part.startsWith("0")) { part = part.substring(1); }
			newVer += "." +  part;
		}
    	if(newVer.length() > 0) version = newVer.substring(1); 
    	return version;
    }
    
}
