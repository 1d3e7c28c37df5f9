package io.rong.imkit.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import io.rong.imkit.modle.UserEntity;

/**
 * DAO of the USER_ENTITY table. USERID is unique, so storing a user again replaces its row.
 */
public class UserEntityDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "USER_ENTITY";

    /** Columns, in table order (read by greenDAO's DaoConfig). */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Chatbackground = new Property(5, String.class, "chatbackground", false, "CHATBACKGROUND");
    }

    public UserEntityDao(DaoConfig config) {
        super(config);
    }

    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_ENTITY' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'USERID' TEXT UNIQUE ," +
                "'USERNAME' TEXT," +
                "'PORTRAIT' TEXT," +
                "'STATUS' TEXT," +
                "'CHATBACKGROUND' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ENTITY'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        stmt.clearBindings();
        bind(stmt, 1, entity.getId());
        bind(stmt, 2, entity.getUserid());
        bind(stmt, 3, entity.getUsername());
        bind(stmt, 4, entity.getPortrait());
        bind(stmt, 5, entity.getStatus());
        bind(stmt, 6, entity.getChatbackground());
    }

    // Null values stay unbound, which SQLite stores as NULL.
    static void bind(SQLiteStatement stmt, int index, Object value) {
        if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else if (value != null) {
            stmt.bindString(index, value.toString());
        }
    }

    static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserEntity readEntity(Cursor cursor, int offset) {
        UserEntity entity = new UserEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserEntity entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setUserid(string(cursor, offset + 1));
        entity.setUsername(string(cursor, offset + 2));
        entity.setPortrait(string(cursor, offset + 3));
        entity.setStatus(string(cursor, offset + 4));
        entity.setChatbackground(string(cursor, offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserEntity entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
