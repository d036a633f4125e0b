package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;

/**
 * Return Device ID
 */

public class GetNameTraversal extends DotcomTraversal
{
    private String m_study;

    protected GetNameTraversal()
    {
    }

    /**
    * Class default Constructor.
    * @param study
    */

    public GetNameTraversal(String study)
    {
        m_study = study;
    }

    /**
    * Indicate is device is a leaf.
    * @return true if device is a leaf.
    */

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
            Helper.ERRORLOG("getNameTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(ex));
            // If the own device cannot be determined, it is treated as a leaf, which stops
            // traversal below it.
            return true;
        }
        // Only DB-only devices pass the traversal on; every other device is a leaf.
        return !self.isDbOnly();
    }

    /**
    * Execute assigned assignment.
    * @param is
    * @param isLeaf  indicate if the current device is a leaf.
    * @param isRoot  indicate if the current device is the dotcom root.
    * @return the assignment result.
    */

    @Override
    protected String doJob(Session is, boolean isLeaf, boolean isRoot)
    {

        // Only leaf devices report; inner devices add an empty result.
        if (!isLeaf) return "";

        String self = DotcomConfig.selfId();
        StoreState storestate = new StoreState(m_study);
        // A failed load is only logged, and ownership is still checked on the unloaded state.
        try {storestate.load();
        } catch (IMException ex) {
            Helper.ERRORLOG("getNameTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(ex));
        }
        // The OWNERD tag marks the device that owns the study; other holders report DEVICE.
        if (storestate.isStudyOwner())
        {
            return "OWNERD=" + self + "\n";
        }
        return "DEVICE=" + self + "\n";
    }

    /**
    * List all children of this device.
    * @return  List of children for the traversal.
    */

    @Override
    protected String[] getChildren()
    {
        StoreState storestate = new StoreState(m_study);
        try {storestate.load();
        } catch (IMException ex) {
            Helper.ERRORLOG("getNameTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(ex));
        }
        // Children are the devices recorded for this study, even when the load failed.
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
