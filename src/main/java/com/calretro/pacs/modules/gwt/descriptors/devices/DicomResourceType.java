/*
 * Lists the resource kinds a DICOM device keeps connection counts for, with getTitle giving each a
 * localized label from Messages.INSTANCE.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

public enum DicomResourceType {
  RESOURCE_NO,
  RESOURCE_DICOM,
  RESOURCE_HTTP,
  RESOURCE_REG,
  RESOURCE_DBREG;

  public String getTitle() {
    switch (this) {
      case RESOURCE_NO:
        return Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS();

      case RESOURCE_DICOM:
        return Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM();

      case RESOURCE_HTTP:
        return Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP();

      case RESOURCE_REG:
        return Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG();

      case RESOURCE_DBREG:
        return Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG();

    }
    // Java needs a return after a switch statement on an enum; every constant returns above, so
    // this is reached only by a constant added without a case.
    return "unknown";
  }

}
