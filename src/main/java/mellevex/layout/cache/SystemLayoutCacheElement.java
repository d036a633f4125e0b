/*
 * Serves the system-wide layout for one layout type, calling update whenever isUpToDate reports
 * the cached content stale.
 */
package mellevex.layout.cache;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutRoot;

import java.io.File;

public class SystemLayoutCacheElement extends LayoutCacheElement {

    public SystemLayoutCacheElement (String layoutType) {
	super(layoutType);
    }
    
    public String getFileName () {
	String sysDefault = LayoutCache.getResolvedUserLayoutXmlName(getLayoutType(),"@system") ;
	if (sysDefault != null && !sysDefault.endsWith(".xml")) sysDefault += ".xml";
	String xmlFileName = getXmlFileName(sysDefault);
	// Without a resolved system name, or when its file is absent, the built-in XML file of the
	// layout type is used instead.
	if (sysDefault == null || !(new File(xmlFileName)).exists()) {
	    xmlFileName = LayoutCache.getBuiltinXmlFileName(m_layoutType);
	}
	return xmlFileName;
    }
    
    public LayoutRoot getContent(JspSession js) throws Exception {
	if (!isUpToDate()) update(js);
	return content;
    }
}
