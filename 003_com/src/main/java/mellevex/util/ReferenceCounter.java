/*
 * ReferenceCounter keeps per-referrer counts of references to one object named by a type and an
 * id. Every change goes through the native static batch, which takes arrays of referrers to add,
 * create and remove in one call. The instance and static add, create and remove helpers wrap a
 * single referrer in a one-element array and route it there. One addReference overload bypasses
 * the native code and writes the RefCounter row directly through a given JDBC connection. The Java
 * methods here only read the per-instance referrer table.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReferenceCounter
{
	String m_type;
	String m_id;
	/**
	 * Maps each referrer to how many times it refers to this object; a referrer that is absent
	 * counts as 0 in getMultiplicity.
	 */
	Hashtable<String, Integer> m_referrers;
	String m_comment;
	
	/**
	 * Passed unchanged as createMode to the native batch; the wrappers here use
	 * REFERENCE_MODE_DEFAULT unless the caller supplies a mode.
	 */
	public static final int REFERENCE_MODE_DEFAULT = 0;
	public static final int REFERENCE_MODE_CREATE_ONLY = 1;
	public static final int REFERENCE_MODE_EXISTING_ONLY = 2;
	public static final int REFERENCE_MODE_DONT_CHECK = 3;

	static
	{
		// Runs once, when the class is initialized; if the library cannot be loaded, the class
		// fails to initialize and none of its methods can be used.
		System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libRefCount.so");
	}

	public native boolean load();
	public native boolean checkAndRelease();
	public static native boolean batch( String type, String id, String[] add, String[] create, String[] remove, String comment, int createMode );

	public ReferenceCounter(String type, String id)
	{
		m_type = type;
		// The type may be null, but a null id is rejected before any field is set.
		if (id == null)
			throw (new RuntimeException("ReferenceCounter called with null id."));
		m_id = id;
		m_comment = null;
		m_referrers = new Hashtable<String, Integer>();
	}
    
	public Hashtable<String, Integer> copyReferrers()
	{
		// A new table is returned, so the caller can add or remove entries without changing this
		// instance's counts.
		return new Hashtable<String, Integer>(m_referrers);
	}
    
	/**
	 * Gives a quick listing of all the current referrers.
	 */
	public Enumeration<String> referrers()
	{
		return m_referrers.keys();
	}
    
	/**
	 * Returns this instance's count of a given referrer.
	 */
	public int getMultiplicity(String referrer)
	{
		Integer m = m_referrers.get( referrer);
		return ((m == null) ? 0 : m);
	}
    
	/**
	 * Quickly checks if the given referrer is in the Reference List,
	 * but doesn't access the DB.
	 */
	public boolean containsReferrer(String referrer)
	{
		return m_referrers.containsKey(referrer);
	}
    
	public boolean addReferrer(String referrer)
	{
		return addReference(m_type, m_id, referrer);
	}
	
	public boolean createReferrer(String referrer)
	{
		return createReference(m_type, m_id, referrer);
	}
    
	public boolean removeReferrer(String referrer)
	{
		return removeReference(m_type, m_id, referrer);
	}
    
	public boolean removeAllReferrers()
	{
		// Expands counts into repeated entries, e.g. a referrer with count 3 appears three times,
		// so that a single batch call removes every reference.
		ArrayList<String> allRefs = new ArrayList<String>();
		for (String ref : m_referrers.keySet())
		{
			int mp = m_referrers.get(ref);
			for (int i = 0; i < mp; i++)
				allRefs.add(ref);
		}
		// With no referrers, the native code is not called and the method reports success.
		if (allRefs.isEmpty())
			return true;
		// allRefs goes in the remove position, because the parameter order is add, create, remove,
		// comment.
		return batch(null, null, allRefs, null);
	}
    
	public boolean batch(Collection<String> add, Collection<String> create, Collection<String> remove, String comment)
	{
		return batch( m_type, m_id, add, create, remove, comment, REFERENCE_MODE_DEFAULT );
	}
    
	public String getComment()
	{
		return ((m_comment == null) ? "" : m_comment);
	}
	
	/** Adds a referrer to the given id/type. */
	public static boolean addReference( String type, String id, String referrer, int createMode )
	{
		return batch( type, id, new String[] { referrer }, null, null, null, createMode );
	}
	
	/** Adds a referrer to the given id/type. */
	public static boolean addReference( String type, String id, String referrer )
	{
		return addReference( type, id, referrer, REFERENCE_MODE_DEFAULT );
	}

	/** Adds a referrer to the given id/type directly through the given connection. */
	public static boolean addReference(Connection db, String type, String id, String referrer)
	{
		// The first call inserts the row with COUNTER 1; when the insert hits a duplicate key, the
		// existing row's COUNTER is increased by one instead.
		String update = "insert into RefCounter ( ID, TYPE, REFERRER, COUNTER ) values (? , ? , ? , 1 )" +
			" ON DUPLICATE KEY UPDATE COUNTER=COUNTER+1;";
		try {
			final PreparedStatement stmt = db.prepareStatement(update);
			stmt.setString(1, id);
			stmt.setString(2, type);
			stmt.setString(3, referrer);
			stmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			// SQL failures are printed and reported as false rather than thrown.
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean createReference( String type, String id, String referrer, int createMode )
	{
		return batch( type, id, null, new String[] { referrer }, null, null, createMode );
	}
	
	public static boolean createReference( String type, String id, String referrer )
	{
		return createReference( type, id, referrer, REFERENCE_MODE_DEFAULT );
	}
	
	/** Removes a referrer to the given id/type. */
	public static boolean removeReference( String type, String id, String referrer )
	{
		return batch( type, id, null, null, new String[] { referrer }, null, REFERENCE_MODE_DEFAULT );
	}
	
	/**
	 * A null collection is passed on as a null array; a non-null one is copied into a String array
	 * of its own size.
	 */
	public static boolean batch( String type, String id, Collection<String> addReferrers, Collection<String> createReferrers, Collection<String> removeReferrers, String comment, int createMode )
	{
		// the native call takes arrays, so convert the collections into string arrays:
		return batch( type, id,
				addReferrers == null ? null : addReferrers.toArray( new String[0] ),
				createReferrers == null ? null : createReferrers.toArray( new String[0] ),
				removeReferrers == null ? null : removeReferrers.toArray( new String[0] ),
				comment, createMode );
	}
}
