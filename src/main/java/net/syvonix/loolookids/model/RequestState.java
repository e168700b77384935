/*
 * Possible states of a request, one of which calls for a language selection.
 */
package net.syvonix.loolookids.model;

public enum RequestState {
    LOADING,
    COMPLETED,
    ERROR,
    NEED_LANGUAGE_SELECTION
}
