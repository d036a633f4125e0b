/*
 * Holds an immutable message with three UTF-8 text fields (study, mode, partId, field numbers 1 to
 * 3), plus a nested Builder, a shared PARSER and the matching serialization helpers. Values reach
 * a message in one of two ways: Builder setters, or parsing wire bytes into a Builder. In both
 * cases each write sets a bit in bitField0_, and buildPartial copies only the flagged fields into
 * a new instance. Each text field holds either a String or a ByteString and swaps to the other
 * form when that form is asked for, caching the result. Serialized size and hash code are computed
 * once per instance and reused. DEFAULT_INSTANCE serves both as the empty message and as the
 * starting point for every new Builder.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code erad.intracom.rpc.MediaContentItem}
 */
public final class MediaContentItem extends GeneratedMessage implements MediaContentItemOrBuilder {
  private static final long serialVersionUID = 0L;

  static {
    // Runs when the class loads and rejects a protobuf runtime that is incompatible with this
    // class, so a mismatch fails at load time rather than during a later parse.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "", MediaContentItem.class.getName());
  }

  // Use MediaContentItem.newBuilder() to construct.
  private MediaContentItem(GeneratedMessage.Builder<?> builder) {
    // No field values are copied here; buildPartial0 assigns the flagged ones after construction,
    // so any unflagged field keeps its empty-string default.
    super(builder);
  }

