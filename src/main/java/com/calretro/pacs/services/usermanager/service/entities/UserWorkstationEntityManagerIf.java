package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;
import java.util.List;

public interface UserWorkstationEntityManagerIf {

    /**
     * A failing insert is logged, not thrown, so callers cannot tell it from success.
     */
    void insertEntity(UserWorkstationEntity entity) throws SQLException;
    void updateEntity(UserWorkstationEntity entity) throws SQLException;
    void remove(String userId) throws SQLException;
    void clear() throws SQLException;
    boolean exists(String idMain) throws SQLException;

    /** exists by the id's parts: user id, ip and cookie code. */
    boolean exists(String... idParts) throws SQLException;

    /** The user's workstation rows of this ip and user agent, the latest sign-on first. */
    List<UserWorkstationEntity> getLatest(String userId, String ip, String userAgent);
    /**
     * Expects a count of seconds; zero removes every row signed on before now.
     */
    void removeOld(int intervalInSeconds) throws SQLException;

}
