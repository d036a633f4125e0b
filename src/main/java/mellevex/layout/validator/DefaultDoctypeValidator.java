/*
 * Validates a doctype record. Its name and ID are required and unique, and the record whose ID was
 * 0 may not change it. Group and user names listed with it produce a warning when repeated. A yes
 * in DTQD or DTQU sends that flag, with value no and this record's DTUI, to setEachRecordsValue on
 * the doctype table.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.Properties;

public class DefaultDoctypeValidator extends DBValidator {
	protected void preValidate(Session session) {
		setMandatoryError("DTNA");
		setMandatoryError("DTUI");
	}

	public void validate(Session session) {
		mustBeUnique(session, "DTNA", "doctypePage");
		mustBeUnique(session, "DTUI", "doctypePage");

		//the record with ID 0 ("undefined") must keep its ID
		String actValue = m_rootRec.getCurrentValue("DTUI", "");
		String oldValue = m_rootRec.getOldValue("DTUI", "");
		// Only a record whose stored ID was "0" is affected, e.g. old "0" and new "5" adds the
		// error, while old "" and new "5" does not.
		if ("0".equals(oldValue) && "0".equals(actValue) == false) {
			m_errors.add(LocalizedMessage.getSimpleMessage("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED"));
		}

		Properties groupnames = new Properties();
		RecordIterator group = getIterator(m_doctypeGroupTable);
		while (group.next(session)) {
			String name = group.getValue(session, "DGNA");

			if (name != null) {
				// A name moves from absent to Exists to Warninged, so only its second occurrence
				// warns; three rows named "A" give one warning, not two.
				if ("Exists".equals(groupnames.getProperty(name))) {
					m_warnings.add(
							LocalizedMessage.getCompoundMessage("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP", 
									new Format[] {null}, new Object[] {name}, false));
					groupnames.setProperty(name, "Warninged");
				} else if (groupnames.getProperty(name) == null) {
					groupnames.setProperty(name, "Exists");
				}
			}
		}

		Properties usernames = new Properties();
		RecordIterator user=getIterator(m_doctypeUserTable);
		while (user.next(session)) {
			String name = user.getValue(session, "DUNA");

			if (name != null) {
				// Same once-per-name rule as for groups, applied to the user names in DUNA.
				if ("Exists".equals(usernames.getProperty(name))) {
					m_warnings.add(
							LocalizedMessage.getCompoundMessage("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER", 
									new Format[] {null}, new Object[] {name}, false));

					usernames.setProperty(name, "Warninged");
				} else if (usernames.getProperty(name) == null) {
					usernames.setProperty(name, "Exists");
				}
			}
		}


		// An unset flag defaults to "no", so only an explicit yes triggers the update.
		if ("yes".equals(m_rootRec.getCurrentValue("DTQD", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTQD", "no", "DTUI", actValue);
		}

		if ("yes".equals(m_rootRec.getCurrentValue("DTQU", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTQU", "no", "DTUI", actValue);
		}
	}
}
