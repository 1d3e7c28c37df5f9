package zone.yes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's photos for the local pickers: small PNG files the test writes to external storage,
 * listed by a MediaStore provider ("media") in the order written (oldest first, as the pickers
 * ask).
 */
public class YSLocalPhotos extends ContentProvider {

    private static final List<File> sPhotos = new ArrayList<>();

    /** Registers the provider with no photos; call before a picker opens. */
    public static void install() {
        sPhotos.clear();
        Robolectric.setupContentProvider(YSLocalPhotos.class, MediaStore.AUTHORITY);
    }

    /** Writes a solid 64x48 PNG at folder/name under external storage and lists it. */
    public static File add(String folder, String name, int rgb) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + File.separator + name);
        write(file, rgb);
        sPhotos.add(file);
        return file;
    }

    /** Writes a solid 64x48 PNG to the file (a camera's or editor's output). */
    public static void write(File file, int rgb) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
        for (int i = 0; i < sPhotos.size(); i++) {
            File f = sPhotos.get(i);
            cursor.addRow(new Object[]{i + 1, f.getPath(), "image/png", f.lastModified() / 1000});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
