/*
 * Thread that runs a Result's generateResult for a session and keeps the Result only when
 * generation reports success; otherwise getResult returns null.
 */
package com.calretro.pacs.common.types;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

public class ResultCollectorThread extends Thread
{
    Result m_result;
    Session m_session;

    public ResultCollectorThread(Result result, Session session)
    {
        m_result = result;
        m_session = session;
    }

    @Override
    public void run()
    {
        if (!m_result.generateResult(m_session))
        {
            m_result = null;
        }
    }

    public Result getResult()
    {
        return m_result;
    }
}
