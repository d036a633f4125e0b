/*
 * Validator that accepts everything: every hook is empty, values are never looked up and no
 * errors, warnings or logs are produced.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.LayoutDataSource;

public class DefaultValidator extends Validator {

	public String getValue(Session session, String field) {
		// Returns null for every field, since no record stands behind this validator.
		return null;
	}

	protected boolean doErrors(Session session, LayoutDataSource dataSource, MessageList errorMsgs, String editURL) {
		// Returns true without looking at errorMsgs or the data source.
		return true;
	}

	protected void doWarnings(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String editURL, String saveAnywayURL) {
	}

	protected void noWarnings(Session session, LayoutDataSource dataSource, String layoutType) {
	}

	protected void makeLogs(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String layoutType, String messageType) {
	}

	protected void preValidate(Session session) {
	}

	protected void validate(Session session) {
	}

	protected void deleteValidate() {
	}

	protected void doDeleteWarnings(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String deleteAnywayURL) {
	}

}
