/*
 * Supplies user-manager groups as table rows for BaseObjectResult. Groups are fetched for the
 * session's envelope through the user manager facade obtained from the Connector. Each group is
 * turned into a column map by a GroupObjectConverter.
 */
package com.calretro.pacs.app.broker.table.internals.objectresult;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.modules.gwt.colidmapper.GroupObjectConverter;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.util.List;

public class GroupResult extends BaseObjectResult<Group> {

    private Session session;
    private UserManagerFacade userManager;
    private GroupObjectConverter groupObjectConverter;
    public GroupResult(Session session) {
        this.session = session;
        // Looked up once at construction and reused by every generateResult call.
        userManager = (UserManagerFacade)Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        groupObjectConverter = new GroupObjectConverter("\\");
    }

    /**
     * Returns a list of all objects
     *
     * @return
     */
    @Override
    protected List<Group> getAllObjects() throws Exception {
        // Any exception thrown here makes generateResult report failure and leaves no rows.
        List<Group> groups = userManager.getAllGroups(session.getEnvelope());
        return groups;
    }

    /**
     * Converts an object to a colidmappedobject
     *
     * @param group
     * @return
     */
    @Override
    protected ColidMappedObject collideObject(Group group) {
        // Produces the column map that filters, sorting and getValue read by column id.
        return groupObjectConverter.toColid(group);
    }

    /**
     * Do a quicksearch based on a pattern
     *
     * @param pattern
     * @param cmo
     * @return
     */
    @Override
    protected boolean quickSearch(String pattern, ColidMappedObject cmo) {
        // Always false, so a QSRC quick-search filter hides every group.
        return false;
    }
}
