/*
 * Abstract cache entry that holds a parsed layout tree, the modification time of the XML file it
 * was parsed from, and a reference count. update() checks that the file exists, parses it into
 * content and then records the file's lastModified value. isUpToDate() compares the file's current
 * lastModified with that stored value, and subclasses supply the path through getFileName and the
 * lookup through getContent.
 */
package mellevex.layout.cache;

import com.calretro.pacs.modules.gwt.session.user.User;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutRoot;
import mellevex.util.Syslog;

import java.io.File;

abstract class LayoutCacheElement
{
    protected LayoutRoot content;
    protected long timeStamp;
    protected User user;

    private Integer m_irefcount = 0;

    protected static final boolean DEBUG = true;

    public int incRefCount()
    {
        synchronized (m_irefcount)
        {
            // Returns the count after the change; the first call on a new element returns 1.
            return m_irefcount = m_irefcount.intValue() + 1;
        }
    }

    public int decRefCount()
    {
        synchronized (m_irefcount)
        {
            return m_irefcount = m_irefcount.intValue() - 1;
        }
    }

    public int getRefCount()
    {
        return m_irefcount;
    }


    protected static Syslog m_logger = new Syslog("", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Fixed at construction; used both to resolve XML file names and as the layout type passed to
     * the parser.
     */
    protected final String m_layoutType;

    protected String getXmlFileName(String xmlName)
    {
        return LayoutCache.getXmlFileName(m_layoutType, xmlName);
    }

    protected void debug(String msg)
    {
        if (DEBUG)
        {
            m_logger.syslog(7, getClass() + ": " + msg);
        }
    }

    public LayoutCacheElement(String layoutType)
    {
        m_layoutType = layoutType;
    }

    public String getLayoutType()
    {
        return m_layoutType;
    }

    public abstract String getFileName();

    public void update(JspSession js) throws Exception
    {
        String xmlFileName = getFileName();
        // A missing file throws before content or timeStamp are touched, so a failed update leaves
        // the previous parse and time in place.
        if (!(new File(xmlFileName).exists()))
            throw new IMException("The file \"" + xmlFileName + "\" not found!!!");
        content = LayoutRoot.parseFile(js, xmlFileName, m_layoutType);
        // The time is read after parsing, and isUpToDate tests for equality, so any change in the
        // file's time, earlier or later, reports the element as stale.
        timeStamp = new File(xmlFileName).lastModified();
    }

    public boolean isUpToDate()
    {
        boolean result = (((new File(getFileName())).lastModified()) == timeStamp);
        debug("File " + getFileName() + " is" + (result ? "" : " not") + " upToDate...");
        return result;
    }

    public abstract LayoutRoot getContent(JspSession js) throws Exception;
}
