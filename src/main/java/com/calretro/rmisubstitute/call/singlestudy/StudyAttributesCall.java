/*
 * Sends attribute changes for one study to the phonebook's studyAttributes, together with a script
 * context and control flags, and returns the Boolean result. Attributes holds five optional
 * values, each null until set. Controls holds two flags that start false.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import java.io.Serializable;

public class StudyAttributesCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.StudyAttributesCall"; //$NON-NLS-1$

	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A null field marks an attribute that has not been set, and isEmpty relies on that.
		 */
		Boolean dontEditFlag = null;
		Boolean retrievedFlag = null;
		String sourceDevice = null;
		String archiveDevice = null;
		String derived = null;

		public Boolean getDontEditFlag() {
			return dontEditFlag;
		}
		public void setDontEditFlag(Boolean dontEditFlag) {
			this.dontEditFlag = dontEditFlag;
		}
		public Boolean getRetrievedFlag() {
			return retrievedFlag;
		}
		public void setRetrievedFlag(Boolean isRetrieved) {
			this.retrievedFlag = isRetrieved;
		}
		public String getSourceDevice() {
			return sourceDevice;
		}
		public void setSourceDevice(String sourceDevice) {
			this.sourceDevice = sourceDevice;
		}
		public String getArchiveDevice() {
			return archiveDevice;
		}
		public void setArchiveDevice(String archiveDevice) {
			this.archiveDevice = archiveDevice;
		}
		public String getDerived() {
			return derived;
		}
		public void setDerived(String derived) {
			this.derived = derived;
		}
		
		/**
		 * True only when all five fields are null. For example, after setDerived("x") alone it
		 * returns false, and setDontEditFlag(Boolean.FALSE) also counts as set.
		 */
		public boolean isEmpty() {
			return dontEditFlag == null &&
		        retrievedFlag == null &&
		        sourceDevice == null &&
		        archiveDevice == null &&
		        derived == null;
		}
	}

	public static class Controls implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * These are boxed but start as FALSE, and the setters take primitives, so the setters only
		 * ever store non-null values for the getters to unbox.
		 */
		Boolean order = Boolean.FALSE;
		Boolean recursive = Boolean.FALSE;
		public boolean isOrder() {
			return order;
		}
		/**
		 * The argument is stored in order, and isOrder returns it.
		 */
		public void setOrder(boolean predecessors) {
			this.order = predecessors;
		}
		public boolean isRecursive() {
			return recursive;
		}
		public void setRecursive(boolean recursive) {
			this.recursive = recursive;
		}
	}
	
	private final RmiScriptContext m_rsc;
	private final Attributes m_attributes;
	private final Controls m_controls;
	
	/**
	 * attributes and controls are passed on as given. Neither is null-checked, and isEmpty is not
	 * consulted here.
	 */
	public StudyAttributesCall(String study, RmiScriptContext rsc, Attributes attributes, Controls controls) {
		super(study);
		m_rsc = rsc;
		m_attributes = attributes;
		m_controls = controls;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().studyAttributes(context, m_study, m_rsc, m_attributes, m_controls);
	}

	public String getCallName() {
		return CALLNAME;
	}


}
