package com.welvelia.android.g.b.events;

/**
 * Interface for the events log sink.
 */
public interface EventSink {

    /**
     * Method used to handle an event
     * 
     * @param event
     *            : the event id
     * @param params
     *            : a set of parameters
     */
    public void handleEvent(Object event, Object... params);

    /**
     * Method used to log an event given as a set of values
     * 
     * @param params
     *            : a set of values
     */
    public void logEvent(Object... params);
}
