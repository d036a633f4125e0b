/*
 * Quick-search type that offers seven search fields and sends MODY and STAT to special filter
 * builders, with every other field handled by the parent's filter logic.
 */
package mellevex.types.quicksearch;

import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.util.Helper;

public class IMTypeQSRC extends IMTypeqs {
  public IMTypeQSRC() {}

  public String[] getQsFields() {
    return new String[] {"DATE", "PANM", "NIMG", "MODY", "PAID", "STAT", "ACCN"};
  }

  protected String getFilterForField(String param, String field) {
    Helper.DEBUG("PUF:" + param + "|" + field);
    // MODY builds its enum filter from the type registered under MODA, not from its own column.
    if ("MODY".equals(field)) {
      return processIntoEnumFilter((IMTypeEnum )IMType.getTypeForColid("MODA"), param);
    }
    if ("STAT".equals(field))
      return processIntoSTATFilter(param);
     return super.getFilterForField(param, field);
  }
}
