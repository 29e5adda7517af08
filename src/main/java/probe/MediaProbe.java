/*
 * Runs the external ffmpeg program on media paths and hands its text reports to RawMediaInfo. read
 * takes the program name from AppGlobals' convert config, so AppGlobals.init must have run first.
 * read works on a new thread and posts its outcome to the main looper, while report does the
 * blocking work for one path.
 */
package probe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ffmpeg.RawMediaInfo;
import files.FileUtils;
import helpers.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads media files with the ffmpeg program, off the UI thread.
 */
public final class MediaProbe {
    public interface Callback {
        void onResult(RawMediaInfo... infos);

        void onFailed();
    }

    private MediaProbe() {}

    /**
     * Runs "ffmpeg -hide_banner -i PATH" on each path and calls back on the UI thread with one
     * info a path, or onFailed when ffmpeg can't be run at all.
     */
    public static void read(Context context, final Callback callback, final String... paths) {
        final String ffmpeg = AppGlobals.getConvertConfig().getString(AppGlobals.ARG_FFMPEG);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RawMediaInfo[] infos = new RawMediaInfo[paths.length];
                try {
                    for (int i = 0; i < paths.length; i++) {
                        // A null path yields an empty info without starting ffmpeg, so the result
                        // array always lines up index by index with paths.
                        infos[i] = paths[i] == null ? new RawMediaInfo(null) : RawMediaInfo.parse(paths[i], report(ffmpeg, paths[i]));
                    }
                } catch (IOException | InterruptedException e) {
                    // One failing path abandons the whole batch: onFailed is posted and no partial
                    // results are delivered.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(infos);
                    }
                });
            }
        }, "MediaProbe").start();
    }

    /**
     * ffmpeg's report on the file ("ffmpeg -hide_banner -i PATH"), which it writes as it reads it.
     */
    public static String report(String ffmpeg, String path) throws IOException, InterruptedException {
        // ffmpeg prints its input report on stderr, so merging stderr into stdout lets one stream
        // carry the whole text.
        Process process = new ProcessBuilder(ffmpeg, "-hide_banner", "-i", path).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            FileUtils.copy(in, out);
        }
        // The output is fully drained before waitFor, so the process can't stall on a full pipe.
        // The exit code is never read, so the text is returned however ffmpeg ends.
        process.waitFor();
        return out.toString("UTF-8");
    }
}
