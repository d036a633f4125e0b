/*
 * Holds a request with four fields (a host id string, a repeated list of selected stat names, a
 * stat date string and a reload flag) and converts it to and from the protobuf wire format. The
 * message has no setters; values are set on the nested Builder, whose bitField0_ records which
 * fields were touched so that buildPartial copies only those into a new message. Parsing runs from
 * the static parseFrom overloads into PARSER, which feeds a Builder tag by tag through
 * mergeFrom(CodedInputStream) and then calls buildPartial. Each string field is held as either a
 * String or a ByteString and is converted on demand, with the converted form cached in place.
 * Serialized size and hash code are memoized after the first call.
 */
package com.calretro.pacs.serverrole.generated;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MonitorGraphCollectorRequest extends GeneratedMessage implements

MonitorGraphCollectorRequestOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * Field initializers first set every field to its default; buildPartial0 then overwrites only
     * the fields the builder marked in bitField0_.
     */
    private MonitorGraphCollectorRequest(GeneratedMessage.Builder<?> builder) {

        super((GeneratedMessage.Builder) builder);

    }

    /**
     * Used by the static initializer to create DEFAULT_INSTANCE, so every field keeps its empty or
     * false default.
     */
    private MonitorGraphCollectorRequest() {
        hostId_ = "";
        selectedStats_ = LazyStringArrayList.emptyList();
        statDateString_ = "";
    }

    public static final Descriptors.Descriptor

    getDescriptor() {
        return HyperDirectorRPC.internal_static_rpc_MonitorGraphCollectorRequest_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected FieldAccessorTable

    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to this class and Builder the first time they are
        // needed, for callers that reach fields through the descriptor.
        return HyperDirectorRPC.internal_static_rpc_MonitorGraphCollectorRequest_fieldAccessorTable

            .ensureFieldAccessorsInitialized(
                MonitorGraphCollectorRequest.class, Builder.class);
    }

    
    /**
     * On the wire, field 1 with length-delimited type 2 gives tag (1 << 3) | 2 = 10, which is the
     * case the Builder's parse loop matches.
     */
    public static final int HOSTID_FIELD_NUMBER = 1;

    @SuppressWarnings("serial")
    private volatile Object hostId_ = "";

    @Override

    public String getHostId() {
        Object ref = hostId_;

        if (ref instanceof String) {
            return (String) ref;

        } else {
            // Only a ByteString can reach this branch; it is decoded as UTF-8 once, and the String
            // replaces it for later calls.
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            hostId_ = s;
            return s;

        }
    }

    @Override

    public ByteString getHostIdBytes() {
        Object ref = hostId_;

        if (ref instanceof String) {
            // Encodes once and caches the ByteString in place of the String, so a later getHostId
            // decodes it again.
            ByteString b = ByteString.copyFromUtf8((String) ref);
            hostId_ = b;
            return b;

        } else {
            return (ByteString) ref;

        }
    }

    
    /**
     * Field 2 is length-delimited as well, so each element is written under tag (2 << 3) | 2 = 18.
     */
    public static final int SELECTEDSTATS_FIELD_NUMBER = 2;

    @SuppressWarnings("serial")
    private LazyStringArrayList selectedStats_ = LazyStringArrayList.emptyList();

    @Override

    public ProtocolStringList

    getSelectedStatsList() {
        // Returns the internal list itself, not a copy.
        return selectedStats_;

    }

    @Override

    public int getSelectedStatsCount() {
        return selectedStats_.size();

    }

    @Override

    public String getSelectedStats(int index) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
        return selectedStats_.get(index);

    }

    @Override

    public ByteString getSelectedStatsBytes(int index) {
        return selectedStats_.getByteString(index);

    }

    
    /**
     * Tag for field 3 is (3 << 3) | 2 = 26.
     */
    public static final int STATDATESTRING_FIELD_NUMBER = 3;

    @SuppressWarnings("serial")
    private volatile Object statDateString_ = "";

    @Override

    public String getStatDateString() {
        Object ref = statDateString_;

        if (ref instanceof String) {
            return (String) ref;

        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            statDateString_ = s;
            return s;

        }
    }

    @Override

    public ByteString getStatDateStringBytes() {
        Object ref = statDateString_;

        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            statDateString_ = b;
            return b;

        } else {
            return (ByteString) ref;

        }
    }

    
    /**
     * Field 4 is a varint, so its tag is (4 << 3) | 0 = 32.
     */
    public static final int RELOAD_FIELD_NUMBER = 4;

    /**
     * False is the default and is never written to the wire, so a parsed message without field 4
     * reads false.
     */
    private boolean reload_ = false;

    @Override

    public boolean getReload() {
        return reload_;

    }

    /**
     * -1 means not yet checked, 1 means initialized and 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;

        if (isInitialized == 1) return true;

        if (isInitialized == 0) return false;

        // There are no required fields to check, so the first call stores 1 and every call returns
        // true.
        memoizedIsInitialized = 1;
        return true;

    }

    /**
     * Writes the fields in field-number order and skips scalar fields that hold their default
     * (empty string or false). Each list element gets its own tag, even an empty string. Unknown
     * fields kept from parsing go last, so they survive a round trip.
     */
    @Override

    public void writeTo(CodedOutputStream output) throws java.io.IOException {

        if (!GeneratedMessage.isStringEmpty(hostId_)) {
            GeneratedMessage.writeString(output, 1, hostId_);

        }

        for (int i = 0; i < selectedStats_.size(); i++) {
            // getRaw hands over whichever form the element holds, so no String or ByteString
            // conversion is forced here.
            GeneratedMessage.writeString(output, 2, selectedStats_.getRaw(i));

        }

        if (!GeneratedMessage.isStringEmpty(statDateString_)) {
            GeneratedMessage.writeString(output, 3, statDateString_);

        }

        if (reload_ != false) {
            output.writeBool(4, reload_);

        }

        getUnknownFields().writeTo(output);

    }

    @Override

    public int getSerializedSize() {
        // -1 means not yet computed; the message cannot change after it is built, so a cached size
        // stays valid.
        int size = memoizedSize;

        if (size != -1) return size;

        size = 0;

        if (!GeneratedMessage.isStringEmpty(hostId_)) {
            // For hostId "h1" this adds 1 tag byte, 1 length byte and 2 data bytes, giving 4.
            size += GeneratedMessage.computeStringSize(1, hostId_);

        }

        {
            int dataSize = 0;

            for (int i = 0; i < selectedStats_.size(); i++) {
                dataSize += computeStringSizeNoTag(selectedStats_.getRaw(i));

            }

            size += dataSize;
            // Every element's tag 18 fits in one varint byte, so each adds one byte. For ["cpu",
            // "mem"], dataSize is (1 + 3) * 2 = 8, and 2 tag bytes make 10.
            size += 1 * getSelectedStatsList().size();

        }

        if (!GeneratedMessage.isStringEmpty(statDateString_)) {
            size += GeneratedMessage.computeStringSize(3, statDateString_);

        }

        if (reload_ != false) {
            size += CodedOutputStream.computeBoolSize(4, reload_);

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

        // Objects of other types go to the superclass comparison.
        if (!(obj instanceof MonitorGraphCollectorRequest)) {

            return super.equals(obj);

        }

        MonitorGraphCollectorRequest other =

            (MonitorGraphCollectorRequest) obj;

        // Compares decoded text, so a message holding a ByteString and one holding the equal
        // String compare equal.
        if (!getHostId()

                .equals(other.getHostId())) return false;

        if (!getSelectedStatsList()

                .equals(other.getSelectedStatsList())) return false;

        if (!getStatDateString()

                .equals(other.getStatDateString())) return false;

        if (getReload()

                != other.getReload()) return false;

        // Unknown fields count toward equality, so two messages with the same known fields can
        // differ here.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;

        return true;

    }

    @Override

    public int hashCode() {
        // 0 means not yet computed; a hash that happens to come out as 0 is recomputed on each
        // call.
        if (memoizedHashCode != 0) {

            return memoizedHashCode;

        }

        int hash = 41;

        hash = (19 * hash) + getDescriptor().hashCode();

        hash = (37 * hash) + HOSTID_FIELD_NUMBER;

        hash = (53 * hash) + getHostId()

            .hashCode();

        // The list is mixed in only when it is non-empty, while the scalar fields are mixed in
        // even at their defaults. Equal messages still hash alike because they take the same
        // branch.
        if (getSelectedStatsCount() > 0) {
            hash = (37 * hash) + SELECTEDSTATS_FIELD_NUMBER;

            hash = (53 * hash) + getSelectedStatsList()

                .hashCode();

        }

        hash = (37 * hash) + STATDATESTRING_FIELD_NUMBER;

        hash = (53 * hash) + getStatDateString()

            .hashCode();

        hash = (37 * hash) + RELOAD_FIELD_NUMBER;

        hash = (53 * hash) + Internal.hashBoolean(getReload());

        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;

    }

    public static MonitorGraphCollectorRequest
    parseFrom(
            ByteBuffer data)

        throws InvalidProtocolBufferException {
        // Each parseFrom overload delegates to PARSER, which builds the result without an
        // initialization check.
        return PARSER.parseFrom(data);

    }

    public static MonitorGraphCollectorRequest
    parseFrom(
            ByteBuffer data,

            ExtensionRegistryLite extensionRegistry)

        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);

    }

    public static MonitorGraphCollectorRequest

    parseFrom(
            ByteString data)

        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);

    }

    public static MonitorGraphCollectorRequest

    parseFrom(
            ByteString data,

            ExtensionRegistryLite extensionRegistry)

        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);

    }

    public static MonitorGraphCollectorRequest parseFrom(byte[] data)

        throws InvalidProtocolBufferException {

        return PARSER.parseFrom(data);

    }

    public static MonitorGraphCollectorRequest parseFrom(

            byte[] data,

            ExtensionRegistryLite extensionRegistry)

        throws InvalidProtocolBufferException {

        return PARSER.parseFrom(data, extensionRegistry);

    }

    public static MonitorGraphCollectorRequest parseFrom(InputStream input)

        throws java.io.IOException {

        // parseWithIOException lets stream read errors surface as IOException instead of wrapping
        // them in InvalidProtocolBufferException.
        return GeneratedMessage

            .parseWithIOException(PARSER, input);

    }

    public static MonitorGraphCollectorRequest parseFrom(

            InputStream input,

            ExtensionRegistryLite extensionRegistry)

        throws java.io.IOException {

        return GeneratedMessage

            .parseWithIOException(PARSER, input, extensionRegistry);

    }

    public static MonitorGraphCollectorRequest parseDelimitedFrom(InputStream input)

        throws java.io.IOException {

        // Reads a varint length prefix and then that many bytes, so several messages can follow
        // one another on one stream.
        return GeneratedMessage

            .parseDelimitedWithIOException(PARSER, input);

    }

    public static MonitorGraphCollectorRequest parseDelimitedFrom(

            InputStream input,

            ExtensionRegistryLite extensionRegistry)

        throws java.io.IOException {

        return GeneratedMessage

            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);

    }

    public static MonitorGraphCollectorRequest

    parseFrom(
            CodedInputStream input)

        throws java.io.IOException {

        return GeneratedMessage

            .parseWithIOException(PARSER, input);

    }

    public static MonitorGraphCollectorRequest

    parseFrom(
            CodedInputStream input,

            ExtensionRegistryLite extensionRegistry)

        throws java.io.IOException {

        return GeneratedMessage

            .parseWithIOException(PARSER, input, extensionRegistry);

    }

    @Override

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // The default instance's toBuilder returns a fresh empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MonitorGraphCollectorRequest prototype) {
        // Merge skips fields that hold their default, and the builder starts empty, so the result
        // carries the same values as prototype.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override

    public Builder toBuilder() {
        // For the default instance there is nothing to merge, so the empty Builder is returned
        // directly.
        return this == DEFAULT_INSTANCE ?

            new Builder() : new Builder().mergeFrom(this);

    }

    @Override

    protected Builder newBuilderForType(

            BuilderParent parent) {

        // The parent receives change notifications through onChanged when this builder sits inside
        // another builder.
        Builder builder = new Builder(parent);

        return builder;

    }

    
    /**
     * Mutable counterpart of the message. In bitField0_, bit 0x1 tracks hostId, 0x2 selectedStats,
     * 0x4 statDateString and 0x8 reload.
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            MonitorGraphCollectorRequestOrBuilder {
        public static final Descriptors.Descriptor

        getDescriptor() {
            return HyperDirectorRPC.internal_static_rpc_MonitorGraphCollectorRequest_descriptor;
        }

        @SuppressWarnings({"rawtypes"})
        protected FieldAccessorTable

        internalGetFieldAccessorTable() {
            return HyperDirectorRPC.internal_static_rpc_MonitorGraphCollectorRequest_fieldAccessorTable

                .ensureFieldAccessorsInitialized(
                    MonitorGraphCollectorRequest.class, Builder.class);

        }

        private Builder() {

        }

        private Builder(

                BuilderParent parent) {

            super(parent);

        }

        @Override

        public Builder clear() {
            super.clear();

            // Clears every touched bit along with the values, so the next buildPartial copies
            // nothing and the result has only defaults.
            bitField0_ = 0;
            hostId_ = "";
            selectedStats_ = LazyStringArrayList.emptyList();
            statDateString_ = "";
            reload_ = false;

            return this;

        }

        @Override

        public Descriptors.Descriptor

        getDescriptorForType() {
            return HyperDirectorRPC.internal_static_rpc_MonitorGraphCollectorRequest_descriptor;

        }

        @Override

        public MonitorGraphCollectorRequest

        getDefaultInstanceForType() {
            return MonitorGraphCollectorRequest.getDefaultInstance();

        }

        @Override

        public MonitorGraphCollectorRequest

        build() {
            MonitorGraphCollectorRequest result = buildPartial();

            // isInitialized on this message always returns true, so this branch never throws.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);

            }

            return result;

        }

        @Override

        public MonitorGraphCollectorRequest

        buildPartial() {
            MonitorGraphCollectorRequest result =

                new MonitorGraphCollectorRequest(this);

            // When no bit is set, the new message keeps its field defaults and the copy step is
            // skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);

            }

            onBuilt();
            return result;

        }

        private void buildPartial0(MonitorGraphCollectorRequest result) {
            int from_bitField0_ = bitField0_;

            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.hostId_ = hostId_;

            }

            if (((from_bitField0_ & 0x00000002) != 0)) {
                // Freezes the builder's list before sharing it. A later edit on the builder then
                // goes through ensureSelectedStatsIsMutable, which copies it. For example, after
                // adding "cpu", building and then adding "mem", the builder holds [cpu, mem] and
                // the message still holds [cpu].
                selectedStats_.makeImmutable();

                result.selectedStats_ = selectedStats_;

            }

            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.statDateString_ = statDateString_;

            }

            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.reload_ = reload_;

            }

        }

        @Override

        public Builder mergeFrom(Message other) {
            // Another message type is merged field by field through the superclass.
            if (other instanceof MonitorGraphCollectorRequest) {

                return mergeFrom((MonitorGraphCollectorRequest) other);

            } else {

                super.mergeFrom(other);
                return this;

            }
        }

        public Builder mergeFrom(MonitorGraphCollectorRequest other) {
            // Merging the default instance changes nothing, so it returns at once.
            if (other == MonitorGraphCollectorRequest.getDefaultInstance()) return this;

            // A non-empty incoming string overwrites ours, and an empty one leaves ours alone. The
            // raw field is copied, so its String or ByteString form carries over.
            if (!other.getHostId()

                    .isEmpty()) {

                hostId_ = other.hostId_;

                bitField0_ |= 0x00000001;

                onChanged();

            }

            if (!other.selectedStats_.isEmpty()) {

                // If ours is empty, the incoming list object is adopted as is, and any later edit
                // copies it first. Otherwise the incoming items are appended after ours: [a]
                // merged with [b, c] gives [a, b, c], with duplicates kept.
                if (selectedStats_.isEmpty()) {

                    selectedStats_ = other.selectedStats_;

                    bitField0_ |= 0x00000002;

                } else {

                    ensureSelectedStatsIsMutable();

                    selectedStats_.addAll(other.selectedStats_);

                }

                onChanged();

            }

            if (!other.getStatDateString()

                    .isEmpty()) {

                statDateString_ = other.statDateString_;

                bitField0_ |= 0x00000004;

                onChanged();

            }

            // Only true is carried over, so merging cannot reset our flag to false.
            if (other.getReload()

                    != false) {

                setReload(other.getReload());

            }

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

            throws java.io.IOException {

            // A null registry is rejected before any input is read.
            if (extensionRegistry == null) {

                throw new NullPointerException();

            }

            try {
                boolean done = false;

                while (!done) {

                    // Each tag is fieldNumber << 3 | wireType. A tag of 0 marks the end of input,
                    // and the loop stops.
                    int tag = input.readTag();

                    switch (tag) {

                        case 0:
                            done = true;

                            break;

                        case 10: {

                            // readStringRequireUtf8 rejects invalid UTF-8 with
                            // InvalidProtocolBufferException. If field 1 appears twice, the last
                            // value wins.
                            hostId_ = input.readStringRequireUtf8();

                            bitField0_ |= 0x00000001;

                            break;

                        }

                        case 18: {

                            String s = input.readStringRequireUtf8();

                            ensureSelectedStatsIsMutable();

                            // Elements are appended in wire order. ensureSelectedStatsIsMutable
                            // has already set bit 0x2.
                            selectedStats_.add(s);

                            break;

                        }

                        case 26: {

                            statDateString_ = input.readStringRequireUtf8();

                            bitField0_ |= 0x00000004;

                            break;

                        }

                        case 32: {

                            reload_ = input.readBool();

                            // The bit is set even when false is read, so buildPartial0 copies the
                            // value.
                            bitField0_ |= 0x00000008;

                            break;

                        }

                        default: {
                            // Unrecognized fields are stored as unknown fields. A false return, as
                            // on an end-group tag, stops parsing.
                            if (!super.parseUnknownField(input, extensionRegistry,

                                tag)) {

                                done = true;

                            }

                            break;

                        }
                    }

                }

            } catch (InvalidProtocolBufferException e) {

                // If the parse error wraps an IOException, that underlying exception is rethrown
                // instead.
                throw e.unwrapIOException();

            } finally {

                // Runs even when parsing fails, so a parent builder is notified about the fields
                // already read into this builder.
                onChanged();

            }

            return this;

        }

        private int bitField0_;

        /**
         * Same String or ByteString form as the message's field, with the same conversion caching
         * in the getters below.
         */
        private Object hostId_ = "";

        @Override

        public String getHostId() {
            Object ref = hostId_;

            if (!(ref instanceof String)) {

                ByteString bs =

                    (ByteString) ref;

                String s = bs.toStringUtf8();
                hostId_ = s;

                return s;

            } else {

                return (String) ref;

            }

        }

        @Override

        public ByteString getHostIdBytes() {
            Object ref = hostId_;

            if (ref instanceof String) {

                ByteString b =

                    ByteString.copyFromUtf8(

                        (String) ref);

                hostId_ = b;
                return b;

            } else {

                return (ByteString) ref;

            }

        }

        public Builder setHostId(String value) {

            if (value == null) {
                throw new NullPointerException();

            }

            // An empty string is accepted but counts as the default, so writeTo omits it.
            hostId_ = value;

            bitField0_ |= 0x00000001;

            onChanged();

            return this;

        }

        public Builder clearHostId() {
            // Restores "" and clears bit 0x1, so buildPartial leaves the message's field at its
            // default.
            hostId_ = getDefaultInstance().getHostId();

            bitField0_ = (bitField0_ & ~0x00000001);

            onChanged();

            return this;

        }

        public Builder setHostIdBytes(ByteString value) {

            if (value == null) {
                throw new NullPointerException();

            }

            // Throws IllegalArgumentException if the bytes are not valid UTF-8, so the value
            // always decodes.
            checkByteStringIsUtf8(value);

            hostId_ = value;

            bitField0_ |= 0x00000001;

            onChanged();

            return this;

        }

        private LazyStringArrayList selectedStats_ = LazyStringArrayList.emptyList();

        /**
         * A list that is shared or frozen is copied before any edit. The bit is set because the
         * builder now holds a list that must be copied into the result.
         */
        private void ensureSelectedStatsIsMutable() {

            if (!selectedStats_.isModifiable()) {

                selectedStats_ = new LazyStringArrayList(selectedStats_);

            }

            bitField0_ |= 0x00000002;

        }

        @Override

        public ProtocolStringList

        getSelectedStatsList() {
            // Freezes the list so the caller cannot change it; the builder's next edit makes a
            // private copy.
            selectedStats_.makeImmutable();

            return selectedStats_;

        }

        @Override

        public int getSelectedStatsCount() {
            return selectedStats_.size();

        }

        @Override

        public String getSelectedStats(int index) {
            return selectedStats_.get(index);

        }

        @Override

        public ByteString getSelectedStatsBytes(int index) {
            return selectedStats_.getByteString(index);

        }

        public Builder setSelectedStats(

                int index, String value) {

            if (value == null) {
                throw new NullPointerException();

            }

            ensureSelectedStatsIsMutable();

            // An index outside the current list size throws IndexOutOfBoundsException.
            selectedStats_.set(index, value);

            bitField0_ |= 0x00000002;

            onChanged();

            return this;

        }

        public Builder addSelectedStats(

                String value) {

            if (value == null) {
                throw new NullPointerException();

            }

            ensureSelectedStatsIsMutable();

            selectedStats_.add(value);

            bitField0_ |= 0x00000002;

            onChanged();

            return this;

        }

        public Builder addAllSelectedStats(

                Iterable<String> values) {
            ensureSelectedStatsIsMutable();

            // Adds the items to the builder's own list and rejects null elements with
            // NullPointerException.
            AbstractMessageLite

                .Builder.addAll(

                    values, selectedStats_);

            bitField0_ |= 0x00000002;

            onChanged();

            return this;

        }

        public Builder clearSelectedStats() {
            // Replaces the list instead of clearing it in place, because the old list may be
            // shared with a message that was already built.
            selectedStats_ = LazyStringArrayList.emptyList();

            bitField0_ = (bitField0_ & ~0x00000002);

            onChanged();

            return this;

        }

        public Builder addSelectedStatsBytes(

                ByteString value) {

            if (value == null) {
                throw new NullPointerException();

            }

            checkByteStringIsUtf8(value);

            ensureSelectedStatsIsMutable();

            selectedStats_.add(value);

            bitField0_ |= 0x00000002;

            onChanged();

            return this;

        }

        private Object statDateString_ = "";

        @Override

        public String getStatDateString() {
            Object ref = statDateString_;

            if (!(ref instanceof String)) {

                ByteString bs =

                    (ByteString) ref;

                String s = bs.toStringUtf8();
                // Caches the decoded String in place of the bytes, as the message's getter does.
                statDateString_ = s;

                return s;

            } else {

                return (String) ref;

            }

        }

        @Override

        public ByteString getStatDateStringBytes() {
            Object ref = statDateString_;

            if (ref instanceof String) {

                ByteString b =

                    ByteString.copyFromUtf8(

                        (String) ref);

                statDateString_ = b;
                return b;

            } else {

                return (ByteString) ref;

            }

        }

        public Builder setStatDateString(String value) {

            if (value == null) {
                throw new NullPointerException();

            }

            statDateString_ = value;

            bitField0_ |= 0x00000004;

            onChanged();

            return this;

        }

        public Builder clearStatDateString() {
            // Restores "" and clears bit 0x4, so the built message falls back to the default.
            statDateString_ = getDefaultInstance().getStatDateString();

            bitField0_ = (bitField0_ & ~0x00000004);

            onChanged();

            return this;

        }

        public Builder setStatDateStringBytes(ByteString value) {

            if (value == null) {
                throw new NullPointerException();

            }

            checkByteStringIsUtf8(value);

            statDateString_ = value;

            bitField0_ |= 0x00000004;

            onChanged();

            return this;

        }

        private boolean reload_;

        @Override

        public boolean getReload() {
            return reload_;

        }

        public Builder setReload(boolean value) {

            // The bit is set even for false, so buildPartial0 copies the value.
            reload_ = value;

            bitField0_ |= 0x00000008;

            onChanged();

            return this;

        }

        public Builder clearReload() {
            // Clears bit 0x8 and resets the flag, so a later build leaves reload at false.
            bitField0_ = (bitField0_ & ~0x00000008);

            reload_ = false;

            onChanged();

            return this;

        }

    }

    /**
     * Holds every field at its default. toBuilder and the typed mergeFrom recognize it by
     * identity.
     */
    private static final MonitorGraphCollectorRequest DEFAULT_INSTANCE;

    static {
        // Fails class initialization if the protobuf runtime on the classpath is not compatible
        // with this class.
        RuntimeVersion.validateProtobufGencodeVersion(
            RuntimeVersion.RuntimeDomain.PUBLIC,
            /* major= */ 4,
            /* minor= */ 28,
            /* patch= */ 1,
            /* suffix= */ "",

            MonitorGraphCollectorRequest.class.getName());

        DEFAULT_INSTANCE =

            new MonitorGraphCollectorRequest();

    }

    public static MonitorGraphCollectorRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;

    }

    private static final Parser<MonitorGraphCollectorRequest>

        PARSER =

        new AbstractParser<MonitorGraphCollectorRequest>() {
            @Override

            public MonitorGraphCollectorRequest parsePartialFrom(

                    CodedInputStream input,

                    ExtensionRegistryLite extensionRegistry)

                throws InvalidProtocolBufferException {

                // Parses into a fresh Builder. On any failure, the fields read so far are attached
                // to the exception as an unfinished message.
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);

                } catch (InvalidProtocolBufferException e) {

                    throw e.setUnfinishedMessage(builder.buildPartial());

                } catch (UninitializedMessageException e) {

                    // Converts this exception to the parser's declared exception type, keeping the
                    // partial message.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(

                        builder.buildPartial());

                } catch (IOException e) {

                    // Any other read failure is wrapped in InvalidProtocolBufferException with the
                    // partial message attached.
                    throw new InvalidProtocolBufferException(e)

                        .setUnfinishedMessage(builder.buildPartial());

                }

                // buildPartial skips the initialization check; for this message that check always
                // passes anyway.
                return builder.buildPartial();

            }

        };

    public static Parser<MonitorGraphCollectorRequest> parser() {
        return PARSER;

    }

    @Override

    public Parser<MonitorGraphCollectorRequest> getParserForType() {
        return PARSER;

    }

    @Override

    public MonitorGraphCollectorRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;

    }

}
