package com.calretro.rmisubstitute.call;

import java.io.Serializable;

/**
 * Base of the calls that are run by one device and give one result back.
 */
public abstract class AbstractSingleCall<T extends Serializable> extends AbstractSimpleCall<T> {

	private static final long serialVersionUID = 1L;

}
