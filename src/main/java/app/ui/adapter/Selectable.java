package app.ui.adapter;

/**
 * Both setters take plain ints; this interface enforces no range.
 */
public interface Selectable {
    void setNum(int i);

    void setSelected(int i);
}
