/*
 * Editable list of CSRFilter rows for one rule, with an add button below the rows panel. The
 * filters list and filtersPanel are updated together on add, delete and load, and every row's
 * delete-button visibility is re-checked afterwards. A user add or delete also calls
 * csrWidget.modify(). addToSetting appends each row, in list order, to a Rule as a Filter.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Filter;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Rule;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.LinkedList;
import java.util.List;

public class CSRFilters extends FlowPanel {
	
	final List<CSRFilter> filters;
	final ImageButton addFilterButton;
	final FlowPanel     filtersPanel;
	final CSRWidget     csrWidget;
	
	public CSRFilters(CSRWidget csrWidget) {
		this.csrWidget = csrWidget;
		
		filters = new LinkedList<>();
		
		filtersPanel = new FlowPanel();
		filtersPanel.setStyleName("CSRFilters");
		add(filtersPanel);

		// Starts with one empty row, whose delete button stays hidden because the count is 1.
		CSRFilter filter = new CSRFilter(this);
		filters.add(filter);
		filter.checkAndShowDeleteButton();
		filtersPanel.add(filter);
		
		addFilterButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_FILTER());
		addFilterButton.addStyleName("CSRAddFilter");
		add(addFilterButton);
		addFilterButton.setVisible(true);
		addFilterButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CSRFilter filter = new CSRFilter(CSRFilters.this);
				filters.add(filter);
				filtersPanel.add(filter);
				// All rows are re-checked, because going from one row to two must also reveal the
				// first row's delete button.
				filters.forEach(f -> f.checkAndShowDeleteButton());
				csrWidget.modify();
			}
		});
		setStyleName("CSRBox");
	}
	int getFilterCount() {
		return filters.size();
	}
	void deleteFilter(CSRFilter filter) {
		filtersPanel.remove(filter);
		filters.remove(filter);
		filters.forEach(f -> f.checkAndShowDeleteButton());
		csrWidget.modify();
	}

	public void initFrom(List<Filter> settingsFilters) {
		// Old rows leave the panel before the list is cleared. An empty settings list therefore
		// leaves no rows at all.
		filters.forEach(f -> filtersPanel.remove(f));
		filters.clear();
		settingsFilters.forEach(f -> {
			CSRFilter filter = new CSRFilter(this);
			filter.initFrom(f);
			filters.add(filter);
			filtersPanel.add(filter);
		});
		filters.forEach(f -> f.checkAndShowDeleteButton());
	}
	void addToSetting(Rule rule) {
		filters.forEach(filter -> rule.addFilter(filter.toSetting()));
	}
	CSRWidget getCsrWidget() {
		return csrWidget;
	}
}
