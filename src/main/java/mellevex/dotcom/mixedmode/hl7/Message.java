package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.types.date.TimeStamp;
import mellevex.util.StoreState;
import mellevex.util.StudyEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for all HL7 messages.
 *
 * @see TableRow
 * @see Table
 *
 */

public abstract class Message {

	/**
	 * The type of this HL7 message.
	 */
	MessageType type;
	
	/**
	 * List of table objects.
	 */
	protected ArrayList<Table<? extends TableRow>> tables;

	/**
	 * Constructor.
	 * 
	 * <p>Items that are not "row-based" can be represented by tables that
	 * have only one row (for example, the whole header).
	 * 
	 * <p>Tables are mapped at the message level by index in the "tables"
	 * array. The message itself is always written and read as Row[0].
	 * 
	 * <p>Table index 0 is always reserved for the message header, and
	 * Message subclasses pass the number of tables they expect.
	 * 
	 * @param type
	 * @param numTables
	 * @throws ReflectiveOperationException
	 */
	public Message(MessageType type, int numTables) throws ReflectiveOperationException {
		
		this.type = type;
		// The capacity is only a sizing hint; the list still holds just the header until a
		// subclass adds tables, so readRow rejects any index the subclass did not add.
		tables = new ArrayList<>(numTables);
		
		// Index 0 must hold the header before any subclass adds its own tables, since
		// getHeaderTable casts whatever sits at slot 0 and readRow resolves "Table[0]" to it.
		tables.add(0, new HeaderTable());
	}

	/**
	 * Returns the parsed header table.
	 * @return
	 */
	public HeaderTable getHeaderTable() {
		// Relies on the constructor placing a HeaderTable at index 0; replacing that slot with
		// another table type would make this cast throw ClassCastException.
		return (HeaderTable)tables.get(0);
	}

	/**
	 * Returns the message type.
	 * @return	MessageType
	 */
	public MessageType getType() {
		return type;
	}

	/**
	 * Reads a "Row" from an HL7 file construct.
	 * @param in PbHl7Reader
	 * @throws IOException
	 * @throws HL7Exception
	 */
	void readRow(PbHl7Reader in) throws IOException, HL7Exception {
		
		// If input runs out before "END Row", the method returns normally with whatever tables
		// were read so far.
		while(!in.isEof()) {
			String line = in.getLine();

			// Any line starting with "END Row" ends the row, so a "Table[...]" line is never
			// confused with the terminator.
			if(line.startsWith("END Row")) {
				return;
			}

			// This message structure expects table definitions...
			// We don't care about order, just index/label
			Pattern p = Pattern.compile("Table\\[(\\p{Digit}+)\\]");
			// The pattern must match the whole line: "Table[3] extra" or "Table[-1]" is rejected
			// as a non-table line rather than partially parsed.
			Matcher m = p.matcher(line);

			if(!m.matches())
				throw new HL7Exception("A table was expected. Received '" + line + "'");

			// A digit string too long for an int (e.g. "Table[99999999999]") throws
			// NumberFormatException; an index beyond the tables the subclass added throws
			// IndexOutOfBoundsException. Both become HL7Exception.
			try {
				// Read the table at the requested index
				tables.get(Integer.valueOf(m.group(1))).read(in);

			} catch(NumberFormatException e) {
				throw new HL7Exception("Unrecognized table index: '" + m.group(1) + "'");
				
			} catch(IndexOutOfBoundsException e) {
				// The subclass name is included because each subclass declares its own set of
				// valid table indexes.
				throw new HL7Exception("Unexpected table index " + m.group(1) + " in " + getClass().getSimpleName());
			}
			
		}
	}

	/**
	 * Reads data for a message. If an index other than Row[0] is found, an
	 * exception will be thrown.
	 * @param in PbHl7Reader
	 * @throws IOException
	 * @throws HL7Exception
	 */
	void read(PbHl7Reader in) throws IOException, HL7Exception {

		while(!in.isEof()) {
			String line = in.getLine();

			if(line.startsWith("END Message")) {
				return;

			} else {
				
				if(!line.startsWith("Row"))
					throw new HL7Exception("A message row was expected. Received '" + line + "'");

				// Only "Row[0]" is accepted; every message holds exactly one row, and any other
				// index is a format error.
				if(!line.equals("Row[0]"))
					throw new HL7Exception("Invalid row, a 0 index was expected. Received '" + line + "'");

				readRow(in);
			}
		}
	}

