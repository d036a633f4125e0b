package com.calretro.pacs.serverrole.generated;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 */
@javax.annotation.Generated(
    value = "by gRPC proto compiler (version 1.68.1)",
    comments = "Source: serverrole.proto")
@io.grpc.stub.annotations.GrpcGenerated
public final class HyperDirectorGrpc {

  private HyperDirectorGrpc() {}

  public static final java.lang.String SERVICE_NAME = "rpc.HyperDirector";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest,
      com.calretro.pacs.serverrole.generated.RegReply> getRegisterMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "register",
      requestType = com.calretro.pacs.serverrole.generated.RegRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.RegReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest,
      com.calretro.pacs.serverrole.generated.RegReply> getRegisterMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest, com.calretro.pacs.serverrole.generated.RegReply> getRegisterMethod;
    if ((getRegisterMethod = HyperDirectorGrpc.getRegisterMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getRegisterMethod = HyperDirectorGrpc.getRegisterMethod) == null) {
          HyperDirectorGrpc.getRegisterMethod = getRegisterMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.RegRequest, com.calretro.pacs.serverrole.generated.RegReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "register"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RegRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RegReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("register"))
              .build();
        }
      }
    }
    return getRegisterMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest,
      com.calretro.pacs.serverrole.generated.Empty> getDeregisterMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "deregister",
      requestType = com.calretro.pacs.serverrole.generated.RegRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest,
      com.calretro.pacs.serverrole.generated.Empty> getDeregisterMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RegRequest, com.calretro.pacs.serverrole.generated.Empty> getDeregisterMethod;
    if ((getDeregisterMethod = HyperDirectorGrpc.getDeregisterMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getDeregisterMethod = HyperDirectorGrpc.getDeregisterMethod) == null) {
          HyperDirectorGrpc.getDeregisterMethod = getDeregisterMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.RegRequest, com.calretro.pacs.serverrole.generated.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "deregister"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RegRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("deregister"))
              .build();
        }
      }
    }
    return getDeregisterMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.UpdateRequest,
      com.calretro.pacs.serverrole.generated.Empty> getConfigUpdateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "configUpdate",
      requestType = com.calretro.pacs.serverrole.generated.UpdateRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.UpdateRequest,
      com.calretro.pacs.serverrole.generated.Empty> getConfigUpdateMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.UpdateRequest, com.calretro.pacs.serverrole.generated.Empty> getConfigUpdateMethod;
    if ((getConfigUpdateMethod = HyperDirectorGrpc.getConfigUpdateMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getConfigUpdateMethod = HyperDirectorGrpc.getConfigUpdateMethod) == null) {
          HyperDirectorGrpc.getConfigUpdateMethod = getConfigUpdateMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.UpdateRequest, com.calretro.pacs.serverrole.generated.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "configUpdate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.UpdateRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("configUpdate"))
              .build();
        }
      }
    }
    return getConfigUpdateMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RcRequest,
      com.calretro.pacs.serverrole.generated.RcReply> getRcCommandMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "rcCommand",
      requestType = com.calretro.pacs.serverrole.generated.RcRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.RcReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RcRequest,
      com.calretro.pacs.serverrole.generated.RcReply> getRcCommandMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RcRequest, com.calretro.pacs.serverrole.generated.RcReply> getRcCommandMethod;
    if ((getRcCommandMethod = HyperDirectorGrpc.getRcCommandMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getRcCommandMethod = HyperDirectorGrpc.getRcCommandMethod) == null) {
          HyperDirectorGrpc.getRcCommandMethod = getRcCommandMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.RcRequest, com.calretro.pacs.serverrole.generated.RcReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "rcCommand"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RcRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RcReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("rcCommand"))
              .build();
        }
      }
    }
    return getRcCommandMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CtrlRequest,
      com.calretro.pacs.serverrole.generated.RcReply> getComponentCtrlMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "componentCtrl",
      requestType = com.calretro.pacs.serverrole.generated.CtrlRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.RcReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CtrlRequest,
      com.calretro.pacs.serverrole.generated.RcReply> getComponentCtrlMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CtrlRequest, com.calretro.pacs.serverrole.generated.RcReply> getComponentCtrlMethod;
    if ((getComponentCtrlMethod = HyperDirectorGrpc.getComponentCtrlMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getComponentCtrlMethod = HyperDirectorGrpc.getComponentCtrlMethod) == null) {
          HyperDirectorGrpc.getComponentCtrlMethod = getComponentCtrlMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.CtrlRequest, com.calretro.pacs.serverrole.generated.RcReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "componentCtrl"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CtrlRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RcReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("componentCtrl"))
              .build();
        }
      }
    }
    return getComponentCtrlMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.VersionReply> getGetVersionMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getVersion",
      requestType = com.calretro.pacs.serverrole.generated.Empty.class,
      responseType = com.calretro.pacs.serverrole.generated.VersionReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.VersionReply> getGetVersionMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.VersionReply> getGetVersionMethod;
    if ((getGetVersionMethod = HyperDirectorGrpc.getGetVersionMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getGetVersionMethod = HyperDirectorGrpc.getGetVersionMethod) == null) {
          HyperDirectorGrpc.getGetVersionMethod = getGetVersionMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.VersionReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getVersion"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.VersionReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("getVersion"))
              .build();
        }
      }
    }
    return getGetVersionMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.LicenseReply> getGetLicenseMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getLicense",
      requestType = com.calretro.pacs.serverrole.generated.Empty.class,
      responseType = com.calretro.pacs.serverrole.generated.LicenseReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.LicenseReply> getGetLicenseMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.LicenseReply> getGetLicenseMethod;
    if ((getGetLicenseMethod = HyperDirectorGrpc.getGetLicenseMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getGetLicenseMethod = HyperDirectorGrpc.getGetLicenseMethod) == null) {
          HyperDirectorGrpc.getGetLicenseMethod = getGetLicenseMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.LicenseReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getLicense"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.LicenseReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("getLicense"))
              .build();
        }
      }
    }
    return getGetLicenseMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.IntracomReply> getIntracomCheckMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "intracomCheck",
      requestType = com.calretro.pacs.serverrole.generated.Empty.class,
      responseType = com.calretro.pacs.serverrole.generated.IntracomReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.IntracomReply> getIntracomCheckMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.IntracomReply> getIntracomCheckMethod;
    if ((getIntracomCheckMethod = HyperDirectorGrpc.getIntracomCheckMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getIntracomCheckMethod = HyperDirectorGrpc.getIntracomCheckMethod) == null) {
          HyperDirectorGrpc.getIntracomCheckMethod = getIntracomCheckMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.IntracomReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "intracomCheck"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.IntracomReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("intracomCheck"))
              .build();
        }
      }
    }
    return getIntracomCheckMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CDFRequest,
      com.calretro.pacs.serverrole.generated.CDFReply> getCreateDeleteFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createDeleteFile",
      requestType = com.calretro.pacs.serverrole.generated.CDFRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.CDFReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CDFRequest,
      com.calretro.pacs.serverrole.generated.CDFReply> getCreateDeleteFileMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CDFRequest, com.calretro.pacs.serverrole.generated.CDFReply> getCreateDeleteFileMethod;
    if ((getCreateDeleteFileMethod = HyperDirectorGrpc.getCreateDeleteFileMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getCreateDeleteFileMethod = HyperDirectorGrpc.getCreateDeleteFileMethod) == null) {
          HyperDirectorGrpc.getCreateDeleteFileMethod = getCreateDeleteFileMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.CDFRequest, com.calretro.pacs.serverrole.generated.CDFReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "createDeleteFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CDFRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CDFReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("createDeleteFile"))
              .build();
        }
      }
    }
    return getCreateDeleteFileMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RSRequest,
      com.calretro.pacs.serverrole.generated.RSReply> getRepoShareCheckMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "repoShareCheck",
      requestType = com.calretro.pacs.serverrole.generated.RSRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.RSReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RSRequest,
      com.calretro.pacs.serverrole.generated.RSReply> getRepoShareCheckMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.RSRequest, com.calretro.pacs.serverrole.generated.RSReply> getRepoShareCheckMethod;
    if ((getRepoShareCheckMethod = HyperDirectorGrpc.getRepoShareCheckMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getRepoShareCheckMethod = HyperDirectorGrpc.getRepoShareCheckMethod) == null) {
          HyperDirectorGrpc.getRepoShareCheckMethod = getRepoShareCheckMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.RSRequest, com.calretro.pacs.serverrole.generated.RSReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "repoShareCheck"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RSRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.RSReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("repoShareCheck"))
              .build();
        }
      }
    }
    return getRepoShareCheckMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.ValRequest,
      com.calretro.pacs.serverrole.generated.ValReply> getValidateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "validate",
      requestType = com.calretro.pacs.serverrole.generated.ValRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.ValReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.ValRequest,
      com.calretro.pacs.serverrole.generated.ValReply> getValidateMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.ValRequest, com.calretro.pacs.serverrole.generated.ValReply> getValidateMethod;
    if ((getValidateMethod = HyperDirectorGrpc.getValidateMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getValidateMethod = HyperDirectorGrpc.getValidateMethod) == null) {
          HyperDirectorGrpc.getValidateMethod = getValidateMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.ValRequest, com.calretro.pacs.serverrole.generated.ValReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "validate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.ValRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.ValReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("validate"))
              .build();
        }
      }
    }
    return getValidateMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.CheckLicenseReply> getCheckLicenseMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "checkLicense",
      requestType = com.calretro.pacs.serverrole.generated.Empty.class,
      responseType = com.calretro.pacs.serverrole.generated.CheckLicenseReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.CheckLicenseReply> getCheckLicenseMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.CheckLicenseReply> getCheckLicenseMethod;
    if ((getCheckLicenseMethod = HyperDirectorGrpc.getCheckLicenseMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getCheckLicenseMethod = HyperDirectorGrpc.getCheckLicenseMethod) == null) {
          HyperDirectorGrpc.getCheckLicenseMethod = getCheckLicenseMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.CheckLicenseReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "checkLicense"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckLicenseReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("checkLicense"))
              .build();
        }
      }
    }
    return getCheckLicenseMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> getGetMonitorPageParamsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getMonitorPageParams",
      requestType = com.calretro.pacs.serverrole.generated.Empty.class,
      responseType = com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty,
      com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> getGetMonitorPageParamsMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> getGetMonitorPageParamsMethod;
    if ((getGetMonitorPageParamsMethod = HyperDirectorGrpc.getGetMonitorPageParamsMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getGetMonitorPageParamsMethod = HyperDirectorGrpc.getGetMonitorPageParamsMethod) == null) {
          HyperDirectorGrpc.getGetMonitorPageParamsMethod = getGetMonitorPageParamsMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.Empty, com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getMonitorPageParams"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("getMonitorPageParams"))
              .build();
        }
      }
    }
    return getGetMonitorPageParamsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest,
      com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> getMonitorGraphCollectorMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "monitorGraphCollector",
      requestType = com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest,
      com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> getMonitorGraphCollectorMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest, com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> getMonitorGraphCollectorMethod;
    if ((getMonitorGraphCollectorMethod = HyperDirectorGrpc.getMonitorGraphCollectorMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getMonitorGraphCollectorMethod = HyperDirectorGrpc.getMonitorGraphCollectorMethod) == null) {
          HyperDirectorGrpc.getMonitorGraphCollectorMethod = getMonitorGraphCollectorMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest, com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "monitorGraphCollector"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("monitorGraphCollector"))
              .build();
        }
      }
    }
    return getMonitorGraphCollectorMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.EDRequest,
      com.calretro.pacs.serverrole.generated.EDReply> getEnableDisableMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "enableDisable",
      requestType = com.calretro.pacs.serverrole.generated.EDRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.EDReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.EDRequest,
      com.calretro.pacs.serverrole.generated.EDReply> getEnableDisableMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.EDRequest, com.calretro.pacs.serverrole.generated.EDReply> getEnableDisableMethod;
    if ((getEnableDisableMethod = HyperDirectorGrpc.getEnableDisableMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getEnableDisableMethod = HyperDirectorGrpc.getEnableDisableMethod) == null) {
          HyperDirectorGrpc.getEnableDisableMethod = getEnableDisableMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.EDRequest, com.calretro.pacs.serverrole.generated.EDReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "enableDisable"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.EDRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.EDReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("enableDisable"))
              .build();
        }
      }
    }
    return getEnableDisableMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest,
      com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> getMonitorStatCollectorMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "monitorStatCollector",
      requestType = com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest,
      com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> getMonitorStatCollectorMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest, com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> getMonitorStatCollectorMethod;
    if ((getMonitorStatCollectorMethod = HyperDirectorGrpc.getMonitorStatCollectorMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getMonitorStatCollectorMethod = HyperDirectorGrpc.getMonitorStatCollectorMethod) == null) {
          HyperDirectorGrpc.getMonitorStatCollectorMethod = getMonitorStatCollectorMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest, com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "monitorStatCollector"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("monitorStatCollector"))
              .build();
        }
      }
    }
    return getMonitorStatCollectorMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckIPRequest,
      com.calretro.pacs.serverrole.generated.CheckIPReply> getCheckIPMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "checkIP",
      requestType = com.calretro.pacs.serverrole.generated.CheckIPRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.CheckIPReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckIPRequest,
      com.calretro.pacs.serverrole.generated.CheckIPReply> getCheckIPMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckIPRequest, com.calretro.pacs.serverrole.generated.CheckIPReply> getCheckIPMethod;
    if ((getCheckIPMethod = HyperDirectorGrpc.getCheckIPMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getCheckIPMethod = HyperDirectorGrpc.getCheckIPMethod) == null) {
          HyperDirectorGrpc.getCheckIPMethod = getCheckIPMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.CheckIPRequest, com.calretro.pacs.serverrole.generated.CheckIPReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "checkIP"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckIPRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckIPReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("checkIP"))
              .build();
        }
      }
    }
    return getCheckIPMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckMySQLRequest,
      com.calretro.pacs.serverrole.generated.CheckMySQLReply> getCheckMySQLMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "checkMySQL",
      requestType = com.calretro.pacs.serverrole.generated.CheckMySQLRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.CheckMySQLReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckMySQLRequest,
      com.calretro.pacs.serverrole.generated.CheckMySQLReply> getCheckMySQLMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckMySQLRequest, com.calretro.pacs.serverrole.generated.CheckMySQLReply> getCheckMySQLMethod;
    if ((getCheckMySQLMethod = HyperDirectorGrpc.getCheckMySQLMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getCheckMySQLMethod = HyperDirectorGrpc.getCheckMySQLMethod) == null) {
          HyperDirectorGrpc.getCheckMySQLMethod = getCheckMySQLMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.CheckMySQLRequest, com.calretro.pacs.serverrole.generated.CheckMySQLReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "checkMySQL"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckMySQLRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckMySQLReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("checkMySQL"))
              .build();
        }
      }
    }
    return getCheckMySQLMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckTomcatRequest,
      com.calretro.pacs.serverrole.generated.CheckTomcatReply> getCheckTomcatMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "checkTomcat",
      requestType = com.calretro.pacs.serverrole.generated.CheckTomcatRequest.class,
      responseType = com.calretro.pacs.serverrole.generated.CheckTomcatReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckTomcatRequest,
      com.calretro.pacs.serverrole.generated.CheckTomcatReply> getCheckTomcatMethod() {
    io.grpc.MethodDescriptor<com.calretro.pacs.serverrole.generated.CheckTomcatRequest, com.calretro.pacs.serverrole.generated.CheckTomcatReply> getCheckTomcatMethod;
    if ((getCheckTomcatMethod = HyperDirectorGrpc.getCheckTomcatMethod) == null) {
      synchronized (HyperDirectorGrpc.class) {
        if ((getCheckTomcatMethod = HyperDirectorGrpc.getCheckTomcatMethod) == null) {
          HyperDirectorGrpc.getCheckTomcatMethod = getCheckTomcatMethod =
              io.grpc.MethodDescriptor.<com.calretro.pacs.serverrole.generated.CheckTomcatRequest, com.calretro.pacs.serverrole.generated.CheckTomcatReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "checkTomcat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckTomcatRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calretro.pacs.serverrole.generated.CheckTomcatReply.getDefaultInstance()))
              .setSchemaDescriptor(new HyperDirectorMethodDescriptorSupplier("checkTomcat"))
              .build();
        }
      }
    }
    return getCheckTomcatMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static HyperDirectorStub newStub(io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<HyperDirectorStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HyperDirectorStub>() {
        @java.lang.Override
        public HyperDirectorStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HyperDirectorStub(channel, callOptions);
        }
      };
    return HyperDirectorStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static HyperDirectorBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<HyperDirectorBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HyperDirectorBlockingStub>() {
        @java.lang.Override
        public HyperDirectorBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HyperDirectorBlockingStub(channel, callOptions);
        }
      };
    return HyperDirectorBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static HyperDirectorFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<HyperDirectorFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HyperDirectorFutureStub>() {
        @java.lang.Override
        public HyperDirectorFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HyperDirectorFutureStub(channel, callOptions);
        }
      };
    return HyperDirectorFutureStub.newStub(factory, channel);
  }

  /**
   */
  public interface AsyncService {

    /**
     */
    default void register(com.calretro.pacs.serverrole.generated.RegRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RegReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRegisterMethod(), responseObserver);
    }

    /**
     */
    default void deregister(com.calretro.pacs.serverrole.generated.RegRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeregisterMethod(), responseObserver);
    }

    /**
     */
    default void configUpdate(com.calretro.pacs.serverrole.generated.UpdateRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getConfigUpdateMethod(), responseObserver);
    }

    /**
     */
    default void rcCommand(com.calretro.pacs.serverrole.generated.RcRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRcCommandMethod(), responseObserver);
    }

    /**
     */
    default void componentCtrl(com.calretro.pacs.serverrole.generated.CtrlRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getComponentCtrlMethod(), responseObserver);
    }

    /**
     */
    default void getVersion(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.VersionReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetVersionMethod(), responseObserver);
    }

    /**
     */
    default void getLicense(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.LicenseReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetLicenseMethod(), responseObserver);
    }

    /**
     */
    default void intracomCheck(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.IntracomReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getIntracomCheckMethod(), responseObserver);
    }

    /**
     */
    default void createDeleteFile(com.calretro.pacs.serverrole.generated.CDFRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CDFReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateDeleteFileMethod(), responseObserver);
    }

    /**
     */
    default void repoShareCheck(com.calretro.pacs.serverrole.generated.RSRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RSReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRepoShareCheckMethod(), responseObserver);
    }

    /**
     */
    default void validate(com.calretro.pacs.serverrole.generated.ValRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.ValReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getValidateMethod(), responseObserver);
    }

    /**
     */
    default void checkLicense(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckLicenseReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCheckLicenseMethod(), responseObserver);
    }

    /**
     */
    default void getMonitorPageParams(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMonitorPageParamsMethod(), responseObserver);
    }

    /**
     */
    default void monitorGraphCollector(com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMonitorGraphCollectorMethod(), responseObserver);
    }

    /**
     */
    default void enableDisable(com.calretro.pacs.serverrole.generated.EDRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.EDReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getEnableDisableMethod(), responseObserver);
    }

    /**
     */
    default void monitorStatCollector(com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMonitorStatCollectorMethod(), responseObserver);
    }

    /**
     */
    default void checkIP(com.calretro.pacs.serverrole.generated.CheckIPRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckIPReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCheckIPMethod(), responseObserver);
    }

    /**
     */
    default void checkMySQL(com.calretro.pacs.serverrole.generated.CheckMySQLRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckMySQLReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCheckMySQLMethod(), responseObserver);
    }

    /**
     */
    default void checkTomcat(com.calretro.pacs.serverrole.generated.CheckTomcatRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckTomcatReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCheckTomcatMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service HyperDirector.
   */
  public static abstract class HyperDirectorImplBase
      implements io.grpc.BindableService, AsyncService {

    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return HyperDirectorGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service HyperDirector.
   */
  public static final class HyperDirectorStub
      extends io.grpc.stub.AbstractAsyncStub<HyperDirectorStub> {
    private HyperDirectorStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected HyperDirectorStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HyperDirectorStub(channel, callOptions);
    }

    /**
     */
    public void register(com.calretro.pacs.serverrole.generated.RegRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RegReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRegisterMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void deregister(com.calretro.pacs.serverrole.generated.RegRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeregisterMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void configUpdate(com.calretro.pacs.serverrole.generated.UpdateRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getConfigUpdateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void rcCommand(com.calretro.pacs.serverrole.generated.RcRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRcCommandMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void componentCtrl(com.calretro.pacs.serverrole.generated.CtrlRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getComponentCtrlMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void getVersion(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.VersionReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetVersionMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void getLicense(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.LicenseReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetLicenseMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void intracomCheck(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.IntracomReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getIntracomCheckMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void createDeleteFile(com.calretro.pacs.serverrole.generated.CDFRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CDFReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateDeleteFileMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void repoShareCheck(com.calretro.pacs.serverrole.generated.RSRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RSReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRepoShareCheckMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void validate(com.calretro.pacs.serverrole.generated.ValRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.ValReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getValidateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void checkLicense(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckLicenseReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCheckLicenseMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void getMonitorPageParams(com.calretro.pacs.serverrole.generated.Empty request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMonitorPageParamsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void monitorGraphCollector(com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMonitorGraphCollectorMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void enableDisable(com.calretro.pacs.serverrole.generated.EDRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.EDReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getEnableDisableMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void monitorStatCollector(com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMonitorStatCollectorMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void checkIP(com.calretro.pacs.serverrole.generated.CheckIPRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckIPReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCheckIPMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void checkMySQL(com.calretro.pacs.serverrole.generated.CheckMySQLRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckMySQLReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCheckMySQLMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void checkTomcat(com.calretro.pacs.serverrole.generated.CheckTomcatRequest request,
        io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckTomcatReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCheckTomcatMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service HyperDirector.
   */
  public static final class HyperDirectorBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<HyperDirectorBlockingStub> {
    private HyperDirectorBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected HyperDirectorBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HyperDirectorBlockingStub(channel, callOptions);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.RegReply register(com.calretro.pacs.serverrole.generated.RegRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRegisterMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.Empty deregister(com.calretro.pacs.serverrole.generated.RegRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeregisterMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.Empty configUpdate(com.calretro.pacs.serverrole.generated.UpdateRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getConfigUpdateMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.RcReply rcCommand(com.calretro.pacs.serverrole.generated.RcRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRcCommandMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.RcReply componentCtrl(com.calretro.pacs.serverrole.generated.CtrlRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getComponentCtrlMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.VersionReply getVersion(com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetVersionMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.LicenseReply getLicense(com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetLicenseMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.IntracomReply intracomCheck(com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getIntracomCheckMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.CDFReply createDeleteFile(com.calretro.pacs.serverrole.generated.CDFRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateDeleteFileMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.RSReply repoShareCheck(com.calretro.pacs.serverrole.generated.RSRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRepoShareCheckMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.ValReply validate(com.calretro.pacs.serverrole.generated.ValRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getValidateMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.CheckLicenseReply checkLicense(com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCheckLicenseMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse getMonitorPageParams(com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMonitorPageParamsMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse monitorGraphCollector(com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMonitorGraphCollectorMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.EDReply enableDisable(com.calretro.pacs.serverrole.generated.EDRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getEnableDisableMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse monitorStatCollector(com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMonitorStatCollectorMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.CheckIPReply checkIP(com.calretro.pacs.serverrole.generated.CheckIPRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCheckIPMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.CheckMySQLReply checkMySQL(com.calretro.pacs.serverrole.generated.CheckMySQLRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCheckMySQLMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calretro.pacs.serverrole.generated.CheckTomcatReply checkTomcat(com.calretro.pacs.serverrole.generated.CheckTomcatRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCheckTomcatMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service HyperDirector.
   */
  public static final class HyperDirectorFutureStub
      extends io.grpc.stub.AbstractFutureStub<HyperDirectorFutureStub> {
    private HyperDirectorFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected HyperDirectorFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HyperDirectorFutureStub(channel, callOptions);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.RegReply> register(
        com.calretro.pacs.serverrole.generated.RegRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRegisterMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.Empty> deregister(
        com.calretro.pacs.serverrole.generated.RegRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeregisterMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.Empty> configUpdate(
        com.calretro.pacs.serverrole.generated.UpdateRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getConfigUpdateMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.RcReply> rcCommand(
        com.calretro.pacs.serverrole.generated.RcRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRcCommandMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.RcReply> componentCtrl(
        com.calretro.pacs.serverrole.generated.CtrlRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getComponentCtrlMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.VersionReply> getVersion(
        com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetVersionMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.LicenseReply> getLicense(
        com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetLicenseMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.IntracomReply> intracomCheck(
        com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getIntracomCheckMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.CDFReply> createDeleteFile(
        com.calretro.pacs.serverrole.generated.CDFRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateDeleteFileMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.RSReply> repoShareCheck(
        com.calretro.pacs.serverrole.generated.RSRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRepoShareCheckMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.ValReply> validate(
        com.calretro.pacs.serverrole.generated.ValRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getValidateMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.CheckLicenseReply> checkLicense(
        com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCheckLicenseMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse> getMonitorPageParams(
        com.calretro.pacs.serverrole.generated.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMonitorPageParamsMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse> monitorGraphCollector(
        com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMonitorGraphCollectorMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.EDReply> enableDisable(
        com.calretro.pacs.serverrole.generated.EDRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getEnableDisableMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse> monitorStatCollector(
        com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMonitorStatCollectorMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.CheckIPReply> checkIP(
        com.calretro.pacs.serverrole.generated.CheckIPRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCheckIPMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.CheckMySQLReply> checkMySQL(
        com.calretro.pacs.serverrole.generated.CheckMySQLRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCheckMySQLMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calretro.pacs.serverrole.generated.CheckTomcatReply> checkTomcat(
        com.calretro.pacs.serverrole.generated.CheckTomcatRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCheckTomcatMethod(), getCallOptions()), request);
    }
  }

  private static final int METHODID_REGISTER = 0;
  private static final int METHODID_DEREGISTER = 1;
  private static final int METHODID_CONFIG_UPDATE = 2;
  private static final int METHODID_RC_COMMAND = 3;
  private static final int METHODID_COMPONENT_CTRL = 4;
  private static final int METHODID_GET_VERSION = 5;
  private static final int METHODID_GET_LICENSE = 6;
  private static final int METHODID_INTRACOM_CHECK = 7;
  private static final int METHODID_CREATE_DELETE_FILE = 8;
  private static final int METHODID_REPO_SHARE_CHECK = 9;
  private static final int METHODID_VALIDATE = 10;
  private static final int METHODID_CHECK_LICENSE = 11;
  private static final int METHODID_GET_MONITOR_PAGE_PARAMS = 12;
  private static final int METHODID_MONITOR_GRAPH_COLLECTOR = 13;
  private static final int METHODID_ENABLE_DISABLE = 14;
  private static final int METHODID_MONITOR_STAT_COLLECTOR = 15;
  private static final int METHODID_CHECK_IP = 16;
  private static final int METHODID_CHECK_MY_SQL = 17;
  private static final int METHODID_CHECK_TOMCAT = 18;

  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_REGISTER:
          serviceImpl.register((com.calretro.pacs.serverrole.generated.RegRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RegReply>) responseObserver);
          break;
        case METHODID_DEREGISTER:
          serviceImpl.deregister((com.calretro.pacs.serverrole.generated.RegRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty>) responseObserver);
          break;
        case METHODID_CONFIG_UPDATE:
          serviceImpl.configUpdate((com.calretro.pacs.serverrole.generated.UpdateRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.Empty>) responseObserver);
          break;
        case METHODID_RC_COMMAND:
          serviceImpl.rcCommand((com.calretro.pacs.serverrole.generated.RcRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply>) responseObserver);
          break;
        case METHODID_COMPONENT_CTRL:
          serviceImpl.componentCtrl((com.calretro.pacs.serverrole.generated.CtrlRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RcReply>) responseObserver);
          break;
        case METHODID_GET_VERSION:
          serviceImpl.getVersion((com.calretro.pacs.serverrole.generated.Empty) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.VersionReply>) responseObserver);
          break;
        case METHODID_GET_LICENSE:
          serviceImpl.getLicense((com.calretro.pacs.serverrole.generated.Empty) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.LicenseReply>) responseObserver);
          break;
        case METHODID_INTRACOM_CHECK:
          serviceImpl.intracomCheck((com.calretro.pacs.serverrole.generated.Empty) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.IntracomReply>) responseObserver);
          break;
        case METHODID_CREATE_DELETE_FILE:
          serviceImpl.createDeleteFile((com.calretro.pacs.serverrole.generated.CDFRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CDFReply>) responseObserver);
          break;
        case METHODID_REPO_SHARE_CHECK:
          serviceImpl.repoShareCheck((com.calretro.pacs.serverrole.generated.RSRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.RSReply>) responseObserver);
          break;
        case METHODID_VALIDATE:
          serviceImpl.validate((com.calretro.pacs.serverrole.generated.ValRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.ValReply>) responseObserver);
          break;
        case METHODID_CHECK_LICENSE:
          serviceImpl.checkLicense((com.calretro.pacs.serverrole.generated.Empty) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckLicenseReply>) responseObserver);
          break;
        case METHODID_GET_MONITOR_PAGE_PARAMS:
          serviceImpl.getMonitorPageParams((com.calretro.pacs.serverrole.generated.Empty) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse>) responseObserver);
          break;
        case METHODID_MONITOR_GRAPH_COLLECTOR:
          serviceImpl.monitorGraphCollector((com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse>) responseObserver);
          break;
        case METHODID_ENABLE_DISABLE:
          serviceImpl.enableDisable((com.calretro.pacs.serverrole.generated.EDRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.EDReply>) responseObserver);
          break;
        case METHODID_MONITOR_STAT_COLLECTOR:
          serviceImpl.monitorStatCollector((com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse>) responseObserver);
          break;
        case METHODID_CHECK_IP:
          serviceImpl.checkIP((com.calretro.pacs.serverrole.generated.CheckIPRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckIPReply>) responseObserver);
          break;
        case METHODID_CHECK_MY_SQL:
          serviceImpl.checkMySQL((com.calretro.pacs.serverrole.generated.CheckMySQLRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckMySQLReply>) responseObserver);
          break;
        case METHODID_CHECK_TOMCAT:
          serviceImpl.checkTomcat((com.calretro.pacs.serverrole.generated.CheckTomcatRequest) request,
              (io.grpc.stub.StreamObserver<com.calretro.pacs.serverrole.generated.CheckTomcatReply>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getRegisterMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.RegRequest,
              com.calretro.pacs.serverrole.generated.RegReply>(
                service, METHODID_REGISTER)))
        .addMethod(
          getDeregisterMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.RegRequest,
              com.calretro.pacs.serverrole.generated.Empty>(
                service, METHODID_DEREGISTER)))
        .addMethod(
          getConfigUpdateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.UpdateRequest,
              com.calretro.pacs.serverrole.generated.Empty>(
                service, METHODID_CONFIG_UPDATE)))
        .addMethod(
          getRcCommandMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.RcRequest,
              com.calretro.pacs.serverrole.generated.RcReply>(
                service, METHODID_RC_COMMAND)))
        .addMethod(
          getComponentCtrlMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.CtrlRequest,
              com.calretro.pacs.serverrole.generated.RcReply>(
                service, METHODID_COMPONENT_CTRL)))
        .addMethod(
          getGetVersionMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.Empty,
              com.calretro.pacs.serverrole.generated.VersionReply>(
                service, METHODID_GET_VERSION)))
        .addMethod(
          getGetLicenseMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.Empty,
              com.calretro.pacs.serverrole.generated.LicenseReply>(
                service, METHODID_GET_LICENSE)))
        .addMethod(
          getIntracomCheckMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.Empty,
              com.calretro.pacs.serverrole.generated.IntracomReply>(
                service, METHODID_INTRACOM_CHECK)))
        .addMethod(
          getCreateDeleteFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.CDFRequest,
              com.calretro.pacs.serverrole.generated.CDFReply>(
                service, METHODID_CREATE_DELETE_FILE)))
        .addMethod(
          getRepoShareCheckMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.RSRequest,
              com.calretro.pacs.serverrole.generated.RSReply>(
                service, METHODID_REPO_SHARE_CHECK)))
        .addMethod(
          getValidateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.ValRequest,
              com.calretro.pacs.serverrole.generated.ValReply>(
                service, METHODID_VALIDATE)))
        .addMethod(
          getCheckLicenseMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.Empty,
              com.calretro.pacs.serverrole.generated.CheckLicenseReply>(
                service, METHODID_CHECK_LICENSE)))
        .addMethod(
          getGetMonitorPageParamsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.Empty,
              com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse>(
                service, METHODID_GET_MONITOR_PAGE_PARAMS)))
        .addMethod(
          getMonitorGraphCollectorMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest,
              com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse>(
                service, METHODID_MONITOR_GRAPH_COLLECTOR)))
        .addMethod(
          getEnableDisableMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.EDRequest,
              com.calretro.pacs.serverrole.generated.EDReply>(
                service, METHODID_ENABLE_DISABLE)))
        .addMethod(
          getMonitorStatCollectorMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest,
              com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse>(
                service, METHODID_MONITOR_STAT_COLLECTOR)))
        .addMethod(
          getCheckIPMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.CheckIPRequest,
              com.calretro.pacs.serverrole.generated.CheckIPReply>(
                service, METHODID_CHECK_IP)))
        .addMethod(
          getCheckMySQLMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.CheckMySQLRequest,
              com.calretro.pacs.serverrole.generated.CheckMySQLReply>(
                service, METHODID_CHECK_MY_SQL)))
        .addMethod(
          getCheckTomcatMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calretro.pacs.serverrole.generated.CheckTomcatRequest,
              com.calretro.pacs.serverrole.generated.CheckTomcatReply>(
                service, METHODID_CHECK_TOMCAT)))
        .build();
  }

  private static abstract class HyperDirectorBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    HyperDirectorBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.calretro.pacs.serverrole.generated.HyperDirectorRPC.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("HyperDirector");
    }
  }

  private static final class HyperDirectorFileDescriptorSupplier
      extends HyperDirectorBaseDescriptorSupplier {
    HyperDirectorFileDescriptorSupplier() {}
  }

  private static final class HyperDirectorMethodDescriptorSupplier
      extends HyperDirectorBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    HyperDirectorMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (HyperDirectorGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new HyperDirectorFileDescriptorSupplier())
              .addMethod(getRegisterMethod())
              .addMethod(getDeregisterMethod())
              .addMethod(getConfigUpdateMethod())
              .addMethod(getRcCommandMethod())
              .addMethod(getComponentCtrlMethod())
              .addMethod(getGetVersionMethod())
              .addMethod(getGetLicenseMethod())
              .addMethod(getIntracomCheckMethod())
              .addMethod(getCreateDeleteFileMethod())
              .addMethod(getRepoShareCheckMethod())
              .addMethod(getValidateMethod())
              .addMethod(getCheckLicenseMethod())
              .addMethod(getGetMonitorPageParamsMethod())
              .addMethod(getMonitorGraphCollectorMethod())
              .addMethod(getEnableDisableMethod())
              .addMethod(getMonitorStatCollectorMethod())
              .addMethod(getCheckIPMethod())
              .addMethod(getCheckMySQLMethod())
              .addMethod(getCheckTomcatMethod())
              .build();
        }
      }
    }
    return result;
  }
}
