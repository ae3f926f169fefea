// Stand-in for the host platform's toolbar: holds its listeners; the host clicks its items.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void click(String itemKey) {
        listeners.forEach(listener -> listener.itemClick(new ItemClickEvent(this, itemKey)));
    }
}
