/*
 * Backup target device, stored under the tag "BackupDevice", which DCSerializableObject maps back
 * to this class. toRmiDevice builds the RMI object from the id and then adds the common EradDevice
 * info.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiBackupTargetDevice;

public class BackupTargetDevice extends EradDevice {
    public BackupTargetDevice() {
        super();
    }

    public BackupTargetDevice(String id) {
        super(id);
    }

    BackupTargetDevice(RmiBackupTargetDevice rmiDevice) {
        super(rmiDevice);
    }

    @Override
    String getTagName() {
        return "BackupDevice";
    }

    @Override
    public RmiBackupTargetDevice toRmiDevice() {
        RmiBackupTargetDevice result = new RmiBackupTargetDevice(this.m_id);
        this.addCommonInfoTo(result);
        return result;
    }
}
