/*
 * Holds the plain and secure addresses of the stream-role server as a role config that JAXB maps
 * to XML, built from given URLs or from the local environment.
 */
package com.calretro.pacs.serverrole.config;

import com.calretro.pacs.serverrole.Role;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StreamConfig extends RoleConfig {

    private String url;
    
    private String secureUrl;

    /**
     * Leaves both URLs null; JAXB needs this no-argument constructor to unmarshal.
     */
    public StreamConfig() {
        super(Role.Stream);
    }
    
    public StreamConfig(String url) {
        // Uses the one URL for both the plain and the secure address.
        this(url, url);
    }

    public StreamConfig(String url, String secureUrl) {
        super(Role.Stream);
        setUrl(url);
        setSecureUrl(secureUrl);
    }

    @XmlElement
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @XmlElement
    public String getSecureUrl() {
        return secureUrl;
    }

    public void setSecureUrl(String secureUrl) {
        this.secureUrl = secureUrl;
    }
    
    public static RoleConfig createLocal() {
        StreamConfig streamConfig = new StreamConfig();
        String serverName = mellevex.imsession.IMEnvBase.getEnv("SERVERNAME");
        streamConfig.setUrl("ws://" + serverName + ":" + mellevex.imsession.IMEnvBase.getEnv("STREAMSERVER_PORT"));
        streamConfig.setSecureUrl("wss://" + serverName + ":" + mellevex.imsession.IMEnvBase.getEnv("STREAMSERVER_SECURE_PORT"));
        return streamConfig;
    }

}
