/*
 * Lets an enum constant supply the message resource key that EnumDescriptor records for it.
 */
package com.calretro.pacs.modules.gwt.descriptors.localization;

public interface LocalizableEnum {
	String getMessageResource();
}
