/*
 * Identifies who owns a set of preferences by id, user type and primary group, as a serializable
 * value that can sit in sorted and hashed collections. Ordering, equality and hashing all go
 * through generateCode. The primary group id therefore never affects them, and ids that differ
 * only in letter case count as the same owner.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;

import java.io.Serializable;
import java.util.Objects;

public class PrefOwnerType implements Serializable, Comparable<PrefOwnerType> {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String primaryGroupId;
	private UserType type;
	
	/**
	 * Leaves type null, so setType must be called before comparing, hashing or testing equality,
	 * because generateCode calls type.toString().
	 */
	public PrefOwnerType() {
	}
	
	public PrefOwnerType(UserType type, String id, String primaryGroupId) {
		this.type=type;
		this.id=id;
		this.primaryGroupId=primaryGroupId;
	}
	
	/**
	 * Builds the key from the lowercased id, or an empty string when the id is null, followed by
	 * the type's text. For example, ids "Ann" and "ann" with the same type give the same key.
	 */
	protected String generateCode() {
		return (id==null?"":id.toLowerCase())+type.toString();
	}
	
	/**
	 * Compares the two generateCode strings, so the ordering agrees with equals and hashCode.
	 */
	@Override
	public int compareTo(PrefOwnerType o) {
		return generateCode().compareTo(o.generateCode());
	}

	@Override
	public int hashCode() {
		// Hashes only the generated code, so owners that are equal under equals hash alike.
		return Objects.hash(generateCode());
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj) return true;
		else if(obj==null) return false;
		else if(!(obj instanceof PrefOwnerType)) return false;
		PrefOwnerType other = (PrefOwnerType)obj;
		return generateCode().equals(other.generateCode());
	}
	
	@Override
	public String toString() {
		return "{Id="+id+", Type="+type+", groupId="+primaryGroupId+"}";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrimaryGroupId() {
		return primaryGroupId;
	}

	public void setPrimaryGroupId(String primaryGroupId) {
		this.primaryGroupId = primaryGroupId;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}
}
