/*
 * Exposes three OpenAPI POST endpoints over the msbd_tree_apiproxycfg integration configuration.
 * invokeScmcOpenApi runs one integration call: it first asks the idempotent store for an earlier
 * result for the unique key. If there is none, it looks up the scene's configuration, creating a
 * default one if the code is unknown. It then records a main task and runs it either
 * asynchronously or synchronously. queryApiProxyCfg lists enabled configurations for a source and
 * target bill, and parseApiProxyCfg returns one configuration with its match, assign and operation
 * entries. Besides the static logger and error code, the endpoints share no state, and each turns
 * any Throwable into a failed result.
 */
package kd.mpscmm.msbd.mservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.helper.ApiIdempotentAction;
import kd.mpscmm.msbd.helper.ApiServiceHelper;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgDetail;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgItem;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgParseParam;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgQueryParam;

/**
 * Registers the endpoints under the "msbd" controller; the class is Serializable and has no
 * instance fields.
 */
@ApiController(value = "msbd", desc = "供应链OpenApi接口")
public class ScmcOpenApiService implements Serializable {

    private static final Log logger = LogFactory.getLog(ScmcOpenApiService.class);
    /**
     * The only failure code any endpoint returns, used both for validation errors thrown as
     * KDBizException and for unexpected exceptions.
     */
    private static final String ERR_CODE_SYS_EX = "999";

    /**
     * 执行外部集成调用：幂等查询、主任务生成、同步或异步执行
     * @param uniquekey 幂等因子
     * @param scenescode 场景编码
     * @param batchid 子任务批处理标识,标识相同类型数据可以同时处理， 如：im_purinbill
     * @param params 代理接口报文配置
     * @param scenesPlugin 场景适配插件，场景编码无对应配置时用于新建配置
     * @apiNote 调用示例：{"uniquekey":"0001", "scenescode":"im_purinbill_im_invissue","batchid":"im_purinbill","params":{"planno":"PURPLAN20001"}}
     * @return 异步时返回已接收提示，同步时返回执行结果的错误码
     */
    @ApiPostMapping("invokeScmcOpenApi")
    public CustomApiResult<String> invokeScmcOpenApi(
            @ApiParam("幂等因子") String uniquekey,
            @ApiParam("场景编码") String scenescode,
            @ApiParam("子任务批处理标识,标识相同类型数据可以同时处理, 如：im_purinbill") String batchid,
            @ApiParam("代理接口报文配置") Map<String, Object> params,
            String scenesPlugin){
        // Assigned on every path before the return: the try block either returns early or sets it,
        // and the catch block always sets it.
        CustomApiResult<String> result = null;
        String invokeResult = "";

        try {
            // 幂等查询，返回空字符串表示无已有结果
            String queryResult = ApiIdempotentAction.idempotentInvoke(uniquekey);
            // A non-empty stored result short-circuits the call, so repeating a unique key returns
            // the earlier outcome without reading the configuration or creating another task.
            if(!queryResult.isEmpty()){
                // 返回已有结果
                return CustomApiResult.success(queryResult);
            }

            // 获取代理接口配置信息
            DynamicObject conf = QueryServiceHelper.queryOne("msbd_tree_apiproxycfg", "id, async, scenesplugin,enable", new QFilter("number", "=", scenescode).toArray());
            // A null result means no configuration has this number; an empty scene code is
            // rejected only on this branch, so a default configuration is never created for an
            // empty code.
            if(conf == null){
                // 未匹配场景编码
                if(scenescode == null || scenescode.isEmpty()){
                    // The exception is caught below and returned as a failure with code 999 and
                    // this message.
                    throw new KDBizException(ResManager.loadKDString("场景编码不能为空，请确认参数信息。", "ApiIdempotentAction_1", "mpscmm-msbd-scmcapi", scenescode));
                }
                // 按场景编码新建配置
                conf = generateConfScenesPlugin(scenescode, scenesPlugin);
            }

            // 先判断该场景编码是否启用
            String enable = conf.getString("enable");
            // Any value other than the string "1", null included, counts as disabled; the check
            // runs before the main task is recorded, so a disabled scene leaves no task behind.
            if(!"1".equals(enable)){
                throw new KDBizException(ResManager.loadKDString("场景编码为{0}的外部集成配置已禁用，请启用后重试。", "ApiIdempotentAction_2", "mpscmm-msbd-scmcapi", scenescode));
            }

            // Links the new main task to the configuration that will drive it.
            Long configId = conf.getLong("id");

            // 新增主任务记录
            Long mainTaskId = ApiIdempotentAction.addMainTaskRecord(uniquekey, scenescode, configId, batchid, params);

            // 判断是否配置为异步执行，是则返回：已接收请求，正在处理中。
            if(conf.getBoolean("async")){
                // Returns straight after queuing, so the caller gets only an acknowledgement; the
                // outcome is later read back through the same unique key.
                ApiServiceHelper.asyncInvoke(mainTaskId);
                // The message embeds the unique key so the caller knows which key to resend for
                // the result.
                invokeResult = ResManager.loadKDString("已接收请求，正在处理中。请稍候，可以通过幂等因子“{0}”查询结果。", "ScmcOpenApiService_2", "mpscmm-msbd-scmcapi", uniquekey);
            }else{
                // 同步执行，等待结果
                ApiResult apiResult = ApiServiceHelper.syncInvoke(mainTaskId);
                // Only the error code of the synchronous ApiResult is passed back to the caller;
                // its data and message are dropped.
                invokeResult = apiResult.getErrorCode();
            }
            result = CustomApiResult.success(invokeResult);
        }catch (Throwable e){
            // Catching Throwable also turns Errors into a failed API result instead of letting
            // them escape the endpoint.
            logger.error("invokeScmcOpenApi exception", e);
            result = CustomApiResult.fail(ERR_CODE_SYS_EX, e.getMessage());
            // The message is copied into data as well, so callers that read only the data field
            // still see why the call failed.
            result.setData(e.getMessage());
        }

        return result;
    }

