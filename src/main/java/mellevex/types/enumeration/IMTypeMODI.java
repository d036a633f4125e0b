/*
 * Modality type whose strictness always follows the MODA column setting.
 */
package mellevex.types.enumeration;

public class IMTypeMODI extends IMTypeMODA {

  public IMTypeMODI() {
  }

  @Override
  public boolean isStrictEnum(String colid){
    return isStrictEnum("MODA", true);
  }
}
