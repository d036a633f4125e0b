/*
 * Provides static helpers for reading environment values and streams, and for minting Google ID
 * tokens. OnpremSyncService uses getIdToken to authenticate each on-prem call.
 */
package com.calretro.cloud.pacs;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.IdTokenCredentials;
import com.google.auth.oauth2.IdTokenProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class Utils {
    public static String GetEnv(String envName, String defaultValue)
    {
        String envValue = System.getenv(envName);
        // Only an unset variable falls back to the default; a variable set to an empty value is
        // returned as it is.
        if (envValue != null) { return envValue; }
        return defaultValue;
    }
    
    // Read the entire input stream as a string.
    public static String ReadInputStreamToString(InputStream is) throws IOException {
        // A null stream gives an empty string rather than an exception.
        if (is == null) { return ""; }

        InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();

        char[] buffer = new char[4096];
        int n = 0;
        // Reads 4096-char chunks until the end of the stream; the reader is not closed, so the
        // caller still owns the stream.
        while ((n = isr.read(buffer, 0, buffer.length)) > 0) {
            out.append(buffer, 0, n);
        }

        return out.toString();
    }

    public static String getIdToken(String urlString) throws IOException {
        // Uses Application Default Credentials scoped to cloud-platform.
        GoogleCredentials credential = GoogleCredentials.getApplicationDefault()
                .createScoped(Collections.singleton("https://www.googleapis.com/auth/cloud-platform"));

        // Request an ID token whose audience is the target URL
        IdTokenCredentials idTokenCredentials = IdTokenCredentials.newBuilder()
                .setIdTokenProvider((IdTokenProvider) credential)
                .setTargetAudience(URI.create(urlString).toString())
                .build();

        // Each call makes a network refresh and returns only the raw token string.
        return idTokenCredentials.refreshAccessToken().getTokenValue();
    }
}
