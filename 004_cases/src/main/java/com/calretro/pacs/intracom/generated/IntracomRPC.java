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
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ICSession_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_HelloRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_HelloReply_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_PingRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_PingReply_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ReheatResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ReindexRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ReindexResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_AddTaskResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;


    static {
        java.lang.String[] descriptorData = {"\n\u000eintracom.proto\u0012\u0011erad.intracom.rpc\"\u001c\n\tICSession\u0012\u000f\n\u0007session\u0018\u0001 \u0001(\t\"\u001d\n\fHelloRequest\u0012\r\n\u0005hello\u0018\u0001 \u0001(\t\"\u001b\n\nHelloReply\u0012\r\n\u0005world\u0018\u0001 \u0001(\t\"\r\n\u000bPingRequest\"\u001d\n\tPingReply\u0012\u0010\n\bserverId\u0018\u0001 \u0001(\t\"H\n\rReheatRequest\u0012\r\n\u0005study\u0018\u0001 \u0001(\t\u0012\u0015\n\rpreserveTimes\u0018\u0002 \u0001(\b\u0012\u0011\n\ttaskDelta\u0018\u0003 \u0001(\t\" \n\u000eReheatResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"N\n\u000eReindexRequest\u0012-\n\u0007session\u0018\u0001 \u0001(\u000b2\u001c.erad.intracom.rpc.ICSession\u0012\r\n\u0005study\u0018\u0002 \u0001(\t\"!\n\u000fReindexResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"S\n\u0019LiveTasksByStudiesRequest\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\u0010\n\bstudyUID\u0018\u0002 \u0003(\t\u0012\u0012\n\ntaskFilter\u0018\u0003 \u0001(\t\"\u00bd\u0001\n\u001aLiveTasksByStudiesResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005error\u0018\u0002 \u0001(\b\u0012M\n\bnumTasks\u0018\u0003 \u0003(\u000b2;.erad.intracom.rpc.LiveTasksByStudiesResponse.NumTasksEntry\u001a/\n\rNumTasksEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0005:\u00028\u0001\"\u00d3\u0002\n\u000eAddTaskRequest\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\u0014\n\fpriorityType\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007command\u0018\u0003 \u0001(\t\u0012/\n\btaskType\u0018\u0004 \u0001(\u000e2\u001d.erad.intracom.rpc.ICTaskType\u0012/\n\btimeMode\u0018\u0005 \u0001(\u000e2\u001d.erad.intracom.rpc.ICTimeMode\u0012\u0013\n\u000btimeSeconds\u0018\u0006 \u0001(\u0005\u00127\n\fcollapseType\u0018\u0007 \u0001(\u000e2!.erad.intracom.rpc.ICCollapseType\u0012\u0011\n\tdeltaType\u0018\b \u0001(\t\u0012\r\n\u0005jobId\u0018\t \u0001(\t\u0012\u0010\n\bsubJobId\u0018\n \u0001(\t\u0012\u000f\n\u0007jobInfo\u0018\u000b \u0001(\t\u0012\u0013\n\u000brelPriority\u0018\f \u0001(\u0005\"D\n\u000fAddTaskResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005error\u0018\u0002 \u0001(\b\u0012\u0010\n\btaskName\u0018\u0003 \u0001(\t\"9\n\u0012GetJobsGoodRequest\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\u0011\n\tdateEpoch\u0018\u0002 \u0001(\u0003\"S\n\u0013GetJobsGoodResponse\u0012\u0010\n\bcallerId\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005error\u0018\u0002 \u0001(\b\u0012\u001b\n\u0013jobInfoObjectStream\u0018\u0003 \u0001(\f\"!\n\u0010DeleteJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\"#\n\u0011DeleteJobResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"6\n\u0013DeleteSubJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\"&\n\u0014DeleteSubJobResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"4\n\u0011SuspendJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\"$\n\u0012SuspendJobResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"5\n\u0012ScheduleJobRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\"%\n\u0013ScheduleJobResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"F\n\u0013ChangeRelPriRequest\u0012\r\n\u0005jobid\u0018\u0001 \u0001(\t\u0012\u0010\n\bsubjobid\u0018\u0002 \u0001(\t\u0012\u000e\n\u0006relpri\u0018\u0003 \u0001(\u0005\"&\n\u0014ChangeRelPriResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"\u00b6\u0003\n\u0012StorescpRegRequest\u0012\r\n\u0005study\u0018\u0001 \u0001(\t\u0012\f\n\u0004file\u0018\u0002 \u0001(\t\u0012-\n\u0007regMode\u0018\u0003 \u0001(\u000e2\u001c.erad.intracom.rpc.ICRegMode\u0012\u0010\n\btempFile\u0018\u0004 \u0001(\t\u0012\r\n\u0005mount\u0018\u0005 \u0001(\t\u0012-\n\u0007runMode\u0018\u0006 \u0001(\u000e2\u001c.erad.intracom.rpc.ICRunMode\u0012\u0013\n\u000bdoubleCheck\u0018\u0007 \u0001(\b\u0012\u0014\n\ffromObsolete\u0018\b \u0001(\b\u0012\u000e\n\u0006pixels\u0018\t \u0001(\b\u0012\u0010\n\beditData\u0018\n \u0001(\b\u0012\u0011\n\tstudyDate\u0018\u000b \u0001(\t\u0012\u0014\n\fsenderDevice\u0018\f \u0001(\t\u0012\u0010\n\bsenderIP\u0018\r \u0001(\t\u0012\u0010\n\bsenderAE\u0018\u000e \u0001(\t\u0012\r\n\u0005delta\u0018\u000f \u0001(\t\u0012\r\n\u0005jobId\u0018\u0010 \u0001(\t\u0012\u0010\n\bsubJobId\u0018\u0011 \u0001(\t\u0012\u000f\n\u0007childId\u0018\u0012 \u0001(\t\u0012\u000f\n\u0007jobInfo\u0018\u0013 \u0001(\t\u0012\u0018\n\u0010relativePriority\u0018\u0014 \u0001(\u0005\"%\n\u0013StorescpRegResponse\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\b\"#\n\u0013GetDicomDumpRequest\u0012\f\n\u0004file\u0018\u0001 \u0001(\t\"$\n\u0014GetDicomDumpResponse\u0012\f\n\u0004dump\u0018\u0001 \u0001(\t\"`\n\u0017ImportDicomMediaRequest\u0012\f\n\u0004user\u0018\u0001 \u0001(\t\u0012\r\n\u0005study\u0018\u0002 \u0003(\t\u0012\u000f\n\u0007dirName\u0018\u0003 \u0001(\t\u0012\u0017\n\u000fdeleteDirectory\u0018\u0004 \u0001(\b\"+\n\u0018ImportDicomMediaResponse\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t*,\n\nICTaskType\u0012\r\n\tJavaClass\u0010\0\u0012\u000f\n\u000bShellScript\u0010\u0001*/\n\nICTimeMode\u0012\n\n\u0006Normal\u0010\0\u0012\n\n\u0006Future\u0010\u0001\u0012\t\n\u0005Delay\u0010\u0002*)\n\u000eICCollapseType\u0012\r\n\tNormalPre\u0010\0\u0012\b\n\u0004Post\u0010\u0001*:\n\tICRegMode\u0012\b\n\u0004NONE\u0010\0\u0012\u000b\n\u0007REINDEX\u0010\u0001\u0012\b\n\u0004FULL\u0010\u0002\u0012\f\n\bDCFIXALL\u0010\u0003*5\n\tICRunMode\u0012\n\n\u0006DIRECT\u0010\0\u0012\b\n\u0004TASK\u0010\u0001\u0012\u0012\n\u000eDIRECT_OR_TASK\u0010\u00022\u00e9\n\n\bIntraCom\u0012I\n\u0005hello\u0012\u001f.erad.intracom.rpc.HelloRequest\u001a\u001d.erad.intracom.rpc.HelloReply\"\0\u0012F\n\u0004ping\u0012\u001e.erad.intracom.rpc.PingRequest\u001a\u001c.erad.intracom.rpc.PingReply\"\0\u0012O\n\u0006reheat\u0012 .erad.intracom.rpc.ReheatRequest\u001a!.erad.intracom.rpc.ReheatResponse\"\0\u0012R\n\u0007reindex\u0012!.erad.intracom.rpc.ReindexRequest\u001a\".erad.intracom.rpc.ReindexResponse\"\0\u0012q\n\u0012liveTasksByStudies\u0012,.erad.intracom.rpc.LiveTasksByStudiesRequest\u001a-.erad.intracom.rpc.LiveTasksByStudiesResponse\u0012\\\n\u000bGetJobsGood\u0012%.erad.intracom.rpc.GetJobsGoodRequest\u001a&.erad.intracom.rpc.GetJobsGoodResponse\u0012V\n\tDeleteJob\u0012#.erad.intracom.rpc.DeleteJobRequest\u001a$.erad.intracom.rpc.DeleteJobResponse\u0012_\n\fDeleteSubJob\u0012&.erad.intracom.rpc.DeleteSubJobRequest\u001a'.erad.intracom.rpc.DeleteSubJobResponse\u0012Y\n\nSuspendJob\u0012$.erad.intracom.rpc.SuspendJobRequest\u001a%.erad.intracom.rpc.SuspendJobResponse\u0012\\\n\u000bScheduleJob\u0012%.erad.intracom.rpc.ScheduleJobRequest\u001a&.erad.intracom.rpc.ScheduleJobResponse\u0012_\n\fChangeRelPri\u0012&.erad.intracom.rpc.ChangeRelPriRequest\u001a'.erad.intracom.rpc.ChangeRelPriResponse\u0012P\n\u0007addTask\u0012!.erad.intracom.rpc.AddTaskRequest\u001a\".erad.intracom.rpc.AddTaskResponse\u0012a\n\u0010startStorescpReg\u0012%.erad.intracom.rpc.StorescpRegRequest\u001a&.erad.intracom.rpc.StorescpRegResponse\u0012_\n\fgetDicomDump\u0012&.erad.intracom.rpc.GetDicomDumpRequest\u001a'.erad.intracom.rpc.GetDicomDumpResponse\u0012k\n\u0010importDicomMedia\u0012*.erad.intracom.rpc.ImportDicomMediaRequest\u001a+.erad.intracom.rpc.ImportDicomMediaResponseB1\n com.erad.pacs.intracom.generatedB\u000bIntracomRPCP\u0001b\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public com.google.protobuf.ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{
        }, assigner);
        internal_static_erad_intracom_rpc_ICSession_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_erad_intracom_rpc_ICSession_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ICSession_descriptor,
                new java.lang.String[]{"Session",});
        internal_static_erad_intracom_rpc_HelloRequest_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_erad_intracom_rpc_HelloRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloRequest_descriptor,
                new java.lang.String[]{"Hello",});
        internal_static_erad_intracom_rpc_HelloReply_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_erad_intracom_rpc_HelloReply_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_HelloReply_descriptor,
                new java.lang.String[]{"World",});
        internal_static_erad_intracom_rpc_PingRequest_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_erad_intracom_rpc_PingRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingRequest_descriptor,
                new java.lang.String[]{});
        internal_static_erad_intracom_rpc_PingReply_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_erad_intracom_rpc_PingReply_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_PingReply_descriptor,
                new java.lang.String[]{"ServerId",});
        internal_static_erad_intracom_rpc_ReheatRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatRequest_descriptor,
                new java.lang.String[]{"Study", "PreserveTimes", "TaskDelta",});
        internal_static_erad_intracom_rpc_ReheatResponse_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_erad_intracom_rpc_ReheatResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReheatResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_ReindexRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_erad_intracom_rpc_ReindexRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexRequest_descriptor,
                new java.lang.String[]{"Session", "Study",});
        internal_static_erad_intracom_rpc_ReindexResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_erad_intracom_rpc_ReindexResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ReindexResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor =
                getDescriptor().getMessageTypes().get(9);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor,
                new java.lang.String[]{"CallerId", "StudyUID", "TaskFilter",});
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor =
                getDescriptor().getMessageTypes().get(10);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor,
                new java.lang.String[]{"CallerId", "Error", "NumTasks",});
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor =
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor.getNestedTypes().get(0);
        internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor,
                new java.lang.String[]{"Key", "Value",});
        internal_static_erad_intracom_rpc_AddTaskRequest_descriptor =
                getDescriptor().getMessageTypes().get(11);
        internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskRequest_descriptor,
                new java.lang.String[]{"CallerId", "PriorityType", "Command", "TaskType", "TimeMode", "TimeSeconds", "CollapseType", "DeltaType", "JobId", "SubJobId", "JobInfo", "RelPriority",});
        internal_static_erad_intracom_rpc_AddTaskResponse_descriptor =
                getDescriptor().getMessageTypes().get(12);
        internal_static_erad_intracom_rpc_AddTaskResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_AddTaskResponse_descriptor,
                new java.lang.String[]{"CallerId", "Error", "TaskName",});
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor =
                getDescriptor().getMessageTypes().get(13);
        internal_static_erad_intracom_rpc_GetJobsGoodRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodRequest_descriptor,
                new java.lang.String[]{"CallerId", "DateEpoch",});
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor =
                getDescriptor().getMessageTypes().get(14);
        internal_static_erad_intracom_rpc_GetJobsGoodResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetJobsGoodResponse_descriptor,
                new java.lang.String[]{"CallerId", "Error", "JobInfoObjectStream",});
        internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(15);
        internal_static_erad_intracom_rpc_DeleteJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobRequest_descriptor,
                new java.lang.String[]{"Jobid",});
        internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(16);
        internal_static_erad_intracom_rpc_DeleteJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteJobResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(17);
        internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor,
                new java.lang.String[]{"Jobid", "Subjobid",});
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(18);
        internal_static_erad_intracom_rpc_DeleteSubJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_DeleteSubJobResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(19);
        internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor,
                new java.lang.String[]{"Jobid", "Subjobid",});
        internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(20);
        internal_static_erad_intracom_rpc_SuspendJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_SuspendJobResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor =
                getDescriptor().getMessageTypes().get(21);
        internal_static_erad_intracom_rpc_ScheduleJobRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobRequest_descriptor,
                new java.lang.String[]{"Jobid", "Subjobid",});
        internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor =
                getDescriptor().getMessageTypes().get(22);
        internal_static_erad_intracom_rpc_ScheduleJobResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ScheduleJobResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor =
                getDescriptor().getMessageTypes().get(23);
        internal_static_erad_intracom_rpc_ChangeRelPriRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriRequest_descriptor,
                new java.lang.String[]{"Jobid", "Subjobid", "Relpri",});
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor =
                getDescriptor().getMessageTypes().get(24);
        internal_static_erad_intracom_rpc_ChangeRelPriResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ChangeRelPriResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor =
                getDescriptor().getMessageTypes().get(25);
        internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor,
                new java.lang.String[]{"Study", "File", "RegMode", "TempFile", "Mount", "RunMode", "DoubleCheck", "FromObsolete", "Pixels", "EditData", "StudyDate", "SenderDevice", "SenderIP", "SenderAE", "Delta", "JobId", "SubJobId", "ChildId", "JobInfo", "RelativePriority",});
        internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor =
                getDescriptor().getMessageTypes().get(26);
        internal_static_erad_intracom_rpc_StorescpRegResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_StorescpRegResponse_descriptor,
                new java.lang.String[]{"Result",});
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor =
                getDescriptor().getMessageTypes().get(27);
        internal_static_erad_intracom_rpc_GetDicomDumpRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpRequest_descriptor,
                new java.lang.String[]{"File",});
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor =
                getDescriptor().getMessageTypes().get(28);
        internal_static_erad_intracom_rpc_GetDicomDumpResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_GetDicomDumpResponse_descriptor,
                new java.lang.String[]{"Dump",});
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor =
                getDescriptor().getMessageTypes().get(29);
        internal_static_erad_intracom_rpc_ImportDicomMediaRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaRequest_descriptor,
                new java.lang.String[]{"User", "Study", "DirName", "DeleteDirectory",});
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor =
                getDescriptor().getMessageTypes().get(30);
        internal_static_erad_intracom_rpc_ImportDicomMediaResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_erad_intracom_rpc_ImportDicomMediaResponse_descriptor,
                new java.lang.String[]{"Message",});
    }
}
