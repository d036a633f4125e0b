package com.calretro.webrc.shared.modules;

import java.io.Serializable;

/**
 * A module that a host runs, by name.
 */
public class Module implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	// For serialization.
	Module()
	{
	}

	public Module(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
