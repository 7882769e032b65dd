/*
 * Renders one poll from the fragment arguments, lets the user answer it and posts the answer as
 * JSON. The poll type picks how rows are built: radio rows (single choice), checkbox rows
 * (multiple choice), tap-order ranking rows, or free-text explanation rows. Each row is inflated
 * in option order into one container and tagged with its option UUID, so later steps can match
 * rows to options by index or by tag. On submit, the checked rows become an answers array posted
 * to the poll's answers endpoint. On a successful post, the view state is copied back into the
 * poll model, the explanation is shown, and the rows are rebuilt from that model in answered mode.
 */
package com.vallanex.polling;

import android.content.Context;
import android.content.Intent;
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
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.analytics.HitBuilders;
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
 * The poll model, the options container and the rank map are shared by the build, submit and
 * response steps, so a row's position in the container must keep matching its option's index.
 */
public class CCCFragment extends Fragment {
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout layoutOptions;
    /**
     * Read from the fragment arguments in onCreateView; onResume only builds the screen when it is
     * non-null.
     */
    private TPoll poll;
    private TextView textViewPollTitle;
    private TextView textViewPollDescription;
    private LinearLayout layoutExlanationVideo;
    private LinearLayout layoutExlanation;
    private TextView textViewExplanation;
    private TextView textViewSelectOptions;
    private AppCompatButton buttonSubmit;
    private View parentLayout;
    private BarChart barChart;
    private int pollIndex = -1;
    private LinearLayout layoutChart;
    /**
     * Created up front so the answered-poll tap handler always has a toast to test for visibility
     * before making a new one.
     */
    private Toast toast;
    LinearLayout layoutBorderTop, layoutBorderBottom;
    LinearLayout layoutAttachment;
    /**
     * Holds the option UUIDs in the order the user ticked them on a rank poll; being a
     * LinkedHashMap, it iterates in insertion order, which both the ranking submission and the
     * reordering in updateOptionToPoll depend on. It is created anew each time the rank rows are
     * built.
     */
    Map<Integer, String> rankMap;
    TextView buttonReset;
    private RelativeLayout layoutReset;

    private ImageView imageViewCorrect;


