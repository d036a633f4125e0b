/*
 * Lets the viewer pick another user's message view from a dropdown. The dropdown is built with
 * this panel as its target, so a choice comes back through `addTarget` and goes on to the
 * dashlet's `switchUser`.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.MessagingRecipientDropDown;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.UserSelectorSupportDropdown;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class UserSelectorPanel extends FlowPanel implements MessagingTargetInterface
{
	private DashletMessagesContent parent;
	private final UserSelectorSupportDropdown namesDrop;
	private App app;
	private Label label;

	public UserSelectorPanel(App app, DashletMessagesContent parent)
	{
		this.addStyleName("editor-panel-select-option");
		this.app = app;
		this.parent = parent;
		// The dropdown is initialized before the dashlet editor style is applied and before
		// `makeContent` adds it next to its caption.
		this.namesDrop = new UserSelectorSupportDropdown(this, Messages.INSTANCE.MESSAGING_SELECT_USER());
		namesDrop.initialize();
		((MessagingRecipientDropDown) namesDrop).dashletEditorStyle();

		makeContent();
	}

	/**
	 * Switches the dashlet back by passing null to `switchUser`.
	 */
	private void closeClick()
	{
		label = null;
		parent.switchUser(null);
	}

	private void makeContent()
	{
		Label l = new Label(Messages.INSTANCE.MESSAGING_OTHER_VIEWS());
		l.getElement().getStyle().setFloat(Style.Float.LEFT);
		add(l);

		namesDrop.addStyleName("MessagingAdminUserSelector-dropdown");
		add(namesDrop);
	}

	/**
	 * Called by the dropdown with the chosen entry, which goes straight to the dashlet.
	 */
	@Override
	public void addTarget(UserGroupName data)
	{
		parent.switchUser(data);
	}

}
