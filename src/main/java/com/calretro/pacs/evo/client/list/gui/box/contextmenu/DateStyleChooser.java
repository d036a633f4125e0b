/*
 * Builds a popup for picking a cell's date and time display format from three date-unit combos,
 * two separator text boxes and a time combo, and shows a sample that is rebuilt after every
 * change. getPopupContent reads the cell's stored extra format, splits it into date and time parts
 * and loads them through setFormat. getValue puts the fields back together as date, newline, time,
 * and returns null when that equals the domain defaults. reset reloads the defaults.
 * getPopupContent must run first, because changeWidget, getValue and reset use the widgets it
 * creates.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.eptypes.date.EPTypeDA;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterSingleChoiceCombo;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedTM;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class DateStyleChooser extends PopupItemWithButtons {

	/**
	 * Choices offered by each of the three date combos; the first entry is a blank item.
	 */
	private static ListItemString [] DATE_UNITS = {new ListItemString(" ", ""),
	                                               new ListItemString("Y", "YYYY"),
	                                               new ListItemString("y", "yy"),
	                                               new ListItemString("M", "MMM"),
	                                               new ListItemString("m", "mm"),
	                                               new ListItemString("d", "dd")};
	
	/**
	 * Choices for the time combo, the first of them blank.
	 */
	private static ListItemString [] TIME_UNITS = {new ListItemString("", " "),
	                                               new ListItemString("hh:mm", "hh:mm"),
	                                               new ListItemString("hh:mm:ss", "hh:mm:ss")};
	
	private SampleWidget sampleWidget;
	private FlowPanel panel;
	
	private EPFilterSingleChoiceCombo datePart1;
	private EPFilterSingleChoiceCombo datePart2;
	private EPFilterSingleChoiceCombo datePart3;
	private TextBox dateSeparator1;
	private TextBox dateSeparator2;
	private EPFilterSingleChoiceCombo time;
	
	public DateStyleChooser(ContextMenu menu, ContextTypeBaseForCells type) {
		super(menu, type);
	}

	@Override
	public Widget getPopupContent() {
		// The panel is created on the first call only; later calls reuse it.
		if (panel == null) {
			panel = new FlowPanel();
		}
		
		panel.setStyleName("FlexRow");
		
		// Both handlers rebuild the sample, so it follows every combo selection and every
		// keystroke in a separator box.
		ChangeHandler changeHandler = new ChangeHandler() {
			public void onChange(ChangeEvent event) { changeWidget(); }
		};
		
		KeyUpHandler keyUpHandler = new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) { changeWidget(); }
		};
		
		panel.add(datePart1 = new EPFilterSingleChoiceCombo(changeHandler, DATE_UNITS, 1));
		panel.add(dateSeparator1 = new TextBox());
		dateSeparator1.addStyleName("epserv-worklist-popup-filter-DayBox");
		dateSeparator1.addKeyUpHandler(keyUpHandler);
		panel.add(datePart2 = new EPFilterSingleChoiceCombo(changeHandler, DATE_UNITS, 3));
		panel.add(dateSeparator2 = new TextBox());
		dateSeparator2.addStyleName("epserv-worklist-popup-filter-DayBox");
		dateSeparator2.addKeyUpHandler(keyUpHandler);
		panel.add(datePart3 = new EPFilterSingleChoiceCombo(changeHandler, DATE_UNITS, 5));
		panel.add(time = new EPFilterSingleChoiceCombo(changeHandler, TIME_UNITS, 2));
		
		// The stored format holds the date part, then an optional newline and the time part, as
		// getValue writes it. For example, "dd.mm.YYYY\nhh:mm" splits at index 10 into
		// "dd.mm.YYYY" and "hh:mm". A string with no newline is all date, and the time stays null.
		String style = menu.getCell().getExtraFormat();
		String dateFormat = null;
		String timeFormat = null;
		
		if (style != null) {
			int i = style.indexOf('\n');
			dateFormat = i > -1 ? style.substring(0, i) : style;
			if (i > -1) {
				timeFormat = style.substring(i + 1);
			}
		}
		
		// A null part is replaced by its domain default inside setFormat.
		setFormat(dateFormat, timeFormat);
		
		// The sample is built after setFormat so it shows the loaded format; getValue passes null
		// when that format is the default one.
		panel.add(sampleWidget = menu.getSampleWidget(getValue()));
		// Only this first sample gets the menu height as its line height; samples rebuilt by
		// changeWidget are added as returned.
		sampleWidget.getSampleStyle().setLineHeight(menu.getHeight(), Style.Unit.PX);
		
		return panel;
	}

    /**
     * The pieces from divideFormatStr are spread in order: even indices go to the three combos and
     * odd indices to the two separators. A piece that is missing leaves its widget as it was. For
     * example, three pieces set datePart1, dateSeparator1 and datePart2, and leave dateSeparator2
     * and datePart3 untouched.
     */
    private void setFormat(String dateFormat, String timeFormat) {
    	if (dateFormat == null) {
    		dateFormat = getDefaultDateFormat();
    	}
    	if (dateFormat != null) {
    		String[] format = EPTypeDA.divideFormatStr(dateFormat);
    		if (format != null) {
    			if (format.length > 0) {
    				datePart1.setInitFilter(format[0]);
    			}
    			if (format.length > 1) {
    				dateSeparator1.setText(format[1]);
    			}
    			if (format.length > 2) {
    				datePart2.setInitFilter(format[2]);
    			}
    			if (format.length > 3) {
    				dateSeparator2.setText(format[3]);
    			}
    			if (format.length > 4) {
    				datePart3.setInitFilter(format[4]);
    			}
    		}
    	}
    	
    	if (timeFormat == null) {
    		timeFormat = getDefaultTimeFormat();
    	}
    	if (timeFormat != null) {
    		time.setInitFilter(timeFormat);
    	}
    }
    
    /**
     * The default is the format of the shared type of the "DA" domain element, which the cast
     * requires to be an EPTypeSharedDA.
     */
    private String getDefaultDateFormat() {
    	return ((EPTypeSharedDA) DomainColId.getDomainElem("DA").getSharedType()).getFormat();
    }
    
    private String getDefaultTimeFormat() {
    	return ((EPTypeSharedTM) DomainColId.getDomainElem("TM").getSharedType()).getFormat();
    }
    
    /**
     * The old sample is removed and a new one is appended, so the sample stays the panel's last
     * child.
     */
    private void changeWidget() {
		panel.remove(sampleWidget);
		panel.add(sampleWidget = menu.getSampleWidget(getValue()));
	}
	
	@Override
	protected String getValue() {
		// The fields are joined in the same order that setFormat fills them. For example, combos
		// "dd", "mm", "YYYY" with separators "." and time "hh:mm" give "dd.mm.YYYY\nhh:mm".
		StringBuffer sb = new StringBuffer();
		sb.append(datePart1.getFilterValue())
		  .append(dateSeparator1.getText())
		  .append(datePart2.getFilterValue())
		  .append(dateSeparator2.getText())
		  .append(datePart3.getFilterValue())
		  .append('\n')
		  .append(time.getFilterValue());
		String format = sb.toString();
		// Null means "use the defaults": it is returned when the text equals the default date, a
		// newline and the default time.
		return format.equals(getDefaultDateFormat() + "\n" + getDefaultTimeFormat()) ? null : format;
	}
	
	@Override
	protected void reset() {
		// Passing nulls makes setFormat load both defaults before the sample is redrawn.
		setFormat(null, null);
		changeWidget();
	}

}
