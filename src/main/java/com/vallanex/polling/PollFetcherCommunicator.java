/*
 * Sets the contract between a screen that hosts polls and its fragments. The host owns the list
 * and the current position, and fragments address polls only by index. Every move between polls
 * goes through the nextPoll variants or EndPoll, so navigation and the end result stay in the
 * host.
 */
package com.vallanex.polling;

import dtos.poll.TPoll;

import java.util.List;

/**
 * Implemented by every screen that hosts poll fragments (PollActivity, QuizPollActivity and
 * PostDetailActivity). The fragments read their poll from the host by index and ask the host to
 * move on once a poll is answered, skipped or ended.
 */
public interface PollFetcherCommunicator {

    /**
     * The poll at the given position of the host's list, or null when the host has no polls.
     */
    TPoll getPoll(int index);

    /**
     * True when any poll of the series is flagged to show its results.
     */
    boolean showResults();

    /**
     * The host's whole series. PollActivity returns its live list rather than a copy.
     */
    List<TPoll> getPollList();

    /**
     * Moves to the poll after the current one; past the last poll the series ends.
     */
    void nextPoll();

    /**
     * Jumps to the poll named by an option's nextQ value (the uuid of the target poll). "-1" ends
     * the series.
     */
    void nextPoll(String nextQ);

    /**
     * Ends the poll series.
     */
    void EndPoll();
}
