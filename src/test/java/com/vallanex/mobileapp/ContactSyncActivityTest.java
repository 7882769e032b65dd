/*
 * Checks the contact sync screen opened from the drawer against an address book that PhoneContacts
 * supplies under the contacts authority. With READ_CONTACTS granted, the screen must list exactly
 * two members in a fixed order and let the first be followed. Following must update the row, show
 * a toast and add the member's uuid to the signed-in user's stored following list. Without the
 * permission, the screen must show its empty text and an adapter with no items. setUp signs the
 * user in and registers the provider before each test opens the screen.
 */
package com.vallanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find connections (drawer): members found from the phone's contacts, and following one of them. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncActivityTest {
    private Backend backend;

    /** The phone's address book. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The four numbers come in different shapes (country code with spaces, hyphenated, short,
         * bare digits). Only two members result from them, so not every entry matches a member.
         */
        static final String[] NUMBERS = {"+91 98765 43212", "98765-43213", "12345", "9876543210"};

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection, arguments and sort are all ignored. Every query, whatever the
         * URI, gets one NUMBER column with one row per entry, in array order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : NUMBERS) cursor.addRow(new Object[]{n});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        // Creating the provider with this ProviderInfo is what makes queries to
        // ContactsContract.AUTHORITY reach PhoneContacts in this test.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneContacts.class).create(info);
    }

    private ContactSyncActivity open() {
        // The "fromWhere" extra set to "fromMenu" opens the screen the way the drawer does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSyncActivity.class).putExtra("fromWhere", "fromMenu");
        return Robolectric.buildActivity(ContactSyncActivity.class, intent).setup().visible().get();
    }

    @Test
    public void membersAmongTheContactsAreListedAndCanBeFollowed() throws Exception {
        // The permission is granted before the activity opens, so the screen can read the contacts
        // from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactSyncActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView_contacts);
        // The wait needs both a non-null adapter and two laid-out rows. getChildAt(0) and
        // getChildAt(1) are then the first two list positions.
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View neha = list.getChildAt(0);
        assertEquals("Dr. Neha Iyer", ((TextView) neha.findViewById(R.id.textView_name)).getText().toString());
        assertEquals("Dr. Rahul Desai", ((TextView) list.getChildAt(1).findViewById(R.id.textView_name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textView_empty).getVisibility());

        neha.findViewById(R.id.button_follow).performClick();
        // Success is judged by the row itself: the following layout becomes visible and the follow
        // button is hidden.
        AppTestSupport.runUntil(() -> neha.findViewById(R.id.layout_following).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, neha.findViewById(R.id.button_follow).getVisibility());
        assertEquals("You are now following Dr. Neha Iyer.", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store()) {
            // The check is a substring search in the JSON text of the following array, for the
            // uuid of the member followed.
            assertTrue(backend.user("asha.rao@example.com").getAsJsonArray("following").toString().contains("a0000000-0000-4000-8000-000000000003"));
        }
    }

    @Test
    public void withoutAccessToTheContactsNobodyIsListed() {
        ContactSyncActivity screen = open();
        // The callback is called directly with request code 11 and PERMISSION_DENIED. No
        // permission was granted, so this stands in for the user refusing the system dialog.
        screen.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_empty).getVisibility());
        // The adapter is dereferenced directly, so the screen must set an adapter, even an empty
        // one, when access is denied.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView_contacts)).getAdapter().getItemCount());
    }
}
