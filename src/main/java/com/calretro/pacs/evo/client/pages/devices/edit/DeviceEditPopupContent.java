/*
 * Hosts the popup for creating or editing a device. It combines a common editor part, added once,
 * with at most one type-specific editor part chosen by the device's type. loadCompleted must run
 * first: it wires the save button, replaces a missing device with a DICOM one, fetches the editor
 * info and then calls setStatics and setDevice to fill the parts. Changing the type in the common
 * part builds a new device object, carries over the shared connection fields and attaches the
 * matching part. On save, validate checks the common and current parts, populateAndGetDevice
 * writes the form values back into the device, and the device is persisted with the add-or-edit
 * flag.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.devices.DevicesListPresenter;
import com.calretro.pacs.evo.client.pages.devices.ErrorHandledAsyncCallback;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CloudDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceValidationElement;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpDicomStoreDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpStorageBucketDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.validation.ErrorList;
import com.calretro.pacs.modules.gwt.exception.validation.ValidationException;
import com.calretro.pacs.modules.gwt.exception.validation.ValidationItem;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.Set;

public class DeviceEditPopupContent extends BasePopup {

  /**
   * One editor part per device type family, created once with the popup and reused. A type switch
   * only changes which part is attached, so a part keeps whatever its last setByDevice wrote until
   * it is filled again.
   */
  private DeviceCommonEditorView partCommon = new DeviceCommonEditorView();
  private DeviceDicomEditorView partDicom = new DeviceDicomEditorView();
  private DeviceWebserviceEditorView partWebservice = new DeviceWebserviceEditorView();
  private DeviceBSEditorView partBackupSource = new DeviceBSEditorView();
  private DeviceBTEditorView partBackupTarget = new DeviceBTEditorView();
  private DeviceChildEditorView partChild = new DeviceChildEditorView();
  private DeviceParentEditorView partParent = new DeviceParentEditorView();
  private DeviceViewerEditorView partViewer = new DeviceViewerEditorView();
  private DeviceMediaCreatorEditorView partMediaCreator = new DeviceMediaCreatorEditorView();
  private DeviceMediaPacsEditorView partMediaPacs = new DeviceMediaPacsEditorView();
  private DeviceOriginEditorView partOrigin = new DeviceOriginEditorView();
  private DeviceReplicaEditorView partReplica = new DeviceReplicaEditorView();
  private DeviceCloudEditorView partCloud = new DeviceCloudEditorView();
  private DeviceGcpDicomStoreEditorView partGcpDicomStore = new DeviceGcpDicomStoreEditorView();
  private DeviceGcpStorageBucketEditorView partGcpStorageBucket = new DeviceGcpStorageBucketEditorView();


  /**
   * The type-specific part currently attached, or null when none is, as before the first setDevice
   * or for UNKNOWN. changePart keeps this field matching what was actually added.
   */
  private Widget currentView = null;
  /**
   * The device being edited. The same object is handed to the editors, is mutated in place by
   * populateAndGetDevice, and is replaced by a fresh object when the type changes.
   */
  private BaseDevice device;
  /**
   * Defaults to true, meaning create mode. It is read when loadCompleted passes it to the common
   * part and again when the device is persisted. setAddNewDevice must therefore be called before
   * loadCompleted for the common part to see the right value.
   */
  private boolean addNewDevice = true;

  @Override
  public void init() {

  }

  /**
   * Only the common part is added here; the type part follows once setDevice runs after the editor
   * info has arrived.
   */
  public DeviceEditPopupContent() {
    // create widgets and add widgets
    add(partCommon);
    partCommon.getTypeChangeHandler().addValueChangeHandler(new ValueChangeHandler<DeviceType>() {

      @Override
      public void onValueChange(final ValueChangeEvent<DeviceType> event) {
        // Pulls the current form values into the existing device before it is replaced, so the
        // shared fields copied below reflect the user's edits rather than the values first loaded.
        BaseDevice old = populateAndGetDevice();
        boolean hasDevice = device != null;
        // The seven DICOM-family types share the DicomDevice class and differ only by the type
        // passed to its constructor, while every other listed type gets its own class. A value not
        // listed falls to default and leaves the existing device in place.
        switch (event.getValue()) {
          case DICOM:
          case BACKUP_SOURCE:
          case BACKUP_TARGET:
          case MEDIA_CREATOR:
          case MEDIA_PACS:
          case CHILD:
          case PARENT:
            device = new DicomDevice(event.getValue());
            break;
          case WEB_SERVICE:
            device = new WebserviceDevice();
            break;
          case VIEWER:
            device = new ViewerDevice();
            break;
          case ORIGIN:
            device = new OriginDevice();
            break;
          case REPLICA:
            device = new ReplicaDevice();
            break;
          case CLOUD:
            device = new CloudDevice();
            break;
          case GCP_DICOM_STORE:
            device = new GcpDicomStoreDevice();
            break;
          case GCP_STORAGE_BUCKET:
            device = new GcpStorageBucketDevice();
            break;
          default:
        }
        // Only identity and connection fields are carried across; the type-specific settings come
        // from the new object, not the old one. For example, switching a DICOM device to VIEWER
        // keeps its id, hostname, IP, port, protocol and category but drops its DICOM settings.
        if (hasDevice) {
          device.setId(old.getId());
          device.setHostname(old.getHostname());
          device.setHostIp(old.getHostIp());
          device.setPort(old.getPort());
          device.setProtocol(old.getProtocol());
          device.setCategory(old.getCategory());
        }
        // Refills the common part and attaches the part for the new type, casting the device to
        // the class chosen above.
        setDevice(device);
      }
    });
  }

  @Override
  public String getTitleText() {
    return Messages.INSTANCE.DEVICES_EDIT_DEVICE();
  }

  public void resetToLoading() {
    this.loadCompleted = false;
  }

  /**
   * Prepares the popup for one edit session. A null inDevice is replaced below by a new DICOM
   * device. The confirm button's callbacks are defined here so that a successful save can refresh
   * listView. The editor info request is issued last and finishes the setup asynchronously.
   */
  public void loadCompleted(final App app, final BaseDevice inDevice, final DevicesListPresenter.Display listView) {
    this.device = inDevice;
    partCommon.changeDisable(this.addNewDevice);
    // confirm button
    this.confirmButtonParams = new AsyncButtonParams<Set<ToDo>>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
      @Override
      protected boolean validate() {
        return DeviceEditPopupContent.this.validate();
      }

      @Override
      protected void asyncExecution(final AsyncCallback<Set<ToDo>> callback) {
        // The form is read only at submit time, so the device sent holds whatever the fields
        // contain when the user saves, including the AE conflict flag set through the bubble
        // below.
        RPC.GENERAL_SERVICE.persistDevice(DeviceEditPopupContent.this.addNewDevice, DeviceEditPopupContent.this.populateAndGetDevice(), callback);
      }

      @Override
      protected void doSuccess(final Set<ToDo> result) {
        listView.refreshList();
        if (result.contains(ToDo.RECOLLECTDOTCOM)) {
          RPC.GENERAL_SERVICE.handleAutomaticTodos(result, new AsyncCallback<Void>() {

            @Override
            public void onSuccess(final Void result) {

            }

            @Override
            public void onFailure(final Throwable caught) {
              NotificationManager.exception(caught);
            }
          });
        }
        DeviceUtils.handleTodosGUI(result);
      }

      @Override
      protected void handleFailureClose(final Throwable caught) {

        // Do not close notification if it is a ValidationException, otherwise close it
        if (!(caught instanceof ValidationException)) {
          // Keeping the notification open for validation errors lets the user correct the fields
          // that doFailure marks and then save again.
          closeNotification();
        }
      }

      @Override
      protected void doFailure(final Throwable caught) {
        // Maps each validation item from the server to the field it names: that field is focused
        // and an error bubble is anchored to it. Any other exception becomes a general
        // notification.
        if (caught instanceof ValidationException) {
          final ErrorList<DeviceValidationElement> errorList = ((ValidationException) caught).getErrorList();
          for (ValidationItem<DeviceValidationElement> item : errorList.getErrors()) {

            switch (item.getElement()) {
              // Coercion errors assume the attached type part is a DeviceBaseDicomEditorView,
              // because only that class provides the coercion fields and their focus methods.
              case COERCION:
                ((DeviceBaseDicomEditorView) DeviceEditPopupContent.this.getCurrentView()).focusCoercion();
                DeviceUtils.createErrorBubble(item.getMessage(),
                                              ((DeviceBaseDicomEditorView) DeviceEditPopupContent.this.getCurrentView()).getCoercionElement());
                break;
              case COERCIONOUT:
                ((DeviceBaseDicomEditorView) DeviceEditPopupContent.this.getCurrentView()).focusCoercionOut();
                DeviceUtils.createErrorBubble(item.getMessage(),
                                              ((DeviceBaseDicomEditorView) DeviceEditPopupContent.this.getCurrentView()).getCoercionOutElement());
                break;
              // An AE title conflict is raised as a question on the save button rather than as a
              // field error, and confirming it marks the device to ignore the conflict. The save
              // is retried automatically only when this was the sole error; otherwise the flag
              // stays set and the user saves again after fixing the rest.
              case AETITLE:
                final Element confirmButtonElement = asyncCallButton.getElement();
                ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(item.getMessage(), confirmButtonElement, 30, false);
                cbp.start(confirmButtonElement, new ClickHandler() {

                  @Override
                  public void onClick(final ClickEvent event) {
                    ((DicomDevice) DeviceEditPopupContent.this.device).setIgnoreAEConflict();
                    if (errorList.getErrors().size() == 1) {
                      DeviceEditPopupContent.this.confirmButton.click();
                    }
                  }
                });
                break;
              // Device id errors point at the common part, which holds that field for every device
              // type.
              case DEVICEID:
                DeviceEditPopupContent.this.partCommon.focusDeviceId();
                DeviceUtils.createErrorBubble(item.getMessage(), DeviceEditPopupContent.this.partCommon.getDeviceIdEditorElement());
                break;
              default:
            }
          }
        } else {
          NotificationManager.exception(caught);
        }
      }
    };

    // Ensures that setDevice and populateAndGetDevice, which both call device.getType(), never
    // receive null.
    if (device == null) {
      // Default device type Dicom
      device = new DicomDevice(DeviceType.DICOM);
    }

    // Get editor info (categories and statics)
    RPC.GENERAL_SERVICE.getDeviceEditorInfo(new ErrorHandledAsyncCallback<DeviceEditorInfo>() {

      @Override
      public void onSuccess(final DeviceEditorInfo result) {
        // Categories and statics are applied before setDevice, so the device's values are written
        // into editors that already hold the options from the editor info. The window is shown and
        // the save button enabled only after that, so a save cannot start before the editors are
        // filled.
        DeviceEditPopupContent.this.setDeviceCategories(result.getCategories());

        // set statics for the editors
        DeviceEditPopupContent.this.setStatics(result);

        // set device
        DeviceEditPopupContent.this.setDevice(DeviceEditPopupContent.this.device);
        // show window
        DeviceEditPopupContent.this.callbackSuccess(true);

        // enable confirm button
        DeviceEditPopupContent.this.confirmButton.setEnabled(true);
      }
    });
  }

  /**
   * sets the possible categories in the common editor
   *
   * @param categories
   */
  public void setDeviceCategories(final List<Category> categories) {
    partCommon.setDeviceCategories(categories);
  }

  /**
   * Replaces the currently shown device type part by the given one (may be null)
   */
  private void changePart(final Widget part) {
    // Removing before adding keeps at most one type part attached. Passing null just detaches the
    // current part.
    if (null != currentView) {
      remove(currentView);
    }
    currentView = part;
    if (null != currentView) {
      add(currentView);
    }
  }

  /**
   * Sets the device and refreshes the widgets for all parts by the given devices values
   *
   */
  public void setDevice(final BaseDevice device) {
    // The common part is filled for every type, then the switch fills and attaches the matching
    // type part. Each cast relies on the type-to-class pairing made when the device was created,
    // such as DicomDevice for the seven DICOM-family types. UNKNOWN detaches any type part, while
    // an unlisted type leaves the previous part attached.
    this.device = device;
    partCommon.setByDevice(device);

    switch (device.getType()) {
      case DICOM:
        partDicom.setByDevice((DicomDevice) device);
        changePart(partDicom);
        break;
      case BACKUP_SOURCE:
        partBackupSource.setByDevice((DicomDevice) device);
        changePart(partBackupSource);
        break;
      case BACKUP_TARGET:
        partBackupTarget.setByDevice((DicomDevice) device);
        changePart(partBackupTarget);
        break;
      case MEDIA_CREATOR:
        partMediaCreator.setByDevice((DicomDevice) device);
        changePart(partMediaCreator);
        break;
      case MEDIA_PACS:
        partMediaPacs.setByDevice((DicomDevice) device);
        changePart(partMediaPacs);
        break;
      case CHILD:
        partChild.setByDevice((DicomDevice) device);
        changePart(partChild);
        break;
      case PARENT:
        partParent.setByDevice((DicomDevice) device);
        changePart(partParent);
        break;
      case WEB_SERVICE:
        partWebservice.setByDevice((WebserviceDevice) device);
        changePart(partWebservice);
        break;
      case VIEWER:
        partViewer.setByDevice((ViewerDevice) device);
        changePart(partViewer);
        break;
      case ORIGIN:
        partOrigin.setByDevice((OriginDevice) device);
        changePart(partOrigin);
        break;
      case REPLICA:
        partReplica.setByDevice((ReplicaDevice) device);
        changePart(partReplica);
        break;
      case CLOUD:
        partCloud.setByDevice((CloudDevice) device);
        changePart(partCloud);
        break;
      case GCP_DICOM_STORE:
        partGcpDicomStore.setByDevice((GcpDicomStoreDevice) device);
        changePart(partGcpDicomStore);
        break;
      case GCP_STORAGE_BUCKET:
        partGcpStorageBucket.setByDevice((GcpStorageBucketDevice) device);
        changePart(partGcpStorageBucket);
        break;
      case UNKNOWN:
        changePart(null);
        break;
      default:
        break;
    }
  }

  /**
   * Sets static values (mostly selections) for the editors
   *
   * @param dei
   *        the values for set
   */
  public void setStatics(final DeviceEditorInfo dei) {
    // Every part except the viewer part receives the editor info, not just the attached one, so a
    // later type switch finds its part already holding its options.
    partCommon.setStatics(dei);
    partDicom.setStatics(dei);
    partChild.setStatics(dei);
    partParent.setStatics(dei);
    partBackupSource.setStatics(dei);
    partBackupTarget.setStatics(dei);
    partWebservice.setStatics(dei);
    partMediaCreator.setStatics(dei);
    partMediaPacs.setStatics(dei);
    partOrigin.setStatics(dei);
    partReplica.setStatics(dei);
    partCloud.setStatics(dei);
    partGcpDicomStore.setStatics(dei);
    partGcpStorageBucket.setStatics(dei);
    // ViewerEditor has no specialties
  }

  /**
   * @return the base device, which was set through the
   *         "setDevice" method! All edits to that object are retained!
   */
  public BaseDevice getOldDevice() {
    // Returns the live field, not a copy, so after populateAndGetDevice it already carries the
    // form values.
    return device;
  }

  /**
   * @return the current device, filled by the fields settings of the common and the type specific editor
   */
  public BaseDevice populateAndGetDevice() {
    // Writes into the existing device object and returns that same instance: common fields first,
    // then the fields of the part matching its type. An unlisted type receives only the common
    // fields.
    partCommon.populateDevice(device);
    switch (device.getType()) {
      case DICOM:
        partDicom.populateDevice((DicomDevice) device);
        break;
      case BACKUP_SOURCE:
        partBackupSource.populateDevice((DicomDevice) device);
        break;
      case BACKUP_TARGET:
        partBackupTarget.populateDevice((DicomDevice) device);
        break;
      case MEDIA_CREATOR:
        partMediaCreator.populateDevice((DicomDevice) device);
        break;
      case MEDIA_PACS:
        partMediaPacs.populateDevice((DicomDevice) device);
        break;
      case CHILD:
        partChild.populateDevice((DicomDevice) device);
        break;
      case PARENT:
        partParent.populateDevice((DicomDevice) device);
        break;
      case WEB_SERVICE:
        partWebservice.populateDevice((WebserviceDevice) device);
        break;
      case VIEWER:
        partViewer.populateDevice((ViewerDevice) device);
        break;
      case ORIGIN:
        partOrigin.populateDevice((OriginDevice) device);
        break;
      case REPLICA:
        partReplica.populateDevice((ReplicaDevice) device);
        break;
      case CLOUD:
        partCloud.populateDevice((CloudDevice) device);
        break;
      case GCP_DICOM_STORE:
        partGcpDicomStore.populateDevice((GcpDicomStoreDevice) device);
        break;
      case GCP_STORAGE_BUCKET:
        partGcpStorageBucket.populateDevice((GcpStorageBucketDevice) device);
        break;
      default:
        break;
    }
    return device;

  }

  /**
   * @return all editors are valid or not
   */
  public boolean validate() {
    // Using &= rather than && means the type part's validate still runs after the common part
    // fails, so both parts check their fields. For example, false from the common part and true
    // from the DICOM part yields false. An unlisted type is judged by the common part alone.
    Boolean valid = partCommon.validate();

    switch (device.getType()) {
      case DICOM:
        valid &= partDicom.validate();
        break;
      case BACKUP_SOURCE:
        valid &= partBackupSource.validate();
        break;
      case BACKUP_TARGET:
        valid &= partBackupTarget.validate();
        break;
      case MEDIA_CREATOR:
        valid &= partMediaCreator.validate();
        break;
      case MEDIA_PACS:
        valid &= partMediaPacs.validate();
        break;
      case CHILD:
        valid &= partChild.validate();
        break;
      case PARENT:
        valid &= partParent.validate();
        break;
      case WEB_SERVICE:
        valid &= partWebservice.validate();
        break;
      case VIEWER:
        valid &= partViewer.validate();
        break;
      case ORIGIN:
        valid &= partOrigin.validate();
        break;
      case REPLICA:
        valid &= partReplica.validate();
        break;
      case CLOUD:
        valid &= partCloud.validate();
        break;
      case GCP_DICOM_STORE:
        valid &= partGcpDicomStore.validate();
        break;
      case GCP_STORAGE_BUCKET:
        valid &= partGcpStorageBucket.validate();
        break;
      default:
        break;
    }

    return valid;
  }

  /**
   * @return the current view device type widget
   */
  public Widget getCurrentView() {
    return currentView;
  }

  /**
   * @return true when the popup is used to create a new device (and not edit an existing one)
   */
  public boolean isAddNewDevice() {
    return addNewDevice;
  }

  /**
   * sets the create flag (see isAddNewDevice)
   *
   * @param addNewDevice
   *        true when popup is used for creation
   */
  public void setAddNewDevice(final boolean addNewDevice) {
    this.addNewDevice = addNewDevice;
  }

}
