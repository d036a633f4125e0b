package com.calretro.pacs.modules.gwt.exception.validation;

import java.io.Serializable;

/**
 * Interface for the element that is added to the validation error list.
 */
public interface ValidationElement extends Serializable {
}
