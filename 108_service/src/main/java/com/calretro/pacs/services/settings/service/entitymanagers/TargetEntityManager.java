/*
 * Reads and writes rows of the device-target table as TargetEntity objects, on top of the generic
 * id-keyed manager it extends. fillInEntity turns the current result-set row into an entity, and
 * getDevicesByType reuses it for its own query. updateEntity and insertEntity write the same
 * columns back, storing type and protocol as their code strings so that they read back through the
 * same lookups. Each method opens its work with IMEnv.getDB(), and none of them rethrows a
 * failure: errors are printed, and a default value is returned where there is one (null, false).
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TargetEntityManager extends BaseEntityIdManager<TargetEntityEnum, TargetEntity, String> {

	public TargetEntityManager() {
		// The column enum class is handed to the base manager; the tableName used in every query
		// below is inherited from it.
		super(TargetEntityEnum.class);
	}

	@Override
	protected TargetEntity fillInEntity(ResultSet rs) throws SQLException {
		TargetEntity entity = new TargetEntity();
		entity.setId(rs.getString(TargetEntityEnum.id.getFieldName()));
		entity.setHost(rs.getString(TargetEntityEnum.host.getFieldName()));
		entity.setHostname(rs.getString(TargetEntityEnum.hostname.getFieldName()));
		entity.setPort(rs.getInt(TargetEntityEnum.port.getFieldName()));
		entity.setAe(rs.getString(TargetEntityEnum.ae.getFieldName()));
		// Type and protocol are stored as codes and resolved back to their enum constants here;
		// updateEntity and insertEntity write the matching codes.
		entity.setType(DeviceType.getByCodeStr(rs.getString(TargetEntityEnum.type.getFieldName())));
		entity.setProtocol(DeviceProtocols.getByCode(rs.getString(TargetEntityEnum.protocol.getFieldName())));
		entity.setRecvTo(getInteger(rs, TargetEntityEnum.recvTo.getFieldName()));
		entity.setSendTo(getInteger(rs, TargetEntityEnum.sendTo.getFieldName()));
		entity.setCategoryId(getInteger(rs, TargetEntityEnum.categoryId.getFieldName()));
		entity.setResourceNo(rs.getString(TargetEntityEnum.resourceNo.getFieldName()));
		entity.setResourceDicom(rs.getString(TargetEntityEnum.resourceDicom.getFieldName()));
		entity.setResourceHttp(rs.getString(TargetEntityEnum.resourceHttp.getFieldName()));
		entity.setResourceReg(rs.getString(TargetEntityEnum.resourceReg.getFieldName()));
		entity.setResourceDbAsReg(rs.getString(TargetEntityEnum.resourceDbAsReg.getFieldName()));
		entity.setWorkstationId(rs.getString(TargetEntityEnum.workstationid.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(TargetEntity entity) {
		try {
			Connection con = IMEnv.getDB();
			// Every column except id is set, and id is the WHERE key, so the id of an existing row
			// is never changed here. The 15 SET placeholders come first and the id is bound as
			// parameter 16; the setter indexes below must follow this exact order.
			String q = "UPDATE " + tableName
					+ " SET "
					+ TargetEntityEnum.host.getFieldName() + "=?, "
					+ TargetEntityEnum.hostname.getFieldName() + "=?, "
					+ TargetEntityEnum.port.getFieldName() + "=?, "
					+ TargetEntityEnum.ae.getFieldName() + "=?, "
					+ TargetEntityEnum.type.getFieldName() + "=?, "
					+ TargetEntityEnum.protocol.getFieldName() + "=?, "
					+ TargetEntityEnum.recvTo.getFieldName() + "=?, "
					+ TargetEntityEnum.sendTo.getFieldName() + "=?, "
					+ TargetEntityEnum.categoryId.getFieldName() + "=?, "
					+ TargetEntityEnum.resourceNo.getFieldName() + "=?, "
					+ TargetEntityEnum.resourceDicom.getFieldName() + "=?, "
					+ TargetEntityEnum.resourceHttp.getFieldName() + "=?, "
					+ TargetEntityEnum.resourceReg.getFieldName() + "=?, "
					+ TargetEntityEnum.resourceDbAsReg.getFieldName() + "=?, "
					+ TargetEntityEnum.workstationid.getFieldName() + "=?"
					+ " WHERE " + TargetEntityEnum.id.getFieldName() + "=?";

			try (PreparedStatement update = con.prepareStatement(q)) {
				update.setString(1, entity.getHost());
				update.setString(2, entity.getHostname());
				update.setInt(3, entity.getPort());
				update.setString(4, entity.getAe());
				// A missing type or protocol is written as NULL rather than causing a failure.
				update.setString(5, entity.getType() != null ? entity.getType().getCodeStr() : null);
				update.setString(6, entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
				// The nullable Integer fields go through the inherited setInteger helper instead
				// of setInt.
				setInteger(update, 7, entity.getRecvTo());
				setInteger(update, 8, entity.getSendTo());
				setInteger(update, 9, entity.getCategoryId());
				update.setString(10, entity.getResourceNo());
				update.setString(11, entity.getResourceDicom());
				update.setString(12, entity.getResourceHttp());
				update.setString(13, entity.getResourceReg());
				update.setString(14, entity.getResourceDbAsReg());
				update.setString(15, entity.getWorkstationId());
				update.setString(16, entity.getId());
				update.execute();
			}

		} catch (Exception ex) {
			// The failure is only printed, so the caller cannot tell whether the row was updated.
			ex.printStackTrace();
		}
	}

	@Override
	public void insertEntity(TargetEntity entity) {
		// Unlike the update, the insert includes the id column, so the caller must have set the id
		// beforehand.
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(TargetEntityEnum.id.getFieldName(), entity.getId());
		sqlBuilder.addParam(TargetEntityEnum.host.getFieldName(), entity.getHost());
		sqlBuilder.addParam(TargetEntityEnum.hostname.getFieldName(), entity.getHostname());
		sqlBuilder.addParam(TargetEntityEnum.port.getFieldName(), entity.getPort());
		sqlBuilder.addParam(TargetEntityEnum.ae.getFieldName(), entity.getAe());
		sqlBuilder.addParam(TargetEntityEnum.type.getFieldName(), entity.getType() != null ? entity.getType().getCodeStr() : null);
		sqlBuilder.addParam(TargetEntityEnum.protocol.getFieldName(), entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
		sqlBuilder.addParam(TargetEntityEnum.recvTo.getFieldName(), entity.getRecvTo());
		sqlBuilder.addParam(TargetEntityEnum.sendTo.getFieldName(), entity.getSendTo());
		sqlBuilder.addParam(TargetEntityEnum.categoryId.getFieldName(), entity.getCategoryId());
		sqlBuilder.addParam(TargetEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
		sqlBuilder.addParam(TargetEntityEnum.resourceDicom.getFieldName(), entity.getResourceDicom());
		sqlBuilder.addParam(TargetEntityEnum.resourceHttp.getFieldName(), entity.getResourceHttp());
		sqlBuilder.addParam(TargetEntityEnum.resourceReg.getFieldName(), entity.getResourceReg());
		sqlBuilder.addParam(TargetEntityEnum.resourceDbAsReg.getFieldName(), entity.getResourceDbAsReg());
		sqlBuilder.addParam(TargetEntityEnum.workstationid.getFieldName(), entity.getWorkstationId());
		try {
			sqlBuilder.execute();
		} catch (SQLException e) {
			// The SQLException goes to Helper.defaultCatch and is printed, but it is not rethrown.
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}


	/**
	 * Returns every row whose type column equals deviceType's code string, or an empty list if
	 * there are none. If anything fails, including a null deviceType (getCodeStr is called inside
	 * the try), the exception is printed and null is returned.
	 */
	public List<TargetEntity> getDevicesByType(DeviceType deviceType) {
		List<TargetEntity> entities = new ArrayList<>();
		try {
			Connection con = IMEnv.getDB();
			StringBuilder query = new StringBuilder(256);
			query.append("SELECT * FROM ").append(tableName)
					.append(" WHERE ")
					.append(TargetEntityEnum.type.getFieldName()).append("='").append(deviceType.getCodeStr()).append("'");
			try (PreparedStatement select = con.prepareStatement(query.toString())) {
				ResultSet rs = select.executeQuery();
				while (rs.next()) {
					entities.add(fillInEntity(rs));
				}
			}
			return entities;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * For viewer rows only, moves a non-empty ae value into workstationid and then blanks ae. Rows
	 * whose ae is already '' are skipped, and by SQL rules so are rows where ae is NULL. A second
	 * run therefore changes nothing, because every row it would match already has ae set to ''.
	 */
	public void moveViewerAEtoWSID() {
		try {
			Connection con = IMEnv.getDB();
			String q = "UPDATE " + tableName + " SET " + TargetEntityEnum.workstationid.getFieldName() + "=" + TargetEntityEnum.ae.getFieldName() +
					", " + TargetEntityEnum.ae.getFieldName() + "= ''  WHERE " + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.VIEWER.getCode() +
					"' AND " + TargetEntityEnum.ae.getFieldName() + " !=''";
			try (PreparedStatement update = con.prepareStatement(q)) {
				update.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Counts viewer rows whose stored workstationid is a prefix of viewerId. For example, a stored
	 * "WS1" matches viewerId "WS12", because "WS12" LIKE "WS1%" is true. An empty stored
	 * workstationid gives the pattern "%", which matches any viewerId. Returns false when no row
	 * matches or when the query fails.
	 */
	public boolean isWsidExists(String viewerId) {
		try {
			Connection con = IMEnv.getDB();
			StringBuilder query = new StringBuilder();
			query.append("SELECT count(*) as sum FROM " + tableName +
					" WHERE " + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.VIEWER.getCode() + "'" +
					" AND ? like CONCAT(" + TargetEntityEnum.workstationid.getFieldName() + ", '%')");
			try (PreparedStatement select = con.prepareStatement(query.toString())) {
				select.setString(1, viewerId);
				ResultSet rs = select.executeQuery();
				rs.first();
				return rs.getInt("sum") > 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
