/*
 * Orders File objects by full path, by bare name ignoring case, or by modification time, ascending
 * unless descending is requested.
 */
package mellevex.util;

import java.io.File;
import java.util.Comparator;

// comparator used for ordering list of File
public class FileComparator implements Comparator<File>
{
	
	private final int m_mode;
	private final int m_order;

	public static final int FC_FILENAME = 0;
	public static final int FC_LASTMODIFIED = 1;
	public static final int FC_FILENAME_IGNORECASE = 2;
	
	public static final int SO_ASCENDING = 0;
	public static final int SO_DESCENDING = 1;
	
	public FileComparator()
	{
		this.m_mode = FC_FILENAME;
		this.m_order = SO_ASCENDING;
	}
	
	public FileComparator(int mode)
	{
		this.m_mode = mode;
		this.m_order = SO_ASCENDING;
	}
	
	public FileComparator(int mode, int order)
	{
		this.m_mode = mode;
		this.m_order = order;
	}
	
	@Override
	public int compare(File o1, File o2)
		throws ClassCastException
	{
		int nReturn = 0;
		// An unknown mode falls back to path order, and any order value other than SO_DESCENDING
		// means ascending.
		switch (this.m_mode)
		{
			case FC_LASTMODIFIED:
				nReturn = compareLastModified(o1, o2);
				break;
			case FC_FILENAME_IGNORECASE:
				nReturn = compareFileNameIgnoreCase(o1, o2);
				break;
			case FC_FILENAME:
			default:
				nReturn = compareFileName(o1, o2);
		}
		
		if (this.m_order == SO_DESCENDING)
			return 0 - nReturn;
		
		return nReturn;
	}

	int compareFileName(File f1, File f2)
	{
		// File.compareTo compares whole abstract paths, so parent directories take part in the
		// order.
		return f1.compareTo(f2);
	}
	
	int compareFileNameIgnoreCase(File f1, File f2)
	{
		// Only the last name component is used, so a/x and b/X compare equal.
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
	
	int compareLastModified(File f1, File f2)
	{
		Long l1 = new Long(f1.lastModified());
		Long l2 = new Long(f2.lastModified());
		// Long.compareTo yields -1, 0 or 1, so negating the result for descending order cannot
		// overflow.
		return l1.compareTo(l2);
	}

}
