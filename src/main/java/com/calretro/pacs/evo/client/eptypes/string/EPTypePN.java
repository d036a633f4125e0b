/*
 * Person-name column type whose values are parts joined by '^'. It picks either a name-aware
 * filter or a plain name search from the shared type and an inherited setting. It edits values
 * through a NameWidget, adds a name item to the context menu, and treats an all-empty name as no
 * value when checking for changes.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeName;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterCustomSelect;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.string.EPFilterPN;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NameWidget;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedStringOrName;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class EPTypePN extends EPTypeString {

	private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;

	public EPTypePN(EPTypeShared sharedType, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
		super(sharedType);
		this.usePersonNameFilter = usePersonNameFilter;
	}

	@Override
	public EPFilter<?> getFilter(ChangeHandler changeFilter) {
		// The plain search is used for EPTypeSharedStringOrName or when the effective setting is
		// FALSE. The setting is read only when the first test fails, and calling equals on the
		// constant sends a null effective value to EPFilterPN.
		if ((getSharedType() instanceof EPTypeSharedStringOrName) || UsePersonNameFilterEnum.FALSE.equals(usePersonNameFilter.getEffectiveValue())) {
			return new EPFilterCustomSelect(null, EPFilterCustomSelect.MODE.SEARCHNAME, changeFilter, usePersonNameFilter);
		}
		return new EPFilterPN(changeFilter, usePersonNameFilter);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		editWidget = new NameWidget();
		((NameWidget) editWidget).setComposedUserName(value);
		return editWidget;
	}

	@Override
	public String getEditValue() {
		return ((NameWidget) editWidget).getComposedUserName();
	}

	/**
	 * Joins the parts with '^'. When EPTypeSharedPN.isSwap() is true, the first and fourth parts
	 * trade places: {a,b,c,d,e} gives "d^b^c^a^e" instead of "a^b^c^d^e".
	 */
	public static String getComposedName(String[] parts) {
		StringBuffer sb = new StringBuffer();
		int j;
		for (int i = 0; i < parts.length; i++) {
			j = i;
			if (EPTypeSharedPN.isSwap()) {
				switch (i) {
					case 0:
						j = 3;
						break;
					case 3:
						j = 0;
						break;
				}
			}
			if (i > 0) {
				sb.append('^');
			}
			sb.append(parts[j]);
		}
		return sb.toString();
	}

	@Override
	public boolean isChanged() {
		// Null and "^^^^", the result of joining five empty parts, both count as empty, so a blank
		// old value and a blank edit compare as equal.
		String sOld = oldValue != null && !"^^^^".equals(oldValue) ? oldValue : "";
		String sNew = getEditValue();
		if (sNew == null || "^^^^".equals(sNew)) {
			sNew = "";
		}
		return !sOld.equals(sNew);
	}

	@Override
	public List<ContextTypeBaseForCells> getContextItems() {
		List<ContextTypeBaseForCells> list = super.getContextItems();
		// A null list from the parent is replaced, so the name item is added in every case.
		if (list == null) {
			list = new ArrayList<>();
		}
		list.add(new ContextTypeName());

		return list;
	}

	@Override
	public String getSample() {
		return "Smith^John^J^Mr^Jr";
	}

	@Override
	public String getDefHeaderFilterValue() {
		return "^^*^*^*";
	}
}
