package com.calretro.pacs.wormhole.mounts;

/**
 * One mount to check per entry. Device and originalMount are used only in error messages, and the
 * path comes from localMount.
 */
public class ValidatorParam {
  String device;          // remote device
  String originalMount;   // original mount path
  RemoteMountPoint localMount;  // locally configured mount name
  String testFile;        // test file to use for validation (every mount for
                          // a device needs to contain this file in its tmp directory)
  public ValidatorParam(String device, String originalMount, RemoteMountPoint localMount, String testFile) {
    this.device = device;
    this.originalMount = originalMount;
    this.localMount = localMount;
    this.testFile = testFile;
  }
}
