package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.session.ClientSession;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a ClientSession and ClientSettings together in one Serializable object. The no-argument
 * constructor leaves both null.
 */
public class ClientStuff implements Serializable {

	private static final long serialVersionUID = 1L;
	private ClientSession clientSession;
	private ClientSettings clientSettings;

	/**
	 * The step a sign-in has reached: signed in, or waiting for the user to choose where the
	 * confirmation code goes, or for the code itself.
	 */
	public enum LOGINSTATE {SUCCESS, CHOOSETARGET, CONFIRMCODE};

	private LOGINSTATE loginState = LOGINSTATE.SUCCESS;
	private String password;
	private int locationId;
	private List<LoginConfirmationTarget> confirmTargetList;

	public static ClientStuff createClientStuffForSuccessfulLogin(ClientSession clientSession, ClientSettings clientSettings) {
		return new ClientStuff(clientSession, clientSettings);
	}

	/**
	 * The first step of a multilevel sign-in is passed: the user chooses one of the targets the
	 * confirmation code can be sent to. The password and location come back for the next step.
	 */
	public static ClientStuff createClientStuffForConfirmTarget(String password, int locationId, List<LoginConfirmationTarget> confirmTargetList) {
		ClientStuff result = createClientStuffForConfirmCode(password, locationId);
		result.loginState = LOGINSTATE.CHOOSETARGET;
		result.confirmTargetList = confirmTargetList;
		return result;
	}

	/**
	 * The confirmation code is sent: the user enters it.
	 */
	public static ClientStuff createClientStuffForConfirmCode(String password, int locationId) {
		ClientStuff result = new ClientStuff();
		result.loginState = LOGINSTATE.CONFIRMCODE;
		result.password = password;
		result.locationId = locationId;
		return result;
	}

	public LOGINSTATE getLoginState() {
		return loginState;
	}

	public String getPassword() {
		return password;
	}

	public List<LoginConfirmationTarget> getConfirmTargetList() {
		return confirmTargetList;
	}
	
	public ClientStuff() {
	}
	
	public ClientStuff(ClientSession acs, ClientSettings as) {
		clientSession = acs;
		clientSettings = as;
	}
	
	public ClientSession getClientSession() {
		return clientSession;
	}
	public void setClientSession(ClientSession clientSession) {
		this.clientSession = clientSession;
	}
	public ClientSettings getClientSettings() {
		return clientSettings;
	}
	public void setClientSettings(ClientSettings clientSettings) {
		this.clientSettings = clientSettings;
	}
}
