package com.calretro.pacs.services.usermanager.service.internal;

import java.util.Date;

/**
 * A multilevel authentication confirmation code and the time it was made.
 */
public class MultilevelAuthInfo {

	private final String code;

	private final Date time;

	public MultilevelAuthInfo(String code, Date time) {
		this.code = code;
		this.time = time;
	}

	public String getCode() {
		return code;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "MultilevelAuthInfo[code=" + code + ", time=" + time + "]";
	}

}
