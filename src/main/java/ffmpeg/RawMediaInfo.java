/*
 * parse walks the report line by line, and each trimmed line fills fields through the first rule
 * it matches, in a fixed order. The input header sets valid, and the Duration line sets the
 * duration and the overall bitrate. The first audio stream line and the first video stream line
 * fill their details, and a rotate tag or a display matrix sets the rotation. toMillis is shared
 * with the conversion screen's progress reading.
 */
package ffmpeg;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What ffmpeg's report ("ffmpeg -hide_banner -i PATH") tells of one file. The audio fields hold
 * the parts of the first audio stream's line: its codec, its bitrate ("128 kb/s"), its sample rate
 * ("44100 Hz") and its channels ("stereo"). Fields the report doesn't give stay null.
 */
public class RawMediaInfo {
    /**
     * Example: "Duration: 00:02:05.50, start: 0.000000, bitrate: 320 kb/s" gives 125500 ms and
     * "320 kb/s"; without the bitrate part, group 4 is null.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)(?:.*bitrate: (\\d+ kb/s))?");
    /**
     * Anchored, so only a part that begins with a size matches, e.g. "1280x720 [SAR 1:1 DAR 16:9]"
     * gives "1280x720".
     */
    private static final Pattern RESOLUTION = Pattern.compile("^(\\d+x\\d+)");
    private static final Pattern ROTATE_TAG = Pattern.compile("^\\s*rotate\\s*:\\s*(-?\\d+)");
    private static final Pattern DISPLAY_MATRIX = Pattern.compile("rotation of (-?[\\d.]+) degrees");

    public String path, audioBitrate, audioCodec, videoCodec, bitrate, label, sampleRate, audioChannels, mediaId, rotation, resolution;
    /** In ms; 0 when the report gives none. */
    public long duration;
    private boolean valid, audio;

    public RawMediaInfo(String path) {
        this.path = path;
    }

    public static RawMediaInfo parse(String path, String report) {
        RawMediaInfo info = new RawMediaInfo(path);
        for (String line : report.split("\n")) {
            line = line.trim();
            Matcher m;
            if (line.startsWith("Input #")) {
                info.valid = true;
            } else if ((m = DURATION.matcher(line)).find()) {
                info.duration = toMillis(m);
                info.bitrate = m.group(4);
            } else if (line.startsWith("Stream #") && line.contains(": Audio: ") && !info.audio) {
                info.audio = true;
                // Adding 9, the marker's length, skips ": Audio: ". Example: "aac, 44100 Hz,
                // stereo, fltp, 128 kb/s" gives codec "aac" and the rest as parts.
                String[] parts = line.substring(line.indexOf(": Audio: ") + 9).split(", ");
                info.audioCodec = parts[0];
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i].replace("(default)", "").trim();
                    if (part.endsWith(" Hz")) {
                        info.sampleRate = part;
                        // Channels are taken from the part right after the sample rate, e.g.
                        // "stereo" after "44100 Hz".
                        if (i + 1 < parts.length) info.audioChannels = parts[i + 1].trim();
                    } else if (part.endsWith(" kb/s")) {
                        info.audioBitrate = part;
                    }
                }
            } else if (line.startsWith("Stream #") && line.contains(": Video: ") && info.videoCodec == null) {
                String[] parts = line.substring(line.indexOf(": Video: ") + 9).split(", ");
                info.videoCodec = parts[0];
                for (String part : parts) {
                    // Every part is tried, so the last part that begins with a size wins.
                    if ((m = RESOLUTION.matcher(part.trim())).find()) info.resolution = m.group(1);
                }
            } else if ((m = ROTATE_TAG.matcher(line)).find()) {
                info.rotation = m.group(1);
            } else if ((m = DISPLAY_MATRIX.matcher(line)).find()) {
                // the display matrix turns counter-clockwise: -90 is the rotate tag's 90
                info.rotation = String.format(Locale.US, "%d", -Math.round(Double.parseDouble(m.group(1))));
            }
        }
        return info;
    }

    /**
     * The ms of an ffmpeg clock "H:M:S.ss" whose hours, minutes and seconds are the matcher's
     * groups 1 to 3.
     */
    public static long toMillis(Matcher clock) {
        // Example: 01:02:03.5 gives (3600 + 120 + 3.5) * 1000 = 3723500 ms.
        return Math.round((Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                + Double.parseDouble(clock.group(3))) * 1000);
    }

    public boolean isValid() {
        return valid;
    }

    public boolean hasAudioStream() {
        return audio;
    }
}
