/*
 * Holds one DAO per entity for a session. The constructor clones each DAO's registered config so
 * that this session gets its own identity scope, builds both DAOs on those copies and registers
 * them by entity class. Registration is what lets the generic session methods find the right DAO.
 */
package com.prinodex.shanghailuzheng.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final tblTravelDao tblTravelDao;
    private final tblPersonMessageDao tblPersonMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the shared config held by DaoMaster, which
        // every new session copies.
        DaoConfig tblTravelDaoConfig = daoConfigMap.get(tblTravelDao.class).clone();
        tblTravelDaoConfig.initIdentityScope(type);

        DaoConfig tblPersonMessageDaoConfig = daoConfigMap.get(tblPersonMessageDao.class).clone();
        tblPersonMessageDaoConfig.initIdentityScope(type);

        tblTravelDao = new tblTravelDao(tblTravelDaoConfig, this);
        tblPersonMessageDao = new tblPersonMessageDao(tblPersonMessageDaoConfig, this);

        registerDao(tblTravel.class, tblTravelDao);
        registerDao(tblPersonMessage.class, tblPersonMessageDao);
    }

    public tblTravelDao getTblTravelDao() {
        return tblTravelDao;
    }

    public tblPersonMessageDao getTblPersonMessageDao() {
        return tblPersonMessageDao;
    }
}
