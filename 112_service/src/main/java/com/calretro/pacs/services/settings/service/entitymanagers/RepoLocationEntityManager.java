/*
 * Looks up repository location rows through the generic base manager and wraps each record in a
 * plain DVCLEntity, with no dedicated entity class.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.services.settings.service.entities.RepoLocationEntityEnum;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.SQLException;

public class RepoLocationEntityManager extends DVCLEntityManagerBase<RepoLocationEntityEnum, DVCLEntity<RepoLocationEntityEnum>>{

    public RepoLocationEntityManager() {
        super(RepoLocationEntityEnum.class);
    }

    @Override
    protected DVCLEntity<RepoLocationEntityEnum> createNewEntity(DBLDSRecord record) {
        return new DVCLEntity<>(record);
    }
    
    /**
     * Passes the three values to the inherited getEntity as a single list, in the order repo,
     * resource, deadcount.
     */
    public DVCLEntity<RepoLocationEntityEnum> getEntity(String repo, String resource, String deadcount) throws SQLException{
        return getEntity(toList(repo, resource, deadcount));
    }
    
    
}
