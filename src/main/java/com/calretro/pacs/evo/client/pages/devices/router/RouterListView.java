/*
 * Shows routers as a table under a "Routers" heading: each row has delete, edit and ping icon
 * buttons, followed by ID, name and status labels. The presenter supplies a
 * RouterOperationHandler, and the row buttons pass their own router to it. refreshList fetches the
 * list again through the general RPC service and feeds it to setRouters. setRouters swaps the old
 * grid for a new one, so it can be called any number of times. The add button is created disabled
 * in the header's button container and is handed to the presenter as a click source.
 */
package com.calretro.pacs.evo.client.pages.devices.router;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.devices.BaseContent;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class RouterListView extends BaseContent implements RouterPresenter.Display {

	/**
	 * The table currently on the page, kept so the next setRouters call can remove it first; null
	 * until the first non-null list arrives.
	 */
	private Grid grid = null;
	/**
	 * Set by the presenter; until then every row-button click is ignored.
	 */
	private RouterOperationHandler handler = null;
	private ImageButton addButton;
	private App app;
	private Label m_maxconn = null;

	public RouterListView(App app) {
		super("Routers");
		this.app = app;

		// The assignment inside the add call keeps the button reference that getAddRouterHandler
		// returns.
		getButtonContainer().add(
				addButton = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.ALT_TEXT_ADD_NEW_ROUTER()).build());
		addButton.setEnabled(false);
	}

	@Override
	public void setRouters(List<Router> routers) {
		// Removing the previous table first stops repeated refreshes from stacking several tables
		// on the page.
		if (null != grid) {
			remove(grid);
		}

		// A null list, which is what both RPC failure paths pass, ends with no table shown.
		if (routers != null) {
			addButton.removeFromParent();
		} else {
			addButton.removeFromParent();
			return;
		}

		// The builder makes one row per router, with columns in this order: delete, edit, ping,
		// ID, name, status. Column indexes 0 and 1 get the icon-column style.
		grid = Builder.ObjectListTable(routers).addColumn(new Column<Router>("") {
			@Override
			public Widget getWidget(final Router router) {
				// Each row gets a new button that captures that row's router, so a click acts on
				// that row only.
				ImageButton deleteButton = buildDeleteButton(router);
				deleteButton.setEnabled(true);
				return deleteButton;
			}
		}).addColumn(new Column<Router>("") {
			@Override
			public Widget getWidget(final Router router) {
				ImageButton button = buildEditButton(router);
				button.setEnabled(false);
				return button;
			}
		}).addColumn(new Column<Router>("") {
			@Override
			public Widget getWidget(final Router router) {
				ImageButton button = buildPingButton(router);
				button.setEnabled(false);
				return button;
			}
		}).addColumn(new Column<Router>("ID") {
			@Override
			public Widget getWidget(Router obj) {
				return new Label(obj.getRouterId());
			}
		}).addColumn(new Column<Router>("Router Name") {
			@Override
			public Widget getWidget(Router obj) {
				return new Label(obj.getRouterName());
			}
		}).addColumn(new Column<Router>("Router Status") {
			@Override
			public Widget getWidget(Router obj) {
				return new Label(obj.getRouterStatus());
			}
		}).styleName("ObjectTable").columnStyle(0, "IconColumn")
				.columnStyle(1, "IconColumn").build();

		add(grid);
	}

	@Override
	public void setRouterOperationHandler(RouterOperationHandler handler) {
		this.handler = handler;
	}

	@Override
	public HasClickHandlers getAddRouterHandler() {
		return addButton;
	}

	@Override
	public void refreshList() {
		// The call is asynchronous, so the table changes only when the callback runs. On failure
		// the table is cleared through setRouters(null).
		RPC.GENERAL_SERVICE.getRouters(new AsyncCallback<List<Router>>() {
			@Override
			public void onSuccess(List<Router> result) {
				setRouters(result);
			}

			@Override
			public void onFailure(Throwable caught) {
				setRouters(null);
			}
		});
	}

	/**
	 * Built with the confirmation builder. The click forwards the captured router to
	 * onRouterDelete, and the null check covers clicks that arrive before a handler is set.
	 */
	private ImageButton buildDeleteButton(final Router router) {
		return Builder.ImageButtonConfirmation(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE())
				.actionDescription(Messages.INSTANCE.DEVICES_DELETE_TOOLTIP()).clickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						if (null != handler) {
							handler.onRouterDelete(router);
						}
					}
				}).build();
	}

	/**
	 * The click forwards the captured router to onRouterEdit, and is ignored while no handler is
	 * set.
	 */
	private ImageButton buildEditButton(final Router router) {
		return Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.BUTTON_EDIT()).clickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (null != handler) {
					handler.onRouterEdit(router);
				}
			}
		}).build();
	}

	private ImageButton buildPingButton(final Router router) {
		return Builder.ImageButton(ImageButtonType.PING, Messages.INSTANCE.BUTTON_PING()).clickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (null != handler) {
					// TODO - Ping the corresponding router
				}
			}
		}).build();
	}
}
