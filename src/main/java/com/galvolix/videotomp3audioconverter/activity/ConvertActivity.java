/*
 * Opens one media file, lets the user preview and trim it and pick an audio output format, then
 * queues an ffmpeg job that extracts the audio. Control runs from onCreate to openMediaUri, which
 * checks storage permission and probes the file, then to loadMedia. loadMedia fills codecOptions
 * and the codec buttons from mediaFile and starts playback. The convert button opens the save
 * dialog, builds a command from the trim range and the selected codec's options, and hands it to
 * MultiConvertActivity. selectedCodecId, codecOptions and mediaFile are shared by all listeners,
 * and several of them return early until a successful probe has set mediaFile.
 */
package com.galvolix.videotomp3audioconverter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.audiovideoconfig.AVConfigActivity;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.envideoview.EnVideoView;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videotomp3audioconverter.R;
import com.galvolix.videotrimmer.VidTrimmer;

import base.BaseActivity;

import ffmpeg.ConvertCommand;
import ffmpeg.RawMediaInfo;
import files.FileUtils;
import helpers.MediaUtils;
import helpers.SingleClickListener;
import media.profile.MediaProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import probe.MediaProbe;

public class ConvertActivity extends BaseActivity {
    @BindView(R.id.layout_surface_view)
    EnVideoView mVideoView;
    @BindView(R.id.main_codecs)
    RadioGroup mMainCodecGroup;
    @BindView(R.id.first_group_codecs)
    RadioGroup mFirstCodecGroup;
    @BindView(R.id.second_group_codecs)
    RadioGroup mSecondCodecGroup;
    @BindView(R.id.btn_convert)
    LinearLayout mConvert;
    @BindView(R.id.change_settings_btn)
    Button mChangeOutSettings;

    /**
     * Option maps keyed by radio button id. buildCodecOptions fills them once the media is read,
     * the settings screen result (request 1000) edits the selected one, and buildConvertCommand
     * reads it.
     */
    SparseArray<Map> codecOptions = new SparseArray<>();
    /**
     * Output extension per radio button id, used for the save dialog and for default options. The
     * map is static, so the copy entry that updateFromMedia rewrites stays in place for later
     * instances in the same process.
     */
    private static Map<Integer, String> codecExtensions = new HashMap<Integer, String>() {{
        put(R.id.copy_codec, "m4a");
        put(R.id.mp3_codec, "mp3");
        put(R.id.m4a_codec, "m4a");
        put(R.id.ogg_codec, "ogg");
        put(R.id.flac_codec, "flac");
        put(R.id.wav_codec, "wav");
        put(R.id.amr_codec, "amr");
        put(R.id.threeGP_codec, "3gp");
    }};

