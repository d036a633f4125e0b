/*
 * Lists the columns of a named table as field-info records. For each column ID the static field
 * manager returns, it reports the UI label, the VR, an editable flag and the class of the column
 * type's first filter. The whole loop sits in one try block, so a failure on any column drops the
 * records built so far and returns a single permanent error carrying the exception message.
 */
package com.calretro.iface.impl.devel;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.GetInfoRecordType;
import com.calretro.iface.types.GetInfoRequest;
import com.calretro.iface.types.GetInfoResponse;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.types.IMType;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetInfo extends DevelOperation<GetInfoResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.getinfo");

	GetInfoRequest m_request;

	public GetInfo(WebServiceContext wsContext, GetInfoRequest request) {
		super(wsContext, request.getContext(), GetInfoResponse.class);
		m_request = request;
	}

	void logRequest() {
		logger.debug("GetInfo Request");
		if (m_messageID != null) {
			logger.debug(" Message ID: " + m_messageID);
		} else {
			logger.debug(" Message ID is [NULL]");
		}
		if (m_request.getTableName() != null) {
			logger.debug(" TableName: " + m_request.getTableName());
		} else {
			logger.debug(" TableName is [NULL]");
		}

	}

	public GetInfoResponse process() {
		logger.info("GetInfo request was received from " + m_clientIP);
		logRequest();
		if (!checkClient()) {
			return m_wsResponse.error();
		}

		String tableName = m_request.getTableName();
		try {
			GetInfoResponse okResponse = m_wsResponse.ok();

			for (String field: IMBaseFieldManagerImpl.getColidSet(tableName)) {
				GetInfoRecordType record = new GetInfoRecordType();
				record.setColid(field);
				record.setUilabel(IMBaseFieldManagerImpl.staticGetUiName(field));
				record.setVR(IMBaseFieldManagerImpl.staticGetVR(field));
				// Editable is "true" for every modification flag except exactly "N", so a null
				// flag or any other text counts as editable.
				record.setEditable(Boolean.toString(!"N".equals(IMBaseFieldManagerImpl.staticGetModFlag(field))));

				//get filter type
				record.setFilterType(IMType.getTypeForColid(field).getFilter(0).getClass().toString());
				okResponse.getFieldInfo().add(record);
			}
			return okResponse;
		} catch (Exception e) {
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, e.getMessage());
		}
	}

	@Override
	boolean isDevelopPermitted() {
		return m_session.getRights().hasRight(PacsRight.Open);
	}
}
