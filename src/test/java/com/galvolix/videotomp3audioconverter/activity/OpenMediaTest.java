/*
 * Checks the ways ConvertActivity gets a video and reads it: the media picker's round trip, the
 * remote-convert action, the storage permission screen, and the probe that refuses unreadable or
 * silent files. Most tests use TestSupport, which makes real media with the ffmpeg program. It
 * also runs the main looper until the background probe has posted its result, so a test reads the
 * activity only after that wait. The last two tests call the report parser and the file path
 * helpers directly, with no activity.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videotomp3audioconverter.R;

import ffmpeg.RawMediaInfo;
import files.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {
    /**
     * A total duration above zero is taken as the sign that probing finished and the player
     * loaded; waitUntil fails the test after 30 s otherwise.
     */
    private static ConvertActivity waitLoaded(ConvertActivity activity) throws InterruptedException {
        TestSupport.waitUntil(() -> activity.mVideoView.getTotalDuration() > 0);
        return activity;
    }

    @Test
    public void pickedFileComesBackToConvertAndLoads() throws Exception {
        File video = TestSupport.video();
        TestSupport.grantMedia();
        // The picker is told to hand its pick to ConvertActivity; on setup it starts a
        // document-open request for a result, which the next line catches.
        Intent pickIntent = MediaPickActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 0, ConvertActivity.class, null, null);
        MediaPickActivity picker = Robolectric.buildActivity(MediaPickActivity.class, pickIntent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        // Replying OK with the file's URI acts as the user's choice; the picker answers by
        // starting ConvertActivity with ARG_RETURN_DATA set and finishing itself.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("ARG_RETURN_DATA", false));
        assertTrue(picker.isFinishing());

        // The intent the picker sent is replayed to build ConvertActivity; 5000 ms is the length
        // of the 5 s clip from TestSupport.video().
        ConvertActivity activity = waitLoaded(Robolectric.buildActivity(ConvertActivity.class, back).setup().get());
        assertEquals(5000, activity.mVideoView.getTotalDuration());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remoteOpenLoadsTheUriAndFinishesWithoutOne() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        assertEquals(5000, activity.mVideoView.getEndPosition());
        assertFalse(activity.isFinishing());
        // the toolbar shows the file's checksum and extension
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString().matches("[0-9a-f]{32}\\.mp4"));

        // The remote action with no data URI gives the activity nothing to load, so it finishes
        // during setup.
        ConvertActivity empty = Robolectric.buildActivity(ConvertActivity.class, new Intent(TestSupport.REMOTE)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void permissionRefusalClosesAndGrantLoads() throws Exception {
        File video = TestSupport.video();
        // No permission is granted before this first build, so instead of loading, the activity
        // asks through the permission screen with request code 1002.
        Intent open = new Intent(TestSupport.REMOTE).setData(Uri.fromFile(video));
        ConvertActivity refused = Robolectric.buildActivity(ConvertActivity.class, open).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);

        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class, request.intent).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Denying every requested permission makes the screen return RESULT_CANCELED and toast the
        // storage deny message.
        screen.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(refused.getString(R.string.read_file_permission_storage_perm_deny), ShadowToast.getTextOfLatestToast());
        // Robolectric does not carry a result from one built activity to another, so the screen's
        // cancel is handed to the waiting activity by hand; a cancel closes it.
        shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        ConvertActivity granted = Robolectric.buildActivity(ConvertActivity.class, open).setup().get();
        request = shadowOf(granted).getNextStartedActivityForResult();
        // The grant comes before the OK result is delivered, so the permissions are already held
        // when the activity goes on to load.
        TestSupport.grantMedia();
        shadowOf(granted).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(5000, waitLoaded(granted).mVideoView.getTotalDuration());
    }

    @Test
    public void probeReadsTheSoundAndRefusesUnreadableOrSilentFiles() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        // The copy option's label names the source's audio format, here m4a for the AAC sound of
        // the generated clip.
        assertEquals(activity.getString(R.string.fast, "m4a"), ((RadioButton) activity.findViewById(R.id.copy_codec)).getText().toString());
        // codecOptions maps each radio button id to the settings it stands for; the copy option
        // keeps the source's sample rate and channel layout, which match ffmpeg's default sine
        // source.
        Map copy = activity.codecOptions.get(R.id.copy_codec);
        assertEquals("m4a", copy.get("ARG_AUDIO_FORMAT"));
        assertEquals("44100", copy.get("ARG_AUDIO_SAMPLE_RATE"));
        assertEquals("mono", copy.get("ARG_AUDIO_CHANNEL"));
        // Only the bitrate's form is checked, since the test does not fix the encoder's exact
        // rate.
        assertTrue(((String) copy.get("ARG_BITRATE")).matches("\\d+"));

        // A text file with an .mp4 name shows that the name alone does not get past the probe.
        File text = new File(Files.createTempDirectory("text").toFile(), "notes.mp4");
        Files.writeString(text.toPath(), "not a media file");
        assertErrorClosing(TestSupport.open(text), R.string.read_file_failed);
        // This file has a video stream and no audio, so it probes but is refused for lacking
        // sound.
        assertErrorClosing(TestSupport.open(TestSupport.media("silent.mp4", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=160x120:rate=10", "-c:v", "mpeg4")), R.string.no_audio_stream);
    }

    /**
     * The error dialog leaves the activity open until its positive button is pressed; the close
     * that follows is waited for on the main looper rather than checked at once.
     */
    private static void assertErrorClosing(ConvertActivity activity, int message) throws InterruptedException {
        assertEquals(activity.getString(message), ((TextView) activity.alertDialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(activity::isFinishing);
    }

    @Test
    public void reportParsing() {
        // The duration becomes milliseconds: 1 h 2 min 3.45 s is 3600000 + 120000 + 3000 + 450 =
        // 3723450. The display matrix's -90 turn is read back as "90", and the resolution comes
        // from the video stream.
        RawMediaInfo info = RawMediaInfo.parse("a.mp4", "Input #0, mov,mp4, from 'a.mp4':\n"
                + "  Duration: 01:02:03.45, start: 0.000000, bitrate: 300 kb/s\n"
                + "  Stream #0:0[0x1](und): Video: h264 (High) (avc1 / 0x31637661), yuv420p(tv), 1920x1080 [SAR 1:1 DAR 16:9], 100 kb/s, 25 fps (default)\n"
                + "    Side data:\n      displaymatrix: rotation of -90.00 degrees\n"
                + "  Stream #0:1[0x2](und): Audio: mp3 (mp3float), 48000 Hz, stereo, fltp, 192 kb/s (default)\n"
                + "  Stream #0:2[0x3](und): Audio: aac (LC), 22050 Hz, mono, fltp, 64 kb/s\n");
        assertTrue(info.isValid() && info.hasAudioStream());
        assertEquals(3723450, info.duration);
        assertEquals("300 kb/s", info.bitrate);
        assertEquals("1920x1080", info.resolution);
        assertEquals("90", info.rotation);
        // the first audio stream only
        assertEquals("mp3 (mp3float)", info.audioCodec);
        assertEquals("192 kb/s", info.audioBitrate);
        assertEquals("48000 Hz", info.sampleRate);
        assertEquals("stereo", info.audioChannels);

        // A header whose duration is N/A still counts as valid, with duration 0, no rotation and
        // no audio; the error line ffmpeg prints for unreadable input does not.
        RawMediaInfo unknown = RawMediaInfo.parse("b", "Input #0, wav, from 'b':\n  Duration: N/A, bitrate: N/A\n");
        assertTrue(unknown.isValid());
        assertFalse(unknown.hasAudioStream());
        assertEquals(0, unknown.duration);
        assertNull(unknown.rotation);
        assertFalse(RawMediaInfo.parse("c", "c: Invalid data found when processing input\n").isValid());
    }

    @Test
    public void filePathsAndExtensions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file URI gives its decoded path, so %20 becomes a space.
        assertEquals("/sdcard/a b.mp4", FileUtils.getPath(context, Uri.parse("file:///sdcard/a%20b.mp4")));
        Uri content = Uri.parse("content://media.provider/document/clip.mp4");
        // A content URI is read through the resolver and copied into the cache directory under its
        // last path segment; a URI with no registered stream gives null.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("data".getBytes()));
        String copy = FileUtils.getPath(context, content);
        assertEquals(new File(context.getCacheDir(), "clip.mp4").getPath(), copy);
        assertEquals("data", Files.readString(new File(copy).toPath()));
        assertNull(FileUtils.getPath(context, Uri.parse("content://media.provider/missing")));

        // The extension is taken from the file name's last dot, with the dot kept. The dot in the
        // folder b.c is therefore ignored, and a name without a dot gives an empty string.
        assertEquals(".mp4", FileUtils.extensionOf("/a/b.c/clip.mp4"));
        assertEquals("", FileUtils.extensionOf("/a/b.c/clip"));
    }
}
