/*
 * Date-range filter that offers three ways to choose a range: a combo of preset short ranges, a
 * pair of relative-date fields, and a pair of absolute dates, each switched on by a toggle
 * checkbox. The handlers keep the modes exclusive. Choosing a preset or a relative value releases
 * the absolute toggles and copies the computed dates into the absolute fields. Choosing an
 * absolute date or clicking a toggle clears the relative fields and the preset. The shared
 * fireChange flag is switched off while one handler updates other widgets, so their change
 * handlers skip instead of re-entering, and it is switched back on afterwards. Each reported
 * change first refreshes the label that warns when the end date precedes the start date.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.eptypes.HasSetValue;
import com.calretro.pacs.evo.client.eptypes.date.PopupDate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterSingleChoiceCombo;
import com.calretro.pacs.evo.shared.types.filter.FilterSingleChoice;
import com.calretro.pacs.evo.shared.types.filter.date.AbsoluteDateFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDate;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDateFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterDateComplex;
import com.calretro.pacs.evo.shared.types.filter.date.FilterRelativeDate;
import com.calretro.pacs.evo.shared.types.filter.date.FilterRelativeDateFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.RelativeDateFromTo;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.Date;

public class EPFilterDateComplex extends EPFilter<FilterDateComplex> {

	/**
	 * These flags are passed to getAbsoluteDate to ask for the start or the end of a relative
	 * range, and they pick which pair a shared handler serves.
	 */
	private static final boolean FROM = true;
	private static final boolean TO = false;

	private EPFilterSingleChoiceCombo relShortDate;
	private EPFilterRelativeDate relativeFrom;
	private EPFilterRelativeDate relativeTo;

	private EPFilterAbsoluteDateWithCalendarPopup absoluteFrom;
	private EPFilterAbsoluteDateWithCalendarPopup absoluteTo;

	private ImageButtonToggle toggleAbsoluteFrom = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
	private ImageButtonToggle toggleAbsoluteTo = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");

	private Label notification = null;

	/**
	 * Re-entrancy guard: while false, the change handlers for the preset, the relative fields and
	 * the absolute fields do nothing.
	 */
	private boolean fireChange = true;

	public EPFilterDateComplex(ChangeHandler changeFilter) {
		super(changeFilter);

		// Layout: row 0 holds the preset, relative-from, toggle-from and absolute-from; row 1
		// holds relative-to, toggle-to and absolute-to; row 2, column 1 holds the warning label.
		Grid grid = new Grid(3, 4);
                
		// relative short date
		grid.setWidget(0, 0, relShortDate = new EPFilterSingleChoiceCombo(getRelShortDateChangeHandler(), EPFilterDateTime.DATE_ABSTRACTS,-1));
		relShortDate.addStyleName("epserv-RelativeDateComboBox");

		// simple relative date filter from
		String[] texts = new String[] { Messages.INSTANCE.MELLEVEX_IMFILTERDATE_NEWER_YOUNGER_THAN(),
				Messages.INSTANCE.MELLEVEX_IMFILTERDATE_BEYOND() };
		grid.setWidget(0, 1, relativeFrom = new EPFilterRelativeDate(getRelativeChangeHandler(FROM), texts));

		// simple relative date filter to
		texts = new String[] { Messages.INSTANCE.MELLEVEX_IMFILTERDATE_ORDER_THAN(), Messages.INSTANCE.MELLEVEX_IMFILTERDATE_WITHIN() };
		grid.setWidget(1, 1, relativeTo = new EPFilterRelativeDate(getRelativeChangeHandler(TO), texts));
                
		// select absolute date filter from and to
		ClickHandler clickHandler = getToggleClickHandler();
		toggleAbsoluteFrom.addClickHandler(clickHandler);
		toggleAbsoluteTo.addClickHandler(clickHandler);
		grid.setWidget(0, 2, toggleAbsoluteFrom);
		grid.setWidget(1, 2, toggleAbsoluteTo);

		// simple absolute date filter from and to
		grid.setWidget(0, 3, absoluteFrom = new EPFilterAbsoluteDateWithCalendarPopup(getAbsoluteChangeHandler(FROM), null, true, true));
		grid.setWidget(1, 3, absoluteTo = new EPFilterAbsoluteDateWithCalendarPopup(getAbsoluteChangeHandler(TO), null, true, true));
                
		// shown when the 'end date' precedes the 'start date'
		notification = new Label("End date precedes the start date!");
		notification.setStyleName("DateValidationError");
		notification.setVisible(false);
		grid.setWidget(2, 1, notification);

		initWidget(grid);
	}

	private ChangeHandler getRelShortDateChangeHandler() {
		return new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				if (fireChange) {
					fireChange = false;
					String elem = relShortDate.getFilterValue();
					// The "$custom$" entry opens a calendar popup just below the combo, starting
					// on today's date; the filter only changes when the popup calls back through
					// getCustomDateSetValue.
					if ("$custom$".equals(elem)) {
						PopupDate popup = new PopupDate(getCustomDateSetValue());
						popup.setPopupPosition(relShortDate.getAbsoluteLeft(), relShortDate.getAbsoluteTop() + relShortDate.getOffsetHeight());
						popup.setDate(new Date());
						popup.show();
					} else {
						onChangeRelShortDateNotCustomDate(elem);
					}
					fireChange = true;
				}
			}
		};
	}

	private HasSetValue getCustomDateSetValue() {
		return new HasSetValue() {

			@Override
			public void setValue(Date value) {
				// A null pick clears the preset. Otherwise the picked date becomes both the
				// absolute start and end, both toggles go down, and the relative fields are
				// cleared before the change is reported.
				if (value == null) {
					relShortDate.setFilter(null);
				} else {
					FilterAbsoluteDate dateString = new FilterAbsoluteDate(value);
					absoluteFrom.setFilter(dateString);
					toggleAbsoluteFrom.setDown(true);
					absoluteTo.setFilter(dateString);
					toggleAbsoluteTo.setDown(true);
					deselectRelative();
					changeValue();
				}
			}
		};
	}

	@Override
	protected void changeValue() {
		setNotificationVisible();
		super.changeValue();
	}

	private void setNotificationVisible() {
		notification.setVisible(endDatePrecedesTheStartDate());
	}

	private void onChangeRelShortDateNotCustomDate(String elem) {
		changeRelativeDates(new RelativeDateFromTo(elem));
		deselectAbsolute();
		changeValue();
	}

	private void changeRelativeDates(RelativeDateFromTo fromTo) {
		// The fields are crossed: relativeFrom gets the range's "to" part and relativeTo its
		// "from" part, matching how getRelativeFilterData reads them back. Each absolute field
		// mirrors its relative field, using FROM for the start and TO for the end.
		FilterRelativeDate fRel = fromTo == null ? null : fromTo.getTo();
		relativeFrom.setFilter(fRel);
		absoluteFrom.setDate(fRel == null ? null : fRel.getAbsoluteDate(FROM));
		fRel = fromTo == null ? null : fromTo.getFrom();
		relativeTo.setFilter(fRel);
		absoluteTo.setDate(fRel == null ? null : fRel.getAbsoluteDate(TO));
	}

	private ChangeHandler getRelativeChangeHandler(final boolean isFrom) {
		return new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				if (fireChange) {
					fireChange = false;

					FilterRelativeDate fRel = isFrom ? relativeFrom.getFilterData() : relativeTo.getFilterData();
					// Only a non-empty relative value updates the mirrored absolute date and the
					// preset; changeValue still runs when the field is cleared.
					if (fRel != null && !fRel.isNull()) {
						if (isFrom) {
							absoluteFrom.setDate(fRel.getAbsoluteDate(FROM));
						} else {
							absoluteTo.setDate(fRel.getAbsoluteDate(TO));
						}
						// The preset is cleared first, then recomputed from the current relative
						// pair, so the combo shows a preset only when one matches.
						relShortDate.setFilter(null);
						deselectAbsolute();
						setRelShortDate();
					}

					changeValue();
					fireChange = true;
				}
			}
		};
	}

	private ClickHandler getToggleClickHandler() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// This handler does not check fireChange; it only switches it off so that clearing
				// the relative widgets triggers none of their handlers.
				fireChange = false;
				deselectRelative();
				relShortDate.setFilter(null);
				changeValue();
				fireChange = true;
			}
		};
	}

	private ChangeHandler getAbsoluteChangeHandler(final boolean isFrom) {
		return new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				if (fireChange) {
					fireChange = false;

					FilterAbsoluteDate fAbs = isFrom ? absoluteFrom.getFilterData() : absoluteTo.getFilterData();
					// Clearing an absolute date reports no change and leaves its toggle as it is;
					// only a non-empty date presses the toggle and clears the relative side.
					if (fAbs != null && !fAbs.isNull()) {
						if (isFrom) {
							toggleAbsoluteFrom.setDown(true);
						} else {
							toggleAbsoluteTo.setDown(true);
						}
						deselectRelative();
						changeValue();
					}

					fireChange = true;
				}
			}
		};
	}

	private void setRelShortDate() {
		FilterRelativeDateFromTo rel = getRelativeFilterData();
		String relString = rel == null ? null : rel.getFilterValue();
		// A relative value that starts with "0" and is not itself a preset key gets a "+" prefix
		// before it is looked up among the presets.
		if (relString != null && relString.startsWith("0") && !contains(EPFilterDateTime.DATE_ABSTRACTS, relString)) {
			relString = "+" + relString;
		}
		relShortDate.setFilter(new FilterSingleChoice(EPFilterDateTime.DATE_ABSTRACTS, relString));
	}

	private boolean contains(ListItemString[] list, String value) {
		for (ListItemString lis : list) {
			if (value.equals(lis.getKey()))
				return true;
		}
		return false;
	}

	private void deselectAbsolute() {
		toggleAbsoluteFrom.setDown(false);
		toggleAbsoluteTo.setDown(false);
	}

	private void deselectRelative() {
		relativeFrom.deselect();
		relativeTo.deselect();
		relShortDate.setFilter(null);
	}

	@Override
	public void setFilter(FilterDateComplex filterData) {
		// Every widget is reset with fireChange off, so none of the handlers react while the state
		// is rebuilt.
		fireChange = false;
		relativeFrom.setFilter(null);
		relativeTo.setFilter(null);
		absoluteFrom.setFilter(null);
		absoluteTo.setFilter(null);
		deselectAbsolute();

		if (filterData != null) {
			// set simple relative
			FilterRelativeDateFromTo rel = filterData.getRelative();
			if (rel != null)
				changeRelativeDates(rel.getFilterData());

			// set absolute
			FilterRelativeDateFromTo ret = getRelativeFilterData();
			// The absolute part is applied only when the relative part came out empty. Each toggle
			// is pressed exactly when its field then holds a value.
			if (ret == null || ret.isNull()) {
				FilterAbsoluteDate absFrom = null;
				FilterAbsoluteDate absTo = null;

				FilterAbsoluteDateFromTo abs = filterData.getAbsolute();
				if (abs != null) {
					AbsoluteDateFromTo fromTo = abs.getFilterData();
					if (fromTo != null) {
						absFrom = fromTo.getFrom();
						absTo = fromTo.getTo();
					}
				}

				absoluteFrom.setFilter(absFrom);
				toggleAbsoluteFrom.setDown(absoluteFrom.getFilterValue() != null);
				absoluteTo.setFilter(absTo);
				toggleAbsoluteTo.setDown(absoluteTo.getFilterValue() != null);
			}
		}
                
		// set simple short relative date
		setRelShortDate();
		setNotificationVisible();
		fireChange = true;
	}

	// 'start date' can equal 'end date' but cannot be after it
	private boolean endDatePrecedesTheStartDate() {
		// getAbsoluteFilterData counts only dates whose toggle is pressed, so the relative check
		// runs when neither toggle is pressed or both fields are empty.
		final FilterAbsoluteDateFromTo absFromTo = getAbsoluteFilterData();
		if (absFromTo != null) {
			FilterAbsoluteDate absFrom = absFromTo.getFilterData().getFrom();
			FilterAbsoluteDate absTo = absFromTo.getFilterData().getTo();

			// Both absolute dates must be present. For example, a start of 10 March and an end of
			// 9 March gives true, while equal dates give false.
			return !(absFrom != null && absFrom.getDate() != null && absTo != null && absTo.getDate() != null) ? false : absFrom.getDate().after(absTo.getDate());
		} else {
			// check relative date if no absolute date is selected
			FilterRelativeDateFromTo relFromTo = getRelativeFilterData();
			if (relFromTo == null) {
				return false;
			} else {
				FilterRelativeDate relFrom = relFromTo.getFilterData().getFrom();
				FilterRelativeDate relTo = relFromTo.getFilterData().getTo();

				// The relative case needs both parts and compares the start date of relTo with the
				// end date of relFrom.
				return !(relFrom != null && relTo != null) ? false : relTo.getAbsoluteDate(FROM).after(relFrom.getAbsoluteDate(TO));
			}
		}
	}

	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterDateComplex(value));
	}

	private FilterRelativeDateFromTo getRelativeFilterData() {
		// The names are crossed on purpose, to match the swap in changeRelativeDates: "from" is
		// read from relativeTo and "to" from relativeFrom.
		FilterRelativeDate from = relativeTo.getFilterData();
		FilterRelativeDate to = relativeFrom.getFilterData();

		// Null, not an empty range, when neither relative field has a value.
		return from == null && to == null ? null : new FilterRelativeDateFromTo(from, to);
	}

	private FilterAbsoluteDateFromTo getAbsoluteFilterData() {
		// An absolute date counts only while its toggle is pressed; a filled field with its toggle
		// released is ignored.
		FilterAbsoluteDate from = toggleAbsoluteFrom.isDown() ? absoluteFrom.getFilterData() : null;
		FilterAbsoluteDate to = toggleAbsoluteTo.isDown() ? absoluteTo.getFilterData() : null;

		return from == null && to == null ? null : new FilterAbsoluteDateFromTo(from, to);
	}

	@Override
	public FilterDateComplex getFilterData() {
		return new FilterDateComplex(getRelativeFilterData(), getAbsoluteFilterData());
	}

	@Override
	public void setFocus() {
		if (relativeFrom != null)
			relativeFrom.setFocus();
		else if (absoluteFrom != null)
			absoluteFrom.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		relShortDate.setEnabled(enabled);
		relativeFrom.setEnabled(enabled);
		relativeTo.setEnabled(enabled);
		absoluteFrom.setEnabled(enabled);
		absoluteTo.setEnabled(enabled);
		toggleAbsoluteFrom.setEnabled(enabled);
		toggleAbsoluteTo.setEnabled(enabled);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		relShortDate.addFocusHandler(handler);
		relativeFrom.addFocusHandler(handler);
		relativeTo.addFocusHandler(handler);
		absoluteFrom.addFocusHandler(handler);
		absoluteTo.addFocusHandler(handler);
		toggleAbsoluteFrom.addFocusHandler(handler);
		toggleAbsoluteTo.addFocusHandler(handler);
		// The handler is added to all seven child widgets, but their registrations are not kept
		// and the method returns null.
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		relShortDate.addBlurHandler(handler);
		relativeFrom.addBlurHandler(handler);
		relativeTo.addBlurHandler(handler);
		absoluteFrom.addBlurHandler(handler);
		absoluteTo.addBlurHandler(handler);
		toggleAbsoluteFrom.addBlurHandler(handler);
		toggleAbsoluteTo.addBlurHandler(handler);
		return null;
	}
}
