/*
 * Reply type mapped by JsonHelper; feedbackType is read from the feedback_type key, while
 * userToken is filled in afterwards through its setter.
 */
package com.obbedex.services.external.hex;

/**
 * Feedback page config: the page url and the feedback type. userToken is set locally.
 */
public class FeedbackConfig extends BaseResponse {

    @Expose2
    @JsonKey("feedback_type")
    private int feedbackType;

    private String userToken;

    public int getFeedbackType() {
        return feedbackType;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
