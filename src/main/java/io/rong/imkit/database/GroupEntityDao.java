package io.rong.imkit.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import io.rong.imkit.modle.GroupEntity;

/**
 * DAO of the GROUP_ENTITY table. GROUPID is unique, so storing a group again replaces its row.
 */
public class GroupEntityDao extends AbstractDao<GroupEntity, Long> {

    public static final String TABLENAME = "GROUP_ENTITY";

    /** Columns, in table order (read by greenDAO's DaoConfig). */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Groupid = new Property(1, String.class, "groupid", false, "GROUPID");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Member = new Property(5, String.class, "member", false, "MEMBER");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property Chatbackground = new Property(7, String.class, "chatbackground", false, "CHATBACKGROUND");
    }

    public GroupEntityDao(DaoConfig config) {
        super(config);
    }

    public GroupEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_ENTITY' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'GROUPID' TEXT UNIQUE ," +
                "'GROUPNAME' TEXT," +
                "'PORTRAIT' TEXT," +
                "'STATUS' TEXT," +
                "'MEMBER' TEXT," +
                "'SUMMARY' TEXT," +
                "'CHATBACKGROUND' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_ENTITY'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupEntity entity) {
        stmt.clearBindings();
        UserEntityDao.bind(stmt, 1, entity.getId());
        UserEntityDao.bind(stmt, 2, entity.getGroupid());
        UserEntityDao.bind(stmt, 3, entity.getGroupname());
        UserEntityDao.bind(stmt, 4, entity.getPortrait());
        UserEntityDao.bind(stmt, 5, entity.getStatus());
        UserEntityDao.bind(stmt, 6, entity.getMember());
        UserEntityDao.bind(stmt, 7, entity.getSummary());
        UserEntityDao.bind(stmt, 8, entity.getChatbackground());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected GroupEntity readEntity(Cursor cursor, int offset) {
        GroupEntity entity = new GroupEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GroupEntity entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setGroupid(UserEntityDao.string(cursor, offset + 1));
        entity.setGroupname(UserEntityDao.string(cursor, offset + 2));
        entity.setPortrait(UserEntityDao.string(cursor, offset + 3));
        entity.setStatus(UserEntityDao.string(cursor, offset + 4));
        entity.setMember(UserEntityDao.string(cursor, offset + 5));
        entity.setSummary(UserEntityDao.string(cursor, offset + 6));
        entity.setChatbackground(UserEntityDao.string(cursor, offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(GroupEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GroupEntity entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
