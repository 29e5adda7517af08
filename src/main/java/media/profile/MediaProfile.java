/*
 * Holds the descriptive fields of one media file, such as codecs, bitrates, resolution, rotation,
 * duration, size and checksum, and passes them between components as a Parcelable. fromRawInfo
 * builds a profile from a RawMediaInfo. Most string setters turn null, or the text "null" in any
 * case, into an empty string. setResolution recomputes the cached orientation each time it is
 * called. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together.
 */
package media.profile;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import helpers.MediaUtils;
import ffmpeg.RawMediaInfo;

import java.io.File;
import java.util.Locale;

import files.FileUtils;

public class MediaProfile implements Parcelable {

    public enum Orientation {
        LANDSCAPE, PORTRAIT, SQUARE
    }
    private String sampleRate, audioChannels, label, videoCodec, resolution, bitrate, audioCodec, audioBitrate, mediaId, encoder, extension, checksum;
    private boolean hasAudio, hasVideo;
    private long duration,fileSize;
    private int rotation, trackCount;
    private String path;
    /**
     * Cached result of computeOrientation, updated only by setResolution. It is not written to the
     * parcel, so a restored profile has null here until setResolution is called.
     */
    private MediaProfile.Orientation orientation;

    /**
     * Each read must match the write at the same position in writeToParcel. Booleans travel as a
     * byte, and any nonzero byte reads as true.
     */
    protected MediaProfile(Parcel in) {
        mediaId = in.readString();
        audioCodec = in.readString();
        extension = in.readString();
        videoCodec = in.readString();
        resolution = in.readString();
        bitrate = in.readString();
        audioBitrate = in.readString();
        audioChannels = in.readString();
        label = in.readString();
        rotation = in.readInt();
        hasAudio = in.readByte() != 0;
        checksum = in.readString();
        duration = in.readLong();
        fileSize = in.readLong();
        trackCount = in.readInt();
        path = in.readString();
        encoder = in.readString();
        hasVideo = in.readByte() != 0;
        sampleRate = in.readString();
    }

    public static final Creator<MediaProfile> CREATOR = new Creator<MediaProfile>() {
        @Override
        public MediaProfile createFromParcel(Parcel in) {
            return new MediaProfile(in);
        }

        @Override
        public MediaProfile[] newArray(int size) {
            return new MediaProfile[size];
        }
    };

