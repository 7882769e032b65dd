/*
 * Shows one quiz poll that it takes from the host activity by index. It builds that poll's option
 * rows for its type (ticked checkboxes, ranked checkboxes, radio rows or one free-text box) and
 * posts the user's answer as JSON. The host activity must implement PollFetcherCommunicator, and
 * updateOptionToPoll also casts it to PositionUpdateListener; every method that reads poll data
 * fetches it again through getPoll(pollIndex). A submit disables the submit button, and
 * SubmitPollResponseListener then copies the on-screen choices into the shared TPoll, shows
 * results or a feedback snackbar, and schedules an automatic move on through the shared handler.
 * Each option view is tagged with its option uuid, and row positions are read as positions in
 * poll.getOptions().
 */
package com.vallanex.quiz.quizpoll.polling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.CompoundButton;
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
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.quiz.PositionUpdateListener;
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
 * Most methods dereference layoutOptions, buttonSubmit and the other view fields, so they may only
 * run after onCreateView has bound them. The same holds for the snackbar views, which initSnackbar
 * binds.
 */
public class QuizPollFragment extends Fragment {
    private ImageView imageViewSnackStatus;
    private TextView textViewPollTitle, textViewPollDescription, textViewSnackMessage;
    private LinearLayout layoutOptions;
    private RelativeLayout layoutReset;
    LinearLayout layoutPollExplanation, layoutAttachment;
    TextView textViewPollExplanation, textViewPollEnded, buttonReset;
    View layoutBorderTop, layoutBorderBottom;
    /**
     * Passed to PollFetcherCommunicator.getPoll on every lookup. When the poll is disabled, it is
     * also compared with the size of the poll list to choose the Next or Finish label.
     */
    private int pollIndex = 0;
    /**
     * When true, options are read-only and the skip and reset buttons are hidden. The submit
     * button then only moves on without posting.
     */
    private boolean pollDisabled = false;
    /**
     * A comma-separated list of option uuids to pre-tick when multiple and single-choice rows are
     * built. An empty string pre-ticks nothing.
     */
    private String optionUuid = "";
    private AppCompatButton buttonSubmit, buttonSnackNextRetry;
    private TextView buttonSkip;
    private Toast toast;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    public static boolean autoSubmitPending = true;
    /**
     * Holds the ticked ranking options in the order they were ticked. LinkedHashMap keeps
     * insertion order, and submitPollRanking and updateOptionToPoll both walk the entries in that
     * order. populateRankOptions replaces the map each time it builds the rows.
     */
    Map<Integer, String> rankMap;
    /**
     * Created lazily on the thread that first needs it, which is the UI thread here. The 100 ms
     * results delay and the 25 s auto-advance share it, so removeCallbacksAndMessages(null)
     * cancels both.
     */
    Handler handler;
    /**
     * Holds the pending auto-advance from showAnswerDelay, so that a later call can remove it
     * before posting a new one.
     */
    private Runnable answerDelayRunnable;


    /**
     * Each value is written both to the field and to the arguments Bundle. When the system
     * recreates the fragment, the fields are back at their defaults, and onCreateView restores
     * them from the Bundle.
     */
    public static QuizPollFragment newInstance(int index, boolean isDisabled, String selectedOptionUuid) {
        QuizPollFragment pollFragment = new QuizPollFragment();
        pollFragment.pollIndex = index;
        pollFragment.pollDisabled = isDisabled;
        pollFragment.optionUuid = selectedOptionUuid;
        Bundle args = new Bundle();
        args.putInt("pollIndex", index);
        args.putBoolean("pollDisabled", isDisabled);
        args.putString("optionUuid", selectedOptionUuid);
        pollFragment.setArguments(args);

        return pollFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll, container, false);
        // Each getter falls back to the current field value, so a fragment created without
        // arguments keeps the defaults from its declarations.
        Bundle args = getArguments();
        if (args != null) {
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
        // The toast is created up front so that the later toast.getView() checks never run on a
        // null toast. It needs an attached activity, because getActivity() is dereferenced here.
        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_LONG);
        layoutBorderTop = rootView.findViewById(R.id.layout_border_top);
        layoutBorderBottom = rootView.findViewById(R.id.layout_border_bottom);
        // Must run after coordinatorLayout is bound, because the snackbar is anchored to it.
        initSnackbar();

        // The reset button is looked up inside the reset container rather than in the root view.
        buttonReset = layoutReset.findViewById(R.id.button_reset);

        if (pollDisabled) {
            buttonReset.setVisibility(View.GONE);
        } else {
            buttonReset.setVisibility(View.VISIBLE);
        }

