package com.calretro.pacs.serverrole.balancer;

import java.io.IOException;

/**
 * Generator of HAProxy configuration token
 */
interface Generator {
	/**
	 * @param out - output
	 * Write content of this generator to 'out'  
	 */
	void write(Appendable out) throws IOException;
}
