/*
 * Builds a static tree of resource thread limits from a properties file and turns a resource name
 * into the chain of limits that apply to it. initFromFile fills the shared m_resourceRoot tree
 * from name=number entries. getResourceThreadObjects later resolves a name in that same tree and
 * walks from the found node up to the root. Limits from the file therefore only appear if
 * initFromFile ran first. A name may carry a prefix and a postfix split at ':', and the postfix
 * may be split once more at its first '.'.
 */
package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ResourceManager  {
	/**
	 * A value of -1 read from the file leaves that resource out of the tree entirely.
	 */
	public static final int THREADNUM_UNDEFINED = -1;
	
	/**
	 * Special keyword for the default max thread num.
	 * It is skipped when the resource file is read.
	 */
	public static final String DEVICE_DEFAULT_RESOURCE = "DeviceDefault";
	
	/**
	 * Unnamed root shared by both methods; it never appears as an entry in a returned list, but
	 * its default limit still fills entries that have no limit of their own.
	 */
	private static ResourceObject m_resourceRoot = new ResourceObject("");
	
	public static void initFromFile(String fileName) throws Throwable {
		DualPropsConfigReader resourcesCfg = 
			new DualPropsConfigReader(
					IMEnvBase.getEnv("CONF") + "/" + fileName,
					IMEnvBase.getEnv("TASKD_HOME") + "/" + fileName);
		
		IMProperties resourceProps = resourcesCfg.getProperties();
		Enumeration<?> resources = resourceProps.keys();
        
		while(resources.hasMoreElements()) {
			String resource = (String)resources.nextElement();
			
			if (!DEVICE_DEFAULT_RESOURCE.equals(resource)) {
				String maxNumStr = resourceProps.getProperty(resource);
				
				int maxNum = 0;
				
				// Any failure while parsing or storing, such as a value of 'abc', is only logged,
				// and reading continues with the next key.
				try {
					maxNum = Integer.parseInt(maxNumStr);
					Helper.DEBUG("NewTaskd.ResourceManager.initFromFile",
							"resource: '" + resource + "', maxNum: " + maxNum);
					
					if (maxNum != THREADNUM_UNDEFINED) {
						m_resourceRoot.createOrSetResource(resource, maxNum, true);
					}
				}
				catch (Throwable th) {
					Helper.DEBUG("NewTaskd.ResourceManager.initFromFile", 
							"Cannot parse max num in config file: " + maxNumStr);
				}
			}
		}
		
	}
	
	public static List<ResourceThreadObject> getResourceThreadObjects(String resource) throws Throwable {
		ResourceObject resObj = null;
		
		//prefix and postfix are separated by ':'
		int delimPos = resource.indexOf(':');

		if (delimPos == -1) {
			Helper.DEBUG("NewTaskd", "delimPos == -1");
			resObj = m_resourceRoot.createOrSetResource(resource, 0, false);
			Helper.DEBUG("NewTaskd", "resObj found");
		}
		else {
			String prefix = resource.substring(0, delimPos);
			String postfix = resource.substring(delimPos + 1);

			// Rejects names such as ':x' or 'x:'.
			if ("".equals(prefix) || "".equals(postfix))
				throw new Throwable("Invalid empty pre- or postfix at: " + resource);
			
			ResourceObject prefixObj = m_resourceRoot.createOrSetResource(prefix, 0, false);
			
			if (prefixObj != null) {
				if (prefixObj.isNew()) {
					resObj = prefixObj.createOrSetResource(postfix, 0, false);
				}
				else {
					// Splits 'a.b.c' into 'a' and 'b.c'; without a '.', the remainder is empty.
					int pointPos = postfix.indexOf(".");
					String postFirstPart = null;
					String postOtherPart = null;
					
					if (pointPos == -1) {
						postFirstPart = postfix;
						postOtherPart = "";
					}
					else {
						postFirstPart  = postfix.substring(0, pointPos);
						postOtherPart = postfix.substring(pointPos + 1);
					}
					
					// If levelOrderFind gives a node for the first part, the remainder is resolved
					// under that node; otherwise the whole postfix is resolved under the prefix
					// node.
					ResourceObject firstPartObj = prefixObj.levelOrderFind(postFirstPart);
					
					if (firstPartObj != null) {
						resObj = firstPartObj.createOrSetResource(postOtherPart, 0, false);
					}
					else {
						resObj = prefixObj.createOrSetResource(postfix, 0, false);
					}
				}
			}
		}
		
		// Callers get null here, not an empty list.
		if (resObj == null) {
			Helper.DEBUG("No resObj for res:" + resource);
			return null;
		}
		
		List<ResourceThreadObject> rtObjects = new ArrayList<ResourceThreadObject>();
		
		// At each level, entries collected earlier get this level's name prefixed and take its
		// default limit where their own is -1. For root->A->B found at B, the list starts as
		// [(B,maxB)] and then becomes [(A.B,..),(A,maxA)]; the root adds nothing, so the result is
		// deepest first.
		while (resObj != null) {
			String name = resObj.getName();
			int maxThread = resObj.getMaxThreadNum();
			int defMaxThread = resObj.getDefMaxThreadNum();
			
			for (int i = 0; i < rtObjects.size(); i++) {
				ResourceThreadObject rtObj = rtObjects.get(i);
				
				if (resObj != m_resourceRoot)
					rtObj.setName(name + "." + rtObj.getName());
				
				if ((defMaxThread != -1) && (rtObj.getMaxThreadNum() == -1))
					rtObj.setMaxThreadNum(defMaxThread);
			}
			
			if (resObj != m_resourceRoot)
				rtObjects.add(new ResourceThreadObject(name, maxThread));
			
			resObj = resObj.getParent();
		}
		
		return rtObjects;
	}
}
