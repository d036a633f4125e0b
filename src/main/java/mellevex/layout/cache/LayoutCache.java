package mellevex.layout.cache;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.validator.Validator;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class manages a cache of LayoutRoot objects. Each LayoutRoot object is initialized from
 * a XML-File and then returned upon request.
 */
public class LayoutCache {
	/**
	 * Caches information for built-in and user-specific layouts.
	 *
	 */
	static class LayoutCacheInternal {
		/** maps layout types to maps of user names to XML-file names */
		private static final Map<String, Map<String, String>> USER_XML_MAP = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

		/** maps layout types to maps of XML-file names to cache objects */
		private static final Map<String, Map<String, LayoutCacheElement>> XML_CACHE = Collections.synchronizedMap(new HashMap<String, Map<String, LayoutCacheElement>>());

		/** maps layout types to built-in cache objects */
		private static final Map<String, BuiltinLayoutCacheElement> BUILTIN_CACHE = Collections.synchronizedMap(new HashMap<String, BuiltinLayoutCacheElement>());

		protected static LayoutRoot getBuiltIn(JspSession js, String layoutType) throws Exception {
			if(! BUILTIN_CACHE.containsKey(layoutType))
				BUILTIN_CACHE.put(layoutType, new BuiltinLayoutCacheElement(layoutType));
			// could be optimized with a read-write lock
			return BUILTIN_CACHE.get(layoutType).getContent(js);
		}

		/**
		 * Tries to fetch a layout.
		 * If <code>layoutName</code> is null, the built-in layout is fetched.
		 * Otherwise the layout with the given name is fetched; if its file
		 * doesn't exist, a RuntimeException is thrown.
		 *
		 * @param js
		 * @param layoutType
		 * @param layoutName
		 * @return
		 * @throws Exception
		 */
		public static synchronized LayoutRoot getLayout(JspSession js, String layoutType, String layoutName) throws Exception {
			String user = js.getUserId();
			if(layoutName == null)
				return getBuiltIn(js, layoutType);
			String layoutFileName = getXmlFileName(layoutType, layoutName);
			if(! new File(layoutFileName).exists()) {
				DEBUG("File "+layoutFileName+" does not exist!");
				throw new RuntimeException("The layout "+layoutName+" does not exist.");
			}
			if(! USER_XML_MAP.containsKey(layoutType))
				USER_XML_MAP.put(layoutType, new HashMap<String, String>());
			Map<String, String> layoutMap = USER_XML_MAP.get(layoutType);
			synchronized(XML_CACHE){
				if(! XML_CACHE.containsKey(layoutType))
					XML_CACHE.put(layoutType, Collections.synchronizedMap(new HashMap<String, LayoutCacheElement>()));
			}
			Map<String, LayoutCacheElement> cacheMap = XML_CACHE.get(layoutType);

			if(! layoutFileName.equals(layoutMap.get(user))) {
				// The LayoutCacheElement wasn't there or had changed. Get rid of it!
				if(layoutMap.containsKey(user)) {
					String oldFileName = layoutMap.get(user);
					// could be optimized by a read-write lock
					if(cacheMap.get(oldFileName).decRefCount() == 0)
						cacheMap.remove(oldFileName);
				}
				// Put the new Element in place... may already be there for other users
				if(cacheMap.containsKey(layoutFileName))
					// could be optimized by a read-write lock
					cacheMap.get(layoutFileName).incRefCount();
				else
					cacheMap.put(layoutFileName, new UserLayoutCacheElement(js, layoutType, layoutName, true));
			}
			// could be optimized by a read-write lock
			return cacheMap.get(layoutFileName).getContent(js);
		}
	}

	/** The layout in this cacheElement can be edited */
	private static final Map<String, LayoutCacheElement> USER_EDIT_CACHE = Collections.synchronizedMap(new HashMap<String, LayoutCacheElement>());

