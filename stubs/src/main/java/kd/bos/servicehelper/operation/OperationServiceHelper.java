// Stand-in of the kd.bos platform, not the platform itself: the bill operations. save stores;
// submit A->B, audit B->C, unaudit C->B, unsubmit B->A; delete removes an A bill.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {

    /** Operation to the status it needs and the status it leaves (null: the bill is deleted). */
    private static final Map<String, String[]> MOVES = new HashMap<>();

    static {
        MOVES.put("submit", new String[]{"A", "B"});
        MOVES.put("audit", new String[]{"B", "C"});
        MOVES.put("unaudit", new String[]{"C", "B"});
        MOVES.put("unsubmit", new String[]{"B", "A"});
        MOVES.put("delete", new String[]{"A", null});
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs,
            OperateOption option) {
        if (!"save".equals(operationKey)) {
            return executeOperate(operationKey, entity, Arrays.stream(objs).map(DynamicObject::getPkValue).toArray(), option);
        }
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj);
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    /**
     * The option argument is ignored here and no validators or plugins run, unlike the platform,
     * which passes the option on to the operation; in this stub, success depends only on the bill
     * existing and its billstatus matching the table.
     */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject bill = MemoryStore.load(entity, pk);
            String[] move = MOVES.get(operationKey);
            String status = bill == null ? null : bill.getString("billstatus");
            if (bill == null) {
                result.addError(pk, "单据" + pk + "不存在，不能执行" + operationKey + "操作。");
            } else if ("save".equals(operationKey)) {
                result.getSuccessPkIds().add(pk);
            } else if (move == null) {
                result.addError(pk, "单据" + pk + "：未知操作" + operationKey + "。");
            } else if (!move[0].equals(status)) {
                result.addError(pk, "单据" + pk + "状态为" + status + "，不能执行" + operationKey + "操作。");
            } else {
                if (move[1] == null) {
                    MemoryStore.delete(entity, pk);
                } else {
                    bill.set("billstatus", move[1]);
                    MemoryStore.save(bill);
                }
                result.getSuccessPkIds().add(pk);
            }
        }
        return result;
    }
}
