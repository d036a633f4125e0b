/*
 * Empty marker interface implemented by every settings button parameter class.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

public interface ButtonParamInterface {

}
