/*
 * Describes the columns of the report-deletion table: a static map, built once, gives each column
 * id a descriptor, and every instance shares it. No column can be sorted or filtered, and all
 * columns resolve to one table. When rendering, the type column holds a message resource key and
 * is turned into localized text, while other non-empty values go to the inherited renderer.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.reportdelete;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.FieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.SimpleFieldDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

/**
 * This class defines a field manager for a {@link DeleteReportsResult} instance.
 * Its fields can be neither sorted nor filtered.
 */
public class DeleteReportsFM extends IMFieldManagerImpl {
  /**
   * Sole table name, also placed in the table set handed to each descriptor built below.
   */
  static final String TABLE_NAME = "ReportsToDelete";
  static final Hashtable<String,FieldDescriptor> DESCRIPTORS;
  /**
   * Column ids this instance exposes; the constructor stores the caller's array itself.
   */
  String[] fields;
  
  @Override
  public String[] getFields() {
    return fields;
  }
  
  @Override
  public String getTableName(String field) {
    // Every field gets the same first table name, whatever field is asked for.
    return m_tableNames[0];
  };
  
  @Override
  public boolean isSortable(String field) {
    return false;
  }
  
  @Override
  public boolean isFilterable(String field) {
    return 	false;
  }

  @Override
  public String displayText(Session session, String value, String field,
      Result result, Properties extraProperties) {
    // Null and empty values render as an empty string before any lookup or delegation.
    if (value == null || value.isEmpty())
      return "";
    // Type values are resource keys such as GENERIC_REPORT, so they are localized rather than
    // shown raw.
    if (Field.TYPE.getColid().equals(field))
      return displayType(value);
    return super.displayText(session, value, field, result, extraProperties);
  }
  
  String displayType(String typeResource) {
    try {
      // Falls back to the raw key both when no message is found and when the lookup throws, so a
      // missing resource shows the key instead of failing.
      String localName = LocalizedMessage.getSimpleMessage(typeResource);
      if (localName == null)
        return typeResource;
      return localName;
    }
    catch(Exception e) {
      return typeResource;
    }
  }
  
  /**
   * Build a new field manager with the specified set of fields.
   * @param fields Fields available for this field manager.	
   */
  public DeleteReportsFM(String[] fields) {
    super(new String[] {TABLE_NAME});
    m_filterMode = -10;
    // Instances share the static descriptor map rather than building their own.
    m_fieldDescriptors = DESCRIPTORS;
    this.fields = fields;

  }

  static {
    Set<String> tables = new HashSet<String>();
    tables.add(TABLE_NAME);
    DESCRIPTORS = new Hashtable<String,FieldDescriptor>();
    
    // The ID column gets its own database descriptor, while most other columns reuse the base
    // manager's descriptor for the same column id.
    DESCRIPTORS.put(Field.ID.getColid(), new DBFieldDescriptor(Field.ID.getColid(),"","CHAR"
        ,"ID","SH","","","","",tables,"16",0));
    DESCRIPTORS.put(Field.TYPE.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.TYPE.getColid()));
    DESCRIPTORS.put(Field.DATE.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.DATE.getColid()));
    DESCRIPTORS.put(Field.STATUS.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.STATUS.getColid()));
    DESCRIPTORS.put(Field.AUTHOR.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.AUTHOR.getColid()));
    DESCRIPTORS.put(Field.APPROVEDT.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.APPROVEDT.getColid()));
    DESCRIPTORS.put(Field.APPROVER.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.APPROVER.getColid()));
    DESCRIPTORS.put(Field.KEY_IMAGES.getColid(), IMBaseFieldManagerImpl.staticGetDescriptor(Field.KEY_IMAGES.getColid()));
    // The dictation flag and the external title get simple descriptors with their own message keys
    // and default labels.
    DESCRIPTORS.put(Field.HAS_DICTATION.getColid(), new SimpleFieldDescriptor(Field.HAS_DICTATION.getColid(),"yn"
        , "DELETE_REPORTS_FLD_HAS_DICTATION", "Has Dictation", tables) );
    DESCRIPTORS.put(Field.EXT_TITLE.getColid(), new SimpleFieldDescriptor(Field.EXT_TITLE.getColid(),"LO"
        , "DELETE_REPORTS_FLD_EXTERNAL_TITLE", "External Report Title", tables) );
  }
}
