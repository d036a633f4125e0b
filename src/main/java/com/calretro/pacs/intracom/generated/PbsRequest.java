/*
 * Defines a read-only protocol-buffers request message and its mutable Builder. The message holds
 * one nested ICSession (field 1) and five UTF-8 string fields (fields 2 to 6). Data enters either
 * through the Builder's setters and merges, or through PARSER, which feeds wire bytes into
 * Builder.mergeFrom and then calls buildPartial to copy the set fields into a new message. Each
 * string is stored as either a String or a ByteString, and a getter converts it in whichever
 * direction it needs, caching the result in the same field. Serialized size and hash code are
 * memoized on the message, which is correct only because a built message's values never change
 * afterwards.
 */
package com.calretro.pacs.intracom.generated;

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
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code erad.intracom.rpc.PbsRequest}
 */
public final class PbsRequest extends GeneratedMessage implements PbsRequestOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs when the class loads. The protobuf runtime checks that it can serve code targeting
        // public runtime version 4.28.1 and throws if it cannot, so an incompatible protobuf jar
        // fails at class load rather than in the middle of a call.
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4, /* minor= */ 28, /* patch= */ 1, /* suffix= */ "", PbsRequest.class.getName());
    }

    // Use PbsRequest.newBuilder() to construct.
    private PbsRequest(GeneratedMessage.Builder<?> builder) {
        // Called only from Builder.buildPartial. The superclass takes the builder's unknown
        // fields. The field values are copied in afterwards by buildPartial0, so until then they
        // keep their initializers.
        super(builder);
    }

    /**
     * Used to create DEFAULT_INSTANCE. Every string starts empty and session_ stays null, which
     * the getters report as the default ICSession instead of null.
     */
    private PbsRequest() {
        openingContextId_ = "";
        oper_ = "";
        studyuid_ = "";
        format_ = "";
        updateViewSessionId_ = "";
    }

    /**
     * Returns the descriptor kept in a static field of IntracomRPC. hashCode mixes this
     * descriptor's hash into every PbsRequest hash.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return IntracomRPC.internal_static_erad_intracom_rpc_PbsRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // On first use, binds the descriptor's reflective accessors to this class and its Builder.
        // Later calls reuse the already initialized table.
        return IntracomRPC.internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(PbsRequest.class, Builder.class);
    }

    /**
     * Presence bits of the built message. buildPartial0 carries over only bit 0x01 (session),
     * because on the message each proto3 string is judged present by being non-empty.
     */
    private int bitField0_;
    public static final int SESSION_FIELD_NUMBER = 1;
    /**
     * Null means no session was set. The getters below substitute the shared default ICSession, so
     * callers never see null.
     */
    private ICSession session_;

    /**
     * <pre>
     * session
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICSession session = 1;</code>
     *
     * @return Whether the session field is set.
     */
    @Override
    public boolean hasSession() {
        // True only if bit 0x01 was set in the builder at build time. A session explicitly set to
        // the default instance still counts as present and is still serialized.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <pre>
     * session
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICSession session = 1;</code>
     *
     * @return The session.
     */
    @Override
    public ICSession getSession() {
        // When the session is absent, returns the shared default instance rather than null. Use
        // hasSession to tell "absent" from "present but empty".
        return session_ == null ? ICSession.getDefaultInstance() : session_;
    }

    /**
     * <pre>
     * session
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICSession session = 1;</code>
     */
    @Override
    public ICSessionOrBuilder getSessionOrBuilder() {
        // Same fallback as getSession. A built message has no sub-builder, so the value returned
        // is always a plain message.
        return session_ == null ? ICSession.getDefaultInstance() : session_;
    }

    public static final int OPENINGCONTEXTID_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile Object openingContextId_ = "";

    /**
     * <code>string openingContextId = 2;</code>
     *
     * @return The openingContextId.
     */
    @Override
    public String getOpeningContextId() {
        // After parsing, or after a Bytes getter, the field can hold bytes. The first String read
        // decodes them and stores the String back, so later reads skip decoding.
        Object ref = openingContextId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            openingContextId_ = s;
            return s;
        }
    }

    /**
     * <code>string openingContextId = 2;</code>
     *
     * @return The bytes for openingContextId.
     */
    @Override
    public ByteString getOpeningContextIdBytes() {
        // Does the reverse of the getter: it encodes a String once and caches the ByteString.
        // After this call, the String getter decodes once more and swaps the value back.
        Object ref = openingContextId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            openingContextId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int OPER_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object oper_ = "";

    /**
     * <code>string oper = 3;</code>
     *
     * @return The oper.
     */
    @Override
    public String getOper() {
        // Same lazy decode-and-cache as getOpeningContextId. An unset oper reads as the empty
        // string, never null.
        Object ref = oper_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            oper_ = s;
            return s;
        }
    }

    /**
     * <code>string oper = 3;</code>
     *
     * @return The bytes for oper.
     */
    @Override
    public ByteString getOperBytes() {
        // Encodes and caches oper as bytes, replacing the cached String until the next String
        // read.
        Object ref = oper_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            oper_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int STUDYUID_FIELD_NUMBER = 4;
    @SuppressWarnings("serial")
    private volatile Object studyuid_ = "";

    /**
     * <code>string studyuid = 4;</code>
     *
     * @return The studyuid.
     */
    @Override
    public String getStudyuid() {
        // Same caching as the other string getters, applied to studyuid (field 4).
        Object ref = studyuid_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            studyuid_ = s;
            return s;
        }
    }

    /**
     * <code>string studyuid = 4;</code>
     *
     * @return The bytes for studyuid.
     */
    @Override
    public ByteString getStudyuidBytes() {
        // Bytes view of studyuid, encoded from the String once and cached in place.
        Object ref = studyuid_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            studyuid_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int FORMAT_FIELD_NUMBER = 5;
    @SuppressWarnings("serial")
    private volatile Object format_ = "";

    /**
     * <code>string format = 5;</code>
     *
     * @return The format.
     */
    @Override
    public String getFormat() {
        // Decodes and caches format (field 5) on first String access.
        Object ref = format_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            format_ = s;
            return s;
        }
    }

    /**
     * <code>string format = 5;</code>
     *
     * @return The bytes for format.
     */
    @Override
    public ByteString getFormatBytes() {
        // Bytes view of format, cached in place like the other Bytes getters.
        Object ref = format_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            format_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int UPDATEVIEWSESSIONID_FIELD_NUMBER = 6;
    @SuppressWarnings("serial")
    private volatile Object updateViewSessionId_ = "";

    /**
     * <code>string updateViewSessionId = 6;</code>
     *
     * @return The updateViewSessionId.
     */
    @Override
    public String getUpdateViewSessionId() {
        // Decodes and caches updateViewSessionId (field 6) on first String access.
        Object ref = updateViewSessionId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            updateViewSessionId_ = s;
            return s;
        }
    }

    /**
     * <code>string updateViewSessionId = 6;</code>
     *
     * @return The bytes for updateViewSessionId.
     */
    @Override
    public ByteString getUpdateViewSessionIdBytes() {
        // Bytes view of updateViewSessionId, cached in place.
        Object ref = updateViewSessionId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            updateViewSessionId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Memoized result of isInitialized: -1 means not yet checked, 1 means initialized and 0 means
     * not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // Reads the memo into a local variable so the checks below use one consistent value.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields and checks none, so the first call stores 1 and
        // returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order. The session is written whenever its presence
        // bit is set, even when it equals the default session.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(1, getSession());
        }
        // A proto3 string is written only when non-empty, so an empty string and an unset field
        // produce identical bytes.
        if (!GeneratedMessage.isStringEmpty(openingContextId_)) {
            GeneratedMessage.writeString(output, 2, openingContextId_);
        }
        if (!GeneratedMessage.isStringEmpty(oper_)) {
            GeneratedMessage.writeString(output, 3, oper_);
        }
        if (!GeneratedMessage.isStringEmpty(studyuid_)) {
            GeneratedMessage.writeString(output, 4, studyuid_);
        }
        if (!GeneratedMessage.isStringEmpty(format_)) {
            GeneratedMessage.writeString(output, 5, format_);
        }
        if (!GeneratedMessage.isStringEmpty(updateViewSessionId_)) {
            GeneratedMessage.writeString(output, 6, updateViewSessionId_);
        }
        // Unknown fields kept from parsing are written last, so data this class does not know
        // survives a parse-and-write round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1. Once computed, the size is reused without walking the fields
        // again.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            // The session term is its tag byte, a length varint and the nested message's own
            // serialized size.
            size += CodedOutputStream.computeMessageSize(1, getSession());
        }
        if (!GeneratedMessage.isStringEmpty(openingContextId_)) {
            size += GeneratedMessage.computeStringSize(2, openingContextId_);
        }
        if (!GeneratedMessage.isStringEmpty(oper_)) {
            // Each string term is tag bytes plus a length varint plus the UTF-8 bytes. For
            // example, oper = "ab" adds 1 + 1 + 2 = 4 bytes, and an empty oper adds nothing.
            size += GeneratedMessage.computeStringSize(3, oper_);
        }
        if (!GeneratedMessage.isStringEmpty(studyuid_)) {
            size += GeneratedMessage.computeStringSize(4, studyuid_);
        }
        if (!GeneratedMessage.isStringEmpty(format_)) {
            size += GeneratedMessage.computeStringSize(5, format_);
        }
        if (!GeneratedMessage.isStringEmpty(updateViewSessionId_)) {
            size += GeneratedMessage.computeStringSize(6, updateViewSessionId_);
        }
        size += getUnknownFields().getSerializedSize();
        // Cached so that later calls, such as the length prefix of a delimited write followed by
        // writeTo, do not recompute the size.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check comes first, so comparing an instance with itself never walks its
        // fields.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PbsRequest)) {
            // A different message type is handed to the superclass, which compares descriptors and
            // field values generically.
            return super.equals(obj);
        }
        PbsRequest other = (PbsRequest) obj;

        // Presence must match before contents are compared. A request holding a default session
        // does not equal one with no session.
        if (hasSession() != other.hasSession()) return false;
        if (hasSession()) {
            if (!getSession().equals(other.getSession())) return false;
        }
        // Strings compare by decoded text, so one side holding bytes and the other a String still
        // match. As a side effect, the getters may cache the decoded String on both messages.
        if (!getOpeningContextId().equals(other.getOpeningContextId())) return false;
        if (!getOper().equals(other.getOper())) return false;
        if (!getStudyuid().equals(other.getStudyuid())) return false;
        if (!getFormat().equals(other.getFormat())) return false;
        if (!getUpdateViewSessionId().equals(other.getUpdateViewSessionId())) return false;
        // Unknown fields take part, so two requests that differ only in unrecognised data are not
        // equal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means the hash is not yet computed. A hash that happens to come out as 0 is recomputed
        // on every call, but the result stays the same.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from seed 41 and mixes in the descriptor hash. For each field it mixes the field
        // number times 37 and the value times 53, and ends with 29 times for the unknown fields.
        // The session contributes only when present, while every string contributes even when
        // empty, which matches how equals compares them.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasSession()) {
            hash = (37 * hash) + SESSION_FIELD_NUMBER;
            hash = (53 * hash) + getSession().hashCode();
        }
        hash = (37 * hash) + OPENINGCONTEXTID_FIELD_NUMBER;
        hash = (53 * hash) + getOpeningContextId().hashCode();
        hash = (37 * hash) + OPER_FIELD_NUMBER;
        hash = (53 * hash) + getOper().hashCode();
        hash = (37 * hash) + STUDYUID_FIELD_NUMBER;
        hash = (53 * hash) + getStudyuid().hashCode();
        hash = (37 * hash) + FORMAT_FIELD_NUMBER;
        hash = (53 * hash) + getFormat().hashCode();
        hash = (37 * hash) + UPDATEVIEWSESSIONID_FIELD_NUMBER;
        hash = (53 * hash) + getUpdateViewSessionId().hashCode();
        hash = (29 * hash) + getUnknownFields().hashCode();
        // Stored for reuse, which is valid because the fields hashed above never change on a built
        // message.
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER. It returns a complete message or throws
     * InvalidProtocolBufferException with the partly decoded request attached.
     */
    public static PbsRequest parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * The registry is passed through to mergeFrom, which throws NullPointerException if it is
     * null.
     */
    public static PbsRequest parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Parses from an immutable byte sequence, for example one taken from another message or an RPC
     * payload.
     */
    public static PbsRequest parseFrom(final ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PbsRequest parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The whole array must hold exactly one encoded request. Trailing bytes would be read as
     * further fields.
     */
    public static PbsRequest parseFrom(final byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PbsRequest parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads until the end of the stream, so the stream must contain only this one message.
     * Protobuf errors surface as IOException.
     */
    public static PbsRequest parseFrom(final InputStream input) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    /**
     * Same as the one-argument stream version, with the given extension registry.
     */
    public static PbsRequest parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several requests can share
     * one stream. Returns null when the stream is already at its end.
     */
    public static PbsRequest parseDelimitedFrom(final InputStream input) throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    /**
     * Delimited read with an explicit extension registry, stopping after one length-prefixed
     * message.
     */
    public static PbsRequest parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from the current position of the coded stream up to its limit or end.
     */
    public static PbsRequest parseFrom(final CodedInputStream input) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    /**
     * Coded-stream read with an explicit extension registry.
     */
    public static PbsRequest parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Used by generic code that holds only an instance. It gives the same empty builder as the
        // static newBuilder.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, which toBuilder turns into an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(final PbsRequest prototype) {
        // Copies every set field of the prototype. Empty strings in the prototype are skipped by
        // mergeFrom, and passing the default instance adds nothing.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it. Any other
        // instance is merged field by field into a new builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(final BuilderParent parent) {
        // Creates a builder nested inside a parent builder, so its changes are reported to that
        // parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code erad.intracom.rpc.PbsRequest}
     */
    public static final class Builder extends GeneratedMessage.Builder<Builder> implements PbsRequestOrBuilder {
        public static final Descriptors.Descriptor getDescriptor() {
            return IntracomRPC.internal_static_erad_intracom_rpc_PbsRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // Same accessor table as the message, bound to both classes, so reflective setters on
            // the builder work.
            return IntracomRPC.internal_static_erad_intracom_rpc_PbsRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(PbsRequest.class, PbsRequest.Builder.class);
        }

        // Construct using com.calretro.pacs.intracom.generated.PbsRequest.newBuilder()
        private Builder() {
            // Nothing else needs setting: the field initializers already hold empty strings and no
            // session.
            maybeForceBuilderInitialization();
        }

        private Builder(final BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // When the library's alwaysUseFieldBuilders flag is on, the session sub-builder is
            // created up front instead of on first access.
            if (GeneratedMessage.alwaysUseFieldBuilders) {
                getSessionFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // Resets unknown fields through super, then every presence bit and value. Disposing
            // the session sub-builder detaches it, so edits made through an earlier
            // getSessionBuilder no longer affect this builder.
            super.clear();
            bitField0_ = 0;
            session_ = null;
            if (sessionBuilder_ != null) {
                sessionBuilder_.dispose();
                sessionBuilder_ = null;
            }
            openingContextId_ = "";
            oper_ = "";
            studyuid_ = "";
            format_ = "";
            updateViewSessionId_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return IntracomRPC.internal_static_erad_intracom_rpc_PbsRequest_descriptor;
        }

        @Override
        public PbsRequest getDefaultInstanceForType() {
            // Lets generic code reach the shared empty request from a builder.
            return PbsRequest.getDefaultInstance();
        }

        @Override
        public PbsRequest build() {
            PbsRequest result = buildPartial();
            // PbsRequest.isInitialized returns true for every request, since nothing is required.
            // In practice build therefore differs from buildPartial only by this check.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public PbsRequest buildPartial() {
            // The constructor leaves every field at its initializer (empty strings, no session).
            // Fields whose bits are set are then copied in.
            PbsRequest result = new PbsRequest(this);
            // With no bits set there is nothing to copy, so the result has the same contents as
            // the default instance.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // Marks the builder clean so that its next change notifies a parent builder again.
            onBuilt();
            return result;
        }

        private void buildPartial0(final PbsRequest result) {
            // Only the session bit is carried to the message. String presence on the message is
            // decided by emptiness.
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // When a sub-builder exists it holds the current session, so it is built here.
                // Otherwise the plain session_ value is used.
                result.session_ = sessionBuilder_ == null ? session_ : sessionBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // The String or ByteString reference is shared rather than re-encoded. Both types
                // are immutable, so later builder changes cannot affect the result.
                result.openingContextId_ = openingContextId_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.oper_ = oper_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.studyuid_ = studyuid_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.format_ = format_;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.updateViewSessionId_ = updateViewSessionId_;
            }
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(final Message other) {
            // Dispatches on type: a PbsRequest gets the field-aware merge below, while any other
            // message goes through the superclass's reflective merge.
            if (other instanceof PbsRequest) {
                return mergeFrom((PbsRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(final PbsRequest other) {
            // Merging the shared default instance would change nothing, so it returns early
            // without marking the builder changed.
            if (other == PbsRequest.getDefaultInstance()) return this;
            if (other.hasSession()) {
                // The session merges field by field into any existing session rather than
                // replacing it.
                mergeSession(other.getSession());
            }
            // A non-empty string from other overwrites this builder's value, but an empty one
            // never clears it. For example, this oper = "x" and other oper = "" leaves "x". The
            // stored reference is copied as is, so it may be a ByteString.
            if (!other.getOpeningContextId().isEmpty()) {
                openingContextId_ = other.openingContextId_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            if (!other.getOper().isEmpty()) {
                oper_ = other.oper_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            if (!other.getStudyuid().isEmpty()) {
                studyuid_ = other.studyuid_;
                bitField0_ |= 0x00000008;
                onChanged();
            }
            if (!other.getFormat().isEmpty()) {
                format_ = other.format_;
                bitField0_ |= 0x00000010;
                onChanged();
            }
            if (!other.getUpdateViewSessionId().isEmpty()) {
                updateViewSessionId_ = other.updateViewSessionId_;
                bitField0_ |= 0x00000020;
                onChanged();
            }
            // Unknown fields from other are combined with those already in this builder.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            // A null registry throws before any input is read. Callers without extensions pass an
            // empty registry.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is the field number shifted left three bits, ORed with the wire
                    // type. A tag of 0 means the input has ended.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // 10 = (1 << 3) | 2 is field 1 as length-delimited bytes. They are read
                        // straight into the session sub-builder, which merges with any session
                        // already present, so repeated occurrences combine.
                        case 10: {
                            input.readMessage(getSessionFieldBuilder().getBuilder(), extensionRegistry);
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        // 18 = (2 << 3) | 2 is openingContextId. A later occurrence of the same
                        // tag replaces the earlier value, and bytes that are not valid UTF-8 make
                        // the read throw.
                        case 18: {
                            openingContextId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        // Tags 26, 34, 42 and 50 follow the same rule for fields 3 to 6: (n << 3)
                        // | 2 for n from 3 to 6.
                        case 26: {
                            oper_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34: {
                            studyuid_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 34
                        case 42: {
                            format_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 42
                        case 50: {
                            updateViewSessionId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 50
                        default: {
                            // Unrecognised tags are kept in the unknown-field set. A false result
                            // means an end-group tag closed this message, which also ends the
                            // loop.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // Rethrows the underlying IOException when the protobuf exception only wraps one,
                // so callers see the original I/O error.
                throw e.unwrapIOException();
            } finally {
                // Runs even on failure, so a parent builder learns about fields merged before the
                // error.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Builder presence bits: 0x01 session, 0x02 openingContextId, 0x04 oper, 0x08 studyuid,
         * 0x10 format and 0x20 updateViewSessionId. buildPartial0 reads them to decide which
         * values to copy.
         */
        private int bitField0_;
        private ICSession session_;
        /**
         * Once created, the sub-builder owns the session value and session_ is set to null. Until
         * then, session_ holds the value.
         */
        private SingleFieldBuilder<ICSession, ICSession.Builder, ICSessionOrBuilder> sessionBuilder_;

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         *
         * @return Whether the session field is set.
         */
        public boolean hasSession() {
            // Reflects the bit only, so it becomes true as soon as getSessionBuilder is called,
            // even before anything inside the session is set.
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         *
         * @return The session.
         */
        public ICSession getSession() {
            // Reads from whichever of session_ and the sub-builder currently owns the value.
            if (sessionBuilder_ == null) {
                return session_ == null ? ICSession.getDefaultInstance() : session_;
            } else {
                return sessionBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        public Builder setSession(final ICSession value) {
            // Without a sub-builder, a null value throws here before anything changes. Otherwise
            // the value is handed to the sub-builder.
            if (sessionBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                session_ = value;
            } else {
                sessionBuilder_.setMessage(value);
            }
            // Presence is set even when the value equals the default session, so it will still be
            // written on the wire.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        public Builder setSession(final ICSession.Builder builderForValue) {
            if (sessionBuilder_ == null) {
                // The given builder is built at once, so later changes to it do not reach this
                // request.
                session_ = builderForValue.build();
            } else {
                sessionBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        public Builder mergeSession(final ICSession value) {
            if (sessionBuilder_ == null) {
                // A present, non-default session is merged into through a sub-builder. Otherwise
                // the new value simply replaces session_, since merging into an empty session
                // would give the same result.
                if (((bitField0_ & 0x00000001) != 0) && session_ != null && session_ != ICSession.getDefaultInstance()) {
                    getSessionBuilder().mergeFrom(value);
                } else {
                    session_ = value;
                }
            } else {
                sessionBuilder_.mergeFrom(value);
            }
            if (session_ != null) {
                bitField0_ |= 0x00000001;
                onChanged();
            }
            return this;
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        public Builder clearSession() {
            // Clears presence and drops both the stored value and the sub-builder, so the next
            // getSession returns the default session.
            bitField0_ = (bitField0_ & ~0x00000001);
            session_ = null;
            if (sessionBuilder_ != null) {
                sessionBuilder_.dispose();
                sessionBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        public ICSession.Builder getSessionBuilder() {
            // Asking for the sub-builder marks the session as present right away, so a request
            // built afterwards includes a session even if nothing in it was changed.
            bitField0_ |= 0x00000001;
            onChanged();
            return getSessionFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        @Override
        public ICSessionOrBuilder getSessionOrBuilder() {
            // Returns the sub-builder's live view when one exists, so the caller sees edits still
            // in progress.
            if (sessionBuilder_ != null) {
                return sessionBuilder_.getMessageOrBuilder();
            } else {
                return session_ == null ? ICSession.getDefaultInstance() : session_;
            }
        }

        /**
         * <pre>
         * session
         * </pre>
         *
         * <code>.erad.intracom.rpc.ICSession session = 1;</code>
         */
        private SingleFieldBuilder<ICSession, ICSession.Builder, ICSessionOrBuilder> getSessionFieldBuilder() {
            if (sessionBuilder_ == null) {
                // Seeds the sub-builder with the current session (the default if none) and sets
                // session_ to null, so only one place holds the value. isClean tells the
                // sub-builder whether its changes must be reported upward.
                sessionBuilder_ = new SingleFieldBuilder<>(getSession(), getParentForChildren(), isClean());
                session_ = null;
            }
            return sessionBuilder_;
        }

        /**
         * Holds a String after a String setter or parsing, and a ByteString after a Bytes setter,
         * a Bytes getter, or a merge of a message holding bytes. An empty value is never written
         * when serializing.
         */
        private Object openingContextId_ = "";

        /**
         * <code>string openingContextId = 2;</code>
         *
         * @return The openingContextId.
         */
        public String getOpeningContextId() {
            Object ref = openingContextId_;
            // Decodes bytes once and caches the String. The test is written the other way round
            // from the message getter, but the result is the same.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                openingContextId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string openingContextId = 2;</code>
         *
         * @return The bytes for openingContextId.
         */
        public ByteString getOpeningContextIdBytes() {
            // Encodes once and caches the bytes in place of the String.
            Object ref = openingContextId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                openingContextId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string openingContextId = 2;</code>
         *
         * @param value The openingContextId to set.
         * @return This builder for chaining.
         */
        public Builder setOpeningContextId(final String value) {
            // Null is rejected. To unset the field, use clearOpeningContextId.
            if (value == null) {
                throw new NullPointerException();
            }
            openingContextId_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>string openingContextId = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOpeningContextId() {
            // Resets the value to the default instance's, the empty string, and drops the presence
            // bit so buildPartial0 skips this field.
            openingContextId_ = getDefaultInstance().getOpeningContextId();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * <code>string openingContextId = 2;</code>
         *
         * @param value The bytes for openingContextId to set.
         * @return This builder for chaining.
         */
        public Builder setOpeningContextIdBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws before the field changes if the bytes are not valid UTF-8, keeping the proto3
            // rule for string fields.
            checkByteStringIsUtf8(value);
            openingContextId_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Same String or ByteString storage and presence rules as openingContextId, using bit
         * 0x04.
         */
        private Object oper_ = "";

        /**
         * <code>string oper = 3;</code>
         *
         * @return The oper.
         */
        public String getOper() {
            // Decodes and caches oper on first String access after a Bytes setter or a Bytes
            // getter.
            Object ref = oper_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                oper_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string oper = 3;</code>
         *
         * @return The bytes for oper.
         */
        public ByteString getOperBytes() {
            Object ref = oper_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                oper_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string oper = 3;</code>
         *
         * @param value The oper to set.
         * @return This builder for chaining.
         */
        public Builder setOper(final String value) {
            // Null is rejected. An empty string is accepted but serializes exactly like an unset
            // field.
            if (value == null) {
                throw new NullPointerException();
            }
            oper_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>string oper = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOper() {
            oper_ = getDefaultInstance().getOper();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * <code>string oper = 3;</code>
         *
         * @param value The bytes for oper to set.
         * @return This builder for chaining.
         */
        public Builder setOperBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 check as the other Bytes setters, applied before the value or bit
            // changes.
            checkByteStringIsUtf8(value);
            oper_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Same storage and presence rules as openingContextId, using bit 0x08.
         */
        private Object studyuid_ = "";

        /**
         * <code>string studyuid = 4;</code>
         *
         * @return The studyuid.
         */
        public String getStudyuid() {
            Object ref = studyuid_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                studyuid_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string studyuid = 4;</code>
         *
         * @return The bytes for studyuid.
         */
        public ByteString getStudyuidBytes() {
            Object ref = studyuid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                studyuid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string studyuid = 4;</code>
         *
         * @param value The studyuid to set.
         * @return This builder for chaining.
         */
        public Builder setStudyuid(final String value) {
            // Null is rejected. An empty value still sets bit 0x08, but it copies through as the
            // empty string.
            if (value == null) {
                throw new NullPointerException();
            }
            studyuid_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>string studyuid = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearStudyuid() {
            // Back to the empty default with bit 0x08 cleared.
            studyuid_ = getDefaultInstance().getStudyuid();
            bitField0_ = (bitField0_ & ~0x00000008);
            onChanged();
            return this;
        }

        /**
         * <code>string studyuid = 4;</code>
         *
         * @param value The bytes for studyuid to set.
         * @return This builder for chaining.
         */
        public Builder setStudyuidBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws before studyuid_ or its bit change.
            checkByteStringIsUtf8(value);
            studyuid_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * Same storage and presence rules as openingContextId, using bit 0x10.
         */
        private Object format_ = "";

        /**
         * <code>string format = 5;</code>
         *
         * @return The format.
         */
        public String getFormat() {
            Object ref = format_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                format_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string format = 5;</code>
         *
         * @return The bytes for format.
         */
        public ByteString getFormatBytes() {
            Object ref = format_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                format_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string format = 5;</code>
         *
         * @param value The format to set.
         * @return This builder for chaining.
         */
        public Builder setFormat(final String value) {
            // Null is rejected. The value is stored as given, with no check of its contents.
            if (value == null) {
                throw new NullPointerException();
            }
            format_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <code>string format = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFormat() {
            // Back to the empty default with bit 0x10 cleared.
            format_ = getDefaultInstance().getFormat();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }

        /**
         * <code>string format = 5;</code>
         *
         * @param value The bytes for format to set.
         * @return This builder for chaining.
         */
        public Builder setFormatBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws before format_ or its bit change.
            checkByteStringIsUtf8(value);
            format_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * Same storage and presence rules as openingContextId, using bit 0x20.
         */
        private Object updateViewSessionId_ = "";

        /**
         * <code>string updateViewSessionId = 6;</code>
         *
         * @return The updateViewSessionId.
         */
        public String getUpdateViewSessionId() {
            Object ref = updateViewSessionId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                updateViewSessionId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string updateViewSessionId = 6;</code>
         *
         * @return The bytes for updateViewSessionId.
         */
        public ByteString getUpdateViewSessionIdBytes() {
            Object ref = updateViewSessionId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                updateViewSessionId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string updateViewSessionId = 6;</code>
         *
         * @param value The updateViewSessionId to set.
         * @return This builder for chaining.
         */
        public Builder setUpdateViewSessionId(final String value) {
            // Null is rejected. Sets bit 0x20 so buildPartial0 copies the value.
            if (value == null) {
                throw new NullPointerException();
            }
            updateViewSessionId_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * <code>string updateViewSessionId = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearUpdateViewSessionId() {
            // Back to the empty default with bit 0x20 cleared.
            updateViewSessionId_ = getDefaultInstance().getUpdateViewSessionId();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }

        /**
         * <code>string updateViewSessionId = 6;</code>
         *
         * @param value The bytes for updateViewSessionId to set.
         * @return This builder for chaining.
         */
        public Builder setUpdateViewSessionIdBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws before updateViewSessionId_ or its bit change.
            checkByteStringIsUtf8(value);
            updateViewSessionId_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

    }

    // @@protoc_insertion_point(class_scope:erad.intracom.rpc.PbsRequest)
    private static final PbsRequest DEFAULT_INSTANCE;

    static {
        // Built with the no-argument constructor, so it has no session and every string is empty.
        // newBuilder starts from it, so it must exist before any builder is requested.
        DEFAULT_INSTANCE = new PbsRequest();
    }

    public static PbsRequest getDefaultInstance() {
        // One shared instance. mergeFrom and toBuilder recognise it by identity, not by content.
        return DEFAULT_INSTANCE;
    }

    /**
     * Decodes by merging the input into a fresh builder and then calling buildPartial, without the
     * initialization check that build performs.
     */
    private static final Parser<PbsRequest> PARSER = new AbstractParser<>() {
        @Override
        public PbsRequest parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure, the fields read so far are built and attached to the exception, so
                // callers can inspect the partial request.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // An initialization failure is turned into the same exception type, again with the
                // partial message attached.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O error is wrapped into InvalidProtocolBufferException, carrying the
                // partial message as well.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial is used here because PbsRequest has no required fields to check.
            return builder.buildPartial();
        }
    };

    /**
     * Static access to the same parser that every parseFrom overload uses.
     */
    public static Parser<PbsRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<PbsRequest> getParserForType() {
        // Instance access to the shared parser, for generic code that holds only a message.
        return PARSER;
    }

    @Override
    public PbsRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
