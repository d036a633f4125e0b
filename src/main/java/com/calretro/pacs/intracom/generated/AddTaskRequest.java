/*
 * Holds an immutable request of twelve fields (three int32 fields, six string fields and three
 * enum fields) and converts it to and from the protocol buffer wire format. Values are assembled
 * in the nested Builder, which records in bitField0_ which fields were assigned, and buildPartial
 * copies only those into a new message that otherwise keeps the defaults of the shared
 * DEFAULT_INSTANCE. Reading runs through PARSER, which drives Builder.mergeFrom over tagged input
 * and returns the result of buildPartial. writeTo and getSerializedSize emit only fields that
 * differ from their defaults, followed by any unknown fields kept from parsing. String fields hold
 * either a String or a UTF-8 ByteString and switch lazily to whichever form a caller asks for.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A built instance stays fixed except for three kinds of internal caching: string fields swapping
 * between String and ByteString form, the memoized serialized size and the memoized hash. None of
 * these change what equals, hashCode or writeTo produce.
 */
public final class AddTaskRequest extends
        GeneratedMessage implements
        AddTaskRequestOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs when the class is initialized, before DEFAULT_INSTANCE and PARSER are created
        // further down. It throws if the protobuf runtime on the classpath is incompatible with
        // the version named in the call, so a library mismatch shows up at first use of the class
        // rather than as odd parsing behaviour.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                4,
                28,
                1,
                "",
                AddTaskRequest.class.getName());
    }

    // Use AddTaskRequest.newBuilder() to construct.
    private AddTaskRequest(GeneratedMessage.Builder<?> builder) {
        // Called only from Builder.buildPartial. The superclass takes the builder's unknown
        // fields, and the field initializers leave every value at its default until buildPartial0
        // copies in the assigned ones.
        super(builder);
    }

    /**
     * Used only to create DEFAULT_INSTANCE. All six strings become empty and all three enum fields
     * take number 0, while the three int fields keep their 0 initializers.
     */
    private AddTaskRequest() {
        priorityType_ = "";
        command_ = "";
        taskType_ = 0;
        timeMode_ = 0;
        collapseType_ = 0;
        deltaType_ = "";
        jobId_ = "";
        subJobId_ = "";
        jobInfo_ = "";
    }

    /**
     * Same descriptor the Builder returns; hashCode mixes its hash into every message hash.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return IntracomRPC.internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors for this message and its Builder the first time
        // they are needed. Descriptor-driven operations, such as the superclass merge used by
        // Builder.mergeFrom(Message), rely on these accessors to read and write the fields.
        return IntracomRPC.internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AddTaskRequest.class, AddTaskRequest.Builder.class);
    }

    /**
     * Each FIELD_NUMBER constant is the number that identifies its field inside the wire tag, and
     * hashCode mixes it in before the field's value.
     */
    public static final int CALLERID_FIELD_NUMBER = 1;
    /**
     * Stays 0 unless buildPartial copies a value in; 0 is the value writeTo leaves out.
     */
    private int callerId_ = 0;
    /**
     * <code>int32 callerId = 1;</code>
     * @return The callerId.
     */
    @Override
    public int getCallerId() {
        return callerId_;
    }

    public static final int PRIORITYTYPE_FIELD_NUMBER = 2;
    /**
     * Typed Object so it can hold either a String or a ByteString of UTF-8 bytes, whichever form a
     * getter last produced. volatile publishes a swapped-in form to other threads, and the serial
     * warning is suppressed because Object is not a Serializable type.
     */
    @SuppressWarnings("serial")
    private volatile Object priorityType_ = "";
    /**
     * <code>string priorityType = 2;</code>
     * @return The priorityType.
     */
    @Override
    public String getPriorityType() {
        // Decodes a ByteString once and stores the resulting String back in the field, so repeated
        // calls return the same String without decoding again. A field that already holds a String
        // is returned as is.
        Object ref = priorityType_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            priorityType_ = s;
            return s;
        }
    }
    /**
     * <code>string priorityType = 2;</code>
     * @return The bytes for priorityType.
     */
    @Override
    public ByteString
    getPriorityTypeBytes() {
        // Mirror of getPriorityType: a String is encoded to UTF-8 and the ByteString replaces it.
        // Code that alternates between the two getters therefore converts on every call, while
        // code that sticks to one form converts at most once. Concurrent callers may each convert,
        // but they store equal values.
        Object ref = priorityType_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            priorityType_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int COMMAND_FIELD_NUMBER = 3;
    /**
     * Same String-or-ByteString storage and lazy swapping as priorityType_.
     */
    @SuppressWarnings("serial")
    private volatile Object command_ = "";
    /**
     * <code>string command = 3;</code>
     * @return The command.
     */
    @Override
    public String getCommand() {
        // Decodes and caches exactly as getPriorityType does.
        Object ref = command_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            command_ = s;
            return s;
        }
    }
    /**
     * <code>string command = 3;</code>
     * @return The bytes for command.
     */
    @Override
    public ByteString
    getCommandBytes() {
        // Encodes and caches exactly as getPriorityTypeBytes does.
        Object ref = command_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            command_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int TASKTYPE_FIELD_NUMBER = 4;
    /**
     * Holds the raw enum number rather than an ICTaskType constant. A number that matches no
     * constant therefore survives parsing, equals, hashing and re-serialization unchanged.
     */
    private int taskType_ = 0;
    /**
     * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
     * @return The enum numeric value on the wire for taskType.
     */
    @Override public int getTaskTypeValue() {
        // Returns the stored number even when it matches no constant; this is the value writeTo
        // emits.
        return taskType_;
    }
    /**
     * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
     * @return The taskType.
     */
    @Override public ICTaskType getTaskType() {
        // forNumber yields null for a number with no matching constant, and that case is reported
        // as UNRECOGNIZED. A parsed number outside the enum reads back as UNRECOGNIZED here, while
        // getTaskTypeValue still returns the number itself.
        ICTaskType result = ICTaskType.forNumber(taskType_);
        return result == null ? ICTaskType.UNRECOGNIZED : result;
    }

    public static final int TIMEMODE_FIELD_NUMBER = 5;
    /**
     * Raw number storage as with taskType_, so unknown ICTimeMode numbers are kept.
     */
    private int timeMode_ = 0;
    /**
     * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
     * @return The enum numeric value on the wire for timeMode.
     */
    @Override public int getTimeModeValue() {
        return timeMode_;
    }
    /**
     * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
     * @return The timeMode.
     */
    @Override public ICTimeMode getTimeMode() {
        // An unmatched number is reported as UNRECOGNIZED, just as in getTaskType.
        ICTimeMode result = ICTimeMode.forNumber(timeMode_);
        return result == null ? ICTimeMode.UNRECOGNIZED : result;
    }

    public static final int TIMESECONDS_FIELD_NUMBER = 6;
    /**
     * Plain int32 whose default of 0 is omitted by writeTo; negative values are allowed.
     */
    private int timeSeconds_ = 0;
    /**
     * <code>int32 timeSeconds = 6;</code>
     * @return The timeSeconds.
     */
    @Override
    public int getTimeSeconds() {
        return timeSeconds_;
    }

    public static final int COLLAPSETYPE_FIELD_NUMBER = 7;
    /**
     * Raw ICCollapseType number, kept even when no constant matches.
     */
    private int collapseType_ = 0;
    /**
     * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
     * @return The enum numeric value on the wire for collapseType.
     */
    @Override public int getCollapseTypeValue() {
        return collapseType_;
    }
    /**
     * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
     * @return The collapseType.
     */
    @Override public ICCollapseType getCollapseType() {
        // An unmatched number is reported as UNRECOGNIZED.
        ICCollapseType result = ICCollapseType.forNumber(collapseType_);
        return result == null ? ICCollapseType.UNRECOGNIZED : result;
    }

    public static final int DELTATYPE_FIELD_NUMBER = 8;
    /**
     * String-or-ByteString storage like priorityType_; an empty value is left out of the wire
     * output.
     */
    @SuppressWarnings("serial")
    private volatile Object deltaType_ = "";
    /**
     * <code>string deltaType = 8;</code>
     * @return The deltaType.
     */
    @Override
    public String getDeltaType() {
        // Decodes a held ByteString and caches the String, as the other string getters do.
        Object ref = deltaType_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            deltaType_ = s;
            return s;
        }
    }
    /**
     * <code>string deltaType = 8;</code>
     * @return The bytes for deltaType.
     */
    @Override
    public ByteString
    getDeltaTypeBytes() {
        Object ref = deltaType_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            deltaType_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int JOBID_FIELD_NUMBER = 9;
    /**
     * Same dual-form storage; an empty jobId is not written.
     */
    @SuppressWarnings("serial")
    private volatile Object jobId_ = "";
    /**
     * <code>string jobId = 9;</code>
     * @return The jobId.
     */
    @Override
    public String getJobId() {
        // Lazy decode and cache, as in getPriorityType.
        Object ref = jobId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            jobId_ = s;
            return s;
        }
    }
    /**
     * <code>string jobId = 9;</code>
     * @return The bytes for jobId.
     */
    @Override
    public ByteString
    getJobIdBytes() {
        Object ref = jobId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            jobId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int SUBJOBID_FIELD_NUMBER = 10;
    /**
     * Same dual-form storage; an empty subJobId is not written.
     */
    @SuppressWarnings("serial")
    private volatile Object subJobId_ = "";
    /**
     * <code>string subJobId = 10;</code>
     * @return The subJobId.
     */
    @Override
    public String getSubJobId() {
        Object ref = subJobId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            subJobId_ = s;
            return s;
        }
    }
    /**
     * <code>string subJobId = 10;</code>
     * @return The bytes for subJobId.
     */
    @Override
    public ByteString
    getSubJobIdBytes() {
        Object ref = subJobId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            subJobId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int JOBINFO_FIELD_NUMBER = 11;
    /**
     * Same dual-form storage; an empty jobInfo is not written.
     */
    @SuppressWarnings("serial")
    private volatile Object jobInfo_ = "";
    /**
     * <code>string jobInfo = 11;</code>
     * @return The jobInfo.
     */
    @Override
    public String getJobInfo() {
        Object ref = jobInfo_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            jobInfo_ = s;
            return s;
        }
    }
    /**
     * <code>string jobInfo = 11;</code>
     * @return The bytes for jobInfo.
     */
    @Override
    public ByteString
    getJobInfoBytes() {
        Object ref = jobInfo_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            jobInfo_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int RELPRIORITY_FIELD_NUMBER = 12;
    /**
     * Plain int32 defaulting to 0, which writeTo omits.
     */
    private int relPriority_ = 0;
    /**
     * <code>int32 relPriority = 12;</code>
     * @return The relPriority.
     */
    @Override
    public int getRelPriority() {
        return relPriority_;
    }

    /**
     * Memo for isInitialized: -1 means not yet checked, 1 means initialized and 0 means not.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        // This message has no checks to run, so the first call stores 1 and every call returns
        // true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields go out in increasing field-number order, and each one is skipped at its default,
        // so the default instance writes no bytes apart from any unknown fields. For example,
        // callerId 7 becomes two bytes: tag 8 (field 1, varint) and then 7. callerId -1 takes
        // eleven bytes, because an int32 is sign-extended to a ten-byte varint.
        if (callerId_ != 0) {
            output.writeInt32(1, callerId_);
        }
        // isStringEmpty checks either stored form without converting it. writeString writes
        // whichever form is held, so serializing never swaps the field's stored form.
        if (!GeneratedMessage.isStringEmpty(priorityType_)) {
            GeneratedMessage.writeString(output, 2, priorityType_);
        }
        if (!GeneratedMessage.isStringEmpty(command_)) {
            GeneratedMessage.writeString(output, 3, command_);
        }
        // An enum field is skipped when its number equals that of the constant named here, so a
        // request whose taskType is ICTaskType.JavaClass sends no field 4.
        if (taskType_ != ICTaskType.JavaClass.getNumber()) {
            output.writeEnum(4, taskType_);
        }
        // Skipped when equal to ICTimeMode.Normal's number.
        if (timeMode_ != ICTimeMode.Normal.getNumber()) {
            output.writeEnum(5, timeMode_);
        }
        if (timeSeconds_ != 0) {
            output.writeInt32(6, timeSeconds_);
        }
        // Skipped when equal to ICCollapseType.NormalPre's number.
        if (collapseType_ != ICCollapseType.NormalPre.getNumber()) {
            output.writeEnum(7, collapseType_);
        }
        if (!GeneratedMessage.isStringEmpty(deltaType_)) {
            GeneratedMessage.writeString(output, 8, deltaType_);
        }
        if (!GeneratedMessage.isStringEmpty(jobId_)) {
            GeneratedMessage.writeString(output, 9, jobId_);
        }
        if (!GeneratedMessage.isStringEmpty(subJobId_)) {
            GeneratedMessage.writeString(output, 10, subJobId_);
        }
        if (!GeneratedMessage.isStringEmpty(jobInfo_)) {
            GeneratedMessage.writeString(output, 11, jobInfo_);
        }
        if (relPriority_ != 0) {
            output.writeInt32(12, relPriority_);
        }
        // Unknown fields kept from parsing are appended after the known ones, so a message relayed
        // through this class keeps fields it does not recognise.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize, held by the superclass, is -1 until first computed. Caching holds because
        // the size depends only on values that stay fixed after building.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each condition here must match its counterpart in writeTo, or the computed length would
        // disagree with the bytes written. Worked sizes: callerId 7 adds 2 (tag plus one varint
        // byte), priorityType "ab" adds 4 (tag, length byte, two bytes), and callerId -1 adds 11.
        if (callerId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, callerId_);
        }
        if (!GeneratedMessage.isStringEmpty(priorityType_)) {
            size += GeneratedMessage.computeStringSize(2, priorityType_);
        }
        if (!GeneratedMessage.isStringEmpty(command_)) {
            size += GeneratedMessage.computeStringSize(3, command_);
        }
        if (taskType_ != ICTaskType.JavaClass.getNumber()) {
            size += CodedOutputStream.computeEnumSize(4, taskType_);
        }
        if (timeMode_ != ICTimeMode.Normal.getNumber()) {
            size += CodedOutputStream.computeEnumSize(5, timeMode_);
        }
        if (timeSeconds_ != 0) {
            size += CodedOutputStream.computeInt32Size(6, timeSeconds_);
        }
        if (collapseType_ != ICCollapseType.NormalPre.getNumber()) {
            size += CodedOutputStream.computeEnumSize(7, collapseType_);
        }
        if (!GeneratedMessage.isStringEmpty(deltaType_)) {
            size += GeneratedMessage.computeStringSize(8, deltaType_);
        }
        if (!GeneratedMessage.isStringEmpty(jobId_)) {
            size += GeneratedMessage.computeStringSize(9, jobId_);
        }
        if (!GeneratedMessage.isStringEmpty(subJobId_)) {
            size += GeneratedMessage.computeStringSize(10, subJobId_);
        }
        if (!GeneratedMessage.isStringEmpty(jobInfo_)) {
            size += GeneratedMessage.computeStringSize(11, jobInfo_);
        }
        if (relPriority_ != 0) {
            size += CodedOutputStream.computeInt32Size(12, relPriority_);
        }
        // Unknown fields count toward the size just as writeTo appends them.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity short-cut; the field checks below would also pass.
        if (obj == this) {
            return true;
        }
        // Objects of any other type are passed to the superclass comparison rather than rejected
        // here.
        if (!(obj instanceof AddTaskRequest)) {
            return super.equals(obj);
        }
        AddTaskRequest other = (AddTaskRequest) obj;

        if (getCallerId()
                != other.getCallerId()) return false;
        // String fields are compared through their getters, which may decode a ByteString and
        // cache the String in either message. Messages holding the same text in different forms
        // therefore compare equal.
        if (!getPriorityType()
                .equals(other.getPriorityType())) return false;
        if (!getCommand()
                .equals(other.getCommand())) return false;
        // Enum fields compare raw numbers, so two messages with different unrecognized numbers are
        // unequal even though both getters return UNRECOGNIZED.
        if (taskType_ != other.taskType_) return false;
        if (timeMode_ != other.timeMode_) return false;
        if (getTimeSeconds()
                != other.getTimeSeconds()) return false;
        if (collapseType_ != other.collapseType_) return false;
        if (!getDeltaType()
                .equals(other.getDeltaType())) return false;
        if (!getJobId()
                .equals(other.getJobId())) return false;
        if (!getSubJobId()
                .equals(other.getSubJobId())) return false;
        if (!getJobInfo()
                .equals(other.getJobInfo())) return false;
        if (getRelPriority()
                != other.getRelPriority()) return false;
        // Unknown fields take part in equality, so two requests that differ only in fields this
        // class does not recognise are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode, from the superclass, is 0 until computed. A hash that happens to work
        // out to 0 cannot be told apart from that state and is recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from a seed, mixes in the descriptor's hash, then adds each field's number
        // followed by its value, so the same value in two different fields shifts the result
        // differently. Default-valued fields are included even though writeTo omits them, and int
        // overflow simply wraps.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + CALLERID_FIELD_NUMBER;
        hash = (53 * hash) + getCallerId();
        hash = (37 * hash) + PRIORITYTYPE_FIELD_NUMBER;
        hash = (53 * hash) + getPriorityType().hashCode();
        hash = (37 * hash) + COMMAND_FIELD_NUMBER;
        hash = (53 * hash) + getCommand().hashCode();
        hash = (37 * hash) + TASKTYPE_FIELD_NUMBER;
        // Raw enum numbers are hashed, matching how equals compares them.
        hash = (53 * hash) + taskType_;
        hash = (37 * hash) + TIMEMODE_FIELD_NUMBER;
        hash = (53 * hash) + timeMode_;
        hash = (37 * hash) + TIMESECONDS_FIELD_NUMBER;
        hash = (53 * hash) + getTimeSeconds();
        hash = (37 * hash) + COLLAPSETYPE_FIELD_NUMBER;
        hash = (53 * hash) + collapseType_;
        hash = (37 * hash) + DELTATYPE_FIELD_NUMBER;
        hash = (53 * hash) + getDeltaType().hashCode();
        hash = (37 * hash) + JOBID_FIELD_NUMBER;
        hash = (53 * hash) + getJobId().hashCode();
        hash = (37 * hash) + SUBJOBID_FIELD_NUMBER;
        hash = (53 * hash) + getSubJobId().hashCode();
        hash = (37 * hash) + JOBINFO_FIELD_NUMBER;
        hash = (53 * hash) + getJobInfo().hashCode();
        hash = (37 * hash) + RELPRIORITY_FIELD_NUMBER;
        hash = (53 * hash) + getRelPriority();
        // Unknown fields are mixed in last, consistent with equals.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload hands its input to PARSER, which reads the whole input as one
     * message. Malformed data throws InvalidProtocolBufferException, with whatever was read before
     * the error attached as the unfinished message.
     */
    public static AddTaskRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    /**
     * The extension registry is passed on to Builder.mergeFrom, which rejects null; the overloads
     * without a registry use an empty one.
     */
    public static AddTaskRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AddTaskRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static AddTaskRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Concatenated encodings parse as one message in which later fields override earlier ones. For
     * example, a request with jobId "a" followed by one with jobId "b" reads back with jobId "b".
     */
    public static AddTaskRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static AddTaskRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as one message. parseWithIOException lets failures of the stream
     * itself surface as IOException rather than as a parse exception.
     */
    public static AddTaskRequest parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static AddTaskRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length first and then exactly that many bytes, which lets several requests
     * share one stream. It returns null when the stream is already at its end before the length.
     */
    public static AddTaskRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static AddTaskRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from the coded stream until it reports tag 0 at the end of input or meets an end-group
     * tag.
     */
    public static AddTaskRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static AddTaskRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Lets library code get a builder from any instance; the result is always empty, whatever this
     * message holds.
     */
    @Override
    public AddTaskRequest.Builder newBuilderForType() { return newBuilder(); }
    public static AddTaskRequest.Builder newBuilder() {
        // toBuilder on the default instance returns a fresh Builder without merging, so a new
        // builder starts with every field at its default and no bits set.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static AddTaskRequest.Builder newBuilder(AddTaskRequest prototype) {
        // Copies the prototype through mergeFrom, which takes only non-default values. Because the
        // builder starts at defaults, the result still reproduces the prototype, unknown fields
        // included.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public AddTaskRequest.Builder toBuilder() {
        // The identity check avoids a needless merge for the default instance; any other message
        // is copied into a new Builder by mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new AddTaskRequest.Builder() : new AddTaskRequest.Builder().mergeFrom(this);
    }

    @Override
    protected AddTaskRequest.Builder newBuilderForType(
            BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent through onChanged, so
        // an enclosing builder learns that this nested value has been modified.
        AddTaskRequest.Builder builder = new AddTaskRequest.Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code erad.intracom.rpc.AddTaskRequest}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<AddTaskRequest.Builder> implements
            AddTaskRequestOrBuilder {
        /**
         * Builder keeps its own mutable copy of each field plus bitField0_. Every setter, clear
         * method and parsed field updates the value and its bit and calls onChanged, and
         * buildPartial reads the bits to decide what to copy into the new message.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return IntracomRPC.internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return IntracomRPC.internal_static_erad_intracom_rpc_AddTaskRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AddTaskRequest.class, AddTaskRequest.Builder.class);
        }

        // Construct using com.calretro.pacs.intracom.generated.AddTaskRequest.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        /**
         * Puts the builder back in its starting state. super.clear drops unknown fields, zeroing
         * bitField0_ means buildPartial will copy nothing, and every field returns to its default.
         */
        @Override
        public AddTaskRequest.Builder clear() {
            super.clear();
            bitField0_ = 0;
            callerId_ = 0;
            priorityType_ = "";
            command_ = "";
            taskType_ = 0;
            timeMode_ = 0;
            timeSeconds_ = 0;
            collapseType_ = 0;
            deltaType_ = "";
            jobId_ = "";
            subJobId_ = "";
            jobInfo_ = "";
            relPriority_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return IntracomRPC.internal_static_erad_intracom_rpc_AddTaskRequest_descriptor;
        }

        @Override
        public AddTaskRequest getDefaultInstanceForType() {
            return AddTaskRequest.getDefaultInstance();
        }

        /**
         * isInitialized on the built message returns true for this type, so build returns the same
         * message buildPartial would.
         */
        @Override
        public AddTaskRequest build() {
            AddTaskRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public AddTaskRequest buildPartial() {
            // The new message starts with default values and with the unknown fields taken from
            // this builder.
            AddTaskRequest result = new AddTaskRequest(this);
            // With no bits set, as after clear or on a fresh builder, there is nothing to copy and
            // the message keeps all defaults.
            if (bitField0_ != 0) { buildPartial0(result); }
            // onBuilt resets the superclass's change tracking, so later edits are reported to a
            // parent builder again.
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose bit is set, reading the bits once into a local. After
         * setCallerId(3) and setJobId("j"), for example, bitField0_ is 0x101, so only callerId_
         * and jobId_ are copied and the rest keep their defaults. String fields are copied in
         * whichever form the builder holds.
         */
        private void buildPartial0(AddTaskRequest result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.callerId_ = callerId_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.priorityType_ = priorityType_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.command_ = command_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.taskType_ = taskType_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.timeMode_ = timeMode_;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.timeSeconds_ = timeSeconds_;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.collapseType_ = collapseType_;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.deltaType_ = deltaType_;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.jobId_ = jobId_;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.subJobId_ = subJobId_;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.jobInfo_ = jobInfo_;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.relPriority_ = relPriority_;
            }
        }

        @Override
        public AddTaskRequest.Builder mergeFrom(Message other) {
            // Another AddTaskRequest takes the typed merge below; any other message falls back to
            // the superclass's descriptor-driven merge.
            if (other instanceof AddTaskRequest) {
                return mergeFrom((AddTaskRequest)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public AddTaskRequest.Builder mergeFrom(AddTaskRequest other) {
            // Merging the shared default instance changes nothing, so the method returns before
            // any onChanged call. The check is by identity, so an equal but separate empty message
            // still goes through the checks below.
            if (other == AddTaskRequest.getDefaultInstance()) return this;
            // Only non-default values overwrite, so a merge can never reset a field. A builder
            // with callerId 5 merged with a message whose callerId is 0 keeps 5, while merging
            // callerId 9 gives 9.
            if (other.getCallerId() != 0) {
                setCallerId(other.getCallerId());
            }
            if (!other.getPriorityType().isEmpty()) {
                // Copies the other message's stored object, String or ByteString, without
                // conversion; the isEmpty test above may already have decoded that message's field
                // to a String.
                priorityType_ = other.priorityType_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            if (!other.getCommand().isEmpty()) {
                command_ = other.command_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            // Enum fields are copied by raw number, so unrecognized numbers carry over as well.
            if (other.taskType_ != 0) {
                setTaskTypeValue(other.getTaskTypeValue());
            }
            if (other.timeMode_ != 0) {
                setTimeModeValue(other.getTimeModeValue());
            }
            if (other.getTimeSeconds() != 0) {
                setTimeSeconds(other.getTimeSeconds());
            }
            if (other.collapseType_ != 0) {
                setCollapseTypeValue(other.getCollapseTypeValue());
            }
            if (!other.getDeltaType().isEmpty()) {
                deltaType_ = other.deltaType_;
                bitField0_ |= 0x00000080;
                onChanged();
            }
            if (!other.getJobId().isEmpty()) {
                jobId_ = other.jobId_;
                bitField0_ |= 0x00000100;
                onChanged();
            }
            if (!other.getSubJobId().isEmpty()) {
                subJobId_ = other.subJobId_;
                bitField0_ |= 0x00000200;
                onChanged();
            }
            if (!other.getJobInfo().isEmpty()) {
                jobInfo_ = other.jobInfo_;
                bitField0_ |= 0x00000400;
                onChanged();
            }
            if (other.getRelPriority() != 0) {
                setRelPriority(other.getRelPriority());
            }
            // Unknown fields from the other message are merged into this builder's set.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        /**
         * Builder-side counterpart of the message check, true for this type.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public AddTaskRequest.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected before anything is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // A tag is the field number shifted left three bits, or-ed with the wire type.
                    // 8 is field 1 as a varint, 18 is (2 << 3) | 2 for field 2 as length-delimited
                    // bytes, and readTag returns 0 at the end of input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // When a field appears more than once in the input, each read
                            // overwrites the previous one, so the last occurrence wins. The bit
                            // marks the field for buildPartial.
                            callerId_ = input.readInt32();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 18: {
                            // readStringRequireUtf8 throws InvalidProtocolBufferException for
                            // bytes that are not valid UTF-8, and on success it yields a String,
                            // which is what this field then holds.
                            priorityType_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26: {
                            command_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 32: {
                            // Tag 32 is field 4 as a varint. readEnum returns whatever number is
                            // present and it is stored unchecked, which is how unrecognized enum
                            // numbers are kept.
                            taskType_ = input.readEnum();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 40: {
                            timeMode_ = input.readEnum();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 48: {
                            // Tag 48 is field 6 as a varint; a negative value arrives as a
                            // ten-byte varint and reads back as the same int.
                            timeSeconds_ = input.readInt32();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 48
                        case 56: {
                            collapseType_ = input.readEnum();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 56
                        case 66: {
                            deltaType_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 66
                        case 74: {
                            jobId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 74
                        case 82: {
                            subJobId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 82
                        case 90: {
                            jobInfo_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 90
                        case 96: {
                            // Tag 96 is (12 << 3) with the varint wire type 0.
                            relPriority_ = input.readInt32();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 96
                        // Any other tag goes to the unknown fields instead of setting a field.
                        // This includes a known field number sent with a different wire type; tag
                        // 10, for instance, is field 1 as length-delimited data.
                        default: {
                            // parseUnknownField returns false only for an end-group tag, which
                            // ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the parse exception wraps an IOException from the stream, that IOException is
                // thrown instead; otherwise the parse exception itself propagates.
                throw e.unwrapIOException();
            } finally {
                // Runs even when reading fails, so fields read before the error stay in the
                // builder with their bits set; PARSER builds its unfinished message from them.
                onChanged();
            } // finally
            return this;
        }
        /**
         * One bit per field, in field-number order, marks the fields assigned in this builder: 0x1
         * for callerId (field 1) up to 0x800 for relPriority (field 12). jobId, field 9, uses 1 <<
         * 8, which is 0x100.
         */
        private int bitField0_;

        private int callerId_ ;
        /**
         * <code>int32 callerId = 1;</code>
         * @return The callerId.
         */
        @Override
        public int getCallerId() {
            return callerId_;
        }
        /**
         * <code>int32 callerId = 1;</code>
         * @param value The callerId to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setCallerId(int value) {

            // Any int is accepted. Even 0 sets the bit, which makes buildPartial copy a 0 that
            // equals the default anyway.
            callerId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>int32 callerId = 1;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearCallerId() {
            // With the bit cleared, buildPartial leaves the message's callerId at its 0
            // initializer.
            bitField0_ = (bitField0_ & ~0x00000001);
            callerId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder copy of priorityType; like the message field it holds a String or a ByteString,
         * but it is not volatile.
         */
        private Object priorityType_ = "";
        /**
         * <code>string priorityType = 2;</code>
         * @return The priorityType.
         */
        public String getPriorityType() {
            // Decodes and caches a ByteString held after setPriorityTypeBytes or a merge; a String
            // is returned directly.
            Object ref = priorityType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                priorityType_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string priorityType = 2;</code>
         * @return The bytes for priorityType.
         */
        public ByteString
        getPriorityTypeBytes() {
            // Encodes a held String as UTF-8 and keeps the bytes in its place.
            Object ref = priorityType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                priorityType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string priorityType = 2;</code>
         * @param value The priorityType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setPriorityType(
                String value) {
            // Null is refused with NullPointerException; clearPriorityType is the way back to
            // empty.
            if (value == null) {
                throw new NullPointerException();
            }
            priorityType_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>string priorityType = 2;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearPriorityType() {
            // Takes the default instance's value, the empty string, and clears the bit.
            priorityType_ = getDefaultInstance().getPriorityType();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        /**
         * <code>string priorityType = 2;</code>
         * @param value The bytes for priorityType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setPriorityTypeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid
            // UTF-8, so such text is refused here rather than at serialization.
            checkByteStringIsUtf8(value);
            priorityType_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Builder copy of command, in either String or ByteString form.
         */
        private Object command_ = "";
        /**
         * <code>string command = 3;</code>
         * @return The command.
         */
        public String getCommand() {
            // Same decode-and-cache as the builder's getPriorityType.
            Object ref = command_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                command_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string command = 3;</code>
         * @return The bytes for command.
         */
        public ByteString
        getCommandBytes() {
            Object ref = command_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                command_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string command = 3;</code>
         * @param value The command to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setCommand(
                String value) {
            // Null is refused, as in setPriorityType.
            if (value == null) {
                throw new NullPointerException();
            }
            command_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>string command = 3;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearCommand() {
            // Restores the empty default and clears the bit.
            command_ = getDefaultInstance().getCommand();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * <code>string command = 3;</code>
         * @param value The bytes for command to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setCommandBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 is refused, as in setPriorityTypeBytes.
            checkByteStringIsUtf8(value);
            command_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Builder-side raw enum number, 0 until set.
         */
        private int taskType_ = 0;
        /**
         * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
         * @return The enum numeric value on the wire for taskType.
         */
        @Override public int getTaskTypeValue() {
            return taskType_;
        }
        /**
         * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
         * @param value The enum numeric value on the wire for taskType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setTaskTypeValue(int value) {
            // No range check. setTaskTypeValue(99) stores 99 even if no ICTaskType has that
            // number; in that case getTaskType returns UNRECOGNIZED and the built message still
            // writes 99.
            taskType_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
         * @return The taskType.
         */
        @Override
        public ICTaskType getTaskType() {
            ICTaskType result = ICTaskType.forNumber(taskType_);
            return result == null ? ICTaskType.UNRECOGNIZED : result;
        }
        /**
         * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
         * @param value The taskType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setTaskType(ICTaskType value) {
            // Null is refused, and the constant's wire number is what gets stored.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            taskType_ = value.getNumber();
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICTaskType taskType = 4;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearTaskType() {
            bitField0_ = (bitField0_ & ~0x00000008);
            // Back to number 0 with the bit cleared.
            taskType_ = 0;
            onChanged();
            return this;
        }

        private int timeMode_ = 0;
        /**
         * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
         * @return The enum numeric value on the wire for timeMode.
         */
        @Override public int getTimeModeValue() {
            return timeMode_;
        }
        /**
         * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
         * @param value The enum numeric value on the wire for timeMode to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setTimeModeValue(int value) {
            // Stores any number unchecked, as setTaskTypeValue does.
            timeMode_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
         * @return The timeMode.
         */
        @Override
        public ICTimeMode getTimeMode() {
            ICTimeMode result = ICTimeMode.forNumber(timeMode_);
            return result == null ? ICTimeMode.UNRECOGNIZED : result;
        }
        /**
         * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
         * @param value The timeMode to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setTimeMode(ICTimeMode value) {
            // Null is refused; the stored value is the constant's number.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000010;
            timeMode_ = value.getNumber();
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICTimeMode timeMode = 5;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearTimeMode() {
            bitField0_ = (bitField0_ & ~0x00000010);
            // Back to number 0 with the bit cleared.
            timeMode_ = 0;
            onChanged();
            return this;
        }

        private int timeSeconds_ ;
        /**
         * <code>int32 timeSeconds = 6;</code>
         * @return The timeSeconds.
         */
        @Override
        public int getTimeSeconds() {
            return timeSeconds_;
        }
        /**
         * <code>int32 timeSeconds = 6;</code>
         * @param value The timeSeconds to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setTimeSeconds(int value) {

            // No range check; negative seconds are stored and later written as a ten-byte varint.
            timeSeconds_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }
        /**
         * <code>int32 timeSeconds = 6;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearTimeSeconds() {
            bitField0_ = (bitField0_ & ~0x00000020);
            timeSeconds_ = 0;
            onChanged();
            return this;
        }

        private int collapseType_ = 0;
        /**
         * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
         * @return The enum numeric value on the wire for collapseType.
         */
        @Override public int getCollapseTypeValue() {
            return collapseType_;
        }
        /**
         * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
         * @param value The enum numeric value on the wire for collapseType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setCollapseTypeValue(int value) {
            // Accepts any number, including ones ICCollapseType does not define.
            collapseType_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
         * @return The collapseType.
         */
        @Override
        public ICCollapseType getCollapseType() {
            ICCollapseType result = ICCollapseType.forNumber(collapseType_);
            return result == null ? ICCollapseType.UNRECOGNIZED : result;
        }
        /**
         * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
         * @param value The collapseType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setCollapseType(ICCollapseType value) {
            // Null is refused; the constant's number is stored.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000040;
            collapseType_ = value.getNumber();
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICCollapseType collapseType = 7;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearCollapseType() {
            bitField0_ = (bitField0_ & ~0x00000040);
            // Back to number 0 with the bit cleared.
            collapseType_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder copy of deltaType in either form.
         */
        private Object deltaType_ = "";
        /**
         * <code>string deltaType = 8;</code>
         * @return The deltaType.
         */
        public String getDeltaType() {
            Object ref = deltaType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                deltaType_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string deltaType = 8;</code>
         * @return The bytes for deltaType.
         */
        public ByteString
        getDeltaTypeBytes() {
            Object ref = deltaType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                deltaType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string deltaType = 8;</code>
         * @param value The deltaType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setDeltaType(
                String value) {
            // Null is refused; an empty string is allowed and counts as absent on the wire.
            if (value == null) {
                throw new NullPointerException();
            }
            deltaType_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }
        /**
         * <code>string deltaType = 8;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearDeltaType() {
            // Restores the default instance's empty value.
            deltaType_ = getDefaultInstance().getDeltaType();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }
        /**
         * <code>string deltaType = 8;</code>
         * @param value The bytes for deltaType to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setDeltaTypeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 bytes are refused before storing.
            checkByteStringIsUtf8(value);
            deltaType_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * Builder copy of jobId in either form.
         */
        private Object jobId_ = "";
        /**
         * <code>string jobId = 9;</code>
         * @return The jobId.
         */
        public String getJobId() {
            Object ref = jobId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                jobId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string jobId = 9;</code>
         * @return The bytes for jobId.
         */
        public ByteString
        getJobIdBytes() {
            Object ref = jobId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                jobId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string jobId = 9;</code>
         * @param value The jobId to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setJobId(
                String value) {
            // Null is refused; an empty string is allowed and is not written.
            if (value == null) {
                throw new NullPointerException();
            }
            jobId_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }
        /**
         * <code>string jobId = 9;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearJobId() {
            // Restores the empty default and clears bit 0x100.
            jobId_ = getDefaultInstance().getJobId();
            bitField0_ = (bitField0_ & ~0x00000100);
            onChanged();
            return this;
        }
        /**
         * <code>string jobId = 9;</code>
         * @param value The bytes for jobId to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setJobIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 bytes are refused before storing.
            checkByteStringIsUtf8(value);
            jobId_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * Builder copy of subJobId in either form.
         */
        private Object subJobId_ = "";
        /**
         * <code>string subJobId = 10;</code>
         * @return The subJobId.
         */
        public String getSubJobId() {
            Object ref = subJobId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                subJobId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string subJobId = 10;</code>
         * @return The bytes for subJobId.
         */
        public ByteString
        getSubJobIdBytes() {
            Object ref = subJobId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                subJobId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string subJobId = 10;</code>
         * @param value The subJobId to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setSubJobId(
                String value) {
            // Null is refused; an empty string is allowed and is not written.
            if (value == null) {
                throw new NullPointerException();
            }
            subJobId_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }
        /**
         * <code>string subJobId = 10;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearSubJobId() {
            // Restores the empty default and clears bit 0x200.
            subJobId_ = getDefaultInstance().getSubJobId();
            bitField0_ = (bitField0_ & ~0x00000200);
            onChanged();
            return this;
        }
        /**
         * <code>string subJobId = 10;</code>
         * @param value The bytes for subJobId to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setSubJobIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 bytes are refused before storing.
            checkByteStringIsUtf8(value);
            subJobId_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * Builder copy of jobInfo in either form.
         */
        private Object jobInfo_ = "";
        /**
         * <code>string jobInfo = 11;</code>
         * @return The jobInfo.
         */
        public String getJobInfo() {
            Object ref = jobInfo_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                jobInfo_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string jobInfo = 11;</code>
         * @return The bytes for jobInfo.
         */
        public ByteString
        getJobInfoBytes() {
            Object ref = jobInfo_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                jobInfo_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string jobInfo = 11;</code>
         * @param value The jobInfo to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setJobInfo(
                String value) {
            // Null is refused; an empty string is allowed and is not written.
            if (value == null) {
                throw new NullPointerException();
            }
            jobInfo_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }
        /**
         * <code>string jobInfo = 11;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearJobInfo() {
            // Restores the empty default and clears bit 0x400.
            jobInfo_ = getDefaultInstance().getJobInfo();
            bitField0_ = (bitField0_ & ~0x00000400);
            onChanged();
            return this;
        }
        /**
         * <code>string jobInfo = 11;</code>
         * @param value The bytes for jobInfo to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setJobInfoBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 bytes are refused before storing.
            checkByteStringIsUtf8(value);
            jobInfo_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        private int relPriority_ ;
        /**
         * <code>int32 relPriority = 12;</code>
         * @return The relPriority.
         */
        @Override
        public int getRelPriority() {
            return relPriority_;
        }
        /**
         * <code>int32 relPriority = 12;</code>
         * @param value The relPriority to set.
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder setRelPriority(int value) {

            // Any int is accepted, negative ones included.
            relPriority_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }
        /**
         * <code>int32 relPriority = 12;</code>
         * @return This builder for chaining.
         */
        public AddTaskRequest.Builder clearRelPriority() {
            // With bit 0x800 cleared, the built message keeps relPriority at 0.
            bitField0_ = (bitField0_ & ~0x00000800);
            relPriority_ = 0;
            onChanged();
            return this;
        }
    }

    /**
     * Shared empty message, used as the prototype for new builders and as the identity checked by
     * toBuilder and mergeFrom. It is created after the runtime version check because static
     * initializers run in source order.
     */
    private static final AddTaskRequest DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new AddTaskRequest();
    }

    /**
     * Always the same instance, whose getters return empty strings, zeros and enum number 0.
     */
    public static AddTaskRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parser shared by every parse method and by parser(). Each call builds its own Builder, so
     * calls share no mutable state.
     */
    private static final Parser<AddTaskRequest>
            PARSER = new AbstractParser<AddTaskRequest>() {
        @Override
        public AddTaskRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partial message built from the fields read so far is attached, so a caller
                // that catches the exception can inspect it with getUnfinishedMessage.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other I/O failures are wrapped in InvalidProtocolBufferException, again with the
                // partial message attached.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial is used because any initialization check is left to the callers of
            // parsePartialFrom, such as the parseFrom methods.
            return builder.buildPartial();
        }
    };

    /**
     * Exposes the shared PARSER to code that needs a Parser object.
     */
    public static Parser<AddTaskRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<AddTaskRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public AddTaskRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
