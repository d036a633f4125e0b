/*
 * Builds and drives a GWT form for editing user accounts, either one user at a time or several
 * users at once in batch mode. The constructor creates every widget and lays out the collapsible
 * groups. setStatic fills the choice lists from a UserEditStaticData, and setUserEditData then
 * loads a user's values from a UserEditData. setStatic must run first, because setUserEditData
 * dereferences settingScheme, which only setStatic assigns. In single mode, updateUserEditData
 * writes the widgets back into the same UserEditData. In batch mode, getBatchChanges copies only
 * the fields whose batch check box is ticked into a new UserMultipleEditData. Changes to the auth
 * agent, the group list and the primary group all run authAgentChanged, which may ask the server
 * for the group's auth agent before it enables or locks the password widgets.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.string.EPTypePN;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.SchemeWidget;
import com.calretro.pacs.evo.client.forms.UserNameDropDownWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.evo.client.list.gui.IdWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserLockedEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.AllRights;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserMultipleEditData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form view for one user or a batch of users. The fillPreference and getPreferenceValue calls used
 * below are inherited through EditWithPrefsView, which handles the inherit-default state of each
 * preference widget.
 */
public class UserEditView extends EditWithPrefsView
{

   /**
    * Passed as the enable flag to the Debug.console traces in setUserEditData, updateUserEditData,
    * setStatic and getBatchChanges. The traces in the accessible-server loop of setStatic do not
    * pass it.
    */
   private static final boolean debug = true;

   private IdWidget userIdBox;
   private NameWidget userNameBox;
   private TextWidget radiologistIdBox;
   private EmailEditor emailAddressBox;
   private TextWidget addressBox;
   private PhoneNumberEditor phoneNumberBox;
   private MultiChoiceWidget<String> timeZoneBox;
   private UserGroupWidget groupBox;
   private MultiChoiceWidget<String> accessibleServersBox;
   private ForwardTargetsWidget forwardGroupTargetsBox;
   private ForwardTargetsWidget forwardOtherTargetsBox;
   private ForwardTargetsWidget forwardTargetsBox;
   private ForwardTargetsWidget forwardWebServiceTargetsBox;
   /**
    * Holds the form row that wraps forwardTargetsBox, which in batch mode also includes its check
    * box. setStatic keeps the reference so it can hide the whole row when there are no normal
    * forward targets.
    */
   private Widget forwardTargetsPair;
   /**
    * Holds the row for the web service targets for the same reason: setStatic hides it when that
    * target list is null or empty.
    */
   private Widget forwardWebServiceTargetsPair;
   private TextWidget noteBox;
   private MultiChoiceWidget<UserInfo.USER_PW_EXPIRE_TYPE> expiresBox;
   private IntegerWidget expireCountBox;
   private BoolWidget mustChangeBox;
   private MultiChoiceWidget<UserLockedEnum> userLockedBox;
   private IntegerWidget failedLoginsBox;
   private IntegerWidget autoUnlockBox;
   private MultiChoiceWidget<UserInfo.USER_REVALIDATE_DATA> revalidatedBox;
   private UserNameDropDownWidget copyUserBox;
   private MultiChoiceWidget<YesNoDefaultValue> locationEnabledBox;
   private Group basicGroup;
   private Group rightsGroup;
   private Group passwordGroup;
   private Group userPrefsGroup;
   private Group forwardGroup;
   private Group networkGroup;
   private Group otherGroup;
   private Group locationGroup;
   private Group loginContactsGroup;
   /**
    * Group that lists the user ids being edited together. The constructor hides it in single mode
    * and shows it only in batch mode.
    */
   private Group multiUserIds;


   private UserLocationWidget locationBox;
   private PasswordWidget passwordBox;
   /**
    * Assigned by setStatic. authAgentChanged reads it to resolve a SYSTEM selection into the
    * system-wide auth agent.
    */
   private UserEditStaticData userEditStaticData;
   /**
    * The object passed to setUserEditData. updateUserEditData mutates this same instance and
    * returns it. The email blur handler and setPasswordOptionsEnabled also read or write it.
    */
   private UserEditData userEditData;
   private EffectiveRightsWidget effectiveRightsBox;
   private EffectiveRightsWidget effectivePluginRightsBox;
   private MultiChoiceWidget<String> userPrefsLanguageBox;
   private MultiChoiceWidget<String> loginContactsBox;
   /**
    * Starts as an empty set from the constructor, so the login contacts box stays disabled until
    * setStatic replaces it with the server's set. A non-empty set enables that box, and an email
    * entry makes the email field mandatory.
    */
   private Set<LoginAuthType> multilevelAuthentications;
   private UserContactManager userContactManager;
   private SchemeWidget userPrefsSchemeBox;
   /**
    * Scheme object taken from the static data in setStatic. setUserEditData sets its theme, icon
    * colour and inherit flags, then hands it to userPrefsSchemeBox.
    */
   private SettingScheme settingScheme;
   private MultiChoiceWidget<String> userPrefsStartpageBox;
   private BoolWidget userPrefsConfirmOnLogout;
   private MultiChoiceWidget<String> userPrefsQVThumbnailBox;
   private MultiChoiceWidget<String> userPrefsAnimSpeedBox;
   private BoolWidget userPrefsWorklistAutoRefresh;
   
   private IntegerWidget userPrefsWorklistRefreshPeriod;
   private BoolWidget userPrefsAutoOpen;
   private MultiChoiceWidget<String> authAgentBox;
   private MultiChoiceWidget<UserAccountTypeEnum> accountTypeBox;
   private BoolWidget showRadiologist;
   private BoolWidget showTranscriber;

   private MultiChoiceWidget<String> keyImageSize;

   /**
    * Every value widget of the form, used by setReadOnly and validate. The array order decides
    * which failing widget validate scrolls into view first.
    */
   private ValueWidget[] widgets;
   /**
    * Groups that collapseAll and expandAll walk. It holds all eleven groups built in the
    * constructor, including the batch user-id list.
    */
   private Group[] groups;
   private Group copyUserGroup;
   private MultiChoiceWidget<String> viewerVersionBox;
   private MultiChoiceWidget<String> acknowledgeSystemBox;
   private MultiChoiceWidget<String> acknowledgeWebviewerBox;
   /**
    * Recomputed in each setUserEditData call. It is true when the loaded user id is null or blank.
    * It controls whether the account type can be changed, whether the password is forced to be
    * mandatory, and whether preferences load from the user or from defaults.
    */
   private boolean addNewUser = true;

   /**
    * Passed only to the basic rights widget in setAvailableRights and setStatic. The plugin rights
    * widget does not receive it.
    */
   private boolean hasSupportRight;
   private boolean isSingle;
   /**
    * Set by setReadOnly. While true, setPasswordOptionsEnabled and authAgentChanged return at
    * once, so the read-only state applied to every widget is not undone.
    */
   private boolean isReadOnly;

   /**
    * Maps each batch-editable widget to the check box that marks it as changed. It must be filled
    * before the form is built, because handleMultiUse looks widgets up in it. Widgets that are not
    * keys, such as the user id, name, group and account type, never get a check box.
    */
   protected Map<ValueWidget<?>, BoolWidget> batchEditCheckBoxes;

   /**
    * The EVERYONE group found among the loaded user's groups. setStatic leaves it out of the group
    * choices, so updateUserEditData adds it back to the user's groups whatever the selection is.
    */
   private com.calretro.pacs.modules.gwt.session.user.Group everyoneGroup;

   /**
    * Enables or disables all password-related widget options in the user editor.
    *
    * @param authAgentIsBuiltIn
    *           determines whether built-in authentication is being used and, as such, a password is required.
    */
   private void setPasswordOptionsEnabled(boolean authAgentIsBuiltIn) {
      // Read-only mode has already locked every widget, so this method changes nothing.
      if (isReadOnly) {
         return;
      }

      // Widgets either become required or not required, as well as either enabled or disabled.
      passwordBox.setReadOnly(!authAgentIsBuiltIn);
      // The password is required only when no password is stored and the built-in agent applies.
      // For example, an existing user with a stored password who is switched to built-in does not
      // have to type a new one.
      passwordBox.setMandatory(userEditData.isPasswordEmpty() && authAgentIsBuiltIn);
      expiresBox.setReadOnly(!authAgentIsBuiltIn);
      expireCountBox.setReadOnly(!authAgentIsBuiltIn);
      revalidatedBox.setReadOnly(!authAgentIsBuiltIn);
      mustChangeBox.setReadOnly(!authAgentIsBuiltIn);
   }

