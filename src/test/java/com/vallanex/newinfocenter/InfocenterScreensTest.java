package com.vallanex.newinfocenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import dtos.infocenter.TInfocenterDetail;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An info centre's page as the main screen's info-centre tab opens it, its contact form, and all its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InfocenterScreensTest {
    private static final String ONCOLOGY = "078IL";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.StorePreference("walk_through_shown", "true");
        prefs.StorePreference(SharedPrefManager.USER_CONSENT_KEY, SharedPrefManager.USER_CONSENT_VALUE_ACCEPT);
    }

    private static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString().trim());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static boolean shows(View root, String text) {
        return shownTexts(root).stream().anyMatch(t -> t.equalsIgnoreCase(text));
    }

    /** The user taps the first card of the main screen's info-centre tab; the page it opens. */
    private InfocenterDetailActivity openFromTab() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.recycler_view_infocenter);
        AppTestSupport.runUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.textView_read_more).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InfocenterDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ONCOLOGY, opened.getStringExtra("uuid"));
        return Robolectric.buildActivity(InfocenterDetailActivity.class, opened).setup().visible().get();
    }

    @Test
    public void infocentrePageShowsItsWidgetsPostsAndSendsAContactMessage() throws Exception {
        InfocenterDetailActivity page = openFromTab();
        View root = page.findViewById(android.R.id.content);
        RecyclerView posts = page.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> posts.getChildCount() > 0);

        assertEquals("Oncology Information Centre", page.getSupportActionBar().getTitle().toString());
        assertTrue(shows(root, "Tumour board: HER2-low breast cancer"));
        assertTrue(shows(root, "Upcoming events"));
        assertTrue(shows(root, "Lung cancer tumour board"));
        assertTrue(shows(root, "Our products"));
        assertTrue(shows(root, "Treatment algorithm"));
        assertTrue(page.findViewById(R.id.layout_special_content).findViewWithTag("htmlWidgets1").isShown());

        View contact = page.findViewById(R.id.layout_contact);
        contact.findViewById(R.id.button_contact).performClick();
        ((EditText) contact.findViewById(R.id.editText_phone)).setText("+919811122233");
        ((EditText) contact.findViewById(R.id.editText_message)).setText("Please send the dosing leaflet.");
        contact.findViewById(R.id.button_send).performClick();
        AppTestSupport.runUntil(() -> page.getString(R.string.infocenter_post_message_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            JsonObject msg = backend.store().objects("infocenterMessages").get(0);
            assertEquals(ONCOLOGY, msg.get("infocenter").getAsString());
            assertEquals("a0000000-0000-4000-8000-000000000001", msg.get("userUuid").getAsString());
            assertEquals("Please send the dosing leaflet.", msg.get("message").getAsString());
            assertEquals("+919811122233", msg.get("contact").getAsString());
        }

        page.findViewById(R.id.button_create_case).performClick();
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(InfocenterCreatePostActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(ONCOLOGY, ((TInfocenterDetail) create.getSerializableExtra("infocenter")).getUrlUuid());
        assertEquals(8, create.getIntExtra("postType", 0));
    }
}
