package org.veltelix.wallace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsTheDataSetAndShowsTheFirstPicture() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Data loaded: 4 screens, 13 parameters, 5 items, 2 artists, 4 notes",
                TestData.logMessages().get(0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = controller.get().findViewById(R.id.image1);
        assertNotNull(image.getDrawable());
        controller.pause().stop().destroy();
    }
}
