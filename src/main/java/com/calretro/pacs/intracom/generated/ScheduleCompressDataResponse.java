/*
 * Holds a single boolean field, result, as an immutable protocol buffer message, along with the
 * mutable Builder that creates it. A Builder records the value and sets a presence bit.
 * buildPartial copies the value into a new message only when that bit is set. PARSER decodes wire
 * bytes by feeding them into a fresh Builder. writeTo and getSerializedSize emit the field only
 * when it is true, so a false result and an absent one produce identical bytes. Descriptor and
 * reflection lookups are delegated to the static tables in IntracomRPC.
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
import java.nio.ByteBuffer;

/**
 * Instances are immutable once built: result_ is written only by Builder.buildPartial0 before the
 * object is returned, and the size and hash caches are filled lazily on first use.
 */
public final class ScheduleCompressDataResponse extends GeneratedMessage implements ScheduleCompressDataResponseOrBuilder {

   private static final long serialVersionUID = 0L;

   /**
    * The superclass takes the builder's unknown fields; result_ stays false unless buildPartial0
    * copies a set value afterwards.
    */
   private ScheduleCompressDataResponse(GeneratedMessage.Builder<?> builder) {
      super(builder);
   }

   /**
    * Used only to create DEFAULT_INSTANCE, whose result is false and whose unknown-field set is
    * empty.
    */
   private ScheduleCompressDataResponse() {
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor;
   }

