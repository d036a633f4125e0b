/*
 * Result of Session.when: holds the matching session or null.
 */
package com.calretro.pacs.services.usermanager.client;

import java.util.Optional;
import java.util.function.Function;

public class SessionTypeCondition<T extends Session>
{
	public SessionTypeCondition(T tSession)
	{
		this.tSession = tSession;
	}

	private T tSession;

	public <R> Optional<R> thenReturn(Function<T, R> func)
	{
		if (null != tSession)
		{
			// Optional.of throws NullPointerException if func returns null for a held session.
			return Optional.of(func.apply(tSession));
		}
		
		return Optional.empty();
	}
}
