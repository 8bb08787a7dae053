package app.ui.adapter;

/**
 * Declares setting a number and a selected index on an implementer.
 */
public interface Selectable {
    void setNum(int num);

    void setSelected(int index);
}
