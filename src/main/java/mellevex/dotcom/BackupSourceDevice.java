/*
 * Backup source device: an EradDevice written under the tag "SourceDevice", which
 * DCSerializableObject maps back to this class. It can be built from its RMI form and converted
 * back by copying the id and then the common device info through addCommonInfoTo.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiBackupSourceDevice;

/**
 * BackupSourceDevice object (RMI related)
 * 
 */
public class BackupSourceDevice extends EradDevice {
    public BackupSourceDevice() {
        super();
    }
    
    public BackupSourceDevice(String id) {
        super(id);
    }
    
    BackupSourceDevice(RmiBackupSourceDevice rmiDevice) {
        super(rmiDevice);
    }
    
    @Override
    String getTagName() {
        return "SourceDevice";
    }
    
    @Override
    public RmiBackupSourceDevice toRmiDevice() {
        RmiBackupSourceDevice result = new RmiBackupSourceDevice(this.m_id);
        this.addCommonInfoTo(result);
        return result;
    }
}
