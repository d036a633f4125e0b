/*
 * Runs read-only lookups on the device configuration tables through prepared statements managed by
 * BaseDB. Each ConfigQuery constant builds its SQL through a Supplier, so the table name in the
 * query is read each time getQuery is called. Each public method fetches the statement for one
 * query, binds its arguments, reads the result and wraps any SQLException in an IMException.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public class ConfigDB extends BaseDB<ConfigDB.ConfigQuery> {

  protected enum ConfigQuery implements PSQuery {

    /**
     * Each lambda asks for the table name when it runs, not when the enum is loaded.
     */
    GET_DEV_INFO(() -> "select AE, HOST, TYPE from " +
      TableEnum.TARGETTBL.getTableSQLName() + " where ID=?"),
    GET_DEV_ID_TYPE
        (() -> "select ID, TYPE from " + TableEnum.TARGETTBL.getTableSQLName() +
            " where HOST=?" + " AND" + " AE=?"),
    GET_SERVICES(
        () -> "select SERVICE from " + IMEnvBase.getEnv("DEVSERVTBL") +
            " where DEVICE=?"),
    HAVE_COMU(
        () -> "select DEVICE from " + IMEnvBase.getEnv("DEVSERVTBL") +
            " where SERVICE='ComU'"),
    IS_CHILD(() -> "select HOST from " +
        TableEnum.TARGETTBL.getTableSQLName() +
        " where ID=? AND (TYPE='C'" + " OR TYPE='P')"),
    IS_HOST(
        () -> "select HOST from " + TableEnum.TARGETTBL.getTableSQLName() +
            " where ID=?"),
    /**
     * The router a device is reached through (the router table's ROUTERID), empty or NULL for a
     * device reached directly.
     */
    GET_ROUTER_ID(
        () -> "select ROUTERID from " + TableEnum.TARGETTBL.getTableSQLName() +
            " where ID=?");

    Supplier<String> supplier;

    ConfigQuery(Supplier<String> supplier) {
      this.supplier = supplier;
      }

    public String getQuery() {
      return supplier.get();
      }
    }

  public ConfigDB(RegistrationDBConnector realWrapper) {
    // Passes the enum class and all its constants so the base class can prepare a statement for
    // each query.
    super( realWrapper, ConfigQuery.class, ConfigQuery.values());
    db_type = "config";
    }

  /**
   * The fields start empty, but a lookup copies database values into them, so a NULL column comes
   * back as null.
   */
  public static class DeviceInfo {

    public String id = "";
    public String ip = "";
    public String ae = "";
    public String dt = "";
    }

  public DeviceInfo getDeviceInfo(String id) throws IMException {
    try (SmartPreparedStatement sps = getPS(ConfigQuery.GET_DEV_INFO)) {
      sps.setStringArg(1, id);
      try (ResultSet rs = sps.executeQuery()) {
        // Only the first matching row is read, and null is returned when none matches.
        if (rs.next()) {
          DeviceInfo di = new DeviceInfo();
          di.id = id;
          di.ip = rs.getString("HOST");
          di.ae = rs.getString("AE");
          di.dt = rs.getString("TYPE");
          return di;
          }
        return null;
        } // one query
      } // one statement
    catch (SQLException e) {
      throw new IMException("EXCEPTION (getDeviceInfo): " +
        Helper.throwable2String(e));
      }
    }

  /**
   * The ip argument is matched against the HOST column.
   */
  public DeviceInfo getDeviceIDandType(String ip, String ae)
      throws IMException {
    try (SmartPreparedStatement sps = getPS(ConfigQuery.GET_DEV_ID_TYPE)) {
      sps.setStringArg(1, ip);
      sps.setStringArg(2, ae);
      try (ResultSet rs = sps.executeQuery()) {
        if (rs.next()) {
          DeviceInfo di = new DeviceInfo();
          di.id = rs.getString("ID");
          di.ip = ip;
          di.ae = ae;
          di.dt = rs.getString("TYPE");
          return di;
          }
        return null;
        } // one query
      } // one statement
    catch (SQLException e) {
      throw new IMException("EXCEPTION (getDeviceIDandType): " +
        Helper.throwable2String(e));
      }
    }


  public Set<String> getDeviceServices(String id) throws IMException {
    HashSet<String> result = new HashSet<String>();
    try (SmartPreparedStatement sps = getPS(ConfigQuery.GET_SERVICES)) {
      sps.setStringArg(1, id);
      try (ResultSet rs = sps.executeQuery()) {
        while (rs.next()) result.add(rs.getString("SERVICE"));
        return result;
        }
      } catch (SQLException e) {
      throw new IMException("EXCEPTION (getUnedit): " +
      Helper.throwable2String(e));
      }
    }

  public boolean haveComU() throws IMException {
    try (SmartPreparedStatement sps = getPS(ConfigQuery.HAVE_COMU)) {
      try (ResultSet rs = sps.executeQuery()) {
        // True when at least one device has a ComU service row.
        return rs.next();
        }
      } catch (SQLException e) {
      throw new IMException("EXCEPTION (haveComU): " +
        Helper.throwable2String(e));
      }
    }

  public boolean isChild(String id) throws IMException {
    try (SmartPreparedStatement sps = getPS(ConfigQuery.IS_CHILD)) {
      sps.setStringArg(1, id);
      try (ResultSet rs = sps.executeQuery()) {
        // True only if the device's TYPE is 'C' or 'P'.
        return rs.next();
        }
      } catch (SQLException e) {
        throw new IMException("EXCEPTION (isChild): " +
        Helper.throwable2String(e));
        }
      }

    public boolean isHost(String id) throws IMException {
      try (SmartPreparedStatement sps = getPS(ConfigQuery.IS_HOST)) {
        sps.setStringArg(1, id);
        try (ResultSet rs = sps.executeQuery()) {
          // True when any row has this ID, whatever its TYPE.
          return rs.next();
        }
      } catch (SQLException e) {
        throw new IMException("EXCEPTION (isHost): " +
                                  Helper.throwable2String(e));
      }
    }

  /**
   * Returns null when no device has the ID.
   */
  public String getRouterId(String id) throws IMException {
    try (SmartPreparedStatement sps = getPS(ConfigQuery.GET_ROUTER_ID)) {
      sps.setStringArg(1, id);
      try (ResultSet rs = sps.executeQuery()) {
        // A device whose ROUTERID column is NULL also gives null, so the caller cannot tell it
        // apart from an unknown ID.
        return rs.next() ? rs.getString("ROUTERID") : null;
        }
      } catch (SQLException e) {
      throw new IMException("EXCEPTION (getRouterId): " +
        Helper.throwable2String(e));
      }
    }

  }
