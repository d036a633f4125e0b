/*
 * Shows the studies chosen for a hub move in a table, lets the user pick a target hub and sends
 * the move request. The constructor prepares the button parameters and the hub dropdown with its
 * change handler. init then fetches MoveStudyWidgetData and builds the table, the dropdown entries
 * and the warning labels. goodStudies, studyTable, labelOnTarget and widgetData are filled by init
 * and read by the dropdown handler and the confirm click. confirmButton must be supplied through
 * setConfirmButton before the first selection change. Only studies not marked bad are collected
 * and sent.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class MoveStudyWidget extends FlowPanel implements
		NotificationActionWidget {

	/**
	 * Value of the placeholder "-----" entry; while it is selected, confirm stays disabled.
	 */
	static final String NULL_TARGET = "";
	/**
	 * SUIDs of the rows not marked bad, in table order. This list, not the constructor's list, is
	 * what the move request carries.
	 */
	private List<String> goodStudies = new ArrayList<String>();
	private boolean loadCompleted = false;
	private String titleText = "";
	Callback<Notification, Throwable> callback;

	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Button confirmButton;
	private Notification.ButtonParams cancelButtonParams;
	private Button cancelButton;

	private MoveStudyWidgetData widgetData;

	private Grid studyTable;
	private DropDown<String> ddTargetHub;
	private Label labelOnTarget;

	private List<String> studies;

	public MoveStudyWidget(final App app, List<String> studies) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		this.studies = studies;
		setStyleName("MoveStudyPanel");
		confirmButtonParams = new Notification.ButtonParams(
				ImageButtonType.CONFIRM,
				Messages.INSTANCE.BUTTON_MOVE_STUDY_HUB(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {

						MoveStudyParams params = new MoveStudyParams();
						params.setStudies(goodStudies);
						// The dropdown value at click time. The button is only enabled while this
						// differs from NULL_TARGET.
						params.setTarget(ddTargetHub.getValue());
						// The notification is dismissed before the RPC is sent, because autoClose
						// is turned off below.
						NotificationManager.dismissCurrentNotification();
						RPC.LIST_SERVICE.moveStudies(params,
							new AsyncCallback<MoveStudyResult>() {
								@Override
								public void onSuccess(final MoveStudyResult result)
								{

									// Show the result message after a short delay
									Timer t = new Timer()
									{
										@Override
										public void run()
										{
											NotificationManager.info(result.getMessage());
										}
									};
									// Shows the result message 1000 ms after success rather than
									// at once.
									t.schedule(1000);

								}
								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
					}
				});
		// Stops the notification from closing on its own when confirm is clicked; the click
		// handler dismisses it itself.
		confirmButtonParams.autoClose = false;
		cancelButtonParams = new Notification.ButtonParams(
				ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);

		ddTargetHub = new DropDown<String>();
		ddTargetHub.addValueChangeHandler(new ValueChangeHandler<String>() {

			public void onValueChange(ValueChangeEvent<String> event) {
				String target = event.getValue();
				// Selecting the placeholder gives false here, whatever the hub data holds.
				boolean confirmEnabled = !NULL_TARGET.equals(target);
				boolean hasOnTarget = false;
				try {
					List<Integer> targetRows = widgetData.getHubRows().get(
							target);
					// i counts every row, bad ones included, and is incremented first, so it is
					// 1-based and matches the grid row below header row 0. For example, the third
					// study is grid row 3 and is looked up as 3 in the hub's row list.
					int i = 0;
					for (StudyRecordRow row : widgetData.getStudyTable()) {
						i++;
						if (row.isBad()) {
							continue;
						}
						// A target with no entry in getHubRows yields null, which clears the
						// OnTarget style from every good row.
						if (targetRows != null && targetRows.contains(i)) {
							hasOnTarget = true;
							for (int j = 0; j < widgetData.getHeaderNames()
									.size(); j++) {
								studyTable.getWidget(i, j).addStyleName(
										"OnTarget");
							}
						} else {
							for (int j = 0; j < widgetData.getHeaderNames()
									.size(); j++) {
								studyTable.getWidget(i, j).removeStyleName(
										"OnTarget");
							}
						}
					}
				} catch (Throwable th) {
				}
				// Any throwable from the highlighting loop above is caught and dropped, so this
				// label and the confirm state are still updated.
				labelOnTarget.setVisible(hasOnTarget);
				// Enabled only when there is at least one good study and a real target. For
				// example, if all rows are bad, confirm stays disabled for every choice.
				confirmButton
						.setEnabled(!goodStudies.isEmpty() && confirmEnabled);
			}
		});
	}

	@Override
	public void init() {
		RPC.LIST_SERVICE.getMoveStudyWidgetData(studies,
				new AsyncCallback<MoveStudyWidgetData>() {
					@Override
					public void onFailure(Throwable caught) {
					}

					@Override
					public void onSuccess(MoveStudyWidgetData result) {

						widgetData = result;
						// The plural title is used when more than one row comes back, counting bad
						// rows too.
						titleText = result.getStudyTable().size() > 1 ? Messages.INSTANCE
								.MOVE_STUDY_TITLE_PLURAL()
								: Messages.INSTANCE.MOVE_STUDY_TITLE();
						// With an empty study table nothing is added, loadCompleted stays false
						// and the callback is never invoked.
						if (result.getStudyTable().size() > 0) {
							List<String> fields = result.getHeaderNames();

							// One extra row holds the header labels, so study i goes to grid row i
							// + 1.
							studyTable = new Grid(
									result.getStudyTable().size() + 1,
									fields.size());
							int j = 0;
							for (String fld : fields) {
								studyTable.setWidget(0, j++, new Label(fld));
							}
							boolean hasBad = false;
							for (int i = 0; i < result.getStudyTable().size(); i++) {
								StudyRecordRow row = result.getStudyTable()
										.get(i);
								if (!row.isBad()) {
									goodStudies.add(row.getSyui());
								} else {
									hasBad = true;
								}
								for (j = 0; j < fields.size(); j++) {

									studyTable.setWidget(i + 1, j, new Label(
											row.getData().getEntry(j)
													.getValue()));
									// Bad rows are still shown, marked with the Disabled style,
									// but they never enter goodStudies.
									if (row.isBad()) {
										studyTable.getWidget(i + 1, j)
												.addStyleName("Disabled");
									}

								}
							}
							add(studyTable);

							Label devicesHeader = new Label(
									Messages.INSTANCE.MOVE_STUDY_SELECT_TARGET());
							devicesHeader.setStyleName("Heading");
							add(devicesHeader);

							// Target hub selector
							FlowPanel targetSelector = new FlowPanel();
							targetSelector.addStyleName("TargetHub");
							// The placeholder is added first and selected below, so no hub starts
							// out chosen.
							ddTargetHub.add("-----", NULL_TARGET);
							for (String target : result.getTargetHubs()) {
								ddTargetHub.add(target, target);
							}
							ddTargetHub.setSelectedByValue(NULL_TARGET);
							targetSelector.add(ddTargetHub);
							add(targetSelector);

							// Status labels
							if (hasBad) {
								Label warnMsg = new Label(
										Messages.INSTANCE
												.MOVE_STUDY_CANNOT_MOVE());
								warnMsg.addStyleName("Warning");
								add(warnMsg);
							}
							labelOnTarget = new Label(
									Messages.INSTANCE
											.MOVE_STUDY_ALREADY_ON_TARGET());
							labelOnTarget.addStyleName("Warning");
							// Stays hidden until a dropdown change finds a good study already on
							// the chosen hub.
							labelOnTarget.setVisible(false);
							add(labelOnTarget);

							// Set last, once every widget exists, so the fields the dropdown
							// handler reads are in place before the callback fires.
							loadCompleted = true;
							if (callback != null) {
								callback.onSuccess(notf);
							}
						}
					}
				});
	}

	@Override
	public boolean isLoadCompleted() {
		return loadCompleted;
	}

	@Override
	public void setNotificationCallback(
			Callback<Notification, Throwable> callback, Notification notf) {
		this.callback = callback;
		this.notf = notf;

	}

	@Override
	public String getTitleText() {
		return titleText;
	}

	@Override
	public Notification.ButtonParams getConfirmButtonParams() {
		return confirmButtonParams;
	}

	@Override
	public Notification.ButtonParams getCancelButtonParams() {
		return cancelButtonParams;
	}

	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		return addHandler(handler, CloseEvent.getType());
	}

	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons() {
		return null;
	}

	@Override
	public void setConfirmButton(Button confirm) {
		// Kept so the dropdown handler can enable or disable the button on each selection.
		confirmButton = confirm;
	}

	@Override
	public void setCancelButton(Button cancel) {
		cancelButton = cancel;
	}

	@Override
	public void setStatusBar(StatusBar statusBar) {
	}

	@Override
	public void onShow() {
	}
}
