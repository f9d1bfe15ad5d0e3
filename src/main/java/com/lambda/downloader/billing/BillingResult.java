/*
 * Pairs a billing response code with a readable message; code 0 alone counts as success.
 */
package com.lambda.downloader.billing;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a response code (an integer) and a message (String). You can get the message
 * by calling {@link #getMessage()}.
 * You can also inquire whether a result is a success or a failure by calling
 * {@link #isSuccess()} and {@link #isFailure()}.
 */
public class BillingResult {
    
    String message;
    int responseCode;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null, empty or whitespace-only message is replaced by IabHelper's description of the
        // code; otherwise the description is appended, e.g. "x" becomes "x (response:
        // <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(responseCode);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
        }
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
