package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.io.Serializable;

/**
 * Base of the data each widget of the action configuration popup edits.
 */
public class BaseActionData implements Serializable {
    private static final long serialVersionUID = 1L;
}
