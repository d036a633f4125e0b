/*
 * Subscribes to a Google Cloud Pub/Sub subscription and turns each message addressed to this
 * router into a background sync task. startListening builds credentials from a service account
 * JSON string and runs the subscriber on its own daemon thread. Each delivered message goes to a
 * thread pool, which parses it, checks the router id, writes the raw payload to a temp file and
 * queues a task command that names that file. stopListening stops the subscriber and then shuts
 * the pool down; the subscriber field is only set once the background thread builds it.
 */
package com.calretro.pacs.services.cloudsync.service;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.calretro.pacs.gcp.GcpDeviceUtils;
import com.calretro.pacs.intracom.cmds.AddTask;
import com.calretro.pacs.serverrole.Role;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.pubsub.v1.AckReplyConsumer;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.gson.Gson;
import com.google.pubsub.v1.ProjectSubscriptionName;
import com.google.pubsub.v1.PubsubMessage;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PubSubListener {
    private final String projectId;
    private final String subscriptionId;
    private Subscriber subscriber;
    private final ExecutorService executorService;

    static Logger logger = LogManager.getLogger(PubSubListener.class);

    public PubSubListener(String projectId, String subscriptionId) {
        this.projectId = projectId;
        this.subscriptionId = subscriptionId;
        // A fixed pool handles at most ten messages at once; further messages wait in the pool's
        // queue.
        this.executorService = Executors.newFixedThreadPool(10);
    }

    public void startListening() {
        try {
            String serviceAccountJson = GcpDeviceUtils.getServiceAccountJson();
            // Credentials are parsed inside this block, so closing the in-memory stream at its end
            // does not affect the subscriber thread started below.
            try (InputStream credentialsStream = new ByteArrayInputStream(serviceAccountJson.getBytes(StandardCharsets.UTF_8))) {
                GoogleCredentials googleCredentials = GoogleCredentials.fromStream(credentialsStream);
                CredentialsProvider credentialsProvider = FixedCredentialsProvider.create(googleCredentials);

                ProjectSubscriptionName subscriptionName = ProjectSubscriptionName.of(projectId, subscriptionId);
                logger.info("Subscribing to subscription :"+subscriptionName.toString());
                // Only queues work and returns at once; the ack or nack happens later on a pool
                // thread.
                MessageReceiver receiver = (PubsubMessage message, AckReplyConsumer consumer) -> {
                    messageReceiver(message, consumer);
                };
                Thread subscriberThread = new Thread(() -> {
                    try {
                        subscriber = Subscriber.newBuilder(subscriptionName, receiver)
                                .setCredentialsProvider(credentialsProvider)
                                .build();
                        // awaitRunning blocks until the subscriber runs or fails, and
                        // awaitTerminated then holds this thread for as long as the subscription
                        // is active.
                        subscriber.startAsync().awaitRunning();
                        logger.info("Listening for messages on subscription: {}", subscriptionName);
                        subscriber.awaitTerminated();
                    } catch (Exception e) {
                        logger.error("Subscriber encountered an error: {}", e.getMessage(), e);
                        if (subscriber != null) {
                            subscriber.stopAsync();
                        }
                    }
                });
                // As a daemon, this thread does not keep the JVM alive by itself.
                subscriberThread.setDaemon(true); // Run as a daemon thread
                subscriberThread.start();
            }
        } catch (Exception e) {
            // Reached when the credentials cannot be read or parsed; no subscriber is started and
            // nothing retries.
            logger.error("An error occurred while starting the subscriber: {}", e.getMessage(), e);
        }
    }

    public void stopListening() {
        if (subscriber != null) {
            // Waits for the subscriber to stop fully before the pool is shut down, so no new
            // deliveries are queued after shutdown.
            subscriber.stopAsync().awaitTerminated();
            logger.info("Stopped listening to Pub/Sub topic: {}", subscriptionId);
        }
        // shutdown lets already queued messages finish but does not wait for them.
        executorService.shutdown();
    }

    private void messageReceiver(PubsubMessage message, AckReplyConsumer consumer) {
        executorService.submit(() -> {
            try {
                Gson gson = new Gson();
                // The JSON is parsed only to read the router id; the raw text is what gets written
                // to the file.
                PubSubMessageDTO messageDTO = gson.fromJson(message.getData().toStringUtf8(), PubSubMessageDTO.class);
                String configuredRouterId = CloudConnectionUtils.getRouterConfigData("RouterId");

                // Only messages addressed to this router are processed; others are acknowledged and dropped
                if (configuredRouterId.equals(messageDTO.getRouterId())) {
                    // The Pub/Sub message id names the file.
                    String filePath = writeToFile(message.getData().toStringUtf8(), message.getMessageId());
                    IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Syncing events and notifications from cloud"));
                    StringBuilder cmd = new StringBuilder();
                    cmd.append("com.calretro.iface.task.CloudSync");
                    // Gives a command such as com.calretro.iface.task.CloudSync -f
                    // "/tmp/cloud-sync/123", with the path in double quotes.
                    cmd.append(" -f \"").append(filePath).append("\"");
                    AddTask task = new AddTask(taskContext, "CLOUD_SYNC", cmd.toString());
                    // The message is acked only after the task has been queued for the Application
                    // role without an exception.
                    task.runAt(Role.Application);
                    consumer.ack();
                    logger.info("Message processed and acknowledged: " + message.getMessageId());
                } else {
                    consumer.ack();
                }

            } catch (Exception e) {
                logger.error("Error processing message: {}", e.getMessage(), e);
                // Any exception, such as a JSON parse error, a null configured router id or a
                // failed file write, nacks the message so that Pub/Sub can deliver it again.
                consumer.nack(); // Negative acknowledgment on failure
            }
        });
    }

    /**
     * Returns the absolute path of TMP/cloud-sync/messageId and creates the cloud-sync folder the
     * first time; if mkdirs reports failure, an IOException is thrown.
     */
    private String writeToFile(String content, String messageId) throws IOException {
        String tempFolderPath = IMEnvBase.getEnv("TMP");
        File file = new File(tempFolderPath + "/cloud-sync/"  + messageId);
        File parentDir = file.getParentFile();
        if(null != parentDir && !parentDir.exists()){
            boolean dirCreated = parentDir.mkdirs();
            if(!dirCreated){
                logger.error("Failed to create directories: {}", parentDir.getAbsolutePath());
                throw new IOException("Failed to create directories");
            }
        }
        // Opens in append mode and adds a newline, so a second write for the same message id adds
        // another line to the existing file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            writer.write(content);
            writer.newLine();
        }
        return file.getAbsolutePath();
    }
}
