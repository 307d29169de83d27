/*
 * OrmLiteSqliteOpenHelper opens the file, calling onCreate on first use and onUpgrade when
 * DATABASE_VERSION grows; both go through createTables. Each table has a DAO getter that builds
 * the DAO on the first call and returns the same instance after that. SQL errors from the getters
 * reach callers as SQLException, while a failure to create tables becomes a RuntimeException.
 */
package com.pridedor.compass.vault.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The vault's database, "calculatorAppLock.db" (the file BackupFilesIntentService copies). Get it
 * through OpenHelperManager.getHelper(context, DatabaseHelper.class) or Utility.getDatabaseHelper.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "calculatorAppLock.db";
    /**
     * Raising this number makes the next open run onUpgrade with the old and new numbers.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each field is null until its getter first runs; getDao builds the DAO and the field caches
     * it.
     */
    private Dao<HidePhotos, Integer> hidePhotosDao;
    private Dao<HideMovies, Integer> hideMoviesDao;
    private Dao<HideMusic, Integer> hideMusicDao;
    private Dao<HideOthers, Integer> hideOthersDao;
    private Dao<Trash, Integer> trashDao;
    private Dao<IntruderSelfie, Integer> intruderSelfieDao;
    private Dao<ApplicationListInfo, Integer> applicationListInfoDao;
    private Dao<ApplockUserProfile, Integer> userProfileDao;
    private Dao<AppLockUserProfileApps, Integer> userProfileAppsDao;

    /**
     * Passes a null CursorFactory, so SQLite's default cursors are used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The hidden items' rows are kept; only tables that are new get created.
        createTables(connectionSource);
    }

    /**
     * createTableIfNotExists skips tables that already exist, so a column added to an existing
     * entity is not added to its table here, and nothing is dropped.
     */
    private void createTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, HidePhotos.class);
            TableUtils.createTableIfNotExists(connectionSource, HideMovies.class);
            TableUtils.createTableIfNotExists(connectionSource, HideMusic.class);
            TableUtils.createTableIfNotExists(connectionSource, HideOthers.class);
            TableUtils.createTableIfNotExists(connectionSource, Trash.class);
            TableUtils.createTableIfNotExists(connectionSource, IntruderSelfie.class);
            TableUtils.createTableIfNotExists(connectionSource, ApplicationListInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ApplockUserProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, AppLockUserProfileApps.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLock.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getSimpleName(), "Can't create the tables", e);
            // Rethrown unchecked so opening the database fails outright instead of going on
            // without its tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * The getter names don't all follow the entity names: this one returns the HidePhotos DAO, and
     * getLockApplicationListInfosDao returns the ApplicationListInfo one.
     */
    public Dao<HidePhotos, Integer> getHidePicturesDao() throws SQLException {
        if (hidePhotosDao == null) {
            hidePhotosDao = getDao(HidePhotos.class);
        }
        return hidePhotosDao;
    }

    public Dao<HideMovies, Integer> getHideMoviesDao() throws SQLException {
        if (hideMoviesDao == null) {
            hideMoviesDao = getDao(HideMovies.class);
        }
        return hideMoviesDao;
    }

    public Dao<HideMusic, Integer> getHideMusicDao() throws SQLException {
        if (hideMusicDao == null) {
            hideMusicDao = getDao(HideMusic.class);
        }
        return hideMusicDao;
    }

    public Dao<HideOthers, Integer> getHideOthersDao() throws SQLException {
        if (hideOthersDao == null) {
            hideOthersDao = getDao(HideOthers.class);
        }
        return hideOthersDao;
    }

    public Dao<Trash, Integer> getTrashDao() throws SQLException {
        if (trashDao == null) {
            trashDao = getDao(Trash.class);
        }
        return trashDao;
    }

    /**
     * IntruderSelfieActivity and IntruderSelfieDetailActivity query this DAO ordered by the time
     * column.
     */
    public Dao<IntruderSelfie, Integer> getIntruderSelfieDao() throws SQLException {
        if (intruderSelfieDao == null) {
            intruderSelfieDao = getDao(IntruderSelfie.class);
        }
        return intruderSelfieDao;
    }

    public Dao<ApplicationListInfo, Integer> getLockApplicationListInfosDao() throws SQLException {
        if (applicationListInfoDao == null) {
            applicationListInfoDao = getDao(ApplicationListInfo.class);
        }
        return applicationListInfoDao;
    }

    /**
     * Returns the ApplockUserProfile DAO; a profile's apps are read through getUserProfileAppsDao.
     */
    public Dao<ApplockUserProfile, Integer> getUserProfilesDao() throws SQLException {
        if (userProfileDao == null) {
            userProfileDao = getDao(ApplockUserProfile.class);
        }
        return userProfileDao;
    }

    public Dao<AppLockUserProfileApps, Integer> getUserProfileAppsDao() throws SQLException {
        if (userProfileAppsDao == null) {
            userProfileAppsDao = getDao(AppLockUserProfileApps.class);
        }
        return userProfileAppsDao;
    }
}
