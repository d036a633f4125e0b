package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * An event used in merge action. Used for monitoring different types of metadata merges.
 */
public class MergeEvent extends LogToFileEvent{
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field unset, including the changed-values list, which stays null.
     */
    public MergeEvent(){}

    /**
     * A null creatorUserId is logged as "system", but the information text of each factory still
     * prints the argument, so it would read "null changed ...".
     */
    protected MergeEvent(String ident, EventType type, String creatorUserId, String sessionId){
        super(ident, type, creatorUserId, sessionId);
    }

    /**
     * Creates an event for a change of the default correction sources.
     *
     * @param ident            ident of the event
     * @param userId           id of the creator user
     * @param sessionId        id of the session
     * @return                 MergeEvent object
     */
    public static MergeEvent createSourcesEvent(String ident, String userId, String sessionId){

        MergeEvent event = new MergeEvent(ident, EventType.MERGE_SOURCES, userId, sessionId);

        event.setInformation(userId + " changed default correction sources.");
        return event;
    }
    /**
     * Creates an event for a change of the autocorrection matching criteria.
     *
     * @param ident            ident of the event
     * @param userId           id of the creator user
     * @param sessionId        id of the session
     * @return                 MergeEvent object
     */
    public static MergeEvent createAutoCorrEvent(String ident, String userId, String sessionId) {


        MergeEvent event = new MergeEvent(ident, EventType.MERGE_AUTOCORR, userId, sessionId);

        event.setInformation(userId + " changed autocorrection matching criteria.");

        return event;
    }

    /**
     * Creates an event for a change of the manual correction criteria.
     *
     * @param ident            ident of the event
     * @param userId           id of the creator user
     * @param sessionId        id of the session
     * @return                 MergeEvent object
     */
    public static MergeEvent createManualCorrEvent(String ident, String userId,
                                                   String sessionId) {

        MergeEvent event = new MergeEvent(ident, EventType.MERGE_CORRECTION, userId, sessionId);
        event.setInformation(userId + " changed manual correction criteria.");

        return event;
    }

    /**
     * Creates an event for a change of the patient matching criteria.
     *
     * @param ident            ident of the event
     * @param userId           id of the creator user
     * @param sessionId        id of the session
     * @return                 MergeEvent object
     */
    public static MergeEvent createPatientEvent(String ident, String userId, String sessionId) {

        MergeEvent event = new MergeEvent(ident, EventType.MERGE_PATIENT, userId, sessionId);

        event.setInformation(userId + " changed patient matching criteria.");

        return event;
    }

}
