/*
 * Builds and drives a collapsible form for editing one user group or, in batch mode, several
 * groups at once. The constructor lays out six sections and keeps the value widgets and the
 * sections in two arrays, which setReadOnly, validate, collapseAll and expandAll walk. setStatic
 * fills the choice lists and hides forward-target rows that have no entries. setGroupEditData
 * loads one group's current values into the widgets and keeps the data object, and
 * getGroupEditData writes the widget values back into that same object. In batch mode only the
 * list of chosen group ids and the rights section are visible, and getBatchRights gathers the
 * rights changes from both rights widgets.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.evo.client.list.gui.IdWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GroupEditView extends EditWithPrefsView {

    private IdWidget groupIdBox;
    private RightsWidget rights;
    private RightsWidget pluginRights;
    private MultiChoiceWidget<String> timeZoneBox;
    private MultiChoiceWidget<String> defaultStartPageBox;
    private MultiChoiceWidget<YesNoDefaultValue> locationEnabledBox;
    private Group basicGroup;
    private Group rightsGroup;
    private Group forwardGroup;
    private Group otherGroup;
    private Group locationGroup;
    private Group multiGroupIdsGroup;
    private GroupEditData groupEditData;
    /**
     * Every value widget on the form in layout order; setReadOnly and validate go through this
     * array, so a new control must be added here to be locked or validated.
     */
    private ValueWidget<?>[] widgets;
    /**
     * All six sections, including hidden ones; collapseAll and expandAll change each of them.
     */
    private Group[] groups;
    private MultiChoiceWidget<String> viewerVersionBox;
    private boolean hasSupportRight;
    private IntegerWidget failedLoginsBox;
    private IntegerWidget autoUnlockBox;
    private MultiChoiceWidget<String> authAgentBox;
    private MultiChoiceWidget<String> webViewerDropdown;
    private KeyValuePair webViewerPair;
    /**
     * True when one group is edited; false means batch mode, where the constructor hides every
     * section except the group id list and the rights.
     */
    protected boolean isSingle;
    /**
     * Set by setGroupEditData to true when the loaded group has no id yet, which makes the time
     * zone, start page and viewer version boxes start on the inherited default instead of stored
     * preferences.
     */
    private boolean addNewGroup = true;
    private ForwardTargetsWidget forwardGroupTargetsBox;
    private ForwardTargetsWidget forwardOtherTargetsBox;
    private ForwardTargetsWidget forwardTargetsBox;
    private ForwardTargetsWidget forwardWebServiceTargetsBox;
    /**
     * Row widgets kept so setStatic can hide the remote and web service rows when they would be
     * empty.
     */
    private Widget forwardTargetsPair;
    private Widget forwardWebServiceTargetsPair;


    public GroupEditView(boolean hasSupportRight, boolean isSingle, List<String> groupIds) {
        this.hasSupportRight = hasSupportRight;
        this.isSingle = isSingle;

        // Section listing the ids of the groups being edited together; it is shown only in batch
        // mode, with one styled label per id and nothing when groupIds is null.
        GroupBuilder groupIdsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_MULTI_GROUPIDS()).collapsable(true);
        FlowPanel base = new FlowPanel();
        if (groupIds != null) {
            for (String id : groupIds) {
                Label l = new Label(id);
                l.addStyleName("batchEdit");
                base.add(l);
            }
        }
        groupIdsGroup.add(base);

        // The group-target box is the only one built with true; the other three are built with
        // false and passed to it as its siblings below.
        forwardGroupTargetsBox = new ForwardTargetsWidget(true);
        forwardOtherTargetsBox = new ForwardTargetsWidget(false);
        forwardTargetsBox = new ForwardTargetsWidget(false);
        forwardWebServiceTargetsBox = new ForwardTargetsWidget(false);

        List<ForwardTargetsWidget> brothers = new ArrayList<>();
        brothers.add(forwardOtherTargetsBox);
        brothers.add(forwardTargetsBox);
        brothers.add(forwardWebServiceTargetsBox);
        // Only the group-target box is handed references to the other three boxes; none of them
        // gets a link back.
        forwardGroupTargetsBox.setBrotherFWidgets(brothers);

        // The whole form is built in one chained expression, and the assignments inside it capture
        // each section and control in a field so the later methods can reach them.
        initWidget(((FormBuilder)FormsBuilder.Form().styleName("Form UserEdit"))
            .add(multiGroupIdsGroup = groupIdsGroup.build())
            .add(basicGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_BASIC_INFORMATION()).collapsable(true)
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_GROUPID()).setControl(groupIdBox = new IdWidget()).build())
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.PREFERENCES_SETTINGS_TIMEZONE()).setControl(timeZoneBox = new MultiChoiceWidget<>(false, true)).build())
                .build())
            .add(rightsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_RIGHTS()).collapsable(true)
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_BASIC_RIGHTS()).setControl(rights = new RightsWidget(new HashSet<>(Arrays.asList(Right.RightType.PACS)), isSingle)).build())
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_PLUGIN_RIGHTS()).setControl(pluginRights = new RightsWidget(new HashSet<>(Arrays.asList(Right.RightType.PLUGIN)), isSingle)).build())
                .build())
            .add(forwardGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.USEREDIT_FORWARD_TARGETS()).collapsable(true)
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_FORWARD_GROUP_TARGETS()).setControl(forwardGroupTargetsBox).build())
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_FORWARD_OTHER_TARGETS()).setControl(forwardOtherTargetsBox).build())
                .add(forwardTargetsPair = FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_FORWARD_REMOTE_TARGETS()).setControl(forwardTargetsBox).build())
                .add(forwardWebServiceTargetsPair = FormsBuilder.KeyValuePair(Messages.INSTANCE.USEREDIT_FORWARD_WEBSERVICE_TARGETS()).setControl(forwardWebServiceTargetsBox).build())
                .build())
            .add(locationGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_LOCATIONS()).collapsable(true)
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_LOCATION_ENABLED()).setControl(locationEnabledBox = new MultiChoiceWidget<>(false)).build())
                .build())
            .add(otherGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_OTHER()).collapsable(true)
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_STARTPAGE()).setControl(defaultStartPageBox = new MultiChoiceWidget<>(false, true)).build())
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GROUPEDIT_VIEWERVERSION()).setControl(viewerVersionBox = new MultiChoiceWidget<>(false, true)).build())
                .add(webViewerPair = FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_WEBVIEWER_TYPE()).setControl(webViewerDropdown = new MultiChoiceWidget<>(false, true)).build())
                .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("GFAI") + " " + Messages.INSTANCE.GROUPEDIT_FAILEDLOGINS_EXP()).setControl(failedLoginsBox = new IntegerWidget()).build())
                .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("GAUL") + " " + Messages.INSTANCE.GROUPEDIT_AUTOUNLOCK_EXP()).setControl(autoUnlockBox = new IntegerWidget()).build())
                .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET()).setControl(authAgentBox = new MultiChoiceWidget<>(false)).build())
                .build())
            .build());

        // Array order decides the order in which validate collects messages and shows error
        // bubbles.
        widgets = new ValueWidget<?>[]{groupIdBox, timeZoneBox, rights, pluginRights, forwardGroupTargetsBox, forwardOtherTargetsBox, forwardTargetsBox, forwardWebServiceTargetsBox, locationEnabledBox, defaultStartPageBox, viewerVersionBox, failedLoginsBox, autoUnlockBox, authAgentBox};
        groups = new Group[]{multiGroupIdsGroup, basicGroup, rightsGroup, forwardGroup, locationGroup, otherGroup};


        // Batch mode hides basic information, locations, other settings and forward targets,
        // leaving the id list and rights; single mode hides only the id list.
        if (!isSingle) {
            basicGroup.setVisible(false);
            locationGroup.setVisible(false);
            otherGroup.setVisible(false);
            forwardGroup.setVisible(false);
        } else {
            multiGroupIdsGroup.setVisible(false);
        }
    }


    /**
     * Binds the data of the group to the widget.
     * <p/>
     * The object is kept and returned updated by {@link #getGroupEditData()}.
     *
     * @param groupEditData the group data to edit
     */
    public void setGroupEditData(GroupEditData groupEditData) {
        this.groupEditData = groupEditData;

        com.calretro.pacs.modules.gwt.session.user.Group userGroup = groupEditData.getGroup();
        // A null id marks a group that has not been saved yet.
        addNewGroup = userGroup.getId() == null;

        // Basic information and rights open expanded; the id list, forward targets, locations and
        // other settings start collapsed.
        multiGroupIdsGroup.setCollapseState(true);
        basicGroup.setCollapseState(false);
        rightsGroup.setCollapseState(false);
        forwardGroup.setCollapseState(true);
        locationGroup.setCollapseState(true);
        otherGroup.setCollapseState(true);

        // The id is required and capped at 20 characters; the field name is set on the widget
        // along with these rules.
        groupIdBox.setMandatory(true);
        groupIdBox.setFieldName("Group ID");
        groupIdBox.setMaxLenght(20);
        groupIdBox.setValue(userGroup.getId());
        // An existing group's id is locked, so its identity cannot be edited after loading; a new
        // group keeps the box editable.
        if (!groupIdBox.isEmpty()) {
            groupIdBox.setReadOnly(true);
        }

        locationEnabledBox.setSelected(userGroup.getLocationNeeded());

        // Both rights widgets receive the full access list, each having been built for one right
        // type (PACS or PLUGIN); the second argument is true only for the everyone group.
        rights.setValue(userGroup.getAccessList(), com.calretro.pacs.modules.gwt.session.user.Group.EVERYONE_GROUP_ID.equals(userGroup.getId()));
        pluginRights.setValue(userGroup.getAccessList(), com.calretro.pacs.modules.gwt.session.user.Group.EVERYONE_GROUP_ID.equals(userGroup.getId()));
        Map<String, HashSet<String>> categoryForwardTargets = userGroup.getCategoryForwardDevs();
        // Category targets are passed on only when the group has any map at all; a null map leaves
        // the box untouched.
        if (categoryForwardTargets != null) {
            forwardGroupTargetsBox.setCategoryTargets(categoryForwardTargets);
        }
        String forward = userGroup.getForwardTargets();
        if (forward != null) {
            // Stored targets are one newline-separated string, e.g. "A\nB" gives [A, B]; the same
            // full list is handed to all four boxes, and getGroupEditData joins the values back
            // the same way.
            List<String> allSelected = Arrays.asList(forward.split("\n"));

            forwardOtherTargetsBox.setSelected(allSelected);
            forwardTargetsBox.setSelected(allSelected);
            forwardWebServiceTargetsBox.setSelected(allSelected);
            forwardGroupTargetsBox.setSelected(allSelected);
        }
        // Stored preferences are loaded only for an existing group in single mode; a new group or
        // a batch edit starts those three boxes on the inherited default, while the web viewer
        // dropdown is not changed in that branch.
        if (isSingle && !addNewGroup) {
            fillPreference(timeZoneBox, groupEditData.getPreferences().getTimezone());
            fillPreference(defaultStartPageBox, groupEditData.getPreferences().getDefaultPage());
            fillPreference(viewerVersionBox, groupEditData.getPreferences().getViewerVersion());
            fillPreference(webViewerDropdown, groupEditData.getPreferences().getWebViewerType());
        } else {
            timeZoneBox.setOriginalUseInheritedDefaultValue(true);
            timeZoneBox.setUseInheritedDefaultValue(true, true);
            defaultStartPageBox.setOriginalUseInheritedDefaultValue(true);
            defaultStartPageBox.setUseInheritedDefaultValue(true, true);
            viewerVersionBox.setOriginalUseInheritedDefaultValue(true);
            viewerVersionBox.setUseInheritedDefaultValue(true, true);
        }
        // Both login counters are required, so validate reports an empty value.
        failedLoginsBox.setValue(userGroup.getFailedLogins());
        failedLoginsBox.setMandatory(true);
        autoUnlockBox.setValue(userGroup.getAutoUnlock());
        autoUnlockBox.setMandatory(true);
        authAgentBox.setSelected(userGroup.getAuthAgent());
    }

    /**
     * Returns the updated data (which has been passed to {@link #setGroupEditData(GroupEditData)}).
     */
    public GroupEditData getGroupEditData() {
        // Needs setGroupEditData to have run first, because it updates the stored object in place
        // and returns it rather than building a new one.
        com.calretro.pacs.modules.gwt.session.user.Group userGroup = groupEditData.getGroup();
        userGroup.setId(groupIdBox.getValue());
        userGroup.setLocationNeeded(locationEnabledBox.getSelected());

        // The time zone value is worked out once and written both to the group and to the
        // preferences below.
        String timezoneNewValue = getPreferenceValue(timeZoneBox, timeZoneBox.getSelected());
        userGroup.setTimezone(timezoneNewValue);

        // A fresh list merges both rights widgets, so a right chosen in either one is saved on the
        // group.
        AccessList accessList = new AccessList();
        accessList.addAccessList(rights.getValue());
        accessList.addAccessList(pluginRights.getValue());

        userGroup.setAccessList(accessList);

        // Targets are joined in box order (group, other, remote, web service) with "\n" between
        // entries and none after the last: values A, B, C give "A\nB\nC", and no targets give "".
        String devs = "";
        KeyValueList<String, String> devList = forwardGroupTargetsBox.getValue();
        devList.addall(forwardOtherTargetsBox.getValue().getItems());
        devList.addall(forwardTargetsBox.getValue().getItems());
        devList.addall(forwardWebServiceTargetsBox.getValue().getItems());
        for (int i = 0; i < devList.size(); i++) {
            devs += devList.getEntry(i).getValue() + (i == devList.size() - 1 ? "" : "\n");
        }
        userGroup.setForwardTargets(devs);

        // Preference values go through getPreferenceValue, which receives the box and its
        // selection for each of the four preferences.
        EditPreferences prefs = groupEditData.getPreferences();

        prefs.getTimezone().setValue(timezoneNewValue);
        prefs.getViewerVersion().setValue(getPreferenceValue(viewerVersionBox, viewerVersionBox.getSelected()));
        prefs.getWebViewerType().setValue(getPreferenceValue(webViewerDropdown, webViewerDropdown.getSelected()));
        prefs.getDefaultPage().setValue(getPreferenceValue(defaultStartPageBox, defaultStartPageBox.getSelected()));
        userGroup.setFailedLogins(failedLoginsBox.getValue());
        userGroup.setAutoUnlock(autoUnlockBox.getValue());
        userGroup.setAuthAgent(authAgentBox.getSelected());

        return groupEditData;
    }

    /**
     * Sets data, which never change during lifetime of the dialog.
     * All the selectboxes are filled here.
     *
     * @param result the result.
     */
    public void setStatic(GroupEditStaticData result) {
        // Fills every choice list; the basic rights widget alone also receives the support-right
        // flag.
        timeZoneBox.setValue(result.getTimeZones());
        defaultStartPageBox.setValue(result.getStartPageChoices());
        rights.setAvailableRights(result.getAllRights(), hasSupportRight);
        pluginRights.setAvailableRights(result.getAllRights());
        // The group-target box lists the grouping-special entries followed by the category
        // entries, appended onto the list object taken from the result.
        KeyValueList<String, String> fwTargetsData = result.getForwardTargetsGroupingSpecial();
        fwTargetsData.addall(result.getForwardTargetsCategory().getItems());
        forwardGroupTargetsBox.setValue(fwTargetsData);
        fwTargetsData = result.getForwardTargetsSpecial();
        forwardOtherTargetsBox.setValue(fwTargetsData);
        fwTargetsData = result.getForwardTargetsNormal();
        forwardTargetsBox.setValue(fwTargetsData);
        // The remote targets row is hidden when its list is null or empty; the web service row
        // below follows the same rule.
        if (fwTargetsData == null || fwTargetsData.size() == 0) {
            forwardTargetsPair.setVisible(false);
        }
        fwTargetsData = result.getForwardTargetsWebservice();
        forwardWebServiceTargetsBox.setValue(fwTargetsData);
        if (fwTargetsData == null || fwTargetsData.size() == 0) {
            forwardWebServiceTargetsPair.setVisible(false);
        }

        // The location choice has three fixed entries, use default, yes and no, mapped to the
        // matching YesNoDefaultValue constants.
        KeyValueList<String, YesNoDefaultValue> locEnabledData = new KeyValueList<>();
        locEnabledData.add(Messages.INSTANCE.termUSEDEFAULT(), YesNoDefaultValue.Default);
        locEnabledData.add(Messages.INSTANCE.termYESUPPER(), YesNoDefaultValue.Yes);
        locEnabledData.add(Messages.INSTANCE.termNOUPPER(), YesNoDefaultValue.No);
        locationEnabledBox.setValue(locEnabledData);
        viewerVersionBox.setValue(result.getAvailableViewerVersions());
        // The web viewer row is shown only when the static data says the viewer type is available,
        // though its choices are filled either way.
        webViewerPair.setVisible(result.isWebViewerTypeAvailable());
        webViewerDropdown.setValue(result.getWebViewerTypes());
        authAgentBox.setValue(result.getAuthAgents());
        // With two or fewer auth agents the box's parent element is taken out of the page; unlike
        // setVisible this cannot be undone by a later setStatic call.
        if (result.getAuthAgents().size() <= 2) {
            authAgentBox.getElement().getParentElement().removeFromParent();
        }
    }

    /**
     * Locks or unlocks every non-null widget in the array; any password widget's parent row is
     * hidden while read-only and shown again when editable.
     */
    public void setReadOnly(boolean value) {
        for (ValueWidget<?> widget : widgets) {
            if (widget != null) {
                widget.setReadOnly(value);
                if (widget instanceof PasswordWidget) {
                    widget.getParent().setVisible(!value);
                }
            }
        }


    }

    /**
     * Collects the messages of every non-null widget in array order; for each widget that reports
     * errors an error bubble appears to its right and the widget flashes. An empty list means the
     * form is valid.
     */
    public List<String> validate() {
        List<String> result = new ArrayList<>();

        for (ValueWidget widget : widgets) {
            if (widget != null) {
                List<String> widgetResult = widget.validate();
                result.addAll(widgetResult);
                if (!widgetResult.isEmpty()) {
                    com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup tbp = new com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup(result);
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    widget.flash();
                }
            }
        }


        return result;
    }

    /**
     * Acts on all six sections, including those hidden in the current mode.
     */
    public void collapseAll() {
        for (Group group : groups)
            group.setCollapseState(true);
    }

    public void expandAll() {
        for (Group group : groups)
            group.setCollapseState(false);
    }

    public void focusDefault() {
        groupIdBox.setFocus();
    }

    public IdWidget getIdWidget() {
        return groupIdBox;
    }

    /**
     * Merges the batch changes of the basic and plugin rights widgets into one list for a
     * multi-group edit.
     */
    public AccessModifyList getBatchRights() {
        AccessModifyList list = new AccessModifyList();
        list.addAccessModifyList(rights.getBatchValue());
        list.addAccessModifyList(pluginRights.getBatchValue());
        return list;
    }
}
