/*
 * Defines an immutable message carrying a study string, two flags, a delete-mode string and an
 * optional nested ScriptContext, along with its mutable Builder and a shared PARSER. Data enters
 * either through Builder setters or through Builder.mergeFrom(CodedInputStream). PARSER drives
 * that merge for every static parseFrom overload, and buildPartial then copies the builder's
 * marked fields into a fresh message. Strings are held as either String or ByteString and
 * converted lazily the first time the other form is asked for, caching the result. The message
 * memoizes its serialized size and hash because its values do not change after building.
 * DEFAULT_INSTANCE is the shared empty value and the starting point for new builders.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code erad.intracom.rpc.ReheatRequest}
 */
@SuppressWarnings("serial")
public final class ReheatRequest extends GeneratedMessage implements ReheatRequestOrBuilder {

	private static final long serialVersionUID = 0L;

	// Use ReheatRequest.newBuilder() to construct.
	private ReheatRequest(GeneratedMessage.Builder<?> builder) {
		super((GeneratedMessage.Builder) builder);
	}

	/**
	 * Used only to create DEFAULT_INSTANCE in the static block, so both strings start empty and
	 * both flags false. The scriptContext field stays null, which the getters turn into
	 * ScriptContext.getDefaultInstance().
	 */
	private ReheatRequest() {
		study_ = "";
		deleteMode_ = ""; 
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return IntracomRPC.internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
	}

	@Override
	protected FieldAccessorTable internalGetFieldAccessorTable() {
		return IntracomRPC.internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable
				.ensureFieldAccessorsInitialized(ReheatRequest.class, ReheatRequest.Builder.class);
	}

	/**
	 * Presence bits of the built message. Only bit 0x1 is used, marking that scriptContext was
	 * set. The builder uses a different bit layout, and buildPartial0 translates between the two.
	 */
	private int bitField0_;
	public static final int STUDY_FIELD_NUMBER = 1;
	/**
	 * Holds either a String or a ByteString. It is volatile so that a representation cached by one
	 * getter is visible to other threads reading the same message.
	 */
	@SuppressWarnings("serial")
	private volatile Object study_ = "";

