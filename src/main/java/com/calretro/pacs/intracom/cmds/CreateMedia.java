/*
 * Collects media creation options and content items in one MediaDescriptor through chained setters
 * and addItem, then starts the creation either through the local MediaFacade or by copying the
 * descriptor into a CreateMediaRequest for the gRPC stub. Both paths return the new media id; the
 * remote one returns null when the response is not marked good.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.CreateMediaRequest;
import com.calretro.pacs.intracom.generated.CreateMediaResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.MediaContentItem;
import com.calretro.pacs.intracom.generated.MediaOptions;
import com.calretro.pacs.services.media.client.interfaces.Item;
import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.usermanager.client.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateMedia extends ICCommand<String> {
	static Logger logger = LogManager.getLogger(CreateMedia.class);
	
	/**
	 * Shared by both run paths; the setters and addItem write into it before a run.
	 */
	MediaDescriptor descriptor = new MediaDescriptor();
	

	public CreateMedia(Session session) {
		super(session);
	}

	public CreateMedia setType(String type) {
		descriptor.setMediaType(type);
		return this;
	}

	public CreateMedia setCompression(String compression) {
		descriptor.setCompression(compression);
		return this;
	}

	public CreateMedia setAddReport(String addReport) {
		descriptor.setAddReport(addReport);
		return this;
	}

	/**
	 * The profile user is only stored when non-empty, so a null or empty value leaves any earlier
	 * one in place.
	 */
	public CreateMedia setAddViewer(boolean addViewer,String profileUser) {
		descriptor.setAddViewer(addViewer);
		if (profileUser != null && !profileUser.isEmpty())
			descriptor.setProfileUser(profileUser);
		return this;
	}
	public CreateMedia setCoercionRules(String coercionRules) {
		if (coercionRules != null && !coercionRules.isEmpty())
			descriptor.setCoercionRules(coercionRules);
		return this;
	}

	/**
	 * Empty study and part id strings are turned into null, while partType is kept as given.
	 */
	public void  addItem(String study, String partType, String partId){
		if(study != null && study.isEmpty()) study = null;
		if(partId != null && partId.isEmpty()) partId = null;
		descriptor.addContentItem(new Item(study,partType,partId));
	}
	
	public boolean isEmpty(){
		return this.descriptor.getContentList().isEmpty();
	}

	@Override
	public String runLocal() throws Exception {
		logger.debug("runLocal");
		// Looks up the MediaFacade through the Connector and returns whatever id
		// startMediaCreation gives.
		MediaFacade mediaFacade = (MediaFacade)Connector.getInstance().get(MediaFacade.Caller);
		return mediaFacade.startMediaCreation(session, descriptor);
	}
	
	@Override
	protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("runRemote");
		CreateMediaRequest.Builder builder =  CreateMediaRequest.newBuilder();
		MediaOptions.Builder options = MediaOptions.newBuilder();
		options.setMediaType(descriptor.getMediaType())
			   .setCompression(descriptor.getCompression())
			   .setReportMode(descriptor.getAddReport())
			   .setAddViewer(descriptor.isAddViewer())
			   ;
		// Profile user and coercion rules are optional and only copied when set on the descriptor.
		if (descriptor.getProfileUser() != null )
			options.setProfileUser(descriptor.getProfileUser());
		if (descriptor.getCoercionRules() != null )
			options.setCoercionRules(descriptor.getCoercionRules());
		builder.setSession(ICCommand.session2IC(session)).setOptions(options);
		for(Item item : descriptor.getContentList()){
			MediaContentItem.Builder mciBuilder= MediaContentItem.newBuilder();
			mciBuilder.setStudy(item.getStudy());
			// The part id is only sent along with a part type; without a part type the item
			// carries just the study.
			if(item.getPartType() != null){
				mciBuilder.setMode(item.getPartType());
				if (item.getPartId() != null)
					mciBuilder.setPartId(item.getPartId());
			}
			builder.addItems(mciBuilder.build());
		}
        CreateMediaResponse response = blockingStub.createMedia(builder.build());
        return response.getGood()?response.getMediaId():null;
	}
	

}
