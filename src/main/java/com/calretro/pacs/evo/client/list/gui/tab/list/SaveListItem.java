/*
 * Builds one clickable row in a saved-list picker for a list given by its fully qualified name,
 * showing the owner name, the list name, an overwrite button and a delete button. The constructor
 * derives the owner and display name from that name and sets ownList by comparing the owner with
 * the logged-in user, then calls createButtons and addHandlers. Clicking the row hands the item to
 * the SaveListHeader and closes it. Overwrite saves through the header's lists object. Delete
 * calls the list service and, once the server reports one deleted list, detaches the row and
 * refreshes the header.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Arrays;
import java.util.List;

/**
 * createButtons is overridable and runs from this constructor, so a subclass can swap the button
 * set while reusing the labels and the overwrite button.
 */
public class SaveListItem extends FlowPanel {

    /**
     * CSS_HOVER is added on mouse-over and removed on mouse-out, on top of CSS_BASE.
     */
    public static final String CSS_BASE = "epserv-FilterListBase";
    public static final String CSS_HOVER = "epserv-FilterListHover";

    private final Label label;
    private final WaitPanel waitPanel;
    private ImageButton trash;
    private ImageButton overwrite;
    private String displayName;
    private String fqName;
    private final ListServiceAsync listService;
    /**
     * Package-private so subclasses can read it; it decides whether the delete button is enabled
     * and whether the owner label is shown.
     */
    boolean ownList = false;
    private Label groupLabel;
    private String userName;
    private SaveListHeader header;
    private ClientSession session;

    /**
     * Order matters: session, userName, displayName and ownList are set before createButtons runs,
     * because the overridden createButtons reads ownList.
     */
    public SaveListItem(SaveListHeader header, String listFQN) {
        this.listService = RPC.LIST_SERVICE;
        this.session = App.getInstance().getSession();

        this.fqName = listFQN;
        this.header = header;
        // The row uses the prefixed user name, while the delete request builds its SavedList with
        // getUserNameFromFQN.
        this.userName = ListElem.getUserNameFromFQNwithPrefix(fqName);
        this.displayName = ListElem.getListNameFromFQN(fqName);
        // userName must be non-null here, since equals is called on it.
        this.ownList = userName.equals(session.getUser().getUserId());
        
        setStyleName(CSS_BASE);
        // Sinking ONCLICK lets the ClickHandler that addHandlers registers with addHandler receive
        // clicks on the panel itself.
        sinkEvents(Event.ONCLICK);

        this.label = new Label(displayName);        
        this.label.addStyleName("epserv-ListLabel");
        
        this.groupLabel = new Label(userName);
        this.groupLabel.addStyleName("GroupLabel");
        // The owner is shown only for another user's list whose name is not one of the default
        // names.
        this.groupLabel.setVisible(!ownList && !ListElem.defNames.contains(displayName));
                
        // Example: an admin viewing list Foo owned by u1 gets "Overwrite Foo for u1"; for their
        // own list, a default list, or a non-admin user it is just "Overwrite Foo".
        String overwriteStr = "Overwrite " + ListElem.getListNameFromFQN(fqName) + 
        		(session.getRights().hasAdminRight() ? 
        		   ((ownList || ListElem.defNames.contains(displayName)) ? 
        		           "" : " for " + userName ) : "");
        
        this.overwrite = new ImageButtonConfirmation(ImageButtonType.SAVE, overwriteStr, overwriteStr, new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	
            	// Admins save under the list owner's name, except for default lists;
            	// everyone else saves under their own user id.
            	
                header.getLists().saveList(SaveListItem.this.overwrite, 
                		session.getRights().hasAdminRight() ?
                			(ListElem.defNames.contains(displayName) ? session.getUser().getUserId() : userName) :
                			session.getUser().getUserId(),
                		displayName);
                
                // Runs right after the save request is issued, marking this list as the last
                // loaded one in the header.
                header.setLastLoadedListName(SaveListItem.this.fqName);
            }
        });
        // Only created and styled here; subclasses show and hide it around their requests.
        this.waitPanel = new WaitPanel(new Coord(44,44));

        this.waitPanel.addStyleName("epserv-worklist-star");

        // Adds the delete button first, so the children end up in the order delete, owner label,
        // list label, overwrite.
        createButtons();
        addHandlers();
        add(groupLabel);
        add(label);
        
        // Without the ListSaving right the overwrite button is built but never added.
        if(App.getInstance().getSession().getRights().hasRight(PacsRight.ListSaving))
    		add(overwrite);
    }

    protected void addHandlers() {
        addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                addStyleName(CSS_HOVER);
            }
        }, MouseOverEvent.getType());

        addDomHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                removeStyleName(CSS_HOVER);
            }
        }, MouseOutEvent.getType());

        // Selects this item in the header when the event source is a SaveListItem; the header is
        // closed in every case.
        addHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                if(event.getSource() instanceof SaveListItem){
                    SaveListItem listItem = (SaveListItem) event.getSource();
                    header.selectList(listItem);
                }
                header.close();
            }
        }, ClickEvent.getType());

    }
    
    /**
     * Builds the delete button; confirmation is left to ImageButtonConfirmation.
     */
    protected void createButtons() {
        trash = new ImageButtonConfirmation(ImageButtonType.DELETE,
                "Delete saved list", "Deleting a saved list",
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                    	
                        // Sends a one-element list naming this list by the header's list type,
                        // list name and owner.
                        listService.delLists(Arrays.asList(
                                new SavedList[]{
                                        new SavedList(
                                        		header.getListType(),
                                                ListElem.getListNameFromFQN(fqName),
                                                ListElem.getUserNameFromFQN(fqName))
                                }),
                                new AsyncCallback<List<SavedList>>() {
                                    @Override
                                    public void onSuccess(List<SavedList> result) {
                                        // Only a result of exactly one list counts as success; an
                                        // empty or larger result is reported as an error.
                                        if(result.size() == 1){
                                            // Removes the list from the domain, detaches this row,
                                            // invalidates the header and asks the lists object to
                                            // reload if needed, in that order.
                                            DomainWorklist.delDomainElem(header.getListType(), fqName);
                                            removeFromParent();
                                            header.invalidate();
                                            header.getLists().reloadListIfNeeded();
                                        }else{
                                            NotificationManager.error("Error occurred while deleting saved list \""+fqName+"\"");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable caught) {
                                        NotificationManager.exception(caught);
                                    }
                                });
                        
                        // Stops the click from bubbling to the row handler, which would otherwise
                        // select this list and close the header; this runs as soon as the request
                        // is sent.
                        event.stopPropagation();
                    }
                });
        trash.addStyleName("epserv-worklist-trash");
        
        if(session.getRights().hasRight(PacsRight.ListSaving)){
        	// Shown to everyone with ListSaving, but enabled only on the user's own lists.
        	trash.setEnabled(ownList);

        	add(trash);
        }

    }

    /**
     * The base row has no checked state; subclasses override this.
     */
    public boolean isChecked() {
        return false;
    }

    public String getFqName() {
        return fqName;
    }

    public ListServiceAsync getListService() {
        return listService;
    }

    public Label getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only the field changes; the label keeps the text it got in the constructor.
     */
    public String setDisplayName(String displayName) {
        this.displayName = displayName;
        return displayName;
    }

    public WaitPanel getWaitPanel() {
        return waitPanel;
    }
}
