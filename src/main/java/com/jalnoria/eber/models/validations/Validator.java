package com.jalnoria.eber.models.validations;

/**
 * The outcome of a field check: valid, or the message to show.
 */
public class Validator {
    /**
     * Immutable: both fields are final and are set only in the constructor.
     */
    private final boolean valid;
    private final String errorMsg;

    public Validator(boolean valid, String errorMsg) {
        this.valid = valid;
        this.errorMsg = errorMsg;
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
