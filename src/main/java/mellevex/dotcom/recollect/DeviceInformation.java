/*
 * Package-private holder that pairs a device ID with its Dotcom result and device object. All
 * three are set in the constructor and exposed only through getters.
 */
package mellevex.dotcom.recollect;

import com.calretro.rmisubstitute.param.dotcom.DotcomResult;
import com.calretro.rmisubstitute.param.dotcom.RmiDotcomDevice;

class DeviceInformation {
    private String deviceId;
    private DotcomResult result;
    private RmiDotcomDevice device;

    DeviceInformation(String id, DotcomResult result, RmiDotcomDevice device) {
        this.deviceId = id;
        this.result = result;
        this.device = device;
    }

    String getDeviceId() {
        return deviceId;
    }

    DotcomResult getResult() {
        return result;
    }

    RmiDotcomDevice getDevice() {
        return device;
    }
}
