/*
 * A post as shown on a card: it adds dates, favourite state, answer and vote counts, therapeutics,
 * sponsorship, and webinar, infocenter and cme details to the recommended-card data. There is no
 * constructor, so fields start at their defaults and are set through setters or by a deserializer.
 * getTaList derives a list of names from therapeutics on every call.
 */
package dtos.post;

import dtos.TBase;
import dtos.TSponsored;
import dtos.cme.TCmeDetail;
import dtos.infocenter.TInfocenterDetail;
import dtos.request.TPostGraph;
import dtos.webinar.TWebinarDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TPostCard extends TPostrecommendedCard implements Serializable {
    private String              creationDate;
    private boolean             favourite;
    private int                 answerCount;
    private long                voteCount;
    private ArrayList<String>   attachmentUrlList;
    /**
     * Only a scratch result: getTaList replaces it with a fresh list each time, so values stored
     * in it do not persist.
     */
    private ArrayList<String>   taList;
    private TInfocenterDetail   infocenter;
    private List<TBase>         therapeutics;
    private String              typeName;
    private TWebinarDetail      webinar;
    private String              shortBodyText;
    /**
     * Boxed, so it can be null when no value was supplied; check it before unboxing.
     */
    private Boolean             commentDisabled;
    private TSponsored          sponsored;
    private String             modificationDate;
    private TCmeDetail     cme;
    private List<TPostGraph> graphData;


    public String getModificationDate() {
        return modificationDate;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(final boolean favourite) {
        this.favourite = favourite;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(final int answerCount) {
        this.answerCount = answerCount;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(final long voteCount) {
        this.voteCount = voteCount;
    }

    public Boolean getCommentDisabled() {
        return commentDisabled;
    }

    public void setTherapeutics(List<TBase> therapeutics) {
        this.therapeutics = therapeutics;
    }

    public void setWebinar(TWebinarDetail webinar) {
        this.webinar = webinar;
    }

    public String getShortBodyText() {
        return shortBodyText;
    }

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }

    public TInfocenterDetail getInfocenter() { return infocenter; }

    public TWebinarDetail getWebinar() {
        return webinar;
    }

    public void setInfocenter(final TInfocenterDetail infocenter) {
        this.infocenter = infocenter;
    }

    public TSponsored getSponsored() {
        return this.sponsored;
    }

    /**
     * Builds the list from the name of each TBase in therapeutics, in the same order, replacing
     * the cached field. For two entries named A and B it returns [A, B]; an empty therapeutics
     * list gives an empty list. therapeutics must be set first, since a null list makes size()
     * throw NullPointerException.
     */
    public ArrayList<String> getTaList() {

        taList = new ArrayList<>();
        for (int i = 0 ; i < getTherapeutics().size(); i++) {
            TBase base = getTherapeutics().get(i);

            taList.add(base.getName());
        }
        return taList;
    }

    public TCmeDetail getCme() {
        return cme;
    }

    public void setCme(final TCmeDetail cme) {
        this.cme = cme;
    }
}
