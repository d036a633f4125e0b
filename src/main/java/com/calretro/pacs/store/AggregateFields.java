/*
 * Holds public mutable aggregate values; NUMOFATT starts at -1 and MODALITY at an empty string,
 * while the others start at zero or null.
 */
package com.calretro.pacs.store;

public class AggregateFields {

    public long SUMSIZE = 0;
    public int NUMOFOBJ = 0;
    public int NUMOFIMG = 0;
    public int NUMOFSER = 0;
    public String MINSOPIUID = null;
    public String MODALITY = "";
    public int NUMOFATT = -1;
    public String THERAD = null;
    public String ETAG = null;
    public String CHANGED = null;

}
