/*
 * Immutable pair of a response code and a message. isFailure treats every non-zero code as a
 * failure, so both store codes such as 7 and the helper's negative codes count. toString joins the
 * message and the code for logs.
 */
package com.velbevik.inapp.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