	/**
	 * Static builder method to generate proper Message object. MessageType
	 * is determined at runtime by the index passed into the construct
	 * within the datafile. Once read, the object is returned.
	 * @param reader	Reader
	 * @return			Message
	 * @throws HL7Exception
	 * @throws IOException
	 */
	public static Message readMessage(Reader reader) throws HL7Exception, IOException {
		
		// Closing the PbHl7Reader here also applies to the caller's Reader it wraps, so the reader
		// cannot be reused afterwards.
		try(PbHl7Reader in = new PbHl7Reader(reader)) {
			Message msg;
			// Blank lines before the first line are skipped so leading whitespace in a file does
			// not fail the "Message[n]" check.
			in.skipEmptyLines();
			String line = in.getLine();

			// All messages require a message type
			Pattern p = Pattern.compile("Message\\[(\\p{Digit}+)\\]");
			Matcher m = p.matcher(line);

			if(!m.matches())
				throw new HL7Exception("A message was expected. Received '" + line + "'");

			try {
				// parse & validate message index number
				MessageType type = MessageType.byIndex(Integer.valueOf(m.group(1)));
				// Indexes that parse but are not defined (e.g. 1, which no type uses) give null
				// here and are reported like a non-numeric index.
				if(type == null)
					throw new HL7Exception("Unrecognized message index: '" + m.group(1) + "'");
				
				// The concrete subclass is created through its no-argument constructor; a subclass
				// without one fails as ReflectiveOperationException, reported as HL7Exception.
				msg = type.getMessageInstance();
				msg.read(in);

			} catch(NumberFormatException e) {
				throw new HL7Exception("Unrecognized message index: '" + m.group(1) + "'");

			} catch(ReflectiveOperationException e) {
				throw new HL7Exception("Message object could not be created", e);
			}

			return msg;
		}
	}

	public void write(Writer writer) throws IOException {
		// Closing the PrintWriter also closes the caller's writer. PrintWriter swallows
		// IOExceptions, so failures are only seen through checkError below.
		try(PrintWriter out = new PrintWriter(writer)) {
			// The type's numeric index is written so readMessage can map it back with
			// MessageType.byIndex.
			out.print("Message[");out.print(type.index);out.println("]");

			// always write message Row[0]
			out.println("Row[0]");
			for(int ndx = 0; ndx < tables.size(); ndx++) {
				Table<? extends TableRow> tbl = tables.get(ndx);
				// Null or empty tables are left out entirely; on read, their slots keep the
				// defaults the constructor set up.
				if(tbl != null && tbl.getRowCount() != 0) {
					out.print("Table[");out.print(ndx);out.println("]");
					tbl.write(out);
					out.print("END Table[");out.print(ndx);out.println("]");
				}
			}
			out.println("END Row[0]");

			out.println("END Message");
			
			if(out.checkError())
				throw new IOException("Writing message file failed");
		}
	}

	/* Handles the message for the given session. */
	public abstract void process(Session session) throws Exception;

