/*
 * Declares the contract for a configurable action. It is bound to a list through setList, prepared
 * by initRun or initAction, and run either for one target or for a batch of request entries. It
 * can also report and drop the targets it covers. InitStatus records how an initialization attempt
 * ended, as two flags the caller can test.
 */
package com.calretro.pacs.common.interfaces.action;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface DcAction {

    /**
     * Each constant fixes two flags. needErrorLog is true only for FAILED. pretendOK is true for
     * FAILED and SKIP and false for OK.
     */
    public enum InitStatus
    {   
        /** Initialization was a success. */
        OK(false, false),
        
        /** Initialization could not be performed. */
        FAILED(true, true),
        
        /** No initialization needed (pretend this is OK, but no logging needed). */
        SKIP(false, true);
        
        boolean m_needErrorLog;
        
        boolean m_pretendOK;
        
        /**
         * The arguments come in the order needErrorLog, pretendOK, so SKIP(false, true) means no
         * error log is needed but the status counts as OK. The two fields are assigned only in
         * this constructor.
         */
        InitStatus(
                boolean needErrorLog,
                boolean pretendOK)
        {
            m_needErrorLog = needErrorLog;
            m_pretendOK = pretendOK;
        }

        /**
         * @return the m_needErrorLog
         */
        public boolean needErrorLog()
        {
            return m_needErrorLog;
        }

        /**
         * @return the m_pretendOK
         */
        public boolean pretendOK()
        {
            return m_pretendOK;
        }
    }
    
    void setList(String extension, String listName) throws EPException;
    
    InitStatus initRun(Session ses) throws Exception;

    DcActionImpl.RunResult runAction1(Session ses, String target) throws Exception;

    void runActions(Session ses, 
      HttpServletRequest req, RequestInfo reqInfo, List<String> list);

    String checkAction(Session ses, 
      HttpServletRequest req, RequestInfo reqInfo) throws Exception;

    void initAction();

    boolean isEnabled();

    boolean runNow(String timing);

    String getExtension();

    String getName();

    String getFID();

    Right getReqRights();

    boolean isOnlyTarget(String path);

    boolean isAmongTargets(String path);

    void removeTarget(Session ses, String path);

    void delete(Session ses);

    void setAction(BaseAction<?> action) throws EPException;
    
    BaseAction<?> getAction();
}
