/*
 * Holds the greenDAO data-access objects for user and group entities over one SQLiteDatabase,
 * built from shared per-DAO configs. The constructor prepares each DAO and registers it under its
 * entity class; clear() empties the identity caches of both.
 */
package io.rong.imkit.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {


    private final DaoConfig userInfosDaoConfig;
    private final UserEntityDao userInfosDao;

    private final DaoConfig groupInfosDaoConfig;
    private final GroupEntityDao groupInfosDao;


    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each DAO class, or get returns null here; the copy lets
        // this session set its own identity scope type.
        userInfosDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userInfosDaoConfig.initIdentityScope(type);
        userInfosDao = new UserEntityDao(userInfosDaoConfig, this);
        registerDao(UserEntity.class, userInfosDao);

        groupInfosDaoConfig = daoConfigMap.get(GroupEntityDao.class).clone();
        groupInfosDaoConfig.initIdentityScope(type);
        groupInfosDao = new GroupEntityDao(groupInfosDaoConfig, this);
        registerDao(GroupEntity.class, groupInfosDao);
    }

    public void clear() {

        // Only cached entity instances are dropped; database rows are untouched.
        userInfosDaoConfig.getIdentityScope().clear();
        groupInfosDaoConfig.getIdentityScope().clear();
    }


    public UserEntityDao getUserInfosDao() {
        return userInfosDao;
    }

    public GroupEntityDao getGroupInfosDao() {
        return groupInfosDao;
    }
}
