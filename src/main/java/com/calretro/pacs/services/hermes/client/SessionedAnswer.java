/*
 * Pairs a user Session with a HermesAnswer in final fields, as one serializable value.
 */
package com.calretro.pacs.services.hermes.client;

import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.Serializable;

public class SessionedAnswer implements Serializable, Comparable<SessionedAnswer> {

	private static final long serialVersionUID = 1L;

	private final HermesAnswer answer;
	private final Session session;

	public SessionedAnswer(Session session, HermesAnswer answer) {
		this.session = session;
		this.answer = answer;
	}
	

	public Session getSession() {
		return session;
	}

	public HermesAnswer getAnswer() {
		return answer;
	}


	/**
	 * Ordering ignores the session and follows the answer's message priority; a null answer on
	 * either side throws NullPointerException.
	 */
	@Override
	public int compareTo(SessionedAnswer o) {
		return answer.compareTo(o.answer);
	}



	
}
