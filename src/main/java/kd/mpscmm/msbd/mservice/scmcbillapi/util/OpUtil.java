/*
 * Runs platform operations on target bills, each batch in a new transaction of its own, with one
 * shared option set. getBills flattens the per-task tile objects into loaded DynamicObjects, and
 * the execute methods run an operation on objects or IDs. Failures and exceptions are written per
 * task into bizOpResult through SCMCApiResultUtil. executeRollBack runs the configured undo
 * operations in turn, narrowing the ID list after each one. The deprecated do* variants behave the
 * same, but map each task to one bill ID instead of a set.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyOp;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

public class OpUtil {

    private final static Log log = LogFactory.getLog(OpUtil.class);

    /**
     * Built once in the static block and passed to every executeOperate call here, so any change
     * to it affects all callers.
     */
    private final static OperateOption operateOption;

    static {
        operateOption = OperateOption.create();
        // Each variable is stored as a string, so true becomes "true"; these flags go with every
        // operation this class runs.
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        operateOption.setVariableValue("WF", String.valueOf(false)); //不走工作流
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        operateOption.setVariableValue("billrelupdate", "1");
    }

    public static List<DynamicObject> getBills(Map<Long, List<TileDynamicObject>> taskIdToBillMap,String billType) {
        // Merges every task's list into one batch; bill order follows the map's iteration order.
        List<TileDynamicObject> tarBillObjList = new ArrayList<>(16);
        for (List<TileDynamicObject> tileList : taskIdToBillMap.values()) {
            tarBillObjList.addAll(tileList);
        }
        List<DynamicObject> bills = TileDynamicObject.convert2DynamicObject(tarBillObjList);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(billType);
        // Loads referenced data into the converted bills in place, using the billType metadata, so
        // the returned objects carry their references.
        BusinessDataReader.loadRefence(bills.toArray(), entityType);
        return bills;
    }

    /**
     * 执行单据操作
     *
     * @param bills           执行操作的目标单据
     * @param taskIdToBillIdMap 任务单与目标单对应关系
     * @param bizOpResult     操作执行结果
     * @param dt              实体
     * @param opKey           操作编码
     * @return 成功单据id集合
     * @deprecated 此方法已废弃
     */
    @Deprecated
    public static List<Object> doBillOpByDynamic(List<DynamicObject> bills, Map<Long, Object> taskIdToBillIdMap, Map<Long, ApiResult> bizOpResult, String dt, String opKey) {
        // requiresNew makes this operation commit or roll back independently of the caller's
        // transaction.
        try (TXHandle txHandle = TX.requiresNew()){
            try {
                OperationResult opResult = OperationServiceHelper.executeOperate(opKey, dt,
                        bills.toArray(new DynamicObject[0]), operateOption);
                // On partial failure, the failures are recorded but the transaction is not marked
                // for rollback, so the successful bills still commit.
                if (!opResult.isSuccess()) {
                    SCMCApiResultUtil.buildApiResult(opResult, taskIdToBillIdMap,bizOpResult);
                }
                return opResult.getSuccessPkIds();
            } catch (Exception ex) {
                log.error("SCMCBotpApiServiceImpl#doBillOpByDynamic 执行异常, 异常信息：", ex);
                // Marks the whole new transaction for rollback, and every task in the map gets the
                // exception result, even tasks whose bills were not involved.
                txHandle.markRollback();
                SCMCApiResultUtil.buildExceptionApiResult(taskIdToBillIdMap.keySet(), bizOpResult, ex);
                return Collections.emptyList();
            }
        }
    }

    /**
     * 执行单据操作
     *
     * @param bills           执行操作的目标单据
     * @param taskIdToBillIdMap 任务单与目标单对应关系
     * @param bizOpResult     操作执行结果
     * @param dt              实体
     * @param opKey           操作编码
     * @return 成功单据id集合
     */
    public static List<Object> executeBillOpByDynamic(List<DynamicObject> bills, Map<Long, Set<Object>> taskIdToBillIdMap, Map<Long, ApiResult> bizOpResult, String dt, String opKey) {
        // Same flow as doBillOpByDynamic, but failures are mapped through each task's set of bill
        // IDs.
        try (TXHandle txHandle = TX.requiresNew()){
            try {
                OperationResult opResult = OperationServiceHelper.executeOperate(opKey, dt,
                        bills.toArray(new DynamicObject[0]), operateOption);
                if (!opResult.isSuccess()) {
                    SCMCApiResultUtil.buildFailApiResult(opResult, taskIdToBillIdMap,bizOpResult);
                }
                // Success IDs come from the operation result; failed bills are only in
                // bizOpResult.
                return opResult.getSuccessPkIds();
            } catch (Exception ex) {
                log.error("SCMCBotpApiServiceImpl#doBillOpByDynamic 执行异常, 异常信息：", ex);
                txHandle.markRollback();
                SCMCApiResultUtil.buildExceptionApiResult(taskIdToBillIdMap.keySet(), bizOpResult, ex);
                return Collections.emptyList();
            }
        }
    }

    /**
     * 对单据执行操作
     * @param taskIdToBillIdMap 任务单与目标单关系
     * @param bizOpResult 处理结果
     * @param dt 单据实体
     * @param opKey 操作
     * @param opIdList 操作单据id集合
     * @deprecated 此方法已废弃
     * @return 失败单据id集合
     */
    @Deprecated
    public static List<Object> doBillOpByIdList(Map<Long, Object> taskIdToBillIdMap, Map<Long, ApiResult> bizOpResult, String dt, String opKey, List<Object> opIdList) {
        // With no IDs, the operation is not run and an empty list means no failures.
        if(opIdList == null || opIdList.isEmpty()){
            return Collections.emptyList();
        }
        // Starts by treating every ID as failed and removes the successes; for example [1,2,3]
        // with successes [1,3] leaves [2].
        List<Object> failedIdList = new ArrayList<>(opIdList);
        try (TXHandle txHandle = TX.requiresNew()){
            try {
                OperationResult opResult = OperationServiceHelper.executeOperate(opKey, dt,
                        opIdList.toArray(), operateOption);
                List<Object> successIds = opResult.getSuccessPkIds();
                failedIdList.removeAll(successIds);
                if (!opResult.isSuccess()) {
                    SCMCApiResultUtil.buildApiResult(opResult, taskIdToBillIdMap,bizOpResult);
                }
                if(log.isDebugEnabled()){
                    log.debug("OpUtil#doBillOpByIdList 执行结束，执行操作单据id集合={}, 成功单据id集合={}", failedIdList, successIds);
                }
            } catch (Exception ex) {
                log.error("OpUtil#doBillOpByIdList 执行异常:执行操作单据id集合={}, 异常信息={}", failedIdList, ex);
                // If executeOperate itself throws, the list is still complete, so every ID is
                // returned as failed.
                txHandle.markRollback();
                SCMCApiResultUtil.buildExceptionApiResult(taskIdToBillIdMap.keySet(), bizOpResult, ex);
            }
        }
        return failedIdList;
    }

    /**
     * 对单据执行操作
     * @param taskIdToBillIdMap 任务单与目标单关系
     * @param bizOpResult 处理结果
     * @param dt 单据实体
     * @param opKey 操作
     * @param opIdList 操作单据id集合
     * @return 失败单据id集合
     */
    public static List<Object> executeBillOpByIdList(Map<Long, Set<Object>> taskIdToBillIdMap, Map<Long, ApiResult> bizOpResult, String dt, String opKey, List<Object> opIdList) {
        // With no IDs, nothing runs and an empty failure list is returned.
        if(opIdList == null || opIdList.isEmpty()){
            return Collections.emptyList();
        }
        // A copy, so the caller's opIdList is never changed.
        List<Object> failedIdList = new ArrayList<>(opIdList);
        try (TXHandle txHandle = TX.requiresNew()){
            try {
                OperationResult opResult = OperationServiceHelper.executeOperate(opKey, dt,
                        opIdList.toArray(), operateOption);
                List<Object> successIds = opResult.getSuccessPkIds();
                failedIdList.removeAll(successIds);
                if (!opResult.isSuccess()) {
                    SCMCApiResultUtil.buildFailApiResult(opResult, taskIdToBillIdMap,bizOpResult);
                }
                if(log.isDebugEnabled()){
                    log.debug("OpUtil#doBillOpByIdList 执行结束，执行操作单据id集合={}, 成功单据id集合={}", failedIdList, successIds);
                }
            } catch (Exception ex) {
                log.error("OpUtil#doBillOpByIdList 执行异常:执行操作单据id集合={}, 异常信息={}", failedIdList, ex);
                // Rolls back this batch's new transaction and records the exception for every task
                // in the map.
                txHandle.markRollback();
                SCMCApiResultUtil.buildExceptionApiResult(taskIdToBillIdMap.keySet(), bizOpResult, ex);
            }
        }
        return failedIdList;
    }

    /**
     * 执行反操作
     *
     * @param bizOpResult       处理结果记录
     * @param tarBillType       目标单据
     * @param taskIdToBillIdMap 任务单与目标单关系
     * @param idList            操作单据id集合
     * @param apiProxyOp        操作配置
     * @deprecated 此方法已废弃
     */
    @Deprecated
    public static void doRollBack(Map<Long, ApiResult> bizOpResult, String tarBillType, Map<Long, Object> taskIdToBillIdMap,
                                  List<Object> idList, ApiProxyOp apiProxyOp) {
        // With no undo operations configured, nothing is run.
        List<String> undoOpList = SCMCApiCommonUtil.getUndoOpList(apiProxyOp);
        if (undoOpList.isEmpty()) {
            return;
        }
        // Copied so the caller's idList is not changed when failures are removed.
        List<Object> rollbackList = new ArrayList<>(idList.size());
        rollbackList.addAll(idList);
        for (String undoOp : undoOpList) {
            // Each undo operation runs only on IDs that passed every earlier one; for example, if
            // [1,2,3] fails on 2, the next operation runs on [1,3].
            List<Object> failedList = OpUtil.doBillOpByIdList(taskIdToBillIdMap, bizOpResult, tarBillType, undoOp, rollbackList);
            if (!failedList.isEmpty()) {
                rollbackList.removeAll(failedList);
            }
        }
    }

    /**
     * 执行反操作
     *
     * @param bizOpResult       处理结果记录
     * @param tarBillType       目标单据
     * @param taskIdToBillIdMap 任务单与目标单关系
     * @param idList            操作单据id集合
     * @param apiProxyOp        操作配置
     */
    public static void executeRollBack(Map<Long, ApiResult> bizOpResult, String tarBillType, Map<Long, Set<Object>> taskIdToBillIdMap,
                                  List<Object> idList, ApiProxyOp apiProxyOp) {
        // Undo operations come from the operation config, and an empty list ends the rollback at
        // once.
        List<String> undoOpList = SCMCApiCommonUtil.getUndoOpList(apiProxyOp);
        if (undoOpList.isEmpty()) {
            return;
        }
        List<Object> rollbackList = new ArrayList<>(idList.size());
        rollbackList.addAll(idList);
        for (String undoOp : undoOpList) {
            // If an operation throws, every ID counts as failed, so the list becomes empty and
            // later undo operations return without running.
            List<Object> failedList = OpUtil.executeBillOpByIdList(taskIdToBillIdMap, bizOpResult, tarBillType, undoOp, rollbackList);
            if (!failedList.isEmpty()) {
                rollbackList.removeAll(failedList);
            }
        }
    }

}
