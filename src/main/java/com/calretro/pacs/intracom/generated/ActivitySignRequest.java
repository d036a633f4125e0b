/*
 * Defines a request message with three text fields (sessionId, viewSessionId, viewerVersion), two
 * flags (refresh, touchOnly) and a string-to-string map named studies, together with its mutable
 * Builder and a shared PARSER. Callers fill a Builder through setters, by merging another message
 * or by parsing a byte stream, then build() hands the values to a new message. A bitmask in the
 * Builder records which fields were touched, so buildPartial copies only those. The message stores
 * each string as a String or a UTF-8 ByteString and converts between them on demand.
 * Serialization, size, equality and hashing all skip default values, and size and hash are cached
 * after first use.
 */
package com.calretro.pacs.intracom.generated;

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

/**
 * Its fields change only while buildPartial0 fills a fresh instance, apart from the lazily
 * converted string forms and the cached size, hash and initialization results.
 */
public final class ActivitySignRequest
    extends GeneratedMessage
    implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.ActivitySignRequest)
    ActivitySignRequestOrBuilder {
  private static final long serialVersionUID = 0L;
  static {
    // Runs when the class loads and throws if the protobuf runtime on the classpath doesn't fit
    // the version declared here, so the class fails to load instead of misbehaving later.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 1,
      /* suffix= */ "",
      ActivitySignRequest.class.getName());
  }
  // Use ActivitySignRequest.newBuilder() to construct.
  private ActivitySignRequest(GeneratedMessage.Builder<?> builder) {
    // The builder's field values are copied in afterwards by Builder.buildPartial0; fields whose
    // builder bits are clear keep the initializer defaults.
    super(builder);
  }
  /**
   * Called only to create DEFAULT_INSTANCE; it leaves the studies map null, which
   * internalGetStudies reads as an empty map.
   */
  private ActivitySignRequest() {
    sessionId_ = "";
    viewSessionId_ = "";
    viewerVersion_ = "";
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return IntracomRPC
        .internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor;
  }

  @Override
  protected MapFieldReflectionAccessor internalGetMapFieldReflection(
      int number) {
    // Field 6 is the only map in this message, so reflection asking for any other number throws.
    switch (number) {
      case 6:
        return internalGetStudies();
      default:
        throw new RuntimeException("Invalid map field number: " + number);
    }
  }

  @Override
  protected GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is shared and filled on first use, binding the descriptor's fields to
    // this class's and the Builder's accessors for reflective get and set.
    return IntracomRPC
        .internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ActivitySignRequest.class,
            Builder.class);
  }

  public static final int SESSIONID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString; it is volatile so a form cached by one thread is
   * seen whole by others. The empty default is treated as absent by writeTo.
   */
  @SuppressWarnings("serial")
  private volatile Object sessionId_ = "";
  /**
   * <code>string sessionId = 1;</code>
   * @return The sessionId.
   */
  @Override
  public String getSessionId() {
    // Reads the field once into a local, so a concurrent swap of the cached form can't change it
    // between the type check and the cast.
    Object ref = sessionId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caches the decoded text so later calls skip decoding; this replaces the byte form, so
      // getSessionIdBytes will encode again if it is asked next.
      sessionId_ = s;
      return s;
    }
  }
  /**
   * <code>string sessionId = 1;</code>
   * @return The bytes for sessionId.
   */
  @Override
  public ByteString
      getSessionIdBytes() {
    Object ref = sessionId_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      // Caches the encoded bytes in place of the String, so writeTo can use them directly; a later
      // getSessionId decodes them again.
      sessionId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VIEWSESSIONID_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object viewSessionId_ = "";
  /**
   * <code>string viewSessionId = 2;</code>
   * @return The viewSessionId.
   */
  @Override
  public String getViewSessionId() {
    Object ref = viewSessionId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      viewSessionId_ = s;
      return s;
    }
  }
  /**
   * <code>string viewSessionId = 2;</code>
   * @return The bytes for viewSessionId.
   */
  @Override
  public ByteString
      getViewSessionIdBytes() {
    Object ref = viewSessionId_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      viewSessionId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VIEWERVERSION_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object viewerVersion_ = "";
  /**
   * <code>string viewerVersion = 3;</code>
   * @return The viewerVersion.
   */
  @Override
  public String getViewerVersion() {
    Object ref = viewerVersion_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      viewerVersion_ = s;
      return s;
    }
  }
  /**
   * <code>string viewerVersion = 3;</code>
   * @return The bytes for viewerVersion.
   */
  @Override
  public ByteString
      getViewerVersionBytes() {
    Object ref = viewerVersion_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      viewerVersion_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int REFRESH_FIELD_NUMBER = 4;
  /**
   * writeTo never writes false, so on the wire a false flag and a missing flag look the same.
   */
  private boolean refresh_ = false;
  /**
   * <code>bool refresh = 4;</code>
   * @return The refresh.
   */
  @Override
  public boolean getRefresh() {
    return refresh_;
  }

  public static final int TOUCHONLY_FIELD_NUMBER = 5;
  private boolean touchOnly_ = false;
  /**
   * <code>bool touchOnly = 5;</code>
   * @return The touchOnly.
   */
  @Override
  public boolean getTouchOnly() {
    return touchOnly_;
  }

  public static final int STUDIES_FIELD_NUMBER = 6;
  /**
   * Holds the prototype map entry, which has empty key and value defaults and serves as the
   * parser, the serializer and the empty-map template for field 6; as a nested class it is built
   * only when a map operation first needs it.
   */
  private static final class StudiesDefaultEntryHolder {
    static final MapEntry<String, String> defaultEntry =
        MapEntry
            .<String, String>newDefaultInstance(
                IntracomRPC.internal_static_erad_intracom_rpc_ActivitySignRequest_StudiesEntry_descriptor,
                WireFormat.FieldType.STRING,
                "",
                WireFormat.FieldType.STRING,
                "");
  }
  @SuppressWarnings("serial")
  private MapField<String, String> studies_;

  private MapField<String, String> internalGetStudies() {
    // A null map reads as an empty MapField, so every caller can use getMap() without a null
    // check.
    if (studies_ == null) {
      return MapField.emptyMapField(
          StudiesDefaultEntryHolder.defaultEntry);
    }
    return studies_;
  }
  public int getStudiesCount() {
    return internalGetStudies().getMap().size();
  }
  /**
   * <code>map&lt;string, string&gt; studies = 6;</code>
   */
  @Override
  public boolean containsStudies(
      String key) {
    // Null keys are rejected up front, as are all map lookups below.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetStudies().getMap().containsKey(key);
  }
  /**
   * Use {@link #getStudiesMap()} instead.
   */
  @Override
  @Deprecated
  public java.util.Map<String, String> getStudies() {
    return getStudiesMap();
  }
  /**
   * <code>map&lt;string, string&gt; studies = 6;</code>
   */
  @Override
  public java.util.Map<String, String> getStudiesMap() {
    return internalGetStudies().getMap();
  }
  /**
   * <code>map&lt;string, string&gt; studies = 6;</code>
   */
  @Override
  public  String getStudiesOrDefault(
      String key,
      String defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, String> map =
        internalGetStudies().getMap();
    // Tests containsKey rather than checking get for null, so a present key always returns its
    // stored value.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, string&gt; studies = 6;</code>
   */
  @Override
  public  String getStudiesOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, String> map =
        internalGetStudies().getMap();
    if (!map.containsKey(key)) {
      // An absent key throws IllegalArgumentException with no message; use containsStudies or
      // getStudiesOrDefault when a miss is expected.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  /**
   * -1 means not yet checked, 0 means false and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check always passes and caches 1.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings are skipped, matching the default a reader assumes when a field is absent;
    // fields go out in number order 1 to 6, then unknown fields.
    if (!GeneratedMessage.isStringEmpty(sessionId_)) {
      GeneratedMessage.writeString(output, 1, sessionId_);
    }
    if (!GeneratedMessage.isStringEmpty(viewSessionId_)) {
      GeneratedMessage.writeString(output, 2, viewSessionId_);
    }
    if (!GeneratedMessage.isStringEmpty(viewerVersion_)) {
      GeneratedMessage.writeString(output, 3, viewerVersion_);
    }
    if (refresh_ != false) {
      output.writeBool(4, refresh_);
    }
    if (touchOnly_ != false) {
      output.writeBool(5, touchOnly_);
    }
    // Writes each map pair as its own length-delimited field-6 record that holds the key and the
    // value.
    GeneratedMessage
      .serializeStringMapTo(
        output,
        internalGetStudies(),
        StudiesDefaultEntryHolder.defaultEntry,
        6);
    // Unknown fields kept from parsing are written back, so fields this class doesn't know survive
    // a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the cache holds because the message's fields don't change after
    // build.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessage.isStringEmpty(sessionId_)) {
      // For a sessionId of "abc" this adds 5: one tag byte, one length byte and three bytes of
      // text.
      size += GeneratedMessage.computeStringSize(1, sessionId_);
    }
    if (!GeneratedMessage.isStringEmpty(viewSessionId_)) {
      size += GeneratedMessage.computeStringSize(2, viewSessionId_);
    }
    if (!GeneratedMessage.isStringEmpty(viewerVersion_)) {
      size += GeneratedMessage.computeStringSize(3, viewerVersion_);
    }
    if (refresh_ != false) {
      // A true flag costs 2 bytes, one tag byte and one value byte.
      size += CodedOutputStream.computeBoolSize(4, refresh_);
    }
    if (touchOnly_ != false) {
      size += CodedOutputStream.computeBoolSize(5, touchOnly_);
    }
    for (java.util.Map.Entry<String, String> entry
         : internalGetStudies().getMap().entrySet()) {
      // Builds a throwaway entry message for each pair so that it is measured as the field-6
      // record writeTo emits.
      MapEntry<String, String>
      studies__ = StudiesDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream.computeMessageSize(6, studies__);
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
    if (!(obj instanceof ActivitySignRequest)) {
      // Other message types fall back to the superclass comparison.
      return super.equals(obj);
    }
    ActivitySignRequest other = (ActivitySignRequest) obj;

    // Compares through the getters, so a field held as a ByteString in one message and as a String
    // in the other still compares by its text.
    if (!getSessionId()
        .equals(other.getSessionId())) return false;
    if (!getViewSessionId()
        .equals(other.getViewSessionId())) return false;
    if (!getViewerVersion()
        .equals(other.getViewerVersion())) return false;
    if (getRefresh()
        != other.getRefresh()) return false;
    if (getTouchOnly()
        != other.getTouchOnly()) return false;
    // Compares map contents, so entry order doesn't matter.
    if (!internalGetStudies().equals(
        other.internalGetStudies())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a message whose hash really comes out as 0 is recomputed on each
    // call and still gives the same answer.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor and then each field number with its value, so equal values in
    // different fields hash differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SESSIONID_FIELD_NUMBER;
    hash = (53 * hash) + getSessionId().hashCode();
    hash = (37 * hash) + VIEWSESSIONID_FIELD_NUMBER;
    hash = (53 * hash) + getViewSessionId().hashCode();
    hash = (37 * hash) + VIEWERVERSION_FIELD_NUMBER;
    hash = (53 * hash) + getViewerVersion().hashCode();
    hash = (37 * hash) + REFRESH_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getRefresh());
    hash = (37 * hash) + TOUCHONLY_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getTouchOnly());
    // An empty map adds nothing, so a message with an emptied map hashes the same as one that
    // never had a map, just as equals treats them as equal.
    if (!internalGetStudies().getMap().isEmpty()) {
      hash = (37 * hash) + STUDIES_FIELD_NUMBER;
      hash = (53 * hash) + internalGetStudies().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ActivitySignRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each overload hands its input to PARSER; for malformed data the
    // InvalidProtocolBufferException carries the partly built message.
    return PARSER.parseFrom(data);
  }
  public static ActivitySignRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySignRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ActivitySignRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySignRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ActivitySignRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySignRequest parseFrom(InputStream input)
      throws IOException {
    // For streams, parseWithIOException lets read failures surface as IOException instead of as a
    // protocol error.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ActivitySignRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ActivitySignRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and parses only that many bytes, so several messages can
    // follow each other in one stream.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ActivitySignRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ActivitySignRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ActivitySignRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Each new builder starts from the default instance, which toBuilder turns into an empty
    // Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ActivitySignRequest prototype) {
    // Copies the prototype's non-default fields into the fresh builder through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so it is skipped; any other message is
    // merged into a fresh builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message sits inside a parent builder, which then hears about edits through
    // onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.ActivitySignRequest}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.ActivitySignRequest)
      ActivitySignRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC
          .internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor;
    }

    @Override
    protected MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      switch (number) {
        case 6:
          return internalGetStudies();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
      }
    }
    @Override
    protected MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      // Unlike the read-only variant, this ensures the map exists and is writable before returning
      // it, and it marks the field as set.
      switch (number) {
        case 6:
          return internalGetMutableStudies();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
      }
    }
    @Override
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC
          .internal_static_erad_intracom_rpc_ActivitySignRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ActivitySignRequest.class,
              Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.ActivitySignRequest.newBuilder()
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
      sessionId_ = "";
      viewSessionId_ = "";
      viewerVersion_ = "";
      refresh_ = false;
      touchOnly_ = false;
      // internalGetMutableStudies sets bit 0x20 again, so a build right after clear carries an
      // empty map rather than none; both compare equal to the default.
      internalGetMutableStudies().clear();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC
          .internal_static_erad_intracom_rpc_ActivitySignRequest_descriptor;
    }

    @Override
    public ActivitySignRequest getDefaultInstanceForType() {
      return ActivitySignRequest.getDefaultInstance();
    }

    @Override
    public ActivitySignRequest build() {
      // The initialization check here always passes, since no field is required.
      ActivitySignRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ActivitySignRequest buildPartial() {
      // The constructor only links the result to the builder; field values come from
      // buildPartial0.
      ActivitySignRequest result = new ActivitySignRequest(this);
      // When no bit is set, the result keeps the initializer defaults, exactly like the default
      // instance.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(ActivitySignRequest result) {
      // Copies each field whose bit is set: 0x1 sessionId, 0x2 viewSessionId, 0x4 viewerVersion,
      // 0x8 refresh, 0x10 touchOnly, 0x20 studies.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.sessionId_ = sessionId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.viewSessionId_ = viewSessionId_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.viewerVersion_ = viewerVersion_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.refresh_ = refresh_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.touchOnly_ = touchOnly_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        // The message takes the builder's MapField itself rather than a copy; making it immutable
        // forces internalGetMutableStudies to copy it before the builder edits again, so later
        // puts can't reach a built message.
        result.studies_ = internalGetStudies();
        result.studies_.makeImmutable();
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of the same type uses the field-wise merge below; any other message goes through
      // descriptor-based reflection in the base class.
      if (other instanceof ActivitySignRequest) {
        return mergeFrom((ActivitySignRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ActivitySignRequest other) {
      // Merging the default instance changes nothing, so it returns at once.
      if (other == ActivitySignRequest.getDefaultInstance()) return this;
      // Only a non-empty string replaces the builder's value; the raw field is copied, so a
      // ByteString stays undecoded.
      if (!other.getSessionId().isEmpty()) {
        sessionId_ = other.sessionId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getViewSessionId().isEmpty()) {
        viewSessionId_ = other.viewSessionId_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getViewerVersion().isEmpty()) {
        viewerVersion_ = other.viewerVersion_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      // Only true overwrites, so merging a message whose refresh is false never clears a true
      // already in the builder.
      if (other.getRefresh() != false) {
        setRefresh(other.getRefresh());
      }
      if (other.getTouchOnly() != false) {
        setTouchOnly(other.getTouchOnly());
      }
      // Adds other's entries; for a key present in both, other's value replaces the builder's.
      internalGetMutableStudies().mergeFrom(
          other.internalGetStudies());
      bitField0_ |= 0x00000020;
      // Unknown fields are merged as well, so they reach the built message.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected; pass ExtensionRegistryLite.getEmptyRegistry() when there are
      // no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag packs field number and wire type as number * 8 + type: 10 is field 1
          // length-delimited (1*8+2), 32 is field 4 varint (4*8+0) and 50 is field 6
          // length-delimited (6*8+2).
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which ends the loop.
            case 0:
              done = true;
              break;
            case 10: {
              // Throws on bytes that aren't valid UTF-8; if a field repeats on the wire, the last
              // value read wins.
              sessionId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              viewSessionId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              viewerVersion_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 32: {
              // A bool arrives as a varint, and any value other than 0 reads as true.
              refresh_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 40: {
              touchOnly_ = input.readBool();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            case 50: {
              // Each map pair arrives as a small entry message; a repeated key keeps the value
              // read last.
              MapEntry<String, String>
              studies__ = input.readMessage(
                  StudiesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
              internalGetMutableStudies().getMutableMap().put(
                  studies__.getKey(), studies__.getValue());
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            default: {
              // Tags this class doesn't know are kept as unknown fields; a false result means an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Gives callers the original I/O failure if it was wrapped as a protocol error.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, so a parent builder is told about fields merged before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Has one bit per field, set whenever a setter, a merge or the parser touches that field;
     * buildPartial0 uses it to decide what to copy.
     */
    private int bitField0_;

    private Object sessionId_ = "";
    /**
     * <code>string sessionId = 1;</code>
     * @return The sessionId.
     */
    public String getSessionId() {
      // Same lazy String/ByteString conversion as the message's getter, with the result cached in
      // the builder field.
      Object ref = sessionId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        sessionId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string sessionId = 1;</code>
     * @return The bytes for sessionId.
     */
    public ByteString
        getSessionIdBytes() {
      Object ref = sessionId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        sessionId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string sessionId = 1;</code>
     * @param value The sessionId to set.
     * @return This builder for chaining.
     */
    public Builder setSessionId(
        String value) {
      // Null is rejected; use clearSessionId to reset the field.
      if (value == null) { throw new NullPointerException(); }
      sessionId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string sessionId = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearSessionId() {
      // Resets to the default instance's value, an empty string, and clears bit 0x1 so
      // buildPartial0 leaves the message's default in place.
      sessionId_ = getDefaultInstance().getSessionId();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string sessionId = 1;</code>
     * @param value The bytes for sessionId to set.
     * @return This builder for chaining.
     */
    public Builder setSessionIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8, the same rule the parser applies through readStringRequireUtf8.
      checkByteStringIsUtf8(value);
      sessionId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object viewSessionId_ = "";
    /**
     * <code>string viewSessionId = 2;</code>
     * @return The viewSessionId.
     */
    public String getViewSessionId() {
      Object ref = viewSessionId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        viewSessionId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string viewSessionId = 2;</code>
     * @return The bytes for viewSessionId.
     */
    public ByteString
        getViewSessionIdBytes() {
      Object ref = viewSessionId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        viewSessionId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string viewSessionId = 2;</code>
     * @param value The viewSessionId to set.
     * @return This builder for chaining.
     */
    public Builder setViewSessionId(
        String value) {
      // Null is rejected; use clearViewSessionId to reset the field.
      if (value == null) { throw new NullPointerException(); }
      viewSessionId_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string viewSessionId = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearViewSessionId() {
      // Resets to the empty default and clears bit 0x2, so the built message keeps its own
      // default.
      viewSessionId_ = getDefaultInstance().getViewSessionId();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string viewSessionId = 2;</code>
     * @param value The bytes for viewSessionId to set.
     * @return This builder for chaining.
     */
    public Builder setViewSessionIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8, as the parser does.
      checkByteStringIsUtf8(value);
      viewSessionId_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object viewerVersion_ = "";
    /**
     * <code>string viewerVersion = 3;</code>
     * @return The viewerVersion.
     */
    public String getViewerVersion() {
      Object ref = viewerVersion_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        viewerVersion_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string viewerVersion = 3;</code>
     * @return The bytes for viewerVersion.
     */
    public ByteString
        getViewerVersionBytes() {
      Object ref = viewerVersion_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        viewerVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string viewerVersion = 3;</code>
     * @param value The viewerVersion to set.
     * @return This builder for chaining.
     */
    public Builder setViewerVersion(
        String value) {
      // Null is rejected; use clearViewerVersion to reset the field.
      if (value == null) { throw new NullPointerException(); }
      viewerVersion_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string viewerVersion = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearViewerVersion() {
      // Resets to the empty default and clears bit 0x4, so the built message keeps its own
      // default.
      viewerVersion_ = getDefaultInstance().getViewerVersion();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>string viewerVersion = 3;</code>
     * @param value The bytes for viewerVersion to set.
     * @return This builder for chaining.
     */
    public Builder setViewerVersionBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8, as the parser does.
      checkByteStringIsUtf8(value);
      viewerVersion_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private boolean refresh_ ;
    /**
     * <code>bool refresh = 4;</code>
     * @return The refresh.
     */
    @Override
    public boolean getRefresh() {
      return refresh_;
    }
    /**
     * <code>bool refresh = 4;</code>
     * @param value The refresh to set.
     * @return This builder for chaining.
     */
    public Builder setRefresh(boolean value) {

      // Sets bit 0x8 even for false, so the built message gets an explicit false; writeTo still
      // leaves it off the wire.
      refresh_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>bool refresh = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearRefresh() {
      // Clearing the bit means buildPartial0 skips the field and the message keeps its false
      // default.
      bitField0_ = (bitField0_ & ~0x00000008);
      refresh_ = false;
      onChanged();
      return this;
    }

    private boolean touchOnly_ ;
    /**
     * <code>bool touchOnly = 5;</code>
     * @return The touchOnly.
     */
    @Override
    public boolean getTouchOnly() {
      return touchOnly_;
    }
    /**
     * <code>bool touchOnly = 5;</code>
     * @param value The touchOnly to set.
     * @return This builder for chaining.
     */
    public Builder setTouchOnly(boolean value) {

      // Sets bit 0x10 even for false; writeTo still omits a false value.
      touchOnly_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>bool touchOnly = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearTouchOnly() {
      // Clearing the bit makes buildPartial0 skip the field, so the message keeps its false
      // default.
      bitField0_ = (bitField0_ & ~0x00000010);
      touchOnly_ = false;
      onChanged();
      return this;
    }

    /**
     * Stays null until an edit needs a map; after buildPartial it can be the immutable map that a
     * built message also holds.
     */
    private MapField<String, String> studies_;
    private MapField<String, String> internalGetStudies() {
      // Read paths return an empty map without storing one in the builder.
      if (studies_ == null) {
        return MapField.emptyMapField(
            StudiesDefaultEntryHolder.defaultEntry);
      }
      return studies_;
    }
    private MapField<String, String> internalGetMutableStudies() {
      if (studies_ == null) {
        studies_ = MapField.newMapField(
            StudiesDefaultEntryHolder.defaultEntry);
      }
      // After buildPartial hands this MapField to a message it is immutable, so the first edit
      // afterwards works on a copy and leaves the message untouched.
      if (!studies_.isMutable()) {
        studies_ = studies_.copy();
      }
      // Any request for the writable map marks the field as set, even if the caller then changes
      // nothing.
      bitField0_ |= 0x00000020;
      onChanged();
      return studies_;
    }
    public int getStudiesCount() {
      return internalGetStudies().getMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    @Override
    public boolean containsStudies(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetStudies().getMap().containsKey(key);
    }
    /**
     * Use {@link #getStudiesMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, String> getStudies() {
      return getStudiesMap();
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    @Override
    public java.util.Map<String, String> getStudiesMap() {
      return internalGetStudies().getMap();
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    @Override
    public  String getStudiesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<String, String> map =
          internalGetStudies().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    @Override
    public  String getStudiesOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<String, String> map =
          internalGetStudies().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }
    public Builder clearStudies() {
      // The bit cleared here is set again by internalGetMutableStudies, so the built message
      // receives an empty map.
      bitField0_ = (bitField0_ & ~0x00000020);
      internalGetMutableStudies().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    public Builder removeStudies(
        String key) {
      // Removes only from the builder's own writable copy, so messages built earlier keep the
      // entry.
      if (key == null) { throw new NullPointerException("map key"); }
      internalGetMutableStudies().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public java.util.Map<String, String>
        getMutableStudies() {
      // Returns the writable map itself, so edits through it go straight into the builder.
      bitField0_ |= 0x00000020;
      return internalGetMutableStudies().getMutableMap();
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    public Builder putStudies(
        String key,
        String value) {
      // Both key and value must be non-null; an existing key gets its value replaced.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableStudies().getMutableMap()
          .put(key, value);
      bitField0_ |= 0x00000020;
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; studies = 6;</code>
     */
    public Builder putAllStudies(
        java.util.Map<String, String> values) {
      // Copies every pair into the builder's map, replacing values for keys already present.
      internalGetMutableStudies().getMutableMap()
          .putAll(values);
      bitField0_ |= 0x00000020;
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.ActivitySignRequest)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.ActivitySignRequest)
  private static final ActivitySignRequest DEFAULT_INSTANCE;
  static {
    // Holds empty strings, false flags and no map; toBuilder and the mergeFrom overload for this
    // type test for it by identity.
    DEFAULT_INSTANCE = new ActivitySignRequest();
  }

  public static ActivitySignRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ActivitySignRequest>
      PARSER = new AbstractParser<ActivitySignRequest>() {
    @Override
    public ActivitySignRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh builder; on each failure path the exception carries buildPartial's
      // partly filled message so callers can see what was read.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(
            builder.buildPartial());
      } catch (IOException e) {
        // Wraps plain I/O errors as InvalidProtocolBufferException, the only checked exception
        // this method declares.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which build would pass anyway since no field
      // is required.
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same shared PARSER that the parseFrom methods use.
   */
  public static Parser<ActivitySignRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<ActivitySignRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public ActivitySignRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
