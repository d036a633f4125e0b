/*
 * Parses a serialized protobuf file description once, when the class is first initialized, and
 * caches one Descriptor and one reflection FieldAccessorTable for each of its 97 message types in
 * package-private static fields. Inside the static block the steps run in a fixed order. First,
 * internalBuildGeneratedFileFrom parses descriptorData and passes the result to a callback that
 * stores it in descriptor. Only after that can getDescriptor() serve the 93 lookups by top-level
 * index and the 4 lookups of entry types nested in their parents. Each accessor table pairs one
 * descriptor with property names matched by position to its fields.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Holds only static state and no instance data. The static block below fills every static final
 * field exactly once, as Java requires for static finals that are not assigned at their
 * declaration.
 */
public final class IntracomRPC {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * members.
     */
    private IntracomRPC() {
    }

    /**
     * Registers all extensions for this protobuf file.
     *
     * @param registry the extension registry
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Registers all extensions for this protobuf file.
     *
     * @param registry the extension registry
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        // The cast selects the ExtensionRegistryLite overload. Without it, overload resolution
        // would pick this more specific method again and recurse until the stack overflowed. The
        // Lite body is empty, so the registry comes back unchanged.
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Descriptor of top-level message 0, the first type the parsed file lists. It is assigned once
     * in the static block and is handed to the accessor table declared next.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ICSession_descriptor;
    /**
     * Reflection table for message 0, built from the descriptor above and the single property name
     * Session. Every descriptor field in this list is paired with the table declared directly
     * after it.
     */
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable;
    /**
     * Descriptor of top-level message 1. Its table names six properties, Delta through
     * RelativePriority, in field order.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScriptContext_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable;
    /**
     * Descriptor of top-level message 2. Its table has the one property Hello.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_HelloRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 3. Its table has the one property World.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_HelloReply_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable;
    /**
     * Descriptor of top-level message 4, the only type here whose accessor table gets an empty
     * name list.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PingRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 5. Its table names the single property ServerId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PingReply_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable;
    /**
     * Descriptor of top-level message 6, with the one property Study.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 7, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 8, with two properties, Study then Timeout.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 9. Its one property, Result, is a name that many response
     * tables in this class reuse.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 10. Its five properties end with ScriptContext.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 11, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 12. It has ten properties, running from Study to ColdMode.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 13, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 14, with three properties: Session, Study and ScriptContext.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReindexRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 15, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReindexResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 16. It has three properties, led by CallerId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 17. The NumTasksEntry descriptor below is read from its
     * nested types, so it must be assigned before that lookup runs.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable;
    /**
     * Descriptor of a type nested inside message 17 rather than listed at top level, so it takes
     * no slot in getMessageTypes(). Its table names Key and Value.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor;
    /**
     * Reflection table for the nested entry type. It follows the same name-by-position rule as the
     * top-level tables.
     */
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable;
    /**
     * Descriptor of top-level message 18. The nested entry above does not shift the top-level
     * index, so this type follows 17 directly. Its table names twelve properties.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 19, with three properties: CallerId, Error and TaskName.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddTaskResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 20, with the one property CallerId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 21. Its three properties end with JobInfoObjectStream.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 22, with the one property Jobid.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 23, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 24, with two properties, Jobid and Subjobid.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 25, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 26. It has the same two property names as message 24, Jobid
     * and Subjobid.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 27, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 28, again with the properties Jobid and Subjobid.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 29, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 30, with three properties: Jobid, Subjobid and Relpri.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 31, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 32. Its table names seventeen properties, the longest list
     * in this class.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 33, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 34, with the one property File.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 35, with the one property Dump.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 36, with four properties: Study, Object, Framenum and
     * Prefix.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ProcessDicomRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 37, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ProcessDicomResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 38, with four properties: User, Study, DirName and
     * DeleteDirectory.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 39, with the one property Message.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 40, with the one property Study.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 41, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 42, with the one property Component.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ComponentRestartRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 43, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ComponentRestartResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 44. It has eight properties, starting with TaskContext.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 45, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 46. It has eight properties, from Session to NeedLog.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ForwardStudyRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 47, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ForwardStudyResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 48. It has nine properties, ending with Series and Objects.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 49. Its single property is Jobid, not Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 50, with two properties, ProcessId and Device.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_OpenAssocRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 51, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_OpenAssocResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 52, with the one property ProcessId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CloseAssocRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 53, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CloseAssocResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 54, with three properties: ProcessId, ObjectPath and
     * PbrPath.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SendObjectRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 55, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SendObjectResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SendObjectResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 56. It has seven properties, from TaskContext to User.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 57, with the one property Result.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 58. It has six properties, from MediaType to CoercionRules.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MediaOptions_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable;
    /**
     * Descriptor of top-level message 59, with three properties: Study, Mode and PartId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_MediaContentItem_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable;
    /**
     * Descriptor of top-level message 60, with three properties: Session, Options and Items.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CreateMediaRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 61, with two properties, Good and MediaId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CreateMediaResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 62. It has six properties, ending with UpdateViewSessionId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 63. It is the parent that CacheMapEntry is read from, and
     * its properties are Pbs and CacheMap.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_PbsResponse_fieldAccessorTable;
    /**
     * Descriptor of the entry type nested at position 0 inside message 63. It does not occupy a
     * top-level index.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor;
    /**
     * Reflection table for the nested CacheMap entry type, with the two properties Key and Value.
     */
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_fieldAccessorTable;
    /**
     * Descriptor of top-level message 64. It follows 63 directly despite the nested entry between
     * them, and its properties are Repo, CreateIfMissing and StudyUID.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_StudyLocationRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 65, with two properties, Status and Location.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_StudyLocationResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 66, with two properties, SessionId and ViewerVersion.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 67, with the one property ViewerUserProfile.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 68, with three properties: SessionId, ViewerUserProfile and
     * Checksum.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 69, with three properties: Success, ErrorMessage and
     * Checksum.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 70. It has five properties, from SessionId to FileName.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_UploadDICOMRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 71, with the one property Success.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_UploadDICOMResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 72, with the one property SessionId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetProfileListRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 73, with two properties, Success and ProfileList.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetProfileListResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 74, with two properties, SessionId and BackupId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_RestoreProfileRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 75, with the one property Success.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_RestoreProfileResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 76, with three properties: SessionId, BackupId and
     * Description.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SaveProfileRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 77, with the one property Success.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_SaveProfileResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 78, with two properties, SessionId and BackupId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteProfileRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 79, with the one property Success.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_DeleteProfileResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 80. It is the parent of StudiesEntry, and its six properties
     * end with Studies.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable;
    /**
     * Descriptor of the entry type nested at position 0 inside message 80. It has no top-level
     * index of its own.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor;
    /**
     * Reflection table for the Studies entry type, with the two properties Key and Value.
     */
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_fieldAccessorTable;
    /**
     * Descriptor of top-level message 81. It is the parent of ParamsEntry, and its properties are
     * Success and Params.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ActivitySignResponse_fieldAccessorTable;
    /**
     * Descriptor of the entry type nested at position 0 inside message 81, not at position 0 of
     * the file.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor;
    /**
     * Reflection table for the Params entry type, with the two properties Key and Value.
     */
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_fieldAccessorTable;
    /**
     * Descriptor of top-level message 82, with three properties: SessionId, Studies and Keywords.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetReportsRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetReportsRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 83. Its properties are Key and Value like the entry types,
     * but because it is top-level it does use an index slot.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportItem_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReportItem_fieldAccessorTable;
    /**
     * Descriptor of top-level message 84, with two properties, InterpretationId and Data.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportData_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReportData_fieldAccessorTable;
    /**
     * Descriptor of top-level message 85, with two properties, StudyUID and ReportData.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_ReportStudyData_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable;
    /**
     * Descriptor of top-level message 86, with two properties, Success and Data.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GetReportsResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GetReportsResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 87, with three properties: ReportPdf, Study and User.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GenMediaReportRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 88, with two properties, Success and Error.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_GenMediaReportResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 89. It has five properties, from Session to Pacs.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 90, with the one property Success.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_fieldAccessorTable;
    /**
     * Descriptor of top-level message 91, with two properties, Study and ClientIp.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateViewSessionRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CreateViewSessionRequest_fieldAccessorTable;
    /**
     * Descriptor of top-level message 92, the highest index used, so the parsed file must list at
     * least 93 top-level types. Its properties are ViewSessionId and SessionId.
     */
    static final Descriptors.Descriptor
    internal_static_erad_intracom_rpc_CreateViewSessionResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
    internal_static_erad_intracom_rpc_CreateViewSessionResponse_fieldAccessorTable;

