/*
 * Holds six option values (five UTF-8 strings and one boolean) as an immutable protocol buffers
 * message of type erad.intracom.rpc.MediaOptions, with a nested Builder for creating and changing
 * them. Incoming bytes go through the static parseFrom methods or parser(); each of these reaches
 * the private stream-reading constructor through PARSER. Outgoing bytes come from writeTo, and
 * getSerializedSize computes and caches their length. Each string field is an Object holding
 * either a String or a ByteString; the getters convert it lazily and cache the other form back
 * into the same field. Builders start from DEFAULT_INSTANCE, collect values through setters or
 * merges, and buildPartial hands their field references to a new message.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code erad.intracom.rpc.MediaOptions}
 */
public final class MediaOptions extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:erad.intracom.rpc.MediaOptions)
        MediaOptionsOrBuilder {
private static final long serialVersionUID = 0L;
  // Use MediaOptions.newBuilder() to construct.
  private MediaOptions(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its proto3 default. It builds DEFAULT_INSTANCE and is also the first step
   * of the parsing constructor, so a field absent from the input stays empty or false.
   */
  private MediaOptions() {
    mediaType_ = "";
    compression_ = "";
    addViewer_ = false;
    profileUser_ = "";
    reportMode_ = "";
    coercionRules_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until the end of input or an end-group tag. Each recognized field overwrites the
   * default set by this(), so a field repeated in the input keeps its last value. A null registry
   * throws NullPointerException before any byte is read. Failures carry the partly filled message
   * so that callers can recover what was read.
   */
  private MediaOptions(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of input; any other value packs the field number and wire
        // type as (number << 3) | type.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tags not matched below are passed to parseUnknownFieldProto3 with the unknownFields
          // builder. It returns false for an end-group tag, which ends the loop. Placing the
          // default label before the other cases has no effect on matching in a Java switch.
          default: {
            if (!parseUnknownFieldProto3(
                    input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-prefixed string.
          // readStringRequireUtf8 throws InvalidProtocolBufferException when the bytes are not
          // valid UTF-8.
          case 10: {
            String s = input.readStringRequireUtf8();

            mediaType_ = s;
            break;
          }
          // Tag 18 is 2 << 3 | 2, the length-prefixed compression string.
          case 18: {
            String s = input.readStringRequireUtf8();

            compression_ = s;
            break;
          }
          // Tag 24 is 3 << 3 | 0, a varint, so addViewer is the only field read without a length
          // prefix.
          case 24: {

            addViewer_ = input.readBool();
            break;
          }
          // Tags 34, 42 and 50 follow the same string pattern for fields 4, 5 and 6; for example 4
          // << 3 | 2 = 34.
          case 34: {
            String s = input.readStringRequireUtf8();

            profileUser_ = s;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            reportMode_ = s;
            break;
          }
          case 50: {
            String s = input.readStringRequireUtf8();

            coercionRules_ = s;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching this half-filled message lets Builder.mergeFrom(CodedInputStream) merge the
      // fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped, so the constructor throws only
      // InvalidProtocolBufferException, and the partial message still travels with it.
      throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure, so a partial message attached above also holds the
      // unknown fields collected up to that point.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    // hashCode mixes this descriptor in, and the reflective field access below is keyed to it.
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // The accessor table is initialized for this class and its Builder on first use and then
    // reused by the superclass's reflective getters and setters.
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaOptions_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    MediaOptions.class, MediaOptions.Builder.class);
  }

  public static final int MEDIATYPE_FIELD_NUMBER = 1;
  /**
   * Holds a String or a ByteString. Parsing stores a String, while getMediaTypeBytes or a
   * builder's byte setter can leave a ByteString. It is volatile so that a conversion written by
   * one thread is seen by others.
   */
  private volatile Object mediaType_;
  /**
   * <code>string mediaType = 1;</code>
   */
  public String getMediaType() {
    Object ref = mediaType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // A ByteString is decoded once, and the String is stored back, so later calls return through
      // the instanceof String branch without decoding again.
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      mediaType_ = s;
      return s;
    }
  }
  /**
   * <code>string mediaType = 1;</code>
   */
  public ByteString
  getMediaTypeBytes() {
    Object ref = mediaType_;
    if (ref instanceof String) {
      // Encodes the String to UTF-8 once and caches the ByteString. writeTo and getSerializedSize
      // both call this method and then reuse the cached bytes instead of encoding again.
      ByteString b = ByteString.copyFromUtf8(
              (String) ref);
      mediaType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COMPRESSION_FIELD_NUMBER = 2;
  /**
   * compression_, profileUser_, reportMode_ and coercionRules_ below use the same
   * String-or-ByteString caching as mediaType_.
   */
  private volatile Object compression_;
  /**
   * <code>string compression = 2;</code>
   */
  public String getCompression() {
    Object ref = compression_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      compression_ = s;
      return s;
    }
  }
  /**
   * <code>string compression = 2;</code>
   */
  public ByteString
  getCompressionBytes() {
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

  public static final int ADDVIEWER_FIELD_NUMBER = 3;
  /**
   * A plain boolean needs no lazy conversion. Its default is false, and writeTo and
   * getSerializedSize leave it out then.
   */
  private boolean addViewer_;
  /**
   * <code>bool addViewer = 3;</code>
   */
  public boolean getAddViewer() {
    return addViewer_;
  }

  public static final int PROFILEUSER_FIELD_NUMBER = 4;
  private volatile Object profileUser_;
  /**
   * <code>string profileUser = 4;</code>
   */
  public String getProfileUser() {
    Object ref = profileUser_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      profileUser_ = s;
      return s;
    }
  }
  /**
   * <code>string profileUser = 4;</code>
   */
  public ByteString
  getProfileUserBytes() {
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

  public static final int REPORTMODE_FIELD_NUMBER = 5;
  private volatile Object reportMode_;
  /**
   * <code>string reportMode = 5;</code>
   */
  public String getReportMode() {
    Object ref = reportMode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      reportMode_ = s;
      return s;
    }
  }
  /**
   * <code>string reportMode = 5;</code>
   */
  public ByteString
  getReportModeBytes() {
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

  public static final int COERCIONRULES_FIELD_NUMBER = 6;
  private volatile Object coercionRules_;
  /**
   * <code>string coercionRules = 6;</code>
   */
  public String getCoercionRules() {
    Object ref = coercionRules_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      coercionRules_ = s;
      return s;
    }
  }
  /**
   * <code>string coercionRules = 6;</code>
   */
  public ByteString
  getCoercionRulesBytes() {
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
   * Caches the result of isInitialized: -1 means not yet computed, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is checked here, so the first call stores 1 and every call returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
          throws IOException {
    // Fields are written in field-number order and only when they differ from the default: an
    // empty string or false is left out, so a fresh message writes only its unknown fields.
    // getMediaTypeBytes also leaves mediaType_ as a ByteString, which writeString then writes as
    // is. For mediaType "abc" the output is tag byte 10, length 3, then the three bytes.
    if (!getMediaTypeBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, mediaType_);
    }
    if (!getCompressionBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, compression_);
    }
    if (addViewer_ != false) {
      output.writeBool(3, addViewer_);
    }
    if (!getProfileUserBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, profileUser_);
    }
    if (!getReportModeBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, reportMode_);
    }
    if (!getCoercionRulesBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 6, coercionRules_);
    }
    // Unknown fields collected while parsing are written after all known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // memoizedSize starts at -1. A message's fields are set once, at parse or build time, so the
    // first size computed is cached and returned from then on.
    if (size != -1) return size;

    size = 0;
    // Each term must mirror a write in writeTo, or the reported size will not match the bytes
    // written. computeStringSize counts the tag, the length varint and the bytes: mediaType "abc"
    // gives 1 + 1 + 3 = 5. A true addViewer adds 2, one byte for tag 24 and one for the value.
    if (!getMediaTypeBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, mediaType_);
    }
    if (!getCompressionBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, compression_);
    }
    if (addViewer_ != false) {
      size += CodedOutputStream
              .computeBoolSize(3, addViewer_);
    }
    if (!getProfileUserBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, profileUser_);
    }
    if (!getReportModeBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, reportMode_);
    }
    if (!getCoercionRulesBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(6, coercionRules_);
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
    // An object of another type is compared by the superclass rather than rejected here outright.
    if (!(obj instanceof MediaOptions)) {
      return super.equals(obj);
    }
    MediaOptions other = (MediaOptions) obj;

    boolean result = true;
    // String fields are compared by their decoded values, so a message holding a String equals one
    // holding the equivalent ByteString. Unknown fields must match as well.
    result = result && getMediaType()
            .equals(other.getMediaType());
    result = result && getCompression()
            .equals(other.getCompression());
    result = result && (getAddViewer()
            == other.getAddViewer());
    result = result && getProfileUser()
            .equals(other.getProfileUser());
    result = result && getReportMode()
            .equals(other.getReportMode());
    result = result && getCoercionRules()
            .equals(other.getCoercionRules());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that really works out to 0 is computed again on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then each field number and value with fixed multipliers; int
    // overflow simply wraps. Because it hashes the same decoded strings that equals compares,
    // equal messages give equal hashes.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + MEDIATYPE_FIELD_NUMBER;
    hash = (53 * hash) + getMediaType().hashCode();
    hash = (37 * hash) + COMPRESSION_FIELD_NUMBER;
    hash = (53 * hash) + getCompression().hashCode();
    hash = (37 * hash) + ADDVIEWER_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
            getAddViewer());
    hash = (37 * hash) + PROFILEUSER_FIELD_NUMBER;
    hash = (53 * hash) + getProfileUser().hashCode();
    hash = (37 * hash) + REPORTMODE_FIELD_NUMBER;
    hash = (53 * hash) + getReportMode().hashCode();
    hash = (37 * hash) + COERCIONRULES_FIELD_NUMBER;
    hash = (53 * hash) + getCoercionRules().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static MediaOptions parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER, which ends in parsePartialFrom and so in the
    // stream-reading constructor. Overloads without an ExtensionRegistryLite use an empty
    // registry.
    return PARSER.parseFrom(data);
  }
  public static MediaOptions parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaOptions parseFrom(
          ByteString data)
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
  public static MediaOptions parseFrom(InputStream input)
          throws IOException {
    // parseWithIOException rethrows an I/O failure as the original IOException instead of leaving
    // it wrapped in InvalidProtocolBufferException.
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static MediaOptions parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static MediaOptions parseDelimitedFrom(InputStream input)
          throws IOException {
    // Reads a varint length prefix first, so several messages written one after another can be
    // read back from one stream. It returns null when the stream is already at its end.
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static MediaOptions parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static MediaOptions parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static MediaOptions parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder takes the fresh-Builder branch, so no merge runs.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaOptions prototype) {
    // Copies the prototype's non-default fields and its unknown fields into a fresh builder,
    // following mergeFrom(MediaOptions).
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
    // The parent passed here is notified by the superclass whenever this builder changes.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.MediaOptions}
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.MediaOptions)
          MediaOptionsOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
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
      }
    }
    @Override
    public Builder clear() {
      // The superclass clears the unknown fields; the lines below reset each known field, so a
      // builder reused after clear() builds a message equal to the default instance.
      super.clear();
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
      // Both the message's and the builder's isInitialized return true here, so build never throws
      // and gives the same result as buildPartial.
      MediaOptions result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MediaOptions buildPartial() {
      // Field references are handed over, not copied. String and ByteString are both immutable, so
      // later setter calls on this builder replace the builder's references without touching the
      // built message.
      MediaOptions result = new MediaOptions(this);
      result.mediaType_ = mediaType_;
      result.compression_ = compression_;
      result.addViewer_ = addViewer_;
      result.profileUser_ = profileUser_;
      result.reportMode_ = reportMode_;
      result.coercionRules_ = coercionRules_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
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
      // A message of this same type takes the field-by-field merge below; any other Message goes
      // to the superclass's descriptor-based merge.
      if (other instanceof MediaOptions) {
        return mergeFrom((MediaOptions)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MediaOptions other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == MediaOptions.getDefaultInstance()) return this;
      // Only non-default values overwrite: an empty string or false in other leaves this builder's
      // value in place. With this builder holding mediaType "x" and other holding "", mediaType
      // stays "x". Resetting a field needs clearMediaType, not a merge.
      if (!other.getMediaType().isEmpty()) {
        // Copying the raw field keeps whichever String or ByteString form other already holds, so
        // no conversion happens here.
        mediaType_ = other.mediaType_;
        onChanged();
      }
      if (!other.getCompression().isEmpty()) {
        compression_ = other.compression_;
        onChanged();
      }
      if (other.getAddViewer() != false) {
        // Goes through the setter, which calls onChanged itself.
        setAddViewer(other.getAddViewer());
      }
      if (!other.getProfileUser().isEmpty()) {
        profileUser_ = other.profileUser_;
        onChanged();
      }
      if (!other.getReportMode().isEmpty()) {
        reportMode_ = other.reportMode_;
        onChanged();
      }
      if (!other.getCoercionRules().isEmpty()) {
        coercionRules_ = other.coercionRules_;
        onChanged();
      }
      // Unknown fields are merged, not replaced. onChanged then runs once more, even when no known
      // field changed.
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Checks nothing, so build never fails over missing values.
      return true;
    }

    @Override
    public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      MediaOptions parsedMessage = null;
      try {
        // parsePartialFrom reads into a new message. On a parse error the partial message is
        // pulled from the exception, and finally merges whatever was read into this builder before
        // the exception moves on.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (MediaOptions) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the parse error wraps one;
        // otherwise it rethrows the InvalidProtocolBufferException itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Uses the same String-or-ByteString form as the message's field but is not volatile. It
     * starts as the empty default.
     */
    private Object mediaType_ = "";
    /**
     * <code>string mediaType = 1;</code>
     */
    public String getMediaType() {
      Object ref = mediaType_;
      // A ByteString set by setMediaTypeBytes or taken over in mergeFrom is decoded once and
      // cached as a String.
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
     */
    public ByteString
    getMediaTypeBytes() {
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
     */
    public Builder setMediaType(
            String value) {
      // Null is rejected; clearMediaType returns the field to the empty default instead.
      if (value == null) {
        throw new NullPointerException();
      }

      mediaType_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string mediaType = 1;</code>
     */
    public Builder clearMediaType() {

      // The default instance holds the empty string set by the no-argument constructor.
      mediaType_ = getDefaultInstance().getMediaType();
      onChanged();
      return this;
    }
    /**
     * <code>string mediaType = 1;</code>
     */
    public Builder setMediaTypeBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Throws when the bytes are not valid UTF-8, the same rule readStringRequireUtf8 applies
      // while parsing.
      checkByteStringIsUtf8(value);

      mediaType_ = value;
      onChanged();
      return this;
    }

    /**
     * The compression accessors repeat the mediaType pattern: lazy String/ByteString caching, null
     * rejected, and a UTF-8 check on the byte setter.
     */
    private Object compression_ = "";
    /**
     * <code>string compression = 2;</code>
     */
    public String getCompression() {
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
     */
    public ByteString
    getCompressionBytes() {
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
     */
    public Builder setCompression(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      compression_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string compression = 2;</code>
     */
    public Builder clearCompression() {

      compression_ = getDefaultInstance().getCompression();
      onChanged();
      return this;
    }
    /**
     * <code>string compression = 2;</code>
     */
    public Builder setCompressionBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Same UTF-8 check as setMediaTypeBytes, so bytes accepted here also pass the parser's
      // check.
      checkByteStringIsUtf8(value);

      compression_ = value;
      onChanged();
      return this;
    }

    /**
     * A primitive, so it starts false and its setter needs no null check.
     */
    private boolean addViewer_ ;
    /**
     * <code>bool addViewer = 3;</code>
     */
    public boolean getAddViewer() {
      return addViewer_;
    }
    /**
     * <code>bool addViewer = 3;</code>
     */
    public Builder setAddViewer(boolean value) {

      addViewer_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool addViewer = 3;</code>
     */
    public Builder clearAddViewer() {

      addViewer_ = false;
      onChanged();
      return this;
    }

    /**
     * The profileUser accessors below follow the same caching, null and UTF-8 rules as mediaType.
     */
    private Object profileUser_ = "";
    /**
     * <code>string profileUser = 4;</code>
     */
    public String getProfileUser() {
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
     */
    public ByteString
    getProfileUserBytes() {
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
     */
    public Builder setProfileUser(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      profileUser_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string profileUser = 4;</code>
     */
    public Builder clearProfileUser() {

      profileUser_ = getDefaultInstance().getProfileUser();
      onChanged();
      return this;
    }
    /**
     * <code>string profileUser = 4;</code>
     */
    public Builder setProfileUserBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 is refused here rather than carried into the built message.
      checkByteStringIsUtf8(value);

      profileUser_ = value;
      onChanged();
      return this;
    }

    /**
     * The reportMode accessors follow the same pattern; clearReportMode restores the empty string
     * held by the default instance.
     */
    private Object reportMode_ = "";
    /**
     * <code>string reportMode = 5;</code>
     */
    public String getReportMode() {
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
     */
    public ByteString
    getReportModeBytes() {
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
     */
    public Builder setReportMode(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      reportMode_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string reportMode = 5;</code>
     */
    public Builder clearReportMode() {

      reportMode_ = getDefaultInstance().getReportMode();
      onChanged();
      return this;
    }
    /**
     * <code>string reportMode = 5;</code>
     */
    public Builder setReportModeBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      reportMode_ = value;
      onChanged();
      return this;
    }

    /**
     * The coercionRules accessors are the last of the string fields and follow the same pattern as
     * mediaType.
     */
    private Object coercionRules_ = "";
    /**
     * <code>string coercionRules = 6;</code>
     */
    public String getCoercionRules() {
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
     * <code>string coercionRules = 6;</code>
     */
    public ByteString
    getCoercionRulesBytes() {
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
     * <code>string coercionRules = 6;</code>
     */
    public Builder setCoercionRules(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      coercionRules_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string coercionRules = 6;</code>
     */
    public Builder clearCoercionRules() {

      coercionRules_ = getDefaultInstance().getCoercionRules();
      onChanged();
      return this;
    }
    /**
     * <code>string coercionRules = 6;</code>
     */
    public Builder setCoercionRulesBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Same UTF-8 check as the other byte setters.
      checkByteStringIsUtf8(value);

      coercionRules_ = value;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Delegates to the superclass's proto3 form of the setter and returns this builder for
      // chaining.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.MediaOptions)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.MediaOptions)
  private static final MediaOptions DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so every field holds its default. newBuilder and
    // toBuilder start from this one instance, and mergeFrom tests for it by identity.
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
      return new MediaOptions(input, extensionRegistry);
    }
  };

  public static Parser<MediaOptions> parser() {
    // Returns the same PARSER instance as getParserForType.
    return PARSER;
  }

  @Override
  public Parser<MediaOptions> getParserForType() {
    return PARSER;
  }

  @Override
  public MediaOptions getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
