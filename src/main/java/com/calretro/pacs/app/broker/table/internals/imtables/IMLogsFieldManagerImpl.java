/*
 * Field manager for the "Logs" table. Its field list and descriptors are fixed in code, not taken
 * from the field tables. A static block fills LOGSFIELDDESCRIPTORS with one DBFieldDescriptor for
 * each of the 18 ids in m_fid. Every descriptor uses "CHAR", "64", 0 and the same one-element
 * table set, and they differ only in id, label and a short type code. The constructor still runs
 * the parent's initialization with the FIELDSTBL and TYPESTBL environment tables. It then swaps in
 * the static descriptor map and sets filter mode 0. Every field is sortable and filterable, and
 * every field maps to the single table given to the parent.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.FieldDescriptor;
import com.calretro.pacs.common.interfaces.table.IMLogsFieldManager;

import mellevex.imsession.IMEnvBase;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class IMLogsFieldManagerImpl extends IMFieldManagerImpl
  implements IMLogsFieldManager
{
  /**
   * getFields returns this array itself, so its order is the column order callers see. Each id
   * here has exactly one entry in LOGSFIELDDESCRIPTORS below.
   */
  static final String[] m_fid =
  { "TaskID", "TaskDT", "Prog", "TTYP", "TLVL", "ACTN",
    "USID", "FNAM", "SYUI", "PANM", "MODA", "Host", "OSIZ", "Partial",
    "Changes", "Message", "LogServer", "LocalTime" };

  /**
   * Shared by every instance; the constructor points m_fieldDescriptors at this same map, not at a
   * copy.
   */
  static final Hashtable<String, FieldDescriptor> LOGSFIELDDESCRIPTORS =
    new Hashtable<String, FieldDescriptor>();

  static {
      // One set object is passed to all 18 descriptors, so each reports "Logs" as its only table.
      Set<String> tables = new HashSet<String>();
      tables.add("Logs");

      // Task id: plain text with type code "LO". Like every entry, the key equals the descriptor's
      // first argument.
      LOGSFIELDDESCRIPTORS.put("TaskID", new DBFieldDescriptor("TaskID",
                                                               "", "CHAR",
                                                               "Task ID",
                                                               "LO", "",
                                                               "", "", "",
                                                               tables, "64",
                                                               0));
        // Log date: the only entries with code "DA_TM" are this one and LocalTime; every other
        // entry uses a text-like code.
        LOGSFIELDDESCRIPTORS.put("TaskDT", new DBFieldDescriptor("TaskDT",
                                                                 "", "CHAR",
                                                                 "Log Date",
                                                                 "DA_TM",
                                                                 "", "", "",
                                                                 "", tables,
                                                                 "64", 0));
        // Program name, code "LO".
        LOGSFIELDDESCRIPTORS.put("Prog", new DBFieldDescriptor("Prog",
                                                               "", "CHAR",
                                                               "Program",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Task type, code "LO".
        LOGSFIELDDESCRIPTORS.put("TTYP", new DBFieldDescriptor("TTYP", "",
                                                               "CHAR",
                                                               "Task type",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Task level, code "LO".
        LOGSFIELDDESCRIPTORS.put("TLVL", new DBFieldDescriptor("TLVL", "",
                                                               "CHAR",
                                                               "Task level",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Action, code "LO".
        LOGSFIELDDESCRIPTORS.put("ACTN", new DBFieldDescriptor("ACTN", "",
                                                               "CHAR",
                                                               "Action",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Initiating user, the only entry with the lower-case code "ui".
        LOGSFIELDDESCRIPTORS.put("USID", new DBFieldDescriptor("USID", "",
                                                               "CHAR",
                                                               "Initiating user",
                                                               "ui", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Filename, code "LO".
        LOGSFIELDDESCRIPTORS.put("FNAM", new DBFieldDescriptor("FNAM", "",
                                                               "CHAR",
                                                               "Filename",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Study, code "LO".
        LOGSFIELDDESCRIPTORS.put("SYUI", new DBFieldDescriptor("SYUI", "",
                                                               "CHAR",
                                                               "Study",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Patient name, the only entry with code "PN".
        LOGSFIELDDESCRIPTORS.put("PANM", new DBFieldDescriptor("PANM", "",
                                                                "CHAR",
                                                                "Patient Name",
                                                                "PN", "", "",
                                                                "", "",
                                                                tables, "64",
                                                                0));
        // Modality, the only entry with code "CS".
        LOGSFIELDDESCRIPTORS.put("MODA", new DBFieldDescriptor("MODA", "",
                                                               "CHAR",
                                                               "Modality",
                                                               "CS", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Peer device, code "LO".
        LOGSFIELDDESCRIPTORS.put("Host", new DBFieldDescriptor("Host", "",
                                                               "CHAR",
                                                               "Peer device",
                                                               "LO", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Object size, code "US", but still declared with database type "CHAR" like the text
        // fields.
        LOGSFIELDDESCRIPTORS.put("OSIZ", new DBFieldDescriptor("OSIZ", "",
                                                               "CHAR",
                                                               "Object Size",
                                                               "US", "", "",
                                                               "", "",
                                                               tables, "64",
                                                               0));
        // Partial rules, code "LO".
        LOGSFIELDDESCRIPTORS.put("Partial", new DBFieldDescriptor("Partial",
                                                                  "", "CHAR",
                                                                  "Partial Rules",
                                                                  "LO", "",
                                                                  "", "",
                                                                  "", tables,
                                                                  "64", 0));
        // Changed value, code "LO".
        LOGSFIELDDESCRIPTORS.put("Changes", new DBFieldDescriptor("Changes",
                                                                  "", "CHAR",
                                                                  "Changed value",
                                                                  "LO", "",
                                                                  "", "",
                                                                  "", tables,
                                                                  "64", 0));
      // Free-text message, code "LO".
      LOGSFIELDDESCRIPTORS.put("Message", new DBFieldDescriptor("Message",
                                                                "", "CHAR",
                                                                "Message", "LO",
                                                                "", "", "", "",
                                                                tables, "64", 0));
      // Logging server, code "LO".
      LOGSFIELDDESCRIPTORS.put("LogServer", new DBFieldDescriptor("LogServer",
                                                                  "", "CHAR",
                                                                  "Logging Server",
                                                                  "LO", "", "",
                                                                  "", "",
                                                                  tables, "64",
                                                                  0));
      // Local log time, code "DA_TM", the second date-time entry next to TaskDT.
      LOGSFIELDDESCRIPTORS.put("LocalTime", new DBFieldDescriptor("LocalTime",
                                                                  "", "CHAR",
                                                                  "Log Date Local Time",
                                                                  "DA_TM", "",
                                                                  "", "", "",
                                                                  tables, "64",
                                                                  0));
    }

  public IMLogsFieldManagerImpl()
  {
    // Table names come from the environment variables FIELDSTBL and TYPESTBL. The single table
    // name is "Logs", which the parent keeps in m_tableNames.
    super(IMEnvBase.getEnv("FIELDSTBL"),
          IMEnvBase.getEnv("TYPESTBL"),
          new String[]{"Logs"});
    m_filterMode = 0;
    // This assignment runs after the parent constructor has finished initialization, so any
    // descriptors that initialization loaded are replaced by the static map.
    m_fieldDescriptors = LOGSFIELDDESCRIPTORS;
  }

  public String[] getFields()
  {
    return m_fid;
  }
  public String getTableName(String field)
  {
    // The field is ignored: every field maps to the first table name, "Logs" as set by this
    // class's constructor.
    return m_tableNames[0];
  }
  public boolean isSortable(String field)
  {
    // Overrides the parent's Dcobject rule, so every log field is sortable.
    return true;
  }
  public boolean isFilterable(String field)
  {
    // Overrides the parent's IMSZ exclusion, so every log field is filterable.
    return true;
  }
}