    public String getSampleRate() {
        return sampleRate;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAudioChannels() {
        return audioChannels;
    }

    /**
     * After normalising, rotations of 0 or 180 return the text unchanged. Any other angle writes
     * the parsed y before x; for example, a parsed x of 1920 and y of 1080 gives "1080x1920". Text
     * that cannot be parsed is returned as given.
     */
    protected static String applyRotation(String resolution, int rotation){
        // Maps any angle into 0..359, for example -90 becomes (-90 % 360) + 360 = 270 and 450
        // becomes 90.
        rotation = rotation >= 0 ? rotation % 360 : (rotation % 360) + 360;

        if(rotation == 0 || rotation == 180) return resolution;
        else {
            Point point = com.galvolix.audiovideoconfig.ResolutionUtils.parseResolution(resolution);
            if (point == null) return resolution;
            else return String.format(Locale.US, "%dx%d", point.y, point.x);
        }
    }

    /**
     * This also rewrites the resolution field, lowercasing it and keeping only the text before the
     * first space, so "1280X720 (HD)" becomes "1280x720".
     */
    private Orientation computeOrientation(){
        if(resolution == null) resolution = "";

        resolution = resolution.toLowerCase().split(" ")[0];

        // If the text does not split into exactly two parts on "x", both values stay -1. Because
        // they are equal, the final comparison then yields SQUARE, for example for an empty
        // resolution.
        int width = -1, height = -1;

        if(resolution != null){
            String[] split = resolution.split("x");
            if(split.length == 2){
                try {
                    width = Integer.parseInt(split[0]);
                    height = Integer.parseInt(split[1]);
                } catch (NumberFormatException e){
                    // A non-numeric part, such as "abcx720", falls back to LANDSCAPE.
                    return Orientation.LANDSCAPE;
                }

                if(width <= 0 || height <= 0)
                    return Orientation.LANDSCAPE;
            }
        }

        // For example, 720x1280 gives PORTRAIT, 1080x1080 gives SQUARE, and 1280x720 gives
        // LANDSCAPE.
        return width < height ? Orientation.PORTRAIT
                : width == height ? Orientation.SQUARE
                : Orientation.LANDSCAPE;
    }

    /**
     * Given the raw media info, fill in the details of this media profile. Set defaults where there
     * is no avaible value.
     *
     * @param mediaInfo MediaInfo object to set from, obtained previously
     * @param context   Context
     * @return the filled media profile, or null if mediaInfo is null
     */
    public static MediaProfile fromRawInfo(Context context, RawMediaInfo mediaInfo) {
        // A null input returns null before any file access or checksum work.
        if (mediaInfo == null) return null;

        MediaProfile mediaProfile = new MediaProfile();

        mediaProfile.setPath(mediaInfo.path);

        //checksum
        mediaProfile.setChecksum(MediaUtils.computeChecksum(context, mediaInfo.path));
        mediaProfile.setDuration(mediaInfo.duration);
        mediaProfile.setAudioBitrate(mediaInfo.audioBitrate);
        mediaProfile.setAudioCodec(mediaInfo.audioCodec);
        mediaProfile.setVideoCodec(mediaInfo.videoCodec);

        mediaProfile.setBitrate(mediaInfo.bitrate);
        mediaProfile.setLabel(mediaInfo.label);
        mediaProfile.setSampleRate(mediaInfo.sampleRate);
        mediaProfile.setAudioChannels(mediaInfo.audioChannels);
        mediaProfile.setMediaId(mediaInfo.mediaId);
        String ext = FileUtils.extensionOf(mediaInfo.path);
        // Drops the first character of any extension longer than one character, so ".mp4" becomes
        // "mp4". Empty or one-character results pass through unchanged, and setExtension turns
        // null into "".
        mediaProfile.setExtension(TextUtils.isEmpty(ext) || ext.length() <= 1 ? ext : ext.substring(1));
        mediaProfile.setRotation(mediaInfo.rotation);
        // Must follow setRotation, because applyRotation reads the rotation that setRotation has
        // already normalised.
        mediaProfile.setResolution(applyRotation(mediaInfo.resolution, mediaProfile.getRotation()));
        // java.io.File.length returns 0 for a path that does not exist, so a missing file gives
        // size 0 rather than an exception.
        mediaProfile.setFileSize(new File(mediaInfo.path).length());

        mediaProfile.setHasAudio(mediaInfo.hasAudioStream());
        return mediaProfile;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate == null || sampleRate.equalsIgnoreCase("null") ? "" : sampleRate;
    }

    public void setExtension(String extension) {
        this.extension = extension == null || extension.equalsIgnoreCase("null") ? "" : extension;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getRotation() {
        return rotation;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution == null || resolution.equalsIgnoreCase("null") ? "" : resolution;
        // computeOrientation runs after the null and "null" mapping, so it always receives a
        // non-null string.
        orientation = computeOrientation();
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setFileSize(long size) {
        this.fileSize = size;
    }

    public void setLabel(String label) {
        this.label = label == null || label.equalsIgnoreCase("null") ? "" : label;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec == null || videoCodec.equalsIgnoreCase("null") ? "" : videoCodec;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId == null || mediaId.equalsIgnoreCase("null") ? "" : mediaId;
    }

    /**
     * Takes text, which is parsed and normalised into 0..359, so "-90" becomes 270. Null or
     * non-numeric input, which Integer.parseInt rejects with NumberFormatException, leaves the
     * rotation at 0.
     */
    public void setRotation(String rotation) {
        try {
            this.rotation = Integer.parseInt(rotation);
            //normalize rotation
            this.rotation = this.rotation >= 0 ? this.rotation % 360 : (this.rotation % 360) + 360;
        } catch (NumberFormatException e) {
            this.rotation = 0;
        }
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec == null || audioCodec.equalsIgnoreCase("null") ? "" : audioCodec;
    }

    public String getPath() {
        return path;
    }

    public void setAudioChannels(String audioChannels) {
        this.audioChannels = audioChannels == null || audioChannels.equalsIgnoreCase("null") ? "" : audioChannels;
    }

    public String getAudioBitrate() {
        return audioBitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate == null || bitrate.equalsIgnoreCase("null") ? "" : bitrate;
    }

    public void setAudioBitrate(String audioBitrate) {
        this.audioBitrate = audioBitrate == null || audioBitrate.equalsIgnoreCase("null") ? "" : audioBitrate;
    }

    public void setChecksum(String checksum) {
        // Unlike the other string setters, this stores the value exactly as given, including null.
        this.checksum = checksum;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(audioCodec);
        dest.writeString(extension);
        dest.writeString(videoCodec);
        dest.writeString(resolution);
        dest.writeString(bitrate);
        dest.writeString(audioBitrate);
        dest.writeString(audioChannels);
        dest.writeString(label);
        dest.writeInt(rotation);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeString(checksum);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        dest.writeInt(trackCount);
        dest.writeString(path);
        dest.writeString(encoder);
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeString(sampleRate);
    }

    /**
     * Leaves every string field null until its setter runs. fromRawInfo starts from this state and
     * fills each field in turn.
     */
    public MediaProfile() {
    }
}
