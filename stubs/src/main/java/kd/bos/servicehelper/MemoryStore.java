// Stand-in for the host platform's database: rows per entity name, in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    public static synchronized void clear() {
        ENTITIES.clear();
    }

    /** Copies of the rows that meet every non-null filter. */
    public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : ENTITIES.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            boolean match = true;
            for (int i = 0; filters != null && i < filters.length; i++) {
                match &= filters[i] == null || filters[i].test(row);
            }
            if (match) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    /** Stores a copy of each row; a new row, and each new entry row, gets its Long id. */
    public static synchronized void save(DynamicObject row) {
        giveIds(row);
        ENTITIES.computeIfAbsent(Objects.requireNonNull(row.getEntityName()), k -> new LinkedHashMap<>())
                .put(row.getPkValue(), row.copy());
    }

    public static synchronized List<DynamicObject> rows(String entityName) {
        return find(entityName, null);
    }

    private static void giveIds(DynamicObject row) {
        if (row.getPkValue() == null) {
            row.set("id", IDS.incrementAndGet());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(MemoryStore::giveIds);
            }
        }
    }
}
