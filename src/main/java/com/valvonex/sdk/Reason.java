/*
 * Failure codes shared by SDK init, ad loads, shows and custom events.
 */
package com.valvonex.sdk;

/**
 * Why a load, show or init did not succeed.
 */
public enum Reason {
    UNKNOWN,
    INVALID_PARAM,
    INVALID_STATE,
    NO_FILL,
    CUSTOM_EVENT_ERROR,
    INTERNAL_SDK,
    UNABLE_TO_CONNECT_TO_SERVER,
    TIMED_OUT,
    THROTTLED
}
