package com.vallanex.common;

import java.util.ArrayList;

/**
 * App-wide constants. Several enums are matched by ordinal against server values or request
 * codes, so the declaration order of their constants must not change.
 */
public class ApplicationConstants {

    /**
     * "Month - Year" labels of the quiz month spinner. Shared and mutable: the quiz screens clear
     * and refill it from the server list of months.
     */
    public static ArrayList<String> monthListArray = new ArrayList<>();

    /**
     * Post types. The constant names are the server "typeName" values and the ordinals are the
     * server type codes: question=1, article=3, news=4, cme=6, caseStudy=8, update=11 (generalised
     * user update), profileUpdate=12.
     */
    public enum PostType {
        none,           // 0
        question,       // 1
        answer,         // 2
        article,        // 3
        news,           // 4
        comment,        // 5
        cme,            // 6
        poll,           // 7
        caseStudy,      // 8
        guideline,      // 9
        webinar,        // 10
        update,         // 11
        profileUpdate,  // 12
        quiz            // 13
    }

    /**
     * Poll types; the ordinal is the server "pollType" value.
     */
    public enum PollType {
        SINGLE_CHOICE,  // 0
        MULTIPLE,       // 1
        RANK,           // 2
        EXPLANATION     // 3
    }

    /**
     * Publication status of a post. The representation is the label shown to the author and is
     * compared, ignoring case, with the server status.
     */
    public enum Status {
        published("Published"),
        pending_approval("Pending Approval"),
        pending_reapproval("Pending Reapproval"),
        declined("Declined"),
        blocked("Blocked");

        private final String representation;

        Status(String representation) {
            this.representation = representation;
        }

        public String getRepresentation() {
            return representation;
        }
    }

    /**
     * Pickers opened for a result; the ordinal is used as the request code.
     */
    public enum RequestItem {
        REQUEST_CITY,
        REQUEST_WORK,
        REQUEST_EDUCATION,
        REQUEST_AUTHOR,
        REQUEST_SPECIALITY
    }

    /**
     * Sections of the post detail screen, in screen order. The ordinal indexes the cumulative
     * section heights kept by PostDetailActivity (index 0 is only the top edge); getType() is the
     * value reported as "sectionType" with the read progress.
     */
    public enum sectionType {
        HEADER("header"),
        BODY_TEXT("body_text"),
        ATTACHMENT("attachment"),
        ACTIONS("actions"),
        VIEWERS("viewers"),
        COMMENT("comment"),
        RELATED_POST("related_post"),
        FOOTER("footer");

        private final String type;

        sectionType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Month names, looked up by the 1-based month number the server sends (TMonths.getMonth(),
     * TQuiz.getMonth()). Ordinal 0 is only a placeholder. The names are parsed with "MMMM" in
     * Locale.US, so they must stay the full English month names.
     */
    public enum Months {
        NONE,
        January,
        February,
        March,
        April,
        May,
        June,
        July,
        August,
        September,
        October,
        November,
        December
    }

    /**
     * Notification event types; the server value is upper-cased with spaces turned into
     * underscores before valueOf.
     */
    public enum NotificationEventType {
        CREATE,
        UPDATE,
        PENDING_APPROVAL,
        PENDING_REAPPROVAL,
        PUBLISHED,
        DECLINED,
        BLOCKED,
        COMMENT,
        REPLY,
        VIEW,
        FOLLOW,
        VOTE,
        MENTION
    }

    /**
     * Screen a vote is cast from; the ordinal is sent as "sourcePage".
     */
    public enum SourcePage {
        POST_DETAIL,
        FEED_PAGE
    }

    /**
     * Consent state of an infocenter's terms. getStatus() is the value exchanged with the server
     * (the consent status read back, and the action name sent).
     */
    public enum InfocenterAccessStatus {
        SHOWN("Shown"),
        ACCEPTED("Accepted"),
        DECLINED("Declined"),
        CLOSED("Closed"),
        NOT_APPLICABLE("NotApplicable");

        private final String status;

        InfocenterAccessStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Answer state of a quiz question in the question position strip.
     */
    public enum QuestionStatus {
        NOT_ATTEMPTED,
        ATTEMPTED
    }
}
