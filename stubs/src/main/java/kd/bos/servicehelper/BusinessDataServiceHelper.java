// Stand-in for the host platform's business data loading, over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // selectProperties is ignored, so every field comes back; the platform loads only the
        // named fields.
        return MemoryStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }
}
