/*
 * Makes PIUD required and checks that it is unique, reported against practicePage.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public class DefaultpracticeValidator extends DBValidator {
	protected void preValidate(Session session) {
		setMandatoryError("PIUD");
	}

	public void validate(Session session) {
		mustBeUnique(session, "PIUD", "practicePage", false);
	}
}
