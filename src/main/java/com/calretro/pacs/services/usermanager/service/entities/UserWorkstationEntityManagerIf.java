package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;

public interface UserWorkstationEntityManagerIf {

    /**
     * A failing insert is logged, not thrown, so callers cannot tell it from success.
     */
    void insertEntity(UserWorkstationEntity entity) throws SQLException;
    void updateEntity(UserWorkstationEntity entity) throws SQLException;
    void remove(String userId) throws SQLException;
    void clear() throws SQLException;
    boolean exists(String idMain) throws SQLException;
    /**
     * Expects a count of seconds; zero removes every row signed on before now.
     */
    void removeOld(int intervalInSeconds) throws SQLException;

}
