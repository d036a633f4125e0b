/*
 * Builds and drives the shared part of a DICOM device editor form: connection limits, relative
 * priorities, AE title, storage SOP classes, additional DICOM and GCP settings with per-setting
 * overrides, inbound and outbound data coercion rules, and optional redirection. The constructor
 * creates most widgets, and the protected create methods place them into form groups. setStatics
 * fills in system-wide defaults from a DeviceEditorInfo, setByDevice loads one DicomDevice,
 * populateDevice writes the form back into a device, and validate checks it. Each override label
 * shows the default text, and only settings whose override is on reach the saved DicomConfig.
 * Calling the create methods first, then setStatics, then setByDevice lets loaded values land on
 * the widgets actually shown.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.LabeledControl;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.SOPClassesUserWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.DropDownBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.LabelBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.YesNoDropDown;
import com.calretro.pacs.modules.gwt.nyui.client.overridable.OverridableLabel;
import com.calretro.pacs.modules.gwt.nyui.client.overridable.OverridableWidget;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Subclasses pick the sections they show by calling the protected create methods. A section that
 * is never created leaves its state empty or null: the resources map stays empty and the
 * redirection widgets stay null. Loading and saving then skip that section.
 */
public abstract class DeviceBaseDicomEditorView extends BaseServiceDeviceEditorView {

  /**
   * Filled only by createResources, with one IntegerWidget per requested type. setByDevice and
   * populateDevice loop over its keys, so before createResources runs they move no resource values
   * at all.
   */
  protected EnumMap<DicomResourceType, IntegerWidget> resources;
  /**
   * Both priority widgets are limited to -9999..9999 in the constructor. They are copied to and
   * from the device's relpriInbound and relpriOutbound.
   */
  protected IntegerWidget relpriInbound;
  protected IntegerWidget relpriOutbound;
  //COMMON WIDGETS END

  //SOPS
  protected MultiChoiceWidget<DeviceSopClass> sysSopClasses;
  /**
   * Editable per-device SOP class choice. populateDevice stores its selection only while
   * sopWidget's override is on.
   */
  protected SOPClassesUserWidget usrSopClasses;
  /**
   * Pairs the read-only system list with the user list. If its override is off, populateDevice
   * stores null as the device's SOP classes.
   */
  protected OverridableWidget sopWidget;
  //SOPS END

  //AE TITLE
  protected AeTitleWidget aeTitle;
  //AE TITLE END

  //ADDITIONAL DICOM SETTINGS
  protected enum DeviceConfig {
    /**
     * One constant per row of the additional DICOM settings group, drawn in this declaration
     * order. A constant gets a row only if configs holds an entry for it, and the constructor adds
     * entries for all but CD_WRITER, PASS_JOB_INFO and MIGRATION_MODE.
     */
    TRANSFER_SYNTAX,
    STORESCU_FLAG,
    CASE_SENSITIVE,
    EMPTY_MATCHING,
    REMOVE_PRIVATE_TAGS,
    QUERY_RETRIEVE_LIMIT,
    SEND_TIMEOUT,
    RECEIVE_TIMEOUT,
    CONNECTION_TIMEOUT,
    WAIT_TIMEOUT,
    SENDING_UPDATES,
    ASSOCIATION_HEARTBEAT,
    HARD_EDIT,
    TIME_ZONE,
    CD_WRITER,
    PASS_JOB_INFO,
    MIGRATION_MODE;

    /**
     * Returns the localized row caption. Every constant has its own case, so the "Unknown"
     * fallback is reached only by a constant added without one.
     */
    public String getMessage() {
      switch (this) {
        case TRANSFER_SYNTAX:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX();
        case STORESCU_FLAG:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_STORESCU_FLAG();
        case CASE_SENSITIVE:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_CASE_SENSITIVE();
        case EMPTY_MATCHING:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_EMPTY_MATCHING();
        case REMOVE_PRIVATE_TAGS:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_REMOVE_PRIVATE_TAGS();
        case QUERY_RETRIEVE_LIMIT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_QUERY_RETRIEVE_LIMIT();
        case SEND_TIMEOUT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_SEND_TIMEOUT();
        case RECEIVE_TIMEOUT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_RECEIVE_TIMEOUT();
        case CONNECTION_TIMEOUT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_CONNECTION_TIMEOUT();
        case WAIT_TIMEOUT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_WAIT_TIMEOUT();
        case SENDING_UPDATES:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_SENDING_UPDATES();
        case ASSOCIATION_HEARTBEAT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_ASSOCIATION_HEARTBEAT();
        case HARD_EDIT:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_HARD_EDIT();
        case TIME_ZONE:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TIME_ZONE();
        case CD_WRITER:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_CD_WRITER();
        case PASS_JOB_INFO:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PASS_JOB_INFO();
        case MIGRATION_MODE:
          return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_MIGRATION_MODE();
        default:
          return "Unknown";
      }
    }
  }

  /**
   * Maps each setting to an OverridableLabel that wraps its input widget. The label text is the
   * default set by setStatics, and isOverride decides whether populateDevice saves the widget
   * value and whether validate checks it.
   */
  protected EnumMap<DeviceConfig, OverridableLabel> configs;
  protected DropDown<TransferSyntax> confTransferSyntax;
  protected TextBox confStorescuFlag;
  protected YesNoDropDown confCaseSensitive;
  protected YesNoDropDown confEmptyMatching;
  protected YesNoDropDown confRemPrivTags;
  /**
   * The query limit and the four timeouts below get a lower bound of 0 and a null upper bound in
   * the constructor.
   */
  protected IntegerWidget confQRLimit;
  protected IntegerWidget confSendTimeout;
  protected IntegerWidget confRecTimeout;
  protected IntegerWidget confConnTimeout;
  protected IntegerWidget confWaitTimeout;
  protected YesNoDropDown confSendUpdates;
  protected YesNoDropDown confAssociationHeartbeat;
  /**
   * Saved and loaded through DicomConfig's hardEdit value; its label text comes from
   * AutoYesNoDropDown.getLabel rather than YesNoDropDown.getLabel.
   */
  protected AutoYesNoDropDown confHardEdit;
  protected DropDown<String> confTimezone;

