package com.calretro.webrc.shared;

/**
 * What the remote control asks of a component's ctrl script; the lower-case name is the script's
 * argument, and RESTART runs stop, then start.
 */
public enum CtrlAction
{
	START, STOP, RESTART, STATUS
}