	/**
	 * <code>string study = 1;</code>
	 * 
	 * @return The study.
	 */
	@Override
	public String getStudy() {
		// Returns the String form directly. Otherwise it decodes the ByteString as UTF-8 and
		// stores the String back, so later calls skip the decode; only the representation changes,
		// never the value.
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
	 * 
	 * @return The bytes for study.
	 */
	@Override
	public ByteString getStudyBytes() {
		Object ref = study_;
		if (ref instanceof String) {
			// Encodes once and caches the bytes so serialization and later byte reads reuse them.
			// The next getStudy call decodes and swaps the String form back in.
			ByteString b = ByteString.copyFromUtf8((String) ref);
			study_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	public static final int PRESERVETIMES_FIELD_NUMBER = 2;
	private boolean preserveTimes_ = false;

	/**
	 * <code>bool preserveTimes = 2;</code>
	 * 
	 * @return The preserveTimes.
	 */
	@Override
	public boolean getPreserveTimes() {
		return preserveTimes_;
	}

	public static final int DELETEMODE_FIELD_NUMBER = 3;
	@SuppressWarnings("serial")
	private volatile Object deleteMode_ = ""; 

	/**
	 * <code>string deleteMode = 3;</code>
	 * 
	 * @return The deleteMode.
	 */
	@Override
	public String getDeleteMode() {
		// Same lazy String/ByteString caching as the study field.
		Object ref = deleteMode_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			deleteMode_ = s;
			return s;
		}
	}

	/**
	 * <code>string deleteMode = 3;</code>
	 * 
	 * @return The bytes for deleteMode.
	 */
	@Override
	public ByteString getDeleteModeBytes() {
		Object ref = deleteMode_;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			deleteMode_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	public static final int UPDATEMODE_FIELD_NUMBER = 4;
	private boolean updateMode_ = false;

	/**
	 * <code>bool updateMode = 4;</code>
	 * 
	 * @return The updateMode.
	 */
	@Override
	public boolean getUpdateMode() {
		return updateMode_;
	}

	public static final int SCRIPTCONTEXT_FIELD_NUMBER = 5;
	/**
	 * Null means unset. Presence is tracked by bit 0x1 of bitField0_, not by nullness alone.
	 */
	private ScriptContext scriptContext_;

	/**
	 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
	 * 
	 * @return Whether the scriptContext field is set.
	 */
	@Override
	public boolean hasScriptContext() {
		return ((bitField0_ & 0x00000001) != 0);
	}

	/**
	 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
	 * 
	 * @return The scriptContext.
	 */
	@Override
	public ScriptContext getScriptContext() {
		// Never returns null: an unset field reads as the shared default ScriptContext. Callers
		// must use hasScriptContext to tell unset from set-but-empty.
		return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
	}

	/**
	 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
	 */
	@Override
	public ScriptContextOrBuilder getScriptContextOrBuilder() {
		return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
	}

	/**
	 * Caches the isInitialized result: -1 means not yet computed, 1 means true, 0 means false.
	 */
	private byte memoizedIsInitialized = -1;

	@Override
	public final boolean isInitialized() {
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1)
			return true;
		if (isInitialized == 0)
			return false;

		// No field is required, so the first call records 1 and every call returns true.
		memoizedIsInitialized = 1;
		return true;
	}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// Empty strings and false flags are the proto3 defaults and are left out of the output; a
		// reader restores them as defaults. scriptContext is written whenever its presence bit is
		// set, even if it equals the default.
		if (!GeneratedMessage.isStringEmpty(study_)) {
			GeneratedMessage.writeString(output, 1, study_);
		}
		if (preserveTimes_ != false) {
			output.writeBool(2, preserveTimes_);
		}
		if (!GeneratedMessage.isStringEmpty(deleteMode_)) {
			GeneratedMessage.writeString(output, 3, deleteMode_);
		}
		if (updateMode_ != false) {
			output.writeBool(4, updateMode_);
		}
		if (((bitField0_ & 0x00000001) != 0)) {
			output.writeMessage(5, getScriptContext());
		}
		// Fields this class did not recognise while parsing are written back last, so they survive
		// a parse and re-serialize.
		getUnknownFields().writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// memoizedSize is -1 until computed. The result can be cached because field values cannot
		// change after building.
		int size = memoizedSize;
		if (size != -1)
			return size;

		size = 0;
		if (!GeneratedMessage.isStringEmpty(study_)) {
			// Example: study "abc" costs 1 tag byte, 1 length byte and 3 data bytes, so 5. A true
			// preserveTimes adds 2 more: the tag plus a one-byte value.
			size += GeneratedMessage.computeStringSize(1, study_);
		}
		if (preserveTimes_ != false) {
			size += CodedOutputStream.computeBoolSize(2, preserveTimes_);
		}
		if (!GeneratedMessage.isStringEmpty(deleteMode_)) {
			size += GeneratedMessage.computeStringSize(3, deleteMode_);
		}
		if (updateMode_ != false) {
			size += CodedOutputStream.computeBoolSize(4, updateMode_);
		}
		if (((bitField0_ & 0x00000001) != 0)) {
			size += CodedOutputStream.computeMessageSize(5, getScriptContext());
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
		if (!(obj instanceof ReheatRequest)) {
			// Arguments that are not a ReheatRequest go to the base class comparison instead of
			// returning false directly.
			return super.equals(obj);
		}
		ReheatRequest other = (ReheatRequest) obj;

		if (!getStudy().equals(other.getStudy()))
			return false;
		if (getPreserveTimes() != other.getPreserveTimes())
			return false;
		if (!getDeleteMode().equals(other.getDeleteMode()))
			return false;
		if (getUpdateMode() != other.getUpdateMode())
			return false;
		// Presence must match. A set but empty scriptContext is not equal to an unset one, even
		// though both read as the default instance.
		if (hasScriptContext() != other.hasScriptContext())
			return false;
		if (hasScriptContext()) {
			if (!getScriptContext().equals(other.getScriptContext()))
				return false;
		}
		// Unknown fields take part, so two messages with the same known values but different
		// unrecognised data are unequal.
		if (!getUnknownFields().equals(other.getUnknownFields()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// 0 means not yet computed. A hash that really is 0 is recomputed on every call but stays
		// correct.
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		int hash = 41;
		hash = (19 * hash) + getDescriptor().hashCode();
		// Each value is mixed with its field number, so equal values in different fields shift the
		// hash differently. scriptContext contributes only when present, matching equals.
		hash = (37 * hash) + STUDY_FIELD_NUMBER;
		hash = (53 * hash) + getStudy().hashCode();
		hash = (37 * hash) + PRESERVETIMES_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashBoolean(getPreserveTimes());
		hash = (37 * hash) + DELETEMODE_FIELD_NUMBER;
		hash = (53 * hash) + getDeleteMode().hashCode();
		hash = (37 * hash) + UPDATEMODE_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashBoolean(getUpdateMode());
		if (hasScriptContext()) {
			hash = (37 * hash) + SCRIPTCONTEXT_FIELD_NUMBER;
			hash = (53 * hash) + getScriptContext().hashCode();
		}
		hash = (29 * hash) + getUnknownFields().hashCode();
		memoizedHashCode = hash;
		return hash;
	}

	/**
	 * Every parseFrom overload delegates to PARSER, which fills a Builder and returns
	 * buildPartial. Malformed input raises InvalidProtocolBufferException carrying the partly read
	 * message.
	 */
	public static ReheatRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static ReheatRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static ReheatRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static ReheatRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static ReheatRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static ReheatRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static ReheatRequest parseFrom(InputStream input) throws IOException {
		// The stream variants report I/O failures as IOException rather than wrapping them.
		return GeneratedMessage.parseWithIOException(PARSER, input);
	}

	public static ReheatRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
	}

	/**
	 * Reads a varint length prefix first and then exactly that many bytes, so several messages can
	 * be read in sequence from one stream.
	 */
	public static ReheatRequest parseDelimitedFrom(InputStream input) throws IOException {
		return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
	}

	public static ReheatRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}

	public static ReheatRequest parseFrom(CodedInputStream input) throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input);
	}

