package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSelect;
import mellevex.types.IMType;

/**
*
* This class represents a very abstract Enum-Type. To actually use this,
* there must be a subclass for a specific enum type. This subclass
* must implement enumValues, which returns all possible values for the
* enum type. Optionally, the method isStrictEnum(String colid) can be
* specified, to dicatate that here a select box must be idsplayed, and
* search grouping is not possible. By default, all enum types ARE strict
* enum types.
*
*/

public class IMTypeEnum
  extends IMType {

  public IMTypeEnum() {
    super();
  }

  public IMFilter getFilter(int filterMode) {
    return new IMFilterSelect(filterMode);
  }

  /**
   * Subclasses must override this; the base version always throws.
   */
  public String[] enumValues() {
    // subclasses must override this
    throw new RuntimeException("Who the HELL called this???");
  }

  public String[] enumValues(IMBaseFieldManager fm) {
    return enumValues();
  }

  public String getDefaultValue() {
    return null;
  }

  /**
   * if a html select box must be created for this type
   *
   */
  public boolean isStrictEnum(String colid) {
    // Defaults to strict, meaning a select box, unless the field configuration says otherwise.
    return isStrictEnum(colid, true);
  }

  protected boolean isStrictEnum(String colid, boolean defVal) {
    // Only the exact string "true" counts as strict, so any other configured value turns
    // strictness off.
    return "true".equals(IMType.getFieldConfProperty(colid, IMType.ISSTRICTENUM, "" +
                                                     defVal));
  }

  /**
   * Focus goes to the "qs_" search input element.
   */
  public String getInputFocusID(String name) {
    return "qs_" + name;
  }
}
