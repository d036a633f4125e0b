/*
 * Wraps an enum constant with a display name and an optional message resource key so constants can
 * be shown and sorted by label. The display name starts as the constant's name, and the key is
 * read from the constant only when it implements LocalizableEnum.
 */
package com.calretro.pacs.modules.gwt.descriptors.localization;

import java.io.Serializable;

public class EnumDescriptor<E extends Enum<E>> implements Serializable, Comparable<EnumDescriptor<?>> {
	private static final long serialVersionUID = 1L;
	
	E enumValue;
	String messageResource;
	String displayName;
	
	public EnumDescriptor() {}
	
	@SuppressWarnings("unchecked")
	public EnumDescriptor(E enumValue) {
		this.enumValue = enumValue;
		this.displayName = enumValue.name();
		
		// Enums that do not implement LocalizableEnum get a null resource key.
		if (enumValue instanceof LocalizableEnum) {
			messageResource = ((LocalizableEnum)enumValue).getMessageResource();
		}	
		else {
			messageResource = null;
		}
	}
	
	public String getMessageResource() {
		return messageResource;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public E getEnumValue() {
		return enumValue;
	}


	/**
	 * Orders by display name only, case-sensitively, so a later setDisplayName call changes the
	 * sort position; both display names must be non-null, which is not the case after the
	 * no-argument constructor.
	 */
	@Override
	public int compareTo(EnumDescriptor<?> o) {
		return displayName.compareTo(o.displayName);
	}
}
