/*
 * Holds raw monitor log text; the constructor calls parse at once, which writes each line of
 * non-null content to standard output.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.util.ArrayList;
import java.util.List;

public class MonitorLog {
    private String content;
    private List<MonitorLogEntry> entries = new ArrayList<>();

    public MonitorLog(String content) {
        this.content = content;
        parse();
    }
    
    private void parse() {
        if (this.content != null) {
            MonitorLogEntry actEntry = null;
            this.content.lines().forEach(line -> System.out.println(line));
            
        }
    }
}