  /**
   * In the code shown, this constructor is called only to create DEFAULT_INSTANCE, so that
   * instance has every field set to the empty string.
   */
  private MediaContentItem() {
    study_ = "";
    mode_ = "";
    partId_ = "";
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaContentItem_descriptor;
  }

  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    // Binds the reflection accessors for this class and its Builder on first use; later calls
    // reuse them.
    return IntracomRPC.internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable
        .ensureFieldAccessorsInitialized(MediaContentItem.class, Builder.class);
  }

  public static final int STUDY_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString. The field is volatile so that a form cached by one
   * thread's getter is visible to other threads.
   */
  @SuppressWarnings("serial")
  private volatile Object study_ = "";
  /**
   * <code>string study = 1;</code>
   * @return The study.
   */
  @Override
  public String getStudy() {
    // A ByteString arrives here from Builder.setStudyBytes. The first getStudy call decodes it as
    // UTF-8 and stores the String, so later calls return it without decoding again.
    Object ref = study_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      study_ = s;
      return s;
    }
  }
  /**
   * <code>string study = 1;</code>
   * @return The bytes for study.
   */
  @Override
  public ByteString getStudyBytes() {
    // Does the reverse conversion: the String is encoded to UTF-8 once and the ByteString is
    // cached for later byte reads and for writing.
    Object ref = study_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      study_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MODE_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object mode_ = "";
  /**
   * <code>string mode = 2;</code>
   * @return The mode.
   */
  @Override
  public String getMode() {
    // Follows the same String/ByteString caching as getStudy, applied to mode_.
    Object ref = mode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      mode_ = s;
      return s;
    }
  }
  /**
   * <code>string mode = 2;</code>
   * @return The bytes for mode.
   */
  @Override
  public ByteString getModeBytes() {
    Object ref = mode_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      mode_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PARTID_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object partId_ = "";
  /**
   * <code>string partId = 3;</code>
   * @return The partId.
   */
  @Override
  public String getPartId() {
    // Follows the same String/ByteString caching as getStudy, applied to partId_.
    Object ref = partId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      partId_ = s;
      return s;
    }
  }
  /**
   * <code>string partId = 3;</code>
   * @return The bytes for partId.
   */
  @Override
  public ByteString getPartIdBytes() {
    Object ref = partId_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      partId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * The cache uses -1 for not yet checked, 1 for initialized and 0 for not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so there is nothing to check; the first call stores 1 and every later
    // call returns true immediately.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Empty strings are left out of the output. A message whose fields are all empty and which has
    // no unknown fields therefore serializes to zero bytes.
    if (!GeneratedMessage.isStringEmpty(study_)) {
      GeneratedMessage.writeString(output, 1, study_);
    }
    if (!GeneratedMessage.isStringEmpty(mode_)) {
      GeneratedMessage.writeString(output, 2, mode_);
    }
    if (!GeneratedMessage.isStringEmpty(partId_)) {
      GeneratedMessage.writeString(output, 3, partId_);
    }
    // Unknown fields kept from parsing are written after the known ones, so fields this class
    // doesn't recognize survive a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A value of -1 means the size has not been computed yet. Fields don't change after build, so
    // the first computed size is reused.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessage.isStringEmpty(study_)) {
      // Worked example: a study of "abc" costs one tag byte, one length byte and three data bytes,
      // 5 bytes in all.
      size += GeneratedMessage.computeStringSize(1, study_);
    }
    if (!GeneratedMessage.isStringEmpty(mode_)) {
      size += GeneratedMessage.computeStringSize(2, mode_);
    }
    if (!GeneratedMessage.isStringEmpty(partId_)) {
      size += GeneratedMessage.computeStringSize(3, partId_);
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
    // Objects of any other type go to the superclass comparison.
    if (!(obj instanceof MediaContentItem)) {
      return super.equals(obj);
    }
    MediaContentItem other = (MediaContentItem) obj;

    // Text is compared in decoded form, so a field holding a String and one holding a ByteString
    // with the same text compare equal.
    if (!getStudy()
        .equals(other.getStudy())) return false;
    if (!getMode()
        .equals(other.getMode())) return false;
    if (!getPartId()
        .equals(other.getPartId())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not computed yet; a hash that happens to come out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor, each field number with its value, and the unknown fields all feed the hash,
    // keeping it consistent with equals.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + STUDY_FIELD_NUMBER;
    hash = (53 * hash) + getStudy().hashCode();
    hash = (37 * hash) + MODE_FIELD_NUMBER;
    hash = (53 * hash) + getMode().hashCode();
    hash = (37 * hash) + PARTID_FIELD_NUMBER;
    hash = (53 * hash) + getPartId().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static MediaContentItem parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All byte-based overloads delegate to PARSER and report malformed input as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static MediaContentItem parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaContentItem parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaContentItem parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaContentItem parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaContentItem parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaContentItem parseFrom(InputStream input)
      throws IOException {
    // Stream overloads go through parseWithIOException, which surfaces errors from the stream
    // itself as IOException.
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static MediaContentItem parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static MediaContentItem parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first, then that many bytes, so several messages can be read in
    // sequence from one stream.
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static MediaContentItem parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static MediaContentItem parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static MediaContentItem parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaContentItem prototype) {
    // The merge copies only the non-empty fields of the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging from the default instance would copy nothing, so that case skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A Builder created with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.MediaContentItem}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.MediaContentItem)
      MediaContentItemOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaContentItem_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaContentItem_fieldAccessorTable
          .ensureFieldAccessorsInitialized(MediaContentItem.class, Builder.class);
    }

    // Construct using MediaContentItem.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }

    @Override
    public Builder clear() {
      // Resetting bitField0_ to 0 means a following buildPartial copies no fields.
      super.clear();
      bitField0_ = 0;
      study_ = "";
      mode_ = "";
      partId_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_MediaContentItem_descriptor;
    }

    @Override
    public MediaContentItem getDefaultInstanceForType() {
      return MediaContentItem.getDefaultInstance();
    }

    @Override
    public MediaContentItem build() {
      MediaContentItem result = buildPartial();
      // isInitialized always returns true for this type, so build never throws here in practice.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MediaContentItem buildPartial() {
      MediaContentItem result = new MediaContentItem(this);
      // When no bit is set, the copy step is skipped and the result keeps its empty defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(MediaContentItem result) {
      // Bit 0x1 stands for study, 0x2 for mode and 0x4 for partId. For example, after only setMode
      // has been called bitField0_ is 2, and only mode_ is copied.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.study_ = study_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.mode_ = mode_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.partId_ = partId_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of any other type are merged by the superclass through reflection.
      if (other instanceof MediaContentItem) {
        return mergeFrom((MediaContentItem)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MediaContentItem other) {
      // Merging the default instance cannot change anything, so it returns at once.
      if (other == MediaContentItem.getDefaultInstance()) return this;
      // A non-empty source value overwrites the target, while an empty source leaves the target as
      // it was. A merge therefore cannot clear a field: merging study "" onto "x" keeps "x".
      if (!other.getStudy().isEmpty()) {
        // The raw field is copied, String or ByteString, with no conversion.
        study_ = other.study_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getMode().isEmpty()) {
        mode_ = other.mode_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getPartId().isEmpty()) {
        partId_ = other.partId_;
        bitField0_ |= 0x00000004;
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
      // A null registry is rejected before any bytes are read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // A tag is the field number shifted left by 3, combined with wire type 2
            // (length-delimited). That gives 1<<3|2 = 10, 2<<3|2 = 18 and 3<<3|2 = 26.
            case 10: {
              // Invalid UTF-8 makes this call throw. If a field appears more than once in the
              // input, the last value read wins.
              study_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              mode_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              partId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            default: {
              // Unrecognized tags are kept in the unknown-field set. A false return means an
              // end-group tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If an IOException was wrapped inside the parse exception, the IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs in a finally block so a parent builder is told about fields already set, even when
        // parsing fails partway through.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Records which fields have been written since the last clear. Only flagged fields are copied
     * into a built message.
     */
    private int bitField0_;

    private Object study_ = "";
    /**
     * <code>string study = 1;</code>
     * @return The study.
     */
    public String getStudy() {
      Object ref = study_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        study_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string study = 1;</code>
     * @return The bytes for study.
     */
    public ByteString getStudyBytes() {
      Object ref = study_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        study_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string study = 1;</code>
     * @param value The study to set.
     * @return This builder for chaining.
     */
    public Builder setStudy(
        String value) {
      // Null is rejected; to reset the field to empty, use clearStudy.
      if (value == null) { throw new NullPointerException(); }
      study_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string study = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearStudy() {
      // Restores the empty default and clears the bit, so buildPartial skips the field and the
      // result holds an empty study.
      study_ = getDefaultInstance().getStudy();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string study = 1;</code>
     * @param value The bytes for study to set.
     * @return This builder for chaining.
     */
    public Builder setStudyBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before they are stored.
      checkByteStringIsUtf8(value);
      study_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object mode_ = "";
    /**
     * <code>string mode = 2;</code>
     * @return The mode.
     */
    public String getMode() {
      Object ref = mode_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        mode_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string mode = 2;</code>
     * @return The bytes for mode.
     */
    public ByteString getModeBytes() {
      Object ref = mode_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        mode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string mode = 2;</code>
     * @param value The mode to set.
     * @return This builder for chaining.
     */
    public Builder setMode(
        String value) {
      // Null is rejected; to reset the field to empty, use clearMode.
      if (value == null) { throw new NullPointerException(); }
      mode_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string mode = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearMode() {
      // Restores the empty default and clears bit 0x2, so the field is left out of the next build.
      mode_ = getDefaultInstance().getMode();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string mode = 2;</code>
     * @param value The bytes for mode to set.
     * @return This builder for chaining.
     */
    public Builder setModeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before they are stored.
      checkByteStringIsUtf8(value);
      mode_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object partId_ = "";
    /**
     * <code>string partId = 3;</code>
     * @return The partId.
     */
    public String getPartId() {
      Object ref = partId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        partId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string partId = 3;</code>
     * @return The bytes for partId.
     */
    public ByteString getPartIdBytes() {
      Object ref = partId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        partId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string partId = 3;</code>
     * @param value The partId to set.
     * @return This builder for chaining.
     */
    public Builder setPartId(
        String value) {
      // Null is rejected; to reset the field to empty, use clearPartId.
      if (value == null) { throw new NullPointerException(); }
      partId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string partId = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearPartId() {
      // Restores the empty default and clears bit 0x4, so the field is left out of the next build.
      partId_ = getDefaultInstance().getPartId();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>string partId = 3;</code>
     * @param value The bytes for partId to set.
     * @return This builder for chaining.
     */
    public Builder setPartIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected before they are stored.
      checkByteStringIsUtf8(value);
      partId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.MediaContentItem)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.MediaContentItem)
  private static final MediaContentItem DEFAULT_INSTANCE;
  static {
    // Created once when the class loads. newBuilder, toBuilder and mergeFrom all compare against
    // or start from this instance.
    DEFAULT_INSTANCE = new MediaContentItem();
  }

  public static MediaContentItem getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<MediaContentItem>
      PARSER = new AbstractParser<MediaContentItem>() {
    @Override
    public MediaContentItem parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh Builder and returns buildPartial, with no initialization
      // check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On malformed input, whatever was parsed so far is attached to the exception so callers
        // can inspect it.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An initialization failure is converted into the parser's own exception type, with the
        // partial message attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O error is wrapped the same way, so every failure of this method comes out
        // as InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<MediaContentItem> parser() {
    // Returns the single shared PARSER instance, the same one the static parseFrom methods use.
    return PARSER;
  }

  @Override
  public Parser<MediaContentItem> getParserForType() {
    return PARSER;
  }

  @Override
  public MediaContentItem getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
