package mellevex.layout.datasource.pointer;

import mellevex.exception.IMException;
import mellevex.layout.DataSourceNester;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.datasource.DBLayoutDataSource;

import java.io.Serializable;

/**
 * Names one table, optionally qualified by the ID of the DataSourceNester that holds it; printed
 * as "DSN#TABLE" or bare "TABLE" by toString.
 */
public class SourcePointer implements Serializable {

	private static final long	serialVersionUID	= 1L;

	// //// public final fields //////////////////////////////
	/** ID of DataSourceNester in which we are sitting, or null if none was given or detected. */
	public final String			m_sDsnID;
	/** table name */
	public final String			m_stable;


	// //// constructors //////////////////////////////

	/**
	 * minimalist constructor
	 * 
	 * @param sourceStr
	 *            is either table name without "#", or DSN_ID#TABLE, where TABLE may be called just
	 *            TABLE
	 */
	public SourcePointer(String sourceStr) {
		// Splits at the first '#', so "a#b#c" gives DSN "a" and table "b#c"; a leading '#' yields
		// an empty DSN ID, not null.
		int p = sourceStr.indexOf('#');
		if (p > -1) {
			m_sDsnID = sourceStr.substring(0, p);
			m_stable = sourceStr.substring(p + 1);
		} else {
			m_sDsnID = null;
			m_stable = sourceStr;
		}
	}
	
	public SourcePointer(final String dsnID, final String table) {
		m_sDsnID = dsnID;
		m_stable = table;
	}

	/**
	 * For generic layouts this finds or autodetects DataSourceNester. Otherwise it just stores the
	 * string as is.
	 * 
	 * @param sourceStr
	 *            is either table name without "#", or DSN_ID#TABLE, where TABLE may be called just
	 *            TABLE
	 */
	public SourcePointer(LayoutPart container, String sourceStr) throws IMException {
		String errorPrefix = "Bad source description (" + sourceStr + "): ";
		String dsnID = null;
		int p = sourceStr.indexOf('#');
		// Unlike the one-argument constructor, a leading '#' (p == 0) is not treated as a
		// separator, so "#T" stays a table name with no DSN.
		if (p > 0) {
			if (!"generic".equals(container.getRoot().getLayoutType())) {
				throw new IMException(errorPrefix
						+ "DataSourceNesterID may be specified only in Generic Layouts.");
			}
			dsnID = sourceStr.substring(0, p);
			sourceStr = sourceStr.substring(p + 1);
		}
		// Outside generic layouts no lookup happens and the DSN ID stays null.
		if ("generic".equals(container.getRoot().getLayoutType())) {
			if (dsnID == null) {
				LayoutPart cont = container;
				// Walks up from the container to the root, taking the nearest enclosing
				// DataSourceNester whose tables include this name; the root itself is never
				// checked.
				while (!(cont instanceof LayoutRoot)) {
					if (cont instanceof DataSourceNester) {
						// Builds a fresh data source for each nester passed, so the autodetect
						// cost grows with nesting depth.
						DBLayoutDataSource dblds = ((DataSourceNester) cont).createDBLDS(null);
						if (dblds.getAllTables().contains(sourceStr)) {
							dsnID = cont.getID();
							break;
						}
					}
					cont = cont.getParent();
				}
				if (dsnID == null) {
					throw new IMException(errorPrefix + "Failed to autodetect DataSourceNester.");
				}
			} else {
				// An explicit DSN ID is resolved anywhere under the root, not just among
				// ancestors, but must still list the table.
				LayoutPart dsn = container.getRoot().getDescendant(dsnID);
				if (dsn == null || !(dsn instanceof DataSourceNester)) {
					throw new IMException(errorPrefix + "invalid DataSourceNester ID: " + dsnID
							+ " at " + getTrace(container));
				}
				DBLayoutDataSource dblds = ((DataSourceNester) dsn).createDBLDS(null);
				if (!dblds.getAllTables().contains(sourceStr)) {
					throw new IMException(errorPrefix
							+ "DataSourceNester doesn't contain " + sourceStr + ".");
				}
			}
		}
		m_sDsnID = dsnID;
		m_stable = sourceStr;
	}

	/**
	 * Path of part IDs from the root down, e.g. "root/panel/grid", used only in error messages.
	 */
	private String getTrace(LayoutPart lp) {
		if (lp instanceof LayoutRoot) {
			return lp.getID();
		}
		return getTrace(lp.getParent()) + "/" + lp.getID();
	}

	// //// Object overrides //////////////////////////////

	@Override
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof SourcePointer)) {
			SourcePointer other = (SourcePointer) obj;
			// Null DSN IDs are equal only to null, so "T" and "D#T" are different pointers.
			if (m_sDsnID != null) {
				return m_stable.equals(other.m_stable) && m_sDsnID.equals(other.m_sDsnID);
			} else {
				return m_stable.equals(other.m_stable) && other.m_sDsnID == null;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: the DSN term is dropped when null, so equal pointers hash alike.
		return ((m_sDsnID != null ? m_sDsnID.hashCode() * 10 : 0) + m_stable.hashCode());
	}

	@Override
	public String toString() {
		return (m_sDsnID != null ? m_sDsnID + "#" : "") + m_stable;
	}

}
