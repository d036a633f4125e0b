package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.util.Vector;

/**
 * This class propagates setowner to the hosts on the route from this server to a particular server.
 */
public class SetOwnerTraversal extends DotcomTraversal {

    private String m_study;
    private String m_targetDevice;

    protected SetOwnerTraversal() {
      super();
    }
    
    public SetOwnerTraversal(String study, String targetDevice) {
        super();
        m_study = study;
        m_targetDevice = targetDevice;
    }

    /**
     * Only a db-only server forwards the job; failing to read the self device is treated as being
     * a leaf, which stops propagation.
     */
    @Override
    protected boolean amILeaf() {
        // the current server is a leaf unless it is a db-only server
        DotcomDevice self;
        try {
            self = DotcomConfig.selfDevice();
        } catch (IMException e) {
            Helper.ERRORLOG ("setOwnerTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(e));
            return true;
        }

        return !self.isDbOnly();
    }


    /**
     * On each non-leaf hop, makes the next server towards the target the owner of the study and
     * marks the previous owner as staged.
     */
    @Override
    protected String doJob(Session is, boolean isLeaf, boolean isRoot) {
        // loads study, extracts the name of the owner server.
        // sets next host on the path towards the target server to become owner
        // sets the owner server as staged server

        if (isLeaf) return "";

        StoreState storestate = new StoreState(m_study);
        try {
            storestate.load();
            String ownerDevice = storestate.getAttribute("OwnerDevice");
            String nextDevice = DotcomConfig.getConfig().getServerNameTowards(m_targetDevice);
            // Already owned by the next hop, so the study is left unchanged.
            if (nextDevice.equals(ownerDevice))
                return "";
            
            Vector<String> params =new Vector<String>();
            params.add("--setowner");
            params.add(nextDevice);
			// "NULL" is treated like a missing owner, so no staged server is set.
			if(ownerDevice != null  && !"NULL".equals(ownerDevice) ){
				params.add("--setstaged");
	            params.add(ownerDevice);
			}

            if (!storestate.modify(params)) {
                throw new IMException("An error occurred while setting "+nextDevice+" to be the owner");
            }
        } catch (IMException e) {
            Helper.ERRORLOG ("setOwnerTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(e));
        }

        return "";
    }

    /**
     * At most one child: the next server on the route to the target; null means the route ends
     * here.
     */
    @Override
    protected String[] getChildren() {
      // the only child is the next host on the path towards the target server.
      // If there is no such host, there are no children.
      try {
          String nextDevice = DotcomConfig.getConfig().getServerNameTowards(m_targetDevice);
          if (nextDevice == null) return null;
          return new String[] {nextDevice};
      } catch (IMException e) {
          Helper.ERRORLOG ("setOwnerTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(e));
          return null;
      }
    }
    
    @Override
    public void readParams(Session is) throws IOException
    {
    	
    }

    @Override
    protected void addParams(Session is) {
    }

}
