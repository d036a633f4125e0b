/*
 * Drains the wormhole queue table with one worker per replica device. Each worker's run loop
 * fetches its replica's head row by ID and executes it through executeCommand. The row is deleted
 * only after success, so a failing command stays at the head and is retried. The static active
 * flag is shared by every loop and is cleared by the shutdown hook. With arguments, main prints,
 * runs or drops the head command of one replica and exits; without arguments it starts the worker
 * pool.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;

import mellevex.dotcom.DotcomConfig;
import mellevex.taskd.IMNetScript;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Replicator implements Runnable {
  /**
   * A single manager shared by all worker threads.
   */
  static DVCLEntityManager<WHQueueEntityEnum> entityManager = WHQueueEntityEnum.getManager();

  static String transactionPrefix = null;
  /**
   * Result is "wormhole-" + self id + "-" + timeTag + "-" + cmdId, e.g. time tag 20 and id 42 end
   * in "-20-42". A retried row therefore reuses the same transaction id.
   */
  static String getTransactionId(String cmdId, String timeTag) {
    if (transactionPrefix == null) {
      transactionPrefix = "wormhole-" + DotcomConfig.selfId() + "-";
    }

    return transactionPrefix + timeTag + "-" + cmdId;
  }

  /**
   * Read by every worker loop and cleared by the shutdown hook to end them.
   */
  static boolean active = true;

  ReplicaDevice replica;

  String lastError = null;
  /**
   * Restricts queue queries to rows whose replica column equals this worker's device id.
   */
  Map<WHQueueEntityEnum, DVCLEntityFilter> filter;

  Replicator(ReplicaDevice replica) {
    super();
    this.replica = replica;

    this.filter = new HashMap<>();
    filter.put(WHQueueEntityEnum.REPLICA, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.EQUALS, replica.getId()));
  }

  void logError(String errorMessage) {
    // An error identical to the last one is not logged again until a success or a different error,
    // so a command retried every 50 ms logs once.
    if (lastError == null || ! lastError.equals(errorMessage)) {
      lastError = errorMessage;
      System.out.format("%1$tF %1$tT: ERROR %2$s\n", Calendar.getInstance(), errorMessage);
      Helper.ERRORLOG("WHQueue", errorMessage);
    }
  }

  void logCommandError(CommandRecord cmd, String message) {
    logError(String.format("Command [%s:%s] %s(%s) failed: %s",
        cmd.getId(), cmd.getTimeTag(),
        cmd.getCommand(), cmd.getParams(),
        message));
  }

  void logSuccess(CommandRecord cmd) {
    // The first success after an error is echoed to stdout and resets lastError, so the next error
    // is logged again.
    if (lastError != null) {
      System.out.format("%1$tF %1$tT: OK Command [%2$s:%3$s] %4$s(%5$s) succeeded\n",
          Calendar.getInstance(),
          cmd.getId(), cmd.getTimeTag(),
          cmd.getCommand(), cmd.getParams());
      lastError = null;
    }
    
    Helper.INFOLOG(String.format("Replicator: %s %s('%s')",
      cmd.getId(),
      cmd.getCommand(),
      cmd.getParams()));
  }

  CommandRecord next() throws SQLException {
    // Asks for at most one row of this replica ordered by ID; a null or empty result means the
    // queue is empty.
    List<DVCLEntity<WHQueueEntityEnum>> head =
      entityManager.getEntitiesByFilters(WHQueueEntityEnum.ID, true, filter, null, null, 1);
    if (head != null && ! head.isEmpty())
      return new CommandRecord(head.get(0));
    return null;
  }

  void delete(CommandRecord cmd) throws SQLException {
    entityManager.deleteById(cmd.getId());
  }

  @Override
  public void run() {
    Thread currentThread = Thread.currentThread();
    // The replica id in the thread name tells the workers apart in stack dumps and logs.
    currentThread.setName("whqueue-" + replica.getId() + "-" + currentThread.getId());

    CommandRecord head = null;
    while (active) {
      // head survives across iterations, so a failed command is retried instead of a later row
      // being fetched. A new row is read only after a success.
      if (head == null) {
        try {
          head = next();
        } catch (SQLException e) {
          logError("Sql Exception caught: " + Helper.throwable2String(e));
        }
      }
      // On success head is cleared. Otherwise, while the replica's peer is reported down, the
      // worker polls every 3 s; if the peer is up it sleeps 25 ms when the queue was empty or 50
      // ms after a failure.
      if (head != null && executeCommand(head)) {
        head = null;
      } else if (IMNetScript.isPeerDown(replica.getId())) {
        do {
          try { Thread.sleep(3000); } catch (InterruptedException e) {}
        } while (IMNetScript.isPeerDown(replica.getId()));
      } else {
        try { Thread.sleep(head == null ? 25 : 50); } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Runs one record in four checked steps: resolve the command by name, parse its params, run it
   * with a transaction id, and delete the row. It logs and returns false at the first step that
   * fails. Because deletion comes after the run, a failed delete leaves the row in place and the
   * row is run again.
   */
  boolean executeCommand(CommandRecord cmd) {
    WormholeCommand command = WormholeCommand.getCommand(cmd.getCommand());
    if (command == null) {
      logCommandError(cmd, "Command not found");
      return false;
    }

    if (! command.jsonToParams(cmd.getParams())) {
      logCommandError(cmd, "Parsing parameters failed");
      return false;
    }

    try {
      if (! command.run(getTransactionId(cmd.getId(), cmd.getTimeTag()), replica)) {
        logCommandError(cmd, "Executing the command failed");
        return false;
      }
    } catch (Throwable th) {
      logCommandError(cmd, "Exception caught: " + Helper.throwable2String(th));
      return false;
    }

    try {
      delete(cmd);
    } catch (SQLException sqlEx) {
      logCommandError(cmd, "Deleting the command failed");
      return false;
    }

    logSuccess(cmd);
    return true;
  }

  public static void main(String[] argv) throws DeviceSettingException {
    List<ReplicaDevice> replicaDevices = ReplicaDeviceList.get().getReplicaDevices();
    if (replicaDevices == null || replicaDevices.isEmpty()) {
      System.err.println("There are no replica devices");
      System.exit(0);
    }

    // argv[0] selects print, run or drop and argv[1] names the replica. The action touches only
    // that replica's head row, and the process then exits.
    if (argv.length > 0) {
      try {
        String replica = argv[1];
        ReplicaDevice replicaDevice = null;
        for (ReplicaDevice dev : replicaDevices) {
          if (replica.equals(dev.getId())) {
            replicaDevice = dev;
            break;
          }
        }
        if (replicaDevice == null) {
          System.err.println("Replica device " + replica + " was not found");
          System.exit(1);
        }

        Replicator replicator = new Replicator(replicaDevice);
        CommandRecord command = replicator.next();
        if (command == null) {
          System.err.println("The queue is empty");
          System.exit(0);
        }
        if ("print".equals(argv[0])) {
          System.out.println("Next command " + command.getCommand() + "(" + command.getParams() + ")");;
        } else if ("run".equals(argv[0])) {
          System.out.println("Executing " + command.getCommand() + "(" + command.getParams() + ")");
          if (replicator.executeCommand(command)) System.out.println("OK"); else System.out.println("ERROR");
        } else if ("drop".equals(argv[0])) {
          System.out.println("Deleting " + command.getCommand() + "(" + command.getParams() + ")");;
          // Removes the head row without executing it.
          replicator.delete(command);
        } else {
          System.err.println("Unrecognized command: '" + argv[0] + "'");
          System.exit(1);
        }
      } catch (Throwable th) {
        th.printStackTrace();
        System.exit(1);
      }
      System.exit(0);
    }

    System.out.format("%1$tF %1$tT: Replicator start\n", Calendar.getInstance());

    // One thread per replica, so each worker can loop indefinitely without starving the others.
    ExecutorService threadPool = Executors.newFixedThreadPool(replicaDevices.size());
    for (ReplicaDevice replica : replicaDevices) {
      System.out.format("%1$tF %1$tT: Starting thread for %2$s\n", Calendar.getInstance(), replica.getId());
      threadPool.submit(new Replicator(replica));
    }

    // Clears active and interrupts the workers. Their sleeps ignore the interrupt, so each loop
    // ends when it next checks active; the hook waits up to 3 s for this.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      active = false;
      System.out.format("%1$tF %1$tT: Shutting down\n", Calendar.getInstance());
      threadPool.shutdownNow();
      try {
        threadPool.awaitTermination(3, TimeUnit.SECONDS);
      } catch (InterruptedException e) {}
    }));
  }
}
