/*
 * Bundles what a session-recreation call returns: the client session, settings, column and table
 * domains, and the worklists. The full constructor fills all five values, and the getters only
 * read them.
 */
package com.calretro.pacs.modules.gwt.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainTable;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.session.ClientSession;

import java.io.Serializable;
import java.util.List;

/**
 * An object that holds the result of a RecreateUserSession request
 * 
 */
public class RecreateUserSessionResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ClientSession session;
	protected DomainColId domainColId;
	private DomainTable domainTable;
	protected List<DomainWorklist> domainWorklists;
	private ClientSettings settings;

	/**
	 * Leaves every field null, so each getter returns null until the full constructor is used
	 * instead.
	 */
	public RecreateUserSessionResult()
	{

	}

	/**
	 * Note the argument order: settings comes second, before domainColId, unlike the field
	 * declarations.
	 */
	public RecreateUserSessionResult(final ClientSession session, final ClientSettings settings, final DomainColId domainColId, final DomainTable domainTable, final List<DomainWorklist> domainWorklists)
	{
		super();
		this.session = session;
		this.settings = settings;
		this.domainColId = domainColId;
		this.domainTable = domainTable;
		this.domainWorklists = domainWorklists;
	}

	public ClientSession getSession()
	{
		return session;
	}

	public DomainColId getDomainColId()
	{
		return domainColId;
	}

	public DomainTable getDomainTable()
	{
		return domainTable;
	}

	public List<DomainWorklist> getDomainWorklists()
	{
		return domainWorklists;
	}

	public ClientSettings getSettings()
	{
		return settings;
	}
}
