/*
 * Turns a uri into a readable file path and copies streams. getPath tries the file scheme first,
 * then the provider's _data column, and last copies the content into the cache folder with copy.
 * extensionOf splits the suffix off a path such as one that getPath returns.
 */
package files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {}

    /**
     * The file path behind a file: uri, or behind a content: uri through its _data column where
     * the provider has one, else a copy of its content in the cache folder; null when it can't be
     * read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
            // A null cursor, a cursor with no rows or a null first value all fall through to the
            // copy, just as a thrown exception does.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            // no _data column: copy the content below
        }
        // File.getName keeps only what follows the last slash in the segment, so the copy always
        // lands directly in the cache folder. With no segment, the copy is named media.
        String name = uri.getLastPathSegment() == null ? "media" : new File(uri.getLastPathSegment()).getName();
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes all that the input gives to the output.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop. Neither stream is closed
        // here; closing them is left to the caller.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /**
     * The extension of the file name with its dot (".mp4"), "" when it has none.
     */
    public static String extensionOf(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
