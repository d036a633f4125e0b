/*
 * Holds one control request with four fields (a component name, a command, a parameter string and
 * a verbose flag), and converts it to and from the protobuf binary wire format. Messages never
 * change once built. The nested Builder collects field values and records which ones were set in a
 * bit mask, and buildPartial copies only those into a new message. Each static parseFrom overload
 * hands its input to the shared PARSER, which fills a fresh Builder from a CodedInputStream tag by
 * tag. Field layout and reflection data come from descriptors held in HyperDirectorRPC, and a
 * single shared default instance backs newBuilder and getDefaultInstance.
 */
package com.calretro.pacs.serverrole.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code rpc.CtrlRequest}
 */
public final class CtrlRequest extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:rpc.CtrlRequest)
        CtrlRequestOrBuilder {
private static final long serialVersionUID = 0L;
    static {
        // Runs once when the class loads and checks that the protobuf runtime on the classpath is
        // compatible with the version this class expects; if not, class initialization fails
        // before any message can be created.
        RuntimeVersion.validateProtobufGencodeVersion(
            RuntimeVersion.RuntimeDomain.PUBLIC,
            /* major= */ 4,
            /* minor= */ 28,
            /* patch= */ 1,
            /* suffix= */ "",
            CtrlRequest.class.getName());
    }
    // Use CtrlRequest.newBuilder() to construct.
    private CtrlRequest(GeneratedMessage.Builder<?> builder) {
        // Field values are not taken here. Builder.buildPartial0 writes them afterwards, and any
        // field it skips keeps the default from its declaration.
        super(builder);
    }
    /**
     * Called only to create DEFAULT_INSTANCE; sets every field to its proto3 default of empty
     * strings and command 0, while verbose_ keeps false from its declaration.
     */
    private CtrlRequest() {
        component_ = "";
        command_ = 0;
        parameters_ = "";
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return HyperDirectorRPC.internal_static_rpc_CtrlRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflection accessors to this class and its Builder on first use; later calls
        // return the table that is already bound.
        return HyperDirectorRPC.internal_static_rpc_CtrlRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CtrlRequest.class, CtrlRequest.Builder.class);
    }

    public static final int COMPONENT_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString, because the builder's setComponentBytes can
     * supply bytes. Each getter swaps in the form it produced, so repeated calls to the same
     * getter convert nothing. The field is volatile, so a swapped reference becomes visible to
     * other threads.
     */
    @SuppressWarnings("serial")
    private volatile Object component_ = "";
    /**
     * <code>string component = 1;</code>
     * @return The component.
     */
    @Override
    public String getComponent() {
        Object ref = component_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            // Caches the decoded text in place of the bytes; the value stays the same, only its
            // stored form changes.
            component_ = s;
            return s;
        }
    }
    /**
     * <code>string component = 1;</code>
     * @return The bytes for component.
     */
    @Override
    public ByteString
    getComponentBytes() {
        Object ref = component_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            // Keeps the encoded bytes, so later byte reads and serialization reuse them instead of
            // encoding again.
            component_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int COMMAND_FIELD_NUMBER = 2;
    /**
     * Stored as the raw wire number rather than an RcCommand, so numbers the enum does not define
     * still survive a parse and re-serialize round trip.
     */
    private int command_ = 0;
    /**
     * <code>.rpc.RcCommand command = 2;</code>
     * @return The enum numeric value on the wire for command.
     */
    @Override
    public int getCommandValue() {
        return command_;
    }
    /**
     * <code>.rpc.RcCommand command = 2;</code>
     * @return The command.
     */
    @Override
    public RcCommand getCommand() {
        RcCommand result = RcCommand.forNumber(command_);
        // forNumber returns null for a number RcCommand does not define. For example, a parsed
        // value of 99 reads as UNRECOGNIZED here, while getCommandValue still returns 99 and
        // writeTo writes 99 back out.
        return result == null ? RcCommand.UNRECOGNIZED : result;
    }

    public static final int PARAMETERS_FIELD_NUMBER = 3;
    /**
     * Uses the same String-or-ByteString scheme as component_.
     */
    @SuppressWarnings("serial")
    private volatile Object parameters_ = "";
    /**
     * <code>string parameters = 3;</code>
     * @return The parameters.
     */
    @Override
    public String getParameters() {
        Object ref = parameters_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            parameters_ = s;
            return s;
        }
    }
    /**
     * <code>string parameters = 3;</code>
     * @return The bytes for parameters.
     */
    @Override
    public ByteString
    getParametersBytes() {
        Object ref = parameters_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            parameters_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int VERBOSE_FIELD_NUMBER = 4;
    private boolean verbose_ = false;
    /**
     * <code>bool verbose = 4;</code>
     * @return The verbose.
     */
    @Override
    public boolean getVerbose() {
        return verbose_;
    }

    /**
     * Tri-state cache: -1 means not yet checked, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields, so the first check succeeds and caches 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in ascending field-number order, and any field holding its default is
        // skipped. For example, a message with only component "cam" writes tag byte 10, length 3
        // and the three text bytes, five bytes in all.
        if (!GeneratedMessage.isStringEmpty(component_)) {
            GeneratedMessage.writeString(output, 1, component_);
        }
        // A command whose number equals RcCommand.start's number is left off the wire, and a
        // reader gets that value back as the default.
        if (command_ != RcCommand.start.getNumber()) {
            output.writeEnum(2, command_);
        }
        if (!GeneratedMessage.isStringEmpty(parameters_)) {
            GeneratedMessage.writeString(output, 3, parameters_);
        }
        if (verbose_ != false) {
            output.writeBool(4, verbose_);
        }
        // Unknown fields collected while parsing are written back after the known ones, so data
        // this type does not understand is passed through.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first computation. Caching is valid because a built
        // message's fields never change.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!GeneratedMessage.isStringEmpty(component_)) {
            // Counts the tag, the length varint and the UTF-8 bytes; "cam" adds 1 + 1 + 3 = 5.
            size += GeneratedMessage.computeStringSize(1, component_);
        }
        if (command_ != RcCommand.start.getNumber()) {
            // Counts the tag plus the value as a varint, so command number 1 adds 2 bytes. A
            // negative number is encoded as a 64-bit varint and adds 11.
            size += CodedOutputStream.computeEnumSize(2, command_);
        }
        if (!GeneratedMessage.isStringEmpty(parameters_)) {
            size += GeneratedMessage.computeStringSize(3, parameters_);
        }
        if (verbose_ != false) {
            // A true flag always adds 2 bytes: one for the tag and one for the value.
            size += CodedOutputStream.computeBoolSize(4, verbose_);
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
        if (!(obj instanceof CtrlRequest)) {
            // Any other kind of object is left to the superclass comparison.
            return super.equals(obj);
        }
        CtrlRequest other = (CtrlRequest) obj;

        if (!getComponent()
                .equals(other.getComponent())) return false;
        // Compares raw numbers, so two messages holding different undefined command numbers are
        // unequal even though getCommand returns UNRECOGNIZED for both.
        if (command_ != other.command_) return false;
        if (!getParameters()
                .equals(other.getParameters())) return false;
        if (getVerbose()
                != other.getVerbose()) return false;
        // Unknown fields take part in equality, so two messages with identical known fields but
        // different extra wire data are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means the hash has not been computed yet. A hash that happens to come out as 0 is
        // recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number followed by its value, then the unknown
        // fields. Every value that equals compares is included, so equal messages always hash
        // alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + COMPONENT_FIELD_NUMBER;
        hash = (53 * hash) + getComponent().hashCode();
        hash = (37 * hash) + COMMAND_FIELD_NUMBER;
        hash = (53 * hash) + command_;
        hash = (37 * hash) + PARAMETERS_FIELD_NUMBER;
        hash = (53 * hash) + getParameters().hashCode();
        hash = (37 * hash) + VERBOSE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getVerbose());
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static CtrlRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Each parseFrom overload delegates to PARSER. Malformed input throws
        // InvalidProtocolBufferException, which carries the partly read message.
        return PARSER.parseFrom(data);
    }
    public static CtrlRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CtrlRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CtrlRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CtrlRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CtrlRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CtrlRequest parseFrom(InputStream input)
            throws IOException {
        // Reads the stream to its end as one message. An I/O failure from the stream surfaces as
        // an IOException rather than being wrapped.
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static CtrlRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static CtrlRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow one another on one stream. It returns null if the stream is already at its
        // end.
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static CtrlRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static CtrlRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static CtrlRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Starts from the default instance, whose toBuilder returns an empty Builder without
        // merging.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(CtrlRequest prototype) {
        // The prototype is merged with proto3 rules, so only its non-default values land in the
        // new builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // A builder for the default instance would copy nothing, so the merge is skipped.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        // Creates a builder nested under a parent builder; the builder's onChanged calls report
        // edits to that parent.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code rpc.CtrlRequest}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:rpc.CtrlRequest)
            CtrlRequestOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return HyperDirectorRPC.internal_static_rpc_CtrlRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return HyperDirectorRPC.internal_static_rpc_CtrlRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CtrlRequest.class, Builder.class);
        }

        // Construct using com.calretro.pacs.serverrole.generated.CtrlRequest.newBuilder()
        private Builder() {

        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);
        }

        @Override
        public Builder clear() {
            super.clear();
            // Clearing the bit mask means a buildPartial right after clear copies nothing, and the
            // result equals the default instance.
            bitField0_ = 0;
            component_ = "";
            command_ = 0;
            parameters_ = "";
            verbose_ = false;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return HyperDirectorRPC.internal_static_rpc_CtrlRequest_descriptor;
        }

        @Override
        public CtrlRequest getDefaultInstanceForType() {
            return CtrlRequest.getDefaultInstance();
        }

        @Override
        public CtrlRequest build() {
            CtrlRequest result = buildPartial();
            // Because isInitialized always returns true for this type, build returns the same
            // result as buildPartial.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CtrlRequest buildPartial() {
            CtrlRequest result = new CtrlRequest(this);
            // When no bit is set, the new message keeps every declared default and the copy step
            // is skipped.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Bit 0x1 marks component, 0x2 command, 0x4 parameters and 0x8 verbose. For example, after
         * setCommand and setVerbose, bitField0_ is 0x0A, so only command_ and verbose_ are copied.
         */
        private void buildPartial0(CtrlRequest result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // The stored String or ByteString reference is shared rather than converted; both
                // types are immutable.
                result.component_ = component_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.command_ = command_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.parameters_ = parameters_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.verbose_ = verbose_;
            }
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Other message types are merged field by field through reflection in the superclass.
            if (other instanceof CtrlRequest) {
                return mergeFrom((CtrlRequest)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(CtrlRequest other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == CtrlRequest.getDefaultInstance()) return this;
            // Follows proto3 merge rules, where only non-default values overwrite. If this builder
            // holds component "cam" and other holds "", "cam" stays. A merge can never reset a
            // field to empty, 0 or false.
            if (!other.getComponent().isEmpty()) {
                // Copies the raw field rather than the getter result, so whichever form other
                // holds is kept without conversion.
                component_ = other.component_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            if (other.command_ != 0) {
                setCommandValue(other.getCommandValue());
            }
            if (!other.getParameters().isEmpty()) {
                parameters_ = other.parameters_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            if (other.getVerbose() != false) {
                setVerbose(other.getVerbose());
            }
            // Unknown fields from other are added to this builder's own, so no extra wire data is
            // lost.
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
            // A null registry is rejected up front, before any input is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is the field number shifted left three bits, combined with the wire
                    // type. Tag 10 is field 1 (1 << 3 = 8) with wire type 2, which is
                    // length-delimited.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            // Tag 0 means the input or the current length limit has run out, which
                            // ends the loop.
                            done = true;
                            break;
                        case 10: {
                            // readStringRequireUtf8 throws InvalidProtocolBufferException on
                            // invalid UTF-8. If a field appears more than once, the last value
                            // wins.
                            component_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        // Tag 16 is field 2 (2 << 3) with wire type 0, which is a varint.
                        case 16: {
                            // Any integer is kept, including numbers RcCommand does not define.
                            command_ = input.readEnum();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        // Tag 26 is field 3 (3 << 3 = 24) with wire type 2.
                        case 26: {
                            parameters_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        // Tag 32 is field 4 (4 << 3) with wire type 0.
                        case 32: {
                            verbose_ = input.readBool();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        default: {
                            // Every other tag is stored as an unknown field. This includes a known
                            // field number arriving with a different wire type, such as tag 8 for
                            // field 1 as a varint. A false return means an end-group tag was read,
                            // and parsing stops.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protobuf exception only wraps an I/O failure, the original IOException is
                // thrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs on failure as well, because fields read before the error stay in the
                // builder and must still be reported as a change.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Records which fields were explicitly set; buildPartial0 copies only those.
         */
        private int bitField0_;

        private Object component_ = "";
        /**
         * <code>string component = 1;</code>
         * @return The component.
         */
        public String getComponent() {
            Object ref = component_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                component_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string component = 1;</code>
         * @return The bytes for component.
         */
        public ByteString
        getComponentBytes() {
            Object ref = component_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                component_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string component = 1;</code>
         * @param value The component to set.
         * @return This builder for chaining.
         */
        public Builder setComponent(
                String value) {
            // Null is rejected; clearComponent is the way to reset the field.
            if (value == null) { throw new NullPointerException(); }
            component_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>string component = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearComponent() {
            // Restores the default instance's value, "", and clears the bit so buildPartial0 skips
            // the field.
            component_ = getDefaultInstance().getComponent();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }
        /**
         * <code>string component = 1;</code>
         * @param value The bytes for component to set.
         * @return This builder for chaining.
         */
        public Builder setComponentBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Rejects bytes that are not valid UTF-8 before storing them, so getComponent can
            // always decode the value.
            checkByteStringIsUtf8(value);
            component_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        private int command_ = 0;
        /**
         * <code>.rpc.RcCommand command = 2;</code>
         * @return The enum numeric value on the wire for command.
         */
        @Override
        public int getCommandValue() {
            return command_;
        }
        /**
         * <code>.rpc.RcCommand command = 2;</code>
         * @param value The enum numeric value on the wire for command to set.
         * @return This builder for chaining.
         */
        public Builder setCommandValue(int value) {
            // Accepts any integer without checking it against RcCommand; the value is later
            // written out as given.
            command_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>.rpc.RcCommand command = 2;</code>
         * @return The command.
         */
        @Override
        public RcCommand getCommand() {
            RcCommand result = RcCommand.forNumber(command_);
            return result == null ? RcCommand.UNRECOGNIZED : result;
        }
        /**
         * <code>.rpc.RcCommand command = 2;</code>
         * @param value The command to set.
         * @return This builder for chaining.
         */
        public Builder setCommand(RcCommand value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000002;
            // Stores the enum's wire number, so setCommand and setCommandValue leave the builder
            // in the same state.
            command_ = value.getNumber();
            onChanged();
            return this;
        }
        /**
         * <code>.rpc.RcCommand command = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearCommand() {
            bitField0_ = (bitField0_ & ~0x00000002);
            // Also resets the stored value, so the builder's own getters report the default after
            // clearing.
            command_ = 0;
            onChanged();
            return this;
        }

        private Object parameters_ = "";
        /**
         * <code>string parameters = 3;</code>
         * @return The parameters.
         */
        public String getParameters() {
            Object ref = parameters_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                parameters_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string parameters = 3;</code>
         * @return The bytes for parameters.
         */
        public ByteString
        getParametersBytes() {
            Object ref = parameters_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                parameters_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string parameters = 3;</code>
         * @param value The parameters to set.
         * @return This builder for chaining.
         */
        public Builder setParameters(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            parameters_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>string parameters = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearParameters() {
            // Restores "" from the default instance and clears bit 0x4.
            parameters_ = getDefaultInstance().getParameters();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * <code>string parameters = 3;</code>
         * @param value The bytes for parameters to set.
         * @return This builder for chaining.
         */
        public Builder setParametersBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Bytes must be valid UTF-8, the same rule as setComponentBytes.
            checkByteStringIsUtf8(value);
            parameters_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        private boolean verbose_ ;
        /**
         * <code>bool verbose = 4;</code>
         * @return The verbose.
         */
        @Override
        public boolean getVerbose() {
            return verbose_;
        }
        /**
         * <code>bool verbose = 4;</code>
         * @param value The verbose to set.
         * @return This builder for chaining.
         */
        public Builder setVerbose(boolean value) {

            // Setting false still sets bit 0x8; buildPartial0 then copies false, which matches the
            // default.
            verbose_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>bool verbose = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearVerbose() {
            bitField0_ = (bitField0_ & ~0x00000008);
            verbose_ = false;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:rpc.CtrlRequest)
    }

    // @@protoc_insertion_point(class_scope:rpc.CtrlRequest)
    private static final CtrlRequest DEFAULT_INSTANCE;
    static {
        // Created during class initialization, before PARSER. It is returned by
        // getDefaultInstance, and each newBuilder call starts from it.
        DEFAULT_INSTANCE = new CtrlRequest();
    }

    public static CtrlRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<CtrlRequest>
            PARSER = new AbstractParser<CtrlRequest>() {
        // Builds the result without an initialization check. Every failure path still attaches the
        // fields read so far to the exception.
        @Override
        public CtrlRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partly filled builder is attached as the unfinished message, so callers can
                // inspect what was read before the error.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // An uninitialized-message failure is converted to InvalidProtocolBufferException,
                // so callers only have to handle one exception type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped the same way and carries the partial message
                // too.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    /**
     * parser() and getParserForType return the same shared PARSER instance.
     */
    public static Parser<CtrlRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<CtrlRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public CtrlRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