    /**
     * Set while a listener clears the other groups, so that the callbacks those clears fire cannot
     * change selectedCodecId.
     */
    private boolean updatingCodecGroups;
    private int selectedCodecId;
    private MediaProfile mediaFile;
    /**
     * Playback position that onResume seeks to. onPause, a trim result and preparation keep it at
     * 200 ms or more when the media is longer than 200 ms.
     */
    private int startPositionMs = 0;
    private ProgressDialog progressDialog;
    /**
     * True until the first onPrepared, so the trimmer opens by itself only once.
     */
    private boolean firstLoad = true;
    /**
     * Error dialog currently on screen. ErrorDialogTask replaces and shows it, and onStop and
     * onDestroy dismiss it.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        ButterKnife.bind(this);
        setupToolbar(-1);

        setupListeners();

        Intent i = getIntent();
        // Media is opened only for the remote-convert action with a data Uri, or when the intent
        // carries ARG_RETURN_DATA as true. Otherwise the picker is started, or nothing is opened
        // for a remote action without data, and this activity finishes.
        boolean willFinish = true;
        if ("com.galvolix.videotomp3audioconverter.ACTION_REMOTE_CONVERT".equals(i.getAction())) {
            if (i.getData() != null) {
                willFinish = false;
                openMediaUri(i.getData());
            }
        } else {
            if (i.getBooleanExtra("ARG_RETURN_DATA", false)) {
                willFinish = false;
                openMediaUri(i.getData());
            } else {
                pickMedia();
            }
        }
        if (willFinish) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.seekTo(startPositionMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        startPositionMs = mVideoView.getCurrentPosition();
        // For example, pausing at 50 ms of a 10 s clip stores 200, while a clip of 200 ms or less
        // keeps its real position, even 0.
        if (startPositionMs < 200 && mVideoView.getTotalDuration() > 200) startPositionMs = 200;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseVideo();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void pauseVideo() {
        mVideoView.pauseVideo();
    }

    private void pickMedia() {
        startActivity(MediaPickActivity.createIntent(this, 0, 0, ConvertActivity.class, null, helpers.AppGlobals.getSharedConfig()));
    }

    private void setupListeners() {
        mConvert.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onConvertClick();
            }
        });

        mVideoView.setOnTrimClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
                // Nothing to trim before the media has been read.
                if (mediaFile == null) return;
                // The trimmer is given the current trim start and end and the total duration, and
                // its result comes back under request 1001 in onActivityResult.
                Intent i = VidTrimmer.createIntent(ConvertActivity.this,
                        mediaFile.getPath(),
                        mVideoView.getTotalDuration(),
                        1000,
                        -1,
                        mVideoView.getStartPosition(),
                        mVideoView.getEndPosition(),
                        getString(R.string.next),
                        mediaFile.getChecksum()
                );
                startActivityForResult(i, 1001);
            }
        });

        mChangeOutSettings.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                boolean copy = selectedCodecId == R.id.copy_codec;
                // settings of the copied stream are only shown, no result is expected
                int requestCode = copy ? -1 : 1000;
                // Options exist only once the media has been read.
                if (mediaFile == null) return;
                // The selected codec's options are copied into a new map, so the settings screen
                // does not edit the stored one. Changes come back only through request 1000.
                Map args = new HashMap<>();
                args.putAll(codecOptions.get(selectedCodecId));
                AVConfigActivity.start(ConvertActivity.this,
                        2,
                        args,
                        false,
                        requestCode);
            }
        });

        mMainCodecGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only a real check made outside a programmatic clear changes the selection;
                // clearCheck reports -1, which is ignored.
                if (checkedId != -1 && !updatingCodecGroups) {
                    updatingCodecGroups = true;
                    mFirstCodecGroup.clearCheck();
                    // The first clear can fire the other group's listener, which resets the flag
                    // to false, so the flag is set again before the second clear.
                    updatingCodecGroups = true;
                    mSecondCodecGroup.clearCheck();

                    selectedCodecId = checkedId;
                    updateSettingsButton();
                }
                // The flag is reset on every call, so the next user check is handled.
                updatingCodecGroups = false;
            }
        });
        // Works like the main group's listener: a user check here clears the other two groups and
        // becomes the selection.
        mFirstCodecGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId != -1 && !updatingCodecGroups) {
                    updatingCodecGroups = true;
                    mSecondCodecGroup.clearCheck();
                    updatingCodecGroups = true;
                    mMainCodecGroup.clearCheck();

                    selectedCodecId = checkedId;
                    updateSettingsButton();
                }
                updatingCodecGroups = false;
            }
        });
        mSecondCodecGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId != -1 && !updatingCodecGroups) {
                    updatingCodecGroups = true;
                    mFirstCodecGroup.clearCheck();
                    updatingCodecGroups = true;
                    mMainCodecGroup.clearCheck();

                    selectedCodecId = checkedId;
                    updateSettingsButton();
                }
                updatingCodecGroups = false;
            }
        });

        // Stream copy is the default until media is read; updateFromMedia switches to mp3 when the
        // audio codec gives no known extension.
        selectedCodecId = R.id.copy_codec;
        codecExtensions.put(R.id.copy_codec, "m4a");

        ((RadioButton) findViewById(R.id.mp3_codec)).setText(codecExtensions.get(R.id.mp3_codec));
        ((RadioButton) findViewById(R.id.copy_codec)).setText(codecExtensions.get(R.id.copy_codec));
        findViewById(R.id.copy_codec).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds an option map for every key in codecExtensions. mediaFile must already be set,
     * because the copy entry is read from it.
     */
    private void buildCodecOptions() {
        codecOptions.clear();

        Set<Integer> keySet = codecExtensions.keySet();

        for (Integer key : keySet) {
            Map args;
            // The copy entry describes the source stream itself: its format, codec, bitrate,
            // sample rate and channels. The settings screen only displays these for copy.
            if (key == R.id.copy_codec) {
                args = new HashMap();
                args.put("ARG_AUDIO_FORMAT", guessExtension(mediaFile.getAudioCodec()));
                args.put("ARG_AUDIO_CODEC", mediaFile.getAudioCodec());
                args.put("ARG_BITRATE_MODE", "cbr");
                // Keeps the first space-separated token, so a value such as "128 kb/s" gives
                // "128".
                String bitrateString = mediaFile.getAudioBitrate().split(" ")[0];
                if (TextUtils.isEmpty(bitrateString)) bitrateString = "";
                args.put("ARG_BITRATE", bitrateString);
                args.put("ARG_AUDIO_SAMPLE_RATE", mediaFile.getSampleRate().split(" ")[0]);
                args.put("ARG_AUDIO_CHANNEL", mediaFile.getAudioChannels());
            } else {
                // Every other codec starts from the library's default options for its extension.
                args = com.galvolix.audiovideoconfig.AVConfigUtils.getDefaultOptions(codecExtensions.get(key), null);
            }
            codecOptions.put(key, args);
        }
    }

