/*
 * Confirms a list rename in two server steps. First it deletes any list of the same owner that
 * already has the new name. Only when that call succeeds does it call renList, then updates the
 * LLST cell, reloads the list and fires worklist events. All rename state (the row, the old and
 * new names, the owner, the FQN and the owning oper) is reached through renameStep.rename and its
 * renameHandler.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.eventcontrol.Controls;
import com.calretro.pacs.evo.client.list.eventcontrol.EventControl;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.types.InputFormat;
import com.calretro.pacs.modules.gwt.types.ModifyListEnum;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

class OtherListOperClosure3x1x1x1x1 implements ClickHandler {

	/**
	 * Gives access to the rename state shared with the handler that started this edit.
	 */
	final OtherListOperClosure3x1x1x1 renameStep;

	OtherListOperClosure3x1x1x1x1(OtherListOperClosure3x1x1x1 renameStep) {
		this.renameStep = renameStep;
	}

	@Override
	public void onClick(ClickEvent event) {

			// proliferate column value
			renameStep.rename.renameHandler.row.proliferateValue(OtherListOper.OtherListFields.LLST.toString());

			// delete the list already holding the new name first, on success the list can be renamed
			List<SavedList> delList = new ArrayList<SavedList>();
			// The delete targets the new name under the same owner and the panel's other-list
			// type. If this call fails, renList is never called and the old name stays.
			delList.add(new SavedList(renameStep.rename.renameHandler.renameOwner.listOper.getBasePanel().getListType().getOtherlistType(), renameStep.rename.newName, renameStep.rename.listUser));
			RPC.LIST_SERVICE.delLists(delList, new AsyncCallback<List<SavedList>>() {

				@Override
				public void onSuccess(List<SavedList> result) {
					// Looks for the displaced list's row by composing its FQN from the owner's
					// name type, the owner without its prefix, and the new name. If that row is
					// not on screen, only the rename step runs.
					TableRow rowToRemove = renameStep.rename.renameHandler.row.getTableWindow().getRow(
							ListElem.composeFQN(ListElem.getUserNameType(renameStep.rename.listUser),
							ListElem.trimUserPrefix(renameStep.rename.listUser),renameStep.rename.newName));
					if (rowToRemove != null) { 
						renameStep.rename.renameHandler.row.getTableWindow().collapseRow(rowToRemove);
						DomainWorklist.delDomainElem(renameStep.rename.renameHandler.renameOwner.listOper.getBasePanel().getListType().getOtherlistType(), renameStep.rename.listFQN);
						if (ListType.WORKLIST.equals(renameStep.rename.renameHandler.renameOwner.listOper.getBasePanel().getListType().getOtherlistType())) {
							EventControl.fireControl(Controls.WORKLIST_NAME_DELETE, renameStep.rename.listFQN, null);
						}
					}
					
					// delete succeeded, attempt to change name of the list
					RPC.LIST_SERVICE.renList(
							new SavedList(renameStep.rename.renameHandler.renameOwner.listOper.getBasePanel().getListType().getOtherlistType(), renameStep.rename.listName, renameStep.rename.listUser),
							renameStep.rename.newName, new AsyncCallback<String>() {

						@Override
						public void onSuccess(String result) {
							// The returned string serves both as a status, parsed by
							// ModifyListEnum.getValue, and, on OK, as the value written into the
							// LLST cell.
							if (ModifyListEnum.OK.equals(ModifyListEnum.getValue(result))) {
								renameStep.rename.renameHandler.row.setColIdValue(OtherListOper.OtherListFields.LLST.toString(), result);
								renameStep.rename.renameHandler.row.proliferateValue(OtherListOper.OtherListFields.LLST.toString());
								//cause worklist to reload
								renameStep.rename.renameHandler.row.getTableWindow().getBasePanel().getListParams().setResultID(null);
								renameStep.rename.renameHandler.row.getTableWindow().getBasePanel().refreshList(null, true, false, null);
								if(ListType.WORKLIST.equals(renameStep.rename.renameHandler.renameOwner.listOper.getBasePanel().getListType().getOtherlistType())) {
									// For worklists, listeners learn the old FQN and the new FQN,
									// composed the same way as the row lookup above.
									EventControl.fireControl(Controls.WORKLIST_NAME_CHANGE, renameStep.rename.listFQN,
											ListElem.composeFQN(ListElem.getUserNameType(renameStep.rename.listUser),ListElem.trimUserPrefix(renameStep.rename.listUser),renameStep.rename.newName));
								}
							} else if (ModifyListEnum.INVALID_CHARACTERS.equals(ModifyListEnum.getValue(result))) {
								// Any result other than OK ends the edit through onEditCancelled
								// with that result. Invalid characters get a message that lists
								// the characters not allowed.
								renameStep.rename.renameHandler.onEditCancelled(result);
								NotificationManager.error(Messages.INSTANCE.SAVELIST_INVALID_LISTNAME(new String(InputFormat.LISTNAME_INVALID_CHARACTERS)));
							} else {
								renameStep.rename.renameHandler.onEditCancelled(result);
								NotificationManager.error(Messages.INSTANCE.SAVELIST_UNEXPECTED_ERROR());
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});
				}

				@Override
				public void onFailure(Throwable caught) {
					NotificationManager.exception(caught);
				}
			});
	}
}
