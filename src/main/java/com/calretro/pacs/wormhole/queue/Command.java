/*
 * Lists the queued command kinds, each paired with the name stored in the queue's command column;
 * fromSqlName maps a stored name back to its constant.
 */
package com.calretro.pacs.wormhole.queue;

public enum Command {
  STORE_DICOM_OBJECT("StoreDicomObject") /* StoreDicomObjectCommand */,
  REPOHANDLER_CALLBACK_OBJECT("RepohandlerCallback"),
  DELETE_STUDY("DeleteStudy") /* DeleteStudyCommand */,
  CLEANUP_STUDY("CleanupStudy") /* CleanupStudyCommand */,
  CLEANUP_OBJECT("CleanupObject") /* CleanupObjectCommand */,
  ;

  String sqlName;

  Command(String sqlName) {
    this.sqlName = sqlName;
  }

  public String getSqlName() {
    return sqlName;
  }

  public static Command fromSqlName(String sqlName) {
    if (sqlName == null) return null;
    for (Command c : values())
      if (sqlName.equals(c.sqlName)) return c;
    // A null name or one that matches no constant, compared case-sensitively, yields null.
    return null;
  }
}
