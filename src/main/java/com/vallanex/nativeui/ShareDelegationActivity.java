/*
 * Routes an incoming link, taken from the launching intent's data, to the matching app screen, or
 * opens it on the web when no screen fits. Logged-out users are sent to password reset, to login
 * or to a web view right away. For a logged-in user the routing is a chain of callbacks: the user
 * info request, then the infocenter access request, then redirect(), which may make one more
 * request (slug lookup, post fetch or share lookup) before it starts a screen. Along the way
 * pushRef builds a trace string that is copied into Utility.REFERENCE and passed to
 * Utility.saveCrashlytics.
 */
package com.vallanex.nativeui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.conference.ConferenceListActivity;
import com.vallanex.login.LoginActivity;
import com.vallanex.login.ResetPasswordActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newinfocenter.InfocenterQuizDetailActivity;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.polling.PollActivity;
import com.vallanex.quiz.QuizCenterActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.user.TUserProfileMinimal;
import dtos.widgets.TCountries;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDelegationActivity extends NetworkAppCompatActivity {
    /**
     * The raw link from the intent data, or null when the activity was started without data.
     * redirect() reads it again, and the response listeners use it to open the page on the web
     * when a lookup fails.
     */
    String URL;
    /**
     * Trace of the route taken, built by appending suffixes to an empty string. For example, a
     * logged-out reset link gives "-reset", and a logged-in post link gives "-url-post-" followed
     * by the post id.
     */
    String pushRef = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every launch, before the login state is checked.
        SplashScreenActivity.appStartAcknowledgement("Android-App-Organic");
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            URL = intentUri.toString();
        }

        // The "urltk" value chooses the branch. When it is "logged_in", routing waits for the user
        // info request to finish. Any other value ("logged_out", or none before a first login)
        // is treated as logged out.
        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_in")) {
            // The activity is not finished here; the request chain started here ends in
            // redirect(), which finishes it once a screen is chosen.
            getUserInfo();
        } else if (URL == null) {
            // Without intent data there is nothing to route, so the activity just closes.
            finish();
        } else if (URL.startsWith("https://www.clinicnet.example/reset?")) {
            pushRef += "-reset";
            Utility.REFERENCE = pushRef;
            Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");

            try {
                // Splits the query into name/value pairs. The first pair named token is used, so
                // "?token=abc&x=1" hands "abc" to the reset screen.
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(URL), "UTF-8");
                for (NameValuePair param : params) {
                    if (param.getName().equals("token")) {
                        Intent intent = new Intent(this, ResetPasswordActivity.class);
                        intent.putExtra("token", param.getValue());
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                // The query had no token pair, so an error is shown and the activity closes 3000
                // ms later.
                Toast.makeText(getBaseContext(), getString(R.string.set_password_error), Toast.LENGTH_LONG).show();

                new Handler().postDelayed(() -> finish(), 3000);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), getString(R.string.set_password_error), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(() -> finish(), 3000);
            }
        } else {
            // Links without the "/#/app" fragment either go to login (share links) or are opened
            // through openWebUrl, which shows site links in the in-app web view and other links in
            // a browser.
            if (!URL.contains("/#/app")) {
                if (URL.startsWith("https://www.clinicnet.example/share/")) {
                    // The share link is not passed on to login, so after signing in the user does
                    // not return to the shared item.
                    pushRef += "-login";
                    Utility.REFERENCE = pushRef;
                    Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    pushRef += "-seo";
                    Utility.REFERENCE = pushRef;
                    Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");
                    openWebUrl(URL);
                    finish();
                }
            } else {
                // Links with "/#/app" are passed to login as the "URL" extra so the target
                // survives the sign-in.
                pushRef += "-login";
                Utility.REFERENCE = pushRef;
                Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("URL", URL);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Requests the minimal profile of the current user. UserInfoResponseListener stores it and
     * then starts the infocenter access request, which in turn calls redirect().
     */
    public void getUserInfo() {
        String url;
        try {
            System.out.println("in get user info");
            url = "https://www.clinicnet.example/api/v2/users/me?profile=minimal";

            Networking networkObj = VallaNex.getNetworkObj();
            // When no Networking object exists, no request is sent, so no callback ever runs and
            // the activity stays open without routing.
            if (null != networkObj) {
                networkObj.getData(url, null, new UserInfoResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception :::", "1");
        }

    }

    /**
     * The request is posted to a Handler bound to the calling thread's Looper, so it is sent in a
     * later message rather than inside the user info callback.
     */
    private void getRocheInfoAccess() {
        Handler handler = new Handler();
        handler.post(() -> {
            try {
                RequestParams params = new RequestParams();
                // The placeholder is replaced with the fixed infocenter id "078IL", the same id
                // that redirect() looks for when it sets the isRoche extra.
                String url = "https://www.clinicnet.example/api/v2/infocenters/:uuid/access".replace(":uuid", "078IL");
                Networking networkObj = VallaNex.getNetworkObj();
                if (null != networkObj) {
                    networkObj.getData(url, params, new RocheAccessResponseListener());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Called from both callbacks of the access listener. It checks the site's share, users/doctors
     * and posts prefixes in that order, then searches the decoded link for known path segments,
     * and opens the link on the web when nothing matches.
     */
    public void redirect() {
        pushRef += "-url";


        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            URL = intentUri.toString();
            // A share link sends two requests: the link itself, whose response picks the screen in
            // ShareOptionResponseListener, and the access call, whose response is ignored.
            if (URL.startsWith("https://www.clinicnet.example/share/")) {

                pushRef += "-share-" + URL;
                Networking networkObj = VallaNex.getNetworkObj();
                if (null != networkObj) {
                    networkObj.getData(URL, null, new ShareOptionResponseListener());
                    setShareAccess(URL);
                }
            } else if (URL.startsWith("https://www.clinicnet.example/users/") || URL.startsWith("https://www.clinicnet.example/doctors/")) {
                // The slug is everything after the last '/', so ".../doctors/some-slug" gives
                // "some-slug". Any query string is kept in the slug.
                String id = URL.substring(URL.lastIndexOf('/') + 1, URL.length());
                // The slug is resolved on the server. Until the response arrives, the trace saved
                // at the end of this method holds only "-url".
                getSEOUrl("seo-users", id);
            } else if (URL.startsWith("https://www.clinicnet.example/posts/")) {
                String id = URL.substring(URL.lastIndexOf('/') + 1, URL.length());
                getSEOUrl("seo-posts", id);
            } else {
                try {
                    // The decoded form is used to find posts, webinars and users, while the
                    // anchor, optionUuid, infocenter, quiz and create tests read the raw URL.
                    String url = Uri.decode(URL);
                    Log.e("mail link", url);
                    if (url.contains("/posts/")) {
                        // The text starting at "posts/" has its first '/' at index 5, so
                        // firstIndex is always 6 and the id is the next 36 characters. If fewer
                        // than 36 remain, substring throws and the catch below opens the link on
                        // the web.
                        int firstIndex = url.substring(url.indexOf("posts/")).indexOf("/") + 1;
                        String id = url.substring(url.indexOf("posts/")).substring(firstIndex, firstIndex + 36);
                        if (URL.contains("?anchor=")) {
                            // "?anchor=" puts '=' at index 7, so idx is 8 and the comment anchor
                            // is the 36 characters that follow it.
                            int idx = URL.substring(URL.indexOf("?anchor=")).indexOf("=") + 1;
                            String anchor = URL.substring(URL.indexOf("?anchor=")).substring(idx, idx + 36);
                            Intent intent = new Intent(getApplication(), CommentsActivity.class);
                            intent.putExtra("postID", id);
                            intent.putExtra("anchor_uuid", anchor);
                            intent.putExtra("type", "comments_list");
                            startActivity(intent);
                            finish();
                        } else if (URL.contains("?optionUuid=")) {
                            // A poll option link needs the full post before the poll screen can
                            // open, so the post is fetched and PostsDataResponseListener completes
                            // the routing.
                            getPostFromServer(id, URL);
                        } else {
                            pushRef += "-post-" + id;
                            Intent intent = new Intent(getApplication(), PostDetailActivity.class);

                            intent.putExtra("postID", id);
                            // Flags posts whose link contains the fixed infocenter id as a path
                            // segment.
                            intent.putExtra("isRoche", URL.contains("/078IL/"));
                            intent.putExtra("title", getString(R.string.app_name));
                            startActivity(intent);
                            finish();
                        }

                    } else if (url.contains("/webinars/")) {
                        // Same fixed-offset scheme as for posts: "webinars/" gives firstIndex 9,
                        // then 36 characters of id.
                        int firstIndex = url.substring(url.indexOf("webinars/")).indexOf("/") + 1;
                        String id = url.substring(url.indexOf("webinars/")).substring(firstIndex, firstIndex + 36);

                        pushRef += "-webinars-" + id;
                        Intent intent = new Intent(getApplication(), WebinarActivity.class);
                        intent.putExtra("type", "");
                        intent.putExtra("uuid", id);
                        startActivity(intent);
                        finish();
                    } else if (url.contains("/users/")) {
                        // Reached by user links that did not match the site's users prefix above,
                        // for example another scheme or host. "users/" gives firstIndex 6.
                        int firstIndex = url.substring(url.indexOf("users/")).indexOf("/") + 1;
                        String id = url.substring(url.indexOf("users/")).substring(firstIndex, firstIndex + 36);

                        pushRef += "-users-" + id;
                        Intent intent = new Intent(getApplication(), UserProfileActivity.class);
                        intent.putExtra("uuid", id);
                        startActivity(intent);
                        finish();
                    } else if (URL.contains("/infocenters/")) {
                        // Quiz links inside an infocenter are caught here, before the general quiz
                        // test below. The uuid is the segment right after "quizzes", so
                        // "quizzes/abc/result" gives "abc".
                        if (URL.contains("/quizzes/")) {
                            String quizUrl = URL.substring(URL.indexOf("quizzes/"));
                            String quizUuid = quizUrl.split("/")[1];
                            Intent intent = new Intent(this, InfocenterQuizDetailActivity.class);
                            intent.putExtra("quizUUID", quizUuid);
                            startActivity(intent);
                            finish();
                        } else {
                            // The infocenter id is exactly the 5 characters after "infocenters/",
                            // so "infocenters/078IL/..." gives "078IL". The anchor is the text
                            // after the first '=' of "anchor=", so "anchor=xyz" gives "xyz", and
                            // it stays empty when the link has none.
                            String infocenterUrl = url.substring(url.indexOf("infocenters/"));
                            int firstIndex = infocenterUrl.indexOf("/") + 1;
                            String anchorUrl = "";
                            String anchor = "";
                            if (infocenterUrl.contains("anchor=")) {
                                anchorUrl = infocenterUrl.substring(infocenterUrl.indexOf("anchor="));
                                anchor = anchorUrl.split("=")[1];
                            }
                            String id = infocenterUrl.substring(firstIndex, firstIndex + 5);

                            pushRef += "-infocenters-" + id;
                            Intent intent = new Intent(getApplication(), InfocenterDetailActivity.class);
                            intent.putExtra("uuid", id);
                            intent.putExtra("anchor", anchor);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // Quiz links open the quiz center with the full URL
                    else if (URL.contains("/quizzes/")) {
                        // The trace records the whole link here, not an id.
                        pushRef += "-quizzes-" + URL;
                        Intent intent = new Intent(this, QuizCenterActivity.class);
                        intent.putExtra("url", URL);
                        startActivity(intent);
                        finish();
                    } else if (URL.contains("/create/")) {
                        // The post type follows the path: article, case study, or the literal 1
                        // for questions. A create link matching none of them opens the screen with
                        // no postType extra.
                        Intent intent = new Intent(getApplication(), ControllerActivity.class);
                        if (URL.contains("/article")) {
                            intent.putExtra("postType", ControllerActivity.POST_TYPE_ARTICLE);
                        } else if (URL.contains("/case-study")) {
                            intent.putExtra("postType", ControllerActivity.POST_TYPE_CASE_STUDY);
                        } else if (URL.contains("/question")) {
                            intent.putExtra("postType", 1);
                        }
                        startActivity(intent);
                        finish();
                    } else if (URL.contains("/conferences/")) {
                        startActivity(new Intent(getApplication(), ConferenceListActivity.class));
                        finish();
                    } else if (URL.contains("chrome")) {
                        // Any link containing the text chrome is opened as a view intent pinned to
                        // that browser package, with a new-task flag.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Chrome browser presumably not installed so allow user to choose instead
                            intent.setPackage(null);
                            startActivity(intent);
                        }
                    } else {
                        // Links matching no known pattern are opened through openWebUrl, and the
                        // whole link is added to the trace.
                        pushRef += "-" + URL;
                        try {
                            openWebUrl(URL);
                            finish();
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing exception above, such as a short id or a missing path segment,
                    // falls back to opening the raw link on the web.
                    e.printStackTrace();
                    openWebUrl(URL);
                    finish();
                }

            }

        }
        // Runs after every branch, because finish() does not end the method. It saves the trace
        // built so far, so deferred routes save only their prefix here.
        Utility.REFERENCE = pushRef;
        Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");
    }

    /**
     * True only for http or https (any letter case) with exactly the site's host. Subdomains,
     * other hosts, and links without a scheme or host give false.
     */
    private boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "www.clinicnet.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Site links open in the in-app web view, and all other links as a browsable VIEW intent. A
     * missing handler is only logged, and callers still finish afterwards.
     */
    private void openWebUrl(String url) {
        Intent intent;
        if (isSiteUrl(url)) {
            intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a user or post slug through the API and lets SEOResponseListner open the matching
     * screen.
     */
    public void getSEOUrl(String slugType, String slug) {

        String url;
        try {
            // ":slugType" has to be replaced before ":slug". Because ":slug" is a prefix of
            // ":slugType", the other order would turn the type placeholder into the slug followed
            // by "Type".
            url = "https://www.clinicnet.example/api/v2/:slugType/:slug".replace(":slugType", slugType).replace(":slug", slug);

            Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(url, null, new SEOResponseListner(slugType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception :::", "1");
        }

    }

    /**
     * Fetches the full post so that its poll data can be passed on. The original link goes to the
     * listener, which reads the chosen option from it.
     */
    private void getPostFromServer(String postUuid, String url) {
        try {
            String postApiUrl = "https://www.clinicnet.example/api/v2/posts/:uuid".replace(":uuid", postUuid);

            Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(postApiUrl, null, new PostsDataResponseListener(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The placeholder is replaced with whatever string the caller passes. SetShareAccess ignores
     * the response, so the result of this call never changes the route.
     */
    public void setShareAccess(String shareId) {
        try {
            String url;
            url = "https://www.clinicnet.example/share/:uuid/access".replace(":uuid", shareId);

            Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(url, null, new SetShareAccess());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a slug lookup into a screen: users open the profile, anything else opens post detail.
     * Only the uuid of the parsed TBase is read, and on posts the object itself is also passed as
     * the "post" extra.
     */
    class SEOResponseListner extends OnGetResponse {
        private final String slugType;

        SEOResponseListner(String slugType) {
            this.slugType = slugType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Responses other than 200 and any parse error open the link on the web instead.
            if (statusCode == 200) {
                try {
                    String response = new String(responseBody);
                    JsonParser parser = new JsonParser();
                    JsonElement mJson = parser.parse(response);
                    Gson gson = new Gson();
                    // Parsing into the base type keeps only shared fields such as the uuid, which
                    // is all the screens started below need.
                    TBase resolvedEntity = gson.fromJson(mJson, TBase.class);
                    if (slugType.equals("seo-users")) {
                        Intent intent = new Intent(getApplication(), UserProfileActivity.class);
                        intent.putExtra("uuid", resolvedEntity.getUuid());
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplication(), PostDetailActivity.class);
                        intent.putExtra("postID", resolvedEntity.getUuid());
                        intent.putExtra("post", resolvedEntity);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception :::", "2");
                    openWebUrl(URL);
                    finish();
                }
            } else {
                openWebUrl(URL);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("Exception :::", "3");
            openWebUrl(URL);
            finish();
        }
    }

    /**
     * Completes a poll option link once the post has been fetched, passing the post's polls, the
     * chosen option and the submit flag to the poll screen.
     */
    class PostsDataResponseListener extends OnGetResponse {
        private final String url;

        PostsDataResponseListener(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (statusCode == 200) {
                try {
                    String response = new String(responseBody);
                    JsonParser parser = new JsonParser();
                    JsonElement mJson = parser.parse(response);
                    Gson gson = new Gson();
                    TPostDetail tPostDetail = gson.fromJson(mJson, TPostDetail.class);

                    // optionUuid must come before "&submit=". If "&submit=" is missing, submitStart is
                    // -1, substring throws, and the link is opened on the web instead of a poll.
                    int optionStart = url.indexOf("?optionUuid=")+"?optionUuid=".length();
                    int submitStart = url.indexOf("&submit=");

                    String optUuid = url.substring(optionStart, submitStart);

                    Intent intent = new Intent(ShareDelegationActivity.this, PollActivity.class);
                    // If the post has no poll detail, this throws and the catch opens the link on
                    // the web.
                    intent.putExtra("pollList", (Serializable) tPostDetail.getPollDetail().getPolls());
                    intent.putExtra("post", tPostDetail);
                    intent.putExtra("uuid", tPostDetail.getUuid());
                    intent.putExtra("title", tPostDetail.getTitle());
                    intent.putExtra("optionUuid", optUuid);
                    intent.putExtra("submit", url.contains("true"));
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    openWebUrl(url);
                    finish();
                }
            } else {
                openWebUrl(url);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            System.out.println(statusCode);
            openWebUrl(url);
            finish();
        }

    }

    /**
     * Maps the share lookup response to a screen by its "name" field: "post" (matched ignoring
     * case), "infocenter", "webinar" or "profile", each only with a non-empty "uuid". Anything
     * else, or a body that is not JSON, opens the main tabs. The HTTP status is not checked.
     */
    class ShareOptionResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            pushRef += "-share_response";
            try {
                String response = new String(responseBody);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("name", "").equalsIgnoreCase("post") && !jsonObject.optString("uuid", "").isEmpty()) {
                    Intent intent = new Intent(getApplication(), PostDetailActivity.class);
                    intent.putExtra("postID", jsonObject.optString("uuid", ""));
                    pushRef += "-post-" + jsonObject.optString("uuid", "");
                    startActivity(intent);
                    finish();
                } else if (jsonObject.optString("name", "").equals("infocenter") && !jsonObject.optString("uuid", "").isEmpty()) {
                    Intent intent = new Intent(getApplication(), InfocenterDetailActivity.class);
                    intent.putExtra("uuid", jsonObject.optString("uuid", ""));
                    pushRef += "-infocenter-" + jsonObject.optString("uuid", "");
                    startActivity(intent);
                    finish();
                } else if (jsonObject.optString("name", "").equals("webinar") && !jsonObject.optString("uuid", "").isEmpty()) {
                    Intent intent = new Intent(getApplication(), WebinarActivity.class);
                    intent.putExtra("type", "");
                    intent.putExtra("uuid", jsonObject.optString("uuid", ""));

                    pushRef += "-webinar-" + jsonObject.optString("uuid", "");
                    startActivity(intent);
                    finish();
                } else if (jsonObject.optString("name", "").equals("profile") && !jsonObject.optString("uuid", "").isEmpty()) {
                    Intent intent = new Intent(getApplication(), UserProfileActivity.class);
                    intent.putExtra("uuid", jsonObject.optString("uuid", ""));

                    pushRef += "-profile-" + jsonObject.optString("uuid", "");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplication(), MainTabActivity.class);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(getApplication(), MainTabActivity.class);
                startActivity(intent);
                finish();
            }
            // Saves the trace a second time, now extended with the response, for example
            // "-url-share-" plus the link, then "-share_response-post-" plus the uuid. The failure
            // callback goes to the main tabs without saving a trace.
            Utility.REFERENCE = pushRef;
            Utility.saveCrashlytics(true, Utility.REFERENCE, "", "");
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Intent intent = new Intent(getApplication(), MainTabActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Stores the current user's profile, verification state and country flag, then starts the
     * infocenter access request. If an exception is thrown in the try block, for example a missing
     * groups or countries array, the access request is skipped and no redirect happens.
     */
    class UserInfoResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Gson gson = new Gson();
                TUserProfileMinimal userInfo = gson.fromJson(response, TUserProfileMinimal.class);
                if (userInfo != null) {
                    // The account counts as verified unless the groups contain the fixed group id
                    // "8PE3TB".
                    boolean isDocVerified = true;
                    for (int i = 0; i < userInfo.getGroups().length; i++) {
                        if (userInfo.getGroups()[i].equals("8PE3TB")) {
                            isDocVerified = false;
                            break;
                        }
                    }

                    // The same response text is parsed a second time as TCountries, only to read
                    // its countries array. A match on "IND" sets the flag on the user object.
                    TCountries countries = gson.fromJson(response, TCountries.class);
                    for (int i = 0; i < countries.getCountries().length; i++) {
                        if (countries.getCountries()[i].equals("IND")) {
                            userInfo.setINDAvailable(true);
                            break;
                        }
                    }

                    VallaNex.setLocalUSer(userInfo);

                    // The raw JSON is kept under "profile_json" so that the full response is
                    // stored, not only the fields mapped above.
                    SharedPrefManager.getInstance(getApplicationContext()).StorePreference("profile_json", response);

                    // The setters are chained, so each one returns the SharedPrefManager instance.
                    SharedPrefManager.getInstance(getApplicationContext()).setAccountVerified(isDocVerified).
                            setEmailVarified(userInfo.isEmailVerified()).
                            setDocumentStatus(userInfo.getDocumentStatus());

                }
                getRocheInfoAccess();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception :::", "2");
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("Exception :::", "3");
            // A failed profile request still continues the chain, so routing goes on without
            // updated user data.
            getRocheInfoAccess();
        }
    }

    /**
     * Records the infocenter access result in a Utility field and then always calls redirect(). A
     * 200 stores the body as text, while any other status or a failure stores "false".
     */
    private class RocheAccessResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode == 200) {
                Utility.ROCHE_INFO_ACCESS = new String(responseBody);
            } else {
                Utility.ROCHE_INFO_ACCESS = "false";
            }

            redirect();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Utility.ROCHE_INFO_ACCESS = "false";
            redirect();
        }
    }

    /**
     * Both callbacks are empty: the share access call is sent without waiting for its result, and
     * routing depends only on ShareOptionResponseListener.
     */
    class SetShareAccess extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
        }
    }
}
