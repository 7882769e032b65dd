/*
 * Shows one poll as a preview card whose Submit and Skip buttons pass control to PollActivity for
 * the post's whole series. newInstance keeps the poll on the instance and the post in the
 * arguments. onCreateView binds the layout's views to fields, and every onResume calls
 * populateData, which fills the title, description, attachment and option rows from that poll. The
 * builder chosen by the poll type inflates one row per option into layoutOptions and tags each
 * button with the option's uuid; tickedOptions, showPercentage and isCorrect later read those tags
 * and rows back. For answered polls whose results may be shown, percentage bars appear after 500
 * ms, each animated by its own background task.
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
import android.webkit.WebSettings;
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
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;

import dtos.poll.TPoll;
import dtos.poll.TPollOption;
import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

public class FirstPollFragment extends Fragment {

    /**
     * Set by newInstance on the instance it creates, so each fragment shows its own poll.
     */
    private int pollIndex = -1;
    /**
     * The poll being drawn. Every builder reads it, as do getOptionPercentage and isCorrect, and
     * onDestroy sets it to null.
     */
    private TPoll poll;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    /**
     * layoutOptions holds one inflated row per option, added in the order of poll.getOptions().
     * showPercentage and isCorrect rely on child i belonging to option i.
     */
    private LinearLayout layoutOptions, layoutParent;
    private TextView textViewPollTitle, textViewPollDescription, buttonSkip, textViewSnackMessage;
    private View parentView;
    private AppCompatButton buttonSubmit, buttonSnacNextRetry, buttonSnacSkip;
    private ImageView imageViewSnacStatus;
    private Toast toast;
    View layoutBorderTop, layoutBorderBottom;
    /**
     * The poll-level attachment container. Each option row looks up its own container with the
     * same id inside the row, in a local variable that hides this field.
     */
    LinearLayout layoutAttachment;


    /**
     * The poll and index are stored in fields of the new instance rather than a Bundle. After the
     * process is recreated, poll is null and populateData draws nothing. Only the post, whose series Submit
     * and Skip open, goes in the arguments.
     */
    public static FirstPollFragment newInstance(int index, TPoll poll, TPostDetail post) {
        FirstPollFragment fragment = new FirstPollFragment();
        fragment.pollIndex = index;
        fragment.poll = poll;
        Bundle args = new Bundle();
        args.putSerializable("post", post);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        parentView = inflater.inflate(R.layout.fragment_poll, container, false);
        coordinatorLayout = parentView.findViewById(R.id.coordinatorLayout);
        layoutParent = parentView.findViewById(R.id.layout_parent);
        layoutOptions = parentView.findViewById(R.id.layout_options);
        textViewPollTitle = parentView.findViewById(R.id.textView_poll_title);
        textViewPollDescription = parentView.findViewById(R.id.textView_poll_description);
        buttonSubmit = parentView.findViewById(R.id.button_submit);
        buttonSkip = parentView.findViewById(R.id.button_skip);
        // The preview steps no series of its own: Submit (Next once answered) and Skip open the
        // post's series, whose first poll submits the options ticked here, or moves on.
        buttonSubmit.setOnClickListener(v -> openSeries(tickedOptions()));
        buttonSkip.setOnClickListener(v -> openSeries(""));
        layoutAttachment = parentView.findViewById(R.id.layout_attachment);
        toast = Toast.makeText(getActivity(), getActivity().getString(R.string.poll_already_answered), Toast.LENGTH_LONG);

        layoutBorderTop = parentView.findViewById(R.id.layout_border_top);
        layoutBorderBottom = parentView.findViewById(R.id.layout_border_bottom);
        layoutParent.setBackgroundResource(R.color.poll_bg);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so populateOptions and populateAttachment
        // clear their containers before adding. Without that, coming back to this screen would
        // append a second copy of every row and attachment.
        populateData();
    }

    public void populateData() {
        if (poll != null) {

            // Answered polls relabel Submit as Next. The click still goes to openSeries with
            // whatever options are ticked.
            if (poll.isAnswered())
                buttonSubmit.setText(getString(R.string.next));


            textViewPollTitle.setText(poll.getTitle());

            // The description is shown only if it is non-null, non-empty, and its HTML, once
            // rendered to styled text and passed through Utility.trimTrailingWhitespace, still has
            // text. The same conversion is repeated for each check and again for the text that is
            // set. Nothing here sets the view back to VISIBLE once it is GONE.
            if (poll.getDescription() != null && !poll.getDescription().isEmpty() && !(Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())).toString() == null || Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())).toString().isEmpty())) {
                textViewPollDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(poll.getDescription())));
            } else
                textViewPollDescription.setVisibility(View.GONE);

            // A null or empty embed makes populateAttachment hide the container.
            populateAttachment(layoutAttachment, poll.getEmbed());

            populateOptions(poll);

            if (poll.isCanSkip())
                buttonSkip.setVisibility(View.VISIBLE);
            else
                buttonSkip.setVisibility(View.GONE);

        }
    }

    /**
     * PollActivity pre-ticks optionUuid on the series' first poll and, with "submit", presses its
     * Submit: an answer is sent, an answered or skippable poll moves on to the next.
     */
    private void openSeries(String optionUuid) {
        Intent intent = new Intent(getActivity(), PollActivity.class);
        // The post is read back from the arguments written by newInstance and passed on as a
        // Serializable extra.
        intent.putExtra("post", getArguments().getSerializable("post"));
        intent.putExtra("optionUuid", optionUuid);
        intent.putExtra("submit", true);
        startActivity(intent);
    }

    /**
     * The uuids (the rows' tags) of the ticked options, comma separated.
     */
    private String tickedOptions() {
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < layoutOptions.getChildCount(); i++) {
            // Single-choice polls are searched by the radio id and every other type by the
            // check-box id, so ticked ranking rows are collected too. A row without a matching
            // button gives null and is skipped.
            CompoundButton button = layoutOptions.getChildAt(i).findViewById(poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal() ? R.id.radio : R.id.checkBox_ta);
            if (button != null && button.isChecked())
                ticked.add(button.getTag().toString());
        }
        // Example: ticked rows tagged u1 and u3 give "u1,u3". With none ticked the result is an
        // empty string, the same value Skip sends.
        return TextUtils.join(",", ticked);
    }

    /**
     * Only multiple-answer and single-choice polls get bars; any other type passes both branches
     * and nothing changes. For each row, the selected flag of option i decides whether row i shows
     * the your-answer label.
     */
    private void showPercentage(TPoll poll) {
        if (poll.getOptions() == null || poll.getOptions().isEmpty())
            return;
        if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                LinearLayout layoutOptionDetail = view.findViewById(R.id.layout_option_details);
                TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                TextView textViewUrAns = view.findViewById(R.id.textView_your_ans);
                ProgressBar progress = view.findViewById(R.id.progress);
                layoutOptionDetail.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (poll.getOptions().get(i).isSelected())
                    textViewUrAns.setVisibility(View.VISIBLE);
                // The percentage is found by the button's uuid tag rather than by index, and it is
                // looked up once for the label and again for the bar.
                textViewPercentage.setText("" + getOptionPercentage(checkBox.getTag().toString()) + "%");
                ShowCustomProgressBarAsyncTask showCustomProgressBarAsyncTask = new ShowCustomProgressBarAsyncTask(progress, getOptionPercentage(checkBox.getTag().toString()));
                // Every row gets its own task on the thread pool executor, so the bars fill side
                // by side rather than one after another.
                showCustomProgressBarAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else if (poll.getPollType() == ApplicationConstants.PollType.SINGLE_CHOICE.ordinal()) {
            for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                View view = layoutOptions.getChildAt(i);
                RadioButton radioButton = view.findViewById(R.id.radio);
                ProgressBar progress = view.findViewById(R.id.progress);
                LinearLayout layoutOptionDetail = view.findViewById(R.id.layout_option_details);
                TextView textViewPercentage = view.findViewById(R.id.textView_percentage);
                TextView textViewUrAns = view.findViewById(R.id.textView_your_ans);

                layoutOptionDetail.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (poll.getOptions().get(i).isSelected())
                    textViewUrAns.setVisibility(View.VISIBLE);
                textViewPercentage.setText("" + getOptionPercentage(radioButton.getTag().toString()) + "%");
                ShowCustomProgressBarAsyncTask showCustomProgressBarAsyncTask = new ShowCustomProgressBarAsyncTask(progress, getOptionPercentage(radioButton.getTag().toString()));
                showCustomProgressBarAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    /**
     * Used both for the poll's own embed and for each option row's embed. The container is first
     * given a fixed height, which the video and image branches then switch to wrap content.
     */
    private void populateAttachment(LinearLayout layoutAttachment, String url) {
        layoutAttachment.removeAllViews();
        // Sizes are given in dp and converted to pixels for this screen. At a density of 2.0, 190
        // dp is 380 px, the 8 dp side margins are 16 px and the 5 dp top margin is 10 px.
        int attachmentHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, layoutAttachment.getContext().getResources().getDisplayMetrics());
        int marginHorizontalPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, layoutAttachment.getContext().getResources().getDisplayMetrics());
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, layoutAttachment.getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attachmentHeightPx);
        layoutParams.setMargins(marginHorizontalPx, marginTop, marginHorizontalPx, 0);
        layoutAttachment.setLayoutParams(layoutParams);
        if (url != null && !url.isEmpty()) {
            WebView webView = new WebView(layoutAttachment.getContext());
            // The branch is chosen in order, so any URL containing "youtube" is embedded as a
            // video even if it ends in .mp4. The extension checks are case sensitive, so a URL
            // ending in ".MP4" or ".JPG" falls through to the document viewer branch.
            if (url.contains("youtube")) {
                int youtubeHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, webView.getContext().getResources().getDisplayMetrics());
                // The URL is HTML-encoded before it goes into the src attribute, and the player
                // query string is appended after it. The 184 dp WebView sits inside the 190 dp
                // container.
                String video = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"" + TextUtils.htmlEncode(url) + "?rel=0&modestbranding=1&showinfo=0&allowfullscreen=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                webView.setWebViewClient(new CustomBrowser());
                webView.setWebChromeClient(new CustomWebClient(layoutAttachment));
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.loadData(video, "text/html", "utf-8");
                webView.clearFocus();
                LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, youtubeHeightPx);
                layoutAttachment.addView(webView, webViewParams);

            } else if (url.endsWith(".mp4")) {
                // The holder is given the container and the account-verified flag from
                // SharedPrefManager. The container then switches to wrap-content height so its
                // size follows what it holds.
                ExoVideoHolder exoVideoHolder = new ExoVideoHolder(layoutAttachment, false, SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                exoVideoHolder.setURL(url);
                LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapParams.setMargins(marginHorizontalPx, marginTop, marginHorizontalPx, 0);
                layoutAttachment.setLayoutParams(wrapParams);

            } else if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
                final ImageView imageView = new ImageView(layoutAttachment.getContext());
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapParams.setMargins(marginHorizontalPx, marginTop, marginHorizontalPx, 0);
                layoutAttachment.setLayoutParams(wrapParams);
                layoutAttachment.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutAttachment.setVisibility(View.VISIBLE);

                // If there is no Picasso instance the ImageView stays empty. Load errors are
                // ignored as well, which also leaves the empty view in place.
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso().load(url).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Fades the image in only after it has loaded successfully.
                            Animation anim = AnimationUtils.loadAnimation(layoutAttachment.getContext(), R.anim.alpha_animation);
                            imageView.startAnimation(anim);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            } else {
                // Any other URL, including one with no recognised extension, is loaded through an
                // online document viewer in an iframe, with the HTML-encoded URL placed in the
                // viewer's query string.
                String docViewerHtml = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + TextUtils.htmlEncode(url) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                // The listener returns true for every event, so the WebView itself never receives
                // touches. Lifting the finger instead sends an ACTION_VIEW intent so another app
                // on the device opens the URL.
                webView.setOnTouchListener((view, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intentOpenInDevice = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        layoutAttachment.getContext().startActivity(intentOpenInDevice);
                    }
                    return true;
                });
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.loadData(docViewerHtml, "text/html", "utf-8");
                layoutAttachment.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layoutAttachment.setVisibility(View.VISIBLE);
        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Each numeric case picks a builder. The first three run only when there is at least one
     * option, while case 3 goes to populateExplainable, which draws only when the type equals the
     * EXPLANATION ordinal. Any other value leaves layoutOptions empty.
     */
    private void populateOptions(TPoll poll) {
        layoutOptions.removeAllViews();
        switch (poll.getPollType()) {
            case 0:
                if (poll.getOptions() != null && !poll.getOptions().isEmpty())
                    populateSingleAns(poll);
                break;
            case 1:
                if (poll.getOptions() != null && !poll.getOptions().isEmpty())
                    populateMultipleAns(poll);
                break;
            case 2:
                if (poll.getOptions() != null && !poll.getOptions().isEmpty())
                    populateRankOptions(poll);
                break;
            case 3:
                populateExplainable(poll);
        }
    }

    /**
     * Builds one check-box row per option. It marks answers on answered polls, restores earlier
     * picks with their comments, and schedules the result bars.
     */
    private void populateMultipleAns(TPoll poll) {
        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        char c = 'A';
        int optionBottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());

        for (TPollOption tPollOption : poll.getOptions()) {

            // Inflated with no parent; the row receives its layout params when it is added to
            // layoutOptions at the end of the loop.
            View singlePollOption = layoutInflater.inflate(R.layout.poll_multianswer_option, null);
            FrameLayout singleOptionlayout = singlePollOption.findViewById(R.id.layout_single_option);
            CheckBox checkBox = singlePollOption.findViewById(R.id.checkBox_ta);
            EditText editTextExplaination = singlePollOption.findViewById(R.id.edittext_explaination);
            LinearLayout layoutSeprator = singlePollOption.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = singlePollOption.findViewById(R.id.layout_explaination);

            LinearLayout layoutAttachment = singlePollOption.findViewById(R.id.layout_attachment);
            if (tPollOption.getEmbed() != null && !tPollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, tPollOption.getEmbed());


            editTextExplaination.setTag(tPollOption.getUuid());
            editTextExplaination.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);

            checkBox.setButtonDrawable(R.drawable.poll_checkbox_selector);

            // An answered poll locks each box. With show-answers on, the box's drawable marks the
            // option right or wrong whether or not it was picked.
            if (poll.isAnswered()) {
                checkBox.setClickable(false);
                //mark each option as correct or wrong
                if (poll.isShowAnswers()) {
                    if (tPollOption.getCorrect())
                        checkBox.setButtonDrawable(R.drawable.checkbox_correct_selector);
                    else
                        checkBox.setButtonDrawable(R.drawable.checbox_wrong_selector);
                }
            }

            // Preselection runs before the listener is attached below, so setChecked does not
            // trigger it. The selected background and the disabled explanation showing the saved
            // comment are therefore set here directly.
            if (tPollOption.isSelected()) {
                checkBox.setChecked(true);
                singleOptionlayout.setBackgroundResource(R.drawable.poll_option_selected);
                if (tPollOption.getExplainable()) {
                    editTextExplaination.setVisibility(View.VISIBLE);
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setText(tPollOption.getComment());
                    editTextExplaination.setEnabled(false);
                }
            }

            // c still holds this row's letter, because it is only advanced in setText below. With
            // three options, 'C' - 'A' is 2, which equals 3 - 1, so only the last row hides its
            // separator.
            if (c - 'A' == poll.getOptions().size() - 1) {
                layoutSeprator.setVisibility(View.GONE);
            }

            checkBox.setTag(tPollOption.getUuid());
            // Letters come from char arithmetic, so a 27th option is labelled '['. A null
            // description is concatenated as text, giving a label like "B: null".
            checkBox.setText((Character.toString(c++) + ": " + tPollOption.getDescription()).trim());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, optionBottomMarginPx);

            // Ticking highlights the row and shows the explanation field for explainable options;
            // unticking restores the plain background and hides the field.
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    singleOptionlayout.setBackgroundResource(R.drawable.poll_option_selected);
                    if (tPollOption.getExplainable()) {
                        editTextExplaination.setVisibility(View.VISIBLE);
                    }
                    if (!poll.isAnswered())
                        editTextExplaination.requestFocus();
                } else {
                    singleOptionlayout.setBackgroundResource(R.drawable.poll_option_deselected);
                    editTextExplaination.setVisibility(View.GONE);
                }
            });

            layoutOptions.addView(singlePollOption, params);

        }
        // Results are held back for 500 ms before the percentage bars appear. The lambda does
        // nothing if the view has been destroyed in the meantime.
        if (poll.isAnswered()) {
            //show percentage after 0.5 second
            new Handler().postDelayed(() -> {
                // isShowResults and getView are checked when the delay ends, so a view destroyed
                // within the 500 ms gets no bars.
                if (getView() != null && poll.isShowResults())
                    showPercentage(poll);
            }, 500);
        }

    }

    /**
     * Each option is inflated into its own view and added straight to layoutOptions, so ticking a
     * radio button clears the others here.
     */
    private void populateSingleAns(TPoll poll) {
        // Mirrors populateMultipleAns with radio rows, except that unselected rows get the
        // deselected background explicitly.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        char c = 'A';
        int optionBottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        for (TPollOption tPollOption : poll.getOptions()) {
            View view = layoutInflater.inflate(R.layout.custom_radio_layout, null);
            FrameLayout singleOptionLayout = view.findViewById(R.id.layout_single_option);
            RadioButton radioButton = view.findViewById(R.id.radio);
            EditText editTextExplaination = view.findViewById(R.id.edittext_explaination);
            LinearLayout layoutSeprator = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutExplaination = view.findViewById(R.id.layout_explaination);

            LinearLayout layoutAttachment = view.findViewById(R.id.layout_attachment);
            if (tPollOption.getEmbed() != null && !tPollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, tPollOption.getEmbed());

            editTextExplaination.setTag(tPollOption.getUuid());
            editTextExplaination.setVisibility(View.GONE);
            layoutExplaination.setVisibility(View.GONE);

            radioButton.setButtonDrawable(R.drawable.poll_radio_selector);


            if (c - 'A' == poll.getOptions().size() - 1) {
                layoutSeprator.setVisibility(View.GONE);
            }
            radioButton.setTag(tPollOption.getUuid());
            radioButton.setText((Character.toString(c++) + ": " + tPollOption.getDescription()).trim());
            // Answered polls lock the radio and, with show-answers on, swap in the right or wrong
            // drawable for each option.
            if (poll.isAnswered()) {
                radioButton.setClickable(false);
                //mark each option as correct or wrong
                if (poll.isShowAnswers()) {
                    if (tPollOption.getCorrect())
                        radioButton.setButtonDrawable(R.drawable.radio_correct_selector);
                    else
                        radioButton.setButtonDrawable(R.drawable.radio_wrong_selector);
                }
            }

            if (tPollOption.isSelected()) {
                singleOptionLayout.setBackgroundResource(R.drawable.poll_option_selected);
                radioButton.setChecked(true);
                if (tPollOption.getExplainable()) {
                    layoutExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setVisibility(View.VISIBLE);
                    editTextExplaination.setText(tPollOption.getComment());
                    editTextExplaination.setEnabled(false);
                }
            } else {
                singleOptionLayout.setBackgroundResource(R.drawable.poll_option_deselected);
            }
            // When one radio becomes checked, every other row's radio is unchecked. Each of those
            // changes calls that row's own listener with false, which returns at once, so the loop
            // does not cascade.
            radioButton.setOnCheckedChangeListener((compoundButton, b) -> {
                if (!b)
                    return;
                for (int i = 0; i < layoutOptions.getChildCount(); i++) {
                    RadioButton other = layoutOptions.getChildAt(i).findViewById(R.id.radio);
                    if (other != compoundButton)
                        other.setChecked(false);
                }
            });


            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so these params suit the
            // LinearLayout parent.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, optionBottomMarginPx);
            layoutOptions.addView(view, params);
        }
        if (poll.isAnswered()) {
            //show percentage after 0.5 second
            new Handler().postDelayed(() -> {
                if (getView() != null && poll.isShowResults())
                    showPercentage(poll);

            }, 500);

        }

    }

    /**
     * Builds ranking rows whose rank numbers follow the list position, counted from 1 with the
     * counter i.
     */
    private void populateRankOptions(TPoll poll) {
        int optionBottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutOptions.getContext().getResources().getDisplayMetrics());
        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int i = 0;
        for (TPollOption tPollOption : poll.getOptions()) {
            View view = layoutInflater.inflate(R.layout.poll_ranking_option, null);
            FrameLayout singleOptionLayout = view.findViewById(R.id.layout_single_option);
            CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
            EditText editTextRanking = view.findViewById(R.id.editText_rank);
            LinearLayout layoutSeprator = view.findViewById(R.id.layout_option_border);
            LinearLayout layoutAttachment = view.findViewById(R.id.layout_attachment);
            if (tPollOption.getEmbed() != null && !tPollOption.getEmbed().isEmpty())
                populateAttachment(layoutAttachment, tPollOption.getEmbed());

            // An answered poll locks the box and shows each position as real text. An unanswered
            // one shows it only as a hint, e.g. "3" greyed out for the third option.
            if (poll.isAnswered()) {
                checkBox.setClickable(false);
                editTextRanking.setText("" + (i + 1));
            } else {
                editTextRanking.setHint("" + (i + 1));
            }
            // Set before the listener is attached, so a preselected box gets the blue background
            // but is not disabled and its text colour stays unchanged.
            if (tPollOption.isSelected()) {
                checkBox.setChecked(true);
                editTextRanking.setBackgroundResource(R.color.primary_blue);
            }

            // Ticking disables the box, so once chosen a rank cannot be unticked from this screen,
            // and the rank field turns blue with white text.
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    checkBox.setEnabled(false);
                    editTextRanking.setBackgroundResource(R.color.primary_blue);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        editTextRanking.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        editTextRanking.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                }
            });

            // Tapping the rank field ticks its box, which runs the listener above.
            editTextRanking.setOnClickListener(view1 -> {
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
            });


            if (i == poll.getOptions().size() - 1) {
                layoutSeprator.setVisibility(View.GONE);
            }

            i++;

            checkBox.setTag(tPollOption.getUuid());
            // Unlike the other list builders, this one calls trim directly on the description; a
            // null description gives an empty label.
            checkBox.setText(tPollOption.getDescription() == null ? "" : tPollOption.getDescription().trim());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, optionBottomMarginPx);
            layoutOptions.addView(view, params);

        }
    }

    /**
     * Hides both borders and rebuilds the rows, one per option, each with an optional description
     * label and an explanation field for explainable options.
     */
    private void populateExplainable(TPoll poll) {
        layoutBorderTop.setVisibility(View.GONE);
        layoutBorderBottom.setVisibility(View.GONE);
        layoutOptions.removeAllViews();
        if (poll.getPollType() == ApplicationConstants.PollType.EXPLANATION.ordinal()) {
            for (TPollOption tPollOption : poll.getOptions()) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                View viewExplainable = layoutInflater.inflate(R.layout.poll_explainable, null);
                EditText editTextExplaination = viewExplainable.findViewById(R.id.edittext_explaination);
                TextView textView_ansText = viewExplainable.findViewById(R.id.textView_ansText);
                textView_ansText.setTag(tPollOption.getUuid());
                editTextExplaination.setVisibility(View.GONE);
                textView_ansText.setVisibility(View.GONE);
                if (tPollOption.getExplainable()) {
                    editTextExplaination.setVisibility(View.VISIBLE);
                }
                if (tPollOption.getDescription() != null && !tPollOption.getDescription().isEmpty()) {
                    textView_ansText.setText(tPollOption.getDescription());
                    textView_ansText.setVisibility(View.VISIBLE);
                }
                layoutOptions.addView(viewExplainable, layoutParams);
                // Answered polls show the saved comment in a disabled field.
                if (poll.isAnswered()) {
                    editTextExplaination.setText(tPollOption.getComment());
                    editTextExplaination.setEnabled(false);
                }
            }
        }
    }

    /**
     * Linear search by uuid over the field poll's options, not any parameter. An unknown uuid
     * gives 0, so its label reads 0% and its bar stays empty.
     */
    private int getOptionPercentage(String uuid) {
        for (TPollOption tPollOption : poll.getOptions()) {
            if (tPollOption.getUuid().equals(uuid)) {
                return tPollOption.getPercentage();
            }
        }
        return 0;
    }


    /**
     * Animates one bar from 0 to a target percentage. Each step is published from the background
     * thread and applied by onProgressUpdate on the main thread.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {
        ProgressBar progressBarHorizontal;
        int myProgress = 0;
        int finalProgress = 0;

        ShowCustomProgressBarAsyncTask(ProgressBar progressBarHorizontal, int finalProgress) {
            super();
            this.progressBarHorizontal = progressBarHorizontal;
            this.finalProgress = finalProgress;
        }

        @Override
        protected void onPreExecute() {
            // Every run starts from 0 on the main thread before doInBackground begins.
            myProgress = 0;
            progressBarHorizontal.setProgress(myProgress);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Example: a target of 40 gives 40 updates 15 ms apart, about 600 ms in all. Because
            // the start is always 0, the 5 ms countdown branch runs only for a target below zero.
            if (myProgress < finalProgress) {
                while (myProgress < finalProgress) {
                    myProgress++;
                    publishProgress(myProgress);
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
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBarHorizontal.setProgress(values[0]);
        }
    }

    /**
     * Walks the options alongside the rows by index and returns false as soon as a correct
     * option's button is not ticked. Extra ticked wrong options do not matter: with correct
     * options A and C, ticking A, B and C still gives true. Multiple-answer polls read the check
     * box and every other type the radio; rows without one are skipped.
     */
    public boolean isCorrect() {
        int i = -1;
        for (TPollOption tPollOption : poll.getOptions()) {
            i++;
            if (poll.getPollType() == ApplicationConstants.PollType.MULTIPLE.ordinal()) {
                View view = layoutOptions.getChildAt(i);
                CheckBox checkBox = view.findViewById(R.id.checkBox_ta);
                if (checkBox != null)
                    if (!checkBox.isChecked() && tPollOption.getCorrect())
                        return false;
            } else {
                View view = layoutOptions.getChildAt(i);
                RadioButton radioButton = view.findViewById(R.id.radio);
                if (radioButton != null)
                    if (!radioButton.isChecked() && tPollOption.getCorrect())
                        return false;
            }
        }
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears this instance's poll.
        poll = null;
    }
}
