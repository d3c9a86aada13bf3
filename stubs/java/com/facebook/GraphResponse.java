// Stand-in for the Facebook SDK's GraphResponse (facebook-core): the answer to one Graph request
// of the stand-in GraphRequest, with its JSON body or its error, and the request for the next page
// of a paged answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The body, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    /**
     * The request for the page the body's paging.next (or paging.previous) url names, or null when
     * there is none.
     */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject paging = jsonObject.optJSONObject("paging");
        if (paging == null) {
            return null;
        }
        String url = paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        if (url == null || url.isEmpty()) {
            return null;
        }
        return GraphRequest.forUrl(request.getAccessToken(), url);
    }
}
