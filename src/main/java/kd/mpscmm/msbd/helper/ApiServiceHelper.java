/*
 * Runs one stored main task through the scene plugin named by its integration config and writes
 * the outcome back onto the task. syncInvoke loads the task and its config, creates the plugin
 * class reflectively and passes it the task's JSON parameters under the task id. It turns any
 * exception into a failed result, so a plugin failure still leaves the task finished with a result
 * that idempotent lookups return. asyncInvoke runs the same path on a new thread and returns at
 * once.
 */
package kd.mpscmm.msbd.helper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.mpscmm.msbd.mservice.ApiScenesPlugin;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.SCMCApiResultUtil;

/**
 * 执行主任务：按外部集成配置的场景插件同步或异步执行，并保存执行结果
 */
public class ApiServiceHelper {

    /**
     * Logs plugin failures with the task id before they are turned into a failed result.
     */
    private static final Log logger = LogFactory.getLog(ApiServiceHelper.class);
    /** 执行成功错误码 */
    public static final String ERR_CODE_SUCCESS = "0";
    /** 执行失败错误码 */
    public static final String ERR_CODE_FAIL = "1";

    /**
     * 同步执行主任务
     * @param taskId 主任务ID
     * @return 执行结果，成功时错误码为0
     */
    @SuppressWarnings("unchecked")
    public static ApiResult syncInvoke(Long taskId) {
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(ApiIdempotentAction.MAIN_TASK_ENTITY,
                new QFilter("id", "=", taskId).toArray());
        ApiResult result;
        try {
            DynamicObject conf = BusinessDataServiceHelper.loadSingle("msbd_tree_apiproxycfg", "id,scenesplugin",
                    new QFilter("id", "=", mainTask.getLong("configid")).toArray());
            String scenesPlugin = conf.getString("scenesplugin");
            // The plugin class needs an accessible no-argument constructor. An unknown class name
            // raises ClassNotFoundException inside the catch below and ends up as the stored
            // failure message.
            ApiScenesPlugin plugin = (ApiScenesPlugin) Class.forName(scenesPlugin).getDeclaredConstructor().newInstance();
            Map<String, Object> params = SerializationUtils.fromJsonString(mainTask.getString("params"), Map.class);
            // Only this one task is passed, and only its entry in the returned map is used.
            result = plugin.execute(conf.getLong("id"), Collections.singletonMap(taskId, params)).get(taskId);
            if (result == null) {
                throw new KDBizException(ResManager.loadKDString("场景插件{0}未返回主任务{1}的执行结果。",
                        "ApiServiceHelper_1", "mpscmm-msbd-scmcapi", scenesPlugin, String.valueOf(taskId)));
            }
        } catch (Exception e) {
            logger.error("ApiServiceHelper#syncInvoke 执行异常, 主任务ID={}", taskId, e);
            // The full stack trace text becomes the failure message, which is how the exception
            // class name reaches the stored result.
            result = SCMCApiResultUtil.createFailResult(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        // The code is derived from the success flag whatever the plugin set: 0 on success, 1
        // otherwise.
        result.setErrorCode(result.getSuccess() ? ERR_CODE_SUCCESS : ERR_CODE_FAIL);
        mainTask.set("result", SerializationUtils.toJsonString(result));
        mainTask.set("status", ApiIdempotentAction.STATUS_FINISHED);
        // Result and finished status go out in one save, so idempotentInvoke never sees the
        // finished status without a result.
        OperationServiceHelper.executeOperate("save", ApiIdempotentAction.MAIN_TASK_ENTITY,
                new DynamicObject[]{mainTask}, OperateOption.create());
        return result;
    }

    /**
     * 在后台线程中执行主任务，结果通过幂等因子查询
     * @param taskId 主任务ID
     */
    public static void asyncInvoke(Long taskId) {
        // The thread is started and not joined. The caller learns the outcome only by querying the
        // idempotency key, as ScmcOpenApiServiceTest does by polling.
        new Thread(() -> syncInvoke(taskId), "msbd-apitask-" + taskId).start();
    }
}