  //GCP Config
  protected enum GcpConfig {
    /**
     * GCP target fields, handled like DeviceConfig: each has an OverridableLabel in gcpConfigs
     * wrapping a plain text box, and only overridden ones are written to the DicomConfig.
     */
    PROJECT_ID,
    CLOUD_REGION,
    DATASET_ID,
    DICOMSTORE_ID;

    public String getMessage() {
      switch (this) {
        case PROJECT_ID:
          return Messages.INSTANCE.MELVILOR_DICOMSRV_GCP_PROJECT_ID();
        case CLOUD_REGION:
          return Messages.INSTANCE.MELVILOR_DICOMSRV_GCP_CLOUD_REGION();
        case DATASET_ID:
          return Messages.INSTANCE.MELVILOR_DICOMSRV_GCP_DATASET_ID();
        case DICOMSTORE_ID:
          return Messages.INSTANCE.MELVILOR_DICOMSRV_GCP_DICOMSTORE_ID();
        default:
          return "Unknown";
      }
    }
  }

  /**
   * Keys cover all four GcpConfig constants, so createGcpdefaultSettings draws a row for each.
   */
  protected EnumMap<GcpConfig, OverridableLabel> gcpConfigs;
  protected TextBox projectId;
  protected TextBox cloudRegion;
  protected TextBox datasetId;
  protected TextBox dicomStoreId;

  //ADDITIONAL DICOM SETTINGS END

  //DATA COERCION
  public enum CoercionType {
    In,
    Out;
  }

  /**
   * Widgets for one coercion direction. coercionIn and coercionOut each hold one, and
   * initCoercionStuff must run on an instance before its fields are used.
   */
  protected class CoercionStuff {
    protected TextArea dcrPrecGlobal;
    protected Label dcrFor;
    protected TextArea dcrMapping;
    protected DropDown<String> dcrTags;
    protected TextArea dcrTrailGlobal;
  }

  /**
   * Creates the read-only preceding and trailing global rule areas (10 lines each, starting as
   * "#"), the editable per-device mapping area (20 lines, empty) and an empty tag drop-down.
   * setStatics later replaces the global texts and the tag list.
   */
  private void initCoercionStuff(CoercionStuff coer) {
    coer.dcrPrecGlobal = new TextArea("#");
    coer.dcrPrecGlobal.setVisibleLines(10);
    coer.dcrPrecGlobal.setReadOnly(true);

    // Placeholder only: createDataCoercion replaces dcrFor with the label of the control it
    // builds. That way the captions set by setByDevice reach the label that is on screen.
    coer.dcrFor = ((LabelBuilder) Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR("")).addStyleName("Label")).build();

    // The mapping area is the only editable text in a coercion section. getCoercion,
    // getCoercionOut and populateDevice all read it trimmed.
    coer.dcrMapping = new TextArea("");
    coer.dcrMapping.setVisibleLines(20);
    coer.dcrTags = Builder.<String>DropDown(String.class).build();

