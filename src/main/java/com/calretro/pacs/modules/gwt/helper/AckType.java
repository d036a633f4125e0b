/*
 * Each constant describes one source of acknowledge reports: a property name, a column id, the
 * default and custom message file paths, and the action name used for logging. Enum constants
 * exist once per JVM, so the enabled flag and log action work as shared mutable state.
 */
package com.calretro.pacs.modules.gwt.helper;

/* Type of report from the acknowledge system (webviewer or system): propname, colid, default message file, custom message file, log action */
public enum AckType
{
	SYSTEM("system", "UACS", "/home/medsrv/component/cases/cfg/acknowledgeMessage.txt", "/home/medsrv/var/conf/acknowledgeMessage.txt", "acknowledge"),
    WEBVIEWER("webviewer", "UACW", "/home/medsrv/component/cases/cfg/acknowledgeWebviewer.txt", "/home/medsrv/var/conf/acknowledgeWebviewer.txt", "acknowledgewebviewer");
    
    AckType (String propName, String colid, String defaultMessFile, String customMessFile, String logAction)
    {
        m_propName = propName;
        m_colid = colid;
        m_defaultMessFile = defaultMessFile;
        m_customMessFile = customMessFile;
        m_logAction = logAction;
        // Every constant starts disabled and stays so until setEnabled(true) is called.
        m_enabled = false;
    }
    
    public String getPropName () 
    { 
        return m_propName; 
    }
    
    public boolean isEnabled () { return m_enabled; }
    public void setEnabled (boolean enabled) { m_enabled = enabled; }
    
    public String getColid () { return m_colid; }
    public String getDefaultMessFile () { return m_defaultMessFile; }
    public String getCustomMessFile () { return m_customMessFile; }
    
    public String getLogAction () { return m_logAction; }
    /**
     * Changing the log action changes it for every user of this constant.
     */
    public void setLogAction (String logAction) { m_logAction = logAction; }
    
    String m_propName;
	String m_colid;
    String m_defaultMessFile;
    String m_customMessFile;
    String m_logAction;
    boolean m_enabled;
}