    /**
     * Labels the button "view" for stream copy and "change" for other codecs; it does nothing
     * before the media is read.
     */
    private void updateSettingsButton() {
        if (mediaFile == null) {
            return;
        }

        boolean copy = selectedCodecId == R.id.copy_codec;
        mChangeOutSettings.setText(getString(copy ? R.string.view_settings : R.string.change));
    }

    /**
     * Sets the toolbar title to the checksum plus the extension, and relabels the copy button with
     * the extension guessed from the audio codec. Copy is checked when an extension is found and
     * mp3 otherwise.
     */
    private void updateFromMedia() {
        String audioCodec = mediaFile.getAudioCodec();

        String matchedVideo = mediaFile.getChecksum() + (!TextUtils.isEmpty(mediaFile.getExtension()) ? ("." + mediaFile.getExtension()) : "");
        setToolbarTitle(matchedVideo);

        String guessedExtension = guessExtension(audioCodec.toLowerCase().trim());

        final boolean hasExtension = !TextUtils.isEmpty(guessedExtension);
        int selectedId = R.id.copy_codec;
        ((RadioButton) findViewById(R.id.copy_codec)).setText(getString(R.string.fast, guessedExtension));
        // The save dialog then offers the source's own extension when the copy codec is chosen.
        codecExtensions.put(R.id.copy_codec, guessedExtension);

        findViewById(R.id.copy_codec).setVisibility(hasExtension ? View.VISIBLE : View.GONE);
        if (!hasExtension) selectedId = R.id.mp3_codec;

        selectedCodecId = selectedId;
        // Checking the main group runs its listener, which clears the other two groups.
        mMainCodecGroup.check(selectedId);
        mConvert.setEnabled(true);

        updateSettingsButton();
    }