	public static ReheatRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public Builder newBuilderForType() {
		return newBuilder();
	}

	public static Builder newBuilder() {
		// toBuilder on DEFAULT_INSTANCE takes the shortcut that returns an empty Builder without
		// merging.
		return DEFAULT_INSTANCE.toBuilder();
	}

	public static Builder newBuilder(ReheatRequest prototype) {
		// Starts empty and merges the prototype. Only its non-empty strings, true flags and set
		// scriptContext are copied, following mergeFrom(ReheatRequest).
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}

	@Override
	public Builder toBuilder() {
		// Skips the merge for the default instance because it holds only default values.
		return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
	}

	@Override
	protected Builder newBuilderForType(BuilderParent parent) {
		Builder builder = new Builder(parent);
		return builder;
	}

	/**
	 * Protobuf type {@code erad.intracom.rpc.ReheatRequest}
	 */
	public static final class Builder extends GeneratedMessage.Builder<Builder> implements ReheatRequestOrBuilder {
		public static final Descriptors.Descriptor getDescriptor() {
			return IntracomRPC.internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return IntracomRPC.internal_static_erad_intracom_rpc_ReheatRequest_fieldAccessorTable
					.ensureFieldAccessorsInitialized(ReheatRequest.class, ReheatRequest.Builder.class);
		}

		// Construct using com.calretro.pacs.intracom.generated.ReheatRequest.newBuilder()
		private Builder() {
			// Called after construction so the nested field builder exists from the start when the
			// library's alwaysUseFieldBuilders flag is on.
			maybeForceBuilderInitialization();
		}

		private Builder(BuilderParent parent) {
			super(parent);
			maybeForceBuilderInitialization();
		}

		private void maybeForceBuilderInitialization() {
			if (GeneratedMessage.alwaysUseFieldBuilders) {
				getScriptContextFieldBuilder();
			}
		}

