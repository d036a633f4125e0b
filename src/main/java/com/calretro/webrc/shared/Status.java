package com.calretro.webrc.shared;

/**
 * State of a component, as read from the output of its ctrl script's status call; UNDEFINED when
 * the output names none of the others.
 */
public enum Status
{
	OK, ERROR, UNIMPLEMENTED, STOPPED, DISABLED, UNDEFINED
}
