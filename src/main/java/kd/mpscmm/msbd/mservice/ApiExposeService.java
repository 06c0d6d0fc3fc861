package kd.mpscmm.msbd.mservice;

import java.io.Serializable;
import java.util.Map;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 对外暴露服务基类：以子类的场景编码和场景插件执行外部集成调用
 */
public abstract class ApiExposeService implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return 场景插件类名，该类实现ApiScenesPlugin
     */
    protected abstract String getExcuteClassName();

    /**
     * @return 场景编码
     */
    protected abstract String getScenesCode();

    /**
     * 执行外部集成调用
     * @param uniquekey 幂等因子
     * @param batchid 子任务批处理标识
     * @param params 代理接口报文配置
     * @return 同ScmcOpenApiService#invokeScmcOpenApi
     */
    public CustomApiResult<String> doExpose(String uniquekey, String batchid, Map<String, Object> params) {
        return new ScmcOpenApiService().invokeScmcOpenApi(uniquekey, getScenesCode(), batchid, params,
                getExcuteClassName());
    }
}