		@Override
		public Builder clear() {
			// Resets every field and all presence bits. The nested field builder is disposed and
			// dropped, so the next access starts again from a plain null value.
			super.clear();
			bitField0_ = 0;
			study_ = "";
			preserveTimes_ = false;
			deleteMode_ = ""; 
			updateMode_ = false;
			scriptContext_ = null;
			if (scriptContextBuilder_ != null) {
				scriptContextBuilder_.dispose();
				scriptContextBuilder_ = null;
			}
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return IntracomRPC.internal_static_erad_intracom_rpc_ReheatRequest_descriptor;
		}

		@Override
		public ReheatRequest getDefaultInstanceForType() {
			return ReheatRequest.getDefaultInstance();
		}

		@Override
		public ReheatRequest build() {
			// isInitialized always returns true for this message, so build never throws here and
			// behaves like buildPartial.
			ReheatRequest result = buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public ReheatRequest buildPartial() {
			// The constructor leaves the new message at default values. Only fields whose builder
			// bit is set are then copied over, and the copy is skipped entirely when no bit is
			// set.
			ReheatRequest result = new ReheatRequest(this);
			if (bitField0_ != 0) {
				buildPartial0(result);
			}
			onBuilt();
			return result;
		}

		private void buildPartial0(ReheatRequest result) {
			// Builder bits: 0x1 study, 0x2 preserveTimes, 0x4 deleteMode, 0x8 updateMode, 0x10
			// scriptContext. Example: builder bits 0x15 copy study, deleteMode and scriptContext,
			// and the message ends up with bit 0x1.
			int from_bitField0_ = bitField0_;
			if (((from_bitField0_ & 0x00000001) != 0)) {
				// The string is copied in whichever form it currently has, String or ByteString,
				// with no conversion.
				result.study_ = study_;
			}
			if (((from_bitField0_ & 0x00000002) != 0)) {
				result.preserveTimes_ = preserveTimes_;
			}
			if (((from_bitField0_ & 0x00000004) != 0)) {
				result.deleteMode_ = deleteMode_;
			}
			if (((from_bitField0_ & 0x00000008) != 0)) {
				result.updateMode_ = updateMode_;
			}
			int to_bitField0_ = 0;
			if (((from_bitField0_ & 0x00000010) != 0)) {
				// Builds the nested value from the field builder if one exists; otherwise it takes
				// the plain value.
				result.scriptContext_ = scriptContextBuilder_ == null ? scriptContext_ : scriptContextBuilder_.build();
				// Translates builder bit 0x10 into the message's scriptContext bit 0x1.
				to_bitField0_ |= 0x00000001;
			}
			result.bitField0_ |= to_bitField0_;
		}

		@Override
		public Builder mergeFrom(Message other) {
			// Other message types fall back to the base class's generic merge.
			if (other instanceof ReheatRequest) {
				return mergeFrom((ReheatRequest) other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		public Builder mergeFrom(ReheatRequest other) {
			// Merging the default instance would change nothing, so it returns at once.
			if (other == ReheatRequest.getDefaultInstance())
				return this;
			// Only non-empty strings and true flags are taken, so merging can set a value but
			// never clear one. For example, this builder's preserveTimes true stays true when the
			// other message has false.
			if (!other.getStudy().isEmpty()) {
				// Copies the other message's raw field, so an encoded ByteString is shared without
				// being decoded.
				study_ = other.study_;
				bitField0_ |= 0x00000001;
				onChanged();
			}
			if (other.getPreserveTimes() != false) {
				setPreserveTimes(other.getPreserveTimes());
			}
			if (!other.getDeleteMode().isEmpty()) {
				deleteMode_ = other.deleteMode_;
				bitField0_ |= 0x00000004;
				onChanged();
			}
			if (other.getUpdateMode() != false) {
				setUpdateMode(other.getUpdateMode());
			}
			// The nested context is merged field by field, not replaced.
			if (other.hasScriptContext()) {
				mergeScriptContext(other.getScriptContext());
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
		public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			// A null registry is rejected before any input is read.
			if (extensionRegistry == null) {
				throw new NullPointerException();
			}
			try {
				boolean done = false;
				while (!done) {
					// Each tag is the field number shifted left 3 bits plus the wire type. So 10
					// is field 1 length-delimited (1*8+2), 16 is field 2 varint (2*8+0), 26 is
					// field 3, 32 is field 4, and 42 is field 5 as an embedded message.
					int tag = input.readTag();
					switch (tag) {
					// Tag 0 means the input is exhausted.
					case 0:
						done = true;
						break;
					case 10: {
						// Rejects invalid UTF-8. If a scalar field occurs more than once, each
						// occurrence overwrites the last, so the final one wins.
						study_ = input.readStringRequireUtf8();
						bitField0_ |= 0x00000001;
						break;
					}
					case 16: {
						preserveTimes_ = input.readBool();
						bitField0_ |= 0x00000002;
						break;
					}
					case 26: {
						deleteMode_ = input.readStringRequireUtf8();
						bitField0_ |= 0x00000004;
						break;
					}
					case 32: {
						updateMode_ = input.readBool();
						bitField0_ |= 0x00000008;
						break;
					}
					case 42: {
						// Reads into the nested builder, so several occurrences of field 5 are
						// merged together rather than replaced.
						input.readMessage(getScriptContextFieldBuilder().getBuilder(), extensionRegistry);
						bitField0_ |= 0x00000010;
						break;
					}
					default: {
						// Unrecognised fields are kept in the unknown field set. A false result
						// means an end-group tag, which ends this message.
						if (!super.parseUnknownField(input, extensionRegistry, tag)) {
							done = true; // was an endgroup tag
						}
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Unwraps an I/O failure that was wrapped during parsing, so callers see the
				// original IOException.
				throw e.unwrapIOException();
			} finally {
				// Runs even on failure, so whatever was read before the error is reported as a
				// change.
				onChanged();
			}
			return this;
		}

		/**
		 * Builder presence bits, one per field, laid out as listed in buildPartial0.
		 */
		private int bitField0_;

		/**
		 * Holds a String or a ByteString and is converted lazily, the same way as the message's
		 * field.
		 */
		private Object study_ = "";

		/**
		 * <code>string study = 1;</code>
		 * 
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
		 * 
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
		 * 
		 * @param value The study to set.
		 * @return This builder for chaining.
		 */
		public Builder setStudy(String value) {
			// Null is rejected. An empty string is accepted and marks the field set, but it is
			// still left out of serialization.
			if (value == null) {
				throw new NullPointerException();
			}
			study_ = value;
			bitField0_ |= 0x00000001;
			onChanged();
			return this;
		}

		/**
		 * <code>string study = 1;</code>
		 * 
		 * @return This builder for chaining.
		 */
		public Builder clearStudy() {
			// Restores the empty default and clears the bit, so buildPartial leaves the message's
			// own empty default in place.
			study_ = getDefaultInstance().getStudy();
			bitField0_ = (bitField0_ & ~0x00000001);
			onChanged();
			return this;
		}

		/**
		 * <code>string study = 1;</code>
		 * 
		 * @param value The bytes for study to set.
		 * @return This builder for chaining.
		 */
		public Builder setStudyBytes(ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Throws if the bytes are not valid UTF-8, keeping the field decodable by getStudy.
			checkByteStringIsUtf8(value);
			study_ = value;
			bitField0_ |= 0x00000001;
			onChanged();
			return this;
		}

		private boolean preserveTimes_;

		/**
		 * <code>bool preserveTimes = 2;</code>
		 * 
		 * @return The preserveTimes.
		 */
		@Override
		public boolean getPreserveTimes() {
			return preserveTimes_;
		}

		/**
		 * <code>bool preserveTimes = 2;</code>
		 * 
		 * @param value The preserveTimes to set.
		 * @return This builder for chaining.
		 */
		public Builder setPreserveTimes(boolean value) {

			// Setting false still sets the presence bit. The result matches unset because false is
			// not serialized.
			preserveTimes_ = value;
			bitField0_ |= 0x00000002;
			onChanged();
			return this;
		}

		/**
		 * <code>bool preserveTimes = 2;</code>
		 * 
		 * @return This builder for chaining.
		 */
		public Builder clearPreserveTimes() {
			bitField0_ = (bitField0_ & ~0x00000002);
			preserveTimes_ = false;
			onChanged();
			return this;
		}

		private Object deleteMode_ = ""; 

		/**
		 * <code>string deleteMode = 3;</code>
		 * 
		 * @return The deleteMode.
		 */
		public String getDeleteMode() {
			Object ref = deleteMode_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				deleteMode_ = s;
				return s;
			} else {
				return (String) ref;
			}
		}

		/**
		 * <code>string deleteMode = 3;</code>
		 * 
		 * @return The bytes for deleteMode.
		 */
		public ByteString getDeleteModeBytes() {
			Object ref = deleteMode_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				deleteMode_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		/**
		 * <code>string deleteMode = 3;</code>
		 * 
		 * @param value The deleteMode to set.
		 * @return This builder for chaining.
		 */
		public Builder setDeleteMode(String value) {
			if (value == null) {
				throw new NullPointerException();
			}
			deleteMode_ = value;
			bitField0_ |= 0x00000004;
			onChanged();
			return this;
		}

		/**
		 * <code>string deleteMode = 3;</code>
		 * 
		 * @return This builder for chaining.
		 */
		public Builder clearDeleteMode() {
			deleteMode_ = getDefaultInstance().getDeleteMode();
			bitField0_ = (bitField0_ & ~0x00000004);
			onChanged();
			return this;
		}

		/**
		 * <code>string deleteMode = 3;</code>
		 * 
		 * @param value The bytes for deleteMode to set.
		 * @return This builder for chaining.
		 */
		public Builder setDeleteModeBytes(ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Same UTF-8 check as setStudyBytes before the bytes are stored.
			checkByteStringIsUtf8(value);
			deleteMode_ = value;
			bitField0_ |= 0x00000004;
			onChanged();
			return this;
		}

		private boolean updateMode_;

		/**
		 * <code>bool updateMode = 4;</code>
		 * 
		 * @return The updateMode.
		 */
		@Override
		public boolean getUpdateMode() {
			return updateMode_;
		}

		/**
		 * <code>bool updateMode = 4;</code>
		 * 
		 * @param value The updateMode to set.
		 * @return This builder for chaining.
		 */
		public Builder setUpdateMode(boolean value) {

			updateMode_ = value;
			bitField0_ |= 0x00000008;
			onChanged();
			return this;
		}

		/**
		 * <code>bool updateMode = 4;</code>
		 * 
		 * @return This builder for chaining.
		 */
		public Builder clearUpdateMode() {
			bitField0_ = (bitField0_ & ~0x00000008);
			updateMode_ = false;
			onChanged();
			return this;
		}

		/**
		 * At most one of these two holds the nested value. scriptContext_ holds it while no field
		 * builder exists; once getScriptContextFieldBuilder creates scriptContextBuilder_,
		 * scriptContext_ is set to null.
		 */
		private ScriptContext scriptContext_;
		private SingleFieldBuilder<ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder> scriptContextBuilder_;

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 * 
		 * @return Whether the scriptContext field is set.
		 */
		public boolean hasScriptContext() {
			return ((bitField0_ & 0x00000010) != 0);
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 * 
		 * @return The scriptContext.
		 */
		@Override
		public ScriptContext getScriptContext() {
			// Reads from the field builder when it exists. Otherwise it returns the plain value,
			// or the default when that is null, so it never returns null.
			if (scriptContextBuilder_ == null) {
				return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
			} else {
				return scriptContextBuilder_.getMessage();
			}
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		public Builder setScriptContext(ScriptContext value) {
			if (scriptContextBuilder_ == null) {
				if (value == null) {
					throw new NullPointerException();
				}
				scriptContext_ = value;
			} else {
				// When a field builder is present, the value is stored in it, keeping the field
				// builder the only holder.
				scriptContextBuilder_.setMessage(value);
			}
			bitField0_ |= 0x00000010;
			onChanged();
			return this;
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		public Builder setScriptContext(ScriptContext.Builder builderForValue) {
			if (scriptContextBuilder_ == null) {
				// The given builder is built now, so later changes to builderForValue are not
				// reflected here.
				scriptContext_ = builderForValue.build();
			} else {
				scriptContextBuilder_.setMessage(builderForValue.build());
			}
			bitField0_ |= 0x00000010;
			onChanged();
			return this;
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		public Builder mergeScriptContext(ScriptContext value) {
			if (scriptContextBuilder_ == null) {
				// Merges only when a real, non-default value is already set; otherwise the
				// incoming value simply replaces the field. Example: with nothing set, merging a
				// context just stores it; with a context already set, the incoming set fields are
				// laid over it through a nested builder.
				if (((bitField0_ & 0x00000010) != 0) && scriptContext_ != null
						&& scriptContext_ != ScriptContext.getDefaultInstance()) {
					// getScriptContextBuilder switches this field to the field builder and sets
					// the presence bit.
					getScriptContextBuilder().mergeFrom(value);
				} else {
					scriptContext_ = value;
				}
			} else {
				scriptContextBuilder_.mergeFrom(value);
			}
			if (scriptContext_ != null) {
				bitField0_ |= 0x00000010;
				onChanged();
			}
			return this;
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		public Builder clearScriptContext() {
			bitField0_ = (bitField0_ & ~0x00000010);
			scriptContext_ = null;
			if (scriptContextBuilder_ != null) {
				scriptContextBuilder_.dispose();
				scriptContextBuilder_ = null;
			}
			onChanged();
			return this;
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		public ScriptContext.Builder getScriptContextBuilder() {
			// Asking for the nested builder marks the field present. hasScriptContext then returns
			// true, and the context is serialized even if nothing on it is changed.
			bitField0_ |= 0x00000010;
			onChanged();
			return getScriptContextFieldBuilder().getBuilder();
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		@Override
		public ScriptContextOrBuilder getScriptContextOrBuilder() {
			if (scriptContextBuilder_ != null) {
				return scriptContextBuilder_.getMessageOrBuilder();
			} else {
				return scriptContext_ == null ? ScriptContext.getDefaultInstance() : scriptContext_;
			}
		}

		/**
		 * <code>.erad.intracom.rpc.ScriptContext scriptContext = 5;</code>
		 */
		private SingleFieldBuilder<ScriptContext, ScriptContext.Builder, ScriptContextOrBuilder> getScriptContextFieldBuilder() {
			if (scriptContextBuilder_ == null) {
				// Seeds the field builder with the current value, registers this builder as the
				// parent for change notices and passes whether it is clean. The plain field is
				// then dropped so the field builder is the only holder.
				scriptContextBuilder_ = new SingleFieldBuilder<>(getScriptContext(), getParentForChildren(),
						isClean());
				scriptContext_ = null;
			}
			return scriptContextBuilder_;
		}

	}

	// @@protoc_insertion_point(class_scope:erad.intracom.rpc.ReheatRequest)
	private static final ReheatRequest DEFAULT_INSTANCE;
	static {
		// Runs once at class load, before DEFAULT_INSTANCE is created. It throws if the protobuf
		// runtime in use does not accept the version this class declares, which fails class
		// initialisation.
		RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "",
				ReheatRequest.class.getName());
		// The shared empty message used by getDefaultInstance, by newBuilder, and by the
		// default-instance shortcuts in toBuilder and mergeFrom.
		DEFAULT_INSTANCE = new ReheatRequest();
	}

	public static ReheatRequest getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final Parser<ReheatRequest> PARSER = new AbstractParser<ReheatRequest>() {
		@Override
		public ReheatRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Fills a fresh builder from the stream. buildPartial is used because no field is
			// required.
			Builder builder = newBuilder();
			try {
				builder.mergeFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				// Each failure kind becomes an InvalidProtocolBufferException carrying whatever
				// was read so far, taken from buildPartial.
				throw e.setUnfinishedMessage(builder.buildPartial());
			} catch (UninitializedMessageException e) {
				throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
			}
			return builder.buildPartial();
		}
	};

	public static Parser<ReheatRequest> parser() {
		return PARSER;
	}

	@Override
	public Parser<ReheatRequest> getParserForType() {
		return PARSER;
	}

	@Override
	public ReheatRequest getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

}
