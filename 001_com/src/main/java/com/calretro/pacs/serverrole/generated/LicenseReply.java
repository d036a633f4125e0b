/*
 * Holds an immutable protobuf message of eight string fields (services, siteid, plugins,
 * devicesnum, ordersnum, usersnum, studiesnum, error) and the mutable Builder that assembles it.
 * Every static parseFrom and parseDelimitedFrom overload hands the bytes to PARSER, whose
 * parsePartialFrom runs the private stream constructor; that constructor reads tagged fields until
 * tag 0 and keeps any unrecognised tags in an unknown-field set. Each string field is stored as an
 * Object holding either a String or a UTF-8 ByteString, and the accessors convert between the two
 * on demand and cache the result back into the field. Builders start from DEFAULT_INSTANCE, whose
 * fields are all empty, and buildPartial copies the builder's field references into a new message.
 * writeTo and getSerializedSize skip empty strings, so an empty field and a field absent from the
 * input serialize identically.
 */
package com.calretro.pacs.serverrole.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code rpc.LicenseReply}
 */
public  final class LicenseReply extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:rpc.LicenseReply)
        LicenseReplyOrBuilder {
private static final long serialVersionUID = 0L;
    // Use LicenseReply.newBuilder() to construct.
    private LicenseReply(GeneratedMessageV3.Builder<?> builder) {
        // Reached only from Builder.buildPartial, which passes itself in and then assigns all
        // eight fields on the new object.
        super(builder);
    }
    private LicenseReply() {
        // Every field starts as the empty string so no getter can return null; the parsing
        // constructor calls this first, so a field missing from the input reads back as empty.
        services_ = "";
        siteid_ = "";
        plugins_ = "";
        devicesnum_ = "";
        ordersnum_ = "";
        usersnum_ = "";
        studiesnum_ = "";
        error_ = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // The set returned here is the one built in the parsing constructor's finally block, or
        // the one carried over from a builder.
        return this.unknownFields;
    }
    /**
     * Reads one message from the stream: each tag selects a field, a later occurrence of the same
     * tag overwrites an earlier one, and unknown tags are kept rather than dropped.
     */
    private LicenseReply(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The registry is rejected when null even though none of the eight fields uses extensions,
        // because it is passed on to the unknown-field parser.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        // Collects every tag the switch does not recognise, so re-serializing the message writes
        // those bytes back out unchanged.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of the input (or the end of a length limit), which
                // the case 0 branch turns into loop exit.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Unrecognised tags land here; parseUnknownFieldProto3 stores the field and a
                    // false return, as for an end-group tag, stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // A tag is (field number << 3) | wire type, and wire type 2 means
                    // length-delimited, so 10 = (1 << 3) | 2 is field 1, services.
                    case 10: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes
                        // that are not valid UTF-8, so a parsed field is always stored as a
                        // String.
                        String s = input.readStringRequireUtf8();

                        services_ = s;
                        break;
                    }
                    // 18 = (2 << 3) | 2, field 2, siteid.
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        siteid_ = s;
                        break;
                    }
                    // 26 = (3 << 3) | 2, field 3, plugins.
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        plugins_ = s;
                        break;
                    }
                    // 34 = (4 << 3) | 2, field 4, devicesnum.
                    case 34: {
                        String s = input.readStringRequireUtf8();

                        devicesnum_ = s;
                        break;
                    }
                    // 42 = (5 << 3) | 2, field 5, ordersnum.
                    case 42: {
                        String s = input.readStringRequireUtf8();

                        ordersnum_ = s;
                        break;
                    }
                    // 50 = (6 << 3) | 2, field 6, usersnum.
                    case 50: {
                        String s = input.readStringRequireUtf8();

                        usersnum_ = s;
                        break;
                    }
                    // 58 = (7 << 3) | 2, field 7, studiesnum.
                    case 58: {
                        String s = input.readStringRequireUtf8();

                        studiesnum_ = s;
                        break;
                    }
                    // 66 = (8 << 3) | 2, field 8, error.
                    case 66: {
                        String s = input.readStringRequireUtf8();

                        error_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the half-filled message lets Builder.mergeFrom recover every field read
            // before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so the constructor's callers only ever see
            // InvalidProtocolBufferException, still carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message has a non-null
            // unknown-field set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives in HyperDirectorRPC and is shared by the message and its Builder.
        return HyperDirectorRPC.internal_static_rpc_LicenseReply_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table backs reflective access by field descriptor;
        // ensureFieldAccessorsInitialized binds it to these two classes.
        return HyperDirectorRPC.internal_static_rpc_LicenseReply_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        LicenseReply.class, LicenseReply.Builder.class);
    }

    /**
     * Field numbers match the wire tags read in the parsing constructor and are mixed into
     * hashCode.
     */
    public static final int SERVICES_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; volatile so a converted value cached by one thread is
     * seen whole by another.
     */
    private volatile Object services_;
    /**
     * <code>string services = 1;</code>
     */
    public String getServices() {
        // If a ByteString is cached here (after getServicesBytes ran), it is decoded once and the
        // String replaces it; a parsed value is already a String.
        Object ref = services_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            services_ = s;
            return s;
        }
    }
    /**
     * <code>string services = 1;</code>
     */
    public ByteString
    getServicesBytes() {
        // Encodes once and caches the bytes, so writeTo and getSerializedSize, which both call
        // this, do not re-encode on every call.
        Object ref = services_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            services_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int SITEID_FIELD_NUMBER = 2;
    /**
     * Uses the same String-or-ByteString caching as services_, as do the six fields after it.
     */
    private volatile Object siteid_;
    /**
     * <code>string siteid = 2;</code>
     */
    public String getSiteid() {
        Object ref = siteid_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            siteid_ = s;
            return s;
        }
    }
    /**
     * <code>string siteid = 2;</code>
     */
    public ByteString
    getSiteidBytes() {
        Object ref = siteid_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            siteid_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PLUGINS_FIELD_NUMBER = 3;
    private volatile Object plugins_;
    /**
     * <code>string plugins = 3;</code>
     */
    public String getPlugins() {
        Object ref = plugins_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            plugins_ = s;
            return s;
        }
    }
    /**
     * <code>string plugins = 3;</code>
     */
    public ByteString
    getPluginsBytes() {
        Object ref = plugins_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            plugins_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DEVICESNUM_FIELD_NUMBER = 4;
    private volatile Object devicesnum_;
    /**
     * <code>string devicesnum = 4;</code>
     */
    public String getDevicesnum() {
        Object ref = devicesnum_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            devicesnum_ = s;
            return s;
        }
    }
    /**
     * <code>string devicesnum = 4;</code>
     */
    public ByteString
    getDevicesnumBytes() {
        Object ref = devicesnum_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            devicesnum_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ORDERSNUM_FIELD_NUMBER = 5;
    private volatile Object ordersnum_;
    /**
     * <code>string ordersnum = 5;</code>
     */
    public String getOrdersnum() {
        Object ref = ordersnum_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            ordersnum_ = s;
            return s;
        }
    }
    /**
     * <code>string ordersnum = 5;</code>
     */
    public ByteString
    getOrdersnumBytes() {
        Object ref = ordersnum_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            ordersnum_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int USERSNUM_FIELD_NUMBER = 6;
    private volatile Object usersnum_;
    /**
     * <code>string usersnum = 6;</code>
     */
    public String getUsersnum() {
        Object ref = usersnum_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            usersnum_ = s;
            return s;
        }
    }
    /**
     * <code>string usersnum = 6;</code>
     */
    public ByteString
    getUsersnumBytes() {
        Object ref = usersnum_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            usersnum_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int STUDIESNUM_FIELD_NUMBER = 7;
    private volatile Object studiesnum_;
    /**
     * <code>string studiesnum = 7;</code>
     */
    public String getStudiesnum() {
        Object ref = studiesnum_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            studiesnum_ = s;
            return s;
        }
    }
    /**
     * <code>string studiesnum = 7;</code>
     */
    public ByteString
    getStudiesnumBytes() {
        Object ref = studiesnum_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            studiesnum_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ERROR_FIELD_NUMBER = 8;
    /**
     * Field 8 shares the same scheme; an empty value is omitted from the output like every other
     * field.
     */
    private volatile Object error_;
    /**
     * <code>string error = 8;</code>
     */
    public String getError() {
        Object ref = error_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            error_ = s;
            return s;
        }
    }
    /**
     * <code>string error = 8;</code>
     */
    public ByteString
    getErrorBytes() {
        Object ref = error_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            error_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * -1 means not yet computed, 0 false, 1 true; this class only ever stores 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field is required, so the check always succeeds and is memoized as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Calling the Bytes getter first both tests for emptiness and leaves a cached ByteString
        // in services_, which writeString then writes without re-encoding.
        if (!getServicesBytes().isEmpty()) {
            // Fields are written in ascending field-number order, 1 through 8.
            GeneratedMessageV3.writeString(output, 1, services_);
        }
        if (!getSiteidBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, siteid_);
        }
        if (!getPluginsBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, plugins_);
        }
        if (!getDevicesnumBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, devicesnum_);
        }
        if (!getOrdersnumBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, ordersnum_);
        }
        if (!getUsersnumBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, usersnum_);
        }
        if (!getStudiesnumBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, studiesnum_);
        }
        if (!getErrorBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, error_);
        }
        // Unknown fields kept from parsing are appended after the known ones.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize of -1 marks the size as not computed; the message is immutable, so a
        // computed size never goes stale.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getServicesBytes().isEmpty()) {
            // computeStringSize counts tag, length varint and payload; for services "ab" that is 1
            // + 1 + 2 = 4 bytes.
            size += GeneratedMessageV3.computeStringSize(1, services_);
        }
        if (!getSiteidBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, siteid_);
        }
        if (!getPluginsBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, plugins_);
        }
        if (!getDevicesnumBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, devicesnum_);
        }
        if (!getOrdersnumBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, ordersnum_);
        }
        if (!getUsersnumBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, usersnum_);
        }
        if (!getStudiesnumBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, studiesnum_);
        }
        if (!getErrorBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, error_);
        }
        size += unknownFields.getSerializedSize();
        // Cached so writeTo callers that need the length up front do not pay for the walk twice.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A non-LicenseReply argument is handed to the superclass comparison rather than answered
        // false here.
        if (!(obj instanceof LicenseReply)) {
            return super.equals(obj);
        }
        LicenseReply other = (LicenseReply) obj;

        boolean result = true;
        // Comparing through the String getters makes a field held as a ByteString equal to the
        // same text held as a String.
        result = result && getServices()
                .equals(other.getServices());
        result = result && getSiteid()
                .equals(other.getSiteid());
        result = result && getPlugins()
                .equals(other.getPlugins());
        result = result && getDevicesnum()
                .equals(other.getDevicesnum());
        result = result && getOrdersnum()
                .equals(other.getOrdersnum());
        result = result && getUsersnum()
                .equals(other.getUsersnum());
        result = result && getStudiesnum()
                .equals(other.getStudiesnum());
        result = result && getError()
                .equals(other.getError());
        // Messages with identical known fields but different unknown fields are unequal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not computed; a hash that really comes out as 0 is simply recomputed on each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number followed by its value, so swapping values
        // between two fields changes the hash.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SERVICES_FIELD_NUMBER;
        hash = (53 * hash) + getServices().hashCode();
        hash = (37 * hash) + SITEID_FIELD_NUMBER;
        hash = (53 * hash) + getSiteid().hashCode();
        hash = (37 * hash) + PLUGINS_FIELD_NUMBER;
        hash = (53 * hash) + getPlugins().hashCode();
        hash = (37 * hash) + DEVICESNUM_FIELD_NUMBER;
        hash = (53 * hash) + getDevicesnum().hashCode();
        hash = (37 * hash) + ORDERSNUM_FIELD_NUMBER;
        hash = (53 * hash) + getOrdersnum().hashCode();
        hash = (37 * hash) + USERSNUM_FIELD_NUMBER;
        hash = (53 * hash) + getUsersnum().hashCode();
        hash = (37 * hash) + STUDIESNUM_FIELD_NUMBER;
        hash = (53 * hash) + getStudiesnum().hashCode();
        hash = (37 * hash) + ERROR_FIELD_NUMBER;
        hash = (53 * hash) + getError().hashCode();
        // Unknown fields are included to stay consistent with equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static LicenseReply parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The byte-array, ByteBuffer and ByteString overloads throw only
        // InvalidProtocolBufferException, since no I/O can fail.
        return PARSER.parseFrom(data);
    }
    public static LicenseReply parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static LicenseReply parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static LicenseReply parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static LicenseReply parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static LicenseReply parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static LicenseReply parseFrom(InputStream input)
            throws IOException {
        // Stream overloads go through parseWithIOException, which surfaces an underlying
        // IOException instead of the protobuf wrapper.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static LicenseReply parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static LicenseReply parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow one another on one stream; at a clean end of stream it returns null.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static LicenseReply parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static LicenseReply parseFrom(
            CodedInputStream input)
            throws IOException {
        // Reads until the stream's end or current limit, so the caller must bound the input if
        // more data follows.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static LicenseReply parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on the default instance skips the merge and returns a fresh Builder whose
        // fields are all empty.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(LicenseReply prototype) {
        // Copies only the prototype's non-empty fields, following the mergeFrom rules below.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so it is short-circuited; any other
        // message is copied into a new Builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is told of changes through onChanged, for builders nested in an enclosing
        // message builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code rpc.LicenseReply}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:rpc.LicenseReply)
            LicenseReplyOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // Same descriptor the message class returns.
            return HyperDirectorRPC.internal_static_rpc_LicenseReply_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return HyperDirectorRPC.internal_static_rpc_LicenseReply_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            LicenseReply.class, Builder.class);
        }

        // Construct using com.calretro.pacs.serverrole.generated.LicenseReply.newBuilder()
        private Builder() {
            // The body tests a flag and does nothing else, so construction leaves every field at
            // its initializer value "".
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent-aware form used by newBuilderForType(BuilderParent).
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (LicenseReply.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // super.clear() resets state held by the base builder, such as unknown fields, before
            // the eight fields go back to "".
            super.clear();
            services_ = "";

            siteid_ = "";

            plugins_ = "";

            devicesnum_ = "";

            ordersnum_ = "";

            usersnum_ = "";

            studiesnum_ = "";

            error_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return HyperDirectorRPC.internal_static_rpc_LicenseReply_descriptor;
        }

        @Override
        public LicenseReply getDefaultInstanceForType() {
            // Returns the shared empty message, the same object newBuilder starts from.
            return LicenseReply.getDefaultInstance();
        }

        @Override
        public LicenseReply build() {
            LicenseReply result = buildPartial();
            // isInitialized on the message is always true, so this branch never throws for this
            // type.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public LicenseReply buildPartial() {
            // References are copied as they stand, String or ByteString, so no re-encoding
            // happens; because both are immutable, later setter calls on this builder leave the
            // built message unchanged.
            LicenseReply result = new LicenseReply(this);
            result.services_ = services_;
            result.siteid_ = siteid_;
            result.plugins_ = plugins_;
            result.devicesnum_ = devicesnum_;
            result.ordersnum_ = ordersnum_;
            result.usersnum_ = usersnum_;
            result.studiesnum_ = studiesnum_;
            result.error_ = error_;
            // Notifies the base builder that a message was produced, so later edits mark it dirty
            // again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // Cloning copies the field references; both copies can then be changed independently
            // since setters replace references rather than mutate values.
            return (Builder) super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These reflective overrides only narrow the return type to Builder so calls can be
            // chained.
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
            // A LicenseReply goes to the typed merge below; any other message type takes the
            // reflective, descriptor-driven merge path.
            if (other instanceof LicenseReply) {
                return mergeFrom((LicenseReply)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(LicenseReply other) {
            // The default instance has only empty fields and no unknown fields, so merging it
            // would change nothing.
            if (other == LicenseReply.getDefaultInstance()) return this;
            // Only non-empty values overwrite, so an empty field in other cannot clear a value
            // already set here: with services "a" here and "" in other, services stays "a".
            if (!other.getServices().isEmpty()) {
                // The raw reference is taken, String or ByteString, avoiding a conversion.
                services_ = other.services_;
                onChanged();
            }
            if (!other.getSiteid().isEmpty()) {
                siteid_ = other.siteid_;
                onChanged();
            }
            if (!other.getPlugins().isEmpty()) {
                plugins_ = other.plugins_;
                onChanged();
            }
            if (!other.getDevicesnum().isEmpty()) {
                devicesnum_ = other.devicesnum_;
                onChanged();
            }
            if (!other.getOrdersnum().isEmpty()) {
                ordersnum_ = other.ordersnum_;
                onChanged();
            }
            if (!other.getUsersnum().isEmpty()) {
                usersnum_ = other.usersnum_;
                onChanged();
            }
            if (!other.getStudiesnum().isEmpty()) {
                studiesnum_ = other.studiesnum_;
                onChanged();
            }
            if (!other.getError().isEmpty()) {
                error_ = other.error_;
                onChanged();
            }
            // Unknown fields from other are merged in rather than replacing this builder's own.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Always true, matching the message, since no field is required.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            LicenseReply parsedMessage = null;
            try {
                // parsePartialFrom runs the message's stream constructor with no initialization
                // check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partially read message is recovered from the exception
                // before it is rethrown.
                parsedMessage = (LicenseReply) e.getUnfinishedMessage();
                // unwrapIOException rethrows the original IOException if the protobuf exception
                // was wrapping one.
                throw e.unwrapIOException();
            } finally {
                // In the finally block, so fields read before a failure are still merged into this
                // builder before the exception propagates.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Builder copy of the field, also String or ByteString, starting at "" like the message's
         * default.
         */
        private Object services_ = "";
        /**
         * <code>string services = 1;</code>
         */
        public String getServices() {
            Object ref = services_;
            // Same lazy decode-and-cache as the message getter, though without volatile since
            // builders are not shared across threads by contract.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                services_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string services = 1;</code>
         */
        public ByteString
        getServicesBytes() {
            Object ref = services_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                services_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string services = 1;</code>
         */
        public Builder setServices(
                String value) {
            // Null is refused; an empty string is accepted and later omitted from serialization.
            if (value == null) {
                throw new NullPointerException();
            }

            services_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string services = 1;</code>
         */
        public Builder clearServices() {

            // Reads the default instance, whose value is "", so a cleared field looks the same as
            // one never set.
            services_ = getDefaultInstance().getServices();
            onChanged();
            return this;
        }
        /**
         * <code>string services = 1;</code>
         */
        public Builder setServicesBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8, keeping the
            // invariant that every stored value decodes to text.
            checkByteStringIsUtf8(value);

            services_ = value;
            onChanged();
            return this;
        }

        private Object siteid_ = "";
        /**
         * <code>string siteid = 2;</code>
         */
        public String getSiteid() {
            Object ref = siteid_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                siteid_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string siteid = 2;</code>
         */
        public ByteString
        getSiteidBytes() {
            Object ref = siteid_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                siteid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string siteid = 2;</code>
         */
        public Builder setSiteid(
                String value) {
            // As with services, null throws NullPointerException before the field or the change
            // flag is touched.
            if (value == null) {
                throw new NullPointerException();
            }

            siteid_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string siteid = 2;</code>
         */
        public Builder clearSiteid() {

            siteid_ = getDefaultInstance().getSiteid();
            onChanged();
            return this;
        }
        /**
         * <code>string siteid = 2;</code>
         */
        public Builder setSiteidBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes are stored unconverted, so a later getSiteid call decodes them once and caches
            // the String.
            checkByteStringIsUtf8(value);

            siteid_ = value;
            onChanged();
            return this;
        }

        private Object plugins_ = "";
        /**
         * <code>string plugins = 3;</code>
         */
        public String getPlugins() {
            Object ref = plugins_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                plugins_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string plugins = 3;</code>
         */
        public ByteString
        getPluginsBytes() {
            Object ref = plugins_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                plugins_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string plugins = 3;</code>
         */
        public Builder setPlugins(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            plugins_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string plugins = 3;</code>
         */
        public Builder clearPlugins() {

            plugins_ = getDefaultInstance().getPlugins();
            onChanged();
            return this;
        }
        /**
         * <code>string plugins = 3;</code>
         */
        public Builder setPluginsBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejected bytes leave plugins_ and the builder's changed state as they were, because
            // the check runs before the assignment.
            checkByteStringIsUtf8(value);

            plugins_ = value;
            onChanged();
            return this;
        }

        private Object devicesnum_ = "";
        /**
         * <code>string devicesnum = 4;</code>
         */
        public String getDevicesnum() {
            Object ref = devicesnum_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                devicesnum_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string devicesnum = 4;</code>
         */
        public ByteString
        getDevicesnumBytes() {
            Object ref = devicesnum_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                devicesnum_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string devicesnum = 4;</code>
         */
        public Builder setDevicesnum(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            devicesnum_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string devicesnum = 4;</code>
         */
        public Builder clearDevicesnum() {

            // Resets field 4 to "" so it is dropped from the next build's serialized form.
            devicesnum_ = getDefaultInstance().getDevicesnum();
            onChanged();
            return this;
        }
        /**
         * <code>string devicesnum = 4;</code>
         */
        public Builder setDevicesnumBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            devicesnum_ = value;
            onChanged();
            return this;
        }

        private Object ordersnum_ = "";
        /**
         * <code>string ordersnum = 5;</code>
         */
        public String getOrdersnum() {
            Object ref = ordersnum_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                ordersnum_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string ordersnum = 5;</code>
         */
        public ByteString
        getOrdersnumBytes() {
            Object ref = ordersnum_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                ordersnum_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string ordersnum = 5;</code>
         */
        public Builder setOrdersnum(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ordersnum_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string ordersnum = 5;</code>
         */
        public Builder clearOrdersnum() {

            // Clearing field 5 does not touch the other seven fields or the unknown fields.
            ordersnum_ = getDefaultInstance().getOrdersnum();
            onChanged();
            return this;
        }
        /**
         * <code>string ordersnum = 5;</code>
         */
        public Builder setOrdersnumBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            ordersnum_ = value;
            onChanged();
            return this;
        }

        private Object usersnum_ = "";
        /**
         * <code>string usersnum = 6;</code>
         */
        public String getUsersnum() {
            Object ref = usersnum_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                usersnum_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string usersnum = 6;</code>
         */
        public ByteString
        getUsersnumBytes() {
            Object ref = usersnum_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                usersnum_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string usersnum = 6;</code>
         */
        public Builder setUsersnum(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // Storing the String directly defers any UTF-8 encoding until getUsersnumBytes or
            // serialization asks for it.
            usersnum_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string usersnum = 6;</code>
         */
        public Builder clearUsersnum() {

            usersnum_ = getDefaultInstance().getUsersnum();
            onChanged();
            return this;
        }
        /**
         * <code>string usersnum = 6;</code>
         */
        public Builder setUsersnumBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            usersnum_ = value;
            onChanged();
            return this;
        }

        private Object studiesnum_ = "";
        /**
         * <code>string studiesnum = 7;</code>
         */
        public String getStudiesnum() {
            Object ref = studiesnum_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                studiesnum_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string studiesnum = 7;</code>
         */
        public ByteString
        getStudiesnumBytes() {
            Object ref = studiesnum_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                studiesnum_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string studiesnum = 7;</code>
         */
        public Builder setStudiesnum(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            studiesnum_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string studiesnum = 7;</code>
         */
        public Builder clearStudiesnum() {

            // Clearing field 7 restores the default instance's value, "".
            studiesnum_ = getDefaultInstance().getStudiesnum();
            onChanged();
            return this;
        }
        /**
         * <code>string studiesnum = 7;</code>
         */
        public Builder setStudiesnumBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            studiesnum_ = value;
            onChanged();
            return this;
        }

        private Object error_ = "";
        /**
         * <code>string error = 8;</code>
         */
        public String getError() {
            Object ref = error_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                error_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string error = 8;</code>
         */
        public ByteString
        getErrorBytes() {
            Object ref = error_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                error_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string error = 8;</code>
         */
        public Builder setError(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            error_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string error = 8;</code>
         */
        public Builder clearError() {

            // Clearing error returns it to "", the same value as an error field that never
            // appeared in the input.
            error_ = getDefaultInstance().getError();
            onChanged();
            return this;
        }
        /**
         * <code>string error = 8;</code>
         */
        public Builder setErrorBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            error_ = value;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // The proto3 variant stores the given set as the builder's unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges into the existing unknown fields instead of replacing them;
            // mergeFrom(LicenseReply) relies on this.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:rpc.LicenseReply)
    }

    // @@protoc_insertion_point(class_scope:rpc.LicenseReply)
    private static final LicenseReply DEFAULT_INSTANCE;
    static {
        // Built with the no-argument constructor, so every field is "" and it can serve as the
        // template for newBuilder and the target of clearX methods.
        DEFAULT_INSTANCE = new LicenseReply();
    }

    public static LicenseReply getDefaultInstance() {
        // One shared immutable instance; callers can compare against it by reference, as mergeFrom
        // does.
        return DEFAULT_INSTANCE;
    }

    private static final Parser<LicenseReply>
            PARSER = new AbstractParser<LicenseReply>() {
        @Override
        public LicenseReply parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call builds a fresh message from the stream; failures carry the partial message
            // as described at the constructor.
            return new LicenseReply(input, extensionRegistry);
        }
    };

    public static Parser<LicenseReply> parser() {
        // Exposes the same PARSER for callers that parse through the Parser interface.
        return PARSER;
    }

    @Override
    public Parser<LicenseReply> getParserForType() {
        // Instance-level access to PARSER, used by code that holds only a Message.
        return PARSER;
    }

    @Override
    public LicenseReply getDefaultInstanceForType() {
        // Returns the same object as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
