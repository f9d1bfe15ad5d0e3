/*
 * Wraps a BillingResult as a checked exception whose message is the result's message; all four
 * constructors end in the (result, cause) form.
 */
package com.lambda.downloader.billing;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * IabException has an associated BillingResult (an error). To get the error that
 * caused this exception, use {@link #getResult()}.
 */
public class IabException extends Exception {
    
    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    /**
     * r must not be null, because its message is read before the field is assigned.
     */
    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public BillingResult getResult() {
        return result;
    }
}
