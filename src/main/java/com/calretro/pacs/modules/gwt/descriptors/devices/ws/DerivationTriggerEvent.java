/*
 * Trigger event fixed to STUDY_DERIVED that records which derivation kinds, merge or split, it
 * fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class DerivationTriggerEvent extends TriggerEvent implements Serializable {

	
	private static final long serialVersionUID = 1L;

	/**
	 * TreeSet keeps types in enum declaration order and drops repeats; add returns false for a
	 * repeat and throws on null.
	 */
	Set<DerivationType> typeValues = new TreeSet<DerivationType>();

	public DerivationTriggerEvent() {
		super(WSEventType.STUDY_DERIVED);
	}

	public boolean addDerivationType(DerivationType type) {
		return typeValues.add(type);
	}

	public Set<DerivationType> getDerivationTypes() {
		return typeValues;
	}

	
}
