/*
 * Backup target kind of device that adds nothing to the base. Building it from another device
 * reuses that device's collections rather than copying them.
 */
package com.calretro.rmisubstitute.param.dotcom;

public class RmiBackupTargetDevice extends RmiEradDevice
{

  private static final long serialVersionUID = 1L;

  public RmiBackupTargetDevice() {
    super();
  }

  public RmiBackupTargetDevice(String id) {
    super(id);
  }

  public RmiBackupTargetDevice(RmiEradDevice orig) {
    super(orig);
  }

}
