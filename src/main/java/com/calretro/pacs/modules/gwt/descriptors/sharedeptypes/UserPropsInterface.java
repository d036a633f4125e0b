/*
 * Supplies user property values for "$$name$$" macros; one name may have several values.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

public interface UserPropsInterface {

    boolean isUserProp(String name);

    String[] getUserPropVals(String name);

}
