/*
 * Checks a CallbackHookRecord and returns every problem it finds as a set of constants; an empty
 * set means all four checks passed. Each field is checked on its own, so one record can yield
 * several flags, for example ID_EMPTY and URL_INVALID together.
 */
package com.calretro.pacs.modules.gwt.descriptors.callbackhook;

import com.calretro.pacs.modules.gwt.descriptors.FieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;

import java.util.EnumSet;

public enum CallbackHookFieldValidator {

	/**
	 * validate never adds this constant or ID_NOTEXISTS.
	 */
	ID_EXISTS,
	ID_NOTEXISTS,
	ID_EMPTY,
	ID_INVALID,
	URL_EMPTY,
	URL_INVALID,
	ACTION_EMPTY,
	FIELD_EMPTY;

	public static EnumSet<CallbackHookFieldValidator> validate(CallbackHookRecord record) {
		EnumSet<CallbackHookFieldValidator> result = EnumSet.noneOf(CallbackHookFieldValidator.class);

		// A name of only whitespace counts as empty, and the id format check runs only on names
		// that are not blank.
		if (record.getName() == null || record.getName().trim().isEmpty()) {
			result.add(CallbackHookFieldValidator.ID_EMPTY);
		} else if (!FieldValidator.isValidId(record.getName())) {
			result.add(CallbackHookFieldValidator.ID_INVALID);
		}

		if (record.getUrl() == null || record.getUrl().trim().isEmpty()) {
			result.add(CallbackHookFieldValidator.URL_EMPTY);
		} else if(!(record.getUrl().startsWith("file:///") || record.getUrl().startsWith("http:") || record.getUrl().startsWith("https:"))) {
			result.add(CallbackHookFieldValidator.URL_INVALID);
		}

		if (record.getTriggerActions() == null || record.getTriggerActions().size() == 0) {
			result.add(CallbackHookFieldValidator.ACTION_EMPTY);
		}

		if (record.getNotificationFields() == null || record.getNotificationFields().size() == 0) {
			result.add(CallbackHookFieldValidator.FIELD_EMPTY);
		}

		return result;
	}

}
