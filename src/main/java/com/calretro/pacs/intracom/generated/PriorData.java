/*
 * Holds one record with four fields: SYUI and StudyKey strings (numbers 1 and 4), a Type value of
 * ICPriorType (2), and a string-to-string FieldValues map (3). Instances cannot be changed; they
 * come from Builder, which marks each field it sets with a bit in bitField0_, and buildPartial0
 * copies only the marked fields into the new message. PARSER decodes bytes by running
 * Builder.mergeFrom over a CodedInputStream and then calling buildPartial. Serialization writes
 * the fields in number order, skips any field still at its default, and appends unknown fields.
 * Strings are stored as either String or ByteString and converted on first access, and the
 * serialized size and hash code are cached after the first computation.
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
 * Protobuf type {@code erad.intracom.rpc.PriorData}
 */
public final class PriorData extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.PriorData)
    PriorDataOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs when the class loads and checks that the protobuf runtime is compatible with the
    // version numbers given here; a mismatch throws during class initialization, so the class
    // cannot be used at all.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 1,
      /* suffix= */ "",
      PriorData.class.getName());
  }
  // Use PriorData.newBuilder() to construct.
  private PriorData(GeneratedMessage.Builder<?> builder) {
    // The superclass takes the unknown fields from the builder; the other fields keep the
    // initializers declared below until buildPartial0 overwrites the ones the builder marked as
    // set.
    super(builder);
  }
  /**
   * Private, and called only to create DEFAULT_INSTANCE, so the default message has an empty SYUI,
   * empty StudyKey, Type number 0 and no map.
   */
  private PriorData() {
    syui_ = "";
    type_ = 0;
    studyKey_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_PriorData_descriptor;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  protected MapFieldReflectionAccessor internalGetMapFieldReflection(
      int number) {
    // Field 3 is the only map field, so any other number passed in by reflection-based code
    // throws.
    switch (number) {
      case 3:
        return internalGetFieldValues();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is shared and bound to this class and its Builder on first use; later
    // calls return the table that is already set up.
    return IntracomRPC.internal_static_erad_intracom_rpc_PriorData_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            PriorData.class, Builder.class);
  }

  public static final int SYUI_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object syui_ = "";
  /**
   * <code>string SYUI = 1;</code>
   * @return The sYUI.
   */
  @Override
  public String getSyui() {
    // If a ByteString is held, it is decoded once and the String replaces it, so later calls
    // return without decoding again; parallel callers may each decode, but each one stores an
    // equal String.
    Object ref = syui_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      syui_ = s;
      return s;
    }
  }
  /**
   * <code>string SYUI = 1;</code>
   * @return The bytes for sYUI.
   */
  @Override
  public ByteString
      getSyuiBytes() {
    // The reverse of getSyui: a String is encoded to UTF-8 once and the ByteString is cached for
    // serialization and later byte access.
    Object ref = syui_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      syui_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TYPE_FIELD_NUMBER = 2;
  /**
   * Stores the raw number read from the wire or set by a builder, including numbers that
   * ICPriorType has no constant for.
   */
  private int type_ = 0;
  /**
   * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
   * @return The enum numeric value on the wire for type.
   */
  @Override public int getTypeValue() {
    return type_;
  }
  /**
   * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
   * @return The type.
   */
  @Override public ICPriorType getType() {
    // forNumber returns null for a number with no matching constant, and that case is reported as
    // UNRECOGNIZED; getTypeValue still returns the raw number.
    ICPriorType result = ICPriorType.forNumber(type_);
    return result == null ? ICPriorType.UNRECOGNIZED : result;
  }

  public static final int FIELDVALUES_FIELD_NUMBER = 3;
  /**
   * A nested holder class, so the prototype entry is created only when first needed. Its key and
   * value are both empty-string defaults, and it serves as the template for parsing, serializing
   * and sizing map entries.
   */
  private static final class FieldValuesDefaultEntryHolder {
    static final MapEntry<
        String, String> defaultEntry =
            MapEntry
            .<String, String>newDefaultInstance(
                IntracomRPC.internal_static_erad_intracom_rpc_PriorData_FieldValuesEntry_descriptor,
                WireFormat.FieldType.STRING,
                "",
                WireFormat.FieldType.STRING,
                "");
  }
  @SuppressWarnings("serial")
  private MapField<String, String> fieldValues_;
  private MapField<String, String>
  internalGetFieldValues() {
    // Returns a shared empty map for the null case instead of allocating one, so a reader sees an
    // empty map rather than null.
    if (fieldValues_ == null) {
      return MapField.emptyMapField(
          FieldValuesDefaultEntryHolder.defaultEntry);
    }
    return fieldValues_;
  }
  public int getFieldValuesCount() {
    return internalGetFieldValues().getMap().size();
  }
  /**
   * <code>map&lt;string, string&gt; FieldValues = 3;</code>
   */
  @Override
  public boolean containsFieldValues(
      String key) {
    // A null key is rejected before the lookup, so asking about null throws instead of returning
    // false.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetFieldValues().getMap().containsKey(key);
  }
  /**
   * Use {@link #getFieldValuesMap()} instead.
   */
  @Override
  @Deprecated
  public Map<String, String> getFieldValues() {
    return getFieldValuesMap();
  }
  /**
   * <code>map&lt;string, string&gt; FieldValues = 3;</code>
   */
  @Override
  public Map<String, String> getFieldValuesMap() {
    return internalGetFieldValues().getMap();
  }
  /**
   * <code>map&lt;string, string&gt; FieldValues = 3;</code>
   */
  @Override
  public String getFieldValuesOrDefault(
      String key,
      String defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, String> map =
        internalGetFieldValues().getMap();
    // The key is checked first, so defaultValue is returned only when the key is absent.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, string&gt; FieldValues = 3;</code>
   */
  @Override
  public String getFieldValuesOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, String> map =
        internalGetFieldValues().getMap();
    // An absent key throws IllegalArgumentException with no message, unlike
    // getFieldValuesOrDefault, which falls back to a value.
    if (!map.containsKey(key)) {
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int STUDYKEY_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object studyKey_ = "";
  /**
   * <code>string StudyKey = 4;</code>
   * @return The studyKey.
   */
  @Override
  public String getStudyKey() {
    Object ref = studyKey_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      studyKey_ = s;
      return s;
    }
  }
  /**
   * <code>string StudyKey = 4;</code>
   * @return The bytes for studyKey.
   */
  @Override
  public ByteString
      getStudyKeyBytes() {
    Object ref = studyKey_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      studyKey_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Three-state cache: -1 means not yet checked, 1 means initialized, 0 means not. The message has
   * no required fields, so the first call stores 1 and every call returns true.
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
    // isStringEmpty works on either stored form without converting it, so an empty SYUI writes
    // nothing and a reader sees the same default.
    if (!GeneratedMessage.isStringEmpty(syui_)) {
      GeneratedMessage.writeString(output, 1, syui_);
    }
    // The number is written only when it differs from MainStudy's number, so a message whose Type
    // is MainStudy carries no field 2 on the wire.
    if (type_ != ICPriorType.MainStudy.getNumber()) {
      output.writeEnum(2, type_);
    }
    // Each map pair is written as a separate length-delimited entry message tagged with field 3,
    // so an empty map adds no bytes.
    GeneratedMessage
      .serializeStringMapTo(
        output,
        internalGetFieldValues(),
        FieldValuesDefaultEntryHolder.defaultEntry,
        3);
    if (!GeneratedMessage.isStringEmpty(studyKey_)) {
      GeneratedMessage.writeString(output, 4, studyKey_);
    }
    // Unknown fields kept from parsing are written last, so data this class does not recognize is
    // passed on unchanged.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The message cannot change, so the first result is cached and
    // reused by writeTo callers and by parents that embed this message.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessage.isStringEmpty(syui_)) {
      size += GeneratedMessage.computeStringSize(1, syui_);
    }
    if (type_ != ICPriorType.MainStudy.getNumber()) {
      size += CodedOutputStream.computeEnumSize(2, type_);
    }
    // Each pair is wrapped in a temporary entry message so its length matches exactly what
    // serializeStringMapTo writes in writeTo; the two must agree or length-prefixed output would
    // be corrupt.
    for (Map.Entry<String, String> entry
         : internalGetFieldValues().getMap().entrySet()) {
      MapEntry<String, String>
      fieldValues__ = FieldValuesDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream.computeMessageSize(3, fieldValues__);
    }
    if (!GeneratedMessage.isStringEmpty(studyKey_)) {
      size += GeneratedMessage.computeStringSize(4, studyKey_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identical references are equal without comparing any fields.
    if (obj == this) {
     return true;
    }
    // Objects of any other class fall back to the superclass comparison.
    if (!(obj instanceof PriorData)) {
      return super.equals(obj);
    }
    PriorData other = (PriorData) obj;

    // Compares decoded strings, so a message that holds SYUI as bytes equals one that holds the
    // same text as a String.
    if (!getSyui()
        .equals(other.getSyui())) return false;
    // Compares raw numbers, so two different unrecognized enum numbers are not equal even though
    // both read back as UNRECOGNIZED.
    if (type_ != other.type_) return false;
    if (!internalGetFieldValues().equals(
        other.internalGetFieldValues())) return false;
    if (!getStudyKey()
        .equals(other.getStudyKey())) return false;
    // Unknown fields count too: two messages with the same known fields but different unrecognized
    // data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that happens to compute to 0 is recomputed on every call,
    // but still gives the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field number is mixed in before its value, so the same value in a different field
    // changes the hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SYUI_FIELD_NUMBER;
    hash = (53 * hash) + getSyui().hashCode();
    hash = (37 * hash) + TYPE_FIELD_NUMBER;
    hash = (53 * hash) + type_;
    // The map is left out when empty, so a null map and an empty map hash the same, which matches
    // equals treating them as equal.
    if (!internalGetFieldValues().getMap().isEmpty()) {
      hash = (37 * hash) + FIELDVALUES_FIELD_NUMBER;
      hash = (53 * hash) + internalGetFieldValues().hashCode();
    }
    hash = (37 * hash) + STUDYKEY_FIELD_NUMBER;
    hash = (53 * hash) + getStudyKey().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER and throws InvalidProtocolBufferException on
   * malformed bytes or invalid UTF-8 in a string field.
   */
  public static PriorData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static PriorData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static PriorData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static PriorData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static PriorData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static PriorData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * parseWithIOException rethrows a stream I/O failure as the original IOException, not as a
   * protocol error.
   */
  public static PriorData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static PriorData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages written one
   * after another can be read from one stream in order.
   */
  public static PriorData parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static PriorData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static PriorData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static PriorData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, whose toBuilder returns a fresh empty Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies every non-default field of prototype into the new builder through mergeFrom.
   */
  public static Builder newBuilder(PriorData prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is told of changes made through this builder, which is how a nested builder keeps
    // its enclosing builder up to date.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.PriorData}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.PriorData)
      PriorDataOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_PriorData_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      // Read-only view for reflection; unlike the mutable variant below, it never allocates the
      // map.
      switch (number) {
      case 3:
        return internalGetFieldValues();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    protected MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      // Mutable view for reflection; it may allocate or copy the map, and it marks field 3 as set.
      switch (number) {
      case 3:
        return internalGetMutableFieldValues();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_PriorData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PriorData.class, Builder.class);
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
      bitField0_ = 0;
      syui_ = "";
      type_ = 0;
      internalGetMutableFieldValues().clear();
      studyKey_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_PriorData_descriptor;
    }

    @Override
    public PriorData getDefaultInstanceForType() {
      return PriorData.getDefaultInstance();
    }

    @Override
    public PriorData build() {
      // result.isInitialized() always returns true here because the message has no required
      // fields, so this path never throws.
      PriorData result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public PriorData buildPartial() {
      // The bit test skips buildPartial0 when nothing was set, leaving the constructor defaults;
      // onBuilt then tells the builder that a message has been produced.
      PriorData result = new PriorData(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Bits: 0x1 SYUI, 0x2 Type, 0x4 FieldValues, 0x8 StudyKey. Example: after setSyui and
     * putFieldValues, bitField0_ is 0x5, so only syui_ and fieldValues_ are copied; Type stays 0
     * and StudyKey stays empty.
     */
    private void buildPartial0(PriorData result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.syui_ = syui_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.type_ = type_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // The message takes the builder's MapField and makes it immutable. The builder still
        // refers to it, so its next change goes through the copy step in
        // internalGetMutableFieldValues and leaves the built message unchanged.
        result.fieldValues_ = internalGetFieldValues();
        result.fieldValues_.makeImmutable();
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.studyKey_ = studyKey_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A PriorData takes the typed merge below; any other Message goes through the superclass's
      // field-by-field merge.
      if (other instanceof PriorData) {
        return mergeFrom((PriorData)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(PriorData other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == PriorData.getDefaultInstance()) return this;
      // Only non-empty strings overwrite. The stored object is copied as it is, in String or
      // ByteString form, without any conversion.
      if (!other.getSyui().isEmpty()) {
        syui_ = other.syui_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // Type overwrites only when other's number is not 0; setTypeValue also sets bit 0x2 and
      // notifies listeners.
      if (other.type_ != 0) {
        setTypeValue(other.getTypeValue());
      }
      // Other's pairs are added and replace values under matching keys; bit 0x4 is set even when
      // other's map is empty.
      internalGetMutableFieldValues().mergeFrom(
          other.internalGetFieldValues());
      bitField0_ |= 0x00000004;
      if (!other.getStudyKey().isEmpty()) {
        studyKey_ = other.studyKey_;
        bitField0_ |= 0x00000008;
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
      // The registry must not be null, even though this message declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left 3 bits, ORed with the wire type: 10 = 1<<3|2
          // (field 1, length-delimited), 16 = 2<<3|0 (field 2, varint), 26 = 3<<3|2, 34 = 4<<3|2.
          // A tag of 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Invalid UTF-8 here makes parsing fail with InvalidProtocolBufferException instead
              // of storing a malformed string.
              syui_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // The raw number is kept even if ICPriorType has no constant for it, so it survives
              // re-serialization.
              type_ = input.readEnum();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              // Each entry arrives as its own nested message; put replaces earlier values, so for
              // key "a" read twice, first with "x" and then with "y", the map ends holding "y".
              MapEntry<String, String>
              fieldValues__ = input.readMessage(
                  FieldValuesDefaultEntryHolder.defaultEntry.getParserForType(),
                  extensionRegistry);
              internalGetMutableFieldValues().getMutableMap().put(
                  fieldValues__.getKey(), fieldValues__.getValue());
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              studyKey_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            default: {
              // Unrecognized fields are kept for re-serialization; false means an end-group tag
              // was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the failure wraps an I/O error, that IOException is rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails partway, so listeners hear of the fields already read;
        // PARSER relies on those fields when it attaches the unfinished message to the exception.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Records which fields were explicitly set or merged, using the bits listed in buildPartial0;
     * it is not reset by build.
     */
    private int bitField0_;

    private Object syui_ = "";
    /**
     * <code>string SYUI = 1;</code>
     * @return The sYUI.
     */
    public String getSyui() {
      // Same lazy String or ByteString caching as the message's getSyui, but on a plain field.
      Object ref = syui_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        syui_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string SYUI = 1;</code>
     * @return The bytes for sYUI.
     */
    public ByteString
        getSyuiBytes() {
      Object ref = syui_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        syui_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string SYUI = 1;</code>
     * @param value The sYUI to set.
     * @return This builder for chaining.
     */
    public Builder setSyui(
        String value) {
      // Null is rejected, but an empty string is accepted and sets the bit; writeTo still leaves
      // it out because it is empty.
      if (value == null) { throw new NullPointerException(); }
      syui_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string SYUI = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearSyui() {
      // Resets to the default instance's value, which is empty, and clears the bit so
      // buildPartial0 skips the field.
      syui_ = getDefaultInstance().getSyui();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string SYUI = 1;</code>
     * @param value The bytes for sYUI to set.
     * @return This builder for chaining.
     */
    public Builder setSyuiBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 throw IllegalArgumentException, so invalid bytes are never
      // stored.
      checkByteStringIsUtf8(value);
      syui_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private int type_ = 0;
    /**
     * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
     * @return The enum numeric value on the wire for type.
     */
    @Override public int getTypeValue() {
      return type_;
    }
    /**
     * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
     * @param value The enum numeric value on the wire for type to set.
     * @return This builder for chaining.
     */
    public Builder setTypeValue(int value) {
      // Any int is accepted with no range check; getType reports numbers without a constant as
      // UNRECOGNIZED.
      type_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
     * @return The type.
     */
    @Override
    public ICPriorType getType() {
      ICPriorType result = ICPriorType.forNumber(type_);
      return result == null ? ICPriorType.UNRECOGNIZED : result;
    }
    /**
     * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
     * @param value The type to set.
     * @return This builder for chaining.
     */
    public Builder setType(ICPriorType value) {
      if (value == null) { throw new NullPointerException(); }
      bitField0_ |= 0x00000002;
      type_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.erad.intracom.rpc.ICPriorType Type = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearType() {
      // Number 0 is what mergeFrom treats as unset, so a cleared Type is not carried over by a
      // later merge.
      bitField0_ = (bitField0_ & ~0x00000002);
      type_ = 0;
      onChanged();
      return this;
    }

    /**
     * Stays null until the first change, so a builder that never touches the map allocates nothing
     * for it.
     */
    private MapField<String, String> fieldValues_;
    private MapField<String, String>
        internalGetFieldValues() {
      if (fieldValues_ == null) {
        return MapField.emptyMapField(
            FieldValuesDefaultEntryHolder.defaultEntry);
      }
      return fieldValues_;
    }
    private MapField<String, String>
        internalGetMutableFieldValues() {
      // Allocates on first use and copies when the current map is immutable (shared with an
      // already built message), then marks field 3 set and notifies listeners.
      if (fieldValues_ == null) {
        fieldValues_ = MapField.newMapField(
            FieldValuesDefaultEntryHolder.defaultEntry);
      }
      if (!fieldValues_.isMutable()) {
        fieldValues_ = fieldValues_.copy();
      }
      bitField0_ |= 0x00000004;
      onChanged();
      return fieldValues_;
    }
    public int getFieldValuesCount() {
      return internalGetFieldValues().getMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    @Override
    public boolean containsFieldValues(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetFieldValues().getMap().containsKey(key);
    }
    /**
     * Use {@link #getFieldValuesMap()} instead.
     */
    @Override
    @Deprecated
    public Map<String, String> getFieldValues() {
      return getFieldValuesMap();
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    @Override
    public Map<String, String> getFieldValuesMap() {
      return internalGetFieldValues().getMap();
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    @Override
    public String getFieldValuesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, String> map =
          internalGetFieldValues().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    @Override
    public String getFieldValuesOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, String> map =
          internalGetFieldValues().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }
    public Builder clearFieldValues() {
      // The bit is cleared first, but the mutable accessor sets it again, so the emptied map is
      // still copied into the next built message.
      bitField0_ = (bitField0_ & ~0x00000004);
      internalGetMutableFieldValues().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    public Builder removeFieldValues(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Removing a key that is absent changes nothing in the map, but it still marks the map field
      // as set.
      internalGetMutableFieldValues().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public Map<String, String>
        getMutableFieldValues() {
      // Returns the live mutable map; changes made through it bypass the null checks in
      // putFieldValues.
      bitField0_ |= 0x00000004;
      return internalGetMutableFieldValues().getMutableMap();
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    public Builder putFieldValues(
        String key,
        String value) {
      // Key and value are both checked before any change, so a rejected put leaves the map as it
      // was.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableFieldValues().getMutableMap()
          .put(key, value);
      bitField0_ |= 0x00000004;
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; FieldValues = 3;</code>
     */
    public Builder putAllFieldValues(
        Map<String, String> values) {
      // Copies every pair from values, replacing existing values under the same keys.
      internalGetMutableFieldValues().getMutableMap()
          .putAll(values);
      bitField0_ |= 0x00000004;
      return this;
    }

    /**
     * Builder copy of StudyKey, with the same two-form storage and lazy conversion as syui_ above.
     */
    private Object studyKey_ = "";
    /**
     * <code>string StudyKey = 4;</code>
     * @return The studyKey.
     */
    public String getStudyKey() {
      Object ref = studyKey_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        studyKey_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string StudyKey = 4;</code>
     * @return The bytes for studyKey.
     */
    public ByteString
        getStudyKeyBytes() {
      Object ref = studyKey_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        studyKey_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string StudyKey = 4;</code>
     * @param value The studyKey to set.
     * @return This builder for chaining.
     */
    public Builder setStudyKey(
        String value) {
      // Null is rejected; an empty string sets bit 0x8 but is still left out of the serialized
      // bytes.
      if (value == null) { throw new NullPointerException(); }
      studyKey_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>string StudyKey = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearStudyKey() {
      // Resets to the default instance's value and clears bit 0x8, so buildPartial0 leaves the
      // message's empty initializer in place.
      studyKey_ = getDefaultInstance().getStudyKey();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <code>string StudyKey = 4;</code>
     * @param value The bytes for studyKey to set.
     * @return This builder for chaining.
     */
    public Builder setStudyKeyBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as setSyuiBytes: invalid bytes throw and the field stays unchanged.
      checkByteStringIsUtf8(value);
      studyKey_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.PriorData)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.PriorData)
  private static final PriorData DEFAULT_INSTANCE;
  static {
    // Created once when the class loads; getDefaultInstance, newBuilder and toBuilder all depend
    // on this single shared instance.
    DEFAULT_INSTANCE = new PriorData();
  }

  public static PriorData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<PriorData>
      PARSER = new AbstractParser<PriorData>() {
    @Override
    public PriorData parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // A fresh builder per call, so concurrent parses never share any state.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The fields read before the failure are attached to the exception as an unfinished
        // message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converted into a protocol error so that callers only need to handle one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped the same way and carries the partial message.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the isInitialized check, which cannot fail for this message anyway.
      return builder.buildPartial();
    }
  };

  public static Parser<PriorData> parser() {
    return PARSER;
  }

  @Override
  public Parser<PriorData> getParserForType() {
    return PARSER;
  }

  @Override
  public PriorData getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
