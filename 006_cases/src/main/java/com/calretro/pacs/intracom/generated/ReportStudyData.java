/*
 * Defines an immutable Protocol Buffers message that holds a study UID string (field 1) and an
 * ordered list of ReportData messages (field 2), together with a mutable Builder that makes one.
 * Bytes become a message through PARSER, whose parsePartialFrom runs the private parsing
 * constructor. Messages made in code go through Builder.buildPartial, which hands its list to the
 * new message without copying it. After the first call, the message caches its serialized size,
 * hash code and initialization result. Builder keeps the list either as a plain copy-on-write List
 * or, once a nested builder is requested, inside a RepeatedFieldBuilderV3, and each list method
 * branches on which of the two modes is active.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Protobuf type {@code erad.intracom.rpc.ReportStudyData}
 */
public final class ReportStudyData extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.ReportStudyData)
    ReportStudyDataOrBuilder {
private static final long serialVersionUID = 0L;
  // Use ReportStudyData.newBuilder() to construct.
  private ReportStudyData(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of parsing. It sets the proto3 defaults, so an
   * unset field reads as an empty string and an empty immutable list, never as null.
   */
  private ReportStudyData() {
    studyUID_ = "";
    reportData_ = java.util.Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reached only through PARSER.parsePartialFrom. It reads tags until the input ends and fills the
   * fields directly. If studyUID appears twice, the last value wins, and reportData entries are
   * appended in wire order.
   */
  private ReportStudyData(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is passed on to nested ReportData parsing and to unknown-field handling, so a
    // null registry is rejected before any input is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x2 records that reportData_ has been replaced by a fresh ArrayList owned by this parse.
    // Until that happens, the field still holds the shared empty list set by this(), which cannot
    // be added to.
    int mutable_bitField0_ = 0;
    com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, and case 0 turns that into the loop exit.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // A tag is the field number shifted left three bits, ORed with the wire type. Field 1 as
          // length-delimited (type 2) gives 1<<3|2 = 10. readStringRequireUtf8 fails the whole
          // parse on invalid UTF-8.
          case 10: {
            String s = input.readStringRequireUtf8();

            studyUID_ = s;
            break;
          }
          // Field 2, length-delimited, gives 2<<3|2 = 18. The ArrayList is allocated only when the
          // first entry arrives, so a message with no reportData keeps the shared empty list.
          case 18: {
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              reportData_ = new java.util.ArrayList<ReportData>();
              mutable_bitField0_ |= 0x00000002;
            }
            reportData_.add(
                input.readMessage(ReportData.parser(), extensionRegistry));
            break;
          }
          default: {
            // Any other tag is stored in unknownFields so it survives re-serialization.
            // parseUnknownFieldProto3 returns false on an end-group tag, which also ends the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception, so
      // Builder.mergeFrom(CodedInputStream) can still merge whatever was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so that callers see a single exception type, again carrying
      // the unfinished message.
      throw new com.google.protobuf.InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure alike, so even an unfinished message exposes an
      // unmodifiable list and built unknown fields.
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        reportData_ = java.util.Collections.unmodifiableList(reportData_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.calretro.pacs.intracom.generated.IntracomRPC.internal_static_erad_intracom_rpc_ReportStudyData_descriptor;
  }

  /**
   * The accessor table backs reflective, descriptor-based access such as getField and setField.
   * ensureFieldAccessorsInitialized binds it to this class and its Builder on first use.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return com.calretro.pacs.intracom.generated.IntracomRPC.internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ReportStudyData.class, ReportStudyData.Builder.class);
  }

  private int bitField0_;
  public static final int STUDYUID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString, and each getter below swaps it to the form it was
   * last asked for. It is volatile so that a swap made by one thread is seen by others; both forms
   * stand for the same text.
   */
  private volatile Object studyUID_;
  /**
   * <code>string studyUID = 1;</code>
   */
  public String getStudyUID() {
    // If the field holds bytes, for example ones set through Builder.setStudyUIDBytes, they are
    // decoded once and the String replaces them for later calls.
    Object ref = studyUID_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      studyUID_ = s;
      return s;
    }
  }
  /**
   * <code>string studyUID = 1;</code>
   */
  public ByteString
      getStudyUIDBytes() {
    // This is the reverse conversion: the String is encoded once and the bytes are cached. writeTo
    // and getSerializedSize both call this, so after serializing, the field holds a ByteString.
    Object ref = studyUID_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      studyUID_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int REPORTDATA_FIELD_NUMBER = 2;
  private List<ReportData> reportData_;
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  public List<ReportData> getReportDataList() {
    // Returns the internal list without copying. Parsing and buildPartial leave it as an
    // unmodifiable wrapper or as the shared empty list, so callers cannot change the message
    // through it.
    return reportData_;
  }
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  public List<? extends ReportDataOrBuilder>
      getReportDataOrBuilderList() {
    return reportData_;
  }
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  public int getReportDataCount() {
    return reportData_.size();
  }
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  public ReportData getReportData(int index) {
    // An index outside 0 to count-1 throws IndexOutOfBoundsException from the list itself.
    return reportData_.get(index);
  }
  /**
   * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
   */
  public ReportDataOrBuilder getReportDataOrBuilder(
      int index) {
    return reportData_.get(index);
  }

  /**
   * -1 means not yet checked, 1 means true and 0 means false. This message declares no required
   * fields, so the check always settles on true.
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
                      throws java.io.IOException {
    // As a proto3 scalar, an empty studyUID is not written at all and reads back as the default
    // "". The emptiness test goes through getStudyUIDBytes, which also caches the encoding that
    // writeString then reuses.
    if (!getStudyUIDBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, studyUID_);
    }
    // Each entry is written as its own field-2 record in list order, and unknown fields come last.
    for (int i = 0; i < reportData_.size(); i++) {
      output.writeMessage(2, reportData_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Caching holds because the fields never change after construction.
    // Each part must match what writeTo emits, because an enclosing message writes this size as a
    // length prefix.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getStudyUIDBytes().isEmpty()) {
      // For example, studyUID "1.2" is 3 UTF-8 bytes, so it costs 1 tag byte + 1 length byte + 3 =
      // 5 bytes.
      size += GeneratedMessageV3.computeStringSize(1, studyUID_);
    }
    for (int i = 0; i < reportData_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, reportData_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Other types fall back to the superclass's generic descriptor-based comparison.
    if (!(obj instanceof ReportStudyData)) {
      return super.equals(obj);
    }
    ReportStudyData other = (ReportStudyData) obj;

    boolean result = true;
    // The decoded Strings are compared, so a field held as a String and one held as a ByteString
    // with the same text count as equal.
    result = result && getStudyUID()
        .equals(other.getStudyUID());
    result = result && getReportDataList()
        .equals(other.getReportDataList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 is the marker for not yet computed. studyUID always contributes, even when empty, while
    // reportData contributes only when non-empty; equal messages therefore produce equal hashes,
    // as equals requires.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + STUDYUID_FIELD_NUMBER;
    hash = (53 * hash) + getStudyUID().hashCode();
    if (getReportDataCount() > 0) {
      hash = (37 * hash) + REPORTDATA_FIELD_NUMBER;
      hash = (53 * hash) + getReportDataList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ReportStudyData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The ByteBuffer, ByteString and byte[] overloads all delegate to PARSER, which throws
    // InvalidProtocolBufferException on malformed bytes.
    return PARSER.parseFrom(data);
  }
  public static ReportStudyData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReportStudyData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReportStudyData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReportStudyData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReportStudyData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReportStudyData parseFrom(InputStream input)
      throws IOException {
    // The InputStream and CodedInputStream overloads go through parseWithIOException, so stream
    // failures surface as IOException instead of being wrapped.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ReportStudyData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ReportStudyData parseDelimitedFrom(InputStream input)
      throws IOException {
    // The delimited variants first read a varint length prefix and parse only that many bytes, so
    // several messages can be read back to back from one stream. They return null when the stream
    // is already at its end.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ReportStudyData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ReportStudyData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ReportStudyData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Calling toBuilder on DEFAULT_INSTANCE takes its cheap branch and yields an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ReportStudyData prototype) {
    // The prototype is copied in with mergeFrom, so proto3 merge rules apply: a field left at its
    // default in the prototype leaves the builder's default in place.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case skips the merge; any other
    // message is copied in.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message is built inside a parent builder. The parent is then told about
    // changes through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.ReportStudyData}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.ReportStudyData)
      ReportStudyDataOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.calretro.pacs.intracom.generated.IntracomRPC.internal_static_erad_intracom_rpc_ReportStudyData_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.calretro.pacs.intracom.generated.IntracomRPC.internal_static_erad_intracom_rpc_ReportStudyData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ReportStudyData.class, ReportStudyData.Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.ReportStudyData.newBuilder()
    private Builder() {
      // Both constructors run the same check, so a builder enters field-builder mode from the
      // start whenever the library-wide flag is set.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getReportDataFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // In plain mode the shared empty list is swapped in and bit 0x2 cleared. In field-builder
      // mode the existing RepeatedFieldBuilderV3 stays and only empties itself.
      super.clear();
      studyUID_ = "";

      if (reportDataBuilder_ == null) {
        reportData_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        reportDataBuilder_.clear();
      }
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.calretro.pacs.intracom.generated.IntracomRPC.internal_static_erad_intracom_rpc_ReportStudyData_descriptor;
    }

    @Override
    public ReportStudyData getDefaultInstanceForType() {
      return ReportStudyData.getDefaultInstance();
    }

    @Override
    public ReportStudyData build() {
      // result.isInitialized() always returns true for this type, so build returns exactly what
      // buildPartial returns.
      ReportStudyData result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ReportStudyData buildPartial() {
      // The list is handed over, not copied. In plain mode it is wrapped unmodifiable and the
      // builder's bit is cleared, so a later edit copies first. Example: build, then
      // addReportData; ensureReportDataIsMutable sees the bit clear and makes a new ArrayList,
      // while the built message keeps its own list.
      ReportStudyData result = new ReportStudyData(this);
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      // Both String and ByteString are immutable, so the builder and the message can share the
      // same value.
      result.studyUID_ = studyUID_;
      if (reportDataBuilder_ == null) {
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          reportData_ = java.util.Collections.unmodifiableList(reportData_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.reportData_ = reportData_;
      } else {
        result.reportData_ = reportDataBuilder_.build();
      }
      result.bitField0_ = to_bitField0_;
      // Lets the base class record that the current state has been built, which affects how later
      // changes notify a parent.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // Any other message type takes the generic reflective merge.
      if (other instanceof ReportStudyData) {
        return mergeFrom((ReportStudyData)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ReportStudyData other) {
      // Proto3 merge: a non-empty studyUID overwrites and an empty one leaves the builder's value.
      // Incoming reportData entries go after the existing ones, and unknown fields are merged.
      if (other == ReportStudyData.getDefaultInstance()) return this;
      if (!other.getStudyUID().isEmpty()) {
        studyUID_ = other.studyUID_;
        onChanged();
      }
      if (reportDataBuilder_ == null) {
        if (!other.reportData_.isEmpty()) {
          // When the builder's list is empty, it adopts the other message's list and leaves the
          // bit clear, so the next edit copies it. Example: the builder is empty and other holds
          // [a,b]; after addReportData(c), the builder holds a new [a,b,c] and other is unchanged.
          if (reportData_.isEmpty()) {
            reportData_ = other.reportData_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureReportDataIsMutable();
            reportData_.addAll(other.reportData_);
          }
          onChanged();
        }
      } else {
        if (!other.reportData_.isEmpty()) {
          // An empty field builder is thrown away so the other list can be adopted the same way.
          // It is recreated only when the library-wide flag demands it.
          if (reportDataBuilder_.isEmpty()) {
            reportDataBuilder_.dispose();
            reportDataBuilder_ = null;
            reportData_ = other.reportData_;
            bitField0_ = (bitField0_ & ~0x00000002);
            reportDataBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders
                 ? getReportDataFieldBuilder() : null;
          } else {
            reportDataBuilder_.addAllMessages(other.reportData_);
          }
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      // onChanged runs even when nothing above changed, for example when other holds only
      // defaults.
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
      ReportStudyData parsedMessage = null;
      try {
        // Parsing into a separate message first means the builder's own fields are touched only by
        // mergeFrom.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (ReportStudyData) e.getUnfinishedMessage();
        // Because the merge sits in finally, fields read before a parse error still reach this
        // builder before the stream exception is rethrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x2 set means reportData_ is an ArrayList this builder owns and may edit in place. Clear
     * means the list may be shared with a built message or another message, so it must be copied
     * before any change.
     */
    private int bitField0_;

    /**
     * Uses the same dual String or ByteString storage as the message field, converted lazily by
     * the two getters below.
     */
    private Object studyUID_ = "";
    /**
     * <code>string studyUID = 1;</code>
     */
    public String getStudyUID() {
      Object ref = studyUID_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        studyUID_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string studyUID = 1;</code>
     */
    public ByteString
        getStudyUIDBytes() {
      Object ref = studyUID_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        studyUID_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string studyUID = 1;</code>
     */
    public Builder setStudyUID(
        String value) {
      // null is rejected; clearStudyUID is the way to return the field to its empty default.
      if (value == null) {
    throw new NullPointerException();
  }
  
      studyUID_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string studyUID = 1;</code>
     */
    public Builder clearStudyUID() {
      
      // The default instance holds "", so after this call the field is not serialized.
      studyUID_ = getDefaultInstance().getStudyUID();
      onChanged();
      return this;
    }
    /**
     * <code>string studyUID = 1;</code>
     */
    public Builder setStudyUIDBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that are not valid UTF-8 are rejected here, so getStudyUID can always decode the stored
  // value.
  checkByteStringIsUtf8(value);
      
      studyUID_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list with the bit clear. It is null while
     * reportDataBuilder_ is active.
     */
    private List<ReportData> reportData_ =
      java.util.Collections.emptyList();
    /**
     * Every plain-mode edit calls this first. It copies into a new ArrayList only while the bit is
     * clear and then sets the bit, so later edits work in place.
     */
    private void ensureReportDataIsMutable() {
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        reportData_ = new java.util.ArrayList<ReportData>(reportData_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Null in plain mode. Once getReportDataFieldBuilder creates it, it holds the entries, except
     * that mergeFrom may drop it while it is empty.
     */
    private RepeatedFieldBuilderV3<
        ReportData, ReportData.Builder, ReportDataOrBuilder> reportDataBuilder_;

    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public List<ReportData> getReportDataList() {
      if (reportDataBuilder_ == null) {
        // Plain-mode reads are wrapped unmodifiable so that callers cannot get around
        // ensureReportDataIsMutable.
        return java.util.Collections.unmodifiableList(reportData_);
      } else {
        return reportDataBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public int getReportDataCount() {
      if (reportDataBuilder_ == null) {
        return reportData_.size();
      } else {
        return reportDataBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public ReportData getReportData(int index) {
      if (reportDataBuilder_ == null) {
        return reportData_.get(index);
      } else {
        return reportDataBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder setReportData(
        int index, ReportData value) {
      if (reportDataBuilder_ == null) {
        // In plain mode a null value throws before the list is copied, so a rejected call leaves
        // the builder untouched.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureReportDataIsMutable();
        reportData_.set(index, value);
        onChanged();
      } else {
        reportDataBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder setReportData(
        int index, ReportData.Builder builderForValue) {
      if (reportDataBuilder_ == null) {
        ensureReportDataIsMutable();
        // builderForValue.build() is stored as a snapshot, so later changes to builderForValue are
        // not seen here.
        reportData_.set(index, builderForValue.build());
        onChanged();
      } else {
        reportDataBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder addReportData(ReportData value) {
      if (reportDataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureReportDataIsMutable();
        reportData_.add(value);
        onChanged();
      } else {
        reportDataBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder addReportData(
        int index, ReportData value) {
      if (reportDataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureReportDataIsMutable();
        reportData_.add(index, value);
        onChanged();
      } else {
        reportDataBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder addReportData(
        ReportData.Builder builderForValue) {
      if (reportDataBuilder_ == null) {
        ensureReportDataIsMutable();
        reportData_.add(builderForValue.build());
        onChanged();
      } else {
        reportDataBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder addReportData(
        int index, ReportData.Builder builderForValue) {
      if (reportDataBuilder_ == null) {
        ensureReportDataIsMutable();
        reportData_.add(index, builderForValue.build());
        onChanged();
      } else {
        reportDataBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder addAllReportData(
        Iterable<? extends ReportData> values) {
      if (reportDataBuilder_ == null) {
        ensureReportDataIsMutable();
        // A library helper that appends each element of values to the now-owned list.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, reportData_);
        onChanged();
      } else {
        reportDataBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder clearReportData() {
      if (reportDataBuilder_ == null) {
        // The builder stays in whichever mode it is in: plain mode swaps in the shared empty list,
        // and field-builder mode empties itself.
        reportData_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        reportDataBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public Builder removeReportData(int index) {
      if (reportDataBuilder_ == null) {
        // Copying before removal keeps a list shared with a built message intact.
        ensureReportDataIsMutable();
        reportData_.remove(index);
        onChanged();
      } else {
        reportDataBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public ReportData.Builder getReportDataBuilder(
        int index) {
      // Asking for a nested builder switches the builder to field-builder mode. Edits through the
      // returned ReportData.Builder show up in later buildPartial calls.
      return getReportDataFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public ReportDataOrBuilder getReportDataOrBuilder(
        int index) {
      if (reportDataBuilder_ == null) {
        return reportData_.get(index);  } else {
        return reportDataBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public List<? extends ReportDataOrBuilder>
         getReportDataOrBuilderList() {
      if (reportDataBuilder_ != null) {
        return reportDataBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(reportData_);
      }
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public ReportData.Builder addReportDataBuilder() {
      // Appends a new entry that starts as an empty ReportData and returns its builder for filling
      // in.
      return getReportDataFieldBuilder().addBuilder(
          ReportData.getDefaultInstance());
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public ReportData.Builder addReportDataBuilder(
        int index) {
      return getReportDataFieldBuilder().addBuilder(
          index, ReportData.getDefaultInstance());
    }
    /**
     * <code>repeated .erad.intracom.rpc.ReportData reportData = 2;</code>
     */
    public List<ReportData.Builder>
         getReportDataBuilderList() {
      return getReportDataFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        ReportData, ReportData.Builder, ReportDataOrBuilder>
        getReportDataFieldBuilder() {
      // Enters field-builder mode lazily. It passes the current list, whether that list is owned
      // (bit 0x2) so the field builder knows whether to copy it, the parent for change notices,
      // and the clean state. reportData_ is then nulled so only one store is live.
      if (reportDataBuilder_ == null) {
        reportDataBuilder_ = new RepeatedFieldBuilderV3<
            ReportData, ReportData.Builder, ReportDataOrBuilder>(
                reportData_,
                ((bitField0_ & 0x00000002) == 0x00000002),
                getParentForChildren(),
                isClean());
        reportData_ = null;
      }
      return reportDataBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Routes through the proto3 variant of the base-class setter, returning this builder for
      // chaining.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.ReportStudyData)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.ReportStudyData)
  private static final ReportStudyData DEFAULT_INSTANCE;
  static {
    // Built with the no-arg constructor, so it holds "" and an empty list. getDefaultInstance,
    // newBuilder and the identity checks in toBuilder and mergeFrom all rely on this one object.
    DEFAULT_INSTANCE = new ReportStudyData();
  }

  public static ReportStudyData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * PARSER keeps no state, so a single shared instance serves every parseFrom overload and any
   * enclosing message that reads this type.
   */
  private static final Parser<ReportStudyData>
      PARSER = new AbstractParser<ReportStudyData>() {
    @Override
    public ReportStudyData parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new ReportStudyData(input, extensionRegistry);
    }
  };

  public static Parser<ReportStudyData> parser() {
    return PARSER;
  }

  @Override
  public Parser<ReportStudyData> getParserForType() {
    return PARSER;
  }

  @Override
  public ReportStudyData getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
