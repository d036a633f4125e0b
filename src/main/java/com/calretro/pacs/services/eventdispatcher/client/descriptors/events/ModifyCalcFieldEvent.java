/*
 * Builds audit events for edits to calculated fields, field labels, DICOM fields and the table
 * prefix. Each public static factory passes the shared identity values and a column id to the
 * protected constructor, then sets a one-line message that starts with the acting user's id. The
 * column id is kept in a field and added to the map that getParams extends.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyCalcFieldEvent extends LogToFileEvent{
        
    private static final long serialVersionUID = 1L;
    
    /**
     * Id of the affected column; null for table-prefix events and for instances made by the
     * no-argument constructor.
     */
    protected String colId;
    
    public ModifyCalcFieldEvent() {
        
    }
        
    /**
     * Passes the identity values to the parent and keeps colId here, because the parent does not
     * receive it.
     */
    protected ModifyCalcFieldEvent(String ident, EventType type, String userId, String sessionId, String colId) {
        super(ident, type, userId, sessionId);
        this.colId=colId;
    }
    
    public static ModifyCalcFieldEvent createAddFieldEvent(String ident, String userId, String sessionId, String colId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.ADD_CALC_FIELD, userId, sessionId,colId);
        // With userId "admin" and colId "c7" the message reads "admin added calculated field: c7";
        // a null userId or colId is printed as the text null.
        event.setInformation(userId + " added calculated field: " + colId);       
        return event;        
    }   
    
    public static ModifyCalcFieldEvent createModifyFieldEvent(String ident, String userId, String sessionId, String colId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_CALC_FIELD, userId, sessionId,colId);
        event.setInformation(userId + " modified calculated field: " + colId);       
        return event;        
    }  
    
    public static ModifyCalcFieldEvent createDeleteFieldEvent(String ident, String userId, String sessionId, String colId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.DELETE_CALC_FIELD, userId, sessionId,colId);
        event.setInformation(userId + " deleted calculated field: " + colId);       
        return event;        
    }  
    
    public static ModifyCalcFieldEvent createModifyLabelEvent(String ident, String userId, String sessionId, String colId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_FIELD_LABEL, userId, sessionId,colId);
        event.setInformation(userId + " changed field label: " + colId);       
        return event;        
    }   
    
    public static ModifyCalcFieldEvent createModifyDicomEvent(String ident, String userId, String sessionId, String colId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_DICOM_FIELD, userId, sessionId,colId);
        event.setInformation(userId + " edited dicom field: " + colId);       
        return event;        
    }
    
    /**
     * Has no column id and passes null, so getColId returns null and the entry getParams adds
     * holds null.
     */
    public static ModifyCalcFieldEvent createModifyTablePrefixEvent(String ident, String userId, String sessionId){
        ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_TABLE_PREFIX, userId, sessionId,null);
        event.setInformation(userId + " edited table prefix");       
        return event;        
    }   
    
    @Override
    public Map<String, String> getParams() {
        // Extends the parent's map with one entry, and all six event types use the same key,
        // including label, DICOM and table-prefix edits.
        Map<String, String> ret = super.getParams();
        ret.put("Modified calc field id",colId);       
        return ret;
    }   

    public String getColId() {
        return colId;
    }
}
