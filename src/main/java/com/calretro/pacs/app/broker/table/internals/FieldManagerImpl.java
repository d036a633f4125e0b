/*
 * Base field manager that leaves header names and the display, input and processing of filters and
 * table lookups to subclasses. It supplies defaults: every field is sortable and filterable, the
 * default sort is "A", and missing content is displayed as an HTML non-breaking space. isEnum
 * decides whether an element and VR pair maps to an enumerated IMType.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeEnum;

import java.util.Map;
import java.util.Properties;

public abstract class FieldManagerImpl implements FieldManager {
    public abstract String displayText(Session is, String fieldContent, String fieldName, Result result, Properties extraParameters);
    public abstract String displayText(Session is, String []fieldContent, String fieldName, Result result, Properties extraParameters);

    public abstract String displayProcessable(String fieldContent, String fieldName);
    
    /**
     * Null or empty content becomes "&nbsp;"; any other content is returned unchanged.
     */
    public String display(String fieldContent, String fieldName, Result result, Properties extraParameters,User user){
        if (fieldContent == null ||"".equals(fieldContent)) return "&nbsp;";
        return fieldContent;
    }
    /**
     * Joins non-null values with "; " and drops the leading separator. For example, {"a", null,
     * "b"} builds "; a; b" and returns "a; b". An empty or all-null array gives "&nbsp;", but {""}
     * returns "" because "; " was still added.
     */
    public String display(String[] fieldContent, String fieldName, Result result,Properties extraParameters, User user){
        if (fieldContent == null) return "&nbsp;";
        String newFieldContent = "";
        for (int i = 0; i < fieldContent.length; ++i) {
            if (fieldContent[i] != null) {
                newFieldContent += "; " + fieldContent[i];
            }
        }
        if ("".equals(newFieldContent)) return "&nbsp;";
        return newFieldContent.substring(2);
    }
    
    public boolean isSortable(String fieldName){
        return true;
    }
    
    public boolean isFilterable(String fieldName){
        return true;
    }
    
    public abstract String getHeaderName(String fieldName);
    
    public abstract String displayFilter(Session sess, String filter, String fieldName);
    
    public String getDefSort(String fieldName){
        return "A";
    }

    public abstract String[] getTableNames();
    
    public abstract String getTableName();
    
    public abstract String getTableName(String fieldName);

    public abstract String inputFilter(Session sess, String filter, String type, Properties filterProps, String patId, String tableName)throws IMException;
    
    public abstract String processFilter(String filter, Map<String, String[]> filterProps);

    public abstract boolean isInTable(String column, 
            String table);
    
    /**
     * True only when IMType resolves the element and VR to an IMTypeEnum.
     */
    public static boolean isEnum(String element, String vr) {
        IMType type = IMType.getTypeFor(element, vr);
        return type instanceof IMTypeEnum;
    }
}
