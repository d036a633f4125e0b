package mellevex.layout.cache;

import com.calretro.pacs.modules.gwt.session.user.User;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutRoot;
import mellevex.util.Syslog;

import java.io.File;

abstract class LayoutCacheElement {
	// Refcount handling
	private Object RC_LOCK = new Object();  // For locking purposes only, not an actual counter!
	private Integer m_irefcount = 0;        // This is the counter.

    // Increments the refcount and returns the new value.
    public int incRefCount() {
      synchronized (RC_LOCK) {
        m_irefcount += 1;
        return m_irefcount;
      } // synchronized(RC_LOCK)
    } // incRefCount

    // Decrements the refcount and returns the new value.
    public int decRefCount() {
      synchronized (RC_LOCK) {
        m_irefcount -= 1;
        return m_irefcount;
      } // synchronized(RC_LOCK)
    } // decRefCount

    // Instance [GETTER] method for refcount count. Unprotected.
    public int getRefCount() {
      return m_irefcount;
    } // getRefCount

	protected LayoutRoot content;
	protected long timeStamp;
	protected User user;
	protected static final boolean DEBUG = true;

	protected static Syslog m_logger = new Syslog("", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	protected final String m_layoutType;

	protected String getXmlFileName(String xmlName) {
		return LayoutCache.getXmlFileName(m_layoutType, xmlName);
	}
	protected void debug(String msg) {
		m_logger.syslog(7, getClass()+": "+msg);
	}

	/**
	 * @param layoutType
	 */
	public LayoutCacheElement(String layoutType) {
		m_layoutType = layoutType;
	}

	public String getLayoutType() {
		return m_layoutType;
	}

	public abstract String getFileName();

	/**
	 * Unconditionally loads the configured file.
	 * @throws Exception
	 */
	public void update(JspSession js) throws Exception {
		String xmlFileName = getFileName();
		if(! new File(xmlFileName).exists())
			throw new IMException("The file \""+xmlFileName+"\" not found!!!");
		content = LayoutRoot.parseFile(js, xmlFileName, m_layoutType);
		timeStamp = new File(xmlFileName).lastModified();
	}
	/**
	 * @return <code>true</code> iff the XML-File wasn't modified since this content was cached
	 */
	public boolean isUpToDate() {
		boolean result = new File(getFileName()).lastModified() == timeStamp;
		if(DEBUG) debug("File "+getFileName()+" is"+(result ? "" : " not")+" upToDate...");
		return result;
	}

	/**
	 * Fetches an up-to-date content object.
	 * If the file isn't modified, the cached object is returned, else the content
	 * is reloaded first.
	 * @param js
	 * @return
	 * @throws Exception
	 */
	public abstract LayoutRoot getContent(JspSession js) throws Exception;
}