    coer.dcrTrailGlobal = new TextArea("#");
    coer.dcrTrailGlobal.setVisibleLines(10);
    coer.dcrTrailGlobal.setReadOnly(true);
  }

  /**
   * Created by field initializers, which run before the constructor body, so the constructor can
   * pass both to initCoercionStuff.
   */
  protected CoercionStuff coercionIn = new CoercionStuff();
  protected CoercionStuff coercionOut = new CoercionStuff();
  //DATA COERCION END

  //REDIRECTION
  protected TextBox redirUrl;
  /**
   * These stay null until createRedirectRules builds them. setStatics tests redirHelpIp, and
   * setByDevice and populateDevice test redirUrl, so redirection is skipped when the section was
   * never created.
   */
  protected TextArea redirTestArea;
  protected DropDown<String> redirDefRule;
  protected Label redirDicomHost;
  protected Label redirHelpIp;
  //REDIRECTION END

  public DeviceBaseDicomEditorView() {
    // The resource widgets are not created here; createResources adds them for the types a
    // subclass asks for.
    resources = new EnumMap<DicomResourceType, IntegerWidget>(DicomResourceType.class);
    aeTitle = new AeTitleWidget();
    // The AE title is marked mandatory. validate checks it on every call, whatever the override
    // state of the other settings.
    aeTitle.setMandatory(true);
    aeTitle.setFieldName("AE Title");

    // Range -9999 to 9999 for both priority directions, so negative priorities are accepted.
    relpriInbound = new IntegerWidget();
    relpriInbound.setConstraints(-9999, 9999);
    relpriOutbound = new IntegerWidget();
    relpriOutbound.setConstraints(-9999, 9999);

    // Adds every TransferSyntax constant in declaration order, labelled by its toString text, to a
    // 250-wide drop-down. The builder is only built further down, into confTransferSyntax.
    DropDownBuilder<TransferSyntax> tsBuilder = Builder.<TransferSyntax>DropDown(TransferSyntax.class).fixedSize(250);
    for (TransferSyntax ts : TransferSyntax.values()) {
      tsBuilder.item(ts, ts.toString());
    }

    projectId = Builder.TextBox().build();
    cloudRegion = Builder.TextBox().build();
    datasetId = Builder.TextBox().build();
    dicomStoreId = Builder.TextBox().build();

    // Each setting widget is created before being wrapped in its OverridableLabel below, since the
    // label takes the widget in its constructor.
    confTransferSyntax = tsBuilder.build();
    confStorescuFlag = Builder.TextBox().build();
    confCaseSensitive = new YesNoDropDown();
    confEmptyMatching = new YesNoDropDown();
    confRemPrivTags = new YesNoDropDown();
    confQRLimit = new IntegerWidget();
    // Zero is allowed as a value here, so a limit or timeout of 0 passes these constraints.
    confQRLimit.setConstraints(0, null);
    confSendTimeout = new IntegerWidget();
    confSendTimeout.setConstraints(0, null);
    confRecTimeout = new IntegerWidget();
    confRecTimeout.setConstraints(0, null);
    confConnTimeout = new IntegerWidget();
    confConnTimeout.setConstraints(0, null);
    confWaitTimeout = new IntegerWidget();
    confWaitTimeout.setConstraints(0, null);
    confSendUpdates = new YesNoDropDown();
    confAssociationHeartbeat = new YesNoDropDown();
    confHardEdit = new AutoYesNoDropDown();
    confTimezone = Builder.<String>DropDown(String.class).fixedSize(250).build();
    // The keys put here decide which rows createAdditionalDicomSettings draws. setStatics,
    // populateDevice and setConf fetch these fourteen keys directly.
    configs = new EnumMap<DeviceConfig, OverridableLabel>(DeviceConfig.class);
    configs.put(DeviceConfig.TRANSFER_SYNTAX, new OverridableLabel(confTransferSyntax));
    configs.put(DeviceConfig.STORESCU_FLAG, new OverridableLabel(confStorescuFlag));
    configs.put(DeviceConfig.CASE_SENSITIVE, new OverridableLabel(confCaseSensitive));
    configs.put(DeviceConfig.EMPTY_MATCHING, new OverridableLabel(confEmptyMatching));
    configs.put(DeviceConfig.REMOVE_PRIVATE_TAGS, new OverridableLabel(confRemPrivTags));
    configs.put(DeviceConfig.QUERY_RETRIEVE_LIMIT, new OverridableLabel(confQRLimit));
    configs.put(DeviceConfig.SEND_TIMEOUT, new OverridableLabel(confSendTimeout));
    configs.put(DeviceConfig.RECEIVE_TIMEOUT, new OverridableLabel(confRecTimeout));
    configs.put(DeviceConfig.CONNECTION_TIMEOUT, new OverridableLabel(confConnTimeout));
    configs.put(DeviceConfig.WAIT_TIMEOUT, new OverridableLabel(confWaitTimeout));
    configs.put(DeviceConfig.SENDING_UPDATES, new OverridableLabel(confSendUpdates));
    configs.put(DeviceConfig.ASSOCIATION_HEARTBEAT, new OverridableLabel(confAssociationHeartbeat));
    configs.put(DeviceConfig.HARD_EDIT, new OverridableLabel(confHardEdit));
    configs.put(DeviceConfig.TIME_ZONE, new OverridableLabel(confTimezone));

    // Same pattern for the GCP text boxes, one OverridableLabel per field.
    gcpConfigs = new EnumMap<GcpConfig, OverridableLabel>(GcpConfig.class);
    gcpConfigs.put(GcpConfig.PROJECT_ID, new OverridableLabel(projectId));
    gcpConfigs.put(GcpConfig.CLOUD_REGION, new OverridableLabel(cloudRegion));
    gcpConfigs.put(GcpConfig.DATASET_ID, new OverridableLabel(datasetId));
    gcpConfigs.put(GcpConfig.DICOMSTORE_ID, new OverridableLabel(dicomStoreId));

    // The system SOP class list gets a fixed 415px by 500px size.
    sysSopClasses = new MultiChoiceWidget<DeviceSopClass>(true);
    sysSopClasses.setWidth("415px");
    sysSopClasses.setHeight("500px");
    usrSopClasses = new SOPClassesUserWidget();
    // Wraps the system and user lists so that one override box switches between them.
    sopWidget = new OverridableWidget(sysSopClasses, usrSopClasses);

    initCoercionStuff(coercionIn);
    initCoercionStuff(coercionOut);

    // Explicit nulls mark the redirection section as absent until createRedirectRules runs.
    redirUrl = null;
    redirTestArea = null;
    redirDefRule = null;
    redirDicomHost = null;
    redirHelpIp = null;
  }

  /**
   * Loads values that do not depend on a device: time zone choices, the SOP class catalogue, the
   * default DICOM and GCP settings, and the global coercion rules. Drop-downs and lists are
   * cleared first, so calling it again replaces the entries rather than appending.
   */
  public void setStatics(DeviceEditorInfo dei) {
    confTimezone.clear();
    for (String tz : dei.getTimezones()) {
      confTimezone.add(tz, tz);
    }

    // Keys the catalogue by SOP class name. The same list then feeds both the system and the user
    // widget.
    KeyValueList<String, DeviceSopClass> sopClasses = new KeyValueList<String, DeviceSopClass>();
    for (DeviceSopClass sopClass : dei.getSopClasses()) {
      sopClasses.add(sopClass.getName(), sopClass);
    }

    sysSopClasses.clear();
    sysSopClasses.setValue(sopClasses);
    // The system list selects every catalogue entry and is made read-only; only usrSopClasses can
    // be edited.
    sysSopClasses.setSelected(dei.getSopClasses());
    sysSopClasses.setReadOnly(true);
    usrSopClasses.clear();
    usrSopClasses.setValue(sopClasses);

    DicomConfig dicomConf = dei.getDicomConfig();
    // Each label shows the default from dei.getDicomConfig as text. Yes/no values go through the
    // drop-downs' getLabel helpers, and numbers are joined to an empty string, so a limit of 30
    // shows as "30".
    configs.get(DeviceConfig.TRANSFER_SYNTAX).changeLabelText(TransferSyntaxHelper.getLabel(dicomConf.getPreferredTS()));
    configs.get(DeviceConfig.STORESCU_FLAG).changeLabelText(dicomConf.getStorescuFlags());
    // The CASE_SENSITIVE row is fed from the caseInsensitive value, here as well as in setConf and
    // populateDevice.
    configs.get(DeviceConfig.CASE_SENSITIVE).changeLabelText(YesNoDropDown.getLabel(dicomConf.getCaseInsensitive()));
    configs.get(DeviceConfig.EMPTY_MATCHING).changeLabelText(YesNoDropDown.getLabel(dicomConf.getEmptyMatching()));
    configs.get(DeviceConfig.REMOVE_PRIVATE_TAGS).changeLabelText(YesNoDropDown.getLabel(dicomConf.getRemovePrivateTags()));
    configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).changeLabelText("" + dicomConf.getQueryRetrieveLimit());
    configs.get(DeviceConfig.SEND_TIMEOUT).changeLabelText("" + dicomConf.getSendTimeout());
    configs.get(DeviceConfig.RECEIVE_TIMEOUT).changeLabelText("" + dicomConf.getReceiveTimeout());
    configs.get(DeviceConfig.CONNECTION_TIMEOUT).changeLabelText("" + dicomConf.getConnectionTimeout());
    configs.get(DeviceConfig.WAIT_TIMEOUT).changeLabelText("" + dicomConf.getWaitTimeout());
    configs.get(DeviceConfig.SENDING_UPDATES).changeLabelText(YesNoDropDown.getLabel(dicomConf.getSendingUpdates()));
    configs.get(DeviceConfig.ASSOCIATION_HEARTBEAT).changeLabelText(YesNoDropDown.getLabel(dicomConf.getKeepAliveBetweenStudies()));
    configs.get(DeviceConfig.HARD_EDIT).changeLabelText(AutoYesNoDropDown.getLabel(dicomConf.getHardEdit()));
    configs.get(DeviceConfig.TIME_ZONE).changeLabelText(dicomConf.getTimeZone());
    gcpConfigs.get(GcpConfig.PROJECT_ID).changeLabelText(dicomConf.getProjectId());
    gcpConfigs.get(GcpConfig.CLOUD_REGION).changeLabelText(dicomConf.getCloudRegion());
    gcpConfigs.get(GcpConfig.DATASET_ID).changeLabelText(dicomConf.getDatasetId());
    gcpConfigs.get(GcpConfig.DICOMSTORE_ID).changeLabelText(dicomConf.getDicomStoreId());

    // The widgets are also preset to the defaults. setConf later overwrites only the settings the
    // device itself sets, so a setting switched on afterwards starts from its default value.
    confTransferSyntax.setSelectedByValue(dicomConf.getPreferredTS());
    confStorescuFlag.setText(dicomConf.getStorescuFlags());
    confCaseSensitive.setSelectedByValue(dicomConf.getCaseInsensitive(), false);
    confEmptyMatching.setSelectedByValue(dicomConf.getEmptyMatching(), false);
    confRemPrivTags.setSelectedByValue(dicomConf.getRemovePrivateTags(), false);
    confQRLimit.setValue(dicomConf.getQueryRetrieveLimit());
    confSendTimeout.setValue(dicomConf.getSendTimeout());
    confRecTimeout.setValue(dicomConf.getReceiveTimeout());
    confConnTimeout.setValue(dicomConf.getConnectionTimeout());
    confWaitTimeout.setValue(dicomConf.getWaitTimeout());
    confSendUpdates.setSelectedByValue(dicomConf.getSendingUpdates(), false);
    confAssociationHeartbeat.setSelectedByValue(dicomConf.getKeepAliveBetweenStudies(), false);
    confHardEdit.setSelectedByValue(dicomConf.getHardEdit(), false);
    confTimezone.setSelected(dicomConf.getTimeZone(), false);
    projectId.setText(dicomConf.getProjectId());
    cloudRegion.setText(dicomConf.getCloudRegion());
    datasetId.setText(dicomConf.getDatasetId());
    dicomStoreId.setText(dicomConf.getDicomStoreId());

    //Incoming 
    coercionIn.dcrPrecGlobal.setText(dei.getDcrPrecGlobal());
    // Both directions get the same tag list from getDcrTags, each map entry added as key and
    // value. Only the preceding and trailing global rule texts differ between in and out.
    coercionIn.dcrTags.clear();
    for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
      coercionIn.dcrTags.add(entry.getKey(), entry.getValue());
    }
    coercionIn.dcrTrailGlobal.setText(dei.getDcrTrailGlobal());
    //Outgoing
    coercionOut.dcrPrecGlobal.setText(dei.getDcrPrecGlobalOut());
    coercionOut.dcrTags.clear();
    for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
      coercionOut.dcrTags.add(entry.getKey(), entry.getValue());
    }
    coercionOut.dcrTrailGlobal.setText(dei.getDcrTrailGlobalOut());

    // Skipped when the redirection section was not built.
    if (redirHelpIp != null) {
      redirHelpIp.setText(dei.getRedirHelpIp());
    }
  }

  /**
   * Loads one device into the form. Resource values go only to the types created by
   * createResources, service toggles go through the superclass's setServiceButtons, and setConf
   * turns each setting's override on when the device's value is non-null.
   */
  public void setByDevice(DicomDevice device) {
    for (DicomResourceType type : resources.keySet()) {
      resources.get(type).setValue(device.getResources().get(type));
    }
    setServiceButtons(device);
    setConf(device.getDicomConf());
    // The SOP override box is on only for a non-null, non-empty device list. An empty list
    // therefore shows as not overridden, and a later populateDevice saves null for it.
    sopWidget.setOverrideBox((device.getSopClasses() != null) && (!device.getSopClasses().isEmpty()));
    usrSopClasses.setSelected(device.getSopClasses());
    // With no AE title both captions are built with an empty argument instead of null.
    if (device.getAeTitle() == null) {
      coercionIn.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(""));
      coercionOut.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(""));
    } else {
      coercionIn.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(device.getAeTitle()));
      coercionOut.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(device.getAeTitle()));
    }
    coercionIn.dcrMapping.setText(device.getDrcMapping());
    coercionOut.dcrMapping.setText(device.getDrcMappingOut());

    // The AE title is loaded after the captions, so the captions use the device's title, not
    // whatever the widget held before.
    aeTitle.setValue(device.getAeTitle());

    relpriInbound.setValue(device.getRelpriInbound());
    relpriOutbound.setValue(device.getRelpriOutbound());

    // Redirection is loaded only when the section exists. A null protocol falls back to "http".
    // The host label is "://" plus the hostname, e.g. "://pacs1" for hostname pacs1, or just "://"
    // when there is none.
    if (redirUrl != null) {
      redirUrl.setText(device.getRedirUrl());

      String redirProtocol = "http";
      if (device.getRedirProt() != null) {
        redirProtocol = device.getRedirProt();
      }
      redirDefRule.setSelected(redirProtocol);
      if (device.getHostname() == null) {
        redirDicomHost.setText("://");
      } else {
        redirDicomHost.setText("://" + device.getHostname());
      }

      redirTestArea.setText(device.getRestOfConfig());
    }
  }

  public void focusCoercion() {
    coercionIn.dcrMapping.setFocus(true);
  }

  /**
   * Returns the inbound mapping trimmed of leading and trailing whitespace, the same value
   * populateDevice stores.
   */
  public String getCoercion() {
    return coercionIn.dcrMapping.getText().trim();
  }

  /**
   * Exposes the DOM element of the inbound mapping area itself, not a copy of its text.
   */
  public Element getCoercionElement() {
    return coercionIn.dcrMapping.getElement();
  }

  /**
   * These three Out methods mirror the inbound focus, text and element methods above, for
   * coercionOut.
   */
  public void focusCoercionOut() {
    coercionOut.dcrMapping.setFocus(true);
  }

  public String getCoercionOut() {
    return coercionOut.dcrMapping.getText().trim();
  }

  public Element getCoercionOutElement() {
    return coercionOut.dcrMapping.getElement();
  }

  /**
   * Writes the form into an existing device. Resource values go into the device's own resources
   * map, services go through the superclass's updateServices, and a fresh DicomConfig replaces the
   * device's previous one.
   */
  public void populateDevice(DicomDevice device) {
    for (DicomResourceType type : resources.keySet()) {
      device.getResources().put(type, resources.get(type).getValue());
    }
    // The AE title is written unvalidated; callers are expected to run validate first if they need
    // the mandatory check.
    device.setAeTitle(aeTitle.getValue());
    device.setRelpriInbound(relpriInbound.getValue());
    device.setRelpriOutbound(relpriOutbound.getValue());
    updateServices(device);

    // A new DicomConfig rather than the device's current one, so a setting whose override was
    // switched off after loading does not keep its old value; it is simply never set.
    DicomConfig dicomConf = new DicomConfig();
    // Each block copies its widget value only while the matching override is on. Whatever the
    // widget shows otherwise, including the preset default, is ignored.
    if (configs.get(DeviceConfig.TRANSFER_SYNTAX).isOverride()) {
      dicomConf.setPreferredTS(confTransferSyntax.getValue());
    }
    if (configs.get(DeviceConfig.STORESCU_FLAG).isOverride()) {
      dicomConf.setStorescuFlags(confStorescuFlag.getText());
    }
    if (configs.get(DeviceConfig.CASE_SENSITIVE).isOverride()) {
      dicomConf.setCaseInsensitive(confCaseSensitive.getValue());
    }
    if (configs.get(DeviceConfig.EMPTY_MATCHING).isOverride()) {
      dicomConf.setEmptyMatching(confEmptyMatching.getValue());
    }
    if (configs.get(DeviceConfig.REMOVE_PRIVATE_TAGS).isOverride()) {
      dicomConf.setRemovePrivateTags(confRemPrivTags.getValue());
    }
    if (configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).isOverride()) {
      dicomConf.setQueryRetrieveLimit(confQRLimit.getValue());
    }
    if (configs.get(DeviceConfig.SEND_TIMEOUT).isOverride()) {
      dicomConf.setSendTimeout(confSendTimeout.getValue());
    }
    if (configs.get(DeviceConfig.RECEIVE_TIMEOUT).isOverride()) {
      dicomConf.setReceiveTimeout(confRecTimeout.getValue());
    }
    if (configs.get(DeviceConfig.CONNECTION_TIMEOUT).isOverride()) {
      dicomConf.setConnectionTimeout(confConnTimeout.getValue());
    }
    if (configs.get(DeviceConfig.WAIT_TIMEOUT).isOverride()) {
      dicomConf.setWaitTimeout(confWaitTimeout.getValue());
    }
    if (configs.get(DeviceConfig.SENDING_UPDATES).isOverride()) {
      dicomConf.setSendingUpdates(confSendUpdates.getValue());
    }
    if (configs.get(DeviceConfig.ASSOCIATION_HEARTBEAT).isOverride()) {
      dicomConf.setKeepAliveBetweenStudies(confAssociationHeartbeat.getValue());
    }
    if (configs.get(DeviceConfig.HARD_EDIT).isOverride()) {
      dicomConf.setHardEdit(confHardEdit.getValue());
    }
    if (configs.get(DeviceConfig.TIME_ZONE).isOverride()) {
      dicomConf.setTimeZone(confTimezone.getValue());
    }

    // GCP fields are saved as raw text box text, so an overridden but blank field is stored as an
    // empty string, not as unset.
    if (gcpConfigs.get(GcpConfig.PROJECT_ID).isOverride()) {
      dicomConf.setProjectId(projectId.getText());
    }
    if (gcpConfigs.get(GcpConfig.CLOUD_REGION).isOverride()) {
      dicomConf.setCloudRegion(cloudRegion.getText());
    }
    if (gcpConfigs.get(GcpConfig.DATASET_ID).isOverride()) {
      dicomConf.setDatasetId(datasetId.getText());
    }
    if (gcpConfigs.get(GcpConfig.DICOMSTORE_ID).isOverride()) {
      dicomConf.setDicomStoreId(dicomStoreId.getText());
    }

    device.setDicomConf(dicomConf);

    // Override on stores the user list's full selection; override off stores null.
    if (sopWidget.isOverride()) {
      device.setSopClasses(usrSopClasses.getAllSelected());
    } else {
      device.setSopClasses(null);
    }

    // Data Coercion
    device.setDrcMapping(coercionIn.dcrMapping.getText().trim());
    // Both mappings are trimmed, so input made only of whitespace is saved as an empty string.
    device.setDrcMappingOut(coercionOut.dcrMapping.getText().trim());
    
    // The three redirection values are saved only if createRedirectRules ran. The host label is
    // display-only and is never written back.
    if (redirUrl != null) {
      device.setRedirUrl(redirUrl.getText());
      device.setRedirProt(redirDefRule.getValue());
      device.setRestOfConfig(redirTestArea.getText());
    }
  }

  /**
   * For each setting, the override box is on exactly when the device's value is non-null, and only
   * then is the widget changed. With a null value the widget keeps the default that setStatics put
   * there, so a device with an empty DicomConfig shows every setting as not overridden.
   */
  private void setConf(DicomConfig dicomConf) {
    configs.get(DeviceConfig.TRANSFER_SYNTAX).setOverrideBox((dicomConf.getPreferredTS() != null));
    if (dicomConf.getPreferredTS() != null) {
      confTransferSyntax.setSelectedByValue(dicomConf.getPreferredTS());
    }

    configs.get(DeviceConfig.STORESCU_FLAG).setOverrideBox((dicomConf.getStorescuFlags() != null));
    if (dicomConf.getStorescuFlags() != null) {
      confStorescuFlag.setText(dicomConf.getStorescuFlags());
    }

    configs.get(DeviceConfig.CASE_SENSITIVE).setOverrideBox((dicomConf.getCaseInsensitive() != null));
    if (dicomConf.getCaseInsensitive() != null) {
      confCaseSensitive.setSelectedByValue(dicomConf.getCaseInsensitive(), false);
    }

    configs.get(DeviceConfig.EMPTY_MATCHING).setOverrideBox((dicomConf.getEmptyMatching() != null));
    if (dicomConf.getEmptyMatching() != null) {
      confEmptyMatching.setSelectedByValue(dicomConf.getEmptyMatching(), false);
    }

    configs.get(DeviceConfig.REMOVE_PRIVATE_TAGS).setOverrideBox((dicomConf.getRemovePrivateTags() != null));
    if (dicomConf.getRemovePrivateTags() != null) {
      confRemPrivTags.setSelectedByValue(dicomConf.getRemovePrivateTags(), false);
    }

    configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).setOverrideBox((dicomConf.getQueryRetrieveLimit() != null));
    if (dicomConf.getQueryRetrieveLimit() != null) {
      confQRLimit.setValue(dicomConf.getQueryRetrieveLimit());
    }

    configs.get(DeviceConfig.SEND_TIMEOUT).setOverrideBox((dicomConf.getSendTimeout() != null));
    if (dicomConf.getSendTimeout() != null) {
      confSendTimeout.setValue(dicomConf.getSendTimeout());
    }

    configs.get(DeviceConfig.RECEIVE_TIMEOUT).setOverrideBox((dicomConf.getReceiveTimeout() != null));
    if (dicomConf.getReceiveTimeout() != null) {
      confRecTimeout.setValue(dicomConf.getReceiveTimeout());
    }

    configs.get(DeviceConfig.CONNECTION_TIMEOUT).setOverrideBox((dicomConf.getConnectionTimeout() != null));
    if (dicomConf.getConnectionTimeout() != null) {
      confConnTimeout.setValue(dicomConf.getConnectionTimeout());
    }

    configs.get(DeviceConfig.WAIT_TIMEOUT).setOverrideBox((dicomConf.getWaitTimeout() != null));
    if (dicomConf.getWaitTimeout() != null) {
      confWaitTimeout.setValue(dicomConf.getWaitTimeout());
    }

    configs.get(DeviceConfig.SENDING_UPDATES).setOverrideBox((dicomConf.getSendingUpdates() != null));
    if (dicomConf.getSendingUpdates() != null) {
      confSendUpdates.setSelectedByValue(dicomConf.getSendingUpdates(), false);
    }

    configs.get(DeviceConfig.ASSOCIATION_HEARTBEAT).setOverrideBox((dicomConf.getKeepAliveBetweenStudies() != null));
    if (dicomConf.getKeepAliveBetweenStudies() != null) {
      confAssociationHeartbeat.setSelectedByValue(dicomConf.getKeepAliveBetweenStudies(), false);
    }

    configs.get(DeviceConfig.HARD_EDIT).setOverrideBox((dicomConf.getHardEdit() != null));
    if (dicomConf.getHardEdit() != null) {
      confHardEdit.setSelectedByValue(dicomConf.getHardEdit(), false);
    }

    configs.get(DeviceConfig.TIME_ZONE).setOverrideBox((dicomConf.getTimeZone() != null));
    if (dicomConf.getTimeZone() != null) {
      confTimezone.setSelected(dicomConf.getTimeZone(), false);
    }

    gcpConfigs.get(GcpConfig.PROJECT_ID).setOverrideBox((dicomConf.getProjectId() != null));
    if (dicomConf.getProjectId() != null) {
      projectId.setText(dicomConf.getProjectId());
    }

    gcpConfigs.get(GcpConfig.CLOUD_REGION).setOverrideBox((dicomConf.getCloudRegion() != null));
    if (dicomConf.getCloudRegion() != null) {
      cloudRegion.setText(dicomConf.getCloudRegion());
    }

    gcpConfigs.get(GcpConfig.DATASET_ID).setOverrideBox((dicomConf.getDatasetId() != null));
    if (dicomConf.getDatasetId() != null) {
      datasetId.setText(dicomConf.getDatasetId());
    }

    gcpConfigs.get(GcpConfig.DICOMSTORE_ID).setOverrideBox((dicomConf.getDicomStoreId() != null));
    if (dicomConf.getDicomStoreId() != null) {
      dicomStoreId.setText(dicomConf.getDicomStoreId());
    }
  }

  /**
   * Lays out one horizontal labeled row per DeviceConfig that has an entry in configs, in enum
   * order, inside an inner group. The SOP class override widget follows as a separate labeled
   * control.
   */
  protected Group createAdditionalDicomSettings() {
    GroupBuilder groupBuilder = (GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS())
            .setHorizontal(true)
            .addStyleName("Warp");

    GroupBuilder configBuilder = (GroupBuilder) FormsBuilder.FormGroup().addStyleName("Additional");
    for (DeviceConfig config : DeviceConfig.values()) {
      if (configs.get(config) != null) {
        Widget labeledControl = FormsBuilder.LabeledControl(config.getMessage())
                .setHorizontal(true)
                .setControl(configs.get(config))
                .build();
        // Tells the OverridableLabel which labeled row contains it. The row has to be built first
        // so it can be passed here.
        configs.get(config).setContainerParent(labeledControl);
        configBuilder.add(labeledControl);
      }
    }

    // Inner settings group first, then the SOP class row, both in one horizontal group.
    groupBuilder
            .add(configBuilder.build())
            .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES())
                    .setControl(sopWidget)
                    .build());
    return groupBuilder.build();
  }

  /**
   * Places the superclass's per-service toggles from servicesToggle into fixed sub-groups. Store,
   * Q/R and MWL each get a "U" and a "P" toggle, and MPPS and Commit share the last group.
   */
  protected Group createServicesSettings() {
    return (Group) ((GroupBuilder) ((GroupBuilder) ((GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS())
            .addStyleName("DicomGroup"))
            .addStyleName("Warp"))
            .setHorizontal(true))
            .add(FormsBuilder.FormGroup().setCaption("")
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOGET())
                            .setControl(servicesToggle.get(DicomService.AGet))
                            .build())
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTORTV())
                            .setControl(servicesToggle.get(DicomService.ARtv))
                            .build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption("")
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD())
                            .setControl(servicesToggle.get(DicomService.AFwd))
                            .build())
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_SYNC())
                            .setControl(servicesToggle.get(DicomService.Sync))
                            .build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption("")
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_UNEDIT())
                            .setControl(servicesToggle.get(DicomService.UnEd))
                            .build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_STORE())
                    .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.StrU)).build())
                    .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.StrP)).build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_Q_R())
                    .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.QR_U)).build())
                    .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.QR_P)).build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_MWL())
                    .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.MWLU)).build())
                    .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.MWLP)).build())
                    .build())
            .add(FormsBuilder.FormGroup().setCaption("")
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_MPPS() + " U").setControl(servicesToggle.get(DicomService.MPPS)).build())
                    .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_COMMIT() + " P").setControl(servicesToggle.get(DicomService.ComU)).build())
                    .build())
            .build();
  }

  /**
   * Same layout as createAdditionalDicomSettings, for the four GCP text boxes and without a SOP
   * class row.
   */
  protected Group createGcpdefaultSettings() {
    GroupBuilder groupBuilder = (GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.MELVILOR_DICOMSRV_GCP_DEFAULT_SETTINGS())
            .setHorizontal(true)
            .addStyleName("Warp");

    GroupBuilder configBuilder = (GroupBuilder) FormsBuilder.FormGroup().addStyleName("Additional");
    for (GcpConfig config : GcpConfig.values()) {
      if (gcpConfigs.get(config) != null) {
        Widget labeledControl = FormsBuilder.LabeledControl(config.getMessage())
                .setHorizontal(true)
                .setControl(gcpConfigs.get(config))
                .build();
        gcpConfigs.get(config).setContainerParent(labeledControl);
        configBuilder.add(labeledControl);
      }
    }
    groupBuilder
            .add(configBuilder.build());
    return groupBuilder.build();
  }

  /**
   * Holds the tag drop-down and mapping area of one direction, captured when createDataCoercion
   * builds the add button.
   */
  private class DCRAddTagClickHandler implements ClickHandler {

    DropDown<String> tags;
    TextArea mapping;

    public DCRAddTagClickHandler(DropDown<String> tags, TextArea mapping) {
      this.tags = tags;
      this.mapping = mapping;
    }

    @Override
    public void onClick(ClickEvent event) {
      String value = tags.getValue();
      // Appends the selected tag value to the end of the mapping text, with no separator and
      // regardless of the cursor position: text "a" with value "b" becomes "ab".
      mapping.setText(mapping.getText() + value);
    }
  }

  /**
   * Creates a new IntegerWidget with a minimum of 0 for each requested type and registers it in
   * resources, so the set passed here decides which resources setByDevice and populateDevice
   * handle.
   */
  protected Group createResources(EnumSet<DicomResourceType> neededResources) {
    GroupBuilder fgb = (GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_CONNECTIONS())
            .setHorizontal(true)
            .addStyleName("Warp");
    // EnumSet iterates in enum order, so fields appear in DicomResourceType declaration order
    // whatever order the caller listed them in.
    for (DicomResourceType type : neededResources) {
      IntegerWidget nw = new IntegerWidget();
      nw.setConstraints(0, null);
      resources.put(type, nw);
      fgb.add(FormsBuilder.LabeledControl(type.getTitle()).setControl(nw).build());
    }
    return fgb.build();
  }

  /**
   * Builds the coercion section for one direction: read-only preceding global rules, the editable
   * device mapping with tag picker, add and help buttons, then read-only trailing rules.
   */
  protected Group createDataCoercion(boolean isOutBound) {
    CoercionStuff coer = isOutBound ? coercionOut : coercionIn;
    // Add button
    ImageButton addButton = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE()).clickHandler(new DCRAddTagClickHandler(coer.dcrTags, coer.dcrMapping)).build();
    // Help button
    ImageButton helpButton = Builder.ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_HELP_SHOW_SYNTAX()).clickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Opens the rule syntax help in a separate 800 by 820 window named CoercionRules; a
        // browser reuses a named window, so repeated clicks load into the same one.
        Window.open("/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm", "CoercionRules", "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820");
      }
    }).build();
    // The caption starts with an empty AE title; setByDevice fills in the device's title later.
    LabeledControl lcFor = FormsBuilder.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR("") : Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(""))
            .setHorizontal(true)
            .setControl(FormsBuilder.FormGroup()
                    .add(coer.dcrMapping)
                    .add(FormsBuilder.FormGroup().setHorizontal(true)
                            .add(coer.dcrTags)
                            .add(addButton)
                            .add(helpButton)
                            .build())
                    .build())
            .build();
    // Swaps in the label this control displays, so that later setText calls in setByDevice update
    // the visible caption. If this section is built after setByDevice, it shows the empty-title
    // caption until the next load.
    coer.dcrFor = lcFor.getLabel();
    return ((GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES() : Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES())
            .addStyleName("DataCoercion"))
            .add(FormsBuilder.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES() : Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES())
                    .setHorizontal(true)
                    .setControl(coer.dcrPrecGlobal)
                    .build())
            .add(lcFor)
            .add(FormsBuilder.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES() : Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES())
                    .setHorizontal(true)
                    .setControl(coer.dcrTrailGlobal)
                    .build())
            .build();
  }

  /**
   * The AE title widget sits under an empty label, with the group caption serving as its title.
   */
  protected Group createAeTitle() {
    return (Group) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_AE())
            .add(FormsBuilder.LabeledControl("")
                    .setControl(aeTitle)
                    .build())
            .build();
  }

  /**
   * Shows the two relative priority widgets side by side, inbound first.
   */
  protected Group createRelPriStuff() {
    GroupBuilder fgb = (GroupBuilder) FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_RELATIVE_PRIORITY())
            .setHorizontal(true)
            .addStyleName("Warp");
    fgb.add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_EDITDEVICE_INBOUND()).setControl(relpriInbound).build());
    fgb.add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_EDITDEVICE_OUTBOUND()).setControl(relpriOutbound).build());
    return fgb.build();
  }

  /**
   * Keeps the test area it was given, which is the same one stored in the redirTestArea field.
   */
  private class IPCheckerClickHandler implements ClickHandler {

    TextArea redirTestArea;

    public IPCheckerClickHandler(TextArea redirTestArea) {
      this.redirTestArea = redirTestArea;
    }

    @Override
    public void onClick(ClickEvent event) {
      // Opens the mask test page with the test area text appended as is as the masks query
      // parameter.
      Window.open("/cases/testLocal.jsp?masks=" + redirTestArea.getValue(), "IPChecker", "resizable=yes,scrollbars=yes,width=500,height=580");
    }
  }

  /**
   * Creates the redirection widgets that the constructor left null. It must run before setStatics
   * and setByDevice for the section to be filled. The protocol drop-down offers only http and
   * https.
   */
  protected Group createRedirectRules() {
    redirUrl = Builder.TextBox().build();
    redirTestArea = new TextArea();
    redirTestArea.setVisibleLines(5);
    redirTestArea.setCharacterWidth(25);

    redirDefRule = Builder.<String>DropDown(String.class)
            .item("http", "http")
            .item("https", "https")
            .build();
    // Starts as "://"; setByDevice appends the device hostname after it.
    redirDicomHost = Builder.Label("://").build();
    redirHelpIp = Builder.Label("").build();
    return FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS())
            .setHorizontal(true)
            // URL
            .add(((GroupBuilder) FormsBuilder.FormGroup()
                    .addStyleName("Redirection"))
                    .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL())
                            .setControl(redirUrl)
                            .setHorizontal(true)
                            .build())
                    // Default redirection rule (protocol)
                    .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE())
                            .setHorizontal(true)
                            .setControl(FormsBuilder.FormGroup().setHorizontal(true)
                                    .add(redirDefRule)
                                    .add(redirDicomHost)
                                    .build())
                            .build())
                    .build())
            // IPs
            .add(FormsBuilder.FormGroup()
                    .add(Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD()).build())
                    .add(Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_FORMATS().toLowerCase() + ":").build())
                    .add(redirHelpIp)
                    .build())
            // IP CHECKER
            .add(FormsBuilder.FormGroup()
                    .add(redirTestArea)
                    .add(new Button(Messages.INSTANCE.BUTTON_TEST(),
                            new IPCheckerClickHandler(redirTestArea)))
                    .build())
            .build();
  }

  /**
   * Checks the AE title always, and each numeric setting only while its override is on. Because &=
   * does not short-circuit, every check runs after an earlier failure, and the result is false if
   * any check fails.
   */
  public boolean validate() {
    boolean valid = true;
    valid &= DeviceUtils.validateWidget(aeTitle);
    if (configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).isOverride()) {
      valid &= DeviceUtils.validateWidget(confQRLimit);
    }
    if (configs.get(DeviceConfig.SEND_TIMEOUT).isOverride()) {
      valid &= DeviceUtils.validateWidget(confSendTimeout);
    }
    if (configs.get(DeviceConfig.RECEIVE_TIMEOUT).isOverride()) {
      valid &= DeviceUtils.validateWidget(confRecTimeout);
    }
    if (configs.get(DeviceConfig.CONNECTION_TIMEOUT).isOverride()) {
      valid &= DeviceUtils.validateWidget(confConnTimeout);
    }
    if (configs.get(DeviceConfig.WAIT_TIMEOUT).isOverride()) {
      valid &= DeviceUtils.validateWidget(confWaitTimeout);
    }
    return valid;
  }

  /**
   * Returns the AE title widget itself, for callers that need the widget rather than its value.
   */
  public Widget getAETitleBox() {
    return aeTitle;
  }

  public String getAETitle() {
    // Casts the widget value to String.
    return (String) aeTitle.getValue();
  }
}
