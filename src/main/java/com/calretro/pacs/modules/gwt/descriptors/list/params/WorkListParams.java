/*
 * Parameters for the main worklist. Adds record locking, prior and lock-state collection, a
 * total-only refresh, a query-qualifier status and an acknowledgement key for searches outside
 * scope. The no-arg constructor marks it refreshable, and the copy constructor carries all six
 * added fields. equals and hashCode extend the base versions with those fields, so two worklists
 * differing only in, say, collectPriors are unequal.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.AcknowledgementKey;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;
import java.util.Objects;

public class WorkListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read and written through isLockRecords and setLockRecords.
	 */
	private boolean lockFirstRecord = false;
	private boolean refreshTotalNumberOnly = false;
	/**
	 * Has no explicit initializer, so it starts false like the other flags.
	 */
	private boolean collectLockStates;
	private boolean collectPriors = false;
	/**
	 * New instances start at NEEDED, and the copy constructor keeps the source's status.
	 */
	private QueryQualifierStatus queryQualifierStatus = QueryQualifierStatus.NEEDED;
	private AcknowledgementKey acknowledgementKey;

	@Override
	public String getLayout() {
		return "pacsStudy";
	}
	
	public WorkListParams() {
		super(ListType.WORKLIST);
		this.refreshable = true;
	}
	
	public WorkListParams(final WorkListParams listParams) {
		super(listParams);
		lockFirstRecord = listParams.lockFirstRecord;
		refreshTotalNumberOnly = listParams.refreshTotalNumberOnly;
		collectLockStates = listParams.collectLockStates;
		collectPriors = listParams.collectPriors;
		queryQualifierStatus = listParams.queryQualifierStatus;
		// The copy shares the same key object as the source.
		acknowledgementKey = listParams.acknowledgementKey;
	}

	@Override
	public String getIdColid(){
		return "SYUI";
	}

	public boolean isLockRecords() {
		return lockFirstRecord;
	}

	public void setLockRecords(boolean lockFirstRecord) {
		this.lockFirstRecord = lockFirstRecord;
	}

	public boolean isRefreshTotalNumberOnly() {
		return refreshTotalNumberOnly;
	}

	public void setRefreshTotalNumberOnly(boolean refreshTotalNumberOnly) {
		this.refreshTotalNumberOnly = refreshTotalNumberOnly;
	}
	
	public boolean isCollectPriors() {
		return collectPriors;
	}

	public void setCollectPriors(boolean collectPriors) {
		this.collectPriors = collectPriors;
	}

	public boolean isCollectLockStates() {
		return collectLockStates;
	}

	public void setCollectLockStates(boolean collectLockStates) {
		this.collectLockStates = collectLockStates;
	}

	/**
	 * Stores the given key as is, replacing any earlier one, and a null clears it.
	 */
	public void setOutsideScopeSearchAcknowledged(final AcknowledgementKey key) {
		this.acknowledgementKey = key;
		
	}

	public void setCurrentOutsideScopeFilters(final String pnFilter, final String pdobFilter, final String displayPn, final String displayPdob) {
		// Builds a new key from the four filter strings and drops any previous acknowledgement.
		this.acknowledgementKey = new AcknowledgementKey(pnFilter, pdobFilter, displayPn, displayPdob);
	}

	public AcknowledgementKey getAcknowledgementKey() {
		return acknowledgementKey;
	}
	
	public QueryQualifierStatus getQueryQualifierStatus() {
		return queryQualifierStatus;
	}

	public void setQueryQualifierStatus(QueryQualifierStatus needQueryQualifier) {
		this.queryQualifierStatus = needQueryQualifier;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes the base hash with the added fields, e.g. base hash h becomes 31*h plus the hash
		// of the six added fields, wrapping on int overflow.
		result = prime * result + Objects.hash(acknowledgementKey, collectLockStates, collectPriors, lockFirstRecord, queryQualifierStatus, refreshTotalNumberOnly);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base check rejects null, non-ListParams and any difference in shared fields. The
		// instanceof below then rejects a base or other subclass instance.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof WorkListParams))
			return false;
		WorkListParams other = (WorkListParams) obj;
		return Objects.equals(acknowledgementKey, other.acknowledgementKey)
				&& collectLockStates == other.collectLockStates && collectPriors == other.collectPriors
				&& lockFirstRecord == other.lockFirstRecord && queryQualifierStatus == other.queryQualifierStatus
				&& refreshTotalNumberOnly == other.refreshTotalNumberOnly;
	}
}
