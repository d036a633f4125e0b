/*
 * Proliferates create, delete and rename operations on phonebook lists. The operation name is
 * stored as text. The list parameters and the nested applies map are Java-serialized,
 * Base64-encoded and stored as strings in m_params, so they travel with the other parameters.
 * Reading them back goes through an ObjectInputStream that resolves only classes under a few
 * package prefixes. For CREATE, prepareForSending resolves the list descriptions into m_lists
 * before sending, and runLocal saves those descriptions.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.lists.ListDescription;
import com.calretro.rmisubstitute.param.lists.ListParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProliferateListsItem extends ProliferateItem {

	private static final long serialVersionUID = 1L;

	public static enum OPER {
		CREATE, DELETE, RENAME
	}

	public static final String CALLNAME = CALLPREFIX + "ListsItem";

	private static String OPERSTR = "OPER";

	/**
	 * Throws if the OPER key is missing or holds a name that is not in the enum.
	 */
	protected OPER getOper() {
		return OPER.valueOf(m_params.getProperty(OPERSTR));
	}

	private void setOper(final OPER oper) {
		m_params.setProperty(OPERSTR, oper.name());
	}

	private static String LISTPARAMS = "LISTPARAMS";

	private static String APPLIES_RMI = "APPLIESRMI";

	/**
	 * Filled only for CREATE, by prepareForSending; it is held as a field, not in m_params.
	 */
	protected List<ListDescription> m_lists;

	/**
	 * Matches on the fully qualified class name, so java.util.ArrayList is accepted and a class
	 * outside these prefixes is rejected.
	 */
	private static boolean isAcceptedClassName(final String name) {
		return name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("java.math.") || name.startsWith("com.calretro.");
	}

	private static ObjectInputStream openParamStream(final InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Counts the leading '[' characters of an array descriptor. For example,
				// "[Ljava.lang.String;" gives dims 1 and becomes "java.lang.String" after the L
				// and ; are stripped.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					name = name.substring(dims);
					// A single character left after the brackets is a primitive array such as
					// "[I", which is resolved without the prefix check.
					if (name.length() == 1) {
						return super.resolveClass(desc);
					}
					if (name.startsWith("L") && name.endsWith(";")) {
						name = name.substring(1, name.length() - 1);
					}
				}
				// Non-array names, and the element names of object arrays, must pass the prefix
				// check, or deserialization fails with InvalidClassException.
				if (!isAcceptedClassName(name)) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in list parameters");
				}
				return super.resolveClass(desc);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ListParam> getListParams() {
		final String encList = m_params.getProperty(LISTPARAMS);
		if (encList == null)
			return null;
		final ByteArrayInputStream bais = new ByteArrayInputStream(
				HELPER.parseBase64Binary(encList));
		try {
			try {
				return (ArrayList<ListParam>) openParamStream(bais)
						.readObject();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Map<ActionType, List<Boolean>>>> getAppliesRmi() {
		final String encList = m_params.getProperty(APPLIES_RMI);
		if (encList == null)
			return null;
		final ByteArrayInputStream bais = new ByteArrayInputStream(
				HELPER.parseBase64Binary(encList));
		try {
			try {
				return (Map<String, Map<String, Map<ActionType, List<Boolean>>>>) openParamStream(
						bais).readObject();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void setAppliesRmi(
			final Map<String, Map<String, Map<ActionType, List<Boolean>>>> appliesRmi) {
		// Removing the key makes getAppliesRmi return null afterwards instead of a stale map.
		if (appliesRmi == null) {
			m_params.remove(APPLIES_RMI);
		} else {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				try {
					new ObjectOutputStream(baos).writeObject(appliesRmi);
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
				m_params.setProperty(APPLIES_RMI,
						HELPER.base64EncodeToString(baos.toByteArray()));
			} finally {
				try {
					baos.close();
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private void setListParams(final ArrayList<ListParam> lps) {
		if (lps == null) {
			m_params.remove(LISTPARAMS);
		} else {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				try {
					new ObjectOutputStream(baos).writeObject(lps);
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
				m_params.setProperty(LISTPARAMS,
						HELPER.base64EncodeToString(baos.toByteArray()));
			} finally {
				try {
					baos.close();
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Wraps one parameter in a one-element list, so every operation reads the same list format;
	 * RENAME later reads element 0.
	 */
	private void setListParam(final ListParam lp) {
		final ArrayList<ListParam> listParams = new ArrayList<ListParam>();
		listParams.add(lp);
		setListParams(listParams);
	}

	public ProliferateListsItem() {
	}

	public ProliferateListsItem(final OPER op, final ListParam listParam,
			final Map<String, Map<String, Map<ActionType, List<Boolean>>>> appliesRmi) {
		setOper(op);
		setListParam(listParam);
		setAppliesRmi(appliesRmi);
	}

	/**
	 * Sets no applies map, so getAppliesRmi returns null for items built this way.
	 */
	public ProliferateListsItem(final OPER op,
			final ArrayList<ListParam> listParams) {
		setOper(op);
		setListParams(listParams);
	}

	public ProliferateListsItem(final ListParam listParam, final String newName) {
		setOper(OPER.RENAME);
		setListParam(listParam);
		m_params.setProperty(NEWNAME, newName);
	}

	@Override
	public int prepareForSending(RMIContext rmiContext, String peer) {
		// Only CREATE needs work before sending; every operation returns 0, so sending always goes
		// ahead.
		if (OPER.CREATE.equals(getOper()))
			m_lists = RmiSubstituteStub.getPhonebook().getListDescriptions(
					getListParams());
		return 0;
	}

	@Override
	public int runLocal(RMIContext rmiContext) throws StopProliferationException {
		// CREATE saves m_lists, which prepareForSending filled, instead of re-reading the list
		// parameters; DELETE and RENAME decode them from m_params. Every path returns 0.
		switch (getOper()) {
		case CREATE:
			RmiSubstituteStub.getPhonebook().saveLists(rmiContext, m_lists,
					getAppliesRmi());
			break;
		case DELETE:
			RmiSubstituteStub.getPhonebook().deleteLists(rmiContext,
					getListParams());
			break;
		case RENAME:
			RmiSubstituteStub.getPhonebook().renameList(rmiContext,
					getListParams().get(0), m_params.getProperty(NEWNAME));
			break;
		}
		return 0;
	}

	@Override
	public String getDuplicateID() {
		// No duplicates!
		return UUID.randomUUID().toString();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

	/**
	 * Parameter key for the target name of a RENAME; the constructor above writes it.
	 */
	private static String NEWNAME = "NEWNAME";
}
