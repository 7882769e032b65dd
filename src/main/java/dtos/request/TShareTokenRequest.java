/*
 * Immutable request for a share token, with four strings bound by Jackson. tokenType and
 * tokenTypeUuid name the kind of item and the item, and source and channel say where and how it is
 * shared. Each is null when its key is absent.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TShareTokenRequest {
    private final String tokenType;
    private final String tokenTypeUuid;
    private final String source;
    private final String channel;

    public TShareTokenRequest(@JsonProperty("tokenType") String tokenType, @JsonProperty("tokenTypeUuid") String tokenTypeUuid, @JsonProperty("source") String source, @JsonProperty("channel") String channel) {
        this.tokenType=tokenType;
        this.tokenTypeUuid=tokenTypeUuid;
        this.source=source;
        this.channel=channel;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getTokenTypeUuid() {
        return tokenTypeUuid;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }
}
