/*
 * Command-line tool that sends a message through the messaging service. It declares and parses
 * options, requires at least one target option plus a message, and collects targets as user ids or
 * '#'-prefixed group ids. It logs into the user manager using keystore parameters, checks the
 * returned envelope to get a session, and sends a broadcast with the message and importance flag.
 * Session failures print the user message and exit with status 1.
 */
package com.calretro.pacs.messaging;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.KeystoreToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.tools.cmdline.CmdArgException;
import mellevex.tools.cmdline.CmdArguments;
import mellevex.tools.cmdline.CmdNonOption;
import mellevex.tools.cmdline.CmdOption;
import mellevex.tools.cmdline.CmdSynopsis;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendMessage {
    private static KeyStore.PrivateKeyEntry privateKey = null;
    public static final String commandName = "sendmessage.sh";

    /**
     * Loads the key entry on the first call and caches it. If loading throws, the field stays
     * null, so the next call tries again.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws Exception {
        if (privateKey == null) {
            ClassesKeystoreParam param = new ClassesKeystoreParam();
            privateKey = KeystoreToolbox.loadKeystoreEntry(param.getKeystoreType(), param.getKeystorePath(),
                    param.getKeystorePw(), param.getKeyAlias(), param.getKeyPw());
        }
        return privateKey;
    }

    public static void main(String[] args) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, Exception {

        CmdArguments cmdArgs = new CmdArguments(commandName, "Send a message to users/groups through the PACS messaging service");
        final String cOpt = CmdArguments.cOPT;
        cmdArgs.addSynopsis(new CmdSynopsis(commandName)
                .appendOptionArg("-target", "user/group", true)
                .appendOption("-admins", true)
                .appendOption("-everyone", true)
                .appendOptionArg("-message", "message", false)
                .appendOption("-important", true));

        cmdArgs.addOption(new CmdNonOption("Generic options"));
        cmdArgs.addOption(new CmdOption("-help", 0, "Print this help"));

        cmdArgs.addOption(new CmdNonOption("Messaging options"));
        cmdArgs.addOption(new CmdOption("-target", 1, "Target user or group, comma separated list"));
        cmdArgs.addOption(new CmdOption("-admins", 0, "Target the group marked as Admin group"));
        cmdArgs.addOption(new CmdOption("-everyone", 0, "Target every user on the system"));
        cmdArgs.addOption(new CmdOption("-message", 1, "Message to send"));
        cmdArgs.addOption(new CmdOption("-important", 0, "Marks the message as important"));

        try {
            // A false result ends main without running any of the later steps.
            if (!cmdArgs.parse(args)) {
                return;
            }

            // Any one of -target, -admins or -everyone is enough; they can also be combined.
            if (!cmdArgs.isSet("-target") && !cmdArgs.isSet("-admins") && !cmdArgs.isSet("-everyone")) {
                throw new CmdArgException(cmdArgs, "Please provide at least one of following options: %s-target, -admins, -everyone", cOpt);
            }
            if (!cmdArgs.isSet("-message")) {
                throw new CmdArgException(cmdArgs, "Please provide missing mandatory parameter: %s-message", cOpt);
            }
        } catch (CmdArgException cae) {
            // A missing mandatory option ends the process with exit status 1.
            System.exit(1);
        }

        String message = cmdArgs.getArgument("-message", 1);
        List<String> targets = new ArrayList<>();

        if (cmdArgs.isSet("-target")) {
            String targetPar = cmdArgs.getArgument("-target", 1);
            // Values are split on ',' without trimming, so "a, b" gives "a" and " b".
            targets.addAll(Arrays.asList(targetPar.split(",")));
        }

        if (cmdArgs.isSet("-admins")) {
            // Group targets carry the same '#' prefix used for group ids in thread member lists.
            targets.add("#" + Group.ADMIN_GROUP_ID);
        }

        if (cmdArgs.isSet("-everyone")) {
            targets.add("#" + Group.EVERYONE_GROUP_ID);
        }

        boolean isImportant = cmdArgs.isSet("-important");
        UserManagerFacade userManager = ServiceContainer.getUserManager();
        try {
            // Logs in with the keystore parameters from ClassesKeystoreParam; the envelope it
            // returns is then checked for a valid signature to get a session.
            Envelope envelope = LoginServiceToolbox.loginService(userManager, new ClassesKeystoreParam(), null);
            Session session = userManager.sessionSignatureCheck(envelope);

            // Actual operation
            userManager.sendBroadcastToAdmins(session, "System", message, isImportant);

        } catch (SessionException sex) {
            // Only SessionException is handled here; any other exception propagates out of main.
            System.out.println(sex.getUserMessage());
            System.exit(1);
        }
    }
}
