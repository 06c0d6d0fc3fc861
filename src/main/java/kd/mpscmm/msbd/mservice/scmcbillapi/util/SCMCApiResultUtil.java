/*
 * Turns conversion and operation outcomes into per-task ApiResult entries inside a caller-owned
 * map keyed by task id. The failure builders create missing entries, append each new message to
 * any existing one with a newline, and mark the task failed. They cover a whole-operation message,
 * per-bill validation messages routed through an inverted bill-to-task index, and exceptions. The
 * success builders act only on entries that still report success with no message, so failures
 * recorded beforehand keep a task from being marked succeeded. Successful tasks receive an
 * "id=...,billNo=...;" string, with bill numbers missing in memory fetched by query.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.lang3.StringUtils;

public class SCMCApiResultUtil {

    /**
     * Used to log the bill number field and the bills lacking a number while numbers are resolved.
     */
    private static final Log log = LogFactory.getLog(SCMCApiResultUtil.class);

    /**
     * 构建失败API结果
     * @param errorMessage 失败消息
     * @return 失败API结果
     */
    public static ApiResult createFailResult(String errorMessage) {
        // Produces a standalone failed result that is not stored in any task map.
        ApiResult result = new ApiResult();
        result.setSuccess(false);
        result.setMessage(errorMessage);
        return result;
    }

    /**
     * 构建异常类API结果
     * @param taskIdSet 执行任务ID集合
     * @param bizOpResult 上游API入口类结果
     * @param exception 异常信息
     */
    public static void buildExceptionApiResult(Collection<Long> taskIdSet, Map<Long, ApiResult> bizOpResult,
                                               Exception exception) {
        // An empty task collection returns before the stack trace is rendered.
        if(taskIdSet.isEmpty()){
            return;
        }

        // 通用异常处理
        String stackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(exception);
        for (Long taskId : taskIdSet) {
            // Tasks without a result yet get a new one, so every task in the collection ends
            // marked as failed.
            ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
            String apiResultMessage = result.getMessage();

            // Messages accumulate: an existing "A" followed by stack trace T becomes "A\nT", and a
            // null message is replaced outright.
            apiResultMessage = apiResultMessage == null ? stackTraceMessage
                    : apiResultMessage + "\n" + stackTraceMessage;

            result.setMessage(apiResultMessage);
            result.setSuccess(false);
        }
    }

    /**
     * 构建成功API结果
     * @param successIds 成功的单据ID
     * @param taskIdToBillIdMap 任务ID和单据ID映射
     * @param bizOpResult 上游API入口类结果
     */
    @Deprecated
    public static void buildSucceedApiResult(List<Object> successIds ,Map<Long, Object> taskIdToBillIdMap,
                                             Map<Long, ApiResult> bizOpResult) {
        // Null or empty success ids leave the result map untouched.
        if(successIds == null || successIds.isEmpty()){
            return;
        }

        for (Map.Entry<Long, Object> taskIdEntry : taskIdToBillIdMap.entrySet()) {
            Long taskId = taskIdEntry.getKey();
            Object id = taskIdEntry.getValue();
            // Ids are matched with equals through a linear List.contains, so the bill ids in both
            // arguments must be of the same type.
            if (successIds.contains(id)) {
                ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
                // Only results that are still successful and carry no message are touched, so a
                // failure recorded earlier is kept.
                if(result.getSuccess() && result.getMessage() == null){
                    result.setSuccess(true);
                }
            }
        }
    }

    /**
     * 构建成功API结果
     * @param successIds 成功的单据ID
     * @param taskIdToBillIdMap 任务ID和单据ID映射
     * @param bizOpResult 上游API入口类结果
     */
    public static void buildSuccessApiResult(List<Object> successIds ,Map<Long, Set<Object>> taskIdToBillIdMap,
                                         Map<Long, ApiResult> bizOpResult, List<DynamicObject> bills) {
        if(successIds == null || successIds.isEmpty()){
            return;
        }

        // Bill numbers are resolved once for all tasks, before the loop.
        Map<Object, String> billIdToNumberMap = getBillIdToNumberMap(bills);

        for (Map.Entry<Long, Set<Object>> taskIdEntry : taskIdToBillIdMap.entrySet()) {
            Long taskId = taskIdEntry.getKey();
            Set<Object> ids = taskIdEntry.getValue();

            // Every task in the map gets an entry, even one whose bills all failed. That entry is
            // changed only if it already reports success with no message.
            ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
            if(result.getSuccess() && result.getMessage() == null){
                result.setSuccess(true);

                List<Map<String,String>> data = new ArrayList<>();
                for (Object id : ids) {
                    // Only this task's bills that appear in the success list are reported; a bill
                    // missing from the number map gets a null number.
                    if(successIds.contains(id)){
                        String billNo = billIdToNumberMap.get(id);

                        Map<String, String> map = new HashMap<>(2);
                        map.put("id",String.valueOf(id));
                        map.put("billNo",billNo);
                        data.add(map);
                    }
                }
                // Each reported bill becomes "id=<id>,billNo=<number>;". For example, ids 101 and
                // 102 numbered N1 and N2 give "id=101,billNo=N1;id=102,billNo=N2;". A null number
                // prints as "null", and a task with no successful bill gets an empty string.
                StringBuilder dataStr = new StringBuilder();
                for (Map<String, String> datum : data) {
                    String idStr = datum.get("id");
                    String billNoStr = datum.get("billNo");

                    dataStr.append("id=").append(idStr).append(",")
                            .append("billNo=").append(billNoStr).append(";");
                }

                // Replaces any data already on the result rather than adding to it.
                result.setData(dataStr.toString());
            }
        }
    }

    /**
     * Maps each bill's primary key to its bill number, using the metadata of the first bill for
     * all of them. The cast throws ClassCastException if that bill's type is not a BillEntityType.
     */
    private static Map<Object, String> getBillIdToNumberMap(List<DynamicObject> bills) {
        if(bills == null || bills.isEmpty()){
            return Collections.emptyMap();
        }

        Map<Object, String> billIdToNumberMap = new HashMap<>(bills.size());

        DynamicObject dynamicObject = bills.get(0);
        BillEntityType dataEntityType = (BillEntityType) dynamicObject.getDataEntityType();
        // Name of the bill number field; when it is blank, every bill gets an empty number and no
        // query is made.
        String billNoField = dataEntityType.getBillNo();
        log.info("billNoField: {}", billNoField);

        Set<Object> noBillNoBillIds = new HashSet<>(bills.size());
        for (DynamicObject bill : bills) {
            Object billId = bill.getPkValue();
            String billNo = StringUtils.isBlank(billNoField) ? "" : bill.getString(billNoField);
            // Bills with a null primary key are left out of the map, while every bill with a blank
            // number is queued for the database lookup below.
            if(billId != null){
                billIdToNumberMap.put(billId,billNo);
            }

            if(StringUtils.isBlank(billNo)){
                noBillNoBillIds.add(billId);
            }
        }

        log.info("noBillNoBillIds: {}", noBillNoBillIds);
        // Numbers missing in memory are read from the database by id, and the queried values
        // replace the blank entries.
        if(!noBillNoBillIds.isEmpty() && StringUtils.isNotBlank(billNoField)){
            QFilter qFilter = new QFilter("id", "in", noBillNoBillIds);
            DynamicObjectCollection billNoBills = QueryServiceHelper.query(dataEntityType.getName(),
                    billNoField + ",id", new QFilter[]{qFilter});

            for (DynamicObject bill : billNoBills) {
                Object billId = bill.get("id");
                String billNo = bill.getString(billNoField);
                billIdToNumberMap.put(billId,billNo);
            }
        }

        return billIdToNumberMap;
    }

    /**
     * 构建API结果
     * @param opResult 操作结果
     * @param taskIdToBillIdMap 任务ID和单据ID映射
     * @param bizOpResult 上游API入口类结果
     */
    public static void buildApiResult(OperationResult opResult, Map<Long, Object> taskIdToBillIdMap,
                                       Map<Long, ApiResult> bizOpResult) {
        // 构建操作异常信息
        String message = opResult.getMessage();
        // An operation-level message carries no bill id, so it is appended to every task in the
        // map.
        if (!StringUtils.isBlank(message)) {
            // 错误信息，没有单据ID，将错误设置到所有执行任务上
            for (Long taskId : taskIdToBillIdMap.keySet()) {
                ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
                String apiResultMessage = result.getMessage();

                apiResultMessage = apiResultMessage == null ? message
                        : apiResultMessage + "\n" + message;

                result.setMessage(apiResultMessage);
                result.setSuccess(false);
            }
        }

        // 构建操作校验信息
        List<IOperateInfo> validateInfo = opResult.getAllErrorOrValidateInfo();
        // With no per-bill messages the method ends here, after any operation-level message has
        // been applied.
        if (validateInfo == null || validateInfo.isEmpty()) {
            return;
        }

        // Inverts task -> bill into bill -> tasks so that one validation message reaches every
        // task sharing that bill; tasks 1 and 2 both pointing at bill B give B -> {1, 2}.
        Map<Object, Set<Long>> idToTaskIdMap = new HashMap<>(taskIdToBillIdMap.size());
        for (Map.Entry<Long, Object> taskIdEntry : taskIdToBillIdMap.entrySet()) {
            Object id = taskIdEntry.getValue();
            Set<Long> taskIdSet = idToTaskIdMap.computeIfAbsent(id,
                    p -> new HashSet<>(4));

            taskIdSet.add(taskIdEntry.getKey());
        }

        for (IOperateInfo operateInfo : validateInfo) {

            Object billPk = operateInfo.getPkValue();
            String validateMessage = operateInfo.getMessage();

            Set<Long> taskIdSet = idToTaskIdMap.get(billPk);
            // Messages for bills that no task refers to are skipped.
            if (taskIdSet == null) {
                continue;
            }
            for (Long taskId : taskIdSet) {
                ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
                String apiResultMessage = result.getMessage();

                // Appended with a newline, in the same way as the operation-level message above.
                apiResultMessage = apiResultMessage == null ? validateMessage
                        : apiResultMessage + "\n" + validateMessage;

                result.setMessage(apiResultMessage);
                result.setSuccess(false);
            }
        }
    }

    /**
     * 构建失败API结果
     * @param opResult 操作结果
     * @param taskIdToBillIdMap 任务ID和单据ID映射
     * @param bizOpResult 上游API入口类结果
     */
    public static void buildFailApiResult(OperationResult opResult, Map<Long, Set<Object>> taskIdToBillIdMap,
                                          Map<Long, ApiResult> bizOpResult) {
        // 构建操作异常信息
        String message = opResult.getMessage();
        // Same handling as buildApiResult, except that each task may own several bills; an
        // operation-level message again goes to every task.
        if (!StringUtils.isBlank(message)) {
            // 错误信息，没有单据ID，将错误设置到所有执行任务上
            for (Long taskId : taskIdToBillIdMap.keySet()) {
                ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
                String apiResultMessage = result.getMessage();

                apiResultMessage = apiResultMessage == null ? message
                        : apiResultMessage + "\n" + message;

                result.setMessage(apiResultMessage);
                result.setSuccess(false);
            }
        }

        // 构建操作校验信息
        List<IOperateInfo> validateInfo = opResult.getAllErrorOrValidateInfo();
        if (validateInfo == null || validateInfo.isEmpty()) {
            return;
        }

        Map<Object, Set<Long>> idToTaskIdMap = new HashMap<>(taskIdToBillIdMap.size());
        // Every bill id of every task is indexed. Task 1 -> {A, B} and task 2 -> {B} give A -> {1}
        // and B -> {1, 2}, so a message for B fails both tasks.
        for (Map.Entry<Long, Set<Object>> taskIdEntry : taskIdToBillIdMap.entrySet()) {
            Set<Object> ids = taskIdEntry.getValue();
            for (Object id : ids) {
                Set<Long> taskIdSet = idToTaskIdMap.computeIfAbsent(id,
                        p -> new HashSet<>(4));

                taskIdSet.add(taskIdEntry.getKey());
            }
        }

        for (IOperateInfo operateInfo : validateInfo) {

            Object billPk = operateInfo.getPkValue();
            String validateMessage = operateInfo.getMessage();

            Set<Long> taskIdSet = idToTaskIdMap.get(billPk);
            // Validation entries for bill ids that no task owns are skipped.
            if (taskIdSet == null) {
                continue;
            }
            for (Long taskId : taskIdSet) {
                ApiResult result = bizOpResult.computeIfAbsent(taskId, k -> new ApiResult());
                String apiResultMessage = result.getMessage();

                apiResultMessage = apiResultMessage == null ? validateMessage
                        : apiResultMessage + "\n" + validateMessage;

                result.setMessage(apiResultMessage);
                result.setSuccess(false);
            }
        }
    }

    /**
     * Joins the conversion message and the text form of the per-bill reports, each followed by a
     * newline; with neither present the result is an empty string.
     */
    public static String getConvertErrorMsg(ConvertOperationResult result) {
        StringBuilder errorMsgBuilder = new StringBuilder();
        if (!kd.bos.dataentity.utils.StringUtils.isEmpty(result.getMessage())) {
            errorMsgBuilder.append(result.getMessage()).append("\n");
        }

        if (result.getBillReports() != null && !result.getBillReports().isEmpty()) {
            errorMsgBuilder.append(result.getBillReports().toString()).append("\n");
        }
        return errorMsgBuilder.toString();
    }
}
