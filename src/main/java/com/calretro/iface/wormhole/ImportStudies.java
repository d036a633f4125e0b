/*
 * Imports a batch of studies in one web request without transaction handling. doJob first checks
 * system resources and answers with an error and LoadStatus HIGH when the check fails, and answers
 * OK at once for an empty study list. Otherwise it feeds every study into one StudyImporter from
 * the Wormhole singleton. Each study's study, report and object records are first flattened into
 * column-to-value maps by recordToMap. The importer's per-UID outcome becomes one ImportResult per
 * entry in the OK response.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.system.Attribute;
import com.calretro.pacs.system.ResourceChecker;
import com.calretro.pacs.system.Result;
import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.WormholeException;
import com.calretro.pacs.wormhole.migrate.Study;
import com.calretro.pacs.wormhole.migrate.StudyImporter;
import com.calretro.pacs.wormhole.mounts.MountException;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportStudies extends WormholeOperation<ImportStudiesResponse> 
{
	private static final Logger logger = LogManager.getLogger(ImportStudies.class);
	
    ImportStudiesRequest request;
	
	public ImportStudies(WebServiceContext wsContext, ImportStudiesRequest request) 
	{
		super(wsContext, request.getTransaction(), ImportStudiesResponse.class);
		this.request = request;
    }

	@Override
	ImportStudiesResponse processParams() 
	{
		logger.info("ImportStudies request was received from " + clientIP);
		// The transaction ID is only logged, and no request parameters are checked here.
		logParam(logger, transactionID, "Transaction ID (ignoring)");
		
		return null;
	}

	/**
	 * Each Field's column id becomes a key; if two fields share a column id the later value
	 * replaces the earlier, and a record with no fields gives an empty map.
	 */
	Map<String, String> recordToMap(Record record)
	{
		Map<String, String> map = new HashMap<String, String>();
		
		for (Field field : record.getField())
			map.put(field.getColid(), field.getValue());
		
		return map;
	}
	
	@Override
	ImportStudiesResponse doJob() 
	{
		logger.info("ImportStudies doJob");
		
		Result sysStatus = ResourceChecker.get().check();
		
		if (!sysStatus.isGood())
		{
			// Only attributes whose own status is bad are logged before the error response is
			// returned.
			for (Attribute<?> attr : sysStatus.getAttributes())
			{
				if (!attr.getStatus().isGood())
				{
					logger.error(attr.toString());
				}
			}
			ImportStudiesResponse response = responseBuilder.error();
			response.setLoadStatus("HIGH");
			return response;
		}
		
		if (request.getStudy().isEmpty())
		{
			logger.info("Received an empty study list - returning an OK response");
			return responseBuilder.ok();
		}
		
		try
		{
			// The importer is given the batch size up front, for example 3 for a request holding
			// three studies.
			StudyImporter importer = Wormhole.getWormhole().getStudyImporter(request.getVersion(), request.getStudy().size());
			
			for (ImportStudiesRequest.Study study : request.getStudy())
			{
				Study newStudy = importer.newStudy(study.getUid());
	
				newStudy.setStudyRecord(recordToMap(study.studyRecord));
				
				RemoteMountPoint mountPoint = null;
				// A study without RepoMount, or whose mount name throws MountException, gets a
				// null mount point; a missing RepoDirty counts as false.
				if (study.getRepoMount() != null)
				{
					try {
						mountPoint = new RemoteMountPoint(device, study.getRepoMount());
					}
					catch (MountException e) {} // just a caught - will be used as null
				}
				newStudy.setMount(mountPoint, study.isRepoDirty() == null ? false : study.isRepoDirty());
				
				List<Map<String, String>> newReports = new ArrayList<Map<String, String>>(study.getReportRecord().size());
				for (Record report : study.getReportRecord()) newReports.add(recordToMap(report));
				newStudy.setReportRecords(newReports);
				
				List<Map<String, String>> newObjects = new ArrayList<Map<String, String>>(study.getObjectRecord().size());
				for (Record object : study.getObjectRecord()) newObjects.add(recordToMap(object));
				newStudy.setObjectRecords(newObjects);
			}
			
			// For example, a result mapping A to true and B to false yields an OK response with
			// two ImportResult entries, A imported and B not. The response is OK even when some
			// imports failed.
			Map<String, Boolean> result = importer.importStudies(session, device);
			ImportStudiesResponse okResponse = responseBuilder.ok();
			for (Map.Entry<String, Boolean> entry : result.entrySet())
			{
				ImportStudiesResponse.ImportResult res = new ImportStudiesResponse.ImportResult();
				res.setUid(entry.getKey());
				res.setImportStatus(entry.getValue());
				okResponse.getImportResult().add(res);
			}
			
			return okResponse;
		}
		catch (WormholeException e)
		{
			logger.catching(e);
			responseBuilder.addError(e.getMessage());
		}
		catch (Throwable th)
		{
			logger.catching(th);
			responseBuilder.addError("An error occurred");
		}
		
		return responseBuilder.error();
	}

	@Override
	boolean useTransactions() {
		return false;
	}

	@Override
	ImportStudiesResponse fromTransactionAnswer(String answer) {
		return null;
	}

	@Override
	String toTransactionAnswer(ImportStudiesResponse result) {
		return null;
	}
	
}
