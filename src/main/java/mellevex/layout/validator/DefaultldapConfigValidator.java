/*
 * Validates an LDAP config entry. LDID and LDSU are required, and LDID must be unique and must not
 * be one of the reserved IDs.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.Set;

public class DefaultldapConfigValidator extends DBValidator {
	/**
	 * EP, GROUP, SYSTEM are reserved
	 */
    private static Set<String> RESERVED_IDS=new HashSet<String>();
    static {
    	RESERVED_IDS.add("EP");
    	RESERVED_IDS.add("GROUP");
    	RESERVED_IDS.add("SYSTEM");
    }

    protected void preValidate(Session session) {
		setMandatoryError("LDID");
		setMandatoryError("LDSU");
	}

	public void validate(Session session) {
		mustBeUnique(session, "LDID", "ldapConfPage", false);
		// The set lookup is exact and case-sensitive, so "ep" is not caught. The error text starts
		// with the ID that was rejected.
		if (RESERVED_IDS.contains(getValue(session, "LDID"))) {
			m_errors.add(getValue(session, "LDID")+" "+LocalizedMessage.getSimpleMessage("LDAPCONFIGVALIDATOR_ID_RESERVED"));
		}
	}

}
