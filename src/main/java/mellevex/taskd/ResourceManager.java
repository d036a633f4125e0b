/*
 * Maintains a static tree of ResourceObjects, rooted at an unnamed node, that records resources
 * and their thread limits. initFromFile fills the tree from a properties file that maps resource
 * names to integer maxima. getResourceThreadObjects resolves a resource name to a node, creating
 * nodes as needed. It then walks from that node up to the root and builds one ResourceThreadObject
 * per named ancestor. Both methods are static and work on the same root.
 */
package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ResourceManager {
    /**
     * -1 marks a thread limit that is not set; getResourceThreadObjects tests the same literal
     * value.
     */
    public static final int THREADNUM_UNDEFINED = -1;
    public static final String DEVICE_DEFAULT_RESOURCE = "DeviceDefault";

    private static ResourceObject m_resourceRoot = new ResourceObject("");


    public static void initFromFile( String fileName ) throws Throwable {
        // One reader is given both paths, one under the CONF directory and one under TASKD_HOME,
        // and its properties feed the loop below.
        DualPropsConfigReader resourcesCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + fileName, IMEnvBase.getEnv("TASKD_HOME") + "/" + fileName);
        IMProperties resourceProps = resourcesCfg.getProperties();
        Enumeration<?> resources = resourceProps.keys();
        while (resources.hasMoreElements()) {
            String resource = (String) resources.nextElement();
            // The DeviceDefault key is not made into a resource node here.
            if (DEVICE_DEFAULT_RESOURCE.equals(resource))continue;
            String maxNumStr = resourceProps.getProperty(resource);
            int maxNum = 0;
            try {
                maxNum = Integer.parseInt(maxNumStr);
                Helper.DEBUG("NewTaskd.ResourceManager.initFromFileBUU", "resource: '" + resource + "', maxNum: " + maxNum);
                // Configured entries pass their limit with the flag true, whereas the lookups
                // below pass 0 and false.
                m_resourceRoot.createOrSetResource(resource, maxNum, true);
            }
            catch( Throwable th ) {
                // A value that is not an integer skips only that key, and the rest of the file
                // still loads.
                Helper.DEBUG("NewTaskd.ResourceManager.initFromFile", "Cannot parse max num in config file: " + maxNumStr);
            }
        }
    }



    public static List< ResourceThreadObject > getResourceThreadObjects( String resource ) throws Throwable {
        ResourceObject resObj = null;
        // A name without a colon resolves directly under the root. With a colon, the part before
        // the first colon picks a top-level node and the rest is resolved beneath it.
        int delimPos = resource.indexOf(':');
        if( delimPos == -1 ) {
            Helper.DEBUG("NewTaskd", "delimPos == -1");
            resObj = m_resourceRoot.createOrSetResource(resource, 0, false);
            Helper.DEBUG("NewTaskd", "resObj found");
        }
        else {
            String prefix = resource.substring(0, delimPos);
            String postfix = resource.substring(delimPos + 1);
            // Rejects names such as ':x' or 'x:'.
            if ("".equals(prefix) || "".equals(postfix)) throw new Throwable("Invalid empty pre- or postfix at: " + resource);
            ResourceObject prefixObj = m_resourceRoot.createOrSetResource(prefix, 0, false);
            if (prefixObj != null) {
                // A newly created prefix node has no children to search, so the whole postfix goes
                // directly under it. Otherwise the postfix is split at its first dot, and the
                // first part is searched level by level below the prefix. If it is found, the
                // remainder is resolved under that node; if not, the whole postfix goes under the
                // prefix.
                if (prefixObj.isNew()) {
                    resObj = prefixObj.createOrSetResource(postfix, 0, false);
                } else {
                    int pointPos = postfix.indexOf(".");
                    String postFirstPart = null;
                    String postOtherPart = null;
                    if (pointPos == -1) {
                        postFirstPart = postfix;
                        postOtherPart = "";
                    } else {
                        postFirstPart = postfix.substring(0, pointPos);
                        postOtherPart = postfix.substring(pointPos + 1);
                    }
                    ResourceObject firstPartObj = prefixObj.levelOrderFind(postFirstPart);
                    if (firstPartObj != null) resObj = firstPartObj.createOrSetResource(postOtherPart, 0, false);
                    else resObj = prefixObj.createOrSetResource(postfix, 0, false);
                }
            }
        }
        // A null node gives a null list rather than an empty one.
        if( resObj == null ) {
            Helper.DEBUG( "No resObj for res:" + resource );
            return null;
        }
        List< ResourceThreadObject > rtObjects = new ArrayList< ResourceThreadObject >();
        // walk up to the root, prefixing collected names and applying inherited default thread limits
        for(; resObj != null; resObj = resObj.getParent() ) {
            String name = resObj.getName();
            int maxThread = resObj.getMaxThreadNum();
            int defMaxThread = resObj.getDefMaxThreadNum();
            // Each ancestor prepends its name to every entry already collected, and its default
            // limit fills entries still at -1. This runs before the ancestor adds its own entry,
            // so a node's default applies only to its descendants. For a node d under p under the
            // root, the list becomes [d] and then [p.d, p]. The root renames nothing and adds no
            // entry.
            for( int i = 0; i < rtObjects.size(); i++ ) {
                ResourceThreadObject rtObj = rtObjects.get(i);
                if( resObj != m_resourceRoot ) {
                    rtObj.setName( name + "." + rtObj.getName() );
                }
                if( defMaxThread != -1 && rtObj.getMaxThreadNum() == -1 ) rtObj.setMaxThreadNum(defMaxThread);
            }
            if( resObj != m_resourceRoot ) rtObjects.add( new ResourceThreadObject( name, maxThread ) );
        }
        return rtObjects;
    }
}
