/*
 * Abstract GWT panel that edits one DICOM device: its AE title, connection counts, service
 * toggles, overridable configuration values, storage SOP classes, inbound and outbound data
 * coercion rules and optional redirection settings. The constructor builds most widgets, and
 * subclasses lay them out by calling the create* methods; the resource widgets and all redirection
 * widgets exist only after createResources and createRedirectRules. setStatics loads system-wide
 * options and defaults from a DeviceEditorInfo, setByDevice loads one device over them, and
 * validate then populateDevice write the edited state back into a device. Calling setStatics
 * before setByDevice matters: setConf only overwrites controls whose device value is non-null, so
 * non-overridden controls keep the system defaults that setStatics put there.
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
import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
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
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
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
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public abstract class DeviceBaseDicomEditorView extends FlowPanel {

  /**
   * Keys for the rows of the additional DICOM settings. The constructor puts a configs entry for
   * fourteen of the seventeen constants; CD_WRITER, PASS_JOB_INFO and MIGRATION_MODE get none
   * here, so createAdditionalDicomSettings shows a row for them only if a subclass adds an entry.
   */
  protected enum DeviceConfig {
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
     * Maps each constant to its localized row label. Every current constant has its own case, so
     * the default branch is reached only by a constant added without one.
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

  public enum CoercionType {
    In,
    Out
  }

  /**
   * Holds a widget only for the types passed to createResources. setByDevice and populateDevice
   * loop over its keys, so resource types never created are neither shown nor written.
   */
  protected EnumMap<DicomResourceType, IntegerWidget> resources;
  protected AeTitleWidget aeTitle;

  // Services
  protected EnumMap<DicomService, ImageButtonToggle> servicesToggle;

  // SOP classes
  protected MultiChoiceWidget<DeviceSopClass> sysSopClasses;
  /**
   * User-chosen storage SOP classes. populateDevice saves them only while sopWidget is in override
   * state; otherwise it stores null.
   */
  protected SOPClassesUserWidget usrSopClasses;
  /**
   * Pairs the read-only system SOP class list with the user list. Its override box decides which
   * list applies to the device.
   */
  protected OverridableWidget sopWidget;

  // Configuration
  protected EnumMap<DeviceConfig, OverridableLabel> configs;
  /**
   * Each configuration control below is wrapped by an OverridableLabel in configs. The label text
   * shows the system default set in setStatics, and the override box decides whether
   * populateDevice copies the control's value into the device.
   */
  protected DropDown<TransferSyntax> confTransferSyntax;
  protected TextBox confStorescuFlag;
  protected YesNoDropDown confCaseSensitive;
  protected YesNoDropDown confEmptyMatching;
  protected YesNoDropDown confRemPrivTags;
  protected IntegerWidget confQRLimit;
  protected IntegerWidget confSendTimeout;
  protected IntegerWidget confRecTimeout;
  protected IntegerWidget confConnTimeout;
  protected IntegerWidget confWaitTimeout;
  protected YesNoDropDown confSendUpdates;
  protected YesNoDropDown confAssociationHeartbeat;
  /**
   * Uses AutoYesNoDropDown rather than YesNoDropDown, so hard edit takes an AutoYesNo value
   * instead of yes or no.
   */
  protected AutoYesNoDropDown confHardEdit;
  protected DropDown<String> confTimezone;

  // Coercion
  protected class CoercionStuff {
    /**
     * One direction's coercion widgets. The preceding and trailing text areas show the global
     * rules read-only, dcrMapping holds the device's own rules, and dcrTags feeds the add-tag
     * button.
     */
    protected TextArea dcrPrecGlobal;
    protected Label dcrFor;
    protected TextArea dcrMapping;
    protected DropDown<String> dcrTags;
    protected TextArea dcrTrailGlobal;
  }

  /**
   * Builds one direction's widgets with fixed sizes. The global areas start with "#" and are
   * read-only, because setStatics fills them. The dcrFor label built here is only a placeholder:
   * createDataCoercion replaces it with the label of the row it builds.
   */
  private void initCoercionStuff(CoercionStuff coer) {
    coer.dcrPrecGlobal = new TextArea("#");
    coer.dcrPrecGlobal.setVisibleLines(10);
    coer.dcrPrecGlobal.setReadOnly(true);
    coer.dcrFor = ((LabelBuilder) Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR("")).addStyleName("Label")).build();
    coer.dcrMapping = new TextArea("");
    coer.dcrMapping.setVisibleLines(20);
    coer.dcrTags = Builder.DropDown(String.class).build();
    coer.dcrTrailGlobal = new TextArea("#");
    coer.dcrTrailGlobal.setVisibleLines(10);
    coer.dcrTrailGlobal.setReadOnly(true);
  }

  /**
   * Inbound and outbound sets of the same widgets. createDataCoercion chooses between them by its
   * isOutBound flag.
   */
  protected CoercionStuff coercionIn = new CoercionStuff();
  protected CoercionStuff coercionOut = new CoercionStuff();

  // Redirection
  protected TextBox redirUrl;
  /**
   * These redirection widgets and redirUrl stay null until createRedirectRules builds all five.
   * setByDevice and populateDevice test only redirUrl before using the rest, and setStatics tests
   * only redirHelpIp.
   */
  protected TextArea redirTestArea;
  protected DropDown<String> redirDefRule;
  protected Label redirDicomHost;
  protected Label redirHelpIp;

  /**
   * Builds every widget except the resource and redirection ones, which need a subclass call. It
   * also fills the configs map, one toggle per service, and both coercion sets.
   */
  public DeviceBaseDicomEditorView() {
    resources = new EnumMap<>(DicomResourceType.class);
    aeTitle = new AeTitleWidget();
    aeTitle.setMandatory(true);
    aeTitle.setFieldName("AE Title");

    // Configuration
    DropDownBuilder<TransferSyntax> tsBuilder = Builder.DropDown(TransferSyntax.class).fixedSize(250);
    // Adds one item per TransferSyntax constant in declaration order, with its toString as the
    // visible text, so setSelectedByValue can match any constant.
    for (TransferSyntax ts : TransferSyntax.values()) {
      tsBuilder.item(ts, ts.toString());
    }
    confTransferSyntax = tsBuilder.build();

    confStorescuFlag = Builder.TextBox().build();
    confCaseSensitive = new YesNoDropDown();
    confEmptyMatching = new YesNoDropDown();
    confRemPrivTags = new YesNoDropDown();

    confQRLimit = new IntegerWidget();
    // Only a lower bound of 0 is given to each count and timeout widget; no upper bound is passed.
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
    confTimezone = Builder.DropDown(String.class).fixedSize(250).build();

    // Wraps each configuration control in an OverridableLabel. The same keys drive the row
    // building in createAdditionalDicomSettings, the override tests in populateDevice and
    // validate, and the label updates in setStatics.
    configs = new EnumMap<>(DeviceConfig.class);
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

    // SOP classes
    sysSopClasses = new MultiChoiceWidget<>(true);
    // Fixed size for the system SOP class list. The constructor passes true to MultiChoiceWidget.
    sysSopClasses.setWidth("415px");
    sysSopClasses.setHeight("500px");
    usrSopClasses = new SOPClassesUserWidget();
    // The system list is the non-override side and the user list the override side; setByDevice
    // sets the box and populateDevice reads it.
    sopWidget = new OverridableWidget(sysSopClasses, usrSopClasses);

    // Services
    servicesToggle = new EnumMap<>(DicomService.class);
    // Creates one unlabeled checkbox toggle for each DicomService value, all enabled.
    // setUnchangeableService may later lock some of them.
    for (DicomService ds : DicomService.values()) {
      servicesToggle.put(ds, Builder.ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "").build());
    }

    // Coercion
    initCoercionStuff(coercionIn);
    // Both coercion directions are built now, so setStatics and setByDevice can fill them whether
    // or not createDataCoercion is ever called.
    initCoercionStuff(coercionOut);

    // Redirection
    redirUrl = null;
    // Nulls mark the redirection section as absent. The null checks in setStatics, setByDevice and
    // populateDevice then skip it.
    redirTestArea = null;
    redirDefRule = null;
    redirDicomHost = null;
    redirHelpIp = null;
  }

  /**
   * Loads system-wide choices and defaults. It rebuilds the timezone list and both SOP class
   * lists, writes each configuration default into its row label, and also sets every control to
   * that default. Later, setConf leaves untouched the controls of non-overridden values, so they
   * keep showing these defaults. The clear calls let it run again without duplicating entries.
   */
  public void setStatics(DeviceEditorInfo dei) {
    // configuration
    confTimezone.clear();
    // The timezone dropdown gets its entries only here, each with the zone string as both value
    // and text. The timezone selections in this method and in setConf can only pick from these.
    for (String tz : dei.getTimezones()) {
      confTimezone.add(tz, tz);
    }

    // sop classes
    KeyValueList<String, DeviceSopClass> sopClasses = new KeyValueList<>();
    // Keys each system SOP class by its name for both widgets. The system list shows every class
    // selected and read-only, while the user list offers the same classes for choosing.
    for (DeviceSopClass sopClass : dei.getSopClasses()) {
      sopClasses.add(sopClass.getName(), sopClass);
    }
    sysSopClasses.clear();
    sysSopClasses.setValue(sopClasses);
    sysSopClasses.setSelected(dei.getSopClasses());
    sysSopClasses.setReadOnly(true);

    usrSopClasses.clear();
    usrSopClasses.setValue(sopClasses);

    DicomConfig dicomConf = dei.getDicomConfig();
    // The preferred transfer syntax label goes through TransferSyntaxHelper. The yes/no and
    // auto/yes/no values go through their dropdowns' static getLabel, so each label reads like the
    // control's own text.
    configs.get(DeviceConfig.TRANSFER_SYNTAX).changeLabelText(TransferSyntaxHelper.getLabel(dicomConf.getPreferredTS()));
    configs.get(DeviceConfig.STORESCU_FLAG).changeLabelText(dicomConf.getStorescuFlags());
    configs.get(DeviceConfig.CASE_SENSITIVE).changeLabelText(YesNoDropDown.getLabel(dicomConf.getCaseInsensitive()));
    configs.get(DeviceConfig.EMPTY_MATCHING).changeLabelText(YesNoDropDown.getLabel(dicomConf.getEmptyMatching()));
    configs.get(DeviceConfig.REMOVE_PRIVATE_TAGS).changeLabelText(YesNoDropDown.getLabel(dicomConf.getRemovePrivateTags()));
    // Concatenation with "" turns each numeric default into label text.
    configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).changeLabelText("" + dicomConf.getQueryRetrieveLimit());
    configs.get(DeviceConfig.SEND_TIMEOUT).changeLabelText("" + dicomConf.getSendTimeout());
    configs.get(DeviceConfig.RECEIVE_TIMEOUT).changeLabelText("" + dicomConf.getReceiveTimeout());
    configs.get(DeviceConfig.CONNECTION_TIMEOUT).changeLabelText("" + dicomConf.getConnectionTimeout());
    configs.get(DeviceConfig.WAIT_TIMEOUT).changeLabelText("" + dicomConf.getWaitTimeout());
    configs.get(DeviceConfig.SENDING_UPDATES).changeLabelText(YesNoDropDown.getLabel(dicomConf.getSendingUpdates()));
    configs.get(DeviceConfig.ASSOCIATION_HEARTBEAT).changeLabelText(YesNoDropDown.getLabel(dicomConf.getKeepAliveBetweenStudies()));
    configs.get(DeviceConfig.HARD_EDIT).changeLabelText(AutoYesNoDropDown.getLabel(dicomConf.getHardEdit()));
    configs.get(DeviceConfig.TIME_ZONE).changeLabelText(dicomConf.getTimeZone());

    // Controls get the same defaults as the labels, so a row whose override box is later checked
    // starts from the system value.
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

    // Coercion
    coercionIn.dcrPrecGlobal.setText(dei.getDcrPrecGlobal());
    // Both directions list the same tag map from getDcrTags, but each has its own preceding and
    // trailing global rules, taken from the plain or the Out getters.
    coercionIn.dcrTags.clear();
    for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
      coercionIn.dcrTags.add(entry.getKey(), entry.getValue());
    }
    coercionIn.dcrTrailGlobal.setText(dei.getDcrTrailGlobal());

    coercionOut.dcrPrecGlobal.setText(dei.getDcrPrecGlobalOut());
    coercionOut.dcrTags.clear();
    for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
      coercionOut.dcrTags.add(entry.getKey(), entry.getValue());
    }
    coercionOut.dcrTrailGlobal.setText(dei.getDcrTrailGlobalOut());

    // The help label exists only after createRedirectRules.
    if (redirHelpIp != null) {
      redirHelpIp.setText(dei.getRedirHelpIp());
    }
  }

  /**
   * Loads one device over the statics. Resources are set only for created widgets, and disabled
   * service toggles keep the state that setUnchangeableService fixed. Configuration values go
   * through setConf, and the SOP override box is checked only for a non-null, non-empty device
   * list.
   */
  public void setByDevice(DicomDevice device) {
    // Resources
    for (DicomResourceType type : resources.keySet()) {
      resources.get(type).setValue(device.getResources().get(type));
    }

    // Services
    for (DicomService ds : DicomService.values()) {
      // Skipping disabled toggles keeps a locked service at the value setUnchangeableService gave
      // it, whatever the device holds.
      if (servicesToggle.get(ds).isEnabled()) {
        servicesToggle.get(ds).setDown(device.getServices().contains(ds));
      }
    }

    // Configuration
    setConf(device.getDicomConf());

    // Sop Classes
    sopWidget.setOverrideBox(device.getSopClasses() != null && !device.getSopClasses().isEmpty());
    // The user list's selection is set even when the override box is off, so checking the box
    // later shows the device's stored classes.
    usrSopClasses.setSelected(device.getSopClasses());

    // Data Coercion
    if (device.getAeTitle() == null) {
      // A null AE title gives the captions with an empty name. Because createDataCoercion replaced
      // dcrFor with its row label, these texts change the visible caption.
      coercionIn.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(""));
      coercionOut.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(""));
    } else {
      coercionIn.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(device.getAeTitle()));
      coercionOut.dcrFor.setText(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(device.getAeTitle()));
    }
    // Device getters spell the mapping Drc; populateDevice writes the same two fields back
    // trimmed.
    coercionIn.dcrMapping.setText(device.getDrcMapping());
    coercionOut.dcrMapping.setText(device.getDrcMappingOut());

    // Main
    aeTitle.setValue(device.getAeTitle());

    // Redirection
    if (redirUrl != null) {
      // Only done when createRedirectRules has built the section; the other redirection fields are
      // assumed non-null together with redirUrl.
      redirUrl.setText(device.getRedirUrl());
      // With no stored protocol, "http" is selected, which is the first of the two items that
      // createRedirectRules adds.
      String redirProtocol = "http";
      if (device.getRedirProt() != null) {
        redirProtocol = device.getRedirProt();
      }
      redirDefRule.setSelected(redirProtocol);
      // The host label joins "://" and the device hostname. For hostname "ct01" it shows
      // "://ct01", after the protocol dropdown; with no hostname it shows just "://".
      if (device.getHostname() == null) {
        redirDicomHost.setText("://");
      } else {
        redirDicomHost.setText("://" + device.getHostname());
      }
      redirTestArea.setText(device.getRestOfConfig());
    }
  }

  /**
   * Puts the cursor in the inbound rule area.
   */
  public void focusCoercion() {
    coercionIn.dcrMapping.setFocus(true);
  }

  /**
   * Returns the trimmed inbound rules, the same text populateDevice stores, so a caller can check
   * them before saving.
   */
  public String getCoercion() {
    return coercionIn.dcrMapping.getText().trim();
  }

  /**
   * Exposes the DOM element of the inbound rule area.
   */
  public Element getCoercionElement() {
    return coercionIn.dcrMapping.getElement();
  }

  /**
   * Outbound counterpart of focusCoercion.
   */
  public void focusCoercionOut() {
    coercionOut.dcrMapping.setFocus(true);
  }

  /**
   * Returns the trimmed outbound rules, matching what populateDevice saves.
   */
  public String getCoercionOut() {
    return coercionOut.dcrMapping.getText().trim();
  }

  /**
   * Exposes the DOM element of the outbound rule area.
   */
  public Element getCoercionOutElement() {
    return coercionOut.dcrMapping.getElement();
  }

  /**
   * Writes the editor state into the given device. It changes the device's resource map and
   * service set in place, and replaces its DicomConfig, SOP class list, mappings and, when
   * present, redirection fields. Resource types without a widget keep whatever values the device
   * already had.
   */
  public void populateDevice(DicomDevice device) {
    // connections
    for (DicomResourceType type : resources.keySet()) {
      // Each created resource widget's value is put under its type, overwriting any earlier value
      // for that type.
      device.getResources().put(type, resources.get(type).getValue());
    }

    // Saves the AE title as the widget holds it; validate checks this widget.
    device.setAeTitle(aeTitle.getValue());

    // services
    device.getServices().clear();
    // The service set is cleared and rebuilt from the toggles that are down, locked ones included,
    // so a service forced on by setUnchangeableService is always saved.
    for (DicomService ds : DicomService.values()) {
      if (servicesToggle.get(ds).isDown()) {
        device.getServices().add(ds);
      }
    }

    // configuration
    DicomConfig dicomConf = new DicomConfig();
    // A new DicomConfig gets a value only for rows whose override box is checked; every other
    // field stays null. setConf reads null as "not overridden", so the round trip holds: saving
    // send timeout with the box unchecked leaves getSendTimeout null, and the next setByDevice
    // shows the box unchecked and the default from setStatics.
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
      // The cast turns the timezone dropdown's value into the String the config setter takes.
      dicomConf.setTimeZone((String) confTimezone.getValue());
    }
    device.setDicomConf(dicomConf);

    // SOP classes
    if (sopWidget.isOverride()) {
      // With override on, the user selection is stored, even when empty. An empty list reloads
      // with the box unchecked, because setByDevice checks it only for a non-empty list; with
      // override off, null is stored.
      device.setSopClasses(usrSopClasses.getAllSelected());
    } else {
      device.setSopClasses(null);
    }

    //Coercion
    device.setDrcMapping(coercionIn.dcrMapping.getText().trim());
    // Both mappings are trimmed, so leading and trailing blank lines are not saved.
    device.setDrcMappingOut(coercionOut.dcrMapping.getText().trim());

    // Redirection
    if (redirUrl != null) {
      // Redirection fields are written only when the section exists. Otherwise the device keeps
      // its current redirection values.
      device.setRedirUrl(redirUrl.getText());
      device.setRedirProt(redirDefRule.getValue());
      device.setRestOfConfig(redirTestArea.getText());
    }
  }


  /**
   * For each configuration value, the override box is checked when the value is non-null, and the
   * control is updated only then. A null value leaves the control at its previous content, which
   * is the system default when setStatics ran first. For example, a config with only wait timeout
   * 30 checks just that box and shows 30, while the other rows show the defaults.
   */
  private void setConf(DicomConfig dicomConf) {
    configs.get(DeviceConfig.TRANSFER_SYNTAX).setOverrideBox(dicomConf.getPreferredTS() != null);
    if (dicomConf.getPreferredTS() != null) {
      confTransferSyntax.setSelectedByValue(dicomConf.getPreferredTS());
    }

    configs.get(DeviceConfig.STORESCU_FLAG).setOverrideBox(dicomConf.getStorescuFlags() != null);
    if (dicomConf.getStorescuFlags() != null) {
      confStorescuFlag.setText(dicomConf.getStorescuFlags());
    }

    configs.get(DeviceConfig.CASE_SENSITIVE).setOverrideBox(dicomConf.getCaseInsensitive() != null);
    if (dicomConf.getCaseInsensitive() != null) {
      confCaseSensitive.setSelectedByValue(dicomConf.getCaseInsensitive(), false);
    }

    configs.get(DeviceConfig.EMPTY_MATCHING).setOverrideBox(dicomConf.getEmptyMatching() != null);
    if (dicomConf.getEmptyMatching() != null) {
      confEmptyMatching.setSelectedByValue(dicomConf.getEmptyMatching(), false);
    }

    configs.get(DeviceConfig.REMOVE_PRIVATE_TAGS).setOverrideBox(dicomConf.getRemovePrivateTags() != null);
    if (dicomConf.getRemovePrivateTags() != null) {
      confRemPrivTags.setSelectedByValue(dicomConf.getRemovePrivateTags(), false);
    }

    configs.get(DeviceConfig.QUERY_RETRIEVE_LIMIT).setOverrideBox(dicomConf.getQueryRetrieveLimit() != null);
    if (dicomConf.getQueryRetrieveLimit() != null) {
      confQRLimit.setValue(dicomConf.getQueryRetrieveLimit());
    }

    configs.get(DeviceConfig.SEND_TIMEOUT).setOverrideBox(dicomConf.getSendTimeout() != null);
    if (dicomConf.getSendTimeout() != null) {
      confSendTimeout.setValue(dicomConf.getSendTimeout());
    }

    configs.get(DeviceConfig.RECEIVE_TIMEOUT).setOverrideBox(dicomConf.getReceiveTimeout() != null);
    if (dicomConf.getReceiveTimeout() != null) {
      confRecTimeout.setValue(dicomConf.getReceiveTimeout());
    }

    configs.get(DeviceConfig.CONNECTION_TIMEOUT).setOverrideBox(dicomConf.getConnectionTimeout() != null);
    if (dicomConf.getConnectionTimeout() != null) {
      confConnTimeout.setValue(dicomConf.getConnectionTimeout());
    }

    configs.get(DeviceConfig.WAIT_TIMEOUT).setOverrideBox(dicomConf.getWaitTimeout() != null);
    if (dicomConf.getWaitTimeout() != null) {
      confWaitTimeout.setValue(dicomConf.getWaitTimeout());
    }

    configs.get(DeviceConfig.SENDING_UPDATES).setOverrideBox(dicomConf.getSendingUpdates() != null);
    if (dicomConf.getSendingUpdates() != null) {
      confSendUpdates.setSelectedByValue(dicomConf.getSendingUpdates(), false);
    }

    configs.get(DeviceConfig.ASSOCIATION_HEARTBEAT).setOverrideBox(dicomConf.getKeepAliveBetweenStudies() != null);
    if (dicomConf.getKeepAliveBetweenStudies() != null) {
      confAssociationHeartbeat.setSelectedByValue(dicomConf.getKeepAliveBetweenStudies(), false);
    }

    configs.get(DeviceConfig.HARD_EDIT).setOverrideBox(dicomConf.getHardEdit() != null);
    if (dicomConf.getHardEdit() != null) {
      confHardEdit.setSelectedByValue(dicomConf.getHardEdit(), false);
    }

    configs.get(DeviceConfig.TIME_ZONE).setOverrideBox(dicomConf.getTimeZone() != null);
    if (dicomConf.getTimeZone() != null) {
      confTimezone.setSelected(dicomConf.getTimeZone(), false);
    }
  }

  /**
   * Builds the additional settings group. It has one horizontal labeled row per configs entry, in
   * enum order, followed by the SOP class row.
   */
  protected Group createAdditionalDicomSettings() {
    GroupBuilder groupBuilder = (GroupBuilder) FormsBuilder.FormGroup()
      .setCaption(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS())
      .setHorizontal(true)
      .addStyleName("Warp");

    GroupBuilder configBuilder = (GroupBuilder) FormsBuilder.FormGroup().addStyleName("Additional");
    for (DeviceConfig config : DeviceConfig.values()) {
      // Constants without a configs entry are skipped instead of building a row around a null
      // control.
      if (configs.get(config) != null) {
        Widget labeledControl = FormsBuilder.LabeledControl(config.getMessage())
          .setHorizontal(true)
          .setControl(configs.get(config))
          .build();
        // Hands the built row back to its OverridableLabel as its container.
        configs.get(config).setContainerParent(labeledControl);
        configBuilder.add(labeledControl);
      }
    }

    groupBuilder
      .add(configBuilder.build())
      .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_SUPPORTED_STORAGE_SOP_CLASSES())
        .setControl(sopWidget)
        .build());
    return groupBuilder.build();
  }

  /**
   * Lays out the service toggles in fixed captioned subgroups. Store, Q/R and MWL each have a U
   * and a P toggle, and the last subgroup pairs MPPS U with commit P. The casts bring back the
   * GroupBuilder type after addStyleName, so the chain can continue.
   */
  protected Group createServicesSettings() {
    return ((GroupBuilder)((GroupBuilder) FormsBuilder.FormGroup()
        .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS())
        .addStyleName("DicomGroup"))
        .addStyleName("Warp"))
        .setHorizontal(true)
        .add(FormsBuilder.FormGroup()
            .setCaption("")
            .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOGET()).setControl(servicesToggle.get(DicomService.AGet)).build())
            .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTORTV()).setControl(servicesToggle.get(DicomService.ARtv)).build())
            .build())
        .add(FormsBuilder.FormGroup()
          .setCaption("")
            .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD()).setControl(servicesToggle.get(DicomService.AFwd)).build())
            .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_UNEDIT()).setControl(servicesToggle.get(DicomService.UnEd)).build())
            .build())
        .add(FormsBuilder.FormGroup()
          .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_STORE())
          .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.StrU)).build())
          .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.StrP)).build())
          .build())
        .add(FormsBuilder.FormGroup()
          .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_Q_R())
          .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.QR_U)).build())
          .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.QR_P)).build())
          .build())
        .add(FormsBuilder.FormGroup()
          .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_MWL())
          .add(FormsBuilder.KeyValuePair("U").setControl(servicesToggle.get(DicomService.MWLU)).build())
          .add(FormsBuilder.KeyValuePair("P").setControl(servicesToggle.get(DicomService.MWLP)).build())
          .build())
        .add(FormsBuilder.FormGroup()
          .setCaption("")
        .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_MPPS() + " U").setControl(servicesToggle.get(DicomService.MPPS)).build())
        .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_COMMIT() + " P").setControl(servicesToggle.get(DicomService.ComU)).build())
        .build())
        .build();

  }

  /**
   * Add-tag button action for one coercion direction. It appends the selected tag's value to the
   * end of the rule text, without a separator; for text "A" and tag value "B" the result is "AB".
   */
  private class DCRAddTagClickHandler implements ClickHandler {
    /**
     * Bound to one direction's widgets when createDataCoercion builds the button.
     */
    DropDown<String> tags;
    TextArea mapping;

    public DCRAddTagClickHandler(DropDown<String> tags, TextArea mapping) {
      this.tags = tags;
      this.mapping = mapping;
    }

    @Override
    public void onClick(ClickEvent event) {
      String value = tags.getValue();
      mapping.setText(mapping.getText() + value);
    }
  }

  /**
   * Creates a fresh non-negative integer widget for each needed resource type, in EnumSet order.
   * Each widget is registered in resources, replacing any earlier widget for that type, and gets a
   * row titled with the type's title.
   */
  protected Group createResources(EnumSet<DicomResourceType> neededResources) {
    GroupBuilder fgb = (GroupBuilder) FormsBuilder.FormGroup()
      .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_CONNECTIONS())
      .setHorizontal(true)
      .addStyleName("Warp");
    for (DicomResourceType type : neededResources) {
      IntegerWidget nw = new IntegerWidget();
      nw.setConstraints(0, null);
      resources.put(type, nw);
      fgb.add(FormsBuilder.LabeledControl(type.getTitle()).setControl(nw).build());
    }
    return fgb.build();
  }

  /**
   * Builds one coercion section. It shows the read-only preceding global rules, then the device's
   * own rules with the tag dropdown, add and help buttons, then the read-only trailing global
   * rules. Widgets come from coercionOut or coercionIn as chosen by isOutBound.
   */
  protected Group createDataCoercion(boolean isOutBound) {
    CoercionStuff coer = isOutBound ? coercionOut : coercionIn;
    ImageButton addButton = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE())
      .clickHandler(new DCRAddTagClickHandler(coer.dcrTags, coer.dcrMapping))
      .build();
    ImageButton helpButton = Builder.ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_HELP_SHOW_SYNTAX())
      .clickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          // Opens the coercion syntax help in a window named "CoercionRules", so the browser
          // reuses that window on repeated clicks.
          Window.open("/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm", "CoercionRules",
            "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820");
        }
      })
      .build();
    LabeledControl lcFor = FormsBuilder.LabeledControl(isOutBound ?
        Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR("") :
        Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(""))
      .setHorizontal(true)
      .setControl(FormsBuilder.FormGroup()
          .add(coer.dcrMapping)
          .add(FormsBuilder.FormGroup()
              .setHorizontal(true)
              .add(coer.dcrTags)
              .add(addButton)
              .add(helpButton)
              .build())
          .build())
      .build();
    // Replaces the placeholder label from initCoercionStuff with this row's label, so
    // setByDevice's caption updates show in the section. This only works if this method runs
    // before setByDevice.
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
   * Wraps the AE title widget in a captioned group with an empty row label.
   */
  protected Group createAeTitle() {
    return FormsBuilder.FormGroup()
      .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_AE())
      .add(FormsBuilder.LabeledControl("").setControl(aeTitle).build())
      .build();
  }

  /**
   * Test button action. It opens the local-address test page with the area's text as the masks
   * query parameter, encoded by URL.encodeQueryString so that spaces and line breaks fit in one
   * parameter.
   */
  private class IPCheckerClickHandler implements ClickHandler {
    TextArea redirTestArea;

    public IPCheckerClickHandler(TextArea redirTestArea) {
      this.redirTestArea = redirTestArea;
    }

    @Override
    public void onClick(ClickEvent event) {
      Window.open("/cases/testLocal.jsp?masks=" + URL.encodeQueryString(redirTestArea.getValue()), "IPChecker", "resizable=yes,scrollbars=yes,width=500,height=580");
    }
  }

  /**
   * Creates the redirection widgets here rather than in the constructor, which switches on the
   * redirection handling in setStatics, setByDevice and populateDevice. Calling it again replaces
   * the fields with new widgets. The protocol choices are http and https, and the host label
   * starts as "://" until setByDevice adds a hostname.
   */
  protected Group createRedirectRules() {
    redirUrl = Builder.TextBox().build();
    redirTestArea = new TextArea();
    redirTestArea.setVisibleLines(5);
    redirTestArea.setCharacterWidth(25);
    redirDefRule = Builder.DropDown(String.class)
      .item("http", "http")
      .item("https", "https")
      .build();
    redirDicomHost = Builder.Label("://").build();
    redirHelpIp = Builder.Label("").build();

    return FormsBuilder.FormGroup()
      .setCaption(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_REDIRECTION_SETTINGS())
      .setHorizontal(true)
      .add(((GroupBuilder)FormsBuilder.FormGroup()
        .addStyleName("Redirection"))
        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_REDIRECTION_URL())
          .setControl(redirUrl)
          .setHorizontal(true)
          .build())
        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE())
          .setHorizontal(true)
          .setControl(FormsBuilder.FormGroup()
            .setHorizontal(true)
            .add(redirDefRule)
            .add(redirDicomHost)
            .build())
          .build())
        .build())
      .add(FormsBuilder.FormGroup()
        .add(Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD()).build())
        .add(Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_FORMATS().toLowerCase() + ":").build())
        .add(redirHelpIp)
        .build())
      .add(FormsBuilder.FormGroup()
        .add(redirTestArea)
        .add(new Button(Messages.INSTANCE.BUTTON_TEST(), new IPCheckerClickHandler(redirTestArea)))
        .build())
      .build();
  }

  /**
   * The &= operator always runs its right side, so every check runs even after a failure. Integer
   * widgets are checked only when their row is overridden, matching populateDevice, which reads
   * them only then. For example, a bad AE title together with an overridden, invalid send timeout
   * runs both checks and returns false.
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
   * Forces each given service toggle to the given state and disables it. setByDevice then skips
   * these toggles, while populateDevice still reads their state, so the forced value is what gets
   * saved.
   */
  protected void setUnchangeableService(EnumSet<DicomService> services, boolean set) {
    for (DicomService service : services) {
      servicesToggle.get(service).setDown(set);
      servicesToggle.get(service).setEnabled(false);
    }
  }

  /**
   * Returns the AE title widget itself.
   */
  public Widget getAETitleBox() {
    return aeTitle;
  }

  /**
   * Returns the AE title text as it stands, before any validation.
   */
  public String getAETitle() {
    return aeTitle.getValue();
  }

}
