/*
 * DICOM-backed data source for the StudyEdit entry that answers questions about the study being
 * edited. It reports whether the study is an order, a new order, an order edit, a shortcut, and a
 * shortcut that may be edited. Most answers are read from the entry's root record on first call
 * and cached, so they reflect the entry at that moment. It also collects extra parameters for
 * callers.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;

import java.util.Properties;

public class SingleStudyDataSource extends DicomLayoutDataSource implements StudyDataSource
{
    /**
     * Throws on a null study id; otherwise asks StudyToolbox whether the id is an order.
     */
    static boolean bOrder(String study)
    {
        if (study == null)
            throw new RuntimeException("No studies.");

        return StudyToolbox.isOrder(study);
    }


    /**
     * Null until first computed; later calls reuse the cached value.
     */
    private Boolean m_bIsShortcut;
    private Boolean m_bShortcutEdit;
    private Boolean m_bIsOrderCreation;

    /**
     * Returns the live set, so changes the caller makes show in later calls.
     */
    @Override
    public Properties getExtraPars()
    {
        return m_extraPars;
    }

    private Properties m_extraPars = new Properties();

    public SingleStudyDataSource(String layoutType)
    {
        super(null, "StudyEdit", null, layoutType);
    }

    @Override
    public boolean isShortcut()
    {
        // A shortcut is an existing study whose SSUI and SYUI values differ as judged by
        // Helper.equals; a new order is never a shortcut.
        if (m_bIsShortcut == null)
            m_bIsShortcut = !isOrderCreation() && !Helper.equals(getEntry().m_rootRecord.getCurrentValue("SSUI", null), getEntry().m_rootRecord.getCurrentValue("SYUI", null));
        return m_bIsShortcut;
    }
    
    @Override
    public boolean isSanitizedShortcut()
    {
        if (m_bShortcutEdit == null)
        {
            if (isShortcut())
            {
                String studyDir = RepositoryHandler.getLocation(Repository.DICOM, getEntry().m_rootRecord.getCurrentValue("SYUI", null));
                
                // Only the exact string true enables editing; EditShortcut is looked up in the
                // study's own shortcut.cfg and in the interface edit.cfg.
                m_bShortcutEdit = "true".equals(IMEnv.getConfigProperty(new String[] {studyDir + "/.info/shortcut.cfg", IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg" },
                                                          "EditShortcut"));
            }
            else
                m_bShortcutEdit =  Boolean.valueOf(false);
        }
        return m_bShortcutEdit.booleanValue();
    }

    @Override
    public boolean isOrderCreation()
    {
        // A new root record means an order is being created.
        if (m_bIsOrderCreation == null)
            m_bIsOrderCreation = getEntry().m_rootRecord.isNew();
        return m_bIsOrderCreation;
    }

    @Override
    public boolean isOrder()
    {
        return "pacsStudyEdit.Order".equals(m_layoutType);
    }

    @Override
    public boolean isOrderEdit()
    {
        return (isOrder() && !isOrderCreation());
    }

    public void addExtraPars(Properties extraPars)
    {
        // Merges into the existing set, with values for repeated keys replacing earlier ones.
        m_extraPars.putAll(extraPars);
    }
}
