/*
 * JAXB registry of no-argument factory methods, one per message type in this package, including
 * the nested Coercion and Options types. Each method only returns a new empty instance, which the
 * binding runtime or a caller then fills through the setters.
 */
package com.calretro.iface.mctypes;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public CreateMediaRequest createCreateMediaRequest() {
        return new CreateMediaRequest();
    }

    public MediaQueryRequest createMediaQueryRequest() {
        return new MediaQueryRequest();
    }

    /**
     * Coercion is built without an enclosing request instance, so it is a static nested class and
     * can be created and populated before being attached to a CreateMediaRequest.
     */
    public CreateMediaRequest.Coercion createCreateMediaRequestCoercion() {
        return new CreateMediaRequest.Coercion();
    }

    public CreateMediaResponse createCreateMediaResponse() {
        return new CreateMediaResponse();
    }

    public DeleteMediaRequest createDeleteMediaRequest() {
        return new DeleteMediaRequest();
    }

    public DeleteMediaResponse createDeleteMediaResponse() {
        return new DeleteMediaResponse();
    }

    public MediaInfoRequest createMediaInfoRequest() {
        return new MediaInfoRequest();
    }

    public MediaInfoResponse createMediaInfoResponse() {
        return new MediaInfoResponse();
    }

    /**
     * Options is likewise a static nested class and is created on its own, apart from any
     * MediaQueryRequest.
     */
    public MediaQueryRequest.Options createMediaQueryRequestOptions() {
        return new MediaQueryRequest.Options();
    }

    public MediaQueryResponse createMediaQueryResponse() {
        return new MediaQueryResponse();
    }

    public ProgressInfoRequest createProgressInfoRequest() {
        return new ProgressInfoRequest();
    }

    public ProgressInfoResponse createProgressInfoResponse() {
        return new ProgressInfoResponse();
    }

}