    /**
     * Only looks up views and wires the rank reset button; the poll content itself is filled in
     * from onResume so it is rebuilt each time the fragment comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentLayout = inflater.inflate(R.layout.clinical_case_challenge, container, false);
        coordinatorLayout = parentLayout.findViewById(R.id.coordinatorLayout);
        layoutOptions = parentLayout.findViewById(R.id.layout_options);
        textViewPollTitle = parentLayout.findViewById(R.id.textView_poll_title);
        textViewPollDescription = parentLayout.findViewById(R.id.textView_poll_description);
        layoutExlanation = parentLayout.findViewById(R.id.layout_explanation);
        layoutExlanationVideo = parentLayout.findViewById(R.id.layout_explanation_video);
        textViewExplanation = parentLayout.findViewById(R.id.textView_explanation);
        imageViewCorrect = parentLayout.findViewById(R.id.imageView_correct);
        layoutExlanation.setVisibility(View.GONE);
        textViewSelectOptions = parentLayout.findViewById(R.id.textView_select_options);
        buttonSubmit = parentLayout.findViewById(R.id.button_submit);
        layoutChart = parentLayout.findViewById(R.id.layout_chart);
        barChart = parentLayout.findViewById(R.id.barchart);
        layoutChart.setVisibility(View.GONE);
        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_LONG);
        layoutBorderTop = parentLayout.findViewById(R.id.layout_border_top);
        layoutBorderBottom = parentLayout.findViewById(R.id.layout_border_bottom);
        layoutAttachment = parentLayout.findViewById(R.id.layout_attachment);
        // The poll travels as a Serializable under the "poll" key; this throws if the fragment was
        // created without arguments.
        poll = (TPoll) getArguments().getSerializable("poll");
        layoutReset = parentLayout.findViewById(R.id.layout_reset);
        buttonReset = layoutReset.findViewById(R.id.button_reset);
        // Clears every tick on the rank rows so ranking can start over: the map is emptied, and
        // each box is unchecked and re-enabled, because ticking a box disables it. Clearing the
        // number text lets the 1..n hint from populateRankOptions show again.
        buttonReset.setOnClickListener((View view) -> {
            rankMap.clear();
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                // Rows without a rank checkbox are skipped, and a failure on one row is only
                // logged, so the remaining rows are still reset.
                try {
                    View optionRow = layoutOptions.getChildAt(i);
                    CheckBox checkBox = optionRow.findViewById(R.id.checkBox_ta);
                    EditText text = optionRow.findViewById(R.id.editText_rank);
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                        checkBox.setEnabled(true);
                        text.setText(null);
                        text.setBackgroundResource(R.color.dark_grey);
                        buttonReset.setBackgroundResource(R.color.dark_grey);
                        // On API 23 and later the resource getColor is used, and older devices go
                        // through ContextCompat; both give the same white.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            text.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return parentLayout;
    }

    /**
     * The content is repopulated on every resume, so unsubmitted ticks in the views are dropped
     * and rebuilt from the option flags in the poll model.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (poll != null)
            populateData();
    }

    /**
     * Multiple-choice and rank polls count as having a selection once any row checkbox is ticked,
     * and single-choice polls once any row radio is checked. Every other type returns false, which
     * is why the submit handler tests the explanation type before calling this.
     */
    public boolean isOptionSelected() {
        if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal() || poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                if (checkBox != null && checkBox.isChecked())
                    return true;
            }
        } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {

            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                RadioButton radioButton = view.findViewById(R.id.radio);
                if (radioButton.isChecked())
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets the header, the optional attachment and the option rows, then wires the screen either
     * as read-only (already answered) or with a submit handler.
     */
    public void populateData() {
        if (poll != null) {
            if (poll.getTitle() != null && !poll.getTitle().isEmpty()) {
                textViewPollTitle.setText(poll.getTitle());
                textViewPollTitle.setVisibility(View.VISIBLE);
            } else {
                textViewPollTitle.setVisibility(View.GONE);
            }

            if (poll.getDescription() != null && !poll.getDescription().isEmpty()) {
                // The description is parsed as HTML and has trailing whitespace trimmed; if
                // nothing is left, for example markup that holds only line breaks, the view is
                // hidden instead of showing an empty block.
                if (!Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())).toString().isEmpty())
                    textViewPollDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())));
                else
                    textViewPollDescription.setVisibility(View.GONE);
            } else {
                textViewPollDescription.setVisibility(View.GONE);
            }

            // With no poll-level embed, the attachment container is left as the layout defines it.
            if (poll.getEmbed() != null && !poll.getEmbed().isEmpty()) {
                populateAttachment(layoutAttachment, poll.getEmbed());
            }

            populateOptions(poll);
            // For an answered poll, taps on the options area only raise the "already answered"
            // toast, and the explanation is shown straight away.
            if (poll.isAnswered()) {
                buttonSubmit.setVisibility(View.GONE);
                textViewSelectOptions.setVisibility(View.GONE);
                layoutOptions.setOnClickListener((View view) -> {
                    // A new toast is made only when the current one has no view or is not on
                    // screen, so repeated taps do not queue up a stack of toasts.
                    if (toast.getView() == null || !toast.getView().isShown()) {
                        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                showExplanation();
            } else {
                // One button serves both as Submit and as Reset; its label, set by the response
                // listener, decides which action a click takes.
                buttonSubmit.setOnClickListener((View view) -> {
                    // "Reset" is the label the success listener sets after a wrong answer on a
                    // re-answerable poll. Clearing answered and the option selected flags, then
                    // rebuilding, gives the user fresh, clickable rows.
                    if (buttonSubmit.getText().toString().equalsIgnoreCase("Reset")) {
                        // reset all options
                        poll.setAnswered(false);

                        // Explanation polls have no selectable options, so their selected flags
                        // are left alone.
                        if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                            for (TPollOption option : poll.getOptions()) {
                                option.setSelected(false);
                            }
                        }
                        populateOptions(poll);
                        buttonSubmit.setText(getString(R.string.submit));

                    } else {
                        // Explanation polls are validated on the text in the first row only, then
                        // every explanation row is posted.
                        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                            EditText editTextExplainable = layoutOptions.getChildAt(0).findViewById(R.id.edittext_explaination);
                            if (validate())
                                submitPollExplaination();
                        } else if (isOptionSelected()) {
                            // Rank polls go straight to submission in tap order; the other choice
                            // types must first pass the check that explainable ticked options have
                            // a comment.
                            if (poll.getPollType() != ApplicationConstants.PollType.RANK.ordinal()) {
                                if (validateOptions())
                                    submitPoll();
                            } else {
                                submitPollRanking();
                            }

                        } else {
                            toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_submit_select_option_message), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    // Sends the analytics event after every click, whether it submitted, reset or
                    // only showed the "select an option" toast.
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Poll Next Clicked (Post type 5)")
                            .setLabel(VallaNex.getUserName() + " - " + poll.getTitle())
                            .build());
                });


            }
        }
    }

    /**
     * Fills the given container with a viewer chosen from the URL text, and hides the container
     * for null or empty data. The checks run in order: a URL containing "youtube" goes to an
     * iframe, a ".mp4" ending to the video holder, an image ending to an ImageView, and anything
     * else to a document viewer. Existing children are removed first, so repeated calls on resume
     * do not stack viewers.
     */
    private void populateAttachment(LinearLayout layoutAttachment, String data) {
        layoutAttachment.removeAllViews();
        // The sizes are given in dp and converted to pixels; at a density of 2.0, the 190 dp
        // height becomes 380 px and the 8 dp side margins become 16 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, layoutAttachment.getContext().getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, layoutAttachment.getContext().getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, layoutAttachment.getContext().getResources().getDisplayMetrics());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, topMargin, margin, 0);
        layoutAttachment.setLayoutParams(params);


        if (data != null && !data.isEmpty()) {
            WebView webView = new WebView(layoutAttachment.getContext());
            // This substring test comes first, so a URL that contains "youtube" and also ends in
            // ".mp4" is still embedded as an iframe.
            if (data.contains("youtube")) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, webView.getContext().getResources().getDisplayMetrics());
                // The URL is HTML-encoded before going into the src attribute, and player query
                // parameters are appended after it; the iframe fills the WebView at 100% in both
                // directions.
                String video = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"" + TextUtils.htmlEncode(data) + "?rel=0&modestbranding=1&showinfo=0&allowfullscreen=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                webView.setWebViewClient(new CustomBrowser());
                webView.setWebChromeClient(new CustomWebClient(layoutAttachment));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(video, "text/html", "utf-8");
                webView.clearFocus();

                layoutAttachment.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else if (data.endsWith(".mp4")) {

                // The video holder builds its own views inside the container, so the fixed 190 dp
                // height is swapped for wrap-content to let the player set its size.
                new ExoVideoHolder(layoutAttachment, false, SharedPrefManager.getInstance(getActivity()).isAccountVerified()).setURL(data);

                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(margin, topMargin, margin, 0);
                layoutAttachment.setLayoutParams(mParams);
            } else if (data.endsWith(".jpg") || data.endsWith(".jpeg") || data.endsWith(".png")) {
                ImageView imageView = new ImageView(layoutAttachment.getContext());
                imageView.setAdjustViewBounds(true);

                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(margin, topMargin, margin, 0);
                layoutAttachment.setLayoutParams(mParams);

                layoutAttachment.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutAttachment.setVisibility(View.VISIBLE);

                // Loading is skipped when no Picasso instance is available. On success the image
                // fades in with the alpha animation, and load errors leave the empty ImageView in
                // place.
                if (VallaNex.getPicasso() != null)
                    VallaNex.getPicasso().
                            load(data).
                            into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Animation ain = AnimationUtils.loadAnimation(layoutAttachment.getContext(), R.anim.alpha_animation);
                                    imageView.startAnimation(ain);
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
            } else {
                // Any other URL is passed, HTML-encoded, to an embedded online document viewer
                // inside an iframe.
                String docViewerHtml = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + TextUtils.htmlEncode(data) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                // The listener returns true for every event, so the WebView never scrolls or
                // clicks itself; lifting a finger hands the raw URL to whatever app handles
                // ACTION_VIEW.
                webView.setOnTouchListener((View v, MotionEvent e) -> {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(data));
                            layoutAttachment.getContext().startActivity(i);
                            break;
                    }
                    return true;
                });
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(docViewerHtml, "text/html", "utf-8");
                layoutAttachment.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layoutAttachment.setVisibility(View.VISIBLE);

        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the option rows from the model according to the numeric poll type, and shows the
     * reset strip only for type 2. A null or empty option list leaves the container empty for
     * types 0 to 2, and any type code outside 0 to 3 does the same.
     */
    private void populateOptions(TPoll poll) {
        layoutOptions.removeAllViews();
        switch (poll.getPollType()) {
            case 0://single answer
                layoutReset.setVisibility(View.GONE);
                if (poll.getOptions() != null) {
                    if (!poll.getOptions().isEmpty()) {
                        populateSingleAns(poll);
                    }
                }
                break;
            case 1://multiple answer
                layoutReset.setVisibility(View.GONE);
                if (poll.getOptions() != null) {
                    if (!poll.getOptions().isEmpty()) {
                        populateMultipleAns(poll);
                    }
                }

                break;
            case 2: //order
                layoutReset.setVisibility(View.VISIBLE);
                if (poll.getOptions() != null) {
                    if (!poll.getOptions().isEmpty())
                        populateRankOptions(poll);
                }
                break;
            // Type 3 is built without the null or empty check, because populateExplainable
            // iterates the options itself.
            case 3:
                layoutReset.setVisibility(View.GONE);
                populateExplainable(poll);
                break;

        }
    }

    /**
     * Builds one checkbox row per option in list order, so child i of the container is option i;
     * showPercentage, isCorrect and updateOptionToPoll all depend on that alignment.
     */
    private void populateMultipleAns(TPoll poll) {
        int optionNumber = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (TPollOption option : poll.getOptions()) {
            View view = inflater.inflate(R.layout.poll_multianswer_option, null);
            FrameLayout layoutSingleOption = view.findViewById(R.id.layout_single_option);
            final CheckBox checkBoxOption = view.findViewById(R.id.checkBox_ta);
            final EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutBorder = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);
            LinearLayout layoutOptionAttachment = view.findViewById(R.id.layout_attachment);

            // An option can carry its own attachment, which is rendered inside its row with the
            // same rules as the poll-level one.
            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutOptionAttachment, option.getEmbed());
            }

            editTextExplaination.setTag(option.getUuid());
            editTextExplaination.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);
            checkBoxOption.setButtonDrawable(R.drawable.poll_checkbox_selector);
            // Answered rows become read-only; when answers may be shown, the box drawable marks
            // each option as correct or wrong whether or not it was ticked.
            if (poll.isAnswered()) {
                checkBoxOption.setClickable(false);
                if (poll.isShowAnswers()) {
                    if (option.getCorrect())
                        checkBoxOption.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    else
                        checkBoxOption.setButtonDrawable(R.drawable.checbox_wrong_selector);
                }

            }
            // Restored ticks are applied before the change listener is attached, so rebuilding a
            // row does not run the selection side effects a second time. The saved comment is
            // shown but cannot be edited.
            if (option.isSelected()) {
                checkBoxOption.setChecked(true);
                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                if (option.getExplainable()) {
                    editTextExplaination.setVisibility(View.VISIBLE);
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setText(option.getComment());
                    editTextExplaination.setEnabled(false);
                }

            }

            // The divider under the last row is hidden.
            if (optionNumber == (poll.getOptions().size() - 1))
                layoutBorder.setVisibility(View.GONE);

            checkBoxOption.setTag(option.getUuid());

            // Rows are labelled by letter from character code 65 upward: index 0 gives "A: ...",
            // and index 2 gives "C: ...".
            checkBoxOption.setText(((char) (65 + (optionNumber++)) + ": " + option.getDescription()).trim());

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 20 here is raw pixels, not dp.
            p.setMargins(0, 0, 0, 20);


            // Ticking highlights the row and, for explainable options, opens the comment field;
            // focus moves there only while the poll is still open. Unticking hides the field, but
            // its text stays and is only sent if the box is ticked again.
            checkBoxOption.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                    if (option.getExplainable()) {
                        layoutExplaination.setVisibility(View.VISIBLE);
                        editTextExplaination.setVisibility(View.VISIBLE);
                    }
                    if (!poll.isAnswered())
                        editTextExplaination.requestFocus();
                } else {
                    layoutSingleOption.setBackgroundResource(R.drawable.poll_option_deselected);
                    layoutExplaination.setVisibility(View.GONE);
                    editTextExplaination.setVisibility(View.GONE);
                }
            });
            layoutOptions.addView(view, p);
        }
        // Result bars are filled 500 ms after the rows are added, and only when the poll allows
        // results to be shown.
        if (poll.isAnswered())
            new Handler().postDelayed(() -> {
                if (poll.isShowResults())
                    showPercentage(poll);
            }, 500);
    }

    /**
     * Each radio sits in its own inflated row, not in a shared RadioGroup, so the platform does
     * not make them exclusive; the check listener calls deselectother to uncheck the rest.
     */
    private void populateSingleAns(TPoll poll) {
        int optionNumber = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (TPollOption option : poll.getOptions()) {
            View view = inflater.inflate(R.layout.custom_radio_layout, null);
            FrameLayout layoutSingleOption = view.findViewById(R.id.layout_single_option);
            RadioButton radioButtonOption = view.findViewById(R.id.radio);
            final EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutBorder = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);

            LinearLayout layoutOptionAttachment = view.findViewById(R.id.layout_attachment);

            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutOptionAttachment, option.getEmbed());
            }

            editTextExplaination.setTag(option.getUuid());
            editTextExplaination.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);
            radioButtonOption.setButtonDrawable(R.drawable.poll_radio_selector);


            // As with the checkbox rows, the divider on the last row is hidden and the label
            // letter comes from the row index.
            if (optionNumber == (poll.getOptions().size() - 1))
                layoutBorder.setVisibility(View.GONE);

            radioButtonOption.setTag(option.getUuid());

            radioButtonOption.setText(((char) (65 + (optionNumber++)) + ": " + option.getDescription()).trim());

            // Answered radios stop taking clicks, and with answers shown, each gets a correct or
            // wrong drawable.
            if (poll.isAnswered()) {

                radioButtonOption.setClickable(false);
                if (poll.isShowAnswers()) {
                    if (option.getCorrect())
                        radioButtonOption.setButtonDrawable(R.drawable.radio_correct_selector);
                    else
                        radioButtonOption.setButtonDrawable(R.drawable.radio_wrong_selector);
                }

            }

            // The checked state is restored before the listener is set, so deselectother is not
            // called during the rebuild.
            if (option.isSelected()) {
                radioButtonOption.setChecked(true);

                layoutSingleOption.setBackgroundResource(R.drawable.poll_option_selected);
                if (option.getExplainable()) {
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setText(option.getComment());
                    editTextExplaination.setEnabled(false);


                }
            }
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the container accepts
            // these params; the bottom margin is 20 raw pixels.
            LinearLayout.LayoutParams p = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only a check runs the handler; the unchecks done inside deselectother fire this
            // listener with false and do nothing.
            radioButtonOption.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    deselectother(buttonView.getTag().toString());
                }
            });
            p.setMargins(0, 0, 0, 20);
            layoutOptions.addView(view, p);
        }
        // As with multiple choice, percentages are filled 500 ms later, and only when results are
        // to be shown.
        if (poll.isAnswered()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (poll.isShowResults())
                        showPercentage(poll);
                }
            }, 500);
        }
    }

    /**
     * Builds ranking rows in which ticking a box assigns it the next rank; unticked rows are
     * numbered after the ranked ones. With four options, ticking C then A shows 1 on C and 2 on A,
     * and B and D are renumbered 3 and 4.
     */
    private void populateRankOptions(TPoll poll) {
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        int optionNumber = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh map drops any ranking left from an earlier build, such as before a Reset.
        rankMap = new LinkedHashMap<>(poll.getOptions().size());
        for (TPollOption option : poll.getOptions()) {
            View view = inflater.inflate(R.layout.poll_ranking_option, null);
            final CheckBox checkBoxOption = view.findViewById(R.id.checkBox_ta);
            final EditText editTextRank = view.findViewById(R.id.editText_rank);
            LinearLayout layoutBorder = view.findViewById(R.id.layout_option_border);

            LinearLayout layoutOptionAttachment = view.findViewById(R.id.layout_attachment);

            if (option.getEmbed() != null && !option.getEmbed().isEmpty()) {
                populateAttachment(layoutOptionAttachment, option.getEmbed());
            }


            // An answered poll's options have already been reordered to the submitted ranking by
            // updateOptionToPoll, so row position plus one is the rank shown; the Reset button is
            // hidden for good.
            if (poll.isAnswered()) {
                checkBoxOption.setClickable(false);
                editTextRank.setText("" + (optionNumber + 1));
                buttonReset.setVisibility(View.GONE);
            } else {
                editTextRank.setHint("" + (optionNumber + 1));
            }


            // Only the highlight is restored here; setChecked runs before the listener below is
            // attached, so the rebuild adds nothing to the rank map.
            if (option.isSelected()) {
                checkBoxOption.setChecked(true);
                editTextRank.setBackgroundResource(R.color.primary_blue);

            }


            // Only ticks are handled; a box cannot be unticked by the user, because it is disabled
            // once ticked.
            checkBoxOption.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The value is the row's UUID tag, which is set further down this loop but
                    // before any click can arrive.
                    rankMap.put(rankMap.hashCode() + 1, checkBoxOption.getTag().toString());
                    // Disabling the box locks the rank; the only way to change it is the Reset
                    // button, which re-enables every box.
                    checkBoxOption.setEnabled(false);
                    // The rank shown equals the number of entries in the map after the insert, so
                    // the first tick shows 1 and the second shows 2.
                    editTextRank.setText("" + rankMap.size());
                    editTextRank.setBackgroundResource(R.color.primary_blue);
                    buttonReset.setBackgroundResource(R.color.primary_blue);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        editTextRank.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        editTextRank.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                    // Renumbers every still-unticked row so they follow directly after the rank
                    // just assigned.
                    changeOrderUnchecked(rankMap.size());
                }
            });

            // Tapping the rank number acts like tapping the checkbox; ticking an already-ticked
            // box would do nothing.
            editTextRank.setOnClickListener((View v) -> {
                if (!checkBoxOption.isChecked())
                    checkBoxOption.setChecked(true);
            });

            // The divider is hidden on the last row, and the counter is advanced only after the
            // numbers for this row have been set from it.
            if (optionNumber == (poll.getOptions().size() - 1))
                layoutBorder.setVisibility(View.GONE);
            optionNumber++;

            checkBoxOption.setTag(option.getUuid());


            checkBoxOption.setText((option.getDescription()).trim());

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, bottomPadding);
            layoutOptions.addView(view, p);
        }
    }

    /**
     * Walks the rows in screen order and gives each unticked row the next number after lastIndex,
     * in grey. With lastIndex 2 and unticked rows B and D, B shows 3 and D shows 4.
     */
    private void changeOrderUnchecked(int lastIndex) {
        for (int i = 0; i < layoutOptions.getChildCount(); i++) {
            View view = layoutOptions.getChildAt(i);
            CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
            EditText text = view.findViewById(R.id.editText_rank);
            // Rows without a rank checkbox are skipped, and ticked rows keep the rank they were
            // given.
            if (checkBox != null && !checkBox.isChecked()) {
                text.setText("" + (lastIndex + 1));
                text.setBackgroundResource(R.color.dark_grey);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    text.setTextColor(getResources().getColor(R.color.gray_bg));
                } else {
                    text.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.gray_bg));
                }
                ++lastIndex;
            }
        }
    }

    /**
     * Shows each option's share and animates its bar, matching row i to option i for the "your
     * answer" badge but finding the percentage through the row's UUID tag. Types other than
     * multiple and single choice show nothing.
     */
    private void showPercentage(TPoll poll) {
        if (poll.getOptions() != null && !poll.getOptions().isEmpty()) {

            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                    LinearLayout layoutOptionDetails = view.findViewById(R.id.layout_option_details);
                    TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                    TextView textViewYourAns = view.findViewById(R.id.textView_your_ans);
                    ProgressBar progressBar = view.findViewById(R.id.progress);

                    layoutOptionDetails.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The badge depends on the model's selected flag, not on the widget state, so
                    // it matches what updateOptionToPoll stored.
                    if (poll.getOptions().get(i).isSelected())
                        textViewYourAns.setVisibility(View.VISIBLE);

                    // The same lookup feeds both the label and the bar target; an unknown UUID
                    // gives 0.
                    textViewPercentage.setText(getOptionPercentage(checkBox.getTag().toString()) + "%");
                    new ShowCustomProgressBarAsyncTask(progressBar, getOptionPercentage(checkBox.getTag().toString())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {

                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    RadioButton radioButton = view.findViewById(R.id.radio);
                    ProgressBar progressBar = view.findViewById(R.id.progress);
                    LinearLayout layoutOptionDetails = view.findViewById(R.id.layout_option_details);
                    TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                    TextView textViewYourAns = view.findViewById(R.id.textView_your_ans);

                    layoutOptionDetails.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (poll.getOptions().get(i).isSelected())
                        textViewYourAns.setVisibility(View.VISIBLE);
                    textViewPercentage.setText(getOptionPercentage(radioButton.getTag().toString()) + "%");
                    new ShowCustomProgressBarAsyncTask(progressBar, getOptionPercentage(radioButton.getTag().toString())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Makes the row whose radio tag equals uuid the only checked one: that row is highlighted, its
     * progress bar is shown, and its comment field is opened when the option is explainable. Every
     * other row is unchecked, greyed, and has its comment field hidden.
     */
    private void deselectother(String uuid) {
        for (int i = 0; i < layoutOptions.getChildCount(); i++) {
            View view = layoutOptions.getChildAt(i);
            FrameLayout layout = view.findViewById(R.id.layout_single_option);
            RadioButton radioButton = view.findViewById(R.id.radio);
            ProgressBar progressBar = view.findViewById(R.id.progress);
            EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);
            // Comparison is on the UUID tag set during the build, so rows need no other
            // identifier.
            if (radioButton.getTag().toString().equals(uuid)) {
                layout.setBackgroundResource(R.drawable.poll_option_selected);
                radioButton.setChecked(true);
                progressBar.setVisibility(View.VISIBLE);

                if (isOptionExplainable(radioButton.getTag().toString())) {
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.requestFocus();
                } else {
                    layoutExplaination.setVisibility(View.GONE);
                    editTextExplaination.setVisibility(View.GONE);
                }


            } else {
                // Unchecking here fires the other rows' listeners with false, which they ignore,
                // so this does not recurse.
                layout.setBackgroundResource(R.drawable.poll_option_deselected);
                radioButton.setChecked(false);
                progressBar.setVisibility(View.GONE);
                editTextExplaination.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the select-options hint and both borders, then adds one row per option with an
     * optional answer text and, for explainable options, a comment field.
     */
    private void populateExplainable(TPoll poll) {
        textViewSelectOptions.setVisibility(View.GONE);
        layoutBorderTop.setVisibility(View.GONE);
        layoutBorderBottom.setVisibility(View.GONE);
        layoutOptions.removeAllViews();
        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            for (TPollOption option : poll.getOptions()) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                View view = inflater.inflate(R.layout.poll_explainable, null);
                final EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                final TextView textViewAns = view.findViewById(R.id.textView_ansText);

                editTextExplaination.setTag(option.getUuid());
                editTextExplaination.setVisibility(View.GONE);
                textViewAns.setVisibility(View.GONE);
                // The field's tag is the option UUID even when it is hidden, because
                // submitPollExplaination reads the tag on every row.
                if (option.getExplainable())
                    editTextExplaination.setVisibility(View.VISIBLE);
                if (option.getDescription() != null && !option.getDescription().isEmpty()) {
                    textViewAns.setText(option.getDescription());
                    textViewAns.setVisibility(View.VISIBLE);
                }
                layoutOptions.addView(view, params);
                // Answered explanation rows show the saved comment and cannot be edited.
                if (poll.isAnswered()) {
                    editTextExplaination.setText(option.getComment());
                    editTextExplaination.setEnabled(false);
                }
            }
        }
    }

    /**
     * Linear search of the poll's options by UUID; returns 0 if none matches.
     */
    private int getOptionPercentage(String uuid) {
        for (TPollOption option : poll.getOptions()) {
            if (option.getUuid().equals(uuid))
                return option.getPercentage();
        }
        return 0;
    }

    /**
     * Linear search by UUID; an unknown UUID counts as not explainable, so no comment is attached
     * or required for it.
     */
    private boolean isOptionExplainable(String uuid) {
        for (TPollOption option : poll.getOptions()) {
            if (option.getUuid().equals(uuid))
                return option.getExplainable();
        }
        return false;
    }

    /**
     * Animates a bar by publishing one step at a time from a background thread; onProgressUpdate
     * applies each step on the main thread.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {
        ProgressBar progressBarHorizontal;
        int finalProgress;
        int myProgress = 0;

        ShowCustomProgressBarAsyncTask(ProgressBar progressBarHorizontal, int finalProgress) {
            this.progressBarHorizontal = progressBarHorizontal;
            this.finalProgress = finalProgress;
        }

        @Override
        protected void onPreExecute() {
            // The start is always zero, so the counting-down branch below runs only when the
            // target is negative.
            myProgress = 0;
            progressBarHorizontal.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Counting up takes one step every 15 ms, so a 40% target fills in about 600 ms.
            if (myProgress < finalProgress) {
                while (myProgress < finalProgress) {

                    myProgress = myProgress + 1;

                    publishProgress(myProgress);

                    SystemClock.sleep(15);
                }
            } else if (myProgress > finalProgress) {
                while (myProgress > finalProgress) {

                    myProgress = myProgress - 1;
                    publishProgress(myProgress);
                    SystemClock.sleep(5);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, where touching the ProgressBar is allowed.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBarHorizontal.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Collects the chosen options as {"uuid", optional "comment"} objects under an "answers" key
     * and posts them for this poll. The mode follows isMultipleAnswers, not the poll type, so rows
     * are read as radios or as checkboxes to match it.
     */
    private void submitPoll() {
        try {
            // The button stays disabled while the request runs; it is re-enabled by the failure
            // callback or the catch block below.
            buttonSubmit.setEnabled(false);
            JSONObject answerObject = null;
            JSONArray answerArray = new JSONArray();
            // In radio mode the loop stops at the first checked row, so at most one answer is
            // sent.
            if (!poll.isMultipleAnswers()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    RadioButton radioButtonOption = view.findViewById(R.id.radio);
                    EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                    String comment = editTextExplaination.getText().toString();

                    if (radioButtonOption.isChecked()) {
                        answerObject = new JSONObject();
                        answerObject.put("uuid", radioButtonOption.getTag().toString());
                        if (isOptionExplainable(radioButtonOption.getTag().toString()))
                            answerObject.put("comment", comment);

                        answerArray.put(answerObject);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    CheckBox checkBoxOption = view.findViewById(R.id.checkBox_ta);
                    EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                    String comment = editTextExplaination.getText().toString();
                    if (checkBoxOption != null && checkBoxOption.isChecked()) {
                        answerObject = new JSONObject();
                        answerObject.put("uuid", checkBoxOption.getTag().toString());
                        if (isOptionExplainable(checkBoxOption.getTag().toString()))
                            answerObject.put("comment", comment);

                        answerArray.put(answerObject);
                    }
                }
            }


            // The body has the shape {"answers":[{"uuid":"...","comment":"..."}]}, with comment
            // present only for explainable options.
            JSONObject jsonObject = new JSONObject().put("answers", answerArray);
            String _url = "https://www.polls-app.example/api/v2/polls/:uuid/answers";
            // The ":uuid" placeholder in the path is replaced with this poll's UUID.
            _url = _url.replace(":uuid", poll.getUuid());
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null)
                networking.postDataJson(getContext(), _url, new StringEntity(jsonObject.toString(), "UTF-8"), "application/json",
                        new SubmitPollResponseListener());

        } catch (Exception e) {
            // A JSON or encoding error is logged and the button is re-enabled so the user can
            // retry.
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Sends the ranked UUIDs in the order they were ticked, as read from the insertion-ordered
     * rank map; unranked options are not included.
     */
    private void submitPollRanking() {
        try {
            buttonSubmit.setEnabled(false);
            JSONObject answerObject = null;
            JSONArray answerArray = new JSONArray();

            if (poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {

                // Only ticked options are sent here; the reordering that places unranked options
                // after them happens in updateOptionToPoll after success.
                for (Map.Entry<Integer, String> entry : rankMap.entrySet()) {
                    answerObject = new JSONObject();
                    answerObject.put("uuid", entry.getValue());

                    answerArray.put(answerObject);
                }

            }


            JSONObject jsonObject = new JSONObject().put("answers", answerArray);
            String _url = "https://www.polls-app.example/api/v2/polls/:uuid/answers";
            _url = _url.replace(":uuid", poll.getUuid());
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null)
                networking.postDataJson(getContext(), _url, new StringEntity(jsonObject.toString()), "application/json",
                        new SubmitPollResponseListener());

        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Posts one answer per explanation row, with each row's UUID taken from its comment field's
     * tag.
     */
    private void submitPollExplaination() {
        try {
            buttonSubmit.setEnabled(false);
            JSONObject answerObject = null;
            JSONArray answerArray = new JSONArray();


            // Every row is included even when its field is hidden; the comment is attached only
            // for explainable options.
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                TextView textViewAnsText = view.findViewById(R.id.textView_ansText);
                ProgressBar progressBar = view.findViewById(R.id.progress);
                EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                String comment = editTextExplaination.getText().toString();
                answerObject = new JSONObject();
                answerObject.put("uuid", editTextExplaination.getTag().toString());

                if (isOptionExplainable(editTextExplaination.getTag().toString()))
                    answerObject.put("comment", comment);

                answerArray.put(answerObject);
            }

            JSONObject jsonObject = new JSONObject().put("answers", answerArray);
            String _url = "https://www.polls-app.example/api/v2/polls/:uuid/answers";
            _url = _url.replace(":uuid", poll.getUuid());
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null)
                networking.postDataJson(getContext(), _url, new StringEntity(jsonObject.toString(), "UTF-8"), "application/json",
                        new SubmitPollResponseListener());

        } catch (Exception e) {
            e.printStackTrace();
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Handles the reply to any of the three submit methods. On success the on-screen state becomes
     * the model's answered state; on failure the button is re-enabled for another try.
     */
    class SubmitPollResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // This must run before populateOptions below, because it reads the ticks from the
            // current rows, which the rebuild removes.
            updateOptionToPoll();
            showExplanation();
            // showExplanation has also read the current rows by this point; the rebuild that
            // follows redraws them in answered mode.
            if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
                // A correct answer, or any answer on a poll that is not re-answerable, hides the
                // button. A wrong answer on a re-answerable poll turns it into "Reset", which the
                // submit handler recognises.
                if (isCorrect()) {
                    buttonSubmit.setVisibility(View.GONE);
                } else if (poll.isReanswerable()) {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setText("Reset");
                } else {
                    buttonSubmit.setVisibility(View.GONE);
                }
                populateOptions(poll);
            } else
                buttonSubmit.setVisibility(View.GONE);
        }

        /**
         * Nothing else is rolled back, because the model was not changed before success.
         */
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            buttonSubmit.setEnabled(true);
        }
    }

    /**
     * Nothing extra is saved; the poll is read from the arguments again when the view is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public LinearLayout getLayoutChart() {
        return layoutChart;
    }

    public void setLayoutChart(LinearLayout layoutChart) {
        this.layoutChart = layoutChart;
    }

    /**
     * For multi-answer, this is false if any option is ticked differently from its correct flag.
     * For single answer, it is false if a correct option is not checked. Children are read by option index, so the rows and
     * options must line up.
     */
    private boolean isCorrect() {
        // The index starts at -1 and is advanced first, so the first option reads child 0.
        int index = -1;
        for (TPollOption option : poll.getOptions()) {
            index++;
            if (poll.isMultipleAnswers()) {
                View view = layoutOptions.getChildAt(index);

                CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                if (checkBox != null && checkBox.isChecked() != option.getCorrect())
                    return false;
            } else {
                View view = layoutOptions.getChildAt(index);

                RadioButton radioButton = view.findViewById(R.id.radio);
                if (radioButton != null && !radioButton.isChecked() && option.getCorrect())
                    return false;
            }

        }
        return true;
    }

    /**
     * Shows the poll's explanation text when it has one. Otherwise, for multiple and single
     * choice, it shows a thank-you message once a checked row is found and returns at that point,
     * which skips the explanation video section below.
     */
    private void showExplanation() {
        if (poll.getExplanation() != null && !poll.getExplanation().isEmpty()) {
            layoutExlanation.setVisibility(View.VISIBLE);
            imageViewCorrect.setVisibility(View.GONE);
            textViewExplanation.setText(poll.getExplanation());
        } else {
            imageViewCorrect.setVisibility(View.GONE);
            // The rows are read by option index, so this must run before the rows are rebuilt.
            int index = -1;
            for (TPollOption option : poll.getOptions()) {
                index++;

                if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                    View view = layoutOptions.getChildAt(index);
                    CheckBox cbx = view.findViewById(R.id.checkBox_ta);
                    // Unticked rows before the first ticked one hide the explanation block; if no
                    // row is ticked, it stays hidden and the loop reaches the video section.
                    if (cbx.isChecked()) {
                        textViewExplanation.setText(getContext().getResources().getString(R.string.poll_thank_you_message));
                        return;
                    } else
                        layoutExlanation.setVisibility(View.GONE);
                } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                    layoutExlanation.setVisibility(View.VISIBLE);
                    View view = layoutOptions.getChildAt(index);

                    RadioButton radioButton = view.findViewById(R.id.radio);
                    if (radioButton.isChecked()) {
                        textViewExplanation.setText(getContext().getResources().getString(R.string.poll_thank_you_message));
                        return;
                    }

                }

            }
        }

        // A poll-level embed is also played in the explanation area when the method gets this far.
        if (poll.getEmbed() != null && !poll.getEmbed().isEmpty()) {
            layoutExlanationVideo.setVisibility(View.VISIBLE);
            new ExoVideoHolder(layoutExlanationVideo, true, SharedPrefManager.getInstance(getActivity()).isAccountVerified()).setURL(poll.getEmbed());
        } else
            layoutExlanationVideo.setVisibility(View.GONE);
    }

    /**
     * Copies the submitted state from the views into the poll model so the rebuild can show it in
     * answered mode. Multiple and single choice set selected flags and comments by row index, rank
     * reorders the option list, and explanation stores the first row's text as the answer.
     */
    private void updateOptionToPoll() {
        // The flag is set first, so every later rebuild draws read-only rows.
        poll.setAnswered(true);
        if (poll.getPollType() != ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    CheckBox checkBoxOption = view.findViewById(R.id.checkBox_ta);
                    EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                    if (checkBoxOption != null && checkBoxOption.isChecked()) {
                        // Flags are only set to true here; a row that is not ticked keeps whatever
                        // flag it had before.
                        poll.getOptions().get(i).setSelected(true);

                        if (isOptionExplainable(checkBoxOption.getTag().toString()))
                            poll.getOptions().get(i).setComment(editTextExplaination.getText().toString());
                    }
                }

            } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    View view = layoutOptions.getChildAt(i);
                    RadioButton radioButtonOption = view.findViewById(R.id.radio);
                    ProgressBar progressBar = view.findViewById(R.id.progress);
                    EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                    String comment = editTextExplaination.getText().toString();

                    // Only the first checked radio is recorded, matching what submitPoll sent.
                    if (radioButtonOption.isChecked()) {
                        poll.getOptions().get(i).setSelected(true);
                        if (isOptionExplainable(radioButtonOption.getTag().toString()))
                            poll.getOptions().get(i).setComment(editTextExplaination.getText().toString());
                        break;
                    }
                }
            } else if (poll.getPollType() == ApplicationConstants.PollType.RANK.ordinal()) {

                // Ranked options come first, in tap order, followed by the unranked ones in their
                // original order. With options A, B, C and D and the ranking C then A, the new
                // list is C, A, B, D.
                List<TPollOption> optionsTemp = poll.getOptions();
                List<TPollOption> optionsFinal = new ArrayList<>();

                for (Map.Entry<Integer, String> entry : rankMap.entrySet()) {
                    Iterator<TPollOption> iterator = optionsTemp.iterator();
                    while (iterator.hasNext()) {
                        TPollOption option = iterator.next();
                        if (entry.getValue().equals(option.getUuid())) {
                            optionsFinal.add(option);
                            // Removing matches from the working list as they are found leaves only
                            // the unranked options for the append below.
                            iterator.remove();
                        }
                    }
                }
                // These leftovers are the options the user never ranked.
                if (optionsTemp.size() > 0)
                    optionsFinal.addAll(optionsTemp);

                poll.setOptions(optionsFinal);
            }
        } else {
            // Only the first row's text is stored as the answer; if that row or its field is
            // missing, the error is logged and the model keeps its old answer.
            try {
                View view = layoutOptions.getChildAt(0);
                EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                if (editTextExplaination != null)
                    poll.setAnswer(editTextExplaination.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passes only when the first explanation row's field has text, and shows an error on that
     * field otherwise; other rows are not checked.
     */
    public boolean validate() {
        boolean valid = false;
        View view = layoutOptions.getChildAt(0);
        EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
        String comment = editTextExplaination.getText().toString();

        if (comment.isEmpty()) {
            editTextExplaination.setError(getString(R.string.error_option));
        } else {
            editTextExplaination.setError(null);
            valid = true;
        }
        return valid;

    }

    /**
     * Requires a comment on each checked option that is explainable, stops at the first empty one
     * and marks that field with an error. The radio or checkbox reading follows isMultipleAnswers,
     * the same as submitPoll.
     */
    private boolean validateOptions() {
        if (!poll.isMultipleAnswers()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                RadioButton radioButtonOption = view.findViewById(R.id.radio);
                ProgressBar progressBar = view.findViewById(R.id.progress);
                EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                String comment = editTextExplaination.getText().toString();

                // Checked options that are not explainable need no comment, so their fields are
                // ignored.
                if (radioButtonOption.isChecked() && isOptionExplainable(radioButtonOption.getTag().toString())) {

                    if (comment.isEmpty()) {
                        editTextExplaination.setError(getString(R.string.error_option));
                        return false;
                    } else {
                        editTextExplaination.setError(null);
                    }
                }
            }
        } else {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                CheckBox checkBoxOption = view.findViewById(R.id.checkBox_ta);
                EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
                String comment = editTextExplaination.getText().toString();
                // Unticked options are skipped even when their hidden field has text.
                if (checkBoxOption.isChecked()) {
                    if (isOptionExplainable(checkBoxOption.getTag().toString())) {
                        if (comment.isEmpty()) {
                            editTextExplaination.setError(getString(R.string.error_option));
                            return false;
                        } else
                            editTextExplaination.setError(null);
                    }
                }
            }
        }
        return true;
    }
}
