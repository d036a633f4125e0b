/*
 * Defines an immutable protocol-buffer message of seventeen fields (nine strings, two enums, five
 * booleans and one optional nested ScriptContext) together with its mutable Builder and its parse
 * and serialize entry points. Data enters either through Builder setters or through the static
 * parseFrom methods. Those methods route every byte source to PARSER, which feeds a fresh
 * Builder's tag-reading mergeFrom and then calls buildPartial. buildPartial copies into a new
 * message only the fields whose builder presence bits are set, and writeTo and getSerializedSize
 * then omit every scalar still at its default. String fields on both sides cache either a String
 * or a UTF-8 ByteString and convert lazily, and the message memoizes its size, hash and
 * initialization result because its field values stay fixed once built.
 */
package com.calretro.pacs.intracom.generated;

/**
 * Protobuf type {@code erad.intracom.rpc.StorescpRegRequest}
 */
@SuppressWarnings("serial")
public final class StorescpRegRequest extends
    com.google.protobuf.GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:erad.intracom.rpc.StorescpRegRequest)
    StorescpRegRequestOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs when the class loads and makes class initialization fail if the protobuf runtime on the
    // classpath cannot serve message code declared against 4.28.1, so a mismatched runtime is
    // reported at first use of this type.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 1,
      /* suffix= */ "",
      StorescpRegRequest.class.getName());
  }
  // Use StorescpRegRequest.newBuilder() to construct.
  private StorescpRegRequest(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // Used only by Builder.buildPartial; the superclass constructor takes over the builder's
    // unknown fields, and each declared field keeps its initializer value until buildPartial0
    // overwrites the ones whose builder bits are set.
    super(builder);
  }
  /**
   * Used only for DEFAULT_INSTANCE. It assigns the proto3 defaults again, so the shared default
   * holds empty strings and zero enum numbers, while the booleans rely on their field initializers
   * and scriptContext_ stays null.
   */
  private StorescpRegRequest() {
    study_ = "";
    file_ = "";
    regMode_ = 0;
    tempFile_ = "";
    mount_ = "";
    runMode_ = 0;
    studyDate_ = "";
    senderDevice_ = "";
    senderIP_ = "";
    senderAE_ = "";
    hash_ = "";
  }

  /**
   * Returns the descriptor kept in IntracomRPC; the Builder returns the same object, and hashCode
   * mixes its hash into every message hash.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return IntracomRPC.internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective accessor table to this class and its Builder on first use and returns
    // the same table afterwards; reflection-based calls such as the fallback mergeFrom(Message)
    // depend on it.
    return IntracomRPC.internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            StorescpRegRequest.class, Builder.class);
  }

  /**
   * Only bit 0x1 is used in the message, marking that the optional scriptContext was set. The
   * proto3 scalar fields carry no presence once built, so an empty or false value cannot be told
   * apart from an absent one.
   */
  private int bitField0_;
  public static final int STUDY_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString for field 1. It is volatile so a thread reading
   * the lazily swapped form sees a fully constructed object, and both forms stand for the same
   * text.
   */
  @SuppressWarnings("serial")
  private volatile Object study_ = "";
  /**
   * <code>string study = 1;</code>
   * @return The study.
   */
  @Override
  public String getStudy() {
    // Returns the cached String when present; otherwise it decodes the ByteString once and
    // replaces the field with the String, so a repeated call skips decoding.
    Object ref = study_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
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
  public com.google.protobuf.ByteString
      getStudyBytes() {
    // Mirror of getStudy: it encodes the String to UTF-8 once and caches the ByteString. Calling
    // getStudy and getStudyBytes alternately therefore converts and flips the cached form on each
    // call, without changing the value.
    Object ref = study_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      study_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int FILE_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object file_ = "";
  /**
   * <code>string file = 2;</code>
   * @return The file.
   */
  @Override
  public String getFile() {
    // Same lazy conversion as getStudy; an empty file value is the default and is left off the
    // wire by writeTo.
    Object ref = file_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      file_ = s;
      return s;
    }
  }
  /**
   * <code>string file = 2;</code>
   * @return The bytes for file.
   */
  @Override
  public com.google.protobuf.ByteString
      getFileBytes() {
    Object ref = file_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      file_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int REGMODE_FIELD_NUMBER = 3;
  private int regMode_ = 0;
  /**
   * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
   * @return The enum numeric value on the wire for regMode.
   */
  @Override public int getRegModeValue() {
    // Returns the raw enum number exactly as parsed or set, including numbers ICRegMode does not
    // define, so such values survive a parse-then-serialize round trip unchanged.
    return regMode_;
  }
  /**
   * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
   * @return The regMode.
   */
  @Override public ICRegMode getRegMode() {
    // forNumber yields null for a number ICRegMode lacks, and that case is reported as
    // UNRECOGNIZED instead of null, while getRegModeValue still exposes the real number. For
    // example, a peer that sends a value unknown here gets UNRECOGNIZED from this getter but keeps
    // its number when the message is re-sent.
    ICRegMode result = ICRegMode.forNumber(regMode_);
    return result == null ? ICRegMode.UNRECOGNIZED : result;
  }

  public static final int TEMPFILE_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object tempFile_ = "";
  /**
   * <code>string tempFile = 4;</code>
   * @return The tempFile.
   */
  @Override
  public String getTempFile() {
    Object ref = tempFile_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      tempFile_ = s;
      return s;
    }
  }
  /**
   * <code>string tempFile = 4;</code>
   * @return The bytes for tempFile.
   */
  @Override
  public com.google.protobuf.ByteString
      getTempFileBytes() {
    Object ref = tempFile_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      tempFile_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int MOUNT_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object mount_ = "";
  /**
   * <code>string mount = 5;</code>
   * @return The mount.
   */
  @Override
  public String getMount() {
    Object ref = mount_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      mount_ = s;
      return s;
    }
  }
  /**
   * <code>string mount = 5;</code>
   * @return The bytes for mount.
   */
  @Override
  public com.google.protobuf.ByteString
      getMountBytes() {
    Object ref = mount_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      mount_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * Holds the raw ICRunMode number; like regMode_, it may hold a number the enum does not define.
   */
  public static final int RUNMODE_FIELD_NUMBER = 6;
  private int runMode_ = 0;
  /**
   * <pre>
   * ICRunMode
   * </pre>
   *
   * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
   * @return The enum numeric value on the wire for runMode.
   */
  @Override public int getRunModeValue() {
    return runMode_;
  }
  /**
   * <pre>
   * ICRunMode
   * </pre>
   *
   * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
   * @return The runMode.
   */
  @Override public ICRunMode getRunMode() {
    // Same null-to-UNRECOGNIZED mapping as getRegMode, applied to ICRunMode; compare
    // getRunModeValue results when one unknown number must be told apart from another.
    ICRunMode result = ICRunMode.forNumber(runMode_);
    return result == null ? ICRunMode.UNRECOGNIZED : result;
  }

  public static final int DOUBLECHECK_FIELD_NUMBER = 7;
  /**
   * Booleans like this one default to false and are written only when true, so a receiver reads
   * false both for an explicit false and for an absent field.
   */
  private boolean doubleCheck_ = false;
  /**
   * <code>bool doubleCheck = 7;</code>
   * @return The doubleCheck.
   */
  @Override
  public boolean getDoubleCheck() {
    return doubleCheck_;
  }

  public static final int FROMOBSOLETE_FIELD_NUMBER = 8;
  private boolean fromObsolete_ = false;
  /**
   * <code>bool fromObsolete = 8;</code>
   * @return The fromObsolete.
   */
  @Override
  public boolean getFromObsolete() {
    return fromObsolete_;
  }

  public static final int PIXELS_FIELD_NUMBER = 9;
  private boolean pixels_ = false;
  /**
   * <code>bool pixels = 9;</code>
   * @return The pixels.
   */
  @Override
  public boolean getPixels() {
    return pixels_;
  }

  public static final int EDITDATA_FIELD_NUMBER = 10;
  private boolean editData_ = false;
  /**
   * <code>bool editData = 10;</code>
   * @return The editData.
   */
  @Override
  public boolean getEditData() {
    return editData_;
  }

  public static final int STUDYDATE_FIELD_NUMBER = 11;
  @SuppressWarnings("serial")
  private volatile Object studyDate_ = "";
  /**
   * <code>string studyDate = 11;</code>
   * @return The studyDate.
   */
  @Override
  public String getStudyDate() {
    Object ref = studyDate_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      studyDate_ = s;
      return s;
    }
  }
  /**
   * <code>string studyDate = 11;</code>
   * @return The bytes for studyDate.
   */
  @Override
  public com.google.protobuf.ByteString
      getStudyDateBytes() {
    Object ref = studyDate_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      studyDate_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int SENDERDEVICE_FIELD_NUMBER = 12;
  @SuppressWarnings("serial")
  private volatile Object senderDevice_ = "";
  /**
   * <code>string senderDevice = 12;</code>
   * @return The senderDevice.
   */
  @Override
  public String getSenderDevice() {
    Object ref = senderDevice_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      senderDevice_ = s;
      return s;
    }
  }
  /**
   * <code>string senderDevice = 12;</code>
   * @return The bytes for senderDevice.
   */
  @Override
  public com.google.protobuf.ByteString
      getSenderDeviceBytes() {
    Object ref = senderDevice_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      senderDevice_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int SENDERIP_FIELD_NUMBER = 13;
  @SuppressWarnings("serial")
  private volatile Object senderIP_ = "";
  /**
   * <code>string senderIP = 13;</code>
   * @return The senderIP.
   */
  @Override
  public String getSenderIP() {
    Object ref = senderIP_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      senderIP_ = s;
      return s;
    }
  }
  /**
   * <code>string senderIP = 13;</code>
   * @return The bytes for senderIP.
   */
  @Override
  public com.google.protobuf.ByteString
      getSenderIPBytes() {
    Object ref = senderIP_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      senderIP_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int SENDERAE_FIELD_NUMBER = 14;
  @SuppressWarnings("serial")
  private volatile Object senderAE_ = "";
  /**
   * <code>string senderAE = 14;</code>
   * @return The senderAE.
   */
  @Override
  public String getSenderAE() {
    Object ref = senderAE_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      senderAE_ = s;
      return s;
    }
  }
  /**
   * <code>string senderAE = 14;</code>
   * @return The bytes for senderAE.
   */
  @Override
  public com.google.protobuf.ByteString
      getSenderAEBytes() {
    Object ref = senderAE_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      senderAE_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int SCRIPTCONTEXT_FIELD_NUMBER = 15;
  private ScriptContext scriptContext_;
  /**
   * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
   * @return Whether the scriptContext field is set.
   */
  @Override
  public boolean hasScriptContext() {
    // Tests the message's own bit 0x1, which buildPartial0 derives from the Builder's bit 0x4000.
    // Unlike the scalar fields, scriptContext keeps presence, so an explicitly set but empty
    // ScriptContext still reports true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
   * @return The scriptContext.
   */
  @Override
  public ScriptContext getScriptContext() {
    // Never returns null: an unset field yields the shared ScriptContext default instance, so
    // callers must use hasScriptContext to tell absence from an empty value.
    return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
  }
  /**
   * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
   */
  @Override
  public ScriptContextOrBuilder getScriptContextOrBuilder() {
    // Returns the same object as getScriptContext, since a built message holds no nested builder.
    return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
  }

  public static final int WORMHOLE_FIELD_NUMBER = 16;
  private boolean wormhole_ = false;
  /**
   * <code>bool wormhole = 16;</code>
   * @return The wormhole.
   */
  @Override
  public boolean getWormhole() {
    return wormhole_;
  }

  public static final int HASH_FIELD_NUMBER = 17;
  @SuppressWarnings("serial")
  private volatile Object hash_ = "";
  /**
   * <code>string hash = 17;</code>
   * @return The hash.
   */
  @Override
  public String getHash() {
    // Same lazy String and ByteString caching; field 17 is the highest number here, so its tag
    // takes two bytes on the wire, as the parser's case 138 shows.
    Object ref = hash_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      hash_ = s;
      return s;
    }
  }
  /**
   * <code>string hash = 17;</code>
   * @return The bytes for hash.
   */
  @Override
  public com.google.protobuf.ByteString
      getHashBytes() {
    Object ref = hash_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      hash_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * Three-state cache for isInitialized: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required and no nested check runs, so the first call stores 1 and each later
    // call returns true from the cache; build therefore cannot fail for a missing value.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Fields are written in ascending field number, each only when it differs from its default: a
    // string only when non-empty (isStringEmpty accepts both the String and the ByteString form),
    // an enum when not its default constant, a boolean when true.
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(study_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 1, study_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(file_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 2, file_);
    }
    // A regMode equal to ICRegMode.NONE's number is omitted from the output.
    if (regMode_ != ICRegMode.NONE.getNumber()) {
      output.writeEnum(3, regMode_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(tempFile_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 4, tempFile_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(mount_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 5, mount_);
    }
    // The runMode default is the DIRECT constant's number, so DIRECT itself is never written.
    if (runMode_ != ICRunMode.DIRECT.getNumber()) {
      output.writeEnum(6, runMode_);
    }
    if (doubleCheck_ != false) {
      output.writeBool(7, doubleCheck_);
    }
    if (fromObsolete_ != false) {
      output.writeBool(8, fromObsolete_);
    }
    if (pixels_ != false) {
      output.writeBool(9, pixels_);
    }
    if (editData_ != false) {
      output.writeBool(10, editData_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(studyDate_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 11, studyDate_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderDevice_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 12, senderDevice_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderIP_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 13, senderIP_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderAE_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 14, senderAE_);
    }
    // Written whenever the presence bit is set, even if the nested message is empty;
    // getScriptContext supplies the value, and writeMessage sends it with a length prefix.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(15, getScriptContext());
    }
    if (wormhole_ != false) {
      output.writeBool(16, wormhole_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(hash_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 17, hash_);
    }
    // Unknown fields kept from parsing are appended after the known ones, so input carrying field
    // numbers this class lacks is passed on instead of dropped.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation; the cached value is reused because a built
    // message's field values never change.
    int size = memoizedSize;
    if (size != -1) return size;

    // The conditions below must stay identical to writeTo's, because the cached size becomes the
    // length prefix when this message is nested or written delimited, and a mismatch would corrupt
    // the surrounding stream. Example: study = "abc" adds 1 tag byte, 1 length byte and 3 data
    // bytes, 5 in all.
    size = 0;
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(study_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(1, study_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(file_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(2, file_);
    }
    if (regMode_ != ICRegMode.NONE.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(3, regMode_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(tempFile_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(4, tempFile_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(mount_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(5, mount_);
    }
    if (runMode_ != ICRunMode.DIRECT.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(6, runMode_);
    }
    // A true boolean in fields 1 to 15 costs 2 bytes, one tag byte and one value byte; wormhole,
    // field 16, needs a two-byte tag and so costs 3.
    if (doubleCheck_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(7, doubleCheck_);
    }
    if (fromObsolete_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(8, fromObsolete_);
    }
    if (pixels_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(9, pixels_);
    }
    if (editData_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(10, editData_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(studyDate_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(11, studyDate_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderDevice_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(12, senderDevice_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderIP_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(13, senderIP_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(senderAE_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(14, senderAE_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the varint holding the nested size and the nested
      // message's own serialized size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, getScriptContext());
    }
    if (wormhole_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(16, wormhole_);
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(hash_)) {
      size += com.google.protobuf.GeneratedMessage.computeStringSize(17, hash_);
    }
    // Unknown fields count toward the size exactly as writeTo appends them.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An argument of any other type is handed to the superclass, whose descriptor-based comparison
    // decides instead of returning false outright.
    if (!(obj instanceof StorescpRegRequest)) {
      return super.equals(obj);
    }
    StorescpRegRequest other = (StorescpRegRequest) obj;

    // Strings compare through the getters, so a String on one side and a ByteString on the other
    // still compare by text; as a side effect both messages cache the String form.
    if (!getStudy()
        .equals(other.getStudy())) return false;
    if (!getFile()
        .equals(other.getFile())) return false;
    // Enums compare raw numbers, so two different unrecognized numbers are unequal even though
    // getRegMode returns UNRECOGNIZED for both.
    if (regMode_ != other.regMode_) return false;
    if (!getTempFile()
        .equals(other.getTempFile())) return false;
    if (!getMount()
        .equals(other.getMount())) return false;
    if (runMode_ != other.runMode_) return false;
    if (getDoubleCheck()
        != other.getDoubleCheck()) return false;
    if (getFromObsolete()
        != other.getFromObsolete()) return false;
    if (getPixels()
        != other.getPixels()) return false;
    if (getEditData()
        != other.getEditData()) return false;
    if (!getStudyDate()
        .equals(other.getStudyDate())) return false;
    if (!getSenderDevice()
        .equals(other.getSenderDevice())) return false;
    if (!getSenderIP()
        .equals(other.getSenderIP())) return false;
    if (!getSenderAE()
        .equals(other.getSenderAE())) return false;
    // Presence must match first, and the nested values are compared only when both are set, so two
    // unset fields are equal.
    if (hasScriptContext() != other.hasScriptContext()) return false;
    if (hasScriptContext()) {
      if (!getScriptContext()
          .equals(other.getScriptContext())) return false;
    }
    if (getWormhole()
        != other.getWormhole()) return false;
    if (!getHash()
        .equals(other.getHash())) return false;
    // Two messages with the same known fields but different unknown fields are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A memoizedHashCode of 0 means not yet computed; a hash that really is 0 is recomputed on
    // every call but stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor hash, then each field's number and value, using the getters so the
    // String and ByteString forms of the same text hash alike; the scriptContext pair enters only
    // when present, matching equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + STUDY_FIELD_NUMBER;
    hash = (53 * hash) + getStudy().hashCode();
    hash = (37 * hash) + FILE_FIELD_NUMBER;
    hash = (53 * hash) + getFile().hashCode();
    hash = (37 * hash) + REGMODE_FIELD_NUMBER;
    hash = (53 * hash) + regMode_;
    hash = (37 * hash) + TEMPFILE_FIELD_NUMBER;
    hash = (53 * hash) + getTempFile().hashCode();
    hash = (37 * hash) + MOUNT_FIELD_NUMBER;
    hash = (53 * hash) + getMount().hashCode();
    hash = (37 * hash) + RUNMODE_FIELD_NUMBER;
    hash = (53 * hash) + runMode_;
    hash = (37 * hash) + DOUBLECHECK_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getDoubleCheck());
    hash = (37 * hash) + FROMOBSOLETE_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getFromObsolete());
    hash = (37 * hash) + PIXELS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getPixels());
    hash = (37 * hash) + EDITDATA_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getEditData());
    hash = (37 * hash) + STUDYDATE_FIELD_NUMBER;
    hash = (53 * hash) + getStudyDate().hashCode();
    hash = (37 * hash) + SENDERDEVICE_FIELD_NUMBER;
    hash = (53 * hash) + getSenderDevice().hashCode();
    hash = (37 * hash) + SENDERIP_FIELD_NUMBER;
    hash = (53 * hash) + getSenderIP().hashCode();
    hash = (37 * hash) + SENDERAE_FIELD_NUMBER;
    hash = (53 * hash) + getSenderAE().hashCode();
    if (hasScriptContext()) {
      hash = (37 * hash) + SCRIPTCONTEXT_FIELD_NUMBER;
      hash = (53 * hash) + getScriptContext().hashCode();
    }
    hash = (37 * hash) + WORMHOLE_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getWormhole());
    hash = (37 * hash) + HASH_FIELD_NUMBER;
    hash = (53 * hash) + getHash().hashCode();
    // Unknown fields enter the hash last, consistent with equals comparing them.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static StorescpRegRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom and parseDelimitedFrom variant delegates to PARSER; the in-memory overloads
    // report malformed data as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static StorescpRegRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static StorescpRegRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static StorescpRegRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static StorescpRegRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static StorescpRegRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static StorescpRegRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream overloads go through parseWithIOException so that a read failure from the stream
    // reaches the caller as an IOException.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static StorescpRegRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static StorescpRegRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix before the message bytes, so several messages can follow one
    // another on one stream; the registry overload below works the same way.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static StorescpRegRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static StorescpRegRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static StorescpRegRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, which toBuilder turns into an empty Builder without any
    // merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(StorescpRegRequest prototype) {
    // Copies only the prototype's non-default scalars, a set scriptContext and its unknown fields,
    // following mergeFrom(StorescpRegRequest).
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge; any other message is merged
    // into a new Builder, whose later changes replace references and so do not alter this message.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes upward through onChanged, which is how a nested
    // builder marks its enclosing builder as modified.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code erad.intracom.rpc.StorescpRegRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:erad.intracom.rpc.StorescpRegRequest)
      StorescpRegRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_StorescpRegRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              StorescpRegRequest.class, Builder.class);
    }

    // Construct using com.calretro.pacs.intracom.generated.StorescpRegRequest.newBuilder()
    private Builder() {
      // The scriptContext sub-builder is created eagerly only when the runtime's
      // alwaysUseFieldBuilders flag is on; otherwise it stays null until first needed.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessage
              .alwaysUseFieldBuilders) {
        getScriptContextFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to its default and clears all presence bits, disposing any
      // scriptContext sub-builder so it stops reporting to this builder; the superclass call
      // clears the unknown fields.
      super.clear();
      bitField0_ = 0;
      study_ = "";
      file_ = "";
      regMode_ = 0;
      tempFile_ = "";
      mount_ = "";
      runMode_ = 0;
      doubleCheck_ = false;
      fromObsolete_ = false;
      pixels_ = false;
      editData_ = false;
      studyDate_ = "";
      senderDevice_ = "";
      senderIP_ = "";
      senderAE_ = "";
      scriptContext_ = null;
      if (scriptContextBuilder_ != null) {
        scriptContextBuilder_.dispose();
        scriptContextBuilder_ = null;
      }
      wormhole_ = false;
      hash_ = "";
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return IntracomRPC.internal_static_erad_intracom_rpc_StorescpRegRequest_descriptor;
    }

    @Override
    public StorescpRegRequest getDefaultInstanceForType() {
      return StorescpRegRequest.getDefaultInstance();
    }

    @Override
    public StorescpRegRequest build() {
      // Because the message's isInitialized always reports true, build never throws here and
      // returns the same result buildPartial would.
      StorescpRegRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public StorescpRegRequest buildPartial() {
      // Constructs the message, then copies only fields whose bits are set; with bitField0_ at 0
      // the copy is skipped and the message keeps every default. onBuilt then marks this builder
      // clean.
      StorescpRegRequest result = new StorescpRegRequest(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Builder bits follow field numbers, field n using bit 1 << (n - 1): study (1) is 0x1,
     * senderAE (14) is 0x2000 and hash (17) is 0x10000. Values are copied by reference, which
     * works because strings and built messages are immutable.
     */
    private void buildPartial0(StorescpRegRequest result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.study_ = study_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.file_ = file_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.regMode_ = regMode_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.tempFile_ = tempFile_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.mount_ = mount_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.runMode_ = runMode_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.doubleCheck_ = doubleCheck_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.fromObsolete_ = fromObsolete_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.pixels_ = pixels_;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        result.editData_ = editData_;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.studyDate_ = studyDate_;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        result.senderDevice_ = senderDevice_;
      }
      if (((from_bitField0_ & 0x00001000) != 0)) {
        result.senderIP_ = senderIP_;
      }
      if (((from_bitField0_ & 0x00002000) != 0)) {
        result.senderAE_ = senderAE_;
      }
      // The message has its own, smaller bit set: only scriptContext's presence survives,
      // translated from builder bit 0x4000 to message bit 0x1.
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00004000) != 0)) {
        // If a sub-builder exists it owns the current value, so it is built here; otherwise the
        // stored message is taken as is.
        result.scriptContext_ = scriptContextBuilder_ == null
            ? scriptContext_
            : scriptContextBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00008000) != 0)) {
        result.wormhole_ = wormhole_;
      }
      if (((from_bitField0_ & 0x00010000) != 0)) {
        result.hash_ = hash_;
      }
      // OR keeps any bit the message already had; a freshly constructed message starts with none.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Same-type sources take the typed path below; any other Message goes through the
      // superclass's reflective, descriptor-driven merge.
      if (other instanceof StorescpRegRequest) {
        return mergeFrom((StorescpRegRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Applies proto3 merge rules: each non-default value in other overwrites this builder's, and
     * defaults in other leave this builder untouched.
     */
    public Builder mergeFrom(StorescpRegRequest other) {
      // Merging the default instance changes nothing, so it returns at once without calling
      // onChanged.
      if (other == StorescpRegRequest.getDefaultInstance()) return this;
      // A source string replaces this builder's only when non-empty, so an empty string in other
      // never clears a value set here. The raw field is copied, keeping whichever String or
      // ByteString form other holds.
      if (!other.getStudy().isEmpty()) {
        study_ = other.study_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getFile().isEmpty()) {
        file_ = other.file_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      // Enums and booleans also merge only when non-default; going through the setters sets the
      // presence bit and calls onChanged.
      if (other.regMode_ != 0) {
        setRegModeValue(other.getRegModeValue());
      }
      if (!other.getTempFile().isEmpty()) {
        tempFile_ = other.tempFile_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (!other.getMount().isEmpty()) {
        mount_ = other.mount_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (other.runMode_ != 0) {
        setRunModeValue(other.getRunModeValue());
      }
      if (other.getDoubleCheck() != false) {
        setDoubleCheck(other.getDoubleCheck());
      }
      if (other.getFromObsolete() != false) {
        setFromObsolete(other.getFromObsolete());
      }
      if (other.getPixels() != false) {
        setPixels(other.getPixels());
      }
      if (other.getEditData() != false) {
        setEditData(other.getEditData());
      }
      if (!other.getStudyDate().isEmpty()) {
        studyDate_ = other.studyDate_;
        bitField0_ |= 0x00000400;
        onChanged();
      }
      if (!other.getSenderDevice().isEmpty()) {
        senderDevice_ = other.senderDevice_;
        bitField0_ |= 0x00000800;
        onChanged();
      }
      if (!other.getSenderIP().isEmpty()) {
        senderIP_ = other.senderIP_;
        bitField0_ |= 0x00001000;
        onChanged();
      }
      if (!other.getSenderAE().isEmpty()) {
        senderAE_ = other.senderAE_;
        bitField0_ |= 0x00002000;
        onChanged();
      }
      // The nested message merges field by field, through mergeScriptContext, instead of being
      // replaced.
      if (other.hasScriptContext()) {
        mergeScriptContext(other.getScriptContext());
      }
      if (other.getWormhole() != false) {
        setWormhole(other.getWormhole());
      }
      if (!other.getHash().isEmpty()) {
        hash_ = other.hash_;
        bitField0_ |= 0x00010000;
        onChanged();
      }
      // Unknown fields from other are merged into this builder's unknown fields.
      this.mergeUnknownFields(other.getUnknownFields());
      // onChanged runs here even when no field was copied.
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always buildable.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front rather than failing later inside nested message
      // parsing.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs field number and wire type as (number << 3) | type; readTag returns 0
          // at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 10 = (1 << 3) | 2, field 1 as a length-delimited string; readStringRequireUtf8
            // throws InvalidProtocolBufferException on bytes that are not valid UTF-8. A field
            // that appears twice keeps its last value.
            case 10: {
              study_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            // 18 = (2 << 3) | 2, the file string.
            case 18: {
              file_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // 24 = (3 << 3) | 0, field 3 as a varint; the number is stored even when ICRegMode
            // does not define it.
            case 24: {
              regMode_ = input.readEnum();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 34: {
              tempFile_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              mount_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            // 48 = (6 << 3) | 0, the runMode varint, kept as a raw number like regMode.
            case 48: {
              runMode_ = input.readEnum();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            // 56 = (7 << 3) | 0, the first boolean field; any nonzero varint reads as true.
            case 56: {
              doubleCheck_ = input.readBool();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            case 64: {
              fromObsolete_ = input.readBool();
              bitField0_ |= 0x00000080;
              break;
            } // case 64
            case 72: {
              pixels_ = input.readBool();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 80: {
              editData_ = input.readBool();
              bitField0_ |= 0x00000200;
              break;
            } // case 80
            case 90: {
              studyDate_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000400;
              break;
            } // case 90
            case 98: {
              senderDevice_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000800;
              break;
            } // case 98
            case 106: {
              senderIP_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00001000;
              break;
            } // case 106
            case 114: {
              senderAE_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00002000;
              break;
            } // case 114
            // 122 = (15 << 3) | 2. The nested message is merged into the sub-builder, created on
            // demand, so repeated occurrences of field 15 combine rather than replace.
            case 122: {
              input.readMessage(
                  getScriptContextFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00004000;
              break;
            } // case 122
            // 128 = (16 << 3) | 0; from field 16 up the tag varint takes two bytes, which readTag
            // decodes transparently.
            case 128: {
              wormhole_ = input.readBool();
              bitField0_ |= 0x00008000;
              break;
            } // case 128
            // 138 = (17 << 3) | 2, the hash string.
            case 138: {
              hash_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00010000;
              break;
            } // case 138
            // Unknown field numbers, and known numbers arriving with an unexpected wire type, are
            // stored as unknown fields; parseUnknownField returns false only for an end-group tag,
            // which ends this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException turns a wrapped stream failure back into its original IOException;
        // format errors still propagate as InvalidProtocolBufferException.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so fields already read stay in the builder and
        // its parent is notified; PARSER relies on those fields to attach a partial message.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One presence bit per field, bit 1 << (n - 1) for field n, seventeen in all; setters, merges
     * and parsing set them, clear methods drop them, and buildPartial0 reads them.
     */
    private int bitField0_;

    /**
     * Builder string fields use the same String-or-ByteString scheme as the message, but are not
     * volatile.
     */
    private Object study_ = "";
    /**
     * <code>string study = 1;</code>
     * @return The study.
     */
    public String getStudy() {
      Object ref = study_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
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
    public com.google.protobuf.ByteString
        getStudyBytes() {
      Object ref = study_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        study_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string study = 1;</code>
     * @param value The study to set.
     * @return This builder for chaining.
     */
    public Builder setStudy(
        String value) {
      // Null is rejected; an empty string is accepted and still sets the presence bit, though
      // writeTo later omits it.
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
      // Restores the default instance's value and clears the bit, so buildPartial0 leaves the
      // message's initializer value in place.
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
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected here by throwing, so this setter cannot store
      // them.
      checkByteStringIsUtf8(value);
      study_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object file_ = "";
    /**
     * <code>string file = 2;</code>
     * @return The file.
     */
    public String getFile() {
      Object ref = file_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        file_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string file = 2;</code>
     * @return The bytes for file.
     */
    public com.google.protobuf.ByteString
        getFileBytes() {
      Object ref = file_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        file_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string file = 2;</code>
     * @param value The file to set.
     * @return This builder for chaining.
     */
    public Builder setFile(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      file_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string file = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearFile() {
      file_ = getDefaultInstance().getFile();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string file = 2;</code>
     * @param value The bytes for file to set.
     * @return This builder for chaining.
     */
    public Builder setFileBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      file_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * Raw enum number for regMode; 0 until set or parsed.
     */
    private int regMode_ = 0;
    /**
     * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
     * @return The enum numeric value on the wire for regMode.
     */
    @Override public int getRegModeValue() {
      return regMode_;
    }
    /**
     * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
     * @param value The enum numeric value on the wire for regMode to set.
     * @return This builder for chaining.
     */
    public Builder setRegModeValue(int value) {
      // Accepts any int, including numbers ICRegMode does not define; such a value is serialized
      // as given and reads back as UNRECOGNIZED from getRegMode.
      regMode_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
     * @return The regMode.
     */
    @Override
    public ICRegMode getRegMode() {
      ICRegMode result = ICRegMode.forNumber(regMode_);
      return result == null ? ICRegMode.UNRECOGNIZED : result;
    }
    /**
     * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
     * @param value The regMode to set.
     * @return This builder for chaining.
     */
    public Builder setRegMode(ICRegMode value) {
      // Null is rejected, and the constant's number is stored, so setRegMode and setRegModeValue
      // leave identical state for defined constants.
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000004;
      regMode_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.erad.intracom.rpc.ICRegMode regMode = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearRegMode() {
      bitField0_ = (bitField0_ & ~0x00000004);
      regMode_ = 0;
      onChanged();
      return this;
    }

    private Object tempFile_ = "";
    /**
     * <code>string tempFile = 4;</code>
     * @return The tempFile.
     */
    public String getTempFile() {
      Object ref = tempFile_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        tempFile_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string tempFile = 4;</code>
     * @return The bytes for tempFile.
     */
    public com.google.protobuf.ByteString
        getTempFileBytes() {
      Object ref = tempFile_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        tempFile_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string tempFile = 4;</code>
     * @param value The tempFile to set.
     * @return This builder for chaining.
     */
    public Builder setTempFile(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      tempFile_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>string tempFile = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearTempFile() {
      tempFile_ = getDefaultInstance().getTempFile();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <code>string tempFile = 4;</code>
     * @param value The bytes for tempFile to set.
     * @return This builder for chaining.
     */
    public Builder setTempFileBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      tempFile_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private Object mount_ = "";
    /**
     * <code>string mount = 5;</code>
     * @return The mount.
     */
    public String getMount() {
      Object ref = mount_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        mount_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string mount = 5;</code>
     * @return The bytes for mount.
     */
    public com.google.protobuf.ByteString
        getMountBytes() {
      Object ref = mount_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        mount_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string mount = 5;</code>
     * @param value The mount to set.
     * @return This builder for chaining.
     */
    public Builder setMount(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      mount_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string mount = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearMount() {
      mount_ = getDefaultInstance().getMount();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string mount = 5;</code>
     * @param value The bytes for mount to set.
     * @return This builder for chaining.
     */
    public Builder setMountBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      mount_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private int runMode_ = 0;
    /**
     * <pre>
     * ICRunMode
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
     * @return The enum numeric value on the wire for runMode.
     */
    @Override public int getRunModeValue() {
      return runMode_;
    }
    /**
     * <pre>
     * ICRunMode
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
     * @param value The enum numeric value on the wire for runMode to set.
     * @return This builder for chaining.
     */
    public Builder setRunModeValue(int value) {
      // As with setRegModeValue, an undefined number is kept, and getRunMode then reports
      // UNRECOGNIZED.
      runMode_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * ICRunMode
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
     * @return The runMode.
     */
    @Override
    public ICRunMode getRunMode() {
      ICRunMode result = ICRunMode.forNumber(runMode_);
      return result == null ? ICRunMode.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * ICRunMode
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
     * @param value The runMode to set.
     * @return This builder for chaining.
     */
    public Builder setRunMode(ICRunMode value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000020;
      runMode_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * ICRunMode
     * </pre>
     *
     * <code>.erad.intracom.rpc.ICRunMode runMode = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearRunMode() {
      bitField0_ = (bitField0_ & ~0x00000020);
      runMode_ = 0;
      onChanged();
      return this;
    }

    /**
     * No initializer is needed: Java's default false matches the proto3 default.
     */
    private boolean doubleCheck_ ;
    /**
     * <code>bool doubleCheck = 7;</code>
     * @return The doubleCheck.
     */
    @Override
    public boolean getDoubleCheck() {
      return doubleCheck_;
    }
    /**
     * <code>bool doubleCheck = 7;</code>
     * @param value The doubleCheck to set.
     * @return This builder for chaining.
     */
    public Builder setDoubleCheck(boolean value) {

      // The bit is set even for false, so buildPartial0 copies false onto the message; the result
      // equals the default and writeTo still omits it.
      doubleCheck_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>bool doubleCheck = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearDoubleCheck() {
      // Dropping the bit makes buildPartial0 skip the field, leaving the message at its false
      // initializer.
      bitField0_ = (bitField0_ & ~0x00000040);
      doubleCheck_ = false;
      onChanged();
      return this;
    }

    private boolean fromObsolete_ ;
    /**
     * <code>bool fromObsolete = 8;</code>
     * @return The fromObsolete.
     */
    @Override
    public boolean getFromObsolete() {
      return fromObsolete_;
    }
    /**
     * <code>bool fromObsolete = 8;</code>
     * @param value The fromObsolete to set.
     * @return This builder for chaining.
     */
    public Builder setFromObsolete(boolean value) {

      fromObsolete_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>bool fromObsolete = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearFromObsolete() {
      bitField0_ = (bitField0_ & ~0x00000080);
      fromObsolete_ = false;
      onChanged();
      return this;
    }

    private boolean pixels_ ;
    /**
     * <code>bool pixels = 9;</code>
     * @return The pixels.
     */
    @Override
    public boolean getPixels() {
      return pixels_;
    }
    /**
     * <code>bool pixels = 9;</code>
     * @param value The pixels to set.
     * @return This builder for chaining.
     */
    public Builder setPixels(boolean value) {

      pixels_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>bool pixels = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearPixels() {
      bitField0_ = (bitField0_ & ~0x00000100);
      pixels_ = false;
      onChanged();
      return this;
    }

    private boolean editData_ ;
    /**
     * <code>bool editData = 10;</code>
     * @return The editData.
     */
    @Override
    public boolean getEditData() {
      return editData_;
    }
    /**
     * <code>bool editData = 10;</code>
     * @param value The editData to set.
     * @return This builder for chaining.
     */
    public Builder setEditData(boolean value) {

      editData_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * <code>bool editData = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearEditData() {
      bitField0_ = (bitField0_ & ~0x00000200);
      editData_ = false;
      onChanged();
      return this;
    }

    private Object studyDate_ = "";
    /**
     * <code>string studyDate = 11;</code>
     * @return The studyDate.
     */
    public String getStudyDate() {
      Object ref = studyDate_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        studyDate_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string studyDate = 11;</code>
     * @return The bytes for studyDate.
     */
    public com.google.protobuf.ByteString
        getStudyDateBytes() {
      Object ref = studyDate_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        studyDate_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string studyDate = 11;</code>
     * @param value The studyDate to set.
     * @return This builder for chaining.
     */
    public Builder setStudyDate(
        String value) {
      // No format check is made on the value; any non-null string, including an empty one, is
      // stored.
      if (value == null) { throw new NullPointerException(); }
      studyDate_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>string studyDate = 11;</code>
     * @return This builder for chaining.
     */
    public Builder clearStudyDate() {
      studyDate_ = getDefaultInstance().getStudyDate();
      bitField0_ = (bitField0_ & ~0x00000400);
      onChanged();
      return this;
    }
    /**
     * <code>string studyDate = 11;</code>
     * @param value The bytes for studyDate to set.
     * @return This builder for chaining.
     */
    public Builder setStudyDateBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      studyDate_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }

    private Object senderDevice_ = "";
    /**
     * <code>string senderDevice = 12;</code>
     * @return The senderDevice.
     */
    public String getSenderDevice() {
      Object ref = senderDevice_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        senderDevice_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string senderDevice = 12;</code>
     * @return The bytes for senderDevice.
     */
    public com.google.protobuf.ByteString
        getSenderDeviceBytes() {
      Object ref = senderDevice_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        senderDevice_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string senderDevice = 12;</code>
     * @param value The senderDevice to set.
     * @return This builder for chaining.
     */
    public Builder setSenderDevice(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      senderDevice_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>string senderDevice = 12;</code>
     * @return This builder for chaining.
     */
    public Builder clearSenderDevice() {
      senderDevice_ = getDefaultInstance().getSenderDevice();
      bitField0_ = (bitField0_ & ~0x00000800);
      onChanged();
      return this;
    }
    /**
     * <code>string senderDevice = 12;</code>
     * @param value The bytes for senderDevice to set.
     * @return This builder for chaining.
     */
    public Builder setSenderDeviceBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      senderDevice_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }

    private Object senderIP_ = "";
    /**
     * <code>string senderIP = 13;</code>
     * @return The senderIP.
     */
    public String getSenderIP() {
      Object ref = senderIP_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        senderIP_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string senderIP = 13;</code>
     * @return The bytes for senderIP.
     */
    public com.google.protobuf.ByteString
        getSenderIPBytes() {
      Object ref = senderIP_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        senderIP_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string senderIP = 13;</code>
     * @param value The senderIP to set.
     * @return This builder for chaining.
     */
    public Builder setSenderIP(
        String value) {
      // The value is stored as given, with no address parsing or validation.
      if (value == null) { throw new NullPointerException(); }
      senderIP_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }
    /**
     * <code>string senderIP = 13;</code>
     * @return This builder for chaining.
     */
    public Builder clearSenderIP() {
      senderIP_ = getDefaultInstance().getSenderIP();
      bitField0_ = (bitField0_ & ~0x00001000);
      onChanged();
      return this;
    }
    /**
     * <code>string senderIP = 13;</code>
     * @param value The bytes for senderIP to set.
     * @return This builder for chaining.
     */
    public Builder setSenderIPBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      senderIP_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }

    private Object senderAE_ = "";
    /**
     * <code>string senderAE = 14;</code>
     * @return The senderAE.
     */
    public String getSenderAE() {
      Object ref = senderAE_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        senderAE_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string senderAE = 14;</code>
     * @return The bytes for senderAE.
     */
    public com.google.protobuf.ByteString
        getSenderAEBytes() {
      Object ref = senderAE_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        senderAE_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string senderAE = 14;</code>
     * @param value The senderAE to set.
     * @return This builder for chaining.
     */
    public Builder setSenderAE(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      senderAE_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }
    /**
     * <code>string senderAE = 14;</code>
     * @return This builder for chaining.
     */
    public Builder clearSenderAE() {
      senderAE_ = getDefaultInstance().getSenderAE();
      bitField0_ = (bitField0_ & ~0x00002000);
      onChanged();
      return this;
    }
    /**
     * <code>string senderAE = 14;</code>
     * @param value The bytes for senderAE to set.
     * @return This builder for chaining.
     */
    public Builder setSenderAEBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      senderAE_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }

    /**
     * Until a sub-builder exists this holds the value directly; getScriptContextFieldBuilder moves
     * it into scriptContextBuilder_ and sets this to null, so at any time at most one of the two
     * holds the current value.
     */
    private ScriptContext scriptContext_;
    /**
     * Created lazily; once present it owns the nested value and forwards its changes to this
     * builder as parent.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder> scriptContextBuilder_;
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     * @return Whether the scriptContext field is set.
     */
    public boolean hasScriptContext() {
      // Presence uses builder bit 0x4000, the slot for field 15.
      return ((bitField0_ & 0x00004000) != 0);
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     * @return The scriptContext.
     */
    public ScriptContext getScriptContext() {
      // Reads from whichever holder currently owns the value, falling back to the default instance
      // so the result is never null.
      if (scriptContextBuilder_ == null) {
        return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
      } else {
        return scriptContextBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public Builder setScriptContext(ScriptContext value) {
      // With no sub-builder the message is stored directly; otherwise it replaces the
      // sub-builder's contents. Either way the presence bit is set.
      if (scriptContextBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        scriptContext_ = value;
      } else {
        scriptContextBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public Builder setScriptContext(
        ScriptContext.Builder builderForValue) {
      // The given builder is built at once, so later changes to builderForValue do not reach this
      // field.
      if (scriptContextBuilder_ == null) {
        scriptContext_ = builderForValue.build();
      } else {
        scriptContextBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public Builder mergeScriptContext(ScriptContext value) {
      // Merges field by field only when a real, non-default value is already stored; otherwise the
      // incoming message simply fills the empty slot. For example, merging into an unset field
      // stores value itself, while merging into a set field combines both.
      if (scriptContextBuilder_ == null) {
        if (((bitField0_ & 0x00004000) != 0) &&
          scriptContext_ != null &&
          scriptContext_ != ScriptContext.getDefaultInstance()) {
          getScriptContextBuilder().mergeFrom(value);
        } else {
          scriptContext_ = value;
        }
      } else {
        scriptContextBuilder_.mergeFrom(value);
      }
      // The presence bit is set here when scriptContext_ holds a message after the branches above.
      if (scriptContext_ != null) {
        bitField0_ |= 0x00004000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public Builder clearScriptContext() {
      // Clears presence and drops both holders; disposing the sub-builder detaches it from this
      // builder.
      bitField0_ = (bitField0_ & ~0x00004000);
      scriptContext_ = null;
      if (scriptContextBuilder_ != null) {
        scriptContextBuilder_.dispose();
        scriptContextBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public ScriptContext.Builder getScriptContextBuilder() {
      // Asking for the mutable builder marks the field present at once, even if nothing is set on
      // it, so the built message then reports hasScriptContext as true with an empty value.
      bitField0_ |= 0x00004000;
      onChanged();
      return getScriptContextFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    public ScriptContextOrBuilder getScriptContextOrBuilder() {
      // Returns the live sub-builder view when one exists, otherwise the stored or default
      // message, without creating a sub-builder.
      if (scriptContextBuilder_ != null) {
        return scriptContextBuilder_.getMessageOrBuilder();
      } else {
        return scriptContext_ == null ?
            ScriptContext.getDefaultInstance() : scriptContext_;
      }
    }
    /**
     * <code>optional .erad.intracom.rpc.ScriptContext scriptContext = 15;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder>
        getScriptContextFieldBuilder() {
      // Seeds the sub-builder with the current value (the default instance when unset), links it
      // to this builder for change notification and passes this builder's clean state.
      if (scriptContextBuilder_ == null) {
        scriptContextBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder>(
                getScriptContext(),
                getParentForChildren(),
                isClean());
        // From here on the sub-builder is the only holder of the value.
        scriptContext_ = null;
      }
      return scriptContextBuilder_;
    }

    private boolean wormhole_ ;
    /**
     * <code>bool wormhole = 16;</code>
     * @return The wormhole.
     */
    @Override
    public boolean getWormhole() {
      return wormhole_;
    }
    /**
     * <code>bool wormhole = 16;</code>
     * @param value The wormhole to set.
     * @return This builder for chaining.
     */
    public Builder setWormhole(boolean value) {

      // Field 16, encoded with a two-byte tag; otherwise it behaves like the other booleans, with
      // bit 0x8000 marking it set.
      wormhole_ = value;
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }
    /**
     * <code>bool wormhole = 16;</code>
     * @return This builder for chaining.
     */
    public Builder clearWormhole() {
      bitField0_ = (bitField0_ & ~0x00008000);
      wormhole_ = false;
      onChanged();
      return this;
    }

    private Object hash_ = "";
    /**
     * <code>string hash = 17;</code>
     * @return The hash.
     */
    public String getHash() {
      Object ref = hash_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        hash_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string hash = 17;</code>
     * @return The bytes for hash.
     */
    public com.google.protobuf.ByteString
        getHashBytes() {
      Object ref = hash_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        hash_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string hash = 17;</code>
     * @param value The hash to set.
     * @return This builder for chaining.
     */
    public Builder setHash(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      // Stored without any format check; an empty value is accepted and later left off the wire.
      hash_ = value;
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }
    /**
     * <code>string hash = 17;</code>
     * @return This builder for chaining.
     */
    public Builder clearHash() {
      hash_ = getDefaultInstance().getHash();
      bitField0_ = (bitField0_ & ~0x00010000);
      onChanged();
      return this;
    }
    /**
     * <code>string hash = 17;</code>
     * @param value The bytes for hash to set.
     * @return This builder for chaining.
     */
    public Builder setHashBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      hash_ = value;
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:erad.intracom.rpc.StorescpRegRequest)
  }

  // @@protoc_insertion_point(class_scope:erad.intracom.rpc.StorescpRegRequest)
  private static final StorescpRegRequest DEFAULT_INSTANCE;
  static {
    // The shared all-defaults instance, created once at class load; newBuilder, toBuilder and
    // mergeFrom start from it or compare against it.
    DEFAULT_INSTANCE = new StorescpRegRequest();
  }

  public static StorescpRegRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * One stateless parser shared by every parse method and by getParserForType.
   */
  private static final com.google.protobuf.Parser<StorescpRegRequest>
      PARSER = new com.google.protobuf.AbstractParser<StorescpRegRequest>() {
    @Override
    public StorescpRegRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses into a fresh Builder; on any failure the thrown exception carries buildPartial's
      // snapshot of the fields read so far, through setUnfinishedMessage.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Uninitialized-message errors are converted so that callers see
        // InvalidProtocolBufferException here too.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped so the declared exception type holds.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial, not build, so no initialization check runs here; AbstractParser's public
      // parse methods apply that check after this returns.
      return builder.buildPartial();
    }
  };

  /**
   * Exposes the same PARSER instance for callers that parse by way of a Parser object.
   */
  public static com.google.protobuf.Parser<StorescpRegRequest> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<StorescpRegRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public StorescpRegRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
