/*
 * Reads an external integration scene configuration by id and builds an ApiProxyInfo from it. The
 * result holds the source and target bill types, the conversion rule with its entry keys and the
 * tax and amount field keys. It also holds the request parameters matched to source-bill fields,
 * the parameters assigned to target-bill fields, and the ordered forward and undo operations. A
 * disabled configuration, a master quantity field outside any entry, a blank forward operation or
 * an empty operation list aborts with a KDBizException. The other static helpers split undo
 * operation keys and reshape task-to-bill lists into the single-id or id-set maps that
 * SCMCApiResultUtil's builders take.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.enums.AssignTypeEnum;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyAssignConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyInfo;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyMatchSrcConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyOp;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

/**
 * Holds no state and every member is static, so calls need no instance and no set order between
 * them.
 */
public class SCMCApiCommonUtil {

    /**
     * 根据字段标识获取其所在单据体标识（子单据体返回"单据体.子单据体"）
     */
    public static String getEntryKeyByFieldKey(String entityNumber,String propName) {
        MainEntityType metaDataType = MetadataServiceHelper.getDataEntityType(entityNumber);
        // findProperty resolves the name against the entity's metadata; when nothing matches, the
        // method returns null.
        IDataEntityProperty property = RowDataModel.findProperty(metaDataType, propName);
        if (property == null) return null;
        // A field inside a sub-entry is reported with its owning entry first, so a field of
        // sub-entry S under entry E gives "E.S".
        if (property.getParent() instanceof SubEntryType) {
            IDataEntityType subType = property.getParent();
            IDataEntityType entryType = subType.getParent();
            return entryType.getName() + "." + subType.getName();
        }
        if (property.getParent() instanceof EntryType) {
            return property.getParent().getName();
        }
        // Header fields and anything else not owned by an entry give null, which buildApiProxyInfo
        // treats as an invalid master quantity field.
        return null;
    }

