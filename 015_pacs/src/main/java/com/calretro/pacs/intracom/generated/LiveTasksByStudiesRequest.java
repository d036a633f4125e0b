/*
 * Holds a request message with three fields: an int callerId, a repeated string studyUID and a
 * string taskFilter. It uses the protobuf wire format, and the mutable Builder is the only way to
 * assemble one. Parsing goes through PARSER, which calls the stream constructor; that constructor
 * reads tags until end of input and then freezes the list. writeTo and getSerializedSize skip
 * fields that hold their default value (0 or empty string), so a default message serializes to
 * just its unknown fields. The string fields are stored as either String or ByteString and
 * converted lazily on first access in the other form.
 */
package com.calretro.pacs.intracom.generated;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LiveTasksByStudiesRequest extends GeneratedMessageV3 implements LiveTasksByStudiesRequestOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Set only to 0 by buildPartial; the list-ownership bit that matters lives in the Builder's own
    * bitField0_.
    */
   private int bitField0_;
   public static final int CALLERID_FIELD_NUMBER = 1;
   private int callerId_;
   public static final int STUDYUID_FIELD_NUMBER = 2;
   /**
    * Frozen (an unmodifiable view) or the shared empty list once construction finishes, so callers
    * of getStudyUIDList cannot alter a built message.
    */
   private LazyStringList studyUID_;
   public static final int TASKFILTER_FIELD_NUMBER = 3;
   /**
    * Holds a String or a ByteString; the getters swap in whichever form was last requested, and
    * volatile makes that cached swap visible to other threads.
    */
   private volatile Object taskFilter_;

   private LiveTasksByStudiesRequest(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Sets proto3 defaults; used for DEFAULT_INSTANCE and as the starting state of the parsing
    * constructor.
    */
   private LiveTasksByStudiesRequest() {
      this.callerId_ = 0;
      this.studyUID_ = LazyStringArrayList.EMPTY;
      this.taskFilter_ = "";
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads fields in any order until readTag returns 0 at end of input; a repeated tag for a
    * scalar field overwrites the earlier value, and tag 18 appends.
    */
   private LiveTasksByStudiesRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         int mutable_bitField0_ = 0;
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while(!done) {
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  // Tag 8 is field 1 with varint wire type (1 << 3 | 0).
                  case 8:
                     this.callerId_ = input.readInt32();
                     break;
                  // Tag 18 is field 2, length-delimited (2 << 3 | 2); bytes that are not valid
                  // UTF-8 make the read throw.
                  case 18: {
                     String s = input.readStringRequireUtf8();
                     // Bit 2 records that the shared EMPTY list was replaced by a private mutable
                     // list, so the replacement happens only once per parse.
                     if ((mutable_bitField0_ & 2) != 2) {
                        this.studyUID_ = new LazyStringArrayList();
                        mutable_bitField0_ |= 2;
                     }

                     this.studyUID_.add(s);
                     break;
                  }
                  // Tag 26 is field 3 (3 << 3 | 2); a second occurrence replaces the first.
                  case 26: {
                     String s = input.readStringRequireUtf8();
                     this.taskFilter_ = s;
                     break;
                  }
                  default:
                     // Keeps unrecognised fields so they round-trip through writeTo; a false
                     // return (an end-group tag) stops the loop.
                     if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                     }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // The partially filled message travels with the exception so Builder.mergeFrom can
            // still merge what was read.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on failure too, so even an unfinished message has a frozen list and its unknown
            // fields set.
            if ((mutable_bitField0_ & 2) == 2) {
               this.studyUID_ = this.studyUID_.getUnmodifiableView();
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(LiveTasksByStudiesRequest.class, Builder.class);
   }

   public int getCallerId() {
      return this.callerId_;
   }

   public ProtocolStringList getStudyUIDList() {
      return this.studyUID_;
   }

   public int getStudyUIDCount() {
      return this.studyUID_.size();
   }

   public String getStudyUID(int index) {
      return (String)this.studyUID_.get(index);
   }

   public ByteString getStudyUIDBytes(int index) {
      return this.studyUID_.getByteString(index);
   }

   /**
    * Decodes the ByteString once and caches the String, so repeated calls skip the UTF-8
    * conversion.
    */
   public String getTaskFilter() {
      Object ref = this.taskFilter_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.taskFilter_ = s;
         return s;
      }
   }

   /**
    * Encodes and caches the ByteString form; writeTo and getSerializedSize call this to test
    * emptiness, which also leaves the bytes ready for writeString.
    */
   public ByteString getTaskFilterBytes() {
      Object ref = this.taskFilter_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.taskFilter_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   private byte memoizedIsInitialized = -1;

   /**
    * The message has no required fields, so the first call stores 1 and every call returns true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Field order is 1, 2, 3, then unknown fields; callerId 0 and an empty taskFilter are omitted,
    * while each list entry gets its own tag even if it is an empty string.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.callerId_ != 0) {
         output.writeInt32(1, this.callerId_);
      }

      for(int i = 0; i < this.studyUID_.size(); ++i) {
         GeneratedMessageV3.writeString(output, 2, this.studyUID_.getRaw(i));
      }

      if (!this.getTaskFilterBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 3, this.taskFilter_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Cached in memoizedSize after the first call, which is sound only because a built message
    * never changes. Example: callerId 5 gives 2 bytes (tag plus one varint byte); two UIDs "1.2"
    * give 2*(1 length + 3) = 8 bytes plus 2 tag bytes, for 12 in total.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.callerId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.callerId_);
         }

         int dataSize = 0;

         for(int i = 0; i < this.studyUID_.size(); ++i) {
            dataSize += computeStringSizeNoTag(this.studyUID_.getRaw(i));
         }

         size += dataSize;
         // Tag 18 fits in one byte, so each list entry adds exactly one tag byte.
         size += 1 * this.getStudyUIDList().size();
         if (!this.getTaskFilterBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, this.taskFilter_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares field values, with taskFilter compared as decoded text, so a String-backed and a
    * ByteString-backed message with the same text are equal.
    */
   public boolean equals(final Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof LiveTasksByStudiesRequest)) {
         return super.equals(obj);
      } else {
         LiveTasksByStudiesRequest other = (LiveTasksByStudiesRequest)obj;
         boolean result = true;
         result = result && this.getCallerId() == other.getCallerId();
         result = result && this.getStudyUIDList().equals(other.getStudyUIDList());
         result = result && this.getTaskFilter().equals(other.getTaskFilter());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * Memoized in memoizedHashCode; the list adds to the hash only when non-empty, while callerId
    * and taskFilter always add, even at their defaults.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getCallerId();
         if (this.getStudyUIDCount() > 0) {
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getStudyUIDList().hashCode();
         }

         hash = 37 * hash + 3;
         hash = 53 * hash + this.getTaskFilter().hashCode();
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Each parseFrom overload delegates to PARSER, which builds via the stream constructor and then
    * checks isInitialized.
    */
   public static LiveTasksByStudiesRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data);
   }

   public static LiveTasksByStudiesRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static LiveTasksByStudiesRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data);
   }

   public static LiveTasksByStudiesRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static LiveTasksByStudiesRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data);
   }

   public static LiveTasksByStudiesRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (LiveTasksByStudiesRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static LiveTasksByStudiesRequest parseFrom(InputStream input) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static LiveTasksByStudiesRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Expects a varint length prefix before the message bytes, allowing several messages to be read
    * back-to-back from one stream.
    */
   public static LiveTasksByStudiesRequest parseDelimitedFrom(InputStream input) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static LiveTasksByStudiesRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static LiveTasksByStudiesRequest parseFrom(CodedInputStream input) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static LiveTasksByStudiesRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (LiveTasksByStudiesRequest)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Builder newBuilder(LiveTasksByStudiesRequest prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has only default values, so an empty Builder is equivalent and skips a
    * merge.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   /**
    * Accumulates field values and produces immutable messages; a list taken from a message or from
    * buildPartial is shared until the first mutation, which copies it.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements LiveTasksByStudiesRequestOrBuilder {
      /**
       * Bit 2 means studyUID_ is a private mutable list this Builder may change in place.
       */
      private int bitField0_;
      private int callerId_;

      public static final Descriptors.Descriptor getDescriptor() {
         return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(LiveTasksByStudiesRequest.class, Builder.class);
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (LiveTasksByStudiesRequest.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Resets to the shared EMPTY list and clears bit 2, so the next add copies instead of
       * mutating the shared list.
       */
      public Builder clear() {
         super.clear();
         this.callerId_ = 0;
         this.studyUID_ = LazyStringArrayList.EMPTY;
         this.bitField0_ &= -3;
         this.taskFilter_ = "";
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return IntracomRPC.internal_static_erad_intracom_rpc_LiveTasksByStudiesRequest_descriptor;
      }

      public LiveTasksByStudiesRequest getDefaultInstanceForType() {
         return LiveTasksByStudiesRequest.getDefaultInstance();
      }

      /**
       * isInitialized always returns true, so the exception branch is never taken for this type.
       */
      public LiveTasksByStudiesRequest build() {
         LiveTasksByStudiesRequest result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Freezes the list and hands the same object to the message; clearing bit 2 forces the next
       * Builder mutation to copy, so the built message is never changed afterwards.
       */
      public LiveTasksByStudiesRequest buildPartial() {
         LiveTasksByStudiesRequest result = new LiveTasksByStudiesRequest(this);
         int from_bitField0_ = this.bitField0_;
         int to_bitField0_ = 0;
         result.callerId_ = this.callerId_;
         if ((this.bitField0_ & 2) == 2) {
            this.studyUID_ = this.studyUID_.getUnmodifiableView();
            this.bitField0_ &= -3;
         }

         result.studyUID_ = this.studyUID_;
         result.taskFilter_ = this.taskFilter_;
         result.bitField0_ = to_bitField0_;
         this.onBuilt();
         return result;
      }

      public Builder clone() {
         return (Builder)super.clone();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.setField(field, value);
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
         return (Builder)super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (Builder)super.clearOneof(oneof);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (Builder)super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.addRepeatedField(field, value);
      }

      public Builder mergeFrom(Message other) {
         if (other instanceof LiveTasksByStudiesRequest) {
            return this.mergeFrom((LiveTasksByStudiesRequest)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Proto3 merge: a non-zero callerId and a non-empty taskFilter overwrite, list entries are
       * appended, and unknown fields are merged.
       */
      public Builder mergeFrom(LiveTasksByStudiesRequest other) {
         if (other == LiveTasksByStudiesRequest.getDefaultInstance()) {
            return this;
         } else {
            if (other.getCallerId() != 0) {
               this.setCallerId(other.getCallerId());
            }

            if (!other.studyUID_.isEmpty()) {
               // When this list is empty it adopts other's frozen list without copying; bit 2 is
               // cleared so any later change copies it first.
               if (this.studyUID_.isEmpty()) {
                  this.studyUID_ = other.studyUID_;
                  this.bitField0_ &= -3;
               } else {
                  this.ensureStudyUIDIsMutable();
                  this.studyUID_.addAll(other.studyUID_);
               }

               this.onChanged();
            }

            if (!other.getTaskFilter().isEmpty()) {
               this.taskFilter_ = other.taskFilter_;
               this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * The finally block merges whatever part was parsed even when parsing fails, then the
       * original IOException is rethrown.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         LiveTasksByStudiesRequest parsedMessage = null;

         try {
            parsedMessage = (LiveTasksByStudiesRequest)LiveTasksByStudiesRequest.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (LiveTasksByStudiesRequest)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public int getCallerId() {
         return this.callerId_;
      }

      public Builder setCallerId(int value) {
         this.callerId_ = value;
         this.onChanged();
         return this;
      }

      public Builder clearCallerId() {
         this.callerId_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * Starts as the shared immutable EMPTY list; ensureStudyUIDIsMutable must run before any
       * in-place change.
       */
      private LazyStringList studyUID_ = LazyStringArrayList.EMPTY;

      /**
       * Copy-on-write: copies only when bit 2 is clear, so repeated adds reuse one private list.
       */
      private void ensureStudyUIDIsMutable() {
         if ((this.bitField0_ & 2) != 2) {
            this.studyUID_ = new LazyStringArrayList(this.studyUID_);
            this.bitField0_ |= 2;
         }

      }

      /**
       * Returns a read-only view over the live list, so later Builder changes can show through it.
       */
      public ProtocolStringList getStudyUIDList() {
         return this.studyUID_.getUnmodifiableView();
      }

      public int getStudyUIDCount() {
         return this.studyUID_.size();
      }

      public String getStudyUID(int index) {
         return (String)this.studyUID_.get(index);
      }

      public ByteString getStudyUIDBytes(int index) {
         return this.studyUID_.getByteString(index);
      }

      public Builder setStudyUID(int index, String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.ensureStudyUIDIsMutable();
            this.studyUID_.set(index, value);
            this.onChanged();
            return this;
         }
      }

      public Builder addStudyUID(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.ensureStudyUIDIsMutable();
            this.studyUID_.add(value);
            this.onChanged();
            return this;
         }
      }

      /**
       * Appends each element through the protobuf helper after making the list private.
       */
      public Builder addAllStudyUID(Iterable<String> values) {
         this.ensureStudyUIDIsMutable();
         AbstractMessageLite.Builder.addAll(values, this.studyUID_);
         this.onChanged();
         return this;
      }

      /**
       * Drops the list rather than emptying it in place, because the current list may be shared
       * with a built message.
       */
      public Builder clearStudyUID() {
         this.studyUID_ = LazyStringArrayList.EMPTY;
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8 before storing them, which keeps later toStringUtf8
       * conversions lossless.
       */
      public Builder addStudyUIDBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            LiveTasksByStudiesRequest.checkByteStringIsUtf8(value);
            this.ensureStudyUIDIsMutable();
            this.studyUID_.add(value);
            this.onChanged();
            return this;
         }
      }

      /**
       * Same String-or-ByteString storage as the message field, converted lazily by the two
       * getters below.
       */
      private Object taskFilter_ = "";

      public String getTaskFilter() {
         Object ref = this.taskFilter_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.taskFilter_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getTaskFilterBytes() {
         Object ref = this.taskFilter_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.taskFilter_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public Builder setTaskFilter(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.taskFilter_ = value;
            this.onChanged();
            return this;
         }
      }

      public Builder clearTaskFilter() {
         // The default instance's value is the empty string, which writeTo then omits.
         this.taskFilter_ = LiveTasksByStudiesRequest.getDefaultInstance().getTaskFilter();
         this.onChanged();
         return this;
      }

      public Builder setTaskFilterBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            // Same UTF-8 check as addStudyUIDBytes, so getTaskFilter can always decode the stored
            // bytes.
            LiveTasksByStudiesRequest.checkByteStringIsUtf8(value);
            this.taskFilter_ = value;
            this.onChanged();
            return this;
         }
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         // Uses the proto3 variant of the base setter.
         return (Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.mergeUnknownFields(unknownFields);
      }
   }

   /**
    * Built with the no-arg constructor, so it holds only defaults; mergeFrom compares against it
    * by identity to skip work.
    */
   private static final LiveTasksByStudiesRequest DEFAULT_INSTANCE = new LiveTasksByStudiesRequest();

   public static LiveTasksByStudiesRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Every parse path ends here; parsePartialFrom runs the stream constructor and does not check
    * isInitialized.
    */
   private static final Parser<LiveTasksByStudiesRequest> PARSER = new AbstractParser<LiveTasksByStudiesRequest>() {
      public LiveTasksByStudiesRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new LiveTasksByStudiesRequest(input, extensionRegistry);
      }
   };

   public static Parser<LiveTasksByStudiesRequest> parser() {
      return PARSER;
   }

   public Parser<LiveTasksByStudiesRequest> getParserForType() {
      return PARSER;
   }

   public LiveTasksByStudiesRequest getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }
}
