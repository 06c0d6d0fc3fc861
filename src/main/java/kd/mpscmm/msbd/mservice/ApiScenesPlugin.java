package kd.mpscmm.msbd.mservice;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/**
 * 场景插件：外部集成配置的场景插件（scenesplugin）所指的类实现此接口
 */
public interface ApiScenesPlugin {

    /**
     * 执行主任务
     * @param configId 外部集成配置ID
     * @param taskParams 主任务ID与其代理接口报文
     * @return 主任务ID与其执行结果
     */
    Map<Long, ApiResult> execute(Long configId, Map<Long, Map<String, Object>> taskParams);
}
