package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.services.settings.service.entities.DeviceRouterEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceRouterEntityEnum;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * Manager for the routers devices can be reached through, keyed by the router id.
 */
public class DeviceRouterEntityManager extends DVCLEntityManagerSingleStrId<DeviceRouterEntityEnum, DeviceRouterEntity>
{
	public DeviceRouterEntityManager()
	{
		super(DeviceRouterEntityEnum.class);
	}

	@Override
	protected DeviceRouterEntity createNewEntity(DBLDSRecord record)
	{
		return new DeviceRouterEntity(record);
	}
}
