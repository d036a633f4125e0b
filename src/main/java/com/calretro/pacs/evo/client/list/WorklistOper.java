/*
 * Turns worklist actions into click handlers and opens study viewers, the workstation client and
 * the scanning client. Each handler gets the selected rows from ListOper.getObjectList, collects
 * their IDs and often asks RPC.LIST_SERVICE about locks, mount placement or merge validity before
 * it shows a notification widget, navigates, or loads a URL in the app's hidden frame. Most
 * handlers then clear the base panel's popup. The static helpers build viewer and scanner URLs
 * from session and settings data. Shared state is popupMap, which holds lock-break confirmations
 * per row, and the static dhvwnd handle, which lets later calls reuse one browser window.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.JSPPlace;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.list.gui.DeleteStudyWidget;
import com.calretro.pacs.evo.client.list.gui.EditStudyWidget;
import com.calretro.pacs.evo.client.list.gui.ForwardStudyWidget;
import com.calretro.pacs.evo.client.list.gui.GetLockStateCallback;
import com.calretro.pacs.evo.client.list.gui.MergeStudyWidget;
import com.calretro.pacs.evo.client.list.gui.MoveStudyWidget;
import com.calretro.pacs.evo.client.list.gui.PreForwardStudyWidget;
import com.calretro.pacs.evo.client.list.gui.QCMergeWidget;
import com.calretro.pacs.evo.client.list.gui.SplitStudyWidget;
import com.calretro.pacs.evo.client.list.gui.TechViewWidget;
import com.calretro.pacs.evo.client.list.gui.UploadAttachmentWidget;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.prelude.SummaryBox;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.ViewerContext;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.ScanInfo;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchStudies;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.OrderGroupSelection;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStates;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.HasAjaxStates;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.Client;
import com.calretro.pacs.services.hermes.client.descriptors.GetLockStateMessage;
import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorklistOper extends ListOper {
	/**
	 * Holds the lock-break confirmation popup for each row ID. An entry is added when a
	 * confirmation is shown and removed only after breakStudyLock succeeds.
	 */
	Map<String, ConfirmationBubblePopup> popupMap = new HashMap<String, ConfirmationBubblePopup>();
	private int asyncCounter = 0;
	private boolean asyncCall = false;

	/**
	 * Supplies session, settings, browser info, navigation and the hidden frame that the handlers
	 * and URL builders use.
	 */
	private final App app;

	public WorklistOper(App app) {
		super();
		this.app = app;
	}

	/**
	 * The toolbar is stored by ListOper, and getToolbar returns that inherited field.
	 */
	public WorklistOper(App app, ToolBar toolbar) {
		super(toolbar);
		this.app = app;
	}

	@Override
	public ToolBar getToolbar() {
		return toolbar;
	}

	@Override
	public ClickHandler getHandler(ListAction action) {
		// Passing a null object means the returned handler works out the selection from the event
		// source when it is clicked, not from one fixed row.
		return getHandler(action, null);
	}

	private void initiateRadar(Map<String, Batchable> objects) {
		String params = "";
		String url = "radarw://" + Window.Location.getHost() + "/newnamedmessage/";
		for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
			Debug.console(entry.getValue().getClass().getName());
			params += entry.getValue().getRadarTitle();
		}
		params = URL.encode(params);
		Debug.console("radar url:" + url + params);
		app.showUrlInHiddenFrame(url + params);
	}

	@Override
	public ClickHandler getHandler(final ListAction action, final Batchable object) {
		switch (action.getType()) {
		case INITIATE_RADAR:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					initiateRadar(ListOper.getObjectList(object, event.getSource()));
				}
			};
		case STUDY_EDIT:
			return new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					// A disabled row ignores clicks. The check only applies when the handler is
					// bound to a specific object.
					if (object != null && object.isDisabled()) {
						return;
					}
					final Object source = event.getSource();
					Map<String, Batchable> objects = ListOper.getObjectList(object, source);
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					// The server reports lock states and multiple-mount placement for all selected
					// studies, and the editor opens only when this check passes.
					RPC.LIST_SERVICE.getStudyEditStates(studyList, new AsyncCallback<StudyEditStates>() {

						@Override
						public void onSuccess(StudyEditStates result) {
							// Opens the editor when there is no answer, no lock map, or an empty
							// lock map for studies that are not on multiple mounts.
							if (result == null || result.getLockStates() == null
									|| (result.getLockStates().isEmpty() && !result.isMultipleMount())) {
								EditStudyWidget.openEditPopup(RPC.GENERAL_SERVICE, RPC.LIST_SERVICE, getBasePanel(),
										studyList);
								getBasePanel().getWhoomPopup().clearAllItems();
							} else {
								// On a single mount, the first entry locked by anyone blocks
								// editing, including a lock held by the current user. Its locker's
								// name is shown, and which locker wins depends on the map's order.
								if (!result.isMultipleMount()) {
									String lockerName = null;
									for (Map.Entry<String, LockState> entry : result.getLockStates().entrySet()) {
										if (entry != null && (LockState.State.LOCKED_BY_YOU.equals(entry.getValue().getState())
												|| LockState.State.LOCKED_BY_OTHER.equals(entry.getValue().getState()))) {
											lockerName = EPTypewlac.getLockerName(entry.getValue());
											break;
										}
									}
									// Lock entries exist but none are LOCKED_BY_YOU or
									// LOCKED_BY_OTHER, so editing goes ahead as if nothing were
									// locked.
									if (lockerName == null) {
										EditStudyWidget.openEditPopup(RPC.GENERAL_SERVICE, RPC.LIST_SERVICE, getBasePanel(),
												studyList);
										getBasePanel().getWhoomPopup().clearAllItems();
										return;
									}
									ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.LOCKED_BY_NAME(lockerName));
									// The error bubble is placed next to the clicked control, so
									// the event source must be a Widget.
									popup.showRelativeToElement(((Widget) source).getElement());
								} else {
									// Studies on multiple mounts are refused no matter what their
									// lock states are.
									ErrorBubblePopup popup = new ErrorBubblePopup(
											Messages.INSTANCE.CASES_DELETE_RESIDES_MULTIPLE_MOUNTS());
									popup.showRelativeToElement(((Widget) source).getElement());
								}
							}

						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});

				}
			};
		case STUDY_DELETE:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					// Only the confirmation widget is built here; the delete itself is left to
					// DeleteStudyWidget, with no lock check beforehand.
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					Notification notf = new Notification(Messages.INSTANCE.BUTTON_DELETE_TITLE(),
							Notification.Urgency.CRITICAL, Icon.QUESTION);
					List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					notf.setWidget(new DeleteStudyWidget(RPC.LIST_SERVICE, studyList));
					NotificationManager.notify(notf);
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_FORWARD:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();

					// Rows whose STAT column parses to a negative number go to orderList as whole
					// rows. All other rows go to goodList by ID.
					final ArrayList<Batchable> orderList = new ArrayList<Batchable>();
					final List<String> goodList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						String syui = entry.getValue().getID();
						studyList.add(syui);

						boolean isOrder = false;
						Batchable actRow = entry.getValue();
						try {
							// A missing or non-numeric STAT leaves isOrder false, so such rows
							// count as ordinary studies. For example, "-1" marks an order, while
							// "3" or null do not.
							isOrder = (Integer.parseInt(actRow.getValue("STAT")) < 0);
						} catch (NumberFormatException | NullPointerException  e) {
						}

						if (isOrder) {
							orderList.add(actRow);
						} else {
							goodList.add(syui);
						}
					}

					// Every selected ID is sent, and the server returns the subset that resides on
					// multiple mounts.
					RPC.LIST_SERVICE.getMultipleMountStudies(studyList, new AsyncCallback<List<String>>() {
						@Override
						public void onSuccess(List<String> multipleUIDS) {
							ArrayList<Batchable> multipleList = new ArrayList<Batchable>();
							// Maps the returned UIDs back to their row objects so the pre-forward
							// widget can show them.
							if (multipleUIDS.size() > 0) {
								for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
									String syui = entry.getValue().getID();
									if (multipleUIDS.contains(syui)) {
										Batchable actRow = entry.getValue();
										multipleList.add(actRow);
									}
								}
							}

							// When any order or multiple-mount row is present, the split lists go
							// to PreForwardStudyWidget, and multiple-mount IDs are first removed
							// from goodList. For example, A(STAT -1), B(STAT 2) and C(STAT 2,
							// multi-mount) give orders [A], good [B], multiple [C].
							if (orderList.size() > 0 || multipleList.size() > 0) {
								goodList.removeAll(multipleUIDS);
								PreForwardStudyWidget content = new PreForwardStudyWidget(app, orderList, goodList, multipleList);
								// The widget is put into its loading state before it is handed to
								// the notification manager and marked complete right after.
								content.resetToLoading();

								Notification notf = new Notification("", Notification.Urgency.CRITICAL, Icon.QUESTION);
								notf.setWidget(content);
								NotificationManager.notify(notf);

								content.loadCompleted();
							} else {
								// When every row is a plain single-mount study, the normal forward
								// dialog opens with all selected IDs.
								Notification notf = new Notification(Messages.INSTANCE.BUTTON_FORWARD(),
										Notification.Urgency.CRITICAL, Icon.QUESTION);
								notf.setWidget(new ForwardStudyWidget(app, studyList, null));
								NotificationManager.notify(notf);
							}
							// The popup is cleared only after the mount query succeeds. On
							// failure, only the exception notification is shown.
							getBasePanel().getWhoomPopup().clearAllItems();
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});
				}
			};
		case STUDY_WEBVIEWER_OPEN:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					List<String> urlRequestList = new ArrayList<String>();
					Map<String, String> accessKeys = new HashMap<String, String>();
					// Only SummaryBox rows carry a PriorRec study key, stored under its study UID.
					// Table rows add only their ID to the request list.
					for (Map.Entry<String, Batchable> data : objects.entrySet()) {
						if (data.getValue() instanceof SummaryBox) {
							SummaryBox box = (SummaryBox) data.getValue();
							String studyKey = box.getPriorRec().getStudyKey();
							if (studyKey != null) {
								accessKeys.put(box.getPriorRec().getStudyUID(), studyKey);
							}
						}

						urlRequestList.add(data.getValue().getID());
					}

					// The event source must implement HasAjaxStates, because webViewerOpen
					// switches it to the waiting state.
					HasAjaxStates sourceButton = (HasAjaxStates) event.getSource();
					WorklistOper.webViewerOpen(app, urlRequestList, accessKeys, sourceButton);
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_PREPARE:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					List<String> urlRequestList = new ArrayList<String>();
					Map<String, String> accessKeys = new HashMap<String, String>();
					// Collects IDs and access keys the same way as the web viewer action, then
					// hands them to prepareStudies.
					for (Map.Entry<String, Batchable> data : objects.entrySet()) {
						if (data.getValue() instanceof SummaryBox) {
							SummaryBox box = (SummaryBox) data.getValue();
							String studyKey = box.getPriorRec().getStudyKey();
							if (studyKey != null) {
								accessKeys.put(box.getPriorRec().getStudyUID(), studyKey);
							}
						}

						urlRequestList.add(data.getValue().getID());
					}

					HasAjaxStates sourceButton = (HasAjaxStates) event.getSource();
					WorklistOper.prepareStudies(app, urlRequestList, accessKeys, sourceButton);
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_WORKSTATION_GROUP_OPEN:
		case STUDY_WORKSTATION_OPEN:
			return new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();

					final HasAjaxStates sourceButton = (HasAjaxStates) event.getSource();

					// The button shows WAITING for a fixed one second through the timer, whatever
					// happens to the RPC.
					sourceButton.setAjaxState(Button.AjaxState.WAITING);
					Timer ajaxTimer = new Timer() {
						public void run() {
							sourceButton.setAjaxState(Button.AjaxState.NONE);
						}
					};

					ajaxTimer.schedule(1000);

					for (Map.Entry<String, Batchable> data : objects.entrySet()) {

						// Only TableRow and SummaryBox selections give an ID. Other classes are
						// logged and skipped, so studyList can end up shorter than the selection,
						// or empty.
						if (data.getValue() instanceof TableRow) {
							studyList.add(((TableRow) data.getValue()).getID());
						} else if (data.getValue() instanceof SummaryBox) {
							studyList.add(((SummaryBox) data.getValue()).getID());
						} else {
							Debug.console("Invalid object class for open: " + data.getValue().getClass().getName());
						}
					}
					// The third argument is true only for the group-open action. The context ID
					// that comes back is passed to the workstation through
					// workstationOpenWithContext.
					RPC.LIST_SERVICE.createViewerOpenContextForPrevNext(studyList, getBasePanel().getListElem(),
							action.getType().equals(ListAction.ActionType.STUDY_WORKSTATION_GROUP_OPEN), true,
							new AsyncCallback<ViewerContext>() {

								@Override
								public void onSuccess(ViewerContext result) {
									workstationOpenWithContext(app, result.contextId, result.languagePostfix);
								}

								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
					// The popup is cleared at once, before the context RPC has returned.
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_WEBVIEWER_DIAG_OPEN:
		case STUDY_WEBVIEWER_DIAG_PRIORS_OPEN:
			return new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();

					final HasAjaxStates sourceButton = (HasAjaxStates) event.getSource();

					sourceButton.setAjaxState(Button.AjaxState.WAITING);
					Timer ajaxTimer = new Timer() {
						public void run() {
							sourceButton.setAjaxState(Button.AjaxState.NONE);
						}
					};

					ajaxTimer.schedule(1000);

					for (Map.Entry<String, Batchable> data : objects.entrySet()) {

						if (data.getValue() instanceof TableRow) {
							studyList.add(((TableRow) data.getValue()).getID());
						} else if (data.getValue() instanceof SummaryBox) {
							studyList.add(((SummaryBox) data.getValue()).getID());
						} else {
							Debug.console("Invalid object class for open: " + data.getValue().getClass().getName());
						}
					}
					// Same flow as the workstation open, but the flag is true for the priors
					// variant, and the context opens in the browser viewer window through
					// dhViewerOpenWithContext.
					RPC.LIST_SERVICE.createViewerOpenContextForPrevNext(studyList, getBasePanel().getListElem(),
							action.getType().equals(ListAction.ActionType.STUDY_WEBVIEWER_DIAG_PRIORS_OPEN), true,
							new AsyncCallback<ViewerContext>() {

								@Override
								public void onSuccess(ViewerContext result) {
									dhViewerOpenWithContext(app, result.contextId, result.languagePostfix);
								}

								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_SPLIT:
			return new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					final Object source = event.getSource();
					Map<String, Batchable> objects = ListOper.getObjectList(object, source);
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					// The split dialog opens only when none of the selected studies is locked by
					// anyone. An empty lock map opens it directly.
					RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {
						@Override
						public void onSuccess(Map<String, LockState> result) {
							if (!result.isEmpty()) {
								String lockerName = null;
								for (Map.Entry<String, LockState> entry : result.entrySet()) {
									if (entry != null
											&& (LockState.State.LOCKED_BY_YOU.equals(entry.getValue().getState()) || LockState.State.LOCKED_BY_OTHER
													.equals(entry.getValue().getState()))) {
										lockerName = EPTypewlac.getLockerName(entry.getValue());
										break;
									}
								}
								// Lock entries exist but none is in a locked state, so this
								// behaves like the empty-map case.
								if (lockerName == null) {
									Notification notf = new Notification(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_SPLIT(),
											Notification.Urgency.CRITICAL, Icon.QUESTION);
									notf.setWidget(new SplitStudyWidget(app, studyList));
									NotificationManager.notify(notf);
									getBasePanel().getWhoomPopup().clearAllItems();
									return;
								}

								ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.LOCKED_BY_NAME(lockerName));
								popup.showRelativeToElement(((Widget) source).getElement());

							} else {
								Notification notf = new Notification(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_SPLIT(),
										Notification.Urgency.CRITICAL, Icon.QUESTION);
								notf.setWidget(new SplitStudyWidget(app, studyList));
								NotificationManager.notify(notf);
								getBasePanel().getWhoomPopup().clearAllItems();
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});

				}
			};
		case STUDY_MERGE:
			return new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					final Object source = event.getSource();
					final Map<String, Batchable> objects = ListOper.getObjectList(object, source);
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}

					// Merging takes two steps: the server first validates the selection, and only
					// then are locks checked before merge() opens the matching dialog.
					RPC.LIST_SERVICE.validateMegre(studyList, new AsyncCallback<Void>() {
						@Override
						public void onSuccess(Void arg0) {
							RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {

								@Override
								public void onSuccess(Map<String, LockState> result) {
									if (!result.isEmpty()) {
										String lockerName = null;
										for (Map.Entry<String, LockState> entry : result.entrySet()) {
											if (entry != null
													&& (LockState.State.LOCKED_BY_YOU.equals(entry.getValue().getState()) || LockState.State.LOCKED_BY_OTHER
															.equals(entry.getValue().getState()))) {
												lockerName = EPTypewlac.getLockerName(entry.getValue());
												break;
											}
										}
										if (lockerName == null) {
											merge(source, objects, studyList);
											return;
										}

										ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.LOCKED_BY_NAME(lockerName));
										popup.showRelativeToElement(((Widget) source).getElement());

									} else {
										merge(source, objects, studyList);
									}
								}

								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});

						}

						@Override
						public void onFailure(Throwable th) {
							// An EPException from validation carries a message for the user, which
							// is shown next to the button. Any other failure goes to the generic
							// exception notification.
							if (th instanceof EPException) {
								ErrorBubblePopup popup = new ErrorBubblePopup(th.getMessage());
								popup.showRelativeToElement(((Widget) source).getElement());
							} else {
								NotificationManager.exception(th);
							}
						}
					});

				}
			};
		case STUDY_UPLOAD_ATTACHMENT:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					// Assumes at least one row is selected. Only the first study is used, and the
					// server's isOrder answer decides how UploadAttachmentWidget is set up.
					final String studyId = studyList.get(0);
					RPC.LIST_SERVICE.isOrder(studyId, new AsyncCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							Notification notf = new Notification(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT(),
									Notification.Urgency.CRITICAL, Icon.QUESTION);
							notf.setWidget(new UploadAttachmentWidget(app, studyId, result));
							NotificationManager.notify(notf);
							getBasePanel().getWhoomPopup().clearAllItems();
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});

				}
			};
		case STUDY_SCAN_DOCUMENT:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					// Only the first selected study is scanned, and the scanner gets the locale
					// postfix from the app settings.
					openScanning(studyList.get(0), Evo.app.getSettings().getLocaleAsNamePostfix());
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};
		case STUDY_DETAILS:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}

					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final Notification notf = new Notification(Messages.INSTANCE.PATIENTFOLDER_QV_STUDY(),
							Notification.Urgency.CRITICAL, Icon.QUESTION);
					List<String> studyList = new ArrayList<String>();
					String key = null;
					boolean isAccessible = false;
					// Key and accessibility are overwritten on each pass, so the last row decides
					// them. For example, an inaccessible SummaryBox followed by a TableRow ends
					// with isAccessible true and the box's key.
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
						if (entry.getValue() instanceof SummaryBox) {
							SummaryBox sb = (SummaryBox) entry.getValue();
							PriorRec prior = sb.getPriorRec();
							if (prior != null) {
								key = prior.getStudyKey();
								isAccessible = prior.isAccessible();
								Debug.console("Studykey for TechView:" + key);
							}
						} else {//open from tableRow, no need for key. 
							isAccessible = true;
						}

					}

					notf.setWidget(new TechViewWidget(app, getBasePanel().getListElem(), getBasePanel().getListParams(),
							studyList, key, isAccessible));
					NotificationManager.notify(notf);
					getBasePanel().getWhoomPopup().clearAllItems();
				}

			};
		case APPROVE:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					final List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}

					// Builds a batch-sign JSP URL whose cBack is the encoded finish page, adding
					// one cGr parameter per study. For example, IDs s1 and s2 give
					// ...&cGr=s1&cGr=s2. The study IDs are appended without encoding.
					String url = "/cases/batchReportSign.jsp?cInstr=bAp&cBack=" + URL.encode("/Evo/finishApprove.html");
					for (String study : studyList) {
						url += "&cGr=" + study;
					}
					app.navigate(new JSPPlace(url));
					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};

		case MOVE_BETWEEN_HUBS:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					List<String> studyList = new ArrayList<String>();
					for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
						studyList.add(entry.getValue().getID());
					}
					Notification notf = new Notification(Messages.INSTANCE.BUTTON_MOVE_STUDY_HUB(),
							Notification.Urgency.CRITICAL, Icon.QUESTION);
					notf.setWidget(new MoveStudyWidget(app, studyList));
					NotificationManager.notify(notf);

					getBasePanel().getWhoomPopup().clearAllItems();
				}
			};

		case LOCK_STATUS:
			return new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (object != null && object.isDisabled()) {
						return;
					}
					Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
					// Only the first selected row is queried. The source may be a Widget or a raw
					// Element, and either is turned into an Element for placing the bubble.
					final Batchable row = objects.entrySet().iterator().next().getValue();
					final Element eventSource = event.getSource() instanceof Widget ? ((Widget) event.getSource())
							.getElement() : (Element) event.getSource();

					RPC.LIST_SERVICE.getLockStates(Arrays.asList(row.getID()),
							new AsyncCallback<Map<String, LockState>>() {

								@Override
								public void onSuccess(Map<String, LockState> result) {
									LockState lockState = result.get(row.getID());
									// No lock information for the row means nothing is shown.
									if (lockState == null) {
										return;
									}
									if (lockState != null && lockState.getState() != LockState.State.NOT_LOCKED) {
										String lockerName = EPTypewlac.getLockerName(lockState);
										String lockAge = lockState.getLockAge();
										// Lower-cases the lock age and trims one trailing space so
										// it fits the message text. For example, "5 Minutes "
										// becomes "5 minutes".
										lockAge = lockAge.toLowerCase();
										if (lockAge.charAt(lockAge.length() - 1) == ' ') {
											lockAge = lockAge.substring(0, lockAge.length() - 1);
										}
										// Users whose rights do not allow breaking this locker's
										// lock only see who holds it and for how long.
										if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockState.getLockerID())) {
											ErrorBubblePopup ebp = new ErrorBubblePopup(
													Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge));
											ebp.showRelativeTo(eventSource);
											return;
										}
										ConfirmationBubblePopup cbp;
										// The popup is stored under the row ID before it starts,
										// and the entry is removed only when the break succeeds.
										popupMap.put(row.getID(),
												cbp = new ConfirmationBubblePopup(Messages.INSTANCE.LOCK_BREAK_CONFIRM(
														lockerName, lockAge), eventSource));
										cbp.start(eventSource, new ClickHandler() {
											@Override
											public void onClick(ClickEvent event) {
												// On success the popup is closed and the list
												// refreshes, so the row shows its new lock state.
												RPC.LIST_SERVICE.breakStudyLock(row.getID(), true, new AsyncCallback<String>() {

													@Override
													public void onSuccess(String result) {
														getBasePanel().getWhoomPopup().clearAllItems();
														getBasePanel().initiateRefresh();
														popupMap.remove(row.getID());
													}

													@Override
													public void onFailure(Throwable caught) {
														NotificationManager.exception(caught);
													}
												});

											}
										});

									}

								}

								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
					// Stops the click from reaching enclosing row or list handlers. This runs
					// synchronously, before the lock query returns.
					event.stopPropagation();
				}
			};

		case MULTIPLEMOUNT_STATUS:
			return null;
		}
		// Only the action is passed up, so superclass handlers resolve the selection themselves.
		return super.getHandler(action);
	}

	/**
	 * Picks the merge style from the clicked button's icon, so the source must be an ImageButton.
	 * The CORRECTION and GROUP_ORDERS branches also require every selected row to be a TableRow.
	 */
	private void merge ( final Object source, final Map<String, Batchable> objects, final List<String> studyList) {
		if ( ((ImageButton)source).getIcon().equals(ImageButtonType.CORRECTION)) {
			Notification notf = new Notification("Merge", Notification.Urgency.CRITICAL, Icon.QUESTION);
			String orderUid = "";
			String studyUid = "";
			for(Map.Entry<String,Batchable> entry : objects.entrySet()){
				// A negative STAT marks the order and any other value marks the study, and with
				// more than two rows the last of each kind wins. For example, X(STAT -1) and
				// Y(STAT 4) give orderUid X and studyUid Y.
				if(Integer.parseInt(((TableRow)entry.getValue()).getColIdValue("STAT"))<0) orderUid = entry.getValue().getID();
				else studyUid = entry.getValue().getID();
			}
			notf.setWidget(new QCMergeWidget(RPC.LIST_SERVICE,studyUid,orderUid,getBasePanel()));
			NotificationManager.notify(notf);
			getBasePanel().getWhoomPopup().clearAllItems();
		} else if ( ((ImageButton)source).getIcon().equals(ImageButtonType.GROUP_ORDERS)){
			OrderGroupSelection ogs = new OrderGroupSelection();
			// Collects the distinct PSYU values of the selected rows. For example, values p1, p1,
			// p2 give the set {p1, p2}, which has size 2 and so is sent for grouping.
			Set<String> psyus = new HashSet<String>();
			for(Map.Entry<String,Batchable> entry : objects.entrySet()){
				psyus.add(((TableRow)entry.getValue()).getValue("PSYU"));
			}
			// A single distinct value means every selected order already shares a group, so no
			// request is made.
			if (psyus.size() == 1) {
				NotificationManager.warning("The selected orders are already in the same group.");
				getBasePanel().getWhoomPopup().clearAllItems();
				return;
			}

			ogs.ordersUnGrouped.addAll(psyus);
			RPC.LIST_SERVICE.groupOrders(ogs, new AsyncCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					// A false answer is reported as an error, but the list is marked modified
					// after any successful call.
					if(!result) NotificationManager.error(Messages.INSTANCE.EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR());
					getBasePanel().listModified();

				}

				@Override
				public void onFailure(Throwable caught) {
					NotificationManager.exception(caught);

				}
			});

		} else {
			// Any other icon opens the generic merge dialog with the study IDs.
			Notification notf = new Notification(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_MERGE(),
					Notification.Urgency.CRITICAL, Icon.QUESTION);
			notf.setWidget(new MergeStudyWidget(studyList));
			NotificationManager.notify(notf);
			getBasePanel().getWhoomPopup().clearAllItems();
		}
	}
	@Override
	public List<Widget> getTopWidgets() {
		return new ArrayList<Widget>();
	}

	@Override
	public Batchable.Type getBatchType() {
		return Batchable.Type.WORKLISTELEM;
	}

	@Override
	public String getRowId() {
		// The row ID is the value in the SYUI column. It is null until both row data and field
		// layout are present.
		if (getRowData() == null || getFields() == null) {
			return null;
		}
		return getRowData().get(getFields().getIndex("SYUI"));
	}

	@Override
	public String getPrimaryDisplayName() {
		if (getRowData() == null || getFields() == null) {
			return null;
		}
		String result;
		// When the PANM column exists, its raw value is formatted through the domain element's
		// shared type.
		if (getFields().getIndex("PANM") >= 0) {
			result = DomainColId.getDomainElem("PANM").getSharedType()
					.displayText(getRowData().get(getFields().getIndex("PANM")));
		} else {
			result = getRowData().get(getRowData().size());
		}
		return result;
	}

	@Override
	public String getPrimaryDisplayColId() {
		return "PANM";
	}

	@Override
	public String getSecondaryDisplayName() {
		if (getRowData() == null || getFields() == null) {
			return null;
		}
		String result;
		// DSCR is returned raw when present; otherwise the first column's value is used.
		if (getFields().getIndex("DSCR") >= 0) {
			result = getRowData().get(getFields().getIndex("DSCR"));
		} else {
			result = getRowData().get(0);
		}
		return result;
	}

	@Override
	public String getSecondaryDisplayColId() {
		return "DSCR";
	}

	/**
	 * Puts the button into WAITING, asks the server for one open URL per study ID, and clears the
	 * waiting state only in onSuccess before picking a viewer.
	 */
	public static void webViewerOpen(final App app, final List<String> urlList,
			final Map<String, String> accessKeys, final HasAjaxStates sourceButton) {
		sourceButton.setAjaxState(Button.AjaxState.WAITING);
		RPC.LIST_SERVICE.getStudyBatchOpenURL(urlList.toArray(new String[urlList.size()]),
				new AsyncCallback<List<String>>() {

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}

					@Override
					public void onSuccess(List<String> result) {
						sourceButton.setAjaxState(Button.AjaxState.NONE);
						// Desktop app clients receive the URLs through a custom-scheme link in the
						// hidden frame. Browsers open the in-page web viewer with the access keys.
						if(app.getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP)) {
							WorklistOper.appViewerOpen(app, result);
						} else {
							WorklistOper.webViewerOpen(app, result, accessKeys);
						}	
					}
				});
	}
	
	/**
	 * Sends the study IDs for server-side preparation, with the button in WAITING until the call
	 * succeeds.
	 */
	public static void prepareStudies(final App app, final List<String> urlList,
			final Map<String, String> accessKeys, final HasAjaxStates sourceButton) {
		sourceButton.setAjaxState(Button.AjaxState.WAITING);
		RPC.LIST_SERVICE.prepareStudies(urlList.toArray(new String[urlList.size()]),
				new AsyncCallback<Void>() {

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}

					@Override
					public void onSuccess(Void result) {
						sourceButton.setAjaxState(Button.AjaxState.NONE);
					}
				});
	}

	public static String getEradwURI() {
		return "erad" + (Evo.app.getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP) ? 'v' : (BrowserInfo.isSecure() ? "ws" : 'w')) + "://"+Window.Location.getHost();
	}
	
	public static void appViewerOpen(App app, List<String> urlList) {
		
		String params = "";
		// Unlike getEradwURI, this chooses only between 'v' and 'w' and has no secure variant.
		String url = "erad" + (app.getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP) ? 'v' : 'w')+"://" + Window.Location.getHost() + "/cases/oper.jsp";
		params += "?cBack=dummy";
		// Each study URL is encoded into its own cStudyURL parameter, followed by the user ID and
		// viewer version. No auth token is added here.
		for (String surl : urlList) {
			params += "&cStudyURL=" + URL.encode(surl);
		}
		params += "&cUser=" + app.getSession().getUser().getUserId();
		params += "&cVersion=" + app.getSettings().getViewerVersion();
		app.showUrlInHiddenFrame(url + params);
	}

	public static void openScanning(final String studyUID, final String languagePostfix) {
		// The base already holds "?cScan=true", so every parameter added later begins with '&'.
		final String url = getEradwURI() + "?cScan=true";
		RPC.GENERAL_SERVICE.getScanInfo(studyUID, new AsyncCallback<ScanInfo>() {
			@Override
			public void onSuccess(ScanInfo result) {
				String params = "";
				params += "&cStudy=" + studyUID;
				params += "&cUser=" + Evo.app.getSession().getUser().getUserId();
				params += "&cVersion=" + Evo.app.getSettings().getViewerVersion();
				params += "&authToken=" + Evo.app.getSession().getAuthtoken();
				// Optional parameters are added only when the scan info or language supplies them.
				// cUploadRedirect is always sent as yes or no.
				if (languagePostfix != null) {
					params += "&cLang=" + languagePostfix;
				}
				if (result.getProposedStudyUID() != null) {
					params += "&cProposedStudyUID=" + result.getProposedStudyUID();
				}
				if (result.getSeriesUID() != null) {
					params += "&cSeriesUID=" + result.getSeriesUID();
				}
				if( result.getObjType() != null ) {
					params += "&cObjType="+result.getObjType();
				}
				if( result.getScheduledDate() != null) {
					params += "&cScheduledDate="+result.getScheduledDate();
				}
				if( result.getScheduledTime() != null) {
					params += "&cScheduledTime="+result.getScheduledTime();
				}
				params += "&cUploadRedirect="+(result.isUploadRedirect() ? "yes" : "no");
				
				if (result.getOrderRedirect() != null) {
					params += "&cTargetHUBOrderNonImage=" + result.getOrderRedirect();
				}

				Debug.console("Creating hidden frame - url: " + url);
				Evo.app.showUrlInHiddenFrame(url + params);
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}

		});
	}

	public static void workstationOpenWithContext(App app, String contextId, String languagePostfix) {
		String params = "";
		String url = getEradwURI() + "/cases/oper.jsp";
		params += "?cBack=dummy";
		// The workstation receives only the context ID created by the server, not a study list,
		// together with user, version and auth token.
		params += "&cViewerContextId=" + contextId;
		params += "&cUser=" + app.getSession().getUser().getUserId();
		params += "&cVersion=" + app.getSettings().getViewerVersion();
		params += "&authToken=" + app.getSession().getAuthtoken();
		if (languagePostfix != null) {
			params += "&cLang=" + languagePostfix;
		}
		app.showUrlInHiddenFrame(url + params);

	}

	private static void webViewerOpen(App app, List<String> urlList, Map<String, String> accessKeys) {
		// When WebViewer reports more than one window, a new WebViewer instance loads the studies.
		// Otherwise the app navigates to a WebViewerPlace carrying the URLs and access keys.
		if (WebViewer.getWindowNum() > 1) {
			new WebViewer(app).loadStudies();
		} else {
			app.navigate(new WebViewerPlace(urlList, accessKeys));
		}
	}

	@Override
	public List<ImageButton> getTopButtons() {
		return new ArrayList<ImageButton>();
	}

	@Override
	public QuickSearchParams getQuickSearchParams() {
		return new QuickSearchStudies();
	}

	@Override
	public void registerRowRefresh(TableRow row) {
		// Registers a GetLockStateMessage for the row's ID with the app's PirosBox, paired with a
		// GetLockStateCallback bound to this panel and row.
		app.getPirosBox().register(new GetLockStateMessage(row.getID()),
				new GetLockStateCallback(app, getBasePanel(), row));
		
	}
	/**
	 * Opens a window at 80% of screen height and 80% of screen width minus 100 px, placed at
	 * 50,50, and focuses it. For example, a 1000x1920 screen gives 800x1436. The window's body
	 * element is returned as a handle to it.
	 */
	private native static BodyElement getNewWindowRef(String url, String target) /*-{
		var wnd = $wnd.open(url, target, "height=" + (0.8 * $wnd.screen.height) + ",width=" + (0.8 * $wnd.screen.width - 100) + ",top=50,left=50");
		wnd.focus();
		return wnd.document.body;
	}-*/;
	/**
	 * Navigates the window that owns the given body element.
	 */
	private native static void setWindowLocation(BodyElement window, String url) /*-{
		window.ownerDocument.defaultView.location = url;
		
	}-*/;
	/**
	 * Reports whether the window owning the body element has been closed by the user.
	 */
	private native static boolean isWindowClosed(BodyElement win) /*-{
		return (win.ownerDocument.defaultView.closed);
	}-*/;
	
	// reuses the diagnostic viewer window while it is still open
	private static void openwindow (String url, String target) {
		// Navigating the open window keeps a single viewer window. Once it is closed, the next
		// call opens a new one and stores its handle.
		if (dhvwnd != null && !isWindowClosed(dhvwnd)) {
			setWindowLocation(dhvwnd, url);
		} else {
			dhvwnd = getNewWindowRef(url, target);
		}
	}
	
	/**
	 * Static, so every worklist instance shares one diagnostic viewer window handle. It is null
	 * until the first open.
	 */
	private static BodyElement dhvwnd = null;
	public static void dhViewerOpenWithContext(App app, String contextId, String languagePostfix) {
		// The viewer page is loaded over http or https to match the current page, with the context
		// ID, user and auth token as query parameters.
		String url = "http" + (BrowserInfo.isSecure() ? "s" : "") + "://" + Window.Location.getHost() + "/web/dhviewer/dhviewer.jsp";
		String params = "?cViewerContextId=" + contextId;
		params += "&cUser=" + app.getSession().getUser().getUserId();
		params += "&authToken=" + app.getSession().getAuthtoken();
		url.replaceFirst("eradw", "http");
		// Opens into the window target named "dhwview", reusing the window stored in dhvwnd while
		// it is still open.
		openwindow(url + params, "dhwview");
	}
}
