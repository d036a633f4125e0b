/*
 * Carries one layout data-source entry to peer devices and commits it there. The constructor
 * stores the layout type, the encoded root record pointer and the peer types as string parameters.
 * A copy that arrives without its entry object can then rebuild it: prepareForSending decodes the
 * pointer and reloads the entry from the database. runLocal commits the entry, first attaching a
 * default data source for the layout type when the entry has none or its data source has no
 * session.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.util.Helper;

import java.util.Set;

public class ProliferateEntry extends ProliferateItemObsolete {
	private static final long serialVersionUID = 1L;

	private static final String LAYOUTTYPE ="LAYOUTTYPE";
	private static final String ROOTRECID = "ROOTRECID";
	private static final String DEVTYPESTOCALL = "DEVTYPESTOCALL";

	/**
	 * Null after the no-argument constructor until prepareForSending reloads it; while null,
	 * runLocal logs and returns -1.
	 */
	protected DBLDSEntry m_entry = null;

	// restored from the parameters in prepareForSending when the entry is rebuilt from the DB
	private Set<RmiPeerType> m_devTypesToCall;

	ProliferateEntry() {}

	public ProliferateEntry(DBLDSEntry entry, Set<RmiPeerType> devTypesToCall) {
		m_entry = entry;
		m_devTypesToCall = devTypesToCall;

		// All three values go into m_params as strings because a fallback task is built from the
		// parameters alone; prepareForSending reverses them.
		m_params.setProperty(LAYOUTTYPE, entry.getDataSource().getLayoutType());
		m_params.setProperty(ROOTRECID, m_entry.getRootRecord().getRecPointer().encode());
		m_params.setProperty(DEVTYPESTOCALL, RmiPeerType.setToString(devTypesToCall));
	}

	@Override
	public int prepareForSending(Session session) {
		if (m_entry == null) {
			// Rebuild path: peer types and the entry come from the parameters written by the
			// constructor; an entry already present is kept and 0 returned.
			m_devTypesToCall = RmiPeerType.stringToSet(m_params.getProperty(DEVTYPESTOCALL));
			RecordPointer rp = RecordPointer.decode(m_params.getProperty(ROOTRECID));
			try {
				m_entry = DBLDSEntry.createEntryFromDB(m_params.getProperty(LAYOUTTYPE), rp.m_rowIDs);
			} catch (Exception e) {
				Helper.ERRORLOG("proliferating entry " + m_params.getProperty(LAYOUTTYPE) + "/"
						+ RecordPointer.decode(m_params.getProperty(ROOTRECID))
						+ " feiled to collect data from DB: " + Helper.toString(e));
				// Returns 1 and leaves m_entry null.
				return 1;
			}
		} 
		return 0;
	}

	@Override
	public int runLocal(RMIContext rmiContext) {
		Session session = rmiContext.getSession();

		if (m_entry == null) {
			Helper.ERRORLOG("ProliferateEntry called without an entry!");
			return -1;
		}
		try {
			// A rebuilt entry may lack a data source or session, so a default one for the stored
			// layout type, bound to the caller's session, is attached before commit.
			if (m_entry.getDataSource() == null || m_entry.getDataSource().getSession() == null)
				m_entry.setDataSource(EntryLayoutFactory.getDefaultDBLDS(m_params.getProperty(LAYOUTTYPE), session));
			m_entry.commit();
			return 0;
		} catch(Exception e) {
			Helper.ERRORLOG("ProliferateEntry caused " + Helper.toString(e));
			return 1;
		}
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return m_devTypesToCall;
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "{" + m_entry.getRootRecord().getRecPointer() + "}";
	}

	@Override
	public String getDuplicateID() {
		// Items for the same layout type and root record share this ID, e.g. type A and pointer P
		// give "A_P".
		return m_params.getProperty(LAYOUTTYPE) + "_" + m_params.getProperty(ROOTRECID);
	}
}
