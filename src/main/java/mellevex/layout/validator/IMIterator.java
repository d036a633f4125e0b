/*
 * Cursor contract for validator iterators: emptiness test, stepping, reading a column of the
 * current row, and reaching the parent.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public abstract class IMIterator {
	public abstract boolean isEmpty(Session session);
	public abstract boolean next(Session session);
	public abstract String getValue(Session session, String colid);
	
	public abstract IMIterator getParent();
}
