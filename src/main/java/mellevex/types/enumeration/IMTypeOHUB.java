/*
 * Lists this device's hubs as enum values, but only on a database-only device. A blank " " entry
 * is added, then the list is sorted. A non-database-only device, a null hub list or any Throwable
 * gives an empty array.
 */
package mellevex.types.enumeration;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;

import java.util.Arrays;
import java.util.List;

public class IMTypeOHUB extends IMTypeEnum {

  public IMTypeOHUB(){
  }

  @Override
  public String[] enumValues() {
    try {
      DotcomDevice selfDevice = DotcomConfig.selfDevice();
      if (!selfDevice.isDbOnly()) return new String[]{};
      List<String> hubs = DotcomConfig.getConfig().getHubs(selfDevice.getId(), selfDevice.getId());
      if (hubs == null) return new String[]{};
      hubs.add(" ");
      String[] hubsA = hubs.toArray(new String[hubs.size()]);
      // Space sorts before letters and digits, so the blank entry comes first.
      Arrays.sort(hubsA);
      return hubsA;
    } catch (Throwable e) {
      return new String[]{};
    }
  }
}
