/*
 * Builds a popup for picking a person-name display format from five name-part combos, each
 * followed by a text box. The format is ten fields joined by newlines, alternating combo value and
 * box text. getPopupContent splits the cell's stored format, or takes the EPTypeSharedPN default
 * when none is stored, loads it through setFormat and adds a sample. The sample is rebuilt after
 * each change. getValue joins all ten fields and returns null when the result matches the joined
 * default. getPopupContent must run before the other methods, which use its widgets.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterSingleChoiceCombo;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class NameStyleChooser extends PopupItemWithButtons {

	/**
	 * Separates the fields both when splitting a stored format and when joining fields back
	 * together.
	 */
	private static final char DIVIDE_CHAR = '\n';
	/**
	 * Each combo offers a blank entry labelled with the localized empty term, then placeholders $0
	 * to $4 with localized labels for family name, first name, middle name, prefix and suffix.
	 */
	private static ListItemString [] NAME_UNITS = {new ListItemString(" ", "<" + Messages.INSTANCE.termEMPTY() + ">"),
	                                               new ListItemString("$0", Messages.INSTANCE.MELVILOR_DICOMSRV_FAMILY_NAME()),
	                                               new ListItemString("$1", Messages.INSTANCE.MELVILOR_DICOMSRV_FIRST_NAME()),
	                                               new ListItemString("$2", Messages.INSTANCE.MELVILOR_DICOMSRV_MIDDLE_NAME()),
	                                               new ListItemString("$3", Messages.INSTANCE.MELVILOR_DICOMSRV_PREFIX()),
	                                               new ListItemString("$4", Messages.INSTANCE.MELVILOR_DICOMSRV_SUFFIX())};
	
	private SampleWidget sampleWidget;
	private FlowPanel panel;
	
	private EPFilterSingleChoiceCombo unit1;
	private EPFilterSingleChoiceCombo unit2;
	private EPFilterSingleChoiceCombo unit3;
	private EPFilterSingleChoiceCombo unit4;
	private EPFilterSingleChoiceCombo unit5;
	private TextBox text1;
	private TextBox text2;
	private TextBox text3;
	private TextBox text4;
	private TextBox text5;
	
	public NameStyleChooser(ContextMenu menu, ContextTypeBaseForCells type) {
		super(menu, type);
	}

	@Override
	public Widget getPopupContent() {
		// The panel is created on the first call only; later calls reuse it.
		if (panel == null) {
			panel = new FlowPanel();
		}
		
		panel.setStyleName("FlexRow");
		
		// Combo changes and keystrokes in any text box both rebuild the sample.
		ChangeHandler changeHandler = new ChangeHandler() {
			public void onChange(ChangeEvent event) { changeWidget(); }
		};
		
		KeyUpHandler keyUpHandler = new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) { changeWidget(); }
		};
		
		panel.add(unit1 = new EPFilterSingleChoiceCombo(changeHandler, NAME_UNITS, 1));
		panel.add(text1 = new TextBox());
		text1.addStyleName("epserv-worklist-popup-filter-DayBox");
		text1.addKeyUpHandler(keyUpHandler);
		panel.add(unit2 = new EPFilterSingleChoiceCombo(changeHandler, NAME_UNITS, 2));
		panel.add(text2 = new TextBox());
		text2.addStyleName("epserv-worklist-popup-filter-DayBox");
		text2.addKeyUpHandler(keyUpHandler);
		panel.add(unit3 = new EPFilterSingleChoiceCombo(changeHandler, NAME_UNITS, 3));
		panel.add(text3 = new TextBox());
		text3.addStyleName("epserv-worklist-popup-filter-DayBox");
		text3.addKeyUpHandler(keyUpHandler);
		panel.add(unit4 = new EPFilterSingleChoiceCombo(changeHandler, NAME_UNITS, 4));
		panel.add(text4 = new TextBox());
		text4.addStyleName("epserv-worklist-popup-filter-DayBox");
		text4.addKeyUpHandler(keyUpHandler);
		panel.add(unit5 = new EPFilterSingleChoiceCombo(changeHandler, NAME_UNITS, 5));
		panel.add(text5 = new TextBox());
		text5.addStyleName("epserv-worklist-popup-filter-DayBox");
		text5.addKeyUpHandler(keyUpHandler);
		
		String style = menu.getCell().getExtraFormat();
		
		// String.split drops trailing empty strings. For example, "$0\n, \n$1\n\n" yields three
		// fields, which fill unit1, text1 and unit2; the remaining widgets keep their freshly
		// built state.
		setFormat(style == null ? EPTypeSharedPN.getNameFormat("") : style.split(DIVIDE_CHAR + ""));
		
		panel.add(sampleWidget = menu.getSampleWidget(getValue()));
		sampleWidget.getSampleStyle().setLineHeight(menu.getHeight(), Style.Unit.PX);
		
		return panel;
	}

    /**
     * Even indices go to combos and odd indices to text boxes. Indices beyond the array length
     * leave their widget unchanged, and a null array changes nothing.
     */
    private void setFormat(String[] format) {
    	if (format != null) {
    		if (format.length > 0) {
    			unit1.setInitFilter(format[0]);
    		}
    		if (format.length > 1) {
    			text1.setText(format[1]);
    		}
    		if (format.length > 2) {
    			unit2.setInitFilter(format[2]);
    		}
    		if (format.length > 3) {
    			text2.setText(format[3]);
    		}
    		if (format.length > 4) {
    			unit3.setInitFilter(format[4]);
    		}
    		if (format.length > 5) {
    			text3.setText(format[5]);
    		}
    		if (format.length > 6) {
    			unit4.setInitFilter(format[6]);
    		}
    		if (format.length > 7) {
    			text4.setText(format[7]);
    		}
    		if (format.length > 8) {
    			unit5.setInitFilter(format[8]);
    		}
    		if (format.length > 9) {
    			text5.setText(format[9]);
    		}
    	}
    }
    
    /**
     * The sample is removed and appended again, so it stays after all the inputs.
     */
    private void changeWidget() {
		panel.remove(sampleWidget);
		panel.add(sampleWidget = menu.getSampleWidget(getValue()));
	}
	
	@Override
	protected String getValue() {
		// Null means "use the default": it is returned when the ten joined fields equal the joined
		// default array.
		String ret = getValueFromArray(getValueArray());
		return ret.equals(getValueFromArray(EPTypeSharedPN.getNameFormat(""))) ? null : ret;
	}
	
	private String[] getValueArray() {
		// The order here must match setFormat, because the joined string is split back by
		// position.
		String[] ret = new String[10];
		ret[0] = unit1.getFilterValue();
		ret[1] = text1.getText();
		ret[2] = unit2.getFilterValue();
		ret[3] = text2.getText();
		ret[4] = unit3.getFilterValue();
		ret[5] = text3.getText();
		ret[6] = unit4.getFilterValue();
		ret[7] = text4.getText();
		ret[8] = unit5.getFilterValue();
		ret[9] = text5.getText();
		return ret;
	}
	
	/**
	 * The result always has ten fields and nine separators, and missing or null entries become
	 * empty. So a short array such as {"$0", " "} becomes "$0", a newline, a space, then eight
	 * more newlines, which lets a short default compare equal to ten widget values. A null array
	 * returns null, which never equals a real value.
	 */
	private String getValueFromArray(String[] array) {
		if (array == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 10; ++i) {
			if (i > 0) {
				sb.append(DIVIDE_CHAR);
			}
			if (array.length > i && array[i] != null) {
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}
	
	@Override
	protected void reset() {
		// Only the widgets covered by the default array are set; the others keep their current
		// values.
		setFormat(EPTypeSharedPN.getNameFormat(""));
		changeWidget();
	}

}