   /**
    * Updates the password-related widgets depending on whether an option that requires a password and authAgentSystem
    * has been selected.
    *
    * @see #setPasswordOptionsEnabled(boolean)
    */
   private void authAgentChanged() {
      // Group changes still fire in read-only mode, so this guard keeps the password widgets
      // untouched.
      if (isReadOnly) {
         return;
      }

      String selectedAuthAgent = authAgentBox.getSelected();

      // Repopulate selectedAuthAgent in case selectedAuthAgent != (AuthAgentEnum) authAgent
      // in order to properly check if password is required (in the case when we need to validate
      // against group's authAgent).
      if (AuthAgentEnum.SYSTEM.getValue().equals(selectedAuthAgent)) {
         // SYSTEM is an indirection, so it is replaced by the configured system agent before the
         // BUILTIN comparison below. The same applies when the system agent itself is BUILTIN.
         selectedAuthAgent = userEditStaticData.getAuthAgentSystem();
      } else if (AuthAgentEnum.GROUP.getValue().equals(selectedAuthAgent)) {

         // This code is here just to dynamically handle the current group selection in order to determine
         // the proper greying out state.
         if (groupBox.getPrimaryGroup() != null) {
            // The request below answers later, so the synchronous call at the end first applies
            // this placeholder, which is not the BUILTIN value, and locks the password options. If
            // the request fails, onFailure leaves that locked state in place.
            selectedAuthAgent = "@NOTBUILTIN"; // Do this in case loading the group edit data fails.
            // The call is asynchronous: setPasswordOptionsEnabled at the end of this method runs
            // first, and onSuccess then applies the group's real agent. Fast repeated group
            // changes can therefore produce several replies that are applied in arrival order.
            RPC.GENERAL_SERVICE.getGroupEditData(groupBox.getPrimaryGroup().getId(), new AsyncCallback<GroupEditData>() {

               @Override
               public void onSuccess(GroupEditData groupEditData) {
                  String loadedAuthAgent = groupEditData.getGroup().getAuthAgent();
                  // A group with no agent, an empty agent or SYSTEM falls back to the system
                  // agent. For example, a group agent of "" with a system agent of BUILTIN gives
                  // authAgentIsBuiltIn true, so the password fields are enabled.
                  if (loadedAuthAgent == null || "".equals(loadedAuthAgent) || AuthAgentEnum.SYSTEM.getValue().equals(loadedAuthAgent)) {
                     loadedAuthAgent = userEditStaticData.getAuthAgentSystem();
                  }
                  boolean authAgentIsBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(loadedAuthAgent);
                  setPasswordOptionsEnabled(authAgentIsBuiltIn);
               }

               @Override
               public void onFailure(Throwable caught) {
                  // The failure is only logged and shown as a notification. The locked state from
                  // the placeholder agent stays in effect.
                  Debug.console("UserEditView.getGroupEditData ERROR: " + caught.getMessage());
                   NotificationManager.dismissCurrentNotification();
                   NotificationManager.exception(caught);
               }
            });
         } else {
            // No group is selected yet. Default to enabling password options and requiring password in this case.
            selectedAuthAgent = AuthAgentEnum.BUILTIN.getValue();
         }

      }
      // Reached for every selection. It covers a direct BUILTIN or other agent, the resolved
      // SYSTEM agent, and the GROUP placeholder or default.
      boolean authAgentIsBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(selectedAuthAgent);
      setPasswordOptionsEnabled(authAgentIsBuiltIn);
   }

