/*
 * Checks a MediaProfile built from an ffmpeg probe of a real rotated file, its parcel round trip,
 * and the rules for rotation, resolution and codec values. TestSupport.media makes the rotated
 * file from a plain one. MediaProbe.report probes it, RawMediaInfo parses the report, and
 * fromRawInfo turns that into a profile.
 */
package media.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.galvolix.videotomp3audioconverter.activity.TestSupport;

import ffmpeg.RawMediaInfo;
import probe.MediaProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaProfileTest {
    /**
     * Writes the profile into a fresh parcel and returns the bytes, so two profiles can be
     * compared field for field.
     */
    private static byte[] marshall(MediaProfile profile) {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void profileFromTheProbeOfARotatedVideo() throws Exception {
        File plain = TestSupport.media("plain.mp4", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
        // Copies the streams unchanged and only adds rotate metadata to the first video stream.
        File rotated = TestSupport.media("rotated.mp4", "-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90");
        RawMediaInfo info = RawMediaInfo.parse(rotated.getPath(), MediaProbe.report("ffmpeg", rotated.getPath()));

        MediaProfile profile = MediaProfile.fromRawInfo(RuntimeEnvironment.getApplication(), info);
        // Debian's ffmpeg 5.1 writes this tag as a display matrix of +90, a turn of 270
        assertEquals(270, profile.getRotation());
        assertEquals("mp4", profile.getExtension());
        assertEquals(32, profile.getChecksum().length());
        // The 1 s clip gives 1000 ms.
        assertEquals(1000, profile.getDuration());

        // A profile read back from its own parcel must write the same bytes.
        MediaProfile copy = MediaProfile.CREATOR.createFromParcel(parcelOf(profile));
        assertArrayEquals(marshall(profile), marshall(copy));
        Parcel parcel = parcelOf(copy);
        // The fifth string written is the resolution, turned for the 270 rotation, so 160x120
        // becomes 120x160.
        for (int i = 0; i < 4; i++) parcel.readString();
        assertEquals("120x160", parcel.readString());
    }

    private static Parcel parcelOf(MediaProfile profile) {
        byte[] bytes = marshall(profile);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void rotationAndResolutionRules() {
        MediaProfile profile = new MediaProfile();
        // Rotation is brought into 0 to 359: 450 gives 90, -90 gives 270 and 360 gives 0, while
        // text that is not a number, or null, gives 0.
        for (String[] c : new String[][] {{"450", "90"}, {"-90", "270"}, {"360", "0"}, {"abc", "0"}, {null, "0"}}) {
            profile.setRotation(c[0]);
            assertEquals(Arrays.toString(c), Integer.parseInt(c[1]), profile.getRotation());
        }
        // A quarter turn either way swaps width and height, a half turn keeps them, and a value
        // not in width-x-height form comes back unchanged.
        assertEquals("1080x1920", MediaProfile.applyRotation("1920x1080", 90));
        assertEquals("1080x1920", MediaProfile.applyRotation("1920x1080", -90));
        assertEquals("1920x1080", MediaProfile.applyRotation("1920x1080", 180));
        assertEquals("unknown", MediaProfile.applyRotation("unknown", 90));
        assertNull(MediaProfile.fromRawInfo(RuntimeEnvironment.getApplication(), null));
        // The codec text NULL is stored as an empty string.
        profile.setAudioCodec("NULL");
        assertEquals("", profile.getAudioCodec());
    }
}
