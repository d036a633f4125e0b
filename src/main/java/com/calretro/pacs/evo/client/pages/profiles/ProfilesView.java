/*
 * Builds a profile settings page with a fixed title, a header form that each setData call
 * rebuilds, and a scrollable tree of settings fetched over RPC. The header's source drop-down
 * picks which profile's XML changeTree loads. changeTree parses that XML and builds the tree from
 * the stored profile setting list, with this view passed in as the tree's modification handler.
 * Edits in the tree come back through onModified, which re-evaluates the copy and delete buttons.
 * Copy and delete send the tags selected in the tree, plus the drop-down choices, to the server.
 * The fireModify flag keeps button updates off while a tree load is in flight.
 */
package com.calretro.pacs.evo.client.pages.profiles;

import com.calretro.pacs.evo.client.TreeItemWidget;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.WidgetCollection;

import java.util.List;

public class ProfilesView extends LayoutPanel implements ModifiedHandler, ProfilesPresenter.ProfilesDisplay
{
  /**
   * Pixel heights of the title strip and the header form. The scroller starts at their sum, 77 +
   * 160 = 237 px, and runs to the bottom edge.
   */
  private static final int TITLE_HEIGHT = 77;
  private static final int HEADER_HEIGHT = 160;
  
  private TreePanel treePanel;
  private FlowPanel header;
  
  private App app;

