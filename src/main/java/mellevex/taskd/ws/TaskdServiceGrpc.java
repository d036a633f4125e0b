/*
 * Declares the gRPC client and server bindings for the service named by SERVICE_NAME, which has
 * three unary calls: addTask, getJobs and liveTasksByStudy. Each call's MethodDescriptor is built
 * lazily, once, under double-checked locking on the class monitor. The async, blocking and future
 * client stubs, the server binding and the ServiceDescriptor all share these descriptors. On the
 * client side, every call opens a ClientCall on the stub's Channel using the stub's CallOptions.
 * On the server side, bindService pairs each descriptor with a MethodHandlers instance whose
 * integer id routes the request back to the matching overridable method of TaskdServiceImplBase.
 */
package mellevex.taskd.ws;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class TaskdServiceGrpc {

  private TaskdServiceGrpc() {}

  /**
   * Serves as the prefix of every full method name and as the name of the ServiceDescriptor, so
   * client and server must agree on this exact string.
   */
  public static final java.lang.String SERVICE_NAME = "mellevex.taskd.ws.TaskdService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Taskd.AddTaskRequest,
      Taskd.AddTaskResponse> getAddTaskMethod;

  /**
   * Returns the one shared descriptor for addTask and builds it on the first call; later calls
   * return the same instance without locking.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "addTask",
      requestType = Taskd.AddTaskRequest.class,
      responseType = Taskd.AddTaskResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Taskd.AddTaskRequest,
      Taskd.AddTaskResponse> getAddTaskMethod() {
    // Copies the volatile field into a local so the fast path reads it only once, and the return
    // uses that same value.
    io.grpc.MethodDescriptor<Taskd.AddTaskRequest, Taskd.AddTaskResponse> getAddTaskMethod;
    // This first check takes no lock, so once the descriptor exists callers never contend for the
    // class monitor.
    if ((getAddTaskMethod = TaskdServiceGrpc.getAddTaskMethod) == null) {
      synchronized (TaskdServiceGrpc.class) {
        // The check is repeated under the lock because another thread may have built and published
        // the descriptor after the unlocked check failed.
        if ((getAddTaskMethod = TaskdServiceGrpc.getAddTaskMethod) == null) {
          // The full name joins service and method with a slash, for example
          // "mellevex.taskd.ws.TaskdService/addTask". It must match the name the peer uses, or the
          // call gets UNIMPLEMENTED.
          TaskdServiceGrpc.getAddTaskMethod = getAddTaskMethod =
              io.grpc.MethodDescriptor.<Taskd.AddTaskRequest, Taskd.AddTaskResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "addTask"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.AddTaskRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.AddTaskResponse.getDefaultInstance()))
              .setSchemaDescriptor(new TaskdServiceMethodDescriptorSupplier("addTask"))
              .build();
        }
      }
    }
    return getAddTaskMethod;
  }

  /**
   * Caches the getJobs descriptor and follows the same lazy pattern as addTask; the field stays
   * null until the first call to getGetJobsMethod.
   */
  private static volatile io.grpc.MethodDescriptor<Taskd.GetJobsRequest,
      Taskd.GetJobsResponse> getGetJobsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getJobs",
      requestType = Taskd.GetJobsRequest.class,
      responseType = Taskd.GetJobsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Taskd.GetJobsRequest,
      Taskd.GetJobsResponse> getGetJobsMethod() {
    // Local copy for the single volatile read, as in getAddTaskMethod.
    io.grpc.MethodDescriptor<Taskd.GetJobsRequest, Taskd.GetJobsResponse> getGetJobsMethod;
    if ((getGetJobsMethod = TaskdServiceGrpc.getGetJobsMethod) == null) {
      synchronized (TaskdServiceGrpc.class) {
        if ((getGetJobsMethod = TaskdServiceGrpc.getGetJobsMethod) == null) {
          // The field is written only after build() returns, and the write is volatile, so a
          // thread on the unlocked path sees either null or a complete descriptor, never a partly
          // built one.
          TaskdServiceGrpc.getGetJobsMethod = getGetJobsMethod =
              io.grpc.MethodDescriptor.<Taskd.GetJobsRequest, Taskd.GetJobsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getJobs"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.GetJobsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.GetJobsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new TaskdServiceMethodDescriptorSupplier("getJobs"))
              .build();
        }
      }
    }
    return getGetJobsMethod;
  }

  /**
   * Caches the liveTasksByStudy descriptor and follows the same lazy, once-only pattern as the
   * other two.
   */
  private static volatile io.grpc.MethodDescriptor<Taskd.LiveTasksByStudyRequest,
      Taskd.LiveTasksByStudyResponse> getLiveTasksByStudyMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "liveTasksByStudy",
      requestType = Taskd.LiveTasksByStudyRequest.class,
      responseType = Taskd.LiveTasksByStudyResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Taskd.LiveTasksByStudyRequest,
      Taskd.LiveTasksByStudyResponse> getLiveTasksByStudyMethod() {
    io.grpc.MethodDescriptor<Taskd.LiveTasksByStudyRequest, Taskd.LiveTasksByStudyResponse> getLiveTasksByStudyMethod;
    if ((getLiveTasksByStudyMethod = TaskdServiceGrpc.getLiveTasksByStudyMethod) == null) {
      synchronized (TaskdServiceGrpc.class) {
        if ((getLiveTasksByStudyMethod = TaskdServiceGrpc.getLiveTasksByStudyMethod) == null) {
          // The string passed to generateFullMethodName must equal the name in the RpcMethod
          // annotation above and the name given to the schema supplier, or lookups by name
          // disagree.
          TaskdServiceGrpc.getLiveTasksByStudyMethod = getLiveTasksByStudyMethod =
              io.grpc.MethodDescriptor.<Taskd.LiveTasksByStudyRequest, Taskd.LiveTasksByStudyResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "liveTasksByStudy"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.LiveTasksByStudyRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Taskd.LiveTasksByStudyResponse.getDefaultInstance()))
              .setSchemaDescriptor(new TaskdServiceMethodDescriptorSupplier("liveTasksByStudy"))
              .build();
        }
      }
    }
    return getLiveTasksByStudyMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TaskdServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub calls this factory to build the first stub; later copies come from the
    // stub's own build override.
    io.grpc.stub.AbstractStub.StubFactory<TaskdServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TaskdServiceStub>() {
        @java.lang.Override
        public TaskdServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TaskdServiceStub(channel, callOptions);
        }
      };
    // The new stub starts with default CallOptions; deadlines, executors and similar options are
    // added later through the derived copies.
    return TaskdServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TaskdServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory approach as newStub, but producing stubs whose calls block the calling thread.
    io.grpc.stub.AbstractStub.StubFactory<TaskdServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TaskdServiceBlockingStub>() {
        @java.lang.Override
        public TaskdServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TaskdServiceBlockingStub(channel, callOptions);
        }
      };
    return TaskdServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TaskdServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory approach, producing stubs whose calls return ListenableFutures.
    io.grpc.stub.AbstractStub.StubFactory<TaskdServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TaskdServiceFutureStub>() {
        @java.lang.Override
        public TaskdServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TaskdServiceFutureStub(channel, callOptions);
        }
      };
    return TaskdServiceFutureStub.newStub(factory, channel);
  }

  /**
   * A server implementation extends this class and overrides only the calls it supports; any call
   * it leaves alone still answers, with UNIMPLEMENTED status.
   */
  public static abstract class TaskdServiceImplBase implements io.grpc.BindableService {

    public void addTask(Taskd.AddTaskRequest request,
        io.grpc.stub.StreamObserver<Taskd.AddTaskResponse> responseObserver) {
      // Closes the call through the observer with UNIMPLEMENTED status; it needs the descriptor so
      // the status can name the method.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAddTaskMethod(), responseObserver);
    }

    public void getJobs(Taskd.GetJobsRequest request,
        io.grpc.stub.StreamObserver<Taskd.GetJobsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetJobsMethod(), responseObserver);
    }

    public void liveTasksByStudy(Taskd.LiveTasksByStudyRequest request,
        io.grpc.stub.StreamObserver<Taskd.LiveTasksByStudyResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLiveTasksByStudyMethod(), responseObserver);
    }

    /**
     * Marked final so subclasses cannot change the routing; each addMethod pairs a descriptor with
     * the METHODID whose case in MethodHandlers.invoke calls the matching method.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getAddTaskMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Taskd.AddTaskRequest,
                Taskd.AddTaskResponse>(
                  this, METHODID_ADD_TASK)))
          .addMethod(
            getGetJobsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Taskd.GetJobsRequest,
                Taskd.GetJobsResponse>(
                  this, METHODID_GET_JOBS)))
          .addMethod(
            getLiveTasksByStudyMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Taskd.LiveTasksByStudyRequest,
                Taskd.LiveTasksByStudyResponse>(
                  this, METHODID_LIVE_TASKS_BY_STUDY)))
          .build();
    }
  }

  /**
   * Async stub: each call returns at once, and the result arrives later through the supplied
   * StreamObserver on a gRPC thread.
   */
  public static final class TaskdServiceStub extends io.grpc.stub.AbstractAsyncStub<TaskdServiceStub> {
    private TaskdServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when withDeadline, withInterceptors and similar methods derive a
     * copy with new CallOptions; the original stub is left unchanged.
     */
    @java.lang.Override
    protected TaskdServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TaskdServiceStub(channel, callOptions);
    }

    public void addTask(Taskd.AddTaskRequest request,
        io.grpc.stub.StreamObserver<Taskd.AddTaskResponse> responseObserver) {
      // Each invocation opens a fresh ClientCall; the observer then gets one onNext followed by
      // onCompleted, or a single onError carrying the failure status.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAddTaskMethod(), getCallOptions()), request, responseObserver);
    }

    public void getJobs(Taskd.GetJobsRequest request,
        io.grpc.stub.StreamObserver<Taskd.GetJobsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetJobsMethod(), getCallOptions()), request, responseObserver);
    }

    public void liveTasksByStudy(Taskd.LiveTasksByStudyRequest request,
        io.grpc.stub.StreamObserver<Taskd.LiveTasksByStudyResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLiveTasksByStudyMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: each method waits on the calling thread until the single response arrives.
   */
  public static final class TaskdServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<TaskdServiceBlockingStub> {
    private TaskdServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TaskdServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TaskdServiceBlockingStub(channel, callOptions);
    }

    public Taskd.AddTaskResponse addTask(Taskd.AddTaskRequest request) {
      // A non-OK status is thrown as a StatusRuntimeException instead of being returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAddTaskMethod(), getCallOptions(), request);
    }

    public Taskd.GetJobsResponse getJobs(Taskd.GetJobsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetJobsMethod(), getCallOptions(), request);
    }

    public Taskd.LiveTasksByStudyResponse liveTasksByStudy(Taskd.LiveTasksByStudyRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLiveTasksByStudyMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future stub: each method returns a ListenableFuture that completes with the response or fails
   * with the call's status.
   */
  public static final class TaskdServiceFutureStub extends io.grpc.stub.AbstractFutureStub<TaskdServiceFutureStub> {
    private TaskdServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TaskdServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TaskdServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<Taskd.AddTaskResponse> addTask(
        Taskd.AddTaskRequest request) {
      // Cancelling the returned future cancels the underlying ClientCall.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAddTaskMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Taskd.GetJobsResponse> getJobs(
        Taskd.GetJobsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetJobsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Taskd.LiveTasksByStudyResponse> liveTasksByStudy(
        Taskd.LiveTasksByStudyRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLiveTasksByStudyMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids link bindService to the cases in MethodHandlers.invoke; they must stay distinct, and
   * each must appear in both places.
   */
  private static final int METHODID_ADD_TASK = 0;
  private static final int METHODID_GET_JOBS = 1;
  private static final int METHODID_LIVE_TASKS_BY_STUDY = 2;

  /**
   * Implements all four handler interfaces so one class could serve any call shape, but only the
   * unary invoke handles ids; the streaming form has no cases.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that receives the decoded requests; all three handlers built in
     * bindService share this same instance.
     */
    private final TaskdServiceImplBase serviceImpl;
    /**
     * Chooses which implementation method invoke calls; the value is fixed at construction.
     */
    private final int methodId;

    MethodHandlers(TaskdServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The casts are unchecked, but bindService registers each id only with the descriptor of the
     * matching request and response types, so the cast types line up with what actually arrives.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_ADD_TASK:
          serviceImpl.addTask((Taskd.AddTaskRequest) request,
              (io.grpc.stub.StreamObserver<Taskd.AddTaskResponse>) responseObserver);
          break;
        case METHODID_GET_JOBS:
          serviceImpl.getJobs((Taskd.GetJobsRequest) request,
              (io.grpc.stub.StreamObserver<Taskd.GetJobsResponse>) responseObserver);
          break;
        case METHODID_LIVE_TASKS_BY_STUDY:
          serviceImpl.liveTasksByStudy((Taskd.LiveTasksByStudyRequest) request,
              (io.grpc.stub.StreamObserver<Taskd.LiveTasksByStudyResponse>) responseObserver);
          break;
        default:
          // Only an id that bindService never registers reaches this branch.
          throw new AssertionError();
      }
    }

    /**
     * Every call on this service is unary, so no id is routed here and every path throws.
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
   * Gives gRPC access to the protobuf schema: the file descriptor comes from Taskd, and the
   * service is looked up there by its simple name.
   */
  private static abstract class TaskdServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    TaskdServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Taskd.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName yields null when the file has no service of that name, so this string
      // must match the schema's service name exactly.
      return getFileDescriptor().findServiceByName("TaskdService");
    }
  }

  /**
   * Supplies the service-level schema that getServiceDescriptor attaches to the ServiceDescriptor.
   */
  private static final class TaskdServiceFileDescriptorSupplier
      extends TaskdServiceBaseDescriptorSupplier {
    TaskdServiceFileDescriptorSupplier() {}
  }

  /**
   * One instance per call, attached to that call's MethodDescriptor, so the protobuf method schema
   * can be found from the descriptor.
   */
  private static final class TaskdServiceMethodDescriptorSupplier
      extends TaskdServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    TaskdServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved on each call rather than cached; the result is null if methodName is not a method
      // of the service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached ServiceDescriptor, filled once by getServiceDescriptor and shared by bindService and
   * any other caller.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method getters, with a local result so the
   * volatile field is read once on the fast path.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // The get...Method calls inside may take the same class monitor again; Java monitors are
      // reentrant, so this nesting cannot deadlock.
      synchronized (TaskdServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // gRPC checks during build that every added method belongs to SERVICE_NAME and that no
          // name repeats, so a mismatched descriptor fails here with an exception.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new TaskdServiceFileDescriptorSupplier())
              .addMethod(getAddTaskMethod())
              .addMethod(getGetJobsMethod())
              .addMethod(getLiveTasksByStudyMethod())
              .build();
        }
      }
    }
    // Returns the local copy, which is non-null on both the fast path and the locked path.
    return result;
  }
}
