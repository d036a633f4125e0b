/*
 * Writes its fixed text unchanged; under Appendable, a null value is written as the text null.
 */
package com.calretro.pacs.serverrole.balancer;

import java.io.IOException;

class SimpleGenerator implements Generator {
	String value;
	
	SimpleGenerator(String value) {
		this.value = value;
	}

	@Override
	public void write(Appendable out) throws IOException {
		out.append(this.value);
	}
	
}
