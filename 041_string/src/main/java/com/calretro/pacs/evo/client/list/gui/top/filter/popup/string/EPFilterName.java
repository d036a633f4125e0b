/*
 * Edits a five-part person-name filter with one text box per part: prefix, first, middle, last and
 * suffix. The boxes at even indices (prefix, middle and suffix) start hidden and hold the
 * wildcard. setFilter fills all the boxes and shows the even ones only when one of them carries a
 * real value. Every key release calls changeValue(). getFilterData reads the boxes back and turns
 * empty parts into the wildcard when any part is set.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.string.FilterName;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class EPFilterName extends EPFilter<FilterName> {
	// Prefix, First, Middle, Last, Suffix
	private static final int NAME_PARTS_LENGTH = 5;
	/**
	 * Indexed 0 to 4 in the order of the comment above; the even/odd tests below rely on prefix,
	 * middle and suffix sitting at 0, 2 and 4.
	 */
	private TextBox[] pnWidget = new TextBox[NAME_PARTS_LENGTH];

	/**
	 * Maps a key from the constructor's styles array to its localized label; an unknown key yields
	 * an empty label.
	 */
	private String getLocalizedString(String s) {
		switch (s) {
			case "pref":
				return Messages.INSTANCE.PN_PREFIX();
			case "first":
				return Messages.INSTANCE.PN_FIRSTNAME();
			case "middle":
				return Messages.INSTANCE.PN_MIDDLENAME();
			case "last":
				return Messages.INSTANCE.PN_LASTNAME();
			case "postf":
				return Messages.INSTANCE.PN_SUFIX();
			default:
				return "";
		}
	}

	public EPFilterName(ChangeHandler changeFilter) {
		super(changeFilter);
		FlowPanel panel = new FlowPanel();
		panel.setStyleName("epserv-patient-name");
		panel.addStyleName("FlexRow");
		// One shared handler for all five boxes, so a key release in any box reports a filter
		// change.
		KeyUpHandler handler = new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				changeValue();
			}
		};
		// Each key is both a CSS class name and a lookup key for getLocalizedString; the order
		// must match the part indices.
		final String[] styles = {"pref", "first", "middle", "last", "postf"};
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			final String loc = getLocalizedString(styles[i]);
			pnWidget[i] = new TextBox(loc);
			pnWidget[i].setTitle(loc);
			pnWidget[i].addStyleName("epserv-patient-name");
			pnWidget[i].addStyleName(styles[i]);
			pnWidget[i].addKeyUpHandler(handler);
			panel.add(pnWidget[i]);
			// hide prefix, middle name and suffix and fill them with the wildcard
			if (i % 2 == 0) {
				pnWidget[i].setVisible(false);
				pnWidget[i].setText(Const.FILTER_WILDCARD_STAR);
			}
		}
		initWidget(panel);
	}

	/**
	 * Only null and the empty string count as empty; whitespace and the wildcard do not.
	 */
	protected boolean isEmptyNamePart(String namePart) {
		return namePart == null || "".equals(namePart);
	}

	/**
	 * Prefix, middle name and suffix are shown only if at least one of them
	 * holds a value other than empty or the wildcard
	 * 
	 * @param filterData
	 *            Filter data for names
	 */
	@Override
	public void setFilter(FilterName filterData) {

		boolean fullNameFilter = false;
		String[] parts = filterData == null ? null : filterData.getParts();

		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			// A missing or short parts array is padded with empty strings, so a null filter clears
			// every box.
			String namePart = parts != null && parts.length > i ? parts[i] : "";
			pnWidget[i].setText(namePart);
			// Example: parts {"Dr", "Ann", "", "Lee", ""} set the flag at index 0, so all five
			// boxes are shown; parts {"", "Ann", "", "Lee", ""} leave the even boxes hidden.
			if (i % 2 == 0 && !isEmptyNamePart(namePart) && !Const.FILTER_WILDCARD_STAR.equals(namePart)) {
				fullNameFilter = true;
			}
		}

		// Hidden even boxes may now hold empty text instead of the wildcard; getFilterData
		// restores the wildcard whenever another part is set.
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			if (i % 2 == 0) {
				pnWidget[i].setVisible(fullNameFilter);
			}
		}
	}

	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterName(value));
	}

	// If any part holds a real value, empty parts are replaced by the wildcard
	protected String[] convertV8EmptyToAny(String[] nameParts) {
		// Expects at least NAME_PARTS_LENGTH entries and changes the given array in place.
		// Example: {"", "Ann", "", "", ""} becomes {wildcard, "Ann", wildcard, wildcard,
		// wildcard}, while an all-empty or all-wildcard array comes back unchanged.
		boolean hasRelevantFilter = false;
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			String namePart = nameParts[i];
			if (!isEmptyNamePart(namePart) && !Const.FILTER_WILDCARD_STAR.equals(namePart)) {
				hasRelevantFilter = true;
			}
		}
		if (hasRelevantFilter) {
			for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
				if (isEmptyNamePart(nameParts[i])) {
					nameParts[i] = Const.FILTER_WILDCARD_STAR;
				}
			}
		}
		return nameParts;
	}

	@Override
	public FilterName getFilterData() {
		String[] parts = new String[NAME_PARTS_LENGTH];
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			parts[i] = pnWidget[i].getText();
		}
		// When every box is empty, the parts stay empty rather than becoming wildcards.
		parts = convertV8EmptyToAny(parts);
		return new FilterName(parts);
	}

	@Override
	public void setFocus() {
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			// With the even boxes hidden, the first visible box is the first name at index 1.
			if (pnWidget[i].isVisible()) {
				pnWidget[i].setFocus(true);
				return;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			pnWidget[i].setEnabled(enabled);
		}
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// The handler is added to each box, so it fires whenever focus enters any name part.
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			pnWidget[i].addFocusHandler(handler);
		}
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		for (int i = 0; i < NAME_PARTS_LENGTH; i++) {
			pnWidget[i].addBlurHandler(handler);
		}
		return null;
	}

}
