/*
 * Base for generators that write several lines, each starting with the prefix BalancerConfig sets.
 */
package com.calretro.pacs.serverrole.balancer;

import java.io.IOException;

public abstract class BlockGenerator implements Generator {
	protected String linePrefix = "";
	@Override
	public abstract void write(Appendable out) throws IOException;

	public final void setLinePrefix(String linePrefix) {
		this.linePrefix = linePrefix;
	}
	
}
