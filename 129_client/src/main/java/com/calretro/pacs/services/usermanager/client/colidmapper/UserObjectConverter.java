/*
 * Converts a User into a colid-keyed map. It adds to the parent converter's result the entries
 * that UserInfoObjectConverter produces for the same user's UserInfo, which is fetched from the
 * user-manager facade. The session's Envelope goes with each facade call. A read-only LOGN column
 * reports whether the user's login is active, and setting it throws.
 */
package com.calretro.pacs.services.usermanager.client.colidmapper;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.modules.gwt.colidmapper.ObjectConverter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertyGetter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertySetter;
import com.calretro.pacs.modules.gwt.colidmapper.types.OnOffConverter;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

public class UserObjectConverter extends ObjectConverter<User>
{
	private final Session session;
	private final UserManagerFacade userManager;
	private final UserInfoObjectConverter userInfoObjectConverter;
	
	/**
	 * Copies every colid key of other, with its value, into result.
	 */
	private static void MergeColidObjects(ColidMappedObject result, ColidMappedObject other)
	{
		for (String colid : other.getMap().keySet())
		{
			result.put(colid, other.get(colid));
		}
	}
	
	@Override
	public ColidMappedObject toColid(User obj)
	{		
		ColidMappedObject result = super.toColid(obj);
		
		try
		{
			// Fetches the user info by user id and converts it. On a session or rights failure the
			// stack trace is printed and only the parent's entries are returned.
			ColidMappedObject userInfo = this.userInfoObjectConverter.toColid(userManager.getUserInfo(session.getEnvelope(), obj.getUserId()));
			MergeColidObjects(result, userInfo);			
		}
		
		catch (SessionException | InsufficientRightsException e)
		{
			e.printStackTrace();
		}		
		
		return result;
	}
	
	public UserObjectConverter(Session session)
	{
		this.session = session;
		// Obtains the facade from the Connector singleton by the UserManagerFacade.Caller key.
		this.userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
		this.userInfoObjectConverter = new UserInfoObjectConverter();

		this.map("LOGN", new OnOffConverter(), new PropertyGetter<User, Boolean>()
		{
			@Override
			public Boolean getProperty(User obj)
			{
				try
				{
					// Reports false when the login lookup fails with a session or rights error.
					return userManager.getLoginInfo(session.getEnvelope(), obj.getUserId()).isActive();
				}
				
				catch (SessionException | InsufficientRightsException e)
				{
					e.printStackTrace();
					return false;
				}
			}
		}, new PropertySetter<User, Boolean>()
		{
			@Override
			public void setProperty(User obj, Boolean value)
			{
				throw new RuntimeException("LOGN field can't be edited!");
			}
		});
	}

	@Override
	protected User newInstance()
	{
		return new User();
	}
}
