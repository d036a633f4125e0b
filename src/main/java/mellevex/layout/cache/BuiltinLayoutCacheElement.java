/*
 * Caches the built-in default layout for one layout type, reloading it from its default XML file
 * whenever that file's modification time changes.
 */
package mellevex.layout.cache;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutRoot;

public class BuiltinLayoutCacheElement extends LayoutCacheElement {

	public BuiltinLayoutCacheElement(String layoutType) {
		super(layoutType);
	}

	public String getFileName() {
		return LayoutCache.getBuiltinXmlFileName(m_layoutType);
	}

	public LayoutRoot getContent(JspSession js) throws Exception {
		if(! isUpToDate())
			update(js);
		return content;
	}
}
