/*
 * Keeps one ViewerOpenContext per session id in a static map shared by every instance. Each
 * SessionStore is only a handle bound to one Session, so getInstance can be called on each request
 * and still reach the item stored earlier for the same session id.
 */
package com.calretro.pacs.common.libs;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.HashMap;
import java.util.Map;

public class SessionStore {

    class StoreItem {
        public ViewerOpenContext viewerOpenContext;
    }

    protected static Map<String, StoreItem> Store = new HashMap<String, StoreItem>();

    private final Session session;

    public static SessionStore getInstance(Session session) {
        return new SessionStore(session);
    }

    private SessionStore(Session session) {
        this.session = session;
    }

    /**
     * Creates and stores an empty item the first time a session id is seen. Until a context is
     * set, getViewerOpenContext returns null rather than failing.
     */
    private synchronized StoreItem getItem() {
        StoreItem item = Store.get(session.getSessionId());
        if (item == null) {
            item = new StoreItem();
            Store.put(session.getSessionId(), item);
        }

        return item;
    }

    public ViewerOpenContext getViewerOpenContext() {
        StoreItem item = getItem();
        return item.viewerOpenContext;
    }

    public void setViewerOpenContext(ViewerOpenContext context) {
        StoreItem item = getItem();
        item.viewerOpenContext = context;
    }

}
