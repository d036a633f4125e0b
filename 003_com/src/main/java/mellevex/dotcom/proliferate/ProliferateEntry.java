/*
 * Sends one database entry, identified by its layout type and root record, to other devices and
 * commits it there. The public constructor records the layout type, the encoded root record
 * pointer and the requested device types in the inherited parameters, so the item can be rebuilt
 * from those parameters alone. On the sending side prepareForSending reloads the entry from the
 * database when only parameters are present. On the receiving side runLocal commits it, after
 * first supplying a default data source if the entry has no usable one.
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

	private static final String LAYOUTTYPE = "LAYOUTTYPE";
	private static final String ROOTRECID = "ROOTRECID";
	private static final String DEVTYPESTOCALL = "DEVTYPESTOCALL";

	/**
	 * Stays null after the no-argument constructor until prepareForSending loads it from the
	 * parameters.
	 */
	protected DBLDSEntry m_entry = null;
	private Set<RmiPeerType> m_devTypesToCall;
	/**
	 * Leaves both fields null; prepareForSending must run before getDevTypesToCall or runLocal can
	 * return anything useful.
	 */
	ProliferateEntry() {
	}

	public ProliferateEntry(DBLDSEntry entry, Set<RmiPeerType> devTypesToCall) {
		m_entry = entry;
		m_devTypesToCall = devTypesToCall;
		// These keys are what prepareForSending and getDuplicateID read back when the object holds
		// only parameters.
		m_params.setProperty(LAYOUTTYPE, entry.getDataSource().getLayoutType());
		m_params.setProperty(ROOTRECID, m_entry.getRootRecord().getRecPointer().encode());
		m_params.setProperty(DEVTYPESTOCALL, RmiPeerType.setToString(devTypesToCall));
	}

	@Override
	public int prepareForSending(Session session) {
		if (null == m_entry) {
			// The device set is restored before the database load, so it is available even when
			// the load fails.
			m_devTypesToCall = RmiPeerType.stringToSet(m_params.getProperty(DEVTYPESTOCALL));
			RecordPointer rp = RecordPointer.decode(m_params.getProperty(ROOTRECID));

			try {
				// The entry is rebuilt from the layout type and the row ids of the decoded root
				// pointer; on failure m_entry stays null and 1 is returned.
				m_entry = DBLDSEntry.createEntryFromDB(m_params.getProperty(LAYOUTTYPE), rp.m_rowIDs);
			} catch (Exception e) {
				Helper.ERRORLOG("proliferating entry " + m_params.getProperty(LAYOUTTYPE) + "/" + RecordPointer.decode(m_params.getProperty(ROOTRECID)) +
										  " feiled to collect data from DB: " + Helper.toString(e));
				return 1; // cannot return anything to proliferate
			}
		}
		// Also reached when the entry was already present, in which case nothing is reloaded.
		return 0;
	}

	/** Saves the entry to DB.
	 * @param rmiContext
	 * @return 0 on success, -1 without an entry, 1 if saving failed
	 */
	public int runLocal(RMIContext rmiContext) {
		Session session = (Session) rmiContext.getSession();
		if (null == m_entry) {
			Helper.ERRORLOG("ProliferateEntry called without an entry!");
			return -1;
		}

		try {
			// The replacement is chosen by the layout type stored in the parameters and is bound
			// to the receiving side's session.
			if (m_entry.getDataSource() == null || m_entry.getDataSource().getSession() == null) // entry without a usable data source gets the default one
				m_entry.setDataSource(EntryLayoutFactory.getDefaultDBLDS(m_params.getProperty(LAYOUTTYPE), session));
			// Any exception from commit, or from getting the default data source, is logged and
			// turned into result 1.
			m_entry.commit();
		} catch (Exception e) {
			Helper.ERRORLOG("ProliferateEntry caused " + Helper.toString(e));
			return 1;
		}
		return 0;
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return m_devTypesToCall;
	}

	public String toString() {
		// Needs m_entry to be set, that is, after the public constructor or after a successful
		// prepareForSending.
		return this.getClass().getName() + "{" + m_entry.getRootRecord().getRecPointer() + "}";
	}

	@Override
	public String getDuplicateID() {
		// For layout type "L" and encoded root "R" this gives "L_R", so items for the same layout
		// and root record share one id.
		return m_params.getProperty(LAYOUTTYPE) + '_' + m_params.getProperty(ROOTRECID);
	}
}
