/*
 * Plugins admin page: a fixed header with a title and upload button sits above a scroller holding
 * a table of plugins. setData rebuilds the table from a list, with an edit button per row. The
 * upload button and each edit button both open the same PluginsEditPopupView through a new
 * PluginsEditPopupPresenter, shown as a notification. Upload passes an empty file name, while edit
 * passes the plugin's file name, which the form sends as pluginName.
 */
package com.calretro.pacs.evo.client.pages.plugins;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.FlowResizePanel;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class PluginsView extends Composite implements PluginsPresenter.PluginsDisplay {

	/**
	 * Header height in pixels: the header spans 0 to 80 px from the top, and the scroller starts
	 * at 80 px and stretches to the bottom.
	 */
	private final int CONTENT_HEADER_HEIGHT = 80;
	private final LayoutPanel base = new LayoutPanel();
	private final FlowResizePanel contentHolder;
	private final FlowPanel headerContainer;
	private final Scroller contentScroller;
	private final Label headerLabel;
	private final FlowPanel buttonContainer;
	private final App app;
	
	private Grid grid;
	/**
	 * One popup view is reused by every open, and each open resets it to a new form, so only one
	 * upload can be prepared at a time.
	 */
	private PluginsEditPopupView pluginsEditPopupView = new PluginsEditPopupView();
	
    public PluginsView(App app) {
    	//*** Injects resources & refs to display CSS ****//
    	Resources.INSTANCE.cssPlugins().ensureInjected();
    	this.app = app;
    		
        contentScroller = new Scroller();
        contentHolder = new FlowResizePanel();
        headerContainer = new FlowPanel();
        buttonContainer = new FlowPanel();
     
        headerLabel = new Label(Messages.INSTANCE.PLUGINS_TITLE());
        base.setStyleName("PluginsView");
        headerLabel.setStyleName("Caption");
        headerContainer.add(headerLabel);
        headerContainer.setStyleName("ContentHeader");
        buttonContainer.setStyleName("Buttons");
        headerContainer.add(buttonContainer);
        contentScroller.setWidget(contentHolder);

        /*** Add widgets to layoutpanel ***/
        base.add(headerContainer);
        base.add(contentScroller);
        
        /*** Align Header components in the panel ***/
        base.setWidgetLeftRight(headerContainer, 0, Style.Unit.PX, 0, Style.Unit.PX);
        base.setWidgetTopHeight(headerContainer, 0, Style.Unit.PX, CONTENT_HEADER_HEIGHT, Style.Unit.PX);
        
        /*** Align content panel inside the layoutpanel***/
        base.setWidgetTopBottom(contentScroller, CONTENT_HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
        base.setWidgetLeftRight(contentScroller, 0, Style.Unit.PX, 0, Style.Unit.PX);

        /*** Buttons in the header ***/
        ImageButton button;
        buttonContainer.add(button = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.PLUGINS_UPLOAD()).build());
        button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// An empty file name leaves the form's pluginName field empty.
				PluginsEditPopupPresenter editPresenter = new PluginsEditPopupPresenter(pluginsEditPopupView, app, "");
				Notification notif = new Notification(pluginsEditPopupView);
				NotificationManager.notify(notif);
				// onStart runs after the notification is posted; it wires the close and confirm
				// handlers and enables confirming.
				editPresenter.onStart();
			}
        });
        
        /*** Must be called last ***/
        initWidget(base);
    }

	/**
	 * Replaces the table: the first call finds no grid, and later calls remove the old one before
	 * adding the new, so repeated calls never stack tables.
	 */
	public void setData(List<Plugin> data) {
		if (grid!=null) {
			contentHolder.remove(grid);
		}
		// Builds one row per plugin with five columns: an unlabeled edit button, then name, user
		// limit, vendor and IP address.
		grid = ((ObjectListTableBuilder) Builder.ObjectListTable(data)
			.addColumn(new Column<Plugin>("") {
				@Override
				public Widget getWidget(final Plugin object) {
					return Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.PLUGINS_UPDATE())
					.clickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							// The row's file name goes into the upload form's hidden pluginName
							// field.
							PluginsEditPopupPresenter editPresenter = new PluginsEditPopupPresenter(pluginsEditPopupView, app, object.getFileName());
							Notification notif = new Notification(pluginsEditPopupView);
							NotificationManager.notify(notif);
							editPresenter.onStart();
						}
					}).build();
				};
			})
			.addColumn(new Column<Plugin>(Messages.INSTANCE.PLUGINS_NAME()) {
				@Override
				public Widget getWidget(final Plugin object) {
					return new Label(object.getName());
				}
			})
			.addColumn(new Column<Plugin>(Messages.INSTANCE.PLUGINS_LIMIT()) {
				@Override
				public Widget getWidget(final Plugin object) {
					// Appending an empty string turns the limit into text; for example, 5 becomes
					// "5".
					return new Label(object.getMaxUser()+"");
				}
			})
			.addColumn(new Column<Plugin>(Messages.INSTANCE.PLUGINS_VENDOR()) {
				@Override
				public Widget getWidget(final Plugin object) {
					return new Label(object.getVendor());
				}
			})
			.addColumn(new Column<Plugin>(Messages.INSTANCE.PLUGINS_IPADDR()) {
				@Override
				public Widget getWidget(final Plugin object) {
					return new Label(object.getIpaddress());
				}
			}).styleName("ObjectTable"))
			.columnStyle(0, "IconColumn").build();
		contentHolder.add(grid);
	}
}
