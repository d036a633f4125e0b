/*
 * Lists the worklists named in a DashletWorklist descriptor as clickable rows inside a scroll
 * panel. Each row shows the list name, a counter and, for lists owned by another user, the owner.
 * Clicking a row navigates to that worklist. The constructor registers with DashboardUpdateAgent a
 * getter that builds UpdateParamsWorklist from the descriptor's current list names, and a callback
 * that writes the returned counter values into the rows by index. For that reason the links list
 * must stay in the same order as the names sent.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.nyui.client.ClientUtils;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.List;

public class DashletWorklistContent extends DashletContent {

	/**
	 * Each row captures its DashletWorklistElement, so a click navigates using that element's
	 * toFQName in the default operating mode.
	 */
	private class LinkElement extends FlowPanel {

		private Label listName;
		private Label counterBox;
		private Label ownerName;

		void fitCaption() {
			ClientUtils.fitText(listName);
		}

		/**
		 * The counter starts blank and only gets text once the update callback delivers a value.
		 */
		void setCounter(int counter) {
			counterBox.setText(String.valueOf(counter));
		}

		LinkElement(String userid, final DashletWorklistElement listName) {
			super();

			setStyleName("worklist-dashlet-row");

			this.listName = new Label(listName.Name());
			this.listName.setStyleName("worklist-dashlet-listname");

			counterBox = new Label();
			counterBox.setStyleName("worklist-dashlet-counterbox");

			addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					app.navigate(
							EPMenuContent.WORKLIST.getPrefix(),
							ListPlace.OperatingMode.DEFAULT.toString(),
							listName.toFQName()
							);
				}
			}, ClickEvent.getType());

			// The owner label is added only when the owner is neither the current user id nor one
			// of the names in ListElem.defNames; it is added before the name, so it appears first
			// in the row.
			if (!userid.equals(listName.Owner()) && !ListElem.defNames.contains(listName.Owner())) {
				ownerName = new Label(listName.Owner());
				ownerName.setStyleName("worklist-dashlet-ownername");
				add(ownerName);
			}

			add(this.listName);

			add(counterBox);
		}
	}

	/**
	 * Applies caption fitting to every row, in the order the rows were built.
	 */
	public void fitCaption() {
		for (int i=0; i<links.size(); i++)
			links.get(i).fitCaption();
	}

	DashletWorklist dashletBase;
	private List<LinkElement> links;
	private ScrollPanel sp;

	public DashletWorklistContent(final App app, DashletWorklist base) {
		super(app, base);
		dashletBase = base;

		List<DashletWorklistElement> names = dashletBase.getListNames();

		links = new ArrayList<LinkElement>();

		sp = new ScrollPanel();

		// Overwrites the descriptor's refresh time with 120 before registering it with the update
		// agent.
		base.setRefreshTime(120);

		// Wheel events stop here only while isScrollVisible reports that the list scrolls;
		// otherwise they propagate and scroll the dashboard.
		sp.addDomHandler(new MouseWheelHandler() {
			public void onMouseWheel(MouseWheelEvent event) {
				if (isScrollVisible(sp)) {
					//prevent dashboard scroll
					event.stopPropagation();
				}
			}
		},
		 MouseWheelEvent.getType());

		FlowPanel fp = new FlowPanel();

		// A null name list leaves both the scroll panel and links empty, so later counter results
		// have no row to fill.
		if(names != null) {
			for (int i=0; i<names.size(); i++) {
				LinkElement le = new LinkElement(app.getSession().getUser().getUserId(), names.get(i));
				links.add(le);
				fp.add(le);
			}
		}

		sp.add(fp);

		this.add(sp);

		// The getter reads getListNames at each call, so the parameters follow the descriptor's
		// current names rather than the ones used to build the rows.
		DashboardUpdateAgent.register(base, new Callable<Void, UpdateParams>() {
			@Override
			public UpdateParams call(Void param) {
				return new UpdateParamsWorklist(dashletBase.getListNames());
			}
		}, new Callback<UpdateResult, Throwable>() {
			@Override
			public void onFailure(Throwable reason) {
			}

			@Override
			public void onSuccess(UpdateResult result) {
				// Value i goes to row i. More values than rows makes links.get throw
				// IndexOutOfBoundsException; fewer values leave the remaining rows unchanged.
				List<Integer> vs = ((UpdateResultWorklist)result).getCounterValues();
				for (int i=0; i<vs.size(); i++)
					links.get(i).setCounter(vs.get(i));
			}
		});
	}

	/**
	 * All content is built in the constructor, so makeString and append add nothing.
	 */
	@Override
	public void makeString() {
	}

	@Override
	public void append() {
	}

	@Override
	public void setSize(int width, int height) {
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

}
