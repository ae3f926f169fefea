// Stand-in for the host platform's saving, over the in-memory store; an entry row is saved with
// the row that holds it.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            while (row.getParent() != null) {
                row = row.getParent();
            }
            MemoryStore.save(row);
        }
    }

    public static void update(DynamicObject[] rows) {
        save(rows);
    }
}
