/*
 * Optional-like holder produced by Session.when: it holds the matched session, or null on a type
 * mismatch.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.util.Optional;
import java.util.function.Function;

public class SessionTypeCondition<T extends Session> 
{
	private T tSession;
	
	public SessionTypeCondition(T tSession)
	{
		this.tSession = tSession;
	}

	public <R> Optional<R> thenReturn(Function<T, R> func)
	{
		if (null != tSession)
		{
			// Optional.of throws NullPointerException if func returns null.
			return Optional.of(func.apply(tSession));
		}
		else
		{
			return Optional.empty();
		}
	}
}