	protected static final boolean DEBUG = true;
	protected static Syslog m_logger = new Syslog("LayoutCache", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	// Create the system-level config file with default templates if it doesn't exist yet
	static {
		UserFile systemConfig = getXmlConfigFile("@system");
		if (!systemConfig.exists() && systemConfig.prepareForWrite()) {
			IMProperties defaultConfig = new IMProperties();
			defaultConfig.setProperty("report_template", "V8-RSNA-2.xml");
			defaultConfig.setProperty("reportEdit_template", "V8-RSNA-2.xml");
			defaultConfig.recWrite(systemConfig.toString());
		}
	}

	protected static void DEBUG(String msg) {
		m_logger.syslog(7, msg);
	}

	/**
	 * @param layoutType
	 * @return The templateName of the built-in layout for the given layoutType
	 */
	public static String getBuiltinXmlFileName(String layoutType) {
		return IMEnvBase.getEnv("CLASSES_HOME") + "/mellevex/layout/defaults/default_"
		+ Validator.getDotlessLayoutType(layoutType) + ".xml";
	}

	/**
	 * @param layoutType
	 * @return The directory in which the project-specific layouts are saved
	 */
	public static String getXmlDir(String layoutType) {
		String result = IMEnvBase.getEnv("LAYOUT_TEMPLATE")+"/"+LayoutPart.getShortLayoutType(layoutType);
		new File(result).mkdirs();
		return result;
	}

	/**
	 * @param layoutType
	 * @param xmlName
	 * @return The full name of the layout file with the given xmlName and layoutType
	 */
	public static String getXmlFileName(String layoutType, String xmlName) {
		if(! xmlName.endsWith(".xml")) xmlName += ".xml";
		String dir = getXmlDir(layoutType);
		String result = dir+"/"+xmlName;
		if(! isInsideDir(dir, result))
			throw new RuntimeException("Invalid layout name: "+xmlName);
		return result;
	}

	private static boolean isInsideDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @param layoutType
	 * @return The user-specific temp layout file for the given layoutType
	 */
	public static UserFile getUserTmpLayoutXmlFile(String layoutType, String user) {
		return new UserDir(user).getUserFile( LayoutPart.getShortLayoutType(layoutType) +"_layout_tmp.xml" );
	}
	/**
	 * @return The special user 'xmlSettings.cfg' file
	 */
	private static final UserFile getXmlConfigFile(String user) {
		return new UserDir(user).getUserFile("xmlSettings.cfg");
	}

	/**
	 * @param layoutType
	 * @param user
	 * @param defVal
	 * @return The template name for a certain layout type from the user's config file.
	 * If the config file or the entry is missing, the <code>defVal</code> is returned.
	 */
	public static String getUserLayoutXmlName(String layoutType, String user, String defVal) {
		UserFile configFile = getXmlConfigFile(user);
		if(configFile.exists())
			return IMProperties.readValueFromFile(configFile.toString(), Validator.getDotlessLayoutType(layoutType)+"_template", defVal);
		return defVal;
	}

	/**
	 * @param layoutType
	 * @param user
	 * @return The template name for a certain layout type, default value "".
	 */
	public static String getUserLayoutXmlName(String layoutType, String user) {
		return getUserLayoutXmlName(layoutType, user, "");
	}

	/**
	 * @param layoutType
	 * @param user
	 */
	public static String getResolvedUserLayoutXmlName(String layoutType, String user) {
		boolean isGroup  = user.startsWith("#");
		boolean isSystem = user.startsWith("@");
		boolean isUser   = !(isGroup || isSystem);

		// Switch group for user (recursively)
		// Switch system preset value for group (recursively)
		// Switch to built-in layout for system-level

		String result = getUserLayoutXmlName(layoutType, user);

		if (result != null && !result.startsWith("@") && ( ! new File(getXmlFileName(layoutType, result)).exists())) {
			DEBUG("File " + getXmlFileName(layoutType, result) + " does not exist!");
			result = null;
		}

		if ( ("@group@".equals(result))
				|| ((result == null) && isUser) ) // XML file invalid, or missing and to be searched for on group level
		{
			return getResolvedUserLayoutXmlName( layoutType, "#" + MelviLorToolbox.getUserGroup(user) );
		}

		if( ("@system@".equals(result))
				|| ((result == null) && isGroup) ) // XML file invalid, or missing and to be searched for on system level
		{
			return getResolvedUserLayoutXmlName( layoutType, "@system" );
		}

		if("@builtin@".equals(result)) {
			return null;
		}
		return result;
	}

	/**
	 * Sets the template name for a certain user and a certain layout type.
	 * @param layoutType
	 * @param user
	 * @param xmlName
	 * @return <code>true</code> iff the config file could be prepared for writing and the value was set.
	 */
	public static boolean setUserLayoutXmlName(String layoutType, String user, String xmlName) {
		UserFile configFile = getXmlConfigFile(user);
		if (! configFile.prepareForWrite() )
			return false;
		IMProperties.setValueInFile(configFile.toString(), Validator.getDotlessLayoutType(layoutType)+"_template", xmlName);
		return true;
	}

	public static void clearUserLayoutXmlName(String layoutType, String user) {
		UserFile configFile = getXmlConfigFile(user);
		if(! configFile.exists()) return;
		IMProperties.removeValueFromFile(configFile.toString(), Validator.getDotlessLayoutType(layoutType)+"_template");
	}

	/**
	 * Fetches a cached LayoutRoot object.
	 * If <code>layoutName</code> is null the built-in layout is fetched.
	 * If <code>layoutName</code> is not null the layout with that layoutName
	 * is fetched; if it doesn't exist, a RuntimeException is thrown.
	 * @param js
	 * @param layoutType
	 * @param layoutName
	 * @return
	 * @throws Exception
	 */
	public static LayoutRoot getLayout(JspSession js, String layoutType, String layoutName) throws Exception {
		if(layoutName == null)
			return LayoutCacheInternal.getBuiltIn(js, layoutType);
		return LayoutCacheInternal.getLayout(js, layoutType, layoutName);
	}
	/**
	 * Fetches the actual LayoutRoot object for <code>layoutType</code>
	 *
	 * @param js
	 * @param layoutType
	 * @return
	 * @throws Exception
	 */
	public static LayoutRoot getSystemLayout(JspSession js, String layoutType) throws Exception {
		String user = js.getUserId();
		String cActingUser = js.getRequestVal("cActingUser");
		if( cActingUser != null && cActingUser.length() > 0 ) {
			user = cActingUser;
		}
		return getSystemLayout(js, layoutType, user);
	}
	public static LayoutRoot getSystemLayout(JspSession js, String layoutType, String user) throws Exception {
		String cPreview = js.getRequestVal("cPreview");
		if ("true".equals(cPreview)) {
			return getUserTempLayout(js, layoutType);
		}
		String xmlName = getResolvedUserLayoutXmlName(layoutType, user);
		String cTemplate = js.getRequestVal("cTemplate");
		if (cTemplate != null && cTemplate.length() > 0 ) {
			xmlName = cTemplate;
		}
		LayoutRoot result = LayoutCacheInternal.getLayout(js, layoutType, xmlName);
		result.checkErrorMessages(js);
		return result;
	}
	
	public static String getCurrentTempLayoutType(String userID) {
		LayoutCacheElement rce = USER_EDIT_CACHE.get(userID);
		if (rce == null)
			return null;
		
		return rce.getLayoutType();
	}

	/**
	 * Fetches the user-specific layout for editing
	 * @param js
	 * @param layoutType
	 * @throws Exception
	 */
	public static LayoutRoot getUserTempLayout(JspSession js, String layoutType) throws Exception {
		String userID = js.m_session.getUser().getUserId();
		LayoutCacheElement rce = USER_EDIT_CACHE.get(userID);
		if (rce == null || ! rce.getLayoutType().equals(LayoutPart.getShortLayoutType(layoutType))) {
			rce = new UserLayoutCacheElement(LayoutPart.getShortLayoutType(layoutType), js, false);
			USER_EDIT_CACHE.put(userID, rce);
		}
		return rce.getContent(js);
	}
	/**
	 * Forces to ignore the last update date of the XML-File and therefore
	 * to update the cached layout.
	 * @param js
	 * @param layoutType
	 * @throws Exception
	 */
	public static void forceUpdateTempLayout(JspSession js, String layoutType) throws Exception {
		String userID = js.m_session.getUser().getUserId();
		LayoutCacheElement rce = USER_EDIT_CACHE.get(userID);
		if(rce != null && rce.getLayoutType().equals(layoutType))
			rce.update(js);
		else {
			rce = new UserLayoutCacheElement(layoutType, js, false);
			USER_EDIT_CACHE.put(userID, rce);
		}
	}
}
