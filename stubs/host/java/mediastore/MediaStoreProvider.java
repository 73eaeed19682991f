// Stand-in for Android's media store (authority "media"), for runs and tests on this machine. The
// host registers it and adds the rows it serves (a file, its MIME type and the time it was taken);
// it answers the app's queries (and Glide's) on the files, images, image thumbnails and video
// collections with the projection, selection and sort order given, opens a row's file, and deletes
// rows, recording each deleted uri.
//
// Registration, from Robolectric:
//     ProviderInfo info = new ProviderInfo();
//     info.authority = MediaStore.AUTHORITY; // "media"
//     MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
//     media.add(new File("a.jpg"), "image/jpeg", System.currentTimeMillis());
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** The uris the app asked to delete, in order. */
    public final List<Uri> deleted = new ArrayList<>();

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, datetaken INTEGER, date_added INTEGER)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        // No thumbnails are kept: a thumbnail query finds no row, and the caller reads the image.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER,"
                + " width INTEGER, height INTEGER)");
        return true;
    }

    /**
     * Adds a row for the file and gives its uri in the files collection.
     */
    public Uri add(File file, String mimeType, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mimeType.startsWith("video/")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken / 1000);
        long id = db.insert("files", null, values);
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    /**
     * The table of a collection uri: .../file, .../images/media, .../images/thumbnails or
     * .../video/media, each with an optional row id.
     */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && segments.get(1).equals("file")) return "files";
        if (segments.size() >= 3 && segments.get(1).equals("images") && segments.get(2).equals("media")) return "images";
        if (segments.size() >= 3 && segments.get(1).equals("images") && segments.get(2).equals("thumbnails")) return "thumbnails";
        if (segments.size() >= 3 && segments.get(1).equals("video") && segments.get(2).equals("media")) return "video";
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    /**
     * Narrows a selection to the uri's row when the uri ends in an id.
     */
    private String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        if (!last.matches("\\d+")) return selection;
        String row = "_id = " + Long.parseLong(last);
        return selection == null || selection.isEmpty() ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The app adds no rows itself. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        deleted.add(uri);
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    /** The app changes no rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
