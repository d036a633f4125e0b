/*
 * Proliferates a user to peers, with preparation that depends on the main versions of this device
 * and the peer. From 7 to a newer version, the user is exported to a file, and the file name and
 * this device's id are stored for the receiver to import. From 7 to 7, the user files are created
 * and uploaded directly to the peer. Every other pair sends with nothing added. runLocal imports
 * using whatever file name and device were stored, which may be absent.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Set;
import java.util.UUID;

public class ProliferateUserItem extends ProliferateItem {
	public static final String CALLNAME = CALLPREFIX + "UserItem";
	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "ProliferateUser";

	public static final String ISNEW = "ISNEW";
	public static final String USERID = "USERID";
	public static final String DEVICE = "DEVICE";
	public static final String EXPORTEDUSERFILE = "EXPORTEDUSERFILE";

	public ProliferateUserItem() {
	}

	public ProliferateUserItem(final String user, final boolean isNew) {
		m_params.setProperty(USERID, user);
		m_params.setProperty(ISNEW, isNew ? "true" : "false");
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PCB;
	}

	@Override
	public int prepareForSending(final RMIContext context, final String peer) {
		HELPER.DEBUG("ProliferateUser prepareForSending");
		Integer myVersion = 0;
		// A failed version lookup for either side returns -1, which stops sendProliferateItem from
		// sending.
		try {
			myVersion = DOTCOMHELPER.getMainVersionSelf();
		} catch (final Exception ex) {
			HELPER.defaultCatch(ex);
			return -1;
		}
		Integer otherVersion = 0;
		try {
			otherVersion = DOTCOMHELPER.getMainVersion(peer);
		} catch (final Exception ex) {
			HELPER.defaultCatch(ex);
			return -1;
		}

		HELPER.DEBUG("ProliferateUser prepareForSending my version:" + myVersion
				+ ", other version:" + otherVersion);
		// For example, self 7 and peer 8 take this export branch, self 7 and peer 7 take the
		// upload branch, and self 8 falls through to return 0 with no preparation.
		if (myVersion == 7 && otherVersion > 7) {
			HELPER.DEBUG("ProliferateUser prepareForSending detected 7->8 conversion");
			// USERID is set only by the two-argument constructor; without it, sending is refused
			// with -1.
			final String user = m_params.getProperty(USERID);
			if (user == null) {
				HELPER.ERRORLOG("prepareForSending user is null ");
				return -1;
			} else {
				try {
					final String exportedFile = RmiSubstituteStub.getPhonebook()
							.exportUser(user);
					if (exportedFile != null) {
						// The receiver's runLocal reads these two keys to find the exported file
						// and where it came from.
						m_params.setProperty(EXPORTEDUSERFILE, exportedFile);
						m_params.setProperty(DEVICE,
								DOTCOMHELPER.getSelfDeviceID());
						return 0;
					} else {
						HELPER.ERRORLOG("exported file name is null!");
						return -1;
					}
				} catch (final Exception e) {
					HELPER.defaultCatch(e);
					return -1;
				}
			}
		} else if (myVersion == 7 && otherVersion == 7) {
			HELPER.DEBUG("ProliferateUser prepareForSending detected 7->7");
			final String user = m_params.getProperty(USERID);
			if (user == null) {
				HELPER.ERRORLOG("prepareForSending user is null ");
				return -1;
			} else {
				// ISNEW holds "true" or "false"; any other value counts as false.
				final boolean isNew = "true".equals(m_params
						.getProperty(ISNEW));
				try {
					int res = RmiSubstituteStub.getPhonebook()
							.createAndUploadUserFiles(peer, user, isNew);
					if (res == 0)
						return 0;
					else
						return res;
				} catch (final Exception e) {
					HELPER.defaultCatch(e);
					return -1;
				}
			}
		}
		// Pairs not starting from version 7 need no preparation and are sent unchanged.
		return 0;
	}

	@Override
	public int runLocal(final RMIContext rmiContext) {
		HELPER.DEBUG("ProliferateUser runLocal");

		// If no export branch ran before sending, both values are null and are passed on as they
		// are.
		final String filename = m_params.getProperty(EXPORTEDUSERFILE);
		final String device = m_params.getProperty(DEVICE);

		try {
			return RmiSubstituteStub.getPhonebook().importUsersMethod(filename,
					device);
		} catch (final Exception e) {
			HELPER.defaultCatch(e);
			return -1;
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

	@Override
	public String getDuplicateID() {
		// Random per call, so every user item counts as distinct.
		return UUID.randomUUID().toString();
	}
}
