/*
 * Stand-in for the ironSource mediation SDK 7.x (not served in the 7.x API by any registry): only
 * the members that this project calls, enough to let its code run. Not the real SDK.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        // Prefixes the code here; ironSource returns the message alone.
        return errorCode + ": " + errorMessage;
    }
}
