/*
 * Links the numeric index in a "Message[n]" header line to a message type and its class, used both
 * when reading and when writing a message file.
 */
package mellevex.dotcom.mixedmode.hl7;

public enum MessageType {

	ORDER(0, OrderMessage.class),
	ACK(2, AcknowledgmentMessage.class),
	REPORT(3, ReportMessage.class),
	PATIENT_MERGE(4, PatientMergeMessage.class),
	PATIENT_UPDATE(5, PatientUpdateMessage.class);

	int index;
	Class<? extends Message> clazz;
	
	MessageType(int index, Class<? extends Message> clazz) {
		this.index = index;
		this.clazz = clazz;
	}
	
	public static MessageType byIndex(int ndx) {
		for(MessageType type : values()) {
			if(ndx == type.index)
				return type;
		}
		// Any unlisted index, such as 1, yields null, which the reader reports as unrecognized.
		return null;
	}

	public Message getMessageInstance() throws ReflectiveOperationException {
		return clazz.getDeclaredConstructor().newInstance();
	}
}
