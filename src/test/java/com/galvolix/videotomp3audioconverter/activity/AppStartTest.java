/*
 * Robolectric tests of the launch path. The application and its configs must be set up before any
 * activity runs. MainActivity forwards to ConvertActivity and finishes, and ConvertActivity, built
 * from that intent, opens the picker and finishes. A second test checks that going back from the
 * convert screen starts MainActivity afresh.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videotomp3audioconverter.MyApp;
import com.galvolix.videotomp3audioconverter.R;

import config.AppConfig;
import helpers.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does; README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherGoesOnToConvertWhichOpensThePicker() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("videotomp3audioconverter", AppConfig.getAppName());
        // A non-null convert config shows that AppGlobals.init ran when the application started,
        // before any activity.
        assertNotNull(AppGlobals.getConvertConfig());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity reads the intent that Robolectric recorded without starting it,
        // so ConvertActivity is built from that intent by hand below.
        Intent convert = shadowOf(main).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), convert.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ConvertActivity activity = Robolectric.buildActivity(ConvertActivity.class, convert).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toolbar_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Prints the route taken, so a run shows where the app landed.
        System.out.println("Started MainActivity; landed on " + convert.getComponent().getShortClassName()
                + ", which opened " + picker.getComponent().getShortClassName());
    }

    @Test
    public void backAtTheTaskRootRelaunchesTheLauncherInANewTask() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Both flags must be set: NEW_TASK together with CLEAR_TASK empties the old task, so
        // MainActivity becomes its only activity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