    /**
     * Maps a codec or format name to an extension by substring, and the first match in the order
     * shown wins. For example, "aac (LC)" gives "m4a", "pcm_s16le" gives "wav", and an empty or
     * unknown name gives "".
     */
    private String guessExtension(String source) {
        if (TextUtils.isEmpty(source)) return "";

        source = source.toLowerCase().trim();
        if (source.contains("aac") || source.contains("mp4") || source.contains("m4a")) {
            return "m4a";
        } else if (source.contains("mp3")) {
            return "mp3";
        } else if (source.contains("ogg") || source.contains("vorbis")) {
            return "ogg";
        } else if (source.contains("amr")) {
            return "amr";
        } else if (source.contains("pcm")) {
            return "wav";
        } else if (source.contains("flac")) {
            return "flac";
        }

        return "";
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back relaunches the app's launch activity in
        // a cleared new task instead of leaving the app.
        if (isTaskRoot()) {
            Intent goHome = getPackageManager().getLaunchIntentForPackage(getPackageName());
            goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goHome);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void onConvertClick() {
        startSaveDialog();
    }

    private void startSaveDialog() {
        // The default name is the checksum with any trailing "-<now millis>" removed, cut to 15
        // characters, or "AUD" when it is empty, with "-<now millis>" appended. For example,
        // "holiday_clip_2020_full" becomes "holiday_clip_20-<millis>".
        String timeSuffix = "-" + System.currentTimeMillis();
        String checksum = mediaFile.getChecksum();
        int index = checksum.lastIndexOf(timeSuffix);
        if (index >= 0) checksum = checksum.substring(0, index);
        if (checksum.length() > 15) checksum = checksum.substring(0, 15);
        String defaultFileName = (checksum.isEmpty() ? "AUD" : checksum) + timeSuffix;

        // For stream copy this is whatever extension updateFromMedia stored.
        String extension = codecExtensions.get(selectedCodecId);

        savedialog.SaveFileDialog.show(
                getFragmentManager(),
                "Video To Mp3 Audio Converter",
                "",
                defaultFileName,
                extension,
                0,
                new savedialog.SaveFileDialog.OnSaveListener() {
                    @Override
                    public void onSave(savedialog.SaveFileInfo saveFileInfo) {
                        startConversion(saveFileInfo, "Video To Mp3 Audio Converter");
                    }
                }
        );
    }

    private void startConversion(savedialog.SaveFileInfo saveFileInfo, String title) {
        ConvertCommand command = buildConvertCommand(saveFileInfo);
        String targetPath = saveFileInfo.path;
        // The job's expected duration is the current trim length in milliseconds. The activity
        // finishes once the conversion screen has been started.
        int expectedDuration = mVideoView.getTrimDuration();
        MultiConvertActivity.ConvertJobs convertJobs = MultiConvertActivity.ConvertJobs.create();
        convertJobs.add(command, targetPath, expectedDuration, title);

        startActivity(MultiConvertActivity.createIntent(this, MainActivity.class, R.drawable.video_to_mp3_notification, helpers.AppGlobals.getSharedConfig(), helpers.AppGlobals.getConvertConfig(), convertJobs));
        finish();
    }

    /**
     * Arguments are added in this order: overwrite, one thread per core, input, drop video,
     * optional seek, codec, duration, tags, output.
     */
    private ConvertCommand buildConvertCommand(savedialog.SaveFileInfo saveFileInfo) {
        Map options = codecOptions.get(selectedCodecId);

        long startPosition = mVideoView.getStartPosition();
        long trimDuration = mVideoView.getEndPosition() - startPosition;

        ConvertCommand.Builder builder = new ConvertCommand.Builder();
        builder.addFlag("-y");
        builder.addOption("-threads", "" + Runtime.getRuntime().availableProcessors());
        builder.addOption("-i", mediaFile.getPath());
        builder.addFlag("-vn");

        // The seek is added only when the trim start is after 0. Because it follows -i, ffmpeg
        // applies it to the output side.
        if (startPosition > 0L) {
            builder.addOption("-ss", MediaUtils.formatTime("HH:mm:ss.SS", startPosition));
        }

        // Stream copy keeps the source audio unchanged, so the stored copy options are not turned
        // into arguments.
        if (selectedCodecId == R.id.copy_codec) {
            builder.addOption("-acodec", "copy");
        } else {
            builder.addArguments(com.galvolix.audiovideoconfig.AVConfigUtils.toArguments(options));
        }

        // The duration is given in seconds; for example, a range from 0 to 90500 ms gives -t 90.5.
        builder.addOption("-t", "" + (trimDuration / 1000.0));
        builder.addOption("-metadata", "title=" + saveFileInfo.title);
        builder.addOption("-metadata", "artist=" + saveFileInfo.artist);
        builder.addOption("-metadata", "album=" + saveFileInfo.album);
        // Lets ffmpeg use encoders that it marks as experimental.
        builder.addOption("-strict", "experimental");
        builder.setOutput(saveFileInfo.path);

        return builder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1002 is the permission request. When it is granted, the Uri of the launch intent
        // is opened again; otherwise the activity finishes.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                openMediaUri(getIntent().getData());
            } else {
                finish();
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getDataString() != null) {
                    Map result = com.galvolix.audiovideoconfig.AVConfigUtils.parseOptions(data.getDataString());
                    if (result != null && !result.isEmpty()) {
                        Map args = codecOptions.get(selectedCodecId);
                        args.putAll(result);
                    }
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            int trimStartPosition = data.getIntExtra("EXTRA_TRIM_START_POSITION", -1);
            int trimDuration = data.getIntExtra("EXTRA_TRIM_TIME", -1);
            // A trim is applied only when the start is 0 or more and the length is at least 1000
            // ms. For example, start 5000 with length 12000 applies 5000 to 17000 and resumes at
            // 5000, while start 0 resumes at 200.
            if (trimStartPosition >= 0 && trimDuration >= 1000) {
                startPositionMs = trimStartPosition >= 200 ? trimStartPosition : 200;
                int trimEnd = trimStartPosition + trimDuration;
                mVideoView.applyTrimRange(trimStartPosition, trimEnd);
            }
        }
    }

