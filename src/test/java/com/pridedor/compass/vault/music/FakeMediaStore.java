/*
 * Stands in for the device MediaStore audio table. install() creates an in-memory SQLite database
 * and registers the provider under the "media" authority, so resolver calls on MediaStore.Audio
 * URIs reach it. song() writes a real file and inserts its row. paths() lets tests see which rows
 * the code under test removed or added.
 */
package com.pridedor.compass.vault.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's audio table for the music tests: an in-memory "media" provider (query, insert,
 * delete by id) registered with Robolectric, and songs made as files on external storage.
 */
class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    static FakeMediaStore install() {
        FakeMediaStore store = new FakeMediaStore();
        // Called by hand because nothing in the framework creates this provider; without this call
        // db stays null and every method fails.
        store.onCreate();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, new for each install(), so one test never sees
        // another's songs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
                + " _data TEXT, duration INTEGER, album TEXT, artist TEXT, _size INTEGER, date_modified INTEGER,"
                + " mime_type TEXT)");
        return true;
    }

    /** A song file in Music/folder on external storage, listed in the audio table. */
    File song(String folder, String title) throws IOException {
        // The title is lowercased for the file name. For example, song("Rock", "Alpha") makes
        // Music/Rock/alpha.mp3 holding the 9 bytes "ID3 Alpha", so _size is 9.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + folder + "/" + title.toLowerCase() + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("ID3 " + title).getBytes());
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_display_name", file.getName());
        values.put("_data", file.getPath());
        values.put("duration", 60000);
        values.put("album", "Album");
        values.put("artist", "Artist");
        values.put("_size", file.length());
        // The date_modified and mime_type columns are left null in these rows.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The paths the audio table lists. */
    java.util.List<String> paths() {
        java.util.List<String> paths = new java.util.ArrayList<>();
        // Ordered by _id, so the paths come back in insertion order.
        try (Cursor cursor = db.query("audio", new String[]{"_data"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored; every query reads the single audio table, with no grouping.
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the given URI. A failed insert returns -1, which then becomes
        // the appended id.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is ignored. The row removed is the one whose _id equals the URI's last
        // segment, so a URI ending in 12 deletes row 12 and a URI without an id deletes nothing.
        return db.delete("audio", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
