/*
 * Contract for a named action that can be set up, run against a session and study list or request,
 * checked, enabled and given targets. It wraps a BaseAction set through setAction, and setList and
 * setAction may throw EPException. initRun reports its outcome as an InitStatus, whose two flags
 * tell a caller whether to write an error log and whether to treat the outcome as OK.
 */
package com.calretro.pacs.common.interfaces.action;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;

import javax.servlet.http.HttpServletRequest;

public interface DcAction {
    
    /**
     * Only OK has pretendOK false. FAILED sets both flags, while SKIP sets pretendOK without
     * needErrorLog. A caller that tests pretendOK alone therefore treats FAILED and SKIP alike and
     * must check needErrorLog to tell them apart.
     */
    public static enum InitStatus {
        OK(false, false),
        FAILED(true, true),
        SKIP(false, true);

        boolean m_needErrorLog;
        boolean m_pretendOK;

        InitStatus(boolean needErrorLog, boolean pretendOK) {
            m_needErrorLog = needErrorLog;
            m_pretendOK = pretendOK;
        }

        public boolean needErrorLog() {
            return m_needErrorLog;
        }

        public boolean pretendOK() {
            return m_pretendOK;
        }

    }

    void setList(String listName, String listValue) throws EPException;
    InitStatus initRun(final Session session) throws Exception;
    DcActionImpl.RunResult runAction1(Session session, String orList) throws Exception;
    StudyList runActions(Session session, HttpServletRequest request,
            RequestInfo reqInfo, StudyList studyList, int msgLen);
    String checkAction(Session session, HttpServletRequest request, RequestInfo reqInfo)
            throws Exception;
    void initAction();
    boolean isEnabled();
    boolean runNow(String userName);
    String getExtension();
    String getName();
    String getFID();
    Right getReqRights();
    boolean isOnlyTarget(String targetToCheck);
    boolean isAmongTargets(String targetToCheck);
    void removeTarget(Session session, String removedTarget);
    void delete(Session session);
    void setAction(BaseAction<?> act) throws EPException;
    BaseAction<?> getAction();
}
