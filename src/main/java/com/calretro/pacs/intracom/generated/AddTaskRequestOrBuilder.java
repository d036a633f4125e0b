/*
 * Read-only accessors for an add-task request message: caller, priority, command, task type, time
 * mode and seconds, collapse type, delta type, job ids and relative priority. Each string field
 * also has a ByteString accessor for its raw bytes, and each enum also has an int accessor for its
 * numeric value.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AddTaskRequestOrBuilder
    extends MessageOrBuilder {

  int getCallerId();

  java.lang.String getPriorityType();
  ByteString
      getPriorityTypeBytes();

  java.lang.String getCommand();
  ByteString
      getCommandBytes();

  int getTaskTypeValue();
  com.calretro.pacs.intracom.generated.ICTaskType getTaskType();

  int getTimeModeValue();
  com.calretro.pacs.intracom.generated.ICTimeMode getTimeMode();

  int getTimeSeconds();

  int getCollapseTypeValue();
  com.calretro.pacs.intracom.generated.ICCollapseType getCollapseType();

  java.lang.String getDeltaType();
  ByteString
      getDeltaTypeBytes();

  java.lang.String getJobId();
  ByteString
      getJobIdBytes();

  java.lang.String getSubJobId();
  ByteString
      getSubJobIdBytes();

  java.lang.String getJobInfo();
  ByteString
      getJobInfoBytes();

  int getRelPriority();
}
