// Stand-in of the kd.bos platform, not the platform itself: a bill type: an entity with a bill-number field.
package kd.bos.entity;

import java.util.Map;

public class BillEntityType extends MainEntityType {

    private final String billNo;

    public BillEntityType(String name, Map<String, Object> meta) {
        super(name, meta);
        this.billNo = (String) meta.get("billNo");
    }

    public String getBillNo() {
        return billNo;
    }
}
