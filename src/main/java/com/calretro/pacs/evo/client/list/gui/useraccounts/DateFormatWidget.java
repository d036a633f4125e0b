/*
 * Edits a date format as five parts: dropdowns at indices 0, 2 and 4, with text boxes at 1 and 3
 * between them. The value is a String[5] in that order. setDropDowns fills the dropdowns, and
 * dValGroups maps option keys to group numbers, so a group chosen in one dropdown is withheld from
 * the others. m_format holds the last accepted value and is compared with the boxes to detect
 * changes, while m_origFormat keeps the value given to setValue for resetToOriginal. The map from
 * setdValGroups must be set before setDropDowns or any dropdown change, since both read it, and "
 * " means no selection.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DateFormatWidget extends ValueWidget<String[]> {
	/**
	 * The last accepted value, which is the baseline for detecting edits.
	 */
	private String[] m_format;
	private String[] m_origFormat = null;
	private final DropDown<String> first;
	private final TextBox second;
	private final DropDown<String> third;
	private final TextBox fourth;
	private final DropDown<String> fifth;
	private KeyValueList<String, String> dropDownItems;
	private Widget[] boxes;
	private HashMap<String, Integer> dValGroups; // groups of d values  (dd , d , dat , da ,  ), in addition there are d values which has no group

	public DateFormatWidget() {
		final FlowPanel base = new FlowPanel();
		final FlowPanel boxContainer = new FlowPanel();
		boxContainer.setStyleName("Container");

		first = new DropDown<String>();
		third = new DropDown<String>();
		fifth = new DropDown<String>();
		second = new TextBox();
		fourth = new TextBox();

		/* Figyeljuk a dropdown ertekvaltozasat, es ha valtozik, akkor korrigaljuk a tobbi dropdown-t, hogy ne szerepeljen benne, ami mar a valaszott listaban szerepel */
		final ValueChangeHandler<String> wch2 = new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				Debug.console("alex: DATE valuechange");
				// Comparing with m_format shows which dropdown changed, and only the even indices
				// hold dropdowns.
				String[] selectedValues = getValue();
				if (!Arrays.asList(selectedValues).equals(Arrays.asList(m_format))) {
					// megvizsgaljuk, hogy mi valtozott?
					Debug.console("alex: DATE not equals");
					for (int i = 0; i < boxes.length; i = i + 2) {
						if (!selectedValues[i].equals(m_format[i])) {
							Debug.console("alex: valuechange old selected:" + m_format[i] + ", new selected:" + selectedValues[i]);
							String newVal = selectedValues[i];
							String oldVal = m_format[i];
							
							// makes a list of elements to add to others if older value exist
							List<String> addLabel = new ArrayList<String>();
							List<String> addValue = new ArrayList<String>();
							
							// The options of the old value's group are queued to go back into the
							// other dropdowns, because that group is now free.
							if (!" ".equals(oldVal)) {
								Integer myGroup = dValGroups.get(oldVal);
								if (myGroup != null) { // if he belongs to an d element group
									for (SimpleEntry<String, String> item : dropDownItems) { // include all values which belongs to the same group
										if (myGroup == dValGroups.get(item.getKey())) {
											addLabel.add(item.getValue());
											addValue.add(oldVal);
										}
									}
								}
							}
							
							// makes list the elements to remove from others if new exist
							List<String> removeLabel = new ArrayList<String>();
							// The options of the new value's group are queued for removal from the
							// other dropdowns, matched by label.
							if (!" ".equals(newVal)) {
								Integer myGroup = dValGroups.get(newVal);
								if (myGroup != null) { // if he belongs to an d element group
									for (SimpleEntry<String, String> item : dropDownItems) { // include all values which belongs to the same group
										if (myGroup == dValGroups.get(item.getKey())) {
											removeLabel.add(item.getValue());
										}
									}
								}
							}
							if (addLabel.size() >0 || removeLabel.size() > 0) {
								// Adds run before removals, so when the old and new values share a
								// group, the labels are added and then removed again. The other
								// dropdowns end up unchanged.
								for (int j = 0; j < boxes.length; j = j + 2) { // adding and removing list items in the other listboxes
									if (j != i) {
										if (boxes[j] instanceof DropDown) {
											final DropDown<String> drop = (DropDown<String>) boxes[j];
											for (int k = 0; k < addLabel.size(); k++) {
												drop.add(addLabel.get(k), addValue.get(k));
												Debug.console("alex: added option for box " + j + " :" + addLabel.get(k) + ", " + addValue.get(k));
											}
											for (int k = 0; k < removeLabel.size(); k++) {
												drop.remove(removeLabel.get(k));
												Debug.console("alex: removed option for box " + j + " :" + removeLabel.get(k));
											}
										}
									}
								}
							}
						}
					}
					// The new selection becomes the baseline only after listeners are told, so the
					// next change is compared with it.
					clearDirty();
					ModifiedEvent.fire(DateFormatWidget.this);
					m_format = selectedValues;
				}
			}
		};

		// Text edits only report a modification. They neither adjust options nor update m_format.
		final KeyUpHandler kh = new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (!Arrays.asList(getValue()).equals(Arrays.asList(m_format))) {
					ModifiedEvent.fire(DateFormatWidget.this);
				}
			}
		};

		// This order fixes the index layout that getValue, setValue and setDropDowns rely on.
		boxes = new Widget[] { first, second, third, fourth, fifth };
		for (int i = 0; i < boxes.length; i++) {
			boxContainer.add(boxes[i]);
			if (boxes[i] instanceof DropDown<?>) {
				((DropDown<String>) boxes[i]).addValueChangeHandler(wch2);
			} else if (boxes[i] instanceof TextBox) {
				((TextBox) boxes[i]).addKeyUpHandler(kh);
			}
		}

		base.add(boxContainer);
		initWidget(base);
		this.addStyleName("NameFormatEditor");
	}

	@Override
	public void setValue(final String... values) {
		// values needs at least five entries, one per box. The original keeps the same array
		// reference.
		m_format = values;
		m_origFormat = m_format;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] == null) {
				break;
			} else {
				if (boxes[i] instanceof DropDown<?>) {
					((DropDown<String>) boxes[i]).setSelectedByValue(m_format[i], false);
				} else if (boxes[i] instanceof TextBox) {
					((TextBox) boxes[i]).setText(m_format[i]);
				}
			}
		}
	}

	@Override
	public String[] getValue() {
		// Even indices are read as dropdown values and odd indices as text.
		final String[] result = new String[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			result[i] = (i % 2 == 0) ? ((DropDown<String>) boxes[i]).getSelected().value : ((TextBox) boxes[i]).getText();
		}
		return result;
	}

	/**
	 * Rebuilds each dropdown from dropDowns and leaves out any key whose group is already selected
	 * in another dropdown. For example, with groups {dd:1, d:1} and values[2]="dd", dropdowns 0
	 * and 4 lose both dd and d, while dropdown 2 keeps them.
	 */
	public void setDropDowns(final KeyValueList<String, String> dropDowns, final String... values) {
		m_format = values;
		dropDownItems = dropDowns;
		for (int i = 0; i < boxes.length; i = i + 2) {
			if (boxes[i] instanceof DropDown<?>) {
				final DropDown<String> drop = (DropDown<String>) boxes[i];
				drop.clear();
				for (SimpleEntry<String, String> item : dropDowns) {
					String key = item.getKey();
					boolean add = true;
					
					Integer myGroup = dValGroups.get(key);
					if (myGroup != null) {
						for (int j = 0; j < boxes.length; j = j + 2) {
							if (i != j) {
								if (!" ".equals(m_format[j]) && myGroup == dValGroups.get(m_format[j])) {
									add = false;
								}
							}
						}
					}
					if (add) {
						drop.add(item.getValue(), key);
					}
				}
			}
		}
	}

	@Override
	public boolean isEmpty() {
		// The widget never counts as empty.
		return false;
	}

	@Override
	public void resetToOriginal() {
		super.resetToOriginal();
		if (m_origFormat == null) {
			Debug.console("alex: resettooriginal, m_origFormat is null");
		} else {
			Debug.console("alex: resettooriginal, m_origFormat is: " + m_origFormat);
			// The options are rebuilt first, so that each original selection exists in its
			// dropdown before setValue selects it.
			setDropDowns(dropDownItems, m_origFormat);
			setValue(m_origFormat);
		}
	}

	@Override
	public void setAsOriginal() {
		// The current boxes become the new baseline, while m_origFormat stays unchanged.
		clearDirty();
		m_format = getValue();
	}

	@Override
	public HandlerRegistration addFocusHandler(final FocusHandler handler) {
		// The handler is attached to every box that supports it.
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] instanceof HasFocusHandlers) {
				((HasFocusHandlers) boxes[i]).addFocusHandler(handler);
			}
		}
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(final BlurHandler handler) {
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] instanceof HasBlurHandlers) {
				((HasBlurHandlers) boxes[i]).addBlurHandler(handler);
			}
		}
		return null;
	}

	public HashMap<String, Integer> getdValGroups() {
		return dValGroups;
	}

	public void setdValGroups(HashMap<String, Integer> dValGroups) {
		this.dValGroups = dValGroups;
	}
}
