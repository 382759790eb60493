/*
 * Robolectric test that the application object provides a typeface and that LoginActivity starts
 * and shows its login button.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.business.application.AppContext;
import com.business.ui.activity.LoginActivity;
import com.example.wholesalebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsThroughTheStandInsAndShowsLogin() {
        // The cast requires the test application to be AppContext.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTypeface());
        // setup runs the activity through create, start and resume, so its layout is built before
        // the lookup.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
    }
}
