/*
 * Two media helpers. One computes an MD5 of a file's bytes, read in 8 KB chunks. The other formats
 * a time, adding a truncated fraction of a second to what SimpleDateFormat prints.
 */
package helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MediaUtils {
    private MediaUtils() {}

    /**
     * The hex MD5 of the file's content, or "" when the file can't be read.
     */
    public static String computeChecksum(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format(Locale.US, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats a time in ms with a SimpleDateFormat pattern in which a run of S gives that many
     * digits of the fraction of a second, cut rather than rounded: ("HH:mm:ss.SS", 83456) gives
     * "00:01:23.45".
     */
    public static String formatTime(String pattern, long ms) {
        int start = pattern.indexOf('S');
        if (start >= 0) {
            int end = start;
            while (end < pattern.length() && pattern.charAt(end) == 'S') end++;
            // The ms part is padded to three digits before it is cut, so leading zeros survive:
            // 83045 gives "045", which SS cuts to "04".
            String fraction = String.format(Locale.US, "%03d", ms % 1000);
            while (fraction.length() < end - start) fraction += "0";
            // Only the first run of S is replaced. The digits go in quotes so that
            // SimpleDateFormat prints them as they are instead of reading them as pattern letters.
            pattern = pattern.substring(0, start) + "'" + fraction.substring(0, end - start) + "'" + pattern.substring(end);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC keeps any local offset out, so ms counts as a duration from zero: 83456 formats its
        // whole seconds as 00:01:23.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
