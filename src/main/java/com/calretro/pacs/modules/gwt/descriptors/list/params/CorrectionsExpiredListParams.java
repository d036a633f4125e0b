/*
 * Corrections list bound to the expired type. Its settings, layout and id column all come from
 * CorrectionsListParams, and the copy constructor adds nothing.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class CorrectionsExpiredListParams extends CorrectionsListParams implements Serializable{

    private static final long serialVersionUID = 1L;


    public CorrectionsExpiredListParams() {
        super(ListType.CORRECTIONS_EXPIRED);
	}

	public CorrectionsExpiredListParams(CorrectionsExpiredListParams listParams) {
		super(listParams);
	}	
}
