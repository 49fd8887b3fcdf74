/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final GetUserIdRequestStatus status;
    private final String userId;

    GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
        this.status = status;
        this.userId = userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
