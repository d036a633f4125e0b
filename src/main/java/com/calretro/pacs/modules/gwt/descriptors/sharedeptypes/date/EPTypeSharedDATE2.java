/*
 * A serializable date-time type whose second constructor copies the date and time types of another
 * instance.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

public class EPTypeSharedDATE2 extends EPTypeSharedDA_TM {
    private static final long serialVersionUID = 1L;

    public EPTypeSharedDATE2() {
    }

    public EPTypeSharedDATE2(EPTypeSharedDA_TM dateTimeType) {
        super(dateTimeType.getDateType(), dateTimeType.getTimeType());
    }
}
