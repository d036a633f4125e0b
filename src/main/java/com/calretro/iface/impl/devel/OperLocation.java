/*
 * Creates, looks up, updates or deletes a location record from a web-service request. Request
 * fields are first screened into a parameter map keyed "qe_" plus the column ID, dropping with a
 * warning any field outside the interface-editable list or with a null or empty value. The
 * lowercased Oper value then picks which LocationToolbox call receives that map and the session.
 * Update and delete also need the location ID from the request, while getid reads its lookup keys
 * from the map. Any exception thrown inside the operation block becomes an error response with its
 * message.
 */
package com.calretro.iface.impl.devel;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.OperLocationRequest;
import com.calretro.iface.types.OperLocationResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.jsputil.LocationToolbox;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OperLocation extends DevelOperation<OperLocationResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.operlocation");

	OperLocationRequest m_request;

	public OperLocation(WebServiceContext wsContext, OperLocationRequest request) {
		super(wsContext, request.getContext(), OperLocationResponse.class);
		m_request = request;
	}

	void logRequest() {
		logger.debug("OperLocation Request");
		if (m_messageID != null) {
			logger.debug(" Message ID: " + m_messageID);
		} else {
			logger.debug(" Message ID is [NULL]");
		}
		if (m_request.getLocation() != null) {
			logger.debug(" Location: " + m_request.getLocation());
		} else {
			logger.debug(" Location is [NULL]");
		}

	}

	public OperLocationResponse process() {
		logger.info("OperLocation request was received from " + m_clientIP);
		logRequest();
		if (!checkClient()) {
			return m_wsResponse.error();
		}

		Map<String, String[]> parametersMap = new HashMap<>();

		// Only columns in LocationToolbox.ifaceEditableLocFields reach the map. A field with colid
		// XYZ outside that list adds the warning "Field XYZ is not editable in Locations" and is
		// skipped, and the rest of the request still runs.
		List<String> permittedFields = Arrays.asList(LocationToolbox.ifaceEditableLocFields);
		//prepare parametersMap
		if (m_request.getData() != null) {
			for (FieldIDValuePairType field: m_request.getData().getField()) {
				if (!permittedFields.contains(field.getColid())) {
					String warningMsg = "Field " + field.getColid() + " is not editable in Locations";
					m_wsResponse.addWarning(warningMsg);
					continue;
				}
				if (field.getValue() == null || field.getValue().isEmpty()) {
					String warningMsg = "Field " + field.getColid() + " can't be set with empty or null value";
					m_wsResponse.addWarning(warningMsg);
					continue;
				}
				// Each accepted field becomes a one-element array under "qe_" plus its colid, e.g.
				// LONA=Ward 3 gives key "qe_LONA" holding {"Ward 3"}. A repeated colid overwrites
				// the earlier value, because HashMap.put replaces it.
				parametersMap.put("qe_" + field.getColid(), new String[]{field.getValue()});
			}
		}

		String oper = m_request.getOper();
		//required: Oper parameter = new | update | delete | getid
		String operStr = (oper != null) ? oper.toLowerCase() : null;
		if ((operStr == null) || (operStr.length() == 0)) {
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
							"Required parameter \"Oper\" (new, update, delete, getid) is missing!", logger);
		}

		//optional: ID parameter => for update and delete Oper !
		String locID = null;
		// Only update and delete read the Location value. For new and getid, locID stays null
		// until the toolbox call sets it.
		if ("update".equals(operStr) || "delete".equals(operStr)) {
			logger.info("parameter.getID(): " + m_request.getLocation());
			locID = m_request.getLocation();
			if ((locID == null) || (locID.length() == 0)) {
				return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
								"Required parameter \"ID\" is missing!", logger);
			}
		}

		//perform the given operation
		try {
			if ("new".equals(operStr)) {
				//Create new Location
				locID = LocationToolbox.createNewLocation(m_session, parametersMap);
				if (locID != null) {
					logger.info("operLocation webservice successful new ID: " + locID );
					return m_wsResponse.ok();
				} else {
					return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
							"Location ID (row ID) of the newly created record is null!", logger);
				}
			} else if ("getid".equals(operStr)) {
				//Get Location inner ID
				String reglocID = MahagoniToolbox.getValue(parametersMap, "qe_LOUI");
				// Both keys come from the screened map, so LOUI and LONA must have been sent as
				// non-empty, editable fields in the request data.
				if ((reglocID == null) || (reglocID.isEmpty())) {
					return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
									"Required parameter \"LOUI\" (Registered Location ID) is missing!", logger);
				}
				String label = MahagoniToolbox.getValue(parametersMap, "qe_LONA");
				if (label == null) {
					return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
							"Required parameter \"LONA\" (Label) is missing!", logger);
				}
				// A null inner ID from the registered ID and label pair is reported as a permanent
				// error.
				locID = LocationToolbox.getInnerID(reglocID, label);
				if (locID != null) {
					logger.info("operLocation webservice successful getid ID: " + locID );
					return m_wsResponse.ok();
				} else {
					return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
							"Location ID (row ID) of the record is null!", logger);
				}
			} else if ("update".equals(operStr)) {
				//Update existing Location
				LocationToolbox.updateLocation(m_session, parametersMap, locID);
				logger.info("operLocation webservice successful update ID: " + locID );
				return m_wsResponse.ok();
			} else if ("delete".equals(operStr)) {
				//Delete Location
				logger.info("delete location request on: " + locID );
				// The delete is logged both before and after the call, so a failure inside
				// deleteLocation still leaves the target ID in the log.
				LocationToolbox.deleteLocation(m_session, locID);
				logger.info("operLocation webservice successful delete ID: " + locID );
				return m_wsResponse.ok();
			}
		} catch (Exception e) {
			return m_wsResponse.error("operLocation webservice exception: " + e.getMessage(), logger);
		}

		return m_wsResponse.ok();
	}

	@Override
	boolean isDevelopPermitted() {
		// Requires the Admin right, while the inherited isPermitted asks for the Developer right.
		return m_session.getRights().hasRight(PacsRight.Admin);
	}
}
