package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.List;

/**
 * Text field that rejects any character outside ASCII letters, digits and the extra characters
 * it is given.
 */
public class RegExpTextWidget extends TextWidget {

	private final String extraChars;
	private final String pattern;

	/**
	 * @param extraChars the characters allowed besides letters and digits, e.g. "_-"
	 */
	public RegExpTextWidget(String extraChars) {
		this.extraChars = extraChars;
		StringBuilder escaped = new StringBuilder();
		for (char c : extraChars.toCharArray()) {
			escaped.append('\\').append(c);
		}
		this.pattern = "[a-zA-Z0-9" + escaped + "]*";
	}

	@Override
	public List<String> validate() {
		List<String> result = super.validate();
		if (!getValue().matches(pattern)) {
			result.add(Messages.INSTANCE.INVALID_CHAR_IN_ID(getFieldName(), extraChars));
		}
		return result;
	}
}
