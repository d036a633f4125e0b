package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.Set;

/**
 * Form field that selects a user or group from a database-backed dropdown; its value is the
 * selected item's id, not the label.
 */
public class UserNameDropDownWidget extends ValueWidget<String> {

	private final UserNameFromDbDropdown dropDown;

	/**
	 * Id taken as the unmodified value; a selection with a different id fires ModifiedEvent, and
	 * resetToOriginal reloads this id.
	 */
	private String singleOriginalValue;

	/**
	 * Constructs an empty list box.
	 */
	public UserNameDropDownWidget() {
		this((String) null);
	}

	/**
	 * Creates a drop-down list box with a single item selectable at a time.
	 *
	 * @param defaultText
	 *            the text to be shown prior to a selection input
	 */
	public UserNameDropDownWidget(final String defaultText) {
		this(new UserNameFromDbDropdown(), defaultText);
	}

	/**
	 * Creates a drop-down list box with a single item selectable at a time.
	 *
	 * @param dropdown
	 *            to replace the default list box element with a custom element
	 *            in place
	 */
	public UserNameDropDownWidget(final UserNameFromDbDropdown dropdown) {
		this(dropdown, null);
	}

	/**
	 * Creates a drop-down list box with a single item selectable at a time.
	 *
	 * @param dropdown
	 *            to replace the default list box element with a custom element
	 *            in place
	 * @param defaultText
	 *            the text to be shown prior to a selection input
	 */
	public UserNameDropDownWidget(final UserNameFromDbDropdown dropdown, final String defaultText) {
		dropDown = dropdown;

		dropDown.setDefaultText(defaultText);
		dropDown.addValueChangeHandler(new ValueChangeHandler<UserGroupName>() {

			@Override
			public void onValueChange(final ValueChangeEvent<UserGroupName> event) {
				// Only a change to an id other than the original counts as a modification, so
				// reselecting the original item fires nothing.
				if (!event.getValue().getId().equals(singleOriginalValue)) {
					ModifiedEvent.fire(UserNameDropDownWidget.this, new ModifiedEvent());
				}
			}
		});

		initWidget(dropDown);
	}

	/**
	 * Clears the content of the dropdown.
	 */
	public void clear() {
		dropDown.clearContent();
	}

	/**
	 * Adds an entry to the dropdown.
	 *
	 * @param label
	 *            the label of the entry
	 * @param value
	 *            the value of the entry
	 */
	public void addEntry(final String label, final UserGroupName value) {
		dropDown.add(label, value);
	}

	@Override
	public void setAsOriginal() {
		super.clearDirty();
		// Captures the current selection's id, or null when nothing is selected, as the new
		// baseline for modification checks.
		singleOriginalValue = getValue();
	}

	@Override
	public void resetToOriginal() {
		super.resetToOriginal();
		// Reloads the dropdown content as well as reselecting, so the list is fetched again on
		// every reset.
		initializeAndSet(singleOriginalValue);
	}

	/**
	 * Adds a {@link FocusEvent} handler.
	 *
	 * @param handler
	 *            the focus handler
	 * @return {@link HandlerRegistration} used to remove the handler
	 */
	@Override
	public HandlerRegistration addFocusHandler(final FocusHandler handler) {
		return dropDown.addFocusHandler(handler);
	}

	/**
	 * Adds a {@link BlurEvent} handler.
	 *
	 * @param handler
	 *            the blur handler
	 * @return {@link HandlerRegistration} used to remove the handler
	 */
	@Override
	public HandlerRegistration addBlurHandler(final BlurHandler handler) {
		return dropDown.addBlurHandler(handler);
	}

	/**
	 * Returns the id of the currently selected item, or null if no value is
	 * selected.
	 */
	@Override
	public String getValue() {
		final UserGroupName userName = dropDown.getValue();
		if (userName == null) {
			return null;
		}
		// Reads the dropdown again rather than reusing userName; both reads must return the same
		// item for the null check above to hold.
		return dropDown.getValue().getId();
	}

	@Override
	public void setValue(final String value) {
		// Setting a value also moves the baseline, so a programmatic set never counts as a user
		// modification.
		singleOriginalValue = value;
		dropDown.setValue(value);
	}

	@Override
	public boolean isEmpty() {
		// Empty when there are no items, no selection, or the selected entry carries a null value,
		// such as a default-text placeholder.
		return dropDown.getItemCount() == 0 || dropDown.getSelected() == null || dropDown.getSelected().value == null;
	}

	/**
	 * Returns the label of the currently selected option.
	 */
	public String getSelectedLabel() {
		// Assumes a selection exists; with nothing selected this dereferences null.
		return dropDown.getSelected().label;
	}

	/**
	 * Loads the content into the dropdown.
	 * <p>
	 * Call this method once during startup in order to get the initial load -
	 * otherwise the dropdown will be empty
	 * </p>
	 */
	public void initialize() {
		dropDown.initialize();
	}

	/**
	 * Loads the content into the dropdown and sets the selected value.
	 * <p>
	 * Call this method once during startup in order to get the initial load -
	 * otherwise the dropdown will be empty
	 * </p>
	 */
	public void initializeAndSet(final String value) {
		singleOriginalValue = value;
		dropDown.initializeAndSet(value);
	}

	/**
	 * Loads the content into the dropdown and sets the selected value,
	 * optionally falling back to the default value.
	 */
	public void initializeAndSet(final String value, final boolean setDefaultValue) {
		singleOriginalValue = value;
		dropDown.initializeAndSet(value, setDefaultValue);
	}

	/**
	 * Configure this dropdown menu to ignore the given set of items. If
	 * refresh is true, the data is refreshed right away.
	 */
	public void setIgnoreItems(final Set<UserGroupName> items, final boolean refresh) {
		dropDown.setIgnoreItems(items, refresh);
	}

	public Set<UserGroupName> getIgnoreItems() {
		return dropDown.getIgnoreItems();
	}

	/**
	 * Configure this dropdown menu to include an additional set of items. If
	 * refresh is true, the data is refreshed right away.
	 */
	public void setExtraItems(final Set<UserGroupName> items, final boolean refresh) {
		dropDown.setExtraItems(items, refresh);
	}

	public Set<UserGroupName> getExtraItems() {
		return dropDown.getExtraItems();
	}

	@Override
	public void setReadOnly(final boolean readOnly) {
		super.setReadOnly(readOnly);
		// Read-only disables the inner dropdown in addition to the style and button handling done
		// by the base class.
		dropDown.setEnabled(!readOnly);
	}

}
