/*
 * Shows a popup for creating, modifying or reactivating a list action: it fetches the action's
 * edit data from the list service, builds a form whose fields depend on the action type, and on
 * confirm writes the widget values back into that same data object and saves it. loadCompleted
 * sets up the confirm handler and starts the fetch. Its success callback stores actionEditData,
 * sets the title and calls addEditForm, which adds the common settings and calls createSpecPart
 * for the type-specific widgets. The widget fields are shared state: they are null unless the
 * current action type built them, and the confirm handler and saveActionData read them back.
 * Confirm clicks rely on actionEditData, so they need the fetch to have succeeded first.
 */
package com.calretro.pacs.evo.client.pages.actions;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.LabeledControl;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.LabeledControlBuilder;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.WorklistBasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuPurgeFilter;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PurgePreviewDetailPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.actions.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCompressDataEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCompressEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCopyEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionDeleteEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionDeleteFilterEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionForwardEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionNotifyEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionPrefetchEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionPrintRepEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionRetrieveEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionStopSendingUpdatesEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.YesNoDropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ActionEditPopup extends BasePopup{
	
	/**
	 * Used only to check whether the session has the admin right before the saving confirm handler
	 * is installed.
	 */
	private final App app;
	/**
	 * Panel whose list is reset and refreshed after a successful save or delete.
	 */
	private BasePanel basePanel;
	/**
	 * Supplies the column id sent to getActionEditData.
	 */
	private ListAction listAction;
	private String userName;
	private String listName;
	
	/**
	 * Choices in the operation drop-down, which is built only when an existing action is modified.
	 * Choosing DELETE swaps in an empty form, and confirm then deletes the action instead of
	 * saving it. The text also serves as the selection key, as in setSelected("modify").
	 */
	private enum Operation {
		MODIFY("modify"),
		DELETE("delete");
		
		String text;
		
		Operation(String text) {
			this.text = text;
		}
		
		public String getText() {
			return text;
		}
	};

	/**
	 * The id is the value stored in actionEditData and the text is the label shown. A null stored
	 * schedule is shown as IMMEDIATELY, and an hour is saved only for DAILY.
	 */
	private enum Schedule {
		DAILY("daily", Messages.INSTANCE.DCACTION_DAILY()),
		IMMEDIATELY("immediately", Messages.INSTANCE.DCACTION_IMMEDIATELY());
		
		String id;
		String text;
		
		Schedule(String id, String text) {
			this.id = id;
			this.text = text;
		}
		
		public String getId() {
			return id;
		}
		public String getText() {
			return text;
		}
	};
	
	/**
	 * The id is the stored delete mode. Any mode other than SIMPLE is treated as immediate by
	 * changeWarning and clears the keep-report box.
	 */
	private enum DeleteMode {
		SIMPLE("Simple", Messages.INSTANCE.ACTIONS_PURGE_DELETEMODE_SIMPLE()),
		IMMEDIATE("Immediate", Messages.INSTANCE.ACTIONS_PURGE_DELETEMODE_IMMEDIATE()),
		OBSOLETE("Obsolete", Messages.INSTANCE.ACTIONS_PURGE_DELETEMODE_OBSOLETE());
		
		String id;
		String text;
		
		DeleteMode(String id, String text) {
			this.id = id;
			this.text = text;
		}
		
		public String getId() {
			return id;
		}
		public String getText() {
			return text;
		}
	};
	
	
	/**
	 * Stays empty until the edit data arrives; it is then set from the edit type.
	 */
	private String titleText = "";

	/**
	 * Null until getActionEditData succeeds. The same object is then changed in place by
	 * saveActionData and sent back to the service.
	 */
	protected ActionEditData actionEditData;
	
	/**
	 * The form added last. It is removed when the operation changes, so only one form shows at a
	 * time.
	 */
	protected Widget currentView = null;
	/**
	 * Made visible only for DELETE actions, with text chosen by changeWarning.
	 */
	protected Label warningLine = new Label("");
	
	/**
	 * The widgets declared as null are created by addEditForm, createSpecPart or addQueuedStudies
	 * only for the cases that need them. saveActionData reads optional ones with null fallbacks
	 * and reads the others only in their own type's branch.
	 */
	protected DropDown<Operation> operation = null;
	protected YesNoDropDown deleteQueue = null;
	protected YesNoDropDown applyCurrent = null;
	protected IntegerWidget chunkSize = null;
	protected DropDown<String> includePriors = null;
	
	/**
	 * These three are created with the popup rather than per form, so saveActionData reads
	 * scheduleDrop and scheduleTime for every type without a null check.
	 */
	protected DropDown<String> scheduleDrop = new DropDown<>();
	protected IntegerWidget scheduleTime = new IntegerWidget();
	protected TextWidget email = null;
	protected DropDown<String> compressMode = null;
	protected DropDown<String> compressionType = null;
	protected DropDown<String> overrideRule = null;
	protected IntegerWidget gainRate  = new IntegerWidget();
	protected DropDown<String> userFolders = null;
	protected DropDown<String> dcrTags = null;
	protected TextArea dcrMapping = null;
	protected BoolWidget update = null;
	protected BoolWidget reportOnly = null;
	protected BoolWidget prefetchLite = null;
	protected MultiChoiceWidget<String> targets = null;
	protected BoolWidget markOnly = null;
	protected BoolWidget keepReport = null;
	protected BoolWidget purgeObjects = null;
	protected DropDown<String> deleteMode = null;
	protected FilterPanel filters = null;
	protected Button prevBtn = null;
	protected FlowPanel preview = null;
	protected FlowPanel wrapperFilter = null;
	protected WorklistBasePanel bp = null;
	protected DropDown<String> printers = null;
	protected BoolWidget printImages = null;
	protected BoolWidget forceLocal = null;
	

	/**
	 * Only injects the page CSS and stores the context here; the form is built later, when
	 * loadCompleted's fetch succeeds.
	 */
	public ActionEditPopup(App app, BasePanel basePanel, ListAction listAction, String userName, String listName) {
		Resources.INSTANCE.cssActionsPage().ensureInjected();
		this.app = app;
		this.basePanel = basePanel;
		this.listAction = listAction;
		this.userName = userName;
		this.listName = listName;
		this.actionEditData = null;
	}

	@Override
	public void init() {
	}
	
	/**
	 * Clears the inherited loadCompleted flag so the popup counts as loading again.
	 */
	public void resetToLoading() {
		loadCompleted =  false;	}
	
	/**
	 * Installs the confirm behaviour and fetches the edit data. The form is built asynchronously
	 * in the fetch callback.
	 */
	public void loadCompleted() {
		// Only users with the admin right get the handler that validates and saves.
		if (app.getSession().getRights().hasAdminRight()) {
			getConfirmButtonParams().handler = new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The button goes to WAITING before validation. Every failure path ends in
					// failSave, which sets FAILURE, and success closes the popup.
					confirmButton.setAjaxState(Button.AjaxState.WAITING);					
					// operation is non-null only for MODIFY. DELETE removes the action by id, and
					// the return stops the save below from running as well.
					if (operation != null && Operation.DELETE.equals(operation.getValue())){
						RPC.LIST_SERVICE.deleteAction(actionEditData.getId(), new AsyncCallback<Void>() {
							
							@Override
							public void onFailure(Throwable th) {
								failSave(th.getLocalizedMessage());	
							}
							
							@Override
							public void onSuccess(Void arg0) {
								// Clears the list's result id before refreshing so the list shows
								// the change, then closes the popup.
								basePanel.getListParams().setResultID(null);
								basePanel.refreshList(null, true, false, null);
								close();
							}
						});
						return;
					}
					else if (ActionType.FORWARD.equals(actionEditData.getType())){
						// A forward action needs at least one selected target, otherwise the save
						// is refused.
						if (targets == null || targets.getAllSelected().isEmpty()){
							failSave(Messages.INSTANCE.EPSERV_LISTACTION_ERROR_NO_TARGET());
							return;
						}
					}
					else if (ActionType.EDIT.equals(actionEditData.getType())){
						if (dcrMapping != null){
							String content = dcrMapping.getValue();
							// The coercion is checked by the server only when it is non-empty and
							// differs from the loaded value. A non-null result is the syntax error
							// text, and null means the text is valid and the save goes ahead. The
							// return stops a second, unchecked save from starting right away.
							if (content != null && content.length() > 0 && !content.equals(((ActionEditEditData)actionEditData).getCoercion())){
								RPC.GENERAL_SERVICE.isCoercionSyntaxOK(content, new AsyncCallback<String>() {
									
									@Override
									public void onSuccess(String result) {
										if (result != null) {
											failSave(Messages.INSTANCE.EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX() + ": " + result);
											return;
										}							
										saveActionData();

									}
									
									@Override
									public void onFailure(Throwable caught) {
										failSave(caught.getLocalizedMessage());
										
									}
								});
								return;
							}
						}
					}
					else if (ActionType.COPY.equals(actionEditData.getType())){
						if (dcrMapping != null){
							String content = dcrMapping.getValue();
							// Same check as for EDIT: an unchanged or empty mapping skips the
							// server call and falls through to the save below.
							if (content != null && content.length() > 0 && !content.equals(((ActionCopyEditData)actionEditData).getCoercion())){
								RPC.GENERAL_SERVICE.isCoercionSyntaxOK(content, new AsyncCallback<String>() {
									
									@Override
									public void onSuccess(String result) {
										if (result != null) {
											failSave(Messages.INSTANCE.EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX() + ": " + result);
											return;
										}							
										saveActionData();
									}
									
									@Override
									public void onFailure(Throwable caught) {
										failSave(caught.getLocalizedMessage());
										
									}
								});
								return;
							}
						}
					}
					else if (ActionType.NOTIFY.equals(actionEditData.getType())){
						// For the "@system" user an email address is required. email stays null
						// when the list owner is a group, so that case is refused too.
						if ("@system".equals(userName)){
							if (email == null || email.getValue().isEmpty()){
								failSave(Messages.INSTANCE.EPSERV_LISTACTION_ERROR_NO_EMAIL_FOR_SYSTEM());
								return;
							}
						}
					}
					// Reached by every type that passed its checks without starting an
					// asynchronous syntax check.
					saveActionData();
				}
			};
		}
		// Keeps the popup open after confirm so failures can be shown on it; the success callbacks
		// close it themselves.
		getConfirmButtonParams().autoClose = false;

		// Loads the edit data for this action column, user and list; the popup content is built
		// only when this succeeds.
		RPC.LIST_SERVICE.getActionEditData(listAction.getColid(), userName, listName, new AsyncCallback<ActionEditData>() {
			@Override
			public void onSuccess(final ActionEditData data) {
				Group operationGroup = null;
				
				actionEditData = data;
				// The title message depends on the edit type; only MODIFY also gets the operation
				// selector.
				switch(data.getEditType()) {
					case CREATE:
						titleText = Messages.INSTANCE.EPSERV_LISTACTION_CREATE(
								data.getType().getName(),
								data.getListOwner(),
								data.getListName());
						break;

					case MODIFY:
						titleText = Messages.INSTANCE.EPSERV_LISTACTION_MODIFY(
								data.getType().getName(),
								data.getListOwner(),
								data.getListName());
						
						// Switching the operation removes the current form and builds the other
						// one from the same data object, so edits made in the first form are not
						// carried over.
						operation = new DropDown<Operation>(null, 150);
						operation.add(Operation.MODIFY.getText(), Operation.MODIFY);
						operation.add(Operation.DELETE.getText(), Operation.DELETE);
						
						operation.setSelected("modify");
						operation.addValueChangeHandler(new ValueChangeHandler<Operation>() {
							
							@Override
							public void onValueChange(ValueChangeEvent<Operation> event) {
								if (currentView != null) {
									remove(currentView);
								}
								switch (event.getValue()) {
									case DELETE:
										addDeleteForm(data);
										break;
										
									case MODIFY:
										addEditForm(data);
										break;
								}
								
							}
						});
						// The operation selector is placed in its own form above the settings.
						operationGroup = ((GroupBuilder)FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.EPSERV_LISTACTION_OPERATION_CAPTION()).addStyleName("Actions"))
								.add(
								FormsBuilder.LabeledControl(Messages.INSTANCE.EPSERV_LISTACTION_OPERATION()).setHorizontal(true).setControl(operation).build()
								).build();
						break;

					case REACTIVATE:
						titleText = Messages.INSTANCE.EPSERV_LISTACTION_REACTIVATE(
								data.getType().getName(),
								data.getListOwner(),
								data.getListName());
						break;
				}

				// Added before the forms so it sits above them, and hidden until changeWarning
				// decides it applies.
				warningLine.setStyleName("Warning");
				warningLine.setVisible(false);
				add(warningLine);
				
				if (operationGroup != null) {
					add(FormsBuilder.Form().add(operationGroup).build());
				}
				addEditForm(data);
				// Signals the popup as loaded, then enables confirm; confirm stays disabled if the
				// fetch fails.
				callbackSuccess(true);
				confirmButton.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable caught) {
				// On a failed fetch the current notification is dismissed and the exception is
				// reported; no form is built.
				NotificationManager.dismissCurrentNotification();
				NotificationManager.exception(caught);
			}
		});
	}

	@Override
	public String getTitleText() {
		return titleText;
	}
	
	/**
	 * Builds the settings form shared by all types, with the type-specific part in the middle,
	 * then adds it as the current view.
	 */
	public  void addEditForm(final ActionEditData data) {
		FormBuilder formBuilder = FormsBuilder.Form();
		GroupBuilder settingsGroup = (GroupBuilder)FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.EPSERV_LISTACTION_SETTINGS()).addStyleName("Actions");
		if (data.getType().isSupportsChunks()) {
			Integer n = data.getChunkSize();
			// A null or negative stored chunk size becomes -1, which leaves the field empty; for
			// example 0 is shown as 0, while -5 shows nothing.
			int chunk = n == null || n < 0 ? -1 : n;
			settingsGroup.add(
					FormsBuilder.LabeledControl(Messages.INSTANCE.DCACTION_CHUNK_SIZE())
						.setHorizontal(true)
						.setControl(chunkSize = new IntegerWidget())
						.build()
			);
			if (chunk >= 0) {
				chunkSize.setValue(chunk);
			}
		}
		// A missing schedule is shown as immediate.
		String sch = data.getSchedule();
		if (sch == null) {
			sch = Schedule.IMMEDIATELY.getId();
		}
		
		settingsGroup.add(FormsBuilder.FormGroup()
				.setHorizontal(true)
				.add(((LabeledControlBuilder)FormsBuilder.LabeledControl(Messages.INSTANCE.DCACTION_SCHEDULING())
						.setHorizontal(true)
						.addStyleName("ActionFirstLabel"))
						.setControl(scheduleDrop)
						.build())
				.add(FormsBuilder.LabeledControl(Messages.INSTANCE.DCACTION_AT())
						.setHorizontal(true)
						.setControl(scheduleTime)
						.build())
				.add(new Label(":00"))
				.build());
		scheduleDrop.add(Schedule.IMMEDIATELY.getText(), Schedule.IMMEDIATELY.getId());
		scheduleDrop.add(Schedule.DAILY.getText(), Schedule.DAILY.getId());
		scheduleDrop.setSelectedByValue(sch);
		// The hour field accepts 0 to 24 and is followed by a ":00" label.
		scheduleTime.setConstraints(0, 24);
		scheduleTime.addStyleName("ScheduleTime");
		// The hour is shown whatever the schedule, but saveActionData keeps it only for DAILY.
		scheduleTime.setValue(data.getScheduleHour());
		if (data.getType().isSupportsPriors()) {
			settingsGroup.add(
				FormsBuilder.LabeledControl("Include priors:")
					.setHorizontal(true)
					.setControl(includePriors = new DropDown<>())
					.build()
			);
			// The stored priors value is one of these three strings and selects the matching
			// entry.
			includePriors.add(Messages.INSTANCE.DCACTION_EXP_NONE(), "none");
			includePriors.add(Messages.INSTANCE.DCACTION_EXP_RELEV(), "relevant priors");
			includePriors.add(Messages.INSTANCE.DCACTION_EXP_PRIOR(), "all priors");
			includePriors.setSelectedByValue(data.getPriors());
		}
		createSpecPart(data, settingsGroup);
		formBuilder.add(settingsGroup.build());
		
		formBuilder.add(
				((GroupBuilder)FormsBuilder.FormGroup().setCaption("Current content").addStyleName("Actions")).add(
						FormsBuilder.LabeledControl("Process current content ").setHorizontal(true).setControl(
								applyCurrent = new YesNoDropDown()).build())
				.build());
		
		// Processing the current content defaults to "no" each time the form is built, whatever
		// the loaded data holds.
		applyCurrent.setSelected("no");
		// Adds the queue group only when it applies; see addQueuedStudies.
		addQueuedStudies(data, formBuilder);
		
		currentView = formBuilder.build();
		add(currentView);
		// Shows the delete warning right away for DELETE actions.
		changeWarning();
	}
	/**
	 * Adds the widgets for the action's type to the settings group, casts the data to its concrete
	 * edit data class and fills the widgets from it. It assigns the fields that saveActionData
	 * reads back.
	 */
	private void createSpecPart(ActionEditData data, GroupBuilder settingsGroup) {
		switch (data.getType()) {
			case COMPRESS:
				ActionCompressEditData action = (ActionCompressEditData)data;
				settingsGroup.add(
					FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_COMPRESS_MODE())
						.setHorizontal(true)
						.setControl(compressMode = new DropDown<>())
						.build()
				);
				// Each map entry's value is the label shown and its key is the value stored.
				for (Map.Entry<String, String> cm: action.getCompressModes().entrySet()) {
					compressMode.add(cm.getValue(), cm.getKey());
				}
				compressMode.setSelectedByValue(action.getCompressMode());
				break;
		
			case COMPRESS_DATA:
				ActionCompressDataEditData actionCompressData = (ActionCompressDataEditData)data;
				settingsGroup.add(
					FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_COMPRESS_DATA_COMPRESSION_TYPE_LABEL())
						.setHorizontal(true)
						.setControl(compressionType = new DropDown<>())
						.build()
				);
				for (Map.Entry<String, String> cm: actionCompressData.getCompressionTypes().entrySet()) {
					compressionType.add(cm.getValue(), cm.getKey());
				}
				compressionType.setSelectedByValue(actionCompressData.getCompressionType());

				settingsGroup.add(
					FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_COMPRESS_DATA_OVERRIDE_LABEL())
						.setHorizontal(true)
						.setControl(overrideRule = new DropDown<>())
						.build()
				);
				for (Map.Entry<String, String> cm: actionCompressData.getOverrideRules().entrySet()) {
					overrideRule.add(cm.getValue(), cm.getKey());
				}
				overrideRule.setSelectedByValue(actionCompressData.getOverrideRule());
				
				// The label gets "(%)" appended, so gainRate is entered as a percentage.
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_COMPRESS_DATA_KEEP_ORIGINAL_LABEL() + "(%)")
							.setHorizontal(true)
							.setControl(gainRate)
							.build()
				);
				gainRate.setValue( actionCompressData.getGainRate());
				break;
				
			case COPY:
				ActionCopyEditData actionCopyEditData = (ActionCopyEditData)data;
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_COPY_TARGET())
							.setHorizontal(true)
							.setControl(userFolders = new DropDown<>())
							.build()
					);
				for (String folder: actionCopyEditData.getUserFolders()) {
					userFolders.add(folder, folder);
				}
				userFolders.setSelectedByValue(actionCopyEditData.getTargetFolder());

				settingsGroup.add(
						createCoercionWidget(actionCopyEditData.getCoercion(), actionCopyEditData.getDcrTags()));
				break;
				
			case DELETE:
				ActionDeleteEditData actionDeleteEditData = (ActionDeleteEditData)data;
				// The mark-only box is shown only when the data allows it; when absent, the save
				// uses false.
				if (actionDeleteEditData.isMarkOnlyDisplayable()) {
					settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_PURGE_MARK_AS_DELETABLE_ONLY())
							.setHorizontal(true)
							.setControl(markOnly = new BoolWidget())
							.build()
					);
					markOnly.setValue(actionDeleteEditData.isMarkOnly());
				}

				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_PURGE_KEEP_REPORT())
							.setHorizontal(true)
							.setControl(keepReport = new BoolWidget())
							.build()
					);
				keepReport.setValue(actionDeleteEditData.isKeepReport());
				// Keeping the report forces SIMPLE mode and turns off object purging. deleteMode
				// and purgeObjects are created further down, but this handler only fires on user
				// changes after the form is built.
				keepReport.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
					
					@Override
					public void onValueChange(ValueChangeEvent<Boolean> value) {
						if (value.getValue()) {
							deleteMode.setValue(DeleteMode.SIMPLE.getId());
							purgeObjects.setValue(false);
						}
					}
				});
				settingsGroup.add(
						FormsBuilder.LabeledControl("Delete mode:")
							.setHorizontal(true)
							.setControl(deleteMode = new DropDown<>())
							.build()
					);
				deleteMode.add(DeleteMode.SIMPLE.getText(), DeleteMode.SIMPLE.getId());
				deleteMode.add(DeleteMode.IMMEDIATE.getText(), DeleteMode.IMMEDIATE.getId());
				deleteMode.add(DeleteMode.OBSOLETE.getText(), DeleteMode.OBSOLETE.getId());
				// When no mode is stored, the older immediate flag chooses between IMMEDIATE and
				// SIMPLE.
				if (actionDeleteEditData.getDeleteMode() == null || actionDeleteEditData.getDeleteMode().length() == 0) {
					if (actionDeleteEditData.isImmediate()) {
						deleteMode.setSelectedByValue(DeleteMode.IMMEDIATE.getId());
					}
					else {
						deleteMode.setSelectedByValue(DeleteMode.SIMPLE.getId());
					}
				}
				else {
					deleteMode.setSelectedByValue(actionDeleteEditData.getDeleteMode());
				}
				deleteMode.addValueChangeHandler(new ValueChangeHandler<String>() {
					
					@Override
					public void onValueChange(ValueChangeEvent<String> value) {
						// Any mode but SIMPLE cannot keep the report, and the warning text is
						// refreshed.
						if (!DeleteMode.SIMPLE.getId().equals(value.getValue())) {
							keepReport.setValue(false);
						}
						changeWarning();
					}
				});
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_PURGE_MATCHING_OBJ())
							.setHorizontal(true)
							.setControl(purgeObjects = new BoolWidget())
							.build()
					);
				purgeObjects.setValue(actionDeleteEditData.isPurgeObjects());
				purgeObjects.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
					
					@Override
					public void onValueChange(ValueChangeEvent<Boolean> value) {
						// Enabling the purge clears keep-report and rolls the filter wrapper open.
						// The fixed height is cleared after the animation so the wrapper can grow
						// as filters are added. Disabling it rolls the wrapper shut.
						if (value.getValue()) {
							keepReport.setValue(false);
							Animator.rollDownFadeIn(wrapperFilter, new AnimationCallback() {
								
								@Override
								public void onBeforeAnimation() {
								}
								
								@Override
								public void onAnimationCompleted() {
									wrapperFilter.getElement().getStyle().clearHeight();
								}
							});
						}
						else {
							Animator.rollUpFadeOut(wrapperFilter, null);
						}
						changeWarning();
					}
				});
				
				wrapperFilter = new FlowPanel();
				// When purging is off, the wrapper starts collapsed at 0px height.
				if (!actionDeleteEditData.isPurgeObjects()) {
					wrapperFilter.setHeight("0px");
					wrapperFilter.setStyleName("FilterWrapper");
				}
				filters = new FilterPanel(null, false);
				// The purge filter context menu offers the object fields from the edit data.
				filters.setContextMenu( new ContextMenuPurgeFilter(filters, actionDeleteEditData.getObjectFields()) );
				// Filters stored on the action are shown again so they can be edited.
				for (ActionDeleteFilterEditData filter: actionDeleteEditData.getFilters()) {
					filters.addFilter(new FilterElem(filter.getFilterId(), filter.getFilterValue()), false);
				}
				wrapperFilter.add(filters);
				
				preview = new FlowPanel();
				// The preview area starts collapsed and is grown by the animation after a preview
				// loads.
				preview.setHeight("0px");
				prevBtn = new Button(Messages.INSTANCE.BUTTON_PREVIEW(), new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent arg0) {
						// Removes any earlier preview so at most one is shown.
						if (bp != null) {
							bp.removeFromParent();
						}
						// Filter values keyed by column id are handed to PurgePreviewDetailPanel;
						// a repeated column keeps the last value.
						Map<String, String> filterValues = new HashMap<>();
						for (FilterElem fe: filters.getFilters()) {
							filterValues.put(fe.getColId(), fe.getValue());
						}
						
						PurgePreviewDetailPanel.setFilters(filterValues);
						prevBtn.setAjaxState(Button.AjaxState.WAITING);
						// Loads the action's worklist and appends the purge filters to the list's
						// own filters. It embeds the list in PURGEPREVIEW mode, then animates the
						// preview to 200px high while fading opacity from 0 to 1.
						RPC.LIST_SERVICE.loadList(ListType.WORKLIST, actionDeleteEditData.getListName(), actionDeleteEditData.getListOwner(), new AsyncCallback<ListElem>() {
							
							@Override
							public void onSuccess(ListElem arg0) {
								//addFilters ...
								List<FilterElem> listFilters = arg0.getFilters();
								listFilters.addAll(filters.getFilters());
								arg0.setFilters(listFilters);
								arg0.setShowHeader(false);
								bp = new WorklistBasePanel(arg0, BasePanel.EmbedMode.PURGEPREVIEW);
								bp.addStyleName("Preview");
								preview.add(bp);
								prevBtn.setAjaxState(Button.AjaxState.NONE);
								List<Animation> animations = new ArrayList<>();
								animations.add(new HeightAnimation(null, new UnitValue(200.0, Style.Unit.PX), false));
								animations.add(new OpacityAnimation(0d, 1d));
								Animator.animate(preview, animations, new AnimationCallback() {
									
									@Override
									public void onBeforeAnimation() {
									}
									
									@Override
									public void onAnimationCompleted() {
									}
								});
							}
							
							@Override
							public void onFailure(Throwable arg0) {
								// Only the button shows the failure; no preview is added.
								prevBtn.setAjaxState(Button.AjaxState.FAILURE);
							}
						});
					}
				});
				prevBtn.addStyleName("Actions");
				wrapperFilter.add(prevBtn);
				wrapperFilter.add(preview);
				
				settingsGroup.add(wrapperFilter);
				break;
				
			case EDIT:
				ActionEditEditData actionEditEditData = (ActionEditEditData)data;
				settingsGroup.add(
						createCoercionWidget(actionEditEditData.getCoercion(), actionEditEditData.getDcrTags()));
				break;

			case FORWARD:
				ActionForwardEditData actionForwardEditData = (ActionForwardEditData)data;
				
				settingsGroup.add(
						createTargetWidget(actionForwardEditData.getPossibleTargets(), actionForwardEditData.getTargets()));
				
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_FORWARD_UPDATES())
							.setHorizontal(true)
							.setControl(update = new BoolWidget())
							.build()
					);
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_FORWARD_REPORT_ONLY())
							.setHorizontal(true)
							.setControl(reportOnly = new BoolWidget())
							.build()
					);
				// The updates box is the inverse of the stored noupdates flag.
				update.setValue(!actionForwardEditData.isNoupdates());
				reportOnly.setValue(actionForwardEditData.isReportonly());
				
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_FORWARD_THUMBNAILS_ONLY())
							.setHorizontal(true)
							.setControl(prefetchLite = new BoolWidget())
							.build()
					);
				prefetchLite.setValue(actionForwardEditData.isPrefetchlite());
				break;

			case NOTIFY:
				ActionNotifyEditData actionNotifyEditData = (ActionNotifyEditData)data;
				// An owner beginning with "#" is treated as a group. It gets a read-only list of
				// users without a valid email and no email field, so email stays null.
				if (actionNotifyEditData.getListOwner().startsWith("#")) {
					// group
					settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_NOTIFY_USERS_NO_VALID_EMAIL())
						.setHorizontal(true)
						.setControl(new Label(actionNotifyEditData.getUsersNoEmail()))
						.build());
				}
				else {
					settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_NOTIFY_EMAIL())
							.setHorizontal(true)
							.setControl(email = new TextWidget())
							.build()
					);
					email.setValue(actionNotifyEditData.getEmail());
				}
				break;

			case PREFETCH:
				ActionPrefetchEditData actionPrefetchEditData = (ActionPrefetchEditData)data;
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_FORWARD_THUMBNAILS_ONLY())
							.setHorizontal(true)
							.setControl(prefetchLite = new BoolWidget())
							.build()
					);
				prefetchLite.setValue(actionPrefetchEditData.isPrefetchlite());
				break;

			case PRINT_REP:
				ActionPrintRepEditData actionPrintRepEditData = (ActionPrintRepEditData)data;
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_PRINT_REPORT_PRINT_IMAGES())
							.setHorizontal(true)
							.setControl(printImages = new BoolWidget())
							.build()
					);
				printImages.setValue(actionPrintRepEditData.isPrintImages());
				settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_PRINT_REPORT_SELECT_PRINTER())
							.setHorizontal(true)
							.setControl(printers = new DropDown<>())
							.build()
					);
				
				for (String printer: actionPrintRepEditData.getPossiblePrinters()) {
					printers.add(printer, printer);
				}
				printers.setSelectedByValue(actionPrintRepEditData.getPrinters());
				break;

			case RETRIEVE:
				ActionRetrieveEditData actionRetrieveEditData = (ActionRetrieveEditData)data;
				if (actionRetrieveEditData.isForceLocalDisplayable()) {
					settingsGroup.add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_RETRIEVE_FORCE_RETRIEVE())
							.setHorizontal(true)
							.setControl(forceLocal = new BoolWidget())
							.build()
					);
					forceLocal.setValue(actionRetrieveEditData.isForceLocal());
				}
				break;
				
			case STOP_SENDING_UPDATES:
				ActionStopSendingUpdatesEditData actionStopSendingUpdatesEditData = (ActionStopSendingUpdatesEditData)data;
				
				settingsGroup.add(
						createTargetWidget(actionStopSendingUpdatesEditData.getPossibleTargets(), actionStopSendingUpdatesEditData.getTargets()));
				break;
		}
	}
	
	/**
	 * Shows an empty form as the view for the DELETE operation, so currentView can be swapped
	 * back. The data argument is not read.
	 */
	public  void addDeleteForm(final ActionEditData data) {
		FormBuilder formBuilder = FormsBuilder.Form();
		currentView =  formBuilder.build();
		add(currentView);
	}
	
	/**
	 * Appends the selected tag's value to the end of the mapping text, with no separator added.
	 */
	private class DCRAddTagClickHandler implements ClickHandler {
		DropDown<String> tags;
		TextArea mapping;
	
		public DCRAddTagClickHandler(DropDown<String> tags, TextArea mapping) {
			this.tags = tags;
			this.mapping = mapping;
		}
		
		@Override
		public void onClick(ClickEvent event) {
			String value = tags.getValue();
			mapping.setText(mapping.getText() + value);
		}
		
	}
	
	/**
	 * Builds the target multi-choice and assigns it to the targets field. Each possible target is
	 * both key and label. The stored targets string is trimmed and split on spaces; for example "
	 * A  B " becomes the set {A, B}. A null string passes a null selection.
	 */
	private  LabeledControl createTargetWidget(final List<String> possibleTargets, final String actionTargets) {
		LabeledControl lb = FormsBuilder.LabeledControl(Messages.INSTANCE.ACTIONS_FORWARD_TARGETS())
		.setHorizontal(true)
		.setControl(targets = new MultiChoiceWidget<String>(true))
		.build();
		KeyValueList<String, String>values = new KeyValueList<>();
		for (String target: possibleTargets) {
			values.add(target, target);
		}
		targets.setValue(values);
		targets.setHorizontal(true);
		
		Set<String> set = null;
		if (actionTargets != null) {
			set = Stream.of(actionTargets.trim().split("\\s* \\s*")).collect(Collectors.toSet());
		}
		targets.setSelected(set);
		return lb;
	}
	
	/**
	 * Builds the coercion editor, with the mapping text area, a tag drop-down, an add-tag button
	 * and a help button. It assigns dcrMapping and dcrTags, which the confirm handler and
	 * saveActionData read.
	 */
	private LabeledControl createCoercionWidget(String actMapping, Map<String, String> actionDcrTags) {
		// Coercion
		ImageButton helpButton = Builder.ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_HELP_SHOW_SYNTAX())
				.clickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						// Opens the coercion rules help page in a separate sized window.
						Window.open("/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm", "CoercionRules", "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820");
					}
				})
				.build();

		LabeledControl lb = FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES()).setControl(
				FormsBuilder.FormGroup()
				.add(dcrMapping = new TextArea(""))
				.add(
						FormsBuilder.FormGroup().setHorizontal(true)
							.add(dcrTags = new DropDown<String>())
							.add(
									Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE())
										.clickHandler(new DCRAddTagClickHandler(dcrTags, dcrMapping))
										.build()
							).add(helpButton)
							.build())
				.build())
				.build();
		dcrMapping.setVisibleLines(20);
		// With no stored mapping, the text area starts with a single comment line.
		if (actMapping == null) {
			actMapping = "# Edit Action DICOM mapping \n"; 
		}
		dcrMapping.setText(actMapping);
		// Tag keys are shown as labels and the values are what the add button inserts.
		for (Map.Entry<String, String> entry : actionDcrTags.entrySet()) {
			dcrTags.add(entry.getKey(), entry.getValue());

		}
		return lb;
	}

	/**
	 * Only acts for DELETE actions, where deleteMode has been built by createSpecPart. It picks
	 * one of four warnings: immediate or not, crossed with objects or whole studies. For example,
	 * mode "Obsolete" with purging on gives the whole-system objects message.
	 */
	private void changeWarning() {
		if (ActionType.DELETE.equals(actionEditData.getType())) {
			warningLine.setVisible(true);
			boolean isImmediate = !DeleteMode.SIMPLE.getId().equals(deleteMode.getValue());
			boolean isPurgeObjects = purgeObjects != null ? purgeObjects.getValue() : false;
			if (isImmediate) {
				if (isPurgeObjects) {
					warningLine.setText(Messages.INSTANCE.CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_ENTIRE_SYSTEM());
				}
				else {
					warningLine.setText(Messages.INSTANCE.CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_ENTIRE_SYSTEM());
				}
			}
			else {
				if (isPurgeObjects) {
					warningLine.setText(Messages.INSTANCE.CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_OBJECTS_FROM_SERVER());
				}
				else {
					warningLine.setText(Messages.INSTANCE.CASES_LISTOP_ENABLING_THIS_ACTION_PERMANENTLY_DELETE_STUDIES_FROM_SERVER());
				}
			}
		}
	}
	private void addQueuedStudies(final ActionEditData data, final FormBuilder formBuilder) {
		// The queue group appears only when modifying an action that has a nonzero count of added
		// studies; otherwise deleteQueue stays null.
		if (ActionEditData.EditType.MODIFY.equals(data.getEditType()) && data.getAddStudyCount() != 0 ) {
			formBuilder.add(
				((GroupBuilder)FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.EPSERV_LISTACTION_QUEUE_CAPTION()).addStyleName("Actions"))
				.add(
						new Label(
								Messages.INSTANCE.EPSERV_LISTACTION_QUEUE_TITLE("" + data.getAddStudyCount())
						)
				).add(
						FormsBuilder.LabeledControl(Messages.INSTANCE.EPSERV_LISTACTION_QUEUE())
						.setHorizontal(true)
						.setControl(deleteQueue = new YesNoDropDown())
						.build()
				)
				.build());
			// Deleting the queue defaults to yes.
			deleteQueue.setSelected("yes");
		}
	}
	
	/**
	 * Shows the message in an error bubble at the confirm button and marks the button as failed.
	 * The popup stays open, so the user can correct and confirm again.
	 */
	private void failSave(String message) {
		ErrorBubblePopup popup = new ErrorBubblePopup(message);
		popup.showRelativeToElement(confirmButton.getElement());
		confirmButton.setAjaxState(Button.AjaxState.FAILURE);		
	}
	
	/**
	 * Copies the form values into actionEditData and saves it. The common settings are set first,
	 * then the fields for the action's type.
	 */
	private void saveActionData() {
		// A null chunk size is sent when the type does not support chunks.
		actionEditData.setChunkSize(chunkSize != null ? chunkSize.getValue() : null);
		actionEditData.setSchedule(scheduleDrop.getValue());
		// The hour is kept only for DAILY; any other schedule clears it to null.
		if (Schedule.DAILY.getId().equals(actionEditData.getSchedule())) {
			actionEditData.setScheduleHour(scheduleTime.getValue());
		}
		else {
			actionEditData.setScheduleHour(null);
		}
		actionEditData.setPriors(includePriors != null ? includePriors.getValue() : null);
		// With no queue group shown, the queue is not deleted.
		actionEditData.setDeleteQueue(deleteQueue == null ? false : deleteQueue.getValue());
		actionEditData.setApplyToCurrent(applyCurrent.getValue());
		
		
		switch (actionEditData.getType()) {
			case COMPRESS:
				ActionCompressEditData actionCompressEditData = (ActionCompressEditData)actionEditData;
				actionCompressEditData.setCompressMode(compressMode.getValue());
				break;

			case COMPRESS_DATA:
				ActionCompressDataEditData actionCompressDataEditData = (ActionCompressDataEditData)actionEditData;
				actionCompressDataEditData.setCompressionType(compressionType.getValue());
				actionCompressDataEditData.setOverrideRule(overrideRule.getValue());
				actionCompressDataEditData.setGainRate(gainRate.getValue());
				break;
	
			case COPY:
				ActionCopyEditData actionCopyEditData = (ActionCopyEditData)actionEditData;
				actionCopyEditData.setTargetFolder(userFolders.getValue());
				actionCopyEditData.setCoercion(dcrMapping.getValue());
				break;

			case DELETE:
				ActionDeleteEditData actionDeleteEditData = (ActionDeleteEditData)actionEditData;
				actionDeleteEditData.setMarkOnly(markOnly == null ? false : markOnly.getValue());
				actionDeleteEditData.setKeepReport(keepReport.getValue());
				actionDeleteEditData.setDeleteMode(deleteMode.getValue());
				actionDeleteEditData.setPurgeObjects(purgeObjects == null ? false : purgeObjects.getValue());
				// The stored filters are always cleared and refilled only when purging is on, so
				// turning purging off drops them on save.
				actionDeleteEditData.getFilters().clear();
				if (actionDeleteEditData.isPurgeObjects()) {
					for (FilterElem elem: filters.getFilters()) {
						actionDeleteEditData.getFilters().add(new ActionDeleteFilterEditData(elem.getColId(), elem.getValue()));
					}
				}
				break;
				
			case EDIT:
				ActionEditEditData actionEditEditData = (ActionEditEditData)actionEditData;
				actionEditEditData.setCoercion(dcrMapping.getValue());
				break;

			case FORWARD:
				ActionForwardEditData actionForwardEditData = (ActionForwardEditData)actionEditData;
				// Selected targets are joined with single spaces, the same format
				// createTargetWidget splits when loading.
				StringJoiner sj = new StringJoiner(" ");
				for (String target: targets.getAllSelected()) {
					sj.add(target);
				}
				actionForwardEditData.setTargets(sj.toString());
				// A missing updates box saves noupdates as true; otherwise the box's value is
				// inverted back.
				actionForwardEditData.setNoupdates(update == null ? true : !update.getValue());
				actionForwardEditData.setReportonly(reportOnly == null ? false : reportOnly.getValue());
				actionForwardEditData.setPrefetchlite(prefetchLite.getValue());
				break;

			case NOTIFY:
				ActionNotifyEditData actionNotifyEditData = (ActionNotifyEditData)actionEditData;
				// A group owner has no email field, so null is saved.
				actionNotifyEditData.setEmail(email != null ? email.getValue() : null);
				break;

			case PREFETCH:
				ActionPrefetchEditData actionPrefetchEditData = (ActionPrefetchEditData)actionEditData;
				actionPrefetchEditData.setPrefetchlite(prefetchLite.getValue());
				break;

			case PRINT_REP:
				ActionPrintRepEditData actionPrintRepEditData = (ActionPrintRepEditData)actionEditData;
				actionPrintRepEditData.setPrinters(printers.getValue());
				actionPrintRepEditData.setPrintImages(printImages.getValue());
				break;

			case RETRIEVE:
				ActionRetrieveEditData actionRetrieveEditData = (ActionRetrieveEditData)actionEditData;
				actionRetrieveEditData.setForceLocal(forceLocal == null ? false : forceLocal.getValue());
				break;
				
			case STOP_SENDING_UPDATES:
				ActionStopSendingUpdatesEditData actionStopSendingUpdatesEditData = (ActionStopSendingUpdatesEditData)actionEditData;
				StringJoiner sj2 = new StringJoiner(" ");
				for (String target: targets.getAllSelected()) {
					sj2.add(target);
				}
				actionStopSendingUpdatesEditData.setTargets(sj2.toString());
				break;
		}
	
		// On success the list is reset and refreshed and the popup closes, as with delete; a
		// failure is shown at the confirm button.
		RPC.LIST_SERVICE.saveActionEditData(actionEditData, new AsyncCallback<Void>() {
			
			@Override
			public void onSuccess(Void arg0) {
				basePanel.getListParams().setResultID(null);
				basePanel.refreshList(null, true, false,  null);
				close();
			}
			
			@Override
			public void onFailure(Throwable th) {
				failSave(th.getLocalizedMessage());
			}
		});
	}
}
