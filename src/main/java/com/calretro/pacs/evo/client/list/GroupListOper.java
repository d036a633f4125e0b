/*
 * Supplies the click handlers, the add button and the quick-search settings for a list of user
 * groups. getHandler maps each ListAction type to a new anonymous ClickHandler. Delete calls the
 * general RPC service and collapses the row when the server returns true. Edit, copy, member edit
 * and profile copy open popups through NotificationManager, and any other type falls through to
 * the ListOper handler. Single-target actions get their row from getSingleRow and only warn when
 * it returns null. The Everyone and Admin groups are refused for deletion, and Everyone for member
 * editing, before any RPC or popup.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.GroupEditPopup;
import com.calretro.pacs.evo.client.list.gui.GroupMembersPopup;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.viewerprofile.ViewerProfilePopup;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchGroups;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupListOper extends ListOper {

  /**
   * Read only to get the session's support right, which is passed to every GroupEditPopup built
   * here.
   */
  private final App app;

  public GroupListOper(App app, ToolBar toolbar) {
    super(toolbar);

    this.app = app;
  }

  public GroupListOper(App app) {
    this.app = app;
  }

  /**
   * Overload with no bound object, so the target must come from the click source alone.
   */
  public ClickHandler getHandler(final ListAction action) {
    return getHandler(action, null);
  }

  /**
   * When obj is non-null it is the object the handler is bound to, and getSingleRow or
   * getObjectList combine it with the event source. Each call returns a new handler that captures
   * action and obj.
   */
  public ClickHandler getHandler(final ListAction action, final Batchable obj) {
    switch (action.getType()) {
      case DELETE:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            // The source is kept so that error bubbles, including the one shown later from the RPC
            // callback, are placed next to the clicked widget.
            final Object source = event.getSource();
            final TableRow row = getSingleRow(action, obj, source);
            // A null row means no single target was found, so the user only gets a warning and
            // nothing is sent.
            if (row == null) {
              NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
            } else if (Group.EVERYONE_GROUP_ID.equals(row.getID())) {
              ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.GROUPLIST_CANNOT_DELETE(Group.EVERYONE_GROUP_ID));
              popup.showRelativeToElement(((Widget) source).getElement());
            } else if (Group.ADMIN_GROUP_ID.equals(row.getID())) {
              ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.GROUPLIST_CANNOT_DELETE(Group.ADMIN_GROUP_ID));
              popup.showRelativeToElement(((Widget) source).getElement());
            } else {
              // The callback runs after the click has finished. A true result removes the row from
              // its table window, and false shows the delete-empty bubble next to the original
              // source.
              RPC.GENERAL_SERVICE.deleteGroup(row.getID(), new AsyncCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                  if (result) {
                    row.getTableWindow().collapseRow(row);
                  } else {
                    ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.GROUPLIST_DELETE_EMPTY());
                    popup.showRelativeToElement(((Widget) source).getElement());
                  }
                }

                @Override
                public void onFailure(Throwable caught) {
                  // Transport or server failures go to the notification center rather than to a
                  // bubble.
                  NotificationManager.exception(caught);
                }
              });
            }
          }
        };

      case EDIT:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            // Unlike the other actions, EDIT accepts a multi-object selection.
            Map<String, Batchable> objects = getObjectList(obj, event.getSource());
            List<String> groups = new ArrayList<String>();
            // A single selected object keeps its ID even if it is Everyone. With several objects,
            // Everyone is dropped. For example, {Everyone, G1, G2} gives [G1, G2], while
            // {Everyone} alone gives [Everyone].
            if (objects.size() == 1) {
              String groupID = objects.entrySet().iterator().next().getValue().getID();
              groups.add(groupID);
            } else {
              for (Map.Entry<String, Batchable> data : objects.entrySet()) {
                Batchable batchable = data.getValue();
                if (!Group.EVERYONE_GROUP_ID.equals(batchable.getID())) {
                  groups.add(batchable.getID());
                }
              }
            }

            GroupEditPopup popup = new GroupEditPopup(getBasePanel(), groups, app.getSession().getRights().hasSupportRight());
            NotificationManager.notify(new Notification(popup));
          }
        };

      case COPY:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            final TableRow row = getSingleRow(action, obj, event.getSource());
            if (row == null) {
              NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
            } else {
              // COPY uses the single-ID GroupEditPopup constructor with its boolean argument set
              // to true, instead of the list-based constructor used by EDIT.
              GroupEditPopup popup = new GroupEditPopup(getBasePanel(), row.getID(), true, app.getSession().getRights().hasSupportRight());
              NotificationManager.notify(new Notification(popup));
            }
          }
        };

      // Only Everyone is refused for member editing. Admin's members can still be edited.
      case MEMBER_EDIT:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            TableRow row = getSingleRow(action, obj, event.getSource());
            if (row == null) {
              NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
            } else if (Group.EVERYONE_GROUP_ID.equals(row.getID())) {
              Object source = event.getSource();
              ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.GROUPLIST_MEMBERS_CANNOT_EDIT(Group.EVERYONE_GROUP_ID));
              popup.showRelativeToElement(((Widget) source).getElement());
            } else {
              GroupMembersPopup popup = new GroupMembersPopup(getBasePanel(), row.getID());
              NotificationManager.notify(new Notification(popup));
            }
          }
        };

      case PROFILE_COPY:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            final TableRow row = getSingleRow(action, obj, event.getSource());
            if (row == null) {
              NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
            } else {
              // Opens the viewer profile popup for the group row, tagged with UserType.GROUP.
              ViewerProfilePopup popup = new ViewerProfilePopup(getBasePanel(), row.getID(), UserType.GROUP);
              NotificationManager.notify(new Notification(popup));
            }
          }
        };

      // Action types not handled above are passed to the ListOper implementation.
      default:
        return super.getHandler(action, obj);
    }
  }

  public List<Widget> getTopWidgets() {
    return new ArrayList<>();
  }

  /**
   * Reads the "GRID" column of the current row data through the field index. Returns null if
   * either the row data or the fields are unset.
   */
  public String getRowId() {
    if (getRowData() != null && getFields() != null) {
      return (String) getRowData().get(getFields().getIndex("GRID"));
    }
    return null;
  }

  @Override
  public List<ImageButton> getTopButtons() {
    List<ImageButton> result = new ArrayList<ImageButton>();
    result.add(Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_GROUP()).clickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // The cast picks the list-taking constructor over the one taking a String ID, because a
        // bare null would make the call ambiguous. The null list also sets this apart from EDIT,
        // which passes the selected IDs.
        GroupEditPopup popup = new GroupEditPopup(getBasePanel(), (List<String>) null, app.getSession().getRights().hasSupportRight());
        NotificationManager.notify(new Notification(popup));
      }
    }).build());
    return result;
  }

  @Override
  public QuickSearchParams getQuickSearchParams() {
    return new QuickSearchGroups();
  }

  @Override
  public Batchable.Type getBatchType() {
    return Batchable.Type.GROUPS;
  }
}
