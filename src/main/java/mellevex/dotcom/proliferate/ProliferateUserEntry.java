/*
 * Proliferates a user entry like its parent class does. After a successful local run it also
 * announces that the user's session changed and asks the user manager to rebuild that session.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;

import java.util.Set;

public class ProliferateUserEntry extends ProliferateEntry
{
	private static final long serialVersionUID = 1L;
	
    public ProliferateUserEntry() {
    }
    
	public ProliferateUserEntry(DBLDSEntry entry, Set<RmiPeerType> devTypesToCall) {
		super(entry, devTypesToCall);
	}

	@Override
	public boolean callMixedVersion()
	{
		// Returns false unconditionally for user entries.
		return false;
	}
	
	@Override
	public int runLocal(RMIContext rmiContext)
	{
		// Zero is treated as success; any other result skips the session steps and is returned
		// unchanged.
		int res = super.runLocal(rmiContext);
		
		if (res == 0) // success
		{
			// The first row ID of the root record is used as the user ID for both the event and
			// the session rebuild.
			String userId = m_entry.getRootRecord().m_rowID.get(0);
			LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
		
			try
			{
				UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
				userManager.recreateUserSession(userId);
			}
			catch (Throwable e) 
			{
				Helper.EXCEPTIONLOG(e);
			}
		}
		return res;
	}
	
}
