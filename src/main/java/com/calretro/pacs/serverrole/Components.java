/*
 * Loads the mapping between server roles and component names from the "*.role" files in the
 * directory named by SERVERROLE_HOME, and keeps it in both directions so lookups by component and
 * by role are each one map read. get() builds one shared instance lazily under a class lock. If
 * loading throws, INSTANCE stays null, get() returns null, and a later call tries the load again.
 */
package com.calretro.pacs.serverrole;

import mellevex.imsession.IMEnv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Components {

    static Components INSTANCE = null;

    // roles             -   components
    // roles has 'key' role, components can have multiple role. More efficient
    // if we have many roles for a component and not too many components

    Map<String, EnumSet<Role>> components = new HashMap<>(); //component - roles
    EnumMap<Role, Set<String>> roles = new EnumMap<>(Role.class); //role - components

    /**
     * Group 1 is the lowercase prefix before "_wants" and group 2 is the text inside the quotes.
     * With asroot_wants="taskd terminal3270" these are "asroot" and "taskd terminal3270".
     */
    Pattern pattern = Pattern.compile("([a-z]+)_wants=\"(.*)\""); // for example: asroot_wants="taskd terminal3270"

    public static Components get() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (Components.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            }
            try {
                Components c = new Components();
                c.load();
                INSTANCE = c;
            } catch (Throwable t) {
                // loading failed, INSTANCE stays null
            }
        }
        return INSTANCE;
    }

    Components() {
    }

    public static final String TASKD = "taskd";

    /**
     * Reads one role file and adds each component listed on its matching lines. Files whose name
     * Role.getByFileName does not recognise are ignored.
     */
    void load(Path path) throws Throwable {

        String fileName = path.getFileName().toString();
        Role role = Role.getByFileName(fileName);
        if (role == null) {
            return;
        }
        // Takes the file name up to its first ".role", so "asroot.role" gives "asroot".
        String roleName = fileName.substring(0, fileName.indexOf(".role"));

        try (BufferedReader br = new BufferedReader(new FileReader(path.toFile()))) {
            String line = null;
            while (null != (line = br.readLine())) {
                Matcher m = pattern.matcher(line);
                // Only lines whose prefix matches this file's own base name count. The prefix is
                // letters only, so the match acts as an equality test.
                if (m.matches() && roleName.matches(m.group(1))) {
                    Scanner scanner = new Scanner(m.group(2));
                    while (scanner.hasNext()) {
                        String component = scanner.next();
                        // Both maps are updated together so each stays the inverse of the other.
                        components.computeIfAbsent(component, k -> EnumSet.noneOf(Role.class)).add(role);
                        roles.computeIfAbsent(role, k -> new HashSet<>()).add(component);
                    }
                }
            }
        }
    }

    void load() throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(IMEnv.getEnv("SERVERROLE_HOME")), "*.role")) {
            if (ds != null) {
                for (Path path : ds) {
                    try {
                        // A failure on one file skips only that file. A failure opening the
                        // directory still reaches get().
                        load(path);
                    } catch (Throwable t) {
                        // skip role files that can't be read
                    }
                }
            }
        }
    }

    public EnumSet<Role> getRoles(String component) {
        // An unknown component gets a new empty set.
        return components.getOrDefault(component, EnumSet.noneOf(Role.class));
    }

    public Set<String> getComponents(Role role) {
        return roles.getOrDefault(role, new HashSet<>());
    }
}
