/*
 * A traversal that visits the devices holding a study while producing no output: doJob returns an
 * empty string on every device. The child devices come from the study's StoreState. A device
 * counts as a leaf unless it is DB-only, and also when its own configuration cannot be read. The
 * constructor stores the study, operation, session, system flag and user id for the traversal.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;

public class LockStudyTraversal extends DotcomTraversal
{
    private String m_study;
    private String m_session;
    private String m_oper;
    private boolean m_isSystem;
    private String m_userid;

    protected LockStudyTraversal()
    {
    }

    public LockStudyTraversal(String study, String oper, String session, boolean isSystem, String userid)
    {
        m_study = study;
        m_oper = oper;
        m_session = session;
        m_isSystem = isSystem;
        m_userid = userid;
    }

    @Override
    protected boolean amILeaf()
    {
        DotcomDevice self;
        try
        {
            self = DotcomConfig.selfDevice();
        }
        catch (IMException ex)
        {
            Helper.ERRORLOG("LockStudyTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(ex));
            // A failed lookup makes this device a leaf, so descent stops here.
            return true;
        }
        return !self.isDbOnly();
    }

    @Override
    protected String doJob(Session is, boolean isLeaf, boolean isRoot)
    {
        return "";
    }

    @Override
    protected String[] getChildren()
    {
        // Return the list of devices to continue traversal to.
        StoreState storestate = new StoreState(m_study);
        // A load failure is only logged; getDotcomDevices is still asked for devices on the
        // unloaded state.
        try {storestate.load();
        } catch (IMException ex) {
            Helper.ERRORLOG("LockStudyTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(ex));
        }
        return storestate.getDotcomDevices(true);
    }

    @Override
    public void readParams(Session is) throws IOException
    {
    }

    @Override
    protected void addParams(Session is)
    {
    }
}
