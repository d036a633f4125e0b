/*
 * Commits a group entry as ProliferateEntry does and, after a successful commit, refreshes the
 * sessions of each user in that group: each user gets a UserSessionChangedEvent and then a
 * recreated session.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;

import java.util.Set;

public class ProliferateGroupEntry extends ProliferateEntry {
	private static final long serialVersionUID = 1L;

	public ProliferateGroupEntry() {}

	public ProliferateGroupEntry(DBLDSEntry entry, Set<RmiPeerType> devTypesToCall) {
		super(entry, devTypesToCall);
	}

	@Override
	public int runLocal(RMIContext rmiContext) {
		int res = super.runLocal(rmiContext);
		if (res == 0) {
			// The group ID is taken as the first row ID of the entry's root record.
			String groupId = m_entry.getRootRecord().m_rowID.get(0);
			UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

			for (String userId : um.getUserIdsInGroup(groupId)) {
				LogToolbox.sendEvent(new UserSessionChangedEvent(userId));

				try {
					um.recreateUserSession(userId);
				} catch(Throwable e) {
					Helper.EXCEPTIONLOG(e);
				}
			}
		}

		return res;
	}
}
