/*
 * Supplies user-manager users as table rows for BaseObjectResult. Users are fetched for the
 * session's envelope and converted to column maps by a UserObjectConverter bound to the same
 * session. Its quick search matches a text fragment against four user columns.
 */
package com.calretro.pacs.app.broker.table.internals.objectresult;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.colidmapper.UserObjectConverter;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.util.List;

public class NewserResult extends BaseObjectResult<User> {

    private Session session;
    private UserObjectConverter userObjectConverter;
    private UserManagerFacade userManager;

    public NewserResult(Session session) {
        this.session = session;
        // The converter is created with the session passed to this constructor.
        userObjectConverter = new UserObjectConverter(session);
        userManager = (UserManagerFacade)Connector.getInstance().get((Caller) UserManagerFacade.Caller);
    }

    /**
     * Returns a list of all objects
     *
     * @return
     */
    @Override
    protected List<User> getAllObjects() throws Exception {
        // Fetches every user; filtering, sorting and paging all happen afterwards in memory.
        List<User> users = userManager.getAllUsers(session.getEnvelope());
        return users;
    }

    /**
     * Converts an object to a colidmappedobject
     *
     * @param user
     * @return
     */
    @Override
    protected ColidMappedObject collideObject(User user) {
        return userObjectConverter.toColid(user);
    }

    @Override
    protected boolean quickSearch(String pattern, ColidMappedObject cmo) {

        // Case-sensitive substring test against USID, UNAM, MAIL and URGI, where a hit in any one
        // keeps the row. Pattern ab matches a UNAM of Fab but not FAB.
        return cmo.get("USID").contains(pattern)
                || cmo.get("UNAM").contains(pattern)
                || cmo.get("MAIL").contains(pattern)
                || cmo.get("URGI").contains(pattern);


    }

}
