/*
 * Builds a delete-confirmation widget for a list of studies, shown inside a notification. `init`
 * asks the list service for delete data, then replaces the wait panel with a grid of study columns
 * plus optional status, keep-reports and immediate-deletion columns. It then sets the confirm and
 * cancel button params that the notification host reads through the getters. Toggles of deletable
 * rows are collected in `rowCheckMap` by study UID; confirm turns them into `DeleteStudyParams`
 * for `deleteStudies`, and both confirm and cancel release the locks returned with the data. Title
 * and button params stay unset until the load succeeds, which `isLoadCompleted` and the
 * notification callback signal.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteStudyWidget extends FlowPanel implements NotificationActionWidget {

	private final boolean DEBUG = false;

	/**
	 * Placeholder shown from construction until the delete data reply arrives.
	 */
	WaitPanel waitPanel = new WaitPanel();

	/**
	 * One row's toggles; either field stays null when its column is not shown.
	 */
	private class RowCheckBoxData {
		public ImageButtonToggle keepReports;
		public ImageButtonToggle immediate;
	}

	/**
	 * Only `DELETABLE` rows are entered; a repeated syui replaces the earlier entry, so each study
	 * is sent once.
	 */
	Map<String, RowCheckBoxData> rowCheckMap = new HashMap<String, RowCheckBoxData>();

	/**
	 * Empty until the load finishes, so a host reading it earlier gets an empty title.
	 */
	private String titleText = "";
	private boolean loadCompleted = false;
	Callback<Notification, Throwable> callback;
	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Notification.ButtonParams cancelButtonParams;
	private ListServiceAsync listService;
	private List<String> syuiList;
	protected List<Button> additionalButtons;

	/**
	 * Shows only the wait panel; nothing is fetched until `init` is called.
	 */
	public DeleteStudyWidget(ListServiceAsync listService, List<String> syuiList) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		this.listService = listService;
		this.syuiList = syuiList;
		setStyleName("DeleteStudyPanel");
		add(waitPanel);
	}

	@Override
	public void init() {
		listService.getDeleteWidgetData(syuiList, null, new AsyncCallback<DeleteWidgetData>() 
				{

					@Override
					public void onSuccess(final DeleteWidgetData result) 
					{
						// The wait panel is removed first so the grid and messages appended below
						// take its place.
						remove(waitPanel);

						Set<String> warnMessages = new HashSet<String>();
						boolean hasDeletableStudy = false;

						if(result.getTable().size() > 0) 
						{
							String colids[] = result.getColids();
							// Example: three colids with the error, keep-reports and immediate
							// columns all needed give 6 columns, data in grid columns 1 to 3,
							// keep-reports in 4 and immediate in 5. Without keep-reports,
							// immediate moves to column 4 of 5.
							int columns = colids.length + (result.needErrorColumn() ? 1 : 0) + (result.needImmediate() ? 1 : 0) + (result.needKeepReports() ? 1 : 0);
							int columnDataOffset = result.needErrorColumn() ? 1 : 0;
							int columnReport = colids.length + (result.needErrorColumn() ? 1 : 0);
							int columnImmediate = colids.length + (result.needErrorColumn() ? 1 : 0) + (result.needKeepReports() ? 1 : 0);
							// Row 0 is the header, and table entry i goes in grid row i + 1.
							Grid g = new Grid(result.getTable().size() + 1, columns);
							for(int j = 0 + columnDataOffset; j < colids.length + columnDataOffset ; j++ ) 
							{
								// `j - columnDataOffset` maps grid columns back to colids indexes,
								// so with the error column shown, grid column 1 reads `colids[0]`.
								g.setWidget(0, j, new Label(DomainColId.getFieldName(colids[j-columnDataOffset])));
							}
							if(result.needKeepReports())
							{
								g.setWidget(0, columnReport, new Label(Messages.INSTANCE.CASES_DELETE_KEEP_REPORTS()));
							}
							if(result.needImmediate())
							{
								g.setWidget(0, columnImmediate, new Label(Messages.INSTANCE.CASES_DELETE_IMMEDIATE()));
							}

							for(int i = 0; i < result.getTable().size(); i++ ) 
							{
								DeleteWidgetData.RecordRow row = result.getTable().get(i);
								for(int j = 0 + columnDataOffset; j < colids.length + columnDataOffset; j++ ) 
								{
									// Each value is formatted by the shared type of its column's
									// domain element.
									g.setWidget(i + 1, j, new Label(DomainColId.getDomainElem(colids[j-columnDataOffset]).getSharedType().displayTextMul(row.getData()[j - columnDataOffset])));
								}
								if(result.needErrorColumn())
								{
									// Column 0 gets a multiple-mount icon for `MULTIPLEMOUNT`
									// rows; every other row adds the lock warning text, and only
									// `SEMILOCKED` and `WARNING` rows get a lock icon.
									if(row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.MULTIPLEMOUNT) 
									{
										warnMessages.add(Messages.INSTANCE.CASES_DELETE_MULTIPLE_MOUNTS());
										CssImage image = new CssImage("MultipleMouunt");
										image.setTitle(Messages.INSTANCE.CASES_DELETE_RESIDES_MULTIPLE_MOUNTS());
										g.setWidget(i + 1, 0, image);
									}
									else 
									{
										warnMessages.add("Studies with lock icon won't be deleted.");
										CssImage lockImage = null;
										if(row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.SEMILOCKED ) 
										{
											lockImage = new CssImage("LockedYou");
										}
										else if ( row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.WARNING) 
										{
											lockImage = new CssImage("LockedOther");
										}
										if(lockImage != null) 
										{
											String title = "";
											// The tooltip joins the row's hover messages, each
											// followed by two spaces.
											for(String message : result.getTable().get(i).getHoverInfo()) {
												title += message + "  ";
											}
											lockImage.setTitle(title);
											g.setWidget(i + 1, 0, lockImage);
										}
									}
								}

								// Confirm gets a button type only if at least one row is
								// `DELETABLE`.
								if(row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.DELETABLE) 
								{
									hasDeletableStudy = true;
								}

								RowCheckBoxData rowCheck = new RowCheckBoxData();
								ImageButtonToggle checkBoxKeepReports = null;
								ImageButtonToggle checkBoxImmediate = null;


								// A toggle is enabled only where the row offers that option and is
								// `DELETABLE`; other rows still get a disabled toggle so the
								// column lines up.
								final boolean hasKeepReports = row.hasKeepReports() && row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.DELETABLE;
								final boolean hasDeleteImmediate = row.hasDeleteImmediate() && row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.DELETABLE;

								if(result.needKeepReports())
								{
								
									checkBoxKeepReports = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
									checkBoxKeepReports.setDown(false);
									
									checkBoxKeepReports.setEnabled(hasKeepReports);
									g.setWidget(i + 1, columnReport, checkBoxKeepReports);
									rowCheck.keepReports = checkBoxKeepReports;
								}
								if(result.needImmediate())
								{
									checkBoxImmediate = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");

									checkBoxImmediate.setEnabled(hasDeleteImmediate);
									
									// When immediate deletion is preselected by default,
									// keep-reports starts disabled, matching the exclusion the
									// handlers below keep.
									if (checkBoxImmediate.isEnabled() && result.getDefaultImmediate())
									{
										checkBoxImmediate.setDown(true);
										
										if (checkBoxKeepReports != null)
										{
											checkBoxKeepReports.setEnabled(false);
										}
									}
									
									
									g.setWidget(i + 1, columnImmediate, checkBoxImmediate);
									rowCheck.immediate = checkBoxImmediate;
								}

								if(row.isDeletable() == DeleteWidgetData.RecordRow.Deletable.DELETABLE) 
								{
									if(checkBoxKeepReports != null && checkBoxImmediate != null) 
									{
										// keeping reports and immediate deletion exclude each other
										final ImageButtonToggle cbKeepReports = checkBoxKeepReports;
										final ImageButtonToggle cbImmediate = checkBoxImmediate;
										cbKeepReports.addValueChangeHandler(new ValueChangeHandler<Boolean>() 
												{

											@Override
											public void onValueChange(ValueChangeEvent<Boolean> event) 
											{
												// Checking keep-reports disables immediate;
												// unchecking re-enables it only if the row allows
												// immediate deletion.
												cbImmediate.setEnabled(hasDeleteImmediate && !event.getValue());
											}
												});

										cbImmediate.addValueChangeHandler(new ValueChangeHandler<Boolean>() 
												{

											@Override
											public void onValueChange(ValueChangeEvent<Boolean> event) 
											{
												// Same rule the other way: immediate checked
												// disables keep-reports, and unchecked restores it
												// only where the row offers keeping reports.
												cbKeepReports.setEnabled(hasKeepReports && !event.getValue());
											}
												});
									}
									rowCheckMap.put(row.getSyui(), rowCheck);

								} 
							}
							add(g);
							titleText = result.getTitle();

							// Warnings are shown only with the status column; the set keeps each
							// text once however many rows add it, and a `HashSet` gives them in no
							// fixed order.
							if(result.needErrorColumn()) 
							{
								for(String message : warnMessages) 
								{
									Label msg = new Label(message);
									msg.setStyleName("Warning");
									add(msg);
								}
							}
						} 
						else 
						{
							// With an empty table no row is deletable, so confirm gets no button
							// type and cancel is labelled close.
							titleText = "Study cannot be found";
						}

						// Confirm messages are appended after the grid and warnings, and also when
						// no study was found.
						if(result.getConfirmMessages() != null) 
						{
							for(String msg : result.getConfirmMessages()) 
							{
								add(new Label(msg));
							}
						}

						confirmButtonParams = new Notification.ButtonParams(
								// no confirm button type when no study can be deleted
								hasDeletableStudy ? ImageButtonType.CONFIRM : null,
										Messages.INSTANCE.BUTTON_DELETE(), new ClickHandler() 
										{

							@Override
							public void onClick(ClickEvent event) 
							{
								// Releasing the locks and sending the deletion run without waiting
								// on each other, and each call reports its own failure.
								listService.releaseLocks(result.getLocks(), new AsyncCallback<Void>() 
										{

									@Override
									public void onSuccess(Void result) {
										Debug.console("Delete locks released after confirm", false);
									}

									@Override
									public void onFailure(Throwable caught) {
										NotificationManager.exception(caught);
									}
										});
								DeleteStudyParams dsp = new DeleteStudyParams();
								for(Map.Entry<String, RowCheckBoxData> entry : rowCheckMap.entrySet()) 
								{
									// A null toggle counts as unchecked, so a row without those
									// columns is sent with keepReports and immediate both false.
									boolean keepReps = entry.getValue().keepReports == null ? false : entry.getValue().keepReports.isDown();
									boolean immediate = entry.getValue().immediate == null ? false : entry.getValue().immediate.isDown();
									dsp.addStudy(entry.getKey(),  keepReps, immediate);
								}


								listService.deleteStudies(dsp, new AsyncCallback<String>() 
										{
									@Override
									public void onSuccess(final String result) 
									{   
										// The result message and the worklist refresh run one
										// second after the server reply; the refresh is skipped
										// when no worklist base panel is active.
										Timer t = new Timer() 
										{

											@Override
											public void run() 
											{
												NotificationManager.info(result);  

												if (WorklistPanel.getActBasePanel() != null)
												{ 
													WorklistPanel.getActBasePanel().initiateRefresh();

												} 
											}
										};

										t.schedule(1000);

									}

									@Override
									public void onFailure(Throwable caught) 
									{
										NotificationManager.exception(caught);
									}
										});
							}
								});

						// Cancel releases the same locks. Its label is the server's cancel title
						// when something can be deleted, otherwise the generic close text.
						cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, hasDeletableStudy ? result.getCancelButtonTitle() : Messages.INSTANCE.BUTTON_CLOSE(), new ClickHandler() 
						{
							@Override
							public void onClick(ClickEvent event) 
							{
								listService.releaseLocks(result.getLocks(), new AsyncCallback<Void>() {

									@Override
									public void onSuccess(Void result) {
										Debug.console("Delete locks released after cancel", false);
									}

									@Override
									public void onFailure(Throwable caught) {
										NotificationManager.exception(caught);
									}
								});
							}
						});

						// Set only on success. A callback registered beforehand is told now;
						// otherwise the host can check `isLoadCompleted`.
						loadCompleted = true;
						if(callback != null) 
						{
							callback.onSuccess(notf);
						}
					}

					@Override
					public void onFailure(Throwable caught) 
					{
						// On failure the wait panel goes away and the error is shown, while
						// `loadCompleted` stays false with no callback call and no button params.
						remove(waitPanel);
						NotificationManager.exception(caught);
					}
						});
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons() 
	{
		// No additional buttons are offered.
		return null;
	}

	@Override
	public void setConfirmButton(Button confirm) 
	{
		// Enables the host's confirm button whatever rows were loaded.
		confirm.setEnabled(true);
	}

	@Override
	public void setCancelButton(Button cancel) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void setStatusBar(StatusBar statusBar) 
	{
	}

	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) 
	{
		// Stored as given; not read elsewhere in this class.
		this.additionalButtons = additionalButtons;
	}

	@Override
	public boolean isLoadCompleted() 
	{
		return loadCompleted;
	}

	@Override
	public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notification) 
	{
		// `init` passes this notification back through the callback once the load succeeds.
		this.callback = callback;
		this.notf = notification;
	}

	@Override
	public String getTitleText() 
	{
		return titleText;
	}

	@Override
	public Notification.ButtonParams getConfirmButtonParams() 
	{
		return confirmButtonParams;
	}

	@Override
	public Notification.ButtonParams getCancelButtonParams() 
	{
		return cancelButtonParams;
	}

	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) 
	{
		// Registers the handler for close events fired on this widget.
		return addHandler(handler, CloseEvent.getType());
	}

}
