/*
 * Bundles the sections of a home feed into one immutable object: the constructor takes each
 * section's list and every field is final. Most sections are lists of TPostDetail; therapeutics is
 * a list of TBase entries, and the PR news and webinar sections hold plain TPost items. The lists
 * are stored as passed, not copied, so whoever built the feed can still change their contents.
 */
package dtos.post;

import dtos.TBase;

import java.util.List;

public class THomeFeed {
    private final List<TPostDetail> featured;
    private final List<TPostDetail> latest;
    private final List<TPostDetail> kolInterviews;
    private final List<TPostDetail> recentlyCommented;
    private final List<TPostDetail> previousReads;
    private final List<TPostDetail> editorial;
    private final List<TPostDetail> guidelines;
    /**
     * Holds TBase entries, not posts, unlike the sections around it.
     */
    private final List<TBase>       therapeutics;
    private final List<TPostDetail> caseStudy;
    private final List<TPostDetail> news;
    /**
     * These two sections use the lighter TPost type rather than TPostDetail, so body and poll data
     * are not available for them.
     */
    private final List<TPost> prNews;
    private final List<TPost> webinars;

    /**
     * Twelve lists in a fixed positional order; several share the type List<TPostDetail>, so
     * swapping two arguments compiles but mixes up sections.
     */
    public THomeFeed( final List<TPostDetail> featured,
                      final List<TPostDetail> latest,
                      final List<TPostDetail> kolInterviews,
                      final List<TPostDetail> recentlyCommented,
                      final List<TPostDetail> previousReads,
                      final List<TPostDetail> editorial,
                      final List<TPostDetail> guidelines,
                      final List<TBase> therapeutics,
                      final List<TPostDetail> caseStudy,
                      final List<TPostDetail> news,
                      final List<TPost> prNews,
                      final List<TPost> webinars) {
        this.featured = featured;
        this.latest = latest;
        this.kolInterviews = kolInterviews;
        this.recentlyCommented = recentlyCommented;
        this.previousReads = previousReads;
        this.editorial = editorial;
        this.guidelines = guidelines;
        this.therapeutics = therapeutics;
        this.caseStudy = caseStudy;
        this.news = news;
        this.prNews = prNews;
        this.webinars = webinars;
    }

    public List<TPostDetail> getFeatured() {
        return featured;
    }

    public List<TPostDetail> getLatest() {
        return latest;
    }

    public List<TPostDetail> getKolInterviews() {
        return kolInterviews;
    }

    public List<TPostDetail> getRecentlyCommented() {
        return recentlyCommented;
    }

    public List<TPostDetail> getPreviousReads() {
        return previousReads;
    }

    public List<TPostDetail> getEditorial() {
        return editorial;
    }

    public List<TPostDetail> getGuidelines() {
        return guidelines;
    }

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }

    public List<TPostDetail> getCaseStudy() {
        return caseStudy;
    }

    public List<TPostDetail> getNews() {
        return news;
    }

    /**
     * Returns the webinar section exactly as stored.
     */
    public List<TPost> getWebinars() { return webinars; }
}
