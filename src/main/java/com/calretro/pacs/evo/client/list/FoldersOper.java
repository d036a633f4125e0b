/*
 * Supplies actions and row metadata for the folder list, where each row names a folder by its
 * owner (LUSR) and name (FLDR). Delete checks that the user is an admin or the owner, asks the
 * server how many studies the folder holds, and confirms before deleting a non-empty one. Rename
 * edits the FLDR cell in place and confirms before calling the server. Open navigates to the
 * worklist in folder mode. Successful deletes and renames call listModified on the row's base
 * panel.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchFolder;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.FoldersListFields;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FoldersOper extends ListOper {
    /**
     * Created on the first add click and kept, so later clicks reuse the same popup.
     */
    private AddFolderPopup afp;

    /**
     * Supplies the session for the ownership check and the navigation used when opening a folder.
     */
    private final App app;

    public FoldersOper(final App app) {
        this.app = app;
    }

    public FoldersOper(final App app, final ToolBar toolbar) {
        super(toolbar);
        this.app = app;
    }

    @Override
    public ClickHandler getHandler(final ListAction action) {
        // Delegates with a null object, so the handler finds its row through getObjectList when
        // clicked.
        return getHandler(action, null);
    }

    @Override
    public ClickHandler getHandler(final ListAction action, final Batchable object) {
        switch (action.getType()) {
            case DELETE:
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        Object eventSource = event.getSource();
                        Map<String, Batchable> objects = getObjectList(object, eventSource);
                        // Only the first entry the map's iterator yields is acted on; an empty map
                        // makes next() throw.
                        final TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();

                        final String folderUser = row.getValue(FoldersListFields.LUSR.toString());
                        final String folderName = row.getValue(FoldersListFields.FLDR.toString());

                        // Admins may delete any folder; others may delete only folders whose LUSR
                        // equals their user id. Objects.equals does not throw on a null owner, and
                        // it treats null as equal only to null.
                        if (!app.getSession().getRights().hasAdminRight() && !Objects.equals(folderUser, app.getSession().getUser().getUserId())) {
                            NotificationManager.warning("You can only delete your own folders.");
                        }
                        else {
                            // The folder's studies are fetched before deleting, so that a
                            // non-empty folder needs an extra confirmation.
                            RPC.LIST_SERVICE.getStudiesInFolder(folderUser, folderName, new AsyncCallback<List<String>>() {

                                @Override
                                public void onSuccess(List<String> result) {
                                    // A null or empty result deletes at once. With, say, 3
                                    // studies, the CRITICAL notification shows the count "3", and
                                    // deletion waits for the confirm button.
                                    if (result == null || result.size() == 0) {
                                        deleteFolder(folderUser, folderName, row);
                                    } else {
                                        // Confirmation to make sure the user really wants to delete.
                                        Notification deleteConfirm = new Notification(Messages.INSTANCE.EXCEPTION_CASES_FOLDERS_NOT_EMPTY_NEW(result.size() + ""), Notification.Urgency.CRITICAL, Icon.QUESTION);
                                        // Confirming runs the same deleteFolder call as the empty
                                        // case.
                                        deleteConfirm.setConfirmButton(new ClickHandler() {

                                            @Override
                                            public void onClick(ClickEvent event) {
                                                deleteFolder(folderUser, folderName, row);
                                            }
                                        }, Messages.INSTANCE.BUTTON_DELETE());
                                        deleteConfirm.setCancelButton(new ClickHandler() {

                                            @Override
                                            public void onClick(ClickEvent event) {
                                                // Do nothing
                                            }
                                        }, Messages.INSTANCE.BUTTON_CANCEL());
                                        NotificationManager.notify(deleteConfirm);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable caught) {
                                    NotificationManager.exception(caught);
                                }
                            });
                        }
                    }
                };
            case RENAME:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        Map<String, Batchable> objects = getObjectList(object, event.getSource());
                        final TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();

                        // Passes the opposite of the cell's current edit state, so each click on
                        // the action toggles editing of the FLDR cell.
                        row.editCell(FoldersListFields.FLDR.toString(),
                                !row.isCellInEditMode(FoldersListFields.FLDR.toString()),
                                new EPEditCallback<String>() {

                            @Override
                            public void onFocus(String result) {
                            }

                            @Override
                            public void onEditCompleted(String result) {
                                // Owner and name are read from the row when editing completes and
                                // are compared with the edited text.
                                final String folderUser = row.getValue(FoldersListFields.LUSR.toString());
                                final String folderName = row.getValue(FoldersListFields.FLDR.toString());
                                final String newName = result;
                                // An unchanged name just cancels the edit, without a confirmation
                                // or a server call.
                                if (!Objects.equals(folderName, newName)) {
                                    Notification renameConfirm = new Notification(Messages.INSTANCE.OTHERLIST_RENAME_CONFIRM(folderName, folderUser, newName),
                                            Notification.Urgency.CRITICAL, Icon.QUESTION);
                                    renameConfirm.setConfirmButton(new ClickHandler() {
                                        @Override
                                        public void onClick(ClickEvent event) {
                                            // proliferateValue runs only after confirmation and
                                            // before the server rename.
                                            row.proliferateValue(FoldersListFields.FLDR.toString());
                                            FoldersOper.this.renameFolder(folderUser, folderName, newName, row);
                                        }
                                    }, Messages.INSTANCE.BUTTON_RENAME());
                                    renameConfirm.setCancelButton(new ClickHandler() {
                                        @Override
                                        public void onClick(ClickEvent event) {
                                            // Declining the rename cancels editing of the FLDR
                                            // cell.
                                            onEditCancelled("");
                                        }
                                    }, Messages.INSTANCE.BUTTON_CANCEL());
                                    NotificationManager.notify(renameConfirm);
                                } else {
                                    onEditCancelled(result);
                                }

                            }

                            @Override
                            public void onEditCancelled(String result) {
                                row.cancelEditCell(FoldersListFields.FLDR.toString());
                            }

                            @Override
                            public void onBlur(String result) {
                                // Losing focus counts as cancelling, so only a completed edit
                                // reaches the confirmation.
                                onEditCancelled(result);
                            }
                        });
                    }
                };

            case OPEN_FOLDER:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        Map<String, Batchable> objects = getObjectList(object, event.getSource());
                        final TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();
                        final String folderUser = row.getValue(FoldersListFields.LUSR.toString());
                        final String folderName = row.getValue(FoldersListFields.FLDR.toString());

                        ListElem listElem = new ListElem();
                        listElem.setFolderView(true);
                        listElem.setFolderName(folderName);
                        listElem.setFolderUser(folderUser);

                        // The place carries the worklist type, FOLDER mode, the owner and the
                        // folder name, so the target list is identified by that owner and name
                        // pair.
                        app.navigate(new ListPlace(ListType.WORKLIST, ListPlace.OperatingMode.FOLDER, folderUser, folderName));

                    }
                };

            default:
                // Other actions go to ListOper with the bound object cast to TableRow.
                TableRow row = (TableRow) object;
                return super.getHandler(action, row);
        }
    }

    @Override
    public List<Widget> getTopWidgets() {
        return new ArrayList<Widget>();
    }

    @Override
    public List<ImageButton> getTopButtons() {
        ArrayList<ImageButton> result = new ArrayList<ImageButton>();

        final ImageButton addButton = new ImageButton(ImageButtonType.ADD_FOLDER,
                Messages.INSTANCE.BUTTON_ADD_FOLDER());
        addButton.setTitle("Add Folder");
        addButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(afp == null) {
                    afp = new AddFolderPopup(app, FoldersOper.this);
                }
                // A click while the popup is already showing does nothing, so the popup is not
                // shown again or moved.
                if (! afp.isShowing()) {
                    afp.showRelativeTo(addButton);
                }
            }
        });

        result.add(addButton);

        return result;
    }

    /**
     * Calls listModified for any successful response; failures are reported through the
     * notification center and leave the list unchanged.
     */
    private void deleteFolder(final String folderUser, final String folderName, final TableRow row) {
        RPC.LIST_SERVICE.deleteFolder(folderUser, folderName, new AsyncCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                row.getTableWindow().getBasePanel().listModified();
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Follows the same flow as deleteFolder, for a rename. It is called from the rename
     * confirmation with the old and new names.
     */
    final void renameFolder(final String folderUser, final String folderName, final String newName, final TableRow row) {
        RPC.LIST_SERVICE.renameFolder(folderUser, folderName, newName, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                row.getTableWindow().getBasePanel().listModified();
            }
            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }


    @Override
    public String getRowId() {
        // Joins owner and folder name with a slash. Example: LUSR "u1" and FLDR "Cases" give
        // "u1/Cases". Without row data or fields the id is null.
        if (getRowData() != null && getFields() != null) {
            String result = getRowData().get(getFields().getIndex(FoldersListFields.LUSR.toString())) + "/" +
                getRowData().get(getFields().getIndex(FoldersListFields.FLDR.toString()));
            return result;
        }
        return null;
    }

    @Override
    public String getPrimaryDisplayName() {
        if (getRowData() != null && getFields() != null) {
            String result = getRowData().get(getFields().getIndex(FoldersListFields.FLDR.toString()));
            return result;
        }
        return null;
    }

    @Override
    public String getPrimaryDisplayColId() {
        return FoldersListFields.FLDR.toString();
    }
    @Override
    public String getSecondaryDisplayName() {
        // Pairs with getPrimaryDisplayName: the folder name is the primary display value and the
        // owner the secondary one.
        if (getRowData() != null && getFields() != null) {
            String result = getRowData().get(getFields().getIndex(FoldersListFields.LUSR.toString()));
            return result;
        }
        return null;
    }

    @Override
    public String getSecondaryDisplayColId() {
        return FoldersListFields.LUSR.toString();
    }

    @Override
    public QuickSearchParams getQuickSearchParams() {
        // Quick search on this list uses folder-specific parameters.
        return new QuickSearchFolder();
    }
}
