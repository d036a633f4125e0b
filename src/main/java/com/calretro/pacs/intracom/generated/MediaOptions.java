/*
 * Holds one message of six options, five strings and one flag, in a protocol buffer and converts
 * it to and from the binary wire format. Callers fill a Builder through its setters or merge
 * calls; the Builder records which fields were touched in bitField0_, and buildPartial copies only
 * those fields into a new message. Parsing runs through the shared PARSER, which drives the
 * Builder's tag loop and then builds the message. Each string field is kept as either a String or
 * a ByteString, and the getters swap it to the form asked for. The built message caches its
 * encoded size, hash and initialization state.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code erad.intracom.rpc.MediaOptions}
 */
public final class MediaOptions extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.MediaOptions)
    MediaOptionsOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once when the class loads and checks that the protobuf runtime on the classpath is
    // compatible with the one this class expects; if it is not, the check throws and class loading
    // fails.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 1,
      /* suffix= */ "",
      MediaOptions.class.getName());
  }
  // Use MediaOptions.newBuilder() to construct.
  private MediaOptions(GeneratedMessage.Builder<?> builder) {
    // Used by buildPartial. The field initializers first give every field its default (empty
    // string or false), and buildPartial0 then overwrites only the fields the builder marked as
    // set.
    super(builder);
  }
  private MediaOptions() {
    // The no-argument constructor is used only to create DEFAULT_INSTANCE, so every field of that
    // instance keeps its default: empty strings and a false addViewer_.
    mediaType_ = "";
    compression_ = "";
    profileUser_ = "";
    reportMode_ = "";
    coercionRules_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The message and its Builder share this descriptor. hashCode mixes it in, and
    // reflection-based access uses it.
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table gives reflective field access. It is bound to the message and Builder
    // classes on first use.
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            MediaOptions.class, MediaOptions.Builder.class);
  }

  /**
   * Field numbers match the wire tags read in the Builder's parse loop. hashCode also mixes them
   * in so that equal values in different fields hash differently.
   */
  public static final int MEDIATYPE_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString, depending on which getter last ran or what the parser
   * stored. It is volatile, so a converted value written by one thread is seen whole by others.
   */
  @SuppressWarnings("serial")
  private volatile Object mediaType_ = "";
  /**
   * <code>string mediaType = 1;</code>
   * @return The mediaType.
   */
  @Override
  public String getMediaType() {
    // A parsed message holds the raw ByteString here. The first call decodes it as UTF-8 and
    // stores the String back, so later calls take the cheap branch.
    Object ref = mediaType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      mediaType_ = s;
      return s;
    }
  }
  /**
   * <code>string mediaType = 1;</code>
   * @return The bytes for mediaType.
   */
  @Override
  public ByteString
      getMediaTypeBytes() {
    // This is the reverse swap: a held String is encoded to UTF-8 once and cached as a ByteString.
    // If callers alternate this getter with getMediaType, the field converts back and forth on
    // each call, but the value stays the same.
    Object ref = mediaType_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      mediaType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COMPRESSION_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object compression_ = "";
  /**
   * <code>string compression = 2;</code>
   * @return The compression.
   */
  @Override
  public String getCompression() {
    // Uses the same lazy String caching as getMediaType, applied to field 2.
    Object ref = compression_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      compression_ = s;
      return s;
    }
  }
  /**
   * <code>string compression = 2;</code>
   * @return The bytes for compression.
   */
  @Override
  public ByteString
      getCompressionBytes() {
    // Uses the same lazy ByteString caching as getMediaTypeBytes, applied to field 2.
    Object ref = compression_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      compression_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ADDVIEWER_FIELD_NUMBER = 3;
  /**
   * A plain boolean that defaults to false. False is also the value that writeTo leaves off the
   * wire.
   */
  private boolean addViewer_ = false;
  /**
   * <code>bool addViewer = 3;</code>
   * @return The addViewer.
   */
  @Override
  public boolean getAddViewer() {
    return addViewer_;
  }

  public static final int PROFILEUSER_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object profileUser_ = "";
  /**
   * <code>string profileUser = 4;</code>
   * @return The profileUser.
   */
  @Override
  public String getProfileUser() {
    // Uses the same lazy String caching as the other string getters, applied to field 4.
    Object ref = profileUser_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      profileUser_ = s;
      return s;
    }
  }
  /**
   * <code>string profileUser = 4;</code>
   * @return The bytes for profileUser.
   */
  @Override
  public ByteString
      getProfileUserBytes() {
    // Encodes and caches the UTF-8 bytes of field 4, replacing the held String.
    Object ref = profileUser_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      profileUser_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int REPORTMODE_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object reportMode_ = "";
  /**
   * <code>string reportMode = 5;</code>
   * @return The reportMode.
   */
  @Override
  public String getReportMode() {
    // Uses the same lazy String caching, applied to field 5.
    Object ref = reportMode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      reportMode_ = s;
      return s;
    }
  }
  /**
   * <code>string reportMode = 5;</code>
   * @return The bytes for reportMode.
   */
  @Override
  public ByteString
      getReportModeBytes() {
    // Encodes and caches the UTF-8 bytes of field 5.
    Object ref = reportMode_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      reportMode_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COERCIONRULES_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile Object coercionRules_ = "";
  /**
   * <pre>
   *Additional Coercion Rules
   * </pre>
   *
   * <code>string coercionRules = 6;</code>
   * @return The coercionRules.
   */
  @Override
  public String getCoercionRules() {
    // Uses the same lazy String caching, applied to field 6.
    Object ref = coercionRules_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      coercionRules_ = s;
      return s;
    }
  }
  /**
   * <pre>
   *Additional Coercion Rules
   * </pre>
   *
   * <code>string coercionRules = 6;</code>
   * @return The bytes for coercionRules.
   */
  @Override
  public ByteString
      getCoercionRulesBytes() {
    // Encodes and caches the UTF-8 bytes of field 6.
    Object ref = coercionRules_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      coercionRules_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Uses three states: -1 means not yet checked, 1 means initialized and 0 means not. Nothing in
   * this class stores 0.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the first check always succeeds and caches 1.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // A field is written only when it differs from its default, so an empty string adds no bytes
    // at all. For example, mediaType "abc" goes out as tag byte 10, length byte 3 and then the
    // three bytes.
    if (!GeneratedMessage.isStringEmpty(mediaType_)) {
      GeneratedMessage.writeString(output, 1, mediaType_);
    }
    if (!GeneratedMessage.isStringEmpty(compression_)) {
      GeneratedMessage.writeString(output, 2, compression_);
    }
    // A bool field is emitted only when it is true. A false addViewer costs nothing on the wire
    // and reads back as false.
    if (addViewer_ != false) {
      output.writeBool(3, addViewer_);
    }
    if (!GeneratedMessage.isStringEmpty(profileUser_)) {
      GeneratedMessage.writeString(output, 4, profileUser_);
    }
    if (!GeneratedMessage.isStringEmpty(reportMode_)) {
      GeneratedMessage.writeString(output, 5, reportMode_);
    }
    if (!GeneratedMessage.isStringEmpty(coercionRules_)) {
      GeneratedMessage.writeString(output, 6, coercionRules_);
    }
    // Fields the parser did not recognize are written after the known ones, so unknown data
    // survives a parse-then-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation. After that the stored total is returned
    // without walking the fields again.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessage.isStringEmpty(mediaType_)) {
      // Each term counts the tag, the length prefix and the UTF-8 bytes. For example,
      // computeStringSize(1, "abc") gives 1 + 1 + 3 = 5.
      size += GeneratedMessage.computeStringSize(1, mediaType_);
    }
    if (!GeneratedMessage.isStringEmpty(compression_)) {
      size += GeneratedMessage.computeStringSize(2, compression_);
    }
    if (addViewer_ != false) {
      // A true bool takes one tag byte plus one value byte, so this adds 2.
      size += CodedOutputStream
        .computeBoolSize(3, addViewer_);
    }
    if (!GeneratedMessage.isStringEmpty(profileUser_)) {
      size += GeneratedMessage.computeStringSize(4, profileUser_);
    }
    if (!GeneratedMessage.isStringEmpty(reportMode_)) {
      size += GeneratedMessage.computeStringSize(5, reportMode_);
    }
    if (!GeneratedMessage.isStringEmpty(coercionRules_)) {
      size += GeneratedMessage.computeStringSize(6, coercionRules_);
    }
    // The size includes the unknown fields, because writeTo emits them too.
    size += getUnknownFields().getSerializedSize();
    // A built message's fields change only between String and ByteString forms of the same text,
    // which encode to the same bytes, so the cached size stays valid.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // The identity check skips the field-by-field comparison when both references are the same
    // object.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof MediaOptions)) {
      // Objects of any other type are handed to the base class comparison.
      return super.equals(obj);
    }
    MediaOptions other = (MediaOptions) obj;

    // The comparison goes through the getters, so a field held as a ByteString in one message and
    // as a String in the other still compares by its text.
    if (!getMediaType()
        .equals(other.getMediaType())) return false;
    if (!getCompression()
        .equals(other.getCompression())) return false;
    if (getAddViewer()
        != other.getAddViewer()) return false;
    if (!getProfileUser()
        .equals(other.getProfileUser())) return false;
    if (!getReportMode()
        .equals(other.getReportMode())) return false;
    if (!getCoercionRules()
        .equals(other.getCoercionRules())) return false;
    // Two messages with equal known fields but different unknown fields are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // memoizedHashCode stays 0 until computed. If the computed hash itself happens to be 0, it is
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The hash starts at 41 and mixes in the descriptor's hash, so messages of other types with
    // the same values tend to hash differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each field contributes its number (times 37) before its value (times 53). Without this,
    // swapping equal values between two fields would leave the hash unchanged.
    hash = (37 * hash) + MEDIATYPE_FIELD_NUMBER;
    hash = (53 * hash) + getMediaType().hashCode();
    hash = (37 * hash) + COMPRESSION_FIELD_NUMBER;
    hash = (53 * hash) + getCompression().hashCode();
    hash = (37 * hash) + ADDVIEWER_FIELD_NUMBER;
    // Internal.hashBoolean maps true to 1231 and false to 1237, the same values Boolean.hashCode
    // gives.
    hash = (53 * hash) + Internal.hashBoolean(
        getAddViewer());
    hash = (37 * hash) + PROFILEUSER_FIELD_NUMBER;
    hash = (53 * hash) + getProfileUser().hashCode();
    hash = (37 * hash) + REPORTMODE_FIELD_NUMBER;
    hash = (53 * hash) + getReportMode().hashCode();
    hash = (37 * hash) + COERCIONRULES_FIELD_NUMBER;
    hash = (53 * hash) + getCoercionRules().hashCode();
    // Unknown fields are hashed as well, which keeps the hash consistent with equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static MediaOptions parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER. Malformed input raises
    // InvalidProtocolBufferException, which carries whatever was parsed before the failure.
    return PARSER.parseFrom(data);
  }
  public static MediaOptions parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaOptions parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaOptions parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaOptions parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaOptions parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Reads the stream to its end as one message. Read errors come out as plain IOException rather
   * than being wrapped.
   */
  public static MediaOptions parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static MediaOptions parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * follow one another in one stream.
   */
  public static MediaOptions parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static MediaOptions parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Parses from an already-open CodedInputStream. Stream errors come out as plain IOException.
   */
  public static MediaOptions parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static MediaOptions parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Every new builder starts from the default instance, which takes the fast path in toBuilder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaOptions prototype) {
    // Copies the prototype's non-default fields and its unknown fields into a fresh builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it yields an empty Builder. Any other message
    // is merged in, and merging copies only its non-default fields.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder created with a parent reports its changes to that parent through onChanged, for
    // use as a nested builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.MediaOptions}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.MediaOptions)
      MediaOptionsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // The Builder returns the same descriptor as the message class.
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MediaOptions.class, MediaOptions.Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.MediaOptions.newBuilder()
    private Builder() {
    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      // Attaches the builder to a parent builder, which it notifies when its fields change.
      super(parent);
    }

    @Override
    public Builder clear() {
      // Resetting bitField0_ to 0 together with the fields means a later buildPartial copies
      // nothing and yields all defaults.
      super.clear();
      bitField0_ = 0;
      mediaType_ = "";
      compression_ = "";
      addViewer_ = false;
      profileUser_ = "";
      reportMode_ = "";
      coercionRules_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_descriptor;
    }

    @Override
    public MediaOptions getDefaultInstanceForType() {
      return MediaOptions.getDefaultInstance();
    }

    @Override
    public MediaOptions build() {
      // build adds the initialization check to buildPartial. With no required fields in this
      // message, the check does not fail.
      MediaOptions result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MediaOptions buildPartial() {
      MediaOptions result = new MediaOptions(this);
      // When no bit is set, the copy is skipped. The new message then keeps the defaults from its
      // field initializers.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(MediaOptions result) {
      // Each bit guards one field. For example, after setCompression and setAddViewer, bitField0_
      // is 0x02 | 0x04 = 0x06, so only those two fields are copied.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.mediaType_ = mediaType_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.compression_ = compression_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.addViewer_ = addViewer_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.profileUser_ = profileUser_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.reportMode_ = reportMode_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.coercionRules_ = coercionRules_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A MediaOptions goes to the typed merge below. Any other Message goes to the base class's
      // reflective merge.
      if (other instanceof MediaOptions) {
        return mergeFrom((MediaOptions)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MediaOptions other) {
      // Merging the default instance cannot change anything, so the method returns at once.
      if (other == MediaOptions.getDefaultInstance()) return this;
      // Only non-empty strings overwrite, so merging can never reset a field to empty; use the
      // clear methods for that. The raw field is copied, so its String or ByteString form is kept
      // as it is.
      if (!other.getMediaType().isEmpty()) {
        mediaType_ = other.mediaType_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getCompression().isEmpty()) {
        compression_ = other.compression_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      // setAddViewer also sets bit 0x04. A false value in the other message is never copied over a
      // true one here.
      if (other.getAddViewer() != false) {
        setAddViewer(other.getAddViewer());
      }
      if (!other.getProfileUser().isEmpty()) {
        profileUser_ = other.profileUser_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (!other.getReportMode().isEmpty()) {
        reportMode_ = other.reportMode_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (!other.getCoercionRules().isEmpty()) {
        coercionRules_ = other.coercionRules_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      // Unknown fields from the other message are merged into this builder's unknown fields.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // With no required fields, the builder always reports itself initialized.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left three bits plus a wire type. readTag returns 0
          // at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 10 = (1 << 3) | 2: field 1 with the length-delimited wire type. If the field appears
            // more than once, the last value wins.
            case 10: {
              // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that are not
              // valid UTF-8.
              mediaType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              compression_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // 24 = (3 << 3) | 0: field 3 with the varint wire type, read as a bool.
            case 24: {
              addViewer_ = input.readBool();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            // 34 = (4 << 3) | 2: field 4, length-delimited.
            case 34: {
              profileUser_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            // 42 = (5 << 3) | 2: field 5, length-delimited.
            case 42: {
              reportMode_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            // 50 = (6 << 3) | 2: field 6, length-delimited. A string field sent with a different
            // wire type falls to the default branch instead.
            case 50: {
              coercionRules_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            default: {
              // Unrecognized tags are kept as unknown fields. parseUnknownField returns false on
              // an end-group tag, which ends this message's loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // An underlying IOException that was wrapped during parsing is rethrown as itself rather
        // than in its wrapper.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so fields already assigned before the error are
        // reported as changed.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit map of fields set on this builder: 0x01 mediaType, 0x02 compression, 0x04 addViewer,
     * 0x08 profileUser, 0x10 reportMode, 0x20 coercionRules.
     */
    private int bitField0_;

    /**
     * Unlike the message field, this one is not volatile. It holds a String or a ByteString in the
     * same way.
     */
    private Object mediaType_ = "";
    /**
     * <code>string mediaType = 1;</code>
     * @return The mediaType.
     */
    public String getMediaType() {
      // Decodes a parsed ByteString once and caches the String in the builder.
      Object ref = mediaType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        mediaType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string mediaType = 1;</code>
     * @return The bytes for mediaType.
     */
    public ByteString
        getMediaTypeBytes() {
      // Encodes a held String once and caches the ByteString.
      Object ref = mediaType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        mediaType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string mediaType = 1;</code>
     * @param value The mediaType to set.
     * @return This builder for chaining.
     */
    public Builder setMediaType(
        String value) {
      // Null is rejected; use clearMediaType to reset the field.
      if (value == null) { throw new NullPointerException(); }
      mediaType_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string mediaType = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearMediaType() {
      // Restores the default instance's empty value and clears bit 0x01, so buildPartial no longer
      // copies this field.
      mediaType_ = getDefaultInstance().getMediaType();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string mediaType = 1;</code>
     * @param value The bytes for mediaType to set.
     * @return This builder for chaining.
     */
    public Builder setMediaTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Throws if the bytes are not valid UTF-8, so invalid text cannot enter a string field.
      checkByteStringIsUtf8(value);
      mediaType_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object compression_ = "";
    /**
     * <code>string compression = 2;</code>
     * @return The compression.
     */
    public String getCompression() {
      // Uses the same String caching as the builder's getMediaType.
      Object ref = compression_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        compression_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string compression = 2;</code>
     * @return The bytes for compression.
     */
    public ByteString
        getCompressionBytes() {
      // Uses the same ByteString caching as the builder's getMediaTypeBytes.
      Object ref = compression_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        compression_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string compression = 2;</code>
     * @param value The compression to set.
     * @return This builder for chaining.
     */
    public Builder setCompression(
        String value) {
      // Null is rejected; clearCompression resets the field.
      if (value == null) { throw new NullPointerException(); }
      compression_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string compression = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearCompression() {
      // Restores the empty default and clears bit 0x02.
      compression_ = getDefaultInstance().getCompression();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string compression = 2;</code>
     * @param value The bytes for compression to set.
     * @return This builder for chaining.
     */
    public Builder setCompressionBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks that the bytes are valid UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      compression_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * Starts false, like the message field, and is reset to false by clear.
     */
    private boolean addViewer_;
    /**
     * <code>bool addViewer = 3;</code>
     * @return The addViewer.
     */
    @Override
    public boolean getAddViewer() {
      return addViewer_;
    }
    /**
     * <code>bool addViewer = 3;</code>
     * @param value The addViewer to set.
     * @return This builder for chaining.
     */
    public Builder setAddViewer(boolean value) {

      // Even a false value sets bit 0x04, so buildPartial copies it.
      addViewer_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>bool addViewer = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearAddViewer() {
      // Clears bit 0x04 and restores false.
      bitField0_ = (bitField0_ & ~0x00000004);
      addViewer_ = false;
      onChanged();
      return this;
    }

    private Object profileUser_ = "";
    /**
     * <code>string profileUser = 4;</code>
     * @return The profileUser.
     */
    public String getProfileUser() {
      // Uses the same String caching, applied to field 4.
      Object ref = profileUser_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        profileUser_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string profileUser = 4;</code>
     * @return The bytes for profileUser.
     */
    public ByteString
        getProfileUserBytes() {
      // Uses the same ByteString caching, applied to field 4.
      Object ref = profileUser_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        profileUser_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string profileUser = 4;</code>
     * @param value The profileUser to set.
     * @return This builder for chaining.
     */
    public Builder setProfileUser(
        String value) {
      // Null is rejected, as in every string setter.
      if (value == null) { throw new NullPointerException(); }
      profileUser_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>string profileUser = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearProfileUser() {
      // Restores the empty default and clears bit 0x08.
      profileUser_ = getDefaultInstance().getProfileUser();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <code>string profileUser = 4;</code>
     * @param value The bytes for profileUser to set.
     * @return This builder for chaining.
     */
    public Builder setProfileUserBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks that the bytes are valid UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      profileUser_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private Object reportMode_ = "";
    /**
     * <code>string reportMode = 5;</code>
     * @return The reportMode.
     */
    public String getReportMode() {
      // Uses the same String caching, applied to field 5.
      Object ref = reportMode_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        reportMode_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string reportMode = 5;</code>
     * @return The bytes for reportMode.
     */
    public ByteString
        getReportModeBytes() {
      // Uses the same ByteString caching, applied to field 5.
      Object ref = reportMode_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        reportMode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string reportMode = 5;</code>
     * @param value The reportMode to set.
     * @return This builder for chaining.
     */
    public Builder setReportMode(
        String value) {
      // Null is rejected; clearReportMode resets the field.
      if (value == null) { throw new NullPointerException(); }
      reportMode_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string reportMode = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearReportMode() {
      // Restores the empty default and clears bit 0x10.
      reportMode_ = getDefaultInstance().getReportMode();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string reportMode = 5;</code>
     * @param value The bytes for reportMode to set.
     * @return This builder for chaining.
     */
    public Builder setReportModeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks that the bytes are valid UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      reportMode_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private Object coercionRules_ = "";
    /**
     * <pre>
     *Additional Coercion Rules
     * </pre>
     *
     * <code>string coercionRules = 6;</code>
     * @return The coercionRules.
     */
    public String getCoercionRules() {
      // Uses the same String caching, applied to field 6.
      Object ref = coercionRules_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        coercionRules_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     *Additional Coercion Rules
     * </pre>
     *
     * <code>string coercionRules = 6;</code>
     * @return The bytes for coercionRules.
     */
    public ByteString
        getCoercionRulesBytes() {
      // Uses the same ByteString caching, applied to field 6.
      Object ref = coercionRules_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        coercionRules_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     *Additional Coercion Rules
     * </pre>
     *
     * <code>string coercionRules = 6;</code>
     * @param value The coercionRules to set.
     * @return This builder for chaining.
     */
    public Builder setCoercionRules(
        String value) {
      // Null is rejected; clearCoercionRules resets the field.
      if (value == null) { throw new NullPointerException(); }
      coercionRules_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *Additional Coercion Rules
     * </pre>
     *
     * <code>string coercionRules = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearCoercionRules() {
      // Restores the empty default and clears bit 0x20.
      coercionRules_ = getDefaultInstance().getCoercionRules();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <pre>
     *Additional Coercion Rules
     * </pre>
     *
     * <code>string coercionRules = 6;</code>
     * @param value The bytes for coercionRules to set.
     * @return This builder for chaining.
     */
    public Builder setCoercionRulesBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks that the bytes are valid UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      coercionRules_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.MediaOptions)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.MediaOptions)
  private static final MediaOptions DEFAULT_INSTANCE;
  static {
    // This static block runs after the version check and before PARSER is set up, so newBuilder
    // can rely on the default instance existing.
    DEFAULT_INSTANCE = new MediaOptions();
  }

  public static MediaOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<MediaOptions>
      PARSER = new AbstractParser<MediaOptions>() {
    @Override
    public MediaOptions parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts with a fresh builder, so no state is shared between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The fields read before the failure are attached to the exception as a partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing-field failure becomes an InvalidProtocolBufferException that still carries the
        // partial message.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other read error is wrapped the same way, so parsePartialFrom throws only
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; the base parser's parseFrom calls then apply
      // it.
      return builder.buildPartial();
    }
  };

  /**
   * One parser instance is shared by all callers and by every parseFrom overload.
   */
  public static Parser<MediaOptions> parser() {
    return PARSER;
  }

  @Override
  public Parser<MediaOptions> getParserForType() {
    // Returns the same shared parser as the static parser method.
    return PARSER;
  }

  @Override
  public MediaOptions getDefaultInstanceForType() {
    // Returns the shared all-defaults instance, the same one that getDefaultInstance returns.
    return DEFAULT_INSTANCE;
  }

}
