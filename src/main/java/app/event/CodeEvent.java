/*
 * Event carrying a single integer code, given at construction.
 */
package app.event;

public final class CodeEvent extends BaseEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
