/*
 * Builds SQL text from entity enum constants: select lists, "column=?" assignments and update
 * statements, each column written through the constant's string form. A caller appends the rest ("
 * from ...", " where ...") and binds values to the "?" placeholders in order. main prints the edge
 * cases and runs one select and one update.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLS {

	private static final String SEP = ", ";
	public static final String EQUALSP = "=?";

	/**
	 * Two fields a and b first give "select a, b, "; the trailing separator is then cut to "select
	 * a, b". The result has no trailing space, so the caller must begin its next part with one.
	 */
	public static String select(EntityEnum... fields) {
		// With no fields the result is "select * " with a trailing space, so " from ..." or "from
		// ..." both join correctly.
		if ((fields == null) || (fields.length == 0)) {
			return "select * ";
		}
		StringBuilder sb = new StringBuilder("select ");
		for (EntityEnum field : fields) {
			sb.append(field).append(SEP);
		}
		sb.setLength(sb.length() - SEP.length());
		return sb.toString();
	}

	public static String selectStr(String... fields) {
		if ((fields == null) || (fields.length == 0)) {
			return "select * ";
		}
		StringBuilder sb = new StringBuilder("select ");
		for (String field : fields) {
			sb.append(field).append(SEP);
		}
		sb.setLength(sb.length() - SEP.length());
		return sb.toString();
	}

	/**
	 * Yields "column=?" for a single positional parameter, used both in set lists and where
	 * clauses.
	 */
	public static String equalsPar(EntityEnum field) {
		return field + EQUALSP;
	}

	/**
	 * With no fields it logs and returns "", so update() then yields just "update <table>" with no
	 * set clause. The leading space lets the result follow the table name directly.
	 */
	public static String set(EntityEnum... fields) {
		if ((fields == null) || (fields.length == 0)) {
			Helper.ERRORLOG("No field was added to UPDATE ... SET sql statement!");
			return "";
		}
		StringBuilder sb = new StringBuilder(" set ");
		for (EntityEnum field : fields) {
			sb.append(equalsPar(field)).append(SEP);
		}
		sb.setLength(sb.length() - SEP.length());
		return sb.toString();
	}

	/**
	 * A null table logs and gives "" whatever fields are passed.
	 */
	public static String update(TableEnum table, EntityEnum... fields) {
		if (table == null) {
			Helper.ERRORLOG("NULL table parameter in UPDATE table sql statement!");
			return "";
		}
		return "update " + table.getTableSQLName() + set(fields);
	}

	public static void main(String[] args) {
		System.out.println(update(null));
		System.out.println(update(TableEnum.SCHEDULERLOGTBL));
		System.out.println(update(TableEnum.SCHEDULERLOGTBL, (EntityEnum[]) null));
		try {
			Connection con = EPDBConnector.tl_instance().getDB();
			// The single "?" takes the value added through psb.
			String query =
					select(SchedulerLogEntityEnum.id, SchedulerLogEntityEnum.deviceId, SchedulerLogEntityEnum.orderId) +
					" from " + SchedulerLogEntityEnum.tbl() + " where " + SchedulerLogEntityEnum.id +
					" = ?";
			try (PreparedStatement ps = con.prepareStatement(query)) {
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				psb.add("1");
				System.out.println(psb.getStatementText(query));
				try {
					ps.executeQuery();
				} catch (Exception ex) {
					System.out.println("ERROR during executing select: " + query + ":\n" + ex.getMessage());
				}
			}
			// Yields "update <table> set <deviceId>=?, <orderId>=? where <id>=?", with three
			// placeholders in that order, matching the three add calls.
			String update =
					update(TableEnum.SCHEDULERLOGTBL,
						SchedulerLogEntityEnum.deviceId, SchedulerLogEntityEnum.orderId) +
					" where " + equalsPar(SchedulerLogEntityEnum.id);
			System.out.println("Raw SQL: " + update);
			try (PreparedStatement ps = con.prepareStatement(update)) {
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				psb.add("1");
				psb.add("2");
				psb.add("3");
				System.out.println(psb.getStatementText(update));
				try {
					// JDBC execute returns false when the first result is an update count, so
					// false is expected here.
					boolean success = ps.execute();
					System.out.println("Execute Update returned " + success);
				} catch (Exception ex) {
					System.out.println("ERROR during executing select: " + query + ":\n" + ex.getMessage());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