    /**
     * Returns the parsed file descriptor. Class initialization finishes before outside code can
     * call this, so those callers see the value the static block set. Inside the static block it
     * is called only after internalBuildGeneratedFileFrom has stored that value.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * This field is not final because a method of the anonymous class below assigns it, and Java
     * does not allow a blank static final to be assigned from there. Nothing in this class writes
     * it again after that callback.
     */
    private static Descriptors.FileDescriptor
            descriptor;
    static {
        // Holds the serialized file description as adjacent string literals. These are
        // compile-time constants joined into one array element. If an edit breaks their structure,
        // parsing throws; that surfaces as an ExceptionInInitializerError on first use of the
        // class, and the class is unusable afterwards.
        String[] descriptorData = {
                "\n\016intracom.proto\022\021erad.intracom.rpc\"\034\n\tI" +
                        "CSession\022\017\n\007session\030\001 \001(\t\"{\n\rScriptCont" +
                        "ext\022\r\n\005delta\030\001 \001(\t\022\r\n\005jobId\030\002 \001(\t\022\020\n\010sub" +
                        "JobId\030\003 \001(\t\022\017\n\007childId\030\004 \001(\t\022\017\n\007jobInfo" +
                        "\030\005 \001(\t\022\030\n\020relativePriority\030\006 \001(\005\"\035\n\014Hel" +
                        "loRequest\022\r\n\005hello\030\001 \001(\t\"\033\n\nHelloReply\022" +
                        "\r\n\005world\030\001 \001(\t\"\r\n\013PingRequest\"\035\n\tPingRep" +
                        "ly\022\020\n\010serverId\030\001 \001(\t\"\"\n\021MapObjectsReques" +
                        "t\022\r\n\005study\030\001 \001(\t\"$\n\022MapObjectsResponse\022\016" +
                        "\n\006result\030\001 \001(\010\"5\n\023UnmapObjectsRequest\022\r\n" +
                        "\005study\030\001 \001(\t\022\017\n\007timeout\030\002 \001(\005\"&\n\024Unmap" +
                        "ObjectsResponse\022\016\n\006result\030\001 \001(\010\"\226\001\n\rRe" +
                        "heatRequest\022\r\n\005study\030\001 \001(\t\022\025\n\rpreserveTi" +
                        "mes\030\002 \001(\010\022\022\n\ndeleteMode\030\003 \001(\t\022\022\n\nupdateM" +
                        "ode\030\004 \001(\010\0227\n\rscriptContext\030\005 \001(\0132 .erad." +
                        "intracom.rpc.ScriptContext\" \n\016ReheatResp" +
                        "onse\022\016\n\006result\030\001 \001(\010\"\360\001\n\022ReheatImageReque" +
                        "st\022\r\n\005study\030\001 \001(\t\022\016\n\006object\030\002 \001(\t\022\r\n\005fra" +
                        "me\030\003 \001(\005\022\013\n\003tag\030\004 \001(\t\022\025\n\rpreserveTimes\030\005 " +
                        "\001(\010\0227\n\rscriptContext\030\006 \001(\0132 .erad.intrac" +
                        "om.rpc.ScriptContext\022\026\n\016executorUserId\030\007" +
                        " \001(\t\022\020\n\010modality\030\010 \001(\t\022\023\n\013patientName\030\t " +
                        "\001(\t\022\020\n\010coldMode\030\n \001(\010\"%\n\023ReheatImageRespo" +
                        "nse\022\016\n\006result\030\001 \001(\010\"\207\001\n\016ReindexRequest\022-" +
                        "\n\007session\030\001 \001(\0132\034.erad.intracom.rpc.ICSes" +
                        "sion\022\r\n\005study\030\002 \001(\t\0227\n\rscriptContext\030\003 \001" +
                        "(\0132 .erad.intracom.rpc.ScriptContext\"!\n\017" +
                        "ReindexResponse\022\016\n\006result\030\001 \001(\010\"S\n\031LiveTa" +
                        "sksByStudiesRequest\022\020\n\010callerId\030\001 \001(\005\022\020\n\010" +
                        "studyUID\030\002 \003(\t\022\022\n\ntaskFilter\030\003 \003(\t\"\275\001\n\032Li" +
                        "veTasksByStudiesResponse\022\020\n\010callerId\030\001 \001" +
                        "(\005\022\r\n\005error\030\002 \001(\010\022M\n\010numTasks\030\003 \003(\0132;.er" +
                        "ad.intracom.rpc.LiveTasksByStudiesRespon" +
                        "se.NumTasksEntry\032/\n\rNumTasksEntry\022\013\n\003key" +
                        "\030\001 \001(\t\022\r\n\005value\030\002 \001(\005:\0028\001\"\323\002\n\016AddTaskRequ" +
                        "est\022\020\n\010callerId\030\001 \001(\005\022\024\n\014priorityType\030\002 " +
                        "\001(\t\022\017\n\007command\030\003 \001(\t\022/\n\010taskType\030\004 \001(\0162\035" +
                        ".erad.intracom.rpc.ICTaskType\022/\n\010timeMod" +
                        "e\030\005 \001(\0162\035.erad.intracom.rpc.ICTimeMode\022\023\n" +
                        "\013timeSeconds\030\006 \001(\005\0227\n\014collapseType\030\007 \001(\016" +
                        "2!.erad.intracom.rpc.ICCollapseType\022\021\n\td" +
                        "eltaType\030\010 \001(\t\022\r\n\005jobId\030\t \001(\t\022\020\n\010subJobId" +
                        "\030\n \001(\t\022\017\n\007jobInfo\030\013 \001(\t\022\023\n\013relPriority\030\f " +
                        "\001(\005\"D\n\017AddTaskResponse\022\020\n\010callerId\030\001 \001(\005" +
                        "\022\r\n\005error\030\002 \001(\010\022\020\n\010taskName\030\003 \001(\t\"&\n\022Get" +
                        "JobsGoodRequest\022\020\n\010callerId\030\001 \001(\005\"S\n\023Get" +
                        "JobsGoodResponse\022\020\n\010callerId\030\001 \001(\005\022\r\n\005err" +
                        "or\030\002 \001(\010\022\033\n\023jobInfoObjectStream\030\003 \001(\014\"!\n" +
                        "\020DeleteJobRequest\022\r\n\005jobid\030\001 \001(\t\"#\n\021Delet" +
                        "eJobResponse\022\016\n\006result\030\001 \001(\010\"6\n\023DeleteSu" +
                        "bJobRequest\022\r\n\005jobid\030\001 \001(\t\022\020\n\010subjobid\030\002" +
                        " \001(\t\"&\n\024DeleteSubJobResponse\022\016\n\006result\030\001" +
                        " \001(\010\"4\n\021SuspendJobRequest\022\r\n\005jobid\030\001 \001(\t" +
                        "\022\020\n\010subjobid\030\002 \001(\t\"$\n\022SuspendJobResponse\022" +
                        "\016\n\006result\030\001 \001(\010\"5\n\022ScheduleJobRequest\022\r\n\005" +
                        "jobid\030\001 \001(\t\022\020\n\010subjobid\030\002 \001(\t\"%\n\023Schedul" +
                        "eJobResponse\022\016\n\006result\030\001 \001(\010\"F\n\023ChangeRe" +
                        "lPriRequest\022\r\n\005jobid\030\001 \001(\t\022\020\n\010subjobid\030\002" +
                        " \001(\t\022\016\n\006relpri\030\003 \001(\005\"&\n\024ChangeRelPriRespo" +
                        "nse\022\016\n\006result\030\001 \001(\010\"\243\003\n\022StorescpRegReque" +
                        "st\022\r\n\005study\030\001 \001(\t\022\014\n\004file\030\002 \001(\t\022-\n\007regMo" +
                        "de\030\003 \001(\0162\034.erad.intracom.rpc.ICRegMode\022\020\n" +
                        "\010tempFile\030\004 \001(\t\022\r\n\005mount\030\005 \001(\t\022-\n\007runMod" +
                        "e\030\006 \001(\0162\034.erad.intracom.rpc.ICRunMode\022\023\n\013" +
                        "doubleCheck\030\007 \001(\010\022\024\n\ffromObsolete\030\010 \001(\010\022" +
                        "\016\n\006pixels\030\t \001(\010\022\020\n\010editData\030\n \001(\010\022\021\n\tstud" +
                        "yDate\030\013 \001(\t\022\024\n\014senderDevice\030\014 \001(\t\022\020\n\010send" +
                        "erIP\030\r \001(\t\022\020\n\010senderAE\030\016 \001(\t\0227\n\rscriptCo" +
                        "ntext\030\017 \001(\0132 .erad.intracom.rpc.ScriptCo" +
                        "ntext\022\020\n\010wormhole\030\020 \001(\010\022\014\n\004hash\030\021 \001(\t\"%\n" +
                        "\023StorescpRegResponse\022\016\n\006result\030\001 \001(\010\"#\n\023G" +
                        "etDicomDumpRequest\022\014\n\004file\030\001 \001(\t\"$\n\024GetD" +
                        "icomDumpResponse\022\014\n\004dump\030\001 \001(\t\"V\n\023Proces" +
                        "sDicomRequest\022\r\n\005study\030\001 \001(\t\022\016\n\006object\030\002 " +
                        "\001(\t\022\020\n\010framenum\030\003 \001(\005\022\016\n\006prefix\030\004 \001(\t\"&\n" +
                        "\024ProcessDicomResponse\022\016\n\006result\030\001 \001(\010\"`\n\027" +
                        "ImportDicomMediaRequest\022\014\n\004user\030\001 \001(\t\022\r\n" +
                        "\005study\030\002 \003(\t\022\017\n\007dirName\030\003 \001(\t\022\027\n\017deleteDi" +
                        "rectory\030\004 \001(\010\"+\n\030ImportDicomMediaRespons" +
                        "e\022\017\n\007message\030\001 \001(\t\"(\n\027DeleteStudyTasksRe" +
                        "quest\022\r\n\005study\030\001 \001(\t\"*\n\030DeleteStudyTasksR" +
                        "esponse\022\016\n\006result\030\001 \001(\005\",\n\027ComponentRestar" +
                        "tRequest\022\021\n\tcomponent\030\001 \001(\t\"*\n\030Component" +
                        "RestartResponse\022\016\n\006result\030\001 \001(\010\"\303\001\n\034Sched" +
                        "uleObjectForwardRequest\0225\n\013taskContext\030\001 \001" +
                        "(\0132 .erad.intracom.rpc.ScriptContext\022\r\n\005" +
                        "study\030\002 \001(\t\022\014\n\004file\030\003 \001(\t\022\016\n\006target\030\004 \001(\t" +
                        "\022\013\n\003pbr\030\005 \001(\t\022\r\n\005delta\030\006 \001(\t\022\016\n\006commit\030\007 \001" +
                        "(\t\022\023\n\013editChanges\030\010 \001(\010\"/\n\035ScheduleObjec" +
                        "tForwardResponse\022\016\n\006result\030\001 \001(\010\"\343\001\n\023Forw" +
                        "ardStudyRequest\022-\n\007session\030\001 \001(\0132\034.erad.i" +
                        "ntracom.rpc.ICSession\0225\n\013taskContext\030\002 \001(" +
                        "\0132 .erad.intracom.rpc.ScriptContext\022\r\n\005st" +
                        "udy\030\003 \001(\t\022\016\n\006target\030\004 \001(\t\022\014\n\004user\030\005 \001(\t\022\031" +
                        "\n\021keepSendingUpdate\030\006 \001(\010\022\r\n\005rules\030\007 \003(\t\022" +
                        "\017\n\007needLog\030\010 \001(\010\"&\n\024ForwardStudyResponse\022" +
                        "\016\n\006result\030\001 \001(\010\"\200\002\n\033ScheduleStudyForwardRe" +
                        "quest\022-\n\007session\030\001 \001(\0132\034.erad.intracom.rp" +
                        "c.ICSession\0225\n\013taskContext\030\002 \001(\0132 .erad.i" +
                        "ntracom.rpc.ScriptContext\022\r\n\005study\030\003 \001(\t\022" +
                        "\016\n\006target\030\004 \001(\t\022\014\n\004user\030\005 \001(\t\022\031\n\021keepSend" +
                        "ingUpdate\030\006 \001(\010\022\022\n\nreportOnly\030\007 \001(\010\022\016\n\006se" +
                        "ries\030\010 \003(\t\022\017\n\007objects\030\t \003(\t\"-\n\034ScheduleSt" +
                        "udyForwardResponse\022\r\n\005jobid\030\001 \001(\t\"5\n\020Open" +
                        "AssocRequest\022\021\n\tprocessId\030\001 \001(\t\022\016\n\006device" +
                        "\030\002 \001(\t\"#\n\021OpenAssocResponse\022\016\n\006result\030\001 \001" +
                        "(\010\"&\n\021CloseAssocRequest\022\021\n\tprocessId\030\001 \001(" +
                        "\t\"$\n\022CloseAssocResponse\022\016\n\006result\030\001 \001(\010\"K" +
                        "\n\021SendObjectRequest\022\021\n\tprocessId\030\001 \001(\t\022\022\n" +
                        "\nobjectPath\030\002 \001(\t\022\017\n\007pbrPath\030\003 \001(\t\"$\n\022Sen" +
                        "dObjectResponse\022\016\n\006result\030\001 \001(\010\"\264\001\n\033Sched" +
                        "uleCompressDataRequest\0225\n\013taskContext\030\001 \001" +
                        "(\0132 .erad.intracom.rpc.ScriptContext\022\r\n\005s" +
                        "tudy\030\002 \001(\t\022\014\n\004file\030\003 \001(\t\022\023\n\013compression\030" +
                        "\004 \001(\t\022\020\n\010override\030\005 \001(\t\022\014\n\004gain\030\006 \001(\005\022\014\n\004" +
                        "user\030\007 \001(\t\".\n\034ScheduleCompressDataRespons" +
                        "e\022\016\n\006result\030\001 \001(\010\"\211\001\n\014MediaOptions\022\021\n\tme" +
                        "diaType\030\001 \001(\t\022\023\n\013compression\030\002 \001(\t\022\021\n\tadd" +
                        "Viewer\030\003 \001(\010\022\023\n\013profileUser\030\004 \001(\t\022\022\n\nrepo" +
                        "rtMode\030\005 \001(\t\022\025\n\rcoercionRules\030\006 \001(\t\"?\n\020M" +
                        "ediaContentItem\022\r\n\005study\030\001 \001(\t\022\014\n\004mode\030\002 " +
                        "\001(\t\022\016\n\006partId\030\003 \001(\t\"\251\001\n\022CreateMediaReques" +
                        "t\022-\n\007session\030\001 \001(\0132\034.erad.intracom.rpc.IC" +
                        "Session\0220\n\007options\030\002 \001(\0132\037.erad.intracom." +
                        "rpc.MediaOptions\0222\n\005items\030\003 \003(\0132#.erad.in" +
                        "tracom.rpc.MediaContentItem\"4\n\023CreateMedi" +
                        "aResponse\022\014\n\004good\030\001 \001(\010\022\017\n\007mediaId\030\002 \001(\t\"" +
                        "\242\001\n\nPbsRequest\022-\n\007session\030\001 \001(\0132\034.erad.int" +
                        "racom.rpc.ICSession\022\030\n\020openingContextId\030" +
                        "\002 \001(\t\022\014\n\004oper\030\003 \001(\t\022\020\n\010studyuid\030\004 \001(\t\022\016\n\006f" +
                        "ormat\030\005 \001(\t\022\033\n\023updateViewSessionId\030\006 \001(\t\"" +
                        "\213\001\n\013PbsResponse\022\013\n\003pbs\030\001 \001(\t\022>\n\010cacheMap\030" +
                        "\002 \003(\0132,.erad.intracom.rpc.PbsResponse.Cac" +
                        "heMapEntry\032/\n\rCacheMapEntry\022\013\n\003key\030\001 \001(\t" +
                        "\022\r\n\005value\030\002 \001(\t:\0028\001\"O\n\024StudyLocationReque" +
                        "st\022\014\n\004repo\030\001 \001(\005\022\027\n\017CreateIfMissing\030\002 \001(\010" +
                        "\022\020\n\010studyUID\030\003 \001(\t\"9\n\025StudyLocationRespon" +
                        "se\022\016\n\006status\030\001 \001(\005\022\020\n\010location\030\002 \001(\t\"G\n\033" +
                        "GetViewerUserProfileRequest\022\021\n\tsessionId" +
                        "\030\001 \001(\t\022\025\n\rviewerVersion\030\002 \001(\t\"9\n\034GetViewe" +
                        "rUserProfileResponse\022\031\n\021viewerUserProfil" +
                        "e\030\001 \001(\t\"]\n\033SetViewerUserProfileRequest\022\021\n" +
                        "\tsessionId\030\001 \001(\t\022\031\n\021viewerUserProfile\030\002 \001(" +
                        "\t\022\020\n\010checksum\030\003 \001(\t\"W\n\034SetViewerUserProfi" +
                        "leResponse\022\017\n\007success\030\001 \001(\010\022\024\n\ferrorMessa" +
                        "ge\030\002 \001(\t\022\020\n\010checksum\030\003 \001(\t\"n\n\022UploadDICOM" +
                        "Request\022\021\n\tsessionId\030\001 \001(\t\022\020\n\010studyUID\030\002 " +
                        "\001(\t\022\020\n\010modality\030\003 \001(\t\022\017\n\007sopIUID\030\004 \001(\t\022\020\n" +
                        "\010fileName\030\005 \001(\t\"&\n\023UploadDICOMResponse\022\017\n" +
                        "\007success\030\001 \001(\010\"*\n\025GetProfileListRequest\022\021" +
                        "\n\tsessionId\030\001 \001(\t\">\n\026GetProfileListRespon" +
                        "se\022\017\n\007success\030\001 \001(\010\022\023\n\013profileList\030\002 \001(\t" +
                        "\"<\n\025RestoreProfileRequest\022\021\n\tsessionId\030\001 " +
                        "\001(\t\022\020\n\010backupId\030\002 \001(\t\")\n\026RestoreProfileRe" +
                        "sponse\022\017\n\007success\030\001 \001(\010\"N\n\022SaveProfileReq" +
                        "uest\022\021\n\tsessionId\030\001 \001(\t\022\020\n\010backupId\030\002 \001(\t" +
                        "\022\023\n\013description\030\003 \001(\t\"&\n\023SaveProfileRespo" +
                        "nse\022\017\n\007success\030\001 \001(\010\";\n\024DeleteProfileRequ" +
                        "est\022\021\n\tsessionId\030\001 \001(\t\022\020\n\010backupId\030\002 \001(\t\"" +
                        "(\n\025DeleteProfileResponse\022\017\n\007success\030\001 \001(\010" +
                        "\"\360\001\n\023ActivitySignRequest\022\021\n\tsessionId\030\001 \001" +
                        "(\t\022\025\n\rviewSessionId\030\002 \001(\t\022\025\n\rviewerVersio" +
                        "n\030\003 \001(\t\022\017\n\007refresh\030\004 \001(\010\022\021\n\ttouchOnly\030\005 \001" +
                        "(\010\022D\n\007studies\030\006 \003(\01323.erad.intracom.rpc.Ac" +
                        "tivitySignRequest.StudiesEntry\032.\n\014Studies" +
                        "Entry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\233\001" +
                        "\n\024ActivitySignResponse\022\017\n\007success\030\001 \001(\010\022C\n" +
                        "\006params\030\002 \003(\01323.erad.intracom.rpc.Activit" +
                        "ySignResponse.ParamsEntry\032-\n\013ParamsEntry" +
                        "\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"I\n\021GetRe" +
                        "portsRequest\022\021\n\tsessionId\030\001 \001(\t\022\017\n\007studie" +
                        "s\030\002 \003(\t\022\020\n\010keywords\030\003 \003(\t\"(\n\nReportItem\022\013" +
                        "\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t\"S\n\nReportData\022" +
                        "\030\n\020interpretationId\030\001 \001(\005\022+\n\004data\030\002 \003(\0132" +
                        "\035.erad.intracom.rpc.ReportItem\"V\n\017Report" +
                        "StudyData\022\020\n\010studyUID\030\001 \001(\t\0221\n\nreportData" +
                        "\030\002 \003(\0132\035.erad.intracom.rpc.ReportData\"W\n\022" +
                        "GetReportsResponse\022\017\n\007success\030\001 \001(\010\0220\n\004da" +
                        "ta\030\002 \003(\0132\".erad.intracom.rpc.ReportStudyD" +
                        "ata\"G\n\025GenMediaReportRequest\022\021\n\treportPdf\030" +
                        "\001 \001(\t\022\r\n\005study\030\002 \001(\t\022\014\n\004user\030\003 \001(\t\"8\n\026Gen" +
                        "MediaReportResponse\022\017\n\007success\030\001 \001(\010\022\r\n\005e" +
                        "rror\030\002 \001(\t\"\232\001\n\032AddMediaViewerFilesRequest" +
                        "\022-\n\007session\030\001 \001(\0132\034.erad.intracom.rpc.ICS" +
                        "ession\022\022\n\ncontentDir\030\002 \001(\t\022\023\n\013profileUser" +
                        "\030\003 \001(\t\022\026\n\016requestingUser\030\004 \001(\t\022\014\n\004pacs\030\005 " +
                        "\001(\t\".\n\033AddMediaViewerFilesResponse\022\017\n\007succ" +
                        "ess\030\001 \001(\010\";\n\030CreateViewSessionRequest\022\r\n\005" +
                        "study\030\001 \003(\t\022\020\n\010clientIp\030\002 \001(\t\"E\n\031CreateVi" +
                        "ewSessionResponse\022\025\n\rviewSessionId\030\001 \001(\t\022" +
                        "\021\n\tsessionId\030\002 \001(\t*,\n\nICTaskType\022\r\n\tJavaC" +
                        "lass\020\000\022\017\n\013ShellScript\020\001*/\n\nICTimeMode\022\n\n" +
                        "\006Normal\020\000\022\n\n\006Future\020\001\022\t\n\005Delay\020\002*)\n\016ICCol" +
                        "lapseType\022\r\n\tNormalPre\020\000\022\010\n\004Post\020\001*:\n\tICR" +
                        "egMode\022\010\n\004NONE\020\000\022\013\n\007REINDEX\020\001\022\010\n\004FULL\020\002\022\014" +
                        "\n\010DCFIXALL\020\003*5\n\tICRunMode\022\n\n\006DIRECT\020\000\022\010\n" +
                        "\004TASK\020\001\022\022\n\016DIRECT_OR_TASK\020\0022\222\037\n\010IntraCom" +
                        "\022I\n\005hello\022\037.erad.intracom.rpc.HelloReques" +
                        "t\032\035.erad.intracom.rpc.HelloReply\"\000\022F\n\004pin" +
                        "g\022\036.erad.intracom.rpc.PingRequest\032\034.erad" +
                        ".intracom.rpc.PingReply\"\000\022_\n\016mapObjectTab" +
                        "le\022$.erad.intracom.rpc.MapObjectsRequest\032" +
                        "%.erad.intracom.rpc.MapObjectsResponse\"\000" +
                        "\022e\n\020unmapObjectTable\022&.erad.intracom.rpc." +
                        "UnmapObjectsRequest\032\'.erad.intracom.rpc." +
                        "UnmapObjectsResponse\"\000\022O\n\006reheat\022 .erad." +
                        "intracom.rpc.ReheatRequest\032!.erad.intrac" +
                        "om.rpc.ReheatResponse\"\000\022^\n\013reheatImage\022%" +
                        ".erad.intracom.rpc.ReheatImageRequest\032&." +
                        "erad.intracom.rpc.ReheatImageResponse\"\000\022" +
                        "R\n\007reindex\022!.erad.intracom.rpc.ReindexReq" +
                        "uest\032\".erad.intracom.rpc.ReindexResponse\"" +
                        "\000\022q\n\022liveTasksByStudies\022,.erad.intracom.r" +
                        "pc.LiveTasksByStudiesRequest\032-.erad.intr" +
                        "acom.rpc.LiveTasksByStudiesResponse\022\\\n\013Ge" +
                        "tJobsGood\022%.erad.intracom.rpc.GetJobsGood" +
                        "Request\032&.erad.intracom.rpc.GetJobsGoodRe" +
                        "sponse\022V\n\tDeleteJob\022#.erad.intracom.rpc.D" +
                        "eleteJobRequest\032$.erad.intracom.rpc.Delet" +
                        "eJobResponse\022_\n\014DeleteSubJob\022&.erad.intr" +
                        "acom.rpc.DeleteSubJobRequest\032\'.erad.intr" +
                        "acom.rpc.DeleteSubJobResponse\022Y\n\nSuspend" +
                        "Job\022$.erad.intracom.rpc.SuspendJobReques" +
                        "t\032%.erad.intracom.rpc.SuspendJobResponse" +
                        "\022\\\n\013ScheduleJob\022%.erad.intracom.rpc.Sched" +
                        "uleJobRequest\032&.erad.intracom.rpc.Schedul" +
                        "eJobResponse\022_\n\014ChangeRelPri\022&.erad.intra" +
                        "com.rpc.ChangeRelPriRequest\032\'.erad.intra" +
                        "com.rpc.ChangeRelPriResponse\022P\n\007addTask\022!" +
                        ".erad.intracom.rpc.AddTaskRequest\032\".erad" +
                        ".intracom.rpc.AddTaskResponse\022a\n\020startSto" +
                        "rescpReg\022%.erad.intracom.rpc.StorescpRegR" +
                        "equest\032&.erad.intracom.rpc.StorescpRegRes" +
                        "ponse\022_\n\014getDicomDump\022&.erad.intracom.rpc" +
                        ".GetDicomDumpRequest\032\'.erad.intracom.rpc" +
                        ".GetDicomDumpResponse\022_\n\014processDicom\022&.e" +
                        "rad.intracom.rpc.ProcessDicomRequest\032\'.e" +
                        "rad.intracom.rpc.ProcessDicomResponse\022k\n" +
                        "\020importDicomMedia\022*.erad.intracom.rpc.Imp" +
                        "ortDicomMediaRequest\032+.erad.intracom.rpc" +
                        ".ImportDicomMediaResponse\022k\n\020deleteStudyT" +
                        "asks\022*.erad.intracom.rpc.DeleteStudyTasks" +
                        "Request\032+.erad.intracom.rpc.DeleteStudyTa" +
                        "sksResponse\022k\n\020componentRestart\022*.erad.in" +
                        "tracom.rpc.ComponentRestartRequest\032+.erad" +
                        ".intracom.rpc.ComponentRestartResponse\022z\n" +
                        "\025scheduleObjectForward\022/.erad.intracom.rp" +
                        "c.ScheduleObjectForwardRequest\0320.erad.int" +
                        "racom.rpc.ScheduleObjectForwardResponse\022_" +
                        "\n\014forwardStudy\022&.erad.intracom.rpc.Forwar" +
                        "dStudyRequest\032\'.erad.intracom.rpc.Forward" +
                        "StudyResponse\022w\n\024scheduleStudyForward\022..e" +
                        "rad.intracom.rpc.ScheduleStudyForwardRequ" +
                        "est\032/.erad.intracom.rpc.ScheduleStudyForw" +
                        "ardResponse\022w\n\024scheduleCompressData\022..era" +
                        "d.intracom.rpc.ScheduleCompressDataReques" +
                        "t\032/.erad.intracom.rpc.ScheduleCompressDat" +
                        "aResponse\022\\\n\013createMedia\022%.erad.intracom." +
                        "rpc.CreateMediaRequest\032&.erad.intracom.rp" +
                        "c.CreateMediaResponse\022G\n\006getPbs\022\035.erad.in" +
                        "tracom.rpc.PbsRequest\032\036.erad.intracom.rp" +
                        "c.PbsResponse\022e\n\020getStudyLocation\022\'.erad." +
                        "intracom.rpc.StudyLocationRequest\032(.erad." +
                        "intracom.rpc.StudyLocationResponse\022w\n\024get" +
                        "ViewerUserProfile\022..erad.intracom.rpc.Get" +
                        "ViewerUserProfileRequest\032/.erad.intracom" +
                        ".rpc.GetViewerUserProfileResponse\022w\n\024setV" +
                        "iewerUserProfile\022..erad.intracom.rpc.SetV" +
                        "iewerUserProfileRequest\032/.erad.intracom." +
                        "rpc.SetViewerUserProfileResponse\022\\\n\013uploa" +
                        "dDICOM\022%.erad.intracom.rpc.UploadDICOMRe" +
                        "quest\032&.erad.intracom.rpc.UploadDICOMRes" +
                        "ponse\022e\n\016getProfileList\022(.erad.intracom.r" +
                        "pc.GetProfileListRequest\032).erad.intracom" +
                        ".rpc.GetProfileListResponse\022e\n\016restorePr" +
                        "ofile\022(.erad.intracom.rpc.RestoreProfileR" +
                        "equest\032).erad.intracom.rpc.RestoreProfile" +
                        "Response\022\\\n\013saveProfile\022%.erad.intracom.r" +
                        "pc.SaveProfileRequest\032&.erad.intracom.rp" +
                        "c.SaveProfileResponse\022b\n\rdeleteProfile\022\'" +
                        ".erad.intracom.rpc.DeleteProfileRequest\032" +
                        "(.erad.intracom.rpc.DeleteProfileResponse" +
                        "\022_\n\factivitySign\022&.erad.intracom.rpc.Acti" +
                        "vitySignRequest\032\'.erad.intracom.rpc.Activ" +
                        "itySignResponse\022Y\n\ngetReports\022$.erad.intr" +
                        "acom.rpc.GetReportsRequest\032%.erad.intrac" +
                        "om.rpc.GetReportsResponse\022e\n\016genMediaRepo" +
                        "rt\022(.erad.intracom.rpc.GenMediaReportRequ" +
                        "est\032).erad.intracom.rpc.GenMediaReportRes" +
                        "ponse\022t\n\023addMediaViewerFiles\022-.erad.intra" +
                        "com.rpc.AddMediaViewerFilesRequest\032..erad" +
                        ".intracom.rpc.AddMediaViewerFilesResponse" +
                        "\022n\n\021createViewSession\022+.erad.intracom.rpc." +
                        "CreateViewSessionRequest\032,.erad.intracom" +
                        ".rpc.CreateViewSessionResponseB1\n com.era" +
                        "d.pacs.intracom.generatedB\013IntracomRPCP\001b" +
                        "\006proto3"
        };
        // The callback is how the parsed FileDescriptor gets out of the library: the builder calls
        // assignDescriptors with the root once parsing succeeds.
        Descriptors.FileDescriptor.
                InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                // This must happen before every getDescriptor() call below. Until it runs,
                // descriptor is still null, and the index lookups would throw
                // NullPointerException.
                IntracomRPC.descriptor = root;
                // Returning null tells the builder there is no extension registry to reparse the
                // description with, so the root is kept as parsed.
                return null;
            }
        };
        // The empty dependency array gives the parse no other files to resolve names against.
        // Every type referenced in the description must therefore be defined within it, or
        // building fails here inside class initialization.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[] {
                }, assigner);
        // Index 0 is the first top-level type in declaration order. Every later get(n) relies on
        // that order. A wrong index would pair a descriptor with another type's name list and
        // break accessor lookup when the table binds.
        internal_static_erad_intracom_rpc_ICSession_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The table records the descriptor and the property names. Binding to concrete message and
        // builder classes happens later through ensureFieldAccessorsInitialized. Accessors are
        // found by prefixing each name, so Session resolves to getSession and setSession.
        internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ICSession_descriptor,
                new String[] { "Session", });
        internal_static_erad_intracom_rpc_ScriptContext_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Six names are matched by position to the six fields of message 1. The sixth,
        // RelativePriority, resolves to getRelativePriority, so reordering this list would make
        // one field's accessor serve another field.
        internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScriptContext_descriptor,
                new String[] { "Delta", "JobId", "SubJobId", "ChildId", "JobInfo", "RelativePriority", });
        internal_static_erad_intracom_rpc_HelloRequest_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // A one-name table: Hello resolves to getHello. Even a single-field type needs its own
        // table, because each table is built around exactly one descriptor.
        internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloRequest_descriptor,
                new String[] { "Hello", });
        internal_static_erad_intracom_rpc_HelloReply_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // World resolves to getWorld on the message and setWorld on its builder once the table is
        // bound.
        internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloReply_descriptor,
                new String[] { "World", });
        internal_static_erad_intracom_rpc_PingRequest_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // The empty array gives this table zero accessors, which only fits a descriptor with zero
        // fields. Any field added to that type needs a matching name here.
        internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingRequest_descriptor,
                new String[] { });
        internal_static_erad_intracom_rpc_PingReply_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingReply_descriptor,
                new String[] { "ServerId", });
        internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor =
                getDescriptor().getMessageTypes().get(6);
        // Study resolves to getStudy. The same name recurs in many tables, but each table resolves
        // it only against its own descriptor's fields.
        internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor,
                new String[] { "Study", });
        internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor =
                getDescriptor().getMessageTypes().get(7);
        // The first table built for the name Result. Other response types below reuse the name,
        // but each resolves against its own message class.
        internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor =
                getDescriptor().getMessageTypes().get(8);
        // Two names in field order: Study is matched to the first field and Timeout to the second.
        // Swapping them would attach getTimeout to the first field.
        internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor,
                new String[] { "Study", "Timeout", });
        internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor =
                getDescriptor().getMessageTypes().get(9);
        // One name, Result, for the single field of message 9.
        internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReheatRequest_descriptor =
                getDescriptor().getMessageTypes().get(10);
        // Five names. ScriptContext is the fifth, so it must line up with the fifth field of
        // message 10 and resolves to getScriptContext.
        internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatRequest_descriptor,
                new String[] { "Study", "PreserveTimes", "DeleteMode", "UpdateMode", "ScriptContext", });
        internal_static_erad_intracom_rpc_ReheatResponse_descriptor =
                getDescriptor().getMessageTypes().get(11);
        // Result is matched to the only field of message 11.
        internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor =
                getDescriptor().getMessageTypes().get(12);
        // Ten names for message 12. For example, the seventh, ExecutorUserId, must match the
        // seventh field and resolves to getExecutorUserId. Dropping one name would shift every
        // later name onto the wrong field.
        internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor,
                new String[] { "Study", "Object", "Frame", "Tag", "PreserveTimes", "ScriptContext", "ExecutorUserId", "Modality", "PatientName", "ColdMode", });
        internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor =
                getDescriptor().getMessageTypes().get(13);
        // A single Result name for message 13's one field.
        internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReindexRequest_descriptor =
                getDescriptor().getMessageTypes().get(14);
        // Session, Study and ScriptContext are matched in that order to the three fields of
        // message 14.
        internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexRequest_descriptor,
                new String[] { "Session", "Study", "ScriptContext", });
        internal_static_erad_intracom_rpc_ReindexResponse_descriptor =
                getDescriptor().getMessageTypes().get(15);
        // Result again, covering message 15's single field.
        internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor =
                getDescriptor().getMessageTypes().get(16);
        // Three names. StudyUID is second and keeps its upper-case UID suffix, resolving to
        // getStudyUID-based accessors.
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor,
                new String[] { "CallerId", "StudyUID", "TaskFilter", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor =
                getDescriptor().getMessageTypes().get(17);
        // CallerId, Error and NumTasks are matched by position. NumTasks is third, so it pairs
        // with the third field, the one whose entries the nested type describes.
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor,
                new String[] { "CallerId", "Error", "NumTasks", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor =
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor.getNestedTypes().get(0);
        // The entry table exposes Key and Value, matched to the entry type's two fields in that
        // order.
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 18 follows 17 even though NumTasksEntry was handled in between. getMessageTypes()
        // lists only top-level types, so nested entries never consume an index.
        internal_static_erad_intracom_rpc_AddTaskRequest_descriptor =
                getDescriptor().getMessageTypes().get(18);
        // Twelve names for twelve fields. The last, RelPriority, resolves to getRelPriority. A
        // count mismatch between this list and the descriptor breaks accessor setup.
        internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskRequest_descriptor,
                new String[] { "CallerId", "PriorityType", "Command", "TaskType", "TimeMode", "TimeSeconds", "CollapseType", "DeltaType", "JobId", "SubJobId", "JobInfo", "RelPriority", });
        internal_static_erad_intracom_rpc_AddTaskResponse_descriptor =
                getDescriptor().getMessageTypes().get(19);
        // CallerId, Error, TaskName: three names for message 19, in field order.
        internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskResponse_descriptor,
                new String[] { "CallerId", "Error", "TaskName", });
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor =
                getDescriptor().getMessageTypes().get(20);
        // CallerId alone, so message 20 must have exactly one field.
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor,
                new String[] { "CallerId", });
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor =
                getDescriptor().getMessageTypes().get(21);
        // Three names. JobInfoObjectStream is third and resolves to getJobInfoObjectStream.
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor,
                new String[] { "CallerId", "Error", "JobInfoObjectStream", });
        internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(22);
        // Jobid keeps its lower-case i-d ending, giving getJobid rather than getJobId. The
        // spelling must track the message class exactly.
        internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor,
                new String[] { "Jobid", });
        internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(23);
        // Result for the single field of message 23.
        internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(24);
        // Jobid then Subjobid, matched to the first and second fields of message 24.
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(25);
        // One name, Result, for message 25.
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(26);
        // Same two names as message 24, but bound to message 26's descriptor and classes.
        internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(27);
        // Result for message 27's one field.
        internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(28);
        // Jobid and Subjobid again, this time resolved against message 28.
        internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(29);
        // Single Result property for message 29.
        internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor =
                getDescriptor().getMessageTypes().get(30);
        // Three names. Relpri is the third and resolves to getRelpri.
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor,
                new String[] { "Jobid", "Subjobid", "Relpri", });
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor =
                getDescriptor().getMessageTypes().get(31);
        // Result for message 31.
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor =
                getDescriptor().getMessageTypes().get(32);
        // Seventeen names, matched one to one with the fields of message 32. For example, SenderIP
        // is thirteenth and resolves to getSenderIP. Inserting a name mid-list would shift the
        // last four onto the wrong fields.
        internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor,
                new String[] { "Study", "File", "RegMode", "TempFile", "Mount", "RunMode", "DoubleCheck", "FromObsolete", "Pixels", "EditData", "StudyDate", "SenderDevice", "SenderIP", "SenderAE", "ScriptContext", "Wormhole", "Hash", });
        internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor =
                getDescriptor().getMessageTypes().get(33);
        // A single Result name for message 33.
        internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor =
                getDescriptor().getMessageTypes().get(34);
        // File resolves to getFile for message 34's only field.
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor,
                new String[] { "File", });
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor =
                getDescriptor().getMessageTypes().get(35);
        // Dump resolves to getDump for message 35.
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor,
                new String[] { "Dump", });
        internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor =
                getDescriptor().getMessageTypes().get(36);
        // Four names. Framenum is third, with a lower-case n, giving getFramenum.
        internal_static_erad_intracom_rpc_ProcessDicomRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ProcessDicomRequest_descriptor,
                new String[] { "Study", "Object", "Framenum", "Prefix", });
        internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor =
                getDescriptor().getMessageTypes().get(37);
        // Result for message 37.
        internal_static_erad_intracom_rpc_ProcessDicomResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ProcessDicomResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor =
                getDescriptor().getMessageTypes().get(38);
        // User, Study, DirName and DeleteDirectory are matched in that order to message 38's four
        // fields.
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor,
                new String[] { "User", "Study", "DirName", "DeleteDirectory", });
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor =
                getDescriptor().getMessageTypes().get(39);
        // Message resolves to getMessage, the one accessor of message 39.
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor,
                new String[] { "Message", });
        internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor =
                getDescriptor().getMessageTypes().get(40);
        // Study alone for message 40.
        internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor,
                new String[] { "Study", });
        internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor =
                getDescriptor().getMessageTypes().get(41);
        // Result for message 41's single field.
        internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor =
                getDescriptor().getMessageTypes().get(42);
        // Component resolves to getComponent.
        internal_static_erad_intracom_rpc_ComponentRestartRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ComponentRestartRequest_descriptor,
                new String[] { "Component", });
        internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor =
                getDescriptor().getMessageTypes().get(43);
        // Result for message 43.
        internal_static_erad_intracom_rpc_ComponentRestartResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ComponentRestartResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor =
                getDescriptor().getMessageTypes().get(44);
        // Eight names, led by TaskContext. Pbr is fifth and resolves to getPbr.
        internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor,
                new String[] { "TaskContext", "Study", "File", "Target", "Pbr", "Delta", "Commit", "EditChanges", });
        internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor =
                getDescriptor().getMessageTypes().get(45);
        // Result for message 45.
        internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleObjectForwardResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor =
                getDescriptor().getMessageTypes().get(46);
        // Eight names. Rules is seventh, so it must line up with the seventh field of message 46.
        internal_static_erad_intracom_rpc_ForwardStudyRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ForwardStudyRequest_descriptor,
                new String[] { "Session", "TaskContext", "Study", "Target", "User", "KeepSendingUpdate", "Rules", "NeedLog", });
        internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor =
                getDescriptor().getMessageTypes().get(47);
        // A single Result name for message 47.
        internal_static_erad_intracom_rpc_ForwardStudyResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ForwardStudyResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor =
                getDescriptor().getMessageTypes().get(48);
        // Nine names. ReportOnly sits seventh, between KeepSendingUpdate and Series, and its
        // position must match the descriptor.
        internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleStudyForwardRequest_descriptor,
                new String[] { "Session", "TaskContext", "Study", "Target", "User", "KeepSendingUpdate", "ReportOnly", "Series", "Objects", });
        internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor =
                getDescriptor().getMessageTypes().get(49);
        // Jobid is this response's one property, resolving to getJobid.
        internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleStudyForwardResponse_descriptor,
                new String[] { "Jobid", });
        internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor =
                getDescriptor().getMessageTypes().get(50);
        // ProcessId then Device, the two fields of message 50.
        internal_static_erad_intracom_rpc_OpenAssocRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_OpenAssocRequest_descriptor,
                new String[] { "ProcessId", "Device", });
        internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor =
                getDescriptor().getMessageTypes().get(51);
        // Result for message 51.
        internal_static_erad_intracom_rpc_OpenAssocResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_OpenAssocResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor =
                getDescriptor().getMessageTypes().get(52);
        // ProcessId alone for message 52.
        internal_static_erad_intracom_rpc_CloseAssocRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CloseAssocRequest_descriptor,
                new String[] { "ProcessId", });
        internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor =
                getDescriptor().getMessageTypes().get(53);
        // Result for message 53.
        internal_static_erad_intracom_rpc_CloseAssocResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CloseAssocResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_SendObjectRequest_descriptor =
                getDescriptor().getMessageTypes().get(54);
        // Three names: ProcessId, ObjectPath and PbrPath, the last resolving to getPbrPath.
        internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SendObjectRequest_descriptor,
                new String[] { "ProcessId", "ObjectPath", "PbrPath", });
        internal_static_erad_intracom_rpc_SendObjectResponse_descriptor =
                getDescriptor().getMessageTypes().get(55);
        // Result for message 55.
        internal_static_erad_intracom_rpc_SendObjectResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SendObjectResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor =
                getDescriptor().getMessageTypes().get(56);
        // Seven names. Gain is sixth and resolves to getGain. Override is fifth, giving
        // getOverride.
        internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleCompressDataRequest_descriptor,
                new String[] { "TaskContext", "Study", "File", "Compression", "Override", "Gain", "User", });
        internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor =
                getDescriptor().getMessageTypes().get(57);
        // Result for message 57.
        internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_MediaOptions_descriptor =
                getDescriptor().getMessageTypes().get(58);
        // Six names, from MediaType to CoercionRules, matched by position to message 58.
        internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MediaOptions_descriptor,
                new String[] { "MediaType", "Compression", "AddViewer", "ProfileUser", "ReportMode", "CoercionRules", });
        internal_static_erad_intracom_rpc_MediaContentItem_descriptor =
                getDescriptor().getMessageTypes().get(59);
        // Study, Mode and PartId are matched to message 59's three fields.
        internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MediaContentItem_descriptor,
                new String[] { "Study", "Mode", "PartId", });
        internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor =
                getDescriptor().getMessageTypes().get(60);
        // Session, Options and Items in field order. Items, third, resolves against message 60's
        // third field.
        internal_static_erad_intracom_rpc_CreateMediaRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CreateMediaRequest_descriptor,
                new String[] { "Session", "Options", "Items", });
        internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor =
                getDescriptor().getMessageTypes().get(61);
        // Good and MediaId give getGood and getMediaId.
        internal_static_erad_intracom_rpc_CreateMediaResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CreateMediaResponse_descriptor,
                new String[] { "Good", "MediaId", });
        internal_static_erad_intracom_rpc_PbsRequest_descriptor =
                getDescriptor().getMessageTypes().get(62);
        // Six names. Studyuid keeps its lower-case uid, giving getStudyuid, unlike StudyUID
        // elsewhere.
        internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PbsRequest_descriptor,
                new String[] { "Session", "OpeningContextId", "Oper", "Studyuid", "Format", "UpdateViewSessionId", });
        internal_static_erad_intracom_rpc_PbsResponse_descriptor =
                getDescriptor().getMessageTypes().get(63);
        // Pbs and CacheMap. CacheMap is second and pairs with the field whose entries the nested
        // type below describes.
        internal_static_erad_intracom_rpc_PbsResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PbsResponse_descriptor,
                new String[] { "Pbs", "CacheMap", });
        internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor =
                internal_static_erad_intracom_rpc_PbsResponse_descriptor.getNestedTypes().get(0);
        // Key and Value, the two fields of the CacheMap entry type.
        internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PbsResponse_CacheMapEntry_descriptor,
                new String[] { "Key", "Value", });
        internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor =
                getDescriptor().getMessageTypes().get(64);
        // Three names for message 64. CreateIfMissing starts with a capital letter in the name
        // list, giving getCreateIfMissing.
        internal_static_erad_intracom_rpc_StudyLocationRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StudyLocationRequest_descriptor,
                new String[] { "Repo", "CreateIfMissing", "StudyUID", });
        internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor =
                getDescriptor().getMessageTypes().get(65);
        // Status and Location, in that order.
        internal_static_erad_intracom_rpc_StudyLocationResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StudyLocationResponse_descriptor,
                new String[] { "Status", "Location", });
        internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor =
                getDescriptor().getMessageTypes().get(66);
        // SessionId and ViewerVersion give getSessionId and getViewerVersion.
        internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetViewerUserProfileRequest_descriptor,
                new String[] { "SessionId", "ViewerVersion", });
        internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor =
                getDescriptor().getMessageTypes().get(67);
        // ViewerUserProfile alone for message 67.
        internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetViewerUserProfileResponse_descriptor,
                new String[] { "ViewerUserProfile", });
        internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor =
                getDescriptor().getMessageTypes().get(68);
        // SessionId, ViewerUserProfile and Checksum, matched to message 68's three fields.
        internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SetViewerUserProfileRequest_descriptor,
                new String[] { "SessionId", "ViewerUserProfile", "Checksum", });
        internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor =
                getDescriptor().getMessageTypes().get(69);
        // Success, ErrorMessage and Checksum. Checksum is third here as in the request table, but
        // it resolves against this type.
        internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SetViewerUserProfileResponse_descriptor,
                new String[] { "Success", "ErrorMessage", "Checksum", });
        internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor =
                getDescriptor().getMessageTypes().get(70);
        // Five names. SopIUID is fourth and resolves to getSopIUID.
        internal_static_erad_intracom_rpc_UploadDICOMRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UploadDICOMRequest_descriptor,
                new String[] { "SessionId", "StudyUID", "Modality", "SopIUID", "FileName", });
        internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor =
                getDescriptor().getMessageTypes().get(71);
        // Success for message 71's single field.
        internal_static_erad_intracom_rpc_UploadDICOMResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UploadDICOMResponse_descriptor,
                new String[] { "Success", });
        internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor =
                getDescriptor().getMessageTypes().get(72);
        // SessionId alone for message 72.
        internal_static_erad_intracom_rpc_GetProfileListRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetProfileListRequest_descriptor,
                new String[] { "SessionId", });
        internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor =
                getDescriptor().getMessageTypes().get(73);
        // Success and ProfileList, first and second.
        internal_static_erad_intracom_rpc_GetProfileListResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetProfileListResponse_descriptor,
                new String[] { "Success", "ProfileList", });
        internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor =
                getDescriptor().getMessageTypes().get(74);
        // SessionId then BackupId.
        internal_static_erad_intracom_rpc_RestoreProfileRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_RestoreProfileRequest_descriptor,
                new String[] { "SessionId", "BackupId", });
        internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor =
                getDescriptor().getMessageTypes().get(75);
        // Success for message 75.
        internal_static_erad_intracom_rpc_RestoreProfileResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_RestoreProfileResponse_descriptor,
                new String[] { "Success", });
        internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor =
                getDescriptor().getMessageTypes().get(76);
        // Three names, ending with Description.
        internal_static_erad_intracom_rpc_SaveProfileRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SaveProfileRequest_descriptor,
                new String[] { "SessionId", "BackupId", "Description", });
        internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor =
                getDescriptor().getMessageTypes().get(77);
        // Success for message 77.
        internal_static_erad_intracom_rpc_SaveProfileResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SaveProfileResponse_descriptor,
                new String[] { "Success", });
        internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor =
                getDescriptor().getMessageTypes().get(78);
        // SessionId and BackupId, the same pair as message 74, here bound to message 78.
        internal_static_erad_intracom_rpc_DeleteProfileRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteProfileRequest_descriptor,
                new String[] { "SessionId", "BackupId", });
        internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor =
                getDescriptor().getMessageTypes().get(79);
        // Success for message 79.
        internal_static_erad_intracom_rpc_DeleteProfileResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteProfileResponse_descriptor,
                new String[] { "Success", });
        internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor =
                getDescriptor().getMessageTypes().get(80);
        // Six names. Studies is sixth and pairs with the field whose entries StudiesEntry
        // describes.
        internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor,
                new String[] { "SessionId", "ViewSessionId", "ViewerVersion", "Refresh", "TouchOnly", "Studies", });
        internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor =
                internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor.getNestedTypes().get(0);
        // Key and Value for the Studies entry type.
        internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 81 follows 80 directly; StudiesEntry took no top-level slot.
        internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor =
                getDescriptor().getMessageTypes().get(81);
        // Success and Params. Params is second and pairs with the field ParamsEntry describes.
        internal_static_erad_intracom_rpc_ActivitySignResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor,
                new String[] { "Success", "Params", });
        internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor =
                internal_static_erad_intracom_rpc_ActivitySignResponse_descriptor.getNestedTypes().get(0);
        // Key and Value for the Params entry type.
        internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ActivitySignResponse_ParamsEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 82, reached after two parents each with one nested entry, still counts only
        // top-level types: 80, 81, 82.
        internal_static_erad_intracom_rpc_GetReportsRequest_descriptor =
                getDescriptor().getMessageTypes().get(82);
        // SessionId, Studies and Keywords, matched to message 82's three fields.
        internal_static_erad_intracom_rpc_GetReportsRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetReportsRequest_descriptor,
                new String[] { "SessionId", "Studies", "Keywords", });
        internal_static_erad_intracom_rpc_ReportItem_descriptor =
                getDescriptor().getMessageTypes().get(83);
        // Key and Value, like the entry tables, but this table belongs to a top-level type at
        // index 83.
        internal_static_erad_intracom_rpc_ReportItem_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReportItem_descriptor,
                new String[] { "Key", "Value", });
        internal_static_erad_intracom_rpc_ReportData_descriptor =
                getDescriptor().getMessageTypes().get(84);
        // InterpretationId and Data give getInterpretationId and getData.
        internal_static_erad_intracom_rpc_ReportData_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReportData_descriptor,
                new String[] { "InterpretationId", "Data", });
        internal_static_erad_intracom_rpc_ReportStudyData_descriptor =
                getDescriptor().getMessageTypes().get(85);
        // StudyUID then ReportData, in field order.
        internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReportStudyData_descriptor,
                new String[] { "StudyUID", "ReportData", });
        internal_static_erad_intracom_rpc_GetReportsResponse_descriptor =
                getDescriptor().getMessageTypes().get(86);
        // Success and Data. Data is second and resolves against message 86, not message 84.
        internal_static_erad_intracom_rpc_GetReportsResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetReportsResponse_descriptor,
                new String[] { "Success", "Data", });
        internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor =
                getDescriptor().getMessageTypes().get(87);
        // ReportPdf, Study and User, matched in that order.
        internal_static_erad_intracom_rpc_GenMediaReportRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GenMediaReportRequest_descriptor,
                new String[] { "ReportPdf", "Study", "User", });
        internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor =
                getDescriptor().getMessageTypes().get(88);
        // Success and Error for message 88.
        internal_static_erad_intracom_rpc_GenMediaReportResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GenMediaReportResponse_descriptor,
                new String[] { "Success", "Error", });
        internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor =
                getDescriptor().getMessageTypes().get(89);
        // Five names. RequestingUser is fourth and Pacs fifth, resolving to getRequestingUser and
        // getPacs.
        internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddMediaViewerFilesRequest_descriptor,
                new String[] { "Session", "ContentDir", "ProfileUser", "RequestingUser", "Pacs", });
        internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor =
                getDescriptor().getMessageTypes().get(90);
        // Success for message 90.
        internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddMediaViewerFilesResponse_descriptor,
                new String[] { "Success", });
        internal_static_erad_intracom_rpc_CreateViewSessionRequest_descriptor =
                getDescriptor().getMessageTypes().get(91);
        // Study and ClientIp give getStudy and getClientIp.
        internal_static_erad_intracom_rpc_CreateViewSessionRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CreateViewSessionRequest_descriptor,
                new String[] { "Study", "ClientIp", });
        // The last top-level lookup, at index 92. If the parsed file listed fewer than 93
        // top-level types, get would throw here and class initialization would fail.
        internal_static_erad_intracom_rpc_CreateViewSessionResponse_descriptor =
                getDescriptor().getMessageTypes().get(92);
        // ViewSessionId and SessionId close the list. Once this line runs, every one of the 97
        // descriptor and table pairs is assigned.
        internal_static_erad_intracom_rpc_CreateViewSessionResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_CreateViewSessionResponse_descriptor,
                new String[] { "ViewSessionId", "SessionId", });
    }

    // @@protoc_insertion_point(outer_class_scope)
}