    /**
     * 构建上游的API代理配置信息
     * @param apiProxyId 场景代码ID
     * @return 场景代码配置信息
     */
    public static ApiProxyInfo buildApiProxyInfo(long apiProxyId) {
        // Loads the whole configuration record by primary key; the header values and the three
        // entry collections below are all read from this one object.
        DynamicObject apiProxyDy = BusinessDataServiceHelper.loadSingle("msbd_tree_apiproxycfg",
                new QFilter("id", "=", apiProxyId).toArray());

        String apiProxyNumber = apiProxyDy.getString("number");
        String enable = apiProxyDy.getString("enable");
        // Only the exact string "1" counts as enabled; any other value, null included, stops the
        // build before the rule is loaded.
        if (!"1".equals(enable)) {
            throw new KDBizException(ResManager.loadKDString("场景编码为{0}的外部集成配置已禁用，请启用后重试。",
                    "ApiIdempotentAction_2", "mpscmm-msbd-scmcapi", new Object[]{apiProxyNumber}));
        }
        // 单据类型
        String srcBillType = apiProxyDy.getString("srcbill.id");
        String tarBillType = apiProxyDy.getString("targetbill.id");
        // 转换规则
        String botpId = apiProxyDy.getString("botprule.id");
        // The conversion rule id comes from the configuration, and its link-entity policy supplies
        // the source entry, target entry and target sub-entry keys copied into the result.
        ConvertRuleElement convertRuleElement = ConvertMetaServiceHelper.loadRule(botpId);
        LinkEntityPolicy linkEntityPolicy = convertRuleElement.getLinkEntityPolicy();

        // 构建场景编码关联的单据类要素
        String sourceEntryKey = linkEntityPolicy.getSourceEntryKey();
        String targetEntryKey = linkEntityPolicy.getTargetEntryKey();
        String targetSubEntryKey = linkEntityPolicy.getTargetSubEntryKey();

        // 构建场景编码金额明细
        String isTaxKey = apiProxyDy.getString("istaxkey");
        String amountKey = apiProxyDy.getString("amountkey");
        String amountAndTaxKey = apiProxyDy.getString("amountandtaxkey");

        ApiProxyInfo apiProxyInfo = new ApiProxyInfo();
        apiProxyInfo.setRuleId(botpId);
        apiProxyInfo.setSrcBillType(srcBillType);
        apiProxyInfo.setTarBillType(tarBillType);
        apiProxyInfo.setSrcEntryKey(sourceEntryKey);
        apiProxyInfo.setTarEntryKey(targetEntryKey);
        apiProxyInfo.setTarSubEntryKey(targetSubEntryKey);
        apiProxyInfo.setIsTaxKey(isTaxKey);
        apiProxyInfo.setAmountKey(amountKey);
        apiProxyInfo.setAmountAndTaxKey(amountAndTaxKey);

        // 构建API可以直接参数匹配的原单字段
        DynamicObjectCollection matchEntryCollection = apiProxyDy.getDynamicObjectCollection("matchentry");
        // 上游单据类型基础字段信息 key:字段配置编码（参数名称
        Map<String, ApiProxyMatchSrcConfig> apiProxyMatchSrcInfoMap = new HashMap<>(matchEntryCollection.size());
        // The map is attached before it is filled, so the result sees every row. Rows are keyed by
        // parameter name, so a later row with the same name replaces an earlier one.
        apiProxyInfo.setMatchSrcConfMap(apiProxyMatchSrcInfoMap);
        for (DynamicObject matchEntry : matchEntryCollection) {
            String srcField = matchEntry.getString("srcbillmatchfield");
            String paramName = matchEntry.getString("paramname");
            String paramDesc = matchEntry.getString("paramdescription");
            String paramType = matchEntry.getString("paramtype");
            boolean mustInput = matchEntry.getBoolean("ismustinput");
            ApiProxyMatchSrcConfig apiProxyMatchSrcInfo = new ApiProxyMatchSrcConfig();
            apiProxyMatchSrcInfo.setSrcField(srcField);
            apiProxyMatchSrcInfo.setParamName(paramName);
            apiProxyMatchSrcInfo.setParamDesc(paramDesc);
            apiProxyMatchSrcInfo.setParamType(paramType);
            apiProxyMatchSrcInfo.setMustInput(mustInput);
            apiProxyMatchSrcInfoMap.put(paramName, apiProxyMatchSrcInfo);
        }

        // 构建目标单据类型字段信息
        DynamicObjectCollection tarEntryCollection = apiProxyDy.getDynamicObjectCollection("assignentry");
        // 目标单据类型字段信息 key:字段配置编码（参数名称
        Map<String, ApiProxyAssignConfig> apiProxyTarBillInfoMap = new HashMap<>(tarEntryCollection.size());
        // Keyed the same way as the match map: by parameter name, with the last duplicate row
        // winning.
        apiProxyInfo.setTarBillAssignConfMap(apiProxyTarBillInfoMap);
        for (DynamicObject tarEntry : tarEntryCollection) {
            String paramName = tarEntry.getString("tarparamname");
            String paramDescription = tarEntry.getString("tarparamdescription");
            String tarField = tarEntry.getString("tarbillassignfield");
            String tarType = tarEntry.getString("tarparamtype");
            String assignType = tarEntry.getString("assignmethod");
            boolean mustInput = tarEntry.getBoolean("tarismustinput");
            boolean isNegate = tarEntry.getBoolean("isnegate");
            String defaultValue = tarEntry.getString("defaultvalue");

            ApiProxyAssignConfig apiProxyTarBillInfo = new ApiProxyAssignConfig();
            apiProxyTarBillInfo.setTarField(tarField);
            apiProxyTarBillInfo.setParamName(paramName);
            apiProxyTarBillInfo.setParamDesc(paramDescription);
            apiProxyTarBillInfo.setMustInput(mustInput);
            apiProxyTarBillInfo.setAssignType(assignType);
            apiProxyTarBillInfo.setParamType(tarType);
            apiProxyTarBillInfo.setDefaultValue(defaultValue);
            apiProxyTarBillInfo.setNegation(isNegate);

            apiProxyTarBillInfoMap.put(paramName, apiProxyTarBillInfo);

            // 这里单独判断一次数量主字段，以及提取出来
            if (AssignTypeEnum.MASTER_QTY.getType().equals(assignType)) {
                // Resolved against the target bill type set earlier, so setTarBillType must run
                // before this loop.
                String entryNumber = getEntryKeyByFieldKey(apiProxyInfo.getTarBillType(), tarField);
                if (StringUtils.isBlank(entryNumber)) {
                    throw new KDBizException(ResManager.loadKDString("场景编码为{0}的外部集成配置的数量主字段非单据体或者子单据体字段。",
                            "SCMCBotpApiServiceImpl_2", "mpscmm-msbd-scmcapi",
                            new Object[]{apiProxyNumber}));
                }
                // If several rows use the master quantity method, each must pass its check and the
                // last one stays configured.
                apiProxyInfo.setMasterQtyConfig(apiProxyTarBillInfo);
            }
        }

        DynamicObjectCollection opEntryCollection = apiProxyDy.getDynamicObjectCollection("operateentry");
        // 构建要执行的正向、逆向操作集合
        List<ApiProxyOp> opList = new ArrayList<>(opEntryCollection.size());
        apiProxyInfo.setOpList(opList);
        // One-based row counter, used only to name the offending row in the error message.
        int i = 1;
        for (DynamicObject opEntry : opEntryCollection) {
            String operation = opEntry.getString("operation");
            if (StringUtils.isBlank(operation)) {
                throw new KDBizException(ResManager.loadKDString(
                        "场景编码为{0}的外部集成配置业务操作第{1}行未配置正向操作，请先配置正向操作后重试。",
                        "SCMCBotpApiServiceImpl_15", "mpscmm-msbd-scmcapi",
                        new Object[]{apiProxyNumber, i}));
            }
            // The undo key is kept as entered, possibly blank or comma-separated; getUndoOpList
            // splits it when needed.
            String undoOperation = opEntry.getString("undooperation");
            ApiProxyOp apiProxyOp = new ApiProxyOp();
            apiProxyOp.setOpKey(operation);
            apiProxyOp.setUndoOpKey(undoOperation);
            opList.add(apiProxyOp);
            i++;
        }
        // Reached only when the operation entry has no rows, because a blank row already threw
        // above.
        if (opList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString(
                    "场景编码为{0}的外部集成配置未配置业务操作，请先配置业务操作后重试。", "SCMCBotpApiServiceImpl_3",
                    "mpscmm-msbd-scmcapi", new Object[]{apiProxyNumber}));
        }

