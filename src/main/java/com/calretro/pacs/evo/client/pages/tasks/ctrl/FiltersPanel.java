/*
 * Wraps the shared FilterPanel for the TASKS list under a save-list header and ties it to one
 * TasksViewPerServer. Every filter modification and every initFilters call restarts the owning
 * view's job load through start(). getFilters returns the live filter set that start() sends to
 * the server.
 */
package com.calretro.pacs.evo.client.pages.tasks.ctrl;

import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.evo.client.list.gui.top.ListModifiedHandler;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.pages.tasks.ContextMenuFilter;
import com.calretro.pacs.evo.client.pages.tasks.TasksViewPerServer;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class FiltersPanel extends FlowPanel
{
	/**
	 * Configured for the TASKS list type with the "task" layout; it holds the filters that the job
	 * requests use.
	 */
	private final FilterPanel m_filterContainer = new FilterPanel();
	private ContextMenuFilter m_contextMenu;
	private TasksViewPerServer m_jobList;
	
	public FiltersPanel(final TasksViewPerServer jobList) 
	{
		m_jobList = jobList;
		
		Widget w = new SaveListHeader(jobList, ListType.TASKS, Messages.INSTANCE.EPSERV_WORKLISTPANEL_HEADER());
		getElement().setId("epserv-worklist-toppanel");
		w.setStyleName("epserv-SortCell epserv-ListTitle");
		add(w);
		
		m_filterContainer.setStyleName("FilterContainer");
		m_filterContainer.setListType(ListType.TASKS);
		m_filterContainer.setLayout("task");
		add(m_filterContainer);
		
		m_filterContainer.setListModifiedHandler(new ListModifiedHandler() 
    {
			@Override
			public void onModified() 
			{
				m_jobList.start();
			}
		});
	}

	/**
	 * filterList must not be null, because the for-each loop dereferences it. An empty list clears
	 * all filters and reloads with none.
	 */
	public void initFilters(List<FilterElem> filterList) 
	{
		m_filterContainer.clear();
		for (FilterElem filter : filterList) 
		{
			m_filterContainer.addFilter(filter, false);
		}
		
		// The context menu is created and attached on the first call only; later calls reuse it.
		if (m_contextMenu == null)
		{
			m_contextMenu = new ContextMenuFilter(m_filterContainer);
			m_filterContainer.setContextMenu(m_contextMenu, true);
		}
		
		// Reloads the view's jobs with the filters just installed.
		m_jobList.start();
	}
	
	public List<FilterElem> getFilters() {
		return m_filterContainer.getFilters();
	}

	public FilterPanel getFilterPanel() 
	{
		return m_filterContainer;
	}

}
