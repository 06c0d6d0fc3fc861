/*
 * Exposes a POST endpoint that stores the caller's scene code on this instance and then hands the
 * idempotency key, batch id and parameter map to the inherited doExpose. The two overrides give
 * the base class the stored scene and the implementation class name, so the scene must be assigned
 * before doExpose runs.
 */
package kd.mpscmm.msbd.mservice.exposeapi;

import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.mpscmm.msbd.mservice.ApiExposeService;
import kd.mpscmm.msbd.mservice.scmcbillapi.SCMCBotpApiServiceImpl;

@ApiController(value = "msbd", desc = "供应链API框架_关联生成")
public class SCMCBotpApiService extends ApiExposeService {

    private static final String MAPPING_PATH = "doScmcBillBotpApi";

    /**
     * Starts as an empty string and holds the scene from the most recent request on this instance.
     */
    protected String scene = "";

    @ApiPostMapping(MAPPING_PATH)
    public CustomApiResult<String> doExposeWithScene(@ApiParam(value = "幂等因子", required = true) String uniquekey,
        @ApiParam(value = "场景编码", example = "im_purinbill", required = true) String scene,
        @ApiParam("子任务批处理标识,标识相同类型数据可以同时处理, 如：im_purinbill") String batchid,
        @ApiParam("代理接口报文配置") Map<String, Object> params) {
        // Must come before doExpose, because getScenesCode reads this field rather than the
        // parameter.
        this.scene = scene;//把参数传进去
        return doExpose(uniquekey, batchid, params);
    }

    @Override
    protected String getExcuteClassName() {
        // getCanonicalName yields the fully qualified class name as a String.
        return SCMCBotpApiServiceImpl.class.getCanonicalName();//Class实现类
    }

    @Override
    protected String getScenesCode() {
        return scene;//场景编码
    }

}
