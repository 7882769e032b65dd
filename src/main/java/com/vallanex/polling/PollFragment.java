/*
 * Shows one poll taken from the hosting activity's list, lets the user answer it, posts the answer
 * as JSON and then moves to another poll. Each time the fragment resumes, populateData reads the
 * poll by its index, fills the title, description and attachment, and builds one option row per
 * option according to the poll type. A tap on submit is routed by the poll's state to one of three
 * submit methods. On success, SubmitPollResponseListener copies the on-screen choices back into
 * the poll model, then shows a correct/wrong snackbar, redraws the options with results, or
 * navigates. The option rows in layoutOptions are the shared working state: they are read back by
 * position and by the option uuid stored as a tag. The handler field holds a delayed post that
 * moves on after 25 seconds unless skip, next or retry cancels it.
 */
package com.vallanex.polling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.CustomBrowser;
import com.vallanex.common.CustomWebClient;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.poll.TPoll;
import dtos.poll.TPollOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method reaches the poll data by casting getActivity() to PollFetcherCommunicator, so the
 * host activity must implement that interface; otherwise the first cast throws ClassCastException.
 */
public class PollFragment extends Fragment{

    /**
     * Holds one inflated row per option, added in the order of poll.getOptions(). Several methods
     * pair child i with option i, while others look an option up by the uuid stored as the row
     * control's tag.
     */
    private LinearLayout layoutOptions;
    /**
     * Holds the reset button. populateOptions makes it visible only for RANK polls.
     */
    private RelativeLayout layoutReset;
    private TextView textViewPollTitle, textViewPollDescription, textViewPollExplanation, textViewPollEnded;
    private AppCompatButton buttonSubmit;
    private LinearLayout layoutAttachment;
    /**
     * Position of this poll in the activity's list, passed to getPoll on every lookup; it also
     * decides whether the ended-poll button reads "next" or "finish".
     */
    private int pollIndex = 0;

    private TextView buttonSkip, buttonReset;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private ImageView imageViewSnackStatus;
    private TextView textViewSnackMessage;
    private AppCompatButton buttonSnackNextRetry;
    /**
     * The most recently created Handler. Both the 100 ms results post and the 25 second
     * auto-advance post are scheduled on it. Replacing the field means removeCallbacksAndMessages
     * only cancels posts on the newest handler.
     */
    private Handler handler;
    /**
     * Kept in a field so a new message toast is only made when the previous one has no view or
     * isn't shown, which stops toasts from stacking on repeated taps.
     */
    private Toast toast;
    private LinearLayout layoutPollExplanation;
    private View layoutBorderTop, layoutBorderBottom;
    /**
     * Rank order of the checked options in a RANK poll, stored as option uuids. LinkedHashMap
     * iterates in insertion order, so the first option checked comes first when the ranking is
     * submitted or written back to the model.
     */
    private Map<Integer,String> rankMap;
    /**
     * When true, the poll has ended and every builder renders read-only rows.
     */
    private boolean pollDisabled = false;
    /**
     * Comma-separated option uuids to pre-check when rows are built; an empty string pre-checks
     * nothing.
     */
    private String optionUuid = "";

    /**
     * The index, ended flag and preselected option list are assigned to fields and also placed in
     * the arguments Bundle, so a re-created fragment reads them back in onCreateView.
     */
    public static PollFragment newInstance(int index, boolean pollEnded, String optionUuid) {
        PollFragment f = new PollFragment();
        f.pollIndex = index;
        // pollEnded true means the poll has ended. In that state the options are read-only, reset and
        // skip are hidden, and submit only navigates.
        f.pollDisabled = pollEnded;
        f.optionUuid = optionUuid;
        Bundle args = new Bundle();
        args.putInt("pollIndex", index);
        args.putBoolean("pollDisabled", pollEnded);
        args.putString("optionUuid", optionUuid);
        f.setArguments(args);
        return f;
    }

