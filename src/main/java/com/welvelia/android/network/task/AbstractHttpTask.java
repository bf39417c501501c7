/*
 * Base for HTTP tasks that report to an EventSink. On success it passes the subclass-set result
 * and the constructor arguments to handleEvent. On error it runs the superclass handling, then
 * calls logEvent with the arguments. On cancel it closes whatever connection and streams
 * subclasses placed in the shared ConnectionHolder.
 */
package com.welvelia.android.network.task;

import com.welvelia.android.task.ProgressTask;
import com.welvelia.android.g.b.events.EventSink;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class AbstractHttpTask extends ProgressTask
{
    /**
     * Callback sink to forward events
     */
    protected EventSink callback = null;
    /**
     * Arguments passed to event sink
     */
    protected Object[] arguments = null;
    /**
     * Result object to pass to eventsink
     */
    protected Object result = null;
    /**
     * Handles closed by onCancel()
     */
    protected ConnectionHolder connections = new ConnectionHolder();

    /**
     * Initialize the task
     */
    public AbstractHttpTask(EventSink callback, Object... arguments)
    {
        super ( "" );
        this.callback = callback;
        this.arguments = arguments;
    }

    @Override
    public final void onError(Throwable th) {
        super.onError(th);
        if ( callback != null ) {
            callback.logEvent ( this.arguments );
        }
    }

    /**
     * result is whatever the subclass assigned before success, or null if it never set one.
     */
    @Override
    public final void onSuccess() {
        if ( callback != null ) {
            callback.handleEvent ( result, this.arguments );
        }
    }

    /**
     * Closes the output stream first, then the input stream, then disconnects. Null handles are
     * skipped, and each step ignores its own exception so one failing close does not stop the
     * rest.
     */
    @Override
    public final void onCancel() {
        if ( connections.output != null ) {
            try {
                connections.output.close();
            } catch (Exception e) {
                // Ignored
            }
        }
        if ( connections.input != null ) {
            try {
                connections.input.close();
            } catch (Exception e) {
                // Ignored
            }
        }
        if ( connections.connection != null ) {
            try {
                connections.connection.disconnect();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * Holding place for HTTPConnection and the streams
     *
     */
    public static final class ConnectionHolder
    {
        /**
         * Connection handle
         */
        public HttpURLConnection connection;
        /**
         * Input stream handle
         */
        public InputStream input;
        /**
         * Output stream handle
         */
        public OutputStream output;

        /**
         * Returns null instead of text, so string concatenation renders a holder as "null".
         */
        @Override
        public final String toString() {
            return null;
        }
    }
}
