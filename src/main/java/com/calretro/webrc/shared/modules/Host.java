package com.calretro.webrc.shared.modules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A host on a machine, by name, with the modules it runs.
 */
public class Host implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private List<Module> modules = new ArrayList<Module>();

	// For serialization.
	Host()
	{
	}

	public Host(String name)
	{
		this.name = name;
	}

	public void addModule(Module module)
	{
		modules.add(module);
	}

	public String getName()
	{
		return name;
	}

	public List<Module> getModules()
	{
		return modules;
	}
}