    /**
     * Inflates the layout, restores the three constructor values from the arguments, binds the
     * views, builds the snackbar and wires the reset button. The data itself is filled later, in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Each field value is passed as the default, so a missing key keeps whatever
            // newInstance assigned.
            pollIndex = args.getInt("pollIndex", pollIndex);
            pollDisabled = args.getBoolean("pollDisabled", pollDisabled);
            optionUuid = args.getString("optionUuid", optionUuid);
        }

        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        layoutOptions = rootView.findViewById(R.id.layout_options);
        layoutReset = rootView.findViewById(R.id.layout_reset);
        textViewPollEnded = rootView.findViewById(R.id.textView_pollended);
        layoutPollExplanation = rootView.findViewById(R.id.layout_poll_explaination);
        textViewPollTitle = rootView.findViewById(R.id.textView_poll_title);
        textViewPollDescription = rootView.findViewById(R.id.textView_poll_description);
        textViewPollExplanation = rootView.findViewById(R.id.textView_poll_explaintion);
        buttonSubmit = rootView.findViewById(R.id.button_submit);
        layoutAttachment = rootView.findViewById(R.id.layout_attachment);
        buttonSkip = rootView.findViewById(R.id.button_skip);
        // Created up front so the isShown() checks in the click listeners always have a toast
        // object to test.
        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_LONG);
        layoutBorderTop = rootView.findViewById(R.id.layout_border_top);
        layoutBorderBottom = rootView.findViewById(R.id.layout_border_bottom);

        // Must run after coordinatorLayout is bound, because the snackbar is attached to it.
        initSnackbar();

        // The reset button is hidden for an ended poll, so the ranking can't be cleared there.
        buttonReset = layoutReset.findViewById(R.id.button_reset);
        buttonReset.setVisibility(pollDisabled?View.GONE:View.VISIBLE);

        // Undoes a ranking in progress. Unchecking fires the checkbox listener with false, which
        // it ignores, so rankMap is emptied here directly. rankMap is only created in
        // populateRankOptions, so this relies on a RANK poll having been populated.
        buttonReset.setOnClickListener(v -> {
            rankMap.clear();

            for(int i=0;i < layoutOptions.getChildCount(); i++) {
                try {
                    View view = layoutOptions.getChildAt(i);
                    final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                    final EditText editTextOption = view.findViewById(R.id.editText_rank);

                    // Rows without a ranking checkbox are skipped, so the reset only touches rank
                    // rows.
                    if(checkBox != null) {
                        checkBox.setChecked(false);
                        // Re-enabling is needed because checking a rank box disables it, so it
                        // can't be unchecked one at a time.
                        checkBox.setEnabled(true);
                        editTextOption.setText("");
                        editTextOption.setBackgroundResource(R.color.dark_grey);
                        buttonReset.setBackgroundResource(R.color.dark_grey);

                        // Resources.getColor(int, Theme) exists from API 23 (M); older versions
                        // use the ContextCompat helper, which gives the same colour.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            editTextOption.setTextColor(getResources().getColor(R.color.white, null));
                        } else {
                            editTextOption.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    /**
     * Rebuilds the whole screen on every resume, so the rows always reflect the current model,
     * including answers stored while the fragment was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateData();
    }

    /**
     * True when at least one option row is checked. MULTIPLE and RANK rows are checkboxes and
     * SINGLE_CHOICE rows are radio buttons. Any other type, such as EXPLANATION, returns false.
     */
    private boolean isOptionSelected() {
        TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        if(poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()
                || poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        return true;
                    }
                }
            }
        } else if(poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                RadioButton radioButton = view.findViewById(R.id.radio);
                if (radioButton.isChecked()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Fills every view from the current poll and wires the submit and skip buttons. Does nothing
     * if the activity has no poll at this index. It is public and also runs from onResume, so
     * listeners are replaced on each call rather than added.
     */
    public void populateData() {
        final TPoll poll = ((PollFetcherCommunicator)getActivity()).getPoll(pollIndex);
        if (poll == null)
            return;

        if(pollDisabled) {
            textViewPollEnded.setVisibility(View.VISIBLE);
            // For example, with results enabled this reads "<ended text> <final results text>".
            // Otherwise it is the ended text followed by a single space.
            textViewPollEnded.setText(getString(R.string.the_poll_has_ended).
                    concat(" ").
                    concat(((PollFetcherCommunicator) getActivity()).showResults() ? getString(R.string.final_results) : "")
            );
            buttonSkip.setVisibility(View.GONE);
            // The button reads "next" before the last poll, and "finish" on the last one.
            buttonSubmit.setText(pollIndex < ((PollFetcherCommunicator) getActivity()).getPollList().size() - 1
                    ? getString(R.string.next)
                    : getString(R.string.finish));
        } else {
            textViewPollEnded.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.VISIBLE);
            buttonSubmit.setText(getString(R.string.submit));
        }

        // An answered poll that has not ended only offers "next". A tap on the options area then
        // shows the already-answered toast instead of changing the answer.
        if(poll.isAnswered() && !pollDisabled) {
            buttonSubmit.setText(getString(R.string.next));

            layoutOptions.setOnClickListener(view -> {
                if(toast.getView() == null || !toast.getView().isShown()) {
                    toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        } else {
            buttonSubmit.setEnabled(true);
        }

        // Decides what a submit tap means, in this order: navigate if answered, submit text for an
        // explanation poll, skip or warn when nothing is chosen or the poll has ended, otherwise
        // submit choices or a ranking. An analytics event is sent after every branch.
        buttonSubmit.setOnClickListener(view -> {

            // The branch is taken from the target of the first option that has one. For
            // EXPLANATION polls that option need not be selected; for other types it must be. For
            // example, if options A and B are selected and only B has a target "q7", the app goes
            // to "q7".
            if (poll.isAnswered()) {
                String nextQPoll = "";

                for (TPollOption pollOption : poll.getOptions()) {
                    if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                        if (pollOption.isSelected() && pollOption.getNextQ() != null && !pollOption.getNextQ().equals("")) {
                            nextQPoll = pollOption.getNextQ();
                            break;
                        }
                    } else {
                        if (pollOption.getNextQ() != null && !pollOption.getNextQ().equals("")) {
                            nextQPoll = pollOption.getNextQ();
                            break;
                        }
                    }
                }
                // An empty target means no option named a next poll, so the activity moves to its
                // default next poll.
                if (!nextQPoll.equals(""))
                    ((PollFetcherCommunicator) getActivity()).nextPoll(nextQPoll);
                else
                    ((PollFetcherCommunicator) getActivity()).nextPoll();

                // Cancels any pending auto-advance, so the user's tap and the 25 second timer
                // don't both navigate.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
            } else if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal() && !pollDisabled) {
                View optionRow = layoutOptions.getChildAt(0);
                final EditText editText = optionRow.findViewById(R.id.edittext_explaination);

                if (validate()) {
                    submitPollExplaination();
                }

                if(pollDisabled) {
                    editText.setEnabled(false);
                }
            } else if(!isOptionSelected() || pollDisabled){
                if (poll.isCanSkip()) {
                    ((PollFetcherCommunicator)getActivity()).nextPoll();
                } else if(!pollDisabled) {
                    if (toast.getView() == null || !toast.getView().isShown()) {
                        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_submit_select_option_message), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    ((PollFetcherCommunicator)getActivity()).nextPoll();
                }
            } else if(poll.getPollType() != ApplicationConstants.PollType.RANK.ordinal()) {
                if (validateOptions())
                    submitPoll();

            } else {
                submitPollRanking();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Poll Next Clicked ")
                    .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                    .build());
        });

        textViewPollTitle.setText(poll.getTitle());
        // The description is rendered from HTML and its trailing whitespace is trimmed. A
        // description that trims to nothing hides the view, just like a null or empty one.
        if (poll.getDescription() != null && !poll.getDescription().isEmpty()) {
            if (!Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())).toString().isEmpty())
                textViewPollDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())));
            else
                textViewPollDescription.setVisibility(View.GONE);
        } else {
            textViewPollDescription.setVisibility(View.GONE);
        }
        // The poll-level attachment and the option rows are rebuilt on each call; both containers
        // are cleared first inside these methods.
        populateAttachment(layoutAttachment, poll.getEmbed());
        populateOptions(poll);

        // This overrides the skip visibility set above, so skip shows only when the poll both
        // allows skipping and has not ended.
        if (poll.isCanSkip() && !pollDisabled)
            buttonSkip.setVisibility(View.VISIBLE);
        else
            buttonSkip.setVisibility(View.GONE);

        buttonSkip.setOnClickListener(view -> {
            ((PollFetcherCommunicator)getActivity()).nextPoll();

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Poll Skip Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                    .build());
        });

        // An answered poll shows its explanation immediately, without a new submit.
        if (poll.isAnswered()){
            showExplanation(poll);
        }

        // The extra is used up, so the automatic submit fires once per opening of the series,
        // on its first poll.
        if(getActivity().getIntent().getBooleanExtra("submit", false)){
            // The extra is removed before the click, so that click's own populateData path doesn't
            // trigger it again.
            getActivity().getIntent().removeExtra("submit");
            buttonSubmit.performClick();
        }
    }

    /**
     * Fills an attachment container from a URL and sizes it according to what the URL ends with or
     * contains. YouTube links become an iframe player, .mp4 goes to ExoVideoHolder, images are
     * loaded with Picasso, and anything else is shown through a document viewer iframe. A null or
     * empty URL hides the container.
     */
    private void populateAttachment(final LinearLayout layoutAttachment, final String embedUrl) {
        layoutAttachment.removeAllViews();

        // Sizes are given in dp and converted to pixels for this screen. For example, on a density
        // of 2.0, 190 dp becomes 380 px, 8 dp becomes 16 px and 5 dp becomes 10 px.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 190,
                layoutAttachment.getContext().getResources().getDisplayMetrics());

        int paddingHorizontal = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8,
                layoutAttachment.getContext().getResources().getDisplayMetrics());

        int paddingVertical = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5,
                layoutAttachment.getContext().getResources().getDisplayMetrics());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);

        // The default is a fixed 190 dp height with side and top margins. The video and image
        // branches replace it with wrap-content so the media sets the height.
        layoutParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
        layoutAttachment.setLayoutParams(layoutParams);

        if(embedUrl == null || embedUrl.isEmpty()) {
            layoutAttachment.setVisibility(View.GONE);
        } else {
            final WebView webView = new WebView(layoutAttachment.getContext());

            // The check is a plain substring test on the whole URL, so it comes before the
            // file-extension checks.
            if(embedUrl.contains("youtube")) {
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 184,
                        webView.getContext().getResources().getDisplayMetrics());

                // The URL is HTML-escaped because it sits inside a quoted src attribute. The fixed
                // query string is appended after it.
                final String html = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" " +
                        "src=\""+TextUtils.htmlEncode(embedUrl)+"?rel=0&modestbranding=1&showinfo=0&allowfullscreen=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // JavaScript is turned on because the embedded player needs it. The two clients
                // come from com.vallanex.common.
                webView.setWebViewClient(new CustomBrowser());
                webView.setWebChromeClient(new CustomWebClient(layoutAttachment));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(html, "text/html", "utf-8");
                webView.clearFocus();
                layoutAttachment.addView(webView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height));
            } else if (embedUrl.endsWith(".mp4")) {
                // The holder receives the container itself, along with the account-verified flag.
                // This branch adds no view directly.
                ExoVideoHolder exoVideoHolder = new ExoVideoHolder(layoutAttachment, false,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());

                exoVideoHolder.setURL(embedUrl);

                // Wrap-content lets the player's own height decide the size of the container.
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
                layoutAttachment.setLayoutParams(layoutParams);
            } else if (embedUrl.endsWith(".jpg") || embedUrl.endsWith(".jpeg") || embedUrl.endsWith(".png")) {
                // adjustViewBounds keeps the image's aspect ratio, so its height follows the full
                // width.
                final ImageView imageView = new ImageView(layoutAttachment.getContext());
                imageView.setAdjustViewBounds(true);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
                layoutAttachment.setLayoutParams(layoutParams);

                layoutAttachment.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                layoutAttachment.setVisibility(View.VISIBLE);
                // Without a Picasso instance, the container stays visible with an empty ImageView.
                if(VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso().load(embedUrl).into(imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            Animation alphaAnimation = AnimationUtils.loadAnimation(layoutAttachment.getContext(), R.anim.alpha_animation);
                            imageView.startAnimation(alphaAnimation);
                        }

                        // A failed load leaves the ImageView empty.
                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            } else {
                // Any other URL is shown through a document viewer page inside an iframe, again
                // with the URL HTML-escaped for the attribute.
                final String html = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" " +
                        "src=\"https://docs.google.com/viewer?url=" + TextUtils.htmlEncode(embedUrl) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                // Returning true consumes every touch, so the preview can't be scrolled. Only a
                // finger lift opens the URL in whatever app handles ACTION_VIEW.
                webView.setOnTouchListener((v, event) -> {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                        layoutAttachment.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(embedUrl)));
                    return true;
                });

                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(html, "text/html", "utf-8");

                // Here the WebView fills the fixed 190 dp container set above.
                layoutAttachment.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Runs after every non-empty branch, including the video branch that added no view
            // itself.
            layoutAttachment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the explanation area for a poll that is already answered. A poll-level explanation
     * wins. Without one, the explanation of the chosen option is used: the first checked one for
     * MULTIPLE, or the checked radio for SINGLE_CHOICE. Other types change nothing when there is
     * no poll-level text.
     */
    private void showExplanation(final TPoll poll) {
        if (poll.getExplanation() == null || poll.getExplanation().isEmpty()) {
            // i tracks the option index so the matching row can be fetched with getChildAt(i).
            int i = -1;

            for (TPollOption pollOption : poll.getOptions()) {
                i++;
                if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                    View view = layoutOptions.getChildAt(i);
                    CheckBox checkBox = view.findViewById(R.id.checkBox_ta);

                    // For multiple answers, the first checked option supplies the text. An
                    // unchecked option before it hides the layout, and the checked one shows it
                    // again with its text.
                    if (checkBox.isChecked()) {
                        // The text is the option's explanation rendered from HTML and turned into
                        // a string, or empty when the option has none. The correct flag leads to
                        // the same text either way.
                        String s = pollOption.getCorrect() ?
                                "" + ((!pollOption.getExplaination().isEmpty()) ?
                                "" + Html.fromHtml(pollOption.getExplaination()) :
                                "")

                                : "" + ((!pollOption.getExplaination().isEmpty()) ?
                                "" + Html.fromHtml(pollOption.getExplaination())
                                : "");

                        layoutPollExplanation.setVisibility(View.VISIBLE);
                        textViewPollExplanation.setText(s);
                        break;
                    } else {
                        layoutPollExplanation.setVisibility(View.GONE);
                    }
                } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                    // Shown before the checked row is found. It is hidden again only if the
                    // checked option has no explanation text.
                    layoutPollExplanation.setVisibility(View.VISIBLE);
                    View viewgroup = layoutOptions.getChildAt(i);
                    RadioButton rdbtn = viewgroup.findViewById(R.id.radio);

                    if (rdbtn.isChecked()) {
                        String s = pollOption.getCorrect() ?
                                "" + ((!pollOption.getExplaination().isEmpty()) ?
                                "" + Html.fromHtml(pollOption.getExplaination()) : "") :
                                "" + ((!pollOption.getExplaination().isEmpty()) ?
                                "" + Html.fromHtml(pollOption.getExplaination()) : "");

                        // An empty explanation hides the area instead of showing a blank box.
                        if(!s.isEmpty()) {
                            textViewPollExplanation.setText(s);
                        } else {
                            layoutPollExplanation.setVisibility(View.GONE);
                        }

                        break;
                    }
                }
            }

        } else {
            // The poll-level explanation is set as it stands, without HTML rendering.
            layoutPollExplanation.setVisibility(View.VISIBLE);
            textViewPollExplanation.setText(poll.getExplanation());
        }
    }

    /**
     * Reveals each option's share of the votes: the details row, a "your answer" marker on
     * selected options, a text such as "40%", and an animated bar. Option i is paired with row i
     * for the selected flag, while the percentage is looked up by the uuid tag.
     */
    private void showPercentage(TPoll poll) {
        if(poll.getOptions() != null && !poll.getOptions().isEmpty()) {
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    CheckBox cb = view.findViewById(R.id.checkBox_ta);
                    LinearLayout layoutPercentage = view.findViewById(R.id.layout_option_details);
                    TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                    TextView textView_yourAns = view.findViewById(R.id.textView_your_ans);
                    ProgressBar progress = view.findViewById(R.id.progress);
                    layoutPercentage.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);

                    // Assumes the rows and options line up one to one, which holds because the
                    // builders add one row per option in list order.
                    TPollOption pollOption = poll.getOptions().get(i);
                    if(pollOption.isSelected())
                        textView_yourAns.setVisibility(View.VISIBLE);

                    // getOptionPercentage returns 0 when no option matches the tag, so such a row
                    // shows "0%".
                    textViewPercentage.setText(String.valueOf(getOptionPercentage(cb.getTag().toString()))
                            .concat("%"));

                    // Each bar runs its own task on the shared thread pool, so all bars fill at
                    // the same time instead of one after another.
                    new ShowCustomProgressBarAsyncTask(progress,
                            getOptionPercentage(cb.getTag().toString()))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    RadioButton optionRadio = view.findViewById(R.id.radio);
                    ProgressBar progress = view.findViewById(R.id.progress);
                    LinearLayout layoutPercentage = view.findViewById(R.id.layout_option_details);
                    TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                    TextView textView_yourAns = view.findViewById(R.id.textView_your_ans);
                    layoutPercentage.setVisibility(View.VISIBLE);

                    progress.setVisibility(View.VISIBLE);
                    TPollOption pollOption = poll.getOptions().get(i);
                    if(pollOption.isSelected())
                        textView_yourAns.setVisibility(View.VISIBLE);
                    textViewPercentage.setText(String.valueOf(getOptionPercentage(optionRadio.getTag().toString()))
                            .concat("%"));

                    new ShowCustomProgressBarAsyncTask(progress,
                            getOptionPercentage(optionRadio.getTag().toString()))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }
    }

    /**
     * Animates one ProgressBar from 0 to a target, one unit at a time. Each step is published to
     * the UI thread through onProgressUpdate.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {

        ProgressBar progressBarHorizontal;
        /**
         * myProgress is the current animated value and finalProgress is the target percentage.
         */
        int finalProgress, myProgress = 0;

        ShowCustomProgressBarAsyncTask(ProgressBar progressBar, int finalProgress) {
            this.progressBarHorizontal = progressBar;
            this.finalProgress = finalProgress;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background loop, so the bar visibly starts from
            // zero.
            myProgress = 0;
            progressBarHorizontal.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Since myProgress always starts at 0, the upward loop runs for any positive target,
            // and the downward branch only for a negative one.
            if(myProgress < finalProgress) {
                while (myProgress < finalProgress) {
                    myProgress++;
                    publishProgress(myProgress);
                    // 15 ms per step, so a 40 % target takes 40 steps, about 600 ms.
                    SystemClock.sleep(15);
                }
            } else if(myProgress > finalProgress) {
                while (myProgress > finalProgress) {
                    myProgress--;
                    publishProgress(myProgress);
                    SystemClock.sleep(5);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBarHorizontal.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Clears the option rows and rebuilds them with the builder for the poll type. The reset row
     * is shown only for RANK. MULTIPLE, SINGLE_CHOICE and RANK build nothing when the option list
     * is null or empty.
     */
    private void populateOptions(TPoll poll) {
        layoutOptions.removeAllViews();
        // The stored poll type is the ordinal of ApplicationConstants.PollType. A value outside
        // its range makes values()[...] throw ArrayIndexOutOfBoundsException.
        switch (ApplicationConstants.PollType.values()[poll.getPollType()]) {
            case EXPLANATION:
                layoutReset.setVisibility(View.GONE);
                populateExplainable(poll);
                break;
            case MULTIPLE:
                layoutReset.setVisibility(View.GONE);
                if(poll.getOptions() != null &&
                        !poll.getOptions().isEmpty()) {
                    populateMultipleAns(poll);
                }
                break;
            case SINGLE_CHOICE:
                layoutReset.setVisibility(View.GONE);
                if(poll.getOptions() != null &&
                        !poll.getOptions().isEmpty()) {
                    populateSingleAns(poll);
                }
                break;
            case RANK:
                layoutReset.setVisibility(View.VISIBLE);
                if(poll.getOptions() != null &&
                        !poll.getOptions().isEmpty()) {
                    populateRankOptions(poll);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one rank row per option: a checkbox with the option text and a number box. Checking
     * options in turn assigns ranks 1, 2, 3…, and the unchecked rows are numbered after the ranked
     * ones. rankMap is recreated here, so each rebuild starts a fresh ranking.
     */
    private void populateRankOptions(final TPoll poll) {
        int paddingBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                layoutOptions.getContext().getResources().getDisplayMetrics());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The option count is only a capacity hint. The map starts empty.
        rankMap = new LinkedHashMap<>(poll.getOptions().size());

        int position = 0;

        for (TPollOption pollOption : poll.getOptions()) {
            final View optionRow = inflater.inflate(R.layout.poll_ranking_option, null);
            final CheckBox checkBox = optionRow.findViewById(R.id.checkBox_ta);
            final EditText editTextOption = optionRow.findViewById(R.id.editText_rank);
            LinearLayout layoutOptionBorder = optionRow.findViewById(R.id.layout_option_border);
            final LinearLayout layoutAttachment = optionRow.findViewById(R.id.layout_attachment);

            if(pollOption.getEmbed() != null && !pollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, pollOption.getEmbed());

            // An answered poll shows ranks 1..n in row order. After updateOptionToPoll the options
            // are stored in rank order, so the row position is the rank.
            if(poll.isAnswered()) {
                checkBox.setClickable(false);

                editTextOption.setText(String.valueOf(position + 1));
                buttonReset.setVisibility(View.GONE);
            } else {
                // Before anything is ranked, the hint shows each row's default number, for example
                // "1", "2", "3" for three options.
                editTextOption.setHint(position+1+"");
            }

            // Checked before the listener is attached, so this doesn't fire it and doesn't add the
            // option to rankMap.
            if (pollOption.isSelected()) {
                checkBox.setChecked(true);
                editTextOption.setBackgroundResource(R.color.primary_blue);
            }

            if(!pollDisabled) {
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        // The value is the option uuid from the checkbox tag. The tag is set
                        // further down in this loop, before any user tap can reach this listener.
                        rankMap.put(rankMap.hashCode() + 1, checkBox.getTag().toString());
                        // A ranked box is disabled so it can't be unchecked on its own; only reset
                        // clears the ranking.
                        checkBox.setEnabled(false);
                        // The new map size is this option's rank. For example, the third box
                        // checked shows "3".
                        editTextOption.setText(String.valueOf(rankMap.size()));
                        editTextOption.setBackgroundResource(R.color.primary_blue);
                        buttonReset.setBackgroundResource(R.color.primary_blue);

                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            editTextOption.setTextColor(getResources().getColor(R.color.white, null));
                        } else {
                            editTextOption.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }

                        // Renumbers the unchecked rows after the ranked count. For example, with
                        // four options and two ranked, the unchecked rows read 3 and 4 in row
                        // order.
                        changeOrderUnchecked(rankMap.size());
                    }

                });

                // A tap on the number box ranks the option too, by checking its box, which runs
                // the listener above.
                editTextOption.setOnClickListener(v -> {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                });
            } else {
                editTextOption.setEnabled(false);
                checkBox.setClickable(false);
            }

            // The last row hides its divider.
            if (position == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);
            }

            position++;

            // The option uuid on the checkbox tag is how submit, rank and explanation lookups find
            // the option.
            checkBox.setTag(pollOption.getUuid());
            checkBox.setText(pollOption.getDescription() == null ? "" : pollOption.getDescription().trim());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 0, paddingBottom);
            layoutOptions.addView(optionRow, layoutParams);
        }
    }

    /**
     * Numbers every unchecked rank row after the given count, in row order, and greys it out.
     * Checked rows keep the rank they got when they were checked.
     */
    private void changeOrderUnchecked(int position) {
        for(int i=0;i < layoutOptions.getChildCount(); i++) {
            View view = layoutOptions.getChildAt(i);
            final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
            final EditText editTextOption = view.findViewById(R.id.editText_rank);

            // Rows without a rank checkbox are skipped.
            if(checkBox != null && !checkBox.isChecked()) {
                position++;
                editTextOption.setText(String.valueOf(position));
                editTextOption.setBackgroundResource(R.color.dark_grey);

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    editTextOption.setTextColor(getResources().getColor(R.color.gray_bg, null));
                } else {
                    editTextOption.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_bg));
                }
            }
        }
    }

    /**
     * Makes the single-choice rows act like one radio group. Each radio sits in its own inflated
     * row, so no RadioGroup unchecks the others. The row whose tag matches is highlighted and
     * checked, and its comment box opens if its option asks for one. Every other row is unchecked
     * and collapsed.
     */
    private void deselectOther(String tag) {
        for(int i=0;i < layoutOptions.getChildCount(); i++) {
            View view = layoutOptions.getChildAt(i);
            final FrameLayout layoutSingleOption = view.findViewById(R.id.layout_single_option);
            final RadioButton optionRadio = view.findViewById(R.id.radio);
            final ProgressBar progress = view.findViewById(R.id.progress);
            final EditText editText = view.findViewById(R.id.edittext_explaination);
            final LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);

            // Matching is by the option uuid stored as the radio's tag in populateSingleAns.
            if(optionRadio.getTag().toString().equals(tag)) {
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                optionRadio.setChecked(true);
                progress.setVisibility(View.VISIBLE);
                // The comment box opens only for options flagged explainable, and it takes focus
                // so the user can type right away.
                if(isOptionExplainable(optionRadio.getTag().toString())) {
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                } else {
                    layoutExplaination.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                }
            } else {
                // Unchecking another radio fires its listener with false, which populateSingleAns
                // ignores, so this loop doesn't recurse.
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_deselected);
                optionRadio.setChecked(false);
                progress.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the free-text answer row for an EXPLANATION poll: one input box and an optional
     * label. Other poll types get an empty options area.
     */
    private void populateExplainable(final TPoll poll) {
        layoutBorderTop.setVisibility(View.GONE);
        layoutBorderBottom.setVisibility(View.GONE);

        // populateOptions has already cleared the rows; clearing again keeps this method correct
        // when called on its own.
        layoutOptions.removeAllViews();
        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.setMargins(0, 0, 0, 0);

            final View optionRow = inflater.inflate(R.layout.poll_explainable, null);
            final EditText editText = optionRow.findViewById(R.id.edittext_explaination);
            TextView textViewAns = optionRow.findViewById(R.id.textView_ansText);

            layoutOptions.addView(optionRow, lp);

            if(pollDisabled) {
                editText.setEnabled(false);
            }

            // All options share the single input row, so after the loop the tag and label hold the
            // values of the last option processed. On an ended poll the loop stops after the first
            // option.
            for (TPollOption pollOption : poll.getOptions()) {
                editText.setTag(pollOption.getUuid());
                textViewAns.setVisibility(View.GONE);

                if(pollOption.getExplainable())
                    textViewAns.setVisibility(View.VISIBLE);

                // A stored comment fills the box first. For an answered poll, the saved answer
                // below overwrites it.
                if(pollOption.getComment() != null && !pollOption.getComment().isEmpty())
                    editText.setText(pollOption.getComment());

                if (pollOption.getDescription() != null && !pollOption.getDescription().isEmpty()) {
                    textViewAns.setText(pollOption.getDescription());
                    textViewAns.setVisibility(View.VISIBLE);
                }

                // An answered poll shows its saved answer read-only. Otherwise the box takes focus
                // for typing.
                if(poll.isAnswered()) {
                    editText.setText(poll.getAnswer());
                    editText.setEnabled(false);
                } else {
                    editText.requestFocus();
                }

                if(pollDisabled) {
                    editText.setEnabled(false);
                    break;
                }
            }
        }
    }

    /**
     * Posts the chosen options of a MULTIPLE or SINGLE_CHOICE poll. Each checked option becomes
     * {"uuid": ...}, with a "comment" from its row when the option is explainable, inside
     * {"answers": [...]}. Submit stays disabled until the response listener or an exception
     * re-enables it.
     */
    private void submitPoll() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            // Disabling submit before the request blocks a second post while the first is in
            // flight.
            buttonSubmit.setEnabled(false);

            String uuid;
            String nextQPoll = "";
            JSONArray jsonArrayAnswers = new JSONArray();

            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                    final EditText editTextComment = view.findViewById(R.id.edittext_explaination);
                    final String comment = editTextComment.getText().toString();

                    if (checkBox != null) {
                        if (checkBox.isChecked()) {
                            final JSONObject jsonObject = new JSONObject();
                            uuid = checkBox.getTag().toString();

                            // For multiple answers, the next poll comes from the first checked
                            // option that names one; later options can't override it.
                            if(nextQPoll.equals("") || nextQPoll.isEmpty())
                                nextQPoll = getNextPoll(checkBox.getTag().toString());

                            jsonObject.put("uuid", uuid);

                            // For example, two checked options, where the second is explainable
                            // with text "why", give
                            // {"answers":[{"uuid":"u1"},{"uuid":"u2","comment":"why"}]}.
                            if(isOptionExplainable(checkBox.getTag().toString())) {
                                jsonObject.put("comment", comment);
                            }

                            jsonArrayAnswers.put(jsonObject);
                        }
                    }
                }

            } else {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    final View view = layoutOptions.getChildAt(i);
                    final RadioButton radioButton = view.findViewById(R.id.radio);
                    final EditText editTextComment = view.findViewById(R.id.edittext_explaination);
                    final String comment = editTextComment.getText().toString();

                    // The first checked radio is the answer, and the loop stops there. Its target
                    // alone decides the next poll, even if empty.
                    if (radioButton.isChecked()) {
                        final JSONObject jsonObject = new JSONObject();
                        uuid = radioButton.getTag().toString();

                        nextQPoll = getNextPoll(radioButton.getTag().toString());

                        jsonObject.put("uuid", uuid);

                        if(isOptionExplainable(radioButton.getTag().toString())) {
                            jsonObject.put("comment", comment);
                        }

                        jsonArrayAnswers.put(jsonObject);

                        break;
                    } else if(pollDisabled) {
                        editTextComment.setEnabled(false);
                        radioButton.setEnabled(false);
                        return;
                    }
                }
            }

            // The poll's uuid replaces the ":uuid" placeholder in the endpoint path.
            final JSONObject parent = new JSONObject().put("answers", jsonArrayAnswers);
            final String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid",poll.getUuid());
            final Networking networking = VallaNex.getNetworkObj();
            // The body is UTF-8 JSON. The chosen next poll travels with the listener, so
            // navigation happens only after the server accepts the answer.
            if(networking != null)
                networking.postDataJson(getContext(), url, new StringEntity(parent.toString(), "UTF-8"),
                        "application/json", new SubmitPollResponseListener(poll, nextQPoll));
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while building the request (JSON, encoding) re-enables submit so the user
            // can try again.
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Posts a ranking as {"answers": [{"uuid": ...}, ...]}, in the order the options were checked.
     * The next poll comes from the first checked row, in row order, that names one.
     */
    private void submitPollRanking() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            buttonSubmit.setEnabled(false);

            String nextQPoll = "";
            JSONArray jsonArrayAnswers = new JSONArray();
            // The answers array is filled only for a RANK poll. For any other type, the request
            // is sent with an empty "answers" array.
            if(poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {
                // The next-poll target follows row order, while the answers array below follows
                // rank order.
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);

                    if (checkBox != null) {
                        if (checkBox.isChecked()) {
                            if(nextQPoll.equals("") || nextQPoll.isEmpty())
                                nextQPoll = getNextPoll(checkBox.getTag().toString());
                        }
                    }
                }

                // LinkedHashMap iteration returns the uuids in the order the boxes were checked,
                // which is the rank order the server receives.
                for (Map.Entry<Integer, String> entry : rankMap.entrySet()) {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uuid", entry.getValue());
                    jsonArrayAnswers.put(jsonObject);
                }
            }

            final JSONObject parent = new JSONObject().put("answers", jsonArrayAnswers);
            final String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid", poll.getUuid());
            final Networking networking = VallaNex.getNetworkObj();
            if (networking != null)
                networking.postDataJson(getContext(), url, new StringEntity(parent.toString()),
                        "application/json", new SubmitPollResponseListener(poll, nextQPoll));
        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Posts the typed text of an EXPLANATION poll as {"answers":[{"comment": text}]}, with no
     * option uuid. The empty next-poll value makes the response listener advance to the default
     * next poll.
     */
    private void submitPollExplaination() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            buttonSubmit.setEnabled(false);

            JSONArray jsonArrayAnswers = new JSONArray();
            // populateExplainable adds a single row, so this normally produces one answer object.
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);

                final EditText editText = view.findViewById(R.id.edittext_explaination);
                final String comment = editText.getText().toString();

                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("comment", comment);

                jsonArrayAnswers.put(jsonObject);
            }

            final JSONObject parent = new JSONObject().put("answers", jsonArrayAnswers);
            final String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid", poll.getUuid());
            final Networking networking = VallaNex.getNetworkObj();
            if(networking != null)
                networking.postDataJson(getContext(), url, new StringEntity(parent.toString(), "UTF-8"),
                        "application/json", new SubmitPollResponseListener(poll, ""));
        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Returns the next-poll target of the option with this uuid, or "" when the option isn't found
     * or has no target. A target of "-1" is handled later as "end the poll series".
     */
    private String getNextPoll(String uuid) {
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        for (TPollOption pollOption : poll.getOptions()) {
            if(pollOption.getUuid().equals(uuid)) {
                if (pollOption.getNextQ() != null)
                    return pollOption.getNextQ();
                else
                    break;
            }
        }
        return "";
    }

    /**
     * Looks up the explainable flag by option uuid. An unknown uuid counts as not explainable, so
     * no comment is asked for or sent.
     */
    private boolean isOptionExplainable(String uuid) {
        final TPoll poll = ((PollFetcherCommunicator) Objects.requireNonNull(getActivity()))
                .getPoll(pollIndex);
        for (TPollOption pollOption : poll.getOptions()) {
            if(pollOption.getUuid().equals(uuid)) {
                return pollOption.getExplainable();
            }
        }
        return false;
    }

    /**
     * Returns the option's percentage, or 0 when no option has this uuid.
     */
    private int getOptionPercentage(String uuid) {
        final TPoll poll = ((PollFetcherCommunicator) Objects.requireNonNull(getActivity()))
                .getPoll(pollIndex);
        for (TPollOption pollOption : poll.getOptions()) {
            if(pollOption.getUuid().equals(uuid)) {
                return pollOption.getPercentage();
            }
        }
        return 0;
    }

    /**
     * For single choice, the answer counts as wrong as soon as a correct option is left unchecked;
     * for multiple answers, as soon as one option is ticked differently from its "correct" flag.
     */
    private boolean isCorrect() {
        final TPoll poll = ((PollFetcherCommunicator) Objects.requireNonNull(getActivity()))
                .getPoll(pollIndex);
        int i = -1;
        for (TPollOption pollOption: poll.getOptions()) {
            i++;
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                // Row i is paired with option i. A row without a checkbox is not counted against
                // the answer.
                View view = layoutOptions.getChildAt(i);
                final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);

                if(checkBox != null && checkBox.isChecked() != pollOption.getCorrect()) {
                    return false;
                }
            } else {
                View view = layoutOptions.getChildAt(i);
                final RadioButton radioButton = view.findViewById(R.id.radio);

                if(radioButton != null ) {
                    if (!radioButton.isChecked() && pollOption.getCorrect()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds the correct/wrong message for the snackbar and fills in its icon and button after a
     * successful submit. It is only called when the poll shows answers. On a correct answer, the
     * button offers "next" and keeps the next-poll target in its tag. On a wrong answer, it offers
     * "retry" with an empty tag.
     */
    private void showExplanation(String nextQPoll) {
        String message = "";
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        int i = -1;
        for (TPollOption pollOption : poll.getOptions()) {
            i++;
            if(poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                View view = layoutOptions.getChildAt(i);
                final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                // For multiple answers, the first checked-but-wrong option gives the "wrong"
                // message with its explanation. If there is none, the loop ends holding the
                // "right" message with the last option's explanation.
                if (checkBox.isChecked() && !pollOption.getCorrect()) {
                    message = getString(R.string.poll_wrong_ans) + "\n" + getString(R.string.explanation) + ": " + pollOption.getExplaination();
                    break;
                } else {
                    message = getString(R.string.poll_right_ans) + "\n" + getString(R.string.explanation) + ": " + pollOption.getExplaination();
                }
            } else {
                View view = layoutOptions.getChildAt(i);
                final RadioButton radioButton = view.findViewById(R.id.radio);

                // For single choice, any option whose checked state differs from its correct flag
                // gives the "wrong" message, whether it is a wrong pick or a missed correct
                // option.
                if((radioButton.isChecked() && !pollOption.getCorrect())
                        || (!radioButton.isChecked() && pollOption.getCorrect())) {
                    message = getString(R.string.poll_wrong_ans) + "\n" + getString(R.string.explanation) + ": " + pollOption.getExplaination();
                    break;
                } else {
                    message = getString(R.string.poll_right_ans) + "\n" + getString(R.string.explanation) + ": " + pollOption.getExplaination();
                }
            }
        }

        // snackbar is built in onCreateView, so this is false only if the view was never created.
        if(snackbar != null) {
            textViewSnackMessage.setText(message);

            // The icon and button follow isCorrect(), which is checked separately from the message
            // loop above.
            if(isCorrect()) {
                imageViewSnackStatus.setImageResource(R.drawable.ic_done_white_24dp);
                imageViewSnackStatus.setColorFilter(Color.GREEN);
                buttonSnackNextRetry.setText(getString(R.string.next));
                // The tag carries the next-poll target to the snackbar's "next" handler, which
                // passes it to showAnswerDelay.
                buttonSnackNextRetry.setTag(nextQPoll);
            } else {
                imageViewSnackStatus.setImageResource(R.drawable.ic_clear_white_24dp);
                imageViewSnackStatus.setColorFilter(Color.RED);
                buttonSnackNextRetry.setText(getString(R.string.retry));
                // An empty tag on retry means no target is kept.
                buttonSnackNextRetry.setTag("");
            }

            // Skip follows the poll's skip flag while the snackbar is up, even for a poll that has
            // ended.
            if (poll.isCanSkip())
                buttonSkip.setVisibility(View.VISIBLE);
            else
                buttonSkip.setVisibility(View.GONE);

            snackbar.show();
        }
    }

    /**
     * Copies what the rows show into the poll model and marks it answered, so a later rebuild
     * renders the stored answer. It runs on a successful submit and again from the snackbar's
     * "next" button. RANK polls also have their options reordered into rank order.
     */
    private void updateOptionToPoll() {
        TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        poll.setAnswered(true);

        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            try {
                final View optionRow = layoutOptions.getChildAt(0);
                final EditText editText = optionRow.findViewById(R.id.edittext_explaination);
                if(editText != null) {
                    // An EXPLANATION poll stores the text as the poll's answer, not on an option.
                    poll.setAnswer(editText.getText().toString());
                }

                if(pollDisabled)
                    editText.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                final EditText editTextComment = view.findViewById(R.id.edittext_explaination);

                if (checkBox != null) {
                    // Every option's selected flag is overwritten from its checkbox, so unchecking
                    // clears a stored selection. Option i is paired with row i.
                    poll.getOptions().get(i).setSelected(checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        poll.getOptions().get(i).setSelected(true);

                        if(isOptionExplainable(checkBox.getTag().toString())) {
                            poll.getOptions().get(i).setComment(editTextComment.getText().toString());
                        }
                    }
                }
                if(pollDisabled) {
                    editTextComment.setEnabled(false);
                    break;
                }
            }


        } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
            // All flags are cleared first, so exactly the checked radio ends up selected.
            for (TPollOption option : poll.getOptions()) {
                option.setSelected(false);
            }
            // The first checked radio is stored, along with its comment when the option is
            // explainable.
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                final RadioButton rb = view.findViewById(R.id.radio);
                final EditText editTextComment = view.findViewById(R.id.edittext_explaination);

                if (rb.isChecked()) {
                    poll.getOptions().get(i).setSelected(true);

                    if(isOptionExplainable(rb.getTag().toString())) {
                        poll.getOptions().get(i).setComment(editTextComment.getText().toString());
                    }
                    break;
                } else if(pollDisabled) {
                    editTextComment.setEnabled(false);
                    break;
                }
            }
        } else if(poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {
            // Builds the new order: ranked options first in rank order, then the rest in their
            // previous order. For example, options [A,B,C,D] with C then A checked become
            // [C,A,B,D], with C and A marked selected.
            List<TPollOption> optionList = poll.getOptions();
            List<TPollOption> mainOptionList = new ArrayList<>();

            // The outer loop follows rankMap's insertion order. Each match is moved from the
            // remaining list into the new list and removed from the remaining list, so it can't be
            // added twice.
            for (Map.Entry<Integer, String> keyValue : rankMap.entrySet()) {
                for (Iterator<TPollOption> iterator = optionList.iterator(); iterator.hasNext(); ) {
                    TPollOption option = iterator.next();
                    if (keyValue.getValue().equals(option.getUuid())) {
                        option.setSelected(true);
                        mainOptionList.add(option);
                        iterator.remove();
                    }
                }
            }

            // Whatever was not ranked keeps its relative order after the ranked options.
            if(optionList.size() > 0) {
                mainOptionList.addAll(optionList);
            }

            poll.setOptions(mainOptionList);
        }
    }

    /**
     * Builds the indefinite correct/wrong snackbar with the custom poll_snackbar view in place of
     * the standard text. Its skip button always moves on. Its second button either moves on (next)
     * or lets the user answer again (retry).
     */
    private void initSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until one of its buttons dismisses it.
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(getResources().getColor(R.color.off_white));
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        // The standard text is hidden, not removed, so the custom view supplies all the content.
        textView.setVisibility(View.INVISIBLE);
        View snackbarView = LayoutInflater.from(getContext()).inflate(R.layout.poll_snackbar, null);
        imageViewSnackStatus = snackbarView.findViewById(R.id.imageView_status);
        textViewSnackMessage = snackbarView.findViewById(R.id.textView_message);
        final AppCompatButton buttonSkip = snackbarView.findViewById(R.id.button_skip);

        // Cancels the pending auto-advance first so only this tap navigates. Submit is re-enabled
        // for when the user comes back.
        buttonSkip.setOnClickListener(v -> {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            buttonSubmit.setEnabled(true);
            ((PollFetcherCommunicator)getActivity()).nextPoll();
        });

        buttonSnackNextRetry = snackbarView.findViewById(R.id.button_next_retry);
        buttonSnackNextRetry.setOnClickListener(v -> {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            // The mode is read from the button's localized text, which showExplanation set to
            // either "next" or "retry".
            if(buttonSnackNextRetry.getText().toString().equals(getString(R.string.next))) {
                // Writes the choices to the model and rebuilds the rows so they show the stored
                // answer and its explanation, then restarts the 25 second auto-advance with the
                // target from the tag.
                updateOptionToPoll();
                TPoll poll = ((PollFetcherCommunicator)getActivity()).getPoll(pollIndex);
                populateOptions(poll);
                showExplanation(poll);
                // A null tag is treated as "no target", so showAnswerDelay advances to the default
                // next poll.
                showAnswerDelay(buttonSnackNextRetry.getTag() != null ? buttonSnackNextRetry.getTag().toString() : "");

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Poll Next Clicked ")
                        .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                        .build());
            } else if(buttonSnackNextRetry.getText().toString().equals(getString(R.string.retry))) {
                // Retry reopens the poll: submit works again and the poll counts as unanswered.
                // The rows are not rebuilt, so the user's current choices stay on screen.
                buttonSubmit.setEnabled(true);
                TPoll poll = ((PollFetcherCommunicator)getActivity()).getPoll(pollIndex);
                poll.setAnswered(false);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Poll Retry Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                        .build());
            }
            // Runs for both modes. The snackbar is dismissed after its button action.
            snackbar.dismiss();
        });

        // The custom view is added to the snackbar's own layout at full width.
        snackbarLayout.addView(snackbarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Checks the single EXPLANATION input in row 0. An empty text sets an error on the field and
     * returns false. Any text, even spaces, passes and clears the error.
     */
    public boolean validate() {
        boolean valid = true;
        View optionRow = layoutOptions.getChildAt(0);
        final EditText editText = optionRow.findViewById(R.id.edittext_explaination);
        String description = editText.getText().toString();
        if (description.isEmpty()) {
            editText.setError(getString(R.string.error_option));
            valid = false;
        } else {
            editText.setError(null);
        }

        return valid;
    }

    /**
     * Makes sure every checked, explainable option has a non-empty comment. The first one missing
     * gets an error on its box, and the method returns false. MULTIPLE checks checkboxes and every
     * other type checks radio buttons.
     */
    private boolean validateOptions() {
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);

        if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                final EditText editTextComment = view.findViewById(R.id.edittext_explaination);
                final String comment = editTextComment.getText().toString();

                if(checkBox.isChecked()) {
                    if (isOptionExplainable(checkBox.getTag().toString())) {
                        if (comment.isEmpty()) {
                            editTextComment.setError(getString(R.string.error_option));
                            return false;
                        } else {
                            editTextComment.setError(null);
                        }
                    }
                }
            }

            return true;

        } else {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                final RadioButton radioButton = view.findViewById(R.id.radio);
                final EditText editText = view.findViewById(R.id.edittext_explaination);
                final String comment = editText.getText().toString();

                if (radioButton.isChecked()) {
                    if (isOptionExplainable(radioButton.getTag().toString())) {
                        if (comment.isEmpty()) {
                            editText.setError(getString(R.string.error_option));
                            return false;
                        } else {
                            editText.setError(null);
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Sets up the screen after a successful submit and schedules the move to another poll in 25
     * seconds (25000 ms). A tap on next, skip or the snackbar buttons can cancel this first.
     */
    private void showAnswerDelay(final String nextQPoll) {
        // Submit now reads "next". Because the poll is marked answered by then, a tap takes the
        // navigate branch in populateData's listener.
        buttonSubmit.setEnabled(true);
        buttonSubmit.setText(getString(R.string.next));

        final PollFetcherCommunicator pollActivity = (PollFetcherCommunicator) getActivity();
        handler = new Handler();
        // The activity reference is captured now, so the delayed run doesn't call getActivity()
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(nextQPoll == null || nextQPoll.isEmpty()) {
                    pollActivity.nextPoll();
                } else {
                    // "-1" means end the series. Any other non-empty value is the uuid of the poll
                    // to open next.
                    if(!nextQPoll.equals("-1")) {
                        pollActivity.nextPoll(nextQPoll);
                    } else {
                        pollActivity.EndPoll();
                    }
                }
            }
        }, 25000);
    }

    /**
     * Builds one checkbox row per option for a MULTIPLE poll, with letter labels, pre-checks,
     * correct/wrong marks when answers are shown, and comment boxes for explainable options.
     * Interaction is disabled when the poll has ended.
     */
    private void populateMultipleAns(final TPoll poll) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int paddingBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                layoutOptions.getContext().getResources().getDisplayMetrics());

        int pos = 0;
        for (final TPollOption pollOption : poll.getOptions()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            final View view = inflater.inflate(R.layout.poll_multianswer_option, null);
            final FrameLayout layoutSingleOption = view.findViewById(R.id.layout_single_option);
            final CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
            final EditText editText = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutOptionBorder = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);
            final LinearLayout layoutAttachment = view.findViewById(R.id.layout_attachment);

            if(pollOption.getEmbed() != null && !pollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, pollOption.getEmbed());

            editText.setTag(pollOption.getUuid());
            editText.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);
            checkBox.setButtonDrawable(R.drawable.poll_checkbox_selector);

            // Each option is checked when its uuid appears in the comma-separated list. For
            // example, "u1,u3" checks the options with uuids u1 and u3 and leaves the others
            // unchecked.
            if (!optionUuid.isEmpty()) {
                String[] strings = optionUuid.split(",");
                for (String option :
                        strings) {
                    if (pollOption.getUuid().equals(option)) {
                        checkBox.setChecked(true);
                        break;
                    }
                    checkBox.setChecked(false);
                }
            }

            // Runs once per option, but it sets the same value each time.
            buttonSkip.setVisibility(pollDisabled?View.GONE:View.VISIBLE);

            // An answered poll can't be changed by tapping. When answers are shown, each box gets
            // the correct or wrong drawable according to its option's flag.
            if(poll.isAnswered()) {
                checkBox.setClickable(false);
                /*Mark correct and wrong options*/
                if (poll.isShowAnswers()) {
                    if (pollOption.getCorrect()) {
                        checkBox.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.checbox_wrong_selector);
                    }
                }
            }

            // A stored selection is checked and highlighted before the listener is attached, so
            // the listener doesn't run for it. Its saved comment is shown read-only.
            if (pollOption.isSelected()) {
                checkBox.setChecked(true);
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);

                if(pollOption.getExplainable()) {
                    editText.setVisibility(View.VISIBLE);
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editText.setText(pollOption.getComment());
                    editText.setEnabled(false);
                }
            }

            // An ended poll disables the box completely and marks correct and wrong options when
            // answers are shown.
            if(pollDisabled) {
                checkBox.setClickable(false);
                checkBox.setEnabled(false);
                checkBox.setFocusable(false);
                editText.setEnabled(false);

                /*Mark correct and wrong options*/
                if (poll.isShowAnswers()) {
                    if (pollOption.getCorrect()) {
                        checkBox.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.checbox_wrong_selector);
                    }
                }
            } else {
                checkBox.setClickable(true);
                checkBox.setEnabled(true);
                editText.setEnabled(true);

                // Checking highlights the row and opens the comment box for explainable options.
                // Unchecking collapses it. Focus moves to the box only while the poll is still
                // unanswered.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                        if (pollOption.getExplainable()) {
                            layoutExplaination.setVisibility(View.VISIBLE);
                            editText.setVisibility(View.VISIBLE);
                        }

                        if(!poll.isAnswered())
                            editText.requestFocus();
                    } else {
                        layoutSingleOption.setBackgroundResource(R.drawable.poll_option_deselected);
                        layoutExplaination.setVisibility(View.GONE);
                        editText.setVisibility(View.GONE);
                    }
                });
            }

            //For the last option, hide its bottom border
            if (pos == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);
            }

            checkBox.setTag(pollOption.getUuid());
            // 65 is 'A', so the options read "A: ...", "B: ...", "C: ..." by position.
            String text = (char) (65 + pos) + ": " + pollOption.getDescription();
            checkBox.setText(text.trim());

            layoutParams.setMargins(0, 0, 0, paddingBottom);
            layoutOptions.addView(view, layoutParams);
            pos++;
        }

        // Answered polls get their result bars 100 ms after the rows are built, and only when the
        // poll shows results.
        if(poll.isAnswered()) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(poll.isShowResults())
                        showPercentage(poll);
                }
            }, 100);
        }
    }

    /**
     * Builds one radio row per option for a SINGLE_CHOICE poll. Exclusivity across rows is handled
     * by deselectOther. The rows also get letter labels, pre-checks, correct/wrong marks and
     * comment boxes, as in the multiple-answer builder.
     */
    private void populateSingleAns(final TPoll poll) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int paddingBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                layoutOptions.getContext().getResources().getDisplayMetrics());

        int pos = 0;
        for (final TPollOption pollOption : poll.getOptions()) {
            final View view = inflater.inflate(R.layout.custom_radio_layout, null);
            final FrameLayout layoutSingleOption = view.findViewById(R.id.layout_single_option);
            RadioButton rdbtn = view.findViewById(R.id.radio);
            final EditText editText = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutOptionBorder = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);
            final LinearLayout layoutAttachment = view.findViewById(R.id.layout_attachment);

            if(pollOption.getEmbed() != null && !pollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, pollOption.getEmbed());

            editText.setTag(pollOption.getUuid());
            editText.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);
            rdbtn.setButtonDrawable(R.drawable.poll_radio_selector);

            // A pre-check happens before the listener is attached, so it doesn't call
            // deselectOther. If several listed uuids match, several radios start checked.
            if (!optionUuid.isEmpty()) {
                String[] strings = optionUuid.split(",");
                for (String option :
                        strings) {
                    if (pollOption.getUuid().equals(option)) {
                        rdbtn.setChecked(true);
                        break;
                    }
                    rdbtn.setChecked(false);
                }
            }

            //For the last option, hide its bottom border
            if (pos == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);
            }


            rdbtn.setTag(pollOption.getUuid());

            String text = (char) (65 + pos) + ": " + pollOption.getDescription();
            rdbtn.setText(text.trim());

            // Correct and wrong drawables appear only once the poll is answered and shows answers.
            if(poll.isAnswered() && poll.isShowAnswers()) {
                if(pollOption.getCorrect()) {
                    rdbtn.setButtonDrawable(R.drawable.radio_correct_selector);
                } else {
                    rdbtn.setButtonDrawable(R.drawable.radio_wrong_selector);
                }
            }

            if(pollOption.isSelected()) {
                rdbtn.setChecked(true);
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);

                if(pollOption.getExplainable()) {
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    editText.setText(pollOption.getComment());
                    editText.setEnabled(false);
                }
            }

            // On an ended poll the radios can't be changed.
            rdbtn.setEnabled(!pollDisabled);
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits the
            // LinearLayout container.
            LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only a new check acts. It unchecks every other row through deselectOther, and the
            // resulting false callbacks are ignored.
            rdbtn.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b)
                    deselectOther(compoundButton.getTag().toString());
            });

            layoutParams.setMargins(0, 0, 0, paddingBottom);
            layoutOptions.addView(view, layoutParams);

            pos++;
        }

        // Same delayed results display as for multiple answers: 100 ms later, and only when
        // results are shown.
        if(poll.isAnswered()) {
            handler = new Handler();
            handler.postDelayed(() -> {
                        if(poll.isShowResults())
                            showPercentage(poll);
                    }, 100);
        }
    }

    /**
     * Handles the server reply to any of the three submit methods. It carries the poll and the
     * chosen next-poll target from the request until the reply arrives.
     */
    class SubmitPollResponseListener extends OnGetResponse {

        /**
         * The poll the request was built for, and the next-poll target ("" for default, "-1" to
         * end).
         */
        TPoll poll;
        String nextQPoll;

        SubmitPollResponseListener(TPoll poll, String nextQPoll) {
            this.poll = poll;
            this.nextQPoll = nextQPoll;
        }

        /**
         * On success, the model is updated first, and the screen then follows the poll's settings:
         * a correct/wrong snackbar when answers are shown, result bars when results are shown, or
         * immediate navigation. EXPLANATION polls show their explanation and wait for the
         * auto-advance.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            final PollFetcherCommunicator pollActivity = (PollFetcherCommunicator) getActivity();
            // Must run before populateOptions and showExplanation, because both read the stored
            // answer from the model.
            updateOptionToPoll();
            if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                // With answers shown, the snackbar appears and the 25 second timer starts at the
                // same time. Its buttons cancel the timer.
                if (poll.isShowAnswers()) {
                    showExplanation(nextQPoll);
                    showAnswerDelay(nextQPoll);
                } else {
                    // Rebuilding an answered poll schedules its result bars, then either waits 25
                    // seconds for them to be seen or moves on immediately.
                    populateOptions(poll);
                    if(poll.isShowResults()) {
                        showAnswerDelay(nextQPoll);
                    } else {
                        // Same target rules as showAnswerDelay, applied without the delay: empty
                        // means the default next poll, "-1" ends the series, and anything else
                        // opens that poll.
                        if (nextQPoll == null || nextQPoll.isEmpty()) {
                            pollActivity.nextPoll();
                        } else {
                            if (!nextQPoll.equals("-1")) {
                                pollActivity.nextPoll(nextQPoll);
                            } else {
                                pollActivity.EndPoll();
                            }
                        }
                    }
                }
            } else {
                // An explanation answer has no correct/wrong state, so the explanation area is
                // filled instead of the snackbar.
                showExplanation(poll);
                showAnswerDelay(nextQPoll);
            }

        }

        /**
         * Nothing in the model changes before this point, because updateOptionToPoll only runs on
         * success. The rows still hold the user's choices for another try.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // The user stays on this poll and can submit the answer again.
            toast = Toast.makeText(getActivity(), getString(R.string.poll_submit_error), Toast.LENGTH_LONG);
            toast.show();
            buttonSubmit.setEnabled(true);
        }

    }
}