	/**
	 * hashCode is not overridden to match, so equal messages may hash differently. Each mismatch
	 * is printed to stdout before returning false.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if(obj instanceof Message) {
			Message msg = (Message)obj;
			
			if(type != msg.type) {
				System.out.println("Message type mismatch: Expected '" + type + "'; Actual: '" + msg.type + "'");
				return false;
			}

			// Compares table by table in order, so this depends on each Table's own equals.
			if(!tables.equals(msg.tables)) {
				System.out.println("Tables mismatch in " + this.getClass().getName());
				return false;
			}
			
		} else {
			System.out.println("Object<" + (obj == null ? "null" : obj.getClass().getName()) + "> is not a " + Message.class.getName());
			return false;
		}
		
		return true;
	}
	
	static void mapNameOutbound(String name, 
								Consumer<String> last, Consumer<String> first, Consumer<String> middle,
								Consumer<String> prefix, Consumer<String> suffix)
	{
		// "Smith^John" gives last "Smith", first "John", and empty strings for middle, prefix and
		// suffix. Parts beyond the fifth are dropped, and String.split drops trailing empty parts.
		String nameParts[] = name.split("\\^");
		List<Consumer<String>> nameMethods = Arrays.asList(last, first, middle, prefix, suffix);

		int i;
		for(i = 0; i < Math.min(5, nameParts.length); i++) {
			nameMethods.get(i).accept(nameParts[i]);
		}
		for(;i < 5; i++) {
			nameMethods.get(i).accept("");
		}
	}

	/**
	 * Builds the composite name for a given set of name parts.
	 * 
	 * @param last		Last name
	 * @param first		First name
	 * @param middle	Middle name
	 * @param prefix	Name prefix
	 * @param suffix	Name suffix
	 * @return			the parts joined with '^', or null if the last name is null
	 */
	public static String convertNameInbound(String last, String first, String middle, String prefix, String suffix) {
		// If the last name is null, we've got nothing to do
		if(last == null)
			return null;

		List<String> nameParts = Arrays.asList(last, first, middle, prefix, suffix);
		// Scans from the suffix backwards to the last non-empty part so no trailing "^" separators
		// are emitted.
		int lastPart = 4;

		// Find which parts actually have data
		for(; lastPart >= 0; lastPart--) {
			String part = nameParts.get(lastPart);
			if(part != null && !part.isEmpty())
				break;
		}

		// If only last name was set, return it
		if(lastPart == 0)
			return last;

		// Build the actual composite name object, up to the part with data (even if empty)
		StringBuilder sb = new StringBuilder(64);

		// Last name is always appended. If nothing else is available, this is all that will display
		sb.append(last);

		// Parts between the last name and the last non-empty part are kept as empty slots: last
		// "A", middle "C", first null gives "A^^C".
		for(int i = 1; i <= lastPart; i++) {
			sb.append("^");
			String part = nameParts.get(i);
			
			sb.append(part == null ? "" : part);
		}

		return sb.toString();
	}

	static void mapDateOutbound(String dateTime, Consumer<Date> setDate) {
		// Converts the date/time to an actual java.util.Date object
		TimeStamp ts = new TimeStamp(dateTime);
		// An unparseable or empty date leaves the target unset rather than setting it to null.
		if(!ts.isValid())
			return;

		// No milliseconds are being sent either direction -- always null out milliseconds for entire object
		// Otherwise, a difference of 799 milliseconds could cause  a mismatch in the last second without
		// any obviously apparent reason.
		Calendar cal = ts.getCalendar();
		cal.set(Calendar.MILLISECOND, 0);

		setDate.accept(cal.getTime());
	}

	public static String convertDateInbound(Date date) {
		if(date == null)
			return null;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);

