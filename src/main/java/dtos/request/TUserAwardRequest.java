package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

public class TUserAwardRequest extends TUserAbstractRequest implements Visitable {


    private final String title; // Name of Award
    private final String issuer; //Issued By
    /**
     * Year and month are kept as Strings and not checked as numbers or ranges here.
     */
    private final String year;
    private final String month;
    private final TBase therapeutic;


    /**
     * Request Object for writing Award
     * @param title Title of the award
     * @param issuer Issued by
     * @param year Year when granted
     * @param month Month when granted
     * @param therapeutic Therapeutic of Award
     */
    public TUserAwardRequest(@JsonProperty("summary") String summary, @JsonProperty("uuid") String uuid, @JsonProperty("title") String title, @JsonProperty("issuer") String issuer, @JsonProperty("year") String year, @JsonProperty("month") String month, @JsonProperty("therapeutic") TBase therapeutic) {
        // Summary and uuid go to the shared base first; the rest are award fields held here.
        super(summary,uuid);
        this.title = title;
        this.issuer = issuer;
        this.year = year;
        this.month = month;
        this.therapeutic = therapeutic;
    }

    /**
     * Hands this award to the visitor overload for its own type, passing the context on.
     */
    @Override
    public void accept(Visitor visitor, String context){
        visitor.visit(this,context);
    }

    public String getTitle() {
        return title;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public TBase getTherapeutic() {
        return therapeutic;
    }
}
