/*
 * Keeps one process-wide instance that reads and writes user and group records through two DAOs
 * taken from DBManager, and mirrors them in in-memory maps keyed by id. init must run before any
 * lookup: when it was never called, getInstance falls back to a no-argument instance with no
 * context and no DAOs. Each database read or write that finds or stores a record also puts it in
 * the matching map through updateUserEntity or updateGroupEntity, so getUserEntity and
 * getGroupEntity can answer later calls for the same id without a query.
 */
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;

import io.rong.imkit.database.DBManager;
import io.rong.imkit.database.GroupEntityDao;
import io.rong.imkit.database.UserEntityDao;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIMContext {



    private static RongIMContext mRongIMContext;

    public Context mContext;

    private GroupEntityDao mGroupInfosDao;
    private UserEntityDao mUserInfoDao;
    /**
     * Only stored and returned here; no method in this class invokes it.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * The maps hold only found records; ids with no row are never stored, so each lookup of an
     * unknown id queries the database again.
     */
    private Map<String,UserEntity> cachedUserMap=new HashMap<>();
    private Map<String,GroupEntity> cachedGroupMap=new HashMap<>();

    private RongIMContext() {

    }

    private RongIMContext(Context context) {
        this.mContext = context;
        mRongIMContext = RongIMContext.this;
        mUserInfoDao =  DBManager.getInstance(mContext).getDaoSession().getUserInfosDao();
        mGroupInfosDao =  DBManager.getInstance(mContext).getDaoSession().getGroupInfosDao();
    }

    public static void init(Context context) {
        // Each call replaces the singleton, and with it both caches, by a new instance with empty
        // maps.
        mRongIMContext = new RongIMContext(context);
    }

    public static RongIMContext getInstance() {
        if (mRongIMContext == null)
            mRongIMContext = new RongIMContext();
        return mRongIMContext;
    }



    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        mLastLocationCallback = lastLocationCallback;
    }

    public UserEntity getUserEntity(String userid){
        UserEntity user_entity;
        if(cachedUserMap.containsKey(userid)){
            user_entity =cachedUserMap.get(userid);
        }else{
            // A cache miss goes through the singleton, whose getUserEntityById already caches the
            // entity; the put below then stores it in this object's map as well.
            user_entity = RongIMContext.getInstance().getUserEntityById(userid);
            if(user_entity !=null){
                cachedUserMap.put(userid, user_entity);
            }else{
                user_entity = null;
            }
        }
        return user_entity;
    }

    /**
     * Replaces any cached entry for the same user id; the database is not touched.
     */
    public void updateUserEntity(UserEntity userEntity){
        if(cachedUserMap.containsKey(userEntity.getUserid())){
            cachedUserMap.remove(userEntity.getUserid());
        }
        cachedUserMap.put(userEntity.getUserid(),userEntity);
    }

    public GroupEntity getGroupEntity(String groupid){
        GroupEntity group_entity;
        if(cachedGroupMap.containsKey(groupid)){
            group_entity =cachedGroupMap.get(groupid);
        }else{
            // Same path as for users: a miss queries the database through the singleton, which
            // caches any row it finds.
            group_entity = RongIMContext.getInstance().getGroupEntityById(groupid);

            if(group_entity !=null){
                cachedGroupMap.put(groupid, group_entity);
            }else{
                group_entity = null;
            }
        }
        return group_entity;
    }

    public void updateGroupEntity(GroupEntity groupEntity){
        if(cachedGroupMap.containsKey(groupEntity.getGroupid())){
            cachedGroupMap.remove(groupEntity.getGroupid());
        }
        cachedGroupMap.put(groupEntity.getGroupid(),groupEntity);
    }

    public GroupEntity getGroupEntityById(String groupId) {
        if (groupId == null)
            return null;

        // Queries the database on every call, ignoring the cache, and refreshes the cache entry
        // with the row found.
        GroupEntity groupEntity = mGroupInfosDao.queryBuilder().where(GroupEntityDao.Properties.Groupid.eq(groupId)).unique();
        if (groupEntity == null)
            return null;

        updateGroupEntity(groupEntity);
        return groupEntity;
    }


    /**
     * 根据 GroupId 获取 Group 对象
     *
     * @param groupId 群组 ID
     * @return Group 对象
     */
    public Group getGroupInfoById(String groupId) {
        if (groupId == null)
            return null;

        Group group = null;
        GroupEntity groupEntity = mGroupInfosDao.queryBuilder().where(GroupEntityDao.Properties.Groupid.eq(groupId)).unique();
        if (groupEntity == null)
            return null;

        updateGroupEntity(groupEntity);
        // Builds the Group from the stored id, name and portrait string, the last parsed into a
        // Uri.
        group = new Group(groupEntity.getGroupid(), groupEntity.getGroupname(), Uri.parse(groupEntity.getPortrait()));

        return group;
    }


    public void insertOrReplaceGroupInfos(GroupEntity info) {

        // Writes the database first and then the cache, so a later getGroupEntity returns this
        // object without a query.
        mGroupInfosDao.insertOrReplace(info);
        updateGroupEntity(info);
    }

    public UserEntity getUserEntityById(String id) {
        if (id == null)
            return null;

        UserEntity userEntity = mUserInfoDao.queryBuilder().where(UserEntityDao.Properties.Userid.eq(id)).unique();
        if (userEntity == null)
            return null;

        updateUserEntity(userEntity);
        return userEntity;
    }


    /**
     * 根据 userId 获取用户对象
     *
     * @param id 用户标识
     * @return 用户信息
     */
    public UserInfo getUserInfoById(String id) {
        if (id == null)
            return null;

        UserInfo userInfo = null;
        UserEntity userEntity = mUserInfoDao.queryBuilder().where(UserEntityDao.Properties.Userid.eq(id)).unique();
        if (userEntity == null)
            return null;

        updateUserEntity(userEntity);
        userInfo = new UserInfo(userEntity.getUserid(), userEntity.getUsername(), Uri.parse(userEntity.getPortrait()));


        return userInfo;
    }

    /**
     * 判断是否存有userid信息
     */
    public boolean hasUserId(String id) {
        if (id == null)
            return true;

        // Checks only the database; the cache is neither read nor filled by this method.
        UserEntity userInfos = mUserInfoDao.queryBuilder().where(UserEntityDao.Properties.Userid.eq(id)).unique();
        if (userInfos == null)
            return false;

        return true;
    }

    public void insertOrReplaceUserInfos(UserEntity info) {
        // Same order as for groups: the database row is written, then the cached entry is
        // replaced.
        mUserInfoDao.insertOrReplace(info);
        updateUserEntity(info);
    }
}
