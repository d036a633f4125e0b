package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.util.EnumMap;
import java.util.List;

public abstract class WormholeCommand {

    /**
     * Holds one command per Command type; this class never fills it, and getCommand(Command)
     * builds a fresh instance on each call instead of reading it.
     */
    static EnumMap<Command, WormholeCommand> COMMANDS;
    static DVCLEntityManager<WHQueueEntityEnum> entityManager;

    static {
        COMMANDS = new EnumMap<>(Command.class);
        entityManager = WHQueueEntityEnum.getManager();
    }

    /**
     * Creates a new command instance for the given command type.
     * @param command the command type
     * @return the command, or null for an unknown or null type
     */
    public static WormholeCommand getCommand(Command command) {
        if (command == null) {
            return null;
        }
        // Types with no case here fall through to the null return below, so adding a Command value
        // also needs a case here.
        switch (command) {
            case STORE_DICOM_OBJECT:
                return new StoreDicomObjectCommand();
            case REPOHANDLER_CALLBACK_OBJECT:
                return new RepohandlerCallbackCommand();
            case CLEANUP_OBJECT:
                return new CleanupObjectCommand();
            case CLEANUP_STUDY:
                return new CleanupStudyCommand();
            case DELETE_STUDY:
                return new DeleteStudyCommand();
        }
        return null;
    }

    /**
     * Creates a new command instance for the given SQL command name.
     * @param command the SQL name of the command
     * @return the command, or null if the name is unknown
     */
    public static WormholeCommand getCommand(String command) {
        return getCommand(Command.fromSqlName(command));
    }

    Command command;

    public WormholeCommand(Command command) {
        this.command = command;
    }

    abstract String paramsToJson();

    abstract boolean jsonToParams(String json);

    abstract boolean run(String device, ReplicaDevice replica) throws Exception;

    /**
     * Queues this command for the given replica. Only origin devices queue
     * commands; elsewhere this is a no-op reporting success.
     * @param replica the replica id
     * @return false if queueing failed
     */
    public boolean queueFor(String replica) {
        // Only a device whose self record says Origin is exactly "yes" queues work; a missing
        // property counts as "no", so replicas skip queueing and still report success.
        boolean isOrigin = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Origin", "no"));
        if (!isOrigin) {
            return true;
        }
        try {
            DVCLEntity<WHQueueEntityEnum> entry = entityManager.createNewEntity();
            entry.setValue(WHQueueEntityEnum.REPLICA, replica);
            // The time tag is the current milliseconds plus a counter, e.g. "1700000000000.42", so
            // entries made in the same millisecond still differ and keep their creation order.
            entry.setValue(WHQueueEntityEnum.TIMETAG, System.currentTimeMillis() + "." + Helper.getCounter());
            entry.setValue(WHQueueEntityEnum.COMMAND, command.sqlName);
            entry.setValue(WHQueueEntityEnum.PARAMS, paramsToJson());
            // Any exception while building or committing the entry is logged and turns into a
            // false return, so callers see failure instead of an exception.
            entry.commit(false);
            return true;
        } catch (Exception ex) {
            Helper.ERRORLOG(command.toString(), "Queueing exception: " + Helper.throwable2String(ex));
        }
        return false;
    }

    /**
     * Queues this command for every configured replica device.
     * @return false if queueing failed for any replica
     * @throws DeviceSettingException
     */
    public boolean queueForAll() throws DeviceSettingException {
        boolean isOrigin = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Origin", "no"));
        if (!isOrigin) {
            return true;
        }
        List<ReplicaDevice> replicaDevices = ReplicaDeviceList.get().getReplicaDevices();
        if (replicaDevices == null || replicaDevices.isEmpty()) {
            return true;
        }
        boolean good = true;
        for (ReplicaDevice replica : replicaDevices) {
            // Uses &= rather than && so every replica is still tried after an earlier one fails;
            // the result is true only if all of them queued.
            good &= queueFor(replica.getId());
        }
        return good;
    }

    public Command getCommand() {
        return command;
    }
}
