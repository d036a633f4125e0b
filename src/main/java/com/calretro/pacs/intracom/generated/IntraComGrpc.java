/*
 * Defines the client and server bindings for the gRPC service erad.intracom.rpc.IntraCom, which
 * has forty unary RPCs that each take one protobuf request and return one protobuf response. Each
 * RPC has a MethodDescriptor that is built on first use and then cached; it fixes the RPC's full
 * wire name and its protobuf marshallers. The three client stubs (callback, blocking and future
 * style), the overridable server base class and the ServiceDescriptor assembled at the end all
 * share these descriptors. On the server, bindService pairs each descriptor with a MethodHandlers
 * object that holds an integer method ID, and MethodHandlers switches on that ID to call the
 * matching service method. Every lazy cache uses a volatile field with double-checked locking on
 * the class object.
 */
package com.calretro.pacs.intracom.generated;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class IntraComGrpc {

  /**
   * Private, so the class acts only as a namespace, and no code path can create an instance of it.
   */
  private IntraComGrpc() {}

  /**
   * Prefix of every RPC's full name: for example, generateFullMethodName(SERVICE_NAME, "ping")
   * yields "erad.intracom.rpc.IntraCom/ping". Client and server match calls on this exact string,
   * so a peer using any other value would not find these methods. getServiceDescriptor also uses
   * it as the service name.
   */
  public static final String SERVICE_NAME = "erad.intracom.rpc.IntraCom";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<HelloRequest,
      HelloReply> getHelloMethod;

  /**
   * The annotation repeats the full name, message types and call type for tools that read
   * annotations. Its fullMethodName, SERVICE_NAME + '/' + "hello", is the same string that
   * generateFullMethodName builds below, so an edit to one must be matched in the other.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "hello",
      requestType = HelloRequest.class,
      responseType = HelloReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<HelloRequest,
      HelloReply> getHelloMethod() {
    // Copies the volatile field into a local so that the fast path reads it only once. After the
    // first call, each call costs one volatile read and no locking.
    io.grpc.MethodDescriptor<HelloRequest, HelloReply> getHelloMethod;
    // First check, done without the lock. A non-null value means a completed descriptor was
    // already published, and the volatile write guarantees this thread sees it in its finished
    // state.
    if ((getHelloMethod = IntraComGrpc.getHelloMethod) == null) {
      // Locks the class object. Every descriptor getter and getServiceDescriptor use this same
      // monitor, so first-time builds never overlap. Java monitors are reentrant, so
      // getServiceDescriptor can call this getter while it already holds the lock without
      // deadlocking.
      synchronized (IntraComGrpc.class) {
        // Second check, inside the lock. Two threads can both see null at the first check. Without
        // re-reading the field here, the second thread would build and publish another instance,
        // and callers could see two different descriptor objects for hello.
        if ((getHelloMethod = IntraComGrpc.getHelloMethod) == null) {
          // Builds the descriptor once and assigns it to both the field and the local. The
          // volatile write happens only after build() returns, so no thread can see a
          // half-configured object. UNARY means one request and one response.
          // setSampledToLocalTracing(true) marks these calls for locally kept trace samples. Each
          // marshaller uses its default instance as the prototype for parsing bytes. The schema
          // supplier lets reflection tools find the protobuf method named hello.
          IntraComGrpc.getHelloMethod = getHelloMethod =
              io.grpc.MethodDescriptor.<HelloRequest, HelloReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "hello"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  HelloRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  HelloReply.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("hello"))
              .build();
        }
      }
    }
    // Returns the cached instance, so the stubs, bindService and getServiceDescriptor all get the
    // same descriptor object for hello.
    return getHelloMethod;
  }

  /**
   * Cache for the ping descriptor. It is null until getPingMethod first runs and is never cleared
   * afterwards. It is volatile so that the getter's unlocked read sees either null or a complete
   * descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<PingRequest,
      PingReply> getPingMethod;

  /**
   * The annotation string evaluates to "erad.intracom.rpc.IntraCom/ping", with PingRequest and
   * PingReply as declared types. These must agree with the builder below.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ping",
      requestType = PingRequest.class,
      responseType = PingReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<PingRequest,
      PingReply> getPingMethod() {
    io.grpc.MethodDescriptor<PingRequest, PingReply> getPingMethod;
    if ((getPingMethod = IntraComGrpc.getPingMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getPingMethod = IntraComGrpc.getPingMethod) == null) {
          // Produces the full name "erad.intracom.rpc.IntraCom/ping": the service name, a slash,
          // then the method name. The default instances of PingRequest and PingReply are the
          // parsing prototypes, so the marshallers decode into exactly those two types.
          IntraComGrpc.getPingMethod = getPingMethod =
              io.grpc.MethodDescriptor.<PingRequest, PingReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ping"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  PingRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  PingReply.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("ping"))
              .build();
        }
      }
    }
    // Returns the same object on every call after the first. The async, blocking and future stubs
    // all pass it to the gRPC client-call helpers.
    return getPingMethod;
  }

  /**
   * Cache for mapObjectTable, whose messages are MapObjectsRequest and MapObjectsResponse. The
   * message names differ from the RPC name; only the string given to generateFullMethodName
   * decides routing.
   */
  private static volatile io.grpc.MethodDescriptor<MapObjectsRequest,
      MapObjectsResponse> getMapObjectTableMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "mapObjectTable",
      requestType = MapObjectsRequest.class,
      responseType = MapObjectsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<MapObjectsRequest,
      MapObjectsResponse> getMapObjectTableMethod() {
    io.grpc.MethodDescriptor<MapObjectsRequest, MapObjectsResponse> getMapObjectTableMethod;
    if ((getMapObjectTableMethod = IntraComGrpc.getMapObjectTableMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getMapObjectTableMethod = IntraComGrpc.getMapObjectTableMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/mapObjectTable". The supplier gets the same
          // string so that findMethodByName can locate the protobuf method of that name. If the
          // two strings differed, the schema lookup would return null while calls still routed by
          // the full name.
          IntraComGrpc.getMapObjectTableMethod = getMapObjectTableMethod =
              io.grpc.MethodDescriptor.<MapObjectsRequest, MapObjectsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "mapObjectTable"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MapObjectsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MapObjectsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("mapObjectTable"))
              .build();
        }
      }
    }
    // Returns the descriptor that bindService registers under METHODID_MAP_OBJECT_TABLE (2).
    return getMapObjectTableMethod;
  }

  /**
   * Volatile cache for the unmapObjectTable descriptor. On the server, bindService pairs it with
   * METHODID_UNMAP_OBJECT_TABLE (3).
   */
  private static volatile io.grpc.MethodDescriptor<UnmapObjectsRequest,
      UnmapObjectsResponse> getUnmapObjectTableMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "unmapObjectTable",
      requestType = UnmapObjectsRequest.class,
      responseType = UnmapObjectsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UnmapObjectsRequest,
      UnmapObjectsResponse> getUnmapObjectTableMethod() {
    io.grpc.MethodDescriptor<UnmapObjectsRequest, UnmapObjectsResponse> getUnmapObjectTableMethod;
    if ((getUnmapObjectTableMethod = IntraComGrpc.getUnmapObjectTableMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getUnmapObjectTableMethod = IntraComGrpc.getUnmapObjectTableMethod) == null) {
          // Wire name is "erad.intracom.rpc.IntraCom/unmapObjectTable". Requests decode as
          // UnmapObjectsRequest and replies as UnmapObjectsResponse.
          IntraComGrpc.getUnmapObjectTableMethod = getUnmapObjectTableMethod =
              io.grpc.MethodDescriptor.<UnmapObjectsRequest, UnmapObjectsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "unmapObjectTable"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UnmapObjectsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UnmapObjectsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("unmapObjectTable"))
              .build();
        }
      }
    }
    return getUnmapObjectTableMethod;
  }

  /**
   * Cache for the reheat descriptor. getReheatMethod builds it under the class lock on first use.
   */
  private static volatile io.grpc.MethodDescriptor<ReheatRequest,
      ReheatResponse> getReheatMethod;

  /**
   * SERVICE_NAME + '/' + "reheat" evaluates to "erad.intracom.rpc.IntraCom/reheat", the same
   * string built below. requestType and responseType name ReheatRequest and ReheatResponse to
   * match the marshallers.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "reheat",
      requestType = ReheatRequest.class,
      responseType = ReheatResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReheatRequest,
      ReheatResponse> getReheatMethod() {
    io.grpc.MethodDescriptor<ReheatRequest, ReheatResponse> getReheatMethod;
    if ((getReheatMethod = IntraComGrpc.getReheatMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getReheatMethod = IntraComGrpc.getReheatMethod) == null) {
          // Builds the unary reheat descriptor entirely in one builder chain, so nothing changes
          // it after it is published.
          IntraComGrpc.getReheatMethod = getReheatMethod =
              io.grpc.MethodDescriptor.<ReheatRequest, ReheatResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "reheat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReheatRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReheatResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("reheat"))
              .build();
        }
      }
    }
    return getReheatMethod;
  }

  /**
   * Separate from the reheat cache. The two RPCs have different full names and message types and
   * are cached independently.
   */
  private static volatile io.grpc.MethodDescriptor<ReheatImageRequest,
      ReheatImageResponse> getReheatImageMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "reheatImage",
      requestType = ReheatImageRequest.class,
      responseType = ReheatImageResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReheatImageRequest,
      ReheatImageResponse> getReheatImageMethod() {
    io.grpc.MethodDescriptor<ReheatImageRequest, ReheatImageResponse> getReheatImageMethod;
    if ((getReheatImageMethod = IntraComGrpc.getReheatImageMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getReheatImageMethod = IntraComGrpc.getReheatImageMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/reheatImage", with ReheatImageRequest and
          // ReheatImageResponse marshallers.
          IntraComGrpc.getReheatImageMethod = getReheatImageMethod =
              io.grpc.MethodDescriptor.<ReheatImageRequest, ReheatImageResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "reheatImage"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReheatImageRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReheatImageResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("reheatImage"))
              .build();
        }
      }
    }
    return getReheatImageMethod;
  }

  /**
   * Cache for the reindex descriptor. Its server dispatch key is METHODID_REINDEX (6).
   */
  private static volatile io.grpc.MethodDescriptor<ReindexRequest,
      ReindexResponse> getReindexMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "reindex",
      requestType = ReindexRequest.class,
      responseType = ReindexResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReindexRequest,
      ReindexResponse> getReindexMethod() {
    io.grpc.MethodDescriptor<ReindexRequest, ReindexResponse> getReindexMethod;
    if ((getReindexMethod = IntraComGrpc.getReindexMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getReindexMethod = IntraComGrpc.getReindexMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/reindex", with ReindexRequest in and
          // ReindexResponse out.
          IntraComGrpc.getReindexMethod = getReindexMethod =
              io.grpc.MethodDescriptor.<ReindexRequest, ReindexResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "reindex"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReindexRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReindexResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("reindex"))
              .build();
        }
      }
    }
    // bindService passes the returned object as the first argument of addMethod for reindex. That
    // is how the server maps this wire name to its handler.
    return getReindexMethod;
  }

  /**
   * Cache for liveTasksByStudies, which carries LiveTasksByStudiesRequest and
   * LiveTasksByStudiesResponse.
   */
  private static volatile io.grpc.MethodDescriptor<LiveTasksByStudiesRequest,
      LiveTasksByStudiesResponse> getLiveTasksByStudiesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "liveTasksByStudies",
      requestType = LiveTasksByStudiesRequest.class,
      responseType = LiveTasksByStudiesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<LiveTasksByStudiesRequest,
      LiveTasksByStudiesResponse> getLiveTasksByStudiesMethod() {
    io.grpc.MethodDescriptor<LiveTasksByStudiesRequest, LiveTasksByStudiesResponse> getLiveTasksByStudiesMethod;
    if ((getLiveTasksByStudiesMethod = IntraComGrpc.getLiveTasksByStudiesMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getLiveTasksByStudiesMethod = IntraComGrpc.getLiveTasksByStudiesMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/liveTasksByStudies". Matching on the wire is
          // case-sensitive, so the lowercase first letter is part of the contract.
          IntraComGrpc.getLiveTasksByStudiesMethod = getLiveTasksByStudiesMethod =
              io.grpc.MethodDescriptor.<LiveTasksByStudiesRequest, LiveTasksByStudiesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "liveTasksByStudies"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  LiveTasksByStudiesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  LiveTasksByStudiesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("liveTasksByStudies"))
              .build();
        }
      }
    }
    return getLiveTasksByStudiesMethod;
  }

  /**
   * Cache for the GetJobsGood descriptor. Each getter is named get plus the RPC name plus Method,
   * which here gives the doubled Get in getGetJobsGoodMethod.
   */
  private static volatile io.grpc.MethodDescriptor<GetJobsGoodRequest,
      GetJobsGoodResponse> getGetJobsGoodMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetJobsGood",
      requestType = GetJobsGoodRequest.class,
      responseType = GetJobsGoodResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetJobsGoodRequest,
      GetJobsGoodResponse> getGetJobsGoodMethod() {
    io.grpc.MethodDescriptor<GetJobsGoodRequest, GetJobsGoodResponse> getGetJobsGoodMethod;
    if ((getGetJobsGoodMethod = IntraComGrpc.getGetJobsGoodMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetJobsGoodMethod = IntraComGrpc.getGetJobsGoodMethod) == null) {
          // This wire name starts with a capital letter, "erad.intracom.rpc.IntraCom/GetJobsGood",
          // while the Java method on the stubs and base class is getJobsGood. Routing uses only
          // this string, so a caller must send GetJobsGood exactly.
          IntraComGrpc.getGetJobsGoodMethod = getGetJobsGoodMethod =
              io.grpc.MethodDescriptor.<GetJobsGoodRequest, GetJobsGoodResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetJobsGood"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetJobsGoodRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetJobsGoodResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("GetJobsGood"))
              .build();
        }
      }
    }
    // Returns the descriptor that getJobsGood uses on all three stubs and that bindService
    // registers under METHODID_GET_JOBS_GOOD (8).
    return getGetJobsGoodMethod;
  }

  /**
   * Cache for DeleteJob. Its wire name is capitalized, but its Java method, deleteJob, is not.
   */
  private static volatile io.grpc.MethodDescriptor<DeleteJobRequest,
      DeleteJobResponse> getDeleteJobMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteJob",
      requestType = DeleteJobRequest.class,
      responseType = DeleteJobResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DeleteJobRequest,
      DeleteJobResponse> getDeleteJobMethod() {
    io.grpc.MethodDescriptor<DeleteJobRequest, DeleteJobResponse> getDeleteJobMethod;
    if ((getDeleteJobMethod = IntraComGrpc.getDeleteJobMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getDeleteJobMethod = IntraComGrpc.getDeleteJobMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/DeleteJob", with DeleteJobRequest and
          // DeleteJobResponse marshallers.
          IntraComGrpc.getDeleteJobMethod = getDeleteJobMethod =
              io.grpc.MethodDescriptor.<DeleteJobRequest, DeleteJobResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteJob"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteJobRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteJobResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("DeleteJob"))
              .build();
        }
      }
    }
    return getDeleteJobMethod;
  }

  /**
   * Cache for DeleteSubJob. Its server dispatch key is METHODID_DELETE_SUB_JOB (10).
   */
  private static volatile io.grpc.MethodDescriptor<DeleteSubJobRequest,
      DeleteSubJobResponse> getDeleteSubJobMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteSubJob",
      requestType = DeleteSubJobRequest.class,
      responseType = DeleteSubJobResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DeleteSubJobRequest,
      DeleteSubJobResponse> getDeleteSubJobMethod() {
    io.grpc.MethodDescriptor<DeleteSubJobRequest, DeleteSubJobResponse> getDeleteSubJobMethod;
    if ((getDeleteSubJobMethod = IntraComGrpc.getDeleteSubJobMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getDeleteSubJobMethod = IntraComGrpc.getDeleteSubJobMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/DeleteSubJob". The schema supplier also gets the
          // capitalized name, which is the name findMethodByName must match.
          IntraComGrpc.getDeleteSubJobMethod = getDeleteSubJobMethod =
              io.grpc.MethodDescriptor.<DeleteSubJobRequest, DeleteSubJobResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteSubJob"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteSubJobRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteSubJobResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("DeleteSubJob"))
              .build();
        }
      }
    }
    return getDeleteSubJobMethod;
  }

  /**
   * Cache for SuspendJob. Like every other descriptor, it is kept after the first call.
   */
  private static volatile io.grpc.MethodDescriptor<SuspendJobRequest,
      SuspendJobResponse> getSuspendJobMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SuspendJob",
      requestType = SuspendJobRequest.class,
      responseType = SuspendJobResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SuspendJobRequest,
      SuspendJobResponse> getSuspendJobMethod() {
    io.grpc.MethodDescriptor<SuspendJobRequest, SuspendJobResponse> getSuspendJobMethod;
    if ((getSuspendJobMethod = IntraComGrpc.getSuspendJobMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getSuspendJobMethod = IntraComGrpc.getSuspendJobMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/SuspendJob", with SuspendJobRequest and
          // SuspendJobResponse.
          IntraComGrpc.getSuspendJobMethod = getSuspendJobMethod =
              io.grpc.MethodDescriptor.<SuspendJobRequest, SuspendJobResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SuspendJob"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SuspendJobRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SuspendJobResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("SuspendJob"))
              .build();
        }
      }
    }
    return getSuspendJobMethod;
  }

  /**
   * Cache for ScheduleJob, keyed on the server as METHODID_SCHEDULE_JOB (12).
   */
  private static volatile io.grpc.MethodDescriptor<ScheduleJobRequest,
      ScheduleJobResponse> getScheduleJobMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ScheduleJob",
      requestType = ScheduleJobRequest.class,
      responseType = ScheduleJobResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ScheduleJobRequest,
      ScheduleJobResponse> getScheduleJobMethod() {
    io.grpc.MethodDescriptor<ScheduleJobRequest, ScheduleJobResponse> getScheduleJobMethod;
    if ((getScheduleJobMethod = IntraComGrpc.getScheduleJobMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getScheduleJobMethod = IntraComGrpc.getScheduleJobMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/ScheduleJob". All getters lock IntraComGrpc.class,
          // so first-time builds of different descriptors run one after another, but later reads
          // never block.
          IntraComGrpc.getScheduleJobMethod = getScheduleJobMethod =
              io.grpc.MethodDescriptor.<ScheduleJobRequest, ScheduleJobResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ScheduleJob"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleJobRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleJobResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("ScheduleJob"))
              .build();
        }
      }
    }
    return getScheduleJobMethod;
  }

  /**
   * Cache for ChangeRelPri, the last capitalized wire name in this run. Its Java methods are named
   * changeRelPri.
   */
  private static volatile io.grpc.MethodDescriptor<ChangeRelPriRequest,
      ChangeRelPriResponse> getChangeRelPriMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ChangeRelPri",
      requestType = ChangeRelPriRequest.class,
      responseType = ChangeRelPriResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ChangeRelPriRequest,
      ChangeRelPriResponse> getChangeRelPriMethod() {
    io.grpc.MethodDescriptor<ChangeRelPriRequest, ChangeRelPriResponse> getChangeRelPriMethod;
    if ((getChangeRelPriMethod = IntraComGrpc.getChangeRelPriMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getChangeRelPriMethod = IntraComGrpc.getChangeRelPriMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/ChangeRelPri", with ChangeRelPriRequest and
          // ChangeRelPriResponse marshallers.
          IntraComGrpc.getChangeRelPriMethod = getChangeRelPriMethod =
              io.grpc.MethodDescriptor.<ChangeRelPriRequest, ChangeRelPriResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ChangeRelPri"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ChangeRelPriRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ChangeRelPriResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("ChangeRelPri"))
              .build();
        }
      }
    }
    return getChangeRelPriMethod;
  }

  /**
   * Cache for addTask. From here on, every wire name begins with a lowercase letter.
   */
  private static volatile io.grpc.MethodDescriptor<AddTaskRequest,
      AddTaskResponse> getAddTaskMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "addTask",
      requestType = AddTaskRequest.class,
      responseType = AddTaskResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AddTaskRequest,
      AddTaskResponse> getAddTaskMethod() {
    io.grpc.MethodDescriptor<AddTaskRequest, AddTaskResponse> getAddTaskMethod;
    if ((getAddTaskMethod = IntraComGrpc.getAddTaskMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getAddTaskMethod = IntraComGrpc.getAddTaskMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/addTask", with AddTaskRequest in and
          // AddTaskResponse out.
          IntraComGrpc.getAddTaskMethod = getAddTaskMethod =
              io.grpc.MethodDescriptor.<AddTaskRequest, AddTaskResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "addTask"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AddTaskRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AddTaskResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("addTask"))
              .build();
        }
      }
    }
    return getAddTaskMethod;
  }

  /**
   * Cache for startStorescpReg. Its messages are StorescpRegRequest and StorescpRegResponse, which
   * do not carry the start prefix.
   */
  private static volatile io.grpc.MethodDescriptor<StorescpRegRequest,
      StorescpRegResponse> getStartStorescpRegMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "startStorescpReg",
      requestType = StorescpRegRequest.class,
      responseType = StorescpRegResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<StorescpRegRequest,
      StorescpRegResponse> getStartStorescpRegMethod() {
    io.grpc.MethodDescriptor<StorescpRegRequest, StorescpRegResponse> getStartStorescpRegMethod;
    if ((getStartStorescpRegMethod = IntraComGrpc.getStartStorescpRegMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getStartStorescpRegMethod = IntraComGrpc.getStartStorescpRegMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/startStorescpReg". The descriptor records the
          // message types only through its two marshallers and its type parameters.
          IntraComGrpc.getStartStorescpRegMethod = getStartStorescpRegMethod =
              io.grpc.MethodDescriptor.<StorescpRegRequest, StorescpRegResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "startStorescpReg"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StorescpRegRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StorescpRegResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("startStorescpReg"))
              .build();
        }
      }
    }
    return getStartStorescpRegMethod;
  }

  /**
   * Cache for getDicomDump. Its getter, getGetDicomDumpMethod, follows the same
   * get-plus-name-plus-Method pattern.
   */
  private static volatile io.grpc.MethodDescriptor<GetDicomDumpRequest,
      GetDicomDumpResponse> getGetDicomDumpMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getDicomDump",
      requestType = GetDicomDumpRequest.class,
      responseType = GetDicomDumpResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetDicomDumpRequest,
      GetDicomDumpResponse> getGetDicomDumpMethod() {
    io.grpc.MethodDescriptor<GetDicomDumpRequest, GetDicomDumpResponse> getGetDicomDumpMethod;
    if ((getGetDicomDumpMethod = IntraComGrpc.getGetDicomDumpMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetDicomDumpMethod = IntraComGrpc.getGetDicomDumpMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/getDicomDump", with GetDicomDumpRequest and
          // GetDicomDumpResponse.
          IntraComGrpc.getGetDicomDumpMethod = getGetDicomDumpMethod =
              io.grpc.MethodDescriptor.<GetDicomDumpRequest, GetDicomDumpResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getDicomDump"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetDicomDumpRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetDicomDumpResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getDicomDump"))
              .build();
        }
      }
    }
    return getGetDicomDumpMethod;
  }

  /**
   * Cache for processDicom, dispatched on the server under METHODID_PROCESS_DICOM (17).
   */
  private static volatile io.grpc.MethodDescriptor<ProcessDicomRequest,
      ProcessDicomResponse> getProcessDicomMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "processDicom",
      requestType = ProcessDicomRequest.class,
      responseType = ProcessDicomResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProcessDicomRequest,
      ProcessDicomResponse> getProcessDicomMethod() {
    io.grpc.MethodDescriptor<ProcessDicomRequest, ProcessDicomResponse> getProcessDicomMethod;
    if ((getProcessDicomMethod = IntraComGrpc.getProcessDicomMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getProcessDicomMethod = IntraComGrpc.getProcessDicomMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/processDicom". The marshaller parses the
          // ProcessDicomRequest before the service method runs, so a body that fails to parse ends
          // the call without reaching the override.
          IntraComGrpc.getProcessDicomMethod = getProcessDicomMethod =
              io.grpc.MethodDescriptor.<ProcessDicomRequest, ProcessDicomResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "processDicom"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProcessDicomRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProcessDicomResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("processDicom"))
              .build();
        }
      }
    }
    return getProcessDicomMethod;
  }

  /**
   * Cache for importDicomMedia, which carries ImportDicomMediaRequest and
   * ImportDicomMediaResponse.
   */
  private static volatile io.grpc.MethodDescriptor<ImportDicomMediaRequest,
      ImportDicomMediaResponse> getImportDicomMediaMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "importDicomMedia",
      requestType = ImportDicomMediaRequest.class,
      responseType = ImportDicomMediaResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ImportDicomMediaRequest,
      ImportDicomMediaResponse> getImportDicomMediaMethod() {
    io.grpc.MethodDescriptor<ImportDicomMediaRequest, ImportDicomMediaResponse> getImportDicomMediaMethod;
    if ((getImportDicomMediaMethod = IntraComGrpc.getImportDicomMediaMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getImportDicomMediaMethod = IntraComGrpc.getImportDicomMediaMethod) == null) {
          // Builds the unary descriptor "erad.intracom.rpc.IntraCom/importDicomMedia".
          IntraComGrpc.getImportDicomMediaMethod = getImportDicomMediaMethod =
              io.grpc.MethodDescriptor.<ImportDicomMediaRequest, ImportDicomMediaResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "importDicomMedia"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ImportDicomMediaRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ImportDicomMediaResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("importDicomMedia"))
              .build();
        }
      }
    }
    return getImportDicomMediaMethod;
  }

  /**
   * Cache for deleteStudyTasks. Its name and message types differ from those of DeleteJob and
   * DeleteSubJob.
   */
  private static volatile io.grpc.MethodDescriptor<DeleteStudyTasksRequest,
      DeleteStudyTasksResponse> getDeleteStudyTasksMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "deleteStudyTasks",
      requestType = DeleteStudyTasksRequest.class,
      responseType = DeleteStudyTasksResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DeleteStudyTasksRequest,
      DeleteStudyTasksResponse> getDeleteStudyTasksMethod() {
    io.grpc.MethodDescriptor<DeleteStudyTasksRequest, DeleteStudyTasksResponse> getDeleteStudyTasksMethod;
    if ((getDeleteStudyTasksMethod = IntraComGrpc.getDeleteStudyTasksMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getDeleteStudyTasksMethod = IntraComGrpc.getDeleteStudyTasksMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/deleteStudyTasks", with
          // DeleteStudyTasksRequest and DeleteStudyTasksResponse.
          IntraComGrpc.getDeleteStudyTasksMethod = getDeleteStudyTasksMethod =
              io.grpc.MethodDescriptor.<DeleteStudyTasksRequest, DeleteStudyTasksResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "deleteStudyTasks"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteStudyTasksRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteStudyTasksResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("deleteStudyTasks"))
              .build();
        }
      }
    }
    return getDeleteStudyTasksMethod;
  }

  /**
   * Cache for componentRestart, whose server key is METHODID_COMPONENT_RESTART (20).
   */
  private static volatile io.grpc.MethodDescriptor<ComponentRestartRequest,
      ComponentRestartResponse> getComponentRestartMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "componentRestart",
      requestType = ComponentRestartRequest.class,
      responseType = ComponentRestartResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ComponentRestartRequest,
      ComponentRestartResponse> getComponentRestartMethod() {
    io.grpc.MethodDescriptor<ComponentRestartRequest, ComponentRestartResponse> getComponentRestartMethod;
    if ((getComponentRestartMethod = IntraComGrpc.getComponentRestartMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getComponentRestartMethod = IntraComGrpc.getComponentRestartMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/componentRestart", with ComponentRestartRequest and
          // ComponentRestartResponse.
          IntraComGrpc.getComponentRestartMethod = getComponentRestartMethod =
              io.grpc.MethodDescriptor.<ComponentRestartRequest, ComponentRestartResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "componentRestart"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ComponentRestartRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ComponentRestartResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("componentRestart"))
              .build();
        }
      }
    }
    return getComponentRestartMethod;
  }

  /**
   * Cache for scheduleObjectForward. It is one of three RPCs with forward in the name, and each
   * has its own descriptor and message types.
   */
  private static volatile io.grpc.MethodDescriptor<ScheduleObjectForwardRequest,
      ScheduleObjectForwardResponse> getScheduleObjectForwardMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "scheduleObjectForward",
      requestType = ScheduleObjectForwardRequest.class,
      responseType = ScheduleObjectForwardResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ScheduleObjectForwardRequest,
      ScheduleObjectForwardResponse> getScheduleObjectForwardMethod() {
    io.grpc.MethodDescriptor<ScheduleObjectForwardRequest, ScheduleObjectForwardResponse> getScheduleObjectForwardMethod;
    if ((getScheduleObjectForwardMethod = IntraComGrpc.getScheduleObjectForwardMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getScheduleObjectForwardMethod = IntraComGrpc.getScheduleObjectForwardMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/scheduleObjectForward", with
          // ScheduleObjectForwardRequest and ScheduleObjectForwardResponse.
          IntraComGrpc.getScheduleObjectForwardMethod = getScheduleObjectForwardMethod =
              io.grpc.MethodDescriptor.<ScheduleObjectForwardRequest, ScheduleObjectForwardResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "scheduleObjectForward"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleObjectForwardRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleObjectForwardResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("scheduleObjectForward"))
              .build();
        }
      }
    }
    return getScheduleObjectForwardMethod;
  }

  /**
   * Cache for forwardStudy, whose server key is METHODID_FORWARD_STUDY (22).
   */
  private static volatile io.grpc.MethodDescriptor<ForwardStudyRequest,
      ForwardStudyResponse> getForwardStudyMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "forwardStudy",
      requestType = ForwardStudyRequest.class,
      responseType = ForwardStudyResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ForwardStudyRequest,
      ForwardStudyResponse> getForwardStudyMethod() {
    io.grpc.MethodDescriptor<ForwardStudyRequest, ForwardStudyResponse> getForwardStudyMethod;
    if ((getForwardStudyMethod = IntraComGrpc.getForwardStudyMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getForwardStudyMethod = IntraComGrpc.getForwardStudyMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/forwardStudy", with ForwardStudyRequest in and
          // ForwardStudyResponse out.
          IntraComGrpc.getForwardStudyMethod = getForwardStudyMethod =
              io.grpc.MethodDescriptor.<ForwardStudyRequest, ForwardStudyResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "forwardStudy"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ForwardStudyRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ForwardStudyResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("forwardStudy"))
              .build();
        }
      }
    }
    return getForwardStudyMethod;
  }

  /**
   * Cache for scheduleStudyForward. Its name and messages differ from both scheduleObjectForward
   * and forwardStudy.
   */
  private static volatile io.grpc.MethodDescriptor<ScheduleStudyForwardRequest,
      ScheduleStudyForwardResponse> getScheduleStudyForwardMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "scheduleStudyForward",
      requestType = ScheduleStudyForwardRequest.class,
      responseType = ScheduleStudyForwardResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ScheduleStudyForwardRequest,
      ScheduleStudyForwardResponse> getScheduleStudyForwardMethod() {
    io.grpc.MethodDescriptor<ScheduleStudyForwardRequest, ScheduleStudyForwardResponse> getScheduleStudyForwardMethod;
    if ((getScheduleStudyForwardMethod = IntraComGrpc.getScheduleStudyForwardMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getScheduleStudyForwardMethod = IntraComGrpc.getScheduleStudyForwardMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/scheduleStudyForward".
          IntraComGrpc.getScheduleStudyForwardMethod = getScheduleStudyForwardMethod =
              io.grpc.MethodDescriptor.<ScheduleStudyForwardRequest, ScheduleStudyForwardResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "scheduleStudyForward"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleStudyForwardRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleStudyForwardResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("scheduleStudyForward"))
              .build();
        }
      }
    }
    return getScheduleStudyForwardMethod;
  }

  /**
   * Cache for scheduleCompressData, whose server key is METHODID_SCHEDULE_COMPRESS_DATA (24).
   */
  private static volatile io.grpc.MethodDescriptor<ScheduleCompressDataRequest,
      ScheduleCompressDataResponse> getScheduleCompressDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "scheduleCompressData",
      requestType = ScheduleCompressDataRequest.class,
      responseType = ScheduleCompressDataResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ScheduleCompressDataRequest,
      ScheduleCompressDataResponse> getScheduleCompressDataMethod() {
    io.grpc.MethodDescriptor<ScheduleCompressDataRequest, ScheduleCompressDataResponse> getScheduleCompressDataMethod;
    if ((getScheduleCompressDataMethod = IntraComGrpc.getScheduleCompressDataMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getScheduleCompressDataMethod = IntraComGrpc.getScheduleCompressDataMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/scheduleCompressData", with
          // ScheduleCompressDataRequest and ScheduleCompressDataResponse.
          IntraComGrpc.getScheduleCompressDataMethod = getScheduleCompressDataMethod =
              io.grpc.MethodDescriptor.<ScheduleCompressDataRequest, ScheduleCompressDataResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "scheduleCompressData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleCompressDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ScheduleCompressDataResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("scheduleCompressData"))
              .build();
        }
      }
    }
    return getScheduleCompressDataMethod;
  }

  /**
   * Cache for createMedia, which carries CreateMediaRequest and CreateMediaResponse.
   */
  private static volatile io.grpc.MethodDescriptor<CreateMediaRequest,
      CreateMediaResponse> getCreateMediaMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createMedia",
      requestType = CreateMediaRequest.class,
      responseType = CreateMediaResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateMediaRequest,
      CreateMediaResponse> getCreateMediaMethod() {
    io.grpc.MethodDescriptor<CreateMediaRequest, CreateMediaResponse> getCreateMediaMethod;
    if ((getCreateMediaMethod = IntraComGrpc.getCreateMediaMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getCreateMediaMethod = IntraComGrpc.getCreateMediaMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/createMedia".
          IntraComGrpc.getCreateMediaMethod = getCreateMediaMethod =
              io.grpc.MethodDescriptor.<CreateMediaRequest, CreateMediaResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "createMedia"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateMediaRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateMediaResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("createMedia"))
              .build();
        }
      }
    }
    return getCreateMediaMethod;
  }

  /**
   * Cache for getPbs. Its message types are PbsRequest and PbsResponse, without the Get prefix
   * that the RPC name has.
   */
  private static volatile io.grpc.MethodDescriptor<PbsRequest,
      PbsResponse> getGetPbsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getPbs",
      requestType = PbsRequest.class,
      responseType = PbsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<PbsRequest,
      PbsResponse> getGetPbsMethod() {
    io.grpc.MethodDescriptor<PbsRequest, PbsResponse> getGetPbsMethod;
    if ((getGetPbsMethod = IntraComGrpc.getGetPbsMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetPbsMethod = IntraComGrpc.getGetPbsMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/getPbs". Its parsing prototypes are the PbsRequest
          // and PbsResponse default instances.
          IntraComGrpc.getGetPbsMethod = getGetPbsMethod =
              io.grpc.MethodDescriptor.<PbsRequest, PbsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getPbs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  PbsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  PbsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getPbs"))
              .build();
        }
      }
    }
    return getGetPbsMethod;
  }

  /**
   * Cache for getStudyLocation, whose messages are StudyLocationRequest and StudyLocationResponse.
   */
  private static volatile io.grpc.MethodDescriptor<StudyLocationRequest,
      StudyLocationResponse> getGetStudyLocationMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getStudyLocation",
      requestType = StudyLocationRequest.class,
      responseType = StudyLocationResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<StudyLocationRequest,
      StudyLocationResponse> getGetStudyLocationMethod() {
    io.grpc.MethodDescriptor<StudyLocationRequest, StudyLocationResponse> getGetStudyLocationMethod;
    if ((getGetStudyLocationMethod = IntraComGrpc.getGetStudyLocationMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetStudyLocationMethod = IntraComGrpc.getGetStudyLocationMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/getStudyLocation".
          IntraComGrpc.getGetStudyLocationMethod = getGetStudyLocationMethod =
              io.grpc.MethodDescriptor.<StudyLocationRequest, StudyLocationResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getStudyLocation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StudyLocationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StudyLocationResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getStudyLocation"))
              .build();
        }
      }
    }
    return getGetStudyLocationMethod;
  }

  /**
   * Cache for getViewerUserProfile, the read half of a get/set pair of RPCs.
   */
  private static volatile io.grpc.MethodDescriptor<GetViewerUserProfileRequest,
      GetViewerUserProfileResponse> getGetViewerUserProfileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getViewerUserProfile",
      requestType = GetViewerUserProfileRequest.class,
      responseType = GetViewerUserProfileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetViewerUserProfileRequest,
      GetViewerUserProfileResponse> getGetViewerUserProfileMethod() {
    io.grpc.MethodDescriptor<GetViewerUserProfileRequest, GetViewerUserProfileResponse> getGetViewerUserProfileMethod;
    if ((getGetViewerUserProfileMethod = IntraComGrpc.getGetViewerUserProfileMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetViewerUserProfileMethod = IntraComGrpc.getGetViewerUserProfileMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/getViewerUserProfile", with
          // GetViewerUserProfileRequest and GetViewerUserProfileResponse.
          IntraComGrpc.getGetViewerUserProfileMethod = getGetViewerUserProfileMethod =
              io.grpc.MethodDescriptor.<GetViewerUserProfileRequest, GetViewerUserProfileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getViewerUserProfile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetViewerUserProfileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetViewerUserProfileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getViewerUserProfile"))
              .build();
        }
      }
    }
    return getGetViewerUserProfileMethod;
  }

  /**
   * Cache for setViewerUserProfile. Its descriptor and messages are separate from the get
   * counterpart.
   */
  private static volatile io.grpc.MethodDescriptor<SetViewerUserProfileRequest,
      SetViewerUserProfileResponse> getSetViewerUserProfileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "setViewerUserProfile",
      requestType = SetViewerUserProfileRequest.class,
      responseType = SetViewerUserProfileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SetViewerUserProfileRequest,
      SetViewerUserProfileResponse> getSetViewerUserProfileMethod() {
    io.grpc.MethodDescriptor<SetViewerUserProfileRequest, SetViewerUserProfileResponse> getSetViewerUserProfileMethod;
    if ((getSetViewerUserProfileMethod = IntraComGrpc.getSetViewerUserProfileMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getSetViewerUserProfileMethod = IntraComGrpc.getSetViewerUserProfileMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/setViewerUserProfile".
          IntraComGrpc.getSetViewerUserProfileMethod = getSetViewerUserProfileMethod =
              io.grpc.MethodDescriptor.<SetViewerUserProfileRequest, SetViewerUserProfileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "setViewerUserProfile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SetViewerUserProfileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SetViewerUserProfileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("setViewerUserProfile"))
              .build();
        }
      }
    }
    return getSetViewerUserProfileMethod;
  }

  /**
   * Cache for uploadDICOM. The mixed case in the RPC name is kept exactly in the wire name.
   */
  private static volatile io.grpc.MethodDescriptor<UploadDICOMRequest,
      UploadDICOMResponse> getUploadDICOMMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "uploadDICOM",
      requestType = UploadDICOMRequest.class,
      responseType = UploadDICOMResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UploadDICOMRequest,
      UploadDICOMResponse> getUploadDICOMMethod() {
    io.grpc.MethodDescriptor<UploadDICOMRequest, UploadDICOMResponse> getUploadDICOMMethod;
    if ((getUploadDICOMMethod = IntraComGrpc.getUploadDICOMMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getUploadDICOMMethod = IntraComGrpc.getUploadDICOMMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/uploadDICOM". The trailing capitals are
          // significant, because matching is case-sensitive.
          IntraComGrpc.getUploadDICOMMethod = getUploadDICOMMethod =
              io.grpc.MethodDescriptor.<UploadDICOMRequest, UploadDICOMResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "uploadDICOM"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UploadDICOMRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UploadDICOMResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("uploadDICOM"))
              .build();
        }
      }
    }
    return getUploadDICOMMethod;
  }

  /**
   * Cache for getProfileList, whose messages are GetProfileListRequest and GetProfileListResponse.
   */
  private static volatile io.grpc.MethodDescriptor<GetProfileListRequest,
      GetProfileListResponse> getGetProfileListMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getProfileList",
      requestType = GetProfileListRequest.class,
      responseType = GetProfileListResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetProfileListRequest,
      GetProfileListResponse> getGetProfileListMethod() {
    io.grpc.MethodDescriptor<GetProfileListRequest, GetProfileListResponse> getGetProfileListMethod;
    if ((getGetProfileListMethod = IntraComGrpc.getGetProfileListMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetProfileListMethod = IntraComGrpc.getGetProfileListMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/getProfileList".
          IntraComGrpc.getGetProfileListMethod = getGetProfileListMethod =
              io.grpc.MethodDescriptor.<GetProfileListRequest, GetProfileListResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getProfileList"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetProfileListRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetProfileListResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getProfileList"))
              .build();
        }
      }
    }
    return getGetProfileListMethod;
  }

  /**
   * Cache for restoreProfile, whose server key is METHODID_RESTORE_PROFILE (32).
   */
  private static volatile io.grpc.MethodDescriptor<RestoreProfileRequest,
      RestoreProfileResponse> getRestoreProfileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "restoreProfile",
      requestType = RestoreProfileRequest.class,
      responseType = RestoreProfileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RestoreProfileRequest,
      RestoreProfileResponse> getRestoreProfileMethod() {
    io.grpc.MethodDescriptor<RestoreProfileRequest, RestoreProfileResponse> getRestoreProfileMethod;
    if ((getRestoreProfileMethod = IntraComGrpc.getRestoreProfileMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getRestoreProfileMethod = IntraComGrpc.getRestoreProfileMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/restoreProfile", with RestoreProfileRequest and
          // RestoreProfileResponse.
          IntraComGrpc.getRestoreProfileMethod = getRestoreProfileMethod =
              io.grpc.MethodDescriptor.<RestoreProfileRequest, RestoreProfileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "restoreProfile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RestoreProfileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RestoreProfileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("restoreProfile"))
              .build();
        }
      }
    }
    return getRestoreProfileMethod;
  }

  /**
   * Cache for saveProfile, whose server key is METHODID_SAVE_PROFILE (33).
   */
  private static volatile io.grpc.MethodDescriptor<SaveProfileRequest,
      SaveProfileResponse> getSaveProfileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "saveProfile",
      requestType = SaveProfileRequest.class,
      responseType = SaveProfileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SaveProfileRequest,
      SaveProfileResponse> getSaveProfileMethod() {
    io.grpc.MethodDescriptor<SaveProfileRequest, SaveProfileResponse> getSaveProfileMethod;
    if ((getSaveProfileMethod = IntraComGrpc.getSaveProfileMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getSaveProfileMethod = IntraComGrpc.getSaveProfileMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/saveProfile".
          IntraComGrpc.getSaveProfileMethod = getSaveProfileMethod =
              io.grpc.MethodDescriptor.<SaveProfileRequest, SaveProfileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "saveProfile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveProfileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveProfileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("saveProfile"))
              .build();
        }
      }
    }
    return getSaveProfileMethod;
  }

  /**
   * Cache for deleteProfile, whose server key is METHODID_DELETE_PROFILE (34).
   */
  private static volatile io.grpc.MethodDescriptor<DeleteProfileRequest,
      DeleteProfileResponse> getDeleteProfileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "deleteProfile",
      requestType = DeleteProfileRequest.class,
      responseType = DeleteProfileResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DeleteProfileRequest,
      DeleteProfileResponse> getDeleteProfileMethod() {
    io.grpc.MethodDescriptor<DeleteProfileRequest, DeleteProfileResponse> getDeleteProfileMethod;
    if ((getDeleteProfileMethod = IntraComGrpc.getDeleteProfileMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getDeleteProfileMethod = IntraComGrpc.getDeleteProfileMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/deleteProfile", with DeleteProfileRequest and
          // DeleteProfileResponse.
          IntraComGrpc.getDeleteProfileMethod = getDeleteProfileMethod =
              io.grpc.MethodDescriptor.<DeleteProfileRequest, DeleteProfileResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "deleteProfile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteProfileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteProfileResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("deleteProfile"))
              .build();
        }
      }
    }
    return getDeleteProfileMethod;
  }

  /**
   * Cache for activitySign, which carries ActivitySignRequest and ActivitySignResponse.
   */
  private static volatile io.grpc.MethodDescriptor<ActivitySignRequest,
      ActivitySignResponse> getActivitySignMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "activitySign",
      requestType = ActivitySignRequest.class,
      responseType = ActivitySignResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ActivitySignRequest,
      ActivitySignResponse> getActivitySignMethod() {
    io.grpc.MethodDescriptor<ActivitySignRequest, ActivitySignResponse> getActivitySignMethod;
    if ((getActivitySignMethod = IntraComGrpc.getActivitySignMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getActivitySignMethod = IntraComGrpc.getActivitySignMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/activitySign".
          IntraComGrpc.getActivitySignMethod = getActivitySignMethod =
              io.grpc.MethodDescriptor.<ActivitySignRequest, ActivitySignResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "activitySign"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ActivitySignRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ActivitySignResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("activitySign"))
              .build();
        }
      }
    }
    return getActivitySignMethod;
  }

  /**
   * Cache for getReports, whose server key is METHODID_GET_REPORTS (36).
   */
  private static volatile io.grpc.MethodDescriptor<GetReportsRequest,
      GetReportsResponse> getGetReportsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getReports",
      requestType = GetReportsRequest.class,
      responseType = GetReportsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GetReportsRequest,
      GetReportsResponse> getGetReportsMethod() {
    io.grpc.MethodDescriptor<GetReportsRequest, GetReportsResponse> getGetReportsMethod;
    if ((getGetReportsMethod = IntraComGrpc.getGetReportsMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGetReportsMethod = IntraComGrpc.getGetReportsMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/getReports", with GetReportsRequest and
          // GetReportsResponse.
          IntraComGrpc.getGetReportsMethod = getGetReportsMethod =
              io.grpc.MethodDescriptor.<GetReportsRequest, GetReportsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getReports"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetReportsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GetReportsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("getReports"))
              .build();
        }
      }
    }
    return getGetReportsMethod;
  }

  /**
   * Cache for genMediaReport, which carries GenMediaReportRequest and GenMediaReportResponse.
   */
  private static volatile io.grpc.MethodDescriptor<GenMediaReportRequest,
      GenMediaReportResponse> getGenMediaReportMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "genMediaReport",
      requestType = GenMediaReportRequest.class,
      responseType = GenMediaReportResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<GenMediaReportRequest,
      GenMediaReportResponse> getGenMediaReportMethod() {
    io.grpc.MethodDescriptor<GenMediaReportRequest, GenMediaReportResponse> getGenMediaReportMethod;
    if ((getGenMediaReportMethod = IntraComGrpc.getGenMediaReportMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getGenMediaReportMethod = IntraComGrpc.getGenMediaReportMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/genMediaReport".
          IntraComGrpc.getGenMediaReportMethod = getGenMediaReportMethod =
              io.grpc.MethodDescriptor.<GenMediaReportRequest, GenMediaReportResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "genMediaReport"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GenMediaReportRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GenMediaReportResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("genMediaReport"))
              .build();
        }
      }
    }
    return getGenMediaReportMethod;
  }

  /**
   * Cache for addMediaViewerFiles, whose server key is METHODID_ADD_MEDIA_VIEWER_FILES (38).
   */
  private static volatile io.grpc.MethodDescriptor<AddMediaViewerFilesRequest,
      AddMediaViewerFilesResponse> getAddMediaViewerFilesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "addMediaViewerFiles",
      requestType = AddMediaViewerFilesRequest.class,
      responseType = AddMediaViewerFilesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AddMediaViewerFilesRequest,
      AddMediaViewerFilesResponse> getAddMediaViewerFilesMethod() {
    io.grpc.MethodDescriptor<AddMediaViewerFilesRequest, AddMediaViewerFilesResponse> getAddMediaViewerFilesMethod;
    if ((getAddMediaViewerFilesMethod = IntraComGrpc.getAddMediaViewerFilesMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getAddMediaViewerFilesMethod = IntraComGrpc.getAddMediaViewerFilesMethod) == null) {
          // Builds "erad.intracom.rpc.IntraCom/addMediaViewerFiles", with
          // AddMediaViewerFilesRequest and AddMediaViewerFilesResponse.
          IntraComGrpc.getAddMediaViewerFilesMethod = getAddMediaViewerFilesMethod =
              io.grpc.MethodDescriptor.<AddMediaViewerFilesRequest, AddMediaViewerFilesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "addMediaViewerFiles"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AddMediaViewerFilesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AddMediaViewerFilesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("addMediaViewerFiles"))
              .build();
        }
      }
    }
    return getAddMediaViewerFilesMethod;
  }

  /**
   * Cache for createViewSession, the last of the forty RPCs and the highest method ID, 39.
   */
  private static volatile io.grpc.MethodDescriptor<CreateViewSessionRequest,
      CreateViewSessionResponse> getCreateViewSessionMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createViewSession",
      requestType = CreateViewSessionRequest.class,
      responseType = CreateViewSessionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CreateViewSessionRequest,
      CreateViewSessionResponse> getCreateViewSessionMethod() {
    io.grpc.MethodDescriptor<CreateViewSessionRequest, CreateViewSessionResponse> getCreateViewSessionMethod;
    if ((getCreateViewSessionMethod = IntraComGrpc.getCreateViewSessionMethod) == null) {
      synchronized (IntraComGrpc.class) {
        if ((getCreateViewSessionMethod = IntraComGrpc.getCreateViewSessionMethod) == null) {
          // Full name is "erad.intracom.rpc.IntraCom/createViewSession". Its marshallers are built
          // on CreateViewSessionRequest and CreateViewSessionResponse.
          IntraComGrpc.getCreateViewSessionMethod = getCreateViewSessionMethod =
              io.grpc.MethodDescriptor.<CreateViewSessionRequest, CreateViewSessionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "createViewSession"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateViewSessionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CreateViewSessionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new IntraComMethodDescriptorSupplier("createViewSession"))
              .build();
        }
      }
    }
    // This descriptor is the last one added in getServiceDescriptor and the last one registered in
    // bindService.
    return getCreateViewSessionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static IntraComStub newStub(io.grpc.Channel channel) {
    // The anonymous factory is how the library creates stubs of this concrete type. Each call
    // makes a new factory object, which is needed only for this one newStub call.
    io.grpc.stub.AbstractStub.StubFactory<IntraComStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IntraComStub>() {
        @Override
        public IntraComStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Calls the private constructor, which only code inside this class can reach.
          return new IntraComStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub supplies default CallOptions, so the stub starts with no deadline. A
    // caller adds options by deriving a copy, for example with withDeadlineAfter, which goes
    // through build.
    return IntraComStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static IntraComBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, but it yields the blocking stub.
    io.grpc.stub.AbstractStub.StubFactory<IntraComBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IntraComBlockingStub>() {
        @Override
        public IntraComBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new IntraComBlockingStub(channel, callOptions);
        }
      };
    // Returns a blocking stub with default CallOptions. Because none of its calls has a deadline
    // until one is set, each call can wait without limit.
    return IntraComBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static IntraComFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the future-style stub.
    io.grpc.stub.AbstractStub.StubFactory<IntraComFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<IntraComFutureStub>() {
        @Override
        public IntraComFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new IntraComFutureStub(channel, callOptions);
        }
      };
    // Returns a future stub with default CallOptions. Each call made through it returns a
    // ListenableFuture immediately.
    return IntraComFutureStub.newStub(factory, channel);
  }

  /**
   * Server base class: a service subclasses it and overrides the RPCs it serves. Every method it
   * leaves alone answers with an UNIMPLEMENTED status through asyncUnimplementedUnaryCall, so even
   * a partial implementation still binds all forty routes. bindService is final, so subclasses
   * cannot change how routes map to these methods.
   */
  public static abstract class IntraComImplBase implements io.grpc.BindableService {

    /**
     * An override must finish the call through responseObserver, either with one onNext followed
     * by onCompleted or with a single onError. The default sends an UNIMPLEMENTED error.
     */
    public void hello(HelloRequest request,
        io.grpc.stub.StreamObserver<HelloReply> responseObserver) {
      // getHelloMethod() is passed so that the library can build the error for this specific
      // method.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getHelloMethod(), responseObserver);
    }

    /**
     * Default ping handler. If it is not overridden, every ping call fails with UNIMPLEMENTED.
     */
    public void ping(PingRequest request,
        io.grpc.stub.StreamObserver<PingReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPingMethod(), responseObserver);
    }

    /**
     * Receives a MapObjectsRequest and replies through a MapObjectsResponse observer. The default
     * reports UNIMPLEMENTED.
     */
    public void mapObjectTable(MapObjectsRequest request,
        io.grpc.stub.StreamObserver<MapObjectsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMapObjectTableMethod(), responseObserver);
    }

    /**
     * Default unmapObjectTable handler, with the same UNIMPLEMENTED fallback as the others.
     */
    public void unmapObjectTable(UnmapObjectsRequest request,
        io.grpc.stub.StreamObserver<UnmapObjectsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnmapObjectTableMethod(), responseObserver);
    }

    /**
     * Override to serve reheat. The request arrives already parsed by the descriptor's marshaller.
     */
    public void reheat(ReheatRequest request,
        io.grpc.stub.StreamObserver<ReheatResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReheatMethod(), responseObserver);
    }

    /**
     * Default reheatImage handler. It is independent of reheat, so overriding one does not
     * implement the other.
     */
    public void reheatImage(ReheatImageRequest request,
        io.grpc.stub.StreamObserver<ReheatImageResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReheatImageMethod(), responseObserver);
    }

    /**
     * Override to serve reindex. MethodHandlers reaches this method when the method ID is
     * METHODID_REINDEX.
     */
    public void reindex(ReindexRequest request,
        io.grpc.stub.StreamObserver<ReindexResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReindexMethod(), responseObserver);
    }

    /**
     * Default liveTasksByStudies handler, which replies UNIMPLEMENTED.
     */
    public void liveTasksByStudies(LiveTasksByStudiesRequest request,
        io.grpc.stub.StreamObserver<LiveTasksByStudiesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLiveTasksByStudiesMethod(), responseObserver);
    }

    /**
     * The Java name getJobsGood serves the wire name GetJobsGood. bindService links the two
     * through METHODID_GET_JOBS_GOOD.
     */
    public void getJobsGood(GetJobsGoodRequest request,
        io.grpc.stub.StreamObserver<GetJobsGoodResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetJobsGoodMethod(), responseObserver);
    }

    /**
     * Serves the wire name DeleteJob; by default it replies UNIMPLEMENTED.
     */
    public void deleteJob(DeleteJobRequest request,
        io.grpc.stub.StreamObserver<DeleteJobResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteJobMethod(), responseObserver);
    }

    /**
     * Serves the wire name DeleteSubJob, reached through METHODID_DELETE_SUB_JOB.
     */
    public void deleteSubJob(DeleteSubJobRequest request,
        io.grpc.stub.StreamObserver<DeleteSubJobResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteSubJobMethod(), responseObserver);
    }

    /**
     * Serves the wire name SuspendJob; by default it replies UNIMPLEMENTED.
     */
    public void suspendJob(SuspendJobRequest request,
        io.grpc.stub.StreamObserver<SuspendJobResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSuspendJobMethod(), responseObserver);
    }

    /**
     * Serves the wire name ScheduleJob, reached through METHODID_SCHEDULE_JOB.
     */
    public void scheduleJob(ScheduleJobRequest request,
        io.grpc.stub.StreamObserver<ScheduleJobResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getScheduleJobMethod(), responseObserver);
    }

    /**
     * Serves the wire name ChangeRelPri; by default it replies UNIMPLEMENTED.
     */
    public void changeRelPri(ChangeRelPriRequest request,
        io.grpc.stub.StreamObserver<ChangeRelPriResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getChangeRelPriMethod(), responseObserver);
    }

    /**
     * Override to serve addTask with one AddTaskResponse.
     */
    public void addTask(AddTaskRequest request,
        io.grpc.stub.StreamObserver<AddTaskResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAddTaskMethod(), responseObserver);
    }

    /**
     * Default startStorescpReg handler. It takes a StorescpRegRequest.
     */
    public void startStorescpReg(StorescpRegRequest request,
        io.grpc.stub.StreamObserver<StorescpRegResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStartStorescpRegMethod(), responseObserver);
    }

    /**
     * Override to serve getDicomDump with one GetDicomDumpResponse.
     */
    public void getDicomDump(GetDicomDumpRequest request,
        io.grpc.stub.StreamObserver<GetDicomDumpResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetDicomDumpMethod(), responseObserver);
    }

    /**
     * Default processDicom handler, reached through METHODID_PROCESS_DICOM.
     */
    public void processDicom(ProcessDicomRequest request,
        io.grpc.stub.StreamObserver<ProcessDicomResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getProcessDicomMethod(), responseObserver);
    }

    /**
     * Override to serve importDicomMedia.
     */
    public void importDicomMedia(ImportDicomMediaRequest request,
        io.grpc.stub.StreamObserver<ImportDicomMediaResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getImportDicomMediaMethod(), responseObserver);
    }

    /**
     * Default deleteStudyTasks handler, which replies UNIMPLEMENTED.
     */
    public void deleteStudyTasks(DeleteStudyTasksRequest request,
        io.grpc.stub.StreamObserver<DeleteStudyTasksResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteStudyTasksMethod(), responseObserver);
    }

    /**
     * Override to serve componentRestart.
     */
    public void componentRestart(ComponentRestartRequest request,
        io.grpc.stub.StreamObserver<ComponentRestartResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getComponentRestartMethod(), responseObserver);
    }

    /**
     * Default scheduleObjectForward handler.
     */
    public void scheduleObjectForward(ScheduleObjectForwardRequest request,
        io.grpc.stub.StreamObserver<ScheduleObjectForwardResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getScheduleObjectForwardMethod(), responseObserver);
    }

    /**
     * Override to serve forwardStudy.
     */
    public void forwardStudy(ForwardStudyRequest request,
        io.grpc.stub.StreamObserver<ForwardStudyResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getForwardStudyMethod(), responseObserver);
    }

    /**
     * Default scheduleStudyForward handler.
     */
    public void scheduleStudyForward(ScheduleStudyForwardRequest request,
        io.grpc.stub.StreamObserver<ScheduleStudyForwardResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getScheduleStudyForwardMethod(), responseObserver);
    }

    /**
     * Override to serve scheduleCompressData.
     */
    public void scheduleCompressData(ScheduleCompressDataRequest request,
        io.grpc.stub.StreamObserver<ScheduleCompressDataResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getScheduleCompressDataMethod(), responseObserver);
    }

    /**
     * Default createMedia handler, which replies UNIMPLEMENTED.
     */
    public void createMedia(CreateMediaRequest request,
        io.grpc.stub.StreamObserver<CreateMediaResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateMediaMethod(), responseObserver);
    }

    /**
     * Override to serve getPbs with a PbsResponse.
     */
    public void getPbs(PbsRequest request,
        io.grpc.stub.StreamObserver<PbsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetPbsMethod(), responseObserver);
    }

    /**
     * Default getStudyLocation handler, which takes a StudyLocationRequest.
     */
    public void getStudyLocation(StudyLocationRequest request,
        io.grpc.stub.StreamObserver<StudyLocationResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetStudyLocationMethod(), responseObserver);
    }

    /**
     * Override to serve getViewerUserProfile.
     */
    public void getViewerUserProfile(GetViewerUserProfileRequest request,
        io.grpc.stub.StreamObserver<GetViewerUserProfileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetViewerUserProfileMethod(), responseObserver);
    }

    /**
     * Default setViewerUserProfile handler.
     */
    public void setViewerUserProfile(SetViewerUserProfileRequest request,
        io.grpc.stub.StreamObserver<SetViewerUserProfileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetViewerUserProfileMethod(), responseObserver);
    }

    /**
     * Override to serve uploadDICOM. Being unary, it receives the whole UploadDICOMRequest as one
     * message, not as a stream.
     */
    public void uploadDICOM(UploadDICOMRequest request,
        io.grpc.stub.StreamObserver<UploadDICOMResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUploadDICOMMethod(), responseObserver);
    }

    /**
     * Default getProfileList handler.
     */
    public void getProfileList(GetProfileListRequest request,
        io.grpc.stub.StreamObserver<GetProfileListResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetProfileListMethod(), responseObserver);
    }

    /**
     * Override to serve restoreProfile.
     */
    public void restoreProfile(RestoreProfileRequest request,
        io.grpc.stub.StreamObserver<RestoreProfileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRestoreProfileMethod(), responseObserver);
    }

    /**
     * Default saveProfile handler.
     */
    public void saveProfile(SaveProfileRequest request,
        io.grpc.stub.StreamObserver<SaveProfileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveProfileMethod(), responseObserver);
    }

    /**
     * Override to serve deleteProfile.
     */
    public void deleteProfile(DeleteProfileRequest request,
        io.grpc.stub.StreamObserver<DeleteProfileResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteProfileMethod(), responseObserver);
    }

    /**
     * Default activitySign handler, which replies UNIMPLEMENTED.
     */
    public void activitySign(ActivitySignRequest request,
        io.grpc.stub.StreamObserver<ActivitySignResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getActivitySignMethod(), responseObserver);
    }

    /**
     * Override to serve getReports.
     */
    public void getReports(GetReportsRequest request,
        io.grpc.stub.StreamObserver<GetReportsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetReportsMethod(), responseObserver);
    }

    /**
     * Default genMediaReport handler.
     */
    public void genMediaReport(GenMediaReportRequest request,
        io.grpc.stub.StreamObserver<GenMediaReportResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGenMediaReportMethod(), responseObserver);
    }

    /**
     * Override to serve addMediaViewerFiles.
     */
    public void addMediaViewerFiles(AddMediaViewerFilesRequest request,
        io.grpc.stub.StreamObserver<AddMediaViewerFilesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAddMediaViewerFilesMethod(), responseObserver);
    }

    /**
     * Default createViewSession handler, the last one dispatched by MethodHandlers.
     */
    public void createViewSession(CreateViewSessionRequest request,
        io.grpc.stub.StreamObserver<CreateViewSessionResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateViewSessionMethod(), responseObserver);
    }

    /**
     * Builds the route table the server uses. Each addMethod pairs a descriptor with a unary call
     * handler wrapping a MethodHandlers object that holds this instance and a method ID. The ID in
     * each pair must be the one that the switch in MethodHandlers.invoke maps to the same RPC.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The builder starts from getServiceDescriptor(), and build() checks the added methods
      // against that descriptor. Adding an RPC here without adding it to getServiceDescriptor, or
      // the reverse, fails when bindService runs.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getHelloMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                HelloRequest,
                HelloReply>(
                  this, METHODID_HELLO)))
          .addMethod(
            getPingMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                PingRequest,
                PingReply>(
                  this, METHODID_PING)))
          .addMethod(
            getMapObjectTableMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                MapObjectsRequest,
                MapObjectsResponse>(
                  this, METHODID_MAP_OBJECT_TABLE)))
          .addMethod(
            getUnmapObjectTableMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                UnmapObjectsRequest,
                UnmapObjectsResponse>(
                  this, METHODID_UNMAP_OBJECT_TABLE)))
          .addMethod(
            getReheatMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ReheatRequest,
                ReheatResponse>(
                  this, METHODID_REHEAT)))
          .addMethod(
            getReheatImageMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ReheatImageRequest,
                ReheatImageResponse>(
                  this, METHODID_REHEAT_IMAGE)))
          .addMethod(
            getReindexMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ReindexRequest,
                ReindexResponse>(
                  this, METHODID_REINDEX)))
          .addMethod(
            getLiveTasksByStudiesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                LiveTasksByStudiesRequest,
                LiveTasksByStudiesResponse>(
                  this, METHODID_LIVE_TASKS_BY_STUDIES)))
          .addMethod(
            getGetJobsGoodMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetJobsGoodRequest,
                GetJobsGoodResponse>(
                  this, METHODID_GET_JOBS_GOOD)))
          .addMethod(
            getDeleteJobMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeleteJobRequest,
                DeleteJobResponse>(
                  this, METHODID_DELETE_JOB)))
          .addMethod(
            getDeleteSubJobMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeleteSubJobRequest,
                DeleteSubJobResponse>(
                  this, METHODID_DELETE_SUB_JOB)))
          .addMethod(
            getSuspendJobMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SuspendJobRequest,
                SuspendJobResponse>(
                  this, METHODID_SUSPEND_JOB)))
          .addMethod(
            getScheduleJobMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ScheduleJobRequest,
                ScheduleJobResponse>(
                  this, METHODID_SCHEDULE_JOB)))
          .addMethod(
            getChangeRelPriMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ChangeRelPriRequest,
                ChangeRelPriResponse>(
                  this, METHODID_CHANGE_REL_PRI)))
          .addMethod(
            getAddTaskMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AddTaskRequest,
                AddTaskResponse>(
                  this, METHODID_ADD_TASK)))
          .addMethod(
            getStartStorescpRegMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                StorescpRegRequest,
                StorescpRegResponse>(
                  this, METHODID_START_STORESCP_REG)))
          .addMethod(
            getGetDicomDumpMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetDicomDumpRequest,
                GetDicomDumpResponse>(
                  this, METHODID_GET_DICOM_DUMP)))
          .addMethod(
            getProcessDicomMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ProcessDicomRequest,
                ProcessDicomResponse>(
                  this, METHODID_PROCESS_DICOM)))
          .addMethod(
            getImportDicomMediaMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ImportDicomMediaRequest,
                ImportDicomMediaResponse>(
                  this, METHODID_IMPORT_DICOM_MEDIA)))
          .addMethod(
            getDeleteStudyTasksMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeleteStudyTasksRequest,
                DeleteStudyTasksResponse>(
                  this, METHODID_DELETE_STUDY_TASKS)))
          .addMethod(
            getComponentRestartMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ComponentRestartRequest,
                ComponentRestartResponse>(
                  this, METHODID_COMPONENT_RESTART)))
          .addMethod(
            getScheduleObjectForwardMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ScheduleObjectForwardRequest,
                ScheduleObjectForwardResponse>(
                  this, METHODID_SCHEDULE_OBJECT_FORWARD)))
          .addMethod(
            getForwardStudyMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ForwardStudyRequest,
                ForwardStudyResponse>(
                  this, METHODID_FORWARD_STUDY)))
          .addMethod(
            getScheduleStudyForwardMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ScheduleStudyForwardRequest,
                ScheduleStudyForwardResponse>(
                  this, METHODID_SCHEDULE_STUDY_FORWARD)))
          .addMethod(
            getScheduleCompressDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ScheduleCompressDataRequest,
                ScheduleCompressDataResponse>(
                  this, METHODID_SCHEDULE_COMPRESS_DATA)))
          .addMethod(
            getCreateMediaMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CreateMediaRequest,
                CreateMediaResponse>(
                  this, METHODID_CREATE_MEDIA)))
          .addMethod(
            getGetPbsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                PbsRequest,
                PbsResponse>(
                  this, METHODID_GET_PBS)))
          .addMethod(
            getGetStudyLocationMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                StudyLocationRequest,
                StudyLocationResponse>(
                  this, METHODID_GET_STUDY_LOCATION)))
          .addMethod(
            getGetViewerUserProfileMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetViewerUserProfileRequest,
                GetViewerUserProfileResponse>(
                  this, METHODID_GET_VIEWER_USER_PROFILE)))
          .addMethod(
            getSetViewerUserProfileMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SetViewerUserProfileRequest,
                SetViewerUserProfileResponse>(
                  this, METHODID_SET_VIEWER_USER_PROFILE)))
          .addMethod(
            getUploadDICOMMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                UploadDICOMRequest,
                UploadDICOMResponse>(
                  this, METHODID_UPLOAD_DICOM)))
          .addMethod(
            getGetProfileListMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetProfileListRequest,
                GetProfileListResponse>(
                  this, METHODID_GET_PROFILE_LIST)))
          .addMethod(
            getRestoreProfileMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RestoreProfileRequest,
                RestoreProfileResponse>(
                  this, METHODID_RESTORE_PROFILE)))
          .addMethod(
            getSaveProfileMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SaveProfileRequest,
                SaveProfileResponse>(
                  this, METHODID_SAVE_PROFILE)))
          .addMethod(
            getDeleteProfileMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeleteProfileRequest,
                DeleteProfileResponse>(
                  this, METHODID_DELETE_PROFILE)))
          .addMethod(
            getActivitySignMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ActivitySignRequest,
                ActivitySignResponse>(
                  this, METHODID_ACTIVITY_SIGN)))
          .addMethod(
            getGetReportsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GetReportsRequest,
                GetReportsResponse>(
                  this, METHODID_GET_REPORTS)))
          .addMethod(
            getGenMediaReportMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GenMediaReportRequest,
                GenMediaReportResponse>(
                  this, METHODID_GEN_MEDIA_REPORT)))
          .addMethod(
            getAddMediaViewerFilesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AddMediaViewerFilesRequest,
                AddMediaViewerFilesResponse>(
                  this, METHODID_ADD_MEDIA_VIEWER_FILES)))
          .addMethod(
            getCreateViewSessionMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CreateViewSessionRequest,
                CreateViewSessionResponse>(
                  this, METHODID_CREATE_VIEW_SESSION)))
          .build();
    }
  }

  /**
   * Callback-style client. Each method starts a call and returns at once, and the outcome arrives
   * on responseObserver as one onNext followed by onCompleted, or as a single onError. Stubs are
   * immutable: the inherited with* methods return new stubs through build instead of changing this
   * one.
   */
  public static final class IntraComStub extends io.grpc.stub.AbstractAsyncStub<IntraComStub> {
    /**
     * Private, so instances come only from newStub or from build.
     */
    private IntraComStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by the inherited option methods to copy this stub over the same channel with new
     * CallOptions.
     */
    @java.lang.Override
    protected IntraComStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IntraComStub(channel, callOptions);
    }

    /**
     * Starts a hello call. newCall creates a new ClientCall for this single call with the stub's
     * current options.
     */
    public void hello(HelloRequest request,
        io.grpc.stub.StreamObserver<HelloReply> responseObserver) {
      // asyncUnaryCall sends the one request, half-closes the call and routes the result or error
      // to responseObserver, usually on a thread other than the caller's.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getHelloMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async ping, built the same way as hello but with the ping descriptor.
     */
    public void ping(PingRequest request,
        io.grpc.stub.StreamObserver<PingReply> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async mapObjectTable. The result arrives as a MapObjectsResponse on the observer.
     */
    public void mapObjectTable(MapObjectsRequest request,
        io.grpc.stub.StreamObserver<MapObjectsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMapObjectTableMethod(), getCallOptions()), request, responseObserver);
    }

    public void unmapObjectTable(UnmapObjectsRequest request,
        io.grpc.stub.StreamObserver<UnmapObjectsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnmapObjectTableMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async reheat. Errors, including a missed deadline, arrive as onError.
     */
    public void reheat(ReheatRequest request,
        io.grpc.stub.StreamObserver<ReheatResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReheatMethod(), getCallOptions()), request, responseObserver);
    }

    public void reheatImage(ReheatImageRequest request,
        io.grpc.stub.StreamObserver<ReheatImageResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReheatImageMethod(), getCallOptions()), request, responseObserver);
    }

    public void reindex(ReindexRequest request,
        io.grpc.stub.StreamObserver<ReindexResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReindexMethod(), getCallOptions()), request, responseObserver);
    }

    public void liveTasksByStudies(LiveTasksByStudiesRequest request,
        io.grpc.stub.StreamObserver<LiveTasksByStudiesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLiveTasksByStudiesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async call whose wire name is GetJobsGood, reached through the Java method getJobsGood.
     */
    public void getJobsGood(GetJobsGoodRequest request,
        io.grpc.stub.StreamObserver<GetJobsGoodResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetJobsGoodMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteJob(DeleteJobRequest request,
        io.grpc.stub.StreamObserver<DeleteJobResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteJobMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteSubJob(DeleteSubJobRequest request,
        io.grpc.stub.StreamObserver<DeleteSubJobResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteSubJobMethod(), getCallOptions()), request, responseObserver);
    }

    public void suspendJob(SuspendJobRequest request,
        io.grpc.stub.StreamObserver<SuspendJobResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSuspendJobMethod(), getCallOptions()), request, responseObserver);
    }

    public void scheduleJob(ScheduleJobRequest request,
        io.grpc.stub.StreamObserver<ScheduleJobResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getScheduleJobMethod(), getCallOptions()), request, responseObserver);
    }

    public void changeRelPri(ChangeRelPriRequest request,
        io.grpc.stub.StreamObserver<ChangeRelPriResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getChangeRelPriMethod(), getCallOptions()), request, responseObserver);
    }

    public void addTask(AddTaskRequest request,
        io.grpc.stub.StreamObserver<AddTaskResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAddTaskMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async startStorescpReg, which takes a StorescpRegRequest.
     */
    public void startStorescpReg(StorescpRegRequest request,
        io.grpc.stub.StreamObserver<StorescpRegResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStartStorescpRegMethod(), getCallOptions()), request, responseObserver);
    }

    public void getDicomDump(GetDicomDumpRequest request,
        io.grpc.stub.StreamObserver<GetDicomDumpResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetDicomDumpMethod(), getCallOptions()), request, responseObserver);
    }

    public void processDicom(ProcessDicomRequest request,
        io.grpc.stub.StreamObserver<ProcessDicomResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getProcessDicomMethod(), getCallOptions()), request, responseObserver);
    }

    public void importDicomMedia(ImportDicomMediaRequest request,
        io.grpc.stub.StreamObserver<ImportDicomMediaResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getImportDicomMediaMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteStudyTasks(DeleteStudyTasksRequest request,
        io.grpc.stub.StreamObserver<DeleteStudyTasksResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteStudyTasksMethod(), getCallOptions()), request, responseObserver);
    }

    public void componentRestart(ComponentRestartRequest request,
        io.grpc.stub.StreamObserver<ComponentRestartResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getComponentRestartMethod(), getCallOptions()), request, responseObserver);
    }

    public void scheduleObjectForward(ScheduleObjectForwardRequest request,
        io.grpc.stub.StreamObserver<ScheduleObjectForwardResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getScheduleObjectForwardMethod(), getCallOptions()), request, responseObserver);
    }

    public void forwardStudy(ForwardStudyRequest request,
        io.grpc.stub.StreamObserver<ForwardStudyResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getForwardStudyMethod(), getCallOptions()), request, responseObserver);
    }

    public void scheduleStudyForward(ScheduleStudyForwardRequest request,
        io.grpc.stub.StreamObserver<ScheduleStudyForwardResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getScheduleStudyForwardMethod(), getCallOptions()), request, responseObserver);
    }

    public void scheduleCompressData(ScheduleCompressDataRequest request,
        io.grpc.stub.StreamObserver<ScheduleCompressDataResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getScheduleCompressDataMethod(), getCallOptions()), request, responseObserver);
    }

    public void createMedia(CreateMediaRequest request,
        io.grpc.stub.StreamObserver<CreateMediaResponse> responseObserver) {
      // Each call builds a new ClientCall, so a stub can be shared across threads without sharing
      // call state.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateMediaMethod(), getCallOptions()), request, responseObserver);
    }

    public void getPbs(PbsRequest request,
        io.grpc.stub.StreamObserver<PbsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetPbsMethod(), getCallOptions()), request, responseObserver);
    }

    public void getStudyLocation(StudyLocationRequest request,
        io.grpc.stub.StreamObserver<StudyLocationResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetStudyLocationMethod(), getCallOptions()), request, responseObserver);
    }

    public void getViewerUserProfile(GetViewerUserProfileRequest request,
        io.grpc.stub.StreamObserver<GetViewerUserProfileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetViewerUserProfileMethod(), getCallOptions()), request, responseObserver);
    }

    public void setViewerUserProfile(SetViewerUserProfileRequest request,
        io.grpc.stub.StreamObserver<SetViewerUserProfileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetViewerUserProfileMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async uploadDICOM. It sends the whole request as one message.
     */
    public void uploadDICOM(UploadDICOMRequest request,
        io.grpc.stub.StreamObserver<UploadDICOMResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUploadDICOMMethod(), getCallOptions()), request, responseObserver);
    }

    public void getProfileList(GetProfileListRequest request,
        io.grpc.stub.StreamObserver<GetProfileListResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetProfileListMethod(), getCallOptions()), request, responseObserver);
    }

    public void restoreProfile(RestoreProfileRequest request,
        io.grpc.stub.StreamObserver<RestoreProfileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRestoreProfileMethod(), getCallOptions()), request, responseObserver);
    }

    public void saveProfile(SaveProfileRequest request,
        io.grpc.stub.StreamObserver<SaveProfileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveProfileMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteProfile(DeleteProfileRequest request,
        io.grpc.stub.StreamObserver<DeleteProfileResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteProfileMethod(), getCallOptions()), request, responseObserver);
    }

    public void activitySign(ActivitySignRequest request,
        io.grpc.stub.StreamObserver<ActivitySignResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getActivitySignMethod(), getCallOptions()), request, responseObserver);
    }

    public void getReports(GetReportsRequest request,
        io.grpc.stub.StreamObserver<GetReportsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetReportsMethod(), getCallOptions()), request, responseObserver);
    }

    public void genMediaReport(GenMediaReportRequest request,
        io.grpc.stub.StreamObserver<GenMediaReportResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGenMediaReportMethod(), getCallOptions()), request, responseObserver);
    }

    public void addMediaViewerFiles(AddMediaViewerFilesRequest request,
        io.grpc.stub.StreamObserver<AddMediaViewerFilesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAddMediaViewerFilesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async createViewSession, the last async method.
     */
    public void createViewSession(CreateViewSessionRequest request,
        io.grpc.stub.StreamObserver<CreateViewSessionResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateViewSessionMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Synchronous client. Each method blocks the calling thread until the reply arrives, and any
   * non-OK status is thrown as StatusRuntimeException. With no deadline set, that wait has no
   * limit.
   */
  public static final class IntraComBlockingStub extends io.grpc.stub.AbstractBlockingStub<IntraComBlockingStub> {
    /**
     * Private, so instances come only from newBlockingStub or from build.
     */
    private IntraComBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the stub with new CallOptions for the inherited option methods.
     */
    @java.lang.Override
    protected IntraComBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IntraComBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the HelloReply arrives and returns it. If the server has not overridden hello,
     * this throws StatusRuntimeException with UNIMPLEMENTED.
     */
    public HelloReply hello(HelloRequest request) {
      // blockingUnaryCall takes the channel, the descriptor and the options directly, and runs the
      // whole call before returning.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getHelloMethod(), getCallOptions(), request);
    }

    /**
     * Blocking ping, which returns the PingReply or throws on a non-OK status.
     */
    public PingReply ping(PingRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPingMethod(), getCallOptions(), request);
    }

    /**
     * Blocking mapObjectTable, which returns a MapObjectsResponse.
     */
    public MapObjectsResponse mapObjectTable(MapObjectsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMapObjectTableMethod(), getCallOptions(), request);
    }

    public UnmapObjectsResponse unmapObjectTable(UnmapObjectsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnmapObjectTableMethod(), getCallOptions(), request);
    }

    public ReheatResponse reheat(ReheatRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReheatMethod(), getCallOptions(), request);
    }

    public ReheatImageResponse reheatImage(ReheatImageRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReheatImageMethod(), getCallOptions(), request);
    }

    public ReindexResponse reindex(ReindexRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReindexMethod(), getCallOptions(), request);
    }

    public LiveTasksByStudiesResponse liveTasksByStudies(LiveTasksByStudiesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLiveTasksByStudiesMethod(), getCallOptions(), request);
    }

    /**
     * Blocking call to the wire name GetJobsGood.
     */
    public GetJobsGoodResponse getJobsGood(GetJobsGoodRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetJobsGoodMethod(), getCallOptions(), request);
    }

    /**
     * Blocking call to DeleteJob; a failure surfaces as StatusRuntimeException and not as a return
     * value.
     */
    public DeleteJobResponse deleteJob(DeleteJobRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteJobMethod(), getCallOptions(), request);
    }

    public DeleteSubJobResponse deleteSubJob(DeleteSubJobRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteSubJobMethod(), getCallOptions(), request);
    }

    public SuspendJobResponse suspendJob(SuspendJobRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSuspendJobMethod(), getCallOptions(), request);
    }

    public ScheduleJobResponse scheduleJob(ScheduleJobRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getScheduleJobMethod(), getCallOptions(), request);
    }

    public ChangeRelPriResponse changeRelPri(ChangeRelPriRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getChangeRelPriMethod(), getCallOptions(), request);
    }

    public AddTaskResponse addTask(AddTaskRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAddTaskMethod(), getCallOptions(), request);
    }

    /**
     * Blocking startStorescpReg, which returns a StorescpRegResponse.
     */
    public StorescpRegResponse startStorescpReg(StorescpRegRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStartStorescpRegMethod(), getCallOptions(), request);
    }

    public GetDicomDumpResponse getDicomDump(GetDicomDumpRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetDicomDumpMethod(), getCallOptions(), request);
    }

    public ProcessDicomResponse processDicom(ProcessDicomRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getProcessDicomMethod(), getCallOptions(), request);
    }

    public ImportDicomMediaResponse importDicomMedia(ImportDicomMediaRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getImportDicomMediaMethod(), getCallOptions(), request);
    }

    public DeleteStudyTasksResponse deleteStudyTasks(DeleteStudyTasksRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteStudyTasksMethod(), getCallOptions(), request);
    }

    public ComponentRestartResponse componentRestart(ComponentRestartRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getComponentRestartMethod(), getCallOptions(), request);
    }

    public ScheduleObjectForwardResponse scheduleObjectForward(ScheduleObjectForwardRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getScheduleObjectForwardMethod(), getCallOptions(), request);
    }

    public ForwardStudyResponse forwardStudy(ForwardStudyRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getForwardStudyMethod(), getCallOptions(), request);
    }

    public ScheduleStudyForwardResponse scheduleStudyForward(ScheduleStudyForwardRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getScheduleStudyForwardMethod(), getCallOptions(), request);
    }

    public ScheduleCompressDataResponse scheduleCompressData(ScheduleCompressDataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getScheduleCompressDataMethod(), getCallOptions(), request);
    }

    public CreateMediaResponse createMedia(CreateMediaRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateMediaMethod(), getCallOptions(), request);
    }

    /**
     * Blocking getPbs, which returns a PbsResponse.
     */
    public PbsResponse getPbs(PbsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetPbsMethod(), getCallOptions(), request);
    }

    public StudyLocationResponse getStudyLocation(StudyLocationRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetStudyLocationMethod(), getCallOptions(), request);
    }

    public GetViewerUserProfileResponse getViewerUserProfile(GetViewerUserProfileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetViewerUserProfileMethod(), getCallOptions(), request);
    }

    public SetViewerUserProfileResponse setViewerUserProfile(SetViewerUserProfileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetViewerUserProfileMethod(), getCallOptions(), request);
    }

    /**
     * Blocking uploadDICOM. The thread waits while the full request is sent and the reply comes
     * back.
     */
    public UploadDICOMResponse uploadDICOM(UploadDICOMRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUploadDICOMMethod(), getCallOptions(), request);
    }

    public GetProfileListResponse getProfileList(GetProfileListRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetProfileListMethod(), getCallOptions(), request);
    }

    public RestoreProfileResponse restoreProfile(RestoreProfileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRestoreProfileMethod(), getCallOptions(), request);
    }

    public SaveProfileResponse saveProfile(SaveProfileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveProfileMethod(), getCallOptions(), request);
    }

    public DeleteProfileResponse deleteProfile(DeleteProfileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteProfileMethod(), getCallOptions(), request);
    }

    public ActivitySignResponse activitySign(ActivitySignRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getActivitySignMethod(), getCallOptions(), request);
    }

    public GetReportsResponse getReports(GetReportsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetReportsMethod(), getCallOptions(), request);
    }

    public GenMediaReportResponse genMediaReport(GenMediaReportRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGenMediaReportMethod(), getCallOptions(), request);
    }

    public AddMediaViewerFilesResponse addMediaViewerFiles(AddMediaViewerFilesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAddMediaViewerFilesMethod(), getCallOptions(), request);
    }

    /**
     * Blocking createViewSession, the last blocking method.
     */
    public CreateViewSessionResponse createViewSession(CreateViewSessionRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateViewSessionMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future-style client. Each method returns a ListenableFuture at once. The future completes with
   * the reply, or fails with a StatusRuntimeException that get wraps in ExecutionException.
   * Cancelling the future cancels the call.
   */
  public static final class IntraComFutureStub extends io.grpc.stub.AbstractFutureStub<IntraComFutureStub> {
    /**
     * Private, so instances come only from newFutureStub or from build.
     */
    private IntraComFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the stub with new CallOptions for the inherited option methods.
     */
    @java.lang.Override
    protected IntraComFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new IntraComFutureStub(channel, callOptions);
    }

    /**
     * Returns a future for the HelloReply. The call is already started when the method returns.
     */
    public com.google.common.util.concurrent.ListenableFuture<HelloReply> hello(
        HelloRequest request) {
      // futureUnaryCall sends the request on a new ClientCall and ties the call's result to the
      // returned future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getHelloMethod(), getCallOptions()), request);
    }

    /**
     * Future-style ping.
     */
    public com.google.common.util.concurrent.ListenableFuture<PingReply> ping(
        PingRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<MapObjectsResponse> mapObjectTable(
        MapObjectsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMapObjectTableMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<UnmapObjectsResponse> unmapObjectTable(
        UnmapObjectsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnmapObjectTableMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ReheatResponse> reheat(
        ReheatRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReheatMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ReheatImageResponse> reheatImage(
        ReheatImageRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReheatImageMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ReindexResponse> reindex(
        ReindexRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReindexMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<LiveTasksByStudiesResponse> liveTasksByStudies(
        LiveTasksByStudiesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLiveTasksByStudiesMethod(), getCallOptions()), request);
    }

    /**
     * Future-style call to the wire name GetJobsGood.
     */
    public com.google.common.util.concurrent.ListenableFuture<GetJobsGoodResponse> getJobsGood(
        GetJobsGoodRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetJobsGoodMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteJobResponse> deleteJob(
        DeleteJobRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteJobMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteSubJobResponse> deleteSubJob(
        DeleteSubJobRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteSubJobMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SuspendJobResponse> suspendJob(
        SuspendJobRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSuspendJobMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ScheduleJobResponse> scheduleJob(
        ScheduleJobRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getScheduleJobMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ChangeRelPriResponse> changeRelPri(
        ChangeRelPriRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getChangeRelPriMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<AddTaskResponse> addTask(
        AddTaskRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAddTaskMethod(), getCallOptions()), request);
    }

    /**
     * Future-style startStorescpReg, which resolves to a StorescpRegResponse.
     */
    public com.google.common.util.concurrent.ListenableFuture<StorescpRegResponse> startStorescpReg(
        StorescpRegRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStartStorescpRegMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetDicomDumpResponse> getDicomDump(
        GetDicomDumpRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetDicomDumpMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProcessDicomResponse> processDicom(
        ProcessDicomRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getProcessDicomMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ImportDicomMediaResponse> importDicomMedia(
        ImportDicomMediaRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getImportDicomMediaMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteStudyTasksResponse> deleteStudyTasks(
        DeleteStudyTasksRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteStudyTasksMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ComponentRestartResponse> componentRestart(
        ComponentRestartRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getComponentRestartMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ScheduleObjectForwardResponse> scheduleObjectForward(
        ScheduleObjectForwardRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getScheduleObjectForwardMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ForwardStudyResponse> forwardStudy(
        ForwardStudyRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getForwardStudyMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ScheduleStudyForwardResponse> scheduleStudyForward(
        ScheduleStudyForwardRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getScheduleStudyForwardMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ScheduleCompressDataResponse> scheduleCompressData(
        ScheduleCompressDataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getScheduleCompressDataMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CreateMediaResponse> createMedia(
        CreateMediaRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateMediaMethod(), getCallOptions()), request);
    }

    /**
     * Future-style getPbs, which resolves to a PbsResponse.
     */
    public com.google.common.util.concurrent.ListenableFuture<PbsResponse> getPbs(
        PbsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetPbsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<StudyLocationResponse> getStudyLocation(
        StudyLocationRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetStudyLocationMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetViewerUserProfileResponse> getViewerUserProfile(
        GetViewerUserProfileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetViewerUserProfileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SetViewerUserProfileResponse> setViewerUserProfile(
        SetViewerUserProfileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetViewerUserProfileMethod(), getCallOptions()), request);
    }

    /**
     * Future-style uploadDICOM.
     */
    public com.google.common.util.concurrent.ListenableFuture<UploadDICOMResponse> uploadDICOM(
        UploadDICOMRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUploadDICOMMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetProfileListResponse> getProfileList(
        GetProfileListRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetProfileListMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<RestoreProfileResponse> restoreProfile(
        RestoreProfileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRestoreProfileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SaveProfileResponse> saveProfile(
        SaveProfileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveProfileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteProfileResponse> deleteProfile(
        DeleteProfileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteProfileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ActivitySignResponse> activitySign(
        ActivitySignRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getActivitySignMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GetReportsResponse> getReports(
        GetReportsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetReportsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GenMediaReportResponse> genMediaReport(
        GenMediaReportRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGenMediaReportMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<AddMediaViewerFilesResponse> addMediaViewerFiles(
        AddMediaViewerFilesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAddMediaViewerFilesMethod(), getCallOptions()), request);
    }

    /**
     * Future-style createViewSession, the last future method.
     */
    public com.google.common.util.concurrent.ListenableFuture<CreateViewSessionResponse> createViewSession(
        CreateViewSessionRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateViewSessionMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch keys for MethodHandlers. They only need to be distinct and to match between
   * bindService and the switch in invoke. They count up from 0 in the same order as the descriptor
   * getters, so the fortieth RPC has ID 39.
   */
  private static final int METHODID_HELLO = 0;
  private static final int METHODID_PING = 1;
  private static final int METHODID_MAP_OBJECT_TABLE = 2;
  private static final int METHODID_UNMAP_OBJECT_TABLE = 3;
  private static final int METHODID_REHEAT = 4;
  private static final int METHODID_REHEAT_IMAGE = 5;
  private static final int METHODID_REINDEX = 6;
  private static final int METHODID_LIVE_TASKS_BY_STUDIES = 7;
  /**
   * ID 8 goes with the RPC whose wire name is GetJobsGood.
   */
  private static final int METHODID_GET_JOBS_GOOD = 8;
  private static final int METHODID_DELETE_JOB = 9;
  private static final int METHODID_DELETE_SUB_JOB = 10;
  private static final int METHODID_SUSPEND_JOB = 11;
  private static final int METHODID_SCHEDULE_JOB = 12;
  private static final int METHODID_CHANGE_REL_PRI = 13;
  private static final int METHODID_ADD_TASK = 14;
  /**
   * ID 15 goes with startStorescpReg.
   */
  private static final int METHODID_START_STORESCP_REG = 15;
  private static final int METHODID_GET_DICOM_DUMP = 16;
  private static final int METHODID_PROCESS_DICOM = 17;
  private static final int METHODID_IMPORT_DICOM_MEDIA = 18;
  private static final int METHODID_DELETE_STUDY_TASKS = 19;
  private static final int METHODID_COMPONENT_RESTART = 20;
  private static final int METHODID_SCHEDULE_OBJECT_FORWARD = 21;
  private static final int METHODID_FORWARD_STUDY = 22;
  private static final int METHODID_SCHEDULE_STUDY_FORWARD = 23;
  private static final int METHODID_SCHEDULE_COMPRESS_DATA = 24;
  private static final int METHODID_CREATE_MEDIA = 25;
  /**
   * ID 26 goes with getPbs.
   */
  private static final int METHODID_GET_PBS = 26;
  private static final int METHODID_GET_STUDY_LOCATION = 27;
  private static final int METHODID_GET_VIEWER_USER_PROFILE = 28;
  private static final int METHODID_SET_VIEWER_USER_PROFILE = 29;
  /**
   * ID 30 goes with uploadDICOM.
   */
  private static final int METHODID_UPLOAD_DICOM = 30;
  private static final int METHODID_GET_PROFILE_LIST = 31;
  private static final int METHODID_RESTORE_PROFILE = 32;
  private static final int METHODID_SAVE_PROFILE = 33;
  private static final int METHODID_DELETE_PROFILE = 34;
  private static final int METHODID_ACTIVITY_SIGN = 35;
  private static final int METHODID_GET_REPORTS = 36;
  private static final int METHODID_GEN_MEDIA_REPORT = 37;
  private static final int METHODID_ADD_MEDIA_VIEWER_FILES = 38;
  /**
   * Highest ID. A new RPC would need the next free value, both here and in the switch.
   */
  private static final int METHODID_CREATE_VIEW_SESSION = 39;

  /**
   * Adapter from the library's call-handler interfaces to IntraComImplBase. Each instance is bound
   * to one service object and one method ID, and it forwards each call to the matching service
   * method. It implements all four handler interfaces, but bindService registers it only through
   * asyncUnaryCall, so the single-request invoke is the path this service uses.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service object whose overridden methods receive the calls. Every handler built by one
     * bindService call shares it.
     */
    private final IntraComImplBase serviceImpl;
    /**
     * Selects the case in invoke, and stays fixed for the handler's lifetime.
     */
    private final int methodId;

    /**
     * Package-private constructor, called only from bindService with this and a METHODID constant.
     */
    MethodHandlers(IntraComImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called by the library once per incoming unary call, with the parsed request and the observer
     * for the reply.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService gives each ID a descriptor with the same
      // request and response types. Pairing an ID with the wrong descriptor would show up as a
      // ClassCastException when a call arrives.
      switch (methodId) {
        // ID 0: casts to HelloRequest and a HelloReply observer, then calls hello.
        case METHODID_HELLO:
          // Control returns as soon as the service method returns. Any reply sent later through
          // the observer still reaches the client.
          serviceImpl.hello((HelloRequest) request,
              (io.grpc.stub.StreamObserver<HelloReply>) responseObserver);
          break;
        // ID 1 sends the call to ping.
        case METHODID_PING:
          serviceImpl.ping((PingRequest) request,
              (io.grpc.stub.StreamObserver<PingReply>) responseObserver);
          break;
        // ID 2 sends the call to mapObjectTable.
        case METHODID_MAP_OBJECT_TABLE:
          serviceImpl.mapObjectTable((MapObjectsRequest) request,
              (io.grpc.stub.StreamObserver<MapObjectsResponse>) responseObserver);
          break;
        case METHODID_UNMAP_OBJECT_TABLE:
          serviceImpl.unmapObjectTable((UnmapObjectsRequest) request,
              (io.grpc.stub.StreamObserver<UnmapObjectsResponse>) responseObserver);
          break;
        case METHODID_REHEAT:
          serviceImpl.reheat((ReheatRequest) request,
              (io.grpc.stub.StreamObserver<ReheatResponse>) responseObserver);
          break;
        case METHODID_REHEAT_IMAGE:
          serviceImpl.reheatImage((ReheatImageRequest) request,
              (io.grpc.stub.StreamObserver<ReheatImageResponse>) responseObserver);
          break;
        case METHODID_REINDEX:
          serviceImpl.reindex((ReindexRequest) request,
              (io.grpc.stub.StreamObserver<ReindexResponse>) responseObserver);
          break;
        case METHODID_LIVE_TASKS_BY_STUDIES:
          serviceImpl.liveTasksByStudies((LiveTasksByStudiesRequest) request,
              (io.grpc.stub.StreamObserver<LiveTasksByStudiesResponse>) responseObserver);
          break;
        // ID 8 sends the call to getJobsGood, which serves the wire name GetJobsGood.
        case METHODID_GET_JOBS_GOOD:
          serviceImpl.getJobsGood((GetJobsGoodRequest) request,
              (io.grpc.stub.StreamObserver<GetJobsGoodResponse>) responseObserver);
          break;
        case METHODID_DELETE_JOB:
          serviceImpl.deleteJob((DeleteJobRequest) request,
              (io.grpc.stub.StreamObserver<DeleteJobResponse>) responseObserver);
          break;
        case METHODID_DELETE_SUB_JOB:
          serviceImpl.deleteSubJob((DeleteSubJobRequest) request,
              (io.grpc.stub.StreamObserver<DeleteSubJobResponse>) responseObserver);
          break;
        case METHODID_SUSPEND_JOB:
          serviceImpl.suspendJob((SuspendJobRequest) request,
              (io.grpc.stub.StreamObserver<SuspendJobResponse>) responseObserver);
          break;
        case METHODID_SCHEDULE_JOB:
          serviceImpl.scheduleJob((ScheduleJobRequest) request,
              (io.grpc.stub.StreamObserver<ScheduleJobResponse>) responseObserver);
          break;
        case METHODID_CHANGE_REL_PRI:
          serviceImpl.changeRelPri((ChangeRelPriRequest) request,
              (io.grpc.stub.StreamObserver<ChangeRelPriResponse>) responseObserver);
          break;
        case METHODID_ADD_TASK:
          serviceImpl.addTask((AddTaskRequest) request,
              (io.grpc.stub.StreamObserver<AddTaskResponse>) responseObserver);
          break;
        // ID 15 sends the call to startStorescpReg.
        case METHODID_START_STORESCP_REG:
          serviceImpl.startStorescpReg((StorescpRegRequest) request,
              (io.grpc.stub.StreamObserver<StorescpRegResponse>) responseObserver);
          break;
        case METHODID_GET_DICOM_DUMP:
          serviceImpl.getDicomDump((GetDicomDumpRequest) request,
              (io.grpc.stub.StreamObserver<GetDicomDumpResponse>) responseObserver);
          break;
        case METHODID_PROCESS_DICOM:
          serviceImpl.processDicom((ProcessDicomRequest) request,
              (io.grpc.stub.StreamObserver<ProcessDicomResponse>) responseObserver);
          break;
        case METHODID_IMPORT_DICOM_MEDIA:
          serviceImpl.importDicomMedia((ImportDicomMediaRequest) request,
              (io.grpc.stub.StreamObserver<ImportDicomMediaResponse>) responseObserver);
          break;
        case METHODID_DELETE_STUDY_TASKS:
          serviceImpl.deleteStudyTasks((DeleteStudyTasksRequest) request,
              (io.grpc.stub.StreamObserver<DeleteStudyTasksResponse>) responseObserver);
          break;
        case METHODID_COMPONENT_RESTART:
          serviceImpl.componentRestart((ComponentRestartRequest) request,
              (io.grpc.stub.StreamObserver<ComponentRestartResponse>) responseObserver);
          break;
        case METHODID_SCHEDULE_OBJECT_FORWARD:
          serviceImpl.scheduleObjectForward((ScheduleObjectForwardRequest) request,
              (io.grpc.stub.StreamObserver<ScheduleObjectForwardResponse>) responseObserver);
          break;
        case METHODID_FORWARD_STUDY:
          serviceImpl.forwardStudy((ForwardStudyRequest) request,
              (io.grpc.stub.StreamObserver<ForwardStudyResponse>) responseObserver);
          break;
        case METHODID_SCHEDULE_STUDY_FORWARD:
          serviceImpl.scheduleStudyForward((ScheduleStudyForwardRequest) request,
              (io.grpc.stub.StreamObserver<ScheduleStudyForwardResponse>) responseObserver);
          break;
        case METHODID_SCHEDULE_COMPRESS_DATA:
          serviceImpl.scheduleCompressData((ScheduleCompressDataRequest) request,
              (io.grpc.stub.StreamObserver<ScheduleCompressDataResponse>) responseObserver);
          break;
        case METHODID_CREATE_MEDIA:
          serviceImpl.createMedia((CreateMediaRequest) request,
              (io.grpc.stub.StreamObserver<CreateMediaResponse>) responseObserver);
          break;
        // ID 26 sends the call to getPbs.
        case METHODID_GET_PBS:
          serviceImpl.getPbs((PbsRequest) request,
              (io.grpc.stub.StreamObserver<PbsResponse>) responseObserver);
          break;
        case METHODID_GET_STUDY_LOCATION:
          serviceImpl.getStudyLocation((StudyLocationRequest) request,
              (io.grpc.stub.StreamObserver<StudyLocationResponse>) responseObserver);
          break;
        case METHODID_GET_VIEWER_USER_PROFILE:
          serviceImpl.getViewerUserProfile((GetViewerUserProfileRequest) request,
              (io.grpc.stub.StreamObserver<GetViewerUserProfileResponse>) responseObserver);
          break;
        case METHODID_SET_VIEWER_USER_PROFILE:
          serviceImpl.setViewerUserProfile((SetViewerUserProfileRequest) request,
              (io.grpc.stub.StreamObserver<SetViewerUserProfileResponse>) responseObserver);
          break;
        // ID 30 sends the call to uploadDICOM.
        case METHODID_UPLOAD_DICOM:
          serviceImpl.uploadDICOM((UploadDICOMRequest) request,
              (io.grpc.stub.StreamObserver<UploadDICOMResponse>) responseObserver);
          break;
        case METHODID_GET_PROFILE_LIST:
          serviceImpl.getProfileList((GetProfileListRequest) request,
              (io.grpc.stub.StreamObserver<GetProfileListResponse>) responseObserver);
          break;
        case METHODID_RESTORE_PROFILE:
          serviceImpl.restoreProfile((RestoreProfileRequest) request,
              (io.grpc.stub.StreamObserver<RestoreProfileResponse>) responseObserver);
          break;
        case METHODID_SAVE_PROFILE:
          serviceImpl.saveProfile((SaveProfileRequest) request,
              (io.grpc.stub.StreamObserver<SaveProfileResponse>) responseObserver);
          break;
        case METHODID_DELETE_PROFILE:
          serviceImpl.deleteProfile((DeleteProfileRequest) request,
              (io.grpc.stub.StreamObserver<DeleteProfileResponse>) responseObserver);
          break;
        case METHODID_ACTIVITY_SIGN:
          serviceImpl.activitySign((ActivitySignRequest) request,
              (io.grpc.stub.StreamObserver<ActivitySignResponse>) responseObserver);
          break;
        case METHODID_GET_REPORTS:
          serviceImpl.getReports((GetReportsRequest) request,
              (io.grpc.stub.StreamObserver<GetReportsResponse>) responseObserver);
          break;
        case METHODID_GEN_MEDIA_REPORT:
          serviceImpl.genMediaReport((GenMediaReportRequest) request,
              (io.grpc.stub.StreamObserver<GenMediaReportResponse>) responseObserver);
          break;
        case METHODID_ADD_MEDIA_VIEWER_FILES:
          serviceImpl.addMediaViewerFiles((AddMediaViewerFilesRequest) request,
              (io.grpc.stub.StreamObserver<AddMediaViewerFilesResponse>) responseObserver);
          break;
        // ID 39 sends the call to createViewSession.
        case METHODID_CREATE_VIEW_SESSION:
          serviceImpl.createViewSession((CreateViewSessionRequest) request,
              (io.grpc.stub.StreamObserver<CreateViewSessionResponse>) responseObserver);
          break;
        // Reached only for an ID that no case lists, meaning an ID added to bindService without a
        // case here.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for streaming calls. Its switch has only a default case, so any call to it
     * throws AssertionError.
     */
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

  /**
   * Shared base for the schema suppliers. It gives the protobuf file descriptor and the IntraCom
   * service descriptor to tools such as server reflection. Both lookups go through IntracomRPC, so
   * the service must be declared there under the name IntraCom.
   */
  private static abstract class IntraComBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    IntraComBaseDescriptorSupplier() {}

    /**
     * Returns the file descriptor from IntracomRPC, where the service and its messages are
     * declared.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return IntracomRPC.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the service by its short name, IntraCom, not by the full SERVICE_NAME.
      // findServiceByName returns null if no service of that name exists in the file.
      return getFileDescriptor().findServiceByName("IntraCom");
    }
  }

  /**
   * Supplier attached to the whole service in getServiceDescriptor. The inherited methods are all
   * it needs.
   */
  private static final class IntraComFileDescriptorSupplier
      extends IntraComBaseDescriptorSupplier {
    IntraComFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier, created in each descriptor getter with that RPC's name. It adds a method
   * lookup to the inherited file and service lookups.
   */
  private static final class IntraComMethodDescriptorSupplier
      extends IntraComBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short RPC name, such as "ping" or "GetJobsGood". It must match the protobuf method name
     * exactly, including case.
     */
    private final String methodName;

    IntraComMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the method descriptor on each call, without caching it. findMethodByName returns
     * null for a name the service does not declare.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole ServiceDescriptor. It is null until getServiceDescriptor first runs, and
   * volatile for the same double-checked locking used by the method getters.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds, once, the ServiceDescriptor that lists all forty methods. bindService uses it, and so
   * do tools that inspect the service.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the fast path costs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Takes the same class lock as the method getters. The getters called inside re-enter it
      // without blocking, because Java monitors are reentrant.
      synchronized (IntraComGrpc.class) {
        // Re-reads inside the lock, because another thread may have finished building between the
        // first check and acquiring the lock.
        result = serviceDescriptor;
        if (result == null) {
          // Adds every method descriptor from its getter, which builds any that do not exist yet.
          // The builder checks that each method's full name starts with SERVICE_NAME, so a
          // descriptor under another service prefix makes build() fail.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new IntraComFileDescriptorSupplier())
              .addMethod(getHelloMethod())
              .addMethod(getPingMethod())
              .addMethod(getMapObjectTableMethod())
              .addMethod(getUnmapObjectTableMethod())
              .addMethod(getReheatMethod())
              .addMethod(getReheatImageMethod())
              .addMethod(getReindexMethod())
              .addMethod(getLiveTasksByStudiesMethod())
              .addMethod(getGetJobsGoodMethod())
              .addMethod(getDeleteJobMethod())
              .addMethod(getDeleteSubJobMethod())
              .addMethod(getSuspendJobMethod())
              .addMethod(getScheduleJobMethod())
              .addMethod(getChangeRelPriMethod())
              .addMethod(getAddTaskMethod())
              .addMethod(getStartStorescpRegMethod())
              .addMethod(getGetDicomDumpMethod())
              .addMethod(getProcessDicomMethod())
              .addMethod(getImportDicomMediaMethod())
              .addMethod(getDeleteStudyTasksMethod())
              .addMethod(getComponentRestartMethod())
              .addMethod(getScheduleObjectForwardMethod())
              .addMethod(getForwardStudyMethod())
              .addMethod(getScheduleStudyForwardMethod())
              .addMethod(getScheduleCompressDataMethod())
              .addMethod(getCreateMediaMethod())
              .addMethod(getGetPbsMethod())
              .addMethod(getGetStudyLocationMethod())
              .addMethod(getGetViewerUserProfileMethod())
              .addMethod(getSetViewerUserProfileMethod())
              .addMethod(getUploadDICOMMethod())
              .addMethod(getGetProfileListMethod())
              .addMethod(getRestoreProfileMethod())
              .addMethod(getSaveProfileMethod())
              .addMethod(getDeleteProfileMethod())
              .addMethod(getActivitySignMethod())
              .addMethod(getGetReportsMethod())
              .addMethod(getGenMediaReportMethod())
              .addMethod(getAddMediaViewerFilesMethod())
              .addMethod(getCreateViewSessionMethod())
              .build();
        }
      }
    }
    // Returns the shared instance. Every caller after the first gets this same object without
    // taking the lock.
    return result;
  }
}
