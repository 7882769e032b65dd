/*
 * Binds search results into one RecyclerView list. When the users list is non-empty, row 0 is a
 * header with a ViewPager of users, and every post row maps to postList at position minus one.
 * getItemViewType gives header and update-card rows only when the owning fragment is a
 * ResultsFragment; other rows use the plain post card. Posts arrive as a JSON array parsed one by
 * one with Gson, or as a ready list, and users are set through addUsersHeader. Update cards stop
 * their video players when detached.
 */
package com.vallanex.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.nativeui.UserUpdateHolder;
import com.vallanex.search.ui.main.SearchCardDoctorHolder;
import com.vallanex.search.ui.main.SearchCardPostHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.post.TPostDetail;
import dtos.user.TUserEngagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * View type codes; onCreateViewHolder treats any code that is neither header nor update as a
	 * post card.
	 */
	private static final int TYPE_USER_UPDATE = 3;


	private Context context;
	private Fragment fragment;
	private ArrayList<TPostDetail> postList;

	private ArrayList<TUserEngagement> users;

	private boolean isAccountVerified;

	private CommentCardHolder.CommentCardInteractor commentCardInteractor;

	/**
	 * Both lists start empty. addUsersHeader later replaces users with the caller's list.
	 */
	SearchResultAdapter(boolean isAccountVerified, Context context, Fragment fragment, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
		this.isAccountVerified = isAccountVerified;
		this.context = context;
		this.fragment = fragment;
		this.postList = new ArrayList<>();
		this.users = new ArrayList<>();

		this.commentCardInteractor = commentCardInteractor;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The header inflates the users pager layout, update rows get UserUpdateHolder, and every
		// other type falls through to the post card.
		if (viewType == TYPE_HEADER) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_user_search, parent, false);
			return new VHHeader(view);
		}

		else if(viewType == TYPE_USER_UPDATE){
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_update, parent, false);
			return new UserUpdateHolder(view, isAccountVerified, commentCardInteractor);
		}


		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_search_post, parent, false);
		// The cast requires the context given to the constructor to be an Activity.
		SearchCardPostHolder holder = new SearchCardPostHolder(view, (Activity) context);
		holder.hideProgressBar();
		return holder;

	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


		if (holder instanceof VHHeader) {

			VHHeader vhHeader = (VHHeader) holder;

			// Each bind builds a new pager adapter over the same users list reference, so the
			// pager reflects that list as it is at bind time.
			vhHeader.userSearchPagerAdapter = new UserSearchPagerAdapter(context, users);
			vhHeader.viewPagerUser.setAdapter(vhHeader.userSearchPagerAdapter);
		} else  if (holder instanceof UserUpdateHolder) {
			UserUpdateHolder userUpdateHolder = (UserUpdateHolder) holder;
			TPostDetail postDetail;

			// the users header occupies position 0 when present
			if (users != null && users.size() > 0)
				postDetail = postList.get(position - 1);
			else
				postDetail = postList.get(position);


			userUpdateHolder.populateData(postDetail);
		}else if (holder instanceof SearchCardPostHolder) {

			TPostDetail postDetail;

			// the users header occupies position 0 when present
			if(users!=null && users.size() >0)
				postDetail = postList.get(position - 1);
			else
				postDetail = postList.get(position);

			SearchCardPostHolder searchCardPostHolder = (SearchCardPostHolder) holder;

			searchCardPostHolder.populateData(postDetail);

		}
	}


	@Override
	public int getItemViewType(int position) {

		// Outside a ResultsFragment no header or update row is produced.
		if(fragment instanceof ResultsFragment){

			if (isPositionHeader(position)) {
				return TYPE_HEADER;
			}

			if(isUserUpdateCard(position)){
				return TYPE_USER_UPDATE;
			}
		}


		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return users != null && users.size() > 0 && position == 0;
	}

	/**
	 * The post index is the position less the users header when it is shown; PostType.update marks
	 * an update card.
	 */
	private boolean isUserUpdateCard(int position) {
		// With 2 users, position 3 gives pos 2, the third post. valueOf needs the type name to be
		// a PostType constant name, or it throws.
		int pos = users != null && users.size() > 0 ? position - 1 : position;
		return postList != null && postList.size() > 0 && pos < postList.size() && fragment instanceof ResultsFragment && pos >=0 && ApplicationConstants.PostType.valueOf(postList.get(pos).getTypeName()).ordinal() == ApplicationConstants.PostType.update.ordinal();
	}

	@Override
	public int getItemCount() {
		// The header counts only when both lists are non-empty. 3 users and 5 posts give 6 rows; 3
		// users and no posts give 0 rows.
		if(users!= null && postList!=null && users.size()>0 && postList.size()>0)
			return postList.size()+1;
		else
			return postList.size();
	}



	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);

		// Update cards release the Exo player and pause the YouTube view, if the holder has them,
		// so playback stops once the card leaves the window.
		if (holder instanceof UserUpdateHolder) {

			UserUpdateHolder updateHolder = (UserUpdateHolder) holder;


			if(updateHolder.getExoVideoHolder() != null){
				updateHolder.getExoVideoHolder().releasePlayer();
			}
			if(updateHolder.getYouTubeView() != null){
				updateHolder.getYouTubeView().pauseYoutubeView();
			}


		}
		else if (holder instanceof VHHeader) {
			VHHeader vhHeader = (VHHeader) holder;
			vhHeader.layoutHeader.clearAnimation();

		}
		else if (holder instanceof SearchCardDoctorHolder) {
			SearchCardDoctorHolder searchCardDoctorHolder = (SearchCardDoctorHolder) holder;
			searchCardDoctorHolder.cardview.clearAnimation();
		}
	}


	public void addPosts(JSONArray resultJsonArray) {

		try {

			if (resultJsonArray != null && resultJsonArray.length() > 0) {

				for (int i = 0; i < resultJsonArray.length(); i++) {

					// Each post is parsed and notified on its own. A JSONException stops the loop
					// but keeps the posts added before it.
					int oldCount = getItemCount();
					JsonParser parser = new JsonParser();

					JsonElement element = parser.parse(resultJsonArray.getJSONObject(i).toString());
					TPostDetail tPostDetail = new Gson().fromJson(element, TPostDetail.class);

					postList.add(tPostDetail);

					// Notifies the new adapter rows: the post at the end, and the users header too
					// when it appears with the first post.
					notifyItemRangeInserted(oldCount, getItemCount() - oldCount);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * A null list is ignored; otherwise the whole list is redrawn.
	 */
	public void addPosts(ArrayList<TPostDetail> resultList) {

		if (resultList != null) {
			postList.addAll(resultList);
			notifyDataSetChanged();
		}

	}


	/**
	 * Stores the caller's list itself; the header stays hidden until at least one post exists.
	 */
	void addUsersHeader(ArrayList<TUserEngagement> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	/**
	 * Empties both lists in place, so list references held elsewhere, such as a pager adapter, see
	 * the clear.
	 */
	public void clearData() {
		postList.clear();
		users.clear();
		notifyDataSetChanged();
	}


	public ArrayList<TPostDetail> getPostList() {

		return postList;
	}

	/**
	 * Replaces the list without notifying, so the caller must refresh the adapter.
	 */
	public void setPostList(ArrayList<TPostDetail> postList) {
		this.postList = postList;
	}


	class VHHeader extends RecyclerView.ViewHolder {

		ViewPager viewPagerUser;
		TextView textViewViewAllUsers;
		ImageView imageViewNext;
		ImageView imageViewPrev;
		LinearLayout layoutHeader;

		UserSearchPagerAdapter userSearchPagerAdapter;

		VHHeader(View itemView) {
			super(itemView);

			viewPagerUser = itemView.findViewById(R.id.viewpager);
			layoutHeader = itemView.findViewById(R.id.layout_header);
			// With clipToPadding off, the 60-pixel side padding and 20-pixel page margin let
			// neighbouring user cards show at the edges.
			viewPagerUser.setClipToPadding(false);
			viewPagerUser.setPageMargin(20);
			viewPagerUser.setPadding(60, 8, 60, 8);
			viewPagerUser.setOffscreenPageLimit(3);

			textViewViewAllUsers = itemView.findViewById(R.id.textView_view_all_users);
			imageViewNext = itemView.findViewById(R.id.imageView_next);
			imageViewPrev = itemView.findViewById(R.id.imageView_previous);


			imageViewNext.setOnClickListener(v -> {
				// At the last page, the next button wraps to the first.
				if(viewPagerUser.getCurrentItem() < viewPagerUser.getAdapter().getCount() - 1) {
					viewPagerUser.setCurrentItem(viewPagerUser.getCurrentItem()+1, true);
				}else {
					viewPagerUser.setCurrentItem(0, true);
				}
			});

			imageViewPrev.setOnClickListener(v -> {
				if(viewPagerUser.getCurrentItem() > 0) {
					viewPagerUser.setCurrentItem(viewPagerUser.getCurrentItem()-1, true);
				}else {
					// ViewPager clamps an index equal to the count to the last page, so with 4
					// users, pressing back on page 0 goes to page 3.
					viewPagerUser.setCurrentItem(viewPagerUser.getAdapter().getCount(),true);
				}
			});

			textViewViewAllUsers.setOnClickListener(v -> {

				// "View all" acts only inside a ResultsFragment.
				if (fragment instanceof ResultsFragment)
					((ResultsFragment) fragment).openViewAllUsers(true);
			});

		}

	}



}
