/*
 * Popup menu offering a fixed set of columns to filter on; picking one hides the menu and adds an
 * empty filter for that column to the filter panel given at construction. Each entry is a MenuCmd
 * bound to one column id and labeled with the field name DomainColId returns for it.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.FilterPanelContextMenu;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;

public class ContextMenuFilter extends FilterPanelContextMenu{
	
	private BasePanel basePanel;

	
	public abstract class FieldClickCallback {
		public abstract void onClick(String colId);
	}


	
	/**
	 * Column ids offered in the menu, in display order; each becomes one menu item.
	 */
	private String [] filterColIds ={
		"PANM",
		"SYUI",
		"PAID",
		"ACCN",
		"1PPE",
		"1COM",
		"1QUE",
		"1JID"
		};
	
	class MenuCmd implements Command{
		private String colId;
		private FilterPanel filterPanel;
		MenuCmd(FilterPanel fp, String colId){
			filterPanel = fp;  
			this.colId = colId;
		}
		public void execute(){
			// The menu hides first, then a filter for this column with a null value is added.
			hide();
			filterPanel.addEmptyFilter(new FilterElem( colId, null));
		}
		
	}	


	public ContextMenuFilter(FilterPanel fp){
		super(true);
		Resources.INSTANCE.cssColorPicker().ensureInjected();
		FlowPanel base = new FlowPanel();
		Label header = new Label("Add filter");
		MenuBar bar = new MenuBar(true);
		MenuItem item;
		addStyleName("Context-Menu PopupShadow");

		bar.setStyleName("Menu");
		header.addStyleName("Header");
		
		// One MenuItem per column id, all sharing the same filter panel.
		for(String colId:filterColIds ){
			item = new MenuItem(DomainColId.getFieldName(colId),new MenuCmd(fp,colId));
			item.addStyleName("context-MenuItem");
			bar.addItem(item);
		}
		
		base.add(header);
		base.add(bar);
		
		setWidget(base);
		
	}
	
	
	public BasePanel getBasePanel(){
		return basePanel;
	}


	/**
	 * Reports non-empty regardless of its contents.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

}
