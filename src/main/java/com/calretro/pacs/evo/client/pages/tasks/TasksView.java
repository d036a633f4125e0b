/*
 * Tasks page stacking one TasksViewPerServer per server. The constructor asks the general service
 * for the host ids running taskd; when they arrive it adds a view with a null server id, then one
 * per returned host. initFilters, setLastList and closeFilterPanels forward to the children added
 * so far, so before the reply they do nothing.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.List;

public class TasksView extends LayoutPanel {

	
	/**
	 * Height given to each child view when there is more than one server.
	 */
	public static String VIEWHEIGHT = "500px";
	
	private final FlowPanel m_basePanel = new FlowPanel();
	private List<TasksViewPerServer> m_children = new ArrayList<TasksViewPerServer>();
	
	
	public TasksView(final App app){
		
		setStyleName("page");
		m_basePanel.setStyleName("tasksviewbase");
		add(m_basePanel);
		
		// One task view for this server plus one for each other server running taskd
		RPC.GENERAL_SERVICE.getHostidsWithTaskd(new AsyncCallback<List<String>>(){
			public void onSuccess(List<String> res){
				// Counts this server plus the returned hosts, with a null reply counting as none;
				// two host ids give servernum 3.
				int servernum = 1;
				if(res != null)
					servernum += res.size();					
					
				TasksViewPerServer myself = new TasksViewPerServer(app, null,false);
				// A lone view fills the page; with several, each gets VIEWHEIGHT so they stack in
				// the base panel.
				if(servernum == 1)
					myself.setHeight("100%");
				else
					myself.setHeight(VIEWHEIGHT);
				m_basePanel.add(myself);
				m_children.add(myself);
				
				if(res == null || res.size() == 0)
					Debug.console("jdoe: BUU no reg servers on the farm");
				
				else{
					for(int i =0; i<res.size();i++){
						Debug.console("jdoe: BUU-UJ reg server id:"+res.get(i));
						// Views for other hosts receive that host id and true as the third
						// argument.
						TasksViewPerServer other = new TasksViewPerServer(app, res.get(i), true);
						other.setHeight(VIEWHEIGHT);
						m_basePanel.add(other);
						m_children.add(other);
					}
				}
				
			}
			
			public void onFailure(Throwable caught) {
				// On failure no child views are created.
				NotificationManager.exception(caught);
			}
			
		});
	}
	
	
	
	public void initFilters(List<FilterElem> filterList){
		for(int i = 0; i< m_children.size(); i++){
			m_children.get(i).initFilters(filterList);
		}
	}
	

	public void setLastList(ListElem lastList){
		for (int i=0; i< m_children.size();i++){
			m_children.get(i).setLastList(lastList);
		}
	}



	public void closeFilterPanels() {
		for (int i=0; i<m_children.size();i++){
			FilterPanel filter = m_children.get(i).getFilterPanel(); 
			// getFilterPanel can return null, and those children are skipped.
			if(filter != null)
					filter.closePopups(); 
		}		
	}

}
