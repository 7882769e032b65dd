/*
 * Post request for a profile, adding the profile type and uuid and a list of graph points to the
 * base post fields. Jackson builds it through the fifteen-key constructor, which hands the first
 * twelve values unchanged to the parent constructor and keeps the last three here.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

import java.util.List;

public class TProfilePostRequest extends TPostRequest {



    private final String profileType;
    private final String profileUuid;

    //GraphData
    private final List<TPostGraph> graphData;




    public TProfilePostRequest(@JsonProperty("title") String title, @JsonProperty("bodyText") String bodyText, @JsonProperty("therapeutics") List<TBase> therapeutics, @JsonProperty("embedURL") String embed, @JsonProperty("source") String source, @JsonProperty("type") Integer type, @JsonProperty("hit") Boolean hit, @JsonProperty("superhit") Boolean superhit, @JsonProperty("hitTherapeutics") List<TBase> hitTherapeutics, @JsonProperty("draftUuid") String draftUuid, @JsonProperty("status") String status, @JsonProperty("infocenterUrlUuid") String infocenterUrlUuid, @JsonProperty("profileType") String profileType, @JsonProperty("profileUuid") String profileUuid, @JsonProperty("graphData") List<TPostGraph> graphData) {
        // The parent's fields are final and set only by its constructor, so every shared value
        // must go through super here; as in the parent, the embed argument comes from the JSON key
        // embedURL.
        super(title, bodyText, therapeutics, embed, source, type, hit, superhit, hitTherapeutics, draftUuid, status, infocenterUrlUuid);
        this.profileType = profileType;
        this.profileUuid = profileUuid;
        this.graphData = graphData;
    }

    public String getProfileType() {
        return profileType;
    }

    public String getProfileUuid() {
        return profileUuid;
    }

    /**
     * Returns the list as bound from graphData, or null when that key is absent.
     */
    public List<TPostGraph> getGraphData() {
        return graphData;
    }
}
