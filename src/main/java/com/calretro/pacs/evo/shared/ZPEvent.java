/*
 * A serializable type that has no fields other than its serial version ID.
 */
package com.calretro.pacs.evo.shared;

import java.io.Serializable;

public class ZPEvent implements Serializable {
	private static final long serialVersionUID = 1L;

}
