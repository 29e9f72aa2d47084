/*
 * Stand-in for the Play billing client's IabResult (no billing service here): a response code
 * with its message.
 */
package com.ixsano.android.bitfinder.utils.iab;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
}
