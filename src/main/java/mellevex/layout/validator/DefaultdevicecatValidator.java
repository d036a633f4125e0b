/*
 * Validates a device category. Its name is required but only warns when missing; DCRN must be an
 * integer when it is filled in; and the parent chain may not lead back to the category itself.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.text.Format;

public class DefaultdevicecatValidator extends DBValidator {
	protected void preValidate(Session session) {
		setMandatoryWarning("DCNA");
	}

	public void validate(Session session) {
		String maxConn = getValue(session, "DCRN");
		// An empty value is skipped; "10" passes, while "ten" adds an error that names the field's
		// label.
		if ("".equals(maxConn) == false) {
			try {
				Integer.parseInt(maxConn);
			} catch (NumberFormatException ex) {
				m_errors.add(LocalizedMessage.getCompoundMessage("DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER", 
						new Format[] {null}, new Object[] { getLabel("DCRN") }, false));
			}
		}

		/**
		 * Loop detection: parent category points directly or indirectly to
		 * category itself ("DCID").
		 */
		String myID = getValue(session, "DCID");
		String actID = getValue(session, "DCPA");

		// Walks up the DCPA parent IDs through the category table until "-1". If any of them
		// equals this DCID, it reports one error and stops. E.g. with A→B→A, checking A starts at
		// B, reads B's parent A and matches.
		while ("-1".equals(actID) == false) {
			if (actID.equals(myID)) {
				m_errors.add(LocalizedMessage.getCompoundMessage("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES",
						new Format[] {null}, new Object[] { getLabel("DCPA") }, false));
				break;
			}

			RecordIterator actRecord = getExternalRecord(session, m_deviceCategoryTable, actID);
			actRecord.next(session);
			actID = actRecord.getValue(session, "DCPA");
		}
	}
}
