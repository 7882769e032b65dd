/*
 * Checks plain rules of shared helpers and constants directly, with no screen and no shared state.
 * The rules covered are count shortening, relative dates and month names, phone and password
 * checks, the enum positions the server relies on, and emoji encoding of escaped text.
 */
package com.vallanex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the core types that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void countsAreShortenedWithOneDecimalBelowTen() {
        // Below ten thousands one decimal is kept, so 1500 gives "1.5k". From ten up it is
        // dropped, so 12345 gives "12k". The second argument is 0 in every case.
        assertEquals("1k", Utility.coolFormat(1000, 0));
        assertEquals("1.5k", Utility.coolFormat(1500, 0));
        assertEquals("12k", Utility.coolFormat(12345, 0));
        assertEquals("2.5m", Utility.coolFormat(2500000, 0));
    }

    @Test
    public void datesReadRelativeForAWeekThenAsADate() {
        // Every date is an offset from this single clock reading, so a slow run only ages them by
        // milliseconds. The 61 minutes and 25 hours land just past an hour and a day.
        long now = System.currentTimeMillis();
        assertEquals("Just now", Utility.convertDate(new Date(now - 10_000)));
        assertEquals("5 mins ago", Utility.convertDate(new Date(now - 5 * 60_000)));
        assertEquals("1 hr ago", Utility.convertDate(new Date(now - 61 * 60_000)));
        assertEquals("Yesterday", Utility.convertDate(new Date(now - 25 * 3_600_000L)));
        // Past a week an absolute date is shown, checked by pattern because the actual day depends
        // on when the test runs.
        assertTrue(Utility.convertDate(new Date(now - 30 * 86_400_000L)).matches("\\d\\d \\w{3} \\d{4}"));
        assertEquals("", Utility.convertDate(null));
        assertEquals("March", Utility.getMonth(3));
        assertEquals("", Utility.getMonth(13));
    }

    @Test
    public void phoneAndPasswordRules() {
        assertTrue(Utility.isValidPhone("9876543210"));
        assertFalse(Utility.isValidPhone("5876543210"));
        assertFalse(Utility.isValidPhone("987654321"));
        // Six characters pass and five fail, but six spaces fail too, so blank text does not meet
        // the rule by length alone.
        assertTrue(Utility.validPassword("secret"));
        assertFalse(Utility.validPassword("short"));
        assertFalse(Utility.validPassword("      "));
    }

    @Test
    public void ordinalsMatchTheServerCodes() {
        // These positions are the numeric codes the server uses, so inserting or reordering
        // constants in these enums breaks the mapping.
        assertEquals(1, ApplicationConstants.PostType.question.ordinal());
        assertEquals(3, ApplicationConstants.PostType.article.ordinal());
        assertEquals(4, ApplicationConstants.PostType.news.ordinal());
        assertEquals(8, ApplicationConstants.PostType.caseStudy.ordinal());
        assertEquals(11, ApplicationConstants.PostType.update.ordinal());
        assertEquals(1, ApplicationConstants.PollType.MULTIPLE.ordinal());
        assertEquals(1, ApplicationConstants.sectionType.BODY_TEXT.ordinal());
        assertEquals(5, ApplicationConstants.sectionType.COMMENT.ordinal());
        assertEquals("January", ApplicationConstants.Months.values()[1].name());
    }

    @Test
    public void anEmojiEscapedAsTheCommentScreensDoIsEncoded() {
        // escapeJava writes the emoji's surrogate pair as backslash-u escapes, the form the
        // comment screens produce, and the encoder must turn that into the hex code asserted.
        String escaped = org.apache.commons.lang3.StringEscapeUtils.escapeJava("Get well soon \uD83D\uDE27"); // the anguished face
        assertEquals("Get well soon F09F98A7", new EmojiConstants().getStringWithEmojiEncoding(escaped));
    }
}
