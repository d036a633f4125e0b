package com.calretro.pacs.intracom.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by ReportStudyData and its Builder, so code can read fields from either
 * without building a message first.
 */
public interface ReportStudyDataOrBuilder extends
    // @@protoc_insertion_point(interface_extends:erad.intracom.rpc.ReportStudyData)
    MessageOrBuilder {

  /**
   * <code>string studyUID = 1;</code>
   */
  String getStudyUID();
  /**
   * <code>string studyUID = 1;</code>
   */
  ByteString
      getStudyUIDBytes();

  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  List<ReportData>
      getReportDataList();
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  ReportData getReportData(int index);
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  int getReportDataCount();
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  List<? extends ReportDataOrBuilder>
      getReportDataOrBuilderList();
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  ReportDataOrBuilder getReportDataOrBuilder(
      int index);
}
