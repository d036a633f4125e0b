package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class LdapToolbox
//! Helper class for LDAP lookups and password verification via ldapsearch
{
	
	/**
	 * Parse a LDAP response string like
	 *   
	 *   uid: 3F86
	 *   foto:: iVBORw0KGgoAAAANSUhEUgAAACgAAAArCAYAAAAZgL66AAAABHNCSVQICAgIfAhkiAAA
	 *    AAlwSFlzAAALEwAACxMBAJqcGAAAABl0RVh0U29mdHdhcmUAd3d3Lmlua3NjYXBlLm9yZ5vuPB
	 *    oAAAVKSURBVFiF7dl7bFTHFcbx37676307bfDWBmIRA06JbVqCBJUqE+LIuCwxlSu0BhWBZLkq
	 *    KtCmREBBRSgoki1KJPpHFSW15JIQUAxJ5JSn3YJN2qVgqNiHwbyM7bUNu+s4Dnauf1BWdYwTAf
	 *    5j0v78zvnG9m78zcOSPOnNpukcEYIXEI+BHQBRSNFLCNBEQCaaMlMkZIPC4RADoBC0gFpgBR4d
	 *    7BwkGxcxgug2mGZ/ly6zYdEoWkJSYG8ECVBZ4b7kzlsIZdbPQG4ZVyjg2v/dcJnNeAya0yJnit
	 *    iI5Lw2JX846me+2UHVKIIbdjo9XO65nYiESOV9ZF+v1EM1kKvvcb+yAKAoxvRJD9t0rtARATcj
	 *    /qxc/xb4ED0Pge/KQxVe2btpDf08ezl2+wTl+/YS6O+nprKSCr+fmpk6uLKS2/oi9Hw8tX/6VF
	 *    J9vb26aFBBFKCwpZqdtG5oDBHNUPsHn9epobG8kLhxHFxVTodJhMJsxmM3q+PAz7AoEXm5q4qS
	 *    OHYdUr+fjLS1Lg/NYW3Hfe4cG+41jZt4/ruvNFQUxPC4dBXXh3W3a25q/dzUzbuw6X34/t5yW0
	 *    aKLU19RguHoFe0aGm+idO5hXrsTj9WIvLMSdnV2hCwsnh8N4emplFpubNSj55zsvPyeWtgWJtnt
	 *    bvqKjuLOzUegPLl+mWlGIHHy0ll6sFBhQe91Qz5XS0rFZEGUWi+PxNHPQck7r16O8UFpKVfPgtR
	 *    0f86AOxU6wsaA0S+OJGI/+6loSDIkc2biTp6VAbr6onW6ehJSmLp0qVE6PUgZwDlTyKIAUhnZwd
	 *    xcXG0r6nBuEImWrPnzMFy/TgXfD0iNtYY1NSEr7sb486dRGu1snDhwkmhEPceBQOBa4PV+t36+n
	 *    ouBQICAgICBAukhg6dKlXAwIOBZAAnq9XgJQuWOHAARAXC4newCFQkEAAiAKhQIACUBkZCQAUoBC
	 *    2q1bJAATExMSgAiF4pz1wQd0379PCHyJcQ8V+/fz6+3bGYuP5+///jc/BNZLIUAoFHskScKXkU
	 *    HtjBuHBhAJh37sS2dSsCUABSEKCXZRIEQKPRSEAc/OQT3tq2TQCmAoFAAGJubg4BcsLpdNISiY
	 *    RDIAYHB1PS3w97g0FKAWJlcTEXL17kpNNJFhAEsHv3bomPj79vbWvjql5PMSBOnTpF1qxZTJ0y
	 *    BYPBwKwnn+S+JEkUApGlpaUkJydzra6O9ZcuUQiIs+fPk5OTwxyTibY7d2gFSp9/HoDY2Nj7Vq
	 *    +xW8vLwAKAP0QDrgAdKB7+AM8Hfgr1R6PABLlixxA9gdDkKB2JEjR1iTkzPsck8qK6O1rY2EhAQ
	 *    AZNz6dChpk8Ggohm87jB3BwUcAvwbdE91Yx3expcTllKwWVbjnhiX1jUgGF/KMQxpVKuCgoylJU
	 *    FAEKjUGI1GAMKnTUEYDABc8ftpamoaVW4FMAcHow4eJJibJ+LP/9ogBZC7du2iuLiYtWvXCrlc
	 *    LgAyo6NlAOUmk1w5f17eA3muqEgGUDhrlgwglkol3h6Px2AwYF2zhuDt24ycPEm09nrY1dX1Rz
	 *    P+8TW6tdGhkcAYQoglS5bwVNVsKysr5bmXX5aBxMfHyyaTCYDoqVMlABMzMugAjO+8E3oAo9FII
	 *    AAYjUYJQMTGxsr/CVNUVMS2XbsY6OsDoLy8XPZ6vVy+cgX1XPUZWq3GajLxzPTp0rJly6ipqWH
	 *    5qlV8/fXXst1uByBz1izp/V276G5tJTc3lzNnz8oAS5cvp6amRgLSgU8A/4NvE4AH+G1e3uK8V
	 *    199MoiXqRDa8ccPRejyUlMcTCbuXbvGvp27GBCBQABg+vTpw+xt3/cm1tNDirp6zhcXS3FxcVK4
	 *    UilapqaG6OrqYalUejy7ePF7n3Z2JtCfD6PVqisLF2aFnQ4HgFGSJGHnzp2RACQmJqJyufB9cY
	 *    I9L7/8n4kRHBwUcDQ8nHSTicM1NbxdWEiO3U6QwQGAAAYAlOC+cQOjwYArJSUFjcmE6uuvUWk0
	 *    oAMaw8JGbdzyi5WkGAcL1enLBlX744N+ASgAcIARUxMTP5Qe4EpEQCYzeZh+fzRIEuSBIDValVr
	 *    tdot9x45djAeA/+nSZEmSAIiPjy9PS0nB5XK5Xi0u9i1YsO977Wx2O/39/QDExcX9JTs7+3Xv7d
	 *    t7qqqqUCgUqFQqDAbDw8aTBvvu+/9i9YCgUCgUChQq9U0NDSgUqnQarXTgXjgceAHQPD/7bKAi0
	 *    eOsGHDBlpbW6cD1UAQaAESgVigB/gU6Aa+Au4CdyqysraWlpayadMmt1IulxcVFW2/ePHin13u5u
	 *    Li6gTKy4qKiqFPDx/u3LlDSUkJMTExSUASMB2YCEQDfwcKgduAG2gGQgGaz5w5U56QkGAGlM/k5V
	 *    GfZeHdunWjFi0agewVK1ZEqtVqsrOzRXl5+agPzF8BN4FGICA3N/c4kEAug8BaYA6wBNgAOILBII
	 *    cHx9WRkZEUFhaqMjMzCQaDPHjwgP7+frlwIfJuQDgdBCp5kXSQyFggBkPu/wOhMC//ZP6zBwAAAA
	 *    BJRU5ErkJggg==
	 *   memberOf:: Y249TXkgR3JvdXAxLG91PUdyb3VwcyxvPWRvbWFpbiBjb21wb25lbnQ=
	 *   memberOf:: Y249TXkgR3JvdXAyLG91PUdyb3VwcyxvPWRvbWFpbiBjb21wb25lbnQ=
	 *   
	 *   and builds a Properties with the entries.
	 *   
	 */
	public static Properties parseSearchResult(String srcResult)
	{
		Properties result=new Properties();
		StringTokenizer st=new StringTokenizer(srcResult,"\n");
		String lastLine="";
		while (st.hasMoreTokens()){
			String nextLine=st.nextToken();
			if (nextLine.startsWith(" ") || nextLine.startsWith("\t")){
				lastLine+=nextLine.substring(1);
			}else{
				parseLine(lastLine, result);
				lastLine=nextLine;
			}
		}
		parseLine(lastLine, result);
	
		return result;
	}

	private static void parseLine(String line, Properties result){
		if (line==null||line.length()==0||line.startsWith("#")) return;
		int p=line.indexOf(":");
		if (p<0) return;
		if ( (line.length()>p+1) && line.charAt(p+1)==':'){
			result.setProperty(line.substring(0,p).trim(),
					           new String(Base64.getMimeDecoder().decode(line.substring(p+2).trim())));
		}else{
			result.setProperty(line.substring(0,p).trim(),
		                       line.substring(p+1).trim());
		}
	}

	public static class LDAPConfig{
		public final String m_id;
		public final String m_uri;
		public final String m_searchBase;
		public final String m_uidFilter;
		public final String m_searchBind;
		public final String m_searchPwd;
		public final String m_searchPwdVersion;
		public LDAPConfig(String ldapid) throws SQLException, IMException{
			m_id=ldapid;
			PreparedStatement ps = IMEnv.getDB().prepareStatement("select * from " + IMEnv.getEnv("LDAPCONFTBL") + " where LDAPID=?");
			ps.setString(1, ldapid);
			try(ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					throw new IMException(LocalizedMessage.getCompoundMessage("EXCEPTION_ERROR_LDAP_ID_MISSING",
							new Format[]{null}, new Object[]{ldapid}, true));
				m_uri=rs.getString("LDAP_SERVER_URI");
				m_searchBase=rs.getString("LDAP_SEARCH_BASE");
				m_uidFilter=rs.getString("LDAP_UID_FILTER");
				m_searchBind=rs.getString("LDAP_SEARCH_BIND");
				m_searchPwd=rs.getString("LDAP_SEARCH_PASSWORD");
				m_searchPwdVersion=rs.getString("LDAP_PW_VERSION");
			}
		}
		
		public String getLdapUidFilter(String uid){
			String filter=m_uidFilter;
			if (filter==null || filter.length()==0)
				filter="(&(objectClass=inetOrgPerson)(uid=$$USID$$))";
			
			return Helper.replace(filter, "$$USID$$", escapeFilterValue(uid));
		}
		
		// escape the characters with special meaning in LDAP search filters
		private static String escapeFilterValue(String value){
			if (value==null) return null;
			StringBuilder sb=new StringBuilder();
			for (char c:value.toCharArray()){
				switch (c){
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
				}
			}
			return sb.toString();
		}
		
	}

	public static boolean verifyPW(String ldapid, String uid, String passwd) throws SQLException, IMException
	//! verify if user uid can be logged in with passwd in current ldap env
	{
		if (passwd==null || passwd.length()<1) return false;
		LDAPConfig config=new LDAPConfig(ldapid);
		String dn=getUserInfo(config, uid,new String[] {"dn"}).getProperty("dn");
		if (dn==null || dn.length()==0){
			Helper.ERRORLOG("Querying LDAP for UID "+uid+" did not return a dn.");
			return false;
		}else{
			List<String> cmd = new ArrayList<>();
			cmd.add("ldapsearch");
			cmd.add("-H");
			cmd.add(config.m_uri);
			cmd.add("-x");
			cmd.add("-LLL");
			if (config.m_searchBase!=null && config.m_searchBase.length()>0){
				cmd.add("-b");
				cmd.add(config.m_searchBase);
			}
			cmd.add("-D");
			cmd.add(dn);
			cmd.add("-w");
			cmd.add(passwd);
			cmd.add(config.getLdapUidFilter(uid));
			cmd.add("dn");
			RunCommandResult rcr=Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]);
			return (rcr.getExitCode()==0);
		}
	}
	
	private static Properties getUserInfo(LDAPConfig config, String uid, String[] fields){
		List<String> cmd = new ArrayList<>();
        cmd.add("ldapsearch");
        cmd.add("-H");
        cmd.add(config.m_uri);
        cmd.add("-x");
        cmd.add("-LLL");
        if (config.m_searchBase!=null && config.m_searchBase.length()>0){
            cmd.add("-b");
            cmd.add(config.m_searchBase);
        }
        if (config.m_searchBind!=null && config.m_searchBind.length()>0){
            cmd.add("-D");
            cmd.add(config.m_searchBind);
	        if (config.m_searchPwd!=null && config.m_searchPwd.length()>0){
	        	cmd.add("-w");
	        	cmd.add(decodePassword(config.m_searchPwd, config.m_searchPwdVersion));
	        }
        }
        cmd.add(config.getLdapUidFilter(uid));
        if (fields!=null)
        	for (String field:fields)
                cmd.add(field);
        RunCommandResult rcr=Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]);
        return parseSearchResult(rcr.getOutput());
	}
	public static boolean isLdap(String user) throws SQLException {
		try {
			return user != null && !"EP".equals(MelviLorToolbox.getAuthTarget(user));
		}
		catch (IMException x) {
			return false;
		}
	}

	/**
	 * Decode the LDAP password by utilizing the specified version. If no version was specified, the password won't be changed. LdapPwVersionEnum contains the different possible versions.
	 * 
	 * @param password
	 * The LDAP password to decode.
	 * 
	 * @param version
	 * The version with which the specified password is encoded.
	 * 
	 * @return The decoded LDAP password or the original password if no version was specified.
	 */
	public static String decodePassword(String password, String version) {
	    String result = password;
	    if((null != password) && !password.isEmpty() && (null != version) && (version.length() > 0)) {
	        if(LdapPwVersionEnum.V1P0.name().equals(version)) {
	            result = JspToolbox.decodeCBackPar(version, password);
	        } else {
	            Helper.ERRORLOG("LdapToolbox", "Unexpected LDAP password version '" + version +"'! Password will be handled as if it were decoded.");
	            result = password;
	        }
	    }
	    return result;
	}

	/**
	 * Encode the LDAP password by utilizing the current version.
	 * 
	 * @param password
	 * The LDAP password to encode.
	 * 
	 * @return The encoded LDAP password or the original password if it is null or empty.
	 */
	public static String encodePassword(String password) {    
	    String result = password;
	    if((null != password) && !password.isEmpty()) {
            result = JspToolbox.encodeCBackPar(LdapPwVersionEnum.getCurrentVersion(),password);
	    }
	    return result;
	}

	/**
	 * Convert the given password (available version) to the current LDAP password version.
	 * 
	 * @param password
	 * The LDAP password to convert.
	 * 
	 * @param version
	 * The version of the given password.
	 * 
	 * @return The converted LDAP password.
	 */
	public static String convertPassword(String password, String version) {
	    return encodePassword(decodePassword(password, version));
	}	
}
