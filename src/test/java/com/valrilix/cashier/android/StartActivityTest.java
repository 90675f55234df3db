/*
 * Tests both paths of StartActivity. With the phone-state permission granted, it opens
 * MainActivity, which opens the login form while no account exists. Without the permission, it
 * launches the system permission request. When that is denied, it shows an explanation with
 * ask-again and exit buttons and starts nothing.
 */
package com.valrilix.cashier.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.authentication.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void withPermissionOpensMainActivityThenLoginWhenNoAccount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opens the login screen later rather than during setup, so the test polls
        // for it.
        Intent login = TestUtils.waitForStartedActivity(mainActivity);
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, login).setup().get();
        assertNotNull(auth.findViewById(R.id.login));
        assertNotNull(auth.findViewById(R.id.password));
        assertNotNull(auth.findViewById(R.id.terminalID));
    }

    @Test
    public void deniedPermissionShowsExplanationAndItsButtons() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.textExplanation).getVisibility());
        // Setup without the permission starts the system permission request, recorded as an
        // activity with this action; the explanation stays hidden until a denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).getNextStartedActivity().getAction());

        // Delivers a denial of the phone-state permission directly, as the system dialog would.
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(View.VISIBLE, start.findViewById(R.id.textExplanation).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttonAskRights).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttonExit).getVisibility());
        // A denial must neither start MainActivity nor ask again on its own.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