    /**
     * 保存外部集成设置数据
     * @param scenescode 场景编码
     * @param scenesPlugin 场景适配插件
     * @return 已保存的配置
     */
    private DynamicObject generateConfScenesPlugin(String scenescode, String scenesPlugin) {
        // 初始化配置数据：默认启用；非预设；编码即名称；异步执行；业务场景：CREBILL；单据状态：C；作业行数上限：10000
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("msbd_tree_apiproxycfg");
        // The empty object is built from the entity's cached metadata, so every property set below
        // must exist on msbd_tree_apiproxycfg.
        DynamicObject config =  new DynamicObject(entityType);
        // The current request user becomes both creator and modifier of the generated
        // configuration.
        RequestContext requestContext = RequestContext.getOrCreate();
        long userId = requestContext.getCurrUserId();

        // The scene code serves as both number and name, so a later call with the same code finds
        // this configuration through the number filter in invokeScmcOpenApi.
        config.set("number", scenescode);
        config.set("name", scenescode);
        config.set("scenesplugin", scenesPlugin);
        // Caps the generated configuration's job line count at 10000.
        config.set("joblimit", 10000L);

        // Generated configurations run asynchronously, so the first call for an unknown scene code
        // takes the queued branch and gets the acknowledgement message back.
        config.set("async", true);
        config.set("bizscenes", "CREBILL");
        config.set("billstatus", "C");
        // Marks the generated configuration as enabled and not preset.
        config.set("enable", 1);
        config.set("status", "C");
        config.set("ispreset", 0);
        config.set("creator", userId);
        config.set("createtime", new Date());
        config.set("modifier", userId);
        config.set("modifytime", new Date());

        // Saving through the "save" operation runs the entity's save pipeline instead of writing
        // to the database directly.
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "msbd_tree_apiproxycfg",
                new DynamicObject[]{config}, OperateOption.create());
        // A failed save throws with the operation's message, which invokeScmcOpenApi catches and
        // returns as a 999 failure; no main task is created.
        if (!saveResult.isSuccess()) {
            throw new KDBizException(saveResult.getMessage());
        }

