/*
 * Opens the tasks page after two chained server calls: first the domains for the device type, then
 * the user's "default" tasks list. Only when both succeed are the domains registered and the
 * initial filters chosen. The filters come, in priority order, from the place's job IDs, else the
 * place's study, else the default list's own filters. The view receives those filters before it is
 * placed in the container.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.TasksPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.tasks.TasksPresenter;
import com.calretro.pacs.evo.client.pages.tasks.TasksView;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.ArrayList;
import java.util.List;

public class TasksActivity extends BaseActivity implements TasksPresenter {
	private TasksView tasksView;
	private App app;
	private TasksPlace place;

	public TasksActivity(TasksPlace place, TasksView tasksView, App app) {
		this.tasksView = tasksView;
		this.app = app;
		this.place = place;
	}

	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		// 0 - fill domains
		RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(final List<DomainType<?>> result) {
				// 1 - load default list
				RPC.LIST_SERVICE.loadList(ListType.TASKS, "default", app.getSession().getUser().getUserId(), new AsyncCallback<ListElem>() {
					@Override
					public void onSuccess(ListElem defaultList) {

						// 0 - fill domains to context
						for (DomainType<?> dom : result) {
							dom.addToDomain();
						}

						// 1 - create filters
						List<FilterElem> filters = new ArrayList<FilterElem>();

						// add filter from place to filters
						List<String> jobIDs = place.getJobIDs();
						// A non-null job ID list wins even when it is empty. In that case no
						// filter is built, and the study and default-list branches are both
						// skipped, so initFilters gets an empty list.
						if (jobIDs != null) {
							String filter = "";
							for (String id : jobIDs) {
								// Each ID gets a leading separator that the substring below
								// removes, e.g. ["7","9"] gives ";7;9" and then "7;9".
								filter += ";" + id;
							}
							if (filter.length() > 0) {
								filter = filter.substring(1);
								filters.add(new FilterElem("1JID", filter));
								Debug.console("devuser: task act filter:" + filter);
							}
						} else {
							if (!place.getStudy().isEmpty()) {
								// add filter by current study
								filters.add(new FilterElem("SYUI", place.getStudy()));
							} else {
								// or use the filters of the default list
								filters.addAll(defaultList.getFilters());
								// Only this branch records the default list on the view; the
								// job-ID and study branches leave it unset.
								tasksView.setLastList(defaultList);
							}
						}
						tasksView.initFilters(filters);
						// 2 - set widget
						containerWidget.setWidget(tasksView.asWidget());
					}

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}

				});
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}

	@Override
	public String mayStop() {

		// close filter panels before going out of this page
		tasksView.closeFilterPanels();

		// Always null, so this page never holds the user with a prompt.
		return null;
	}

	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	@Override
	public MenuState getMenuState() {
		// Hides the menu for a non-empty study, matching the study-filter case in start, although
		// start ignores the study when job IDs are present.
		if(place != null && place.getStudy() != null && !place.getStudy().isEmpty()){
			return MenuState.HIDDEN;
		}
		return MenuState.VISIBLE;
	}

}
