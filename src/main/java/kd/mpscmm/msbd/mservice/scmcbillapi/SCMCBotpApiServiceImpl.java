/*
 * Implements the push scene. For each task it checks the parameters, queries the matching source
 * entry rows, pushes them through the configured conversion rule and fills the generated target
 * bills from the parameters, keeping each task's bills as flattened entry rows. Tasks that fail
 * while generating get a failed result at once and take no further part. The remaining bills then
 * go through the configured operations in order, and bills that fail a later operation are undone
 * by the reverse operations of the steps they already passed. All results are gathered in one map
 * keyed by task id.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.mpscmm.msbd.helper.ApiParamParseHelper;
import kd.mpscmm.msbd.mservice.ApiScenesPlugin;
import kd.mpscmm.msbd.mservice.scmcbillapi.enums.ParamTypeEnum;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyAssignConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyInfo;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyMatchSrcConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyOp;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.ApiParamCheckUtil;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.OpUtil;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.SCMCApiCommonUtil;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.SCMCApiResultUtil;

/**
 * 关联生成（BOTP）场景插件：按参数匹配源单行，按转换规则下推目标单并赋值，依次执行业务操作，
 * 操作失败的单据按已执行操作的逆向操作回滚
 */
public class SCMCBotpApiServiceImpl implements ApiScenesPlugin {

    private static final Log log = LogFactory.getLog(SCMCBotpApiServiceImpl.class);

    @Override
    public Map<Long, ApiResult> execute(Long configId, Map<Long, Map<String, Object>> taskParams) {
        // Results are keyed by task id and come from two places: generation failures here, and the
        // operation step, whose helpers receive this same map.
        Map<Long, ApiResult> bizOpResult = new HashMap<>(taskParams.size());
        // LinkedHashMap keeps the tasks in the order they were given.
        Map<Long, List<TileDynamicObject>> taskIdToBillMap = new LinkedHashMap<>(taskParams.size());
        ApiProxyInfo apiProxyInfo = null;
        for (Map.Entry<Long, Map<String, Object>> task : taskParams.entrySet()) {
            try {
                // The config is rebuilt for every task, and the last one built is the one the
                // operation step receives; all tasks share configId.
                apiProxyInfo = SCMCApiCommonUtil.buildApiProxyInfo(configId);
                taskIdToBillMap.put(task.getKey(), generateTarBills(apiProxyInfo, task.getValue()));
            } catch (Exception e) {
                log.error("SCMCBotpApiServiceImpl#execute 生成目标单失败, 任务ID={}", task.getKey(), e);
                // A failed task keeps only the exception message, with no stack trace, and is
                // never added to the bill map.
                bizOpResult.put(task.getKey(), SCMCApiResultUtil.createFailResult(e.getMessage()));
            }
        }
        // When every task failed to generate, there is nothing to operate on, so the operation
        // step is skipped.
        if (!taskIdToBillMap.isEmpty()) {
            executeBillOps(apiProxyInfo, taskIdToBillMap, bizOpResult);
        }
        return bizOpResult;
    }

    /**
     * 校验参数，匹配源单行下推目标单，并为目标单赋值
     * @return 目标单平铺行
     */
    private List<TileDynamicObject> generateTarBills(ApiProxyInfo apiProxyInfo, Map<String, Object> params) {
        // Both checks run before any query or push, so an invalid request fails without touching
        // source data.
        ApiParamCheckUtil.checkMatchSrcParams(params, apiProxyInfo.getMatchSrcConfMap());
        ApiParamCheckUtil.checkTarBillAssignParams(params, apiProxyInfo.getTarBillAssignConfMap());

        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(apiProxyInfo.getSrcBillType());
        pushArgs.setTargetEntityNumber(apiProxyInfo.getTarBillType());
        pushArgs.setRuleId(apiProxyInfo.getRuleId());
        pushArgs.setSelectedRows(matchSrcRows(apiProxyInfo, params));
        // The selected rows carry both the bill id and the entry id, so the push works on the
        // matched entry rows.
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
        if (!pushResult.isSuccess()) {
            throw new KDBizException(SCMCApiResultUtil.getConvertErrorMsg(pushResult));
        }

        List<TileDynamicObject> tiles = new ArrayList<>();
        // Each generated bill is filled before it is flattened, so every tile points to an already
        // assigned bill. A bill with no rows in the target entry yields no tiles.
        for (DynamicObject tarBill : pushResult.loadTargetDataObjects()) {
            assignTarBill(apiProxyInfo, tarBill, params);
            for (DynamicObject entryRow : tarBill.getDynamicObjectCollection(apiProxyInfo.getTarEntryKey())) {
                tiles.add(new TileDynamicObject(tarBill, entryRow));
            }
        }
        return tiles;
    }

