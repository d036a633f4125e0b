/*
 * Popup that confirms deleting saved lists or user accounts, showing which actions on which
 * servers are affected. The constructor used sets the mode: the other-list page (rows plus
 * OtherListOper), a saved worklist item, or user accounts. loadCompleted sets up the confirm
 * handler, which calls deleteUser when userAccountsOper is set and delLists otherwise. It then
 * fetches the core device ids to build a server/list/actions table and an unreachable-devices
 * label, and enables confirm afterwards. Cancel only resets the save button's ajax state.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.OtherListOper;
import com.calretro.pacs.evo.client.list.UserAccountsOper;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveWorkListItem;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.actions.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.GridBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Popup content for delete Lists or Users
 * In other list page or saved worklist item
 */
public class ListDelActionsPopupContent extends BasePopup {

  // button for show popup and ajax state
  private ImageButton saveButton;
  // Server -> SavedList -> list name -> actions
  private Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> listsActions;
  // other list page
  private OtherListOper otherListOper;
  // other list page - this rows affected
  private List<TableRow> rowList;
  // List for delete, other list page and saved worklist item, Used for delete delLists RPC call
  private List<SavedList> delList;
  // user tab for other list
  private UserAccountsOper userAccountsOper;
  // For previous user tab
  private Map<String, Batchable> objects;
  // For previous user tab - for delete
  private List<String> userList;

  /**
   * Set only by the saved-worklist constructor; the delLists success path uses it when
   * otherListOper is null.
   */
  private SaveWorkListItem saveListItem;
  private String title;

  @Override
  public String getTitleText() {
    return title;
  }

  /**
   * Other-list-page mode; rowList and the delLists result are both passed to otherListOper after
   * deletion.
   */
  public ListDelActionsPopupContent(Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> result,
                 ImageButton saveButton, List<SavedList> delList, List<TableRow> rowList, OtherListOper otherListOper) {
    Resources.INSTANCE.cssActionsPage().ensureInjected();
    this.saveButton=saveButton;
    this.rowList = rowList;
    listsActions = result;
    this.otherListOper = otherListOper;
    this.delList = delList;
    title = Messages.INSTANCE.CASES_LISTOP_DELLIST_ACTION_MSG();
  }

  /**
   * Saved-worklist mode; otherListOper stays null, so a successful delete goes to saveListItem.
   */
  public ListDelActionsPopupContent(Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> result,
                 ImageButton saveButton, List<SavedList> delList, SaveWorkListItem saveListItem) {
    Resources.INSTANCE.cssActionsPage().ensureInjected();
    this.saveButton=saveButton;
    this.saveListItem=saveListItem;
    listsActions = result;
    this.delList = delList;
    title = Messages.INSTANCE.CASES_LISTOP_DELLIST_ACTION_MSG();
  }

  /**
   * User-deletion mode; delList stays null, and the non-null userAccountsOper makes confirm call
   * deleteUser.
   */
  public ListDelActionsPopupContent(Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> result,
                 ImageButton saveButton, List<String> userList, Map<String, Batchable> objects, UserAccountsOper userAccountsOper) {
    Resources.INSTANCE.cssActionsPage().ensureInjected();
    this.saveButton=saveButton;
    this.userAccountsOper = userAccountsOper;
    listsActions = result;
    this.userList = userList;
    this.objects = objects;
    title = Messages.INSTANCE.CASES_LISTOP_DELUSER_ACTION_MSG();
  }

  /**
   * Left empty; all content is built in loadCompleted once the device ids arrive.
   */
  @Override
  public void init() {
  }

  /**
   * Clears the inherited loadCompleted flag so the popup counts as loading again.
   */
  public void resetToLoading() {
    loadCompleted = false;
  }

