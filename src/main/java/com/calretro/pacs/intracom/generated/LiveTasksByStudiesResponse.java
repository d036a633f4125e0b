/*
 * Defines an immutable protobuf message that carries an int32 caller id (field 1), a boolean error
 * flag (field 2) and a string-to-int32 count map (field 3), along with its mutable Builder and a
 * shared parser. Values come in through Builder setters or through the parser, which reads wire
 * tags into a fresh Builder and then calls buildPartial to copy the touched fields into a new
 * message. The Builder records touched fields in bitField0_, so fields it never set keep the
 * defaults of zero, false and an empty map. A built message caches its serialized size and hash
 * code after first use.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.MapFieldReflectionAccessor;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Apart from the memoized size, hash and initialization flag, an instance's fields are only
 * assigned while buildPartial fills it; all edits go through Builder.
 */
public final class LiveTasksByStudiesResponse extends GeneratedMessage implements LiveTasksByStudiesResponseOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Field values are not read here; buildPartial copies them afterwards through buildPartial0.
   */
  private LiveTasksByStudiesResponse(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE, so every field keeps its declared default and numTasks_ stays null.
   */
  private LiveTasksByStudiesResponse() {
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
  }

  @Override
  protected MapFieldReflectionAccessor internalGetMapFieldReflection(int number) {
    // Reflection asks for map fields by number, and 3 is the only map field here, so any other
    // number is a caller error and throws.
    switch (number) {
      case 3:
        return internalGetNumTasks();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LiveTasksByStudiesResponse.class, LiveTasksByStudiesResponse.Builder.class);
  }

  public static final int CALLERID_FIELD_NUMBER = 1;
  /**
   * Zero is the default, and writeTo and getSerializedSize skip it, so a zero caller id is absent
   * on the wire and reads back as zero.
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

  public static final int ERROR_FIELD_NUMBER = 2;
  private boolean error_ = false;
  /**
   * <code>bool error = 2;</code>
   * @return The error.
   */
  @Override
  public boolean getError() {
    return error_;
  }

  public static final int NUMTASKS_FIELD_NUMBER = 3;
  /**
   * The holder class delays building the entry prototype until a map operation first needs it. The
   * prototype fixes key type STRING and value type INT32, and it is used to create empty map
   * fields, parse each entry, and measure and write entries.
   */
  private static final class NumTasksDefaultEntryHolder {
    static final MapEntry<
        String, Integer> defaultEntry =
            MapEntry
            .newDefaultInstance(
                IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_NumTasksEntry_descriptor,
                WireFormat.FieldType.STRING,
                "",
                WireFormat.FieldType.INT32,
                0);
  }
  @SuppressWarnings("serial")
  private MapField<
      String, Integer> numTasks_;
  private MapField<String, Integer>
  internalGetNumTasks() {
    // Null means this message never received a map, as with DEFAULT_INSTANCE; in that case a
    // shared empty map field is returned instead of allocating one.
    if (numTasks_ == null) {
      return MapField.emptyMapField(
          NumTasksDefaultEntryHolder.defaultEntry);
    }
    return numTasks_;
  }
  @Override
  public int getNumTasksCount() {
    return internalGetNumTasks().getMap().size();
  }
  /**
   * <code>map&lt;string, int32&gt; numTasks = 3;</code>
   */
  @Override
  public boolean containsNumTasks(
      String key) {
    // The map never holds null keys, so a null lookup is treated as a caller error; the same check
    // guards every keyed accessor below.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetNumTasks().getMap().containsKey(key);
  }
  /**
   * Use {@link #getNumTasksMap()} instead.
   */
  @Override
  @Deprecated
  public Map<String, Integer> getNumTasks() {
    return getNumTasksMap();
  }
  /**
   * <code>map&lt;string, int32&gt; numTasks = 3;</code>
   */
  @Override
  public Map<String, Integer> getNumTasksMap() {
    return internalGetNumTasks().getMap();
  }
  /**
   * <code>map&lt;string, int32&gt; numTasks = 3;</code>
   */
  @Override
  public int getNumTasksOrDefault(
      String key,
      int defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, Integer> map =
        internalGetNumTasks().getMap();
    // containsKey runs before get so that a missing key yields defaultValue instead of unboxing a
    // null Integer; with {"s1": 4}, the pair ("s1", -1) gives 4 and ("s2", -1) gives -1.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, int32&gt; numTasks = 3;</code>
   */
  @Override
  public int getNumTasksOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, Integer> map =
        internalGetNumTasks().getMap();
    if (!map.containsKey(key)) {
      // Thrown without a message; this lets a caller tell a missing key apart from a stored zero,
      // which getNumTasksOrDefault cannot.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  /**
   * -1 means not yet computed, 1 true and 0 false; the message has no required fields, so the
   * first call stores 1 and every later call returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields go out in field-number order and only when non-default, so a callerId of 0 or an
    // error of false writes nothing.
    if (callerId_ != 0) {
      output.writeInt32(1, callerId_);
    }
    if (error_ != false) {
      output.writeBool(2, error_);
    }
    // Each map entry is written as its own nested message under field 3; an empty map writes
    // nothing.
    GeneratedMessage
      .serializeStringMapTo(
        output,
        internalGetNumTasks(),
        NumTasksDefaultEntryHolder.defaultEntry,
        3);
    // Unknown fields kept from parsing go out last, so data under other field numbers passes
    // through unchanged.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // -1 means not yet computed; the message does not change, so the first result is reused.
    if (size != -1) return size;

    size = 0;
    // For example, callerId 5 costs a tag byte plus one varint byte, 2 bytes in all, while a
    // negative callerId costs 11 because negative int32 values take ten-byte varints.
    if (callerId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, callerId_);
    }
    if (error_ != false) {
      size += CodedOutputStream
        .computeBoolSize(2, error_);
    }
    // Each entry is rebuilt as a MapEntry only to measure it, matching what serializeStringMapTo
    // writes. Key "a" with value 3 makes a 5-byte entry (key tag, length and one character; value
    // tag and one byte), and the field-3 tag and length bring it to 7.
    for (Map.Entry<String, Integer> entry
         : internalGetNumTasks().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, Integer>
      numTasks__ = NumTasksDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream
          .computeMessageSize(3, numTasks__);
    }
    // Unknown fields are counted so the total matches writeTo exactly; callerId 5, error true and
    // {"a": 3} come to 2 + 2 + 7 = 11 bytes.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An object of another type goes to the base comparison instead of being answered false
    // directly.
    if (!(obj instanceof LiveTasksByStudiesResponse)) {
      return super.equals(obj);
    }
    LiveTasksByStudiesResponse other = (LiveTasksByStudiesResponse) obj;

    if (getCallerId()
        != other.getCallerId()) return false;
    if (getError()
        != other.getError()) return false;
    // The maps are compared by content, so entries added in a different order still compare equal.
    if (!internalGetNumTasks().equals(
        other.internalGetNumTasks())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash that has not been computed; a hash that really works out to zero is
    // recomputed on each call but stays the same.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each field mixes in its number and then its value; callerId 5 turns h into 53 * (37 * h + 1)
    // + 5. Both scalars are always mixed, even at their defaults, while the map is mixed only when
    // non-empty.
    hash = (37 * hash) + CALLERID_FIELD_NUMBER;
    hash = (53 * hash) + getCallerId();
    hash = (37 * hash) + ERROR_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getError());
    if (!internalGetNumTasks().getMap().isEmpty()) {
      hash = (37 * hash) + NUMTASKS_FIELD_NUMBER;
      hash = (53 * hash) + internalGetNumTasks().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands off to PARSER; the stream-based ones go through
   * parseWithIOException so that read failures surface as IOException.
   */
  public static LiveTasksByStudiesResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LiveTasksByStudiesResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * The delimited form first reads a varint length and then parses exactly that many bytes, so
   * several messages can follow one another on a single stream.
   */
  public static LiveTasksByStudiesResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static LiveTasksByStudiesResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static LiveTasksByStudiesResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns an empty Builder without a merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(LiveTasksByStudiesResponse prototype) {
    // The prototype's non-default scalars, map entries and unknown fields are merged into a fresh
    // builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default would change nothing, so it is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its changes to that parent through onChanged, which keeps an
    // enclosing builder up to date.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.LiveTasksByStudiesResponse}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.LiveTasksByStudiesResponse)
      LiveTasksByStudiesResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
    }

    @Override
    protected MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      switch (number) {
        case 3:
          return internalGetNumTasks();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    /**
     * Gives reflection the map after making it writable; as in the read-only variant, field 3 is
     * the only map.
     */
    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      switch (number) {
        case 3:
          return internalGetMutableNumTasks();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LiveTasksByStudiesResponse.class, LiveTasksByStudiesResponse.Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.LiveTasksByStudiesResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    /**
     * After clear, a buildPartial gives a message equal to the default: the scalars are back to
     * zero and false, and the map, which internalGetMutableNumTasks flags again, is empty.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      callerId_ = 0;
      error_ = false;
      internalGetMutableNumTasks().clear();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesResponse_descriptor;
    }

    @Override
    public LiveTasksByStudiesResponse getDefaultInstanceForType() {
      return LiveTasksByStudiesResponse.getDefaultInstance();
    }

    @Override
    public LiveTasksByStudiesResponse build() {
      // Differs from buildPartial only by the initialization check, which always passes for this
      // message.
      LiveTasksByStudiesResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public LiveTasksByStudiesResponse buildPartial() {
      LiveTasksByStudiesResponse result = new LiveTasksByStudiesResponse(this);
      // With no bits set, nothing is copied and the result keeps the constructor defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(LiveTasksByStudiesResponse result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 marks callerId, 0x2 error and 0x4 the map, and only marked fields are copied;
      // after just setError(true), bitField0_ is 0x2, so callerId stays 0 in the result.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.callerId_ = callerId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.error_ = error_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // The map field is shared with the result and frozen rather than copied; the builder's
        // next map write sees it is immutable and copies it first, so the built message keeps its
        // entries.
        result.numTasks_ = internalGetNumTasks();
        result.numTasks_.makeImmutable();
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of other types go through the base class's descriptor-driven merge.
      if (other instanceof LiveTasksByStudiesResponse) {
        return mergeFrom((LiveTasksByStudiesResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(LiveTasksByStudiesResponse other) {
      // Merging the shared default changes nothing, so it returns at once; the check is by
      // identity.
      if (other == LiveTasksByStudiesResponse.getDefaultInstance()) return this;
      // Only non-default scalars are copied, so a zero or false in other cannot clear a value
      // already set here.
      if (other.getCallerId() != 0) {
        setCallerId(other.getCallerId());
      }
      if (other.getError() != false) {
        setError(other.getError());
      }
      // Entries from other are added to this builder's map, and for a key present in both, other's
      // value replaces this one's; bit 0x4 is set even when other's map is empty.
      internalGetMutableNumTasks().mergeFrom(
          other.internalGetNumTasks());
      bitField0_ |= 0x00000004;
      // other's unknown fields are merged too, and onChanged informs any parent builder.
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
      // A null registry is rejected before any byte is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs field number and wire type as (number << 3) | type, and tag 0 means the
          // input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 as a varint, (1 << 3) | 0.
            case 8: {
              callerId_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // Tag 16 is field 2 as a varint, (2 << 3) | 0.
            case 16: {
              error_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            // Tag 26 is field 3 length-delimited, (3 << 3) | 2, and each occurrence holds one
            // entry; since put replaces, a key repeated in the stream keeps its last value.
            case 26: {
              com.google.protobuf.MapEntry<String, Integer>
              numTasks__ = input.readMessage(
                  NumTasksDefaultEntryHolder.defaultEntry.getParserForType(),
                  extensionRegistry);
              internalGetMutableNumTasks().getMutableMap().put(
                  numTasks__.getKey(), numTasks__.getValue());
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            default: {
              // Unrecognized tags are kept as unknown fields; false signals an end-group tag,
              // which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // A read failure wrapped in the parse exception is rethrown as its underlying IOException.
        throw e.unwrapIOException();
      } finally {
        // This runs even after a failure, so fields read before the error are still reported as
        // changed.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Records which fields this builder has set since creation or the last clear; buildPartial0
     * reads it to decide what to copy.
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
    public Builder setCallerId(int value) {

      // Any value, 0 included, sets the bit, so an explicit zero is still copied into the built
      // message, where it equals the default.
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
      // Clearing the bit and resetting to 0 leaves the field as if it had never been set.
      bitField0_ = (bitField0_ & ~0x00000001);
      callerId_ = 0;
      onChanged();
      return this;
    }

    private boolean error_ ;
    /**
     * <code>bool error = 2;</code>
     * @return The error.
     */
    @Override
    public boolean getError() {
      return error_;
    }
    /**
     * <code>bool error = 2;</code>
     * @param value The error to set.
     * @return This builder for chaining.
     */
    public Builder setError(boolean value) {

      error_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>bool error = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearError() {
      bitField0_ = (bitField0_ & ~0x00000002);
      error_ = false;
      onChanged();
      return this;
    }

    private MapField<
        String, Integer> numTasks_;
    private MapField<String, Integer>
        internalGetNumTasks() {
      // As in the message, null means no map yet, and the shared empty map field serves reads
      // without allocating.
      if (numTasks_ == null) {
        return MapField.emptyMapField(
            NumTasksDefaultEntryHolder.defaultEntry);
      }
      return numTasks_;
    }
    private MapField<String, Integer>
        internalGetMutableNumTasks() {
      // The map is created on first write and copied when it is immutable, which is its state
      // after buildPartial has handed it to a message. Every call also flags field 3 and calls
      // onChanged.
      if (numTasks_ == null) {
        numTasks_ = MapField.newMapField(
            NumTasksDefaultEntryHolder.defaultEntry);
      }
      if (!numTasks_.isMutable()) {
        numTasks_ = numTasks_.copy();
      }
      bitField0_ |= 0x00000004;
      onChanged();
      return numTasks_;
    }
    @Override
    public int getNumTasksCount() {
      return internalGetNumTasks().getMap().size();
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    @Override
    public boolean containsNumTasks(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetNumTasks().getMap().containsKey(key);
    }
    /**
     * Use {@link #getNumTasksMap()} instead.
     */
    @Override
    @Deprecated
    public Map<String, Integer> getNumTasks() {
      return getNumTasksMap();
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    @Override
    public Map<String, Integer> getNumTasksMap() {
      return internalGetNumTasks().getMap();
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    @Override
    public int getNumTasksOrDefault(
        String key,
        int defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, Integer> map =
          internalGetNumTasks().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    @Override
    public int getNumTasksOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, Integer> map =
          internalGetNumTasks().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }
    public Builder clearNumTasks() {
      bitField0_ = (bitField0_ & ~0x00000004);
      // Empties the map in place through the writable path, so a message built earlier keeps its
      // own entries.
      internalGetMutableNumTasks().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    public Builder removeNumTasks(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Removing a key that is absent leaves the map unchanged.
      internalGetMutableNumTasks().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public Map<String, Integer>
        getMutableNumTasks() {
      // The returned map is the builder's live storage, so changes made through it show up in the
      // next build.
      bitField0_ |= 0x00000004;
      return internalGetMutableNumTasks().getMutableMap();
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    public Builder putNumTasks(
        String key,
        int value) {
      if (key == null) { throw new NullPointerException("map key"); }

      // A key already present has its value replaced, and the bit makes buildPartial0 copy the
      // map.
      internalGetMutableNumTasks().getMutableMap()
          .put(key, value);
      bitField0_ |= 0x00000004;
      return this;
    }
    /**
     * <code>map&lt;string, int32&gt; numTasks = 3;</code>
     */
    public Builder putAllNumTasks(
        Map<String, Integer> values) {
      // Adds every entry of values, and existing keys take the new values.
      internalGetMutableNumTasks().getMutableMap()
          .putAll(values);
      bitField0_ |= 0x00000004;
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.LiveTasksByStudiesResponse)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.LiveTasksByStudiesResponse)
  private static final LiveTasksByStudiesResponse DEFAULT_INSTANCE;
  static {
    // Checks the protobuf runtime against the version numbers declared here, so a mismatch fails
    // class initialization.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        4,
        28,
        1,
        "",
        LiveTasksByStudiesResponse.class.getName());
    // Created after the check, so no instance exists when the versions do not match.
    DEFAULT_INSTANCE = new LiveTasksByStudiesResponse();
  }

  public static LiveTasksByStudiesResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<LiveTasksByStudiesResponse>
      PARSER = new AbstractParser<LiveTasksByStudiesResponse>() {
    @Override
    public LiveTasksByStudiesResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse fills a fresh builder, so no state carries over between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Each failure carries the fields parsed so far as an unfinished message, which lets
        // callers inspect partial data.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which would always pass here anyway.
      return builder.buildPartial();
    }
  };

  /**
   * parser() and getParserForType return the same shared instance.
   */
  public static Parser<LiveTasksByStudiesResponse> parser() {
    return PARSER;
  }

  @Override
  public Parser<LiveTasksByStudiesResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public LiveTasksByStudiesResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