        // Undoes a ranking. It empties rankMap, then for each row that has a checkbox it unticks
        // and re-enables the box, blanks and greys the rank field, and greys the reset button.
        // Unticking does not re-add anything, because the rank listener acts only when isChecked
        // is true.
        buttonReset.setOnClickListener(view -> {
            rankMap.clear();
            for (int index = 0; index < layoutOptions.getChildCount(); index++) {
                // A failure on one row is printed, and the loop goes on to the next row.
                try {
                    View parentLayout = layoutOptions.getChildAt(index);
                    CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
                    EditText editText = parentLayout.findViewById(R.id.editText_rank);
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                        checkBox.setEnabled(true);
                        editText.setText("");
                        editText.setBackgroundResource(R.color.dark_grey);
                        buttonReset.setBackgroundResource(R.color.dark_grey);
                        // getColor(int, Theme) exists only from API 23, so older devices resolve
                        // the colour through ContextCompat.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            editText.setTextColor(getResources().getColor(R.color.white, null));
                        } else {
                            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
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
     * Rows are rebuilt from the TPoll on every resume. A tick that updateOptionToPoll has not yet
     * written back is therefore shown again only if optionUuid or option.isSelected() covers it.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateData();
    }

    /**
     * Returns true as soon as one row is ticked. Multiple and rank polls check the row checkboxes,
     * and single-choice polls check the radio buttons. Explanation polls, and polls with no rows,
     * give false. In the single-choice loop every row is read as having a radio view.
     */
    public boolean isOptionSelected() {

        TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);

        // Used as a flag: 1 means a ticked row was found.
        int selectionFound = 0;

        if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal() ||
                poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {
            for (int index = 0; index < layoutOptions.getChildCount(); index++) {
                View parentLayout = layoutOptions.getChildAt(index);

                CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
                if (checkBox != null) {

                    boolean isSelected = checkBox.isChecked();
                    if (isSelected) {
                        selectionFound = 1;
                        break;
                    }

                }
            }
        } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
            for (int index = 0; index < layoutOptions.getChildCount(); index++) {
                View parentLayout = layoutOptions.getChildAt(index);

                RadioButton radioButton = parentLayout.findViewById(R.id.radio);

                boolean isSelected = radioButton.isChecked();
                if (isSelected) {
                    selectionFound = 1;
                    break;
                }
            }
        }
        return selectionFound == 1;
    }

    /**
     * Rebuilds the page from the poll at pollIndex, and does nothing when getPoll returns null.
     * The steps run in this order: button labels and listeners, title and description, attachment,
     * option rows, skip button, explanation, then the one-time auto submit.
     */
    public void populateData() {
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        if (poll != null) {
            if (pollDisabled) {
                textViewPollEnded.setVisibility(View.VISIBLE);

                // Appends the final-results text only when the activity's showResults() is true.
                // Otherwise it appends an empty string after the trailing space.
                textViewPollEnded.setText(getString(R.string.the_poll_has_ended).concat(" ").concat((((PollFetcherCommunicator) getActivity()).showResults()) ? getString(R.string.final_results) : ""));
                buttonSkip.setVisibility(View.GONE);
                // Example: with 5 polls in the list, index 4 gives Next (4 < 5) and index 5 gives
                // Finish.
                buttonSubmit.setText((pollIndex < ((PollFetcherCommunicator) getActivity()).getPollList().size()) ? getString(R.string.next) : getString(R.string.finish));

            } else {
                textViewPollEnded.setVisibility(View.GONE);
                buttonSkip.setVisibility(View.VISIBLE);
                buttonSubmit.setText(getString(R.string.submit));
            }


            // An answered poll that is still open relabels submit as Next and makes taps on the
            // option area show an already-answered toast.
            if (poll.isAnswered() && !pollDisabled) {
                buttonSubmit.setText(getString(R.string.next));

                layoutOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new toast is shown only when no earlier one is visible, so repeated
                        // taps do not stack. getView() can return null, and then a toast is shown
                        // on every tap.
                        if (toast.getView() == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });
            } else {
                buttonSubmit.setEnabled(true);
            }

            // The click checks its branches in order: an answered poll navigates; an open
            // explanation poll validates and posts its text; a ticked option posts the choice or
            // the ranking; a skippable poll moves on; an open poll prompts for a choice; otherwise
            // it moves on. An analytics event is sent after every branch.
            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (poll.isAnswered()) {

                        // For explanation polls, the first option with a non-empty nextQ wins
                        // whether or not it is selected. Other types need a selected option.
                        // Example: in a single-choice poll, A is selected with an empty nextQ and
                        // B is unselected with a set nextQ. nextQ stays empty, so nextPoll() is
                        // called without a target.
                        String nextQ = "";
                        for (TPollOption option : poll.getOptions()) {
                            if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                                if (option.getNextQ() != null && !option.getNextQ().equals("")) {
                                    nextQ = option.getNextQ();
                                    break;
                                }
                            } else if (option.isSelected() && option.getNextQ() != null && !option.getNextQ().equals("")) {
                                nextQ = option.getNextQ();
                                break;
                            }

                        }


                        if (!nextQ.equals("")) {
                            ((PollFetcherCommunicator) getActivity()).nextPoll(nextQ);
                        } else {
                            ((PollFetcherCommunicator) getActivity()).nextPoll();
                        }
                        // Cancels the pending auto-advance and results delay, so navigation done
                        // by hand is not followed by a second, timed one.
                        if (handler != null)
                            handler.removeCallbacksAndMessages(null);
                    } else if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal() && !pollDisabled) {
                        // Child 0 is the single explanation layout that populateExplainable adds.
                        EditText editText = layoutOptions.getChildAt(0).findViewById(R.id.edittext_explaination);
                        if (validate())
                            submitPollExplaination();
                        if (pollDisabled)
                            editText.setEnabled(false);

                    } else if (isOptionSelected() && !pollDisabled) {
                        // Rank polls skip validateOptions and go straight to submitPollRanking.
                        if (poll.getPollType() != ApplicationConstants.PollType.RANK.ordinal()) {

                            if (validateOptions())
                                submitPoll();
                        } else {
                            submitPollRanking();
                        }

                    } else if (poll.isCanSkip()) {
                        ((PollFetcherCommunicator) getActivity()).nextPoll();
                    } else if (!pollDisabled) {
                        // Same guard as the already-answered toast: the prompt is replaced only
                        // when no toast is showing.
                        if (toast.getView() == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_submit_select_option_message), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } else {
                        ((PollFetcherCommunicator) getActivity()).nextPoll();
                    }
                    // The label combines the user name and the poll title.
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Poll Next Clicked ")
                            .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                            .build());


                }
            });

            textViewPollTitle.setText(poll.getTitle());

            // The description is rendered from HTML with trailing whitespace trimmed. The view is
            // hidden when the text is null, empty, or renders to nothing. Nothing in this method
            // sets the view back to VISIBLE.
            if (poll.getDescription() != null && !poll.getDescription().isEmpty()) {
                if (!Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())).toString().isEmpty())
                    textViewPollDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())));
                else
                    textViewPollDescription.setVisibility(View.GONE);
            } else
                textViewPollDescription.setVisibility(View.GONE);


            // Fills or hides the poll-level attachment area from the poll's embed URL.
            populateAttachment(layoutAttachment, poll.getEmbed());

            // Built after the labels above, so populateMultipleAns can override the submit label.
            populateOptions(poll);

            // Overrides the skip visibility set earlier in this method. Skip is shown only for a
            // skippable poll that is still open.
            if (poll.isCanSkip() && !pollDisabled)
                buttonSkip.setVisibility(View.VISIBLE);
            else
                buttonSkip.setVisibility(View.GONE);


            // Skipping moves to the next poll in order, with no target question.
            buttonSkip.setOnClickListener(view -> {
                ((PollFetcherCommunicator) getActivity()).nextPoll();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Poll Skip Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                        .build());
            });
            // Runs after populateOptions, because showExplanation reads the freshly built rows by
            // position.
            if (poll.isAnswered()) {
                showExplanation(poll);
            }
            // autoSubmitPending is static, so the automatic submit requested by the intent extra happens
            // only once per process, not once per fragment.
            if (getActivity().getIntent().getBooleanExtra("submit", false) && autoSubmitPending) {
                // The flag is cleared before the click, so the request is used up even if the
                // click leads back into populateData.
                autoSubmitPending = false;
                buttonSubmit.performClick();
            }
        }
    }


    /**
     * Clears the container and fills it according to the shape of the URL, checked in this order:
     * a URL containing "youtube" becomes an iframe in a WebView; one ending ".mp4" goes to
     * ExoVideoHolder; ".jpg", ".jpeg" or ".png" becomes a Picasso-loaded ImageView; anything else
     * becomes a document-viewer iframe. The checks are case-sensitive. A null or empty URL hides
     * the container.
     */
    private void populateAttachment(LinearLayout layoutAttachment, String embedUrl) {
        layoutAttachment.removeAllViews();
        // Converts 190 dp to pixels for the current screen. For example, at density 2.0 this gives
        // 380 px, and the cast truncates any fraction.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, layoutAttachment.getContext().getResources().getDisplayMetrics());
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, layoutAttachment.getContext().getResources().getDisplayMetrics());
        final int margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, layoutAttachment.getContext().getResources().getDisplayMetrics());


        // The default fixed-height box. The video and image branches swap it for wrap-content
        // params with the same margins.
        final LinearLayout.LayoutParams attachmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        attachmentParams.setMargins(margin, margin_top, margin, 0);

        layoutAttachment.setLayoutParams(attachmentParams);
        if (embedUrl != null && !embedUrl.isEmpty()) {
            // One WebView is created for every non-empty URL, but only the "youtube" branch and
            // the document branch add it to the layout.
            WebView webView = new WebView(layoutAttachment.getContext());
            if (embedUrl.contains("youtube")) {
                final int videoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, webView.getContext().getResources().getDisplayMetrics());

                // The embed URL is HTML-escaped before it goes into the iframe src attribute. The
                // player query parameters are appended after a "?".
                final String video = "<html><body style='margin:0px;'>" +
                        "<iframe width=\"100%\" height=\"100%\" src=" +
                        "\"" + TextUtils.htmlEncode(embedUrl) + "?rel=0&modestbranding=1&showinfo=0&allowfullscreen=true\"" +
                        " frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // JavaScript is enabled, because the embedded player runs inside the page that
                // loadData builds.
                webView.setWebViewClient(new CustomBrowser());
                webView.setWebChromeClient(new CustomWebClient(layoutAttachment));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(video, "text/html", "utf-8");
                webView.clearFocus();
                // 184 dp of video inside the 190 dp container from attachmentParams.
                layoutAttachment.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight));
            } else if (embedUrl.endsWith(".mp4")) {
                // The holder receives the container directly instead of being added here. Its
                // third argument is the account-verified flag from SharedPrefManager.
                final ExoVideoHolder videoHolder = new ExoVideoHolder(layoutAttachment, false, SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                videoHolder.setURL(embedUrl);

                final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(margin, margin_top, margin, 0);
                layoutAttachment.setLayoutParams(params2);

            } else if ((embedUrl.endsWith(".jpg") || embedUrl.endsWith(".jpeg") || embedUrl.endsWith(".png"))) {
                ImageView imageViewAttachment = new ImageView(layoutAttachment.getContext());
                imageViewAttachment.setAdjustViewBounds(true);

                final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(margin, margin_top, margin, 0);
                layoutAttachment.setLayoutParams(params2);

                layoutAttachment.addView(imageViewAttachment, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Shown before the image loads. The success callback only adds a fade-in, and an
                // error leaves the image view empty.
                layoutAttachment.setVisibility(View.VISIBLE);

                // When no Picasso instance is available, the image view stays empty.
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso()
                            .load(embedUrl)
                            .into(imageViewAttachment, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Animation fadein = AnimationUtils.loadAnimation(layoutAttachment.getContext(), R.anim.alpha_animation);
                                    imageViewAttachment.startAnimation(fadein);

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            } else {
                //for docs
                final String board = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + TextUtils.htmlEncode(embedUrl) +"&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // Every touch is consumed by returning true, so the WebView itself gets no touch
                // input. An action code of 1 opens the raw embed URL in an external ACTION_VIEW
                // activity.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction()== 1){
                            layoutAttachment.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(embedUrl)));
                        }

                        return true;
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(board, "text/html", "utf-8");
                // MATCH_PARENT in both directions fills the 190 dp box set through
                // attachmentParams.
                layoutAttachment.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            layoutAttachment.setVisibility(View.VISIBLE);
        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the poll-level explanation when one is present; otherwise it builds the text from the
     * rows. Multiple: options are walked in order, the first ticked row's explanation is shown and
     * the loop stops, and an unticked row before it hides the panel. Single choice: the panel is
     * shown, then the first checked radio's explanation is used, and the panel is hidden if that
     * text is empty. Other types leave the panel untouched.
     */
    public void showExplanation(TPoll poll) {
        if (poll.getExplanation() == null || poll.getExplanation().isEmpty()) {
            // Starts at -1 and is incremented first. This makes it the 0-based position that
            // matches each poll option to the row at the same child index.
            int count = -1;
            String explanation = "";
            for (TPollOption option : poll.getOptions()) {
                ++count;
                if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                    CheckBox checkBox = layoutOptions.getChildAt(count).findViewById(R.id.checkBox_ta);
                    if (checkBox.isChecked()) {

                        if (option.getCorrect()) {
                            explanation += "";
                        }
                        // Appending the rendered HTML to a String turns it into plain text, so the
                        // tags are gone and no styling reaches the TextView.
                        explanation += !option.getExplaination().isEmpty() ? Html.fromHtml(option.getExplaination()) : "";
                        layoutPollExplanation.setVisibility(View.VISIBLE);
                        textViewPollExplanation.setText(explanation);
                        break;
                    } else {
                        // If no row is ticked, the panel ends up hidden after the last option.
                        layoutPollExplanation.setVisibility(View.GONE);
                    }
                } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                    layoutPollExplanation.setVisibility(View.VISIBLE);
                    RadioButton radioButson = layoutOptions.getChildAt(count).findViewById(R.id.radio);
                    if (radioButson.isChecked()) {
                        if (option.getCorrect()) {
                            explanation += "";
                        }
                        explanation += !option.getExplaination().isEmpty() ? Html.fromHtml(option.getExplaination()) : "";

                        if (!explanation.isEmpty())
                            textViewPollExplanation.setText(explanation);
                        else
                            layoutPollExplanation.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        } else {
            layoutPollExplanation.setVisibility(View.VISIBLE);
            textViewPollExplanation.setText(poll.getExplanation());
        }
    }

    /**
     * Reveals each row's result area and animates its bar up to the option's stored percentage.
     * Rows whose poll option is selected also show the "your answer" marker. Example: an option at
     * 42 shows "42%", and its bar climbs 0 to 42 in 15 ms steps, about 630 ms.
     */
    public void showPercentage(TPoll poll) {

        if (poll.getOptions() != null && !poll.getOptions().isEmpty()) {
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                    View parentLayout = layoutOptions.getChildAt(index);

                    CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);

                    final LinearLayout layoutOption = parentLayout.findViewById(R.id.layout_option_details);
                    final TextView textViewPercentage = parentLayout.findViewById(R.id.textView_percentage);
                    final TextView textViewAns = parentLayout.findViewById(R.id.textView_your_ans);
                    final ProgressBar progressBarHorizontal = parentLayout.findViewById(R.id.progress);

                    layoutOption.setVisibility(View.VISIBLE);
                    progressBarHorizontal.setVisibility(View.VISIBLE);

                    // Matches rows to options by position, so the rows must be in the order of
                    // poll.getOptions().
                    if (poll.getOptions().get(index).isSelected())
                        textViewAns.setVisibility(View.VISIBLE);

                    // The percentage is looked up by the checkbox's uuid tag, and
                    // getOptionPercentage gives 0 when no option matches.
                    textViewPercentage.setText(String.valueOf(getOptionPercentage(checkBox.getTag().toString())).concat("%"));

                    // Each row gets its own task on the thread-pool executor, so all bars animate
                    // at the same time. The default serial executor would run them one after
                    // another.
                    new ShowCustomProgressBarAsyncTask(progressBarHorizontal, getOptionPercentage(checkBox.getTag().toString()))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                    View parentLayout = layoutOptions.getChildAt(index);
                    RadioButton radioButtonTA = parentLayout.findViewById(R.id.radio);
                    final ProgressBar progressBarHorizontal = parentLayout.findViewById(R.id.progress);
                    final LinearLayout layoutOption = parentLayout.findViewById(R.id.layout_option_details);
                    final TextView textViewPercentage = parentLayout.findViewById(R.id.textView_percentage);
                    final TextView textViewAns = parentLayout.findViewById(R.id.textView_your_ans);

                    layoutOption.setVisibility(View.VISIBLE);
                    progressBarHorizontal.setVisibility(View.VISIBLE);

                    if (poll.getOptions().get(index).isSelected())
                        textViewAns.setVisibility(View.VISIBLE);

                    textViewPercentage.setText(String.valueOf(getOptionPercentage(radioButtonTA.getTag().toString())).concat("%"));
                    new ShowCustomProgressBarAsyncTask(progressBarHorizontal, getOptionPercentage(radioButtonTA.getTag().toString()))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Clears the rows and rebuilds them for the poll's type. The reset area is visible only for
     * rank polls.
     */
    public void populateOptions(final TPoll poll) {
        layoutOptions.removeAllViews();


        // The stored type int is used as an index into PollType.values(), so it must be a valid
        // ordinal; a value outside the array throws. Constants that are not listed build no rows.
        switch (ApplicationConstants.PollType.values()[poll.getPollType()]) {
            case MULTIPLE:
                layoutReset.setVisibility(View.GONE);

                if (poll.getOptions() != null && !poll.getOptions().isEmpty())
                    populateMultipleAns(poll);
                break;
            case RANK:
                layoutReset.setVisibility(View.VISIBLE);

                if (poll.getOptions() != null && !poll.getOptions().isEmpty())
                    populateRankOptions(poll);
                break;

            case SINGLE_CHOICE:
                layoutReset.setVisibility(View.GONE);

                if (poll.getOptions() != null && !poll.getOptions().isEmpty()) {
                    populateSingleAns(poll);
                }
                break;

            case EXPLANATION:
                layoutReset.setVisibility(View.GONE);
                // Unlike the other cases, there is no empty-list check before the explanation
                // input is built.
                populateExplainable(poll);
                break;
        }
    }

    /**
     * Builds one row per option, each with a checkbox and a rank field. Ticking a row adds its
     * uuid to rankMap, locks the box, numbers it with the map size, and renumbers the unticked
     * rows after it. Example with rows A, B, C: tick C and it shows 1, A 2, B 3; then tick A and
     * it shows 2, while B stays 3 in grey.
     */
    public void populateRankOptions(final TPoll poll) {
        int count = 0;
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh map on every rebuild, so any ranking in progress is dropped when the rows are
        // rebuilt.
        rankMap = new LinkedHashMap<>(poll.getOptions().size());
        for (TPollOption option : poll.getOptions()) {
            // Inflated without a parent, so the layout params of the XML root are ignored and the
            // params passed to addView below apply.
            View rankingOptionLayout = inflater.inflate(R.layout.poll_ranking_option, null);

            final CheckBox checkBox = rankingOptionLayout.findViewById(R.id.checkBox_ta);

            final EditText editText = rankingOptionLayout.findViewById(R.id.editText_rank);
            LinearLayout layoutOptionBorder = rankingOptionLayout.findViewById(R.id.layout_option_border);
            LinearLayout layoutAttachment = rankingOptionLayout.findViewById(R.id.layout_attachment);

            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutAttachment, option.getEmbed());
            }
            // For an answered poll, rows are numbered 1..n by list position. updateOptionToPoll
            // has already reordered the options into ranked order.
            if (poll.isAnswered()) {
                checkBox.setClickable(false);
                editText.setText("" + (count + 1));
                buttonReset.setVisibility(View.GONE);


            } else {
                editText.setHint("" + (count + 1));

            }
            if (option.isSelected()) {
                // Ticked before the listener below is attached, so restoring a saved selection
                // does not add to rankMap.
                checkBox.setChecked(true);
                editText.setBackgroundResource(R.color.primary_blue);

            }

            if (!pollDisabled) {
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        // The key is computed from the map's current hashCode. The rank shown next
                        // is the map size after the put, so the first tick shows 1 and the second
                        // shows 2.
                        rankMap.put((rankMap.hashCode() + 1), checkBox.getTag().toString());
                        // The box is disabled once ticked, so a rank can only be undone with the
                        // reset button.
                        checkBox.setEnabled(false);
                        editText.setText(String.valueOf(rankMap.size()));
                        editText.setBackgroundResource(R.color.primary_blue);
                        buttonReset.setBackgroundResource(R.color.primary_blue);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            editText.setTextColor(getResources().getColor(R.color.white, null));
                        } else {
                            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                        // Numbers the still-unticked rows after the current rank count.
                        changeOrderUnchecked(rankMap.size());

                    }
                });

                // Tapping the rank field ticks the row, which runs the same numbering as tapping
                // the checkbox.
                editText.setOnClickListener(view -> {
                    if (!checkBox.isChecked()) {


                        checkBox.setChecked(true);
                    }

                });

            } else {
                editText.setEnabled(false);
                checkBox.setClickable(false);

            }

            // The last row hides its bottom border.
            if (count == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);

            }
            ++count;
            // The tag is set after the listeners are attached. The listeners read it only at click
            // time, when it is already in place.
            checkBox.setTag(option.getUuid());
            checkBox.setText(option.getDescription() == null ? "" : option.getDescription().trim());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, margin);

            layoutOptions.addView(rankingOptionLayout, params);
        }
    }

    /**
     * Gives the unticked rows, in display order, the numbers after rankCount. The pre-increment
     * makes the first unticked row rankCount + 1. Example: with rankCount 2, the unticked rows
     * become 3, 4 and so on, in grey.
     */
    private void changeOrderUnchecked(int rankCount) {
        for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
            View parentLayout = layoutOptions.getChildAt(index);
            CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
            EditText editText = parentLayout.findViewById(R.id.editText_rank);
            if (checkBox != null && !checkBox.isChecked()) {
                editText.setText(String.valueOf(++rankCount));
                editText.setBackgroundResource(R.color.dark_grey);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    editText.setTextColor(getResources().getColor(R.color.gray_bg, null));
                } else {
                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_bg));
                }
            }
        }

    }

    /**
     * The radio buttons sit in separately inflated rows, not in one RadioGroup, so only one stays
     * checked because this method enforces it. The matching row is highlighted, checked and shows
     * its progress, plus its explanation box if the option is explainable. Every other row is
     * unchecked and hidden. setChecked fires listeners only when the state changes, so this does
     * not loop back into itself.
     */
    private void deselectOther(final String checkedOptionUUID) {
        for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
            View parentLayout = layoutOptions.getChildAt(index);
            final FrameLayout layoutSingleOption = parentLayout.findViewById(R.id.layout_single_option);
            final RadioButton radioButton = parentLayout.findViewById(R.id.radio);
            final ProgressBar progressBar = parentLayout.findViewById(R.id.progress);
            final EditText EditTextExplanation = parentLayout.findViewById(R.id.edittext_explaination);
            final LinearLayout linearLayoutExplanation = parentLayout.findViewById(R.id.layout_explaination);

            if (radioButton.getTag().toString().equals(checkedOptionUUID)) {
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);

                radioButton.setChecked(true);
                progressBar.setVisibility(View.VISIBLE);
                if (isOptionExplainable(radioButton.getTag().toString())) {
                    linearLayoutExplanation.setVisibility(View.VISIBLE);
                    EditTextExplanation.setVisibility(View.VISIBLE);
                    EditTextExplanation.requestFocus();
                } else {
                    linearLayoutExplanation.setVisibility(View.GONE);
                    EditTextExplanation.setVisibility(View.GONE);
                }
            } else {
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_deselected);
                radioButton.setChecked(false);
                progressBar.setVisibility(View.GONE);
                EditTextExplanation.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Builds a single free-text box for the whole poll, with the top and bottom borders hidden.
     * Each option in the loop writes to the same box and label, so the last option's tag, label
     * and text win. When the poll is disabled, the loop stops after the first option.
     */
    private void populateExplainable(final TPoll poll) {
        layoutBorderTop.setVisibility(View.GONE);
        layoutBorderBottom.setVisibility(View.GONE);
        layoutOptions.removeAllViews();
        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            final LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            View explanationLayout = inflater.inflate(R.layout.poll_explainable, null);
            final EditText editText = explanationLayout.findViewById(R.id.edittext_explaination);
            final TextView textViewAns = explanationLayout.findViewById(R.id.textView_ansText);
            layoutOptions.addView(explanationLayout, params);
            if (pollDisabled)
                editText.setEnabled(false);
            for (TPollOption option : poll.getOptions()) {
                editText.setTag(option.getUuid());
                textViewAns.setVisibility(View.GONE);
                // An explainable option shows the answer label even when its description is empty.
                if (option.getExplainable() == true) {
                    textViewAns.setVisibility(View.VISIBLE);
                }
                if (option.getComment() != null && !option.getComment().isEmpty()) {
                    editText.setText(option.getComment());

                }
                if (option.getDescription() != null && !option.getDescription().isEmpty()) {
                    textViewAns.setText(option.getDescription());
                    textViewAns.setVisibility(View.VISIBLE);

                }
                // For an answered poll, the stored answer replaces any option comment, and the box
                // is locked.
                if (poll.isAnswered()) {
                    editText.setText(poll.getAnswer());
                    editText.setEnabled(false);
                } else {
                    editText.requestFocus();
                }
                if (pollDisabled) {
                    editText.setEnabled(false);
                    break;
                }
            }

        }
    }

    /**
     * Posts {"answers":[{"uuid":..., "comment":...}]} for the ticked rows. The comment is included
     * only for explainable options. Submit stays disabled until the response arrives, or until an
     * exception re-enables it. nextQPoll becomes the first non-empty nextQ among the ticked
     * options.
     */
    private void submitPoll() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            buttonSubmit.setEnabled(false);

            String nextQPoll = "";
            JSONArray options = new JSONArray();
            switch (poll.getPollType()) {
                // Poll type value 1 is read from checkbox rows, and every ticked row is sent. Any
                // other value is read from radio rows, and only the first checked radio is sent.
                case 1:
                    for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                        View parentLayout = layoutOptions.getChildAt(index);


                        CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
                        EditText editTextExplain = parentLayout.findViewById(R.id.edittext_explaination);
                        // The explanation text is read before the checkbox check, so each row must
                        // contain an explanation field.
                        String explain = editTextExplain.getText().toString();

                        if (checkBox != null && checkBox.isChecked()) {
                            JSONObject optionObject = new JSONObject();
                            optionObject.put("uuid", checkBox.getTag().toString());
                            if (isOptionExplainable(checkBox.getTag().toString()))
                                optionObject.put("comment", explain);

                            // Once a ticked row yields a non-empty target, later ticked rows do
                            // not change it.
                            if (nextQPoll.equals("") || nextQPoll.isEmpty())
                                nextQPoll = getNextPoll(checkBox.getTag().toString());

                            options.put(optionObject);
                        }
                    }
                    break;
                default:
                    for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                        View parentLayout = layoutOptions.getChildAt(index);
                        RadioButton radioButton = parentLayout.findViewById(R.id.radio);
                        EditText editTextExplain = parentLayout.findViewById(R.id.edittext_explaination);
                        String explain = editTextExplain.getText().toString();

                        if (radioButton.isChecked()) {
                            nextQPoll = getNextPoll(radioButton.getTag().toString());
                            JSONObject optionObject = new JSONObject();
                            optionObject.put("uuid", radioButton.getTag().toString());
                            if (isOptionExplainable(radioButton.getTag().toString())) {

                                optionObject.put("comment", explain);
                            }
                            options.put(optionObject);
                            break;
                        } else if (pollDisabled) {
                            editTextExplain.setEnabled(false);
                            radioButton.setEnabled(false);
                            return;
                        }
                    }
            }


            //Json Params
            JSONObject mainParams = new JSONObject()
                    .put("answers", options);

            //URL Params
            String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid", poll.getUuid());

            // When no network object is available, nothing is sent.
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataJson(getContext(), url,
                        new StringEntity(mainParams.toString(), "UTF-8"), "application/json",
                        new SubmitPollResponseListener(poll, nextQPoll));

        } catch (Exception e) {
            // JSON, encoding or view failures are printed, and submit is re-enabled so the user
            // can try again.
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }

    }

    /**
     * Carries the poll and the next-question id chosen at submit time into the response callbacks.
     */
    class SubmitPollResponseListener extends OnGetResponse {

        TPoll poll;
        String nextQPoll;

        SubmitPollResponseListener(TPoll poll, String nextQPoll) {
            this.poll = poll;
            this.nextQPoll = nextQPoll;
        }

        /**
         * Order matters here. updateOptionToPoll first marks the poll answered and copies the
         * choices into the TPoll, so the rebuilds below render the answered state. With
         * showAnswers set, the feedback snackbar appears and the 25 s auto-advance starts. Without
         * it, the rows are rebuilt; with showResults the move waits, and otherwise it happens at
         * once. A target of "-1" ends the poll, and an empty target goes to the next poll in
         * order.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            final PollFetcherCommunicator pollActivity = ((PollFetcherCommunicator) getActivity());
            updateOptionToPoll();
            if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                if (poll.isShowAnswers()) {
                    showExplanation(nextQPoll);
                    showAnswerDelay(nextQPoll);
                } else {
                    populateOptions(poll);
                    if (poll.isShowResults())
                        showAnswerDelay(nextQPoll);
                    else {

                        if (nextQPoll != null && !nextQPoll.isEmpty()) {
                            if (!nextQPoll.equals("-1"))
                                pollActivity.nextPoll(nextQPoll);
                            else
                                pollActivity.EndPoll();
                        } else {
                            pollActivity.nextPoll();
                        }
                    }
                }
            } else {
                // Explanation polls show their explanation, then advance after the delay.
                // submitPollExplaination passes an empty target, so the advance goes in order.
                showExplanation(poll);
                showAnswerDelay(nextQPoll);
            }

        }

        /**
         * Re-enabling submit lets the same answer be posted again. The TPoll has not been updated
         * at this point.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            toast = Toast.makeText(getActivity(), (getString(R.string.poll_submit_error)), Toast.LENGTH_LONG);
            toast.show();
            buttonSubmit.setEnabled(true);

        }
    }


    /**
     * The answer order comes from rankMap's insertion order, not from row order, and only ranked
     * options are sent. The target comes from the first ticked row, in display order, whose nextQ
     * is non-empty. Example: with rows A, B, C ticked in the order C then A, the body is
     * {"answers":[{"uuid":C},{"uuid":A}]}.
     */
    protected void submitPollRanking() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            buttonSubmit.setEnabled(false);

            String nextQPoll = "";
            JSONArray options = new JSONArray();

            if (poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {

                for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                    CheckBox checkBox = layoutOptions.getChildAt(index).findViewById(R.id.checkBox_ta);

                    if (checkBox != null && checkBox.isChecked()) {
                        if (nextQPoll.equals("") || nextQPoll.isEmpty()) {
                            nextQPoll = getNextPoll(checkBox.getTag().toString());
                        }

                    }

                }
                for (Map.Entry<Integer, String> uuid : rankMap.entrySet()) {

                    JSONObject optionObject = new JSONObject();
                    optionObject.put("uuid", uuid.getValue());
                    options.put(optionObject);

                }
            }

            //Json Params
            JSONObject mainParams = new JSONObject()
                    .put("answers", options);

            String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid", poll.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataJson(getContext(), url,
                        new StringEntity(mainParams.toString()), "application/json",
                        new SubmitPollResponseListener(poll, nextQPoll));

        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }

    }

    /**
     * Sends one {"comment": text} for each child of the options container, with no uuid. For an
     * explanation poll this is the single text box. validate() has already rejected an empty box
     * before this runs.
     */
    protected void submitPollExplaination() {
        try {
            final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
            buttonSubmit.setEnabled(false);

            JSONArray options = new JSONArray();

            for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                View parentLayout = layoutOptions.getChildAt(index);
                EditText editTextExplain = parentLayout.findViewById(R.id.edittext_explaination);
                String explain = editTextExplain.getText().toString();
                JSONObject optionObject = new JSONObject();
                optionObject.put("comment", explain);

                options.put(optionObject);
            }


            //Json Params
            JSONObject mainParams = new JSONObject()
                    .put("answers", options);

            String url = "https://www.polls.example/api/v2/polls/:uuid/answers".replace(":uuid", poll.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataJson(getContext(), url,
                        new StringEntity(mainParams.toString()), "application/json",
                        new SubmitPollResponseListener(poll, ""));

        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }

    }

    /**
     * Returns the nextQ of the option whose uuid matches, or "" when no option matches or its
     * nextQ is null. requireNonNull throws when the fragment has no activity.
     */
    private String getNextPoll(String selectedOption) {
        for (TPollOption option : ((PollFetcherCommunicator) Objects.requireNonNull(getActivity())).getPoll(pollIndex).getOptions()) {
            if (option.getUuid().equals(selectedOption)) {
                if (option.getNextQ() != null) return option.getNextQ();
                break;
            }
        }

        return "";

    }

    /**
     * Returns the explainable flag of the first option with a matching uuid, or false when none
     * matches.
     */
    private boolean isOptionExplainable(String optionUuid) {

        for (TPollOption option : ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex).getOptions()) {
            if (option.getUuid().equals(optionUuid)) {
                return option.getExplainable();
            }
        }

        return false;
    }

    /**
     * Returns the stored percentage of the matching option, or 0 when none matches.
     */
    private int getOptionPercentage(String optionUuid) {

        for (TPollOption option : ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex).getOptions()) {
            if (option.getUuid().equals(optionUuid)) {
                return option.getPercentage();
            }
        }

        return 0;
    }

    /**
     * Multiple polls pass only when every tick matches its option's correct flag. For other types,
     * the answer counts as wrong only when a correct option's radio is unchecked. Rows without a
     * radio, such as ranking rows, are skipped and never make the result false. Example: with B
     * correct, picking A leaves B unchecked, so the result is false.
     */
    private boolean isCorrect() {
        TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        boolean isCorrect = true;

        int count = -1;
        for (TPollOption option : poll.getOptions()) {
            ++count;
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                CheckBox checkBox = layoutOptions.getChildAt(count).findViewById(R.id.checkBox_ta);
                // A multiple-answer poll is right only when exactly the correct options are ticked.
                if (checkBox != null && checkBox.isChecked() != option.getCorrect()) {
                    isCorrect = false;
                    break;
                }
            } else {

                RadioButton radioButson = layoutOptions.getChildAt(count).findViewById(R.id.radio);

                if (radioButson != null && !radioButson.isChecked()) {
                    if (option.getCorrect()) {
                        isCorrect = false;
                        break;
                    }
                }

            }
        }

        return isCorrect;
    }

    /**
     * Builds the feedback text from the first option whose on-screen state differs from its
     * correct flag, under the wrong-answer heading. If none differs, the text carries the
     * right-answer heading and the last option's explanation. isCorrect() then sets the icon and
     * colour, and sets the button to Next with the target stored in its tag, or to Retry with an
     * empty tag.
     */
    private void showExplanation(String nextQPoll) {
        TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);

        String explanation = "";
        int count = -1;
        for (TPollOption option : poll.getOptions()) {
            ++count;
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                CheckBox checkBox = layoutOptions.getChildAt(count).findViewById(R.id.checkBox_ta);
                // a ticked wrong option or an unticked right one makes the answer wrong
                if (checkBox.isChecked() != option.getCorrect()) {
                    explanation = getString(R.string.poll_wrong_ans) + "\n" + getString(R.string.explanation) + ": " + option.getExplaination();
                    break;
                } else {
                    explanation = getString(R.string.poll_right_ans) + "\n" + getString(R.string.explanation) + ": " + option.getExplaination();

                }
            } else {
                RadioButton radioButson = layoutOptions.getChildAt(count).findViewById(R.id.radio);

                // && binds tighter than ||, so this is true when exactly one of "checked" and
                // "correct" holds.
                if (!radioButson.isChecked() && option.getCorrect() || radioButson.isChecked() && !option.getCorrect()) {
                    explanation = getString(R.string.poll_wrong_ans) + "\n" + getString(R.string.explanation) + ": " + option.getExplaination();
                    break;
                } else {
                    explanation = getString(R.string.poll_right_ans) + "\n" + getString(R.string.explanation) + ": " + option.getExplaination();

                }
            }
        }

        if (snackbar != null) {
            textViewSnackMessage.setText(explanation);
            if (isCorrect()) {
                imageViewSnackStatus.setImageResource(R.drawable.ic_done_white_24dp);
                imageViewSnackStatus.setColorFilter(Color.GREEN);
                buttonSnackNextRetry.setText(getString(R.string.next));
                // The Next/Retry listener reads the target back from this tag when it schedules
                // the advance.
                buttonSnackNextRetry.setTag(nextQPoll);

            } else {
                imageViewSnackStatus.setImageResource(R.drawable.ic_clear_white_24dp);
                imageViewSnackStatus.setColorFilter(Color.RED);
                buttonSnackNextRetry.setText(getString(R.string.retry));
                buttonSnackNextRetry.setTag("");

            }

            if (poll.isCanSkip())
                buttonSkip.setVisibility(View.VISIBLE);
            else
                buttonSkip.setVisibility(View.GONE);
            // The snackbar is indefinite and stays until one of its own buttons dismisses it.
            snackbar.show();
        }

    }

    /**
     * Marks the poll answered, tells the host to refresh its position status, and copies the
     * on-screen answer into the TPoll. For checkbox and radio rows it only sets selected to true;
     * no earlier selection is cleared. Explanation polls store the box text as the poll answer.
     */
    private void updateOptionToPoll() {
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
        poll.setAnswered(true);
        ((PositionUpdateListener) getActivity()).updatePositionStatus();
        if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                    View parentLayout = layoutOptions.getChildAt(index);
                    CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
                    final EditText editTextExplain = parentLayout.findViewById(R.id.edittext_explaination);

                    if (checkBox != null && checkBox.isChecked()) {
                        // Matches rows to options by child index, so the rows must be in the order
                        // of poll.getOptions().
                        poll.getOptions().get(index).setSelected(true);
                        if (isOptionExplainable(checkBox.getTag().toString())) {
                            poll.getOptions().get(index).setComment(editTextExplain.getText().toString());
                        }
                    }

                    // On a disabled poll, the first row's field is locked and the loop stops.
                    if (pollDisabled) {
                        editTextExplain.setEnabled(false);
                        break;
                    }
                }
            } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                    View parentLayout = layoutOptions.getChildAt(index);

                    final RadioButton radioButton = parentLayout.findViewById(R.id.radio);
                    final EditText editTextExplain = parentLayout.findViewById(R.id.edittext_explaination);
                    if (radioButton.isChecked()) {
                        poll.getOptions().get(index).setSelected(true);
                        if (isOptionExplainable(radioButton.getTag().toString())) {
                            poll.getOptions().get(index).setComment(editTextExplain.getText().toString());

                        }
                        break;
                    } else if (pollDisabled) {
                        editTextExplain.setEnabled(false);
                        break;
                    }
                }
            }else if (poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()){
                    // Puts the ranked options first, in rankMap order and marked selected, then
                    // appends the unranked options in their previous order. Example: [A, B, C]
                    // ranked C then A becomes [C, A, B], with C and A selected.
                    List<TPollOption> optionList= poll.getOptions();
                    List<TPollOption> sortedOption=new ArrayList<>();
                    for (Map.Entry<Integer,String> uuid: rankMap.entrySet()) {

                        for (Iterator<TPollOption> iterator=optionList.iterator();iterator.hasNext();) {
                            TPollOption option = iterator.next();
                            if (uuid.getValue().equals(option.getUuid())) {
                                option.setSelected(true);
                                sortedOption.add(option);
                                // Each matched option is removed from optionList, so once the loop
                                // ends the list holds only the unranked options.
                                iterator.remove();

                            }
                        }

                        }
                    if (optionList.size()>0)
                        sortedOption.addAll(optionList);

                     poll.setOptions(sortedOption);

                    }
        } else {
            try {
                EditText editTextExplain = layoutOptions.getChildAt(0).findViewById(R.id.edittext_explaination);
                if (editTextExplain != null)
                    poll.setAnswer(editTextExplain.getText().toString());

                if (pollDisabled) {
                    editTextExplain.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Builds an indefinite Snackbar over coordinatorLayout and hides its built-in text. It then
     * inserts the poll_snackbar view, which has a status icon, a message, Skip, and Next/Retry.
     * Those views are kept in fields so that showExplanation(String) can fill them.
     */
    private void initSnackbar() {
        // create a Snackbar with custom layout
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundColor(getResources().getColor(R.color.off_white));

        TextView textView = layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE, so the default text view keeps its place in the layout.
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.poll_snackbar, null);

        imageViewSnackStatus = snackView.findViewById(R.id.imageView_status);
        textViewSnackMessage = snackView.findViewById(R.id.textView_message);
        AppCompatButton buttonSnackSkip = snackView.findViewById(R.id.button_skip);
        buttonSnackNextRetry = snackView.findViewById(R.id.button_next_retry);

        // Skip cancels any pending timer, re-enables submit, and moves to the next poll in order.
        buttonSnackSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                buttonSubmit.setEnabled(true);
                ((PollFetcherCommunicator) getActivity()).nextPoll();
            }
        });
        // The action depends on the button label, compared with the current string resources. Next
        // writes the answer again, rebuilds the rows, shows the explanation and schedules the
        // advance to the target in the tag. Retry re-enables submit and marks the poll unanswered,
        // so the next submit posts again. In both cases the snackbar is dismissed.
        buttonSnackNextRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                if (buttonSnackNextRetry.getText().toString().equals(getString(R.string.next))) {
                    updateOptionToPoll();
                    final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);

                    populateOptions(poll);
                    showExplanation(poll);
                    // A missing tag gives an empty target, which advances in order.
                    final String nextQPoll = buttonSnackNextRetry.getTag() != null ? buttonSnackNextRetry.getTag().toString() : "";
                    showAnswerDelay(nextQPoll);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Poll Next Clicked ")
                            .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                            .build());
                } else if (buttonSnackNextRetry.getText().toString().equals(getString(R.string.retry))) {
                    buttonSubmit.setEnabled(true);

                    final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);
                    poll.setAnswered(false);

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Poll Retry Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                            .build());

                }
                snackbar.dismiss();

                return;
            }
        });

        layout.addView(snackView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fails only when the box under child 0 holds an empty string. Whitespace-only text counts as
     * valid. On failure the error is shown on the field itself.
     */
    public boolean validate() {
        boolean valid = false;

        EditText editTextExplain = layoutOptions.getChildAt(0).findViewById(R.id.edittext_explaination);

        final String explain = editTextExplain.getText().toString();

        if (explain.isEmpty()) {
            editTextExplain.setError(getString(R.string.error_option));
        } else {
            editTextExplain.setError(null);
            valid = true;
        }

        return valid;
    }

    /**
     * Checks only the ticked rows whose options are explainable. The first one with an empty
     * comment gets an error and returns false at once; rows before it have their errors cleared.
     * Every row must contain an explanation field, because its text is read before the tick check.
     */
    private boolean validateOptions() {
        final TPoll poll = ((PollFetcherCommunicator) getActivity()).getPoll(pollIndex);

        if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
            for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                View parentLayout = layoutOptions.getChildAt(index);
                CheckBox checkBox = parentLayout.findViewById(R.id.checkBox_ta);
                EditText EditTextExplain = parentLayout.findViewById(R.id.edittext_explaination);

                final String explain = EditTextExplain.getText().toString();
                if (checkBox.isChecked()) {
                    if (isOptionExplainable(checkBox.getTag().toString())) {
                        if (explain.isEmpty()) {
                            EditTextExplain.setError(getString(R.string.error_option));
                            return false;
                        } else {
                            EditTextExplain.setError(null);
                        }

                    }
                }
            }
        } else {
            for (int index = 0; index < layoutOptions.getChildCount(); ++index) {
                View parentLayout = layoutOptions.getChildAt(index);
                RadioButton radioButton = parentLayout.findViewById(R.id.radio);
                EditText EditTextExplain = parentLayout.findViewById(R.id.edittext_explaination);

                final String explain = EditTextExplain.getText().toString();
                if (radioButton.isChecked()) {
                    if (isOptionExplainable(radioButton.getTag().toString())) {
                        if (explain.isEmpty()) {
                            EditTextExplain.setError(getString(R.string.error_option));
                            return false;
                        } else {
                            EditTextExplain.setError(null);
                        }

                    }
                }

            }
        }
        return true;
    }

    /**
     * Re-enables submit as Next, so the user can move on before the timer. When the timer fires,
     * "-1" ends the poll, a non-empty id jumps to that question, and an empty id goes to the next
     * poll in order.
     */
    private void showAnswerDelay(final String nextQPoll) {
        buttonSubmit.setEnabled(true);
        buttonSubmit.setText(getString(R.string.next));
        final PollFetcherCommunicator pollActivity = ((PollFetcherCommunicator) getActivity());
        // The handler is reused and an earlier pending auto-advance is removed before a new one
        // is posted, so the submit button's removeCallbacksAndMessages cancels the only one.
        if (handler == null)
            handler = new Handler();
        else if (answerDelayRunnable != null)
            handler.removeCallbacks(answerDelayRunnable);
        answerDelayRunnable = new Runnable() {
            @Override
            public void run() {

                if (nextQPoll != null && !nextQPoll.isEmpty()) {
                    if (!nextQPoll.equals("-1"))
                        pollActivity.nextPoll(nextQPoll);
                    else
                        pollActivity.EndPoll();
                } else {
                    pollActivity.nextPoll();
                }

            }
        };
        // 25000 ms, so the page moves on by itself 25 seconds after the answer.
        handler.postDelayed(answerDelayRunnable, 25000);

    }

    /**
     * Builds lettered checkbox rows. They are pre-ticked from optionUuid and highlighted with an
     * explanation box when the stored option is selected. When answers are shown on an answered or
     * disabled poll, correct and wrong drawables mark the rows. On an open poll, each tick toggles
     * the highlight and the explanation box.
     */
    private void populateMultipleAns(final TPoll poll) {
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        int count = 0;
        for (final TPollOption option : poll.getOptions()) {

            View pollMultiAnswerLayout = inflater.inflate(R.layout.poll_multianswer_option, null);
            final FrameLayout layoutSingleOption = pollMultiAnswerLayout.findViewById(R.id.layout_single_option);
            CheckBox checkBox = pollMultiAnswerLayout.findViewById(R.id.checkBox_ta);
            final EditText EditTextExplain = pollMultiAnswerLayout.findViewById(R.id.edittext_explaination);
            final LinearLayout layoutOptionBorder = pollMultiAnswerLayout.findViewById(R.id.layout_option_border);
            final LinearLayout layoutExplanation = pollMultiAnswerLayout.findViewById(R.id.layout_explaination);
            final LinearLayout layoutAttachment = pollMultiAnswerLayout.findViewById(R.id.layout_attachment);
            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutAttachment, option.getEmbed());
            }
            EditTextExplain.setTag(option.getUuid());
            EditTextExplain.setVisibility(View.GONE);

            layoutExplanation.setVisibility(View.GONE);
            checkBox.setButtonDrawable(R.drawable.poll_checkbox_selector);

            // For each uuid in the list, a match ticks the row and stops, and a mismatch unticks
            // it. Example: with "u1,u2" and an option u2, u1 unticks it, then u2 ticks it and
            // stops.
            if (!this.optionUuid.isEmpty()) {
                for (String uuid : this.optionUuid.split(",")) {
                    if (option.getUuid().equals(uuid)) {
                        // This preselection happens before the listener is attached, so it ticks
                        // the box without the highlight or the explanation box.
                        checkBox.setChecked(true);
                        break;
                    }
                    checkBox.setChecked(false);
                }
            }
            if (pollDisabled)
                buttonSkip.setVisibility(View.GONE);
            else
                buttonSkip.setVisibility(View.VISIBLE);

            // Overrides the Submit or Finish label set in populateData, because the rows are built
            // after it.
            buttonSubmit.setText(getString(R.string.next));


            if (poll.isAnswered()) {
                checkBox.setClickable(false);
                if (poll.isShowAnswers()) {
                    if (option.getCorrect()) {
                        checkBox.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.checbox_wrong_selector);

                    }
                }

            }
            if (option.isSelected()) {
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                if (option.getExplainable() == true) {
                    EditTextExplain.setVisibility(View.VISIBLE);
                    layoutExplanation.setVisibility(View.VISIBLE);
                    EditTextExplain.setText(option.getComment());
                    EditTextExplain.setEnabled(false);
                }

            }
            if (pollDisabled) {

                checkBox.setClickable(false);
                checkBox.setEnabled(false);
                checkBox.setFocusable(false);
                EditTextExplain.setEnabled(false);

                if (poll.isShowAnswers()) {
                    if (option.getCorrect()) {
                        checkBox.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.checbox_wrong_selector);

                    }
                }
            } else {
                checkBox.setClickable(true);
                checkBox.setEnabled(true);
                EditTextExplain.setEnabled(true);


                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                            if (option.getExplainable() == true) {
                                layoutExplanation.setVisibility(View.VISIBLE);
                                EditTextExplain.setVisibility(View.VISIBLE);
                            }
                            // Focus moves to the explanation box only while the poll is
                            // unanswered.
                            if (!poll.isAnswered())
                                EditTextExplain.requestFocus();
                        } else {
                            layoutSingleOption.setBackgroundResource(R.drawable.poll_option_deselected);
                            layoutExplanation.setVisibility(View.GONE);
                            EditTextExplain.setVisibility(View.GONE);

                        }
                    }
                });


            }

            if (count == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);
            }

            checkBox.setTag(option.getUuid());
            // The letter comes from 'A' plus the row's position, so 0 gives "A: ..." and 2 gives
            // "C: ...". The post-increment advances count after it is used.
            checkBox.setText(((char) ('A' + count++) + ": " + option.getDescription()).trim());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, margin);

            layoutOptions.addView(pollMultiAnswerLayout, params);
        }
        // Percentages are revealed 100 ms later through the shared handler, and showResults is
        // checked only when the runnable runs.
        if (poll.isAnswered()) {
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (poll.isShowResults()) {
                        showPercentage((poll));
                    }
                }
            }, 100);
        }

    }

    /**
     * Builds lettered radio rows with the same preselection and explanation handling as the
     * checkbox version. Correct and wrong drawables are applied only when the poll is answered and
     * answers are shown. Because the rows are not in a RadioGroup, each check calls deselectOther
     * to uncheck the others.
     */
    private void populateSingleAns(final TPoll poll) {
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        int count = 0;

        for (TPollOption option : poll.getOptions()) {
            View radioOption = inflater.inflate(R.layout.custom_radio_layout, null);

            FrameLayout layoutSingleOption = radioOption.findViewById(R.id.layout_single_option);
            RadioButton radioButton = radioOption.findViewById(R.id.radio);
            EditText EditTextExplain = radioOption.findViewById(R.id.edittext_explaination);
            LinearLayout layoutOptionBorder = radioOption.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplanation = radioOption.findViewById(R.id.layout_explaination);
            LinearLayout layoutAttachment = radioOption.findViewById(R.id.layout_attachment);
            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutAttachment, option.getEmbed());
            }
            EditTextExplain.setTag(option.getUuid());
            EditTextExplain.setVisibility(View.GONE);

            layoutExplanation.setVisibility(View.GONE);
            radioButton.setButtonDrawable(R.drawable.poll_radio_selector);

            if (!this.optionUuid.isEmpty()) {
                for (String uuid : this.optionUuid.split(",")) {
                    if (option.getUuid().equals(uuid)) {
                        radioButton.setChecked(true);
                        break;
                    }
                    radioButton.setChecked(false);
                }
            }
            if (count == poll.getOptions().size() - 1) {
                layoutOptionBorder.setVisibility(View.GONE);
            }

            radioButton.setTag(option.getUuid());
            radioButton.setText(((char) ('A' + count++) + ": " + option.getDescription()).trim());

            if (poll.isAnswered() && poll.isShowAnswers()) {
                if (option.getCorrect()) {

                    radioButton.setButtonDrawable(R.drawable.radio_correct_selector);

                } else {

                    radioButton.setButtonDrawable(R.drawable.radio_wrong_selector);

                }
            }
            // Both this and the optionUuid preselection happen before the listener is attached
            // below, so building the rows does not run deselectOther.
            if (option.isSelected()) {
                radioButton.setChecked(true);
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                if (option.getExplainable() == true) {
                    layoutExplanation.setVisibility(View.VISIBLE);
                    EditTextExplain.setVisibility(View.VISIBLE);
                    EditTextExplain.setText(option.getComment());
                    EditTextExplain.setEnabled(false);
                }
            }

            // A disabled poll gets radios that cannot be changed.
            radioButton.setEnabled(!pollDisabled);

            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it is valid for the
            // LinearLayout container.
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    deselectOther(compoundButton.getTag().toString());
                }
            });

            params.setMargins(0, 0, 0, margin);
            layoutOptions.addView(radioOption, params);
        }
        if (poll.isAnswered()) {
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(() -> {
                if (poll.isShowResults()) {
                    showPercentage((poll));
                }
            }, 100);
        }
    }

    /**
     * Animates one bar from 0 to a target percentage. Each step is published from a worker thread,
     * and onProgressUpdate applies it on the UI thread.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {
        int myProgress;
        ProgressBar progressBarHorizontal;
        int finalProgress;

        ShowCustomProgressBarAsyncTask(ProgressBar progressBarHorizontal, int finalProgress) {
            myProgress = 0;
            this.progressBarHorizontal = progressBarHorizontal;
            this.finalProgress = finalProgress;
        }

        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before the worker starts, so the counting always starts at 0.
            // The downward branch runs only for a negative target.
            myProgress = 0;
            progressBarHorizontal.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Steps the progress towards the target value, publishing each step
            if (myProgress < finalProgress) {
                while (myProgress < finalProgress) {
                    myProgress++;
                    publishProgress(myProgress);
                    // 15 ms per step, so a target of 100 takes about 1.5 seconds.
                    SystemClock.sleep(15);
                }
            } else if (myProgress > finalProgress) {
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

            // Each published value is applied as the bar's progress.
            progressBarHorizontal.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }


}
