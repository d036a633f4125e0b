/*
 * Builds a panel with a name box, a list of saved lists and, for users with the list-saving right,
 * a save button that stores the list currently open in the header. A click checks the name and
 * owner, then saveList runs a chain of RPC calls: worklists first pass a macro-plus-action check
 * and a right check for every action tied to the list, then either an action popup or the private
 * save overload follows. The server's reply string goes to evaluateSave, which updates the local
 * domain cache and the SaveListBox only when the owner is the user, one of the user's groups or
 * "@system". Admins also get an owner dropdown whose changes fire resize events.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.evo.client.list.gui.QueryQualifierPopup;
import com.calretro.pacs.evo.client.list.gui.SaveLoadList;
import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.list.popup.ListSaveActionsPopupContent;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.exception.QueryQualifierException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.types.InputFormat;
import com.calretro.pacs.modules.gwt.types.ModifyListEnum;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasResizeHandlers;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveListBase extends Composite implements HasResizeHandlers {
    /**
     * Holds the extra buttons passed to addButton; they sit in the last row, below the saved-list
     * box.
     */
    private FlowPanel buttons = new FlowPanel();
    private SaveListBox list;
    /**
     * Created whether or not the user may save, so getListName and setListName always have a box
     * to work on, even when it is never shown.
     */
    private TextBox input;
    /**
     * Left empty when the user lacks the ListSaving right, but still added to the panel, so the
     * layout keeps the same order.
     */
    private FlowPanel inputPanel;
    /**
     * Set only for users with both the ListSaving right and admin rights; while null, the save
     * click uses the session user as owner and getListOwner returns null.
     */
    private UserNameFromDbDropdown userDropDown;

    private ListType listType;
    private SaveListHeader header;

    public SaveListBase(final SaveListHeader header) {
        this.header = header;

        listType = header.getListType();

        inputPanel = new FlowPanel();
        input = new TextBox(Messages.INSTANCE.GENERIC_LIST_NAME());

        // Without this right no save button or owner dropdown is built, and the name box is never
        // added to any panel.
        if (App.getInstance().getSession().getRights().hasRight(PacsRight.ListSaving)) {
            final ImageButton saveBtn = new ImageButton(ImageButtonType.SAVE, Messages.INSTANCE.BUTTON_SAVE());
            saveBtn.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    String name = input.getValue();
                    // The owner defaults to the session user; when the dropdown exists its
                    // selection replaces that default, and an empty selection becomes null, which
                    // fails the owner check below.
                    String userName = App.getInstance().getSession().getUser().getUserId();
                    if (userDropDown != null) {
                        userName = userDropDown.getSelected() == null ? null : userDropDown.getSelected().value.getId();
                    }

                    // Checks run in a fixed order (empty name, empty owner, invalid characters);
                    // the first one that fails shows a bubble and returns before any server call.
                    if (name.isEmpty()) {
                        ErrorBubblePopup bubble = new ErrorBubblePopup(Messages.INSTANCE.EXCEPTION_LISTS_EMPTY());
                        bubble.showRelativeTo(input);

                        return;
                    }
                    if (userName == null || userName.isEmpty()) {
                        ErrorBubblePopup bubble = new ErrorBubblePopup(Messages.INSTANCE.SAVELIST_EMPTY_USERNAME());
                        bubble.showRelativeTo(userDropDown);
                        return;
                    }

                    if (StringValidator.hasInvalidChar(name, InputFormat.LISTNAME_INVALID_CHARACTERS)) {
                        ErrorBubblePopup bubble = new ErrorBubblePopup(Messages.INSTANCE.SAVELIST_INVALID_LISTNAME(new String(InputFormat.LISTNAME_INVALID_CHARACTERS)));
                        bubble.showRelativeTo(input);

                        return;
                    }

                    saveList(saveBtn, userName, name);
                    // The header's last-loaded name is set as soon as the request starts, not when
                    // the reply arrives; owner u1 and name Daily give "u1/Daily".
                    header.setLastLoadedListName(userName + "/" + name);

                    // Stops the click event from bubbling further up the DOM to the click handlers
                    // of enclosing widgets.
                    event.stopPropagation();
                }
            });

            saveBtn.addStyleName("epserv-worklist-save");

            if (App.getInstance().getSession().getRights().hasAdminRight()) {
                // Admins may save for other owners: the dropdown gets groups enabled, an extra
                // "@system" entry and the session user's id as its starting value.
                userDropDown = new UserNameFromDbDropdown(null,
                        true);
                userDropDown.setAddGroups(true);
                userDropDown.addExtraItem(new UserGroupName("@system"), false);
                String startingUserId = App.getInstance().getSession().getUser().getUserId();
                userDropDown.initializeAndSet(startingUserId, true);

                inputPanel.add(userDropDown);
                userDropDown.addValueChangeHandler(new ValueChangeHandler<UserGroupName>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<UserGroupName> event) {
                        // Every owner change fires a ResizeEvent with the panel's current offset
                        // width and height to the handlers registered through addResizeHandler.
                        ResizeEvent.fire(SaveListBase.this, SaveListBase.this.getOffsetWidth(), SaveListBase.this.getOffsetHeight());
                    }
                });
            }


            inputPanel.add(input);
            inputPanel.add(saveBtn);

            input.addStyleName("epserv-worklist-savebox");

            inputPanel.setStyleName("epserv-FilterListSave");
        }
        list = new SaveListBox(header);
        FlowPanel panel = new FlowPanel();

        Label title = new Label(header.getTitle());
        title.setStyleName("epserv-Filter-Name");
        panel.setStyleName("SavedListContent");

        // The saved-list box is filled from the domain cache before it is attached, so it shows
        // entries as soon as the panel is displayed.
        list.fillFromDomain();
        panel.add(title);
        panel.add(inputPanel);
        panel.add(list);

        panel.add(buttons);

        initWidget(panel);

        // Prefills the name box from the list provider's last list, reduced by getListNameFromFQN;
        // with no provider or no last list the box is set to null.
        SaveLoadList lp = header.getListProvider();
        ListElem currentListElem = null;
        if (lp != null) {
            currentListElem = lp.getLastList();
        }

        String wlName = null;
        if (currentListElem != null) {
            wlName = currentListElem.getName();
        }
        if (wlName != null) {
            wlName = ListElem.getListNameFromFQN(wlName);
        }
        input.setValue(wlName);
    }

    /**
     * Turns the server's reply into UI state through ModifyListEnum.getValue: OK marks success,
     * INVALID_CHARACTERS and any unmatched code raise an error notification, and the two compound
     * cases show a bubble on the save button.
     */
    public void evaluateSave(String result, final ImageButton saveBtn,
                              String name, String userName, ListElem listElem) {
        if (ModifyListEnum.OK.equals(ModifyListEnum.getValue(result))) {
            saveBtn.setAjaxState(Button.AjaxState.SUCCESS);

            // Collects the owners the current user can see: "@system", every group as "#" plus its
            // id, and the user's own id.
            List<String> userGroupIds = new ArrayList<String>();
            userGroupIds.add("@system");
            for (Group group : App.getInstance().getSession().getUser().getGroups()) {
                userGroupIds.add("#" + group.getId());
            }
            userGroupIds.add(App.getInstance().getSession().getUser().getUserId());
            // Only such owners update the local cache; a user in group 7 saving for "#7" gets the
            // new entry, while an admin saving for another user's id leaves the cache and box
            // unchanged.
            if (userGroupIds.contains(userName)) {
                // Builds the same fully qualified key the box uses, from the owner's type, the
                // owner without its prefix, and the list name.
                String fqn = ListElem.composeFQN(ListElem.getUserNameType(userName),
                        ListElem.trimUserPrefix(userName), name);
                DomainWorklist.addDomainElem(fqn, listElem);
                list.fillFromDomain();

                if (ListType.WORKLIST.equals(listType)) {
                    WorklistPanel.getWorklistPanel().setActSavedWithNewName(fqn);
                }
            }
            // The worklist header closes on every OK reply, whether or not the cache was updated.
            if (ListType.WORKLIST.equals(listType)) {
                WorklistPanel.getWorklistPanel().getWorklistHeader().close();
            }
        } else if (ModifyListEnum.INVALID_CHARACTERS.equals(ModifyListEnum.getValue(result))) {
            saveBtn.setAjaxState(Button.AjaxState.FAILURE);
            NotificationManager.error(Messages.INSTANCE.SAVELIST_INVALID_LISTNAME(new String(InputFormat.LISTNAME_INVALID_CHARACTERS)));
        } else if (ModifyListEnum.COMPOUND_WRONG_OWNER.equals(ModifyListEnum.getValue(result))) {
            saveBtn.setAjaxState(Button.AjaxState.FAILURE);
            ErrorBubblePopup bubble = new
                    ErrorBubblePopup(Messages.INSTANCE.SAVELIST_COMPOUND_WRONG_OWNER());
            bubble.showRelativeTo(saveBtn);
        } else if (ModifyListEnum.COMPOUND_SAME_NAME.equals(ModifyListEnum.getValue(result))) {
            saveBtn.setAjaxState(Button.AjaxState.FAILURE);
            ErrorBubblePopup bubble = new
                    ErrorBubblePopup(Messages.INSTANCE.SAVELIST_COMPOUND_SAME_NAME());
            bubble.showRelativeTo(saveBtn);
        } else {
            saveBtn.setAjaxState(Button.AjaxState.FAILURE);
            NotificationManager.error(Messages.INSTANCE.SAVELIST_UNEXPECTED_ERROR());
        }
    }

    /**
     * Writes the chosen owner and name into the header's open ListElem before any server call, so
     * the element keeps them even if a later check or the save fails. When no list is open it only
     * shows an info note and leaves the button state untouched.
     */
    public void saveList(final ImageButton saveBtn, final String userName, final String name) {
        final ListElem listElem = header.getListElem();

        if(listElem == null){
            NotificationManager.info(Messages.INSTANCE.SAVELIST_NO_OPENED_LIST());
            return;
        }

        listElem.setOwner(userName);
        listElem.setName(name);

        saveBtn.setAjaxState(Button.AjaxState.WAITING);

        // Only worklists go through the macro and action checks; every other list type is saved at
        // once.
        if (ListType.WORKLIST.equals(listElem.getListType())) {
            RPC.LIST_SERVICE.hasMacroAndAction(listElem, new AsyncCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean hasMacro) {
                    if (hasMacro) {
                        saveBtn.setAjaxState(Button.AjaxState.FAILURE);
                        NotificationManager.error(Messages.INSTANCE.SAVELIST_MACRO_AND_ACTION());
                    } else {
                        RPC.LIST_SERVICE.getListsWithActions(userName, name, new AsyncCallback<Map<String, Map<String, Set<ActionType>>>>() {
                            @Override
                            public void onSuccess(Map<String, Map<String, Set<ActionType>>> result) {
                                // Any action type anywhere in the nested maps sets hasAction; the
                                // first one whose required right the session lacks marks failure
                                // and stops without saving.
                                boolean hasAction = false;
                                if (result != null) {
                                    for (Map<String, Set<ActionType>> listActionTypes : result.values()) {
                                        for (Set<ActionType> types : listActionTypes.values()) {
                                            for (ActionType type : types) {
                                                hasAction = true;
                                                if (!App.getInstance().getSession().getRights().hasRight(type.getReqRight())) {
                                                    saveBtn.setAjaxState(Button.AjaxState.FAILURE);
                                                    NotificationManager.error(Messages.INSTANCE.SAVELIST_ACTION_NO_RIGHT());
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // With at least one action the decision moves to an action popup
                                // that receives this panel and the save inputs; a null or
                                // action-free result saves at once.
                                if (hasAction) {
                                    ListSaveActionsPopupContent content = new ListSaveActionsPopupContent(result, saveBtn, SaveListBase.this.header.getListType(),
                                            name, userName, listElem, SaveListBase.this);
                                    content.resetToLoading();
                                    NotificationManager.notify(new Notification(content));
                                    content.loadCompleted();
                                } else {
                                    saveList(name, userName, listElem, saveBtn);
                                }
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                saveBtn.setAjaxState(Button.AjaxState.FAILURE);
                                NotificationManager.exception(caught);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    saveBtn.setAjaxState(Button.AjaxState.FAILURE);

                    NotificationManager.exception(caught);
                }
            });
        } else {
            saveList(name, userName, listElem, saveBtn);
        }

    }
    /**
     * Adds the button to the row below the list and attaches the given handler to that button.
     */
    public void addButton(Button button, ClickHandler handler) {
        buttons.add(button);
        button.addClickHandler(handler);
    }

    public void removeAllHover(){
        list.removeAllHover();
    }

    /**
     * Rebuilds only after invalidate has marked the box stale; fillFromDomain clears the flag
     * again.
     */
    public void reloadListIfNeeded() {
        if (list.isNeedReload()) {
            list.fillFromDomain();
        }
    }

    public String getListName(){
        return input.getText();
    }

    public void setListName(String listName) {
        input.setText(listName);
    }

    /**
     * Returns null for users without the owner dropdown, so non-admins always get null here.
     */
    public String getListOwner() {
        if (userDropDown == null || userDropDown.getSelected() == null) {
            return null; // null owner is not an error
        }
        return userDropDown.getSelected().value.getId();
    }

    /**
     * Has no effect when no owner dropdown was built.
     */
    public void setListOwner(String ownerUserId) {
        if(userDropDown != null){
            userDropDown.initializeAndSet(ownerUserId);
        }
    }

    @Override
    public HandlerRegistration addResizeHandler(ResizeHandler handler) {
        return addHandler(handler,
                ResizeEvent.getType());
    }

    /**
     * Defers the rebuild: the box keeps its entries until reloadListIfNeeded runs.
     */
    public void invalidate() {
        list.setNeedReload(true);
    }

    /**
     * Sends the save for the header's list type and hands a successful reply string to
     * evaluateSave.
     */
    private void saveList(String name, String userName, ListElem listElem, final ImageButton saveBtn) {
        RPC.LIST_SERVICE.saveList(header.getListType(),
                name, userName, listElem, null, true, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                SaveListBase.this.evaluateSave(result, saveBtn, name, userName, listElem);
            }

            @Override
            public void onFailure(Throwable caught) {
                // Failure is set first on every error path, before the error is shown.
                saveBtn.setAjaxState(Button.AjaxState.FAILURE);
                // A query-qualifier error opens a popup that gets the save inputs and the list
                // box; a user-level error with WARNING severity shows only its message as a
                // warning; anything else is reported as an exception.
                if (caught instanceof QueryQualifierException) {
                    QueryQualifierPopup popup = new QueryQualifierPopup((QueryQualifierException)caught,
                            App.getInstance(), saveBtn, list, name, userName, listElem);
                    NotificationManager.notify(new Notification(popup));
                }else  if (caught instanceof UserlandException &&UserlandException.Icon.WARNING.equals(((UserlandException) caught).getSeverity())) {
               NotificationManager.warning(caught.getLocalizedMessage());
                }
                else {
                    NotificationManager.exception(caught);
                }
            }
        });
    }
}
