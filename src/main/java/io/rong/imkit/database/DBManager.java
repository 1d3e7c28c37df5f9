package io.rong.imkit.database;

import android.content.Context;

/**
 * Opens the local user and group database once per process and keeps its one session.
 */
public class DBManager {

    public static final String TAG = DBManager.class.getName();
    private static final String DB_NAME = "ys_im_info.db";

    private static DBManager mInstance;

    private DaoSession mDaoSession;

    private DBManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
