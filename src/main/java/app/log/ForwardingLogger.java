/*
 * Passes every log call unchanged to a dispatcher that each instance builds once when it is
 * created.
 */
package app.log;

public class ForwardingLogger implements LogAdapter {

    public final LogDispatcher delegate = LogFactory.newBuilder().build();

    @Override
    public void log(int priority, String tag, String message) {
        delegate.log(priority, tag, message);
    }
}
