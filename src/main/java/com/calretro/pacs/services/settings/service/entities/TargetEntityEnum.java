/*
 * Maps each target attribute, from id, host and port through the resource fields to note, to its
 * database column name, resolved once through the table broker when the enum loads; toString
 * returns that name for use in SQL and tbl gives the target table's SQL name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum TargetEntityEnum implements EntityIdEnum{
	id(ColidEnum.DVID),
	host(ColidEnum.DVIP),
	hostname(ColidEnum.DVNM),
	port(ColidEnum.DVPT),
	ae(ColidEnum.DVAE),
	type(ColidEnum.DVTY),
	protocol(ColidEnum.DVPR),
	recvTo(ColidEnum.DVRT),
	sendTo(ColidEnum.DVST),
	categoryId(ColidEnum.DVCT),
	resourceNo(ColidEnum.DVRN),
	resourceDicom(ColidEnum.DVRD),
	resourceHttp(ColidEnum.DVRH),
	resourceReg(ColidEnum.DVRR),
	resourceDbAsReg(ColidEnum.DVRB),
	workstationid(ColidEnum.DVWS),
	relpriInbound(ColidEnum.DVRI),
	relpriOutbound(ColidEnum.DVRO),
	note(ColidEnum.DVNO),;
	
	private static final TableEnum TABLE = TableEnum.TARGETTBL;
	private String fieldName;
	/**
	 * Enum constructors run during class initialization, so the Connector broker must exist before
	 * TargetEntityEnum is first referenced.
	 */
	private TargetEntityEnum(ColidEnum colid){
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid.toString());
	}
	@Override
	public String getFieldName() {
		return this.fieldName;
	}
	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}
	@Override
	public String getIdFieldName() {
		return id.getFieldName();
	}
	public String toString(){
		return this.getFieldName();
	}
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
