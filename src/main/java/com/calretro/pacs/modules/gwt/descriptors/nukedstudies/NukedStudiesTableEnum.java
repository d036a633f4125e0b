/*
 * Two tables a nuked-studies column can belong to, each mapped to a fixed table-name string.
 * NukedStudiesEnum uses ACTION_TABLE for NSDL and MAIN_TABLE for every other column.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

/**
 * Table used by nuked studies
 */
public enum NukedStudiesTableEnum {

    MAIN_TABLE("NUKEDSTUDIES"),
    ACTION_TABLE("TABLENAME_NUKEDSTUDIES_BUTTONS"),
    ;

    private String tableName;

    private NukedStudiesTableEnum(final String  tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