    private void openMediaUri(Uri data) {
        // Without storage permission, this asks for it under request 1002 and stops here.
        // onActivityResult then opens the launch intent's Uri, not the data argument.
        if (!PermissionsRequestActivity.hasPermission(this)) {
            PermissionsRequestActivity.request(this, new String[] {
                    getString(R.string.read_file_permission_storage_relational),
                    getString(R.string.read_file_permission_storage_perm_deny)
            }, 1002);
            return;
        }

        String path = FileUtils.getPath(this, data);
        MediaProbe.read(this, new MediaProbe.Callback() {
            @Override
            public void onResult(RawMediaInfo... infos) {
                // Only the first probe result is used. Invalid results, probe failures and media
                // without audio show an error that finishes the activity when it is dismissed.
                RawMediaInfo info = infos[0];
                if (info != null && info.isValid()) {
                    if (info.hasAudioStream()) {
                        // mediaFile is assigned only here, which unlocks every step that waits for
                        // it.
                        mediaFile = MediaProfile.fromRawInfo(ConvertActivity.this, info);
                        loadMedia();
                    } else {
                        showError(ConvertActivity.this.getString(R.string.no_audio_stream), true);
                    }
                } else {
                    showError(ConvertActivity.this.getString(R.string.read_file_failed), true);
                }
            }

            @Override
            public void onFailed() {
                showError(ConvertActivity.this.getString(R.string.read_file_failed), true);
            }
        }, path);
    }

    private void loadMedia() {
        // Options and codec buttons are set up from mediaFile before playback starts. The spinner
        // stays up until the player is prepared or reports an error.
        buildCodecOptions();
        updateFromMedia();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_dialog_preparing_video));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        String path = mediaFile == null ? null : mediaFile.getPath();
        // A profile without a path cannot be played, so the activity closes.
        if (path == null) {
            progressDialog.dismiss();
            finish();
            return;
        }

        mVideoView.setDurationRange((int) mediaFile.getDuration(), 0, (int) mediaFile.getDuration());

        mVideoView.addOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                // Media of 200 ms or less starts at 0, and anything longer starts at 200 ms.
                startPositionMs = mVideoView.getTotalDuration() <= 200 ? 0 : 200;
                mVideoView.seekTo(startPositionMs);
                // Only the first preparation opens the trimmer; later preparations only seek.
                if (firstLoad) {
                    mVideoView.triggerTrimClick();
                }
                firstLoad = false;
            }
        });
        mVideoView.addOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A playback error only removes the spinner, and the screen stays open.
                progressDialog.dismiss();
                return true;
            }
        });

        if (!isFinishing()) {
            progressDialog.show();
        }

        mVideoView.setVideoPath(path);
    }

    /**
     * ErrorDialogTask runs on the UI thread, so the probe callbacks can call this from whatever
     * thread they run on.
     */
    private void showError(String msg, boolean finishActivity) {
        runOnUiThread(new ErrorDialogTask(this, msg, finishActivity));
    }
}
