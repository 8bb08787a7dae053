package app.event;

public final class CodeEvent extends BaseEvent {
    public int code;

    public CodeEvent(int i) {
        this.code = i;
    }

    public final int getCode() {
        return code;
    }
}