  /**
   * Stacks three layers with absolute layout: the title from 0 to 77 px, the header from 77 to 237
   * px, and the scrolling tree panel from 237 px down. The header stays empty until setData fills
   * it.
   */
  public ProfilesView(App app)
  {
    Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
    this.app = app;
    
    FlowPanel title = new FlowPanel();
    title.setStyleName("ContentHeader");
    Label headerLabel = new Label("Profile settings");
    headerLabel.setStyleName("Caption");
    title.add(headerLabel);
    
    this.add(title);
    this.add(header = new FlowPanel());
    Scroller scroller = new Scroller();
    scroller.setStyleName("TreePanelScroller");
    scroller.setWidget(treePanel = new TreePanel());
    this.add(scroller);

    this.setWidgetLeftRight(title, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
    this.setWidgetTopHeight(title, 0.0, Style.Unit.PX, TITLE_HEIGHT, Style.Unit.PX);
    this.setWidgetLeftRight(header, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
    this.setWidgetTopHeight(header, TITLE_HEIGHT, Style.Unit.PX, HEADER_HEIGHT, Style.Unit.PX);
    this.setWidgetLeftRight(scroller, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
    this.setWidgetTopBottom(scroller, (TITLE_HEIGHT + HEADER_HEIGHT), Style.Unit.PX, 0.0, Style.Unit.PX);
    setStyleName("Profiles");
  }

  @Override
  public void setData(SettingProfileType data)
  {
    header.clear();
    header.add(getheader(data));
  }  

  /**
   * False from the start of changeTree until its RPC succeeds, so modification events raised while
   * the new tree is built do not reach updateButtons.
   */
  private boolean fireModify = true; 
  private Button copyBtn, deleteBtn;
  private ImageButtonToggle hideInheritedCheckBox;
  /**
   * Created once with the view and only cleared and refilled by getheader, so they outlive each
   * header form.
   */
  private DropDown<ProfileType> dropDownFrom = new DropDown<ProfileType>();
  private DropDown<UserType> dropDownTo = new DropDown<UserType>();
  private List<ProfileType> profileList;
  /**
   * Taken from the latest data; changeTree's success callback builds the tree from profileSetting,
   * so it must be set before the first load.
   */
  List<SettingProfileTypeElemBase> profileSetting;
  
  private Form getheader(SettingProfileType settingProfileType)
  {
    // Only the group name "Admin" lets the target drop-down list every profile; any other group
    // may copy only to its own user entry.
    boolean isAdmin = "Admin".equals(settingProfileType.getGroupName());

    profileList = settingProfileType.getProfileList();
    profileSetting = settingProfileType.getProfileSetting();
    
    /* Kezelőelemek létrehozása */
    copyBtn = new Button("Copy");
    copyBtn.setStyleName("Button");
    copyBtn.setEnabled(false);
    copyBtn.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        copyBtn.setAjaxState(Button.AjaxState.NONE);
        copyBtn.setAjaxState(Button.AjaxState.WAITING);
        ProfileType from = dropDownFrom.getValue();
        // The inherited flag is true while the hide checkbox is up. The target is given both by
        // its UserType value and by its displayed label.
        SettingProfileParam selList = new SettingProfileParam(from.getType(), from.getGroupName(), from.getName(), !hideInheritedCheckBox.isDown(), dropDownTo.getValue(), dropDownTo.getSelected().label);
        try
        {
          // Fills selList with the tags chosen in the tree. If this throws, the catch below marks
          // the button FAILURE and no RPC is sent.
          getSelectedTags(selList);
          RPC.GENERAL_SERVICE.copyProfileSetting(selList, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result)
            {
              copyBtn.setAjaxState(Button.AjaxState.SUCCESS);
            }

            @Override
            public void onFailure(Throwable caught)
            {
              // Angle brackets in the server message become single quotes before it is shown, so
              // "<tag>" is displayed as "'tag'".
              NotificationManager.exception(new UserlandException(caught.getMessage().replaceAll("[<>]", "'")));
              copyBtn.setAjaxState(Button.AjaxState.FAILURE);
            }
          });
        }
        catch (Throwable e)
        {
          copyBtn.setAjaxState(Button.AjaxState.FAILURE);
        }        
      }
    });
    deleteBtn = new Button("Delete");
    deleteBtn.setStyleName("Button");
    deleteBtn.setEnabled(false);
    deleteBtn.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent events)
      {
        deleteBtn.setAjaxState(Button.AjaxState.WAITING);
        ProfileType from = dropDownFrom.getValue();
        // Delete passes null for the first three arguments and false for the inherited flag. Only
        // the source profile's type and name fill the last two positions.
        SettingProfileParam selList = new SettingProfileParam(null, null, null, false, from.getType(), from.getName());
        try
        {
          getSelectedTags(selList);
          RPC.GENERAL_SERVICE.deleteProfileSetting(selList, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result)
            {
              deleteBtn.setAjaxState(Button.AjaxState.SUCCESS);
              // Reloads the tree so the deleted entries disappear and the buttons are
              // re-evaluated.
              changeTree();
            }

            @Override
            public void onFailure(Throwable caught)
            {
              NotificationManager.exception(caught);
              deleteBtn.setAjaxState(Button.AjaxState.FAILURE);
            }
          });
        }
        catch (Throwable e)
        {
          deleteBtn.setAjaxState(Button.AjaxState.FAILURE);
        }
      }
    });
    // While this toggle is down, requests send false for the inherited flag, and delete can be
    // enabled only in that state.
    hideInheritedCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "Show the inherited settings too");
    hideInheritedCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
    {
      public void onValueChange(ValueChangeEvent<Boolean> event)
      {
        hideInheritedCheckBox.setAjaxState(Button.AjaxState.WAITING);
        // Each toggle shows WAITING, then reloads the tree after 500 ms. A second toggle within
        // that window schedules its own separate reload.
        Timer timer = new Timer()
        {
          public void run()
          {
            changeTree();
            hideInheritedCheckBox.setAjaxState(Button.AjaxState.NONE);
          }
        };
        timer.schedule(500);
      }
    });
    
    /* Profillista alapján dropDownok listaelemeinek beállítása */
    dropDownTo.clearContent();
    // Both lists are rebuilt from profileList. Source entries carry the whole ProfileType, while
    // target entries carry only its UserType and are added only for admins.
    dropDownFrom.clearContent();
    for (ProfileType profileType: profileList) {
      boolean isSubTitle = profileType.isSubTitle();
      dropDownFrom.add(profileType.getName(), profileType, getGroupStyleName(profileType.getType()), isSubTitle);
      if (isAdmin) {
        dropDownTo.add(profileType.getName(), profileType.getType(), getGroupStyleName(profileType.getType()), isSubTitle);
      }
    }
    if (!isAdmin) {
      // A non-admin gets one USER entry labelled with their own user name and no group style.
      dropDownTo.add(settingProfileType.getUserName(), UserType.USER, null, false);
    }
    dropDownTo.setSelected(settingProfileType.getUserName());

    // Changing the target only re-evaluates the buttons, while changing the source reloads the
    // tree. These handlers are attached again on every getheader call.
    dropDownTo.addValueChangeHandler(new ValueChangeHandler<UserType>() {
      public void onValueChange(ValueChangeEvent<UserType> event) {
        updateButtons();
      }
    });
    dropDownFrom.addValueChangeHandler(new ValueChangeHandler<ProfileType>() {
      public void onValueChange(ValueChangeEvent<ProfileType> event) {
        changeTree();
      }
    });
    
    /* treeView összeállítása */
    changeTree();
    
    // The source selector, the hide checkbox, delete, and copy with its target are laid out inside
    // one form group.
    return FormsBuilder.Form()
        .add(FormsBuilder.FormGroup()
          .add(FormsBuilder.LabeledControl("Show profile of").setHorizontal(true).setControl(dropDownFrom).build())
          .add(FormsBuilder.LabeledControl("Hide inherited values").setHorizontal(true).setControl(hideInheritedCheckBox).build())
          .add(FormsBuilder.FormGroup().setHorizontal(true)
            .add(deleteBtn)
            .build())
          .add(FormsBuilder.FormGroup().setHorizontal(true)
            .add(copyBtn)
            .add(FormsBuilder.LabeledControl("to").setHorizontal(true).setControl(dropDownTo).build())
            .build())
        .build())
    .build();
  }

  /**
   * Holds the tree from the latest successful load. It is null while a load is pending or when
   * getTree returns no tree.
   */
  Tree actTree = null;
  private void changeTree()
  {
    // The selected source entry's ProfileType supplies type, name and group for getProfileXML.
    // Overlapping calls each replace the tree panel when their own response arrives.
    ProfileType profileType = dropDownFrom.getSelected().value;
    fireModify = false;
    actTree = null;
    try
    {
      // The inherited flag is the negation of the checkbox, so with the checkbox up the server is
      // asked to include inherited values.
      RPC.GENERAL_SERVICE.getProfileXML(profileType.getType(), profileType.getName(), profileType.getGroupName(), !hideInheritedCheckBox.isDown(), new AsyncCallback<String>()
      {
        @Override
        public void onSuccess(String result)
        {
          TagRoot profileFormat = null;
          // A parse failure leaves profileFormat null. The load is not aborted, and null is still
          // passed on to getTree.
          try { profileFormat = new OwnXMLParser(result).parse(false); } catch (OwnXMLParseException e) {}
          actTree = TreeItemWidget.getTree(profileSetting, profileFormat, ProfilesView.this);
          
          // Expands the first top-level item so the tree does not open fully collapsed.
          if ((actTree != null) && (actTree.getItemCount() > 0)) {
            actTree.getItem(0).setState(true);
          }
          
          // Set only after getTree returns, so modification events fired while the tree was being
          // built were ignored.
          fireModify = true;
          if (actTree == null) {
            treePanel.clear();
            treePanel.add(new Label("There is no setting"));
          } else {
            treePanel.clear();
            treePanel.add(actTree);
          }
          // Re-evaluates the buttons against the new tree's selection state.
          updateButtons();
        }
  
        @Override
        public void onFailure(Throwable caught) {
          NotificationManager.exception(caught);
          treePanel.clear();
          treePanel.add(new Label("There is no setting"));
        }
      });
    } catch (Throwable e) {
      // Shows the same placeholder when the RPC call itself throws before any callback runs.
      treePanel.clear();
      treePanel.add(new Label("There is no setting"));
    }
  }

  private void updateButtons()
  {
    // Delete needs the hide checkbox down and at least one selected tag. Copy needs a selected tag
    // and different source and target labels, so copying a profile to an entry with the same label
    // stays disabled.
    boolean hasSel = hasSelectedTag();
    // Compares the displayed labels, not the underlying values.
    boolean labelEquals = dropDownFrom.getSelected().label.equals(dropDownTo.getSelected().label); 

    deleteBtn.setEnabled(hideInheritedCheckBox.isDown() && hasSel);
    copyBtn.setEnabled(!labelEquals && hasSel);
  }

  private boolean hasSelectedTag() {
    // Inspects only the panel's first child and that tree's top-level items, relying on each
    // TreeItemWidget to report selections below it. Returns false when the panel holds the
    // placeholder label.
    WidgetCollection trees = treePanel.getChildren();
    if (trees.size() > 0) {
      Widget w = trees.get(0);
      if (w instanceof Tree) {
        Tree tree = (Tree) w;
        for (int i = 0; i < tree.getItemCount(); i++) {
          final TreeItem item = tree.getItem(i);
          if (item instanceof TreeItemWidget) {
            if (((TreeItemWidget) item).hasSelectedTag()) return true;
          }
        }
      } 
    }
    return false;
  }

  private void getSelectedTags(SettingProfileParam selList) throws OwnXMLParseException  {
    // Walks the same top-level items as hasSelectedTag and lets each TreeItemWidget append its
    // selected tags to selList. With the placeholder label shown, nothing is added.
    WidgetCollection trees = treePanel.getChildren();
    if (trees.size() > 0) {
      Widget w = trees.get(0);
      if (w instanceof Tree) {
        Tree tree = (Tree) w;
        for (int i = 0; i < tree.getItemCount(); i++) {
          final TreeItem item = tree.getItem(i);
          if (item instanceof TreeItemWidget) {
            ((TreeItemWidget) item).getSelectedTags(selList);
          }
        }
      } 
    }
  }
  
  private String getGroupStyleName(UserType type)
  {
    // Maps a profile level to the drop-down row style: SERVER, GROUP and USER get Group1, Group2
    // and Group3, while DEFAULT and any other value get no style.
    String groupStyleName = null;
    switch (type) {
      case DEFAULT: groupStyleName = null; break;
      case SERVER: groupStyleName = "Group1"; break;
      case GROUP: groupStyleName = "Group2"; break;
      case USER: groupStyleName = "Group3"; break;
    }
    return groupStyleName;
  }

  @Override
  public void onModified(ModifiedEvent event) {
    // Receives edits from the tree items, because getTree is handed this view. Ignored while
    // fireModify is false during a load.
    if (fireModify) 
    updateButtons();
  }
  
  /** Exposes the protected child collection of the panel to the enclosing view. */
  private class TreePanel extends FlowPanel {
    @Override
    protected WidgetCollection getChildren() { 
      return super.getChildren();
    }
  }
}
