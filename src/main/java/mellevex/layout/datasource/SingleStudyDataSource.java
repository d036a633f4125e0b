/*
 * Dicom layout source for editing a study, bound to "StudyEdit". It answers questions about the
 * entry being edited: whether it creates a new order, whether the layout is an order layout, and
 * whether it is a shortcut whose SSUI differs from its SYUI. It also says whether configuration
 * allows editing shortcuts. Each answer is worked out on first call from the entry's root record
 * and cached, so later changes to the record do not alter it.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.util.Helper;

import java.util.Properties;

public class SingleStudyDataSource extends DicomLayoutDataSource implements StudyDataSource
{
    /**
     * Throws for a null study and otherwise defers to StudyToolbox.
     */
    static boolean bOrder(String study)
    {
        if (study == null)
        {
            throw new RuntimeException("No studies.");
        }
        return StudyToolbox.isOrder(study);
    }

    private Properties m_extraPars = new Properties();

    public SingleStudyDataSource(Session session, String layoutType)
    {
        super(session, null, "StudyEdit", null, layoutType);
    }

    /**
     * A null value in these fields means the answer has not been computed yet.
     */
    private Boolean m_bIsShortcut = null;
    private Boolean m_bShortcutEdit = null;
    private Boolean m_bIsOrderCreation = null;

    public boolean isShortcut() {
        if (m_bIsShortcut == null) {
            // A new record never counts as a shortcut.
            if (isOrderCreation()) {
                m_bIsShortcut = new Boolean(false);
            } else {
                String current = (String)getEntry().m_rootRecord.getCurrentValue("SSUI", null);
                String orig = (String)getEntry().m_rootRecord.getCurrentValue("SYUI", null);
                m_bIsShortcut = new Boolean(!(Helper.equals(current, orig)));
            }
        }
        return m_bIsShortcut;
    }

    public boolean isSanitizedShortcut() {
        if (m_bShortcutEdit == null) {
            if (isShortcut()) {
                // For a shortcut with existing meta, EditShortcut is looked up in the meta
                // location's shortcut.cfg and in edit.cfg. Without meta, only edit.cfg is used.
                // Only the exact string "true" enables editing.
                Meta meta = Meta.getMeta((String)getEntry().m_rootRecord.getCurrentValue("SYUI", null),false);
                if (meta.exists()) {
                    m_bShortcutEdit = new Boolean("true".equals
                         (IMEnv.getConfigProperty(new String[] {meta.getLocation() + "/shortcut.cfg", IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg"}, "EditShortcut")));
                } else {
                    m_bShortcutEdit = new Boolean("true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg", "EditShortcut")));
                }
            } else {
                m_bShortcutEdit = new Boolean(false);
            }
        }
        return m_bShortcutEdit;
    }


    public boolean isOrderCreation()
    {
        if (m_bIsOrderCreation == null)
        {
            m_bIsOrderCreation = new Boolean(getEntry().m_rootRecord.isNew());
        }
        return m_bIsOrderCreation;
    }

    public boolean isOrder()
    {
        // Order detection depends only on the layout type name.
        return "pacsStudyEdit.Order".equals(m_layoutType);
    }

    public boolean isOrderEdit()
    {
        return isOrder() && !isOrderCreation();
    }

    /**
     * Merges into the existing set, so later keys overwrite earlier ones.
     */
    public void addExtraPars(Properties extraPars) {
        this.m_extraPars.putAll(extraPars);
    }
    
    public Properties getExtraPars() {
        return m_extraPars;
    }
}
