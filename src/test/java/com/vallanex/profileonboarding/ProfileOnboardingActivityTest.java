package com.vallanex.profileonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.vallanex.AppTestSupport;
import com.vallanex.login.WelcomeActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.ActivityChooseCity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Profile onboarding, as the welcome screen of a new account opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOnboardingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        AppTestSupport.backend();
    }

    @Test
    public void newAccountIsLedFromWelcomeToTheContactPageWhichTakesPhoneAndCity() throws Exception {
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("first_launch", true);
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        screen.findViewById(R.id.button_continue).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileOnboardingActivity.class.getName(), next.getComponent().getClassName());
        ProfileOnboardingActivity onboarding = Robolectric.buildActivity(ProfileOnboardingActivity.class, next).setup().visible().get();
        ViewPager pager = onboarding.findViewById(R.id.viewpager_content);
        assertEquals(0, pager.getCurrentItem());

        EditText phone = onboarding.findViewById(R.id.mobile_number_edittext);
        phone.setText("98450");
        onboarding.findViewById(R.id.next_button).performClick();
        assertEquals(onboarding.getString(R.string.enter_valid_phone), phone.getError());
        assertEquals(0, pager.getCurrentItem());

        while (shadowOf(onboarding).getNextStartedActivityForResult() != null) {
            shadowOf(onboarding).getNextStartedActivity();
        }
        onboarding.findViewById(R.id.location_edittext).performClick();
        AppTestSupport.runUntil(() -> shadowOf(onboarding).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(ActivityChooseCity.class.getName(), chooser.intent.getComponent().getClassName());
        ActivityChooseCity cities = Robolectric.buildActivity(ActivityChooseCity.class, chooser.intent).setup().visible().get();
        RecyclerView list = cities.findViewById(R.id.recycler_view_list);
        assertEquals("the stand-in's cities", 3, list.getAdapter().getItemCount());
        assertEquals("Mumbai", ((TextView) list.getChildAt(1).findViewById(R.id.textView_name)).getText().toString());
        list.getChildAt(1).performClick();
        shadowOf(onboarding).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("Mumbai", ((EditText) onboarding.findViewById(R.id.location_edittext)).getText().toString());

        phone.setText("9845012345");
        onboarding.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("9845012345", ProfileOnboardingActivity.registeredUser.getContact());
        assertEquals("Mumbai", ProfileOnboardingActivity.registeredUser.getCity());
        assertTrue(onboarding.findViewById(R.id.button_get_started) != null);
    }
}
