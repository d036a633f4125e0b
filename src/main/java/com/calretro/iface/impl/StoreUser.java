/*
 * Creates or updates a user, depending on whether the user already exists. After the client check
 * and a non-blank user id, getUserEditData serves as an existence probe. A UserlandException
 * counts as "not found" and allows creation only when createIfNonExistent is set and a password is
 * present. The request fields are then copied into a CreateUserRequest or UpdateUserRequest and
 * run through CreateUser or UpdateUser. That operation's result fields are copied into a fresh
 * StoreUserResponse. Only sessions with the Admin right may call it.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.CreateUserRequest;
import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.StoreUserRequest;
import com.calretro.iface.types.StoreUserResponse;
import com.calretro.iface.types.UpdateUserRequest;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoreUser extends WSOperation<StoreUserResponse> {

	private final static Logger logger = LogManager.getLogger( "com.calretro.epws.storeuser" );
		
	StoreUserRequest m_request;
	public StoreUser( WebServiceContext wsContext, StoreUserRequest request )
    {
        super( wsContext, request.getContext(), StoreUserResponse.class );
        
       m_request = request;
    }
	
	
	void logRequest()
	{
		logger.debug("StoreUser Request");
		if (m_messageID != null)
			logger.debug(" Message ID: " + m_messageID);
		else
			logger.debug(" Message ID is [NULL]");
		if ( m_request.getUser() != null )
			logger.debug(" User: " +  m_request.getUser());
		else
			logger.debug(" User is [NULL]");
		
	}
	
	
	public StoreUserResponse process() {
		 logger.info( "CreateUser request was received from " + m_clientIP);
	        logRequest();
	        
	        if ( ! checkClient() )
	        	return (StoreUserResponse) m_wsResponse.error();
	        
	        // isBlank also rejects ids that are only whitespace.
	        if ( m_request.getUser() == null || m_request.getUser().isBlank() )
	            return (StoreUserResponse) m_wsResponse.error( WSResponse.ErrorType.PERMANENT, "User is required", logger);
	        
	        // A missing flag is set to false so the unboxing in the not-found branch below cannot
	        // fail.
	        if(m_request.isCreateIfNonExistent() == null)
	        {
	        	m_request.setCreateIfNonExistent(false);
	        }
	        
	        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get( UserManagerFacade.Caller );
	        
	        // Look up the user: if found, update it; if not found, create it when allowed
	        boolean isCreate = false;
	        try 
	        {
	        	 // The returned data is discarded; only the exception type decides the path taken.
	        	 userManager.getUserEditData( m_session.getEnvelope(), m_request.getUser());
			} catch (SessionException | InsufficientRightsException e) {
				// Session and rights failures are returned without an explicit error type, unlike
				// the checks above.
				return (StoreUserResponse) m_wsResponse.error( "User Error: " + e.getMessage(), logger );
			}
			catch (UserlandException e) 
			{
				// User not found; creation itself happens below depending on isCreate
	        	if(!m_request.isCreateIfNonExistent())
	        	{
	        		return (StoreUserResponse) m_wsResponse.error( "User not found with ID: " + m_request.getUser(), logger);
	        	}
	        	// A password is required only for creation; an update may omit it and is passed
	        	// through as null.
	        	if((m_request.getPassword() == null || m_request.getPassword().isBlank()) && m_request.isCreateIfNonExistent())
	            {
	            	 return (StoreUserResponse) m_wsResponse.error( WSResponse.ErrorType.PERMANENT, "Password is required", logger);
	            }
				isCreate =true;
	        	
			}
	        
	        StoreUserResponse response = new StoreUserResponse();
	        GenericResponse res;
	        if(isCreate)
	        {
	        	CreateUserRequest request = new CreateUserRequest();
	        	
	        	request.setContext(m_request.getContext());
	        	request.setUser(m_request.getUser());
	        	request.setGroups(m_request.getGroups());
	        	request.setLocations(m_request.getLocations());
	        	request.setManagedGroups(m_request.getManagedGroups());
	        	request.setPassword(m_request.getPassword());
	        	request.setPasswordOptions(m_request.getPasswordOptions());
	        	request.setPlugins(m_request.getPlugins());
	        	request.setPractices(m_request.getPractices());
	        	request.setRights(m_request.getRights());
	        	request.setRequestedFields(m_request.getRequestedFields());
	        	// The template user is copied only for creation; the update request has no such
	        	// field.
	        	request.setTemplateUser(m_request.getTemplateUser());
	        	// The nested operation is built from the same web-service context, and its
	        	// process() result supplies every field copied into the response below.
	        	res =   new CreateUser( wsContext, request).process();
	        	
	        }
	        else 
	        {
	        	UpdateUserRequest request = new UpdateUserRequest();
	        	request.setContext(m_request.getContext());
	        	request.setUser(m_request.getUser());
	        	request.setGroups(m_request.getGroups());
	        	request.setLocations(m_request.getLocations());
	        	request.setManagedGroups(m_request.getManagedGroups());
	        	request.setPassword(m_request.getPassword());
	        	request.setPasswordOptions(m_request.getPasswordOptions());
	        	request.setPlugins(m_request.getPlugins());
	        	request.setPractices(m_request.getPractices());
	        	request.setRights(m_request.getRights());
	        	request.setRequestedFields(m_request.getRequestedFields());
	        	res =  new UpdateUser( wsContext, request).process();
	        	
	        }
	        
	        	// The response is built from the nested result rather than from m_wsResponse, so
	        	// errors and result come only from CreateUser or UpdateUser.
	        	response.setContext(res.getContext());
	        	response.setErrors(res.getErrors());
	        	response.setErrorType(res.getErrorType());
	        	response.setResult(res.getResult());
	        	response.setWarnings(res.getWarnings());
	        	return  response;		
	}
	
	@Override
	protected boolean isPermitted()
	{
		// With no session or no rights object the operation is refused rather than failing on a
		// null.
		if ( m_session == null ) {
			logger.debug("Session is NULL");
			return false;
		}
		
		if ( m_session.getRights() == null ) {
			logger.debug("Session rights is NULL");
			return false;
		}
		
		return m_session.getRights().hasRight( PacsRight.Admin );
	}

}
