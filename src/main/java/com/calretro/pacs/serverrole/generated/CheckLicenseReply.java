/*
 * Holds an immutable reply message with nine fields: a string ct, six int32 values (userCount,
 * deviceCount, flags, studyCount, orderCount, farmServerCount), a repeated list of PluginData, and
 * a string exception. Callers fill a nested Builder, in which bitField0_ records which fields were
 * set. buildPartial then copies only those fields into a new instance, and the plugin list is
 * frozen before it is shared. PARSER reads wire data by feeding a fresh Builder through its stream
 * mergeFrom. writeTo and getSerializedSize emit only non-default fields, in field-number order.
 * String fields hold either a String or a ByteString and switch form lazily on access, while the
 * serialized size and the hash code are cached after their first computation.
 */
package com.calretro.pacs.serverrole.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Protobuf Java Version: 4.28.1

public final class CheckLicenseReply extends
		GeneratedMessage implements CheckLicenseReplyOrBuilder {
	private static final long serialVersionUID = 0L;

	static {
		// Runs at class load and checks the protobuf runtime on the classpath against the version
		// numbers passed here; if they are incompatible, class initialization fails.
		RuntimeVersion.validateProtobufGencodeVersion(
				RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 1, "", CheckLicenseReply.class.getName());
	}

	/**
	 * Used only by Builder.buildPartial; the super constructor takes over the builder's unknown
	 * fields, and the field values are assigned afterwards by buildPartialRepeatedFields and
	 * buildPartial0.
	 */
	private CheckLicenseReply(GeneratedMessage.Builder<?> builder) {
		super(builder);
	}

	/**
	 * Used only to create DEFAULT_INSTANCE; it sets plugins_ explicitly because that field has no
	 * initializer.
	 */
	private CheckLicenseReply() {
		ct_ = "";
		plugins_ = Collections.emptyList();
		exception_ = "";
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return HyperDirectorRPC.internal_static_rpc_CheckLicenseReply_descriptor;
	}

	@Override
	protected FieldAccessorTable internalGetFieldAccessorTable() {
		return HyperDirectorRPC.internal_static_rpc_CheckLicenseReply_fieldAccessorTable.ensureFieldAccessorsInitialized(
				CheckLicenseReply.class, CheckLicenseReply.Builder.class);
	}

	/**
	 * The wire tag is (field number << 3) | wire type, so ct, which is length-delimited (type 2),
	 * is tag 1<<3|2 = 10, matching case 10 in the Builder's parser.
	 */
	public static final int CT_FIELD_NUMBER = 1;

	/**
	 * Holds either a String or a UTF-8 ByteString; volatile so the form cached by one getter is
	 * seen by other threads, and a race only repeats the conversion.
	 */
	@SuppressWarnings("serial")
	private volatile Object ct_ = "";

	/**
	 * <code>string ct = 1;</code>
	 */
	@Override
	public String getCt() {
		// Reading the field once into a local keeps the type check and the cast on the same object
		// even if another thread swaps the form in between.
		Object ref = ct_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs = (ByteString) ref;
			// Decodes once and caches the String in place of the bytes, so later getCt calls take
			// the fast first branch.
			String s = bs.toStringUtf8();
			ct_ = s;
			return s;
		}
	}

	/**
	 * <code>string ct = 1;</code>
	 */
	@Override
	public ByteString getCtBytes() {
		Object ref = ct_;
		if (ref instanceof String) {
			// Caches the encoded bytes in place of the String; a later getCt then decodes again,
			// so alternating calls keep converting back and forth.
			ByteString b = ByteString.copyFromUtf8((String) ref);
			ct_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	/**
	 * Varint field, tag 2<<3|0 = 16.
	 */
	public static final int USERCOUNT_FIELD_NUMBER = 2;
	/**
	 * Zero is the default and is never written, so a reply carrying 0 cannot be told apart from
	 * one that never set the field.
	 */
	private int userCount_ = 0;

	/**
	 * <code>int32 userCount = 2;</code>
	 *
	 * @return The userCount.
	 */
	@Override
	public int getUserCount() {
		return userCount_;
	}

	public static final int DEVICECOUNT_FIELD_NUMBER = 3;
	private int deviceCount_ = 0;

	/**
	 * <code>int32 deviceCount = 3;</code>
	 *
	 * @return The deviceCount.
	 */
	@Override
	public int getDeviceCount() {
		return deviceCount_;
	}

	public static final int FLAGS_FIELD_NUMBER = 4;
	private int flags_ = 0;

	/**
	 * <code>int32 flags = 4;</code>
	 *
	 * @return The flags.
	 */
	@Override
	public int getFlags() {
		return flags_;
	}

	public static final int STUDYCOUNT_FIELD_NUMBER = 5;
	private int studyCount_ = 0;

	/**
	 * <code>int32 studyCount = 5;</code>
	 *
	 * @return The studyCount.
	 */
	@Override
	public int getStudyCount() {
		return studyCount_;
	}

	public static final int ORDERCOUNT_FIELD_NUMBER = 6;
	private int orderCount_ = 0;

	/**
	 * <code>int32 orderCount = 6;</code>
	 *
	 * @return The orderCount.
	 */
	@Override
	public int getOrderCount() {
		return orderCount_;
	}

	public static final int FARMSERVERCOUNT_FIELD_NUMBER = 7;
	private int farmServerCount_ = 0;

	/**
	 * <code>int32 farmServerCount = 7;</code>
	 *
	 * @return The farmServerCount.
	 */
	@Override
	public int getFarmServerCount() {
		return farmServerCount_;
	}

	/**
	 * In a built message this list is only read and never modified here; it can be an empty list,
	 * an unmodifiable wrapper, or a list shared with the message it was merged from.
	 */
	public static final int PLUGINS_FIELD_NUMBER = 8;
	@SuppressWarnings("serial")
	private List<PluginData> plugins_;

	/**
	 * <code>repeated .rpc.PluginData plugins = 8;</code>
	 */
	@Override
	public List<PluginData> getPluginsList() {
		// Returns the internal list itself, with no copy; callers must not try to modify it.
		return plugins_;
	}

	/**
	 * <code>repeated .rpc.PluginData plugins = 8;</code>
	 */
	@Override
	public List<? extends PluginDataOrBuilder> getPluginsOrBuilderList() {
		return plugins_;
	}

	/**
	 * <code>repeated .rpc.PluginData plugins = 8;</code>
	 */
	@Override
	public int getPluginsCount() {
		return plugins_.size();
	}

	/**
	 * <code>repeated .rpc.PluginData plugins = 8;</code>
	 */
	@Override
	public PluginData getPlugins(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
		return plugins_.get(index);
	}

	/**
	 * <code>repeated .rpc.PluginData plugins = 8;</code>
	 */
	@Override
	public PluginDataOrBuilder getPluginsOrBuilder(
			int index) {
		return plugins_.get(index);
	}

	/**
	 * Length-delimited field, tag 9<<3|2 = 74.
	 */
	public static final int EXCEPTION_FIELD_NUMBER = 9;

	@SuppressWarnings("serial")
	private volatile Object exception_ = "";

	/**
	 * <code>string exception = 9;</code>
	 *
	 * @return The exception.
	 */
	@Override
	public String getException() {
		Object ref = exception_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			exception_ = s;
			return s;
		}
	}

	/**
	 * <code>string exception = 9;</code>
	 *
	 * @return The bytes for exception.
	 */
	@Override
	public ByteString getExceptionBytes() {
		Object ref = exception_;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			exception_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	/**
	 * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true.
	 */
	private byte memoizedIsInitialized = -1;

	@Override
	public final boolean isInitialized() {
		// The message has no required fields, so the first call stores 1 and the 0 branch is never
		// reached from code here.
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1)
			return true;
		if (isInitialized == 0)
			return false;

		memoizedIsInitialized = 1;
		return true;
	}

	/**
	 * Writes fields in ascending field-number order and skips each one still at its default, so an
	 * all-default reply with no unknown fields serializes to zero bytes.
	 */
	@Override
	public void writeTo(CodedOutputStream output)
			throws IOException {
		// isStringEmpty handles both the String and the ByteString form without converting the
		// field.
		if (!GeneratedMessage.isStringEmpty(ct_)) {
			GeneratedMessage.writeString(output, 1, ct_);
		}
		if (userCount_ != 0) {
			output.writeInt32(2, userCount_);
		}
		if (deviceCount_ != 0) {
			output.writeInt32(3, deviceCount_);
		}
		if (flags_ != 0) {
			output.writeInt32(4, flags_);
		}
		if (studyCount_ != 0) {
			output.writeInt32(5, studyCount_);
		}
		if (orderCount_ != 0) {
			output.writeInt32(6, orderCount_);
		}
		if (farmServerCount_ != 0) {
			output.writeInt32(7, farmServerCount_);
		}
		// Each plugin is written as its own length-delimited record under tag 8; an empty list
		// writes nothing.
		for (int i = 0; i < plugins_.size(); i++) {
			output.writeMessage(8, plugins_.get(i));
		}
		if (!GeneratedMessage.isStringEmpty(exception_)) {
			GeneratedMessage.writeString(output, 9, exception_);
		}
		// Unknown fields kept from parsing are written back last, so a parse-and-reserialize round
		// trip keeps fields this schema does not know.
		getUnknownFields().writeTo(output);
	}

	/**
	 * Must test exactly the same conditions as writeTo; if the two drift apart, length prefixes
	 * computed from this size no longer match the bytes written.
	 */
	@Override
	public int getSerializedSize() {
		// -1 marks the size as not yet computed; the message never changes after it is built, so
		// the cached value stays valid.
		int size = memoizedSize;
		if (size != -1)
			return size;

		size = 0;
		if (!GeneratedMessage.isStringEmpty(ct_)) {
			size += GeneratedMessage.computeStringSize(1, ct_);
		}
		if (userCount_ != 0) {
			// Example: userCount 5 takes 1 tag byte plus 1 varint byte = 2 bytes; a negative int32
			// is sign-extended and always takes 10 varint bytes.
			size += CodedOutputStream.computeInt32Size(2, userCount_);
		}
		if (deviceCount_ != 0) {
			size += CodedOutputStream.computeInt32Size(3, deviceCount_);
		}
		if (flags_ != 0) {
			size += CodedOutputStream.computeInt32Size(4, flags_);
		}
		if (studyCount_ != 0) {
			size += CodedOutputStream.computeInt32Size(5, studyCount_);
		}
		if (orderCount_ != 0) {
			size += CodedOutputStream.computeInt32Size(6, orderCount_);
		}
		if (farmServerCount_ != 0) {
			size += CodedOutputStream.computeInt32Size(7, farmServerCount_);
		}
		for (int i = 0; i < plugins_.size(); i++) {
			size += CodedOutputStream.computeMessageSize(8, plugins_.get(i));
		}
		if (!GeneratedMessage.isStringEmpty(exception_)) {
			size += GeneratedMessage.computeStringSize(9, exception_);
		}
		size += getUnknownFields().getSerializedSize();
		memoizedSize = size;
		return size;
	}

	/**
	 * Compares by value; strings are compared after decoding, so a String form and a ByteString
	 * form of the same text are equal, and unknown fields also count.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CheckLicenseReply)) {
			// Any other object falls back to the superclass comparison rather than returning false
			// directly.
			return super.equals(obj);
		}
		CheckLicenseReply other = (CheckLicenseReply) obj;

		if (!getCt().equals(other.getCt()))
			return false;
		if (getUserCount() != other.getUserCount())
			return false;
		if (getDeviceCount() != other.getDeviceCount())
			return false;
		if (getFlags() != other.getFlags())
			return false;
		if (getStudyCount() != other.getStudyCount())
			return false;
		if (getOrderCount() != other.getOrderCount())
			return false;
		if (getFarmServerCount() != other.getFarmServerCount())
			return false;
		// List equality is element by element, so the same plugins in a different order are not
		// equal.
		if (!getPluginsList().equals(other.getPluginsList()))
			return false;
		if (!getException().equals(other.getException()))
			return false;
		if (!getUnknownFields().equals(other.getUnknownFields()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Zero means not yet computed, so a hash that happens to come out as 0 is recomputed on
		// every call.
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		int hash = 41;
		// Mixes in the descriptor and then each field number before its value, so equal values in
		// different fields produce different hashes.
		hash = (19 * hash) + getDescriptor().hashCode();
		hash = (37 * hash) + CT_FIELD_NUMBER;
		hash = (53 * hash) + getCt().hashCode();
		hash = (37 * hash) + USERCOUNT_FIELD_NUMBER;
		hash = (53 * hash) + getUserCount();
		hash = (37 * hash) + DEVICECOUNT_FIELD_NUMBER;
		hash = (53 * hash) + getDeviceCount();
		hash = (37 * hash) + FLAGS_FIELD_NUMBER;
		hash = (53 * hash) + getFlags();
		hash = (37 * hash) + STUDYCOUNT_FIELD_NUMBER;
		hash = (53 * hash) + getStudyCount();
		hash = (37 * hash) + ORDERCOUNT_FIELD_NUMBER;
		hash = (53 * hash) + getOrderCount();
		hash = (37 * hash) + FARMSERVERCOUNT_FIELD_NUMBER;
		hash = (53 * hash) + getFarmServerCount();
		// Plugins are mixed in only when present, mirroring how an empty list is skipped on the
		// wire.
		if (getPluginsCount() > 0) {
			hash = (37 * hash) + PLUGINS_FIELD_NUMBER;
			hash = (53 * hash) + getPluginsList().hashCode();
		}
		hash = (37 * hash) + EXCEPTION_FIELD_NUMBER;
		hash = (53 * hash) + getException().hashCode();
		hash = (29 * hash) + getUnknownFields().hashCode();
		memoizedHashCode = hash;
		return hash;
	}

	/**
	 * Each parseFrom overload delegates to PARSER; the in-memory forms report malformed data as
	 * InvalidProtocolBufferException.
	 */
	public static CheckLicenseReply parseFrom(
			ByteBuffer data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static CheckLicenseReply parseFrom(
			ByteBuffer data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static CheckLicenseReply parseFrom(
			ByteString data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static CheckLicenseReply parseFrom(
			ByteString data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static CheckLicenseReply parseFrom(byte[] data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static CheckLicenseReply parseFrom(
			byte[] data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	/**
	 * The stream forms go through parseWithIOException, so I/O failures from the stream surface as
	 * IOException.
	 */
	public static CheckLicenseReply parseFrom(InputStream input)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input);
	}

	public static CheckLicenseReply parseFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
	}

	/**
	 * Reads a varint length prefix first and then exactly that many bytes, which lets several
	 * messages share one stream; at a clean end of stream it returns null.
	 */
	public static CheckLicenseReply parseDelimitedFrom(InputStream input)
			throws IOException {
		return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
	}

	public static CheckLicenseReply parseDelimitedFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}

	public static CheckLicenseReply parseFrom(
			CodedInputStream input)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input);
	}

	public static CheckLicenseReply parseFrom(
			CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public Builder newBuilderForType() {
		return newBuilder();
	}

	public static Builder newBuilder() {
		// The default instance's toBuilder returns a fresh empty Builder, so this costs no merge.
		return DEFAULT_INSTANCE.toBuilder();
	}

	public static Builder newBuilder(CheckLicenseReply prototype) {
		// Fields at their default in the prototype are skipped by mergeFrom, so the new builder
		// has only the prototype's non-default fields marked as set.
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}

	@Override
	public Builder toBuilder() {
		// The identity check skips a pointless merge when the default instance is asked for a
		// builder.
		return this == DEFAULT_INSTANCE
				? new Builder()
				: new Builder().mergeFrom(this);
	}

	@Override
	protected Builder newBuilderForType(
			AbstractMessage.BuilderParent parent) {
		// The parent receives change notifications when this builder is nested inside another
		// builder.
		Builder builder = new Builder(parent);
		return builder;
	}

	/**
	 * Protobuf type {@code rpc.CheckLicenseReply}
	 */
	public static final class Builder extends
			GeneratedMessage.Builder<Builder> implements
			CheckLicenseReplyOrBuilder {
		/**
		 * Bits 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40 and 0x100 mark ct, userCount, deviceCount,
		 * flags, studyCount, orderCount, farmServerCount and exception as set; bit 0x80 instead
		 * means plugins_ is a private mutable ArrayList owned by this builder.
		 */
		private int bitField0_;

		public static final Descriptors.Descriptor getDescriptor() {
			return HyperDirectorRPC.internal_static_rpc_CheckLicenseReply_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return HyperDirectorRPC.internal_static_rpc_CheckLicenseReply_fieldAccessorTable.ensureFieldAccessorsInitialized(
					CheckLicenseReply.class, CheckLicenseReply.Builder.class);
		}

		// Construct using com.calretro.pacs.serverrole.generated.CheckLicenseReply.newBuilder()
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
			ct_ = "";
			userCount_ = 0;
			deviceCount_ = 0;
			flags_ = 0;
			studyCount_ = 0;
			orderCount_ = 0;
			farmServerCount_ = 0;
			// While a field builder exists it owns the plugin elements and plugins_ must stay
			// null, so the field builder is cleared instead.
			if (pluginsBuilder_ == null) {
				plugins_ = Collections.emptyList();
			} else {
				plugins_ = null;
				pluginsBuilder_.clear();
			}
			bitField0_ = (bitField0_ & ~0x00000080);
			exception_ = "";
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return HyperDirectorRPC.internal_static_rpc_CheckLicenseReply_descriptor;
		}

		@Override
		public CheckLicenseReply getDefaultInstanceForType() {
			return CheckLicenseReply.getDefaultInstance();
		}

		@Override
		public CheckLicenseReply build() {
			CheckLicenseReply result = buildPartial();
			// isInitialized always returns true, so in practice build never throws here.
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public CheckLicenseReply buildPartial() {
			// The repeated field is handled unconditionally because the message's plugins_ has no
			// initializer and would otherwise stay null; the scalar copy runs only when some
			// presence bit is set.
			CheckLicenseReply result = new CheckLicenseReply(this);
			buildPartialRepeatedFields(result);
			if (bitField0_ != 0) {
				buildPartial0(result);
			}
			onBuilt();
			return result;
		}

		/**
		 * Freezes the builder's private list before the message shares it.
		 */
		private void buildPartialRepeatedFields(CheckLicenseReply result) {
			if (pluginsBuilder_ == null) {
				if (((bitField0_ & 0x00000080) != 0)) {
					// After wrapping, bit 0x80 is cleared, so any later edit in this builder first
					// copies the list through ensurePluginsIsMutable instead of changing the list
					// the built message holds.
					plugins_ = Collections.unmodifiableList(plugins_);
					bitField0_ = (bitField0_ & ~0x00000080);
				}
				result.plugins_ = plugins_;
			} else {
				// In field-builder mode the list comes from the field builder's build instead.
				result.plugins_ = pluginsBuilder_.build();
			}
		}

		/**
		 * Copies only the fields whose bits are set; the rest keep the defaults from the message's
		 * field initializers. Example: bitField0_ = 0x102 copies userCount and exception only.
		 */
		private void buildPartial0(CheckLicenseReply result) {
			int from_bitField0_ = bitField0_;
			if (((from_bitField0_ & 0x00000001) != 0)) {
				result.ct_ = ct_;
			}
			if (((from_bitField0_ & 0x00000002) != 0)) {
				result.userCount_ = userCount_;
			}
			if (((from_bitField0_ & 0x00000004) != 0)) {
				result.deviceCount_ = deviceCount_;
			}
			if (((from_bitField0_ & 0x00000008) != 0)) {
				result.flags_ = flags_;
			}
			if (((from_bitField0_ & 0x00000010) != 0)) {
				result.studyCount_ = studyCount_;
			}
			if (((from_bitField0_ & 0x00000020) != 0)) {
				result.orderCount_ = orderCount_;
			}
			if (((from_bitField0_ & 0x00000040) != 0)) {
				result.farmServerCount_ = farmServerCount_;
			}
			if (((from_bitField0_ & 0x00000100) != 0)) {
				result.exception_ = exception_;
			}
		}

		@Override
		public Builder mergeFrom(Message other) {
			// A CheckLicenseReply takes the typed path below; any other message goes through the
			// superclass's merge.
			if (other instanceof CheckLicenseReply) {
				return mergeFrom((CheckLicenseReply) other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		/**
		 * Scalars and strings from other overwrite this builder's values only when non-default,
		 * and plugins are appended; merging the default instance returns at once.
		 */
		public Builder mergeFrom(CheckLicenseReply other) {
			if (other == CheckLicenseReply.getDefaultInstance())
				return this;
			if (!other.getCt().isEmpty()) {
				// Copies the raw field object, whether String or ByteString, without converting
				// it.
				ct_ = other.ct_;
				bitField0_ |= 0x00000001;
				onChanged();
			}
			if (other.getUserCount() != 0) {
				setUserCount(other.getUserCount());
			}
			if (other.getDeviceCount() != 0) {
				setDeviceCount(other.getDeviceCount());
			}
			if (other.getFlags() != 0) {
				setFlags(other.getFlags());
			}
			if (other.getStudyCount() != 0) {
				setStudyCount(other.getStudyCount());
			}
			if (other.getOrderCount() != 0) {
				setOrderCount(other.getOrderCount());
			}
			if (other.getFarmServerCount() != 0) {
				setFarmServerCount(other.getFarmServerCount());
			}
			if (pluginsBuilder_ == null) {
				if (!other.plugins_.isEmpty()) {
					// When this builder has no plugins yet, it shares other's list instead of
					// copying it and clears 0x80, so the first later edit makes a private copy.
					// Example: empty here plus 2 in other gives plugins_ referring to other's
					// 2-element list.
					if (plugins_.isEmpty()) {
						plugins_ = other.plugins_;
						bitField0_ = (bitField0_ & ~0x00000080);
					} else {
						ensurePluginsIsMutable();
						plugins_.addAll(other.plugins_);
					}
					onChanged();
				}
			} else {
				if (!other.plugins_.isEmpty()) {
					if (pluginsBuilder_.isEmpty()) {
						// An empty field builder is discarded in favour of the shared list; a new
						// one is created at once only when alwaysUseFieldBuilders is set.
						pluginsBuilder_.dispose();
						pluginsBuilder_ = null;
						plugins_ = other.plugins_;
						bitField0_ = (bitField0_ & ~0x00000080);
						pluginsBuilder_ = alwaysUseFieldBuilders ? getPluginsFieldBuilder() : null;
					} else {
						pluginsBuilder_.addAllMessages(other.plugins_);
					}
				}
			}
			if (!other.getException().isEmpty()) {
				exception_ = other.exception_;
				bitField0_ |= 0x00000100;
				onChanged();
			}
			this.mergeUnknownFields(other.getUnknownFields());
			// Notifies a parent builder once more after every merge, even if no field changed.
			onChanged();
			return this;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		/**
		 * Reads tag after tag until tag 0 (end of input) or an end-group tag; a repeated scalar
		 * tag overwrites the earlier value, so the last one wins, while each plugin tag appends.
		 */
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
					int tag = input.readTag();
					switch (tag) {
						case 0:
							done = true;
							break;
						case 10: {
							// readStringRequireUtf8 rejects invalid UTF-8, so the parsed ct_ is
							// always a String.
							ct_ = input.readStringRequireUtf8();
							bitField0_ |= 0x00000001;
							break;
						} // case 10
						case 16: {
							userCount_ = input.readInt32();
							bitField0_ |= 0x00000002;
							break;
						} // case 16
						case 24: {
							deviceCount_ = input.readInt32();
							bitField0_ |= 0x00000004;
							break;
						} // case 24
						case 32: {
							flags_ = input.readInt32();
							bitField0_ |= 0x00000008;
							break;
						} // case 32
						case 40: {
							studyCount_ = input.readInt32();
							bitField0_ |= 0x00000010;
							break;
						} // case 40
						case 48: {
							orderCount_ = input.readInt32();
							bitField0_ |= 0x00000020;
							break;
						} // case 48
						case 56: {
							farmServerCount_ = input.readInt32();
							bitField0_ |= 0x00000040;
							break;
						} // case 56
						case 66: {
							// The nested plugin is parsed with the same extension registry and
							// added as a finished message.
							PluginData m = input.readMessage(
									PluginData.parser(),
									extensionRegistry);
							if (pluginsBuilder_ == null) {
								ensurePluginsIsMutable();
								plugins_.add(m);
							} else {
								pluginsBuilder_.addMessage(m);
							}
							break;
						} // case 66
						case 74: {
							exception_ = input.readStringRequireUtf8();
							bitField0_ |= 0x00000100;
							break;
						} // case 74
						default: {
							// Tags not handled above are kept in the unknown-field set; a false
							// return means an end-group tag, which ends this message.
							if (!super.parseUnknownField(input, extensionRegistry, tag)) {
								done = true; // was an endgroup tag
							}
							break;
						} // default:
					} // switch (tag)
				} // while (!done)
			} catch (InvalidProtocolBufferException e) {
				// If the parse error wraps an I/O failure, the original IOException is rethrown
				// instead.
				throw e.unwrapIOException();
			} finally {
				// Runs even when parsing fails, so a parent builder is told about the fields
				// already merged.
				onChanged();
			} // finally
			return this;
		}

		/**
		 * The builder keeps its own copies of every field, separate from the message's, and only
		 * buildPartial moves them across.
		 */
		private Object ct_ = "";

		/**
		 * <code>string ct = 1;</code>
		 */
		public String getCt() {
			Object ref = ct_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				ct_ = s;
				return s;
			} else {
				return (String) ref;
			}
		}

		/**
		 * <code>string ct = 1;</code>
		 */
		public ByteString getCtBytes() {
			Object ref = ct_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				ct_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		/**
		 * <code>string ct = 1;</code>
		 *
		 * @param value
		 *            The ct to set.
		 * @return This builder for chaining.
		 */
		public Builder setCt(
				String value) {
			// Null is rejected; clearCt resets the field instead.
			if (value == null) {
				throw new NullPointerException();
			}
			ct_ = value;
			bitField0_ |= 0x00000001;
			onChanged();
			return this;
		}

		/**
		 * <code>string ct = 1;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearCt() {
			// Resets to the default instance's empty value and drops the presence bit, so
			// buildPartial does not copy it.
			ct_ = getDefaultInstance().getCt();
			bitField0_ = (bitField0_ & ~0x00000001);
			onChanged();
			return this;
		}

		/**
		 * <code>string ct = 1;</code>
		 *
		 * @param value
		 *            The bytes for ct to set.
		 * @return This builder for chaining.
		 */
		public Builder setCtBytes(
				ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Bytes that are not valid UTF-8 are rejected with an exception before they are
			// stored.
			checkByteStringIsUtf8(value);
			ct_ = value;
			bitField0_ |= 0x00000001;
			onChanged();
			return this;
		}

		private int userCount_;

		/**
		 * <code>int32 userCount = 2;</code>
		 *
		 * @return The userCount.
		 */
		@Override
		public int getUserCount() {
			return userCount_;
		}

		/**
		 * <code>int32 userCount = 2;</code>
		 *
		 * @param value
		 *            The userCount to set.
		 * @return This builder for chaining.
		 */
		public Builder setUserCount(int value) {

			// Any int32 is accepted, negatives included; setting 0 still sets the bit, but writeTo
			// then omits the field.
			userCount_ = value;
			bitField0_ |= 0x00000002;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 userCount = 2;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearUserCount() {
			// Clearing the bit as well as the value means buildPartial leaves the message's
			// default in place.
			bitField0_ = (bitField0_ & ~0x00000002);
			userCount_ = 0;
			onChanged();
			return this;
		}

		private int deviceCount_;

		/**
		 * <code>int32 deviceCount = 3;</code>
		 *
		 * @return The deviceCount.
		 */
		@Override
		public int getDeviceCount() {
			return deviceCount_;
		}

		/**
		 * <code>int32 deviceCount = 3;</code>
		 *
		 * @param value
		 *            The deviceCount to set.
		 * @return This builder for chaining.
		 */
		public Builder setDeviceCount(int value) {

			deviceCount_ = value;
			bitField0_ |= 0x00000004;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 deviceCount = 3;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearDeviceCount() {
			bitField0_ = (bitField0_ & ~0x00000004);
			deviceCount_ = 0;
			onChanged();
			return this;
		}

		private int flags_;

		/**
		 * <code>int32 flags = 4;</code>
		 *
		 * @return The flags.
		 */
		@Override
		public int getFlags() {
			return flags_;
		}

		/**
		 * <code>int32 flags = 4;</code>
		 *
		 * @param value
		 *            The flags to set.
		 * @return This builder for chaining.
		 */
		public Builder setFlags(int value) {

			flags_ = value;
			bitField0_ |= 0x00000008;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 flags = 4;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearFlags() {
			bitField0_ = (bitField0_ & ~0x00000008);
			flags_ = 0;
			onChanged();
			return this;
		}

		private int studyCount_;

		/**
		 * <code>int32 studyCount = 5;</code>
		 *
		 * @return The studyCount.
		 */
		@Override
		public int getStudyCount() {
			return studyCount_;
		}

		/**
		 * <code>int32 studyCount = 5;</code>
		 *
		 * @param value
		 *            The studyCount to set.
		 * @return This builder for chaining.
		 */
		public Builder setStudyCount(int value) {

			studyCount_ = value;
			bitField0_ |= 0x00000010;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 studyCount = 5;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearStudyCount() {
			bitField0_ = (bitField0_ & ~0x00000010);
			studyCount_ = 0;
			onChanged();
			return this;
		}

		private int orderCount_;

		/**
		 * <code>int32 orderCount = 6;</code>
		 *
		 * @return The orderCount.
		 */
		@Override
		public int getOrderCount() {
			return orderCount_;
		}

		/**
		 * <code>int32 orderCount = 6;</code>
		 *
		 * @param value
		 *            The orderCount to set.
		 * @return This builder for chaining.
		 */
		public Builder setOrderCount(int value) {

			orderCount_ = value;
			bitField0_ |= 0x00000020;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 orderCount = 6;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearOrderCount() {
			bitField0_ = (bitField0_ & ~0x00000020);
			orderCount_ = 0;
			onChanged();
			return this;
		}

		private int farmServerCount_;

		/**
		 * <code>int32 farmServerCount = 7;</code>
		 *
		 * @return The farmServerCount.
		 */
		@Override
		public int getFarmServerCount() {
			return farmServerCount_;
		}

		/**
		 * <code>int32 farmServerCount = 7;</code>
		 *
		 * @param value
		 *            The farmServerCount to set.
		 * @return This builder for chaining.
		 */
		public Builder setFarmServerCount(int value) {

			farmServerCount_ = value;
			bitField0_ |= 0x00000040;
			onChanged();
			return this;
		}

		/**
		 * <code>int32 farmServerCount = 7;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearFarmServerCount() {
			bitField0_ = (bitField0_ & ~0x00000040);
			farmServerCount_ = 0;
			onChanged();
			return this;
		}

		/**
		 * Starts as the shared immutable empty list; bit 0x80 is set only once the list has been
		 * replaced by a private ArrayList.
		 */
		private List<PluginData> plugins_ = Collections.emptyList();

		/**
		 * Copy-on-write step: the first change after sharing or freezing copies the current
		 * elements into a new ArrayList and marks it owned.
		 */
		private void ensurePluginsIsMutable() {
			if (!((bitField0_ & 0x00000080) != 0)) {
				plugins_ = new ArrayList<PluginData>(plugins_);
				bitField0_ |= 0x00000080;
			}
		}

		/**
		 * Stays null until per-element builders are requested; from then on it owns the elements,
		 * plugins_ is null, and every plugin method branches on which of the two is active.
		 */
		private RepeatedFieldBuilder<PluginData, PluginData.Builder, PluginDataOrBuilder> pluginsBuilder_;

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		@Override
		public List<PluginData> getPluginsList() {
			if (pluginsBuilder_ == null) {
				// Returns a read-only view, so callers cannot modify the list around the ownership
				// bit.
				return Collections.unmodifiableList(plugins_);
			} else {
				return pluginsBuilder_.getMessageList();
			}
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		@Override
		public int getPluginsCount() {
			if (pluginsBuilder_ == null) {
				return plugins_.size();
			} else {
				return pluginsBuilder_.getCount();
			}
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		@Override
		public PluginData getPlugins(int index) {
			if (pluginsBuilder_ == null) {
				return plugins_.get(index);
			} else {
				return pluginsBuilder_.getMessage(index);
			}
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder setPlugins(
				int index, PluginData value) {
			if (pluginsBuilder_ == null) {
				// The null check applies only to the plain-list path; the field-builder path
				// receives the value as given.
				if (value == null) {
					throw new NullPointerException();
				}
				ensurePluginsIsMutable();
				plugins_.set(index, value);
				onChanged();
			} else {
				pluginsBuilder_.setMessage(index, value);
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder setPlugins(
				int index, PluginData.Builder builderForValue) {
			if (pluginsBuilder_ == null) {
				ensurePluginsIsMutable();
				// The given builder is built at this moment, so later changes to it do not reach
				// the stored plugin.
				plugins_.set(index, builderForValue.build());
				onChanged();
			} else {
				pluginsBuilder_.setMessage(index, builderForValue.build());
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder addPlugins(
				PluginData value) {
			if (pluginsBuilder_ == null) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensurePluginsIsMutable();
				plugins_.add(value);
				onChanged();
			} else {
				pluginsBuilder_.addMessage(value);
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder addPlugins(
				int index, PluginData value) {
			if (pluginsBuilder_ == null) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensurePluginsIsMutable();
				plugins_.add(index, value);
				onChanged();
			} else {
				pluginsBuilder_.addMessage(index, value);
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder addPlugins(
				PluginData.Builder builderForValue) {
			if (pluginsBuilder_ == null) {
				ensurePluginsIsMutable();
				plugins_.add(builderForValue.build());
				onChanged();
			} else {
				pluginsBuilder_.addMessage(builderForValue.build());
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder addPlugins(
				int index, PluginData.Builder builderForValue) {
			if (pluginsBuilder_ == null) {
				ensurePluginsIsMutable();
				plugins_.add(index, builderForValue.build());
				onChanged();
			} else {
				pluginsBuilder_.addMessage(index, builderForValue.build());
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder addAllPlugins(
				Iterable<? extends PluginData> values) {
			if (pluginsBuilder_ == null) {
				ensurePluginsIsMutable();
				// Adds every element of values in iteration order to the now-owned list.
				AbstractMessageLite.Builder.addAll(
						values, plugins_);
				onChanged();
			} else {
				pluginsBuilder_.addAllMessages(values);
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder clearPlugins() {
			if (pluginsBuilder_ == null) {
				// Returns to the shared empty list and clears ownership, so the next add copies
				// again.
				plugins_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000080);
				onChanged();
			} else {
				pluginsBuilder_.clear();
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public Builder removePlugins(int index) {
			if (pluginsBuilder_ == null) {
				ensurePluginsIsMutable();
				// Removing shifts later elements down by one; a bad index throws from the list.
				plugins_.remove(index);
				onChanged();
			} else {
				pluginsBuilder_.remove(index);
			}
			return this;
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public PluginData.Builder getPluginsBuilder(
				int index) {
			// Calling this switches the builder permanently into field-builder mode.
			return getPluginsFieldBuilder().getBuilder(index);
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		@Override
		public PluginDataOrBuilder getPluginsOrBuilder(
				int index) {
			if (pluginsBuilder_ == null) {
				return plugins_.get(index);
			} else {
				return pluginsBuilder_.getMessageOrBuilder(index);
			}
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		@Override
		public List<? extends PluginDataOrBuilder> getPluginsOrBuilderList() {
			if (pluginsBuilder_ != null) {
				return pluginsBuilder_.getMessageOrBuilderList();
			} else {
				return Collections.unmodifiableList(plugins_);
			}
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public PluginData.Builder addPluginsBuilder() {
			// Appends an element that starts as a default PluginData and returns its builder, so
			// edits made through it appear in the next build.
			return getPluginsFieldBuilder().addBuilder(
					PluginData.getDefaultInstance());
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public PluginData.Builder addPluginsBuilder(
				int index) {
			return getPluginsFieldBuilder().addBuilder(
					index, PluginData.getDefaultInstance());
		}

		/**
		 * <code>repeated .rpc.PluginData plugins = 8;</code>
		 */
		public List<PluginData.Builder> getPluginsBuilderList() {
			return getPluginsFieldBuilder().getBuilderList();
		}

		/**
		 * Creates the field builder on first use, seeded with the current list, a flag telling
		 * whether that list is privately owned (bit 0x80), the parent for change notifications and
		 * the current clean state.
		 */
		private RepeatedFieldBuilder<PluginData, PluginData.Builder, PluginDataOrBuilder> getPluginsFieldBuilder() {
			if (pluginsBuilder_ == null) {
				pluginsBuilder_ = new RepeatedFieldBuilder<PluginData, PluginData.Builder, PluginDataOrBuilder>(
						plugins_,
						((bitField0_ & 0x00000080) != 0),
						getParentForChildren(),
						isClean());
				// Nulling plugins_ leaves the field builder as the single owner of the elements.
				plugins_ = null;
			}
			return pluginsBuilder_;
		}

		/**
		 * Holds String or ByteString in the same way as ct_ and follows the same conversion rules.
		 */
		private Object exception_ = "";

		/**
		 * <code>string exception = 9;</code>
		 *
		 * @return The exception.
		 */
		public String getException() {
			Object ref = exception_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				exception_ = s;
				return s;
			} else {
				return (String) ref;
			}
		}

		/**
		 * <code>string exception = 9;</code>
		 *
		 * @return The bytes for exception.
		 */
		@Override
		public ByteString getExceptionBytes() {
			Object ref = exception_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				exception_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		/**
		 * <code>string exception = 9;</code>
		 *
		 * @param value
		 *            The exception to set.
		 * @return This builder for chaining.
		 */
		public Builder setException(
				String value) {
			// Null is rejected; clearException resets the field instead.
			if (value == null) {
				throw new NullPointerException();
			}
			exception_ = value;
			bitField0_ |= 0x00000100;
			onChanged();
			return this;
		}

		/**
		 * <code>string exception = 9;</code>
		 *
		 * @return This builder for chaining.
		 */
		public Builder clearException() {
			// Resets to the empty default and drops the presence bit.
			exception_ = getDefaultInstance().getException();
			bitField0_ = (bitField0_ & ~0x00000100);
			onChanged();
			return this;
		}

		/**
		 * <code>string exception = 9;</code>
		 *
		 * @param value
		 *            The bytes for exception to set.
		 * @return This builder for chaining.
		 */
		public Builder setExceptionBytes(
				ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Bytes that are not valid UTF-8 are rejected with an exception before they are
			// stored.
			checkByteStringIsUtf8(value);
			exception_ = value;
			bitField0_ |= 0x00000100;
			onChanged();
			return this;
		}
	}

	/**
	 * A shared empty instance; toBuilder and mergeFrom compare against it by identity to skip
	 * needless work.
	 */
	private static final CheckLicenseReply DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new CheckLicenseReply();
	}

	public static CheckLicenseReply getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parses into a fresh builder and returns buildPartial with no initialization check; on any
	 * failure the message built so far is attached to the thrown exception.
	 */
	private static final Parser<CheckLicenseReply> PARSER = new AbstractParser<CheckLicenseReply>() {
		@Override
		public CheckLicenseReply parsePartialFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			Builder builder = newBuilder();
			try {
				builder.mergeFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(builder.buildPartial());
			} catch (UninitializedMessageException e) {
				// A missing-required-field failure is converted into a protocol error so that
				// callers see a single exception type.
				throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
			} catch (IOException e) {
				// Any other I/O failure is wrapped in a protocol error, again carrying the partial
				// message.
				throw new InvalidProtocolBufferException(e)
						.setUnfinishedMessage(builder.buildPartial());
			}
			return builder.buildPartial();
		}
	};

	/**
	 * Returns the same parser used by every static parseFrom overload.
	 */
	public static Parser<CheckLicenseReply> parser() {
		return PARSER;
	}

	@Override
	public Parser<CheckLicenseReply> getParserForType() {
		return PARSER;
	}

	@Override
	public CheckLicenseReply getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

}
