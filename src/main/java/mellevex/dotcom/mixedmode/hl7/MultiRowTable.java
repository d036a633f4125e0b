/*
 * A table of any number of rows, built either by addRow when filling outgoing data or by read,
 * which creates one row for each line starting with "Row" until an "END Table" line.
 */
package mellevex.dotcom.mixedmode.hl7;

import java.io.IOException;

public abstract class MultiRowTable<R extends TableRow> extends Table<R> {

	public MultiRowTable(Class<R> clazz) throws ReflectiveOperationException {
		super(clazz);
	}

	public R addRow() throws ReflectiveOperationException {
		
		// The row class needs a no-argument constructor; the returned row is already in the table,
		// so callers only fill it.
		R row = clazz.getDeclaredConstructor().newInstance();
		
		rows.add(row);
		
		return row;
	}

	@Override
	void read(PbHl7Reader in) throws IOException, HL7Exception {
		while(!in.isEof()) {
			String line = in.getLine();
			
			if(line.startsWith("END Table")) {
				return;
			}

			if(!line.startsWith("Row")) {
				throw new HL7Exception("A table row was expected. Received '" + line + "'");
			}
			
			try {
				R row = clazz.getDeclaredConstructor().newInstance();
				row.read(in);
				rows.add(row);
				
			} catch(ReflectiveOperationException e) {
				throw new HL7Exception("Table row object could not be created for " + getClass().getSimpleName(), e);
			}
		}
	}

}
