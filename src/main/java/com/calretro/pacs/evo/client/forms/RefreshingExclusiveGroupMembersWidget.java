/*
 * Puts two RefreshingGroupMemberList panes side by side with arrow buttons that move the selected
 * users between them. A move marks each user as ignored in the source list and adds it as an extra
 * item to the target list, then refreshes both lists, passing the moved keys to the target so they
 * come back selected. Both lists share one BusyPopupManager. Pending primary-group changes for
 * users selected on the right are kept in primaryGroupChanges, and moving those users back to the
 * left undoes their changes first.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A widget that allows the movement of groupMember users between a left and
 * right hand selectlist.
 */
public class RefreshingExclusiveGroupMembersWidget extends Composite
{

	/**
	 * Maximum number of rows each pane shows; larger result sets are cut off and flagged as
	 * partial.
	 */
	public final static int LIST_SIZE = 2000;
	/** Header label for the lefthand side. */
	protected Widget leftHeader;
	/** Header label for the righthand side. */
	protected Widget rightHeader;
	/** Widget for the left hand selectlist. */
	protected RefreshingGroupMemberList leftListWidget;
	/** Widget for the right hand selectlist. */
	protected RefreshingGroupMemberList rightListWidget;
	/** The button allowing movement from left to right. */
	protected ImageButton leftToRightButton;
	/** The button allowing movement from right to left. */
	protected ImageButton rightToLeftButton;

	/**
	 * Users that were given a new group id by changePrimaryGroupOfSelected; the HashSet keeps each
	 * user only once.
	 */
	private Set<GroupMemberUser> primaryGroupChanges;

	public RefreshingExclusiveGroupMembersWidget(String leftLabelText,
			String rightLabelText)
	{
		// The label constructor delegates first, so the header style can only be set after the
		// fields are assigned.
		this(new Label(leftLabelText), new Label(rightLabelText));
		leftHeader.setStyleName("Label");
		rightHeader.setStyleName("Label");
	}