  public void loadCompleted() {
    // Assigning a new handler replaces any earlier one, so a repeated call leaves a single handler
    // in place. It still adds the grid a second time.
    getConfirmButtonParams().handler=new ClickHandler() {
            public void onClick(ClickEvent event) {
              // Mode test: userAccountsOper is set only by the user constructor.
              if (userAccountsOper != null) {
                 // toArray with a zero-length array returns a new String[] sized to userList.
                 RPC.GENERAL_SERVICE.deleteUser(userList.toArray(new String[0]), new AsyncCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean b) {
                      // The Boolean result is not checked; evaluateDelUser runs on every
                      // successful reply.
                      if (userAccountsOper != null) {
                        userAccountsOper.evaluateDelUser(objects);
                      }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                      // saveButton may be null, so it is checked before setting the failure state.
                      if (saveButton!=null)
                        saveButton.setAjaxState(Button.AjaxState.FAILURE);

                      NotificationManager.dismissCurrentNotification();
                      NotificationManager.exception(throwable);
                    }
              });
              }
              else {
                 RPC.LIST_SERVICE.delLists(delList, new AsyncCallback<List<SavedList>>(){
                    @Override
                    public void onSuccess(List<SavedList> result) {
                      // otherListOper is checked first, then saveListItem; if neither is set, the
                      // result is ignored.
                      if (otherListOper != null) {
                        otherListOper.evaluateDelList(rowList, result);
                      }
                      else if (saveListItem != null ) {
                        saveListItem.evaluateDelList(result);
                      }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                      // Unlike the user path, a failure here only marks the button as failed and
                      // shows no notification.
                      if (saveButton!=null)
                        saveButton.setAjaxState(Button.AjaxState.FAILURE);
                    }
              });
          }
        }
      };

    // Lists the affected actions per server and list; core devices not in the result are shown as unreachable
    RPC.GENERAL_SERVICE.getCoreDeviceIds(new AsyncCallback<Set<String>>() {
      @Override
      public void onSuccess(Set<String> deviceIds) {

        // Three columns, matching the header labels and the firstCol, secCol and thirdCol styles
        // set below.
        GridBuilder gridB = Builder.Grid(3);

        gridB.row(
          new Label(Messages.INSTANCE.CASES_LISTOP_ACTIONS_SERVER()),
          new Label(Messages.INSTANCE.CASES_LISTOP_ACTIONS_LIST()),
          new Label(Messages.INSTANCE.CASES_LISTOP_ACTIONS_ACTIONS())
        );

        for(String server : listsActions.keySet()){
          // the remaining device ids are displayed as unreachable at the end
          deviceIds.remove(server);

          for (SavedList savedList : listsActions.get(server).keySet()) {
            for(String name : listsActions.get(server).get(savedList).keySet()){
              Set<ActionType> actions = listsActions.get(server).get(savedList).get(name);

              // Lists with null or empty action sets get no table row.
              if (actions != null && !actions.isEmpty()){
                StringJoiner sj = new StringJoiner(", ");
                // Names are joined in the set's iteration order, which a HashSet does not fix.
                for(ActionType type : actions){
                  sj.add(type.getName());
                }
                gridB.row(
                        new Label(server),
                        new Label(name),
                        new Label(sj.toString())
                );
              }
            }
          }
        }

        Grid grid = gridB.build();
        grid.addStyleName("grid");
        grid.getColumnFormatter().addStyleName(0,"firstCol");
        grid.getColumnFormatter().addStyleName(1,"secCol");
        grid.getColumnFormatter().addStyleName(2,"thirdCol");
        add(grid);

        // For example, with device ids {A, B, C} and listsActions keyed only by A, the label reads
        // "B, C".
        if (!deviceIds.isEmpty()) {
          StringJoiner sj = new StringJoiner(", ");
          for(String deviceId : deviceIds){
            sj.add(deviceId);
          }

          Label l = new Label(Messages.INSTANCE.CASES_LISTOP_ACTIONS_UNREACHABLE_DEVICE_IDS() + "  " + sj.toString());
          l.setStyleName("firstLabel");
          add(l);
        }

        // confirmButton is enabled only after the table and the unreachable label have been
        // rendered.
        callbackSuccess(true);
        confirmButton.setEnabled(true);
      }

      // On failure no grid is added, callbackSuccess is not called and this code does not enable
      // confirm.
      @Override
      public void onFailure(Throwable throwable) {
        if (saveButton!=null)
          saveButton.setAjaxState(Button.AjaxState.FAILURE);

        NotificationManager.dismissCurrentNotification();
        NotificationManager.exception(throwable);
      }
    });

    // Cancel makes no RPC call; it only returns the save button to its idle ajax state.
    getCancelButtonParams().handler = new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        if (saveButton != null) {
          saveButton.setAjaxState(Button.AjaxState.NONE);
        }
      }
    };
    }
}
