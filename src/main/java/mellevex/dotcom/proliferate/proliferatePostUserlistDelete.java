/*
 * Proliferates the deletion of a user's list to PCB peers. The user, list type and list name
 * travel in the parameter properties, and running locally passes them to
 * Summary.postUserlistDelete.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.summaries.Summary;

import java.util.Set;

public class proliferatePostUserlistDelete extends ProliferateItemObsolete {

	private static final long serialVersionUID = -1192447597337143338L;
	private static final String USER="USER";
	private static final String LISTTYPE="LISTTYPE";
	private static final String LISTNAME="LISTNAME";
	
	/**
	 * No-argument constructor, usable when the class is instantiated reflectively, as runCommand
	 * does for the class named by PICLASS.
	 */
	proliferatePostUserlistDelete() {
	}
	
	public proliferatePostUserlistDelete(String user, String listType, String listName) {
		m_params.setProperty(USER, user);
		m_params.setProperty(LISTTYPE, listType);
		m_params.setProperty(LISTNAME, listName);
	}
	

	@Override
	public Set<RmiPeerType> getDevTypesToCall()
	{
		return RmiPeerType.PCB;
	}

	@Override
	public int runLocal(RMIContext rmiContext)
	{
		return Summary.postUserlistDelete(m_params.getProperty(USER), m_params.getProperty(LISTTYPE), m_params.getProperty(LISTNAME));
	}
	
    @Override
    public int prepareForSending(Session session)
    {
    	// Nothing is prepared before sending; zero is returned directly.
    	return 0;
    }

	@Override
	public String getDuplicateID() {
		// For example, user u, type t and name n give u_t_n, so repeated deletes of one list share
		// an ID.
		return m_params.getProperty(USER) + "_" + m_params.getProperty(LISTTYPE) + "_" + m_params.getProperty(LISTNAME);
	}

}
