package com.calretro.pacs.intracom.generated;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class IntracomRPC {
    private IntracomRPC() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ICSession_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_HelloRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_HelloReply_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_PingRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_PingReply_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReheatResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReindexRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ReindexResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_AddTaskResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable;

    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\u000eintracom.proto\u0012\u0011erad.intracom.rpc\"\u001c\n\tICSession\u0012\u000f\n\u0007session" +
                        "\u0018\u0001 \u0001(\t\"\u001d\n\fHelloRequest\u0012\r\n\u0005hello\u0018\u0001 \u0001" +
                        "(\t\"\u001b\n\nHelloReply\u0012\r\n\u0005world\u0018\u0001 \u0001(\t\"\r\n\u000bPingRequest" +
                        "\"\u001d\n\tPingReply\u0012\u0010\n\bserverId\u0018\u0001 \u0001(\t\"\"\n\u0011MapObjectsR" +
                        "equest\u0012\r\n\u0005study\u0018\u0001 \u0001(\t\"$\n\u0012MapObjectsRespons" +
                        "e\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"5\n\u0013UnmapObjectsRequest\u0012\r\n\u0005study" +
                        "\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007timeout\u0018\u0002 \u0001(\u0005\"&\n\u0014UnmapOb" +
                        "jectsResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"Y\n\rReheatReques" +
                        "t\u0012\r\n\u0005study\u0018\u0001 \u0001(\t\u0012\u0015\n\rpreserveTimes\u0018\u0002 \u0001(\b" +
                        "\u0012\u000e\n\u0006relPri\u0018\u0003 \u0001(\u0005\u0012\u0012\n\ndeleteMode\u0018\u0004 \u0001(" +
                        "\t\" \n\u000eReheatResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(" +
                        "\b\"v\n\u0012ReheatImageRequest\u0012\r\n\u0005study\u0018\u0001 \u0001(" +
                        "\t\u0012\u000e\n\u0006object\u0018\u0002 \u0001(\t\u0012\r\n\u0005frame\u0018\u0003 \u0001(" +
                        "\u0005\u0012\u000b\n\u0003tag\u0018\u0004 \u0001(\t\u0012\u0015\n\rpreserveTimes\u0018" +
                        "\u0005 \u0001(\b\u0012\u000e\n\u0006relPri\u0018\u0006 \u0001(\u0005\"%\n\u0013ReheatImag" +
                        "eResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"N\n\u000eReindexR" +
                        "equest\u0012-\n\u0007session\u0018\u0001 \u0001(\u000b2\u001c.erad." +
                        "intracom.rpc.ICSession\u0012\r\n\u0005study\u0018\u0002 \u0001(\t\"!\n" +
                        "\u000fReindexResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"S\n\u0019LiveTasksB" +
                        "yStudiesRequest\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\u0010\n\bstudyUI" +
                        "D\u0018\u0002 \u0003(\t\u0012\u0012\n\ntaskFilter\u0018\u0003 \u0001(\t\"\u00bd\u0001\n\u001aLiveTas" +
                        "ksByStudiesResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005e" +
                        "rror\u0018\u0002 \u0001(\b\u0012M\n\bnumTasks\u0018\u0003 \u0003(\u000b2;.erad.int" +
                        "racom.rpc.LiveTasksByStudiesResponse.NumTasksEntry\u001a/\n\r" +
                        "NumTasksEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(" +
                        "\u0005:\u00028\u0001\"\u00d3\u0002\n\u000eAddTaskRequest\u0012\u0010\n\bcallerId\u0018" +
                        "\u0001 \u0001(\u0005\u0012\u0014\n\fpriorityType\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007c" +
                        "ommand\u0018\u0003 \u0001(\t\u0012/\n\btaskType\u0018\u0004 \u0001(\u000e2\u001d." +
                        "erad.intracom.rpc.ICTaskType\u0012/\n\btimeMode\u0018\u0005 \u0001(\u000e" +
                        "2\u001d.erad.intracom.rpc.ICTimeMode\u0012\u0013\n\u000btimeSe" +
                        "conds\u0018\u0006 \u0001(\u0005\u00127\n\fcollapseType\u0018\u0007 \u0001(\u000e2!.erad" +
                        ".intracom.rpc.ICCollapseType\u0012\u0011\n\tdeltaType\u0018\b \u0001(\t" +
                        "\u0012\r\n\u0005jobId\u0018\t \u0001(\t\u0012\u0010\n\bsubJobId\u0018\n \u0001(\t\u0012\u000f\n\u0007jobI" +
                        "nfo\u0018\u000b \u0001(\t\u0012\u0013\n\u000brelPriority\u0018\f \u0001(\u0005\"D\n\u000fAddTa" +
                        "skResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005error\u0018\u0002 \u0001" +
                        "(\b\u0012\u0010\n\btaskName\u0018\u0003 \u0001(\t\"9\n\u0012GetJobsGoodRequest\u0012\u0010" +
                        "\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\u0011\n\tdateEpoch\u0018\u0002 \u0001(\u0003\"S\n\u0013G" +
                        "etJobsGoodResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005err" +
                        "or\u0018\u0002 \u0001(\b\u0012\u001b\n\u0013jobInfoObjectStream\u0018\u0003 \u0001(\f\"!\n\u0010De" +
                        "leteJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\"#\n\u0011Delete" +
                        "JobResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"6\n\u0013Delete" +
                        "SubJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018" +
                        "\u0002 \u0001(\t\"&\n\u0014DeleteSubJobResponse\u0012\u000e\n\u0006result\u0018\u0001 " +
                        "\u0001(\b\"4\n\u0011SuspendJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010" +
                        "\n\bsubjobid\u0018\u0002 \u0001(\t\"$\n\u0012SuspendJobResponse\u0012\u000e\n\u0006re" +
                        "sult\u0018\u0001 \u0001(\b\"5\n\u0012ScheduleJobRequest\u0012\r\n\u0005jobid\u0018\u0001 " +
                        "\u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\"%\n\u0013ScheduleJobResponse" +
                        "\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"F\n\u0013ChangeRelPriRequest\u0012\r\n" +
                        "\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\u0012\u000e\n\u0006rel" +
                        "pri\u0018\u0003 \u0001(\u0005\"&\n\u0014ChangeRelPriResponse\u0012\u000e\n\u0006result" +
                        "\u0018\u0001 \u0001(\b\"\u00c8\u0003\n\u0012StorescpRegRequest\u0012\r\n\u0005study\u0018\u0001" +
                        " \u0001(\t\u0012\f\n\u0004file\u0018\u0002 \u0001(\t\u0012-\n\u0007regMode\u0018\u0003 \u0001(\u000e" +
                        "2\u001c.erad.intracom.rpc.ICRegMode\u0012\u0010\n\btempFile\u0018\u0004 " +
                        "\u0001(\t\u0012\r\n\u0005mount\u0018\u0005 \u0001(\t\u0012-\n\u0007runMode\u0018\u0006 \u0001(\u000e2\u001c" +
                        ".erad.intracom.rpc.ICRunMode\u0012\u0013\n\u000bdoubleCheck\u0018\u0007 " +
                        "\u0001(\b\u0012\u0014\n\ffromObsolete\u0018\b \u0001(\b\u0012\u000e\n\u0006pixels\u0018\t \u0001(\b\u0012\u0010" +
                        "\n\beditData\u0018\n \u0001(\b\u0012\u0011\n\tstudyDate\u0018\u000b \u0001(\t\u0012\u0014\n" +
                        "\fsenderDevice\u0018\f \u0001(\t\u0012\u0010\n\bsenderIP\u0018\r \u0001(\t\u0012\u0010" +
                        "\n\bsenderAE\u0018\u000e \u0001(\t\u0012\r\n\u0005delta\u0018\u000f \u0001(\t\u0012\r\n\u0005jobI" +
                        "d\u0018\u0010 \u0001(\t\u0012\u0010\n\bsubJobId\u0018\u0011 \u0001(\t\u0012\u000f\n\u0007childId\u0018" +
                        "\u0012 \u0001(\t\u0012\u000f\n\u0007jobInfo\u0018\u0013 \u0001(\t\u0012\u0018\n\u0010relativePri" +
                        "ority\u0018\u0014 \u0001(\u0005\u0012\u0010\n\bwormhole\u0018\u0015 \u0001(\b\"%\n\u0013Storesc" +
                        "pRegResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"#\n\u0013GetDi" +
                        "comDumpRequest\u0012\f\n\u0004file\u0018\u0001 \u0001(\t\"$\n\u0014GetDicomDu" +
                        "mpResponse\u0012\f\n\u0004dump\u0018\u0001 \u0001(\t\"`\n\u0017ImportDicomMedi" +
                        "aRequest\u0012\f\n\u0004user\u0018\u0001 \u0001(\t\u0012\r\n\u0005study\u0018\u0002 \u0003(\t\u0012\u000f" +
                        "\n\u0007dirName\u0018\u0003 \u0001(\t\u0012\u0017\n\u000fdeleteDirectory\u0018\u0004 \u0001(\b\"" +
                        "+\n\u0018ImportDicomMediaResponse\u0012\u000f\n\u0007message\u0018\u0001 \u0001" +
                        "(\t\"(\n\u0017DeleteStudyTasksRequest\u0012\r\n\u0005study\u0018\u0001 \u0001" +
                        "(\t\"*\n\u0018DeleteStudyTasksResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\u0005*," +
                        "\n\nICTaskType\u0012\r\n\tJavaClass\u0010\u0000\u0012\u000f\n\u000bShellScript\u0010\u0001*/" +
                        "\n\nICTimeMode\u0012\n\n\u0006Normal\u0010\u0000\u0012\n\n\u0006Future\u0010\u0001\u0012\t\n\u0005Dela" +
                        "y\u0010\u0002*)\n\u000eICCollapseType\u0012\r\n\tNormalPre\u0010\u0000\u0012\b\n\u0004Post\u0010" +
                        "\u0001*:\n\tICRegMode\u0012\b\n\u0004NONE\u0010\u0000\u0012\u000b\n\u0007REINDEX\u0010\u0001\u0012\b" +
                        "\n\u0004FULL\u0010\u0002\u0012\f\n\bDCFIXALL\u0010\u0003*5\n\tICRunMode\u0012\n\n\u0006DIRECT\u0010\u0000" +
                        "\u0012\b\n\u0004TASK\u0010\u0001\u0012\u0012\n\u000eDIRECT_OR_TASK\u0010\u00022\u00fe\r\n\bIntraCom\u0012I\n\u0005" +
                        "hello\u0012\u001f.erad.intracom.rpc.HelloRequest\u001a\u001d.erad.i" +
                        "ntracom.rpc.HelloReply\"\u0000\u0012F\n\u0004ping\u0012\u001e.erad.int" +
                        "racom.rpc.PingRequest\u001a\u001c.erad.intracom.rpc.PingRepl" +
                        "y\"\u0000\u0012_\n\u000emapObjectTable\u0012$.erad.intracom.rpc.MapO" +
                        "bjectsRequest\u001a%.erad.intracom.rpc.MapObjectsResponse" +
                        "\"\u0000\u0012e\n\u0010unmapObjectTable\u0012&.erad.intracom.r" +
                        "pc.UnmapObjectsRequest\u001a'.erad.intracom.rpc.Unm" +
                        "apObjectsResponse\"\u0000\u0012O\n\u0006reheat\u0012 .erad.i" +
                        "ntracom.rpc.ReheatRequest\u001a!.erad.intraco" +
                        "m.rpc.ReheatResponse\"\u0000\u0012^\n\u000breheatImage\u0012" +
                        "%.erad.intracom.rpc.ReheatImageRequest\u001a&.erad.in" +
                        "tracom.rpc.ReheatImageResponse\"\u0000\u0012R\n\u0007reindex\u0012" +
                        "!.erad.intracom.rpc.ReindexRequest\u001a\".erad.int" +
                        "racom.rpc.ReindexResponse\"\u0000\u0012q\n\u0012liveTasksByStudie" +
                        "s\u0012,.erad.intracom.rpc.LiveTasksByStudiesRequest\u001a" +
                        "-.erad.intracom.rpc.LiveTasksByStudiesRespon" +
                        "se\u0012\\\n\u000bGetJobsGood\u0012%.erad.intracom.rpc.GetJobsGoodRe" +
                        "quest\u001a&.erad.intracom.rpc.GetJobsGoodResponse\u0012V\n\tDeleteJ" +
                        "ob\u0012#.erad.intracom.rpc.DeleteJobRequest\u001a$.erad.intraco" +
                        "m.rpc.DeleteJobResponse\u0012_\n\fDeleteSubJob\u0012&.erad.intrac" +
                        "om.rpc.DeleteSubJobRequest\u001a'.erad.intracom.rpc.De" +
                        "leteSubJobResponse\u0012Y\n\nSuspendJob\u0012$.erad.intracom.rp" +
                        "c.SuspendJobRequest\u001a%.erad.intracom.rpc.SuspendJobR" +
                        "esponse\u0012\\\n\u000bScheduleJob\u0012%.erad.intracom.rpc.Schedul" +
                        "eJobRequest\u001a&.erad.intracom.rpc.ScheduleJobRespons" +
                        "e\u0012_\n\fChangeRelPri\u0012&.erad.intracom.rpc.ChangeRelPr" +
                        "iRequest\u001a'.erad.intracom.rpc.ChangeRelPriResponse\u0012" +
                        "P\n\u0007addTask\u0012!.erad.intracom.rpc.AddTaskRequest\u001a" +
                        "\".erad.intracom.rpc.AddTaskResponse\u0012a\n\u0010start" +
                        "StorescpReg\u0012%.erad.intracom.rpc.StorescpRegReq" +
                        "uest\u001a&.erad.intracom.rpc.StorescpRegResponse\u0012_\n\f" +
                        "getDicomDump\u0012&.erad.intracom.rpc.GetDicomDumpRequ" +
                        "est\u001a'.erad.intracom.rpc.GetDicomDumpResponse\u0012k\n\u0010im" +
                        "portDicomMedia\u0012*.erad.intracom.rpc.ImportDicomMedi" +
                        "aRequest\u001a+.erad.intracom.rpc.ImportDicomMediaResponse" +
                        "\u0012k\n\u0010deleteStudyTasks\u0012*.erad.intracom.rpc.DeleteS" +
                        "tudyTasksRequest\u001a+.erad.intracom.rpc.DeleteStudyTasks" +
                        "ResponseB1\n com.calretro.pacs.intracom.generatedB\u000bIntrac" +
                        "omRPCP\u0001b\u0006proto3"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                (Descriptors.FileDescriptor root) -> {
                    descriptor = root;
                    return null;
                };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[] {
                }, assigner);
        internal_static_erad_intracom_rpc_ICSession_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ICSession_descriptor,
                new String[] { "Session", });
        internal_static_erad_intracom_rpc_HelloRequest_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloRequest_descriptor,
                new String[] { "Hello", });
        internal_static_erad_intracom_rpc_HelloReply_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloReply_descriptor,
                new String[] { "World", });
        internal_static_erad_intracom_rpc_PingRequest_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingRequest_descriptor,
                new String[] { });
        internal_static_erad_intracom_rpc_PingReply_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingReply_descriptor,
                new String[] { "ServerId", });
        internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_erad_intracom_rpc_MapObjectsRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MapObjectsRequest_descriptor,
                new String[] { "Study", });
        internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_erad_intracom_rpc_MapObjectsResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_MapObjectsResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_erad_intracom_rpc_UnmapObjectsRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UnmapObjectsRequest_descriptor,
                new String[] { "Study", "Timeout", });
        internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_erad_intracom_rpc_UnmapObjectsResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_UnmapObjectsResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReheatRequest_descriptor =
                getDescriptor().getMessageTypes().get(9);
        internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatRequest_descriptor,
                new String[] { "Study", "PreserveTimes", "RelPri", "DeleteMode", });
        internal_static_erad_intracom_rpc_ReheatResponse_descriptor =
                getDescriptor().getMessageTypes().get(10);
        internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor =
                getDescriptor().getMessageTypes().get(11);
        internal_static_erad_intracom_rpc_ReheatImageRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatImageRequest_descriptor,
                new String[] { "Study", "Object", "Frame", "Tag", "PreserveTimes", "RelPri", });
        internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor =
                getDescriptor().getMessageTypes().get(12);
        internal_static_erad_intracom_rpc_ReheatImageResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatImageResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ReindexRequest_descriptor =
                getDescriptor().getMessageTypes().get(13);
        internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexRequest_descriptor,
                new String[] { "Session", "Study", });
        internal_static_erad_intracom_rpc_ReindexResponse_descriptor =
                getDescriptor().getMessageTypes().get(14);
        internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor =
                getDescriptor().getMessageTypes().get(15);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor,
                new String[] { "CallerId", "StudyUID", "TaskFilter", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor =
                getDescriptor().getMessageTypes().get(16);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor,
                new String[] { "CallerId", "Error", "NumTasks", });
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor =
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor.getNestedTypes().get(0);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor,
                new String[] { "Key", "Value", });
        internal_static_erad_intracom_rpc_AddTaskRequest_descriptor =
                getDescriptor().getMessageTypes().get(17);
        internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskRequest_descriptor,
                new String[] { "CallerId", "PriorityType", "Command", "TaskType", "TimeMode", "TimeSeconds", "CollapseType", "DeltaType", "JobId", "SubJobId", "JobInfo", "RelPriority", });
        internal_static_erad_intracom_rpc_AddTaskResponse_descriptor =
                getDescriptor().getMessageTypes().get(18);
        internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskResponse_descriptor,
                new String[] { "CallerId", "Error", "TaskName", });
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor =
                getDescriptor().getMessageTypes().get(19);
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor,
                new String[] { "CallerId", "DateEpoch", });
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor =
                getDescriptor().getMessageTypes().get(20);
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor,
                new String[] { "CallerId", "Error", "JobInfoObjectStream", });
        internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(21);
        internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor,
                new String[] { "Jobid", });
        internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(22);
        internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(23);
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(24);
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(25);
        internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(26);
        internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(27);
        internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor,
                new String[] { "Jobid", "Subjobid", });
        internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(28);
        internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor =
                getDescriptor().getMessageTypes().get(29);
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor,
                new String[] { "Jobid", "Subjobid", "Relpri", });
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor =
                getDescriptor().getMessageTypes().get(30);
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor =
                getDescriptor().getMessageTypes().get(31);
        internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor,
                new String[] { "Study", "File", "RegMode", "TempFile", "Mount", "RunMode", "DoubleCheck", "FromObsolete", "Pixels", "EditData", "StudyDate", "SenderDevice", "SenderIP", "SenderAE", "Delta", "JobId", "SubJobId", "ChildId", "JobInfo", "RelativePriority", "Wormhole", });
        internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor =
                getDescriptor().getMessageTypes().get(32);
        internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor,
                new String[] { "Result", });
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor =
                getDescriptor().getMessageTypes().get(33);
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor,
                new String[] { "File", });
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor =
                getDescriptor().getMessageTypes().get(34);
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor,
                new String[] { "Dump", });
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor =
                getDescriptor().getMessageTypes().get(35);
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor,
                new String[] { "User", "Study", "DirName", "DeleteDirectory", });
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor =
                getDescriptor().getMessageTypes().get(36);
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor,
                new String[] { "Message", });
        internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor =
                getDescriptor().getMessageTypes().get(37);
        internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteStudyTasksRequest_descriptor,
                new String[] { "Study", });
        internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor =
                getDescriptor().getMessageTypes().get(38);
        internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteStudyTasksResponse_descriptor,
                new String[] { "Result", });
    }
}