   /**
    * isSingle chooses between single and batch layout. userIds is only used to list the edited ids
    * in batch mode, and a null list leaves that group empty.
    */
   public UserEditView(boolean hasSupportRight, boolean isSingle, List<String> userIds) {
      // Injects the settings stylesheet before any widget is created, so the form's style names
      // resolve.
      Resources.INSTANCE.cssSettings().ensureInjected();
      this.hasSupportRight = hasSupportRight;
      this.isSingle = isSingle;

      // Each batch-editable widget is created inside its map entry together with a fresh check
      // box. In single mode the check boxes are created anyway but are never added to the form or
      // read.
      batchEditCheckBoxes = new HashMap<ValueWidget<?>, BoolWidget>();
      batchEditCheckBoxes.put(authAgentBox=new MultiChoiceWidget<String>(false), new BoolWidget());
      batchEditCheckBoxes.put(passwordBox=new PasswordWidget(), new BoolWidget());
      batchEditCheckBoxes.put(expiresBox=new MultiChoiceWidget<UserInfo.USER_PW_EXPIRE_TYPE>(false), new BoolWidget());
      batchEditCheckBoxes.put(expireCountBox=new IntegerWidget(), new BoolWidget());
      batchEditCheckBoxes.put(revalidatedBox=new MultiChoiceWidget<UserInfo.USER_REVALIDATE_DATA>(false), new BoolWidget());
      batchEditCheckBoxes.put(mustChangeBox=new BoolWidget(), new BoolWidget());
      batchEditCheckBoxes.put(userLockedBox=new MultiChoiceWidget<UserLockedEnum>(false), new BoolWidget());
      batchEditCheckBoxes.put(failedLoginsBox=new IntegerWidget(), new BoolWidget());
      batchEditCheckBoxes.put(autoUnlockBox=new IntegerWidget(), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsLanguageBox=new MultiChoiceWidget<String>(false, true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsSchemeBox=new SchemeWidget(), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsStartpageBox=new MultiChoiceWidget<String>(false, true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsConfirmOnLogout=new BoolWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsQVThumbnailBox=new MultiChoiceWidget<String>(false, true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsAnimSpeedBox=new MultiChoiceWidget<String>(false, true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsWorklistAutoRefresh=new BoolWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsWorklistRefreshPeriod=new IntegerWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(userPrefsAutoOpen=new BoolWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(accessibleServersBox=new MultiChoiceWidget<String>(false), new BoolWidget());
      batchEditCheckBoxes.put(forwardGroupTargetsBox=new ForwardTargetsWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(forwardOtherTargetsBox=new ForwardTargetsWidget(false), new BoolWidget());
      batchEditCheckBoxes.put(forwardTargetsBox=new ForwardTargetsWidget(false), new BoolWidget());
      batchEditCheckBoxes.put(forwardWebServiceTargetsBox=new ForwardTargetsWidget(false), new BoolWidget());
      batchEditCheckBoxes.put(locationEnabledBox=new MultiChoiceWidget<YesNoDefaultValue>(false), new BoolWidget());
      batchEditCheckBoxes.put(locationBox=new UserLocationWidget(), new BoolWidget());
      batchEditCheckBoxes.put(noteBox=new TextWidget(), new BoolWidget());
      batchEditCheckBoxes.put(viewerVersionBox=new MultiChoiceWidget<String>(false, true), new BoolWidget());
      batchEditCheckBoxes.put(acknowledgeSystemBox=new MultiChoiceWidget<String>(false), new BoolWidget());
      batchEditCheckBoxes.put(acknowledgeWebviewerBox=new MultiChoiceWidget<String>(false), new BoolWidget());
      batchEditCheckBoxes.put(showRadiologist=new BoolWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(showTranscriber=new BoolWidget(true), new BoolWidget());
      batchEditCheckBoxes.put(keyImageSize=new MultiChoiceWidget<String>(false, true), new BoolWidget());


      // The four forward-target widgets share one stored target list. setUserEditData gives them
      // the same selection, and updateUserEditData merges their values again.
      List<ForwardTargetsWidget> brothers = new ArrayList<ForwardTargetsWidget>();
      brothers.add(forwardOtherTargetsBox);
      brothers.add(forwardTargetsBox);
      brothers.add(forwardWebServiceTargetsBox);
      forwardGroupTargetsBox.setBrotherFWidgets(brothers);





      // MULTIEDIT
      GroupBuilder userIdsGroup = FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.GROUPEDIT_MULTI_USERIDS()).collapsable(true);
      // One label with the batchEdit style per user id, in list order.
      FlowPanel base = new FlowPanel();
      if (userIds != null)
      {
         for (String userid : userIds)
         {
            Label l = new Label(userid);
            l.addStyleName("batchEdit");
            base.add(l);
         }
      }
      userIdsGroup.add(base);

      // Built as a plain pair rather than through handleMultiUse, so the account type never has a
      // batch check box. It is shown only in single mode.
      KeyValuePair accountTypeKvp = FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_ACCOUNTTYPE())
            .setControl(accountTypeBox = new MultiChoiceWidget<UserAccountTypeEnum>(false)).build();
      accountTypeKvp.setVisible(isSingle);

      // The order of the add calls is the order of the groups on screen. Rows made with a plain
      // KeyValuePair never have a batch check box. Rows made through handleMultiUse get one in
      // batch mode, and this is why the basic, copy and login contact groups are hidden in batch
      // mode.
      FormBuilder form = FormsBuilder.Form().styleName("Form UserEdit")
            // USEREDIT_BASICS
            .add(multiUserIds = userIdsGroup.build())
            .add(basicGroup = FormsBuilder.FormGroup()
                  .setCaption(Messages.INSTANCE.GROUPEDIT_BASIC_INFORMATION()).collapsable(true)
                  .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("USID"))
                        .setControl(userIdBox = new IdWidget()).build())
                  .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("UNAM"))
                        .setControl(userNameBox = new NameWidget()).build())
                  .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("URAI"))
                        .setControl(radiologistIdBox = new TextWidget()).build())
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_EMAIL())
                        .setControl(emailAddressBox = new EmailEditor()).build())
                  .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("ADDR"))
                        .setControl(addressBox = new TextWidget()).build())
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_PHONE())
                        .setControl(phoneNumberBox = new PhoneNumberEditor()).build())
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_TIMEZONE())
                        .setControl(timeZoneBox = new MultiChoiceWidget<String>(false, true)).build())
                  .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("UGRP"))
                        .setControl(groupBox = new UserGroupWidget()).build()).build())
             // USEREDIT_BASIC_RIGHTS
            .add(rightsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_RIGHTS()).collapsable(true)
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_BASIC_RIGHTS())
                        .setControl(effectiveRightsBox = new EffectiveRightsWidget(new HashSet<Right.RightType>(Arrays.asList(new Right.RightType[]{Right.RightType.PACS})), isSingle)).build())
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_PLUGIN_RIGHTS())
                        .setControl(effectivePluginRightsBox = new EffectiveRightsWidget(new HashSet<Right.RightType>(Arrays.asList(new Right.RightType[]{Right.RightType.PLUGIN})), isSingle)).build()
                        ).build())
            // USEREDIT_PASSWORD_SETTINGS
            .add(passwordGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_PASSWORD_SETTINGS()).collapsable(true)
                  .add(handleMultiUse(authAgentBox, Messages.INSTANCE.MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET()))
                  .add(handleMultiUse(passwordBox, Messages.INSTANCE.USEREDIT_PASSWORD()))
                  .add(handleMultiUse(expiresBox, GUIHelper.getLabel("UPEX")))
                  .add(handleMultiUse(expireCountBox, GUIHelper.getLabel("UPXD")))
                  .add(handleMultiUse(revalidatedBox, GUIHelper.getLabel("UPRV")))
                  .add(handleMultiUse(mustChangeBox, GUIHelper.getLabel("UPMC")))
                  .add(handleMultiUse(userLockedBox, Messages.INSTANCE.USEREDIT_USERLOCKED()))
                  .add(handleMultiUse(failedLoginsBox, GUIHelper.getLabel("UFAI") + " " + Messages.INSTANCE.USEREDIT_FAILEDLOGINS_EXP()))
                  .add(handleMultiUse(autoUnlockBox, GUIHelper.getLabel("UAUL") + " " + Messages.INSTANCE.USEREDIT_AUTOUNLOCK_EXP()))
                  .build())
            // USEREDIT_PREFERENCES
            .add(userPrefsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_PREFERENCES()).collapsable(true)
                  .add(handleMultiUse(userPrefsLanguageBox, Messages.INSTANCE.PREFERENCES_SETTINGS_LANGUAGE()))
                  .add(handleMultiUse(userPrefsSchemeBox, Messages.INSTANCE.PREFERENCES_SETTINGS_THEME(), "SCHEME"))
                  .add(handleMultiUse(userPrefsStartpageBox, Messages.INSTANCE.PREFERENCES_SETTINGS_DEFAULT_PAGE()))
                  .add(handleMultiUse(userPrefsConfirmOnLogout, Messages.INSTANCE.PREFERENCES_SETTINGS_LOGOUT_CONFIRM()))
                  .add(handleMultiUse(userPrefsQVThumbnailBox, Messages.INSTANCE.PREFERENCES_SETTINGS_THUMBNAIL_SIZE()))
                  .add(handleMultiUse(userPrefsAnimSpeedBox, Messages.INSTANCE.PREFERENCES_SETTINGS_ANIMATIONS()))
                  .add(handleMultiUse(userPrefsWorklistAutoRefresh, Messages.INSTANCE.PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH()))
                  .add(handleMultiUse(userPrefsWorklistRefreshPeriod, Messages.INSTANCE.PREFERENCES_SETTINGS_WORKLIST_POLLTIME()))
                  .add(handleMultiUse(userPrefsAutoOpen, Messages.INSTANCE.PREFERENCES_SETTINGS_AUTOMATIC_OPEN()))
                  .add(handleMultiUse(showRadiologist, Messages.INSTANCE.PREFERENCES_SETTINGS_SHOW_RADIOLOGIST()))
                  .add(handleMultiUse(showTranscriber, Messages.INSTANCE.PREFERENCES_SETTINGS_SHOW_TRANSCRIBER()))
                  .add(handleMultiUse(keyImageSize, Messages.INSTANCE.PREFERENCES_SETTINGS_KEY_IMAGE_SIZE()))
                  .build())
            // USEREDIT_COPY_SETTINGS
            .add(copyUserGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_COPY_SETTINGS()).collapsable(true)
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_COPYFROM()).setControl(copyUserBox = new UserNameDropDownWidget(Messages.INSTANCE.USERDROPDOWN_DEFAULT()))
                        .build())
                  .build()
            )
            // USEREDIT_FORWARD_TARGETS
            .add(forwardGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_FORWARD_TARGETS()).collapsable(true)
                  .add(handleMultiUse(forwardGroupTargetsBox, Messages.INSTANCE.USEREDIT_FORWARD_GROUP_TARGETS()))
                  .add(handleMultiUse(forwardOtherTargetsBox, Messages.INSTANCE.USEREDIT_FORWARD_OTHER_TARGETS()))
                  .add(forwardTargetsPair = handleMultiUse(forwardTargetsBox, Messages.INSTANCE.USEREDIT_FORWARD_REMOTE_TARGETS()))
                  .add(forwardWebServiceTargetsPair = handleMultiUse(forwardWebServiceTargetsBox, Messages.INSTANCE.USEREDIT_FORWARD_WEBSERVICE_TARGETS()))
                  .build())
            // USEREDIT_NETWORK
            .add(networkGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_NETWORK()).collapsable(true)
                  .add(handleMultiUse(accessibleServersBox, Messages.INSTANCE.USEREDIT_ACCESSIBLE_SERVER())).build()
                  )
            .add(loginContactsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_LOGINCONTACTS())
                  .collapsable(true)
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.PREFERENCES_USERINFO_PERSONALINFO_LOGINCONFIRMDEST()).
                        setControl(loginContactsBox=new MultiChoiceWidget<String>(true))
                     .build())
                  .build()
            )
            // USEREDIT_LOCATIONS
            .add(locationGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_LOCATIONS()).collapsable(true)
                  .add(handleMultiUse(locationEnabledBox, GUIHelper.getLabel("URLE")))
                  .add(handleMultiUse(locationBox, Messages.INSTANCE.GROUPEDIT_LOCATIONS()))
                  .build())
             // USEREDIT_OTHER
             .add(otherGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_OTHER()).collapsable(true)
                  .add(accountTypeKvp)
                  .add(handleMultiUse(noteBox, GUIHelper.getLabel("UNOT")))
                  .add(handleMultiUse(viewerVersionBox, Messages.INSTANCE.GROUPEDIT_VIEWERVERSION()))

                  .add(handleMultiUse(acknowledgeSystemBox, GUIHelper.getLabel("UACS")))
                  .add(handleMultiUse(acknowledgeWebviewerBox, GUIHelper.getLabel("UACW")))
                  .build()
             );


      // The built form becomes this composite's widget, so the groups are on screen from here on.
      // The later visibility changes apply directly to them.
      initWidget(form.build());

      // keep the login contacts in sync with the entered e-mail addresses
      multilevelAuthentications = new HashSet<LoginAuthType>();
      // Keeps the login contacts in step with the email fields. On blur, the current emails go
      // into the contact manager, the confirm targets are rebuilt from the current selection, and
      // the box is refilled from them.
      userContactManager = new UserContactManager();
      emailAddressBox.addBlurHandler(new BlurHandler() {
         public void onBlur(BlurEvent event)
         {
            String[] values = emailAddressBox.getValue();
            userContactManager.updateEmail(values);
            // Writes into userEditData, so a blur only works after setUserEditData has supplied
            // that object.
            userEditData.setConfirmTargetList(userContactManager.recreateContacts(loginContactsBox.getAllSelected()));
            UserContactManager.inititalizeWidget(loginContactsBox, userEditData.getConfirmTargetList());
            // Login contacts are only meaningful when some multilevel authentication type is
            // configured. With the empty set from construction, the box stays disabled.
            loginContactsBox.setEnabled(multilevelAuthentications.size() > 0);
         }
      });


      // Gives groupBox both rights widgets, so that group selections can affect them.
      // setUserEditData separately adds the EVERYONE group to both.
      groupBox.setRightWidget(effectiveRightsBox);
      groupBox.setPluginRightWidget(effectivePluginRightsBox);

      // Change behaviour of value in expire count box
      expiresBox.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, UserInfo.USER_PW_EXPIRE_TYPE>>() {

         public void onValueChange(ValueChangeEvent<KeyValueList<String, UserInfo.USER_PW_EXPIRE_TYPE>> event)
         {
            // NEVER forces the count to 0 and locks both the count and the revalidation choice.
            // Any other choice clears the count to null, so the mandatory range check below makes
            // the user enter a number.
            if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(expiresBox.getSelected())) {
               expireCountBox.setReadOnly(true);
               expireCountBox.setValue(0);
               // Also do same reset with revalidation field.
               revalidatedBox.setReadOnly(true);
            } else {
               expireCountBox.setReadOnly(false);
               expireCountBox.setValue(null);

               revalidatedBox.setReadOnly(false);
            }
         }
      });
      // The count must lie in 1..999999999 and is required. validate skips this widget while the
      // expiry is NEVER, so the forced 0 does not fail.
      expireCountBox.setConstraints(1, 999999999);
      expireCountBox.setMandatory(true);


      // Both a change to the group list and a change of primary group rerun authAgentChanged,
      // because a GROUP agent depends on the primary group's own agent.
      groupBox.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, com.calretro.pacs.modules.gwt.session.user.Group>>() {
         public void onValueChange(ValueChangeEvent<KeyValueList<String, com.calretro.pacs.modules.gwt.session.user.Group>> event)
         {
            authAgentChanged();
         }
      });

      groupBox.addPrimaryGroupChangeHandler(new ValueChangeHandler<com.calretro.pacs.modules.gwt.session.user.Group>() {
         public void onValueChange(ValueChangeEvent<com.calretro.pacs.modules.gwt.session.user.Group> event)
         {
            authAgentChanged();
         }
      });

      // Re-evaluate the password options when the auth agent changes
      authAgentBox.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>() {

         // Any new auth agent choice may require or free the password, so the password options are
         // re-evaluated.
         public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event)
         {
            authAgentChanged();
         }
      });



      // Batch mode only. Each widget is tied to its check box, and any user modification ticks
      // that box, so getBatchChanges picks up the field without the user ticking it by hand.
      if (!isSingle)
         for (final ValueWidget<?> widget : batchEditCheckBoxes.keySet())
         {
            widget.addSetBoolWidgetHandler(batchEditCheckBoxes.get(widget));
            widget.addModifiedHandler(new ModifiedHandler() {
                @Override
                public void onModified(ModifiedEvent event) {
                    batchEditCheckBoxes.get(widget).setValue(true);
                }
            });
         }

      // Maximum lengths of the text fields.
      userIdBox.setMaxLenght(20);
      // Length limits for the text fields: id 20, name 64, radiologist id 64, email 48, address
      // 64, phone 24, note 10240.
      userNameBox.setMaxLenght(64);
      radiologistIdBox.setMaxLenght(64);
      emailAddressBox.setMaxLenght(48);
      addressBox.setMaxLenght(64);
      phoneNumberBox.setMaxLenght(24);
      noteBox.setMaxLenght(10240);

      // Widgets outside batchEditCheckBoxes, such as copyUserBox, loginContactsBox and
      // accountTypeBox, are included here too, so setReadOnly and validate cover them in both
      // modes.
      widgets = new ValueWidget[]
      { userIdBox,
            userNameBox,
            radiologistIdBox,
            emailAddressBox,
            addressBox,
            phoneNumberBox,
            timeZoneBox,
            groupBox,
            accessibleServersBox,
            forwardGroupTargetsBox,
            forwardOtherTargetsBox,
            forwardTargetsBox,
            forwardWebServiceTargetsBox,
            noteBox,
            expiresBox,
            expireCountBox,
            mustChangeBox,
            userLockedBox,
            failedLoginsBox,
            autoUnlockBox,
            revalidatedBox,
            locationEnabledBox,
            locationBox,
            passwordBox,
            effectiveRightsBox,
            effectivePluginRightsBox,
            userPrefsLanguageBox,
            userPrefsSchemeBox,
            userPrefsStartpageBox,
            userPrefsConfirmOnLogout,
            userPrefsQVThumbnailBox,
            userPrefsAnimSpeedBox,
            userPrefsWorklistAutoRefresh,
            userPrefsWorklistRefreshPeriod,
            userPrefsAutoOpen,
            showRadiologist,
            showTranscriber,
            keyImageSize,
            copyUserBox,
            viewerVersionBox,
            loginContactsBox,
            authAgentBox,
            accountTypeBox,
            acknowledgeSystemBox,
            acknowledgeWebviewerBox
      };
      // multiUserIds is included, so expandAll also opens the user-id list, even though that list
      // stays hidden in single mode.
      groups = new Group[]
      { basicGroup,
            rightsGroup,
            passwordGroup,
            userPrefsGroup,
            forwardGroup,
            networkGroup,
            locationGroup,
            otherGroup,
            copyUserGroup,
            loginContactsGroup,
            multiUserIds
      };

      // Batch mode hides the groups whose rows have no check box and that hold per-user data.
      // Single mode hides the list of user ids instead.
      if (!isSingle)
      {
         basicGroup.setVisible(false);
         copyUserGroup.setVisible(false);
         loginContactsGroup.setVisible(false);
      }
      else
         multiUserIds.setVisible(false);

      // The copy-settings group starts hidden and appears only after a call to
      // showCopyUserSettings(true).
      showCopyUserSettings(false);
   }

   /**
    * Same as the three-argument form, with no extra style on the row.
    */
   private Widget handleMultiUse(final Widget widget, String title){
      return handleMultiUse(widget, title, null);
   }

   /**
    * In single mode it returns the plain labelled row. In batch mode it returns a horizontal group
    * with the widget's check box before the row. The widget must then be a key of
    * batchEditCheckBoxes, or get returns null and the style call fails.
    */
   private Widget handleMultiUse(final Widget widget, String title, String style){
      KeyValuePair pair = FormsBuilder.KeyValuePair(title)
            .setControl(widget).build();
      if (style!=null)
         pair.addStyleName(style);
      if (isSingle)
         return pair;
      batchEditCheckBoxes.get(widget).addStyleName("batchEdit");
      return FormsBuilder
            .FormGroup()
            .setHorizontal(true)
            .add(batchEditCheckBoxes.get(widget))
            .add(pair)
            .build();
   }

   /**
    * Shows or hides the whole copy-from-user group. The constructor starts it hidden.
    */
   public void showCopyUserSettings(boolean show){
      copyUserGroup.setVisible(show);
   }

   /**
    * The basic rights widget receives hasSupportRight, and the plugin rights widget receives only
    * the rights. Each widget keeps to the RightType it was built with.
    */
   public void setAvailableRights(AllRights allRights) {
      effectiveRightsBox.setAvailableRights(allRights, hasSupportRight);
      effectivePluginRightsBox.setAvailableRights(allRights);
   }

   /**
    * Loads the user with an empty original user id for the copy-from box.
    */
   public void setUserEditData(UserEditData userEditData) {
      setUserEditData(userEditData, "");
   }

   /**
    * Requires setStatic to have run. The choice lists must exist for the setSelected calls, and
    * settingScheme is used in both preference branches. In batch mode it loads the values shown
    * before any change and clears every check box at the end.
    */
   public void setUserEditData(UserEditData userEditData, String origUserId) {
      Debug.console("setUserEditData: fill widgets from UserEditData (originalUser=" + origUserId + ")", debug);

      this.userEditData = userEditData;

      final UserInfo userInfo = userEditData.getUserInfo();

      // Example: a loaded id of "  " trims to empty, so the form treats it as a new user.
      addNewUser = (userInfo.getUserId() == null) || userInfo.getUserId().trim().isEmpty();

      userIdBox.setMandatory(true);
      groupBox.setMandatory(true);

      // Set Field name for mandatory field for validation message to identify which field is invalid
      userIdBox.setFieldName("User ID");
      passwordBox.setFieldName("Password");
      groupBox.setFieldName("Group");
      locationBox.setFieldName("Location");


      // Once the user has an id, the id field is locked, so an existing user's id cannot be
      // changed here.
      userIdBox.setValue(userInfo.getUserId());
      if(!userIdBox.isEmpty())
      {
         userIdBox.setReadOnly(true);
      }
      // The account type can only be chosen while creating a user.
      if(!addNewUser)
         accountTypeBox.setEnabled(false);
      else
         accountTypeBox.setEnabled(true);

      accountTypeBox.setSelected(userInfo.getAccountType());
      userNameBox.setComposedUserName(userInfo.getFullName());
      radiologistIdBox.setValue(userInfo.getRadiologistId());
      emailAddressBox.setValue(userInfo.getEmail1(), userInfo.getEmail2(), userInfo.getEmail3());
      addressBox.setValue(userInfo.getAddress());
      phoneNumberBox.setValue(userInfo.getPhone1(), userInfo.getPhone2());
      locationBox.setSelected(userInfo.getLocations());

      // Null target data leaves the widget with its earlier group or category targets.
      Set<String> groupForwardTargets = userInfo.getGroupForwardDev();
      if (groupForwardTargets != null)
         forwardGroupTargetsBox.setGroupTargets(groupForwardTargets);

      Map<String, HashSet<String>> categoryForwardTargets = userInfo.getCategoryForwardDevs();
      if (categoryForwardTargets != null)
         forwardGroupTargetsBox.setCategoryTargets(categoryForwardTargets);

      // The stored forward targets form one newline-separated string. For example, "A\nB" becomes
      // ["A","B"] and goes to all four forward widgets. updateUserEditData joins the values back
      // with "\n".
      String forward = userInfo.getUserForwardDev();
      if(forward!=null)
      {
         List<String> allSelected = Arrays.asList(forward.split("\n"));
         forwardOtherTargetsBox.setSelected(allSelected);
         forwardTargetsBox.setSelected(allSelected);
         forwardWebServiceTargetsBox.setSelected(allSelected);
         forwardGroupTargetsBox.setSelected(allSelected);
      }

      noteBox.setValue(userInfo.getUserNote());
      expiresBox.setSelected(userInfo.getUserPwExpire());

      expireCountBox.setValue(userInfo.getUserPwDay());

      mustChangeBox.setValue(userInfo.isUserPwCha());
      // The stored boolean lock flag is mapped onto the two-entry choice that setStatic builds.
      userLockedBox.setSelected( userInfo.isUserLocked() ? UserLockedEnum.locked : UserLockedEnum.unlocked); // Set the user locking state from the database entry returned from the server.
      failedLoginsBox.setValue(userInfo.getFailedLogins());
      failedLoginsBox.setMandatory(true);

      autoUnlockBox.setValue(userInfo.getAutoUnlock());
      autoUnlockBox.setMandatory(true);

      revalidatedBox.setSelected(userInfo.getUserPwRev());
      locationEnabledBox.setSelected(userInfo.getUserLocNeeded());

      // Both rights widgets get the same forced rights; each one was built for a single RightType.
      effectiveRightsBox.setValue(userInfo.getForcedRights());
      effectivePluginRightsBox.setValue(userInfo.getForcedRights());

      groupBox.setSelected(userInfo.getGroups());

      // Only the first EVERYONE group matters. It seeds both rights widgets and is kept so
      // updateUserEditData can add it back after the group list is cleared.
      for (com.calretro.pacs.modules.gwt.session.user.Group group: userInfo.getGroups()) {
         if (com.calretro.pacs.modules.gwt.session.user.Group.EVERYONE_GROUP_ID.equals(group.getId())) {
             effectiveRightsBox.addUserGroup(group);
             effectivePluginRightsBox.addUserGroup(group);
             everyoneGroup = group;
             break;
         }
      }

      // Setting the primary group can fire the handler that runs authAgentChanged. The explicit
      // call near the end runs again once the auth agent box is filled.
      groupBox.setPrimaryGroup(userInfo.getPrimaryGroup());

      acknowledgeSystemBox.setSelected(userInfo.isAckSystem()?"yes":"no");
      acknowledgeWebviewerBox.setSelected(userInfo.isAckWebViewer()?"yes":"no");




      // True collapses a group. Basic info and password settings open, rights open only in batch
      // mode, and the rest start collapsed.
      basicGroup.setCollapseState(false);
      rightsGroup.setCollapseState(isSingle);
      passwordGroup.setCollapseState(false);
      userPrefsGroup.setCollapseState(true);
      forwardGroup.setCollapseState(true);
      networkGroup.setCollapseState(true);
      locationGroup.setCollapseState(true);
      otherGroup.setCollapseState(true);
      loginContactsGroup.setCollapseState(true);
      copyUserGroup.setCollapseState(true);
      multiUserIds.setCollapseState(true);

      // A user without an own agent is shown as using the group's agent.
      if (userInfo.getAuthAgent() == null)
         authAgentBox.setSelected(AuthAgentEnum.GROUP.getValue());
      else
         authAgentBox.setSelected(userInfo.getAuthAgent());

      // New user then clear passwords for new user.
      if (addNewUser){
         // Additionally, the password field is set to be a required field.
         passwordBox.setMandatory(true);
         // Clears any password value left from an earlier load, so a new user's password is typed
         // fresh.
         passwordBox.clear();
      }


      // Fills the copy-from dropdown and preselects the original user id; it is empty when called
      // through the one-argument overload.
      copyUserBox.initializeAndSet(origUserId);
      // Only an existing user in single mode shows its own preference values next to the defaults.
      // New users and batch edits start with every preference set to inherit its default.
      if (isSingle && !addNewUser)
      {
         // EDIT PREFERENCES (WITH COMPARISON)
         fillPreference(timeZoneBox, userEditData.getUserPreferences().getTimezone());
         fillPreference(viewerVersionBox, userEditData.getUserPreferences().getViewerVersion());


         fillPreference(userPrefsLanguageBox, userEditData.getUserPreferences().getLanguage());
         PreferenceValues themeValues = userEditData.getUserPreferences().getTheme();
         PreferenceValues iconColorValues = userEditData.getUserPreferences().getIconScheme();
         // The user's theme and icon colour go into the scheme, and the defaults go into a
         // separate UserSchemeData. The overwrite flag is true only when the user has an own theme
         // value.
         settingScheme.getSelectedScheme().setValue(themeValues.getValue());
         settingScheme.getIconColor().setValue(iconColorValues.getValue());
         settingScheme.setInheritDefault(true);
         UserSchemeData defaultData = new UserSchemeData();
         defaultData.setTheme(themeValues.getDefaultValue());
         defaultData.setIconScheme(iconColorValues.getDefaultValue());
         settingScheme.setDefaultSchemeData(defaultData);
         settingScheme.setOverwriteDefault(themeValues.getValue()!=null);
         userPrefsSchemeBox.setValue(settingScheme, true);
         userPrefsSchemeBox.setFollower(this.userPrefsGroup);
         fillPreference(userPrefsStartpageBox, userEditData.getUserPreferences().getDefaultPage());
         fillPreference(userPrefsConfirmOnLogout, userEditData.getUserPreferences().getLogoutConfirm());
         fillPreference(userPrefsQVThumbnailBox, userEditData.getUserPreferences().getThumbnail());
         fillPreference(userPrefsAnimSpeedBox, userEditData.getUserPreferences().getAnimation());
         fillPreference(userPrefsWorklistAutoRefresh, userEditData.getUserPreferences().getWorklistAutoRefresh());
         fillPreference(userPrefsWorklistRefreshPeriod, userEditData.getUserPreferences().getWorklistRefreshPeriod(), 2);
         fillPreference(userPrefsAutoOpen, userEditData.getUserPreferences().getAutoOpen());
         fillPreference(showRadiologist, userEditData.getUserPreferences().getShowRadiologist());
         fillPreference(showTranscriber, userEditData.getUserPreferences().getShowTranscriber());
         fillPreference(keyImageSize, userEditData.getUserPreferences().getKeyImageSize());

         // Set only here, so in batch mode or for a new user the server selection is not changed
         // by this method.
         accessibleServersBox.setSelected(userInfo.getRestrictServer());
      }
      else // batch mode OR new user => set to defaults
      {
         // Each preference is marked as inheriting its default, both as the original state and as
         // the current state.
         timeZoneBox.setOriginalUseInheritedDefaultValue(true);
         timeZoneBox.setUseInheritedDefaultValue(true, true);

         viewerVersionBox.setOriginalUseInheritedDefaultValue(true);
         viewerVersionBox.setUseInheritedDefaultValue(true, true);

         userPrefsLanguageBox.setOriginalUseInheritedDefaultValue(true);
         userPrefsLanguageBox.setUseInheritedDefaultValue(true, true);
         // The scheme inherits the default and is not marked as overwriting it. Any theme values
         // left in settingScheme from an earlier load are kept.
         settingScheme.setInheritDefault(true);
         settingScheme.setOverwriteDefault(false);
         userPrefsSchemeBox.setValue(settingScheme, true);
         userPrefsSchemeBox.setFollower(this.userPrefsGroup);
         userPrefsStartpageBox.setOriginalUseInheritedDefaultValue(true);
         userPrefsStartpageBox.setUseInheritedDefaultValue(true, true);
         userPrefsConfirmOnLogout.setOriginalUseInheritedDefaultValue(true);
         userPrefsConfirmOnLogout.setUseInheritedDefaultValue(true, true);
         userPrefsQVThumbnailBox.setOriginalUseInheritedDefaultValue(true);
         userPrefsQVThumbnailBox.setUseInheritedDefaultValue(true, true);
         userPrefsAnimSpeedBox.setOriginalUseInheritedDefaultValue(true);
         userPrefsAnimSpeedBox.setUseInheritedDefaultValue(true, true);
         userPrefsWorklistAutoRefresh.setOriginalUseInheritedDefaultValue(true);
         userPrefsWorklistAutoRefresh.setUseInheritedDefaultValue(true, true);
         userPrefsWorklistRefreshPeriod.setOriginalUseInheritedDefaultValue(true);
         userPrefsWorklistRefreshPeriod.setUseInheritedDefaultValue(true, true);
         userPrefsAutoOpen.setOriginalUseInheritedDefaultValue(true);
         userPrefsAutoOpen.setUseInheritedDefaultValue(true, true);
         showRadiologist.setOriginalUseInheritedDefaultValue(true);
         showRadiologist.setUseInheritedDefaultValue(true, true);
         showTranscriber.setOriginalUseInheritedDefaultValue(true);
         showTranscriber.setUseInheritedDefaultValue(true, true);
         keyImageSize.setOriginalUseInheritedDefaultValue(true);
         keyImageSize.setUseInheritedDefaultValue(true, true);
      }


      // Rebuilds the contact list from the loaded emails and the stored confirm targets, as the
      // email blur handler does.
      userContactManager.updateEmail(emailAddressBox.getValue());
      UserContactManager.inititalizeWidget(loginContactsBox, userEditData.getConfirmTargetList());
      loginContactsBox.setEnabled(multilevelAuthentications.size()>0);
      // Runs after both the auth agent box and the group box are filled, since it reads both to
      // set the password options.
      authAgentChanged();
      // Clears every check box after loading, so no field counts as changed just because its value
      // was set above.
      if (!isSingle)
      {
         for (BoolWidget widget : batchEditCheckBoxes.values())
            widget.setValue(false);
      }
   }

   /**
    * Single-mode counterpart of getBatchChanges. Every field is copied from the widgets into the
    * held UserInfo and preferences, even those in collapsed groups.
    */
   public UserEditData updateUserEditData() {
      Debug.console("updateUserEditData: update UserEditData from widgets in single mode (isSingle=" + isSingle + ")", debug);

      UserInfo userInfo = userEditData.getUserInfo();
      userInfo.setUserId(userIdBox.getValue());
      userInfo.setAccountType(accountTypeBox.getSelected());
      userInfo.setAddress(addressBox.getValue());

      // The email editor yields three values and the phone editor two, one for each UserInfo
      // field.
      userInfo.setEmail1(emailAddressBox.getValue()[0]);
      userInfo.setEmail2(emailAddressBox.getValue()[1]);
      userInfo.setEmail3(emailAddressBox.getValue()[2]);

      userInfo.setFullName(EPTypePN.getComposedName(userNameBox.getValue()));

      // The groups are rebuilt from scratch: the EVERYONE group first, if the user had one, then
      // the groups selected in groupBox.
      userInfo.getGroups().clear();

      // Even if we erase it from selection, add it back
      if (everyoneGroup != null) {
          userInfo.getGroups().add(everyoneGroup);
      }

      userInfo.addGroups(groupBox.getValue().getValues());
      userInfo.setPrimaryGroup(groupBox.getPrimaryGroup());

      // merge the basic rights and the plugin rights
      AccessList accessList = new AccessList();
      accessList.addAccessList(effectiveRightsBox.getValue());
      accessList.addAccessList(effectivePluginRightsBox.getValue());

      userInfo.setForcedRights(accessList);

      userInfo.setLocations(locationBox.getValue().getValues());
      userInfo.setPhone1(phoneNumberBox.getValue()[0]);
      userInfo.setPhone2(phoneNumberBox.getValue()[1]);

      userInfo.setRadiologistId(radiologistIdBox.getValue());

      userInfo.setUserPwExpire(expiresBox.getSelected());
      // With NEVER, the stored day count is 0 whatever the box holds, matching the 0 the value
      // change handler puts into the box.
      if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire())){
         // If never expire option is set, the day count is not needed.
         userInfo.setUserPwDay(0);
      } else {
         userInfo.setUserPwDay(expireCountBox.getValue());
      }
      userInfo.setUserPwRev(revalidatedBox.getSelected());
      userInfo.setUserPwCha(mustChangeBox.getValue());
      userInfo.setRestrictServer(accessibleServersBox.getSelected());
      userInfo.setUserLocked(UserLockedEnum.locked.equals(userLockedBox.getSelected()));
      userInfo.setFailedLogins(failedLoginsBox.getValue());
      userInfo.setAutoUnlock(autoUnlockBox.getValue());

      userInfo.setAuthAgent(authAgentBox.getSelected());

      // Joins the selected targets of all four forward widgets with "\n" and no trailing newline.
      // For example, values "A" and "B" give "A\nB", which setUserEditData can split back.
      String devs = "";
      KeyValueList<String, String> devList = forwardGroupTargetsBox.getValue();
      devList.addall(forwardOtherTargetsBox.getValue().getItems());
      devList.addall(forwardTargetsBox.getValue().getItems());
      devList.addall(forwardWebServiceTargetsBox.getValue().getItems());

      for (int i = 0; i < devList.size(); i++)
      {
         devs += devList.getEntry(i).getValue() + (i == devList.size() - 1 ? "" : "\n");
      }
      userInfo.setUserForwardDev(devs);

      userInfo.setUserLocNeeded(locationEnabledBox.getSelected());
      userInfo.setLocations(locationBox.getValue().getValues());
      userInfo.setUserNote(noteBox.getValue());
      userInfo.setCopySettingsFromUser(copyUserBox.getValue());

      userInfo.setAckSystem("yes".equals(acknowledgeSystemBox.getSelected()));
      userInfo.setAckWebViewer("yes".equals(acknowledgeWebviewerBox.getSelected()));

      // The resolved time zone is written both to the user record and to the time zone preference
      // below.
      String timezoneNewValue = getPreferenceValue(timeZoneBox, timeZoneBox.getSelected());
      userInfo.setTimezone(timezoneNewValue);

      // EDIT PREFERENCES (GET EVEN IF NOT VISIBLE AND USE DEFAULT)
      EditPreferences prefs = userEditData.getUserPreferences();
      prefs.getTimezone().setValue(timezoneNewValue);
      prefs.getViewerVersion().setValue(getPreferenceValue(viewerVersionBox, viewerVersionBox.getSelected()));
      prefs.getLanguage().setValue(getPreferenceValue(userPrefsLanguageBox, userPrefsLanguageBox.getSelected()));

      // The scheme widget's value is split into theme and icon scheme strings, and each is passed
      // through the preference default handling.
      SettingScheme settingScheme = userPrefsSchemeBox.getValue();
      UserSchemeData userSchemeData = new UserSchemeData();
      userSchemeData.fromScheme(settingScheme);
      prefs.getTheme().setValue(getPreferenceValue(userPrefsSchemeBox, userSchemeData.getTheme()));
      prefs.getIconScheme().setValue(getPreferenceValue(userPrefsSchemeBox, userSchemeData.getIconScheme()));


      prefs.getDefaultPage().setValue(getPreferenceValue(userPrefsStartpageBox, userPrefsStartpageBox.getSelected()));
      prefs.getLogoutConfirm().setValue(getPreferenceValue(userPrefsConfirmOnLogout, String.valueOf(userPrefsConfirmOnLogout.getValue())));
      prefs.getThumbnail().setValue(getPreferenceValue(userPrefsQVThumbnailBox, userPrefsQVThumbnailBox.getSelected()));
      prefs.getAnimation().setValue(getPreferenceValue(userPrefsAnimSpeedBox, userPrefsAnimSpeedBox.getSelected()));
      prefs.getWorklistAutoRefresh().setValue(getPreferenceValue(userPrefsWorklistAutoRefresh, String.valueOf(userPrefsWorklistAutoRefresh.getValue())));
      prefs.getWorklistRefreshPeriod().setValue(getPreferenceValue(userPrefsWorklistRefreshPeriod, String.valueOf(userPrefsWorklistRefreshPeriod.getValue())));
      prefs.getAutoOpen().setValue(getPreferenceValue(userPrefsAutoOpen, String.valueOf(userPrefsAutoOpen.getValue())));
      prefs.getShowRadiologist().setValue(getPreferenceValue(showRadiologist, String.valueOf(showRadiologist.getValue())));
      prefs.getShowTranscriber().setValue(getPreferenceValue(showTranscriber, String.valueOf(showTranscriber.getValue())));
      prefs.getKeyImageSize().setValue(getPreferenceValue(keyImageSize, keyImageSize.getSelected()));

      // CONFIRM DESTINATIONS
      userEditData.setConfirmTargetList(userContactManager.recreateContacts(loginContactsBox.getAllSelected()));

      return userEditData;
   }

   /**
    * Fills every choice list and constraint from the server's static data. It must precede
    * setUserEditData, whose setSelected calls choose among these lists and which uses the
    * settingScheme assigned here.
    */
   public void setStatic(UserEditStaticData result) {
      Debug.console("setStatic: fill widgets from UserEditStaticData (isSingle=" + isSingle + ")", debug);

      this.userEditStaticData = result;

      this.multilevelAuthentications = result.getMultilevelAuthentications();
      // The email field becomes required only when email is among the multilevel authentication
      // types.
      emailAddressBox.setMandatory(multilevelAuthentications.contains(LoginAuthType.email));
      effectiveRightsBox.setAvailableRights(result.getAllRights(), hasSupportRight);
      effectivePluginRightsBox.setAvailableRights(result.getAllRights());

      // The group forward choices are the grouping specials plus the categories. In batch mode the
      // use-group entry is removed from the choices.
      KeyValueList<String, String> fwTargetsData = result.getForwardTargetsGroupingSpecial();

      fwTargetsData.addall(result.getForwardTargetsCategory().getItems());
      if (!isSingle)
         fwTargetsData.remove(Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP());
      forwardGroupTargetsBox.setValue(fwTargetsData);

      fwTargetsData = result.getForwardTargetsSpecial();
      forwardOtherTargetsBox.setValue(fwTargetsData);

      fwTargetsData = result.getForwardTargetsNormal();
      forwardTargetsBox.setValue(fwTargetsData);
      // An empty or null list hides the whole row, including its batch check box.
      if (fwTargetsData == null || fwTargetsData.size() == 0)
         forwardTargetsPair.setVisible(false);

      fwTargetsData = result.getForwardTargetsWebservice();
      forwardWebServiceTargetsBox.setValue(fwTargetsData);
      if (fwTargetsData == null || fwTargetsData.size() == 0)
         forwardWebServiceTargetsPair.setVisible(false);

      // EDIT PREFERENCES
      timeZoneBox.setValue(result.getTimeZones());

      // The EVERYONE group is left out of the choices. setUserEditData and updateUserEditData
      // handle it through everyoneGroup.
      KeyValueList<String, com.calretro.pacs.modules.gwt.session.user.Group> groupData = new KeyValueList<String, com.calretro.pacs.modules.gwt.session.user.Group>();
      for (com.calretro.pacs.modules.gwt.session.user.Group group : result.getGroups())
      {
         if (!com.calretro.pacs.modules.gwt.session.user.Group.EVERYONE_GROUP_ID.equals(group.getId())) {
            groupData.add(group.getId(), group);
         }
      }
      groupBox.setValue(groupData);


      userPrefsLanguageBox.setValue(result.getUserPrefsLanguages());
      settingScheme = result.getUserPrefsScheme();

      userPrefsStartpageBox.setValue(result.getStartPageChoices());
      userPrefsQVThumbnailBox.setValue(result.getUserPrefsQVThumbnails());
      userPrefsAnimSpeedBox.setValue(result.getUserPrefsAnimationSpeed());

      // The refresh period must lie in 2..30 minutes and is required.
      userPrefsWorklistRefreshPeriod.setConstraints(2, 30);
      userPrefsWorklistRefreshPeriod.setUnit("minutes");
      userPrefsWorklistRefreshPeriod.setMandatory(true);

      KeyValueList<String, String> keyImageSizeList = new KeyValueList<String, String>();
      // Key image sizes: label and pixel size
      keyImageSizeList.add("128x128", "128");
      keyImageSizeList.add("256x256", "256");
      keyImageSizeList.add("512x512", "512");
      keyImageSize.setValue(keyImageSizeList);

      KeyValueList<String, YesNoDefaultValue> locEnabledData = new KeyValueList<String, YesNoDefaultValue>();
      locEnabledData.add("Use Default", YesNoDefaultValue.Default);
      locEnabledData.add("Yes", YesNoDefaultValue.Yes);
      locEnabledData.add("No", YesNoDefaultValue.No);
      locationEnabledBox.setValue(locEnabledData);

      KeyValueList<String, Location> locationData = new KeyValueList<String, Location>();
      // Each location is labelled "userId - name" and keeps the Location object as its value.
      for(Location location : result.getLocations()){
         String locationString = location.getUserId() + " - " + location.getName();
         locationData.add(locationString, location);
      }
      locationBox.setValue(locationData);


      viewerVersionBox.setValue(result.getAvailableViewerVersions());
      // One yes/no list serves both acknowledge boxes. The getters compare the selection with
      // "yes".
      KeyValueList<String, String> ackData = new KeyValueList<String, String>();
      ackData.add("yes", "yes");
      ackData.add("no", "no");
      acknowledgeSystemBox.setValue(ackData);
      acknowledgeWebviewerBox.setValue(ackData);


      // The expiry choices come from every USER_PW_EXPIRE_TYPE constant, labelled by its value;
      // the same is done for the revalidation choices below.
      KeyValueList<String, UserInfo.USER_PW_EXPIRE_TYPE> expiresData = new KeyValueList<String, UserInfo.USER_PW_EXPIRE_TYPE>();
      for (UserInfo.USER_PW_EXPIRE_TYPE type : UserInfo.USER_PW_EXPIRE_TYPE.values()){
         expiresData.add(type.getValue(),type);
      }
      expiresBox.setValue(expiresData);

      KeyValueList<String, UserInfo.USER_REVALIDATE_DATA> revalidatedData = new KeyValueList<String, UserInfo.USER_REVALIDATE_DATA>();
      for (UserInfo.USER_REVALIDATE_DATA type : UserInfo.USER_REVALIDATE_DATA.values()){
         revalidatedData.add(type.getValue(),type);
      }
      revalidatedBox.setValue(revalidatedData);

      authAgentBox.setValue(result.getAuthAgents());
      // With three or fewer agents, the row holding the auth agent box is taken out of the DOM,
      // and in batch mode so is its check box's row. The widget itself stays in widgets and keeps
      // its selection.
      if (result.getAuthAgents().size() <= 3 ){ // If only SYSTEM, BUILTIN and GROUP are used, hide auth agent box to avoid confusion.
         authAgentBox.getElement().getParentElement().removeFromParent();
         if (!isSingle)
            batchEditCheckBoxes.get(authAgentBox).getElement().getParentElement().removeFromParent();
      }

      accountTypeBox.setValue(result.getAccountTypeList());

      KeyValueList<String, UserLockedEnum> userLockedValues = new KeyValueList<String, UserLockedEnum>();
      userLockedValues.add(Messages.INSTANCE.USEREDIT_USERLOCKED_LOCKED(), UserLockedEnum.locked);
      userLockedValues.add(Messages.INSTANCE.USEREDIT_USERLOCKED_UNLOCKED(), UserLockedEnum.unlocked);
      userLockedBox.setValue(userLockedValues);

      KeyValueList<String, String> accessibleServersData = new KeyValueList<String, String>();
      // An empty server name is shown as "All" and keeps "" as its value. Any other name is used
      // as both label and value.
      for (String ser : result.getAccessibleServers())
      {
         if (ser.length() == 0)
         {
            Debug.console("setUserEditStaticData: adding empty");
            accessibleServersData.add("All", "");
         }
         else
         {
            Debug.console("setUserEditStaticData: adding: " + ser);
            accessibleServersData.add(ser, ser);
         }
      }
      accessibleServersBox.setValue(accessibleServersData);

   }

   /**
    * Stores the flag first, so later auth agent changes leave the widgets alone. Then it locks or
    * unlocks every widget and hides the password row entirely while read-only.
    */
   public void setReadOnly(boolean value) {
      this.isReadOnly = value;
      for (ValueWidget<?> widget : widgets) {
         if (widget != null) {
             widget.setReadOnly(value);
             if (widget instanceof PasswordWidget) {
                 widget.getParent().setVisible(!value);
             }
         }
      }
   }

   public String getPassword(){
      return passwordBox.getValue();
   }

   /**
    * Returns the messages of all failing widgets. Only the first failure in array order is
    * scrolled into view, but each failing widget gets its own error bubble and a flash. For
    * example, with two failing widgets both sets of messages are returned.
    */
   public List<String> validate() {

      List<String> result = new ArrayList<String>();
      boolean hasError = false;

      for (ValueWidget widget : widgets) {
         // expireCountBox is skipped while the expiry is NEVER, so its forced 0 does not break the
         // 1..999999999 range.
         if (widget != null && (!((Object) widget).equals(expireCountBox) || !UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(expiresBox.getSelected()))) { // expireCountBox is skipped when the password never expires.
            List<String> widgetResult = widget.validate();
            result.addAll(widgetResult);
            if (!widgetResult.isEmpty()) {
               if (!hasError) {
                  hasError = true;
                  widget.getElement().scrollIntoView();
               }
               ErrorBubblePopup tbp = new ErrorBubblePopup(widgetResult);
               tbp.showRelativeToElement(widget.getElement(), "Right", null);
               widget.flash();
            }
         }
      }
      return result;
   }

   /**
    * Collapses all eleven groups, including any that are hidden.
    */
   public void collapseAll() {
      for (Group group : groups) {
         group.setCollapseState(true);
      }
   }

   public void expandAll() {
      for (Group group : groups) {
         group.setCollapseState(false);
      }
   }

   public void focusDefault() {
      userIdBox.setFocus();
   }

   public IdWidget getIdWidget(){
      return userIdBox;
   }

   public void focusPassword(){
      passwordBox.setFocus(true);
   }


   public Widget getPasswordWidget() {
      return passwordBox;
   }

   /**
    * Merges basic and plugin rights, as updateUserEditData does.
    */
   public AccessList getRights() {
      AccessList accessList = new AccessList();
      accessList.addAccessList(effectiveRightsBox.getValue());
      accessList.addAccessList(effectivePluginRightsBox.getValue());
      return accessList;
   }

   /**
    * Merges the batch changes of the basic and plugin rights widgets. getBatchChanges always
    * includes this list.
    */
   public AccessModifyList getBatchRights(){
      AccessModifyList list = new AccessModifyList();
      list.addAccessModifyList(effectiveRightsBox.getBatchValue());
      list.addAccessModifyList(effectivePluginRightsBox.getBatchValue());
      return list;
   }

   /**
    * Batch-mode counterpart of updateUserEditData. Only fields whose check box is ticked are set
    * on a new UserMultipleEditData. The rights changes are always added, and all other fields keep
    * their defaults.
    */
   public UserMultipleEditData getBatchChanges()
   {
      Debug.console("getBatchChanges: update UserEditData from widgets in batch mode (isSingle=" + isSingle + ")", debug);

      UserMultipleEditData editData = new UserMultipleEditData();

      editData.setAccessList(getBatchRights());

      // Choosing NEVER also sets the day count to 0, even when the count box itself is not ticked.
      if (batchEditCheckBoxes.get(expiresBox).getValue()){
         editData.setUserPwExpire(expiresBox.getSelected());

         if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(editData.getUserPwExpire())){
            // If never expire option is set, the day count is not needed.
            editData.setUserPwDay(0);
         }
      }

      if (batchEditCheckBoxes.get(expireCountBox).getValue()){

         // The expiry checked here comes from editData, so it is only NEVER when the expiry box
         // was ticked above. If only the count is ticked, the typed count is used.
         if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(editData.getUserPwExpire())){
            // If never expire option is set, the day count is not needed.
            editData.setUserPwDay(0);
         } else {
            editData.setUserPwDay(expireCountBox.getValue());
         }
      }

      if (batchEditCheckBoxes.get(revalidatedBox).getValue())
         editData.setUserPwRev(revalidatedBox.getSelected());

      if (batchEditCheckBoxes.get(mustChangeBox).getValue())
         editData.setUserPwCha(mustChangeBox.getValue());

      if (batchEditCheckBoxes.get(userLockedBox).getValue())
         editData.setUserLocked(UserLockedEnum.locked.equals(userLockedBox.getSelected()));

      if (batchEditCheckBoxes.get(failedLoginsBox).getValue())
         editData.setFailedLogins(failedLoginsBox.getValue());

      if (batchEditCheckBoxes.get(autoUnlockBox).getValue())
         editData.setAutoUnlock(autoUnlockBox.getValue());

      if (batchEditCheckBoxes.get(authAgentBox).getValue())
         editData.setAuthAgent(authAgentBox.getSelected());

      if (batchEditCheckBoxes.get(passwordBox).getValue())
         editData.setPassword(passwordBox.getValue());

      // All four forward widgets feed one stored string, so ticking any of them sends the merged
      // selection of all four, joined as in updateUserEditData.
      if (batchEditCheckBoxes.get(forwardGroupTargetsBox).getValue()
            || batchEditCheckBoxes.get(forwardOtherTargetsBox).getValue()
            || batchEditCheckBoxes.get(forwardTargetsBox).getValue()
            || batchEditCheckBoxes.get(forwardWebServiceTargetsBox).getValue())
      {
         String devs = "";
         KeyValueList<String, String> devList = forwardGroupTargetsBox.getValue();
         devList.addall(forwardOtherTargetsBox.getValue().getItems());
         devList.addall(forwardTargetsBox.getValue().getItems());
         devList.addall(forwardWebServiceTargetsBox.getValue().getItems());

         for (int i = 0; i < devList.size(); i++)
         {
            devs += devList.getEntry(i).getValue() + (i == devList.size() - 1 ? "" : "\n");
         }
         editData.setUserForwardDev(devs);
      }

      if (batchEditCheckBoxes.get(locationEnabledBox).getValue())
         editData.setUserLocNeeded(locationEnabledBox.getSelected());


      if (batchEditCheckBoxes.get(locationBox).getValue())
         editData.setLocations(locationBox.getValue().getValues());

      if (batchEditCheckBoxes.get(noteBox).getValue())
         editData.setUserNote(noteBox.getValue());

      if (batchEditCheckBoxes.get(accessibleServersBox).getValue())
         editData.setRestrictServer(accessibleServersBox.getSelected());

      if (batchEditCheckBoxes.get(userPrefsLanguageBox).getValue())
         editData.setLanguage(getPreferenceValue(userPrefsLanguageBox, userPrefsLanguageBox.getSelected()));

      // The scheme is split into theme and icon scheme, and each is resolved against its default
      // before it is sent.
      if (batchEditCheckBoxes.get(userPrefsSchemeBox).getValue()) {
        UserSchemeData userSchemeData = new UserSchemeData();
        userSchemeData.fromScheme(userPrefsSchemeBox.getValue());
        userSchemeData.setTheme(getPreferenceValue(userPrefsSchemeBox, userSchemeData.getTheme()));
        userSchemeData.setIconScheme(getPreferenceValue(userPrefsSchemeBox, userSchemeData.getIconScheme()));
        editData.setSchemeData(userSchemeData);
      }

      if (batchEditCheckBoxes.get(userPrefsStartpageBox).getValue())
         editData.setDefaultPage(getPreferenceValue(userPrefsStartpageBox, userPrefsStartpageBox.getSelected()));

      if (batchEditCheckBoxes.get(userPrefsConfirmOnLogout).getValue())
         editData.setLogoutConfirm(getPreferenceValue(userPrefsConfirmOnLogout, String.valueOf(userPrefsConfirmOnLogout.getValue())));

      if (batchEditCheckBoxes.get(userPrefsQVThumbnailBox).getValue())
         editData.setThumbnail(getPreferenceValue(userPrefsQVThumbnailBox, userPrefsQVThumbnailBox.getSelected()));

      if (batchEditCheckBoxes.get(userPrefsAnimSpeedBox).getValue())
         editData.setAnimation(getPreferenceValue(userPrefsAnimSpeedBox, userPrefsAnimSpeedBox.getSelected()));

      if (batchEditCheckBoxes.get(userPrefsWorklistAutoRefresh).getValue())
         editData.setWorklistAutoRefresh(getPreferenceValue(userPrefsWorklistAutoRefresh, String.valueOf(userPrefsWorklistAutoRefresh.getValue())));

      if (batchEditCheckBoxes.get(userPrefsWorklistRefreshPeriod).getValue())
         editData.setWorklistRefreshPeriod(getPreferenceValue(userPrefsWorklistRefreshPeriod, String.valueOf(userPrefsWorklistRefreshPeriod.getValue())));

      if (batchEditCheckBoxes.get(userPrefsAutoOpen).getValue())
         editData.setAutoOpen(getPreferenceValue(userPrefsAutoOpen, String.valueOf(userPrefsAutoOpen.getValue())));

      if (batchEditCheckBoxes.get(showRadiologist).getValue())
         editData.setShowRadiologist(getPreferenceValue(showRadiologist, String.valueOf(showRadiologist.getValue())));

      if (batchEditCheckBoxes.get(showTranscriber).getValue())
         editData.setShowTranscriber(getPreferenceValue(showTranscriber, String.valueOf(showTranscriber.getValue())));

      if (batchEditCheckBoxes.get(keyImageSize).getValue())
         editData.setKeyImageSize(getPreferenceValue(keyImageSize, String.valueOf(keyImageSize.getSelected())));


      // The viewer version sits in the other group but goes through the same preference default
      // handling as the preferences above.
      if (batchEditCheckBoxes.get(viewerVersionBox).getValue())
         editData.setViewerVersion(getPreferenceValue(viewerVersionBox, viewerVersionBox.getSelected()));

      if (batchEditCheckBoxes.get(acknowledgeSystemBox).getValue())
         editData.setAckSystem("yes".equals(acknowledgeSystemBox.getSelected()));

      if (batchEditCheckBoxes.get(acknowledgeWebviewerBox).getValue())
         editData.setAckWebviewer("yes".equals(acknowledgeWebviewerBox.getSelected()));


      return editData;
   }

}
