/*
 * Turns a User into a colid-keyed mapped object for a session. The base converter maps the user's
 * own fields, and the constructor adds one computed LOGN column whose value is the user manager's
 * login-info active flag, passed through an on/off converter. toColid then asks the user manager
 * for the user's info, converts it with a UserInfoObjectConverter and merges those columns over
 * the base ones. The remote lookups use the session's envelope, and any checked failures are
 * printed and swallowed, so LOGN falls back to false and the user info columns are simply left
 * out.
 */
package com.calretro.pacs.services.usermanager.client.colidmapper;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.modules.gwt.colidmapper.ObjectConverter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertyGetter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertySetter;
import com.calretro.pacs.modules.gwt.colidmapper.types.OnOffConverter;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

public class UserObjectConverter extends ObjectConverter<User> {
    private final Session session;
    private final UserManagerFacade userManager;
    private final UserInfoObjectConverter userInfoObjectConverter;

    public UserObjectConverter( Session session) {
        this.session = session;
        // Fetched once at construction and reused for every lookup this converter makes.
        this.userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        this.userInfoObjectConverter = new UserInfoObjectConverter();

        map("LOGN", new OnOffConverter(),
                new PropertyGetter<User, Boolean> () {
                    @Override
                    public Boolean getProperty(User user)
                    {
                        try
                        {
                            // Only SessionException and InsufficientRightsException are caught
                            // here; any other exception from the lookup propagates to the caller.
                            return userManager.getLoginInfo(session.getEnvelope(), user.getUserId()).isActive();
                        }
                        catch (SessionException|InsufficientRightsException e )
                        {
                            e.printStackTrace();
                        }

                        return false;
                    }
                },
                new PropertySetter<User, Boolean>()
                {
                    @Override
                    public void setProperty(User obj, Boolean value)
                    {
                        // LOGN is read-only: every attempt to set it throws, whatever the value.
                        throw new RuntimeException("LOGN field can't be edited!");
                    }
                });
    }

    /**
     * Copies every key from other into result, overwriting existing entries; for example, result
     * X=a merged with other X=b leaves X=b.
     */
    private static void MergeColidObjects(ColidMappedObject result, ColidMappedObject other)
    {
        for (String colid : other.getMap().keySet()) {
            result.put(colid, other.get(colid));
        }
    }

    @Override
    public ColidMappedObject toColid(User user) {
        // The base mapping runs first, so a user info column with the same colid replaces the base
        // value.
        ColidMappedObject result  = super.toColid(user);

        try
        {
            ColidMappedObject userInfo = userInfoObjectConverter.toColid(
                    userManager.getUserInfo(session.getEnvelope(), user.getUserId()));
            MergeColidObjects(result, userInfo);
        }
        catch( SessionException
                | InsufficientRightsException
                | NotFoundException e )
        {
            // On failure the result still holds the base columns, including LOGN, but no user info
            // columns.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected User newInstance() {
        // Gives a fresh empty User on each call, with nothing taken from the session or the user
        // manager.
        return new User();
    }
}
