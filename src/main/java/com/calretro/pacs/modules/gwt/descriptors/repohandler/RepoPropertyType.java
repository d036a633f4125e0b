package com.calretro.pacs.modules.gwt.descriptors.repohandler;

/*
 * Duplicates the values of a RepoPropertyType from the datamanagerlib.
 * 
 * This is the possible values for the validity of a localprop element.
 * It helps us to differentiate between properties for a mount or whole repository,
 * or by "mount", which means global setting that applies only when there is only one mount.
 */
public enum RepoPropertyType {
	
	/**
	 * this kind of property is only applied for the whole repository 
	 */
	REPO,
	
	/**
	 * This property has an impact on the mount level
	 */
	MOUNT,

	/**
	 * This property has an impact on both the repository and the mount level
	 */
	REPOMOUNT,
	
	/**
	 * This property, stored by the same structures as the other properties, describes the
	 * the used disk space on a mount.
	 */
	DISKMANAGEMENT,
}
