/*
 * Spreads a create, reregister or delete operation on a calculated field to devices of the types
 * given by getDevTypesToCall. The operation, layout type, column ID and an optional encoded
 * actions map are stored as string properties in the inherited m_params. The field's expression
 * text is read from the calculated-fields directory when the object is constructed and again in
 * prepareForSending. runLocal hands all of these to CustLabelsToolbox, decoding the actions map
 * through an object stream that accepts only a fixed set of classes.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.toolbox.CustLabelsToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.util.Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProliferateCalcFieldOper extends ProliferateItem {
	public static final String CALLNAME = "Proliferate.CalcFieldOper";

	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "ProliferateCalcFieldOper";

	public static final String CREATE = "create";
	public static final String REREGISTER = "reregister";
	public static final String DELETE = "delete";

	/**
	 * Property keys under which the constructor stores its arguments in m_params. runLocal and
	 * getDuplicateID read the values back under the same keys.
	 */
	private static final String OP = "OP";
	private static final String COLID = "COLID";
	private static final String LAYOUTTYPE = "LAYOUTTYPE";
	private static final String ACTIONSTODO = "ACTIONSTODO";

	private String m_expr;

	/**
	 * Leaves OP, COLID and LAYOUTTYPE unset, so getDuplicateID would yield "null_null" until those
	 * properties are filled.
	 */
	public ProliferateCalcFieldOper() {
		super();
	}

	public ProliferateCalcFieldOper(String op, String layoutType, String colid) {
		this(op, layoutType, colid, null);
	}
	
	public ProliferateCalcFieldOper(String op, String layoutType, String colid, Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionsTodo) {
		super();
		// Any op other than the three constants is rejected before anything is stored. For
		// example, "update" throws a RuntimeException that names the bad value.
		if (!CREATE.equals(op) && !REREGISTER.equals(op) && !DELETE.equals(op)) {
			throw new RuntimeException(LOG_IDENTIFICATION + " called with invalid operation: " + op);
		}
		m_params.setProperty(OP, op);
		m_params.setProperty(COLID, colid);
		m_params.setProperty(LAYOUTTYPE, layoutType);

		// With a null map the ACTIONSTODO key is removed, so getActionsTodo later returns null
		// without decoding anything.
		setActionsTodo(actionsTodo);

		// Read the expression
		m_expr = Helper.readTextFile(ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType + "/" + colid
				+ ".exp");
	}

	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PCB;
	}

	/**
	 * Re-reads the expression from the file at <calculated-fields dir>/<layoutType>/<colid>.exp.
	 * For example, layout "A" and column "7" read A/7.exp, so edits made to that file after
	 * construction are picked up. Always returns 0.
	 */
	public int prepareForSending(RMIContext rmic, String peer) {
		m_expr = Helper.readTextFile(ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + m_params.getProperty(LAYOUTTYPE) + "/"
				+ m_params.getProperty(COLID) + ".exp");

		return 0;
	}

	/**
	 * The actions map passed on may be null when none was set.
	 */
	public int runLocal(RMIContext rmic) {
		return CustLabelsToolbox.doCalcFieldOper(rmic.getSession(), m_params.getProperty(OP), m_params
				.getProperty(LAYOUTTYPE), m_params.getProperty(COLID), m_expr, LOG_IDENTIFICATION, getActionsTodo());
	}

	public String getCallName() {
		return CALLNAME;
	}

	/**
	 * Built from layout and column only, so two operations on layout "A", column "7" both give
	 * "A_7", whatever their op.
	 */
	public String getDuplicateID() {
		return m_params.getProperty(LAYOUTTYPE) + "_" + m_params.getProperty(COLID);
	}

	public boolean isPostCollapsed() {
		return true;
	}
	
	/**
	 * Reverses setActionsTodo: it base64-decodes the ACTIONSTODO property and deserializes the
	 * map. resolveClass refuses any class that isActionsTodoClass rejects, so an unexpected type
	 * fails with an InvalidClassException wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Map<ActionType, List<Boolean>>>> getActionsTodo() {
		String encList = m_params.getProperty(ACTIONSTODO);
		if (encList==null)
			return null;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(HELPER.parseBase64Binary(encList));
		try {
			try {
				ObjectInputStream ois = new ObjectInputStream(bais) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isActionsTodoClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "Unexpected class in actions list");
						return super.resolveClass(desc);
					}
				};
				return (Map<String, Map<String, Map<ActionType, List<Boolean>>>>) ois.readObject();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		finally {
			// Closing a ByteArrayInputStream has no effect, but close declares IOException, so it
			// still has to be caught.
			try {
				bais.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Takes class names as ObjectStreamClass reports them. Leading "[" array markers are stripped,
	 * and a single remaining letter is a primitive element type such as "[Z". A name in the form
	 * "Lname;" is unwrapped, so "[Ljava.lang.String;" is checked as java.lang.String and accepted.
	 */
	private static boolean isActionsTodoClass(String name) {
		while (name.startsWith("["))
			name = name.substring(1);
		if (name.length() == 1)
			return true;
		if (name.startsWith("L") && name.endsWith(";"))
			name = name.substring(1, name.length() - 1);
		String actionType = ActionType.class.getName();
		// Accepted: anything under java.util., Boolean, Enum, String, ActionType itself, and
		// classes nested in ActionType (names with the "$" suffix).
		return name.startsWith("java.util.") || name.equals("java.lang.Boolean") || name.equals("java.lang.Enum")
				|| name.equals("java.lang.String") || name.equals(actionType) || name.startsWith(actionType + "$");
	}

	/**
	 * Java-serializes the map and stores it as a base64 string so it fits in the string-valued
	 * m_params. A serialization failure surfaces as a RuntimeException and leaves the property
	 * unset.
	 */
	private void setActionsTodo(Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionsTodo) {
		if (actionsTodo==null) {
			m_params.remove(ACTIONSTODO);
			return;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(actionsTodo);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			m_params.setProperty(ACTIONSTODO, HELPER.base64EncodeToString(baos.toByteArray()));
		}
		finally {
			try {
				baos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
