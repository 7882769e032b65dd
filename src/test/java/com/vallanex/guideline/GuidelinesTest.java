/*
 * Follows the guideline screens from the category list through one category's guidelines to a
 * single guideline's detail for a signed-in account. Each screen is built from the intent the
 * previous one started, because Robolectric only records the start. Every list fills from the
 * backend asynchronously, so the test waits for rows before reading them. The tapped category's
 * name becomes the item list's action bar title, and the item row's postID extra decides which
 * guideline the detail screen loads.
 */
package com.vallanex.guideline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guidelines as the drawer opens them: categories, a category's guidelines, one guideline. */
@RunWith(RobolectricTestRunner.class)
public class GuidelinesTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // Signs the account in through AppTestSupport before any screen is built, so the list
        // requests carry that account's session.
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
    }

    /**
     * Reads a text view inside a row by id; row counts laid-out children, not adapter positions,
     * so it only reaches rows currently on screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensItsGuidelinesAndAGuidelineOpensItsDetail() throws Exception {
        // Carries the same title extra the drawer supplies, taken from the guidelines string
        // resource.
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), MedicalGuidelineCategoryListActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.guidelines));
        MedicalGuidelineCategoryListActivity categories = Robolectric.buildActivity(MedicalGuidelineCategoryListActivity.class, drawer).setup().visible().get();
        RecyclerView categoryList = categories.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> categoryList.getChildCount() > 0);
        assertEquals(1, categoryList.getAdapter().getItemCount());
        assertEquals("Oncology", text(categoryList, 0, R.id.textView_title));
        // Drawing the list into an off-screen bitmap of its own size runs its full draw path,
        // including the fast-scroll bar, so a failure there throws here; no pixel is checked.
        // visible() gave the list its size, and a zero width or height would make createBitmap
        // throw.
        categoryList.draw(new Canvas(Bitmap.createBitmap(categoryList.getWidth(), categoryList.getHeight(), Bitmap.Config.ARGB_8888))); // its fast-scroll bar draws over it

        categoryList.getChildAt(0).performClick();
        Intent category = shadowOf(categories).getNextStartedActivity();
        assertEquals(MedicalGuidelineItemListActivity.class.getName(), category.getComponent().getClassName());
        MedicalGuidelineItemListActivity items = Robolectric.buildActivity(MedicalGuidelineItemListActivity.class, category).setup().visible().get();
        assertEquals("Oncology", items.getSupportActionBar().getTitle().toString());
        RecyclerView itemList = items.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> itemList.getChildCount() > 0);
        assertEquals("Guideline: febrile neutropenia", text(itemList, 0, R.id.textView_link));
        assertEquals("Dr. Vikram Mehta", text(itemList, 0, R.id.textView_source));

        itemList.getChildAt(0).performClick();
        Intent item = shadowOf(items).getNextStartedActivity();
        assertEquals("b0000000-0000-4000-8000-000000000007", item.getStringExtra("postID"));
        GuidelineDetailsActivity detail = Robolectric.buildActivity(GuidelineDetailsActivity.class, item).setup().visible().get();
        TextView title = detail.findViewById(R.id.textView_title);
        // The detail screen fetches the post after it is created, so its title stays empty until
        // that load returns.
        AppTestSupport.runUntil(() -> title.getText().length() > 0);
        assertEquals("Guideline: febrile neutropenia", title.getText().toString());
        assertEquals("Dr. Vikram Mehta", ((TextView) detail.findViewById(R.id.textView_author)).getText().toString());
    }
}
