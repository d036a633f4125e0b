/*
 * Collects study, series and object identifiers plus media options into one CreateMediaRequest,
 * then hands it to a remote media server. The server is named by the MediaServer property in
 * mcs.cfg, in the directory given by the CONF environment setting. start sends the built request
 * and stores the returned media id in the inherited id field. delete and progress send that id
 * back, so they need start to have succeeded first. Warnings stay null until start receives a
 * non-empty warning list.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.CreateMediaResponse;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.MediaStatus;
import com.calretro.iface.mctypes.ProgressInfoRequest;
import com.calretro.iface.mctypes.ProgressInfoResponse;
import com.calretro.iface.types.InstanceIdentifierType;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteMediaCreator extends MediaCreatorBase {

	static Logger logger = LogManager.getLogger(RemoteMediaCreator.class);

	/**
	 * Read once per instance when it is constructed, then passed to RemoteMediaService.get on
	 * every server call.
	 */
	String device = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/mcs.cfg", "MediaServer");
	/**
	 * Filled step by step by the add and set methods and sent whole by start.
	 */
	CreateMediaRequest mediaRequest;
	/**
	 * getWarnings returns this reference as is, so callers get null when no warnings arrived.
	 */
	List<String> warnings;

    public RemoteMediaCreator(Session session) {
        super(session);
        mediaRequest = new CreateMediaRequest();
        warnings = null;
    }

    public RemoteMediaCreator(Session session, String sessionId) {
        super(session, sessionId);
    }

	@Override
	public void addStudies(String studies[]) throws Exception {
		// Each study becomes its own identifier with no PartOfStudy entry, meaning the whole
		// study; duplicates are not filtered.
		for (String study : studies) {
			InstanceIdentifierType item = new InstanceIdentifierType();
			item.setStudy(study);
			mediaRequest.getIdentifiers().add(item);
		}
	}
	
	@Override
	public void addStudy(String study) throws Exception {
		InstanceIdentifierType item = new InstanceIdentifierType();
		item.setStudy(study);
		mediaRequest.getIdentifiers().add(item);
	}

	@Override
	public void addSeries(String study, String series) throws Exception {

		// Every call adds a new identifier, even for a study already added, so two series of one
		// study give two identifiers with one part each.
		InstanceIdentifierType item = new InstanceIdentifierType();
		item.setStudy(study);

		InstanceIdentifierType.PartOfStudy part = new InstanceIdentifierType.PartOfStudy();
		part.setSeries(series);
		item.getPartOfStudy().add(part);

		mediaRequest.getIdentifiers().add(item);
	}
	
	@Override
	public void addObject(String study, String object) throws Exception {

		InstanceIdentifierType item = new InstanceIdentifierType();
		item.setStudy(study);

		InstanceIdentifierType.PartOfStudy part = new InstanceIdentifierType.PartOfStudy();
		part.setObject(object);
		item.getPartOfStudy().add(part);

		mediaRequest.getIdentifiers().add(item);
	}

	@Override
	public void setMediaType(String mediaType) throws Exception {
		mediaRequest.setMediaType(mediaType);
	}

	@Override
	public void setCompression(String compression) throws Exception {
		mediaRequest.setCompression(compression);
	}

	@Override
	public void setViewer(boolean addViewer, String profileUser) throws Exception {
		// Only the flag reaches the request; profileUser is not used.
		mediaRequest.setAddViewer(addViewer);
	}

	@Override
	public void setReportMode(TriBool reportMode) throws Exception {
		// The TriBool's text form is sent as the includeReport value.
		mediaRequest.setIncludeReport(reportMode.toString());
	}

	@Override
	public void setCoercionRules(String coercionRules) throws Exception {
		CreateMediaRequest.Coercion coercion = new CreateMediaRequest.Coercion();
		coercion.setCoercionRules(coercionRules);
		mediaRequest.setCoercion(coercion);
	}

	@Override
	public void setReceivedFrom(String fileServer) throws Exception {
	}

	@Override
	public boolean isContentEmpty() {
		// Only identifiers count, so a request with options set but nothing added is still empty.
		return mediaRequest.getIdentifiers().isEmpty();
	}

	@Override
	public List<String> getWarnings() {
		return warnings;
	}

	@Override
	public DicomBurningInfo start() throws Exception {
        
		CreateMediaResponse response = RemoteMediaService.get(device).createMedia(mediaRequest);
        
		// The id is stored before the result check, so after a failed start it holds whatever the
		// server returned.
		id = response.getMediaID();
        logger.debug("Remote media creation id : '" + id + "'");

        // Failure means the result is not exactly "OK" or no usable id came back; for example "OK"
        // with an empty id still throws.
        if (!"OK".equals(response.getResult()) || id == null || id.isEmpty()) {
        	StringBuilder errorMsg = new StringBuilder(256);
        	errorMsg.append("Starting media creation at " + device + " failed");
            // A missing error block or an empty message list is swallowed here, leaving only the
            // generic message.
            try {
            	errorMsg.append(": " + response.getErrors().getErrorMessage().get(0));
            } catch (Throwable th) {/* ignore */}
            throw new Exception(errorMsg.toString());
        }
        
        if (response.getWarnings() != null && !response.getWarnings().getWarningMessage().isEmpty()) {
        	// Copies the server's list so later changes to the response don't reach callers.
        	warnings = new LinkedList<String>(response.getWarnings().getWarningMessage());
        }

        String downloadUrl = response.getDownloadURL();

        return new DicomBurningInfo(id, downloadUrl);
	}

	@Override
	public void delete() throws Exception {

		DeleteMediaRequest request = new DeleteMediaRequest();
		// Uses the id set by start.
		request.setMediaID(id);

		RemoteMediaService.get(device).deleteMedia(request);
	}

	@Override
	public DicomBurningResult progress() throws Exception {
		
		ProgressInfoRequest request = new ProgressInfoRequest();
		request.setMediaID(id);
		
		ProgressInfoResponse response = RemoteMediaService.get(device).progressInfo(request);
		// Stays empty when the result is "OK", which makes the error text null in the returned
		// result.
		StringBuilder errorMsg = new StringBuilder(256);
        if (!"OK".equals(response.getResult())) {
    		try {
    			errorMsg.append(response.getErrors().getErrorMessage().get(0));
    		} catch (Throwable th) {/* No errors */ }
    		// Used when the server reported failure but supplied no message.
    		if (errorMsg.length() == 0) {
    			errorMsg.append("Getting progress information for media creation at " + device + " failed");
    		}
    	}
        // ERROR counts as finished but not successful, so ERROR gives complete=true and ok=false,
        // while DONE gives both true; progress is passed on unchanged.
        boolean isComplete = (MediaStatus.DONE == response.getStatus() || MediaStatus.ERROR == response.getStatus());
        boolean isResultOk = MediaStatus.DONE == response.getStatus();
        int progress = response.getProgress();
        return new DicomBurningResult(isComplete, isResultOk, errorMsg.length() > 0 ? errorMsg.toString() : null, progress);
	}
}
