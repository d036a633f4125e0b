/*
 * Batch header for relevant tables whose two row-printing methods write nothing and only raise a
 * deprecation warning through Helper.deprecationWarning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.BatchHeader;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;

public class RelevantBatch extends BatchHeader
{
	public RelevantBatch(Action[] action)
	{
		super(action);
	}

	public RelevantBatch(TableDescriptorImpl tableDescriptor, Action[] action)
	{
		super(tableDescriptor, action);
	}

	/**
	 * Writes no markup.
	 */
	public void printFirstRow(Session is) throws IOException
	{
		Helper.deprecationWarning();
	}

	public void printSecondRow(Session is) throws IOException
	{
		Helper.deprecationWarning();
	}
}
