package com.calretro.pacs.serverrole.farm;

import com.calretro.pacs.serverrole.FarmValidator;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.generated.CDFReply;
import com.calretro.pacs.serverrole.generated.CheckIPReply;
import com.calretro.pacs.serverrole.generated.CheckMySQLReply;
import com.calretro.pacs.serverrole.generated.CheckTomcatReply;
import com.calretro.pacs.serverrole.generated.IntracomReply;
import com.calretro.pacs.serverrole.generated.RSReply;
import com.calretro.pacs.serverrole.generated.RcCommand;
import com.calretro.pacs.serverrole.generated.RcReply;
import com.calretro.pacs.serverrole.generated.VersionReply;
import com.calretro.pacs.serverrole.rpc.HyperDirectorClient;

import java.util.Set;
import java.util.function.Function;

/**
 * A server of the farm as the farm validator checks it: each check runs at the server, through
 * the HyperDirector service it listens with; a failed call throws StatusRuntimeException.
 */
public class RemoteServer {

	protected final String name;
	protected final String address;
	protected final Set<Role> roles;

	public RemoteServer(String name, String address, Set<Role> roles) {
		this.name = name;
		this.address = address;
		this.roles = roles;
	}

	public String getName() {
		return name;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	/** One call on a channel of its own, which is shut down after it. */
	private <R> R call(Function<HyperDirectorClient, R> rpc) {
		HyperDirectorClient client = new HyperDirectorClient();
		try {
			return rpc.apply(client);
		} finally {
			try {
				client.shutdown();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public VersionReply getVersion() {
		return call(c -> c.getVersion(address, ServerRole.SERVERROLE_SERVICE_PORT));
	}

	public CheckIPReply checkIP(boolean verbose) {
		return call(c -> c.checkIP(address, ServerRole.SERVERROLE_SERVICE_PORT, verbose));
	}

	public CheckMySQLReply checkMySQL(boolean verbose) {
		return call(c -> c.checkMySQL(address, ServerRole.SERVERROLE_SERVICE_PORT, verbose));
	}

	public CheckTomcatReply checkTomcat(boolean verbose) {
		return call(c -> c.checkTomcat(address, ServerRole.SERVERROLE_SERVICE_PORT, verbose));
	}

	public CDFReply createDeleteFile(String folder, String file, boolean create) {
		return call(c -> c.createDeleteFile(address, ServerRole.SERVERROLE_SERVICE_PORT, folder, file, create));
	}

	/** The medsrv status at the server, its lines logged by the validator; false if a part is down. */
	public boolean status(FarmValidator validator) {
		RcReply reply = call(c -> c.rcCommand(address, ServerRole.SERVERROLE_SERVICE_PORT, RcCommand.status, "", false));
		return validator.parseStatus(reply.getOutput());
	}

	/** The server's IntraCom reach to the others, logged by the validator; false on any error. */
	public boolean intracomCheck(FarmValidator validator) {
		IntracomReply reply = call(c -> c.intracomCheck(address, ServerRole.SERVERROLE_SERVICE_PORT));
		validator.parseIntracom(reply.getMessage());
		return reply.getMessage().indexOf("ERROR:") == -1;
	}

	/** Whether the server sees the test file on each repository share it needs. */
	public boolean repoShareCheck(String file, FarmValidator validator, Set<String> origMounts, boolean verbose) {
		RSReply reply = call(c -> c.repoShareCheck(address, ServerRole.SERVERROLE_SERVICE_PORT, file, origMounts, verbose));
		if (!reply.getMessage().isEmpty())
			validator.infoLog(reply.getMessage(), false);
		if (!reply.getError().isEmpty()) {
			validator.errorLog(reply.getError());
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return name + " (" + address + ")";
	}
}
