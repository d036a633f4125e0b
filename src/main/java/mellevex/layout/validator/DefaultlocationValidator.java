/*
 * Validates a location. Its ID, name and LOTZ are required, the ID and name must be unique, and
 * the name may not match the localized INDEX_LOCATION_OTHER text.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

public class DefaultlocationValidator extends DBValidator {
	protected void preValidate(Session session) {
		setMandatoryError("LOUI");
		setMandatoryError("LONA");
		setMandatoryError("LOTZ");
	}

	public void validate(Session session) {
		mustBeUnique(session, "LOUI", "locationPage", false);
		mustBeUnique(session, "LONA", "locationPage", false);
		if (LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER").equals(getValue(session, "LONA"))) {
			m_errors.add(getValue(session, "LONA")+" "+LocalizedMessage.getSimpleMessage("LOCATIONVALIDATOR_NAME_RESERVED"));
		}

		RecordIterator userLoc = getIterator(m_userLocationTable);
		// For each user-location row with ULDU yes, setEachRecordsValue is called with ULDU set to
		// no, keyed by that row's ULID and ULUI.
		while (userLoc.next(session)) {
			if ("yes".equals(userLoc.getValue(session, "ULDU"))) {
				String actID = userLoc.getValue(session, "ULID");
				String actUser = userLoc.getValue(session, "ULUI");
				setEachRecordsValue(m_userLocationTable, "ULDU", "no",
											   	"ULID", actID, 
											   	"ULUI", actUser);
			}
		}
	}
}
