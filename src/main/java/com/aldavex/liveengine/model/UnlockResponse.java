/*
 * Result holder with success and mailSent flags plus an errorMessage. With no annotations,
 * field-name mappers use these names as keys, and a missing key leaves a flag false or the message
 * null.
 */
package com.aldavex.liveengine.model;

public class UnlockResponse {

    boolean success;
    boolean mailSent;
    String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public UnlockResponse setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isMailSent() {
        return mailSent;
    }

    public UnlockResponse setMailSent(boolean mailSent) {
        this.mailSent = mailSent;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public UnlockResponse setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
