/*
 * Keeps one main-task record per idempotency key for external integration calls, so a repeated
 * request can be answered from the stored record instead of running again. addMainTaskRecord saves
 * a new task in the processing status with its parameters as JSON. ApiServiceHelper later writes
 * the result and the finished status onto that same record. idempotentInvoke reads the record by
 * key and tells three cases apart: no record, a record not yet finished, and a finished record
 * whose stored result JSON is returned.
 */
package kd.mpscmm.msbd.helper;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 外部集成调用幂等处理：按幂等因子查询主任务结果，新增主任务记录
 */
public class ApiIdempotentAction {

    /** 主任务实体 */
    public static final String MAIN_TASK_ENTITY = "msbd_apimaintask";
    /** 主任务状态：处理中 */
    public static final String STATUS_PROCESSING = "A";
    /** 主任务状态：已完成 */
    public static final String STATUS_FINISHED = "B";

    /**
     * 幂等查询
     * @param uniquekey 幂等因子
     * @return 无主任务时返回空字符串；主任务处理中时返回处理中提示；否则返回主任务的执行结果（ApiResult的JSON）
     */
    public static String idempotentInvoke(String uniquekey) {
        // A blank key (null, empty or only whitespace) is refused before any query, so no task is
        // looked up under it.
        if (StringUtils.isBlank(uniquekey)) {
            throw new KDBizException(ResManager.loadKDString("幂等因子不能为空，请确认参数信息。", "ApiIdempotentAction_0",
                    "mpscmm-msbd-scmcapi"));
        }
        DynamicObject mainTask = QueryServiceHelper.queryOne(MAIN_TASK_ENTITY, "id,status,result",
                new QFilter("uniquekey", "=", uniquekey).toArray());
        // An empty string means no request with this key has been recorded yet.
        if (mainTask == null) {
            return "";
        }
        // Any status other than finished, not only processing, yields the waiting text. Callers
        // tell this text from a result by the leading brace of the result JSON.
        if (!STATUS_FINISHED.equals(mainTask.getString("status"))) {
            return ResManager.loadKDString("幂等因子“{0}”的请求正在处理中，请稍候查询结果。", "ApiIdempotentAction_3",
                    "mpscmm-msbd-scmcapi", uniquekey);
        }
        return mainTask.getString("result");
    }

    /**
     * 新增主任务记录
     * @param uniquekey 幂等因子
     * @param scenescode 场景编码
     * @param configId 外部集成配置ID
     * @param batchid 子任务批处理标识
     * @param params 代理接口报文配置
     * @return 主任务ID
     */
    public static Long addMainTaskRecord(String uniquekey, String scenescode, Long configId, String batchid,
            Map<String, Object> params) {
        DynamicObject mainTask = new DynamicObject(EntityMetadataCache.getDataEntityType(MAIN_TASK_ENTITY));
        mainTask.set("uniquekey", uniquekey);
        mainTask.set("scenescode", scenescode);
        mainTask.set("configid", configId);
        mainTask.set("batchid", batchid);
        mainTask.set("params", SerializationUtils.toJsonString(params));
        mainTask.set("status", STATUS_PROCESSING);
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", MAIN_TASK_ENTITY,
                new DynamicObject[]{mainTask}, OperateOption.create());
        if (!saveResult.isSuccess()) {
            throw new KDBizException(saveResult.getMessage());
        }
        // The id is read after the save because the save operation assigns it. A failed save
        // throws with the operation message instead of returning an id.
        return mainTask.getLong("id");
    }
}
