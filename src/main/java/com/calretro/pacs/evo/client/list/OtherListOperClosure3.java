/*
 * Lets the user rename a saved list from the other-lists table by editing its name cell in place
 * and, once confirmed, renaming it on the server. A click toggles edit mode on the name cell of
 * the first selected row. An empty, unchanged or locally invalid name ends the edit without a
 * server call. A changed name first raises a critical confirm notification. Its rename button
 * calls the list service, and the returned status picks the next step: an overwrite prompt, a
 * table refresh (plus a worklist rename event for worklists), or an error message.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.eventcontrol.Controls;
import com.calretro.pacs.evo.client.list.eventcontrol.EventControl;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;
import com.calretro.pacs.modules.gwt.types.InputFormat;
import com.calretro.pacs.modules.gwt.types.ModifyListEnum;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

class OtherListOperClosure3 implements ClickHandler {
	final OtherListOper listOper;
	final Batchable object;
	
	OtherListOperClosure3(OtherListOper listOper, Batchable batchable) {
		this.listOper = listOper;
		object = batchable;
	}
	
	public void onClick(ClickEvent event) {
		// Only the first entry of the returned map is used, and its value must be a TableRow, so
		// the map must hold at least one entry.
		Map<String,Batchable> objectList = ListOper.getObjectList(object, event.getSource());
		
		final TableRow row = (TableRow)objectList.entrySet().iterator().next().getValue();		
		// The second argument toggles: if the name cell is already being edited, false is passed,
		// otherwise true.
		row.editCell(OtherListOper.OtherListFields.LLST.toString(), !row.isCellInEditMode(OtherListOper.OtherListFields.LLST.toString()), new OtherListOperClosure3x1(this, row) {
			
			public void onFocus(String result) {}
			
			public void onEditCompleted(final String result) {
				final String newName = result;
				
				// Whitespace-only input counts as empty and cancels the edit without an error.
				if (newName == null || newName.trim().equals("")) {
					/* No Data was entered */
					onEditCancelled("");
					return;
				}
				
				// These values are read from the row before any rename, so listFQN names the old
				// list and is later sent as the old name in the worklist event.
				final String listUser = row.getValue(OtherListOper.OtherListFields.LUSR.toString());
				final String listName = row.getValue(OtherListOper.OtherListFields.LLST.toString());
				final String listFQN = ListElem.composeFQN(ListElem.getUserNameType(listUser), ListElem.trimUserPrefix(listUser), listName);
				
				// Checked on the client first, so a name with a forbidden character never reaches
				// the server.
				if (StringValidator.hasInvalidChar(newName, InputFormat.LISTNAME_INVALID_CHARACTERS)) {
					onEditCancelled(result);
					NotificationManager.error(
							Messages.INSTANCE.SAVELIST_INVALID_LISTNAME(new String(InputFormat.LISTNAME_INVALID_CHARACTERS)));
					return;
				}
				
				// Exact, case-sensitive comparison on the untrimmed input: "A " against "A" counts
				// as a change and triggers the prompt.
				if (!listName.equals(newName)) {
					/* Ask to rename this list */
					Notification renameConfirm = new Notification(Messages.INSTANCE.OTHERLIST_RENAME_CONFIRM(listName, listUser, newName),
							Notification.Urgency.CRITICAL, Icon.QUESTION);
					// Nothing is sent to the server until the user presses the rename button of
					// this confirm notification.
					renameConfirm.setConfirmButton(new OtherListOperClosure3x1x1(this, newName, listUser, listName, listFQN) {
						public void onClick(ClickEvent event) {
							/* Rename the list on the server */
							RPC.LIST_SERVICE.renList(new SavedList(
									listOper.getBasePanel().getListType().getOtherlistType(), 
									listName, 
									listUser), newName,
								new OtherListOperClosure3x1x1x1(this) {
								
									public void onSuccess(String renameResult) {
										// The server's string reply is mapped through
										// ModifyListEnum, and each branch handles one status.
										if (ModifyListEnum.EXISTS.equals(ModifyListEnum.getValue(renameResult))) {
											/* List with name already exists. Ask to overwrite it */
											final Notification overwriteConfirm = new Notification(Messages.INSTANCE.OTHERLIST_OVERWRITE_CONFIRM(newName, listUser),
													Notification.Urgency.CRITICAL, Icon.WARNING);
											overwriteConfirm.setConfirmButton(new OtherListOperClosure3x1x1x1x1(this), Messages.INSTANCE.OTHERLIST_BUTTON_OVERWRITE());
											overwriteConfirm.setCancelButton(new OtherListOperClosure3x1x1x1x2(this), Messages.INSTANCE.BUTTON_CANCEL());
											NotificationManager.notify(overwriteConfirm);
										} else if (ModifyListEnum.OK.equals(ModifyListEnum.getValue(renameResult))) {
											/* Successful name change in the row */
											row.setColIdValue(OtherListOper.OtherListFields.LLST.toString(), result);
											row.proliferateValue(OtherListOper.OtherListFields.LLST.toString());
											row.getTableWindow().getBasePanel().getListParams().setResultID(null);
											row.getTableWindow().getBasePanel().refreshList(null, true, false, null);
											
											// Only worklists fire the name-change control, with
											// the old and new fully qualified names built the same
											// way.
											if (ListType.WORKLIST.equals(listOper.getBasePanel().getListType().getOtherlistType())) {
												EventControl.fireControl(Controls.WORKLIST_NAME_CHANGE, 
														listFQN, 
														ListElem.composeFQN(ListElem.getUserNameType(listUser), 
																ListElem.trimUserPrefix(listUser), newName));
											}
										} else if (ModifyListEnum.INVALID_CHARACTERS.equals(ModifyListEnum.getValue(renameResult))) {
											/* List name contained some invalid characters. */
											onEditCancelled(result);
											NotificationManager.error(Messages.INSTANCE.SAVELIST_INVALID_LISTNAME(new String(InputFormat.LISTNAME_INVALID_CHARACTERS)));
										} else {
											// Any status other than the three handled above
											// cancels the edit and shows a generic error.
											onEditCancelled(result);
											NotificationManager.error(Messages.INSTANCE.SAVELIST_UNEXPECTED_ERROR());
										}
									}

									// Failure only reports the exception and does not cancel the
									// edit, so the cell stays in edit mode.
									public void onFailure(Throwable caught) {
										NotificationManager.exception(caught);
									}
								});
						}
					}, Messages.INSTANCE.BUTTON_RENAME());
					// Cancelling the rename prompt drops the edit and leaves the list unchanged.
					renameConfirm.setCancelButton(new ClickHandler() {
						public void onClick(ClickEvent event) {
							onEditCancelled("");
						}
					}, Messages.INSTANCE.BUTTON_CANCEL());
					NotificationManager.notify(renameConfirm);
				} else {
					/* List was not changed */
					onEditCancelled(result);
				}
			}
			
			public void onEditCancelled(String result) {
				row.cancelEditCell(OtherListOper.OtherListFields.LLST.toString());
			}
			
			// Leaving the field counts as a cancel, so an uncommitted edit is discarded on blur.
			public void onBlur(String result) {
				onEditCancelled(result);
			}
		});
	}
}
