/*
 * createIntent packs the jobs and the two config bundles as extras. onCreate reads them once and
 * starts a background thread that runs the jobs in list order. Each job launches the ffmpeg
 * program named in convertConfig as a child process, scans its merged output for progress, and
 * returns one line of result text. The lines are joined and handed to finishAll on the UI thread.
 * Views are touched only through runOnUiThread, and done switches back from closing the screen to
 * going home.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.galvolix.videotomp3audioconverter.R;

import ffmpeg.ConvertCommand;
import ffmpeg.RawMediaInfo;
import helpers.AppGlobals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each job's command with the ffmpeg program, off the UI thread, showing its title and its
 * progress (ffmpeg's time= against the job's duration), then the saved path or the failure. When
 * all are done it posts a notification; its button, and back, then go to the home class.
 */
public class MultiConvertActivity extends AppCompatActivity {
    /**
     * Matches ffmpeg's progress clock, e.g. "time=00:01:30.50" gives the groups 00, 01 and 30.50.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private TextView titleView, statusView;
    private ProgressBar progressBar;
    private View homeButton;
    /**
     * Set only on the UI thread, by finishAll; until then back behaves as usual.
     */
    private boolean done;

    /**
     * Serializable so it can ride in the intent; each Job and its ConvertCommand are Serializable
     * too.
     */
    public static class ConvertJobs implements Serializable {
        final List<Job> jobs = new ArrayList<>();

        public static ConvertJobs create() {
            return new ConvertJobs();
        }

        public void add(ConvertCommand command, String targetPath, int durationMs, String title) {
            jobs.add(new Job(command, targetPath, durationMs, title));
        }
    }

    static class Job implements Serializable {
        final ConvertCommand command;
        final String targetPath, title;
        final int durationMs;

        Job(ConvertCommand command, String targetPath, int durationMs, String title) {
            this.command = command;
            this.targetPath = targetPath;
            this.durationMs = durationMs;
            this.title = title;
        }
    }

    public static Intent createIntent(Context context, Class home, int notificationIcon, Bundle sharedConfig,
                                      Bundle convertConfig, ConvertJobs jobs) {
        return new Intent(context, MultiConvertActivity.class)
                .putExtra("home", home)
                .putExtra("notificationIcon", notificationIcon)
                .putExtra("sharedConfig", sharedConfig)
                .putExtra("convertConfig", convertConfig)
                .putExtra("jobs", jobs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_convert);
        titleView = findViewById(R.id.convert_title);
        statusView = findViewById(R.id.convert_status);
        progressBar = findViewById(R.id.convert_progress);
        homeButton = findViewById(R.id.convert_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        // On recreation the jobs are not started a second time.
        if (savedInstanceState != null) return;
        final ConvertJobs jobs = (ConvertJobs) getIntent().getSerializableExtra("jobs");
        final String ffmpeg = getIntent().getBundleExtra("convertConfig").getString(AppGlobals.ARG_FFMPEG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder results = new StringBuilder();
                for (Job job : jobs.jobs) {
                    // Jobs run one after another, never in parallel. A failing job yields its
                    // failure text and the next job still runs.
                    results.append(convert(ffmpeg, job)).append('\n');
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishAll(results.toString().trim());
                    }
                });
            }
        }, "MultiConvert").start();
    }

    /**
     * Runs one job and gives the text of its result.
     */
    private String convert(String ffmpeg, final Job job) {
        showProgress(job.title, 0);
        String lastLine = "";
        int exitCode;
        try {
            List<String> command = new ArrayList<>();
            command.add(ffmpeg);
            command.addAll(job.command.getArguments());
            // stderr is merged into stdout because ffmpeg writes its progress and errors to
            // stderr. Reading the one stream to its end also keeps the child from blocking on a
            // full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin at once leaves the child no input to wait on.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                // Kept so that a failure can report ffmpeg's last message.
                lastLine = line.trim();
                Matcher m = TIME.matcher(line);
                // Skipped when the duration is 0, which also avoids dividing by zero. Example:
                // time=00:00:30.00 in a 60000 ms job gives 30000*100/60000 = 50, capped at 100.
                if (m.find() && job.durationMs > 0) {
                    showProgress(job.title, (int) Math.min(100, RawMediaInfo.toMillis(m) * 100 / job.durationMs));
                }
            }
            // Called only after the output is drained, which ends when the process closes its
            // output.
            exitCode = process.waitFor();
        } catch (Exception e) {
            lastLine = String.valueOf(e.getMessage());
            exitCode = -1;
        }
        // Success needs both exit code 0 and the target existing as a regular file.
        if (exitCode == 0 && new File(job.targetPath).isFile()) {
            showProgress(job.title, 100);
            return getString(R.string.convert_saved, job.targetPath);
        }
        return getString(R.string.convert_failed, lastLine);
    }

    private void showProgress(final String title, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
                progressBar.setProgress(percent);
            }
        });
    }

    private void finishAll(String results) {
        done = true;
        statusView.setText(results);
        homeButton.setVisibility(View.VISIBLE);
        // The channel id is read from sharedConfig, not from AppConfig.
        String channel = getIntent().getBundleExtra("sharedConfig").getString(AppGlobals.ARG_NOTIFICATION_CHANNEL);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, new NotificationCompat.Builder(this, channel)
                .setSmallIcon(getIntent().getIntExtra("notificationIcon", 0))
                .setContentTitle(titleView.getText())
                .setContentText(results)
                .build());
    }

    private void goHome() {
        // CLEAR_TOP removes any activities above an existing home instance, so back from home does
        // not return here.
        startActivity(new Intent(this, (Class) getIntent().getSerializableExtra("home")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (done) goHome();
        else super.onBackPressed();
    }
}
