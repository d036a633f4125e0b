/*
 * Immutable protocol-buffer message holding two string-to-string maps: field 1 (postprocessorMap)
 * and field 2 (partitionMap), plus any unknown fields met while parsing. Bytes come in through the
 * static parseFrom overloads or parser(), and all of them reach the private parsing constructor
 * through PARSER. Values built in code go through Builder, whose buildPartial hands its map fields
 * to the new message and freezes them. Reads on both message and builder go through internalGet
 * accessors that put an empty map in place of a null field, so a map that was never set reads as
 * empty rather than null. writeTo and getSerializedSize walk the same two maps and the unknown
 * fields in the same order, so the size one computes matches what the other writes.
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
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

/**
 * Both map fields stay null until an entry arrives or a builder assigns them. The readers in this
 * class treat null as an empty map.
 */
public final class MonitorPageParamsResponse extends GeneratedMessageV3 implements MonitorPageParamsResponseOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Called by Builder.buildPartial, which assigns the map fields on the result right after this
     * returns.
     */
    private MonitorPageParamsResponse(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Creates the default instance and the starting object for the parsing constructor. Both map
     * fields are left null here.
     */
    private MonitorPageParamsResponse() {
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input) or an end-group tag ends the loop. Each map entry
     * arrives as its own length-delimited record, so the maps are filled one put at a time. A null
     * extension registry is rejected before any byte is read.
     */
    private MonitorPageParamsResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            // Bit 1 records that postprocessorMap_ has been allocated and bit 2 that partitionMap_
            // has. Each map is created on its first entry, so a field with no entries on the wire
            // stays null.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    // A tag packs field number and wire type as (number << 3) | type. Wire type 2
                    // means length-delimited, so field 1 gives 8 + 2 = 10 and field 2 gives 16 + 2
                    // = 18.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.postprocessorMap_ = MapField.newMapField(PostprocessorMapDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1;
                            }

                            // The entry is decoded as a small message with key and value
                            // sub-fields, using the default entry's parser. If the key or value is
                            // missing on the wire, it takes the default entry's value.
                            com.google.protobuf.MapEntry<String, String> postprocessorMap__ = input.readMessage(PostprocessorMapDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            // put replaces any earlier value for the same key, so a key that
                            // appears twice keeps the value read last.
                            this.postprocessorMap_.getMutableMap().put((String)postprocessorMap__.getKey(), (String)postprocessorMap__.getValue());
                            break;
                        case 18:
                            if ((mutable_bitField0_ & 2) != 2) {
                                this.partitionMap_ = MapField.newMapField(PartitionMapDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 2;
                            }

                            com.google.protobuf.MapEntry<String, String> partitionMap__ = input.readMessage(PartitionMapDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            this.partitionMap_.getMutableMap().put((String)partitionMap__.getKey(), (String)partitionMap__.getValue());
                            break;
                        default:
                            // Any other tag is stored in unknownFields so that writeTo can emit it
                            // again. That includes fields 1 and 2 sent with another wire type,
                            // such as tag 8. A false return, which an end-group tag causes, stops
                            // the loop.
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this half-filled message lets Builder.mergeFrom keep whatever entries
                // were read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // A plain I/O error is wrapped so callers see one exception type, and it also
                // carries the partial message.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so unknown fields read before an error are kept
                // on the unfinished message.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    /**
     * Descriptor shared by the message and its builder, taken from the static table in
     * HyperDirectorRPC. Reflection and the field accessor table use it.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_descriptor;
    }

    /**
     * Lets the reflection machinery reach a map field by its field number. Only 1 and 2 are maps
     * here, and any other number throws.
     */
    @Override
    protected MapField internalGetMapField(int number) {
        switch (number) {
            case 1:
                return this.internalGetPostprocessorMap();
            case 2:
                return this.internalGetPartitionMap();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the shared accessor table to this class and its
        // Builder on first use, so reflective get and set calls work.
        return HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(MonitorPageParamsResponse.class, MonitorPageParamsResponse.Builder.class);
    }

    public static final int POSTPROCESSORMAP_FIELD_NUMBER = 1;
    /**
     * Null until the parsing constructor or buildPartial assigns it. Readers go through
     * internalGetPostprocessorMap, so null reads as an empty map.
     */
    private MapField<String, String> postprocessorMap_;

    /**
     * The JVM initializes a nested class only when it is first touched, so the default entry is
     * built on first use. The entry types both key and value as strings and is the template for
     * parsing, sizing and writing this map's entries.
     */
    private static final class PostprocessorMapDefaultEntryHolder {
        static final com.google.protobuf.MapEntry<String, String> defaultEntry = com.google.protobuf.MapEntry.newDefaultInstance(HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    private MapField<String, String> internalGetPostprocessorMap() {
        // An empty MapField stands in for a null field, so counts, lookups, equality and
        // serialization behave the same for an absent map as for an empty one.
        return this.postprocessorMap_ == null ? MapField.emptyMapField(PostprocessorMapDefaultEntryHolder.defaultEntry) : this.postprocessorMap_;
    }

    @Override
    public int getPostprocessorMapCount() {
        return this.internalGetPostprocessorMap().getMap().size();
    }

    @Override
    public boolean containsPostprocessorMap(String key) {
        // A null key is rejected with NullPointerException before the map is consulted.
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetPostprocessorMap().getMap().containsKey(key);
        }
    }

    @Deprecated
    @Override
    public Map<String, String> getPostprocessorMap() {
        // Alias of getPostprocessorMapMap; both return the same map.
        return this.getPostprocessorMapMap();
    }

    @Override
    public Map<String, String> getPostprocessorMapMap() {
        return this.internalGetPostprocessorMap().getMap();
    }

    /**
     * Returns defaultValue only when the key is absent. For example, with the single entry "a" →
     * "x", key "a" gives "x" and key "b" gives defaultValue.
     */
    @Override
    public String getPostprocessorMapOrDefault(String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetPostprocessorMap().getMap();
            return map.containsKey(key) ? (String)map.get(key) : defaultValue;
        }
    }

    /**
     * An absent key throws IllegalArgumentException with no message. Callers that need to tell
     * absence apart should call containsPostprocessorMap first or use the OrDefault form.
     */
    @Override
    public String getPostprocessorMapOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetPostprocessorMap().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (String)map.get(key);
            }
        }
    }

    public static final int PARTITIONMAP_FIELD_NUMBER = 2;
    /**
     * Second map field, handled like postprocessorMap_ but under field number 2 with its own entry
     * descriptor.
     */
    private MapField<String, String> partitionMap_;

    /**
     * Same deferred-holder pattern as PostprocessorMapDefaultEntryHolder, using the partition
     * map's entry descriptor.
     */
    private static final class PartitionMapDefaultEntryHolder {
        static final com.google.protobuf.MapEntry<String, String> defaultEntry = com.google.protobuf.MapEntry.newDefaultInstance(HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    private MapField<String, String> internalGetPartitionMap() {
        // Same null-to-empty substitution as internalGetPostprocessorMap, for field 2.
        return this.partitionMap_ == null ? MapField.emptyMapField(PartitionMapDefaultEntryHolder.defaultEntry) : this.partitionMap_;
    }

    @Override
    public int getPartitionMapCount() {
        return this.internalGetPartitionMap().getMap().size();
    }

    @Override
    public boolean containsPartitionMap(String key) {
        // Null keys are rejected here as for the other map.
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetPartitionMap().getMap().containsKey(key);
        }
    }

    @Deprecated
    @Override
    public Map<String, String> getPartitionMap() {
        return this.getPartitionMapMap();
    }

    @Override
    public Map<String, String> getPartitionMapMap() {
        return this.internalGetPartitionMap().getMap();
    }

    @Override
    public String getPartitionMapOrDefault(String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetPartitionMap().getMap();
            return map.containsKey(key) ? (String)map.get(key) : defaultValue;
        }
    }

    /**
     * An absent key throws IllegalArgumentException with no message, just as
     * getPostprocessorMapOrThrow does.
     */
    @Override
    public String getPartitionMapOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetPartitionMap().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (String)map.get(key);
            }
        }
    }

    /**
     * Cache for isInitialized: -1 means not yet checked and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * No fields are required, so there is nothing to test. Nothing in this class stores 0, so the
     * first call sets the cache to 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes the field 1 entries, then the field 2 entries. Each entry becomes its own
        // length-delimited record under the field's number, which is the layout the parsing
        // constructor reads back.
        GeneratedMessageV3.serializeStringMapTo(output, this.internalGetPostprocessorMap(), PostprocessorMapDefaultEntryHolder.defaultEntry, 1);
        GeneratedMessageV3.serializeStringMapTo(output, this.internalGetPartitionMap(), PartitionMapDefaultEntryHolder.defaultEntry, 2);
        // Unknown fields kept from parsing are written back, so bytes this class did not
        // understand are passed on.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1. The first call walks both maps and caches the total, and
        // later calls return the cache because the message does not change.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            com.google.protobuf.MapEntry postprocessorMap__;
            // Each entry is built into a MapEntry only to measure it. computeMessageSize adds the
            // tag and a length prefix to the entry's own size. For key "ab" and value "c", the
            // entry is 2+2 plus 2+1 = 7 bytes, and field 1 adds 1 tag byte and 1 length byte,
            // giving 9. The loop's update clause runs after the body has built the entry, so each
            // entry is counted once.
            for(Iterator iterator = this.internalGetPostprocessorMap().getMap().entrySet().iterator(); iterator.hasNext(); size += CodedOutputStream.computeMessageSize(1, postprocessorMap__)) {
                java.util.Map.Entry<String, String> entry = (java.util.Map.Entry)iterator.next();
                postprocessorMap__ = PostprocessorMapDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
            }

            com.google.protobuf.MapEntry partitionMap__;
            for(Iterator iterator = this.internalGetPartitionMap().getMap().entrySet().iterator(); iterator.hasNext(); size += CodedOutputStream.computeMessageSize(2, partitionMap__)) {
                java.util.Map.Entry<String, String> entry = (java.util.Map.Entry)iterator.next();
                partitionMap__ = PartitionMapDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
            }

            // Unknown fields are counted last, matching the final step of writeTo.
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MonitorPageParamsResponse other)) {
            return super.equals(obj);
        } else {
            boolean result = true;
            result = result && this.internalGetPostprocessorMap().equals(other.internalGetPostprocessorMap());
            result = result && this.internalGetPartitionMap().equals(other.internalGetPartitionMap());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    @Override
    public int hashCode() {
        // A memoizedHashCode of 0 means not computed, so a hash that happens to come out as 0 is
        // recomputed on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            // Mixes in the descriptor hash, then the field number and map hash for each non-empty
            // map, then the unknown fields. Skipping empty maps makes an absent map and an empty
            // one hash alike, which agrees with equals. With both maps empty, the result is 29 *
            // (19 * 41 + d) + u, where d is the descriptor hash and u the unknown-field hash.
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (!this.internalGetPostprocessorMap().getMap().isEmpty()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.internalGetPostprocessorMap().hashCode();
            }

            if (!this.internalGetPartitionMap().getMap().isEmpty()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.internalGetPartitionMap().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads parse through PARSER, which throws
     * InvalidProtocolBufferException on malformed data.
     */
    public static MonitorPageParamsResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data);
    }

    public static MonitorPageParamsResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data, extensionRegistry);
    }

    public static MonitorPageParamsResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data);
    }

    public static MonitorPageParamsResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data, extensionRegistry);
    }

    public static MonitorPageParamsResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data);
    }

    public static MonitorPageParamsResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MonitorPageParamsResponse)PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads go through parseWithIOException, so a real I/O failure surfaces as
     * IOException rather than wrapped.
     */
    public static MonitorPageParamsResponse parseFrom(InputStream input) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MonitorPageParamsResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * be read one after another from the same stream.
     */
    public static MonitorPageParamsResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MonitorPageParamsResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MonitorPageParamsResponse parseFrom(CodedInputStream input) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MonitorPageParamsResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (MonitorPageParamsResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public MonitorPageParamsResponse.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, which toBuilder turns into a fresh, empty builder.
     */
    public static MonitorPageParamsResponse.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's entries and unknown fields into a new builder.
     */
    public static MonitorPageParamsResponse.Builder newBuilder(MonitorPageParamsResponse prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public MonitorPageParamsResponse.Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a fresh builder without a merge;
        // any other message is merged in.
        return this == DEFAULT_INSTANCE ? new MonitorPageParamsResponse.Builder() : (new MonitorPageParamsResponse.Builder()).mergeFrom(this);
    }

    @Override
    protected MonitorPageParamsResponse.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // The parent is passed to the base builder so that changes made here are reported up to an
        // enclosing builder.
        MonitorPageParamsResponse.Builder builder = new MonitorPageParamsResponse.Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of the message. Its map fields start null and are created, or copied,
     * only when a write needs them. A map shared with an already built message is therefore copied
     * before this builder changes it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<MonitorPageParamsResponse.Builder> implements MonitorPageParamsResponseOrBuilder {
        private int bitField0_;
        private MapField<String, String> postprocessorMap_;
        private MapField<String, String> partitionMap_;

        public static final Descriptors.Descriptor getDescriptor() {
            return HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_descriptor;
        }

        protected MapField internalGetMapField(int number) {
            switch (number) {
                case 1:
                    return this.internalGetPostprocessorMap();
                case 2:
                    return this.internalGetPartitionMap();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        /**
         * Reflective writes come here. The returned field is writable, because the mutable
         * accessors create or copy it first.
         */
        protected MapField internalGetMutableMapField(int number) {
            switch (number) {
                case 1:
                    return this.internalGetMutablePostprocessorMap();
                case 2:
                    return this.internalGetMutablePartitionMap();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(MonitorPageParamsResponse.class, MonitorPageParamsResponse.Builder.class);
        }

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (MonitorPageParamsResponse.alwaysUseFieldBuilders) {
            }

        }

        @Override
        public MonitorPageParamsResponse.Builder clear() {
            super.clear();
            this.internalGetMutablePostprocessorMap().clear();
            this.internalGetMutablePartitionMap().clear();
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return HyperDirectorRPC.internal_static_rpc_MonitorPageParamsResponse_descriptor;
        }

        @Override
        public MonitorPageParamsResponse getDefaultInstanceForType() {
            return MonitorPageParamsResponse.getDefaultInstance();
        }

        /**
         * Adds the initialization check on top of buildPartial. isInitialized is true for this
         * message, so the exception branch is never taken.
         */
        @Override
        public MonitorPageParamsResponse build() {
            MonitorPageParamsResponse result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        @Override
        public MonitorPageParamsResponse buildPartial() {
            MonitorPageParamsResponse result = new MonitorPageParamsResponse(this);
            int from_bitField0_ = this.bitField0_;
            result.postprocessorMap_ = this.internalGetPostprocessorMap();
            result.postprocessorMap_.makeImmutable();
            result.partitionMap_ = this.internalGetPartitionMap();
            result.partitionMap_.makeImmutable();
            this.onBuilt();
            return result;
        }

        @Override
        public MonitorPageParamsResponse.Builder clone() {
            return (MonitorPageParamsResponse.Builder)super.clone();
        }

        @Override
        public MonitorPageParamsResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (MonitorPageParamsResponse.Builder)super.setField(field, value);
        }

        @Override
        public MonitorPageParamsResponse.Builder clearField(Descriptors.FieldDescriptor field) {
            return (MonitorPageParamsResponse.Builder)super.clearField(field);
        }

        @Override
        public MonitorPageParamsResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (MonitorPageParamsResponse.Builder)super.clearOneof(oneof);
        }

        @Override
        public MonitorPageParamsResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (MonitorPageParamsResponse.Builder)super.setRepeatedField(field, index, value);
        }

        @Override
        public MonitorPageParamsResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (MonitorPageParamsResponse.Builder)super.addRepeatedField(field, value);
        }

        @Override
        public MonitorPageParamsResponse.Builder mergeFrom(Message other) {
            if (other instanceof MonitorPageParamsResponse) {
                return this.mergeFrom((MonitorPageParamsResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance does nothing. Otherwise each map takes other's entries,
         * with other's value winning on a shared key, and other's unknown fields are merged in.
         */
        public MonitorPageParamsResponse.Builder mergeFrom(MonitorPageParamsResponse other) {
            if (other == MonitorPageParamsResponse.getDefaultInstance()) {
                return this;
            } else {
                this.internalGetMutablePostprocessorMap().mergeFrom(other.internalGetPostprocessorMap());
                this.internalGetMutablePartitionMap().mergeFrom(other.internalGetPartitionMap());
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public MonitorPageParamsResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MonitorPageParamsResponse parsedMessage = null;

            try {
                parsedMessage = (MonitorPageParamsResponse)MonitorPageParamsResponse.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MonitorPageParamsResponse)e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse error only
                // wrapped one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Read path: a null field is replaced by an empty map without allocating the field, so
         * reading never marks the builder changed.
         */
        private MapField<String, String> internalGetPostprocessorMap() {
            return this.postprocessorMap_ == null ? MapField.emptyMapField(PostprocessorMapDefaultEntryHolder.defaultEntry) : this.postprocessorMap_;
        }

        /**
         * Write path: marks the builder changed and creates the map on first use. It copies the
         * map when it is frozen, which is its state after buildPartial handed it to a message. The
         * copy keeps later puts away from that message.
         */
        private MapField<String, String> internalGetMutablePostprocessorMap() {
            this.onChanged();
            if (this.postprocessorMap_ == null) {
                this.postprocessorMap_ = MapField.newMapField(PostprocessorMapDefaultEntryHolder.defaultEntry);
            }

            if (!this.postprocessorMap_.isMutable()) {
                this.postprocessorMap_ = this.postprocessorMap_.copy();
            }

            return this.postprocessorMap_;
        }

        @Override
        public int getPostprocessorMapCount() {
            return this.internalGetPostprocessorMap().getMap().size();
        }

        @Override
        public boolean containsPostprocessorMap(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetPostprocessorMap().getMap().containsKey(key);
            }
        }

        @Deprecated
        @Override
        public Map<String, String> getPostprocessorMap() {
            return this.getPostprocessorMapMap();
        }

        @Override
        public Map<String, String> getPostprocessorMapMap() {
            return this.internalGetPostprocessorMap().getMap();
        }

        @Override
        public String getPostprocessorMapOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetPostprocessorMap().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }
        }

        @Override
        public String getPostprocessorMapOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetPostprocessorMap().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return map.get(key);
                }
            }
        }

        public MonitorPageParamsResponse.Builder clearPostprocessorMap() {
            // Goes through the mutable accessor, so a map shared with a built message is copied
            // and the copy is cleared, not the shared one.
            this.internalGetMutablePostprocessorMap().getMutableMap().clear();
            return this;
        }

        public MonitorPageParamsResponse.Builder removePostprocessorMap(String key) {
            // A null key throws before the map is touched. Removing an absent key leaves the
            // contents unchanged.
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutablePostprocessorMap().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, String> getMutablePostprocessorMap() {
            return this.internalGetMutablePostprocessorMap().getMutableMap();
        }

        /**
         * Both key and value are checked for null before storing. An existing key has its value
         * replaced.
         */
        public MonitorPageParamsResponse.Builder putPostprocessorMap(String key, String value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutablePostprocessorMap().getMutableMap().put(key, value);
                return this;
            }
        }

        public MonitorPageParamsResponse.Builder putAllPostprocessorMap(Map<String, String> values) {
            // Copies every entry of values into the map, replacing values for keys already
            // present.
            this.internalGetMutablePostprocessorMap().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, String> internalGetPartitionMap() {
            // Same read path as internalGetPostprocessorMap, for field 2.
            return this.partitionMap_ == null ? MapField.emptyMapField(PartitionMapDefaultEntryHolder.defaultEntry) : this.partitionMap_;
        }

        private MapField<String, String> internalGetMutablePartitionMap() {
            // Same create-on-first-write and copy-when-frozen rule as
            // internalGetMutablePostprocessorMap, for field 2.
            this.onChanged();
            if (this.partitionMap_ == null) {
                this.partitionMap_ = MapField.newMapField(PartitionMapDefaultEntryHolder.defaultEntry);
            }

            if (!this.partitionMap_.isMutable()) {
                this.partitionMap_ = this.partitionMap_.copy();
            }

            return this.partitionMap_;
        }

        @Override
        public int getPartitionMapCount() {
            return this.internalGetPartitionMap().getMap().size();
        }

        @Override
        public boolean containsPartitionMap(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetPartitionMap().getMap().containsKey(key);
            }
        }

        @Deprecated
        @Override
        public Map<String, String> getPartitionMap() {
            return this.getPartitionMapMap();
        }

        @Override
        public Map<String, String> getPartitionMapMap() {
            return this.internalGetPartitionMap().getMap();
        }

        @Override
        public String getPartitionMapOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetPartitionMap().getMap();
                return map.containsKey(key) ? (String)map.get(key) : defaultValue;
            }
        }

        @Override
        public String getPartitionMapOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetPartitionMap().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (String)map.get(key);
                }
            }
        }

        public MonitorPageParamsResponse.Builder clearPartitionMap() {
            // Clears only field 2; the postprocessor map keeps its entries.
            this.internalGetMutablePartitionMap().getMutableMap().clear();
            return this;
        }

        public MonitorPageParamsResponse.Builder removePartitionMap(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutablePartitionMap().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, String> getMutablePartitionMap() {
            return this.internalGetMutablePartitionMap().getMutableMap();
        }

        /**
         * Rejects a null key or value, then stores the pair, replacing any earlier value for the
         * key.
         */
        public MonitorPageParamsResponse.Builder putPartitionMap(String key, String value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutablePartitionMap().getMutableMap().put(key, value);
                return this;
            }
        }

        public MonitorPageParamsResponse.Builder putAllPartitionMap(Map<String, String> values) {
            this.internalGetMutablePartitionMap().getMutableMap().putAll(values);
            return this;
        }

        @Override
        public final MonitorPageParamsResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the builder's unknown fields with the given set.
            return (MonitorPageParamsResponse.Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final MonitorPageParamsResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with those already held.
            return (MonitorPageParamsResponse.Builder)super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared empty message whose maps are both null and read as empty. newBuilder, toBuilder and
     * Builder.mergeFrom compare against it by identity.
     */
    private static final MonitorPageParamsResponse DEFAULT_INSTANCE = new MonitorPageParamsResponse();

    public static MonitorPageParamsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parseFrom overload and Builder.mergeFrom end here. parsePartialFrom runs the parsing
     * constructor. The parseFrom methods of AbstractParser then check initialization, which always
     * passes for this message.
     */
    private static final Parser<MonitorPageParamsResponse> PARSER = new AbstractParser<MonitorPageParamsResponse>() {
        @Override
        public MonitorPageParamsResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MonitorPageParamsResponse(input, extensionRegistry);
        }
    };

    public static Parser<MonitorPageParamsResponse> parser() {
        return PARSER;
    }

    @Override
    public Parser<MonitorPageParamsResponse> getParserForType() {
        // Same single PARSER instance that parser() returns.
        return PARSER;
    }

    @Override
    public MonitorPageParamsResponse getDefaultInstanceForType() {
        // Same instance that getDefaultInstance returns.
        return DEFAULT_INSTANCE;
    }
}
