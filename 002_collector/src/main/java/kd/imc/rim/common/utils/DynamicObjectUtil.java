/*
 * Turns a data object into a plain map of its values, recursing into entry collections so that
 * nested rows become lists of maps.
 */
package kd.imc.rim.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 数据对象转换
 */
public class DynamicObjectUtil {

    /**
     * 字段值的map，分录为其行的map列表；null为空map
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject object) {
        Map<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        // An entry collection such as the detail's items becomes a List of maps, which
        // InvoiceConvertService.convert expects under items; any other value, a nested single
        // object included, is put as it is.
        object.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(dynamicObjectToMap(row)));
                value = rows;
            }
            map.put(name, value);
        });
        return map;
    }
}
