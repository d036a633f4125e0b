/*
 * Wraps a BareSession and an Envelope, and hands identity, rights, user, client address, location,
 * secure-connection flag, time zone and sign status straight through to the bare session. It also
 * keeps its own mutable state, the user props and an opaque RMI session info object, which the
 * bare session never sees. Shared RMI session info is fetched from the user manager facade by this
 * session's id. The deprecated members return fixed values whatever the session holds.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.ISession;

import java.io.Serializable;
import java.net.InetAddress;

public abstract class Session implements ISession, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Protected so subclasses can read it directly; callers such as the user object converter pass
     * it to each user manager request.
     */
    protected Envelope envelope;
    private BareSession bareSession;
    /**
     * Stays null until setUserProps is called.
     */
    protected UserPropsInterface userProps = null;

    public Session(Envelope envelope, BareSession bare)
    {
        this.envelope = envelope;
        bareSession = bare;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    /**
     * Holds this session cast to the requested type when it is an instance of it, and null
     * otherwise, so both outcomes return a condition object and differ only in the value held.
     */
    public <T extends Session> SessionTypeCondition<T> when(Class<T> type)
    {
        if (type.isInstance(this)) {
            return new SessionTypeCondition<T>(type.cast(this));
        } else {
            return new SessionTypeCondition<T>(null);
        }
    }

    @Override
    public  String        getSessionId()
    {
        return bareSession.getSessionId();
    }

    public SharedRmiSessionInfo getSharedRmiSessionInfo (boolean localOnly)
    {
        // The facade is looked up from the Connector singleton on every call, not cached in the
        // session.
        UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        return um.getSharedRmiSessionInfo(this.getSessionId(), localOnly);
    }

    @Override
    public  EffectiveRight getRights()
    {
        return bareSession.getRights();
    }

    @Override
    public User getUser()
    {
        return bareSession.getUser();
    }

    @Override
    public InetAddress getClientAddress()
    {
        return  bareSession.getClientAddress();
    }

    @Override
    public Location getLocation()
    {
        return bareSession.getLocation();
    }

    @Override
    public boolean isSecureConnection()
    {
        return bareSession.isSecureConnection();
    }

    @Override
    public String getTimeZone()
    {
        return bareSession.getTimeZone();
    }
    
    /**
     * Gives the same object as getUser, since both read the bare session's user.
     */
    public User getProfileUser()
    {
        return bareSession.getUser();
    }

    // dummy
    @Deprecated
    public String        getThisHttpHostPrefix()
    {
        return null;
    }

    /**
     * Returns false for any group, null included.
     */
    @Deprecated
    public boolean isManaged(String group)
    {
        return false;
    }

    @Deprecated
    public boolean   isUseTabs()
    {
        return true;
    }

    @Deprecated
    public String getHttpServer()
    {
        return "localhost";
    }

    /**
     * Ignores its argument; getLocation still reads the bare session.
     */
    @Deprecated
    public void setLocation(String locID)
    {
    }

    /**
     * Writes through to the bare session, so getClientAddress returns the new address afterwards.
     */
    public void setClientAddress(InetAddress ca)
    {
        bareSession.setClientAddress(ca);
    }

    @Override
    public SignStat getSignStat()
    {
        return bareSession.getSignStat();
    }
    
    /**
     * Opaque value kept only in this object, null until setRmiSessionInfo stores one.
     */
    private Object  m_rmiSessionInfo = null;
    
    public void setRmiSessionInfo(Object sessionInfo)
    {
        m_rmiSessionInfo = sessionInfo;
    }
    
    public Object getRmiSessionInfo()
    {
        return m_rmiSessionInfo;
    }

    public UserPropsInterface getUserProps()
    {
        return this.userProps;
    }

    public void setUserProps(UserPropsInterface userProps)
    {
        this.userProps = userProps;
    }
}
