/*
 * Modal login dialog whose newLogin flag chooses between a new-login form with an editable user
 * name and a session-expired form with the user name fixed. The constructor builds and centres the
 * dialog, and the button or Enter in the password box calls SendLogin with the typed text.
 * SendLogin posts the credentials form-encoded to serverName/login and reads the reply. Success
 * hides the dialog, sets bDone, re-enables pointer input and calls the parent's toggleLogin, while
 * a rejected login relabels the dialog for a retry. iePointerDisable is switched on at
 * construction and off on success or off.
 */
package com.calretro.epvweb.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ERLogin
{
	final TextBox usernameBox = new TextBox();
	final PasswordTextBox passwordBox = new PasswordTextBox();
	final DialogBox dialogBox = new DialogBox();
	final Button loginButton = new Button(ERStringResource.login());
	String serverName;
	/**
	 * Set only by a successful login or by off; IsDone lets the parent poll whether the dialog has
	 * finished.
	 */
	boolean	bDone = false;
	
	EPVWebViewer parent;
	
	boolean IsDone()
	{
		return bDone;
	}

	/**
	 * Calls the page's JavaScript ePointerDisable with the flag: true while the dialog is up,
	 * false once it closes.
	 */
	private native void iePointerDisable (boolean	on)
	/*-{

		ePointerDisable (on);

	}-*/;
	
	/**
	 * True selects a fresh login: editable user name, new-login title, focus on the user box, and
	 * a page reload after success.
	 */
	private boolean newLogin = false;
	
	public ERLogin(String _serverName, EPVWebViewer _parent)
	{
		// Defaults to newLogin false, the form with a read-only user name.
		this(_serverName, _parent, false);
	}
	
	public ERLogin(String _serverName, EPVWebViewer _parent, boolean newLogin)
	{
		this.newLogin = newLogin;
        EPVWebViewer.jsConsoleLog("ERLogin - constructor "+_serverName);
		iePointerDisable(true);
		
					parent = _parent;
					serverName = _serverName;
					// Pre-fills the known user name; outside a new login it is made read-only, so
					// only the password can change.
					usernameBox.setText(EPVWebViewer.getUserName());
					
					if(!this.newLogin)
						usernameBox.setReadOnly(true);
					
					if(this.newLogin)
						dialogBox.setText(ERStringResource.new_login());
					else
						dialogBox.setText(ERStringResource.session_expired());
					dialogBox.setAnimationEnabled(true);
					loginButton.getElement().setId("loginButton");
					
					VerticalPanel loginDialog = new VerticalPanel();
					loginDialog.add(new HTML("<b><font color=\"black\">"+ERStringResource.term_user()+":</font></b>"));
					loginDialog.add(usernameBox);
					loginDialog.add(new HTML("<b><font color=\"black\">"+ERStringResource.index_password_label()+":</font></b>"));
					loginDialog.add(passwordBox);
					loginDialog.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
					loginDialog.add(loginButton);
					dialogBox.setWidget(loginDialog);
					// center shows the dialog, so focus is set only after it.
					dialogBox.center();
					if(this.newLogin)
					{
						usernameBox.setFocus(true);
					}
					else
					{
						passwordBox.setFocus(true);
					}

					// Create a handler for the loginButton
					loginButton.addClickHandler(new ClickHandler() 
					{
						public void onClick(ClickEvent event) 
						{
							SendLogin ( usernameBox.getText(), passwordBox.getText() );
						}
					});
		            
				    // Add a handler to send the login when the enter key is pressed in the password field
					passwordBox.addKeyUpHandler(new KeyUpHandler() 
					{
					      public void onKeyUp(KeyUpEvent event) 
					      {
					        // Enter sends the current text of both boxes, the same as clicking the
					        // button.
					        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) 
					        	SendLogin(usernameBox.getText(), passwordBox.getText());
					      }
					});

	}

	// Create a handler for sending the login
	public void SendLogin(String user, String pass) 
	{

		// Each value is query-string encoded so that & or = inside a password cannot split the
		// form body; e.g. a&b is sent as a%26b.
		String userEnc = URL.encodeQueryString(user);
		String passEnc = URL.encodeQueryString(pass);
		String postData = "userName="+userEnc+"&passWord="+passEnc;
	    String url = serverName + "/login";

	    // Send request to server and catch any errors.
	    RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, URL.encode(url));
		// Declares the body as form fields, matching the encoding above.
		builder.setHeader("Content-Type", "application/x-www-form-urlencoded");
	    
	    try 
	    {
	        builder.sendRequest(postData, new RequestCallback() 
	        {
	          public void onError(Request req, Throwable exception) 
	          {
	        	  Window.alert(ERStringResource.failed_to_send_login_request_to_server());
	          }

	          public void onResponseReceived(Request req, Response response) 
	          {
	            if ( 200 == response.getStatusCode() ) 
	            {
					// A 200 status alone does not mean success: if the IMAuthentication header is
					// present, the dialog stays open and its title and button change for a retry.
					if (response.getHeader("IMAuthentication") != null) 
					{ 
						dialogBox.setText(ERStringResource.login_failed());
						loginButton.setText(ERStringResource.retry());
					} 
					else 
					{
						// Only the new-login form reloads the page, clearing newLogin first; the
						// session-expired form just closes and calls toggleLogin.
						if(newLogin)
						{
							newLogin = false;
							// reload the current page, now authenticated
							Window.Location.reload();
						}
						
						dialogBox.hide();
						bDone = true;
						iePointerDisable (false);
						parent.toggleLogin (false, false);
					}
	            } 
	            else
			{
				// Any status other than 200 only alerts; the dialog stays open and bDone stays
				// false.
				Window.alert( ERStringResource.unexpected_reply_received_response_to_login() );
			}
	          }
	        });
	       } 
		    catch (RequestException e) 
		    {
		        // Raised when the request cannot be sent at all; the dialog stays open for another
		        // attempt.
		        Window.alert(ERStringResource.failed_to_send_login_request_to_server());
		    }
	} 
	
	
	/**
	 * Closes the dialog without sending anything and marks it done; unlike a successful login, it
	 * does not call toggleLogin.
	 */
	public void off ()
	{
		dialogBox.hide();
		bDone = true;
		iePointerDisable (false);		
	}
	
}
