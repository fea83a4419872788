/*
 * Sets up each trim test with a fresh temporary folder and the host's shadows. start copies the
 * sample into the folder's in directory and launches TrimActivity with out beside it, and after
 * each test TrimHost.closeAll shuts whatever is still open.
 */
package com.samsung.app.newtrim;

import com.samsung.app.newtrim.trimactivity.TrimActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** Starts TrimActivity on a copy of the sample, with the host's shadows, and closes it after. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrimHost.MediaScanner.class, TrimHost.ManagedDialogs.class, TrimHost.Toasts.class})
public abstract class TrimTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File video;
    protected String outputPath;
    protected ActivityController<TrimActivity> controller;

    @After
    public void leaveApp() {
        TrimHost.closeAll();
    }

    // Sets video, outputPath and controller for the test; outputPath ends in a slash because tests
    // append file names straight onto it.
    protected TrimActivity start(String caller, long sizeKiB) throws Exception {
        video = TrimHost.copyInto(TrimHost.SAMPLE, folder.newFolder("in"));
        outputPath = folder.getRoot().getPath() + "/out/";
        controller = TrimHost.launch(video, caller, sizeKiB, outputPath);
        return controller.get();
    }
}
