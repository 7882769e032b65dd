package com.vallanex.userprofile;

/**
 * The signed-in user's own profile, as the drawer and the main screen open it (no extras). It is
 * the profile screen with no "uuid", which UserProfileFragment resolves to the local user.
 */
public class UserProfileActivity2 extends UserProfileActivity {
}
