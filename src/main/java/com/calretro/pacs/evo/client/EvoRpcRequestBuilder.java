/*
 * Adds an X-Evo-AppID header, carrying the application ID given at construction, to each RPC
 * request before the base class finishes building it.
 */
package com.calretro.pacs.evo.client;

import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.user.client.rpc.RpcRequestBuilder;

public class EvoRpcRequestBuilder extends RpcRequestBuilder
{
    private String m_appID;

    public EvoRpcRequestBuilder(String appID)
	{
        m_appID = appID;
    }

    @Override
    protected void doFinish(RequestBuilder rb)
    {
        rb.setHeader("X-Evo-AppID", m_appID);
        super.doFinish(rb);
    }
}
