/*
 * Read-only accessors shared by the message and its Builder, so code can read fields from either
 * without building first.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface LiveTasksByStudiesRequestOrBuilder extends MessageOrBuilder {
   int getCallerId();

   List<String> getStudyUIDList();

   int getStudyUIDCount();

   String getStudyUID(int index);

   ByteString getStudyUIDBytes(int index);

   String getTaskFilter();

   ByteString getTaskFilterBytes();
}
