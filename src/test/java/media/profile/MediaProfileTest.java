package media.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import ffmpeg.RawMediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaProfileTest {
    private static byte[] marshall(MediaProfile profile) {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void profileFromTheProbeOfARotatedVideo() throws Exception {
        File dir = Files.createTempDirectory("rot").toFile();
        File plain = new File(dir, "plain.mp4"), rotated = new File(dir, "rotated.mp4");
        run("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=1",
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", plain.getPath());
        run("-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", rotated.getPath());
        RawMediaInfo info = RawMediaInfo.parse(rotated.getPath(), report(rotated));

        MediaProfile profile = MediaProfile.fromRawInfo(RuntimeEnvironment.getApplication(), info);
        // Debian's ffmpeg 5.1 writes this tag as a display matrix of +90, a turn of 270
        assertEquals(270, profile.getRotation());
        assertEquals("mp4", profile.getExtension());
        assertEquals(32, profile.getChecksum().length());
        assertEquals(1000, profile.getDuration());

        MediaProfile copy = MediaProfile.CREATOR.createFromParcel(parcelOf(profile));
        assertArrayEquals(marshall(profile), marshall(copy));
        Parcel parcel = parcelOf(copy);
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
        for (String[] c : new String[][] {{"450", "90"}, {"-90", "270"}, {"360", "0"}, {"abc", "0"}, {null, "0"}}) {
            profile.setRotation(c[0]);
            assertEquals(Arrays.toString(c), Integer.parseInt(c[1]), profile.getRotation());
        }
        assertEquals("1080x1920", MediaProfile.applyRotation("1920x1080", 90));
        assertEquals("1080x1920", MediaProfile.applyRotation("1920x1080", -90));
        assertEquals("1920x1080", MediaProfile.applyRotation("1920x1080", 180));
        assertEquals("unknown", MediaProfile.applyRotation("unknown", 90));
        assertNull(MediaProfile.fromRawInfo(RuntimeEnvironment.getApplication(), null));
        profile.setTitle("NULL");
        assertEquals("", profile.getTitle());
    }

    private static void run(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 4];
        System.arraycopy(new String[] {"ffmpeg", "-v", "error", "-y"}, 0, command, 0, 4);
        System.arraycopy(arguments, 0, command, 4, arguments.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static String report(File file) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", file.getPath()).redirectErrorStream(true).start();
        String text = new String(process.getInputStream().readAllBytes(), "UTF-8");
        process.waitFor();
        return text;
    }
}
