// Stand-in of the kd.bos platform, not the platform itself: the push. One new target bill a source
// bill and one target entry row a selected source entry row; fields of the same name are copied
// but for ids, the bill number and billstatus; ids are given at once, nothing is saved.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.MemoryStore;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        DynamicObject rule = MemoryStore.load("botp_convertrule", args.getRuleId());
        if (rule == null || !args.getSourceEntityNumber().equals(rule.getString("source"))
                || !args.getTargetEntityNumber().equals(rule.getString("target"))) {
            result.setMessage("转换规则" + args.getRuleId() + "不存在，或不是从" + args.getSourceEntityNumber() + "到"
                    + args.getTargetEntityNumber() + "的规则。");
            return result;
        }
        if (args.getSelectedRows() == null || args.getSelectedRows().isEmpty()) {
            result.setMessage("没有选择要转换的源单行。");
            return result;
        }
        String sourceEntry = rule.getString("sourceentrykey");
        String targetEntry = rule.getString("targetentrykey");
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        Map<String, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow selected : args.getSelectedRows()) {
            DynamicObject source = MemoryStore.load(args.getSourceEntityNumber(), selected.getPrimaryKeyValue());
            if (source == null) {
                result.getBillReports().add("源单" + selected.getPrimaryKeyValue() + "不存在。");
                continue;
            }
            DynamicObject target = targets.computeIfAbsent(String.valueOf(source.getPkValue()),
                    pk -> copyFields(source, new DynamicObject(targetType)));
            for (DynamicObject row : source.getDynamicObjectCollection(sourceEntry)) {
                if (String.valueOf(row.getPkValue()).equals(String.valueOf(selected.getEntryPrimaryKeyValue()))) {
                    target.getDynamicObjectCollection(targetEntry)
                            .add(copyFields(row, new DynamicObject(targetType.getEntries().get(targetEntry))));
                }
            }
        }
        if (result.isSuccess()) {
            result.loadTargetDataObjects().addAll(targets.values());
        }
        return result;
    }

    private static DynamicObject copyFields(DynamicObject from, DynamicObject to) {
        DynamicObjectType type = to.getDataEntityType();
        String billNo = type instanceof BillEntityType ? ((BillEntityType) type).getBillNo() : null;
        for (String field : type.getFields()) {
            if (from.getDataEntityType().getFields().contains(field) && !field.equals(billNo) && !"billstatus".equals(field)) {
                to.set(field, from.get(field));
            }
        }
        to.set("id", MemoryStore.newId());
        return to;
    }
}
