/*
 * Maps an output extension to a default option map, turns an option map into ffmpeg audio
 * arguments, and round-trips option maps through a uri string so screens can pass them to each
 * other. getDefaultOptions builds the map and toArguments reads it when a command is assembled.
 * formatOptions and parseOptions are inverses, used for an activity result's data.
 */
package com.galvolix.audiovideoconfig;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio output options: a map from the ARG_ keys below to text, as the settings screen shows them.
 */
public final class AVConfigUtils {
    public static final String ARG_AUDIO_FORMAT = "ARG_AUDIO_FORMAT";
    public static final String ARG_AUDIO_CODEC = "ARG_AUDIO_CODEC";
    public static final String ARG_BITRATE_MODE = "ARG_BITRATE_MODE";
    /** In kb/s; "" for lossless outputs. */
    public static final String ARG_BITRATE = "ARG_BITRATE";
    /** In Hz. */
    public static final String ARG_AUDIO_SAMPLE_RATE = "ARG_AUDIO_SAMPLE_RATE";
    /** "mono", "stereo" or a number of channels. */
    public static final String ARG_AUDIO_CHANNEL = "ARG_AUDIO_CHANNEL";

    private AVConfigUtils() {}

    /**
     * The default options of an output extension, or null for an extension with none. The second
     * argument is not read.
     */
    public static Map getDefaultOptions(String extension, Map unused) {
        // A null extension throws NullPointerException at this switch. An unknown extension gives
        // null, which toArguments cannot take.
        switch (extension) {
            case "mp3": return options(extension, "libmp3lame", "128", "44100", "stereo");
            case "m4a": return options(extension, "aac", "128", "44100", "stereo");
            case "ogg": return options(extension, "libvorbis", "128", "44100", "stereo");
            // Lossless outputs get an empty bitrate, which toArguments turns into no -b:a pair at
            // all.
            case "flac": return options(extension, "flac", "", "44100", "stereo");
            case "wav": return options(extension, "pcm_s16le", "", "44100", "stereo");
            case "amr": return options(extension, "libopencore_amrnb", "12.2", "8000", "mono");
            case "3gp": return options(extension, "aac", "64", "22050", "mono");
            default: return null;
        }
    }

    private static Map options(String format, String codec, String bitrate, String sampleRate, String channels) {
        Map<String, String> options = new HashMap<>();
        options.put(ARG_AUDIO_FORMAT, format);
        options.put(ARG_AUDIO_CODEC, codec);
        options.put(ARG_BITRATE_MODE, "cbr");
        options.put(ARG_BITRATE, bitrate);
        options.put(ARG_AUDIO_SAMPLE_RATE, sampleRate);
        options.put(ARG_AUDIO_CHANNEL, channels);
        return options;
    }

    /**
     * The ffmpeg arguments for the options: encoder, bitrate, sample rate and channels, each left
     * out where its option is empty.
     */
    public static List<String> toArguments(Map options) {
        List<String> arguments = new ArrayList<>();
        add(arguments, "-acodec", (String) options.get(ARG_AUDIO_CODEC), "");
        add(arguments, "-b:a", (String) options.get(ARG_BITRATE), "k");
        add(arguments, "-ar", (String) options.get(ARG_AUDIO_SAMPLE_RATE), "");
        String channels = (String) options.get(ARG_AUDIO_CHANNEL);
        // Channel names become ffmpeg channel counts: "Mono" gives -ac 1 and "stereo" gives -ac 2,
        // while other text such as "6" passes through unchanged.
        add(arguments, "-ac", "mono".equalsIgnoreCase(channels) ? "1" : "stereo".equalsIgnoreCase(channels) ? "2" : channels, "");
        return arguments;
    }

    private static void add(List<String> arguments, String name, String value, String unit) {
        // Null and empty both skip the whole pair, so a missing key never adds a lone option name.
        if (TextUtils.isEmpty(value)) return;
        arguments.add(name);
        // Example: name "-b:a", value " 128 " and unit "k" add "-b:a" and then "128k".
        arguments.add(value.trim() + unit);
    }

    /**
     * The options as text that parseOptions reads back.
     */
    public static String formatOptions(Map options) {
        Uri.Builder builder = new Uri.Builder().scheme("avconfig").authority("options");
        for (Object key : options.keySet()) builder.appendQueryParameter((String) key, (String) options.get(key));
        return builder.build().toString();
    }

    /**
     * The options in text made by formatOptions; empty for text that holds none.
     */
    public static Map parseOptions(String text) {
        Map<String, String> options = new HashMap<>();
        if (TextUtils.isEmpty(text)) return options;
        Uri uri = Uri.parse(text);
        // Opaque text such as "mailto:x" has no query, and getQueryParameterNames throws on it, so
        // such text yields an empty map.
        if (!uri.isHierarchical()) return options;
        // getQueryParameter decodes the value and returns the first one when a key repeats.
        for (String key : uri.getQueryParameterNames()) options.put(key, uri.getQueryParameter(key));
        return options;
    }
}