		// Milliseconds are zeroed here too, so an outbound date followed by an inbound conversion
		// gives back the same canonical string.
		return new TimeStamp(cal, true).getCanonic(false);
	}
	
	static void setString(Map<String, String> map, String colid, String value) {
		// Null or empty values leave any existing map entry unchanged.
		if(value == null || value.isEmpty())
			return;
		// The literal two-character value "" (two double quotes) explicitly clears the field by
		// storing an empty string, unlike an empty value, which is ignored.
		if("\"\"".equals(value)) {
			map.put(colid, "");
		} else {
			map.put(colid, value);
		}
	}

	static void mapPatientOutbound(PatientRow patientRow, StudyLDSRecord studyRecord) {
		patientRow.setPatientID(studyRecord.getCurrentValue("PAID", ""));

		mapNameOutbound(studyRecord.getCurrentValue("PANM", ""),
				patientRow::setPatientNameLast, patientRow::setPatientNameFirst,
				patientRow::setPatientNameMiddle, patientRow::setPatientNamePrefix, patientRow::setPatientNameSuffix);

		mapDateOutbound(studyRecord.getCurrentValue("PDOB", ""), patientRow::setBirthDateTime);

		patientRow.setSex(studyRecord.getCurrentValue("PSEX", ""));
		patientRow.setAddress(studyRecord.getCurrentValue("PADD", ""));
		patientRow.setPhoneNumbers(studyRecord.getCurrentValue("PAPH", ""));
	}

	static void mapPatientInbound(Map<String, String> map, PatientRow patientRow) {
		setString(map, "PAID", patientRow.getPatientID());


		setString(map, "PANM", convertNameInbound(patientRow.getPatientNameLast(), patientRow.getPatientNameFirst(),
						patientRow.getPatientNameMiddle(), patientRow.getPatientNamePrefix(), patientRow.getPatientNameSuffix()));

		if(patientRow.getBirthDateTime() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(patientRow.getBirthDateTime());
			cal.set(Calendar.MILLISECOND, 0);

			// The birth date is written with getDA_TM, while study dates go through
			// convertDateInbound's getCanonic(false), so the two fields use different formats.
			setString(map, "PDOB", new TimeStamp(cal, true).getDA_TM());
		}
		setString(map, "PSEX", patientRow.getSex());
		setString(map, "PADD", patientRow.getAddress());
		setString(map, "PAPH", patientRow.getPhoneNumbers());
	}

	static void mapVisitOutbound(VisitRow visitRow, StudyLDSRecord studyRecord) {
		mapNameOutbound(studyRecord.getCurrentValue("PHRF", ""),
				visitRow::setRefPhysLast, visitRow::setRefPhysFirst,
				visitRow::setRefPhysMiddle, visitRow::setRefPhysPrefix, visitRow::setRefPhysSuffix);

		visitRow.setRefPhysAddress(studyRecord.getCurrentValue("RPAD", ""));
		visitRow.setRefPhysPhone(studyRecord.getCurrentValue("RPPH", ""));
		visitRow.setCurrentPatientLocation(studyRecord.getCurrentValue("PLOC", ""));
		visitRow.setAdditionalPatientHistory(studyRecord.getCurrentValue("PHIS", ""));
	}

	static void mapVisitInbound(Map<String, String> map, VisitRow visitRow) {
		setString(map, "PHRF", convertNameInbound(visitRow.getRefPhysLast(), visitRow.getRefPhysFirst(),
				visitRow.getRefPhysMiddle(), visitRow.getRefPhysPrefix(), visitRow.getRefPhysSuffix()));
		setString(map, "RPAD", visitRow.getRefPhysAddress());
		setString(map, "RPPH", visitRow.getRefPhysPhone());
		setString(map, "PLOC", visitRow.getCurrentPatientLocation());
		setString(map, "PHIS", visitRow.getAdditionalPatientHistory());
	}

	static void mapAdditionalOutbound(AdditionalRow additionalRow, StudyLDSRecord studyRecord) throws IMException {
		// The first row ID element is used as the study key for loading the stored state; load
		// throws IMException if that fails.
		String study = studyRecord.m_rowID.get(0);
		StoreState storeState = new StoreState(study);
		storeState.load();

		additionalRow.setRefPhysAddress(studyRecord.getCurrentValue("RPAD", ""));

		// Study Information
		additionalRow.setInstitutionName(studyRecord.getCurrentValue("INSN", ""));

		mapNameOutbound(studyRecord.getCurrentValue("PHRD", ""),
				additionalRow::setReadingPhysLast, additionalRow::setReadingPhysFirst,
				additionalRow::setReadingPhysMiddle, additionalRow::setReadingPhysPrefix, additionalRow::setReadingPhysSuffix);

		mapNameOutbound(studyRecord.getCurrentValue("PHRR", ""),
				additionalRow::setRecordingPhysLast, additionalRow::setRecordingPhysFirst,
				additionalRow::setRecordingPhysMiddle, additionalRow::setRecordingPhysPrefix, additionalRow::setRecordingPhysSuffix);

		additionalRow.setManufacturer(studyRecord.getCurrentValue("MFCT", ""));
		additionalRow.setStationName(studyRecord.getCurrentValue("STNM", ""));
		additionalRow.setModelName(studyRecord.getCurrentValue("MFMD", ""));
		additionalRow.setBodyPart(studyRecord.getCurrentValue("BDYP", ""));

		additionalRow.setUser1(studyRecord.getCurrentValue("UDF1", ""));
		additionalRow.setUser2(studyRecord.getCurrentValue("UDF2", ""));
		additionalRow.setUser3(studyRecord.getCurrentValue("UDF3", ""));
		additionalRow.setUser4(studyRecord.getCurrentValue("UDF4", ""));
		additionalRow.setUser5(studyRecord.getCurrentValue("UDF5", ""));
		additionalRow.setUser6(studyRecord.getCurrentValue("UDF6", ""));
		additionalRow.setUser7(studyRecord.getCurrentValue("UDF7", ""));
		additionalRow.setUser8(studyRecord.getCurrentValue("UDF8", ""));
		additionalRow.setUser9(studyRecord.getCurrentValue("UDF9", ""));
		// The tenth user field maps to column "UDF0", not "UDF10"; mapAdditionalInbound uses the
		// same pairing.
		additionalRow.setUser10(studyRecord.getCurrentValue("UDF0", ""));
						
		additionalRow.setStudyDescription(studyRecord.getCurrentValue("DSCR", ""));
		mapDateOutbound(studyRecord.getCurrentValue("SYDT", ""), additionalRow::setStudyDateTime);

		// Retrieved-from is set only when the stored "Retrieved" attribute equals exactly "yes"
		// (case-sensitive); otherwise the row's value is left untouched.
		if("yes".equals(storeState.getAttribute("Retrieved"))) {
			additionalRow.setRetrievedFrom(storeState.getArchiveDevice());
		}
	}
	
	static void mapAdditionalInbound(Map<String, String> map, AdditionalRow additionalRow) {
		setString(map, "PHRD", convertNameInbound(additionalRow.getReadingPhysLast(), additionalRow.getReadingPhysFirst(),
				additionalRow.getReadingPhysMiddle(), additionalRow.getReadingPhysPrefix(), additionalRow.getReadingPhysSuffix()));
		setString(map, "PHRR", convertNameInbound(additionalRow.getRecordingPhysLast(), additionalRow.getRecordingPhysFirst(),
				additionalRow.getRecordingPhysMiddle(), additionalRow.getRecordingPhysPrefix(), additionalRow.getRecordingPhysSuffix()));
		setString(map, "RPAD", additionalRow.getRefPhysAddress());

		// Study Information
		setString(map, "INSN", additionalRow.getInstitutionName());
		setString(map, "MFCT", additionalRow.getManufacturer());
		setString(map, "STNM", additionalRow.getStationName());
		setString(map, "MFMD", additionalRow.getModelName());

		setString(map, "BDYP", additionalRow.getBodyPart());

		setString(map, "UDF1", additionalRow.getUser1());
		setString(map, "UDF2", additionalRow.getUser2());
		setString(map, "UDF3", additionalRow.getUser3());
		setString(map, "UDF4", additionalRow.getUser4());
		setString(map, "UDF5", additionalRow.getUser5());
		setString(map, "UDF6", additionalRow.getUser6());
		setString(map, "UDF7", additionalRow.getUser7());
		setString(map, "UDF8", additionalRow.getUser8());
		setString(map, "UDF9", additionalRow.getUser9());
		setString(map, "UDF0", additionalRow.getUser10());

		setString(map, "DSCR", additionalRow.getStudyDescription());
		setString(map, "SYDT", convertDateInbound(additionalRow.getStudyDateTime()));
	}
	
	public static void addMatchingEntries(Session session, List<StudyEntry> entries, Properties filters) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		ListDescriptor ld = tb.getListDescriptor();
		FieldManager fm = tb.getIMSQLFieldManager(IMEnvBase.getEnv("FIELDSTBL"), 
				IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("STUDYTBL"));
		WorklistTableParams tparams = tb.getWorklistTableParams(ld, session);
		tparams.setDefaultFields(StudyEntry.getRequiredFields());
		tparams.setDefaultSort(new String[] {"a_SYUI"});

		TableDescriptor tdesc = tb.getTableDescriptor(true, true, false, false);
		tdesc.setIsUpdating(false);
		tdesc.setTableParams(tparams);
		tdesc.setFieldManager(fm);
		
		// Results are collected in "a_SYUI" order, the default sort set above, and the global
		// restriction is turned off for this query.
		WorklistResult result = tb.getWorklistResult(session, tdesc, true, true);
		result.ignoreGlobalRestriction();
		// Filters are applied to tparams after the result object is created, just before
		// iterating.
		tparams.setFilters(filters );

		// Matches are appended to the caller's list; existing entries are kept.
		while(result.next(session)) {
				entries.add(new StudyEntry(session, result));
		}
	}
}
