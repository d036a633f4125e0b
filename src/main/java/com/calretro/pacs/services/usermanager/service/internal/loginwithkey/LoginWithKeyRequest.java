package com.calretro.pacs.services.usermanager.service.internal.loginwithkey;

import java.util.Date;

/**
 * A code handed out to a module that logs in with its key, with the time it was handed out.
 */
public class LoginWithKeyRequest {

	private final String code;

	private final Date time;

	public LoginWithKeyRequest(String code, Date time) {
		this.code = code;
		this.time = time;
	}

	public String getCode() {
		return code;
	}

	public Date getTime() {
		return time;
	}

}
