/*
 * Holds a user's parsed layout, read either from the user's temporary layout file or from a named
 * XML file. Each constructor checks that the file exists, parses it and records its modification
 * time as the timestamp. getContent refreshes through update only when the element was built with
 * shouldUpdate set and isUpToDate reports it stale.
 */
package mellevex.layout.cache;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutRoot;
import mellevex.users.UserFile;

import java.io.File;

public class UserLayoutCacheElement extends LayoutCacheElement {
    private String m_fileName;
    /**
     * When false, getContent returns the content parsed at construction without checking
     * isUpToDate.
     */
    boolean m_shouldUpdate;
    
    public String getFileName () { return m_fileName; }

    public UserLayoutCacheElement (String layoutType,
				   JspSession js, 
				   boolean shouldUpdate
				   ) throws Exception {
	super(layoutType);
	UserFile xmlFile = LayoutCache.getUserTmpLayoutXmlFile(layoutType, js.m_session.getUser().getUserId());
	if (!xmlFile.exists()) throw new IMException("The file \""+xmlFile.getInfo() + "\" not found!!!");
	m_shouldUpdate = shouldUpdate;
	m_fileName = xmlFile.toString();
	content = LayoutRoot.parseFile(js, m_fileName, layoutType);
	timeStamp = (new File(m_fileName)).lastModified();
    }
    
    public UserLayoutCacheElement (JspSession js, String layoutType, String xmlName,
				   boolean shouldUpdate) throws Exception {
	super(layoutType);
	String xmlFileName = getXmlFileName(xmlName);
	if (!(new File(xmlFileName).exists())) 
	    throw new IMException("The file \""+xmlFileName + "\" not found!!!");
	m_shouldUpdate = shouldUpdate;
	content = LayoutRoot.parseFile(js, xmlFileName, layoutType);
	m_fileName = xmlFileName;
	timeStamp = (new File(m_fileName)).lastModified();
    }
    
    public LayoutRoot getContent (JspSession js) throws Exception {
	if (m_shouldUpdate && !isUpToDate()) update(js);
	return content;
    }
}
