/*
 * Shows quizzes for the current calendar month in two lists, current and archived, and opens a
 * quiz's detail screen or the full archive screen on tap. onViewCreated gives each RecyclerView
 * its own LinearLayoutManager, then calls getArchiveList, which fills the request URL's
 * placeholders and sends it through the shared Networking object. QuizDataResponseListener parses
 * the JSON reply, splits the quizzes by their archive flag and attaches one QuizListAdapter per
 * list, hiding a section when its list is empty. The callback reaches the screen through
 * parentView and the two layout managers, so those fields must be set before the request is sent.
 */
package com.vallanex.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AllQuizFragment extends Fragment {

    /**
     * Root view kept for the response callback, which looks up section views and a Context through
     * it after onViewCreated has returned.
     */
    private View parentView;
    private RecyclerView recyclerListArchiveQuiz, recyclerListCurrentQuiz;
    /**
     * Kept as fields so the callback can read each list's orientation when it builds a divider.
     */
    private LinearLayoutManager layoutManager_current, layoutManager_archive;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_quiz, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parentView = view;
        TextView textViewViewAllArchive = view.findViewById(R.id.textView_view_all_archive);
        layoutManager_current = new LinearLayoutManager(getContext());
        layoutManager_archive = new LinearLayoutManager(getContext());

        recyclerListArchiveQuiz = view.findViewById(R.id.recycler_view_archive_quiz);
        recyclerListArchiveQuiz.setLayoutManager(layoutManager_archive);

        recyclerListCurrentQuiz = view.findViewById(R.id.recycler_view_current_quiz);
        recyclerListCurrentQuiz.setLayoutManager(layoutManager_current);

        // Logs an analytics navigation event labelled with the user name, then opens
        // QuizArchiveActivity with isLeaders set to false.
        textViewViewAllArchive.setOnClickListener(view1 -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("QuizLanding Achieve List - more button clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

            Intent intent = new Intent(parentView.getContext(), QuizArchiveActivity.class);
            intent.putExtra("isLeaders", false);
            parentView.getContext().startActivity(intent);
        });
        // Sent last, once both RecyclerViews have layout managers, because the reply attaches
        // adapters to them.
        getArchiveList();
    }

    private void getArchiveList() {

        try {
            // The placeholders are filled one by one below; a null therapeutics value from
            // SharedPrefManager makes String.replace throw, and the catch at the end then skips
            // the request entirely.
            String apiURL = "https://www.quizportal.example/api/v2/quizzes?therapeutics=#therapeutics#&from=#from#&to=#to#&offset=#offset#&limit=#limit#&archive=#archive#"
                    .replace("#therapeutics#", SharedPrefManager.getInstance(parentView.getContext()).getValue("user_selected_ta_uuid"));

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendarFrom = Calendar.getInstance();
            // Moves to day 1 of this month; e.g. on the 14th of a 30-day month, from becomes the
            // 1st.
            calendarFrom.set(Calendar.DAY_OF_MONTH, calendarFrom.getActualMinimum(Calendar.DAY_OF_MONTH));
            //set begin of day value to calendarFrom
            calendarFrom = Utility.setTimeToBeginningOfDay(calendarFrom);

            // The yyyy-MM-dd pattern keeps only the date, so the time-of-day reset above does not
            // change this text.
            apiURL = apiURL.replace("#from#", simpleDateFormat.format(calendarFrom.getTime()));

            // The same Calendar is reused: it is still in this month, so the maximum day gives the
            // month's last date, e.g. the 30th of a 30-day month.
            calendarFrom.set(Calendar.DAY_OF_MONTH, calendarFrom.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendarFrom = Utility.setTimeToEndOfDay(calendarFrom);
            apiURL = apiURL.replace("#to#", simpleDateFormat.format(calendarFrom.getTime()));
            // The archive flag gets a fixed value, and the limit and offset parameters are removed
            // together with their ampersands, so the request asks for no paging.
            apiURL = apiURL.replace("#archive#", "3").replace("&limit=#limit#", "").replace("&offset=#offset#", "");

            Networking networkObject = VallaNex.getNetworkObj();
            // With no network object nothing is sent, and both lists stay without adapters.
            if (networkObject != null) {
                networkObject.getData(apiURL, null, new QuizDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inner class bound to this fragment instance, so it reaches parentView, the layout managers
     * and the RecyclerViews directly.
     */
    private class QuizDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Decoded with the platform default charset; an empty body only logs the status
                // code and leaves the screen unchanged.
                String str = new String(response);

                if (str.isEmpty()) {
                    Log.e("AsyncTask", "empty response" + statusCode);

                } else {
                    // Parsing into a JSONArray first makes a reply that is not a JSON array throw
                    // JSONException, which the catch prints; Gson then maps the same text into
                    // TPostDetail objects.
                    JSONArray jsonArray = new JSONArray(str);
                    List<TPostDetail> quizes = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());

                    List<TPostDetail> currentQuiz = new ArrayList<>();
                    List<TPostDetail> archiveQuiz = new ArrayList<>();

                    for (TPostDetail quiz : quizes) {
                        // Each post goes to exactly one list by its quiz's archive flag, keeping
                        // the reply's order within each list.
                        if (quiz.getQuiz().isArchive()) {
                            archiveQuiz.add(quiz);
                        } else {
                            currentQuiz.add(quiz);
                        }

                    }

                    // With no current quizzes only the current-section title is hidden, while an
                    // empty archive hides the whole archive layout.
                    if (currentQuiz.isEmpty()) {
                        parentView.findViewById(R.id.textView_current_quiz).setVisibility(View.GONE);
                    } else {
                        // A divider is added only for two or more rows; e.g. a single quiz gets
                        // none.
                        if (currentQuiz.size() != 1) {
                            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(parentView.getContext(), layoutManager_current.getOrientation());
                            recyclerListCurrentQuiz.addItemDecoration(mDividerItemDecoration);
                        }
                        // The click lambda receives a row position from QuizListAdapter and uses
                        // it to index currentQuiz, the list that adapter was built from.
                        recyclerListCurrentQuiz.setAdapter(new QuizListAdapter(currentQuiz, (itemPos) -> {
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("QuizList Current Quiz Clicked ".concat(currentQuiz.get(itemPos).getUuid()))
                                    .setLabel(VallaNex.getUserName())
                                    .build());

                            // The quiz's UUID goes in the postID extra for QuizDetailActivity.
                            Intent intent = new Intent(getActivity(), QuizDetailActivity.class);
                            intent.putExtra("postID", currentQuiz.get(itemPos).getUuid());
                            startActivity(intent);
                        }));
                    }
                    if (archiveQuiz.isEmpty()) {
                        parentView.findViewById(R.id.layout_archive_quiz).setVisibility(View.GONE);
                    } else {
                        if (archiveQuiz.size() != 1) {
                            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(parentView.getContext(), layoutManager_archive.getOrientation());
                            recyclerListArchiveQuiz.addItemDecoration(mDividerItemDecoration);
                        }
                        // Archived rows follow the same pattern: an analytics event, then
                        // QuizDetailActivity with the UUID as postID.
                        recyclerListArchiveQuiz.setAdapter(new QuizListAdapter(archiveQuiz, (itemPos) -> {
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("QuizList Archive Quiz Clicked " + archiveQuiz.get(itemPos).getUuid())
                                    .setLabel(VallaNex.getUserName())
                                    .build());

                            Intent intent = new Intent(getActivity(), QuizDetailActivity.class);
                            intent.putExtra("postID", archiveQuiz.get(itemPos).getUuid());
                            startActivity(intent);
                        }));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request changes nothing on screen.
         */
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
        }
    }
}
