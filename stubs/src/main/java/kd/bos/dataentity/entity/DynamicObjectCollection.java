// Stand-in for the host platform's entry rows: a list of rows that belong to one parent row.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private DynamicObject parent;

    void setParent(DynamicObject parent) {
        this.parent = parent;
        forEach(row -> row.parent = parent);
    }

    @Override
    public boolean add(DynamicObject row) {
        row.parent = parent;
        return super.add(row);
    }

    public DynamicObject addNew() {
        // The new row has no entity name here, unlike the platform, where a new row takes the
        // entry's row type.
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}
