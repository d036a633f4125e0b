/*
 * Requests a QC merge for one study. Attributes bundles the study, per-column changes, an order
 * and a field list, and the constructor takes the study from it. run first asks DOTCOMHELPER for a
 * device toward the study's owner and throws a RedirectCallException when one is returned.
 * Otherwise it passes the whole Attributes to doQCMerge and returns its Boolean.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QCMergeCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.QCMergeCall"; //$NON-NLS-1$

	/**
	 * Maps each column ID to a new value together with the FieldSource it was taken from.
	 */
	public static class RMIQCMergeChanges implements Serializable {
		private static final long serialVersionUID = 1L;
		public enum FieldSource {
			 STUDY, NEW, ORDER, OTHER;
		}
		public static class RMIQCFieldData implements Serializable {
			 private static final long serialVersionUID = 1L;
			 private FieldSource source;
			 private String value;
			 /**
			  * Leaves both source and value null until the setters are used.
			  */
			 public RMIQCFieldData() {};
			 public RMIQCFieldData(String value, FieldSource source) {
				 this.source = source;
				 this.value = value;
			 }
			 public FieldSource getSource() { return source; }
			 public void setSource(FieldSource source) { this.source = source; }
			 public String getValue() { return value; }
			 public void setValue(String value) { this.value = value; }
		}
		/**
		 * Keyed by column ID, so adding the same colId twice keeps only the later RMIQCFieldData.
		 */
		Map<String, RMIQCFieldData> data = new HashMap<String, RMIQCFieldData>();
		public void addValue(String colId, RMIQCFieldData fieldData) {
			data.put(colId, fieldData);
		}
		public Map<String, RMIQCFieldData> getData() {
			return data;
		}
	}

	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;
		String m_study;
		RMIQCMergeChanges m_changes;
		String m_order;
		String[] m_fields;
		public String getOrder() {
			return m_order;
		}
		public void setOrder(String order) {
			m_order = order;
		}
		public String[] getFields() { return m_fields; }
		public void setFields(String[] m_fields) { this.m_fields = m_fields; }
		public RMIQCMergeChanges getChanges() {
			return m_changes;
		}
		public void setChanges(RMIQCMergeChanges changes) {
			m_changes = changes;
		}
		public String getStudy() {
			return m_study;
		}
		public void setStudy(String study) {
			m_study = study;
		}
		/**
		 * Stores each argument as given; the fields array is kept by reference, not copied.
		 */
		public Attributes(String study, RMIQCMergeChanges changes, String order, String[] fields) {
			m_study = study;
			m_changes = changes;
			m_order = order;
			m_fields = fields;
		}
	}

	private final Attributes m_attributes;

	@Override
	public final String getCallName() {
	    return CALLNAME;
	}

	public QCMergeCall(Attributes attributes) {
		// attributes must not be null. The study is read from it only once, here. A later setStudy
		// on the same object reaches doQCMerge through m_attributes, but not m_study, which the
		// redirect check uses.
		super(attributes.getStudy());
		m_attributes = attributes;
	}

	public Boolean run(RMIContext context) throws Exception {
		String redir = DOTCOMHELPER.getDeviceTowardOwner(m_study, true);
		if (redir != null) {
			throw new RedirectCallException(redir);
		}
		return RmiSubstituteStub.getPhonebook().doQCMerge(context, m_attributes);
	}

}
