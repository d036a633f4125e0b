/*
 * Reads and writes target device rows through TargetEntity, with column names taken from
 * TargetEntityEnum. fillInEntity maps one row to an entity, and getWebservices reuses it for every
 * row whose type column holds the Webservice letter. updateEntity builds a parameterised UPDATE
 * keyed on id, while insertEntity hands every column, id included, to SQLBuilder. Device type and
 * protocol are stored as a letter and a code string and turned back into enums with getByLetter
 * and getByCode, so the write and read conversions must stay paired.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.common.descriptors.settings.devices.DeviceProtocols;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TargetEntityManager extends BaseEntityManager<TargetEntityEnum, TargetEntity, String> {

	public TargetEntityManager() {
		super(TargetEntityEnum.class);
	}

	@Override
	protected TargetEntity fillInEntity(ResultSet rs) throws SQLException {
		TargetEntity entity = new TargetEntity();
		entity.setId(rs.getString(TargetEntityEnum.id.getFieldName()));
		entity.setHost(rs.getString(TargetEntityEnum.host.getFieldName()));
		entity.setHostname(rs.getString(TargetEntityEnum.hostname.getFieldName()));
		// Port is read with getInt, which under JDBC returns 0 for SQL NULL. recvTo, sendTo and
		// categoryId go through getInteger instead, matching setInteger on the write side.
		entity.setPort(rs.getInt(TargetEntityEnum.port.getFieldName()));
		entity.setAe(rs.getString(TargetEntityEnum.ae.getFieldName()));
		// The type column holds the single letter written by updateEntity and insertEntity, and
		// getByLetter maps it back to a DeviceType.
		entity.setType(DeviceType.getByLetter(rs.getString(TargetEntityEnum.type.getFieldName())));
		entity.setProtocol(DeviceProtocols.getByCode(rs.getString(TargetEntityEnum.protocol.getFieldName())));
		entity.setRecvTo(getInteger(rs, TargetEntityEnum.recvTo.getFieldName()));
		entity.setSendTo(getInteger(rs, TargetEntityEnum.sendTo.getFieldName()));
		entity.setCategoryId(getInteger(rs, TargetEntityEnum.categoryId.getFieldName()));
		entity.setResourceNo(rs.getString(TargetEntityEnum.resourceNo.getFieldName()));
		entity.setResourceDicom(rs.getString(TargetEntityEnum.resourceDicom.getFieldName()));
		entity.setResourceHttp(rs.getString(TargetEntityEnum.resourceHttp.getFieldName()));
		entity.setResourceReg(rs.getString(TargetEntityEnum.resourceReg.getFieldName()));
		entity.setResourceDbAsReg(rs.getString(TargetEntityEnum.resourceDbAsReg.getFieldName()));

		return entity;
	}

	@Override
	public void updateEntity(TargetEntity entity) {
		// Any exception, including SQLException, is printed and not rethrown, so the caller gets
		// no signal that the update failed.
		try {
			// Only the PreparedStatement below is closed by try-with-resources; this method does
			// not close the connection.
			Connection con = IMEnv.getDB();
			StringBuilder query = new StringBuilder(256);

			// The order of the SET clauses fixes parameter indexes 1 to 14, with id bound last as
			// 15. Adding a column means changing this list and the setter indexes together. The id
			// itself is never updated.
			query.append("UPDATE ").append(tableName).append(" SET ")
				.append(TargetEntityEnum.host.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.hostname.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.port.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.ae.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.type.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.protocol.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.recvTo.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.sendTo.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.categoryId.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.resourceNo.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.resourceDicom.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.resourceHttp.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.resourceReg.getFieldName()).append("=?, ")
				.append(TargetEntityEnum.resourceDbAsReg.getFieldName()).append("=?")
				.append(" WHERE ").append(TargetEntityEnum.id.getFieldName()).append("=?");

			try (PreparedStatement update = con.prepareStatement(query.toString())) {
				update.setString(1, entity.getHost());
				update.setString(2, entity.getHostname());
				update.setInt(3, entity.getPort());
				update.setString(4, entity.getAe());
				// A null type or protocol is bound as SQL NULL rather than being dereferenced.
				update.setString(5, entity.getType()!=null? entity.getType().getLetter() : null);
				update.setString(6, entity.getProtocol()!=null? entity.getProtocol().getCode() : null);
				// setInteger is used for the three integer columns that fillInEntity reads with
				// getInteger, unlike port, which uses plain setInt.
				setInteger(update, 7, entity.getRecvTo());
				setInteger(update, 8, entity.getSendTo());
				setInteger(update,9, entity.getCategoryId());
				update.setString(10, entity.getResourceNo());
				update.setString(11, entity.getResourceDicom());
				update.setString(12, entity.getResourceHttp());
				update.setString(13, entity.getResourceReg());
				update.setString(14, entity.getResourceDbAsReg());
				update.setString(15, entity.getId());
				// The update count is ignored, so an id that matches no row changes nothing and
				// raises no error.
				update.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void insertEntity(TargetEntity entity) {
		// Unlike updateEntity, the id is sent as an ordinary column value. Type and protocol get
		// the same letter and code conversion used for the update.
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(TargetEntityEnum.id.getFieldName(), entity.getId());
		sqlBuilder.addParam(TargetEntityEnum.host.getFieldName(), entity.getHost());
		sqlBuilder.addParam(TargetEntityEnum.hostname.getFieldName(), entity.getHostname());
		sqlBuilder.addParam(TargetEntityEnum.port.getFieldName(), entity.getPort());
		sqlBuilder.addParam(TargetEntityEnum.ae.getFieldName(), entity.getAe());
		sqlBuilder.addParam(TargetEntityEnum.type.getFieldName(), entity.getType()!=null? entity.getType().getLetter() : null);
		sqlBuilder.addParam(TargetEntityEnum.protocol.getFieldName(), entity.getProtocol()!=null? entity.getProtocol().getCode() : null);
		sqlBuilder.addParam(TargetEntityEnum.recvTo.getFieldName(), entity.getRecvTo());
		sqlBuilder.addParam(TargetEntityEnum.sendTo.getFieldName(), entity.getSendTo());
		sqlBuilder.addParam(TargetEntityEnum.categoryId.getFieldName(), entity.getCategoryId());
		sqlBuilder.addParam(TargetEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
		sqlBuilder.addParam(TargetEntityEnum.resourceDicom.getFieldName(), entity.getResourceDicom());
		sqlBuilder.addParam(TargetEntityEnum.resourceHttp.getFieldName(), entity.getResourceHttp());
		sqlBuilder.addParam(TargetEntityEnum.resourceReg.getFieldName(), entity.getResourceReg());
		sqlBuilder.addParam(TargetEntityEnum.resourceDbAsReg.getFieldName(), entity.getResourceDbAsReg());

		// Only SQLException is caught here, so a runtime exception thrown by SQLBuilder reaches
		// the caller.
		try {
			sqlBuilder.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every target whose type is Webservice, or an empty list when none match. If any
	 * exception occurs it returns null instead, so callers must check for null before iterating.
	 */
	public List<TargetEntity> getWebservices() {
		List<TargetEntity> entities = new ArrayList<>();
		try {
			Connection con = IMEnv.getDB();
			StringBuilder query = new StringBuilder(256);
			// The filter value is the DeviceType.Webservice letter placed inside quotes in the
			// SQL, so the statement has no bound parameters.
			query.append("SELECT * FROM ").append(tableName)
				.append(" WHERE ").append(TargetEntityEnum.type.getFieldName()).append("='").append(DeviceType.Webservice.getLetter()).append("'");
			try (PreparedStatement select = con.prepareStatement(query.toString())) {
				// Under JDBC, closing the statement also closes this ResultSet, so it needs no
				// try-with-resources of its own.
				ResultSet rs = select.executeQuery();
				while (rs.next()) {
					entities.add(fillInEntity(rs));
				}
			}
			return entities;
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null return is how this method reports failure, which distinguishes it from an
			// empty list meaning no rows matched.
			return null;
		}
	}
}
