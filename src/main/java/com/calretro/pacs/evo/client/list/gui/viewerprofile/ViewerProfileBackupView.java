/*
 * Shows a tab page for one user's or group's viewer profile backups: a message area, a table of
 * backups, and a form that saves the current profile as a custom backup. The constructor builds
 * the widgets once, then refresh fetches the backup data by RPC, sorts the rows, rebuilds the
 * table and reloads the save selector. Each row offers restore, copy-into-form and, for custom
 * backups only, delete. A successful save or delete calls refresh again, while a restore only
 * shows a message. All server calls use backupOwnerId, and the saveCooldown flag keeps the save
 * button off for at least SAVE_ACTION_WAIT_MS after each click.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.list.FieldMeasurement;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupFileData;
import com.calretro.pacs.modules.gwt.helper.CaseInsensitiveSort;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ScrollableObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ViewerProfileBackupView extends VerticalTabPageContent
	implements Refreshable
{
	private static final DebugLogEnum debugLogger = DebugLogEnum.ViewerProfileBackupView;

	private static final String BACKUP_LIST_TABLE_CSSCLASSID = "VPBLT";
	/**
	 * Minimum time between a save click and the button's re-enable; scheduleEnableConfirm waits
	 * out whatever part of it the RPC did not use.
	 */
	private static final long SAVE_ACTION_WAIT_MS = 1000L;

	protected String sourceId;
	/**
	 * Id sent to every backup RPC: the source id, with a leading "#" for groups.
	 */
	protected String backupOwnerId;
	protected UserType sourceType;

	protected FlowPanel messagePanel;
	protected FlowPanel tablePanel;
	protected Grid grid = null;

	protected MultiChoiceWidget<String> backupSaveSelect;
	protected TextWidget descriptionWidget;
	protected ImageButton saveButton;
	/**
	 * Flipped, not set, by setSaveButtonEnabled. It is true while a save is in flight or its wait
	 * is running, and while it is true no call enables the save button.
	 */
	protected boolean saveCooldown = false;

	public ViewerProfileBackupView(String sourceId, UserType sourceType, String primaryGroupId)
	{
		this.sourceId = sourceId;
		this.sourceType = sourceType;

		this.backupOwnerId = sourceId;

		// Groups are addressed with a "#" prefix, so group "g1" becomes "#g1"; any other UserType
		// keeps the plain id.
		if (UserType.GROUP.equals(sourceType)) {
			this.backupOwnerId = "#" + sourceId;
		}

		// Widgets must exist before refresh, since its callback fills tablePanel and
		// backupSaveSelect and touches the save button.
		staticInitWidgets();
		refresh();

	}

	protected void buildHeader()
	{
		setCaption(Messages.INSTANCE.VIEWERPROFILE_BACKUP());
		getButtonContainer().clear();
	}

	protected void clearMessage()
	{
		this.messagePanel.clear();
	}

	protected void setInfoMessage(String message)
	{
		setMessage(message, "ViewerProfileInfo");
	}

	protected void setWarningMessage(String message)
	{
		setMessage(message, "ViewerProfileWarning");
	}

	protected void setMessage(String message, String messageStyle)
	{
		// Clearing first keeps at most one message label shown at a time.
		clearMessage();

		Label messageLabel = new Label(message);
		messageLabel.setStyleName(messageStyle);

		this.messagePanel.add(messageLabel);
	}

	protected void handleException(Throwable caught)
	{
		debugLogger.error(caught.getMessage());

		// Removes whatever notification is showing before raising the exception notification.
		NotificationManager.dismissCurrentNotification();
		NotificationManager.exception(caught);
	}

	/**
	 * enabled=false always disables the button. enabled=true enables it only when the selector has
	 * a selection and no cooldown is active; otherwise the button is left as it is.
	 */
	protected void setSaveButtonEnabled(boolean enabled, boolean changeSaveCooldown)
	{

		// Toggles rather than sets, so calls with changeSaveCooldown=true must come in pairs: the
		// click flips false to true, and the later scheduleEnableConfirm flips it back.
		if (changeSaveCooldown) {
			this.saveCooldown = !this.saveCooldown;
		}

		if (enabled) {

			if (this.backupSaveSelect.getAllSelected().size() > 0 && !this.saveCooldown) {
				this.saveButton.setEnabled(true);
			}

		} else {

			this.saveButton.setEnabled(false);

		}

	}

	/**
	 * Re-enables the save button once SAVE_ACTION_WAIT_MS has passed since startTime, counting the
	 * RPC's own time. A save answered in 300 ms gives remainingTime 700 and a 700 ms timer. One
	 * answered in 1200 ms gives -200 and an instant re-enable.
	 */
	protected void scheduleEnableConfirm(long startTime)
	{

		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		long remainingTime = SAVE_ACTION_WAIT_MS - executionTime;

		debugLogger.console("Wait time is 1000 ms. Save action took " + executionTime + " ms. Remaning time is " + remainingTime);

		if (remainingTime > 0L) {

			Timer t = new Timer()
			{
				@Override
				public void run()
				{
					ViewerProfileBackupView.debugLogger.console("Wait time is over, enable save button again.");

					// The second argument ends the cooldown begun by the click.
					ViewerProfileBackupView.this.setSaveButtonEnabled(true, true);

				}
			};

			t.schedule(Math.toIntExact(remainingTime));

		} else {

			debugLogger.console("Save action took long, enable save button again instantly.");
			setSaveButtonEnabled(true, true);

		}

	}

	protected void buildContent()
	{
		this.messagePanel = new FlowPanel();
		add(this.messagePanel);

		this.tablePanel = new FlowPanel();
		this.tablePanel.setStyleName("ViewerProfileBackupTablePanel");
		add(this.tablePanel);

		//////////////////////////// Save current profile

		HorizontalPanel save1HP = new HorizontalPanel();
		save1HP.setSpacing(5);

		Label saveLabel = new Label(Messages.INSTANCE.VIEWERPROFILE_BACKUP_SAVE_LABEL1());
		saveLabel.setStyleName("Label");
		save1HP.add(saveLabel);

		this.backupSaveSelect = new MultiChoiceWidget<String>(false);
		save1HP.add(this.backupSaveSelect);

		HorizontalPanel save2HP = new HorizontalPanel();
		save2HP.setSpacing(5);

		Label descrLabel = new Label(Messages.INSTANCE.VIEWERPROFILE_BACKUP_SAVE_LABEL2());
		descrLabel.setStyleName("Label");
		save2HP.add(descrLabel);

		this.descriptionWidget = new TextWidget();
		this.descriptionWidget.setMaxLength(ViewerProfileBackupClientRowData.DESCR_LENGTH);
		save2HP.add(this.descriptionWidget);

		this.saveButton = new ImageButton(ImageButtonType.SAVE, Messages.INSTANCE.BUTTON_SAVE());
		this.saveButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Disables the button and starts the cooldown before the RPC, so the button stays
				// off while the save runs.
				ViewerProfileBackupView.this.setSaveButtonEnabled(false, true);

				long startTime = System.currentTimeMillis();

				// Sends the selected backup id and the description text. A null id in the reply is
				// treated as a failed save.
				RPC.GENERAL_SERVICE.saveBackupAsCustom(
					ViewerProfileBackupView.this.backupOwnerId,
					ViewerProfileBackupView.this.backupSaveSelect.getSelected(),
					ViewerProfileBackupView.this.descriptionWidget.getValue(),
					new AsyncCallback<String>()
					{
						@Override
						public void onSuccess(String newBackupId)
						{
							// Both outcomes schedule the re-enable. refresh's own
							// setSaveButtonEnabled(true, false) does not end the cooldown, so the
							// button comes back no earlier than the wait allows.
							scheduleEnableConfirm(startTime);

							if (null == newBackupId) {

								ViewerProfileBackupView.this.setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED());

							} else {

								ViewerProfileBackupView.this.refresh();

							}

						}

						@Override
						public void onFailure(Throwable caught)
						{
							scheduleEnableConfirm(startTime);
							ViewerProfileBackupView.this.handleException(caught);
						}
					});

			}
		});
		save2HP.add(this.saveButton);

		FlowPanel saveCustomPanel = new FlowPanel();
		saveCustomPanel.setStyleName("ViewerProfileBackupSavePanel");
		saveCustomPanel.add(save1HP);
		saveCustomPanel.add(save2HP);

		add(saveCustomPanel);
	}

	protected void fillTable(List<ViewerProfileBackupClientRowData> backupRowList)
	{
		// Drops the previous grid so each refresh replaces the table instead of adding another.
		if (null != this.grid) {
			this.tablePanel.remove(this.grid);
		}

		// Class ids for columns 3 to 5, the date, type and description labels; the labels are
		// tagged with these ids and sized together after the build.
		List<String> cssClassIdList = Arrays.asList(
			ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 3),
			ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 4),
			ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 5)
		);

		this.grid = ((ObjectListTableBuilder) Builder.ScrollableObjectListTableBuilder(backupRowList, BACKUP_LIST_TABLE_CSSCLASSID)

			.addColumn(new Column<ViewerProfileBackupClientRowData>("")
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					// Restoring reports the result in the message area and does not refresh the
					// table; false from the server gives the restore-failed warning.
					ImageButton button = Builder.ImageButtonConfirmation(ImageButtonType.RESTORE,
						Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_RESTORE())
						.actionDescription(Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM())
						.clickHandler(new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							RPC.GENERAL_SERVICE.restoreBackup(
								ViewerProfileBackupView.this.backupOwnerId,
								data.getId(),
								new AsyncCallback<Boolean>()
								{
									public void onSuccess(Boolean success)
									{
										if (success) {

											ViewerProfileBackupView.this.setInfoMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_RESTORE());

										} else {

											ViewerProfileBackupView.this.setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED());

										}
									}

									public void onFailure(Throwable caught)
									{
										ViewerProfileBackupView.this.handleException(caught);
									}
								});
						}
					}).build();
					return button;
				}
			})

			.addColumn(new Column<ViewerProfileBackupClientRowData>("")
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					ImageButton button = Builder.ImageButton(ImageButtonType.GOTO_SAVE,
						Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_SAVEAS()).clickHandler(new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							// Preselects this row's entry in the save selector and copies its
							// description into the text field, so the next save sends this
							// backup's id.
							ViewerProfileBackupView.this.backupSaveSelect.setSelected(
								data.getId());
							ViewerProfileBackupView.this.descriptionWidget.setValue(
								data.getDescription());
							ViewerProfileBackupView.this.descriptionWidget.setFocus();
						}
					}).build();
					return button;
				}
			})

			.addColumn(new Column<ViewerProfileBackupClientRowData>("")
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					// Only CUSTOM rows get a delete button; AUTO and UNKNOWN rows return null for
					// this cell.
					if (ViewerProfileBackupTypeEnum.CUSTOM.equals(data.getType())) {

						ImageButton deleteButton = Builder.ImageButtonConfirmation(ImageButtonType.DELETE,
							Messages.INSTANCE.BUTTON_DELETE())
							.actionDescription(Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM())
							.clickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								RPC.GENERAL_SERVICE.deleteCustomBackup(
									ViewerProfileBackupView.this.backupOwnerId,
									data.getId(),
									new AsyncCallback<Boolean>()
									{
										public void onSuccess(Boolean success)
										{
											if (success) {

												// A successful delete reloads the list, so the row
												// and its selector entry are rebuilt from the server
												// data.
												ViewerProfileBackupView.this.refresh();

											} else {

												ViewerProfileBackupView.this.setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED());

											}
										}

										public void onFailure(Throwable caught)
										{
											ViewerProfileBackupView.this.handleException(caught);
										}
									});
							}
						}).build();

						return deleteButton;

					} else {

						return null;

					}
				}
			})

			.addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_DATE())
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					Label label = new Label(data.getFormattedDateTimeString());
					label.addStyleName(cssClassIdList.get(0));
					return label;
				}
			})

			.addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_TYPE())
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					Label label = new Label(data.getType().getLocalizedValue());
					label.addStyleName(cssClassIdList.get(1));
					return label;
				}
			})

			.addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_DSCR())
			{
				@Override
				public Widget getWidget(ViewerProfileBackupClientRowData data)
				{
					Label label = new Label(data.getDescription());
					label.addStyleName(cssClassIdList.get(2));
					return label;
				}
			})

			.styleName("ViewerProfileBackupTable"))
			.columnStyle(0, "IconColumn")
			.columnStyle(1, "IconColumn")
			.columnStyle(2, "IconColumn")
			.build();

		this.tablePanel.add(this.grid);

		// Runs after the grid is added to tablePanel, over the same three class ids given to the
		// labels.
		FieldMeasurement.doSizing(cssClassIdList, 0, true);

	}

	private void staticInitWidgets()
	{
		setStyleName("Form ViewerProfileBackup");

		buildHeader();
		buildContent();
	}

	@Override
	public void refresh()
	{
		RPC.GENERAL_SERVICE.getViewerProfileBackupData(
			this.backupOwnerId,
			new AsyncCallback<ViewerProfileBackupPageData>()
			{

				public void onSuccess(ViewerProfileBackupPageData data)
				{
					// A null or empty session list clears the message. More than one session, or a
					// single one that is not this client's, shows the viewer-sessions warning. A
					// list holding only this client's session leaves the current message
					// untouched.
					if (null != data.getViewerSessionList() && data.getViewerSessionList().size() > 0) {

						if (data.getViewerSessionList().size() > 1 ||
							!(App.getInstance().getSession().getSessionId().equals(data.getViewerSessionList().get(0)))) {

							ViewerProfileBackupView.this.setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS());

						}

					} else {

						ViewerProfileBackupView.this.clearMessage();

					}

					List<ViewerProfileBackupClientRowData> list = new ArrayList<ViewerProfileBackupClientRowData>();

					// One row per backup map entry; the map keys themselves are not read.
					for (Map.Entry<String, ViewerProfileBackupFileData> entry : data.getXmlData().getBackupMap().entrySet()) {

						ViewerProfileBackupClientRowData rowData = new ViewerProfileBackupClientRowData(entry.getValue());
						list.add(rowData);

					}

					// Orders by raw creation stamp, compared case-insensitively and reversed by
					// the -1 factor, so the larger stamp comes first. Equal stamps fall back to
					// ascending id order.
					Comparator<ViewerProfileBackupClientRowData> dataComp = new Comparator<ViewerProfileBackupClientRowData>()
					{
						public int compare(ViewerProfileBackupClientRowData data1, ViewerProfileBackupClientRowData data2)
						{
							CaseInsensitiveSort comparator = new CaseInsensitiveSort();

							int dateCompare = comparator.compare(data1.getRawDateTimeString(), data2.getRawDateTimeString()) * -1;

							if (dateCompare != 0) {

								return dateCompare;

							} else {

								return comparator.compare(data1.getId(), data2.getId());

							}
						}
					};

					list.sort(dataComp);

					// Maps each row's complex label to its id in sorted order, so the selector
					// lists entries in the same order as the table.
					KeyValueList<String, String> kvlist = new KeyValueList();

					for (ViewerProfileBackupClientRowData item : list) {
						kvlist.add(item.getComplexLabelText(), item.getId());
					}

					ViewerProfileBackupView.this.fillTable(list);
					// Replaces the selector's entries with the freshly sorted list.
					ViewerProfileBackupView.this.backupSaveSelect.clear();
					ViewerProfileBackupView.this.backupSaveSelect.setValue(kvlist);
					// Enables the button without touching the cooldown, so it stays off while a
					// save's wait is still running, or while nothing is selected.
					ViewerProfileBackupView.this.setSaveButtonEnabled(true, false);

				}

				public void onFailure(Throwable caught)
				{
					ViewerProfileBackupView.this.handleException(caught);
				}

			});
	}
}
