/*
 * Holds a reply made of a numeric response code and an ordered list of PriorData entries.
 * Instances are built through the nested Builder and read through the GetPriorsResponseOrBuilder
 * accessors. Data arrives either through the Builder's setters and adders or through PARSER, which
 * runs the tag loop in Builder.mergeFrom and then calls buildPartial to move the builder's fields
 * into a new message. Serialization writes respCode only when it differs from Success's number,
 * then each list entry in order, then unknown fields, and the size and hash are cached after the
 * first call. The Builder uses bitField0_ to track whether respCode was set and whether it owns a
 * mutable copy of the list, and it switches to a RepeatedFieldBuilder once nested entry builders
 * are requested.
 */
package com.calretro.pacs.intracom.generated;

/**
 * <pre>
 * response for GetPriors message
 * </pre>
 *
 * Protobuf type {@code erad.intracom.rpc.GetPriorsResponse}
 */
public final class GetPriorsResponse extends
        com.google.protobuf.GeneratedMessage implements
                GetPriorsResponseOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use GetPriorsResponse.newBuilder() to construct.
    private GetPriorsResponse(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
        super(builder);
    }

    /**
     * Only the DEFAULT_INSTANCE initializer calls this constructor, so it fixes what an empty
     * message looks like.
     */
    private GetPriorsResponse() {
        respCode_ = 0;
        // An empty list rather than null lets getPriorPropsCount and writeTo run on the default
        // instance without null checks.
        priorProps_ = java.util.Collections.emptyList();
    }

    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return IntracomRPC.internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Field accessors are bound lazily on first reflective use, once for both the message
        // class and its Builder class.
        return IntracomRPC.internal_static_erad_intracom_rpc_GetPriorsResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        GetPriorsResponse.class, GetPriorsResponse.Builder.class);
    }

    public static final int RESPCODE_FIELD_NUMBER = 1;
    /**
     * Stores the raw wire number, which may be a number with no matching ICGetPriorsRespCode
     * constant.
     */
    private int respCode_ = 0;

    /**
     * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
     * @return The enum numeric value on the wire for respCode.
     */
    @Override
    public int getRespCodeValue() {
        return respCode_;
    }

    /**
     * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
     * @return The respCode.
     */
    @Override
    public com.calretro.pacs.intracom.generated.ICGetPriorsRespCode getRespCode() {
        // forNumber returns null for a number with no constant, and that case is mapped to
        // UNRECOGNIZED, so for example a stored 99 with no constant reads as UNRECOGNIZED while
        // getRespCodeValue still returns 99.
        com.calretro.pacs.intracom.generated.ICGetPriorsRespCode result = com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.forNumber(respCode_);
        return result == null ? com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.UNRECOGNIZED : result;
    }

    public static final int PRIORPROPS_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private java.util.List<PriorData> priorProps_;

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    @Override
    public java.util.List<PriorData> getPriorPropsList() {
        // Returns the stored list itself rather than a copy; after building it is an unmodifiable
        // wrapper, a field-builder snapshot, or a list shared with the message it was merged from,
        // so callers must not modify it.
        return priorProps_;
    }

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    @Override
    public java.util.List<? extends PriorDataOrBuilder>
    getPriorPropsOrBuilderList() {
        return priorProps_;
    }

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    @Override
    public int getPriorPropsCount() {
        return priorProps_.size();
    }

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    @Override
    public PriorData getPriorProps(int index) {
        // An index outside 0 to getPriorPropsCount() - 1 throws the List's
        // IndexOutOfBoundsException.
        return priorProps_.get(index);
    }

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    @Override
    public PriorDataOrBuilder getPriorPropsOrBuilder(
            int index) {
        return priorProps_.get(index);
    }

    /**
     * Caches the initialization check: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields to check, so the first call stores 1 and every call
        // returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // A value equal to Success's number is not written, so a reader sees the field as absent
        // and falls back to its default.
        if (respCode_ != com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.Success.getNumber()) {
            output.writeEnum(1, respCode_);
        }
        // Each entry is written as its own length-delimited field 2 in list order, which keeps the
        // order on the wire.
        for (int i = 0; i < priorProps_.size(); i++) {
            output.writeMessage(2, priorProps_.get(i));
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; the message does not change after building, so
        // the cached size stays valid.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // The conditions here must match writeTo exactly, or the computed size would disagree with
        // the bytes actually written.
        if (respCode_ != com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.Success.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(1, respCode_);
        }
        for (int i = 0; i < priorProps_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(2, priorProps_.get(i));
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
        if (!(obj instanceof GetPriorsResponse)) {
            // Objects of other types are passed to the superclass comparison instead of being
            // rejected here.
            return super.equals(obj);
        }
        GetPriorsResponse other = (GetPriorsResponse) obj;

        // Compares raw numbers, so two different unrecognized codes are unequal even though both
        // read back as UNRECOGNIZED.
        if (respCode_ != other.respCode_) return false;
        if (!getPriorPropsList()
                .equals(other.getPriorPropsList())) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 stands for "not computed", so a hash that happens to come out as 0 is recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // respCode is always mixed into the hash, while the list is mixed in only when it is
        // non-empty; this matches equals, where an empty list compares equal to another empty
        // list.
        hash = (37 * hash) + RESPCODE_FIELD_NUMBER;
        hash = (53 * hash) + respCode_;
        if (getPriorPropsCount() > 0) {
            hash = (37 * hash) + PRIORPROPS_FIELD_NUMBER;
            hash = (53 * hash) + getPriorPropsList().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER; the buffer and byte forms throw
     * InvalidProtocolBufferException, and the stream forms report underlying read errors as
     * IOException through parseWithIOException.
     */
    public static GetPriorsResponse parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetPriorsResponse parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static GetPriorsResponse parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetPriorsResponse parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static GetPriorsResponse parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static GetPriorsResponse parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static GetPriorsResponse parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static GetPriorsResponse parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can follow each other on one stream.
     */
    public static GetPriorsResponse parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static GetPriorsResponse parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static GetPriorsResponse parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static GetPriorsResponse parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on DEFAULT_INSTANCE takes its shortcut and returns a fresh, empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(GetPriorsResponse prototype) {
        // Starts from an empty builder and merges the prototype into it, so the prototype itself
        // is never changed.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to merge, so it skips the mergeFrom pass.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            com.google.protobuf.AbstractMessage.BuilderParent parent) {
        // The parent is kept so that changes made through this builder are reported to the
        // enclosing builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * <pre>
     * response for GetPriors message
     * </pre>
     *
     * Protobuf type {@code erad.intracom.rpc.GetPriorsResponse}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessage.Builder<Builder> implements
                    GetPriorsResponseOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return IntracomRPC.internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return IntracomRPC.internal_static_erad_intracom_rpc_GetPriorsResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GetPriorsResponse.class, Builder.class);
        }

        // Construct using com.calretro.pacs.intracom.generated.GetPriorsResponse.newBuilder()
        private Builder() {

        }

        private Builder(
                com.google.protobuf.AbstractMessage.BuilderParent parent) {
            super(parent);

        }
        @Override
        public Builder clear() {
            // Resets every field; when a field builder is active it is kept and emptied, and
            // priorProps_ stays null because the entries live in the field builder.
            super.clear();
            bitField0_ = 0;
            respCode_ = 0;
            if (priorPropsBuilder_ == null) {
                priorProps_ = java.util.Collections.emptyList();
            } else {
                priorProps_ = null;
                priorPropsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000002);
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return IntracomRPC.internal_static_erad_intracom_rpc_GetPriorsResponse_descriptor;
        }

        @Override
        public GetPriorsResponse getDefaultInstanceForType() {
            return GetPriorsResponse.getDefaultInstance();
        }

        @Override
        public GetPriorsResponse build() {
            // isInitialized always returns true for this type, so this check never throws here.
            GetPriorsResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public GetPriorsResponse buildPartial() {
            // Repeated fields are moved over first; the scalar copy is skipped when no bit is set,
            // which leaves respCode_ at the 0 from the field initializer.
            GetPriorsResponse result = new GetPriorsResponse(this);
            buildPartialRepeatedFields(result);
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Wrapping the owned ArrayList and clearing bit 0x2 hands it to the message; the next edit
         * through this builder copies it first. For example, after adding A and B and calling
         * buildPartial, a later addPriorProps(C) copies the list to [A, B, C] while the built
         * message keeps [A, B].
         */
        private void buildPartialRepeatedFields(GetPriorsResponse result) {
            if (priorPropsBuilder_ == null) {
                if (((bitField0_ & 0x00000002) != 0)) {
                    priorProps_ = java.util.Collections.unmodifiableList(priorProps_);
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.priorProps_ = priorProps_;
            } else {
                result.priorProps_ = priorPropsBuilder_.build();
            }
        }

        private void buildPartial0(GetPriorsResponse result) {
            int from_bitField0_ = bitField0_;
            // respCode is copied only if it was set on this builder through a setter, a merge or
            // parsing.
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.respCode_ = respCode_;
            }
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // Messages of the same type take the typed merge path; any other message goes through
            // the reflective merge in the superclass.
            if (other instanceof GetPriorsResponse) {
                return mergeFrom((GetPriorsResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(GetPriorsResponse other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == GetPriorsResponse.getDefaultInstance()) return this;
            // A zero code in the source is treated as unset and does not overwrite a code already
            // on this builder.
            if (other.respCode_ != 0) {
                setRespCodeValue(other.getRespCodeValue());
            }
            if (priorPropsBuilder_ == null) {
                if (!other.priorProps_.isEmpty()) {
                    // If this builder's list is empty it adopts the source's list by reference and
                    // clears the ownership bit, so the next edit copies the list instead of
                    // changing the source's list.
                    if (priorProps_.isEmpty()) {
                        priorProps_ = other.priorProps_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        ensurePriorPropsIsMutable();
                        priorProps_.addAll(other.priorProps_);
                    }
                    onChanged();
                }
            } else {
                if (!other.priorProps_.isEmpty()) {
                    // An empty field builder is dropped so the source's list can be adopted by
                    // reference; a field builder is recreated only when alwaysUseFieldBuilders is
                    // set.
                    if (priorPropsBuilder_.isEmpty()) {
                        priorPropsBuilder_.dispose();
                        priorPropsBuilder_ = null;
                        priorProps_ = other.priorProps_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                        priorPropsBuilder_ =
                                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                                        getPriorPropsFieldBuilder() : null;
                    } else {
                        priorPropsBuilder_.addAllMessages(other.priorProps_);
                    }
                }
            }
            // Unknown fields from the source are kept and merged, so a later re-serialization
            // still carries them.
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
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected up front, before any bytes are read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is the field number shifted left by 3 combined with the wire type:
                    // 1<<3|0 = 8 is respCode as a varint, 2<<3|2 = 18 is a length-delimited
                    // PriorData, and 0 marks the end of input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // readEnum keeps any number, including one with no constant, which
                            // then reads back as UNRECOGNIZED.
                            respCode_ = input.readEnum();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 18: {
                            PriorData m =
                                    input.readMessage(
                                            PriorData.parser(),
                                            extensionRegistry);
                            // Entries are appended in wire order, so repeated occurrences of field
                            // 2 add up rather than replace each other.
                            if (priorPropsBuilder_ == null) {
                                ensurePriorPropsIsMutable();
                                priorProps_.add(m);
                            } else {
                                priorPropsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 18
                        default: {
                            // Unrecognized tags are kept as unknown fields; a false return means
                            // an end-group tag was reached, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // When the parse error wraps an I/O failure, the underlying IOException is thrown
                // instead.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so parent builders still learn about the entries
                // read before the error.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Bit 0x1 marks that respCode was set; bit 0x2 marks that priorProps_ is an ArrayList this
         * builder owns and may change in place.
         */
        private int bitField0_;

        private int respCode_ = 0;
        /**
         * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
         * @return The enum numeric value on the wire for respCode.
         */
        @Override
        public int getRespCodeValue() {
            return respCode_;
        }
        /**
         * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
         * @param value The enum numeric value on the wire for respCode to set.
         * @return This builder for chaining.
         */
        public Builder setRespCodeValue(int value) {
            // Accepts any int, including numbers with no enum constant, and marks the field as set
            // even for 0.
            respCode_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
         * @return The respCode.
         */
        @Override
        public com.calretro.pacs.intracom.generated.ICGetPriorsRespCode getRespCode() {
            com.calretro.pacs.intracom.generated.ICGetPriorsRespCode result = com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.forNumber(respCode_);
            return result == null ? com.calretro.pacs.intracom.generated.ICGetPriorsRespCode.UNRECOGNIZED : result;
        }
        /**
         * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
         * @param value The respCode to set.
         * @return This builder for chaining.
         */
        public Builder setRespCode(com.calretro.pacs.intracom.generated.ICGetPriorsRespCode value) {
            // A null enum is rejected before the field or bits are touched.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000001;
            respCode_ = value.getNumber();
            onChanged();
            return this;
        }
        /**
         * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearRespCode() {
            // Clearing the bit as well as the value means buildPartial leaves the message's
            // respCode at 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            respCode_ = 0;
            onChanged();
            return this;
        }

        private java.util.List<PriorData> priorProps_ =
                java.util.Collections.emptyList();
        private void ensurePriorPropsIsMutable() {
            // Copies on first write: a shared or empty immutable list is replaced by a private
            // ArrayList, and the bit ensures this happens only once until the next build or adopt.
            if (!((bitField0_ & 0x00000002) != 0)) {
                priorProps_ = new java.util.ArrayList<PriorData>(priorProps_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * While this is non-null it holds the entries and priorProps_ is null, so every list
         * accessor below branches on it.
         */
        private com.google.protobuf.RepeatedFieldBuilder<
                PriorData, PriorData.Builder, PriorDataOrBuilder> priorPropsBuilder_;

        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        @Override
        public java.util.List<PriorData> getPriorPropsList() {
            if (priorPropsBuilder_ == null) {
                // A read-only view, so callers cannot change the builder's list without going
                // through its methods.
                return java.util.Collections.unmodifiableList(priorProps_);
            } else {
                return priorPropsBuilder_.getMessageList();
            }
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        @Override
        public int getPriorPropsCount() {
            if (priorPropsBuilder_ == null) {
                return priorProps_.size();
            } else {
                return priorPropsBuilder_.getCount();
            }
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        @Override
        public PriorData getPriorProps(int index) {
            if (priorPropsBuilder_ == null) {
                return priorProps_.get(index);
            } else {
                return priorPropsBuilder_.getMessage(index);
            }
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder setPriorProps(
                int index, PriorData value) {
            if (priorPropsBuilder_ == null) {
                // In list mode a null value is rejected before the list is copied or changed.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePriorPropsIsMutable();
                priorProps_.set(index, value);
                onChanged();
            } else {
                priorPropsBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder setPriorProps(
                int index, PriorData.Builder builderForValue) {
            if (priorPropsBuilder_ == null) {
                ensurePriorPropsIsMutable();
                // builderForValue.build() takes a snapshot, so later edits to that builder do not
                // reach the stored entry.
                priorProps_.set(index, builderForValue.build());
                onChanged();
            } else {
                priorPropsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder addPriorProps(PriorData value) {
            if (priorPropsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePriorPropsIsMutable();
                priorProps_.add(value);
                onChanged();
            } else {
                priorPropsBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder addPriorProps(
                int index, PriorData value) {
            if (priorPropsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePriorPropsIsMutable();
                priorProps_.add(index, value);
                onChanged();
            } else {
                priorPropsBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder addPriorProps(
                PriorData.Builder builderForValue) {
            if (priorPropsBuilder_ == null) {
                ensurePriorPropsIsMutable();
                priorProps_.add(builderForValue.build());
                onChanged();
            } else {
                priorPropsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder addPriorProps(
                int index, PriorData.Builder builderForValue) {
            if (priorPropsBuilder_ == null) {
                ensurePriorPropsIsMutable();
                priorProps_.add(index, builderForValue.build());
                onChanged();
            } else {
                priorPropsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder addAllPriorProps(
                Iterable<? extends PriorData> values) {
            if (priorPropsBuilder_ == null) {
                ensurePriorPropsIsMutable();
                // The values are appended in iteration order after the builder makes sure it owns
                // a mutable list.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, priorProps_);
                onChanged();
            } else {
                priorPropsBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder clearPriorProps() {
            if (priorPropsBuilder_ == null) {
                // Returns to the shared empty list and clears the ownership bit, so the next add
                // copies before writing.
                priorProps_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
            } else {
                priorPropsBuilder_.clear();
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public Builder removePriorProps(int index) {
            if (priorPropsBuilder_ == null) {
                ensurePriorPropsIsMutable();
                // An index outside the current range throws the List's IndexOutOfBoundsException,
                // after the list has already been copied.
                priorProps_.remove(index);
                onChanged();
            } else {
                priorPropsBuilder_.remove(index);
            }
            return this;
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public PriorData.Builder getPriorPropsBuilder(
                int index) {
            // Asking for an element builder switches the whole field to field-builder mode for the
            // rest of this builder's life.
            return getPriorPropsFieldBuilder().getBuilder(index);
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        @Override
        public PriorDataOrBuilder getPriorPropsOrBuilder(
                int index) {
            if (priorPropsBuilder_ == null) {
                return priorProps_.get(index);  } else {
                return priorPropsBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        @Override
        public java.util.List<? extends PriorDataOrBuilder>
        getPriorPropsOrBuilderList() {
            if (priorPropsBuilder_ != null) {
                return priorPropsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(priorProps_);
            }
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public PriorData.Builder addPriorPropsBuilder() {
            // Appends a default PriorData and returns its builder; edits made through that builder
            // appear in the list when the message is built.
            return getPriorPropsFieldBuilder().addBuilder(
                    PriorData.getDefaultInstance());
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public PriorData.Builder addPriorPropsBuilder(
                int index) {
            return getPriorPropsFieldBuilder().addBuilder(
                    index, PriorData.getDefaultInstance());
        }
        /**
         * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
         */
        public java.util.List<PriorData.Builder>
        getPriorPropsBuilderList() {
            return getPriorPropsFieldBuilder().getBuilderList();
        }
        private com.google.protobuf.RepeatedFieldBuilder<
                PriorData, PriorData.Builder, PriorDataOrBuilder>
        getPriorPropsFieldBuilder() {
            // The current list and its ownership flag are handed to the new field builder, and
            // priorProps_ is nulled so that only one place holds the entries.
            if (priorPropsBuilder_ == null) {
                priorPropsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
                        PriorData, PriorData.Builder, PriorDataOrBuilder>(
                        priorProps_,
                        ((bitField0_ & 0x00000002) != 0),
                        getParentForChildren(),
                        isClean());
                priorProps_ = null;
            }
            return priorPropsBuilder_;
        }
    }

    private static final GetPriorsResponse DEFAULT_INSTANCE;
    static {
        // The runtime check runs before the default instance is created, so a mismatch stops class
        // initialization instead of failing later during parsing.
        com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
                com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
                4,
                28,
                1,
                "",
                GetPriorsResponse.class.getName());
        DEFAULT_INSTANCE = new GetPriorsResponse();
    }

    public static GetPriorsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<GetPriorsResponse>
            PARSER = new com.google.protobuf.AbstractParser<GetPriorsResponse>() {
        @Override
        public GetPriorsResponse parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Each parse starts from a new empty builder, so parses never share state.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The partly filled message is attached to the exception so that callers can see
                // what was read before the failure.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (com.google.protobuf.UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (java.io.IOException e) {
                throw new com.google.protobuf.InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check, which this type would always pass
            // anyway.
            return builder.buildPartial();
        }
    };

    /**
     * The same PARSER instance is returned here and by getParserForType, so both entry points
     * behave the same.
     */
    public static com.google.protobuf.Parser<GetPriorsResponse> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<GetPriorsResponse> getParserForType() {
        return PARSER;
    }

    @Override
    public GetPriorsResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
