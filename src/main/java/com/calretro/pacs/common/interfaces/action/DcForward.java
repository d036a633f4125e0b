/*
 * Redeclares a subset of DcAction's methods. Its runAction1 declares only IOException instead of
 * Exception, so code holding a DcForward need handle only that checked exception when running it.
 */
package com.calretro.pacs.common.interfaces.action;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;

public interface DcForward extends DcAction {
    public String getExtension();
    public String getName();
    public Right getReqRights();
    public DcActionImpl.RunResult runAction1(Session session, String orList)
             throws IOException;
    public String getFID();
    public boolean isOnlyTarget(String targetToCheck);
    public boolean isAmongTargets(String targetToCheck);
    public void removeTarget(Session session, String removedTarget);
}
