/*
 * Holds a request with two UTF-8 text fields, numbered 1 and 2, and converts it to and from the
 * protobuf binary format. Each text value is stored as either a String or a ByteString and is
 * converted on first access the other way, then cached in place. The nested Builder collects
 * values and records in a bit mask which fields were set, and buildPartial copies only those into
 * a new message. All parsing runs through PARSER, which fills a fresh Builder tag by tag.
 * Serialization skips empty strings, and the serialized size and hash are computed once and then
 * cached.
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
 * Instances are not changed after building except for the cached text form and the memoized size,
 * hash and initialization flag, so these caches stay consistent with the field contents.
 */
public final class SuspendJobRequest extends
    GeneratedMessage
    implements SuspendJobRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SuspendJobRequest.newBuilder() to construct.
  private SuspendJobRequest(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used only by the static initializer to create DEFAULT_INSTANCE, with both fields set to the
   * empty string.
   */
  private SuspendJobRequest() {
    jobid_ = "";
    subjobid_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors for both the message class and its Builder before the
    // table is handed out.
    return IntracomRPC.internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SuspendJobRequest.class, Builder.class);
  }

  /**
   * On the wire this field uses tag 10, which is (1 << 3) | 2, where 2 is the length-delimited
   * wire type; mergeFrom switches on that value.
   */
  public static final int JOBID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString. It is volatile so that a conversion cached by one
   * thread is seen by other threads reading the same message.
   */
  @SuppressWarnings("serial")
  private volatile Object jobid_ = "";
  /**
   * <code>string jobid = 1;</code>
   * @return The jobid.
   */
  @Override
  public String getJobid() {
    // Reads the field once into a local so that the type test and the cast see the same object
    // even if another thread replaces the cached form in between.
    Object ref = jobid_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      // Decodes once and stores the String so later calls return it directly. The bytes were
      // already checked as UTF-8 when parsed or set through the Builder.
      String s = bs.toStringUtf8();
      jobid_ = s;
      return s;
    }
  }
  /**
   * <code>string jobid = 1;</code>
   * @return The bytes for jobid.
   */
  @Override
  public ByteString
      getJobidBytes() {
    Object ref = jobid_;
    if (ref instanceof String) {
      // Encodes and caches the bytes, so the field now holds a ByteString and a later getJobid
      // decodes it back and caches the String again.
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      jobid_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tag 18 on the wire, which is (2 << 3) | 2.
   */
  public static final int SUBJOBID_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object subjobid_ = "";
  /**
   * <code>string subjobid = 2;</code>
   * @return The subjobid.
   */
  @Override
  public String getSubjobid() {
    // Same lazy String/ByteString switching as getJobid, applied to field 2.
    Object ref = subjobid_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      subjobid_ = s;
      return s;
    }
  }
  /**
   * <code>string subjobid = 2;</code>
   * @return The bytes for subjobid.
   */
  @Override
  public ByteString
      getSubjobidBytes() {
    // Caches the UTF-8 bytes in place of the String, the same way getJobidBytes does.
    Object ref = subjobid_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      subjobid_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * The value -1 means not yet computed, 0 means false and 1 means true. No field is required, so
   * the first call always stores 1.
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
    // Empty strings are the proto3 default and are not written. A message with both fields empty
    // and no unknown fields serializes to zero bytes.
    if (!GeneratedMessage.isStringEmpty(jobid_)) {
      GeneratedMessage.writeString(output, 1, jobid_);
    }
    if (!GeneratedMessage.isStringEmpty(subjobid_)) {
      GeneratedMessage.writeString(output, 2, subjobid_);
    }
    // Unknown fields kept from parsing are written last, so fields this class does not know about
    // survive a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The value -1 means not yet computed. For example, jobid "abc" alone costs 1 tag byte, 1
    // length byte and 3 data bytes, so the size is 5.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessage.isStringEmpty(jobid_)) {
      size += GeneratedMessage.computeStringSize(1, jobid_);
    }
    if (!GeneratedMessage.isStringEmpty(subjobid_)) {
      size += GeneratedMessage.computeStringSize(2, subjobid_);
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
    if (!(obj instanceof SuspendJobRequest)) {
      // Objects of another type go to the base class comparison rather than returning false here.
      return super.equals(obj);
    }
    SuspendJobRequest other = (SuspendJobRequest) obj;

    // Compares decoded strings, so two messages holding the same text, one as a String and one as
    // a ByteString, are equal.
    if (!getJobid()
        .equals(other.getJobid())) return false;
    if (!getSubjobid()
        .equals(other.getSubjobid())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A computed hash that happens to be 0 is not cached and is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes in the descriptor, then each field number with its value, then the unknown fields. The
    // different multipliers keep equal text in jobid and subjobid from contributing the same
    // amount.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + JOBID_FIELD_NUMBER;
    hash = (53 * hash) + getJobid().hashCode();
    hash = (37 * hash) + SUBJOBID_FIELD_NUMBER;
    hash = (53 * hash) + getSubjobid().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER. The in-memory overloads throw
   * InvalidProtocolBufferException, and the stream overloads also pass through IOException.
   */
  public static SuspendJobRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SuspendJobRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SuspendJobRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SuspendJobRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SuspendJobRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SuspendJobRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SuspendJobRequest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static SuspendJobRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read one after another from one stream.
   */
  public static SuspendJobRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static SuspendJobRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SuspendJobRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static SuspendJobRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Because toBuilder on the default instance takes the plain Builder branch, this returns an
    // empty builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SuspendJobRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is passed to the base class so that changes here can be reported to it.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.SuspendJobRequest}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.SuspendJobRequest)
      SuspendJobRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_SuspendJobRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SuspendJobRequest.class, Builder.class);
    }

    // Construct using SuspendJobRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // Resetting the bit mask matters as much as resetting the values, because buildPartial
      // copies only fields whose bit is set.
      super.clear();
      bitField0_ = 0;
      jobid_ = "";
      subjobid_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_SuspendJobRequest_descriptor;
    }

    @Override
    public SuspendJobRequest getDefaultInstanceForType() {
      return SuspendJobRequest.getDefaultInstance();
    }

    @Override
    public SuspendJobRequest build() {
      SuspendJobRequest result = buildPartial();
      // isInitialized always returns true here, so this check never throws for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SuspendJobRequest buildPartial() {
      SuspendJobRequest result = new SuspendJobRequest(this);
      // With no bits set, the copy is skipped and the new message keeps the empty-string field
      // initializers.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(SuspendJobRequest result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 marks jobid and bit 0x2 marks subjobid. For example, bitField0_ = 0x2 copies only
      // subjobid.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Copies the stored reference as it is, String or ByteString, without converting it.
        result.jobid_ = jobid_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.subjobid_ = subjobid_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof SuspendJobRequest) {
        return mergeFrom((SuspendJobRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SuspendJobRequest other) {
      // Merging the default instance would change nothing, so it returns early and also skips
      // onChanged.
      if (other == SuspendJobRequest.getDefaultInstance()) return this;
      // An empty value in other does not overwrite. If this builder has jobid "a" and other has
      // "", the builder keeps "a", so a merge cannot clear a field.
      if (!other.getJobid().isEmpty()) {
        // Takes the raw field rather than the getter result, so no encoding or decoding happens.
        jobid_ = other.jobid_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getSubjobid().isEmpty()) {
        subjobid_ = other.subjobid_;
        bitField0_ |= 0x00000002;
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
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Throws if the bytes are not valid UTF-8. If the field appears twice in the input,
              // the later value overwrites the earlier one.
              jobid_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              subjobid_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            default: {
              // Unrecognized tags are stored as unknown fields. A false result means an end-group
              // tag was read, which also stops this message.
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
        // Runs even when parsing fails, so a parent builder is told about values read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 records that jobid was set and bit 0x2 that subjobid was set; buildPartial0 reads
     * the bits.
     */
    private int bitField0_;

    /**
     * Holds a String or a ByteString, with the same lazy conversion as the message field.
     */
    private Object jobid_ = "";
    /**
     * <code>string jobid = 1;</code>
     * @return The jobid.
     */
    public String getJobid() {
      // Decodes a ByteString value and caches the String in the builder field.
      Object ref = jobid_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        jobid_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string jobid = 1;</code>
     * @return The bytes for jobid.
     */
    public ByteString
        getJobidBytes() {
      Object ref = jobid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        jobid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string jobid = 1;</code>
     * @param value The jobid to set.
     * @return This builder for chaining.
     */
    public Builder setJobid(
        String value) {
      // Null is rejected, but an empty string is accepted and sets the bit. writeTo still omits an
      // empty value.
      if (value == null) { throw new NullPointerException(); }
      jobid_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string jobid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearJobid() {
      // Restores the empty default and clears bit 0x1, so buildPartial leaves this field at the
      // message's own default.
      jobid_ = getDefaultInstance().getJobid();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string jobid = 1;</code>
     * @param value The bytes for jobid to set.
     * @return This builder for chaining.
     */
    public Builder setJobidBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks that the bytes are valid UTF-8, which keeps later decoding by getJobid consistent
      // with the text that was meant.
      checkByteStringIsUtf8(value);
      jobid_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object subjobid_ = "";
    /**
     * <code>string subjobid = 2;</code>
     * @return The subjobid.
     */
    public String getSubjobid() {
      Object ref = subjobid_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        subjobid_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string subjobid = 2;</code>
     * @return The bytes for subjobid.
     */
    public ByteString
        getSubjobidBytes() {
      Object ref = subjobid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        subjobid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string subjobid = 2;</code>
     * @param value The subjobid to set.
     * @return This builder for chaining.
     */
    public Builder setSubjobid(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      // Like setJobid, but the value goes to field 2 and sets bit 0x2.
      subjobid_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string subjobid = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSubjobid() {
      // Clears bit 0x2 so this field is not copied at build time.
      subjobid_ = getDefaultInstance().getSubjobid();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string subjobid = 2;</code>
     * @param value The bytes for subjobid to set.
     * @return This builder for chaining.
     */
    public Builder setSubjobidBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as setJobidBytes, applied before the bytes are stored as subjobid.
      checkByteStringIsUtf8(value);
      subjobid_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.SuspendJobRequest)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.SuspendJobRequest)
  private static final SuspendJobRequest DEFAULT_INSTANCE;
  static {
    // Checks the protobuf runtime against the version numbers given here before the default
    // instance is created, so a mismatched library fails when the class loads.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "",
        SuspendJobRequest.class.getName());
    // The shared empty message. newBuilder, mergeFrom and the clear methods compare against it or
    // read defaults from it.
    DEFAULT_INSTANCE = new SuspendJobRequest();
  }

  public static SuspendJobRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SuspendJobRequest>
      PARSER = new AbstractParser<SuspendJobRequest>() {
    @Override
    public SuspendJobRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh empty builder, so no state carries over between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Attaches whatever was read before the error, so a caller can inspect the partial
        // message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converts this error into the parser's declared exception type, keeping the partial
        // message attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped in the same exception type with the partial result
        // attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without an initialization check, which is why this method is the partial form of
      // parsing.
      return builder.buildPartial();
    }
  };

  public static Parser<SuspendJobRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<SuspendJobRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public SuspendJobRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
