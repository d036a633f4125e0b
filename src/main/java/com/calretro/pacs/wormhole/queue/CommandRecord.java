/*
 * Read-only copy of one queue row. The constructor pulls the id, time tag, command name and JSON
 * params out of the entity so the replicator can execute and log the row.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.entities.DVCLEntity;

public class CommandRecord {
  String id;
  String timeTag;
  String command;
  String params;

  public CommandRecord(DVCLEntity<WHQueueEntityEnum> record) {
    this.id = record.getValue(WHQueueEntityEnum.ID);
    this.timeTag = record.getValue(WHQueueEntityEnum.TIMETAG);
    this.command = record.getValue(WHQueueEntityEnum.COMMAND);
    this.params = record.getValue(WHQueueEntityEnum.PARAMS);
  }

  public String getId() { return id; }
  public String getTimeTag() { return timeTag; }
  public String getCommand() { return command; }
  public String getParams() { return params; }
}
