/*
 * Covers an info centre's page and what it leads to: its widgets and posts, the contact form, post
 * creation and editing, its full paged post list, and the main screen's info-centre tab with its
 * own paging. Tests change the backend store under its lock before a screen is built, act on the
 * screen, and wait with AppTestSupport.runUntil for the asynchronous reply. They then read the
 * store back under the lock. Each next screen is taken as the intent the current one started, read
 * from its shadow and built by hand, and picker results are handed back with receiveResult.
 * infocentreTab, openFromTab, pageWidget, addNineCentres and pullDown are the shared steps the
 * tests are built from.
 */
package com.vallanex.newinfocenter;

import static com.vallanex.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallanex.AppTestSupport;
import com.vallanex.common.MultipleSelectionActivity;
import com.vallanex.common.SingleSelectionActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.newpost.WritePostTest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An info centre's page as the main screen's info-centre tab opens it, its contact form, and all its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InfocenterScreensTest {
    /**
     * The centre ID that the tab's first card sends as its uuid extra, and that is stored as the
     * infocenter of this centre's posts and messages.
     */
    private static final String ONCOLOGY = "078IL";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset store with the same user signed in, so unless a test logs
        // in as someone else, that user's ID is the userUuid expected on sent messages and forms.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        AppTestSupport.pastIntro();
    }

    /** The list of the main screen's info-centre tab, once its first cards are shown. */
    private static RecyclerView infocentreTab(MainTabActivity main) throws Exception {
        // Index 3 is the info-centre tab. getItem(3) must give the fragment the pager shows, with
        // its view already created, or the next line fails.
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.recycler_view_infocenter);
        // Returns once at least one card is bound; later cards may still be loading.
        AppTestSupport.runUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The user taps the first card of the main screen's info-centre tab; the page it opens. */
    private InfocenterDetailActivity openFromTab() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        RecyclerView list = infocentreTab(main);
        // The first card's read-more link; the check below confirms that this card is the ONCOLOGY
        // centre.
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
        // Waits for the posts list; the widget texts checked next are read in that same state.
        AppTestSupport.runUntil(() -> posts.getChildCount() > 0);

        assertEquals("Oncology Information Centre", page.getSupportActionBar().getTitle().toString());
        assertTrue(shows(root, "Tumour board: HER2-low breast cancer"));
        assertTrue(shows(root, "Upcoming events"));
        assertTrue(shows(root, "Lung cancer tumour board"));
        assertTrue(shows(root, "Our products"));
        assertTrue(shows(root, "Treatment algorithm"));
        // The page tags each widget view with its settings key, which pageWidget also relies on to
        // find a widget.
        assertTrue(page.findViewById(R.id.layout_special_content).findViewWithTag("htmlWidgets1").isShown());

        View contact = page.findViewById(R.id.layout_contact);
        contact.findViewById(R.id.button_contact).performClick();
        ((EditText) contact.findViewById(R.id.editText_phone)).setText("+919811122233");
        ((EditText) contact.findViewById(R.id.editText_message)).setText("Please send the dosing leaflet.");
        contact.findViewById(R.id.button_send).performClick();
        AppTestSupport.runUntil(() -> page.getString(R.string.infocenter_post_message_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            // Index 0 is this test's message, as a reset store holds no messages (a later test
            // asserts the list empty). The phone number is stored under "contact" here, whereas
            // the booklet widget stores it under "phone".
            JsonObject msg = backend.store().objects("infocenterMessages").get(0);
            assertEquals(ONCOLOGY, msg.get("infocenter").getAsString());
            assertEquals("a0000000-0000-4000-8000-000000000001", msg.get("userUuid").getAsString());
            assertEquals("Please send the dosing leaflet.", msg.get("message").getAsString());
            assertEquals("+919811122233", msg.get("contact").getAsString());
        }
    }

    /** The feed header's PlexiQuiz and Socio-Medical MasterSeries links each open their centre's page with its post. */
    @Test
    public void theFeedHeadersTwoCentreLinksOpenTheirCentresWithTheirPosts() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        View header = WritePostTest.feedHeader(main);
        // Each row pairs the page title a banner should open with a post title that page must
        // show; row 0 is for the first banner, row 1 for the second.
        String[][] links = {{"PlexiQuiz", "PlexiQuiz: round one"}, {"Socio-Medical MasterSeries", "MasterSeries: poverty and health"}};
        for (int i = 0; i < 2; i++) {
            AppTestSupport.tap(header.findViewById(i == 0 ? R.id.plexiQuizBanner : R.id.socioMedicalBanner));
            // getNextStartedActivity removes the intent it returns, so the second pass gets the
            // second banner's intent and not the first one again.
            Intent opened = shadowOf(main).getNextStartedActivity();
            InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, opened).setup().visible().get();
            RecyclerView posts = page.findViewById(R.id.recycler_view);
            AppTestSupport.runUntil(() -> posts.getChildCount() > 0);
            assertEquals(links[i][0], page.getSupportActionBar().getTitle().toString());
            assertTrue(shows(posts, links[i][1]));
        }
    }

    /** The tumour-board centre (as the drawer opens it) takes a genomic report: its cancer type and genes picked from lists, a PDF. */
    @Test
    public void tumourBoardCentreTakesAGenomicReportWithItsPickedDetailsAndPdf() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com"); // the centre's access check, which shows her the tumour board
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class).putExtra("uuid", ONCOLOGY);
        InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, drawer).setup().visible().get();
        // The create-post section shows only after the page loads, and the case button inside it
        // is clicked after that.
        AppTestSupport.runUntil(() -> page.findViewById(R.id.layout_create_post).isShown());
        page.findViewById(R.id.button_create_case).performClick();
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(InfocenterCreateRochePostActivity.class.getName(), create.getComponent().getClassName());
        InfocenterCreateRochePostActivity report = Robolectric.buildActivity(InfocenterCreateRochePostActivity.class, create).setup().visible().get();
        // The report form shows inside scroll_view after its own load; its fields are filled only
        // then.
        AppTestSupport.runUntil(() -> report.findViewById(R.id.scroll_view).isShown());
        ((EditText) report.findViewById(R.id.editText_title)).setText("EGFR-mutant adenocarcinoma after osimertinib");
        ((EditText) report.findViewById(R.id.editText_question)).setText("Which second-line option would the board choose?");
        ((EditText) report.findViewById(R.id.editText_content)).setText("A 58-year-old non-smoker progressed after 14 months.");
        ((EditText) report.findViewById(R.id.editText_locationOfTumor)).setText("Right upper lobe");
        ((Spinner) report.findViewById(R.id.spnr_foundation_liquid)).setSelection(1); // Tissue profile: its genes are meta type 3
        // The gene label turning fully opaque is taken as the sign that the tissue-profile choice
        // took effect and the gene list can be opened.
        AppTestSupport.runUntil(() -> report.findViewById(R.id.textView_geneHemeType_label).getAlpha() == 1f);

        report.findViewById(R.id.textView_cancerType_label).performClick();
        ShadowActivity.IntentForResult single = shadowOf(report).getNextStartedActivityForResult();
        SingleSelectionActivity cancers = Robolectric.buildActivity(SingleSelectionActivity.class, single.intent).setup().visible().get();
        RecyclerView cancerList = cancers.findViewById(R.id.recycler_view_list);
        AppTestSupport.runUntil(() -> cancerList.getChildCount() == 3);
        // Row 1 of the three cancer types, stored below as "Breast cancer".
        cancerList.getChildAt(1).performClick();
        // The picker's result is handed back by hand; under Robolectric nothing delivers it to the
        // report screen on its own.
        shadowOf(report).receiveResult(single.intent, shadowOf(cancers).getResultCode(), shadowOf(cancers).getResultIntent());

        report.findViewById(R.id.textView_geneHemeType_label).performClick();
        ShadowActivity.IntentForResult multiple = shadowOf(report).getNextStartedActivityForResult();
        MultipleSelectionActivity genes = Robolectric.buildActivity(MultipleSelectionActivity.class, multiple.intent).setup().visible().get();
        ViewGroup geneList = genes.findViewById(R.id.layout_ta_list);
        AppTestSupport.runUntil(() -> geneList.getChildCount() == 5); // two headings and the three genes
        WritePostTest.tapSpeciality(geneList, "EGFR");
        WritePostTest.tapSpeciality(geneList, "KRAS");
        genes.findViewById(R.id.button_next).performClick();
        shadowOf(report).receiveResult(multiple.intent, shadowOf(genes).getResultCode(), shadowOf(genes).getResultIntent());
        // The two picked genes are shown joined by ", " and stored the same way as genomicFinding.
        assertEquals("EGFR, KRAS", ((TextView) report.findViewById(R.id.textView_geneHemeType_label)).getText().toString());

        // A temporary .pdf file with a PDF header, fed back below as the picked file; its upload
        // is expected to be stored with a PDF content type.
        File pdf = File.createTempFile("report", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 genomic report".getBytes());
        // The storage read permission is granted before the tap, after which the tap is expected
        // to start the file chooser for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        report.findViewById(R.id.textView_fileName).performClick();
        ShadowActivity.IntentForResult file = shadowOf(report).getNextStartedActivityForResult();
        shadowOf(report).receiveResult(file.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        report.findViewById(R.id.button_post).performClick();
        // The report screen finishes once the post is stored, and it then opens the new post's
        // page.
        AppTestSupport.runUntil(report::isFinishing);
        assertEquals(PostDetailActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        synchronized (backend.store()) {
            List<JsonObject> posts = backend.store().objects("posts");
            // The last post in the store is the one just created.
            JsonObject post = posts.get(posts.size() - 1);
            assertEquals("EGFR-mutant adenocarcinoma after osimertinib", post.get("title").getAsString());
            assertEquals(ONCOLOGY, post.get("infocenter").getAsString());
            assertEquals("[\"25\"]", post.get("therapeutics").toString()); // Oncology
            // dynamicSettings is held as a JSON string, so it is parsed again before its fields
            // are read.
            JsonObject details = JsonParser.parseString(post.get("dynamicSettings").getAsString()).getAsJsonObject();
            assertEquals("Tissue profile", details.get("foundationLiquid").getAsString());
            assertEquals("Breast cancer", details.get("cancerType").getAsString());
            assertEquals("EGFR, KRAS", details.get("genomicFinding").getAsString());
            assertEquals("application/pdf", post.getAsJsonArray("multimedia").get(0).getAsJsonObject().get("contentType").getAsString());
        }
    }

    /** Edit on the page of the tumour-board centre's article opens the centre's post editor, which saves the change. */
    @Test
    public void tumourBoardArticleEditedFromItsPageIsSaved() throws Exception {
        AppTestSupport.logIn("vikram.mehta@example.com"); // the article's author, a member who has accepted the centre's terms
        String article = "b0000000-0000-4000-8000-000000000011";
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("postID", article);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, opened).setup().visible().get();
        // Waits for both the post and its author to load, then drains the main looper so work
        // posted after them has run before the toolbar menu is read.
        AppTestSupport.runUntil(() -> detail.getPost() != null && detail.getPost().getUser() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.quickreturn_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // Runs the edit action directly, as a tap on the menu item would.
        menu.performIdentifierAction(R.id.action_edit, 0);
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(InfocenterCreatePostActivity.class.getName(), edit.getComponent().getClassName());
        InfocenterCreatePostActivity editor = Robolectric.buildActivity(InfocenterCreatePostActivity.class, edit).setup().visible().get();
        EditText title = editor.findViewById(R.id.editText_title);
        // The editor fills the title after its own load; the test edits it only once the stored
        // title is showing.
        AppTestSupport.runUntil(() -> title.getText().toString().equals("Tumour board: HER2-low breast cancer"));
        title.setText("Tumour board: HER2-low breast cancer, December");
        AppTestSupport.tap(editor.findViewById(R.id.button_post));
        AppTestSupport.runUntil(editor::isFinishing);
        synchronized (backend.store()) {
            assertEquals("Tumour board: HER2-low breast cancer, December", backend.store().post(article).get("title").getAsString());
            // The save changes the title but keeps the post in its centre.
            assertEquals(ONCOLOGY, backend.store().post(article).get("infocenter").getAsString());
        }
    }

    /** The centre's page with this widget added to its settings, once the widget is laid out. */
    private View pageWidget(String key, String widget) throws Exception {
        // The widget is added to the stored settings before the page is built, so the page's load
        // includes it. The page lays it out under a tag equal to key, which the wait uses.
        synchronized (backend.store()) {
            backend.store().infocenter(ONCOLOGY).getAsJsonObject("settings").getAsJsonObject("widgets").add(key, JsonParser.parseString(widget));
        }
        Intent card = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class).putExtra("uuid", ONCOLOGY);
        InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, card).setup().visible().get();
        View widgets = page.findViewById(R.id.layout_special_content);
        AppTestSupport.runUntil(() -> widgets.findViewWithTag(key) != null);
        return widgets.findViewWithTag(key);
    }

    @Test
    public void informationWidgetOpensItsFormAndSendsTheFields() throws Exception {
        View widget = pageWidget("informationWidgets1", "{\"order\": 3, \"contentList\": [{\"id\": \"iw1\", \"title\": \"Dosing support\","
                + " \"button2Label\": \"Request a call\", \"form\": {\"fields\": [\"name\", \"phone\"], \"submitButtonText\": \"Call me\","
                + " \"successMessage\": \"We will call you.\"}}]}");
        // Each form field is a row whose first child is its EditText, in the order of the "fields"
        // list: name first, then phone.
        ViewGroup fields = widget.findViewById(R.id.formItemLayout);
        assertTrue(!fields.isShown()); // the form opens on its button
        widget.findViewById(R.id.formBtn).performClick();
        assertTrue(fields.isShown() && widget.findViewById(R.id.submitBtn).isShown());
        ((EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(0)).setText("Asha Rao");
        ((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(0)).setText("+919811122233");
        widget.findViewById(R.id.submitBtn).performClick();
        AppTestSupport.runUntil(() -> "We will call you.".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            JsonObject sent = backend.store().objects("infocenterInformation").get(0);
            // The submitted fields are stored as one object keyed by field name.
            assertEquals("{\"name\":\"Asha Rao\",\"phone\":\"+919811122233\"}", sent.get("fields").toString());
            assertEquals("a0000000-0000-4000-8000-000000000001", sent.get("userUuid").getAsString());
        }
    }

    @Test
    public void dynamicLinkWidgetOpensTheLinkMadeForTheReader() throws Exception {
        View widget = pageWidget("dynamicLinkWidgets", "{\"order\": 4, \"contentList\": [{\"id\": \"7\", \"show\": true, \"showOnPage\": \"both\","
                + " \"showTitle\": true, \"title\": \"Trial finder\", \"type\": \"dynamic\", \"showText\": false, \"showButton\": true,"
                + " \"buttonLabel\": \"Find a trial\", \"link\": \"https://www.medportal.example/trials\"}]}");
        widget.findViewById(R.id.button_widget).performClick();
        // The web screen is started on the application, so the wait only peeks there and leaves
        // the intent for the get on the next line.
        AppTestSupport.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The link opened is the widget's link with the reader's ID added as a "user" query
        // parameter.
        assertEquals("https://www.medportal.example/trials?user=a0000000-0000-4000-8000-000000000001", web.getStringExtra("url"));
    }

    @Test
    public void bookletWidgetSendsAHardCopyRequest() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com"); // the request is signed with her name
        View widget = pageWidget("customWidgets1", "{\"order\": 5, \"contentList\": [{\"id\": \"b1\", \"title\": \"Patient booklet\", \"addOns\": true}]}");
        // The send button stays hidden until the hard-copy choice below is clicked.
        assertTrue(!widget.findViewById(R.id.btnSend).isShown());
        widget.findViewById(R.id.rbHardCopy).performClick();
        ((EditText) widget.findViewById(R.id.addonContactNumber)).setText("+919811122233");
        ((EditText) widget.findViewById(R.id.addonPostalAddress)).setText("12 Marine Drive, Mumbai");
        widget.findViewById(R.id.btnSend).performClick();
        AppTestSupport.runUntil(() -> widget.getContext().getString(R.string.infocenter_post_message_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            JsonObject msg = backend.store().objects("infocenterMessages").get(0);
            // The stored message is a fixed prefix joined to the typed address, and the number
            // goes under "phone", unlike the contact form, which stores it under "contact".
            assertEquals("I want Hard Copy at - 12 Marine Drive, Mumbai", msg.get("message").getAsString());
            assertEquals("+919811122233", msg.get("phone").getAsString());
        }
    }

    /** A pull on the list, as SwipeRefreshLayout ends it (its listener is called when its spinner animation ends). */
    public static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // mListener is SwipeRefreshLayout's private field for its refresh listener; it is read by
        // reflection because setRefreshing(true) shows the spinner without calling the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Marking the layout as refreshing first lets a caller wait for the screen to turn it off
        // again, as the all-posts test does.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void allPostsOfTheCentrePageByTenAndARefreshStartsAgainFromTheFirstPage() throws Exception {
        synchronized (backend.store()) {
            // Eleven copies of a post of ONCOLOGY, each with its own uuid, a title numbered by i
            // and a creationDate that rises with i, so the copy titled week 11 is the newest.
            for (int i = 1; i <= 11; i++) {
                JsonObject post = backend.store().post("b0000000-0000-4000-8000-000000000011").deepCopy();
                post.addProperty("uuid", String.format("b0000000-0000-4000-8000-0000000001%02d", i));
                post.addProperty("title", "Tumour board week " + i);
                post.addProperty("creationDate", String.format("2025-12-%02d 10:00:00.0", i));
                backend.store().list("posts").add(post);
            }
        }
        Intent card = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class)
                .putExtra("uuid", ONCOLOGY).putExtra("title", "Oncology Information Centre");
        InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, card).setup().visible().get();
        RecyclerView latest = page.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> latest.getChildCount() > 0);
        // The centre page shows only five of the posts.
        assertEquals(5, latest.getAdapter().getItemCount());
        page.findViewById(R.id.textView_view_all_posts).performClick();
        Intent all = shadowOf(page).getNextStartedActivity();
        assertEquals(InfoCenterAllPostActivity.class.getName(), all.getComponent().getClassName());

        InfoCenterAllPostActivity screen = Robolectric.buildActivity(InfoCenterAllPostActivity.class, all).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.postRecyclerView);
        // The first page holds ten rows. With its source post the centre has 11 + 1 = 12 posts, so
        // scrolling to position 9 asks for a second page of two, and the count becomes 12.
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // The source post sorts after all eleven copies, so it appears only on the second page.
        AppTestSupport.runUntil(() -> shows(list, "Tumour board: HER2-low breast cancer"));
        assertEquals(12, list.getAdapter().getItemCount());

        // After the refresh the list starts again from one page of ten, led by the newest copy.
        pullDown(screen.findViewById(R.id.swipeRefreshLayout_user_list));
        AppTestSupport.runUntil(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout_user_list)).isRefreshing());
        AppTestSupport.runUntil(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(shows(list.getChildAt(0), "Tumour board week 11"));
    }

    /** The settings hide widgets (contact box, products, create-post); an empty message is refused; an unknown centre reports an error. */
    @Test
    public void settingsHideWidgetsEmptyMessagesAreRefusedAndAnUnknownCentreFails() throws Exception {
        synchronized (backend.store()) {
            JsonObject widgets = backend.store().infocenter(ONCOLOGY).getAsJsonObject("settings").getAsJsonObject("widgets");
            // products is hidden by its flag, and createPost by removing its key.
            widgets.getAsJsonObject("products").addProperty("hide", true);
            widgets.remove("createPost");
        }
        Intent card = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class).putExtra("uuid", ONCOLOGY);
        InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, card).setup().visible().get();
        View contact = page.findViewById(R.id.layout_contact);
        AppTestSupport.runUntil(() -> contact.findViewWithTag("contactBox") != null); // the page as the reply lays it out
        assertTrue(!page.findViewById(R.id.layout_products).isShown());
        assertTrue(!page.findViewById(R.id.layout_create_post).isShown());
        // Events stay shown, so only the targeted widgets are hidden.
        assertTrue(page.findViewById(R.id.cardView_events).isShown());

        contact.findViewById(R.id.button_contact).performClick();
        ((EditText) contact.findViewById(R.id.editText_phone)).setText("+919811122233");
        contact.findViewById(R.id.button_send).performClick();
        // Checked without a wait: the refusal toast comes from the click itself, and no message
        // reaches the store.
        assertEquals(page.getString(R.string.message_cannot_empty), ShadowToast.getTextOfLatestToast());
        synchronized (backend.store()) {
            assertEquals(0, backend.store().list("infocenterMessages").size());
        }

        synchronized (backend.store()) {
            backend.store().infocenter(ONCOLOGY).getAsJsonObject("settings").getAsJsonObject("widgets")
                    .add("contactBox", JsonParser.parseString("{\"hide\": true}"));
        }
        // Built from the same intent after the store changed, so this page loads the hidden
        // contact box. The wait on events makes sure the reply is laid out before the contact
        // layout is checked.
        InfocenterDetailActivity again = Robolectric.buildActivity(InfocenterDetailActivity.class, card).setup().visible().get();
        AppTestSupport.runUntil(() -> again.findViewById(R.id.cardView_events).isShown());
        assertTrue(!again.findViewById(R.id.layout_contact).isShown());

        // A centre ID the store does not hold; the page's load is expected to end in the
        // communication-error toast.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class).putExtra("uuid", "NOPE1");
        InfocenterDetailActivity missing = Robolectric.buildActivity(InfocenterDetailActivity.class, unknown).setup().visible().get();
        AppTestSupport.runUntil(() -> missing.getString(R.string.communication_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Nine more centres, "Centre 1" to "Centre 9": the tab then has 13, a page of ten and a second page of three. */
    private void addNineCentres() {
        // Each copy of the 9QX2M centre gets a distinct urlUuid and a numbered name.
        synchronized (backend.store()) {
            for (int i = 1; i <= 9; i++) {
                JsonObject ic = backend.store().infocenter("9QX2M").deepCopy();
                ic.addProperty("urlUuid", String.format("T%04d", i));
                ic.addProperty("name", "Centre " + i);
                backend.store().list("infocenters").add(ic);
            }
        }
    }

    @Test
    public void infocentreTabAsksForTheNextTenWithoutSkippingAny() throws Exception {
        addNineCentres();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        RecyclerView list = infocentreTab(main);
        // the tall screen shows the whole first page, so its last card asks for the next one
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(11);
        // Position 11 lies on the second page. With pages of ten, that page starts at offset 10,
        // so Centres 7 and 8 both appear on it.
        AppTestSupport.runUntil(() -> shows(list, "Centre 8"));
        assertTrue(shows(list, "Centre 7")); // the second page began at offset 10
    }

    /** At the end of the tab's list the empty page is asked for once, however often the user scrolls at the bottom. */
    @Test
    public void infocentreTabAsksForTheEmptyLastPageOnlyOnce() throws Exception {
        addNineCentres();
        // The request line for the page after the 13th centre; its trailing space keeps it from
        // matching longer offsets such as 130.
        String emptyPage = "GET /api/v2/infocenters?limit=10&offset=13 ";
        PrintStream console = System.out;
        // System.out is replaced by a stream that writes each byte to both the console and this
        // buffer, with autoflush on.
        ByteArrayOutputStream requests = new ByteArrayOutputStream(); // the backend's request log, still printed
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                requests.write(b);
            }
        }, true));
        try {
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
            RecyclerView list = infocentreTab(main);
            AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 13);
            list.scrollToPosition(12); // the last card, so the page after it is asked for
            // The empty page is asked for once the last card is bound.
            AppTestSupport.runUntil(() -> requests.toString().contains(emptyPage));
            // the user keeps scrolling up to the top and back to the last card for a second
            for (int i = 0; i < 10; i++) {
                list.scrollToPosition(0);
                shadowOf(Looper.getMainLooper()).idle();
                list.scrollToPosition(12);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Besides the looper idles, a real-time sleep gives any request the scroll set off
                // time to reach the backend's log.
                Thread.sleep(50);
            }
            // Counting the log lines shows that repeated scrolls at the bottom did not ask for the
            // empty page again.
            assertEquals("requests for the empty page", 1, requests.toString().lines().filter(l -> l.contains(emptyPage)).count());
        } finally {
            // Restores the console stream even when the test fails, so later tests do not write
            // into this buffer.
            System.setOut(console);
        }
    }

    /** Paged to the first tab (which drops the info-centre tab's view) and back, before and after its cards came, the info-centre tab shows its cards. */
    @Test
    public void infocentreTabShowsItsCardsAgainWhenPagedBackTo() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Holding the store's lock keeps the backend from answering until after the user has paged
        // away from the tab.
        synchronized (backend.store()) { // the user pages to the tab and away before its cards arrive
            pager.setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppTestSupport.runFor(1500); // meanwhile the reply comes
        infocentreTab(main); // the user pages back to the tab
        pager.setCurrentItem(0); // and, with its cards shown, to the first tab again
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment has no view after paging to the first tab, so paging back must build
        // and fill a new one.
        assertNull(((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView());
        RecyclerView list = infocentreTab(main); // the user pages back to the tab
        // The rebuilt list shows the centres again from the first card, and the shimmer
        // placeholder is hidden.
        assertTrue(shows(list.getChildAt(0), "Oncology Information Centre"));
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertTrue(!tab.findViewById(R.id.layout_shimmer_container).isShown()); // the loading placeholder is gone
    }

    /** A centre with the create widget (not the tumour board): its create screen's buttons pick the post's specialities and offer a photo. */
    @Test
    public void centresCreateScreenTagsItsArticleFromTheAddSpecialityButton() throws Exception {
        String diabetes = "9QX2M";
        synchronized (backend.store()) {
            // Settings whose widgets hold only createPost are what this test uses to show the
            // create section on this centre.
            backend.store().infocenter(diabetes).add("settings", JsonParser.parseString("{\"widgets\":{\"createPost\":{}}}"));
        }
        AppTestSupport.logIn("asha.rao@example.com");
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), InfocenterDetailActivity.class).putExtra("uuid", diabetes);
        InfocenterDetailActivity page = Robolectric.buildActivity(InfocenterDetailActivity.class, drawer).setup().visible().get();
        AppTestSupport.runUntil(() -> page.findViewById(R.id.layout_create_post).isShown());
        AppTestSupport.tap(page.findViewById(R.id.button_create_article));
        // The create screen is built from the intent that the article button started.
        InfocenterCreatePostActivity create = Robolectric.buildActivity(InfocenterCreatePostActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();

        AppTestSupport.tap(create.findViewById(R.id.imageButton_add_image));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // take a photo or choose one
        // The dialog is dismissed so the later taps reach the create screen.
        ShadowDialog.getLatestDialog().dismiss();
        AppTestSupport.tap(create.findViewById(R.id.imageButton_add_ta));
        WritePostTest.pickSpeciality(create, "Cardiology");
        assertTrue(shows(create.findViewById(R.id.layout_ta), "Cardiology"));

        ((EditText) create.findViewById(R.id.editText_title)).setText("Insulin pump starter notes");
        ((EditText) create.findViewById(R.id.editText_content)).setText("What to check at the first visit.");
        AppTestSupport.tap(create.findViewById(R.id.button_post));
        // There is no finish to wait for here, so the test polls the store, locking it on each
        // check, until a post with the typed title appears.
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                return backend.store().objects("posts").stream().anyMatch(p -> "Insulin pump starter notes".equals(p.get("title").getAsString()));
            }
        });
        synchronized (backend.store()) {
            JsonObject post = backend.store().objects("posts").stream().filter(p -> "Insulin pump starter notes".equals(p.get("title").getAsString())).findFirst().get();
            assertEquals(diabetes, post.get("infocenter").getAsString());
            // The post's therapeutics must include the picked speciality's ID.
            assertTrue(post.get("therapeutics").toString(), post.get("therapeutics").toString().contains("d0000000-0000-4000-8000-000000000001"));
        }
    }
}