        return config;
    }

    /**
     * 根据来源单据和目标单据查询已启用的外部集成配置
     * @param param 查询参数：来源单据标识、目标单据标识、规则分组编码（可选）
     * @return 匹配条件的配置列表（编码、名称、ID、来源单、目标单、规则编号等）
     */
    @ApiPostMapping(value = "queryApiProxyCfg", desc = "根据来源单据和目标单据查询外部集成配置")
    public CustomApiResult<List<ApiProxyCfgItem>> queryApiProxyCfg(
            @ApiParam("查询参数") ApiProxyCfgQueryParam param) {
        CustomApiResult<List<ApiProxyCfgItem>> result;
        try {
            // A null request body is tolerated here: every value becomes null and then fails the
            // checks below instead of throwing a NullPointerException.
            String srcBillNumber = param == null ? null : param.getSrcBillNumber();
            String targetBillNumber = param == null ? null : param.getTargetBillNumber();
            String groupNumber = param == null ? null : param.getGroupNumber();
            // 入参校验
            if (srcBillNumber == null || srcBillNumber.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("来源单据标识不能为空。", "ScmcOpenApiService_3",
                        "mpscmm-msbd-scmcapi"));
            }
            if (targetBillNumber == null || targetBillNumber.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("目标单据标识不能为空。", "ScmcOpenApiService_4",
                        "mpscmm-msbd-scmcapi"));
            }

            QFilter srcBillFilter = new QFilter("srcbill.number", "=", srcBillNumber);
            QFilter targetBillFilter = new QFilter("targetbill.number", "=", targetBillNumber);
            // Only enabled configurations are listed, matching the string "1" test that
            // invokeScmcOpenApi applies.
            QFilter enableFilter = new QFilter("enable", "=", "1");

            List<QFilter> filters = new ArrayList<>();
            filters.add(srcBillFilter);
            filters.add(targetBillFilter);
            filters.add(enableFilter);

            // The group filter is optional; when it is absent, matching configurations from every
            // group are returned.
            if (groupNumber != null && !groupNumber.isEmpty()) {
                filters.add(new QFilter("group.number", "=", groupNumber));
            }

            // The query returns flat rows, so referenced-bill properties come back under the same
            // dotted names used in the select list and are read that way below.
            DynamicObjectCollection configs = QueryServiceHelper.query(
                    "msbd_tree_apiproxycfg",
                    "id,number,name,enable,bizscenes,billstatus,scenesplugin,async,srcbill.number,srcbill.name,targetbill.number,targetbill.name,botprule.number",
                    filters.toArray(new QFilter[0]));

            // When nothing matches, the endpoint returns success with an empty list, not a
            // failure.
            List<ApiProxyCfgItem> configList = new ArrayList<>();
            for (DynamicObject cfg : configs) {
                ApiProxyCfgItem item = new ApiProxyCfgItem();
                item.setId(cfg.get("id"));
                item.setNumber(cfg.getString("number"));
                item.setName(cfg.getString("name"));
                item.setEnable(cfg.getString("enable"));
                item.setBizscenes(cfg.getString("bizscenes"));
                item.setBillstatus(cfg.getString("billstatus"));
                item.setScenesplugin(cfg.getString("scenesplugin"));
                item.setAsync(cfg.getBoolean("async"));
                item.setSrcbillNumber(cfg.getString("srcbill.number"));
                item.setSrcbillName(cfg.getString("srcbill.name"));
                item.setTargetbillNumber(cfg.getString("targetbill.number"));
                item.setTargetbillName(cfg.getString("targetbill.name"));
                item.setBotpruleNumber(cfg.getString("botprule.number"));
                configList.add(item);
            }

            result = CustomApiResult.success(configList);
        } catch (Throwable e) {
            // Unlike invokeScmcOpenApi, the failure carries the message only and leaves data
            // unset.
            logger.error("queryApiProxyCfg exception", e);
            result = CustomApiResult.fail(ERR_CODE_SYS_EX, e.getMessage());
        }
        return result;
    }

    /**
     * 根据外部集成配置编码返回原单匹配字段与目标单赋值字段的映射完整信息
     * @param param 解析参数，含外部集成配置编码
     * @return 完整映射数据：基本信息、原单匹配字段列表、目标单赋值字段列表、操作列表
     */
    @ApiPostMapping(value = "parseApiProxyCfg", desc = "解析指定编码的外部集成配置，返回原单匹配字段与目标单赋值字段的完整映射信息，供大模型构建请求参数使用")
    public CustomApiResult<ApiProxyCfgDetail> parseApiProxyCfg(
            @ApiParam("解析参数") ApiProxyCfgParseParam param) {
        CustomApiResult<ApiProxyCfgDetail> result;
        try {
            // A null body yields a null code, which the check below rejects.
            String scenesCode = param == null ? null : param.getScenesCode();
            // 入参校验
            if (scenesCode == null || scenesCode.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("外部集成配置编码不能为空。", "ScmcOpenApiService_5",
                        "mpscmm-msbd-scmcapi"));
            }

            // Entry-level properties are selected with their entry prefix; loadSingle then returns
            // them as nested collections, and references as objects, read through getDynamicObject
            // and getDynamicObjectCollection below.
            String selectFields =
                    "id,number,name,enable,bizscenes,billstatus,scenesplugin,async,callback,"
                    + "srcbill.number,srcbill.name,targetbill.number,targetbill.name,botprule.number,"
                    + "matchentry.srcbillmatchfield,matchentry.srcbillmatchfieldkey,matchentry.paramname,"
                    + "matchentry.paramdescription,matchentry.paramtype,matchentry.ismustinput,matchentry.paramexample,"
                    + "assignentry.tarbillassignfield,assignentry.tarbillassignfieldkey,assignentry.tarparamname,"
                    + "assignentry.tarparamdescription,assignentry.tarparamtype,assignentry.tarismustinput,"
                    + "assignentry.tarparamexample,assignentry.assignmethod,assignentry.isnegate,assignentry.ismultivalue,"
                    + "assignentry.defaultvalue,"
                    + "operateentry.operation,operateentry.undooperation";

            // The lookup has no enable filter, so disabled configurations can still be parsed; the
            // enable value is returned so the caller can tell.
            DynamicObject cfg = BusinessDataServiceHelper.loadSingle("msbd_tree_apiproxycfg",
                    selectFields, new QFilter("number", "=", scenesCode).toArray());

            // An unknown code is reported as a failure naming the code, for example "ABC" gives
            // the message for configuration ABC not existing.
            if (cfg == null) {
                throw new KDBizException(ResManager.loadKDString(
                        "编码为{0}的外部集成配置不存在。", "ScmcOpenApiService_6",
                        "mpscmm-msbd-scmcapi", scenesCode));
            }

            // 组装返回详细数据
            ApiProxyCfgDetail data = new ApiProxyCfgDetail();
            data.setNumber(cfg.getString("number"));
            data.setName(cfg.getString("name"));
            data.setEnable(cfg.getString("enable"));
            data.setBizscenes(cfg.getString("bizscenes"));
            data.setBillstatus(cfg.getString("billstatus"));
            data.setAsync(cfg.getBoolean("async"));
            data.setCallback(cfg.getString("callback"));

            // A configuration without a source bill leaves the source fields unset instead of
            // failing; the target bill and rule below are handled the same way.
            DynamicObject srcObj = cfg.getDynamicObject("srcbill");
            if (srcObj != null) {
                data.setSrcbillNumber(srcObj.getString("number"));
                data.setSrcbillName(srcObj.getString("name"));
            }

            DynamicObject tgtObj = cfg.getDynamicObject("targetbill");
            if (tgtObj != null) {
                data.setTargetbillNumber(tgtObj.getString("number"));
                data.setTargetbillName(tgtObj.getString("name"));
            }

            DynamicObject botpObj = cfg.getDynamicObject("botprule");
            if (botpObj != null) {
                data.setBotpruleNumber(botpObj.getString("number"));
            }

            // 原单匹配字段分录
            DynamicObjectCollection matchEntries = cfg.getDynamicObjectCollection("matchentry");
            List<ApiProxyCfgDetail.MatchEntryItem> matchFields = new ArrayList<>();
            // Entries are copied in collection order, one item per row; a configuration with no
            // match rows yields an empty list.
            for (DynamicObject entry : matchEntries) {
                ApiProxyCfgDetail.MatchEntryItem field = new ApiProxyCfgDetail.MatchEntryItem();
                field.setSrcbillmatchfield(entry.getString("srcbillmatchfield"));
                field.setSrcbillmatchfieldkey(entry.getString("srcbillmatchfieldkey"));
                field.setParamname(entry.getString("paramname"));
                field.setParamdescription(entry.getString("paramdescription"));
                field.setParamtype(entry.getString("paramtype"));
                field.setIsmustinput(entry.getString("ismustinput"));
                field.setParamexample(entry.getString("paramexample"));
                matchFields.add(field);
            }
            data.setMatchentry(matchFields);

            // 目标单赋值字段分录
            DynamicObjectCollection assignEntries = cfg.getDynamicObjectCollection("assignentry");
            List<ApiProxyCfgDetail.AssignEntryItem> assignFields = new ArrayList<>();
            // Each assign row becomes one item carrying its parameter description, assignment
            // method, negate, multi-value and default value flags as strings.
            for (DynamicObject entry : assignEntries) {
                ApiProxyCfgDetail.AssignEntryItem field = new ApiProxyCfgDetail.AssignEntryItem();
                field.setTarbillassignfield(entry.getString("tarbillassignfield"));
                field.setTarbillassignfieldkey(entry.getString("tarbillassignfieldkey"));
                field.setTarparamname(entry.getString("tarparamname"));
                field.setTarparamdescription(entry.getString("tarparamdescription"));
                field.setTarparamtype(entry.getString("tarparamtype"));
                field.setTarismustinput(entry.getString("tarismustinput"));
                field.setTarparamexample(entry.getString("tarparamexample"));
                field.setAssignmethod(entry.getString("assignmethod"));
                field.setIsnegate(entry.getString("isnegate"));
                field.setIsmultivalue(entry.getString("ismultivalue"));
                field.setDefaultvalue(entry.getString("defaultvalue"));
                assignFields.add(field);
            }
            data.setAssignentry(assignFields);

            // 操作分录
            DynamicObjectCollection operateEntries = cfg.getDynamicObjectCollection("operateentry");
            List<ApiProxyCfgDetail.OperateEntryItem> operations = new ArrayList<>();
            // Each operation row pairs an operation with its undo operation.
            for (DynamicObject entry : operateEntries) {
                ApiProxyCfgDetail.OperateEntryItem op = new ApiProxyCfgDetail.OperateEntryItem();
                op.setOperation(entry.getString("operation"));
                op.setUndooperation(entry.getString("undooperation"));
                operations.add(op);
            }
            data.setOperateentry(operations);

            result = CustomApiResult.success(data);
        } catch (Throwable e) {
            // Any failure during loading or mapping, including a missing configuration, returns
            // code 999 with the exception message and no data.
            logger.error("parseApiProxyCfg exception", e);
            result = CustomApiResult.fail(ERR_CODE_SYS_EX, e.getMessage());
        }
        return result;
    }
}