	public RefreshingExclusiveGroupMembersWidget(Widget leftHeader,
			Widget rightHeader)
	{
		this.leftHeader = leftHeader;
		this.rightHeader = rightHeader;

		// One busy manager serves both lists, so a move that refreshes both sides goes through a
		// single manager.
		BusyPopupManager searchHandler = new BusyPopupManager();

		leftListWidget = new RefreshingGroupMemberList();
		leftListWidget.setMaxSize(LIST_SIZE);
		// refreshContent calls onStart() on the handler without a null check, so the handler is
		// set before the list is initialized.
		leftListWidget.setSearchHandler(searchHandler);
		leftListWidget.initialize();
		leftToRightButton = new ImageButton(ImageButtonType.ARROW_RIGHT, Messages.INSTANCE.EXCLUSIVELISTS_DEFAULT_L2R_TOOLTIP());

		rightListWidget = new RefreshingGroupMemberList();
		rightListWidget.setMaxSize(LIST_SIZE);
		rightListWidget.setSearchHandler(searchHandler);
		rightListWidget.initialize();
		rightToLeftButton = new ImageButton(ImageButtonType.ARROW_LEFT, Messages.INSTANCE.EXCLUSIVELISTS_DEFAULT_R2L_TOOLTIP());

		leftToRightButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{

				Set<String> selectedKeys =leftListWidget.getValueWidget().getAllSelectedKeys() ;

				// An empty selection does nothing, so no refresh is started.
				if (selectedKeys.size() > 0)
				{
					searchHandler.initialize();
					List<GroupMemberUser> users = leftListWidget.getValues(selectedKeys);
					for (GroupMemberUser user : users)
					    {
						// Ignored users are sent to the server and filtered out of the source
						// list, while the target keeps them as extra items until the server
						// returns them itself.
						leftListWidget.addIgnore(user);
						rightListWidget.addExtra(user, false);
					    }
					leftListWidget.refreshData();
					// Passing the moved keys lets the target list put these users first and keep
					// them checked.
					rightListWidget.refreshData(selectedKeys);

				}
			}
		});

		rightToLeftButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				Set<String> selectedKeys = rightListWidget.getValueWidget().getAllSelectedKeys();
				if (selectedKeys.size() > 0)
					{
						searchHandler.initialize();
						// Clears pending group changes while the users are still selected on the
						// right, because the undo reads the right list's current selection.
						undoChangePrimaryGroupOfSelected();
						List<GroupMemberUser> users = rightListWidget.getValues(selectedKeys);
						for (GroupMemberUser user : users)
							{
								rightListWidget.addIgnore(user);
								leftListWidget.addExtra(user, false);
							}

						leftListWidget.refreshData(selectedKeys);
						rightListWidget.refreshData();

					}
			}
		});

		FlowPanel outer = new FlowPanel();

		// left hand side
		FlowPanel leftPanel = new FlowPanel();
		leftPanel.add(leftHeader);
		leftPanel.add(leftListWidget);
		outer.add(leftPanel);


		// buttons
		HorizontalPanel moveButtonPanel = new HorizontalPanel();
		moveButtonPanel.add(leftToRightButton);
		moveButtonPanel.add(rightToLeftButton);
		outer.add(moveButtonPanel);

		// right hand side
		FlowPanel rightPanel = new FlowPanel();
		rightPanel.add(rightHeader);
		rightPanel.add(rightListWidget);
		outer.add(rightPanel);


		initWidget(outer);

		addStyleName("GroupMembersWidget UserEdit Form");
		leftPanel.addStyleName("GroupMembersLeftSide");
		rightPanel.addStyleName("GroupMembersRightSide");

		primaryGroupChanges = new HashSet<GroupMemberUser>();
	}

	/**
	 * Highlights the selected right-hand rows, sets the new group id on each selected user and
	 * records each one. Calling it again overwrites the id, and the set keeps a single entry per
	 * user.
	 */
	public void changePrimaryGroupOfSelected(String groupId)
	{
		Set<String> selectedKeys =getRightMultiChoice().getAllSelectedKeys();
		getRightMultiChoice().setHightlightedByKey(selectedKeys, true);

		List<GroupMemberUser> users = rightListWidget.getValues(selectedKeys);
		for (GroupMemberUser user: users)
			{
				user.setNewGroupId(groupId);
				primaryGroupChanges.add(user);
			}
		return;

	}

	/**
	 * Reverses changePrimaryGroupOfSelected for the current right-hand selection by removing the
	 * highlight, clearing the new group id to null and dropping each user from the set.
	 */
	public void undoChangePrimaryGroupOfSelected()
	{
		Set<String> selectedKeys=getRightMultiChoice().getAllSelectedKeys();
		getRightMultiChoice().setHightlightedByKey(selectedKeys, false);

		List<GroupMemberUser> users = rightListWidget.getValues(selectedKeys);
		for (GroupMemberUser user: users)
			{
				user.setNewGroupId(null);
				primaryGroupChanges.remove(user);
			}

		return;
	}

	/**
	 * Returns a reference to the left hand side selectlist.
	 */
	public RefreshingGroupMemberList getLeftListWidget()
	{
		return leftListWidget;
	}

	/**
	 * Returns a reference to the right hand side selectlist.
	 */
	public RefreshingGroupMemberList getRightListWidget()
	{
		return rightListWidget;
	}

	public StringMultiChoiceWidget getLeftMultiChoice()
	{
		return leftListWidget.multiChoiceList;
	}

	public StringMultiChoiceWidget getRightMultiChoice()
	{
		return rightListWidget.multiChoiceList;
	}

	/**
	 * Returns the live set, so callers see later changes and any change they make affects this
	 * widget.
	 */
	public Set<GroupMemberUser> getPrimaryGroupChanges() {
		return primaryGroupChanges;
	}
}
