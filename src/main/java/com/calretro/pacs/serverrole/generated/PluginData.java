/*
 * Holds one plugin record of eleven fields (seven strings, an int and three booleans) as a
 * read-only protobuf message, with a nested mutable Builder that assembles it. Data arrives either
 * through Builder setters or through the static parseFrom methods. Each parseFrom goes through
 * PARSER into Builder.mergeFrom(CodedInputStream) and then buildPartial. Data leaves through
 * writeTo, whose byte count getSerializedSize computes ahead of time. The Builder records touched
 * fields in bitField0_, and buildPartial copies only those, leaving the rest at empty, zero or
 * false. Strings are held as a String or a ByteString and converted lazily on first access in the
 * other form.
 */
package com.calretro.pacs.serverrole.generated;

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
import java.nio.ByteBuffer;

/**
 * Every field defaults to empty, 0 or false, and writeTo omits a field holding its default, so
 * after a round trip an unset field and one set to its default cannot be told apart.
 */
public final class PluginData extends com.google.protobuf.GeneratedMessage
        implements PluginDataOrBuilder{
   /**
    * Used only by buildPartial; the declared fields keep their initializer defaults until
    * buildPartial0 copies in the ones the builder flagged.
    */
   private PluginData(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
   }

   /**
    * Used once, for DEFAULT_INSTANCE; every string field starts as an empty String rather than
    * null, which the getters' casts depend on.
    */
   private PluginData() {
      this.name_ = "";
      this.shortName_ = "";
      this.version_ = "";
      this.vendor_ = "";
      this.ipaddress_ = "";
      this.installer_ = "";
      this.pluginFile_ = "";
   }

   /**
    * The descriptor lives in the shared HyperDirectorRPC holder, and this class and its Builder
    * both read the same entry.
    */
   public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
      return HyperDirectorRPC.internal_static_rpc_PluginData_descriptor;
   }

   /**
    * ensureFieldAccessorsInitialized binds the reflective accessor table to this class and its
    * Builder before the table is returned.
    */
   protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return HyperDirectorRPC.internal_static_rpc_PluginData_fieldAccessorTable.ensureFieldAccessorsInitialized(PluginData.class, PluginData.Builder.class);
   }

   private static final long serialVersionUID = 0L;
   /**
    * Field numbers must agree with the tags in Builder.mergeFrom: a wire tag is (number << 3) |
    * wire type, so name, number 1 with length-delimited type 2, is read as tag 10.
    */
   public static final int NAME_FIELD_NUMBER = 1;
   /**
    * Holds either a String or the ByteString it was parsed from; volatile so a conversion cached
    * by one thread's getter is visible to other threads.
    */
   private volatile Object name_ = "";
   /**
    * On first call after parsing, the field still holds a ByteString; it is decoded as UTF-8 and
    * replaced by the String, so later calls skip decoding. Example: bytes 0x61 0x62 become "ab",
    * and name_ then holds "ab".
    */
   public String getName() {
      Object ref = this.name_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.name_ = s;
         return s;
      }
   }

   /**
    * Inverse of getName: a String is encoded to UTF-8 once and the ByteString is cached back into
    * name_, so repeated calls return the same bytes object.
    */
   public com.google.protobuf.ByteString getNameBytes() {
      Object ref = this.name_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.name_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Field 2, tag 18 (2 << 3 | 2).
    */
   public static final int SHORTNAME_FIELD_NUMBER = 2;
   /**
    * Same String or ByteString caching as name_.
    */
   private volatile Object shortName_ = "";
   /**
    * Lazily decodes and caches, as getName does.
    */
   public String getShortName() {
      Object ref = this.shortName_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.shortName_ = s;
         return s;
      }
   }

   /**
    * Lazily encodes and caches, as getNameBytes does.
    */
   public com.google.protobuf.ByteString getShortNameBytes() {
      Object ref = this.shortName_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.shortName_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Field 3, tag 26 (3 << 3 | 2).
    */
   public static final int VERSION_FIELD_NUMBER = 3;
   private volatile Object version_ = "";
   public String getVersion() {
      Object ref = this.version_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.version_ = s;
         return s;
      }
   }

   public com.google.protobuf.ByteString getVersionBytes() {
      Object ref = this.version_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.version_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Field 4, tag 34 (4 << 3 | 2).
    */
   public static final int VENDOR_FIELD_NUMBER = 4;
   private volatile Object vendor_ = "";
   public String getVendor() {
      Object ref = this.vendor_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.vendor_ = s;
         return s;
      }
   }

   public com.google.protobuf.ByteString getVendorBytes() {
      Object ref = this.vendor_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.vendor_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * A varint field: tag 40 (5 << 3 | 0).
    */
   public static final int MAXUSER_FIELD_NUMBER = 5;
   /**
    * Primitive, so no lazy conversion; 0 is both the default and the value writeTo skips.
    */
   private int maxUser_ = 0;
   public int getMaxUser() {
      return this.maxUser_;
   }

   /**
    * Field 6, tag 50 (6 << 3 | 2).
    */
   public static final int IPADDRESS_FIELD_NUMBER = 6;
   private volatile Object ipaddress_ = "";
   public String getIpaddress() {
      Object ref = this.ipaddress_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.ipaddress_ = s;
         return s;
      }
   }

   public com.google.protobuf.ByteString getIpaddressBytes() {
      Object ref = this.ipaddress_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.ipaddress_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Field 7, tag 58 (7 << 3 | 2).
    */
   public static final int INSTALLER_FIELD_NUMBER = 7;
   private volatile Object installer_ = "";
   public String getInstaller() {
      Object ref = this.installer_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.installer_ = s;
         return s;
      }
   }

   public com.google.protobuf.ByteString getInstallerBytes() {
      Object ref = this.installer_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.installer_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Field 8, tag 66 (8 << 3 | 2).
    */
   public static final int PLUGINFILE_FIELD_NUMBER = 8;
   private volatile Object pluginFile_ = "";
   public String getPluginFile() {
      Object ref = this.pluginFile_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString)ref;
         String s = bs.toStringUtf8();
         this.pluginFile_ = s;
         return s;
      }
   }

   public com.google.protobuf.ByteString getPluginFileBytes() {
      Object ref = this.pluginFile_;
      if(ref instanceof String) {
         com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String)ref);
         this.pluginFile_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString)ref;
      }
   }

   /**
    * Booleans are varints: tag 72 (9 << 3 | 0); field 10 uses 80 and field 11 uses 88.
    */
   public static final int ISFREE_FIELD_NUMBER = 9;
   private boolean isFree_ = false;
   public boolean getIsFree() {
      return this.isFree_;
   }

   public static final int ISLICENSEONLY_FIELD_NUMBER = 10;
   private boolean isLicenseOnly_ = false;
   public boolean getIsLicenseOnly() {
      return this.isLicenseOnly_;
   }

   public static final int ISENABLED_FIELD_NUMBER = 11;
   private boolean isEnabled_ = false;
   public boolean getIsEnabled() {
      return this.isEnabled_;
   }

   /**
    * -1 means not yet checked, 1 complete, 0 incomplete; the code here only ever stores 1.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * The message has no required fields, so the first call stores 1 and returns true; because
    * nothing in this class stores 0, the result is always true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if(isInitialized == 1) {
         return true;
      } else if(isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Fields are written in ascending number order, each skipped when at its default, followed by
    * unknown fields kept from parsing. getSerializedSize tests the same conditions, so the two
    * must change together or a length written from one will not match the bytes written by the
    * other.
    */
   public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
      // isStringEmpty accepts either stored form, String or ByteString, so no conversion is forced
      // just to test emptiness.
      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.name_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 1, this.name_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.shortName_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 2, this.shortName_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.version_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 3, this.version_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.vendor_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 4, this.vendor_);
      }

      // Any nonzero value is written, negatives included; a negative int32 takes a ten-byte varint
      // on the wire.
      if(this.maxUser_ != 0) {
         output.writeInt32(5, this.maxUser_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.ipaddress_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 6, this.ipaddress_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.installer_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 7, this.installer_);
      }

      if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.pluginFile_)) {
         com.google.protobuf.GeneratedMessage.writeString(output, 8, this.pluginFile_);
      }

      // Only true is written since false is the default; a message with isFree false contributes
      // no bytes for field 9.
      if(this.isFree_) {
         output.writeBool(9, this.isFree_);
      }

      if(this.isLicenseOnly_) {
         output.writeBool(10, this.isLicenseOnly_);
      }

      if(this.isEnabled_) {
         output.writeBool(11, this.isEnabled_);
      }

      // Unknown fields come last, so tags this class does not know survive a parse followed by a
      // write.
      this.getUnknownFields().writeTo(output);
   }

   /**
    * memoizedSize of -1 means not yet computed; after the first call the sum is cached. That is
    * sound because a built message's fields never change, and the lazy string caching changes only
    * the stored form, not the encoded length.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if(size != -1) {
         return size;
      } else {
         size = 0;
         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.name_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(1, this.name_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.shortName_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(2, this.shortName_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.version_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(3, this.version_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.vendor_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(4, this.vendor_);
         }

         if(this.maxUser_ != 0) {
            // computeInt32Size counts the tag and the varint value: maxUser 5 costs 1 tag byte
            // plus 1 value byte, so 2 bytes.
            size += CodedOutputStream.computeInt32Size(5, this.maxUser_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.ipaddress_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(6, this.ipaddress_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.installer_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(7, this.installer_);
         }

         if(!com.google.protobuf.GeneratedMessage.isStringEmpty(this.pluginFile_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(8, this.pluginFile_);
         }

         if(this.isFree_) {
            // Tags 72, 80 and 88 each fit in one byte, so each true flag adds 2 bytes: one for the
            // tag and one for the value.
            size += CodedOutputStream.computeBoolSize(9, this.isFree_);
         }

         if(this.isLicenseOnly_) {
            size += CodedOutputStream.computeBoolSize(10, this.isLicenseOnly_);
         }

         if(this.isEnabled_) {
            size += CodedOutputStream.computeBoolSize(11, this.isEnabled_);
         }

         // Unknown fields are counted too, matching the final write in writeTo.
         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Comparison goes through the getters, so one object holding a ByteString and the other a
    * String with the same text still match. Checks run in field order and stop at the first
    * difference; unknown fields must match as well. Any object that is not a PluginData is handed
    * to super.equals.
    */
   public boolean equals(Object obj) {
      if(obj == this) {
         return true;
      } else if(!(obj instanceof PluginData)) {
         return super.equals(obj);
      } else {
         PluginData other = (PluginData)obj;
         if(!this.getName().equals(other.getName())) {
            return false;
         } else if(!this.getShortName().equals(other.getShortName())) {
            return false;
         } else if(!this.getVersion().equals(other.getVersion())) {
            return false;
         } else if(!this.getVendor().equals(other.getVendor())) {
            return false;
         } else if(this.getMaxUser() != other.getMaxUser()) {
            return false;
         } else if(!this.getIpaddress().equals(other.getIpaddress())) {
            return false;
         } else if(!this.getInstaller().equals(other.getInstaller())) {
            return false;
         } else if(!this.getPluginFile().equals(other.getPluginFile())) {
            return false;
         } else if(this.getIsFree() != other.getIsFree()) {
            return false;
         } else if(this.getIsLicenseOnly() != other.getIsLicenseOnly()) {
            return false;
         } else if(this.getIsEnabled() != other.getIsEnabled()) {
            return false;
         } else if(!this.getUnknownFields().equals(other.getUnknownFields())) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * A memoizedHashCode of 0 means not computed. The hash starts from the descriptor, then folds
    * in each field as 37 times the running value plus its number, then 53 times that plus the
    * value's hash, and finishes with the unknown fields. It covers the same fields as equals, so
    * equal messages hash equally. A hash that happens to be 0 is recomputed on every call.
    */
   public int hashCode() {
      if(this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getName().hashCode();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getShortName().hashCode();
         hash = 37 * hash + 3;
         hash = 53 * hash + this.getVersion().hashCode();
         hash = 37 * hash + 4;
         hash = 53 * hash + this.getVendor().hashCode();
         hash = 37 * hash + 5;
         // The int is used directly as its own hash contribution.
         hash = 53 * hash + this.getMaxUser();
         hash = 37 * hash + 6;
         hash = 53 * hash + this.getIpaddress().hashCode();
         hash = 37 * hash + 7;
         hash = 53 * hash + this.getInstaller().hashCode();
         hash = 37 * hash + 8;
         hash = 53 * hash + this.getPluginFile().hashCode();
         hash = 37 * hash + 9;
         // Internal.hashBoolean maps each boolean to a fixed int so flags mix like other values.
         hash = 53 * hash + Internal.hashBoolean(this.getIsFree());
         hash = 37 * hash + 10;
         hash = 53 * hash + Internal.hashBoolean(this.getIsLicenseOnly());
         hash = 37 * hash + 11;
         hash = 53 * hash + Internal.hashBoolean(this.getIsEnabled());
         hash = 29 * hash + this.getUnknownFields().hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Each parseFrom overload delegates to PARSER; the byte-based ones report malformed input as
    * InvalidProtocolBufferException.
    */
   public static PluginData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data);
   }
   public static PluginData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data, extensionRegistry);
   }
   public static PluginData parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data);
   }
   public static PluginData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data, extensionRegistry);
   }
   public static PluginData parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data);
   }
   public static PluginData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (PluginData)PARSER.parseFrom(data, extensionRegistry);
   }
   /**
    * Stream variants go through parseWithIOException, so read failures surface as IOException.
    */
   public static PluginData parseFrom(InputStream input) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input);
   }
   public static PluginData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }
   /**
    * The delimited form reads a varint length first and then exactly that many bytes, so several
    * messages can be read one after another from one stream.
    */
   public static PluginData parseDelimitedFrom(InputStream input) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
   }
   public static PluginData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }
   public static PluginData parseFrom(CodedInputStream input) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input);
   }
   public static PluginData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (PluginData)com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }
   /**
    * Same as newBuilder(); the instance it is called on plays no part.
    */
   public PluginData.Builder newBuilderForType() {
      return newBuilder();
   }
   /**
    * DEFAULT_INSTANCE.toBuilder() takes the no-merge path and yields an empty Builder.
    */
   public static PluginData.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }
   /**
    * The prototype's non-default fields and unknown fields are merged into a fresh Builder,
    * following mergeFrom(PluginData).
    */
   public static PluginData.Builder newBuilder(PluginData prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }
   /**
    * The default instance skips the merge because it carries nothing to copy; any other message
    * has its non-default and unknown fields merged into a fresh Builder.
    */
   public PluginData.Builder toBuilder() {
      return this == DEFAULT_INSTANCE?new PluginData.Builder():(new PluginData.Builder()).mergeFrom(this);
   }
   /**
    * This Builder is tied to a parent builder, which its onChanged calls notify when it is nested
    * in another message's builder.
    */
   protected PluginData.Builder newBuilderForType(com.google.protobuf.AbstractMessage.BuilderParent parent) {
      PluginData.Builder builder = new PluginData.Builder(parent);
      return builder;
   }


   static {
      // At class load, checks that the protobuf runtime on the classpath accepts this message
      // code; a mismatch fails class initialization.
      RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "", PluginData.class.getName());
   }

   //region SingletonImplementation
   // SINGLETON IMPLEMENTATION
   private static final PluginData DEFAULT_INSTANCE;

   static {
      // Static initializers run in textual order, so the runtime check above has passed before
      // DEFAULT_INSTANCE and PARSER are created.
      DEFAULT_INSTANCE = new PluginData();
      // The parser fills a fresh Builder and returns buildPartial rather than build, so no
      // completeness check happens here. On any failure, the partly filled message is attached to
      // the exception via setUnfinishedMessage, so a caller can see what was read before the
      // error.
      PARSER = new AbstractParser<PluginData>() {
         @Override
         public PluginData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            PluginData.Builder builder = PluginData.newBuilder();
            try {
               builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
               // An incomplete-message error becomes InvalidProtocolBufferException, so callers
               // only catch one parse exception type.
               throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
               // Any other I/O failure is wrapped the same way and carries the partial message.
               throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
         }
      };
   }

   /**
    * The shared all-default instance; mergeFrom and toBuilder compare against it by identity.
    */
   public static PluginData getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Assigned in the static block above, so it is set before any parse method can run.
    */
   private static final Parser<PluginData> PARSER;

   public static Parser<PluginData> parser() {
      return PARSER;
   }

   public Parser<PluginData> getParserForType() {
      return PARSER;
   }

   @Override
   public PluginData getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }
   //endregion SingletonImplementation

   public static final class Builder extends GeneratedMessage.Builder<PluginData.Builder> implements PluginDataOrBuilder {
      /**
       * One bit per field, field n using bit n-1: name 1, shortName 2, version 4, vendor 8,
       * maxUser 16, ipaddress 32, installer 64, pluginFile 128, isFree 256, isLicenseOnly 512,
       * isEnabled 1024. Setters and parsing set bits; clear methods drop a bit with its
       * complement, for example -2 is ~1.
       */
      private int bitField0_;
      /**
       * String or ByteString, converted lazily like the message's field; here a plain field, not
       * volatile.
       */
      private Object name_ = "";
      private Object shortName_ = "";
      private Object version_ = "";
      private Object vendor_ = "";
      /**
       * No initializer; Java's default 0 matches the message default.
       */
      private int maxUser_ ;
      private Object ipaddress_ = "";
      private Object installer_ = "";

      private Object pluginFile_ = "";


      /**
       * These three start false by Java default, matching the message.
       */
      private boolean isFree_;
      private boolean isLicenseOnly_;
      private boolean isEnabled_;

      public static final Descriptors.Descriptor getDescriptor() {
         return HyperDirectorRPC.internal_static_rpc_PluginData_descriptor;
      }

      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
         return HyperDirectorRPC.internal_static_rpc_PluginData_fieldAccessorTable.ensureFieldAccessorsInitialized(PluginData.class, PluginData.Builder.class);
      }

      private Builder() {
      }

      private Builder(AbstractMessage.BuilderParent parent) {
         super(parent);
      }

      /**
       * super.clear resets the base builder's own state; then every bit and field returns to its
       * default, so a later buildPartial copies nothing.
       */
      public PluginData.Builder clear() {
         super.clear();
         this.bitField0_ = 0;
         this.name_ = "";
         this.shortName_ = "";
         this.version_ = "";
         this.vendor_ = "";
         this.maxUser_ = 0;
         this.ipaddress_ = "";
         this.installer_ = "";
         this.pluginFile_ = "";
         this.isFree_ = false;
         this.isLicenseOnly_ = false;
         this.isEnabled_ = false;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return HyperDirectorRPC.internal_static_rpc_PluginData_descriptor;
      }

      public PluginData getDefaultInstanceForType() {
         return PluginData.getDefaultInstance();
      }

      /**
       * Adds the isInitialized check to buildPartial; since that check returns true for this
       * message, build returns the same result buildPartial would.
       */
      public PluginData build() {
         PluginData result = this.buildPartial();
         if(!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * When no bit is set, buildPartial0 is skipped and the new message keeps all defaults.
       * onBuilt informs the base builder that a message was produced.
       */
      public PluginData buildPartial() {
         PluginData result = new PluginData(this);
         if(this.bitField0_ != 0) {
            this.buildPartial0(result);
         }

         this.onBuilt();
         return result;
      }

      /**
       * Copies only flagged fields, passing the stored String or ByteString as is. Example:
       * bitField0_ = 17 (1 | 16) copies name_ and maxUser_ and leaves the others at their
       * defaults.
       */
      private void buildPartial0(PluginData result) {
         int from_bitField0_ = this.bitField0_;
         if((from_bitField0_ & 1) != 0) {
            result.name_ = this.name_;
         }

         if((from_bitField0_ & 2) != 0) {
            result.shortName_ = this.shortName_;
         }

         if((from_bitField0_ & 4) != 0) {
            result.version_ = this.version_;
         }

         if((from_bitField0_ & 8) != 0) {
            result.vendor_ = this.vendor_;
         }

         if((from_bitField0_ & 16) != 0) {
            result.maxUser_ = this.maxUser_;
         }

         if((from_bitField0_ & 32) != 0) {
            result.ipaddress_ = this.ipaddress_;
         }

         if((from_bitField0_ & 64) != 0) {
            result.installer_ = this.installer_;
         }

         if((from_bitField0_ & 128) != 0) {
            result.pluginFile_ = this.pluginFile_;
         }

         if((from_bitField0_ & 256) != 0) {
            result.isFree_ = this.isFree_;
         }

         if((from_bitField0_ & 512) != 0) {
            result.isLicenseOnly_ = this.isLicenseOnly_;
         }

         if((from_bitField0_ & 1024) != 0) {
            result.isEnabled_ = this.isEnabled_;
         }

      }

      /**
       * Any other message type falls back to the base builder's field-by-field merge.
       */
      public PluginData.Builder mergeFrom(Message other) {
         if(other instanceof PluginData) {
            return this.mergeFrom((PluginData)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Only non-empty strings, a nonzero maxUser and true booleans overwrite; a default value in
       * other never clears what this builder holds. Example: this maxUser 10, other maxUser 0, and
       * the result stays 10. Merging the default instance returns at once.
       */
      public PluginData.Builder mergeFrom(PluginData other) {
         if(other == PluginData.getDefaultInstance()) {
            return this;
         } else {
            if(!other.getName().isEmpty()) {
               // The raw stored reference is copied, so an unconverted ByteString stays
               // unconverted; the getter call above only decides emptiness, though it does cache
               // the decoded String in other.
               this.name_ = other.name_;
               this.bitField0_ |= 1;
               this.onChanged();
            }

            if(!other.getShortName().isEmpty()) {
               this.shortName_ = other.shortName_;
               this.bitField0_ |= 2;
               this.onChanged();
            }

            if(!other.getVersion().isEmpty()) {
               this.version_ = other.version_;
               this.bitField0_ |= 4;
               this.onChanged();
            }

            if(!other.getVendor().isEmpty()) {
               this.vendor_ = other.vendor_;
               this.bitField0_ |= 8;
               this.onChanged();
            }

            // Goes through the setter, so bit 16 is set and onChanged fires.
            if(other.getMaxUser() != 0) {
               this.setMaxUser(other.getMaxUser());
            }

            if(!other.getIpaddress().isEmpty()) {
               this.ipaddress_ = other.ipaddress_;
               this.bitField0_ |= 32;
               this.onChanged();
            }

            if(!other.getInstaller().isEmpty()) {
               this.installer_ = other.installer_;
               this.bitField0_ |= 64;
               this.onChanged();
            }

            if(!other.getPluginFile().isEmpty()) {
               this.pluginFile_ = other.pluginFile_;
               this.bitField0_ |= 128;
               this.onChanged();
            }

            if(other.getIsFree()) {
               this.setIsFree(other.getIsFree());
            }

            if(other.getIsLicenseOnly()) {
               this.setIsLicenseOnly(other.getIsLicenseOnly());
            }

            if(other.getIsEnabled()) {
               this.setIsEnabled(other.getIsEnabled());
            }

            // Unknown fields from other are added to this builder's, then onChanged notifies any
            // parent.
            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
         }
      }

      /**
       * No field is required, so a builder is complete in every state.
       */
      public final boolean isInitialized() {
         return true;
      }

      /**
       * Reads tags until 0, which marks the end of input. Each known tag overwrites its field and
       * sets its bit, so a field repeated in the input keeps its last value. The call then falls
       * through to return this.
       */
      public PluginData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         // A null registry is rejected before any input is read.
         if(extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            try {
               boolean done = false;

               while(!done) {
                  int tag = input.readTag();
                  switch(tag) {
                  case 0:
                     done = true;
                     break;
                  case 10:
                     // readStringRequireUtf8 fails on bytes that are not valid UTF-8, so name_
                     // only ever receives decodable text.
                     this.name_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 1;
                     break;
                  case 18:
                     this.shortName_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 2;
                     break;
                  case 26:
                     this.version_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 4;
                     break;
                  case 34:
                     this.vendor_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 8;
                     break;
                  case 40:
                     // Reads a varint and keeps its low 32 bits.
                     this.maxUser_ = input.readInt32();
                     this.bitField0_ |= 16;
                     break;
                  case 50:
                     this.ipaddress_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 32;
                     break;
                  case 58:
                     this.installer_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 64;
                     break;
                  case 66:
                     this.pluginFile_ = input.readStringRequireUtf8();
                     this.bitField0_ |= 128;
                     break;
                  case 72:
                     this.isFree_ = input.readBool();
                     this.bitField0_ |= 256;
                     break;
                  case 80:
                     this.isLicenseOnly_ = input.readBool();
                     this.bitField0_ |= 512;
                     break;
                  case 88:
                     this.isEnabled_ = input.readBool();
                     this.bitField0_ |= 1024;
                     break;
                  // parseUnknownField stores a tag this class does not know so it can be written
                  // out again; a false return, as for an end-group tag, stops the loop.
                  default:
                     if(!super.parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // If the parse error wraps an I/O failure, that IOException is thrown instead.
               throw e.unwrapIOException();
            } finally {
               // Runs even when parsing fails partway, so fields read before the error remain in
               // the builder and parents are notified.
               this.onChanged();
            }

            return this;
         }
      }

      /**
       * Lazily decodes a parsed ByteString and caches the String, as the message's getter does.
       */
      public String getName() {
         Object ref = this.name_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.name_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      /**
       * Lazily encodes and caches, as the message's getNameBytes does.
       */
      public ByteString getNameBytes() {
         Object ref = this.name_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.name_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected before any state changes; a valid value sets bit 1 so buildPartial0
       * copies it.
       */
      public PluginData.Builder setName(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.name_ = value;
            this.bitField0_ |= 1;
            this.onChanged();
            return this;
         }
      }

      /**
       * Restores the empty default and clears bit 1 with ~1 = -2, so buildPartial0 skips name_.
       */
      public PluginData.Builder clearName() {
         this.name_ = PluginData.getDefaultInstance().getName();
         this.bitField0_ &= -2;
         this.onChanged();
         return this;
      }

      /**
       * checkByteStringIsUtf8 throws for invalid UTF-8 before anything is stored, so a rejected
       * value leaves the builder unchanged.
       */
      public PluginData.Builder setNameBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.name_ = value;
            this.bitField0_ |= 1;
            this.onChanged();
            return this;
         }
      }

      public String getShortName() {
         Object ref = this.shortName_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.shortName_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getShortNameBytes() {
         Object ref = this.shortName_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.shortName_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 2.
       */
      public PluginData.Builder setShortName(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.shortName_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 2 with ~2 = -3 and restores the empty default.
       */
      public PluginData.Builder clearShortName() {
         this.shortName_ = PluginData.getDefaultInstance().getShortName();
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 2.
       */
      public PluginData.Builder setShortNameBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.shortName_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      public String getVersion() {
         Object ref = this.version_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.version_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getVersionBytes() {
         Object ref = this.version_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.version_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 4.
       */
      public PluginData.Builder setVersion(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.version_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 4 with ~4 = -5.
       */
      public PluginData.Builder clearVersion() {
         this.version_ = PluginData.getDefaultInstance().getVersion();
         this.bitField0_ &= -5;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 4.
       */
      public PluginData.Builder setVersionBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.version_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      public String getVendor() {
         Object ref = this.vendor_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.vendor_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getVendorBytes() {
         Object ref = this.vendor_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.vendor_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 8.
       */
      public PluginData.Builder setVendor(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.vendor_ = value;
            this.bitField0_ |= 8;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 8 with ~8 = -9.
       */
      public PluginData.Builder clearVendor() {
         this.vendor_ = PluginData.getDefaultInstance().getVendor();
         this.bitField0_ &= -9;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 8.
       */
      public PluginData.Builder setVendorBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.vendor_ = value;
            this.bitField0_ |= 8;
            this.onChanged();
            return this;
         }
      }

      public int getMaxUser() {
         return this.maxUser_;
      }

      /**
       * Any int is accepted; setting 0 still sets bit 16, and buildPartial0 then copies 0, which
       * matches the default, so nothing visible changes.
       */
      public PluginData.Builder setMaxUser(int value) {
         this.maxUser_ = value;
         this.bitField0_ |= 16;
         this.onChanged();
         return this;
      }

      /**
       * Clears bit 16 with ~16 = -17 and resets the value to 0.
       */
      public PluginData.Builder clearMaxUser() {
         this.bitField0_ &= -17;
         this.maxUser_ = 0;
         this.onChanged();
         return this;
      }

      public String getIpaddress() {
         Object ref = this.ipaddress_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.ipaddress_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getIpaddressBytes() {
         Object ref = this.ipaddress_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.ipaddress_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 32. The text is not checked for address format.
       */
      public PluginData.Builder setIpaddress(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.ipaddress_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 32 with ~32 = -33.
       */
      public PluginData.Builder clearIpaddress() {
         this.ipaddress_ = PluginData.getDefaultInstance().getIpaddress();
         this.bitField0_ &= -33;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 32.
       */
      public PluginData.Builder setIpaddressBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.ipaddress_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      public String getInstaller() {
         Object ref = this.installer_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.installer_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getInstallerBytes() {
         Object ref = this.installer_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.installer_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 64.
       */
      public PluginData.Builder setInstaller(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.installer_ = value;
            this.bitField0_ |= 64;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 64 with ~64 = -65.
       */
      public PluginData.Builder clearInstaller() {
         this.installer_ = PluginData.getDefaultInstance().getInstaller();
         this.bitField0_ &= -65;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 64.
       */
      public PluginData.Builder setInstallerBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.installer_ = value;
            this.bitField0_ |= 64;
            this.onChanged();
            return this;
         }
      }

      public String getPluginFile() {
         Object ref = this.pluginFile_;
         if(!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.pluginFile_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getPluginFileBytes() {
         Object ref = this.pluginFile_;
         if(ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.pluginFile_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; a valid value sets bit 128.
       */
      public PluginData.Builder setPluginFile(String value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            this.pluginFile_ = value;
            this.bitField0_ |= 128;
            this.onChanged();
            return this;
         }
      }

      /**
       * Clears bit 128 with ~128 = -129.
       */
      public PluginData.Builder clearPluginFile() {
         this.pluginFile_ = PluginData.getDefaultInstance().getPluginFile();
         this.bitField0_ &= -129;
         this.onChanged();
         return this;
      }

      /**
       * Validates UTF-8 before storing, then sets bit 128.
       */
      public PluginData.Builder setPluginFileBytes(ByteString value) {
         if(value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.pluginFile_ = value;
            this.bitField0_ |= 128;
            this.onChanged();
            return this;
         }
      }

      public boolean getIsFree() {
         return this.isFree_;
      }

      /**
       * Sets bit 256 even for false; buildPartial0 then copies false, which matches the default.
       */
      public PluginData.Builder setIsFree(boolean value) {
         this.isFree_ = value;
         this.bitField0_ |= 256;
         this.onChanged();
         return this;
      }

      /**
       * Clears bit 256 with ~256 = -257.
       */
      public PluginData.Builder clearIsFree() {
         this.bitField0_ &= -257;
         this.isFree_ = false;
         this.onChanged();
         return this;
      }

      public boolean getIsLicenseOnly() {
         return this.isLicenseOnly_;
      }

      /**
       * Sets bit 512 for either value.
       */
      public PluginData.Builder setIsLicenseOnly(boolean value) {
         this.isLicenseOnly_ = value;
         this.bitField0_ |= 512;
         this.onChanged();
         return this;
      }

      /**
       * Clears bit 512 with ~512 = -513.
       */
      public PluginData.Builder clearIsLicenseOnly() {
         this.bitField0_ &= -513;
         this.isLicenseOnly_ = false;
         this.onChanged();
         return this;
      }

      public boolean getIsEnabled() {
         return this.isEnabled_;
      }

      /**
       * Sets bit 1024 for either value.
       */
      public PluginData.Builder setIsEnabled(boolean value) {
         this.isEnabled_ = value;
         this.bitField0_ |= 1024;
         this.onChanged();
         return this;
      }

      /**
       * Clears bit 1024 with ~1024 = -1025.
       */
      public PluginData.Builder clearIsEnabled() {
         this.bitField0_ &= -1025;
         this.isEnabled_ = false;
         this.onChanged();
         return this;
      }
   }


}
