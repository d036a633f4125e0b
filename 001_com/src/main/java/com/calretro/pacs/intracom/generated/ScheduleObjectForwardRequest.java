/*
 * Holds one request message made of a nested ScriptContext, six UTF-8 string fields and one
 * boolean, plus a mutable Builder and a static parser for it. Bytes come in through PARSER, which
 * runs the stream constructor to read tagged fields into the private fields. Bytes go out through
 * writeTo and getSerializedSize, which both skip any field still at its default. The Builder
 * gathers values through setters and merges, then buildPartial copies them into a fresh instance.
 * After that, an instance changes only through the cached String/ByteString form of its strings
 * and its memoized size and hash. DEFAULT_INSTANCE, built in the static block, is the empty
 * message that newBuilder starts from.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code erad.intracom.rpc.ScheduleObjectForwardRequest}
 */
public final class ScheduleObjectForwardRequest extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:erad.intracom.rpc.ScheduleObjectForwardRequest)
        ScheduleObjectForwardRequestOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use ScheduleObjectForwardRequest.newBuilder() to construct.
    private ScheduleObjectForwardRequest(GeneratedMessageV3.Builder<?> builder) {
        // Only passes the builder to the base class; every field is assigned afterwards by
        // Builder.buildPartial, so a freshly constructed instance here still has null string
        // fields until that copy runs.
        super(builder);
    }

    private ScheduleObjectForwardRequest() {
        // Puts every field at its default so an absent field reads as empty or false; taskContext_
        // stays null, which means unset. DEFAULT_INSTANCE and the parsing constructor both start
        // from this state.
        study_ = "";
        file_ = "";
        target_ = "";
        pbr_ = "";
        delta_ = "";
        commit_ = "";
        editChanges_ = false;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Returns the fields read from the wire whose tags matched no known case, so writeTo can
        // emit them again unchanged.
        return this.unknownFields;
    }

    private ScheduleObjectForwardRequest(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from defaults so any field missing from the input keeps its empty or false value.
        this();
        // A null registry is rejected up front even though no case below uses extensions.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        // Collects fields with unrecognised tags; it is built into this.unknownFields in the
        // finally block.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is (field number << 3) | wire type, and readTag yields 0 at the end of the
                // input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    // Clean end of input.
                    case 0:
                        done = true;
                        break;
                    // 10 = (1 << 3) | 2, meaning field 1, length-delimited. If taskContext appears
                    // twice, the second copy is merged onto the first rather than replacing it:
                    // with a first value setting A and a second setting B, the result carries both
                    // A and B, and B wins where they overlap.
                    case 10: {
                        ScriptContext.Builder subBuilder = null;
                        if (taskContext_ != null) {
                            subBuilder = taskContext_.toBuilder();
                        }
                        taskContext_ = input.readMessage(ScriptContext.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(taskContext_);
                            taskContext_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // 18 = (2 << 3) | 2, field 2 as a length-delimited string.
                    // readStringRequireUtf8 throws on invalid UTF-8. A repeated occurrence simply
                    // overwrites the earlier value.
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        study_ = s;
                        break;
                    }
                    // 26 = (3 << 3) | 2, field 3.
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        file_ = s;
                        break;
                    }
                    // 34 = (4 << 3) | 2, field 4.
                    case 34: {
                        String s = input.readStringRequireUtf8();

                        target_ = s;
                        break;
                    }
                    // 42 = (5 << 3) | 2, field 5.
                    case 42: {
                        String s = input.readStringRequireUtf8();

                        pbr_ = s;
                        break;
                    }
                    // 50 = (6 << 3) | 2, field 6.
                    case 50: {
                        String s = input.readStringRequireUtf8();

                        delta_ = s;
                        break;
                    }
                    // 58 = (7 << 3) | 2, field 7.
                    case 58: {
                        String s = input.readStringRequireUtf8();

                        commit_ = s;
                        break;
                    }
                    // 64 = (8 << 3) | 0, field 8 as a varint, read as a boolean.
                    case 64: {

                        editChanges_ = input.readBool();
                        break;
                    }
                    default: {
                        // Keeps an unknown field in unknownFields. A false result (a group-end
                        // tag) stops the loop instead of reading further.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches what was parsed so far, so a caller such as Builder.mergeFrom can still
            // recover the partial message.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so the constructor exposes a single exception type,
            // still carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partially parsed message gets the
            // unknown fields read before the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // Shared descriptor held by IntracomRPC. The Builder returns the same object, so
        // reflection on either side sees one schema.
        return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to this class and its Builder the first time they
        // are used.
        return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ScheduleObjectForwardRequest.class, Builder.class);
    }

    public static final int TASKCONTEXT_FIELD_NUMBER = 1;
    /**
     * Null means unset; a present-but-empty ScriptContext is non-null and still counts as set.
     */
    private ScriptContext taskContext_;

    /**
     * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
     */
    @Override
    public boolean hasTaskContext() {
        // Presence for the nested message is just non-null, unlike the string fields, which have
        // no has-method.
        return taskContext_ != null;
    }

    /**
     * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
     */
    @Override
    public ScriptContext getTaskContext() {
        // Never returns null; an unset field reads as the ScriptContext default instance.
        return taskContext_ == null ? ScriptContext.getDefaultInstance() : taskContext_;
    }

    /**
     * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
     */
    @Override
    public ScriptContextOrBuilder getTaskContextOrBuilder() {
        return getTaskContext();
    }

    public static final int STUDY_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString, switched lazily by the two getters below. It is
     * volatile so the cached form written by one thread is seen by others.
     */
    private volatile Object study_;

    /**
     * <code>string study = 2;</code>
     */
    @Override
    public String getStudy() {
        // The parsing constructor always stores a String here, so the ByteString branch is taken
        // only when a ByteString came in through the Builder's setStudyBytes. That value is
        // decoded once and cached as a String.
        Object ref = study_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            study_ = s;
            return s;
        }
    }

    /**
     * <code>string study = 2;</code>
     */
    @Override
    public ByteString
    getStudyBytes() {
        // Encodes once and caches the bytes. Because writeTo and getSerializedSize call this, the
        // field holds a ByteString after the first serialization, until getStudy turns it back.
        Object ref = study_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            study_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int FILE_FIELD_NUMBER = 3;
    /**
     * Same String/ByteString double form as study_.
     */
    private volatile Object file_;

    /**
     * <code>string file = 3;</code>
     */
    @Override
    public String getFile() {
        // Decodes and caches as getStudy does.
        Object ref = file_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            file_ = s;
            return s;
        }
    }

    /**
     * <code>string file = 3;</code>
     */
    @Override
    public ByteString
    getFileBytes() {
        // Encodes and caches as getStudyBytes does.
        Object ref = file_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            file_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int TARGET_FIELD_NUMBER = 4;
    /**
     * Same String/ByteString double form as study_.
     */
    private volatile Object target_;

    /**
     * <code>string target = 4;</code>
     */
    @Override
    public String getTarget() {
        // Decodes and caches as getStudy does.
        Object ref = target_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            target_ = s;
            return s;
        }
    }

    /**
     * <code>string target = 4;</code>
     */
    @Override
    public ByteString
    getTargetBytes() {
        // Encodes and caches as getStudyBytes does.
        Object ref = target_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            target_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PBR_FIELD_NUMBER = 5;
    /**
     * Same String/ByteString double form as study_.
     */
    private volatile Object pbr_;

    /**
     * <code>string pbr = 5;</code>
     */
    @Override
    public String getPbr() {
        // Decodes and caches as getStudy does.
        Object ref = pbr_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            pbr_ = s;
            return s;
        }
    }

    /**
     * <code>string pbr = 5;</code>
     */
    @Override
    public ByteString
    getPbrBytes() {
        // Encodes and caches as getStudyBytes does.
        Object ref = pbr_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            pbr_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DELTA_FIELD_NUMBER = 6;
    /**
     * Same String/ByteString double form as study_.
     */
    private volatile Object delta_;

    /**
     * <code>string delta = 6;</code>
     */
    @Override
    public String getDelta() {
        // Decodes and caches as getStudy does.
        Object ref = delta_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            delta_ = s;
            return s;
        }
    }

    /**
     * <code>string delta = 6;</code>
     */
    @Override
    public ByteString
    getDeltaBytes() {
        // Encodes and caches as getStudyBytes does.
        Object ref = delta_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            delta_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int COMMIT_FIELD_NUMBER = 7;
    /**
     * Same String/ByteString double form as study_.
     */
    private volatile Object commit_;

    /**
     * <code>string commit = 7;</code>
     */
    @Override
    public String getCommit() {
        // Decodes and caches as getStudy does.
        Object ref = commit_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            commit_ = s;
            return s;
        }
    }

    /**
     * <code>string commit = 7;</code>
     */
    @Override
    public ByteString
    getCommitBytes() {
        // Encodes and caches as getStudyBytes does.
        Object ref = commit_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            commit_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int EDITCHANGES_FIELD_NUMBER = 8;
    /**
     * Defaults to false, and false is never written by writeTo.
     */
    private boolean editChanges_;

    /**
     * <code>bool editChanges = 8;</code>
     */
    @Override
    public boolean getEditChanges() {
        return editChanges_;
    }

    /**
     * -1 means not yet checked, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // No field is checked, so the first call stores 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in field-number order. The nested message is written only when set,
        // whatever its contents.
        if (taskContext_ != null) {
            output.writeMessage(1, getTaskContext());
        }
        // An empty string is skipped, so "" and an absent field produce identical bytes.
        // writeString accepts study_ in either its String or its ByteString form.
        if (!getStudyBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, study_);
        }
        if (!getFileBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, file_);
        }
        if (!getTargetBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, target_);
        }
        if (!getPbrBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, pbr_);
        }
        if (!getDeltaBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, delta_);
        }
        if (!getCommitBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, commit_);
        }
        // Only true is written; false is the implicit default.
        if (editChanges_ != false) {
            output.writeBool(8, editChanges_);
        }
        // Unknown fields go last, after all known ones.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed. Caching is valid because no field read here changes after the
        // instance is built.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (taskContext_ != null) {
            // computeMessageSize counts the tag, the length prefix and the body. For comparison,
            // computeStringSize(2, "abc") is 1 tag byte + 1 length byte + 3 = 5.
            size += CodedOutputStream
                    .computeMessageSize(1, getTaskContext());
        }
        // The skip conditions match writeTo exactly, so the size equals the number of bytes
        // writeTo emits.
        if (!getStudyBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, study_);
        }
        if (!getFileBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, file_);
        }
        if (!getTargetBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, target_);
        }
        if (!getPbrBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, pbr_);
        }
        if (!getDeltaBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, delta_);
        }
        if (!getCommitBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, commit_);
        }
        if (editChanges_ != false) {
            // A true value costs 2 bytes: one tag byte (64) and one value byte.
            size += CodedOutputStream
                    .computeBoolSize(8, editChanges_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScheduleObjectForwardRequest)) {
            // Any other type is handed to the base-class comparison.
            return super.equals(obj);
        }
        ScheduleObjectForwardRequest other = (ScheduleObjectForwardRequest) obj;

        boolean result = true;
        // Presence is compared first, so an unset taskContext and one set to an empty
        // ScriptContext make the two messages unequal.
        result = result && (hasTaskContext() == other.hasTaskContext());
        if (hasTaskContext()) {
            result = result && getTaskContext()
                    .equals(other.getTaskContext());
        }
        // Strings are compared as decoded text, so one side caching a ByteString and the other a
        // String does not matter.
        result = result && getStudy()
                .equals(other.getStudy());
        result = result && getFile()
                .equals(other.getFile());
        result = result && getTarget()
                .equals(other.getTarget());
        result = result && getPbr()
                .equals(other.getPbr());
        result = result && getDelta()
                .equals(other.getDelta());
        result = result && getCommit()
                .equals(other.getCommit());
        result = result && (getEditChanges()
                == other.getEditChanges());
        // Unknown fields take part, so two messages that differ only in unrecognised data are not
        // equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not computed. A hash that really comes out as 0 is recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number with its value. taskContext contributes
        // only when present, which matches equals.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasTaskContext()) {
            hash = (37 * hash) + TASKCONTEXT_FIELD_NUMBER;
            hash = (53 * hash) + getTaskContext().hashCode();
        }
        hash = (37 * hash) + STUDY_FIELD_NUMBER;
        hash = (53 * hash) + getStudy().hashCode();
        hash = (37 * hash) + FILE_FIELD_NUMBER;
        hash = (53 * hash) + getFile().hashCode();
        hash = (37 * hash) + TARGET_FIELD_NUMBER;
        hash = (53 * hash) + getTarget().hashCode();
        hash = (37 * hash) + PBR_FIELD_NUMBER;
        hash = (53 * hash) + getPbr().hashCode();
        hash = (37 * hash) + DELTA_FIELD_NUMBER;
        hash = (53 * hash) + getDelta().hashCode();
        hash = (37 * hash) + COMMIT_FIELD_NUMBER;
        hash = (53 * hash) + getCommit().hashCode();
        hash = (37 * hash) + EDITCHANGES_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getEditChanges());
        // Unknown fields are folded in last, consistent with equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER, which ends in the stream constructor.
     * Malformed input throws InvalidProtocolBufferException.
     */
    public static ScheduleObjectForwardRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleObjectForwardRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants go through parseWithIOException so an underlying I/O error surfaces as
     * IOException rather than wrapped.
     */
    public static ScheduleObjectForwardRequest parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, then parses exactly that many bytes, allowing several
     * messages in one stream.
     */
    public static ScheduleObjectForwardRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ScheduleObjectForwardRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Input already wrapped in a CodedInputStream is parsed the same way as the InputStream forms.
     */
    public static ScheduleObjectForwardRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleObjectForwardRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // The default instance takes the cheap branch of toBuilder, so this is an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ScheduleObjectForwardRequest prototype) {
        // Only the prototype's non-default fields are copied, under the rules in
        // Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default would copy nothing, so an empty Builder is returned directly.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is notified when a nested builder changes this one.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code erad.intracom.rpc.ScheduleObjectForwardRequest}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.ScheduleObjectForwardRequest)
            ScheduleObjectForwardRequestOrBuilder {
        /**
         * Accumulates field values before they are copied into an immutable message by
         * buildPartial. Nested-message editing goes through a lazily created field builder.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ScheduleObjectForwardRequest.class, Builder.class);
        }

        // Construct using com.calretro.pacs.intracom.generated.ScheduleObjectForwardRequest.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Dropping taskContextBuilder_ detaches any ScriptContext.Builder handed out earlier,
            // so later edits through it no longer reach this builder.
            super.clear();
            if (taskContextBuilder_ == null) {
                taskContext_ = null;
            } else {
                taskContext_ = null;
                taskContextBuilder_ = null;
            }
            study_ = "";

            file_ = "";

            target_ = "";

            pbr_ = "";

            delta_ = "";

            commit_ = "";

            editChanges_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleObjectForwardRequest_descriptor;
        }

        @Override
        public ScheduleObjectForwardRequest getDefaultInstanceForType() {
            return ScheduleObjectForwardRequest.getDefaultInstance();
        }

        @Override
        public ScheduleObjectForwardRequest build() {
            // isInitialized on the result is always true here, so build behaves like buildPartial
            // for this type.
            ScheduleObjectForwardRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ScheduleObjectForwardRequest buildPartial() {
            // String fields are shared by reference in whichever form they hold. The nested value
            // is taken from the field builder when one exists, since taskContext_ is null then.
            ScheduleObjectForwardRequest result = new ScheduleObjectForwardRequest(this);
            if (taskContextBuilder_ == null) {
                result.taskContext_ = taskContext_;
            } else {
                result.taskContext_ = taskContextBuilder_.build();
            }
            result.study_ = study_;
            result.file_ = file_;
            result.target_ = target_;
            result.pbr_ = pbr_;
            result.delta_ = delta_;
            result.commit_ = commit_;
            result.editChanges_ = editChanges_;
            // Tells the base class the builder was built, which affects later change notifications
            // to a parent.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // Shallow copy from the base class, cast back to this Builder type.
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // The reflective mutators below only narrow the return type to this Builder.
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Routes same-typed messages to the typed merge; any other message goes through the
            // base class's reflective merge.
            if (other instanceof ScheduleObjectForwardRequest) {
                return mergeFrom((ScheduleObjectForwardRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ScheduleObjectForwardRequest other) {
            // Identity check: merging the empty default changes nothing and fires no change event.
            if (other == ScheduleObjectForwardRequest.getDefaultInstance()) {
                return this;
            }
            // The nested message is merged field by field, not replaced.
            if (other.hasTaskContext()) {
                mergeTaskContext(other.getTaskContext());
            }
            // Only non-empty strings overwrite. For example, if this builder holds study "a" and
            // other has study "", study stays "a"; an empty string can never clear a value through
            // merge.
            if (!other.getStudy()
                    .isEmpty()) {
                // Copies the raw object (String or ByteString) so no re-encoding happens.
                study_ = other.study_;
                onChanged();
            }
            if (!other.getFile()
                    .isEmpty()) {
                file_ = other.file_;
                onChanged();
            }
            if (!other.getTarget()
                    .isEmpty()) {
                target_ = other.target_;
                onChanged();
            }
            if (!other.getPbr()
                    .isEmpty()) {
                pbr_ = other.pbr_;
                onChanged();
            }
            if (!other.getDelta()
                    .isEmpty()) {
                delta_ = other.delta_;
                onChanged();
            }
            if (!other.getCommit()
                    .isEmpty()) {
                commit_ = other.commit_;
                onChanged();
            }
            // Only true is copied, so merging never turns a true into false.
            if (other.getEditChanges() != false) {
                setEditChanges(other.getEditChanges());
            }
            // Unknown fields are merged as well, then a change event is fired.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Mirrors the message: there are no required fields to check.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ScheduleObjectForwardRequest parsedMessage = null;
            try {
                // On failure, the catch takes the partial message and the finally merges it before
                // the exception leaves. The builder therefore keeps the fields read before the
                // error.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ScheduleObjectForwardRequest) e.getUnfinishedMessage();
                // Re-throws the underlying IOException when the parse failure wrapped one;
                // otherwise the protocol exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Exactly one of taskContext_ and taskContextBuilder_ is authoritative. Once the field
         * builder exists, taskContext_ is set to null and every read goes through the builder.
         */
        private ScriptContext taskContext_ = null;
        private SingleFieldBuilderV3<
                ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder> taskContextBuilder_;

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public boolean hasTaskContext() {
            // Counts as set when either form is non-null; a created field builder alone makes the
            // field present.
            return taskContextBuilder_ != null || taskContext_ != null;
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public ScriptContext getTaskContext() {
            // Never null; falls back to the ScriptContext default instance.
            if (taskContextBuilder_ == null) {
                return taskContext_ == null ? ScriptContext.getDefaultInstance() : taskContext_;
            } else {
                return taskContextBuilder_.getMessage();
            }
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public Builder setTaskContext(ScriptContext value) {
            // The explicit null check applies only on the plain path; with a field builder, the
            // value goes through setMessage.
            if (taskContextBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                taskContext_ = value;
                onChanged();
            } else {
                taskContextBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public Builder setTaskContext(
                ScriptContext.Builder builderForValue) {
            if (taskContextBuilder_ == null) {
                // Snapshots the given builder with build(), so later changes to builderForValue
                // are not seen here.
                taskContext_ = builderForValue.build();
                onChanged();
            } else {
                taskContextBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public Builder mergeTaskContext(ScriptContext value) {
            // An existing value is merged with value, whose set fields win. An absent value is
            // simply taken as is.
            if (taskContextBuilder_ == null) {
                if (taskContext_ != null) {
                    taskContext_ =
                            ScriptContext.newBuilder(taskContext_).mergeFrom(value).buildPartial();
                } else {
                    taskContext_ = value;
                }
                onChanged();
            } else {
                taskContextBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public Builder clearTaskContext() {
            // Like clear, discarding the field builder detaches any ScriptContext.Builder handed
            // out before.
            if (taskContextBuilder_ == null) {
                taskContext_ = null;
                onChanged();
            } else {
                taskContext_ = null;
                taskContextBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        public ScriptContext.Builder getTaskContextBuilder() {

            // Creates the field builder if needed; edits through the returned
            // ScriptContext.Builder then flow into this builder.
            onChanged();
            return getTaskContextFieldBuilder().getBuilder();
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        @Override
        public ScriptContextOrBuilder getTaskContextOrBuilder() {
            if (taskContextBuilder_ != null) {
                return taskContextBuilder_.getMessageOrBuilder();
            } else {
                return taskContext_ == null ?
                        ScriptContext.getDefaultInstance() : taskContext_;
            }
        }

        /**
         * <code>.erad.intracom.rpc.ScriptContext taskContext = 1;</code>
         */
        private SingleFieldBuilderV3<
                ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder>
        getTaskContextFieldBuilder() {
            // Seeded from the current value, with this builder as parent for change notifications.
            if (taskContextBuilder_ == null) {
                taskContextBuilder_ = new SingleFieldBuilderV3<
                        ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder>(
                        getTaskContext(),
                        getParentForChildren(),
                        isClean());
                // Cleared so the field builder is the single source of the value from now on.
                taskContext_ = null;
            }
            return taskContextBuilder_;
        }

        /**
         * String or ByteString, converted lazily as in the message class; unlike there, this field
         * is not volatile.
         */
        private Object study_ = "";

        /**
         * <code>string study = 2;</code>
         */
        public String getStudy() {
            // Decodes a ByteString set through setStudyBytes once, then caches it as a String.
            Object ref = study_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                study_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string study = 2;</code>
         */
        public ByteString
        getStudyBytes() {
            // Encodes once and caches the ByteString.
            Object ref = study_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                study_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string study = 2;</code>
         */
        public Builder setStudy(
                String value) {
            // Null is rejected; an empty string is accepted and means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            study_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string study = 2;</code>
         */
        public Builder clearStudy() {

            // Resets to the default instance's value, the empty string.
            study_ = getDefaultInstance().getStudy();
            onChanged();
            return this;
        }

        /**
         * <code>string study = 2;</code>
         */
        public Builder setStudyBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before storing them, so getStudy can always
            // decode them.
            checkByteStringIsUtf8(value);

            study_ = value;
            onChanged();
            return this;
        }

        /**
         * Same double form and rules as study_ in this builder.
         */
        private Object file_ = "";

        /**
         * <code>string file = 3;</code>
         */
        public String getFile() {
            // Decodes and caches as getStudy does.
            Object ref = file_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                file_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string file = 3;</code>
         */
        public ByteString
        getFileBytes() {
            // Encodes and caches as getStudyBytes does.
            Object ref = file_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                file_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string file = 3;</code>
         */
        public Builder setFile(
                String value) {
            // Null is rejected; empty means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            file_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string file = 3;</code>
         */
        public Builder clearFile() {

            // Resets to the empty default.
            file_ = getDefaultInstance().getFile();
            onChanged();
            return this;
        }

        /**
         * <code>string file = 3;</code>
         */
        public Builder setFileBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is validated before storing.
            checkByteStringIsUtf8(value);

            file_ = value;
            onChanged();
            return this;
        }

        /**
         * Same double form and rules as study_ in this builder.
         */
        private Object target_ = "";

        /**
         * <code>string target = 4;</code>
         */
        public String getTarget() {
            // Decodes and caches as getStudy does.
            Object ref = target_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                target_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string target = 4;</code>
         */
        public ByteString
        getTargetBytes() {
            // Encodes and caches as getStudyBytes does.
            Object ref = target_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                target_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string target = 4;</code>
         */
        public Builder setTarget(
                String value) {
            // Null is rejected; empty means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            target_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string target = 4;</code>
         */
        public Builder clearTarget() {

            // Resets to the empty default.
            target_ = getDefaultInstance().getTarget();
            onChanged();
            return this;
        }

        /**
         * <code>string target = 4;</code>
         */
        public Builder setTargetBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is validated before storing.
            checkByteStringIsUtf8(value);

            target_ = value;
            onChanged();
            return this;
        }

        /**
         * Same double form and rules as study_ in this builder.
         */
        private Object pbr_ = "";

        /**
         * <code>string pbr = 5;</code>
         */
        public String getPbr() {
            // Decodes and caches as getStudy does.
            Object ref = pbr_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                pbr_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string pbr = 5;</code>
         */
        public ByteString
        getPbrBytes() {
            // Encodes and caches as getStudyBytes does.
            Object ref = pbr_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                pbr_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string pbr = 5;</code>
         */
        public Builder setPbr(
                String value) {
            // Null is rejected; empty means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            pbr_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string pbr = 5;</code>
         */
        public Builder clearPbr() {

            // Resets to the empty default.
            pbr_ = getDefaultInstance().getPbr();
            onChanged();
            return this;
        }

        /**
         * <code>string pbr = 5;</code>
         */
        public Builder setPbrBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is validated before storing.
            checkByteStringIsUtf8(value);

            pbr_ = value;
            onChanged();
            return this;
        }

        /**
         * Same double form and rules as study_ in this builder.
         */
        private Object delta_ = "";

        /**
         * <code>string delta = 6;</code>
         */
        public String getDelta() {
            // Decodes and caches as getStudy does.
            Object ref = delta_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                delta_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string delta = 6;</code>
         */
        public ByteString
        getDeltaBytes() {
            // Encodes and caches as getStudyBytes does.
            Object ref = delta_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                delta_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string delta = 6;</code>
         */
        public Builder setDelta(
                String value) {
            // Null is rejected; empty means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            delta_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string delta = 6;</code>
         */
        public Builder clearDelta() {

            // Resets to the empty default.
            delta_ = getDefaultInstance().getDelta();
            onChanged();
            return this;
        }

        /**
         * <code>string delta = 6;</code>
         */
        public Builder setDeltaBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is validated before storing.
            checkByteStringIsUtf8(value);

            delta_ = value;
            onChanged();
            return this;
        }

        /**
         * Same double form and rules as study_ in this builder.
         */
        private Object commit_ = "";

        /**
         * <code>string commit = 7;</code>
         */
        public String getCommit() {
            // Decodes and caches as getStudy does.
            Object ref = commit_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                commit_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string commit = 7;</code>
         */
        public ByteString
        getCommitBytes() {
            // Encodes and caches as getStudyBytes does.
            Object ref = commit_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                commit_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string commit = 7;</code>
         */
        public Builder setCommit(
                String value) {
            // Null is rejected; empty means the field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            commit_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string commit = 7;</code>
         */
        public Builder clearCommit() {

            // Resets to the empty default.
            commit_ = getDefaultInstance().getCommit();
            onChanged();
            return this;
        }

        /**
         * <code>string commit = 7;</code>
         */
        public Builder setCommitBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is validated before storing.
            checkByteStringIsUtf8(value);

            commit_ = value;
            onChanged();
            return this;
        }

        /**
         * A Java field default, so false until set.
         */
        private boolean editChanges_;

        /**
         * <code>bool editChanges = 8;</code>
         */
        public boolean getEditChanges() {
            return editChanges_;
        }

        /**
         * <code>bool editChanges = 8;</code>
         */
        public Builder setEditChanges(boolean value) {

            // Either value is stored, but only true is ever serialized or copied by merge.
            editChanges_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool editChanges = 8;</code>
         */
        public Builder clearEditChanges() {

            // Resets to false, the value that is not serialized.
            editChanges_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces unknown fields using the proto3 variant of the base-class setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds to the existing unknown fields instead of replacing them.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.ScheduleObjectForwardRequest)
    }

    // @@protoc_insertion_point(class_scope:erad.intracom.rpc.ScheduleObjectForwardRequest)
    private static final ScheduleObjectForwardRequest DEFAULT_INSTANCE;

    static {
        // Built with the no-arg constructor, so every string is empty, editChanges is false and
        // taskContext is unset.
        DEFAULT_INSTANCE = new ScheduleObjectForwardRequest();
    }

    /**
     * Shared empty instance; Builder.mergeFrom and toBuilder test identity against it.
     */
    public static ScheduleObjectForwardRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single parser that every parse entry point uses; parsePartialFrom runs the stream
     * constructor.
     */
    private static final Parser<ScheduleObjectForwardRequest>
            PARSER = new AbstractParser<ScheduleObjectForwardRequest>() {
        @Override
        public ScheduleObjectForwardRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Parse failures propagate from the constructor with the partial message attached.
            return new ScheduleObjectForwardRequest(input, extensionRegistry);
        }
    };

    /**
     * Lets other code, such as a containing message, parse this type without reflection.
     */
    public static Parser<ScheduleObjectForwardRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<ScheduleObjectForwardRequest> getParserForType() {
        // Same parser, returned through the instance method.
        return PARSER;
    }

    @Override
    public ScheduleObjectForwardRequest getDefaultInstanceForType() {
        // Same shared empty instance as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
