package com.calretro.webrc.shared.modules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The machines of the installation, each with its hosts and their modules.
 */
public class Topology implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<Machine> machines = new ArrayList<Machine>();

	public void addMachine(Machine machine)
	{
		machines.add(machine);
	}

	public List<Machine> getMachines()
	{
		return machines;
	}
}
