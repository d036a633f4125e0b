/*
 * Turns a serialized protobuf schema into runtime descriptor objects when the class is first
 * initialized, and keeps them in static fields for the message classes of this package. The static
 * block checks the protobuf runtime, joins the serialized text, and builds one FileDescriptor. It
 * then walks that file's top-level message list by index from 0 to 93, plus five nested entry
 * types, storing each Descriptor and a FieldAccessorTable of camel-case field names. The message
 * classes read these fields for reflective access, so the indices and the order of names must keep
 * matching the serialized schema. getDescriptor exposes the built file, and both extension hooks
 * leave the registry as it is.
 */
package com.calretro.pacs.intracom.generated;

/**
 * Holder with only static members; every field is filled during class initialization, which the
 * JVM runs once per class loader and makes visible to all threads before any other code can use
 * the class.
 */
public final class IntracomRPC {
  /**
   * Private and empty so the holder is never instantiated; callers reach everything through static
   * members.
   */
  private IntracomRPC() {
  }

  /**
   * The body is empty, so the registry comes back unchanged and is never dereferenced, even if it
   * is null.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Overload for the full registry type; ExtensionRegistry extends ExtensionRegistryLite, so the
   * same empty logic applies to both.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    // The cast makes overload resolution pick the Lite version. Without it the call would resolve
    // to this same, more specific overload and recurse until a StackOverflowError.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor of ICSession, entry 0 of the file's top-level message list. Like every descriptor
   * field here it is static final, assigned exactly once in the static block, and package-private
   * so the message classes in this package can read it.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ICSession_descriptor;
  /**
   * Reflection table for ICSession. The static block builds it from names alone; it gets working
   * accessors only once ensureFieldAccessorsInitialized is called with the message and builder
   * classes.
   */
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable;
  /**
   * Descriptor of ScriptContext, entry 1. Its name also appears as a field name in the tables of
   * ReheatRequest, ReheatImageRequest, ReindexRequest and StorescpRegRequest.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScriptContext_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_HelloRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_HelloReply_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable;
  /**
   * Descriptor of PingRequest, whose accessor table is built from an empty name array, so
   * reflection over this message finds no named fields.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PingRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PingReply_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReindexRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReindexResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in LiveTasksByStudiesResponse. It comes from the parent's
   * nested types, not the top-level list, so its assignment must follow the parent's.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable;
  /**
   * Descriptor of AddTaskRequest, entry 18. The nested entry type assigned just before it does not
   * take up a top-level index.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddTaskResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable;
  /**
   * Descriptor of StorescpRegRequest, entry 32, whose table holds 17 names, the longest list in
   * this file.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ProcessDicomRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ProcessDicomResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ComponentRestartRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ComponentRestartResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ForwardStudyRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ForwardStudyResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_OpenAssocRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_OpenAssocResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_CloseAssocRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_CloseAssocResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SendObjectRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SendObjectResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SendObjectResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable;
  /**
   * Descriptor of MediaOptions, entry 58. With MediaContentItem at 59 it sits between
   * ScheduleCompressDataResponse and CreateMediaRequest, and CreateMediaRequest's table has
   * Options and Items names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MediaOptions_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MediaContentItem_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_CreateMediaRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_CreateMediaResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetPriorsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetPriorsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PriorData_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PriorData_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in PriorData, reached through PriorData's own descriptor
   * rather than the file's list.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetPriorsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PbsResponse_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in PbsResponse; it is filled only after the PbsResponse
   * descriptor exists.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_StudyLocationRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_StudyLocationResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_UploadDICOMRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_UploadDICOMResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetProfileListRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetProfileListResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_RestoreProfileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_RestoreProfileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SaveProfileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_SaveProfileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteProfileRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_DeleteProfileResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in ActivitySignRequest, taken as that message's first
   * nested type.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ActivitySignResponse_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in ActivitySignResponse. It shares the Key and Value names
   * with the other four entry types, but each is tied to its own parent.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetReportsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetReportsRequest_fieldAccessorTable;
  /**
   * Descriptor of ReportItem. Its table names are Key and Value, like the nested entry types, yet
   * it is read from the top-level list at index 86 and is not tied to a parent.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportItem_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReportItem_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportData_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReportData_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportStudyData_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetReportsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GetReportsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GenMediaReportRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_GenMediaReportResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_fieldAccessorTable;
  /**
   * Descriptor of AddMediaViewerFilesRequest, entry 92. Together with its response at 93 it closes
   * the list of 94 top-level messages.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_fieldAccessorTable;

  /**
   * Returns the FileDescriptor built in the static block. A call from another class first triggers
   * this class's initialization, so outside callers get the built file. Inside the static block
   * the per-message lookups use it only after it has been assigned.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Private and not final, but written only once, when the static block parses the serialized
   * schema. Other classes reach it only through getDescriptor.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Fails early if the protobuf runtime does not match the 4.28.1 generated code.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      4,
      28,
      1,
      "",
      IntracomRPC.class.getName());
    // Serialized file descriptor, kept as an array of string pieces whose literals are joined with
    // +. The runtime joins all array elements before parsing, so where the text is cut has no
    // effect, and each char stands for one byte. The order of messages in this payload fixes every
    // getMessageTypes index used below.
    java.lang.String[] descriptorData = {
      "\n\016intracom.proto\022\021erad.intracom.rpc\"\034\n\tIC" +
      "Session\022\017\n\007session\030\001 \001(\t\"{\n\rScriptContex" +
      "t\022\r\n\005delta\030\001 \001(\t\022\r\n\005jobId\030\002 \001(\t\022\020\n\010subJob" +
      "Id\030\003 \001(\t\022\017\n\007childId\030\004 \001(\t\022\017\n\007jobInfo\030\005 \001" +
      "(\t\022\030\n\020relativePriority\030\006 \001(\005\"\035\n\014HelloReq" +
      "uest\022\r\n\005hello\030\001 \001(\t\"\033\n\nHelloReply\022\r\n\005worl" +
      "d\030\001 \001(\t\"\r\n\013PingRequest\"\035\n\tPingReply\022\020\n\010s" +
      "erverId\030\001 \001(\t\"\"\n\021MapObjectsRequest\022\r\n\005st" +
      "udy\030\001 \001(\t\"$\n\022MapObjectsResponse\022\016\n\006resul" +
      "t\030\001 \001(\010\"5\n\023UnmapObjectsRequest\022\r\n\005study\030" +
      "\001 \001(\t\022\017\n\007timeout\030\002 \001(\005\"&\n\024UnmapObjectsRe" +
      "sponse\022\016\n\006result\030\001 \001(\010\"\226\001\n\rReheatRequest" +
      "\022\r\n\005study\030\001 \001(\t\022\025\n\rpreserveTimes\030\002 \001(\010\022\022",
      "\n\ndeleteMode\030\003 \001(\t\022\022\n\nupdateMode\030\004 \001(\010\0227" +
      "\n\rscriptContext\030\005 \001(\0132 .erad.intracom.rpc" +
      ".ScriptContext\" \n\016ReheatResponse\022\016\n\006resu" +
      "lt\030\001 \001(\010\"\360\001\n\022ReheatImageRequest\022\r\n\005study" +
      "\030\001 \001(\t\022\016\n\006object\030\002 \001(\t\022\r\n\005frame\030\003 \001(\005\022\013\n\003" +
      "tag\030\004 \001(\t\022\025\n\rpreserveTimes\030\005 \001(\010\0227\n\rscri" +
      "ptContext\030\006 \001(\0132 .erad.intracom.rpc.Scrip" +
      "tContext\022\026\n\016executorUserId\030\007 \001(\t\022\020\n\010moda" +
      "lity\030\010 \001(\t\022\023\n\013patientName\030\t \001(\t\022\020\n\010coldMo" +
      "de\030\n \001(\b\"%\n\023ReheatImageResponse\022\016\n\006result",
      "\030\001 \001(\010\"\207\001\n\016ReindexRequest\022-\n\007session\030\001 \001" +
      "(\0132\034.erad.intracom.rpc.ICSession\022\r\n\005study" +
      "\030\002 \001(\t\0227\n\rscriptContext\030\003 \001(\0132 .erad.intr" +
      "acom.rpc.ScriptContext\"!\n\017ReindexRespons" +
      "e\022\016\n\006result\030\001 \001(\010\"S\n\031LiveTasksByStudiesRe" +
      "quest\022\020\n\010callerId\030\001 \001(\005\022\020\n\010studyUID\030\002 \003(" +
      "\t\022\022\n\ntaskFilter\030\003 \003(\t\"\275\001\n\032LiveTasksByStud" +
      "iesResponse\022\020\n\010callerId\030\001 \001(\005\022\r\n\005error\030\002" +
      " \001(\010\022M\n\010numTasks\030\003 \003(\0132;.erad.intracom.rp" +
      "c.LiveTasksByStudiesResponse.NumTasksEntr",
      "y\032/\n\rNumTasksEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value" +
      "\030\002 \001(\005:\0028\001\"\323\002\n\016AddTaskRequest\022\020\n\010callerI" +
      "d\030\001 \001(\005\022\024\n\014priorityType\030\002 \001(\t\022\017\n\007command" +
      "\030\003 \001(\t\022/\n\010taskType\030\004 \001(\0162\035.erad.intracom." +
      "rpc.ICTaskType\022/\n\010timeMode\030\005 \001(\0162\035.erad.i" +
      "ntracom.rpc.ICTimeMode\022\023\n\013timeSeconds\030\006 " +
      "\001(\005\0227\n\014collapseType\030\007 \001(\0162!.erad.intracom" +
      ".rpc.ICCollapseType\022\021\n\tdeltaType\030\010 \001(\t\022\r\n" +
      "\005jobId\030\t \001(\t\022\020\n\010subJobId\030\n \001(\t\022\017\n\007jobInf" +
      "o\030\013 \001(\t\022\023\n\013relPriority\030\014 \001(\005\"D\n\017AddTaskR" +
      "esponse\022\020\n\010callerId\030\001 \001(\005\022\r\n\005error\030\002 \001(\010\022",
      "\020\n\010taskName\030\003 \001(\t\"&\n\022GetJobsGoodRequest\022\020" +
      "\n\010callerId\030\001 \001(\005\"S\n\023GetJobsGoodResponse\022\020" +
      "\n\010callerId\030\001 \001(\005\022\r\n\005error\030\002 \001(\010\022\033\n\023jobIn" +
      "foObjectStream\030\003 \001(\014\"!\n\020DeleteJobRequest\022" +
      "\r\n\005jobid\030\001 \001(\t\"#\n\021DeleteJobResponse\022\016\n\006r" +
      "esult\030\001 \001(\010\"6\n\023DeleteSubJobRequest\022\r\n\005jo" +
      "bid\030\001 \001(\t\022\020\n\010subjobid\030\002 \001(\t\"&\n\024DeleteSub" +
      "JobResponse\022\016\n\006result\030\001 \001(\010\"4\n\021SuspendJo" +
      "bRequest\022\r\n\005jobid\030\001 \001(\t\022\020\n\010subjobid\030\002 \001(" +
      "\t\"$\n\022SuspendJobResponse\022\016\n\006result\030\001 \001(\010\"",
      "5\n\022ScheduleJobRequest\022\r\n\005jobid\030\001 \001(\t\022\020\n\010" +
      "subjobid\030\002 \001(\t\"%\n\023ScheduleJobResponse\022\016\n\006" +
      "result\030\001 \001(\010\"F\n\023ChangeRelPriRequest\022\r\n\005j" +
      "obid\030\001 \001(\t\022\020\n\010subjobid\030\002 \001(\t\022\016\n\006relpri\030\003" +
      " \001(\005\"&\n\024ChangeRelPriResponse\022\016\n\006result\030\001 " +
      "\001(\010\"\243\003\n\022StorescpRegRequest\022\r\n\005study\030\001 \001(\t" +
      "\022\f\n\004file\030\002 \001(\t\022-\n\007regMode\030\003 \001(\0162\034.erad.in" +
      "tracom.rpc.ICRegMode\022\020\n\010tempFile\030\004 \001(\t\022\r\n" +
      "\005mount\030\005 \001(\t\022-\n\007runMode\030\006 \001(\0162\034.erad.intr" +
      "acom.rpc.ICRunMode\022\023\n\013doubleCheck\030\007 \001(\010\022\024",
      "\n\ffromObsolete\030\010 \001(\010\022\016\n\006pixels\030\t \001(\010\022\020\n\be" +
      "ditData\030\n \001(\010\022\021\n\tstudyDate\030\013 \001(\t\022\024\n\014send" +
      "erDevice\030\014 \001(\t\022\020\n\010senderIP\030\r \001(\t\022\020\n\010sende" +
      "rAE\030\016 \001(\t\0227\n\rscriptContext\030\017 \001(\0132 .erad.i" +
      "ntracom.rpc.ScriptContext\022\020\n\010wormhole\030\020 \001" +
      "(\010\022\014\n\004hash\030\021 \001(\t\"%\n\023StorescpRegResponse\022\016" +
      "\n\006result\030\001 \001(\010\"#\n\023GetDicomDumpRequest\022\014\n\004" +
      "file\030\001 \001(\t\"$\n\024GetDicomDumpResponse\022\014\n\004dum" +
      "p\030\001 \001(\t\"V\n\023ProcessDicomRequest\022\r\n\005study\030\001" +
      " \001(\t\022\016\n\006object\030\002 \001(\t\022\020\n\010framenum\030\003 \001(\005\022\016",
      "\n\006prefix\030\004 \001(\t\"&\n\024ProcessDicomResponse\022\016\n" +
      "\006result\030\001 \001(\010\"`\n\027ImportDicomMediaRequest" +
      "\022\014\n\004user\030\001 \001(\t\022\r\n\005study\030\002 \003(\t\022\017\n\007dirName" +
      "\030\003 \001(\t\022\027\n\017deleteDirectory\030\004 \001(\010\"+\n\030ImportD" +
      "icomMediaResponse\022\017\n\007message\030\001 \001(\t\"(\n\027Del" +
      "eteStudyTasksRequest\022\r\n\005study\030\001 \001(\t\"*\n\030De" +
      "leteStudyTasksResponse\022\016\n\006result\030\001 \001(\005\",\n" +
      "\027ComponentRestartRequest\022\021\n\tcomponent\030\001 \001" +
      "(\t\"*\n\030ComponentRestartResponse\022\016\n\006result\030" +
      "\001 \001(\010\"\303\001\n\034ScheduleObjectForwardRequest\0225",
      "\n\013taskContext\030\001 \001(\0132 .erad.intracom.rpc.S" +
      "criptContext\022\r\n\005study\030\002 \001(\t\022\f\n\004file\030\003 \001(\t" +
      "\022\016\n\006target\030\004 \001(\t\022\013\n\003pbr\030\005 \001(\t\022\r\n\005delta\030\006 " +
      "\001(\t\022\016\n\006commit\030\007 \001(\t\022\023\n\013editChanges\030\010 \001(\010\"" +
      "/\n\035ScheduleObjectForwardResponse\022\016\n\006resul" +
      "t\030\001 \001(\010\"\343\001\n\023ForwardStudyRequest\022-\n\007sessi" +
      "on\030\001 \001(\0132\034.erad.intracom.rpc.ICSession\0225\n" +
      "\013taskContext\030\002 \001(\0132 .erad.intracom.rpc.Sc" +
      "riptContext\022\r\n\005study\030\003 \001(\t\022\016\n\006target\030\004 \001(" +
      "\t\022\014\n\004user\030\005 \001(\t\022\031\n\021keepSendingUpdate\030\006 \001",
      "(\010\022\r\n\005rules\030\007 \003(\t\022\017\n\007needLog\030\010 \001(\010\"&\n\024Fo" +
      "rwardStudyResponse\022\016\n\006result\030\001 \001(\010\"\200\002\n\033" +
      "ScheduleStudyForwardRequest\022-\n\007session\030\001 " +
      "\001(\0132\034.erad.intracom.rpc.ICSession\0225\n\013task" +
      "Context\030\002 \001(\0132 .erad.intracom.rpc.ScriptC" +
      "ontext\022\r\n\005study\030\003 \001(\t\022\016\n\006target\030\004 \001(\t\022\014\n" +
      "\004user\030\005 \001(\t\022\031\n\021keepSendingUpdate\030\006 \001(\010\022\022" +
      "\n\nreportOnly\030\007 \001(\010\022\016\n\006series\030\010 \003(\t\022\017\n\007obj" +
      "ects\030\t \003(\t\"-\n\034ScheduleStudyForwardRespons" +
      "e\022\r\n\005jobid\030\001 \001(\t\"5\n\020OpenAssocRequest\022\021\n\tp",
      "rocessId\030\001 \001(\t\022\016\n\006device\030\002 \001(\t\"#\n\021OpenAss" +
      "ocResponse\022\016\n\006result\030\001 \001(\010\"&\n\021CloseAssocR" +
      "equest\022\021\n\tprocessId\030\001 \001(\t\"$\n\022CloseAssocRe" +
      "sponse\022\016\n\006result\030\001 \001(\010\"K\n\021SendObjectReque" +
      "st\022\021\n\tprocessId\030\001 \001(\t\022\022\n\nobjectPath\030\002 \001(\t" +
      "\022\017\n\007pbrPath\030\003 \001(\t\"$\n\022SendObjectResponse\022\016" +
      "\n\006result\030\001 \001(\010\"\264\001\n\033ScheduleCompressDataRe" +
      "quest\0225\n\013taskContext\030\001 \001(\0132 .erad.intraco" +
      "m.rpc.ScriptContext\022\r\n\005study\030\002 \001(\t\022\f\n\004fil" +
      "e\030\003 \001(\t\022\023\n\013compression\030\004 \001(\t\022\020\n\010override\030",
      "\005 \001(\t\022\f\n\004gain\030\006 \001(\005\022\014\n\004user\030\007 \001(\t\".\n\034Sched" +
      "uleCompressDataResponse\022\016\n\006result\030\001 \001(\010\"\211" +
      "\001\n\014MediaOptions\022\021\n\tmediaType\030\001 \001(\t\022\023\n\013com" +
      "pression\030\002 \001(\t\022\021\n\taddViewer\030\003 \001(\010\022\023\n\013pro" +
      "fileUser\030\004 \001(\t\022\022\n\nreportMode\030\005 \001(\t\022\025\n\rcoe" +
      "rcionRules\030\006 \001(\t\"?\n\020MediaContentItem\022\r\n\005" +
      "study\030\001 \001(\t\022\f\n\004mode\030\002 \001(\t\022\016\n\006partId\030\003 \001(\t" +
      "\"\251\001\n\022CreateMediaRequest\022-\n\007session\030\001 \001(\0132" +
      "\034.erad.intracom.rpc.ICSession\0220\n\007options\030" +
      "\002 \001(\0132\037.erad.intracom.rpc.MediaOptions\0222\n",
      "\005items\030\003 \003(\0132#.erad.intracom.rpc.MediaCon" +
      "tentItem\"4\n\023CreateMediaResponse\022\014\n\004good\030\001" +
      " \001(\010\022\017\n\007mediaId\030\002 \001(\t\"h\n\020GetPriorsRequest" +
      "\022-\n\007session\030\001 \001(\0132\034.erad.intracom.rpc.ICS" +
      "ession\022\021\n\tbaseStudy\030\002 \001(\t\022\022\n\nqueryField\030" +
      "\003 \003(\t\"\321\001\n\tPriorData\022\f\n\004syui\030\001 \001(\t\022,\n\004type" +
      "\030\002 \001(\0162\036.erad.intracom.rpc.ICPriorType\022B\n" +
      "\013fieldValues\030\003 \003(\0132-.erad.intracom.rpc.Pr" +
      "iorData.FieldValuesEntry\022\020\n\010studyKey\030\004 \001(" +
      "\t\0322\n\020FieldValuesEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005va",
      "lue\030\002 \001(\t:\0028\001\"\177\n\021GetPriorsResponse\0228\n\010res" +
      "pCode\030\001 \001(\0162&.erad.intracom.rpc.ICGetPrio" +
      "rsRespCode\0220\n\npriorProps\030\002 \003(\0132\034.erad.int" +
      "racom.rpc.PriorData\"\242\001\n\nPbsRequest\022-\n\007se" +
      "ssion\030\001 \001(\0132\034.erad.intracom.rpc.ICSession" +
      "\022\030\n\020openingContextId\030\002 \001(\t\022\014\n\004oper\030\003 \001(\t\022" +
      "\020\n\010studyuid\030\004 \001(\t\022\016\n\006format\030\005 \001(\t\022\033\n\023upda" +
      "teViewSessionId\030\006 \001(\t\"\213\001\n\013PbsResponse\022\013\n" +
      "\003pbs\030\001 \001(\t\022>\n\010cacheMap\030\002 \003(\0132,.erad.intra" +
      "com.rpc.PbsResponse.CacheMapEntry\032/\n\rCac",
      "heMapEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028" +
      "\001\"O\n\024StudyLocationRequest\022\014\n\004repo\030\001 \001(\005\022\027" +
      "\n\017CreateIfMissing\030\002 \001(\010\022\020\n\010studyUID\030\003 \001(\t" +
      "\"9\n\025StudyLocationResponse\022\016\n\006status\030\001 \001(\005" +
      "\022\020\n\blocation\030\002 \001(\t\"G\n\033GetViewerUserProfil" +
      "eRequest\022\021\n\tsessionId\030\001 \001(\t\022\025\n\rviewerVers" +
      "ion\030\002 \001(\t\"9\n\034GetViewerUserProfileRespons" +
      "e\022\031\n\021viewerUserProfile\030\001 \001(\t\"]\n\033SetViewer" +
      "UserProfileRequest\022\021\n\tsessionId\030\001 \001(\t\022\031\n\021" +
      "viewerUserProfile\030\002 \001(\t\022\020\n\010checksum\030\003 \001(\t",
      "\"W\n\034SetViewerUserProfileResponse\022\017\n\007succe" +
      "ss\030\001 \001(\010\022\024\n\ferrorMessage\030\002 \001(\t\022\020\n\010checksu" +
      "m\030\003 \001(\t\"n\n\022UploadDICOMRequest\022\021\n\tsessionI" +
      "d\030\001 \001(\t\022\020\n\010studyUID\030\002 \001(\t\022\020\n\010modality\030\003 \001" +
      "(\t\022\017\n\007sopIUID\030\004 \001(\t\022\020\n\010fileName\030\005 \001(\t\"&\n" +
      "\023UploadDICOMResponse\022\017\n\007success\030\001 \001(\010\"*\n\025" +
      "GetProfileListRequest\022\021\n\tsessionId\030\001 \001(\t\"" +
      ">\n\026GetProfileListResponse\022\017\n\007success\030\001 \001(" +
      "\010\022\023\n\013profileList\030\002 \001(\t\"<\n\025RestoreProfile" +
      "Request\022\021\n\tsessionId\030\001 \001(\t\022\020\n\010backupId\030\002 ",
      "\001(\t\")\n\026RestoreProfileResponse\022\017\n\007success" +
      "\030\001 \001(\010\"N\n\022SaveProfileRequest\022\021\n\tsessionId" +
      "\030\001 \001(\t\022\020\n\010backupId\030\002 \001(\t\022\023\n\013description\030\003" +
      " \001(\t\"&\n\023SaveProfileResponse\022\017\n\007success\030\001 " +
      "\001(\010\";\n\024DeleteProfileRequest\022\021\n\tsessionId\030" +
      "\001 \001(\t\022\020\n\010backupId\030\002 \001(\t\"(\n\025DeleteProfileR" +
      "esponse\022\017\n\007success\030\001 \001(\010\"\360\001\n\023ActivitySign" +
      "Request\022\021\n\tsessionId\030\001 \001(\t\022\025\n\rviewSession" +
      "Id\030\002 \001(\t\022\025\n\rviewerVersion\030\003 \001(\t\022\017\n\007refres" +
      "h\030\004 \001(\010\022\021\n\ttouchOnly\030\005 \001(\010\022D\n\007studies\030\006 \003",
      "(\0132\063.erad.intracom.rpc.ActivitySignReques" +
      "t.StudiesEntry\032.\n\014StudiesEntry\022\013\n\003key\030\001 \001" +
      "(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\233\001\n\024ActivitySignRes" +
      "ponse\022\017\n\007success\030\001 \001(\010\022C\n\006params\030\002 \003(\0132\063." +
      "erad.intracom.rpc.ActivitySignResponse.Pa" +
      "ramsEntry\032-\n\013ParamsEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005" +
      "value\030\002 \001(\t:\0028\001\"I\n\021GetReportsRequest\022\021\n\ts" +
      "essionId\030\001 \001(\t\022\017\n\007studies\030\002 \003(\t\022\020\n\010keywor" +
      "ds\030\003 \003(\t\"(\n\nReportItem\022\013\n\003key\030\001 \001(\t\022\r\n\005va" +
      "lue\030\002 \001(\t\"S\n\nReportData\022\030\n\020interpretation",
      "Id\030\001 \001(\005\022+\n\004data\030\002 \003(\0132\035.erad.intracom.rp" +
      "c.ReportItem\"V\n\017ReportStudyData\022\020\n\010studyU" +
      "ID\030\001 \001(\t\0221\n\nreportData\030\002 \003(\0132\035.erad.intra" +
      "com.rpc.ReportData\"W\n\022GetReportsResponse" +
      "\022\017\n\007success\030\001 \001(\010\0220\n\004data\030\002 \003(\0132\".erad.in" +
      "tracom.rpc.ReportStudyData\"G\n\025GenMediaRep" +
      "ortRequest\022\021\n\treportPdf\030\001 \001(\t\022\r\n\005study\030\002 " +
      "\001(\t\022\f\n\004user\030\003 \001(\t\"8\n\026GenMediaReportRespon" +
      "se\022\017\n\007success\030\001 \001(\010\022\r\n\005error\030\002 \001(\t\"\232\001\n\032A" +
      "ddMediaViewerFilesRequest\022-\n\007session\030\001 \001(",
      "\0132\034.erad.intracom.rpc.ICSession\022\022\n\ncontent" +
      "Dir\030\002 \001(\t\022\023\n\013profileUser\030\003 \001(\t\022\026\n\016request" +
      "ingUser\030\004 \001(\t\022\014\n\004pacs\030\005 \001(\t\".\n\033AddMediaVi" +
      "ewerFilesResponse\022\017\n\007success\030\001 \001(\010*,\n\nICT" +
      "askType\022\r\n\tJavaClass\020\000\022\017\n\013ShellScript\020\001*/" +
      "\n\nICTimeMode\022\n\n\006Normal\020\000\022\n\n\006Future\020\001\022\t\n\005D" +
      "elay\020\002*)\n\016ICCollapseType\022\r\n\tNormalPre\020\000\022\010" +
      "\n\004Post\020\001*:\n\tICRegMode\022\010\n\004NONE\020\000\022\013\n\007REINDE" +
      "X\020\001\022\010\n\004FULL\020\002\022\f\n\010DCFIXALL\020\003*5\n\tICRunMode\022" +
      "\n\n\006DIRECT\020\000\022\010\n\004TASK\020\001\022\022\n\016DIRECT_OR_TASK\020",
      "\002*5\n\013ICPriorType\022\r\n\tMainStudy\020\000\022\014\n\010Releva" +
      "nt\020\001\022\t\n\005Other\020\002*:\n\023ICGetPriorsRespCode\022\013\n" +
      "\007Success\020\000\022\013\n\007Missing\020\001\022\t\n\005Error\020\0022\242\036\n\010I" +
      "ntraCom\022I\n\005hello\022\037.erad.intracom.rpc.Hell" +
      "oRequest\032\035.erad.intracom.rpc.HelloReply\"\000" +
      "\022F\n\004ping\022\036.erad.intracom.rpc.PingRequest\032" +
      "\034.erad.intracom.rpc.PingReply\"\000\022_\n\016mapObj" +
      "ectTable\022$.erad.intracom.rpc.MapObjectsRe" +
      "quest\032%.erad.intracom.rpc.MapObjectsRespo" +
      "nse\"\000\022e\n\020unmapObjectTable\022&.erad.intracom",
      ".rpc.UnmapObjectsRequest\032\'.erad.intracom" +
      ".rpc.UnmapObjectsResponse\"\000\022O\n\006reheat\022 ." +
      "erad.intracom.rpc.ReheatRequest\032!.erad.in" +
      "tracom.rpc.ReheatResponse\"\000\022^\n\013reheatImag" +
      "e\022%.erad.intracom.rpc.ReheatImageRequest\032" +
      "&.erad.intracom.rpc.ReheatImageResponse\"\000" +
      "\022R\n\007reindex\022!.erad.intracom.rpc.ReindexReq" +
      "uest\032\".erad.intracom.rpc.ReindexResponse\"" +
      "\000\022q\n\022liveTasksByStudies\022,.erad.intracom.rp" +
      "c.LiveTasksByStudiesRequest\032-.erad.intrac",
      "om.rpc.LiveTasksByStudiesResponse\022\\\n\013GetJ" +
      "obsGood\022%.erad.intracom.rpc.GetJobsGoodRe" +
      "quest\032&.erad.intracom.rpc.GetJobsGoodResp" +
      "onse\022V\n\tDeleteJob\022#.erad.intracom.rpc.Del" +
      "eteJobRequest\032$.erad.intracom.rpc.DeleteJ" +
      "obResponse\022_\n\014DeleteSubJob\022&.erad.intraco" +
      "m.rpc.DeleteSubJobRequest\032\'.erad.intracom" +
      ".rpc.DeleteSubJobResponse\022Y\n\nSuspendJob\022$" +
      ".erad.intracom.rpc.SuspendJobRequest\032%.er" +
      "ad.intracom.rpc.SuspendJobResponse\022\\\n\013Sc",
      "heduleJob\022%.erad.intracom.rpc.ScheduleJob" +
      "Request\032&.erad.intracom.rpc.ScheduleJobRe" +
      "sponse\022_\n\014ChangeRelPri\022&.erad.intracom.rp" +
      "c.ChangeRelPriRequest\032\'.erad.intracom.rpc" +
      ".ChangeRelPriResponse\022P\n\007addTask\022!.erad.i" +
      "ntracom.rpc.AddTaskRequest\032\".erad.intrac" +
      "om.rpc.AddTaskResponse\022a\n\020startStorescpRe" +
      "g\022%.erad.intracom.rpc.StorescpRegRequest\032" +
      "&.erad.intracom.rpc.StorescpRegResponse\022_" +
      "\n\014getDicomDump\022&.erad.intracom.rpc.GetDic",
      "omDumpRequest\032\'.erad.intracom.rpc.GetDico" +
      "mDumpResponse\022_\n\014processDicom\022&.erad.intr" +
      "acom.rpc.ProcessDicomRequest\032\'.erad.intr" +
      "acom.rpc.ProcessDicomResponse\022k\n\020importD" +
      "icomMedia\022*.erad.intracom.rpc.ImportDicom" +
      "MediaRequest\032+.erad.intracom.rpc.ImportD" +
      "icomMediaResponse\022k\n\020deleteStudyTasks\022*.e" +
      "rad.intracom.rpc.DeleteStudyTasksRequest\032" +
      "+.erad.intracom.rpc.DeleteStudyTasksRespo" +
      "nse\022k\n\020componentRestart\022*.erad.intracom.r",
      "pc.ComponentRestartRequest\032+.erad.intraco" +
      "m.rpc.ComponentRestartResponse\022z\n\025schedul" +
      "eObjectForward\022/.erad.intracom.rpc.Schedu" +
      "leObjectForwardRequest\0320.erad.intracom.rp" +
      "c.ScheduleObjectForwardResponse\022_\n\014forwar" +
      "dStudy\022&.erad.intracom.rpc.ForwardStudyRe" +
      "quest\032\'.erad.intracom.rpc.ForwardStudyRes" +
      "ponse\022w\n\024scheduleStudyForward\022..erad.intr" +
      "acom.rpc.ScheduleStudyForwardRequest\032/.er" +
      "ad.intracom.rpc.ScheduleStudyForwardRespo",
      "nse\022w\n\024scheduleCompressData\022..erad.intrac" +
      "om.rpc.ScheduleCompressDataRequest\032/.erad" +
      ".intracom.rpc.ScheduleCompressDataRespons" +
      "e\022\\\n\013createMedia\022%.erad.intracom.rpc.Creat" +
      "eMediaRequest\032&.erad.intracom.rpc.CreateM" +
      "ediaResponse\022G\n\006getPbs\022\035.erad.intracom.rp" +
      "c.PbsRequest\032\036.erad.intracom.rpc.PbsRespo" +
      "nse\022e\n\020getStudyLocation\022\'.erad.intracom.r" +
      "pc.StudyLocationRequest\032(.erad.intracom.r" +
      "pc.StudyLocationResponse\022w\n\024getViewerUser",
      "Profile\022..erad.intracom.rpc.GetViewerUser" +
      "ProfileRequest\032/.erad.intracom.rpc.GetVie" +
      "werUserProfileResponse\022w\n\024setViewerUserPr" +
      "ofile\022..erad.intracom.rpc.SetViewerUserPr" +
      "ofileRequest\032/.erad.intracom.rpc.SetViewe" +
      "rUserProfileResponse\022\\\n\013uploadDICOM\022%.era" +
      "d.intracom.rpc.UploadDICOMRequest\032&.erad." +
      "intracom.rpc.UploadDICOMResponse\022e\n\016getPr" +
      "ofileList\022(.erad.intracom.rpc.GetProfileL" +
      "istRequest\032).erad.intracom.rpc.GetProfile",
      "ListResponse\022e\n\016restoreProfile\022(.erad.int" +
      "racom.rpc.RestoreProfileRequest\032).erad.in" +
      "tracom.rpc.RestoreProfileResponse\022\\\n\013save" +
      "Profile\022%.erad.intracom.rpc.SaveProfileRe" +
      "quest\032&.erad.intracom.rpc.SaveProfileResp" +
      "onse\022b\n\rdeleteProfile\022\'.erad.intracom.rpc" +
      ".DeleteProfileRequest\032(.erad.intracom.rpc" +
      ".DeleteProfileResponse\022_\n\factivitySign\022&.e" +
      "rad.intracom.rpc.ActivitySignRequest\032\'.er" +
      "ad.intracom.rpc.ActivitySignResponse\022Y\n\ng",
      "etReports\022$.erad.intracom.rpc.GetReportsR" +
      "equest\032%.erad.intracom.rpc.GetReportsResp" +
      "onse\022e\n\016genMediaReport\022(.erad.intracom.rp" +
      "c.GenMediaReportRequest\032).erad.intracom.r" +
      "pc.GenMediaReportResponse\022t\n\023addMediaView" +
      "erFiles\022-.erad.intracom.rpc.AddMediaViewe" +
      "rFilesRequest\032..erad.intracom.rpc.AddMedi" +
      "aViewerFilesResponseB5\n$com.calretro.pacs.int" +
      "racom.generatedB\013IntracomRPCP\001b\006proto3"
    };
    // Parses the joined bytes and builds the FileDescriptor. The empty dependency array means
    // every type the schema refers to must be defined in this payload. If the payload cannot be
    // parsed or resolved, this throws, and class initialization fails for every later user of the
    // class.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Index 0 of getMessageTypes(), which lists top-level messages in schema order.
    // getDescriptor() is usable here only because the file descriptor was assigned just before.
    internal_static_erad_intracom_rpc_ICSession_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names pair with the descriptor's fields by position: Session lines up with field 0.
    // Reflection later derives method names from it, such as getSession on the message and
    // setSession on the builder.
    internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ICSession_descriptor,
        new java.lang.String[] { "Session", });
    // Index 1. The indices below rise by one per top-level message; a shifted index would pair a
    // descriptor with another message's field names.
    internal_static_erad_intracom_rpc_ScriptContext_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Six names, one per field of the message, in field order. With fewer names than fields, the
    // first call to ensureFieldAccessorsInitialized would read past the end of the array.
    internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScriptContext_descriptor,
        new java.lang.String[] { "Delta", "JobId", "SubJobId", "ChildId", "JobInfo", "RelativePriority", });
    // Index 2. From here through index 61 each request lands on an even index and its reply or
    // response on the next odd one.
    internal_static_erad_intracom_rpc_HelloRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // The single name Hello yields accessor lookups such as getHello and setHello.
    internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_HelloRequest_descriptor,
        new java.lang.String[] { "Hello", });
    // Index 3, the reply that follows HelloRequest.
    internal_static_erad_intracom_rpc_HelloReply_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // World is the only name, so the table expects exactly one field in the reply's descriptor.
    internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_HelloReply_descriptor,
        new java.lang.String[] { "World", });
    // Index 4, PingRequest.
    internal_static_erad_intracom_rpc_PingRequest_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Empty name array: this only works while the descriptor has no fields, and the resulting
    // table offers no field accessors.
    internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PingRequest_descriptor,
        new java.lang.String[] { });
    // Index 5, the reply that follows PingRequest.
    internal_static_erad_intracom_rpc_PingReply_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // ServerId maps to accessors such as getServerId on the reply class.
    internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PingReply_descriptor,
        new java.lang.String[] { "ServerId", });
    // Index 6, MapObjectsRequest.
    internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Study is the single name; the same name returns in several later request tables, each bound
    // only to its own descriptor.
    internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor,
        new java.lang.String[] { "Study", });
    // Index 7, MapObjectsResponse.
    internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Result is the only name, the same single-name layout that most response tables below use.
    internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 8, UnmapObjectsRequest.
    internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // Two names in field order: Study first, then Timeout.
    internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor,
        new java.lang.String[] { "Study", "Timeout", });
    // Index 9, UnmapObjectsResponse.
    internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor =
      getDescriptor().getMessageTypes().get(9);
    // Result alone again; each table keeps its own descriptor, so the repeated name causes no
    // clash.
    internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 10, ReheatRequest.
    internal_static_erad_intracom_rpc_ReheatRequest_descriptor =
      getDescriptor().getMessageTypes().get(10);
    // Five names ending with ScriptContext, so reflection looks for getScriptContext on this
    // message and setScriptContext on its builder.
    internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReheatRequest_descriptor,
        new java.lang.String[] { "Study", "PreserveTimes", "DeleteMode", "UpdateMode", "ScriptContext", });
    // Index 11, ReheatResponse.
    internal_static_erad_intracom_rpc_ReheatResponse_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // Single Result name, positioned against the response descriptor's first field.
    internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReheatResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 12, ReheatImageRequest.
    internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor =
      getDescriptor().getMessageTypes().get(12);
    // Ten names. ScriptContext is sixth here, while it is fifth in ReheatRequest, because position
    // follows each message's own field order.
    internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor,
        new java.lang.String[] { "Study", "Object", "Frame", "Tag", "PreserveTimes", "ScriptContext", "ExecutorUserId", "Modality", "PatientName", "ColdMode", });
    // Index 13, ReheatImageResponse.
    internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor =
      getDescriptor().getMessageTypes().get(13);
    // Result only.
    internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 14, ReindexRequest.
    internal_static_erad_intracom_rpc_ReindexRequest_descriptor =
      getDescriptor().getMessageTypes().get(14);
    // Three names: Session, Study, ScriptContext, in that field order.
    internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReindexRequest_descriptor,
        new java.lang.String[] { "Session", "Study", "ScriptContext", });
    // Index 15, ReindexResponse.
    internal_static_erad_intracom_rpc_ReindexResponse_descriptor =
      getDescriptor().getMessageTypes().get(15);
    // Result only.
    internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReindexResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 16, LiveTasksByStudiesRequest.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor =
      getDescriptor().getMessageTypes().get(16);
    // CallerId, StudyUID and TaskFilter pair with field positions 0, 1 and 2.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor,
        new java.lang.String[] { "CallerId", "StudyUID", "TaskFilter", });
    // Index 17, LiveTasksByStudiesResponse. It must be set before its nested entry type, which is
    // read from it next.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor =
      getDescriptor().getMessageTypes().get(17);
    // NumTasks is the third name; its entries use the nested type whose descriptor is taken from
    // this message just below.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor,
        new java.lang.String[] { "CallerId", "Error", "NumTasks", });
    // get(0) is the parent's first nested type. Nested types never appear in getMessageTypes(), so
    // the next top-level index is still 18.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor =
      internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor.getNestedTypes().get(0);
    // Key and Value bind to the nested entry's two fields in the same positional way as the
    // top-level tables.
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 18, AddTaskRequest, the next top-level message after index 17 despite the nested type
    // in between.
    internal_static_erad_intracom_rpc_AddTaskRequest_descriptor =
      getDescriptor().getMessageTypes().get(18);
    // Twelve names. TaskType, TimeMode and CollapseType are reached by reflection like the other
    // names, through accessors derived from each name.
    internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_AddTaskRequest_descriptor,
        new java.lang.String[] { "CallerId", "PriorityType", "Command", "TaskType", "TimeMode", "TimeSeconds", "CollapseType", "DeltaType", "JobId", "SubJobId", "JobInfo", "RelPriority", });
    // Index 19, AddTaskResponse.
    internal_static_erad_intracom_rpc_AddTaskResponse_descriptor =
      getDescriptor().getMessageTypes().get(19);
    // CallerId, Error and TaskName. CallerId also starts the LiveTasksByStudies tables and
    // GetJobsGoodRequest.
    internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_AddTaskResponse_descriptor,
        new java.lang.String[] { "CallerId", "Error", "TaskName", });
    // Index 20, GetJobsGoodRequest.
    internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor =
      getDescriptor().getMessageTypes().get(20);
    // CallerId is the only name.
    internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor,
        new java.lang.String[] { "CallerId", });
    // Index 21, GetJobsGoodResponse.
    internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor =
      getDescriptor().getMessageTypes().get(21);
    // Three names; JobInfoObjectStream is third, after CallerId and Error.
    internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor,
        new java.lang.String[] { "CallerId", "Error", "JobInfoObjectStream", });
    // Index 22, DeleteJobRequest.
    internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor =
      getDescriptor().getMessageTypes().get(22);
    // Jobid, with a lowercase i, yields getJobid, not the getJobId that ScriptContext's JobId name
    // yields.
    internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor,
        new java.lang.String[] { "Jobid", });
    // Index 23, DeleteJobResponse.
    internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor =
      getDescriptor().getMessageTypes().get(23);
    // Result only.
    internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 24, DeleteSubJobRequest.
    internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor =
      getDescriptor().getMessageTypes().get(24);
    // Jobid then Subjobid, the same pair that the suspend, schedule and priority requests use.
    internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor,
        new java.lang.String[] { "Jobid", "Subjobid", });
    // Index 25, DeleteSubJobResponse.
    internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor =
      getDescriptor().getMessageTypes().get(25);
    // Result only.
    internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 26, SuspendJobRequest.
    internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor =
      getDescriptor().getMessageTypes().get(26);
    // Same two names and order as DeleteSubJobRequest, but bound to this message's own descriptor.
    internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor,
        new java.lang.String[] { "Jobid", "Subjobid", });
    // Index 27, SuspendJobResponse.
    internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor =
      getDescriptor().getMessageTypes().get(27);
    // Result only.
    internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 28, ScheduleJobRequest.
    internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor =
      getDescriptor().getMessageTypes().get(28);
    // Jobid and Subjobid again, at positions 0 and 1.
    internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor,
        new java.lang.String[] { "Jobid", "Subjobid", });
    // Index 29, ScheduleJobResponse.
    internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor =
      getDescriptor().getMessageTypes().get(29);
    // Result only.
    internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 30, ChangeRelPriRequest.
    internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor =
      getDescriptor().getMessageTypes().get(30);
    // Relpri follows the Jobid/Subjobid pair as a third name.
    internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor,
        new java.lang.String[] { "Jobid", "Subjobid", "Relpri", });
    // Index 31, ChangeRelPriResponse.
    internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor =
      getDescriptor().getMessageTypes().get(31);
    // Result only.
    internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 32, StorescpRegRequest.
    internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor =
      getDescriptor().getMessageTypes().get(32);
    // Seventeen names, so the descriptor must have at least 17 fields in this order. Hash is last,
    // and ScriptContext sits at position 14.
    internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor,
        new java.lang.String[] { "Study", "File", "RegMode", "TempFile", "Mount", "RunMode", "DoubleCheck", "FromObsolete", "Pixels", "EditData", "StudyDate", "SenderDevice", "SenderIP", "SenderAE", "ScriptContext", "Wormhole", "Hash", });
    // Index 33, StorescpRegResponse.
    internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor =
      getDescriptor().getMessageTypes().get(33);
    // Result only.
    internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 34, GetDicomDumpRequest.
    internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor =
      getDescriptor().getMessageTypes().get(34);
    // File is the single name.
    internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor,
        new java.lang.String[] { "File", });
    // Index 35, GetDicomDumpResponse.
    internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor =
      getDescriptor().getMessageTypes().get(35);
    // Dump is the single name, so this response does not follow the Result pattern.
    internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor,
        new java.lang.String[] { "Dump", });
    // Index 36, ProcessDicomRequest.
    internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor =
      getDescriptor().getMessageTypes().get(36);
    // Four names: Study, Object, Framenum, Prefix. Object produces a lookup for getObject on the
    // message class.
    internal_static_erad_intracom_rpc_ProcessDicomRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor,
        new java.lang.String[] { "Study", "Object", "Framenum", "Prefix", });
    // Index 37, ProcessDicomResponse.
    internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor =
      getDescriptor().getMessageTypes().get(37);
    // Result only.
    internal_static_erad_intracom_rpc_ProcessDicomResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 38, ImportDicomMediaRequest.
    internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor =
      getDescriptor().getMessageTypes().get(38);
    // User, Study, DirName and DeleteDirectory, in field order.
    internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor,
        new java.lang.String[] { "User", "Study", "DirName", "DeleteDirectory", });
    // Index 39, ImportDicomMediaResponse.
    internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor =
      getDescriptor().getMessageTypes().get(39);
    // Message is the single name, another response without a Result name.
    internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor,
        new java.lang.String[] { "Message", });
    // Index 40, DeleteStudyTasksRequest.
    internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor =
      getDescriptor().getMessageTypes().get(40);
    // Study only.
    internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor,
        new java.lang.String[] { "Study", });
    // Index 41, DeleteStudyTasksResponse.
    internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor =
      getDescriptor().getMessageTypes().get(41);
    // Result only.
    internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 42, ComponentRestartRequest.
    internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor =
      getDescriptor().getMessageTypes().get(42);
    // Component is the single name.
    internal_static_erad_intracom_rpc_ComponentRestartRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor,
        new java.lang.String[] { "Component", });
    // Index 43, ComponentRestartResponse.
    internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor =
      getDescriptor().getMessageTypes().get(43);
    // Result only.
    internal_static_erad_intracom_rpc_ComponentRestartResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 44, ScheduleObjectForwardRequest.
    internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor =
      getDescriptor().getMessageTypes().get(44);
    // Eight names led by TaskContext. This name differs from the ScriptContext name in other
    // tables, so reflection looks for getTaskContext here.
    internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor,
        new java.lang.String[] { "TaskContext", "Study", "File", "Target", "Pbr", "Delta", "Commit", "EditChanges", });
    // Index 45, ScheduleObjectForwardResponse.
    internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor =
      getDescriptor().getMessageTypes().get(45);
    // Result only.
    internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 46, ForwardStudyRequest.
    internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor =
      getDescriptor().getMessageTypes().get(46);
    // Eight names: Session and TaskContext first, then the study, target and user names, with
    // NeedLog last.
    internal_static_erad_intracom_rpc_ForwardStudyRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor,
        new java.lang.String[] { "Session", "TaskContext", "Study", "Target", "User", "KeepSendingUpdate", "Rules", "NeedLog", });
    // Index 47, ForwardStudyResponse.
    internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor =
      getDescriptor().getMessageTypes().get(47);
    // Result only.
    internal_static_erad_intracom_rpc_ForwardStudyResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 48, ScheduleStudyForwardRequest.
    internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor =
      getDescriptor().getMessageTypes().get(48);
    // Nine names. The first six match ForwardStudyRequest's, and ReportOnly, Series and Objects
    // follow.
    internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor,
        new java.lang.String[] { "Session", "TaskContext", "Study", "Target", "User", "KeepSendingUpdate", "ReportOnly", "Series", "Objects", });
    // Index 49, ScheduleStudyForwardResponse.
    internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor =
      getDescriptor().getMessageTypes().get(49);
    // Jobid instead of Result, so reflection looks for getJobid on this response.
    internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor,
        new java.lang.String[] { "Jobid", });
    // Index 50, OpenAssocRequest.
    internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor =
      getDescriptor().getMessageTypes().get(50);
    // ProcessId then Device.
    internal_static_erad_intracom_rpc_OpenAssocRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor,
        new java.lang.String[] { "ProcessId", "Device", });
    // Index 51, OpenAssocResponse.
    internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor =
      getDescriptor().getMessageTypes().get(51);
    // Result only.
    internal_static_erad_intracom_rpc_OpenAssocResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 52, CloseAssocRequest.
    internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor =
      getDescriptor().getMessageTypes().get(52);
    // ProcessId alone; the open, close and send requests all start with this name.
    internal_static_erad_intracom_rpc_CloseAssocRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor,
        new java.lang.String[] { "ProcessId", });
    // Index 53, CloseAssocResponse.
    internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor =
      getDescriptor().getMessageTypes().get(53);
    // Result only.
    internal_static_erad_intracom_rpc_CloseAssocResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 54, SendObjectRequest.
    internal_static_erad_intracom_rpc_SendObjectRequest_descriptor =
      getDescriptor().getMessageTypes().get(54);
    // ProcessId, ObjectPath and PbrPath at positions 0 to 2.
    internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SendObjectRequest_descriptor,
        new java.lang.String[] { "ProcessId", "ObjectPath", "PbrPath", });
    // Index 55, SendObjectResponse.
    internal_static_erad_intracom_rpc_SendObjectResponse_descriptor =
      getDescriptor().getMessageTypes().get(55);
    // Result only.
    internal_static_erad_intracom_rpc_SendObjectResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SendObjectResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 56, ScheduleCompressDataRequest.
    internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor =
      getDescriptor().getMessageTypes().get(56);
    // Seven names, starting with TaskContext and ending with User.
    internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor,
        new java.lang.String[] { "TaskContext", "Study", "File", "Compression", "Override", "Gain", "User", });
    // Index 57, ScheduleCompressDataResponse.
    internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor =
      getDescriptor().getMessageTypes().get(57);
    // Result only; this is the last table in the file with a Result name.
    internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor,
        new java.lang.String[] { "Result", });
    // Index 58, MediaOptions, a message with no Request or Response suffix.
    internal_static_erad_intracom_rpc_MediaOptions_descriptor =
      getDescriptor().getMessageTypes().get(58);
    // Six names, from MediaType through CoercionRules.
    internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_MediaOptions_descriptor,
        new java.lang.String[] { "MediaType", "Compression", "AddViewer", "ProfileUser", "ReportMode", "CoercionRules", });
    // Index 59, MediaContentItem.
    internal_static_erad_intracom_rpc_MediaContentItem_descriptor =
      getDescriptor().getMessageTypes().get(59);
    // Study, Mode and PartId.
    internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_MediaContentItem_descriptor,
        new java.lang.String[] { "Study", "Mode", "PartId", });
    // Index 60, CreateMediaRequest.
    internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor =
      getDescriptor().getMessageTypes().get(60);
    // Session, Options and Items. The option and item messages are registered just before, though
    // each table here holds only names.
    internal_static_erad_intracom_rpc_CreateMediaRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor,
        new java.lang.String[] { "Session", "Options", "Items", });
    // Index 61, CreateMediaResponse, the last pair that keeps requests on even indices.
    internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor =
      getDescriptor().getMessageTypes().get(61);
    // Good and MediaId, so reflection looks for getGood and getMediaId.
    internal_static_erad_intracom_rpc_CreateMediaResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor,
        new java.lang.String[] { "Good", "MediaId", });
    // Index 62, GetPriorsRequest.
    internal_static_erad_intracom_rpc_GetPriorsRequest_descriptor =
      getDescriptor().getMessageTypes().get(62);
    // Session, BaseStudy and QueryField.
    internal_static_erad_intracom_rpc_GetPriorsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetPriorsRequest_descriptor,
        new java.lang.String[] { "Session", "BaseStudy", "QueryField", });
    // Index 63, PriorData. Placed between the request and its response, it moves the following
    // responses onto even indices, for example GetPriorsResponse at 64.
    internal_static_erad_intracom_rpc_PriorData_descriptor =
      getDescriptor().getMessageTypes().get(63);
    // Four names; FieldValues uses the nested entry type set up next.
    internal_static_erad_intracom_rpc_PriorData_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PriorData_descriptor,
        new java.lang.String[] { "Syui", "Type", "FieldValues", "StudyKey", });
    // First nested type of PriorData, read from the descriptor assigned just before.
    internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_descriptor =
      internal_static_erad_intracom_rpc_PriorData_descriptor.getNestedTypes().get(0);
    // Key and Value for the nested entry's two fields.
    internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 64, GetPriorsResponse.
    internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor =
      getDescriptor().getMessageTypes().get(64);
    // RespCode and PriorProps, in that order.
    internal_static_erad_intracom_rpc_GetPriorsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor,
        new java.lang.String[] { "RespCode", "PriorProps", });
    // Index 65, PbsRequest. From here requests sit on odd indices.
    internal_static_erad_intracom_rpc_PbsRequest_descriptor =
      getDescriptor().getMessageTypes().get(65);
    // Six names, beginning with Session and ending with UpdateViewSessionId.
    internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PbsRequest_descriptor,
        new java.lang.String[] { "Session", "OpeningContextId", "Oper", "Studyuid", "Format", "UpdateViewSessionId", });
    // Index 66, PbsResponse. It must be assigned before its nested CacheMap entry type is read
    // from it.
    internal_static_erad_intracom_rpc_PbsResponse_descriptor =
      getDescriptor().getMessageTypes().get(66);
    // Pbs and CacheMap.
    internal_static_erad_intracom_rpc_PbsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PbsResponse_descriptor,
        new java.lang.String[] { "Pbs", "CacheMap", });
    // First nested type of PbsResponse; nested types never shift the top-level index, so
    // StudyLocationRequest still takes 67.
    internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor =
      internal_static_erad_intracom_rpc_PbsResponse_descriptor.getNestedTypes().get(0);
    // Key and Value again, bound only to this nested descriptor.
    internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 67, StudyLocationRequest.
    internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor =
      getDescriptor().getMessageTypes().get(67);
    // Repo, CreateIfMissing and StudyUID. CreateIfMissing already starts with a capital, so
    // accessor lookups use it as written, for example getCreateIfMissing.
    internal_static_erad_intracom_rpc_StudyLocationRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor,
        new java.lang.String[] { "Repo", "CreateIfMissing", "StudyUID", });
    // Index 68, StudyLocationResponse.
    internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor =
      getDescriptor().getMessageTypes().get(68);
    // Status and Location.
    internal_static_erad_intracom_rpc_StudyLocationResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor,
        new java.lang.String[] { "Status", "Location", });
    // Index 69, GetViewerUserProfileRequest.
    internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor =
      getDescriptor().getMessageTypes().get(69);
    // SessionId and ViewerVersion. SessionId leads most of the viewer and profile requests that
    // follow.
    internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor,
        new java.lang.String[] { "SessionId", "ViewerVersion", });
    // Index 70, GetViewerUserProfileResponse.
    internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor =
      getDescriptor().getMessageTypes().get(70);
    // ViewerUserProfile only.
    internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor,
        new java.lang.String[] { "ViewerUserProfile", });
    // Index 71, SetViewerUserProfileRequest.
    internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor =
      getDescriptor().getMessageTypes().get(71);
    // SessionId, ViewerUserProfile and Checksum.
    internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor,
        new java.lang.String[] { "SessionId", "ViewerUserProfile", "Checksum", });
    // Index 72, SetViewerUserProfileResponse.
    internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor =
      getDescriptor().getMessageTypes().get(72);
    // Success, ErrorMessage and Checksum. From here, Success opens each response table up to the
    // end of the file.
    internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor,
        new java.lang.String[] { "Success", "ErrorMessage", "Checksum", });
    // Index 73, UploadDICOMRequest.
    internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor =
      getDescriptor().getMessageTypes().get(73);
    // Five names: SessionId, StudyUID, Modality, SopIUID and FileName.
    internal_static_erad_intracom_rpc_UploadDICOMRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor,
        new java.lang.String[] { "SessionId", "StudyUID", "Modality", "SopIUID", "FileName", });
    // Index 74, UploadDICOMResponse.
    internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor =
      getDescriptor().getMessageTypes().get(74);
    // Success only.
    internal_static_erad_intracom_rpc_UploadDICOMResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor,
        new java.lang.String[] { "Success", });
    // Index 75, GetProfileListRequest.
    internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor =
      getDescriptor().getMessageTypes().get(75);
    // SessionId only.
    internal_static_erad_intracom_rpc_GetProfileListRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor,
        new java.lang.String[] { "SessionId", });
    // Index 76, GetProfileListResponse.
    internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor =
      getDescriptor().getMessageTypes().get(76);
    // Success and ProfileList.
    internal_static_erad_intracom_rpc_GetProfileListResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor,
        new java.lang.String[] { "Success", "ProfileList", });
    // Index 77, RestoreProfileRequest.
    internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor =
      getDescriptor().getMessageTypes().get(77);
    // SessionId and BackupId; the save and delete requests share this leading pair.
    internal_static_erad_intracom_rpc_RestoreProfileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor,
        new java.lang.String[] { "SessionId", "BackupId", });
    // Index 78, RestoreProfileResponse.
    internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor =
      getDescriptor().getMessageTypes().get(78);
    // Success only.
    internal_static_erad_intracom_rpc_RestoreProfileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor,
        new java.lang.String[] { "Success", });
    // Index 79, SaveProfileRequest.
    internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor =
      getDescriptor().getMessageTypes().get(79);
    // Description is added after the SessionId and BackupId pair.
    internal_static_erad_intracom_rpc_SaveProfileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor,
        new java.lang.String[] { "SessionId", "BackupId", "Description", });
    // Index 80, SaveProfileResponse.
    internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor =
      getDescriptor().getMessageTypes().get(80);
    // Success only.
    internal_static_erad_intracom_rpc_SaveProfileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor,
        new java.lang.String[] { "Success", });
    // Index 81, DeleteProfileRequest.
    internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor =
      getDescriptor().getMessageTypes().get(81);
    // SessionId and BackupId.
    internal_static_erad_intracom_rpc_DeleteProfileRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor,
        new java.lang.String[] { "SessionId", "BackupId", });
    // Index 82, DeleteProfileResponse.
    internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor =
      getDescriptor().getMessageTypes().get(82);
    // Success only.
    internal_static_erad_intracom_rpc_DeleteProfileResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor,
        new java.lang.String[] { "Success", });
    // Index 83, ActivitySignRequest. Its nested entry type is read from it right after the table.
    internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor =
      getDescriptor().getMessageTypes().get(83);
    // Six names; Studies, the last one, uses the nested entry type set up next.
    internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor,
        new java.lang.String[] { "SessionId", "ViewSessionId", "ViewerVersion", "Refresh", "TouchOnly", "Studies", });
    // First nested type of ActivitySignRequest.
    internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor =
      internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor.getNestedTypes().get(0);
    // Key and Value for the Studies entries.
    internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 84, ActivitySignResponse. The nested type before it does not take a top-level index,
    // so 83 is followed directly by 84.
    internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor =
      getDescriptor().getMessageTypes().get(84);
    // Success and Params.
    internal_static_erad_intracom_rpc_ActivitySignResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor,
        new java.lang.String[] { "Success", "Params", });
    // First nested type of ActivitySignResponse, the fifth and last nested type in the file.
    internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor =
      internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor.getNestedTypes().get(0);
    // Key and Value for the Params entries.
    internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 85, GetReportsRequest.
    internal_static_erad_intracom_rpc_GetReportsRequest_descriptor =
      getDescriptor().getMessageTypes().get(85);
    // SessionId, Studies and Keywords. Studies here belongs to a top-level request and is separate
    // from ActivitySignRequest's Studies.
    internal_static_erad_intracom_rpc_GetReportsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetReportsRequest_descriptor,
        new java.lang.String[] { "SessionId", "Studies", "Keywords", });
    // Index 86, ReportItem, a top-level type and not a nested entry, even though its names are Key
    // and Value.
    internal_static_erad_intracom_rpc_ReportItem_descriptor =
      getDescriptor().getMessageTypes().get(86);
    // Key and Value pair with ReportItem's own two fields.
    internal_static_erad_intracom_rpc_ReportItem_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReportItem_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 87, ReportData.
    internal_static_erad_intracom_rpc_ReportData_descriptor =
      getDescriptor().getMessageTypes().get(87);
    // InterpretationId and Data.
    internal_static_erad_intracom_rpc_ReportData_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReportData_descriptor,
        new java.lang.String[] { "InterpretationId", "Data", });
    // Index 88, ReportStudyData.
    internal_static_erad_intracom_rpc_ReportStudyData_descriptor =
      getDescriptor().getMessageTypes().get(88);
    // StudyUID and ReportData. The name ReportData here yields getReportData and is independent of
    // the descriptor at index 87.
    internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_ReportStudyData_descriptor,
        new java.lang.String[] { "StudyUID", "ReportData", });
    // Index 89, GetReportsResponse, three places after its request because of the report types
    // between them.
    internal_static_erad_intracom_rpc_GetReportsResponse_descriptor =
      getDescriptor().getMessageTypes().get(89);
    // Success and Data.
    internal_static_erad_intracom_rpc_GetReportsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GetReportsResponse_descriptor,
        new java.lang.String[] { "Success", "Data", });
    // Index 90, GenMediaReportRequest.
    internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor =
      getDescriptor().getMessageTypes().get(90);
    // ReportPdf, Study and User.
    internal_static_erad_intracom_rpc_GenMediaReportRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor,
        new java.lang.String[] { "ReportPdf", "Study", "User", });
    // Index 91, GenMediaReportResponse.
    internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor =
      getDescriptor().getMessageTypes().get(91);
    // Success and Error.
    internal_static_erad_intracom_rpc_GenMediaReportResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor,
        new java.lang.String[] { "Success", "Error", });
    // Index 92, AddMediaViewerFilesRequest.
    internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor =
      getDescriptor().getMessageTypes().get(92);
    // Five names, from Session to Pacs.
    internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor,
        new java.lang.String[] { "Session", "ContentDir", "ProfileUser", "RequestingUser", "Pacs", });
    // Index 93, the last top-level message; a schema with more messages would need more lookups
    // after this one.
    internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor =
      getDescriptor().getMessageTypes().get(93);
    // Success only; this is the last accessor table built.
    internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor,
        new java.lang.String[] { "Success", });
    // Runs after every descriptor and table is assigned, and resolves feature settings for all
    // descriptors in the file once, so later readers see fixed values.
    descriptor.resolveAllFeaturesImmutable();
  }
}
