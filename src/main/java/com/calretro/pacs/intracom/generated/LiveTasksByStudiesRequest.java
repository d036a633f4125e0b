package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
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

/**
 * Protobuf type {@code erad.intracom.rpc.LiveTasksByStudiesRequest}
 */
public final class LiveTasksByStudiesRequest extends
    GeneratedMessage implements
    LiveTasksByStudiesRequestOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // The check fails at class load if the protobuf runtime is older than the generated code
    // expects.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      4,
      28,
      1,
      "",
      LiveTasksByStudiesRequest.class.getName());
  }
  // Use LiveTasksByStudiesRequest.newBuilder() to construct.
  private LiveTasksByStudiesRequest(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  private LiveTasksByStudiesRequest() {
    // These lists are empty and unmodifiable, and the same instance is shared by every message
    // built without that field.
    studyUID_ = LazyStringArrayList.emptyList();
    taskFilter_ = LazyStringArrayList.emptyList();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LiveTasksByStudiesRequest.class, Builder.class);
  }

  public static final int CALLERID_FIELD_NUMBER = 1;
  private int callerId_ = 0;
  /**
   * <code>int32 callerId = 1;</code>
   * @return The callerId.
   */
  @Override
  public int getCallerId() {
    return callerId_;
  }

  public static final int STUDYUID_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private LazyStringArrayList studyUID_ =
      LazyStringArrayList.emptyList();
  /**
   * <code>repeated string studyUID = 2;</code>
   * @return A list containing the studyUID.
   */
  @Override
  public ProtocolStringList
      getStudyUIDList() {
    return studyUID_;
  }
  /**
   * <code>repeated string studyUID = 2;</code>
   * @return The count of studyUID.
   */
  @Override
  public int getStudyUIDCount() {
    return studyUID_.size();
  }
  /**
   * <code>repeated string studyUID = 2;</code>
   * @param index The index of the element to return.
   * @return The studyUID at the given index.
   */
  @Override
  public String getStudyUID(int index) {
    return studyUID_.get(index);
  }
  /**
   * <code>repeated string studyUID = 2;</code>
   * @param index The index of the value to return.
   * @return The bytes of the studyUID at the given index.
   */
  @Override
  public ByteString
      getStudyUIDBytes(int index) {
    return studyUID_.getByteString(index);
  }

  public static final int TASKFILTER_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private LazyStringArrayList taskFilter_ =
      LazyStringArrayList.emptyList();
  /**
   * <code>repeated string taskFilter = 3;</code>
   * @return A list containing the taskFilter.
   */
  @Override
  public ProtocolStringList
      getTaskFilterList() {
    return taskFilter_;
  }
  /**
   * <code>repeated string taskFilter = 3;</code>
   * @return The count of taskFilter.
   */
  @Override
  public int getTaskFilterCount() {
    return taskFilter_.size();
  }
  /**
   * <code>repeated string taskFilter = 3;</code>
   * @param index The index of the element to return.
   * @return The taskFilter at the given index.
   */
  @Override
  public String getTaskFilter(int index) {
    return taskFilter_.get(index);
  }
  /**
   * <code>repeated string taskFilter = 3;</code>
   * @param index The index of the value to return.
   * @return The bytes of the taskFilter at the given index.
   */
  @Override
  public ByteString
      getTaskFilterBytes(int index) {
    return taskFilter_.getByteString(index);
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    // The cached answer is 1 when true, 0 when false and -1 when not yet computed. With no
    // required fields, the answer is always true.
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Proto3 leaves default scalars off the wire, so zero and "unset" cannot be told apart after
    // parsing.
    if (callerId_ != 0) {
      output.writeInt32(1, callerId_);
    }
    for (int i = 0; i < studyUID_.size(); i++) {
      GeneratedMessage.writeString(output, 2, studyUID_.getRaw(i));
    }
    for (int i = 0; i < taskFilter_.size(); i++) {
      GeneratedMessage.writeString(output, 3, taskFilter_.getRaw(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The size is memoized in the instance; this is only sound because a built message is never
    // changed after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (callerId_ != 0) {
      // An int32 of zero is never written, and a negative one costs ten bytes on the wire because
      // it is sign-extended to 64 bits.
      size += CodedOutputStream.computeInt32Size(1, callerId_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < studyUID_.size(); i++) {
        dataSize += computeStringSizeNoTag(studyUID_.getRaw(i));
      }
      size += dataSize;
      // Each repeated element carries a one-byte tag, since field numbers 2 and 3 with wire type 2
      // encode below 128; three study UIDs of 10 bytes each add 3 * (1 + 1 + 10) = 36 bytes.
      size += 1 * getStudyUIDList().size();
    }
    {
      int dataSize = 0;
      for (int i = 0; i < taskFilter_.size(); i++) {
        dataSize += computeStringSizeNoTag(taskFilter_.getRaw(i));
      }
      size += dataSize;
      size += 1 * getTaskFilterList().size();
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
    if (!(obj instanceof LiveTasksByStudiesRequest)) {
      // Other types are handed to the superclass, which compares them by descriptor and field
      // values.
      return super.equals(obj);
    }
    LiveTasksByStudiesRequest other = (LiveTasksByStudiesRequest) obj;

    if (getCallerId()
        != other.getCallerId()) return false;
    if (!getStudyUIDList()
        .equals(other.getStudyUIDList())) return false;
    if (!getTaskFilterList()
        .equals(other.getTaskFilterList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero is used as "not computed", so a real hash of zero is recomputed on every call; the
    // result is still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor hash is mixed in first so messages of different types with equal field values
    // seldom collide.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CALLERID_FIELD_NUMBER;
    hash = (53 * hash) + getCallerId();
    // Empty repeated fields are skipped, which keeps the hash consistent with equals, since an
    // empty list equals an absent one.
    if (getStudyUIDCount() > 0) {
      hash = (37 * hash) + STUDYUID_FIELD_NUMBER;
      hash = (53 * hash) + getStudyUIDList().hashCode();
    }
    if (getTaskFilterCount() > 0) {
      hash = (37 * hash) + TASKFILTER_FIELD_NUMBER;
      hash = (53 * hash) + getTaskFilterList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static LiveTasksByStudiesRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesRequest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static LiveTasksByStudiesRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static LiveTasksByStudiesRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static LiveTasksByStudiesRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(LiveTasksByStudiesRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance holds nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.LiveTasksByStudiesRequest}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      LiveTasksByStudiesRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LiveTasksByStudiesRequest.class, Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.LiveTasksByStudiesRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      callerId_ = 0;
      studyUID_ =
          LazyStringArrayList.emptyList();
      taskFilter_ =
          LazyStringArrayList.emptyList();
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
    }

    @Override
    public LiveTasksByStudiesRequest getDefaultInstanceForType() {
      return LiveTasksByStudiesRequest.getDefaultInstance();
    }

    @Override
    public LiveTasksByStudiesRequest build() {
      LiveTasksByStudiesRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public LiveTasksByStudiesRequest buildPartial() {
      LiveTasksByStudiesRequest result = new LiveTasksByStudiesRequest(this);
      // When no bit is set, the result keeps the defaults set by the message constructor: zero and
      // empty lists.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(LiveTasksByStudiesRequest result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 is callerId, 0x2 is studyUID and 0x4 is taskFilter; a field whose bit is clear
      // keeps the message's default.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.callerId_ = callerId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // The builder's list is frozen and handed over without copying, so the message and the
        // builder now share it; any later builder edit goes through ensureStudyUIDIsMutable, which
        // copies first.
        studyUID_.makeImmutable();
        result.studyUID_ = studyUID_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // The list is shared as with studyUID_, and ensureTaskFilterIsMutable copies it before any
        // later edit.
        taskFilter_.makeImmutable();
        result.taskFilter_ = taskFilter_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof LiveTasksByStudiesRequest) {
        return mergeFrom((LiveTasksByStudiesRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(LiveTasksByStudiesRequest other) {
      // Merging the shared default instance has no effect, so it returns at once.
      if (other == LiveTasksByStudiesRequest.getDefaultInstance()) return this;
      // A zero callerId in the source cannot be told from unset, so it never overwrites this
      // builder's value.
      if (other.getCallerId() != 0) {
        setCallerId(other.getCallerId());
      }
      if (!other.studyUID_.isEmpty()) {
        if (studyUID_.isEmpty()) {
          // The other message's list is adopted by reference instead of copied; it is unmodifiable
          // there, so the first later edit here copies it through ensureStudyUIDIsMutable.
          studyUID_ = other.studyUID_;
          bitField0_ |= 0x00000002;
        } else {
          ensureStudyUIDIsMutable();
          studyUID_.addAll(other.studyUID_);
        }
        onChanged();
      }
      if (!other.taskFilter_.isEmpty()) {
        if (taskFilter_.isEmpty()) {
          // The list is adopted by reference as with studyUID_, and it is copied before any
          // change.
          taskFilter_ = other.taskFilter_;
          bitField0_ |= 0x00000004;
        } else {
          ensureTaskFilterIsMutable();
          taskFilter_.addAll(other.taskFilter_);
        }
        onChanged();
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
        throws IOException {
      // A null registry is rejected here, before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the end of the input or of the enclosing length-limited region.
            case 0:
              done = true;
              break;
            case 8: {
              // Tag 8 is field 1 with varint wire type, which is (1 << 3) | 0. A later occurrence
              // overwrites an earlier one, so the last value wins.
              callerId_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 18: {
              // Tag 18 is (2 << 3) | 2. Invalid UTF-8 makes parsing fail rather than being stored,
              // and each occurrence appends one element.
              String s = input.readStringRequireUtf8();
              ensureStudyUIDIsMutable();
              studyUID_.add(s);
              break;
            } // case 18
            case 26: {
              // Tag 26 is (3 << 3) | 2, and it is read with the same UTF-8 rule as tag 18.
              String s = input.readStringRequireUtf8();
              ensureTaskFilterIsMutable();
              taskFilter_.add(s);
              break;
            } // case 26
            default: {
              // Unrecognized fields are kept in the unknown-field set, so they are written out
              // again by writeTo.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        throw e.unwrapIOException();
      } finally {
        // This always runs, even when parsing fails, so listeners still see any fields merged
        // before the error.
        onChanged();
      } // finally
      return this;
    }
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
    public Builder setCallerId(int value) {

      callerId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int32 callerId = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearCallerId() {
      // Clearing the bit keeps buildPartial0 from copying this field, so the result gets the
      // default of zero.
      bitField0_ = (bitField0_ & ~0x00000001);
      callerId_ = 0;
      onChanged();
      return this;
    }

    private LazyStringArrayList studyUID_ =
        LazyStringArrayList.emptyList();
    private void ensureStudyUIDIsMutable() {
      // A shared or frozen list is replaced by a private copy, so lists already given to built
      // messages or callers are never changed.
      if (!studyUID_.isModifiable()) {
        studyUID_ = new LazyStringArrayList(studyUID_);
      }
      // Setting the bit marks the list as present so buildPartial0 moves it into the result.
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @return A list containing the studyUID.
     */
    @Override
    public ProtocolStringList
        getStudyUIDList() {
      // The list is frozen before it is returned so callers cannot change builder state through
      // it; the next add or set will copy it first.
      studyUID_.makeImmutable();
      return studyUID_;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @return The count of studyUID.
     */
    @Override
    public int getStudyUIDCount() {
      return studyUID_.size();
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param index The index of the element to return.
     * @return The studyUID at the given index.
     */
    @Override
    public String getStudyUID(int index) {
      return studyUID_.get(index);
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param index The index of the value to return.
     * @return The bytes of the studyUID at the given index.
     */
    @Override
    public ByteString
        getStudyUIDBytes(int index) {
      return studyUID_.getByteString(index);
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param index The index to set the value at.
     * @param value The studyUID to set.
     * @return This builder for chaining.
     */
    public Builder setStudyUID(
        int index, String value) {
      // Null elements are rejected so that serialization never meets a null string.
      if (value == null) { throw new NullPointerException(); }
      ensureStudyUIDIsMutable();
      studyUID_.set(index, value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param value The studyUID to add.
     * @return This builder for chaining.
     */
    public Builder addStudyUID(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureStudyUIDIsMutable();
      studyUID_.add(value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param values The studyUID to add.
     * @return This builder for chaining.
     */
    public Builder addAllStudyUID(
        Iterable<String> values) {
      ensureStudyUIDIsMutable();
      // Every element is checked for null; a null is reported with its index.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, studyUID_);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearStudyUID() {
      // The list is reset to the shared empty instance and not cleared in place, because the old
      // list may belong to a built message.
      studyUID_ =
        LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string studyUID = 2;</code>
     * @param value The bytes of the studyUID to add.
     * @return This builder for chaining.
     */
    public Builder addStudyUIDBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // The bytes must be valid UTF-8 here, the same rule the parser applies to fields 2 and 3.
      checkByteStringIsUtf8(value);
      ensureStudyUIDIsMutable();
      studyUID_.add(value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private LazyStringArrayList taskFilter_ =
        LazyStringArrayList.emptyList();
    private void ensureTaskFilterIsMutable() {
      if (!taskFilter_.isModifiable()) {
        taskFilter_ = new LazyStringArrayList(taskFilter_);
      }
      bitField0_ |= 0x00000004;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @return A list containing the taskFilter.
     */
    @Override
    public ProtocolStringList
        getTaskFilterList() {
      // The list is frozen as in getStudyUIDList, so the next edit copies it.
      taskFilter_.makeImmutable();
      return taskFilter_;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @return The count of taskFilter.
     */
    @Override
    public int getTaskFilterCount() {
      return taskFilter_.size();
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param index The index of the element to return.
     * @return The taskFilter at the given index.
     */
    @Override
    public String getTaskFilter(int index) {
      return taskFilter_.get(index);
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param index The index of the value to return.
     * @return The bytes of the taskFilter at the given index.
     */
    @Override
    public ByteString
        getTaskFilterBytes(int index) {
      return taskFilter_.getByteString(index);
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param index The index to set the value at.
     * @param value The taskFilter to set.
     * @return This builder for chaining.
     */
    public Builder setTaskFilter(
        int index, String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureTaskFilterIsMutable();
      taskFilter_.set(index, value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param value The taskFilter to add.
     * @return This builder for chaining.
     */
    public Builder addTaskFilter(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureTaskFilterIsMutable();
      taskFilter_.add(value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param values The taskFilter to add.
     * @return This builder for chaining.
     */
    public Builder addAllTaskFilter(
        Iterable<String> values) {
      ensureTaskFilterIsMutable();
      // Null elements are rejected in the same way as in addAllStudyUID.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, taskFilter_);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearTaskFilter() {
      // As in clearStudyUID, the list is replaced instead of mutated.
      taskFilter_ =
        LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string taskFilter = 3;</code>
     * @param value The bytes of the taskFilter to add.
     * @return This builder for chaining.
     */
    public Builder addTaskFilterBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Non-UTF-8 bytes are rejected here, as in addStudyUIDBytes.
      checkByteStringIsUtf8(value);
      ensureTaskFilterIsMutable();
      taskFilter_.add(value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

  }

  private static final LiveTasksByStudiesRequest DEFAULT_INSTANCE;
  static {
    // The shared empty message returned by getDefaultInstance and used as the starting point for
    // newBuilder.
    DEFAULT_INSTANCE = new LiveTasksByStudiesRequest();
  }

  public static LiveTasksByStudiesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<LiveTasksByStudiesRequest>
      PARSER = new AbstractParser<LiveTasksByStudiesRequest>() {
    @Override
    public LiveTasksByStudiesRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The exception carries whatever was parsed before the failure, so callers can inspect the
        // partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(
            builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is used because this message has no required fields, so nothing is left to
      // check.
      return builder.buildPartial();
    }
  };

  public static Parser<LiveTasksByStudiesRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<LiveTasksByStudiesRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public LiveTasksByStudiesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
