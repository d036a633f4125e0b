/*
 * Backup source kind of device. Its copy constructor shares every collection and settings object
 * with the device it is built from.
 */
package com.calretro.rmisubstitute.param.dotcom;

public class RmiBackupSourceDevice extends RmiEradDevice
{

  private static final long serialVersionUID = 1L;

  public RmiBackupSourceDevice() {
    super();
  }

  public RmiBackupSourceDevice(String id) {
    super(id);
  }

  public RmiBackupSourceDevice(RmiEradDevice orig) {
    super(orig);
  }

}