   @Override
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds the reflective field accessors to this class and its Builder the first time they are
      // needed, so descriptor-driven get and set calls resolve to getResult and setResult.
      return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(ScheduleCompressDataResponse.class, Builder.class);
   }

   public static final int RESULT_FIELD_NUMBER = 1;
   /**
    * Defaults to false, which is also the value that parsing and building leave in place when the
    * field never appeared.
    */
   private boolean result_ = false;


   public boolean getResult() {
      return result_;
   }

   /**
    * The cache uses -1 for not yet computed, 1 for initialized and 0 for not initialized; with no
    * required fields, only -1 and 1 are ever stored.
    */
   private byte memoizedIsInitialized = -1;

   public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if(isInitialized == 1) {
         return true;
      } else if(isInitialized == 0) {
         return false;
      } else {
         memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Skipping a false value keeps the encoding minimal: a default message serializes to zero bytes
    * before any unknown fields are added.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if(result_) {
         output.writeBool(1, result_);
      }

      getUnknownFields().writeTo(output);
   }

   public int getSerializedSize() {
      int size;
      size = memoizedSize;
      // memoizedSize starts at -1, so any other value is a cached result; caching is valid because
      // the message cannot change after it is built.
      if(size != -1) {
         return size;
      } else {
         size = 0;
         if(result_) {
            // For true this adds 2 bytes, one for the tag (field 1, varint, value 8) and one for
            // the value 1; for false it adds nothing.
            size += CodedOutputStream.computeBoolSize(1, result_);
         }

         size += getUnknownFields().getSerializedSize();
         memoizedSize = size;
         return size;
      }
   }

   public boolean equals(final Object obj) {
      if(obj == this) {
         return true;
      } else if(!(obj instanceof ScheduleCompressDataResponse)) {
         // Other message types fall back to the superclass comparison instead of returning false
         // directly.
         return super.equals(obj);
      } else {
         ScheduleCompressDataResponse other = (ScheduleCompressDataResponse)obj;
         if(getResult() != other.getResult()) {
            return false;
         } else {
            // Two messages with the same result are still unequal if they carry different
            // unrecognized fields from parsing.
            return !getUnknownFields().equals(other.getUnknownFields()) ? false : true;
         }
      }
   }

   public int hashCode() {
      int hash;
      // Zero marks an empty cache, so a hash that happens to compute to 0 is recalculated on every
      // call.
      if(memoizedHashCode != 0) {
         return memoizedHashCode;
      } else {
         hash = 41;
         // Mixing in the descriptor hash keeps messages of different types with matching field
         // values from hashing alike; the 37 * hash + 1 step mixes in the field number before the
         // value.
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + Internal.hashBoolean(getResult());
         hash = 29 * hash + getUnknownFields().hashCode();
         memoizedHashCode = hash;
         return hash;
      }
   }

   public static ScheduleCompressDataResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data);
   }

   public static ScheduleCompressDataResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ScheduleCompressDataResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data);
   }

   public static ScheduleCompressDataResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ScheduleCompressDataResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data);
   }

   public static ScheduleCompressDataResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ScheduleCompressDataResponse)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ScheduleCompressDataResponse parseFrom(InputStream input) throws IOException {
      // Unlike the byte-based overloads, the stream variants let plain IOExceptions from the
      // stream pass through rather than wrapping them.
      return (ScheduleCompressDataResponse)GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static ScheduleCompressDataResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ScheduleCompressDataResponse)GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first, then parses exactly that many bytes, so several messages
    * can be read one after another from one stream.
    */
   public static ScheduleCompressDataResponse parseDelimitedFrom(InputStream input) throws IOException {
      return (ScheduleCompressDataResponse)GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
   }

   public static ScheduleCompressDataResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ScheduleCompressDataResponse)GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static ScheduleCompressDataResponse parseFrom(CodedInputStream input) throws IOException {
      return (ScheduleCompressDataResponse)GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static ScheduleCompressDataResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ScheduleCompressDataResponse)GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public ScheduleCompressDataResponse.Builder newBuilderForType() {
      return newBuilder();
   }

   public static ScheduleCompressDataResponse.Builder newBuilder() {
      // Starting from the default instance always gives an empty Builder, because toBuilder skips
      // the merge for it.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static ScheduleCompressDataResponse.Builder newBuilder(ScheduleCompressDataResponse prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public ScheduleCompressDataResponse.Builder toBuilder() {
      // Merging the default instance would add nothing, so it gets a bare Builder; any other
      // message is copied in through mergeFrom.
      return this == DEFAULT_INSTANCE?new ScheduleCompressDataResponse.Builder():(new ScheduleCompressDataResponse.Builder()).mergeFrom(this);
   }

   protected ScheduleCompressDataResponse.Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
      ScheduleCompressDataResponse.Builder builder = new ScheduleCompressDataResponse.Builder(parent);
      return builder;
   }

   private static final ScheduleCompressDataResponse DEFAULT_INSTANCE;
   private static final Parser<ScheduleCompressDataResponse> PARSER;

   public static ScheduleCompressDataResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<ScheduleCompressDataResponse> parser() {
      return PARSER;
   }

   public Parser<ScheduleCompressDataResponse> getParserForType() {
      return PARSER;
   }

   public ScheduleCompressDataResponse getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   static {
      // Checks when the class loads that the protobuf runtime on the classpath can support this
      // class, and fails early if it cannot.
      RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "", ScheduleCompressDataResponse.class.getName());
      // DEFAULT_INSTANCE must be assigned before PARSER is used, because parsePartialFrom calls
      // newBuilder, which reads DEFAULT_INSTANCE.
      DEFAULT_INSTANCE = new ScheduleCompressDataResponse();
      PARSER = new AbstractParser<ScheduleCompressDataResponse>() {
         public ScheduleCompressDataResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            ScheduleCompressDataResponse.Builder builder = ScheduleCompressDataResponse.newBuilder();

            try {
               builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               // Each failure path attaches whatever was decoded so far, so callers can inspect a
               // partial message from the exception.
               throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
               throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
               throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
            }

            // buildPartial is enough here because the message has no required fields to check.
            return builder.buildPartial();
         }
      };
   }

   public static final class Builder extends GeneratedMessage.Builder<ScheduleCompressDataResponse.Builder> implements ScheduleCompressDataResponseOrBuilder {

      /**
       * Bit 1 records that result was set explicitly, either by setResult or by reading field 1
       * from input.
       */
      private int bitField0_;
      private boolean result_;


      public static final Descriptors.Descriptor getDescriptor() {
         return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(ScheduleCompressDataResponse.class, ScheduleCompressDataResponse.Builder.class);
      }

      private Builder() {
      }

      private Builder(AbstractMessage.BuilderParent parent) {
         super(parent);
      }

      public ScheduleCompressDataResponse.Builder clear() {
         super.clear();
         // Clears the presence bit as well as the value, so a later buildPartial leaves the
         // message's result at its default.
         bitField0_ = 0;
         result_ = false;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return IntracomRPC.internal_static_erad_intracom_rpc_ScheduleCompressDataResponse_descriptor;
      }

      public ScheduleCompressDataResponse getDefaultInstanceForType() {
         return ScheduleCompressDataResponse.getDefaultInstance();
      }

      public ScheduleCompressDataResponse build() {
         ScheduleCompressDataResponse result = buildPartial();
         // isInitialized always returns true for this type, so build never throws and behaves the
         // same as buildPartial.
         if(!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public ScheduleCompressDataResponse buildPartial() {
         ScheduleCompressDataResponse result = new ScheduleCompressDataResponse(this);
         // With no bits set there is nothing to copy, and the new message keeps result_ false.
         if(bitField0_ != 0) {
            buildPartial0(result);
         }
         this.onBuilt();
         return result;
      }

      private void buildPartial0(ScheduleCompressDataResponse result) {
         int from_bitField0_ = bitField0_;
         // setResult(false) still sets the bit and copies false, but serialization then omits the
         // field, just as if it had never been set.
         if((from_bitField0_ & 1) != 0) {
            result.result_ = result_;
         }
      }

      public ScheduleCompressDataResponse.Builder mergeFrom(Message other) {
         if(other instanceof ScheduleCompressDataResponse) {
            return mergeFrom((ScheduleCompressDataResponse)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public ScheduleCompressDataResponse.Builder mergeFrom(ScheduleCompressDataResponse other) {
         if(other == ScheduleCompressDataResponse.getDefaultInstance()) {
            return this;
         } else {
            // Only a true value is copied, so merging a message whose result is false never
            // overwrites a builder that already holds true.
            if(other.getResult()) {
               this.setResult(other.getResult());
            }

            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      public ScheduleCompressDataResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         // A null registry is rejected up front instead of failing partway through parsing.
         if(extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            try {
               boolean done = false;

               while(!done) {
                  int tag = input.readTag();
                  switch(tag) {
                  // A tag of 0 means the input ended at a message boundary.
                  case 0:
                     done = true;
                     break;
                  // field 1 (result), varint wire type
                  case 8:
                     result_ = input.readBool();
                     bitField0_ |= 1;
                     break;
                  default:
                     // Unrecognized fields are kept as unknown fields; a false return, such as on
                     // an end-group tag, stops the loop.
                     if(!super.parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // Restores the IOException that caused a parse error, if there was one, so stream
               // failures reach callers as IOException.
               throw e.unwrapIOException();
            } finally {
               // Runs on both success and failure, so any parent builder is told about fields
               // merged before an error.
               this.onChanged();
            }

            return this;
         }
      }

      public boolean getResult() {
         return result_;
      }

      public ScheduleCompressDataResponse.Builder setResult(boolean value) {
         result_ = value;
         bitField0_ |= 1;
         this.onChanged();
         return this;
      }

      public ScheduleCompressDataResponse.Builder clearResult() {
         // -2 has every bit set except the lowest, so this clears only the result presence bit and
         // leaves any other bits untouched.
         bitField0_ &= -2;
         result_ = false;
         this.onChanged();
         return this;
      }
   }
}
