/*
 * Extends the saved-list row for worklists with a star toggle that saves or removes the list as a
 * dashboard dashlet. Its createButtons override runs from inside the superclass constructor, so
 * the star exists before this constructor sets its initial state. Each item registers two controls
 * under its FQN, one for name changes and one for deletions, and both refresh the header. Deleting
 * through the trash button calls evaluateDelList, which removes the row and its listeners, fires
 * the delete control and drops the dashlet when the star was set.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.eventcontrol.Controlable;
import com.calretro.pacs.evo.client.list.eventcontrol.Controls;
import com.calretro.pacs.evo.client.list.eventcontrol.EventControl;
import com.calretro.pacs.evo.client.list.eventcontrol.RegisterElem;
import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Arrays;
import java.util.List;

/**
 * The star state is what isChecked reports, replacing the base's fixed false.
 */
public class SaveWorkListItem extends SaveListItem {

    private ImageButtonToggle star;
    /**
     * Hides the superclass field of the same name; this is the button that createButtons here
     * builds and adds.
     */
    private ImageButton trash;
    private ImageButton overwrite;
    private Controlable renameControl;
    private Controlable deleteControl;
    private boolean hasDashlet;

    /**
     * star is already assigned when super(...) returns, because the overridden createButtons ran
     * inside it; hasDashlet is not yet set at that point, so the initial star state is applied
     * here.
     */
    public SaveWorkListItem(SaveListHeader header, String listFQN, boolean hasDashlet) {
        super(header, listFQN);
		this.hasDashlet = hasDashlet;

        star.setDown(hasDashlet);

        // On a name change the header is only invalidated; no reload is requested.
        renameControl = new Controlable() {
            @Override
            public void update(String value) {
            	header.invalidate();
            }

        };

        // Registered under listFQN; removeControls must later remove both registrations.
        EventControl.register(Controls.WORKLIST_NAME_CHANGE, new RegisterElem(renameControl, listFQN));

        // Deletion also asks the lists object to reload if needed, since a list has left the set.
        deleteControl = new Controlable() {
            @Override
            public void update(String value) {
				header.invalidate();
				header.getLists().reloadListIfNeeded();
            }

        };

        EventControl.register(Controls.WORKLIST_NAME_DELETE, new RegisterElem(deleteControl, listFQN));

    }

    /**
     * Does not call super, so the base delete button is never built; this override builds the star
     * and a worklist delete button.
     */
    @Override
    protected void createButtons() {
        star = new ImageButtonToggle(ImageButtonType.TOGGLE_STAR,
                "Toggle dashlet");
        star.setEnabled(true);
        star.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The star is hidden and the wait panel shown while the request runs; both
                // callbacks reverse this.
                getWaitPanel().setVisible(true);
                star.setVisible(false);

                // The dashlet is identified by device type, the prefixed owner name and the
                // label's text.
                getListService().saveListAsDashlet(App.getInstance().getBrowserInfo().getDeviceType(),
                        ListElem.getUserNameFromFQNwithPrefix(getFqName()),
                        getLabel().getText(),
                        new AsyncCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                getWaitPanel().setVisible(false);
                                star.setVisible(true);
                                // The star takes the state the server returns, and both dashboard
                                // caches are cleared after the change.
                                star.setDown(result);
                                DashboardPanel.clearDashboardPanel();
                                DashletSettingsContent.clearDashletSettings();
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                getWaitPanel().setVisible(false);
                                star.setVisible(true);
                                // On failure the star is shown as unset, whatever its state was
                                // before.
                                star.setDown(false);
                                NotificationManager.exception(caught);
                            }
                        });
                // Keeps the star click from reaching the row handler, which would select the list
                // and close the header.
                event.stopPropagation();
            }
        });
        star.addStyleName("epserv-worklist-star");

        trash = new ImageButtonConfirmation(ImageButtonType.DELETE,
                "Delete saved list", "Deleting a saved list",
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {

                        // The list type is fixed to WORKLIST here instead of coming from the
                        // header.
                        getListService().delLists(Arrays.asList(
                                new SavedList[]{
                                        new SavedList(
                                                ListType.WORKLIST,
                                                ListElem.getListNameFromFQN(getFqName()),
                                                ListElem.getUserNameFromFQN(getFqName()))
                                }),
                                new AsyncCallback<List<SavedList>>() {
                                    @Override
                                    public void onSuccess(List<SavedList> result) {
                                        evaluateDelList(result);
                                    }

                                    @Override
                                    public void onFailure(Throwable caught) {
                                        NotificationManager.exception(caught);
                                    }
                                });

                        event.stopPropagation();
                    }
                });
        trash.addStyleName("epserv-worklist-trash");

        // The star is added for every user; the delete button only with ListSaving and, as in the
        // base, enabled only for own lists.
        add(star);
        if(App.getInstance().getSession().getRights().hasRight(PacsRight.ListSaving)){
            trash.setEnabled(ownList);
            add(trash);
        }

    }

    @Override
    public boolean isChecked() {
        return star.isDown();
    }

    /**
     * Removes this item once the server reports the list deleted; the dashlet goes with it.
     */
    public void evaluateDelList(List<SavedList> result) {
        // As in the base, success means the server returned exactly one list.
        if(result.size() == 1){
            DomainWorklist.delDomainElem(ListType.WORKLIST, getFqName());
            removeFromParent();
            // This item's listeners are removed before the delete control is fired.
            removeControls();
            EventControl.fireControl(Controls.WORKLIST_NAME_DELETE, null, null);
            // The star is read after the row is detached; only a set star triggers the dashlet
            // delete request.
            if(star.isDown()){
                getListService().deleteListDashlet(App.getInstance().getBrowserInfo().getDeviceType(),
                        ListElem.getUserNameFromFQNwithPrefix(getFqName()),
                        getLabel().getText(),
                        new AsyncCallback<Void>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                NotificationManager.exception(caught);
                            }

                            @Override
                            public void onSuccess(Void result) {
                                DashboardPanel.clearDashboardPanel();
                            }
                        });
            }
        }else{
            NotificationManager.error("Error occurred while deleting saved list \""+getFqName()+"\"");
        }
    }

    /**
     * Undoes both registrations made in the constructor.
     */
    public void removeControls(){
        EventControl.remove(Controls.WORKLIST_NAME_CHANGE, renameControl);
        EventControl.remove(Controls.WORKLIST_NAME_DELETE, deleteControl);
    }
}
