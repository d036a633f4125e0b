/*
 * Defines a read-only message with three string fields (processId, objectPath, pbrPath) and its
 * mutable Builder, encoded in the protobuf wire format. Instances come from the Builder, from the
 * static PARSER, or from the shared DEFAULT_INSTANCE. PARSER feeds the input into a fresh
 * Builder's mergeFrom and returns its buildPartial result. Each string field holds either a String
 * or a ByteString, and its getters convert it on demand and cache the result, so the stored form
 * can change between calls. Serialization skips empty strings, and the serialized size and hash
 * code are cached on the instance after they are first computed.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class SendObjectRequest extends GeneratedMessage implements SendObjectRequestOrBuilder{
   private static final long serialVersionUID = 0L;
   /**
    * Field numbers match the wire tags read in Builder.mergeFrom. A tag is the field number
    * shifted left three bits plus wire type 2 (length-delimited), so field 1 arrives as tag 10,
    * field 2 as 18 and field 3 as 26.
    */
   public static final int                PROCESSID_FIELD_NUMBER   = 1;
   public static final int                OBJECTPATH_FIELD_NUMBER  = 2;
   public static final int                PBRPATH_FIELD_NUMBER     = 3;
   /**
    * Cache for isInitialized, where -1 means not yet checked and 1 means initialized. This message
    * has no required fields, so the code here only ever stores 1.
    */
   private             byte               memoizedIsInitialized    = -1;
   /**
    * Holds either a String or a UTF-8 ByteString. The getters swap one form for the other and
    * write the result back. equals and hashCode read the field through getProcessId, so the stored
    * form never affects them.
    */
   private             volatile Object    processId_               = "";
   private             volatile Object    objectPath_              = "";
   private             volatile Object    pbrPath_                 = "";
   private static final        SendObjectRequest DEFAULT_INSTANCE;
   private static final        Parser<SendObjectRequest> PARSER;
   static {
      // Fails class initialization if the protobuf runtime on the classpath cannot support code
      // built against the stated gencode version. This happens before any instance exists.
      RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "", SendObjectRequest.class.getName());
      // DEFAULT_INSTANCE is created before PARSER. Every field in it is an empty string, and it is
      // the starting point for newBuilder and getDefaultInstance.
      DEFAULT_INSTANCE = new SendObjectRequest();
      PARSER = new AbstractParser<SendObjectRequest>() {
         @Override
         public SendObjectRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException{
            // Parsing reuses the Builder's stream-reading logic, so the tag handling lives in one
            // place.
            Builder builder = SendObjectRequest.newBuilder();

            try {
               builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
               // UninitializedMessageException is a runtime exception. It is converted here so
               // that callers of the parser only see the checked protocol-buffer exception type.
               throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
               throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
            }

            // buildPartial is used instead of build, so no required-field check runs at parse
            // time; this type has no required fields anyway.
            return builder.buildPartial();
         }
      };
   }

   /**
    * No fields are copied in this constructor. They keep their "" initializers unless
    * Builder.buildPartial0 overwrites them for fields whose set bit is on.
    */
   private SendObjectRequest(com.google.protobuf.GeneratedMessage.Builder<?> builder){
      super(builder);
   }

   private SendObjectRequest(){
      processId_  = "";
      objectPath_ = "";
      pbrPath_    = "";
   }

   /**
    * The descriptor and the accessor table below come from the IntracomRPC outer class. The
    * runtime's reflection-based field access uses them.
    */
   public static final com.google.protobuf.Descriptors.Descriptor getDescriptor(){
      return IntracomRPC.internal_static_erad_intracom_rpc_SendObjectRequest_descriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable(){
      return IntracomRPC.internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SendObjectRequest.class, Builder.class);
   }

   /**
    * With no required fields, the first call caches 1 and every call returns true. Because of
    * this, Builder.build never throws.
    */
   public final boolean isInitialized(){
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Fields are written in field-number order, and an empty string is left out entirely, so a
    * reader sees a missing field as "". Unknown fields kept from parsing are written last, so they
    * survive a round trip.
    */
   public void writeTo(CodedOutputStream output) throws IOException{
      if (!GeneratedMessage.isStringEmpty(this.processId_)) {
         GeneratedMessage.writeString(output, 1, this.processId_);
      }

      if (!GeneratedMessage.isStringEmpty(this.objectPath_)) {
         GeneratedMessage.writeString(output, 2, this.objectPath_);
      }

      if (!GeneratedMessage.isStringEmpty(this.pbrPath_)) {
         GeneratedMessage.writeString(output, 3, this.pbrPath_);
      }

      this.getUnknownFields().writeTo(output);
   }

   public int getSerializedSize(){
      // -1 means the size has not been computed yet. For example, a processId of "abc" with the
      // other fields empty costs one tag byte, one length byte and three data bytes, giving 5.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!GeneratedMessage.isStringEmpty(this.processId_)) {
            size += GeneratedMessage.computeStringSize(1, this.processId_);
         }

         if (!GeneratedMessage.isStringEmpty(this.objectPath_)) {
            size += GeneratedMessage.computeStringSize(2, this.objectPath_);
         }

         if (!GeneratedMessage.isStringEmpty(this.pbrPath_)) {
            size += GeneratedMessage.computeStringSize(3, this.pbrPath_);
         }

         size += this.getUnknownFields().getSerializedSize();
         // Caching is valid because the field values never change after building. Only their
         // String/ByteString form changes, and that does not change the encoded size.
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Fields are compared through the String getters, so a message holding a ByteString and one
    * holding the equal String compare equal.
    */
   public boolean equals(final Object obj){
      if (obj == this) {
         return true;
      } else if (!(obj instanceof SendObjectRequest )) {
         // An object of another type is passed to the superclass comparison instead of being
         // rejected directly.
         return super.equals(obj);
      } else {
         SendObjectRequest other = (SendObjectRequest)obj;
         if (!this.getProcessId().equals(other.getProcessId())) {
            return false;
         } else if (!this.getObjectPath().equals(other.getObjectPath())) {
            return false;
         } else if (!this.getPbrPath().equals(other.getPbrPath())) {
            return false;
         } else {
            if (!this.getUnknownFields().equals(other.getUnknownFields())) {
               return false;
            }

            return true;
         }
      }
   }

   public int hashCode(){
      // Zero means "not computed", so a hash that happens to equal zero is recomputed on every
      // call. It still yields the same value each time.
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         // The descriptor hash keeps this type apart from other message types with equal field
         // values. Each field then mixes in its number (times 37) and its value (times 53).
         hash   = 19 * hash + getDescriptor().hashCode();
         hash   = 37 * hash + PROCESSID_FIELD_NUMBER;
         hash   = 53 * hash + this.getProcessId().hashCode();
         hash   = 37 * hash + OBJECTPATH_FIELD_NUMBER;
         hash   = 53 * hash + this.getObjectPath().hashCode();
         hash   = 37 * hash + PBRPATH_FIELD_NUMBER;
         hash   = 53 * hash + this.getPbrPath().hashCode();
         hash   = 29 * hash + this.getUnknownFields().hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * The ByteBuffer, ByteString and byte[] overloads throw InvalidProtocolBufferException on
    * malformed input. The stream overloads below can also throw a plain IOException from the
    * stream.
    */
   public static SendObjectRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data);
   }

   public static SendObjectRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SendObjectRequest parseFrom(ByteString data) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data);
   }

   public static SendObjectRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SendObjectRequest parseFrom(byte[] data) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data);
   }

   public static SendObjectRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException{
      return (SendObjectRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SendObjectRequest parseFrom(InputStream input) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static SendObjectRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * The delimited form expects a varint length before the message bytes, which lets several
    * messages share one stream.
    */
   public static SendObjectRequest parseDelimitedFrom(InputStream input) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
   }

   public static SendObjectRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static SendObjectRequest parseFrom(CodedInputStream input) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static SendObjectRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException{
      return (SendObjectRequest)GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType(){
      return newBuilder();
   }

   public static Builder newBuilder(){
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * The merge rules of mergeFrom(SendObjectRequest) apply here. An empty field in the prototype
    * leaves the builder's "" in place, so the resulting builder still equals the prototype.
    */
   public static Builder newBuilder(SendObjectRequest prototype){
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public Builder toBuilder(){
      // Merging the default instance would change nothing, so that case returns a plain new
      // Builder without a merge.
      return this == DEFAULT_INSTANCE?new Builder():(new Builder()).mergeFrom(this);
   }

   /**
    * Creates a builder attached to a parent, so that its change notifications reach that parent
    * builder.
    */
   protected Builder newBuilderForType(AbstractMessage.BuilderParent parent){
      Builder builder = new Builder(parent);

      return builder;
   }

   public static SendObjectRequest getDefaultInstance(){
      return DEFAULT_INSTANCE;
   }

   public static Parser<SendObjectRequest> parser(){
      return PARSER;
   }

   public Parser<SendObjectRequest> getParserForType(){
      return PARSER;
   }

   public SendObjectRequest getDefaultInstanceForType(){
      return DEFAULT_INSTANCE;
   }

   /**
    * When the field holds a ByteString, for example one set through setProcessIdBytes, it is
    * decoded as UTF-8 once. The String then replaces it, so later calls return the cached String.
    */
   public String getProcessId(){
      Object ref = this.processId_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.processId_ = s;
         return s;
      }
   }

   /**
    * Works the reverse way of getProcessId: a String is encoded to UTF-8 and cached as a
    * ByteString. Calls that alternate between the two getters convert the value again each time.
    */
   public ByteString getProcessIdBytes(){
      Object ref = this.processId_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.processId_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public String getObjectPath(){
      Object ref = this.objectPath_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.objectPath_ = s;
         return s;
      }
   }

   public ByteString getObjectPathBytes(){
      Object ref = this.objectPath_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.objectPath_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public String getPbrPath(){
      Object ref = this.pbrPath_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.pbrPath_ = s;
         return s;
      }
   }

   public ByteString getPbrPathBytes(){
      Object ref = this.pbrPath_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.pbrPath_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Built messages share the builder's field objects, which are immutable Strings or ByteStrings.
    * Later setter calls only reassign the builder's references, so messages already built are
    * unaffected.
    */
   public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<Builder> implements SendObjectRequestOrBuilder {
      /**
       * Records which fields were explicitly set: bit 1 is processId, bit 2 is objectPath and bit
       * 4 is pbrPath. buildPartial0 copies only the fields whose bit is on.
       */
      private int bitField0_;

      public static final Descriptors.Descriptor getDescriptor(){
         return IntracomRPC.internal_static_erad_intracom_rpc_SendObjectRequest_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable(){
         return IntracomRPC.internal_static_erad_intracom_rpc_SendObjectRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SendObjectRequest.class, Builder.class);
      }

      private Builder(){
      }

      private Builder(AbstractMessage.BuilderParent parent){
         super(parent);
      }

      /**
       * Resets all three fields to "" and clears every set bit. super.clear also drops unknown
       * fields.
       */
      public Builder clear(){
         super.clear();
         this.bitField0_   = 0;
         this.processId_   = "";
         this.objectPath_  = "";
         this.pbrPath_     = "";
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType(){
         return IntracomRPC.internal_static_erad_intracom_rpc_SendObjectRequest_descriptor;
      }

      public SendObjectRequest getDefaultInstanceForType(){
         return SendObjectRequest.getDefaultInstance();
      }

      public SendObjectRequest build(){
         SendObjectRequest result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public SendObjectRequest buildPartial(){
         SendObjectRequest result = new SendObjectRequest(this);
         // If no bit is set, every field of the result keeps its "" default and the copy step is
         // skipped.
         if (this.bitField0_ != 0) {
            buildPartial0(result);
         }

         this.onBuilt();
         return result;
      }

      private void buildPartial0(SendObjectRequest result){
         int from_bitField0_ = this.bitField0_;
         // For example, after setProcessId and setPbrPath, bitField0_ is 1|4 = 5. processId_ and
         // pbrPath_ are copied, and objectPath_ stays "".
         if ((from_bitField0_ & 1) != 0) {
            result.processId_ = this.processId_;
         }

         if ((from_bitField0_ & 2) != 0) {
            result.objectPath_ = this.objectPath_;
         }

         if ((from_bitField0_ & 4) != 0) {
            result.pbrPath_ = this.pbrPath_;
         }

      }

      /**
       * Any Message that is not a SendObjectRequest falls through to the superclass's reflective,
       * field-by-field merge.
       */
      public Builder mergeFrom(Message other){
         if (other instanceof SendObjectRequest) {
            return this.mergeFrom((SendObjectRequest)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public Builder mergeFrom(SendObjectRequest other){
         // Merging the default instance does nothing, and it also skips the onChanged
         // notification.
         if (other == SendObjectRequest.getDefaultInstance()) {
            return this;
         } else {
            // Only non-empty fields overwrite the builder. An empty string in other never clears a
            // value already present here. The raw field object is copied, so its String or
            // ByteString form is kept.
            if (!other.getProcessId().isEmpty()) {
               this.processId_    = other.processId_;
               this.bitField0_    |= 1;
               this.onChanged();
            }

            if (!other.getObjectPath().isEmpty()) {
               this.objectPath_   = other.objectPath_;
               this.bitField0_    |= 2;
               this.onChanged();
            }

            if (!other.getPbrPath().isEmpty()) {
               this.pbrPath_      = other.pbrPath_;
               this.bitField0_    |= 4;
               this.onChanged();
            }

            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized(){
         return true;
      }

      /**
       * Reads tags until the input ends, which readTag reports as 0. If a field appears more than
       * once in the input, each occurrence overwrites the earlier one, so the last one wins.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException{
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            try {
               boolean done = false;

               while(!done) {
                  int tag = input.readTag();
                  switch (tag) {
                     case 0:
                        done = true;
                        break;
                     case 10:
                        // readStringRequireUtf8 rejects invalid UTF-8 with
                        // InvalidProtocolBufferException, so a parsed field never holds
                        // undecodable bytes.
                        this.processId_ = input.readStringRequireUtf8();
                        this.bitField0_ |= 1;
                        break;
                     case 18:
                        this.objectPath_ = input.readStringRequireUtf8();
                        this.bitField0_ |= 2;
                        break;
                     case 26:
                        this.pbrPath_ = input.readStringRequireUtf8();
                        this.bitField0_ |= 4;
                        break;
                     default:
                        // Unrecognized tags are kept as unknown fields. A false return, as for an
                        // end-group tag, stops reading this message.
                        if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                           done = true;
                        }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // If the protocol-buffer exception only wraps a stream failure, this rethrows the
               // underlying IOException, so callers see the original I/O error.
               throw e.unwrapIOException();
            } finally {
               // Runs even on failure, so fields read before an error stay in the builder.
               // PARSER's catch blocks rely on this when they call buildPartial.
               this.onChanged();
            }

            return this;
         }
      }

      /**
       * Builder-side copy of the field, separate from the message's own field. Like the message
       * field, it holds a String or a ByteString.
       */
      private Object processId_ = "";

      public String getProcessId(){
         Object ref = this.processId_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.processId_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getProcessIdBytes(){
         Object ref = this.processId_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.processId_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected immediately. Bit 1 is set even for "", but an empty value is still left
       * out when the message is written.
       */
      public Builder setProcessId(String value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.processId_   = value;
            this.bitField0_   |= 1;
            this.onChanged();
            return this;
         }
      }

      public Builder clearProcessId(){
         // Resets the field to "" from the default instance and clears bit 1. Since -2 is ~1, a
         // bitField0_ of 7 becomes 6.
         this.processId_   = SendObjectRequest.getDefaultInstance().getProcessId();
         this.bitField0_   &= -2;
         this.onChanged();
         return this;
      }

      /**
       * Bytes that are not valid UTF-8 are rejected before being stored, which matches the check
       * the parser applies.
       */
      public Builder setProcessIdBytes(ByteString value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            SendObjectRequest.checkByteStringIsUtf8(value);
            this.processId_   = value;
            this.bitField0_   |= 1;
            this.onChanged();
            return this;
         }
      }

      private Object objectPath_ = "";

      public String getObjectPath(){
         Object ref = this.objectPath_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.objectPath_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getObjectPathBytes(){
         Object ref = this.objectPath_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.objectPath_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public Builder setObjectPath(String value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.objectPath_  = value;
            this.bitField0_   |= 2;
            this.onChanged();
            return this;
         }
      }

      /**
       * -3 is ~2, so a bitField0_ of 7 becomes 5, keeping processId and pbrPath marked as set.
       */
      public Builder clearObjectPath(){
         this.objectPath_  = SendObjectRequest.getDefaultInstance().getObjectPath();
         this.bitField0_   &= -3;
         this.onChanged();
         return this;
      }

      public Builder setObjectPathBytes(ByteString value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            SendObjectRequest.checkByteStringIsUtf8(value);
            this.objectPath_  = value;
            this.bitField0_   |= 2;
            this.onChanged();
            return this;
         }
      }

      private Object pbrPath_ = "";

      public String getPbrPath(){
         Object ref = this.pbrPath_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.pbrPath_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getPbrPathBytes(){
         Object ref = this.pbrPath_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.pbrPath_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public Builder setPbrPath(String value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.pbrPath_  = value;
            this.bitField0_   |= 4;
            this.onChanged();
            return this;
         }
      }

      /**
       * -5 is ~4, so a bitField0_ of 7 becomes 3, leaving only processId and objectPath marked as
       * set.
       */
      public Builder clearPbrPath(){
         this.pbrPath_  = SendObjectRequest.getDefaultInstance().getPbrPath();
         this.bitField0_   &= -5;
         this.onChanged();
         return this;
      }

      /**
       * The value is stored as a ByteString, and getPbrPath decodes it to a String on its first
       * call.
       */
      public Builder setPbrPathBytes(ByteString value){
         if (value == null) {
            throw new NullPointerException();
         } else {
            SendObjectRequest.checkByteStringIsUtf8(value);
            this.pbrPath_  = value;
            this.bitField0_   |= 4;
            this.onChanged();
            return this;
         }
      }
   }
}
