/*
 * Renames or deletes a named folder on peers by replaying the operation through FolderToolbox's
 * NoProliferation calls. The operation, folder name, new name (rename only) and user ID travel as
 * parameters. runLocal picks the call from the operation string; prepareForSending has nothing to
 * load and returns 0.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.exception.IMException;
import mellevex.jsputil.FolderToolbox;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Set;

/*
 * ProliferateItem that renames or deletes folders on the other devices
 */
public class ProliferateFolderOper extends ProliferateItemObsolete {
	private static final long serialVersionUID = 1L;

	private static final String OPER = "OPER";
	public static final String RENAME = "RENAME";
	public static final String DELETE = "DELETE";

	private static final String FOLDERNAME = "FOLDERNAME";
	private static final String CHANGEDNAME = "CHANGEDNAME";
	private static final String USER = "USER";

	private final Session session;

	ProliferateFolderOper() {
		this.session = null;
	}

	public ProliferateFolderOper(Session session, String oper, String folderName) {
		this(session, oper, folderName, null);
	}

	public ProliferateFolderOper(Session session, String oper, String folderName, String changedName) {
		this.session = session;

		m_params.setProperty(OPER, oper);
		m_params.setProperty(FOLDERNAME, folderName);
		// CHANGEDNAME is stored only for RENAME, so a DELETE built with a null new name never
		// passes null to setProperty, which would throw.
		if (RENAME.equals(oper))
			m_params.setProperty(CHANGEDNAME, changedName);
		m_params.setProperty(USER, session.getUser().getUserId());
	}

	@Override
	public int runLocal(RMIContext rmiContext) {
		String oper = m_params.getProperty(OPER);
		String folderName = m_params.getProperty(FOLDERNAME);

		try {
			String userName = m_params.getProperty(USER);

			// An operation other than RENAME or DELETE falls through both branches and still
			// returns 0.
			if (RENAME.equals(oper))
				FolderToolbox.renameFolderNoProliferation(session, folderName, m_params.getProperty(CHANGEDNAME));
			else if (DELETE.equals(oper))
				FolderToolbox.deleteFolderNoProliferation(session, folderName);

			return 0;
		} catch (IMException | SQLException e) {
			Helper.ERRORLOG("FolderOper " + Helper.toString(m_params) + " failed: " + Helper.toString(e));
			return 1;
		}
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		// Uses the fixed RmiPeerType.HB set whatever the parameters are.
		return RmiPeerType.HB;
	}

	@Override
	public int prepareForSending(Session session) {
		return 0;
	}

	@Override
	public String getDuplicateID() {
		// Keyed on operation and folder name only, so two renames of one folder to different names
		// share an ID, e.g. "RENAME_docs", while a rename and a delete of it differ.
		return m_params.getProperty(OPER) + "_" + m_params.getProperty(FOLDERNAME);
	}
}
