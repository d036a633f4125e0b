/*
 * Builds and runs a GWT form for editing one user account. The form holds collapsible groups of
 * labelled controls for basic data, rights, password, preferences, network, locations, other
 * settings and copying settings from another user. setStatic fills the choice lists and starts an
 * asynchronous load of user names, setUserEditData copies one user's values into the controls, and
 * updateUserEditData writes the controls back into that same UserEditData object. setStatic is
 * expected to run before setUserEditData: it is the only place settingScheme is assigned, and
 * setUserEditData passes that field to toScheme and to the scheme widget. The widgets and groups
 * arrays let validate, setReadOnly, collapseAll and expandAll act on many controls at once.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.string.EPTypePN;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.JDropDownWidget;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.SchemeWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.EffectiveRightsWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.EmailEditor;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IdWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NameWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NumberWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PasswordWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PhoneNumberEditor;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.UserGroupWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.UserLocationWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageTargetPanel;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.AllRights;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.calretro.pacs.evo.client.forms.builder.FormsBuilder.Form;
import static com.calretro.pacs.evo.client.forms.builder.FormsBuilder.FormGroup;
import static com.calretro.pacs.evo.client.forms.builder.FormsBuilder.KeyValuePair;

public class DoctypesView extends Composite
{
   private IdWidget userIdBox;
   private NameWidget userNameBox;
   private TextWidget radiologistIdBox;
   private EmailEditor emailAddressBox;
   private TextWidget addressBox;
   private PhoneNumberEditor phoneNumberBox;
   private MultiChoiceWidget<String> timeZoneBox;

   private UserGroupWidget groupBox;
   private MultiChoiceWidget<String> accessibleServersBox;
   private MultiChoiceWidget<String> forwardServersBox;
   private TextWidget noteBox;

   private MultiChoiceWidget<UserInfo.USER_PW_EXPIRE_TYPE> expiresBox;
   private NumberWidget expireCountBox;
   private BoolWidget mustChangeBox;
   private MultiChoiceWidget<UserInfo.USER_REVALIDATE_DATA> revalidatedBox;
   private JDropDownWidget copyUserBox;
   private MultiChoiceWidget<YesNoDefaultValue> locationEnabledBox;

   private Group basicGroup;
   private Group rightsGroup;
   private Group passwordGroup;
   private Group userPrefsGroup;
   private Group networkGroup;
   private Group otherGroup;
   private Group locationGroup;

   private UserLocationWidget locationBox;
   private PasswordWidget passwordBox;
   /**
    * The object last passed to setUserEditData. updateUserEditData changes this same instance and
    * returns it, so it is null until setUserEditData has run.
    */
   private UserEditData userEditData;

   private EffectiveRightsWidget effectiveRightsBox;
   private EffectiveRightsWidget effectivePluginRightsBox;
   
   private MultiChoiceWidget<String> userPrefsLanguageBox;
   private SchemeWidget userPrefsSchemeBox;
   /**
    * Assigned from the static data in setStatic, then filled in place with the user's theme and
    * icon scheme each time setUserEditData runs.
    */
   private SettingScheme settingScheme;
   private MultiChoiceWidget<String> userPrefsStartpageBox;
   private BoolWidget userPrefsConfirmOnLogout;
   private MultiChoiceWidget<String> userPrefsQVThumbnailBox;
   private MultiChoiceWidget<String> userPrefsAnimSpeedBox;
   private BoolWidget userPrefsWorklistAutoRefresh;
   private NumberWidget userPrefsWorklistRefreshPeriod;
   private BoolWidget userPrefsAutoOpen;


   /**
    * Controls reached by setReadOnly and validate. The confirm-on-logout, worklist auto-refresh,
    * refresh-period and auto-open preference controls are not in this array, so those two methods
    * do not touch them.
    */
   private ValueWidget[] widgets;
   /**
    * All eight groups, copyUserGroup included, used by collapseAll and expandAll.
    */
   private Group[] groups;
   private Group copyUserGroup;
   private MultiChoiceWidget<String> viewerVersionBox;

   /**
    * Only shows or hides the copy-settings group. The constructor calls it with false, so that
    * group stays hidden until a caller asks for it.
    */
   public void showCopyUserSettings(boolean show)
   {
      copyUserGroup.setVisible(show);
   }

   public DoctypesView()
   {
      // Each control is assigned to its field inside the builder chain, so every field is set once
      // initWidget returns. The groups are added in the order they appear on the form.
      initWidget(((FormBuilder) Form().styleName("Form UserEdit")).add(

            basicGroup = FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_BASIC_INFORMATION()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_USERID()).setControl(
                            userIdBox = new IdWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_USERNAME()).setControl(
                            userNameBox = new NameWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_RADIOLOGISTID()).setControl(
                            radiologistIdBox = new TextWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_EMAIL()).setControl(
                            emailAddressBox = new EmailEditor()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_ADDRESS()).setControl(
                            addressBox = new TextWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PHONE()).setControl(
                            phoneNumberBox = new PhoneNumberEditor()).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_TIMEZONE()).setControl(
                            timeZoneBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_GROUPS()).setControl(
                            groupBox = new UserGroupWidget()).build()).build()).add(

            rightsGroup = FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_RIGHTS()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.GROUPEDIT_BASIC_RIGHTS()).setControl(
                            effectiveRightsBox = new EffectiveRightsWidget(new HashSet<>(Arrays.asList(Right.RightType.PACS)))).build()).add(
                    KeyValuePair(Messages.INSTANCE.GROUPEDIT_PLUGIN_RIGHTS()).setControl(
                            effectivePluginRightsBox = new EffectiveRightsWidget(new HashSet<>(Arrays.asList(Right.RightType.PLUGIN)))).build()
            ).build()).add(
            passwordGroup = FormGroup().setCaption(Messages.INSTANCE.USEREDIT_PASSWORD_SETTINGS()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PASSWORD()).setControl(
                            passwordBox = new PasswordWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PASSWORD_EXPIRES()).setControl(
                            expiresBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PASSWORD_EXPDATE()).setControl(
                            expireCountBox = new NumberWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PASSWORD_REVALIDATEDBY()).setControl(
                            revalidatedBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_PASSWORD_CHANGE()).setControl(
                            mustChangeBox = new BoolWidget()).build()
            ).build()).add(

            userPrefsGroup = FormGroup().setCaption(Messages.INSTANCE.USEREDIT_PREFERENCES()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_LANGUAGE()).setControl(
                            userPrefsLanguageBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_THEME()).setControl(
                            userPrefsSchemeBox = new SchemeWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_DEFAULT_PAGE()).setControl(
                            userPrefsStartpageBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_LOGOUT_CONFIRM()).setControl(
                            userPrefsConfirmOnLogout = new BoolWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_THUMBNAIL_SIZE()).setControl(
                            userPrefsQVThumbnailBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_ANIMATIONS()).setControl(
                            userPrefsAnimSpeedBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH()).setControl(
                            userPrefsWorklistAutoRefresh = new BoolWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_WORKLIST_POLLTIME()).setControl(
                            userPrefsWorklistRefreshPeriod = new NumberWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_AUTOMATIC_OPEN()).setControl(
                            userPrefsAutoOpen = new BoolWidget()).build()
            ).build()).add(

            networkGroup = FormGroup().setCaption(Messages.INSTANCE.USEREDIT_NETWORK()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_ACCESSIBLE_SERVER()).setControl(
                            accessibleServersBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_FORWARD_TARGETS()).setControl(
                            forwardServersBox = new MultiChoiceWidget<>(true)).build()
            ).build()).add(

            locationGroup = FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_LOCATIONS()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.GROUPEDIT_LOCATION_ENABLED()).setControl(
                            locationEnabledBox = new MultiChoiceWidget<>(false)).build()).add(
                    KeyValuePair(Messages.INSTANCE.GROUPEDIT_LOCATIONS()).setControl(
                            locationBox = new UserLocationWidget()).build()
            ).build()).add(

            otherGroup = FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_OTHER()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_NOTE()).setControl(
                            noteBox = new TextWidget()).build()).add(
                    KeyValuePair(Messages.INSTANCE.GROUPEDIT_VIEWERVERSION()).setControl(
                            viewerVersionBox = new MultiChoiceWidget<>(false)).build()
            ).build()).add(

            copyUserGroup = FormGroup().setCaption(Messages.INSTANCE.USEREDIT_COPY_SETTINGS()).collapsable(true).add(
                    KeyValuePair(Messages.INSTANCE.USEREDIT_COPYFROM()).setControl(
                            copyUserBox = new JDropDownWidget()).build()
            ).build()
      ).build());

      // Links the group selector to both rights widgets. That is only possible here, after the
      // builder chain has created all three.
      groupBox.setRightWidget(effectiveRightsBox);
      groupBox.setPluginRightWidget(effectivePluginRightsBox);

      // Order here sets the order of validate messages and error popups, from the user ID down to
      // the viewer version.
      widgets = new ValueWidget[]{userIdBox, userNameBox, radiologistIdBox, emailAddressBox, addressBox, phoneNumberBox, timeZoneBox,
                                  groupBox, accessibleServersBox, forwardServersBox, noteBox, expiresBox, expireCountBox, mustChangeBox,
                                  revalidatedBox, locationEnabledBox, locationBox, passwordBox, effectiveRightsBox, effectivePluginRightsBox,
                                  userPrefsLanguageBox, userPrefsSchemeBox, userPrefsStartpageBox, userPrefsQVThumbnailBox,
                                  userPrefsAnimSpeedBox, copyUserBox, viewerVersionBox};

      groups = new Group[]{basicGroup, rightsGroup, passwordGroup, userPrefsGroup, networkGroup, locationGroup, otherGroup, copyUserGroup};

      // The copy-settings group starts hidden. setUserEditData does not change its visibility or
      // collapse state.
      showCopyUserSettings(false);
   }

   /**
    * The same AllRights object goes to both rights widgets. The constructor gave them different
    * right-type sets: PACS for one and PLUGIN for the other.
    */
   public void setAvailableRights(AllRights allRights)
   {
      effectiveRightsBox.setAvailableRights(allRights);
      effectivePluginRightsBox.setAvailableRights(allRights);
   }

   /**
    * Passes an empty origUserId, so the copy-from dropdown gets an empty value.
    */
   public void setUserEditData(UserEditData userEditData)
   {
      setUserEditData(userEditData, "");
   }


   /**
    * Fills every control from userEditData, then sets which groups are expanded or collapsed. The
    * choice lists must already be filled by setStatic so that the selections can match entries.
    * origUserId becomes the copy-from value.
    */
   public void setUserEditData(UserEditData userEditData, String origUserId)
   {
      // Keeps the object so that updateUserEditData can write back into it later.
      this.userEditData = userEditData;

      UserInfo userInfo = userEditData.getUserInfo();

      // The user ID and group fields are always mandatory. The password is made mandatory below
      // only when the user ID is empty.
      userIdBox.setMandatory(true);
      groupBox.setMandatory(true);

      userIdBox.setFieldName("User ID");
      passwordBox.setFieldName("Password");
      groupBox.setFieldName("Group");
      locationBox.setFieldName("Location");

      // Loading an existing user puts a non-empty ID in the box and locks it. A new user with an
      // empty ID stays editable.
      userIdBox.setValue(userInfo.getUserId());
      if (!userIdBox.isEmpty())
         userIdBox.setReadOnly(true);
      userNameBox.setComposedUserName(userInfo.getFullName());
      radiologistIdBox.setValue(userInfo.getRadiologistId());
      emailAddressBox.setValue(userInfo.getEmail1(), userInfo.getEmail2(), userInfo.getEmail3());
      addressBox.setValue(userInfo.getAddress());
      phoneNumberBox.setValue(userInfo.getPhone1(), userInfo.getPhone2());
      timeZoneBox.setSelected(userInfo.getTimezone());
      locationBox.setSelected(userInfo.getLocations());
      accessibleServersBox.setSelected(userInfo.getRestrictServer());
      forwardServersBox.setSelected(Arrays.asList(userInfo.getUserForwardDev()));
      noteBox.setValue(userInfo.getUserNote());
      expiresBox.setSelected(userInfo.getUserPwExpire());
      // The day count is widened to double because the number widget takes a Double. For example,
      // 90 days becomes 90.0.
      expireCountBox.setValue((double) userInfo.getUserPwDay());
      mustChangeBox.setValue(userInfo.isUserPwCha());
      revalidatedBox.setSelected(userInfo.getUserPwRev());
      locationEnabledBox.setSelected(userInfo.getUserLocNeeded());
      // Both rights widgets get the same forced-rights list. updateUserEditData merges the two
      // values back into one AccessList.
      effectiveRightsBox.setValue(userInfo.getForcedRights());
      effectivePluginRightsBox.setValue(userInfo.getForcedRights());

      groupBox.setSelected(userInfo.getGroups());

      // Only the group whose id is "Everyone" is added to the rights widgets, and the loop stops
      // at the first match. setStatic leaves Everyone out of the group choices, so the rights it
      // carries reach the rights widgets only through this loop.
      for (com.calretro.pacs.modules.gwt.session.user.Group group : userInfo.getGroups())
      {
         if ("Everyone".equals(group.getId()))
         {
            effectiveRightsBox.addUserGroup(group);
            effectivePluginRightsBox.addUserGroup(group);
            break;
         }
      }
      // The primary group is set after setSelected has loaded the user's group list.
      groupBox.setPrimaryGroup(userInfo.getPrimaryGroup());

      viewerVersionBox.setSelected(userEditData.getUserPreferences().getViewerVersion().getEffectiveValue());

      // Basic information and password settings open expanded, and the other five groups open
      // collapsed. The copy-settings group is not touched here.
      basicGroup.setCollapseState(false);
      rightsGroup.setCollapseState(true);
      passwordGroup.setCollapseState(false);
      userPrefsGroup.setCollapseState(true);
      networkGroup.setCollapseState(true);
      locationGroup.setCollapseState(true);
      otherGroup.setCollapseState(true);
      // An empty user ID means a new user. A new user must enter a password, and the box is
      // cleared of any earlier text.
      if (userIdBox.isEmpty())
      {
         passwordBox.setMandatory(true);
         passwordBox.clear();
      }
      copyUserBox.setValue(origUserId);

      userPrefsLanguageBox.setSelected(userEditData.getUserPreferences().getLanguage().getEffectiveValue());
      // When getting the data from the server, the schemeData object contains the values  that we want to apply instead of the default values
      UserSchemeData schemeData = new UserSchemeData();
      // Builds scheme data from the effective theme and icon scheme, then writes it into the
      // shared settingScheme object from setStatic. Every call therefore updates that same object
      // before handing it to the widget.
      schemeData.setTheme(userEditData.getUserPreferences().getTheme().getEffectiveValue());
      schemeData.setIconScheme(userEditData.getUserPreferences().getIconScheme().getEffectiveValue());
      schemeData.toScheme(settingScheme);
      userPrefsSchemeBox.setValue(settingScheme);
      // Sets the preferences group as the scheme widget's follower.
      userPrefsSchemeBox.setFollower(userPrefsGroup);
      userPrefsStartpageBox.setSelected(userEditData.getUserPreferences().getDefaultPage().getEffectiveValue());
      // new Boolean(String) is true only for "true" in any letter case, so a null or any other
      // string shows as false. The same holds for the auto-refresh and auto-open flags below.
      userPrefsConfirmOnLogout.setValue(new Boolean(userEditData.getUserPreferences().getLogoutConfirm().getEffectiveValue()));
      userPrefsQVThumbnailBox.setSelected(userEditData.getUserPreferences().getThumbnail().getEffectiveValue());
      userPrefsAnimSpeedBox.setSelected(userEditData.getUserPreferences().getAnimation().getEffectiveValue());
      userPrefsWorklistAutoRefresh.setValue(new Boolean(userEditData.getUserPreferences().getWorklistAutoRefresh().getEffectiveValue()));
      // A stored period such as "5" is parsed to 5 and shown as 5.0. Text that is not an integer
      // makes parseInt throw NumberFormatException. A null value falls back to 2, shown in the
      // minutes unit that setStatic sets.
      if (null != userEditData.getUserPreferences().getWorklistRefreshPeriod().getEffectiveValue())
         userPrefsWorklistRefreshPeriod.setValue((double) Integer.parseInt(userEditData.getUserPreferences().getWorklistRefreshPeriod().getEffectiveValue()));
      else
         userPrefsWorklistRefreshPeriod.setValue(2d);
      userPrefsAutoOpen.setValue(new Boolean(userEditData.getUserPreferences().getAutoOpen().getEffectiveValue()));
   }

   /**
    * Copies every control back into the UserInfo and EditPreferences held by the object from
    * setUserEditData, then returns that same object rather than a copy. It throws if
    * setUserEditData has not run, because userEditData is still null.
    */
   public UserEditData updateUserEditData()
   {
      UserInfo userInfo = userEditData.getUserInfo();

      userInfo.setUserId(userIdBox.getValue());
      userInfo.setAddress(addressBox.getValue());
      // The email editor returns an array, and positions 0, 1 and 2 map to the three email fields.
      // The phone editor below uses positions 0 and 1 the same way.
      userInfo.setEmail1(emailAddressBox.getValue()[0]);
      userInfo.setEmail2(emailAddressBox.getValue()[1]);
      userInfo.setEmail3(emailAddressBox.getValue()[2]);
      // The name widget's value goes through EPTypePN.getComposedName, matching
      // setComposedUserName on load.
      userInfo.setFullName(EPTypePN.getComposedName(userNameBox.getValue()));
      userInfo.addGroups(groupBox.getValue().getValues());
      userInfo.setPrimaryGroup(groupBox.getPrimaryGroup());

      // Merges the PACS-rights and plugin-rights widget values into one AccessList, because
      // UserInfo stores forced rights as a single list.
      AccessList accessList = new AccessList();
      accessList.addAccessList(effectiveRightsBox.getValue());
      accessList.addAccessList(effectivePluginRightsBox.getValue());
      
      userInfo.setForcedRights(accessList);
      userInfo.setLocations(locationBox.getValue().getValues());
      userInfo.setPhone1(phoneNumberBox.getValue()[0]);
      userInfo.setPhone2(phoneNumberBox.getValue()[1]);
      userInfo.setRadiologistId(radiologistIdBox.getValue());
      userInfo.setTimezone(timeZoneBox.getSelected());
      userInfo.setUserPwExpire(expiresBox.getSelected());

      // When the expiry type is NEVER, the day count is stored as 0 whatever the number box holds.
      // Otherwise the Double is cut down by intValue, so 30.0 gives 30 and 30.7 also gives 30.
      if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire()))
         userInfo.setUserPwDay(0);
      else
         userInfo.setUserPwDay(expireCountBox.getValue().intValue());

      userInfo.setUserPwRev(revalidatedBox.getSelected());
      userInfo.setUserPwCha(mustChangeBox.getValue().booleanValue());
      userInfo.setRestrictServer(accessibleServersBox.getSelected());

      // Joins the values of the forward-target entries with commas and no trailing comma. Values
      // "a", "b" and "c" give "a,b,c", and an empty list gives "".
      String devs = "";
      KeyValueList<String, String> devList = forwardServersBox.getValue();
      for (int i = 0; i < devList.size(); i++)
      {
         devs += devList.getEntry(i).getValue() + (i < (devList.size() - 1) ? "," : "");
      }
      userInfo.setUserForwardDev(devs);

      userInfo.setUserLocNeeded(locationEnabledBox.getSelected());
      userInfo.setLocations(locationBox.getValue().getValues());
      userInfo.setUserNote(noteBox.getValue());
      userInfo.setCopySettingsFromUser(copyUserBox.getValue());

      // The viewer version is written into the preferences object directly, before the local prefs
      // reference below is taken.
      userEditData.getUserPreferences().getViewerVersion().setValue(viewerVersionBox.getSelected());

      EditPreferences prefs = userEditData.getUserPreferences();
      prefs.getLanguage().setValue(userPrefsLanguageBox.getSelected());
      // After applying changes to the widget's value, we get a SettingScheme (not proper descriptor) which we convert to descriptor data
      SettingScheme settingScheme = userPrefsSchemeBox.getValue();
      // fromScheme reverses the toScheme step in setUserEditData. The theme and icon scheme are
      // then read out as separate preference values.
      UserSchemeData userSchemeData = new UserSchemeData();
      userSchemeData.fromScheme(settingScheme);
      prefs.getTheme().setValue(userSchemeData.getTheme());
      prefs.getIconScheme().setValue(userSchemeData.getIconScheme());
      prefs.getDefaultPage().setValue(userPrefsStartpageBox.getSelected());
      // String.valueOf on a Boolean gives "true" or "false", which new Boolean reads back the same
      // way on the next load. A null widget value would be stored as "null".
      prefs.getLogoutConfirm().setValue(String.valueOf(userPrefsConfirmOnLogout.getValue()));
      prefs.getThumbnail().setValue(userPrefsQVThumbnailBox.getSelected());
      prefs.getAnimation().setValue(userPrefsAnimSpeedBox.getSelected());
      prefs.getWorklistAutoRefresh().setValue(String.valueOf(userPrefsWorklistAutoRefresh.getValue()));
      // intValue drops any fraction, so 2.9 minutes is stored as "2".
      prefs.getWorklistRefreshPeriod().setValue(String.valueOf(userPrefsWorklistRefreshPeriod.getValue().intValue()));
      prefs.getAutoOpen().setValue(String.valueOf(userPrefsAutoOpen.getValue()));

      return userEditData;
   }

   /**
    * Fills every choice list from the static data and keeps the setting scheme for later. It also
    * starts an asynchronous fetch of all user names for the copy-from dropdown, which is filled
    * only after this method has returned.
    */
   public void setStatic(UserEditStaticData result)
   {
      KeyValueList<String, String> accessibleServersData = new KeyValueList<>();
      // The only accessible-server choice is "All", with an empty string as its value.
      accessibleServersData.add("All", "");
      accessibleServersBox.setValue(accessibleServersData);

      effectiveRightsBox.setAvailableRights(result.getAllRights());
      effectivePluginRightsBox.setAvailableRights(result.getAllRights());

      KeyValueList<String, String> fwTargetsData = new KeyValueList<>();
      // The only forward-target choice is labelled "All devices" and has the value "_all_devs_".
      fwTargetsData.add("All devices", "_all_devs_");
      forwardServersBox.setValue(fwTargetsData);

      timeZoneBox.setValue(result.getTimeZones());

      // Groups are keyed by id, and "Everyone" is left out so that it cannot be picked.
      // setUserEditData passes that group to the rights widgets instead.
      KeyValueList<String, com.calretro.pacs.modules.gwt.session.user.Group> groupData = new KeyValueList<>();
      for (com.calretro.pacs.modules.gwt.session.user.Group group : result.getGroups())
         if (!"Everyone".equals(group.getId()))
            groupData.add(group.getId(), group);

      groupBox.setValue(groupData);

      userPrefsLanguageBox.setValue(result.getUserPrefsLanguages());
      // Only the scheme is kept here. It is shown in its widget only after setUserEditData has
      // filled it with the user's values.
      settingScheme = result.getUserPrefsScheme();
      userPrefsStartpageBox.setValue(result.getStartPageChoices());
      userPrefsQVThumbnailBox.setValue(result.getUserPrefsQVThumbnails());
      userPrefsAnimSpeedBox.setValue(result.getUserPrefsAnimationSpeed());
      userPrefsWorklistRefreshPeriod.setUnit("minutes");

      // Three fixed labels map to the three YesNoDefaultValue constants, with "Use Default" listed
      // first.
      KeyValueList<String, YesNoDefaultValue> locEnabledData = new KeyValueList<>();
      locEnabledData.add("Use Default", YesNoDefaultValue.Default);
      locEnabledData.add("Yes", YesNoDefaultValue.Yes);
      locEnabledData.add("No", YesNoDefaultValue.No);
      locationEnabledBox.setValue(locEnabledData);

      KeyValueList<String, Location> locationData = new KeyValueList<>();

      for (Location location : result.getLocations())
      {
         // Each location is labelled by its user id and name joined with " - ". A location with
         // user id "u1" and name "Main" shows as "u1 - Main".
         String locationString = location.getUserId() + " - " + location.getName();
         locationData.add(locationString, location);
      }

      locationBox.setValue(locationData);
      viewerVersionBox.setValue(result.getAvailableViewerVersions());

      KeyValueList<String, UserInfo.USER_PW_EXPIRE_TYPE> expiresData = new KeyValueList<>();
      // One entry per expiry type in enum declaration order, each labelled by the type's getValue
      // text. The revalidation choices below are built the same way.
      for (UserInfo.USER_PW_EXPIRE_TYPE type : UserInfo.USER_PW_EXPIRE_TYPE.values())
      {
         expiresData.add(type.getValue(), type);
      }
      expiresBox.setValue(expiresData);

      KeyValueList<String, UserInfo.USER_REVALIDATE_DATA> revalidatedData = new KeyValueList<>();
      for (UserInfo.USER_REVALIDATE_DATA type : UserInfo.USER_REVALIDATE_DATA.values())
      {
         revalidatedData.add(type.getValue(), type);
      }
      revalidatedBox.setValue(revalidatedData);

      // Asks for matching user names with an empty query and Integer.MAX_VALUE as the count. The
      // other arguments are passed as null and false.
      RPC.GENERAL_SERVICE.getMatchingUserNames("", Integer.MAX_VALUE, null, false, false, new AsyncCallback<List<UserGroupName>>()
      {
         @Override
         public void onSuccess(List<UserGroupName> names)
         {
            // Sorts the returned list in place before building labels, because checkAmbigous is
            // called with the list and an index into it.
            names.sort(UserGroupName.getComparator());

            for (int i = 0; i < names.size(); i++)
            {
               // Each entry's label comes from MessageTargetPanel.checkAmbigous, and its value is
               // the user's id. Entries are added to whatever the dropdown already holds.
               copyUserBox.addEntry(MessageTargetPanel.checkAmbigous(names, i), names.get(i).id);
            }
         }

         @Override
         public void onFailure(Throwable caught)
         {
            // A failed fetch is reported through the notification manager, and the dropdown keeps
            // only the entries it already had.
            NotificationManager.exception(caught);
         }
      });
   }

   /**
    * Applies the read-only flag to every non-null control in widgets. The password control's
    * parent, which holds the label row, is hidden while read-only and shown again when editing is
    * allowed.
    */
   public void setReadOnly(boolean value)
   {
      for (ValueWidget<?> widget : widgets)
      {
         if (null != widget)
         {
            widget.setReadOnly(value);
            if (widget instanceof PasswordWidget)
               widget.getParent().setVisible(!value);
         }
      }
   }

   /**
    * Returns the password box's current text directly, without running its validation.
    */
   public String getPassword()
   {
      return passwordBox.getValue();
   }

   /**
    * Runs each non-null control's validation in array order and collects all messages into one
    * list. The form is valid when that list is empty.
    */
   public List<String> validate()
   {
      List<String> result = new ArrayList<String>();
      for (ValueWidget widget : widgets)
      {
         if (null != widget)
         {
            List<String> widgetResult = widget.validate();
            result.addAll(widgetResult);
            if (!widgetResult.isEmpty())
            {
               // Each failing control gets its own popup beside it and a flash. The popup receives
               // the running list, so it also holds messages from controls checked earlier.
               ErrorBubblePopup tbp = new ErrorBubblePopup(result);
               tbp.showRelativeToElement(widget.getElement(), "Right", null);
               widget.flash();
            }
         }
      }
      return result;
   }

   /**
    * Collapses all eight groups, the copy-settings group included.
    */
   public void collapseAll()
   {
      for (Group group : groups)
         group.setCollapseState(true);
   }

   /**
    * Expands all eight groups, which includes the copy-settings group even while it is hidden.
    */
   public void expandAll()
   {
      for (Group group : groups)
         group.setCollapseState(false);
   }

   /**
    * Puts keyboard focus in the user ID box, even when setUserEditData has made it read-only.
    */
   public void focusDefault()
   {
      userIdBox.setFocus();
   }
}
