/*
 * Wraps a native reference-counting library that is loaded from UTILS_HOME when the class
 * initializes. Every change goes through one of two native batch entry points: batch, or batchdb,
 * which also receives the pointer taken from a NativeConnection. The static helpers wrap a single
 * referrer in a one-element array and pass null for the other lists. Instances hold a type, an id
 * and a referrer-to-multiplicity table, and their add, create and remove methods forward to the
 * static helpers for that type and id.
 */
package mellevex.util;

import com.calretro.pacs.store.NativeConnection;

import mellevex.imsession.IMEnvBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ReferenceCounter - a client access strategy for reference-counting in repository
 * an basic rules:
 * 
 * When you reference to an existing entity (some root file or whatever) you should
 * add a reference.
 * 
 * When you create some entity and its reference to this entity at once, you might
 * assume a created reference.
 * 
 * When you delete a reference you might remove a reference.
 */
public class ReferenceCounter {

	static {
		// If the library cannot be loaded from this path, class initialization fails and the class
		// cannot be used.
		System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libRefCount.so");
	}

	/**
	 * The last argument receives the mode value passed to the helpers below.
	 */
	public static native boolean batchdb(long ptrNativeConnection, String type, String id, String[] addRef, String[] createRef, String[] removeRef, String comment, int nAddRefMultiplicity);
	public static native boolean batch(String type, String id, String[] addRef, String[] createRef, String[] removeRef, String comment, int nAddRefMultiplicity);

	public native boolean load();
	public native boolean checkAndRelease();

	String m_type;
	String m_id;
	/**
	 * The constructor leaves this empty, and no Java method here adds to it; the instance add,
	 * create and remove calls do not update it either.
	 */
	Hashtable<String, Integer> m_referrers;
	String m_comment;

	public static final int REFERENCE_MODE_DEFAULT = 0;
	public static final int REFERENCE_MODE_CREATE_ONLY = 1;
	public static final int REFERENCE_MODE_EXISTING_ONLY = 2;
	public static final int REFERENCE_MODE_DONT_CHECK = 3;

	public ReferenceCounter(String type, String id) {
		m_type = type;
		// A null type is accepted, but a null id is rejected.
		if(id == null)
			throw new RuntimeException("ReferenceCounter called with null id.");
		m_id = id;
		m_comment = null;
		m_referrers = new Hashtable<String, Integer>();
	}

	public Hashtable<String, Integer> copyReferrers() {
		// Returns a shallow copy, so callers can change it without touching this table.
		return new Hashtable<String, Integer>(m_referrers);
	}

	public Enumeration<String> referrers() {
		return m_referrers.keys();
	}

	public int getMultiplicity(String referrer) {
		Integer m = m_referrers.get(referrer);
		return m == null ? 0 : m.intValue();
	}

	public boolean containsReferrer(String referrer) {
		return m_referrers.containsKey(referrer);
	}

	public boolean addReferrer(String referrer) {
		return addReference(m_type, m_id, referrer, 0);
	}

	public boolean createReferrer(String referrer) {
		return createReference(m_type, m_id, referrer, 0);
	}

	public boolean removeReferrer(String referrer) {
		return removeReference(m_type, m_id, referrer);
	}

	/**
	 * Expands multiplicities into one removal per reference, e.g. {a=2, b=1} becomes a, a, b in
	 * the table's iteration order, and sends them as one batch; with no referrers it returns true
	 * without a native call.
	 */
	public boolean removeAllReferrers() {
		ArrayList<String> allRefs = new ArrayList<String>();
		for(String ref : m_referrers.keySet()){
			int mp = m_referrers.get(ref);
			for(int i=0;i<mp;i++)
				allRefs.add(ref);
		}

		if(allRefs.isEmpty())
			return true;

		return batch(null,null,allRefs,null);
	}

	public boolean batch(Collection<String> addRefs,
			Collection<String> createRefs,
			Collection<String> removeRefs,
			String comment) {
		// Uses mode 0 and this instance's type and id.
		return batch(m_type, m_id, addRefs, createRefs, removeRefs, comment, 0);
	}

	public String getComment() {
		// Never returns null; an unset comment reads as an empty string.
		return m_comment == null ? "" : m_comment;
	}

	// static helpers
	public static boolean addReference(String type, String id, String referrer, int mode) {
		// Only the add list is filled; the create and remove lists and the comment go to the
		// native call as null.
		return batch(type, id, new String[] { referrer }, null, null, null, mode);
	}

	public static boolean addReference(String type, String id, String referrer) {
		return ReferenceCounter.addReference(type, id, referrer, 0);
	}

	public static boolean addReference(NativeConnection nConn, String type, String id, String referrer) {
		return ReferenceCounter.batchdb(nConn.getNative(), type, id, new String[] { referrer }, null, null, null, 0);
	}

	public static boolean createReference(String type, String id, String referrer, int mode) {
		return batch(type, id, null, new String[] { referrer }, null, null, mode);
	}

	public static boolean createReference(String type, String id, String referrer) {
		return ReferenceCounter.createReference(type, id, referrer, 0);
	}

	public static boolean createReference(NativeConnection nConn, String type, String id, String referrer) {
		return ReferenceCounter.batchdb(nConn.getNative(), type, id, null, new String[] { referrer }, null, null, 0);
	}

	public static boolean removeReference(String type, String id, String referrer) {
		return batch(type, id, null, null, new String[] { referrer }, null, 0);
	}

	public static boolean removeReference(NativeConnection nConn, String type, String id, String referrer) {
		return ReferenceCounter.batchdb(nConn.getNative(), type, id, null, null, new String[] { referrer }, null, 0);
	}

	/**
	 * Null collections stay null rather than becoming empty arrays.
	 */
	public static boolean batch(String type, String id, Collection<String> addRefs, Collection<String> createRefs, Collection<String> removeRefs, String comment, int mode) {
		return batch(type, id,
				addRefs == null ? null : addRefs.toArray(new String[0]),
				createRefs == null ? null : createRefs.toArray(new String[0]),
				removeRefs == null ? null : removeRefs.toArray(new String[0]), comment, mode);
	}

	public static boolean batch(NativeConnection nativeConnection, String type, String id, Collection<String> addRefs, Collection<String> createRefs, Collection<String> removeRefs, String comment, int mode) {
		return batchdb(nativeConnection.getNative(),type, id,
				addRefs == null ? null : addRefs.toArray(new String[0]),
				createRefs == null ? null : createRefs.toArray(new String[0]),
				removeRefs == null ? null : removeRefs.toArray(new String[0]), comment, mode);
	}
}
