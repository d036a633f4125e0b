package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Class to handle Mahagoni connection dependent information.
 * Reads required params, calculates restriction based on user's rights.
 */
public class MahagoniToolbox {

    /**
     * Get the part of a query that is about the access rights of the user.
     * 
     * @param session the session of the user.
     * @return add String with constraint
     * @throws java.sql.SQLException
     */
    static public String getQueryPartForLegalUsers(Session session) throws SQLException
	{
		// When several Access rows match the user, only the last row's RESTRICTSERVER is kept.
		String restrict = "";
		PreparedStatement st = EPDBConnector.tl_instance().getDB().prepareStatement("select * from Access WHERE USERID=?");
		st.setString(1, session.getUser().getUserId());
		ResultSet rs = st.executeQuery();    
		while (rs.next()) {
			restrict = rs.getString("RESTRICTSERVER");			
		}
		
		String add = "";
		
		if (restrict!=null && !"".equals(restrict)) {
			List<String> ser = DotcomConfig.getConfig().getSubtree(restrict);
			if (!ser.isEmpty()){
				for (int i = 0; i < ser.size(); i++) {
					// Each server in the configured subtree becomes an OR term inserted into the
					// SQL text as is, without parameter binding.
					add += " OR RESTRICTSERVER='" + ser.get(i) +"' ";
				}
			}
		}
		
		if (!"".equals(add))
			add = add.substring(3);
		
		//===========================
		// We want to know if 'user' might access 'group'.
		//===========================
		List<String> groups = null; 
		
		////
		// For ADMINISTRATOR: do no restriction for viewing.
		// For others: get the group list of the group and check if 'dgroup' item is contained in it.
		////
		
		if( !session.getRights().hasRight(PacsRight.Admin) && groups != null ) {
		
			String add2 = "";
		
			for (int i = 0; i < groups.size(); i++) {
				String group = groups.get(i);
			
				add2 += ",'" + group + "'";
			}
		
			if( !"".equals(add2) ){
			
				if( !"".equals(add) )
					add = " ( " + add + " ) AND ";
					
				add += " AGROUP IN ( " + add2.substring(1) + " ) ";
			}
		
		}

		Helper.DEBUG( "add:" + add );

		return add;
    }
     
    static public String getValue(Map<String,String[]> params,String paramName){
    	String[] values = params.get(paramName);
    	if(null==values){
    		return null;
    	}
    	// Only the first of several values is returned. An empty array throws
    	// ArrayIndexOutOfBoundsException.
    	return values[0];
    }
    
    static public String getValue(Map<String,String[]> params,String paramName,String defaultValue){
    	String[] values = params.get(paramName);
    	if(null==values){
    		return defaultValue;
    	}
    	return values[0];
    }
    
    static public String[] getValues(Map<String,String[]> params,String paramName){
    	String[] values = params.get(paramName);
    	return values;
    }
    
    /**
     * Get a list of parameters that match a criterion.
     * This method should be used to get a list of search parameters.
     * They name, begins with a specific string.
     * 
     * @param parameters The map where the params are inside.
     * @param prefix The prefix of the param name that are acceptable.
     * 
     * @return Return with the 'getProperty' function on parameters, that have this prefix.
     * E.g. If 'prefix' is 'cSrch' and the param list has 'cSrchN' then getProperty("cSrchN") will return with this value.
     */
    static public Properties getPropsWithPrefix( Map<String,String[]> parameters, String prefix ) {
    	Properties result = new Properties();
		// A matching parameter whose array is empty throws, and a null first value makes
		// setProperty throw NullPointerException.
		for (Object objParName : parameters.keySet()) {
			String parName = (String) objParName;
			if( parName.startsWith(prefix) ){
				result.setProperty( parName, getValue(parameters, parName));
			}
		}
    	return result;
    }
    
    static public void setProperty(Map<String,String[]> params, String name, String value) {
    	params.put(name, new String[]{value});
    }
    static public void setProperty(Map<String,String[]> params, String name, String[] values) {
    	params.put(name, values);
    }    
    static public void delProperty(Map<String,String[]> params, String name) {
    	params.remove(name);
    }    
    
    static public String getCookie( Cookie[] cookies, String name ){
		// A null cookie array, which servlet requests return when no cookies exist, throws
		// NullPointerException. On duplicate names the first one wins.
		for (Cookie cookie : cookies) {
			if( cookie.getName().equals(name) ){
				return cookie.getValue();
			}
		}
    	return null;
    }
    
    static public String getContextId(Map<String,String[]> params){
    	return MahagoniToolbox.getValue( params, "cContext" );
    }
    
    /**
     * checkParentSession has no effect. The host is read only from the RefererHost request
     * parameter, not from the Referer header.
     */
    static public String getReferrerHost( HttpServletRequest request, boolean checkParentSession ){
		String referrerHost = null;
		
		referrerHost = request.getParameter( "RefererHost" );

	    return referrerHost;
    }

    static public Map<String,String[]> createParamMapFrom( Properties prop ){
    	Map<String,String[]> params = new HashMap();
    	
    	Enumeration enKeys = prop.keys();
    	while( enKeys.hasMoreElements() ){
    		String key = (String)enKeys.nextElement();
    		
    		// Only direct keys are copied, so defaults held by the Properties object are not
    		// carried over.
    		params.put( key, new String[]{ prop.getProperty(key) } );
    	}
    	return params;
    }
}
