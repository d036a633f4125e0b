/*
 * A messaging user and group picker: it loads matches through RPC.MESSAGING_SERVICE.getUsersGroups
 * and passes the chosen UserGroupName to a MessagingTargetInterface. The add method builds one
 * Label per result and stores its ListItem in content under the label text. A click on an item or
 * a call to selectRow forwards the item's value through setSelected. By default the search field
 * uses the URL box style; dashletEditorStyle swaps in TextInput.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessagingTargetInterface;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class MessagingRecipientDropDown extends UserNameFromDbDropdown {

	/**
	 * When null, selections are not forwarded anywhere, and the first real item added becomes the
	 * displayed value.
	 */
	private MessagingTargetInterface targetList = null;

	public void dashletEditorStyle() {
		searchField.removeStyleName("epserv-WebpageDashlet-UrlBox");
		searchField.setStyleName("TextInput");
	}

	public MessagingRecipientDropDown(MessagingTargetInterface targetPanel,
			String fixedTitle) {
		super(fixedTitle, true);

		targetList = targetPanel;

		setHeight("32px !important");

		searchField.setStyleName("epserv-WebpageDashlet-UrlBox");
		searchField.getElement().getStyle().setPaddingLeft(3, Style.Unit.PX);
		dropArrow.getElement().getStyle().setProperty("backgroundPosition", "-4px -6px");
	}

	/**
	 * Add an item to the drop down.
	 *
	 * @param label label of the item.
	 * @param value user to be added to the drop down list.
	 */
	@Override
	public void add(String label, final UserGroupName value) {

		// The ListItem is built for every label, but only non-null labels get a value and click
		// handlers.
		DropDown.ListItem listItem = new DropDown.ListItem(this);
		final Label visualItem = new Label(label);

		contentPanel.add(visualItem);
		// A null label makes a separator line keyed "Empty-0", "Empty-1" and so on, so several
		// separators get distinct keys in content.
		if (label == null) {
			visualItem.addStyleName("EmptyLine");
			listItem.visualItem = visualItem;
			listItem.label = "Empty-" + emptyLineNum++;
		} else {
			visualItem.addStyleName("Item");
			visualItem.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The popup is hidden before the value is forwarded, so the drop-down is
					// closed whatever the target does with it.
					popupPanel.hide(); // hide drop down content.
					setSelected(value);
				}
			});

			// Moves the Hover class from the previous row to this one and records its element in
			// selectedRow, which selectRow later matches against.
			visualItem.addMouseOverHandler(new MouseOverHandler() {
				@Override
				public void onMouseOver(MouseOverEvent event) {
					if (selectedRow != null)
						selectedRow.removeClassName("Hover");
					((Widget) event.getSource()).addStyleName("Hover");
					selectedRow = ((Widget) event.getSource()).getElement();
				}
			});

			listItem.label = label;
			listItem.visualItem = visualItem;
			listItem.value = value;


			// if no value selected, select first element
			if (content.isEmpty() && targetList == null) {
				setActualLabel(label);
				actLabel.removeStyleName("empty");
				actItem = listItem;
			}
		}

		content.add(listItem.label, listItem);
	}

	/**
	 * Refresh drop down values (update content with new value).
	 * Update is done asynchronously - item is added to the content after receiving result.
	 *
	 * @param filterText typed filter text
	 */
	@Override
	protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue) {

		// ignoreItems is copied into a new list for the request. Failures go to
		// NotificationManager.exception and leave content as it was; results go to
		// successfulRefresh with the original flags.
		RPC.MESSAGING_SERVICE.getUsersGroups(
				filterText,
				getMaxSize(),
				new ArrayList<UserGroupName>(ignoreItems),
				new AsyncCallback<List<UserGroupName>>() {
					@Override
					public void onSuccess(List<UserGroupName> result) {
						successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
					}

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
				}
		);
	}

	/**
	 * Focus leaves the search field whether or not a target list received the value.
	 */
	private void setSelected(UserGroupName data) {
		if( targetList != null )
			targetList.addTarget(data);
		searchField.setFocus(false);
	}

	/**
	 * Finds the widget whose element equals selectedRow, then looks up its ListItem by the label
	 * text. This relies on label texts being unique keys in content.
	 */
	protected void selectRow() {

		for (int i = 0; i < contentPanel.getWidgetCount(); i++) {
			if (contentPanel.getWidget(i).getElement().equals(selectedRow)) {
				String label = ((Label) contentPanel.getWidget(i)).getText();
				setSelected((UserGroupName) ((DropDown.ListItem) content.get(label)).value);
				hidePopup(); // close drop down content.
				return;
			}
		}

		// Reached when no row matches, for example when nothing has been hovered yet; the popup
		// still closes.
		Debug.console("ERROR couldn't find selected dropdown element");
		hidePopup();
		searchField.setFocus(false);
	}
}
