/*
 * Maps a message key to its localized text by calling the accessor of the same name on the
 * Messages singleton, so callers such as StateEditor.createAndShowErrorMessage can choose a
 * message by name at runtime. The keys cover popup titles and labels, context menu captions, and
 * validation error texts. An unlisted key logs a console message and returns a fixed fallback
 * string instead of null.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class StateLocalization
{
	/**
	 * Keys must match exactly, including case. A null name makes the string switch throw
	 * NullPointerException, which is why createAndShowErrorMessage checks the name first.
	 */
	public static String lookup(String name)
	{
		switch(name) {
			case "SE_INSERT_BEFORE_POPUP_TITLE":
				return Messages.INSTANCE.SE_INSERT_BEFORE_POPUP_TITLE();
			case "SE_EDIT_POPUP_TITLE":
				return Messages.INSTANCE.SE_EDIT_POPUP_TITLE();
			case "SE_INSERT_POPUP_STATE_NAME_LABEL":
				return Messages.INSTANCE.SE_INSERT_POPUP_STATE_NAME_LABEL();
			case "SE_INSERT_AFTER_POPUP_TITLE":
				return Messages.INSTANCE.SE_INSERT_AFTER_POPUP_TITLE();
			case "SE_DELETE_POPUP_TITLE":
				return Messages.INSTANCE.SE_DELETE_POPUP_TITLE();
			case "SE_CONTEXTITEM_EDIT_MODIFICATION":
				return Messages.INSTANCE.SE_CONTEXTITEM_EDIT_MODIFICATION();
			case "SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION":
				return Messages.INSTANCE.SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION();
			case "SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION":
				return Messages.INSTANCE.SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION();
			case "SE_CONTEXTITEM_DELETE_MODIFICATION":
				return Messages.INSTANCE.SE_CONTEXTITEM_DELETE_MODIFICATION();
			case "SE_EDIT_POPUP_STATE_NAME_LABEL":
				return Messages.INSTANCE.SE_EDIT_POPUP_STATE_NAME_LABEL();
			case "SE_EDIT_POPUP_SFHB":
				return Messages.INSTANCE.SE_EDIT_POPUP_SFHB();
			case "SE_EDIT_POPUP_DFFD":
				return Messages.INSTANCE.SE_EDIT_POPUP_DFFD();
			// Every key from here down names a validation error text, which
			// createAndShowErrorMessage shows with the rejected value appended.
			case "SE_CONTEXT_ERROR_CONTAINS":
				return Messages.INSTANCE.SE_CONTEXT_ERROR_CONTAINS();
			case "SE_ERROR_MIN_NOT_CHANGED":
				return Messages.INSTANCE.SE_ERROR_MIN_NOT_CHANGED();
			case "SE_ERROR_MIN_LIMIT":
				return Messages.INSTANCE.SE_ERROR_MIN_LIMIT();
			case "SE_ERROR_MAX_LIMIT":
				return Messages.INSTANCE.SE_ERROR_MAX_LIMIT();
			case "SE_ERROR_RANGE_SIZE":
				return Messages.INSTANCE.SE_ERROR_RANGE_SIZE();
			case "SE_ERROR_MAX_NOT_CHANGED":
				return Messages.INSTANCE.SE_ERROR_MAX_NOT_CHANGED();
			case "SE_CONTEXT_ERROR_DELETE":
				return Messages.INSTANCE.SE_CONTEXT_ERROR_DELETE();
			case "SE_CONTEXT_ERROR_INSERT_NO_SPACE":
				return Messages.INSTANCE.SE_CONTEXT_ERROR_INSERT_NO_SPACE();
			case "SE_ERROR_MINMAX_NOT_PARSABLE":
				return Messages.INSTANCE.SE_ERROR_MINMAX_NOT_PARSABLE();
			case "SE_CONTEXT_ERROR_EDIT_NO_MODIFY":
				return Messages.INSTANCE.SE_CONTEXT_ERROR_EDIT_NO_MODIFY();
			case "SE_CONTEXT_ERROR_INSERT_BLANK_NAME":
				return Messages.INSTANCE.SE_CONTEXT_ERROR_INSERT_BLANK_NAME();
			default:
				// The default branch has no return, so control leaves the switch and reaches the
				// fallback below.
				Debug.console("Unkown message name:"+name);
		}

		// Fallback text for unknown message names.
		return "olaf";
	}
}
