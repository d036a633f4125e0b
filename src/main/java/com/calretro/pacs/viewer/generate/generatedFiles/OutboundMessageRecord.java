/*
 * Represents an outbound message record with a message type string and any number of trigger event
 * records. Unlike the other elements, its public constructor passes "messageType" as the id
 * argument to TagComplex, and getClone carries that id over to the copy. During parsing,
 * getNewTagClass supplies an empty TagString or EventRecord by tag name. The typed accessors cast
 * stored children back to those types, and getClone copies the record together with its cloned
 * events.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *   \brief Outbound message record in the Workflow log
 */
public class OutboundMessageRecord extends TagComplex {

    public OutboundMessageRecord() {
        // The id "messageType" is the name of the field declared first in the table. The private
        // constructor instead receives whatever id the original instance holds.
        super("messageType", new TagComplex.TagType[] {
                new TagComplex.TagType("messageType", "TagString", false, true),
                new TagComplex.TagType("triggerEvent", "EventRecord", true, false),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Only "messageType" and "triggerEvent" are accepted; any other name throws
        // OwnXMLParseException with code 2.
        switch (tagName) {
            case "messageType":
                return new TagString(null);
            case "triggerEvent":
                return new EventRecord();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private OutboundMessageRecord(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Children are re-added in stored order, with each EventRecord replaced by its getClone
        // result and null tags left null.
        OutboundMessageRecord ret = new OutboundMessageRecord(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    /** 
     *  Message name
     */
    public String getMessageType() {
        TagString messageType = (TagString) getFirst("messageType");
        return messageType == null ? null : messageType.getValue();
    }

    /** 
     *  Message name
     */
    public void setMessageType(String messageType) throws OwnXMLParseException {
        add("messageType", new TagString(messageType));
    }

    /** 
     *  Event information for trigger event <msg:id> messageType of a message
     */
    public EventRecord getTriggerEvent() {
        // Returns only the first trigger event; getTriggerEventList returns every one.
        return (EventRecord) getFirst("triggerEvent");
    }

    /** 
     *  Event information for trigger event <msg:id> messageType of a message
     */
    public void setTriggerEvent(EventRecord triggerEvent) throws OwnXMLParseException {
        add("triggerEvent", triggerEvent);
    }
    
    public EventRecord getTriggerEventById(String id) {
        // Matches by id through the base getFirstById, among triggerEvent children only.
        return (EventRecord) getFirstById("triggerEvent", id);
    }

    /** 
     *  Event information for trigger event <msg:id> messageType of a message
     */
    public List<EventRecord> getTriggerEventList() {
        // Builds a fresh list on each call; the EventRecord objects in it are the stored ones, not
        // copies.
        List<EventRecord> list = new ArrayList<EventRecord>();
        for (TagBase tag : getList("triggerEvent")) {
            list.add((EventRecord) tag);
        }
        return list;
    }

    /** 
     *  Event information for trigger event <msg:id> messageType of a message
     */
    public void setTriggerEventList(List<EventRecord> triggerEventList) throws OwnXMLParseException {
        // addList needs List<TagBase>, so the events are copied by reference into a widened list.
        List<TagBase> list = new ArrayList<TagBase>();
        for (EventRecord tag : triggerEventList) {
            list.add(tag);
        }
        addList("triggerEvent", list);
    }

}
