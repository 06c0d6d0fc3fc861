/*
 * Flattens generated target bills into one object per entry row, each keeping its bill, and
 * rebuilds the list of distinct bills from such rows.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平铺的目标单行：任务生成的目标单中的一行分录，连同其所在的目标单
 */
public class TileDynamicObject {

    /** 目标单 */
    private final DynamicObject bill;
    /** 目标单分录行 */
    private final DynamicObject entryRow;

    public TileDynamicObject(DynamicObject bill, DynamicObject entryRow) {
        this.bill = bill;
        this.entryRow = entryRow;
    }

    public Object getBillPkValue() {
        return bill.getPkValue();
    }

    /**
     * 平铺行还原为目标单
     * @param tiles 平铺行
     * @return 目标单，每张只出现一次，按首次出现的顺序
     */
    public static List<DynamicObject> convert2DynamicObject(List<TileDynamicObject> tiles) {
        // Bills are keyed by primary key with putIfAbsent: bill A with three rows and bill B with
        // two give five tiles, which turn back into [A, B].
        Map<Object, DynamicObject> bills = new LinkedHashMap<>();
        for (TileDynamicObject tile : tiles) {
            bills.putIfAbsent(tile.getBillPkValue(), tile.bill);
        }
        return new ArrayList<>(bills.values());
    }
}