        return apiProxyInfo;
    }

    /**
     * 获取逆向操作列表
     * @param apiProxyOp 业务操作配置
     * @return 逆向操作key列表
     */
    public static List<String> getUndoOpList(ApiProxyOp apiProxyOp) {
        String undoOpKey = apiProxyOp.getUndoOpKey();
        List<String> undoOpList = new ArrayList<>(8);
        // A null or empty key yields an empty, modifiable list rather than null.
        if (StringUtils.isNotEmpty(undoOpKey)) {
            // Splits on commas and drops empty pieces, so "a,,b" gives [a, b].
            String[] undoOpArr = undoOpKey.split(",");
            for (String op : undoOpArr) {
                if (StringUtils.isNotEmpty(op)) {
                    undoOpList.add(op);
                }
            }
        }
        return undoOpList;
    }

    /**
     * 获取任务ID和单据映射关系
     * @param taskIdToBillMap 原始任务ID和单据映射关系
     * @return 任务ID和单据ID映射关系
     */
    public static Map<Long, Object> getTaskIdToBillIdMap(Map<Long, List<TileDynamicObject>> taskIdToBillMap) {
        // Keeps one bill id per task: each bill in the list overwrites the previous one, so task 7
        // with bills whose ids are 11 and 12 ends as 7 -> 12. An empty list adds no entry.
        Map<Long, Object> taskIdToBillIdMap = new HashMap<>(taskIdToBillMap.size());
        for (Map.Entry<Long, List<TileDynamicObject>> entry : taskIdToBillMap.entrySet()) {
            Long taskId = entry.getKey();
            // Entries with a null task id are dropped, here and in taskIdToBillIdMap.
            if (taskId == null) {
                continue;
            }

            List<TileDynamicObject> billList = entry.getValue();
            for (TileDynamicObject bill : billList) {
                Object billId = bill.getBillPkValue();
                taskIdToBillIdMap.put(taskId, billId);
            }
        }
        return taskIdToBillIdMap;
    }

    /**
     * 获取任务ID和单据ID集合映射关系
     * @param taskIdToBillMap 原始任务ID和单据映射关系
     * @return 任务ID和单据ID集合映射关系
     */
    public static Map<Long, Set<Object>> taskIdToBillIdMap(Map<Long, List<TileDynamicObject>> taskIdToBillMap) {
        // Keeps every bill id of a task in a set, so task 7 with ids 11, 12 and 11 ends as 7 ->
        // {11, 12}. A task with an empty list gets no entry, because the set is created only when
        // a bill is seen.
        Map<Long, Set<Object>> taskIdToBillIdMap = new HashMap<>(taskIdToBillMap.size());
        for (Map.Entry<Long, List<TileDynamicObject>> entry : taskIdToBillMap.entrySet()) {
            Long taskId = entry.getKey();
            if (taskId == null) {
                continue;
            }

            List<TileDynamicObject> billList = entry.getValue();
            for (TileDynamicObject bill : billList) {
                Object billId = bill.getBillPkValue();
                Set<Object> billIds = taskIdToBillIdMap.computeIfAbsent(taskId,
                        k -> new HashSet<>());
                billIds.add(billId);
            }
        }
        return taskIdToBillIdMap;
    }
}