    /**
     * 按原单匹配参数查询源单行，参数类型错误、行数为0或超过上限时报错
     */
    private List<ListSelectedRow> matchSrcRows(ApiProxyInfo apiProxyInfo, Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        for (ApiProxyMatchSrcConfig matchConf : apiProxyInfo.getMatchSrcConfMap().values()) {
            // A null parameter adds no filter at all, so leaving out a match parameter widens the
            // query rather than failing. A value that is present but cannot be converted is
            // refused.
            Object paramValue = params.get(matchConf.getParamName());
            Object value = ApiParamParseHelper.getRealTypeParamValue(matchConf.getParamType(), paramValue);
            if (value != null) {
                filters.add(new QFilter(matchConf.getSrcField(), "=", value));
            } else if (paramValue != null) {
                throw new KDBizException(ResManager.loadKDString("匹配源单参数“{0}（{1}）”为空或参数类型错误。",
                        "SCMCBotpApiServiceImpl_5", "mpscmm-msbd-scmcapi", matchConf.getParamDesc(),
                        matchConf.getParamName()));
            }
        }
        // The entry id is selected along with the bill id, so each returned row names one source
        // entry; the checks below count these returned rows.
        String srcEntryIdKey = apiProxyInfo.getSrcEntryKey() + ".id";
        DynamicObjectCollection srcRows = QueryServiceHelper.query(apiProxyInfo.getSrcBillType(), "id," + srcEntryIdKey,
                filters.toArray(new QFilter[0]));
        if (srcRows.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("未匹配到源单数据，请确认匹配源单参数。",
                    "SCMCBotpApiServiceImpl_4", "mpscmm-msbd-scmcapi"));
        }
        // With a limit of N, exactly N rows pass and N + 1 rows are refused.
        int maxRow = ApiParamCheckUtil.getSCMCMatchMaxRow();
        if (srcRows.size() > maxRow) {
            throw new KDBizException(ResManager.loadKDString("匹配到的源单行数{0}超过上限{1}，请缩小匹配范围。",
                    "SCMCBotpApiServiceImpl_6", "mpscmm-msbd-scmcapi", String.valueOf(srcRows.size()),
                    String.valueOf(maxRow)));
        }
        List<ListSelectedRow> selectedRows = new ArrayList<>(srcRows.size());
        for (DynamicObject srcRow : srcRows) {
            ListSelectedRow selectedRow = new ListSelectedRow(srcRow.get("id"));
            selectedRow.setEntryPrimaryKeyValue(srcRow.get(srcEntryIdKey));
            selectedRows.add(selectedRow);
        }
        return selectedRows;
    }

    /**
     * 为目标单赋值：表头字段；单据体字段按行号；子单据体字段按所在行内的行号。数量主字段先赋值，
     * 参数中给出的金额不再按数量重算
     */
    private void assignTarBill(ApiProxyInfo apiProxyInfo, DynamicObject tarBill, Map<String, Object> params) {
        // Entries-type configs are indexed by their target field, which is either an entry key or
        // an entry.sub-entry key, so a field config can find the list parameter that feeds its
        // rows.
        Map<String, ApiProxyAssignConfig> entryConfMap = new HashMap<>();
        for (ApiProxyAssignConfig assignConf : apiProxyInfo.getTarBillAssignConfMap().values()) {
            if (ParamTypeEnum.ENTRIES.getType().equals(assignConf.getParamType())) {
                entryConfMap.put(assignConf.getTarField(), assignConf);
            }
        }
        List<ApiProxyAssignConfig> assignConfs = new ArrayList<>(apiProxyInfo.getTarBillAssignConfMap().values());
        // Sorting on "is not the master quantity config" puts the master quantity first, because
        // false orders before true. The sort is stable, so the other configs keep their map order.
        // Assigning quantity first lets amount parameters applied later overwrite the rescaled
        // amounts.
        assignConfs.sort(Comparator.comparing(assignConf -> assignConf != apiProxyInfo.getMasterQtyConfig()));
        for (ApiProxyAssignConfig assignConf : assignConfs) {
            // Entries configs only supply row lists and are never assigned as fields themselves.
            if (ParamTypeEnum.ENTRIES.getType().equals(assignConf.getParamType())) {
                continue;
            }
            // Example: "billentry.qty" has two segments and is assigned per entry row.
            // "billentry.subentry.f" has three and is assigned per sub-entry row within each entry
            // row. A name with no dot, or whose first segment has no entries config, is set on the
            // bill header under its full name.
            String[] path = assignConf.getTarField().split("\\.");
            ApiProxyAssignConfig entryConf = path.length >= 2 ? entryConfMap.get(path[0]) : null;
            ApiProxyAssignConfig subEntryConf = path.length >= 3 ? entryConfMap.get(path[0] + "." + path[1]) : null;
            if (entryConf != null && subEntryConf != null) {
                DynamicObjectCollection entryRows = tarBill.getDynamicObjectCollection(path[0]);
                List<Map<String, Object>> entryParams = getEntryParams(params, entryConf);
                for (int i = 0; i < entryRows.size(); i++) {
                    // Entry rows without a matching parameter row get an empty map, so their
                    // fields fall back to the default value or keep the generated value.
                    Map<String, Object> rowParams = i < entryParams.size() ? entryParams.get(i) : Collections.emptyMap();
                    assignRows(apiProxyInfo, assignConf, entryRows.get(i).getDynamicObjectCollection(path[1]),
                            getEntryParams(rowParams, subEntryConf), path[2]);
                }
            } else if (entryConf != null) {
                assignRows(apiProxyInfo, assignConf, tarBill.getDynamicObjectCollection(path[0]),
                        getEntryParams(params, entryConf), path[1]);
            } else {
                assignField(apiProxyInfo, assignConf, tarBill, params, assignConf.getTarField());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getEntryParams(Map<String, Object> params, ApiProxyAssignConfig entryConf) {
        Object entryParams = ApiParamParseHelper.getRealTypeParamValue(entryConf.getParamType(),
                params.get(entryConf.getParamName()));
        // A missing or non-list entries parameter becomes an empty list, which sends every row to
        // the empty-map fallback.
        return entryParams == null ? Collections.emptyList() : (List<Map<String, Object>>) entryParams;
    }

    private void assignRows(ApiProxyInfo apiProxyInfo, ApiProxyAssignConfig assignConf, DynamicObjectCollection rows,
            List<Map<String, Object>> rowParams, String field) {
        for (int i = 0; i < rows.size(); i++) {
            // Rows and parameter rows are paired by index, and parameter rows beyond the generated
            // rows are ignored.
            assignField(apiProxyInfo, assignConf, rows.get(i), i < rowParams.size() ? rowParams.get(i)
                    : Collections.emptyMap(), field);
        }
    }

    /**
     * 字段赋值：参数为空时取默认值，仍为空时不赋值，参数类型错误时报错；按配置取反；数量主字段按新旧数量比例重算金额
     */
    private void assignField(ApiProxyInfo apiProxyInfo, ApiProxyAssignConfig assignConf, DynamicObject target,
            Map<String, Object> params, String field) {
        Object value = params.get(assignConf.getParamName());
        // The default replaces only a missing value, not one that fails conversion; an empty
        // default counts as none.
        if (value == null && StringUtils.isNotEmpty(assignConf.getDefaultValue())) {
            value = assignConf.getDefaultValue();
        }
        Object realValue = ApiParamParseHelper.getRealTypeParamValue(assignConf.getParamType(), value);
        if (realValue == null) {
            // Only a value that was actually sent is reported as a type error. A missing value, or
            // a default that cannot be converted, just leaves the field unchanged.
            if (params.get(assignConf.getParamName()) != null) {
                throw new KDBizException(ResManager.loadKDString("目标单赋值参数“{0}（{1}）”参数类型“{2}”获取失败，参数类型错误。",
                        "SCMCBotpApiServiceImpl_13", "mpscmm-msbd-scmcapi", assignConf.getParamDesc(),
                        assignConf.getParamName(), assignConf.getParamType()));
            }
            return;
        }
        // Negation applies only to decimals and integers; booleans and text are assigned as given.
        if (assignConf.isNegation() && realValue instanceof BigDecimal) {
            realValue = ((BigDecimal) realValue).negate();
        } else if (assignConf.isNegation() && realValue instanceof Integer) {
            realValue = -(Integer) realValue;
        }
        // The check is an identity comparison, so ApiProxyInfo must hold the very config instance
        // that is also in the assignment map.
        if (assignConf == apiProxyInfo.getMasterQtyConfig()) {
            BigDecimal oldQty = target.getBigDecimal(field);
            for (String amountKey : new String[]{apiProxyInfo.getAmountKey(), apiProxyInfo.getAmountAndTaxKey()}) {
                // Each configured amount is scaled by new quantity over old quantity at 16
                // significant digits: an amount of 100 with old quantity 5 and new quantity 4
                // becomes 80. A zero old quantity or a blank amount key skips the scaling for that
                // amount.
                if (StringUtils.isNotEmpty(amountKey) && oldQty.signum() != 0) {
                    target.set(amountKey, target.getBigDecimal(amountKey).multiply((BigDecimal) realValue)
                            .divide(oldQty, MathContext.DECIMAL64));
                }
            }
        }
        // The quantity is set after the amounts, so the scaling above divides by the generated
        // quantity, not the new one.
        target.set(field, realValue);
    }

    /**
     * 依次执行业务操作：首个操作执行于目标单对象，其后按单据ID执行；操作失败的单据按已执行操作的逆向操作回滚，
     * 后执行的先回滚；通过全部操作的单据构建成功结果
     */
    private void executeBillOps(ApiProxyInfo apiProxyInfo, Map<Long, List<TileDynamicObject>> taskIdToBillMap,
            Map<Long, ApiResult> bizOpResult) {
        String tarBillType = apiProxyInfo.getTarBillType();
        List<DynamicObject> bills = OpUtil.getBills(taskIdToBillMap, tarBillType);
        Map<Long, Set<Object>> taskIdToBillIdMap = SCMCApiCommonUtil.taskIdToBillIdMap(taskIdToBillMap);
        List<ApiProxyOp> opList = apiProxyInfo.getOpList();
        // Precondition: the operation list is not empty. The first operation runs on the in-memory
        // bills, and the ids it returns are the bills that passed it; later operations work by id
        // on those only.
        List<Object> passedIds = new ArrayList<>(OpUtil.executeBillOpByDynamic(bills, taskIdToBillIdMap, bizOpResult,
                tarBillType, opList.get(0).getOpKey()));
        // The loop stops early once no bill is left to operate on.
        for (int i = 1; i < opList.size() && !passedIds.isEmpty(); i++) {
            List<Object> failedIds = OpUtil.executeBillOpByIdList(taskIdToBillIdMap, bizOpResult, tarBillType,
                    opList.get(i).getOpKey(), passedIds);
            // Example with three operations: a bill failing the third (i = 2) is undone through
            // the reverse of operation 1 and then of operation 0. The failed operation itself is
            // not reversed.
            for (int done = i - 1; done >= 0 && !failedIds.isEmpty(); done--) {
                OpUtil.executeRollBack(bizOpResult, tarBillType, taskIdToBillIdMap, failedIds, opList.get(done));
            }
            // Failed bills drop out, so each later operation sees only bills that passed every
            // earlier one.
            passedIds.removeAll(failedIds);
        }
        // passedIds now holds the bills that passed every operation; these are the ones given
        // success results.
        SCMCApiResultUtil.buildSuccessApiResult(passedIds, taskIdToBillIdMap, bizOpResult, bills);
    }
}
