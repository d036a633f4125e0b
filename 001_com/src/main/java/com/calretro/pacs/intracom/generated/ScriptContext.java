/*
 * A protocol buffers message with five string fields (delta, jobId, subJobId, childId, jobInfo)
 * and one int32 field (relativePriority), plus a mutable Builder for it. Values arrive in one of
 * two ways: Builder setters followed by build or buildPartial, which copy the builder's fields
 * into a new message, or PARSER, which runs the private stream-reading constructor. Each string
 * field is stored as an Object holding either a String or a UTF-8 ByteString, and whichever getter
 * is called converts the value and caches the result. Writing, sizing, equality and hashing skip
 * default values (empty string, zero) and carry unrecognised fields along. DEFAULT_INSTANCE holds
 * every field at its default and is the starting point for newBuilder.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ScriptContext extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.ScriptContext)
ScriptContextOrBuilder {
private static final long serialVersionUID = 0L;
  // Use ScriptContext.newBuilder() to construct.
  private ScriptContext(GeneratedMessageV3.Builder<?> builder) {
    // Field values are not set here and stay null; buildPartial assigns every field right after
    // this constructor returns.
    super(builder);
  }
  private ScriptContext() {
    // Defaults for a message built without a builder: DEFAULT_INSTANCE and the parsing
    // constructor, which calls this() first.
    delta_ = "";
    jobId_ = "";
    subJobId_ = "";
    childId_ = "";
    jobInfo_ = "";
    relativePriority_ = 0;
  }

  @java.lang.Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private ScriptContext(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Defaults come first, so any field missing from the input keeps its empty string or zero.
    this();
    // A null registry is rejected up front, before any byte is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is (field number << 3) | wire type, and readTag returns 0 at end of input. For
        // example 10 = 1<<3|2 is field 1 as length-delimited, and 48 = 6<<3|0 is field 6 as a
        // varint.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8, so a
            // decoded string field always holds valid text.
            String s = input.readStringRequireUtf8();

            // If the same field number appears twice, the later value overwrites the earlier one.
            delta_ = s;
            break;
          }
          case 18: {
            String s = input.readStringRequireUtf8();

            jobId_ = s;
            break;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            subJobId_ = s;
            break;
          }
          case 34: {
            String s = input.readStringRequireUtf8();

            childId_ = s;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            jobInfo_ = s;
            break;
          }
          case 48: {

            // The value is read as a varint. A negative int32 takes ten bytes on the wire but
            // decodes back to the same int.
            relativePriority_ = input.readInt32();
            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so that writeTo can emit them again. A
            // false return, such as on an end-group tag, stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception, so Builder.mergeFrom can still
      // merge the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped so that callers see a single exception type that still
      // carries the unfinished message.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // This runs in finally, so even a failed parse leaves a usable unknown-field set on the
      // unfinished message.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_ScriptContext_descriptor;
  }

  @java.lang.Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return IntracomRPC.internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ScriptContext.class, ScriptContext.Builder.class);
  }

  public static final int DELTA_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; the two getters below swap one form for the other and
   * cache it. volatile makes the cached swap visible to other threads.
   */
  private volatile Object delta_;
  /**
   * <code>string delta = 1;</code>
   */
  public String getDelta() {
    // A parsed value normally already holds a String, so this branch is the common fast path.
    Object ref = delta_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      // The decoded String replaces the ByteString, so later calls skip decoding.
      String s = bs.toStringUtf8();
      delta_ = s;
      return s;
    }
  }
  /**
   * <code>string delta = 1;</code>
   */
  public ByteString
      getDeltaBytes() {
    // The byte form is cached in place of the String. Alternating between getDelta and
    // getDeltaBytes flips the stored form, but the text stays the same.
    Object ref = delta_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      delta_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int JOBID_FIELD_NUMBER = 2;
  private volatile Object jobId_;
  /**
   * <code>string jobId = 2;</code>
   */
  public String getJobId() {
    // Same lazy String/ByteString caching as getDelta, applied to jobId_.
    Object ref = jobId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      jobId_ = s;
      return s;
    }
  }
  /**
   * <code>string jobId = 2;</code>
   */
  public ByteString
      getJobIdBytes() {
    // Encodes to UTF-8 once and caches the bytes for writeTo and getSerializedSize.
    Object ref = jobId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      jobId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SUBJOBID_FIELD_NUMBER = 3;
  private volatile Object subJobId_;
  /**
   * <code>string subJobId = 3;</code>
   */
  public String getSubJobId() {
    // Same caching pattern as the other string getters, applied to subJobId_.
    Object ref = subJobId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      subJobId_ = s;
      return s;
    }
  }
  /**
   * <code>string subJobId = 3;</code>
   */
  public ByteString
      getSubJobIdBytes() {
    Object ref = subJobId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      subJobId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CHILDID_FIELD_NUMBER = 4;
  private volatile Object childId_;
  /**
   * <code>string childId = 4;</code>
   */
  public String getChildId() {
    // Same caching pattern as the other string getters, applied to childId_.
    Object ref = childId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      childId_ = s;
      return s;
    }
  }
  /**
   * <code>string childId = 4;</code>
   */
  public ByteString
      getChildIdBytes() {
    Object ref = childId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      childId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int JOBINFO_FIELD_NUMBER = 5;
  private volatile Object jobInfo_;
  /**
   * <code>string jobInfo = 5;</code>
   */
  public String getJobInfo() {
    // Same caching pattern as the other string getters, applied to jobInfo_.
    Object ref = jobInfo_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      jobInfo_ = s;
      return s;
    }
  }
  /**
   * <code>string jobInfo = 5;</code>
   */
  public ByteString
      getJobInfoBytes() {
    Object ref = jobInfo_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      jobInfo_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RELATIVEPRIORITY_FIELD_NUMBER = 6;
  /**
   * A plain int needs no caching; zero is both the default and the value that is never written.
   */
  private int relativePriority_;
  /**
   * <code>int32 relativePriority = 6;</code>
   */
  public int getRelativePriority() {
    return relativePriority_;
  }

  /**
   * -1 means not yet checked, 1 means initialized, 0 means not. No field is required, so the first
   * call stores 1 and returns true.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings are not written. Calling getDeltaBytes first also caches delta_ as a
    // ByteString, so writeString can emit the bytes without encoding again.
    if (!getDeltaBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, delta_);
    }
    if (!getJobIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, jobId_);
    }
    if (!getSubJobIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, subJobId_);
    }
    if (!getChildIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, childId_);
    }
    if (!getJobInfoBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, jobInfo_);
    }
    // A priority of 0 is not written, so a reader cannot tell an explicit 0 from an absent field.
    if (relativePriority_ != 0) {
      output.writeInt32(6, relativePriority_);
    }
    // Unknown fields go last, after fields 1 to 6 in number order.
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // -1 means not computed. The message is immutable, so a cached size stays correct.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // The emptiness checks match writeTo exactly, so the computed size equals the number of bytes
    // writeTo produces.
    if (!getDeltaBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, delta_);
    }
    if (!getJobIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, jobId_);
    }
    if (!getSubJobIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, subJobId_);
    }
    if (!getChildIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, childId_);
    }
    if (!getJobInfoBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, jobInfo_);
    }
    if (relativePriority_ != 0) {
      // One tag byte plus the varint: priority 5 gives 1+1 = 2 bytes, and -1 gives 1+10 = 11
      // bytes.
      size += CodedOutputStream
        .computeInt32Size(6, relativePriority_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of other types are compared by the superclass's generic rule.
    if (!(obj instanceof ScriptContext)) {
      return super.equals(obj);
    }
    ScriptContext other = (ScriptContext) obj;

    boolean result = true;
    // Strings are compared as decoded text, so two messages match even if one caches a ByteString
    // and the other a String.
    result = result && getDelta()
        .equals(other.getDelta());
    result = result && getJobId()
        .equals(other.getJobId());
    result = result && getSubJobId()
        .equals(other.getSubJobId());
    result = result && getChildId()
        .equals(other.getChildId());
    result = result && getJobInfo()
        .equals(other.getJobInfo());
    result = result && (getRelativePriority()
        == other.getRelativePriority());
    // Unknown fields count too, so two messages with the same known fields but different extra
    // data are not equal.
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @java.lang.Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that really comes out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, then each field number and value, then the unknown fields. Empty
    // values are included, so equal messages always hash alike.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DELTA_FIELD_NUMBER;
    hash = (53 * hash) + getDelta().hashCode();
    hash = (37 * hash) + JOBID_FIELD_NUMBER;
    hash = (53 * hash) + getJobId().hashCode();
    hash = (37 * hash) + SUBJOBID_FIELD_NUMBER;
    hash = (53 * hash) + getSubJobId().hashCode();
    hash = (37 * hash) + CHILDID_FIELD_NUMBER;
    hash = (53 * hash) + getChildId().hashCode();
    hash = (37 * hash) + JOBINFO_FIELD_NUMBER;
    hash = (53 * hash) + getJobInfo().hashCode();
    hash = (37 * hash) + RELATIVEPRIORITY_FIELD_NUMBER;
    hash = (53 * hash) + getRelativePriority();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands off to PARSER. Byte-based inputs throw
   * InvalidProtocolBufferException, while stream inputs may throw a plain IOException.
   */
  public static ScriptContext parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ScriptContext parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScriptContext parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ScriptContext parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScriptContext parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ScriptContext parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScriptContext parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ScriptContext parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * share one stream.
   */
  public static ScriptContext parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ScriptContext parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Parses from an already open CodedInputStream, which lets the caller set limits or read several
   * messages in a row.
   */
  public static ScriptContext parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ScriptContext parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Lets generic code obtain a builder of this type from any instance.
   */
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from DEFAULT_INSTANCE, so all fields begin empty or zero.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ScriptContext prototype) {
    // Merging uses the same rule as mergeFrom: empty or zero fields in prototype do not overwrite
    // anything.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // The default instance has nothing to copy, so a plain Builder is returned without a merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.ScriptContext}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.ScriptContext)
      ScriptContextOrBuilder {
    /**
     * The builder reports the same descriptor as the message type it builds.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_ScriptContext_descriptor;
    }

    @java.lang.Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_ScriptContext_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ScriptContext.class, ScriptContext.Builder.class);
    }

    // Construct using ScriptContext.newBuilder()
    private Builder() {
      // No field here needs a nested builder, so this call has no effect for this type.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    public Builder clear() {
      // super.clear resets the state held by the base class; the lines below put each field back
      // to the value DEFAULT_INSTANCE holds.
      super.clear();
      delta_ = "";

      jobId_ = "";

      subJobId_ = "";

      childId_ = "";

      jobInfo_ = "";

      relativePriority_ = 0;

      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_ScriptContext_descriptor;
    }

    public ScriptContext getDefaultInstanceForType() {
      return ScriptContext.getDefaultInstance();
    }

    public ScriptContext build() {
      // isInitialized on this type always returns true, so build never throws here and behaves
      // like buildPartial.
      ScriptContext result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public ScriptContext buildPartial() {
      // Field references are copied as they stand, whether String or ByteString. Both are
      // immutable, so the builder can keep changing afterwards without affecting this result.
      ScriptContext result = new ScriptContext(this);
      result.delta_ = delta_;
      result.jobId_ = jobId_;
      result.subJobId_ = subJobId_;
      result.childId_ = childId_;
      result.jobInfo_ = jobInfo_;
      result.relativePriority_ = relativePriority_;
      // onBuilt marks the builder as clean, so a parent is not notified again until the next
      // change.
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      // A ScriptContext takes the typed fast path below; any other message falls back to the
      // superclass's descriptor-based merge.
      if (other instanceof ScriptContext) {
        return mergeFrom((ScriptContext)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ScriptContext other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == ScriptContext.getDefaultInstance()) return this;
      // Only non-empty strings overwrite. If this builder has jobId "a" and other has jobId "",
      // jobId stays "a".
      if (!other.getDelta().isEmpty()) {
        // The cached form is copied directly, which avoids decoding or encoding the value.
        delta_ = other.delta_;
        onChanged();
      }
      if (!other.getJobId().isEmpty()) {
        jobId_ = other.jobId_;
        onChanged();
      }
      if (!other.getSubJobId().isEmpty()) {
        subJobId_ = other.subJobId_;
        onChanged();
      }
      if (!other.getChildId().isEmpty()) {
        childId_ = other.childId_;
        onChanged();
      }
      if (!other.getJobInfo().isEmpty()) {
        jobInfo_ = other.jobInfo_;
        onChanged();
      }
      // Going through the setter also calls onChanged; a priority of 0 never replaces the current
      // value.
      if (other.getRelativePriority() != 0) {
        setRelativePriority(other.getRelativePriority());
      }
      // Unknown fields from other are added to the builder's own rather than replacing them.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    /**
     * There are no required fields, so a builder is always ready to build.
     */
    public final boolean isInitialized() {
      return true;
    }

    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      ScriptContext parsedMessage = null;
      try {
        // On a parse error, finally merges whatever was read before the failure, and the exception
        // is then rethrown.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (ScriptContext) e.getUnfinishedMessage();
        // unwrapIOException gives back the underlying IOException when one caused the failure,
        // otherwise the protocol exception itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Starts as "" so a new builder matches the default instance; later it may hold a String or a
     * ByteString.
     */
    private Object delta_ = "";
    /**
     * <code>string delta = 1;</code>
     */
    public String getDelta() {
      // Same caching rule as the message getter: ByteString values are decoded once and replaced
      // by the String.
      Object ref = delta_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        delta_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string delta = 1;</code>
     */
    public ByteString
        getDeltaBytes() {
      Object ref = delta_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        delta_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string delta = 1;</code>
     */
    public Builder setDelta(
        String value) {
      // Null is rejected, but "" is accepted and acts like clearing, because empty strings are
      // never written.
      if (value == null) {
    throw new NullPointerException();
  }
  
      delta_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string delta = 1;</code>
     */
    public Builder clearDelta() {
      
      // The default instance's value is "", so this has the same effect as setDelta("").
      delta_ = getDefaultInstance().getDelta();
      onChanged();
      return this;
    }
    /**
     * <code>string delta = 1;</code>
     */
    public Builder setDeltaBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Throws IllegalArgumentException on invalid UTF-8, so the field always holds text that can be
  // written and read back.
  checkByteStringIsUtf8(value);
      
      delta_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as "", matching the default instance; may hold a String or a ByteString.
     */
    private Object jobId_ = "";
    /**
     * <code>string jobId = 2;</code>
     */
    public String getJobId() {
      Object ref = jobId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        jobId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string jobId = 2;</code>
     */
    public ByteString
        getJobIdBytes() {
      Object ref = jobId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        jobId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string jobId = 2;</code>
     */
    public Builder setJobId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Any non-null String is stored without further checks.
      jobId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string jobId = 2;</code>
     */
    public Builder clearJobId() {
      
      jobId_ = getDefaultInstance().getJobId();
      onChanged();
      return this;
    }
    /**
     * <code>string jobId = 2;</code>
     */
    public Builder setJobIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes set here must be valid UTF-8, just as readStringRequireUtf8 demands during parsing.
  checkByteStringIsUtf8(value);
      
      jobId_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as "", matching the default instance; may hold a String or a ByteString.
     */
    private Object subJobId_ = "";
    /**
     * <code>string subJobId = 3;</code>
     */
    public String getSubJobId() {
      Object ref = subJobId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        subJobId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string subJobId = 3;</code>
     */
    public ByteString
        getSubJobIdBytes() {
      Object ref = subJobId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        subJobId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string subJobId = 3;</code>
     */
    public Builder setSubJobId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      subJobId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string subJobId = 3;</code>
     */
    public Builder clearSubJobId() {
      
      subJobId_ = getDefaultInstance().getSubJobId();
      onChanged();
      return this;
    }
    /**
     * <code>string subJobId = 3;</code>
     */
    public Builder setSubJobIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 is rejected before the field changes, so a failed call leaves the old value in
  // place.
  checkByteStringIsUtf8(value);
      
      subJobId_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as "", matching the default instance; may hold a String or a ByteString.
     */
    private Object childId_ = "";
    /**
     * <code>string childId = 4;</code>
     */
    public String getChildId() {
      Object ref = childId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        childId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string childId = 4;</code>
     */
    public ByteString
        getChildIdBytes() {
      Object ref = childId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        childId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string childId = 4;</code>
     */
    public Builder setChildId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      childId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string childId = 4;</code>
     */
    public Builder clearChildId() {
      
      // Resets to the default value "", after which the field is left out when written.
      childId_ = getDefaultInstance().getChildId();
      onChanged();
      return this;
    }
    /**
     * <code>string childId = 4;</code>
     */
    public Builder setChildIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      childId_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as "", matching the default instance; may hold a String or a ByteString.
     */
    private Object jobInfo_ = "";
    /**
     * <code>string jobInfo = 5;</code>
     */
    public String getJobInfo() {
      Object ref = jobInfo_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        jobInfo_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string jobInfo = 5;</code>
     */
    public ByteString
        getJobInfoBytes() {
      Object ref = jobInfo_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        jobInfo_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string jobInfo = 5;</code>
     */
    public Builder setJobInfo(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      jobInfo_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string jobInfo = 5;</code>
     */
    public Builder clearJobInfo() {
      
      jobInfo_ = getDefaultInstance().getJobInfo();
      onChanged();
      return this;
    }
    /**
     * <code>string jobInfo = 5;</code>
     */
    public Builder setJobInfoBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Same UTF-8 check as the other byte setters; the stored ByteString is reused as-is when the
  // message is written.
  checkByteStringIsUtf8(value);
      
      jobInfo_ = value;
      onChanged();
      return this;
    }

    /**
     * Defaults to 0, the value that is never written.
     */
    private int relativePriority_ ;
    /**
     * <code>int32 relativePriority = 6;</code>
     */
    public int getRelativePriority() {
      return relativePriority_;
    }
    /**
     * <code>int32 relativePriority = 6;</code>
     */
    public Builder setRelativePriority(int value) {
      
      // Any int is accepted, including negatives; only 0 is dropped when written.
      relativePriority_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 relativePriority = 6;</code>
     */
    public Builder clearRelativePriority() {
      
      // Resets to 0, after which the field is left out when written.
      relativePriority_ = 0;
      onChanged();
      return this;
    }
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the builder's whole unknown-field set instead of merging into it.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Adds the given unknown fields to the ones the builder already holds.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.ScriptContext)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.ScriptContext)
  private static final ScriptContext DEFAULT_INSTANCE;
  static {
    // Built once at class load with the no-arg constructor, so every field is at its default.
    // newBuilder, toBuilder and mergeFrom all compare against this instance.
    DEFAULT_INSTANCE = new ScriptContext();
  }

  public static ScriptContext getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ScriptContext>
      PARSER = new AbstractParser<ScriptContext>() {
    public ScriptContext parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the stream-reading constructor, which does the
      // actual tag loop.
      return new ScriptContext(input, extensionRegistry);
    }
  };

  /**
   * Exposes the shared parser; the parseFrom and parseDelimitedFrom methods all hand off to it.
   */
  public static Parser<ScriptContext> parser() {
    return PARSER;
  }

  @java.lang.Override
  public Parser<ScriptContext> getParserForType() {
    return PARSER;
  }

  /**
   * Returns the shared all-default instance rather than a new one.
   */
  public ScriptContext getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
