/*
 * Holds a request carrying two text values, jobid and subjobid, as an immutable protocol buffer
 * message, with a nested Builder for assembling one and a static parser for reading one from
 * bytes. Instances are made by filling a Builder, by parsing (the parser feeds a fresh Builder,
 * then calls buildPartial) or by taking the shared default instance. Each string field holds
 * either a String or a UTF-8 ByteString and switches form on first access in the other form.
 * Serialization omits empty fields, and serialized size and hash code are computed once and
 * cached.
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
 * Protobuf type {@code erad.intracom.rpc.DeleteSubJobRequest}
 */
public final class DeleteSubJobRequest extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:erad.intracom.rpc.DeleteSubJobRequest)
        DeleteSubJobRequestOrBuilder {
private static final long serialVersionUID = 0L;
    static {
        // Runs once at class load and makes the protobuf runtime check that it supports the
        // version numbers written here before the class is used.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 28,
                /* patch= */ 1,
                /* suffix= */ "",
                DeleteSubJobRequest.class.getName());
    }
    // Use DeleteSubJobRequest.newBuilder() to construct.
    private DeleteSubJobRequest(GeneratedMessage.Builder<?> builder) {
        super(builder);
    }
    /**
     * Used only for DEFAULT_INSTANCE, so both fields hold the empty string, which is also what an
     * unset field reads as.
     */
    private DeleteSubJobRequest() {
        jobid_ = "";
        subjobid_ = "";
    }

    /**
     * Descriptor and accessor table both come from the IntracomRPC holder class, which supplies
     * this message's schema for reflection-based access.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return IntracomRPC.internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds reflective accessors to this class and its Builder on
     * first use.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return IntracomRPC.internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DeleteSubJobRequest.class, Builder.class);
    }

    /**
     * Field numbers are the wire identifiers and also feed hashCode, so changing one breaks
     * compatibility with existing encoded data.
     */
    public static final int JOBID_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile Object jobid_ = "";
    /**
     * <code>string jobid = 1;</code>
     * @return The jobid.
     */
    @Override
    public String getJobid() {
        // The field may hold a String or a ByteString, depending on how it was last set or read.
        Object ref = jobid_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            // Stores the decoded String back so later calls skip UTF-8 decoding; the field is
            // volatile so other threads see the replaced reference.
            jobid_ = s;
            return s;
        }
    }
    /**
     * <code>string jobid = 1;</code>
     * @return The bytes for jobid.
     */
    @Override
    public ByteString
    getJobidBytes() {
        // Mirror of getJobid: encodes a String to UTF-8 once and caches the ByteString in the same
        // field.
        Object ref = jobid_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            jobid_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int SUBJOBID_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile Object subjobid_ = "";
    /**
     * <code>string subjobid = 2;</code>
     * @return The subjobid.
     */
    @Override
    public String getSubjobid() {
        // Same lazy String/ByteString caching as getJobid, for field 2.
        Object ref = subjobid_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            subjobid_ = s;
            return s;
        }
    }
    /**
     * <code>string subjobid = 2;</code>
     * @return The bytes for subjobid.
     */
    @Override
    public ByteString
    getSubjobidBytes() {
        Object ref = subjobid_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            subjobid_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields, so the first check stores 1 and every call returns
        // true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
        // Empty strings are skipped, so an empty field and an unset field encode identically as
        // nothing.
        if (!GeneratedMessage.isStringEmpty(jobid_)) {
            GeneratedMessage.writeString(output, 1, jobid_);
        }
        if (!GeneratedMessage.isStringEmpty(subjobid_)) {
            GeneratedMessage.writeString(output, 2, subjobid_);
        }
        // Fields not recognised during parsing are written back out after the known fields, so
        // they survive a parse and reserialize.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed; it can be cached because the message is
        // immutable.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // computeStringSize counts tag, length prefix and bytes: jobid "ab" costs 1 tag byte, 1
        // length byte and 2 data bytes, giving 4.
        if (!GeneratedMessage.isStringEmpty(jobid_)) {
            size += GeneratedMessage.computeStringSize(1, jobid_);
        }
        if (!GeneratedMessage.isStringEmpty(subjobid_)) {
            size += GeneratedMessage.computeStringSize(2, subjobid_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any other type goes to the superclass comparison instead of returning false directly.
        if (!(obj instanceof DeleteSubJobRequest)) {
            return super.equals(obj);
        }
        DeleteSubJobRequest other = (DeleteSubJobRequest) obj;

        // Compares decoded strings, so a field held as ByteString in one message and as String in
        // the other still compares equal.
        if (!getJobid()
                .equals(other.getJobid())) return false;
        if (!getSubjobid()
                .equals(other.getSubjobid())) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; a real hash that happens to be zero is just
        // recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor and each field number before its value, with different
        // multipliers per step, so equal strings in different fields or message types tend to hash
        // differently.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + JOBID_FIELD_NUMBER;
        hash = (53 * hash) + getJobid().hashCode();
        hash = (37 * hash) + SUBJOBID_FIELD_NUMBER;
        hash = (53 * hash) + getSubjobid().hashCode();
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload hands its input to PARSER; the InputStream and CodedInputStream
     * forms go through parseWithIOException so stream failures surface as IOException.
     */
    public static DeleteSubJobRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteSubJobRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteSubJobRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteSubJobRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteSubJobRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteSubJobRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteSubJobRequest parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static DeleteSubJobRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then only that many bytes, allowing several messages
     * to be read one after another from one stream.
     */
    public static DeleteSubJobRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static DeleteSubJobRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DeleteSubJobRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static DeleteSubJobRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Starting from the default instance yields an empty Builder without copying anything.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DeleteSubJobRequest prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so a plain Builder skips the merge.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in another builder, so changes here notify the parent.
     */
    @Override
    protected Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code erad.intracom.rpc.DeleteSubJobRequest}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.DeleteSubJobRequest)
            DeleteSubJobRequestOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return IntracomRPC.internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return IntracomRPC.internal_static_erad_intracom_rpc_DeleteSubJobRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DeleteSubJobRequest.class, Builder.class);
        }

        // Construct using com.calretro.pacs.intracom.generated.DeleteSubJobRequest.newBuilder()
        private Builder() {

        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);
        }

        @Override
        public Builder clear() {
            // Resets both fields to empty and clears the presence bits, so buildPartial copies
            // neither field afterwards.
            super.clear();
            bitField0_ = 0;
            jobid_ = "";
            subjobid_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return IntracomRPC.internal_static_erad_intracom_rpc_DeleteSubJobRequest_descriptor;
        }

        @Override
        public DeleteSubJobRequest getDefaultInstanceForType() {
            return DeleteSubJobRequest.getDefaultInstance();
        }

        @Override
        public DeleteSubJobRequest build() {
            // isInitialized always ends true for this type, so the exception branch is not reached
            // by anything shown here.
            DeleteSubJobRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public DeleteSubJobRequest buildPartial() {
            // The new message starts with both fields empty; buildPartial0 then copies only the
            // fields whose bit is set, and skipping it when no bit is set saves work.
            DeleteSubJobRequest result = new DeleteSubJobRequest(this);
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Bit 0x1 tracks jobid and bit 0x2 tracks subjobid; the stored object is copied as is,
         * whether String or ByteString.
         */
        private void buildPartial0(DeleteSubJobRequest result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.jobid_ = jobid_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.subjobid_ = subjobid_;
            }
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge; any other Message goes to the
            // reflective superclass merge.
            if (other instanceof DeleteSubJobRequest) {
                return mergeFrom((DeleteSubJobRequest)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(DeleteSubJobRequest other) {
            // Merging the default instance changes nothing, so it returns early.
            if (other == DeleteSubJobRequest.getDefaultInstance()) return this;
            if (!other.getJobid().isEmpty()) {
                // Only non-empty values overwrite, so merging a message with an empty jobid leaves
                // this builder's jobid unchanged.
                jobid_ = other.jobid_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            if (!other.getSubjobid().isEmpty()) {
                subjobid_ = other.subjobid_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            // Unknown fields of the other message are combined with this builder's rather than
            // replacing them.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front even though this message has no extension
            // fields.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag packs field number and wire type as number times 8 plus type; 0
                    // means end of input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (1*8+2), a length-delimited value;
                        // readStringRequireUtf8 rejects invalid UTF-8 with an exception.
                        case 10: {
                            jobid_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        // Tag 18 is field 2 with wire type 2 (2*8+2); a repeated occurrence
                        // overwrites the earlier value.
                        case 18: {
                            subjobid_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        default: {
                            // Unrecognised tags are kept as unknown fields; a false return signals
                            // an end-group tag, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // An exception that wraps an IOException is rethrown as that IOException.
                throw e.unwrapIOException();
            } finally {
                // Runs on failure as well, so fields read before an error stay in the builder and
                // the parser can return them as the unfinished message.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Presence bits for the builder's fields; only set bits are copied into a built message.
         */
        private int bitField0_;

        /**
         * Builder-side copy of field 1, with the same String/ByteString switching as the message
         * but not volatile.
         */
        private Object jobid_ = "";
        /**
         * <code>string jobid = 1;</code>
         * @return The jobid.
         */
        public String getJobid() {
            Object ref = jobid_;
            // Same caching as the message getter with the branches swapped: a ByteString is
            // decoded once and replaced by the String.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                jobid_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string jobid = 1;</code>
         * @return The bytes for jobid.
         */
        public ByteString
        getJobidBytes() {
            Object ref = jobid_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                jobid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string jobid = 1;</code>
         * @param value The jobid to set.
         * @return This builder for chaining.
         */
        public Builder setJobid(
                String value) {
            // Null is refused; use clearJobid to return the field to empty.
            if (value == null) { throw new NullPointerException(); }
            jobid_ = value;
            bitField0_ |= 0x00000001;
            onChanged(); return this;
        }
        /**
         * <code>string jobid = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearJobid() {
            // Resets to the default instance's value, the empty string, and clears the bit so
            // buildPartial does not copy it.
            jobid_ = getDefaultInstance().getJobid();
            bitField0_ &= ~0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>string jobid = 1;</code>
         * @param value The bytes for jobid to set.
         * @return This builder for chaining.
         */
        public Builder setJobidBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Invalid UTF-8 bytes are rejected here, so serialization never has to handle them.
            checkByteStringIsUtf8(value);
            jobid_ = value;
            bitField0_ |= 0x00000001;
            onChanged(); return this;
        }

        /**
         * Builder-side copy of field 2; getters, setters and clear follow the same rules as jobid,
         * using bit 0x2.
         */
        private Object subjobid_ = "";
        /**
         * <code>string subjobid = 2;</code>
         * @return The subjobid.
         */
        public String getSubjobid() {
            Object ref = subjobid_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                subjobid_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string subjobid = 2;</code>
         * @return The bytes for subjobid.
         */
        public ByteString
        getSubjobidBytes() {
            Object ref = subjobid_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                subjobid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string subjobid = 2;</code>
         * @param value The subjobid to set.
         * @return This builder for chaining.
         */
        public Builder setSubjobid(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            subjobid_ = value;
            bitField0_ |= 0x00000002;
            onChanged(); return this;
        }
        /**
         * <code>string subjobid = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearSubjobid() {
            subjobid_ = getDefaultInstance().getSubjobid();
            bitField0_ &= ~0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>string subjobid = 2;</code>
         * @param value The bytes for subjobid to set.
         * @return This builder for chaining.
         */
        public Builder setSubjobidBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            checkByteStringIsUtf8(value);
            subjobid_ = value;
            bitField0_ |= 0x00000002;
            onChanged(); return this;
        }

        // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.DeleteSubJobRequest)
    }

    // @@protoc_insertion_point(class_scope:erad.intracom.rpc.DeleteSubJobRequest)
    private static final DeleteSubJobRequest DEFAULT_INSTANCE;
    static {
        // The shared empty message, returned by getDefaultInstance and used by newBuilder,
        // toBuilder and mergeFrom for identity checks.
        DEFAULT_INSTANCE = new DeleteSubJobRequest();
    }

    public static DeleteSubJobRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single parser behind every parseFrom overload: it fills a new Builder from the stream
     * and returns buildPartial without an initialization check.
     */
    private static final Parser<DeleteSubJobRequest>
            PARSER = new AbstractParser<DeleteSubJobRequest>() {
        @Override
        public DeleteSubJobRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse gets its own Builder, so concurrent parses do not share state.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Whatever fields were read before the failure are attached to the exception as a
                // partial message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check; with no required fields the result is
            // the same as build.
            return builder.buildPartial();
        }
    };

    public static Parser<DeleteSubJobRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<DeleteSubJobRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public DeleteSubJobRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
