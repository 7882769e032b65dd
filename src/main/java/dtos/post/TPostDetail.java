/*
 * The full view of one post, adding body text and settings, status, chips, polls, quiz,
 * conference, questions and series data to the card fields. Voted, quiz, conference, status and
 * body text can be changed through setters after loading; most other fields are read-only here.
 */
package dtos.post;

import dtos.TBase;
import dtos.TConference;
import dtos.poll.TPoll;
import dtos.poll.TPollDetail;
import dtos.quiz.TQuiz;
import dtos.webinar.TQuestions;

import java.io.Serializable;
import java.util.List;

public class TPostDetail extends TPostCard implements Serializable {
	private String bodyText;
	private String status;
	private List<TBase> chips;
	private String bodySettings;
	private String dynamicSettings;
	/**
	 * Polls can arrive in two places: directly in this list and inside pollDetail, which holds its
	 * own list together with a disabled flag.
	 */
	private List<TPoll> polls;
	private TQuiz quiz;
	private TConference conference;
	/**
	 * Mutable through setVoted, while interested below has only a getter.
	 */
	private boolean voted;
	private boolean viewed;
	private boolean interested;
	private int clapVoteCount;
	private List<TQuestions> questions;
	private TPollDetail pollDetail;
	private int levelOneCommentCount;
	private TPostSeries series;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(final boolean voted) {
		this.voted = voted;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(final String bodyText) {
		this.bodyText = bodyText;
	}

	public List<TPoll> getPolls() {
		return polls;
	}

	public String getBodySettings() {
		return bodySettings;
	}

	public List<TBase> getChips() {
		return chips;
	}

	public String getDynamicSettings() {
		return dynamicSettings;
	}

	public TQuiz getQuiz() {
		return quiz;
	}

	public void setQuiz(final TQuiz quiz) {
		this.quiz = quiz;
	}

	public TConference getConference() {
		return conference;
	}

	public void setConference(TConference conference) {
		this.conference = conference;
	}

	public boolean isInterested() {
		return interested;
	}

	public List<TQuestions> getQuestions() {
		return questions;
	}

	public TPollDetail getPollDetail() {
		return pollDetail;
	}
}
