/*
 * Represents a user: thumbnail, display name, uuid, designation and first and last name. In equals
 * and hashCode, identity is decided by the uuid alone. The class also drives follow and unfollow
 * actions: followUser posts to a per-user path and unfollowUser sends a DELETE to the same path.
 * Each disables the given button first and hands it to an inner listener, which on a non-null
 * parsed response shows a toast and either relabels the button or swaps it for a layout. The
 * display helpers cut the name and designation to a fixed length and add an ellipsis.
 */
package dtos.user;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TUser implements Serializable {

    private String thumbnailUrl;
    /**
     * The display name, read by getShortName and by both listeners' toasts.
     */
    private String authorName;
    /**
     * The only key for equals and hashCode, and the value put into the follow and unfollow path,
     * so it must be non-null before either request is built.
     */
    private String uuid;
    private String designation;
    /**
     * Limits for the short display forms: longer text is cut to one character less than the limit
     * and then gets "...".
     */
    private static int DESIGNATION_MAX_LENGTH = 30;
    private static int NAME_MAX_LENGTH = 25;
    private String firstName;
    private String lastName;

    public TUser(){

    }

    public TUser (String thumbnailUrl, String authorName, String uuid, String designation){
        this.thumbnailUrl = thumbnailUrl;
        this.authorName = authorName;
        this.uuid = uuid;
        this.designation = designation;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    @Override
    public int hashCode() {
        // Hashes the uuid alone to match equals, so two instances with the same uuid but different
        // names hash alike.
        return new HashCodeBuilder(17, 31). // two prime numbers
                append(uuid).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof also accepts subclasses of TUser.
        if (!(obj instanceof TUser)) {
            return false;
        }

        TUser compared = (TUser) obj;
        // Equal when the uuids match; two users whose uuids are both null also count as equal,
        // because EqualsBuilder treats two nulls as equal.
        return new EqualsBuilder().
                append(uuid, compared.uuid).
                isEquals();
    }

    /**
     * Requires a non-null designation. A 40-character designation exceeds 30, so the first 29
     * characters plus "..." are returned, 32 characters in all; a designation of 30 characters or
     * fewer comes back unchanged.
     */
    public String getShortDesignation(){
        if (designation.length() > DESIGNATION_MAX_LENGTH)
            return designation.substring(0, DESIGNATION_MAX_LENGTH-1) + "...";
        return designation;
    }

    /**
     * Applies the same rule with the limit of 25 to a non-null authorName: a 30-character name
     * becomes its first 24 characters plus "...", 27 characters in all.
     */
    public String getShortName(){
        if(authorName.length() > NAME_MAX_LENGTH)
            return authorName.substring(0, NAME_MAX_LENGTH - 1) + "...";
        return authorName;
    }

    //Following User
    class FollowUserResponseListener extends OnGetResponse {
        /**
         * A non-static inner class, so authorName in the callbacks is the enclosing TUser's name,
         * not anything from the parsed response. With no layout, the button is relabelled; with a
         * layout, the layout replaces the button.
         */
        Button buttonFollow;
        LinearLayout layout;

        FollowUserResponseListener(Button buttonView){
            buttonFollow = buttonView;
        }

        FollowUserResponseListener(Button buttonView, LinearLayout layout){
            buttonFollow = buttonView;
            this.layout = layout;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // The body is decoded with the platform's default charset and mapped onto a TUser, but
            // only whether the result is null is used.
            if (body != null) {
                String json = new String(body);
                Gson gson = new Gson();
                TUser resp = gson.fromJson(json, TUser.class);

                if(resp != null) {
                    String followMessage = String.format(VallaNex.getAppContext().getString(R.string.follow_msg), authorName);
                    Toast.makeText(VallaNex.getAppContext().getApplicationContext(), followMessage, Toast.LENGTH_LONG).show();

                    // In single-button mode the button is relabelled to unfollow and enabled
                    // again. In layout mode the layout is shown and the button hidden, without
                    // being enabled again.
                    if(layout == null) {
                        buttonFollow.setText(VallaNex.getAppContext().getString(R.string.unfollow));
                        buttonFollow.setEnabled(true);
                    }else{
                        layout.setVisibility(View.VISIBLE);
                        buttonFollow.setVisibility(View.GONE);
                    }
                } else {
                    // A body that parses to null counts as an error: an error toast is shown and
                    // the button becomes usable again.
                    Toast.makeText(VallaNex.getAppContext(), VallaNex.getAppContext().getString(R.string.follow_error), Toast.LENGTH_LONG).show();
                    buttonFollow.setEnabled(true);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] body) {
            // Any failure shows the follow error and enables the button again, leaving its label
            // as it was.
            Toast.makeText(VallaNex.getAppContext(), VallaNex.getAppContext().getString(R.string.follow_error), Toast.LENGTH_LONG).show();
            buttonFollow.setEnabled(true);
        }
    }


    /**
     * Disables the button before sending, so it cannot be pressed again while the request is
     * pending, and the listener enables it again. The params are empty, because the user is named
     * only by the uuid in the path.
     */
    public void followUser(Button buttonView){
        try {
            RequestParams params = new RequestParams();
            String url = "https://www.sample-host.example/api/v2/users/:uuid/users";
            url = url.replace(":uuid", this.uuid);

            buttonView.setEnabled(false);

            Networking networkObj = VallaNex.getNetworkObj();

            // Without a network object no request is sent, so no listener runs.
            if(networkObj != null) {
                networkObj.postDataRequestParams(url, params, new FollowUserResponseListener(buttonView));
            }
        } catch (Exception ex){

        }
    }

    /**
     * Sends the same request as followUser(Button), but on success its listener shows the given
     * layout and hides the button instead of relabelling it.
     */
    public void followUser(Button buttonView, LinearLayout layout){
        try {
            RequestParams params = new RequestParams();
            String url = "https://www.sample-host.example/api/v2/users/:uuid/users";
            url = url.replace(":uuid", this.uuid);

            buttonView.setEnabled(false);

            Networking networkObj = VallaNex.getNetworkObj();

            if(networkObj != null) {
                networkObj.postDataRequestParams(url, params, new FollowUserResponseListener(buttonView, layout));
            }
        } catch (Exception ex){

        }
    }

    //Unfollowing User
    class UnfollowUserResponseListener extends OnGetResponse {
        /**
         * Mirrors the follow listener but has only single-button mode: on a non-null parsed body
         * it shows the unfollow toast, with the enclosing user's authorName, and relabels the
         * button to follow.
         */
        Button buttonFollow;

        public UnfollowUserResponseListener(Button buttonView){
            buttonFollow = buttonView;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            if (body != null) {
                String json = new String(body);
                Gson gson = new Gson();
                TUser resp = gson.fromJson(json, TUser.class);

                if(resp != null) {
                    String unFollowMessage = String.format(VallaNex.getAppContext().getString(R.string.unfollow_msg), authorName);
                    Toast.makeText(VallaNex.getAppContext().getApplicationContext(), unFollowMessage, Toast.LENGTH_LONG).show();
                    buttonFollow.setText(VallaNex.getAppContext().getString(R.string.follow));
                    buttonFollow.setEnabled(true);
                } else {
                    Toast.makeText(VallaNex.getAppContext(), VallaNex.getAppContext().getString(R.string.unfollow_error), Toast.LENGTH_LONG).show();
                    buttonFollow.setEnabled(true);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] body) {
            Toast.makeText(VallaNex.getAppContext(), VallaNex.getAppContext().getString(R.string.unfollow_error), Toast.LENGTH_LONG).show();
            buttonFollow.setEnabled(true);
        }
    }


    /**
     * Sends a DELETE, with the app context and empty params, to the same path that followUser
     * posts to, disabling the button first just as followUser does.
     */
    public void unfollowUser(Button buttonView){
        try {
            RequestParams params = new RequestParams();
            String url = "https://www.sample-host.example/api/v2/users/:uuid/users";
            url = url.replace(":uuid", this.uuid);

            buttonView.setEnabled(false);

            Networking networkObj = VallaNex.getNetworkObj();

            if(networkObj != null) {
                networkObj.delete(VallaNex.getAppContext(),url, params, new UnfollowUserResponseListener(buttonView));
            }
        } catch (Exception ex){

        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
