/*
 * Before a list is saved over an existing one, asks the user which actions on each server's lists
 * to apply to the current content and which should delete queued content, then saves.
 * loadCompleted fetches the core device ids and builds one form group per server and list, with
 * two BoolWidgets per action, recording them in checkboxes. Devices with no entry in listsActions
 * share one extra "UNREACHABLE" group. The confirm handler turns checkboxes into a matching map of
 * booleans and passes it to saveList, whose result goes to SaveListBase.evaluateSave. A failure or
 * cancel resets the state of saveButton.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListBase;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.actions.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class ListSaveActionsPopupContent extends BasePopup {

	/**
	 * Keyed by server, then list name, then action. Each list holds exactly two widgets:
	 * apply-to-current-content first and delete-queued-content second. The click handler copies
	 * them in that order.
	 */
	private Map<String, Map<String, Map<ActionType, List<BoolWidget>>>> checkboxes = new HashMap<String, Map<String, Map<ActionType, List<BoolWidget>>>>();
	private ImageButton saveButton;
	private ListType listType;
	private String listName;
	private String userName;
	/**
	 * Maps server to list name to actions; a list whose action set is null or empty gets no group
	 * and no checkbox entry.
	 */
	private Map<String, Map<String, Set<ActionType>>> listsActions;
	private ListElem listElem;
	private SaveListBase saveListBase;

	@Override
	public String getTitleText() {
		return Messages.INSTANCE.CASES_LISTOP_OVEWRITING_MSG();
	}

	public ListSaveActionsPopupContent(Map<String, Map<String, Set<ActionType>>> listsActions, ImageButton saveButton, ListType listType,
			String listName, String userName, ListElem listElem, SaveListBase saveListBase) {

		Resources.INSTANCE.cssActionsPage().ensureInjected();

		this.saveButton = saveButton;
		this.listType = listType;
		this.listName = listName;
		this.userName = userName;
		this.listElem = listElem;
		this.listsActions = listsActions;

		this.saveListBase = saveListBase;
	}

	@Override
	public void init() {

	}

	public void resetToLoading() {
		this.loadCompleted = false;
	}

	public void loadCompleted() {

		// The handler is installed before the device ids arrive, but the confirm button is enabled
		// only after the form is built, so by then the map it reads is filled.
		this.getConfirmButtonParams().handler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Mirrors checkboxes level by level: {"S1": {"L": {T: [applyBox, queuedBox]}}}
				// becomes {"S1": {"L": {T: [true, false]}}} when only the apply box is ticked.
				Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies = new HashMap<String, Map<String, Map<ActionType, List<Boolean>>>>();
				for (String server : checkboxes.keySet()) {
					Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = checkboxes.get(server);
					Map<String, Map<ActionType, List<Boolean>>> serverBools = new HashMap<String, Map<ActionType, List<Boolean>>>();
					applies.put(server, serverBools);
					// This loop variable hides the listName field only inside the loop; the
					// saveList call below uses the field.
					for (String listName : serverCheckboxes.keySet()) {

						Map<ActionType, List<BoolWidget>> listCheckboxes = serverCheckboxes.get(listName);
						Map<ActionType, List<Boolean>> listBools = new HashMap<ActionType, List<Boolean>>();
						serverBools.put(listName, listBools);
						for (ActionType actionType : listCheckboxes.keySet()) {
							List<BoolWidget> actionCheckboxes = listCheckboxes.get(actionType);
							List<Boolean> actionBools = new ArrayList<Boolean>();
							listBools.put(actionType, actionBools);
							for (BoolWidget widget : actionCheckboxes) {
								actionBools.add(widget.getValue());
							}
						}
					}
				}

				RPC.LIST_SERVICE.saveList(listType, listName, userName, listElem, applies, new AsyncCallback<String>() {

					@Override
					public void onSuccess(String result) {
						// The server's string result, the save button and the list identity are
						// handed to evaluateSave.
						saveListBase.evaluateSave(result, saveButton, listName, userName, listElem);
					}

					@Override
					public void onFailure(Throwable arg0) {
						// saveButton may be null; a failed save only marks the button and shows no
						// notification here.
						if (saveButton != null) {
							saveButton.setAjaxState(Button.AjaxState.FAILURE);
						}
					}
				});
			}
		};

		// The form is built only when the core device ids arrive.
		RPC.GENERAL_SERVICE.getCoreDeviceIds(new AsyncCallback<Set<String>>() {

			@Override
			public void onSuccess(Set<String> deviceIds) {

				FormBuilder formBuilder = FormsBuilder.Form();

				for (String server : listsActions.keySet()) {

					// Removes each server that has actions from the returned set, in place, so
					// what remains are the devices with no entry in listsActions. For example, ids
					// {A, B, C} and keys {A, B} leave {C}.
					deviceIds.remove(server);

					Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = new HashMap<String, Map<ActionType, List<BoolWidget>>>();
					// The server entry is added even if every one of its lists is skipped below,
					// in which case applies carries an empty map for that server.
					checkboxes.put(server, serverCheckboxes);

					for (String name : listsActions.get(server).keySet()) {
						Set<ActionType> actions = listsActions.get(server).get(name);

						if (actions == null || actions.isEmpty()) {
							continue;
						}

						Map<ActionType, List<BoolWidget>> listCheckboxes = new HashMap<ActionType, List<BoolWidget>>();
						serverCheckboxes.put(name, listCheckboxes);
						GroupBuilder group = (GroupBuilder) FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.CASES_LISTOP_ACTIONS_SERVER_LIST(server, name))
								.addStyleName("Actions");

						// The header row gives the captions for the two checkbox columns that each
						// action row below fills.
						group.add(FormsBuilder
								.FormGroup()
								.setHorizontal(true)
								.add(((KeyValuePairBuilder) FormsBuilder.KeyValuePair("Action").setControl(new Label(Messages.INSTANCE
										.CASES_LISTOP_APPLY_TO_CURRENT_CONTENT())).addStyleName("ActionFirstLabel")).build())
								.add(new Label(Messages.INSTANCE.CASES_LISTOP_DELETE_QUEUED_CONTENT())).build());
						// Each action gets one row: its name labels the apply checkbox, followed
						// by the queued checkbox.
						for (ActionType type : actions) {

							BoolWidget applyCheckbox = new BoolWidget();
							BoolWidget queuedCheckbox = new BoolWidget();
							group.add(FormsBuilder
									.FormGroup()
									.setHorizontal(true)
									.add(((KeyValuePairBuilder) FormsBuilder.KeyValuePair(type.getName()).setControl(applyCheckbox).addStyleName(
											"ActionFirstLabel")).build()).add(queuedCheckbox).build());
							List<BoolWidget> actionCheckboxes = new ArrayList<BoolWidget>();
							actionCheckboxes.add(applyCheckbox);
							actionCheckboxes.add(queuedCheckbox);
							listCheckboxes.put(type, actionCheckboxes);

						}

						formBuilder.add(group.build());
					}
				}

				// Any devices left after the removals above get one shared group listing their
				// ids, joined as "A, B".
				if (!deviceIds.isEmpty()) {
					GroupBuilder group = (GroupBuilder) FormsBuilder.FormGroup()
							.setCaption(Messages.INSTANCE.CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_CAPTION()).addStyleName("Actions");
					StringJoiner sj = new StringJoiner(", ");
					for (String deviceId : deviceIds) {
						sj.add(deviceId);
					}

					group.add(((KeyValuePairBuilder) FormsBuilder.KeyValuePair(Messages.INSTANCE.CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS())
							.setControl(new Label(sj.toString())).addStyleName("ActionLabel")).build());

					group.add(FormsBuilder
							.FormGroup()
							.setHorizontal(true)
							.add(((KeyValuePairBuilder) FormsBuilder.KeyValuePair("Action").setControl(new Label(Messages.INSTANCE
									.CASES_LISTOP_APPLY_TO_CURRENT_CONTENT())).addStyleName("ActionFirstLabel")).build())
							.add(new Label(Messages.INSTANCE.CASES_LISTOP_DELETE_QUEUED_CONTENT())).build());

					Map<String, Map<ActionType, List<BoolWidget>>> serverCheckboxes = new HashMap<String, Map<ActionType, List<BoolWidget>>>();
					// "UNREACHABLE" serves as both the server key and the list key, with
					// ActionType.UNKNOWN as the action, so applies holds one apply/queued pair for
					// these devices as a whole, not one per device.
					checkboxes.put("UNREACHABLE", serverCheckboxes);

					Map<ActionType, List<BoolWidget>> listCheckboxes = new HashMap<ActionType, List<BoolWidget>>();
					serverCheckboxes.put("UNREACHABLE", listCheckboxes);

					BoolWidget applyCheckbox = new BoolWidget();
					BoolWidget queuedCheckbox = new BoolWidget();

					group.add(FormsBuilder
							.FormGroup()
							.setHorizontal(true)
							.add(((KeyValuePairBuilder) FormsBuilder.KeyValuePair(Messages.INSTANCE.CASES_LISTOP_ACTIONS_ALL_APPLICABLE())
									.setControl(applyCheckbox).addStyleName("ActionFirstLabel")).build()).add(queuedCheckbox).build());
					List<BoolWidget> actionCheckboxes = new ArrayList<BoolWidget>();
					actionCheckboxes.add(applyCheckbox);
					actionCheckboxes.add(queuedCheckbox);
					listCheckboxes.put(ActionType.UNKNOWN, actionCheckboxes);
					formBuilder.add(group.build());
				}

				// Once the form is attached, loading is reported finished and only then is confirm
				// enabled.
				add(formBuilder.build());
				callbackSuccess(true);
				confirmButton.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable caught) {
				// If the device ids cannot be fetched, no form is built and confirm stays
				// disabled. The button is marked failed, and the current notification is dismissed
				// before the exception is shown.
				if (saveButton != null) {
					saveButton.setAjaxState(Button.AjaxState.FAILURE);
				}
				NotificationManager.dismissCurrentNotification();
				NotificationManager.exception(caught);
			}
		});

		// Cancel only resets the save button's state to NONE; nothing is sent to the server.
		this.getCancelButtonParams().handler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				if (saveButton != null) {
					saveButton.setAjaxState(Button.AjaxState.NONE);
				}
			}
		};
	}
}
