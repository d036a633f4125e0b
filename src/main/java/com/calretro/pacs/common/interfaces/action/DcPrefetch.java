/*
 * Redeclares five DcAction methods. runAction1 is narrowed to throw only IOException, so code
 * working through a DcPrefetch handles that one checked exception.
 */
package com.calretro.pacs.common.interfaces.action;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;

public interface DcPrefetch extends DcAction {

    public String getExtension();

    public String getName();

    public Right getReqRights();

    public DcActionImpl.RunResult runAction1(Session session, String orList)
            throws IOException;

    public String getFID();

}
