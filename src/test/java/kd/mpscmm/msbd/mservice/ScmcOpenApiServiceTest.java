/*
 * Exercises ScmcOpenApiService end to end on example data loaded into MemoryStore before each
 * test. It covers listing and parsing integration configs, refusing bad input, and invoking
 * synchronous and asynchronous scenes. Idempotency is checked through the main-task records: a
 * repeated key returns the stored result without creating a second bill. Asynchronous runs are
 * awaited by polling ApiIdempotentAction until a JSON result appears. A failure inside a scene
 * plugin, whether from a missing conversion rule or a class that cannot be loaded, is expected as
 * a stored failed result with error code 1, not as a refusal.
 */
package kd.mpscmm.msbd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.helper.ApiIdempotentAction;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgDetail;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgItem;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgParseParam;
import kd.mpscmm.msbd.mservice.model.ApiProxyCfgQueryParam;
import kd.mpscmm.msbd.mservice.scmcbillapi.SCMCBotpApiServiceImpl;

class ScmcOpenApiServiceTest {

    /**
     * These are the scene codes of the synchronous and asynchronous configs in the example data,
     * and the first test also expects them as conversion rule numbers.
     */
    private static final String SYNC = "pm_purorderbill_im_purinbill";
    private static final String ASYNC = "pm_purorderbill_im_purinbill_async";

    private final ScmcOpenApiService service = new ScmcOpenApiService();

    @BeforeEach
    void loadExampleData() {
        // Loaded before every test so each one starts from the same example data.
        MemoryStore.load("data/example.json");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> exampleParams() {
        // Two match parameters, one header text parameter, and one entries row with a quantity of
        // 4.
        return SerializationUtils.fromJsonString(
                "{\"orderno\":\"PO-001\",\"material\":\"M01\",\"remark\":\"r1\",\"entries\":[{\"qty\":4}]}", Map.class);
    }

    private static ApiProxyCfgQueryParam queryParam(String src, String target, String group) {
        ApiProxyCfgQueryParam param = new ApiProxyCfgQueryParam();
        param.setSrcBillNumber(src);
        param.setTargetBillNumber(target);
        param.setGroupNumber(group);
        return param;
    }

    private static ApiProxyCfgParseParam parseParam(String scenesCode) {
        ApiProxyCfgParseParam param = new ApiProxyCfgParseParam();
        param.setScenesCode(scenesCode);
        return param;
    }

    private static void assertRefused(CustomApiResult<?> result, String message) {
        assertFalse(result.getStatus());
        assertTrue(result.getMessage().contains(message), result.getMessage());
    }

    /**
     * Polls at most 200 times, 25 ms apart, about five seconds in all. A stored result is JSON and
     * starts with a brace, while an unknown key gives an empty string and a running task gives the
     * processing text.
     */
    private static ApiResult awaitStoredResult(String uniquekey) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String stored = ApiIdempotentAction.idempotentInvoke(uniquekey);
            if (stored.startsWith("{")) {
                return SerializationUtils.fromJsonString(stored, ApiResult.class);
            }
            Thread.sleep(25);
        }
        // fail throws, so this return only satisfies the method's result type.
        return fail("no stored result for " + uniquekey);
    }

    @Test
    void queryApiProxyCfgListsTheEnabledConfigsOfABillPair() {
        // A null group applies no group filter; the SCM group matches both configs, and an unknown
        // group matches none.
        CustomApiResult<List<ApiProxyCfgItem>> result = service.queryApiProxyCfg(queryParam("pm_purorderbill", "im_purinbill", null));
        assertTrue(result.getStatus());
        List<ApiProxyCfgItem> items = result.getData();
        assertEquals(Arrays.asList(SYNC, ASYNC), items.stream().map(ApiProxyCfgItem::getNumber).collect(Collectors.toList()));
        assertEquals("采购订单", items.get(0).getSrcbillName());
        assertEquals("im_purinbill", items.get(0).getTargetbillNumber());
        assertEquals(SYNC, items.get(0).getBotpruleNumber());

        assertEquals(2, service.queryApiProxyCfg(queryParam("pm_purorderbill", "im_purinbill", "SCM")).getData().size());
        assertTrue(service.queryApiProxyCfg(queryParam("pm_purorderbill", "im_purinbill", "OTHER")).getData().isEmpty());
    }

    @Test
    void queryApiProxyCfgRefusesAMissingBill() {
        assertRefused(service.queryApiProxyCfg(queryParam("", "im_purinbill", null)), "来源单据标识不能为空");
        assertRefused(service.queryApiProxyCfg(queryParam("pm_purorderbill", null, null)), "目标单据标识不能为空");
    }

    @Test
    void parseApiProxyCfgGivesTheWholeConfig() {
        CustomApiResult<ApiProxyCfgDetail> result = service.parseApiProxyCfg(parseParam(SYNC));
        assertTrue(result.getStatus());
        ApiProxyCfgDetail detail = result.getData();
        assertEquals("pm_purorderbill", detail.getSrcbillNumber());
        assertEquals("采购入库单", detail.getTargetbillName());
        assertEquals(2, detail.getMatchentry().size());
        assertEquals("orderno", detail.getMatchentry().get(0).getParamname());
        assertEquals(4, detail.getAssignentry().size());
        assertEquals("WH01", detail.getAssignentry().get(3).getDefaultvalue());
        assertEquals(3, detail.getOperateentry().size());
        assertEquals("unaudit", detail.getOperateentry().get(2).getUndooperation());
    }

    @Test
    void parseApiProxyCfgRefusesABlankOrUnknownCode() {
        assertRefused(service.parseApiProxyCfg(parseParam("")), "外部集成配置编码不能为空");
        assertRefused(service.parseApiProxyCfg(parseParam("nope")), "编码为nope的外部集成配置不存在");
    }

    @Test
    void synchronousSceneRunsOnceAndTheSameKeyGivesItsStoredResult() {
        // The first synchronous call returns only the error code. The second finds the finished
        // task and returns its stored JSON, and only one bill exists afterwards.
        assertEquals("0", service.invokeScmcOpenApi("u1", SYNC, "im_purinbill", exampleParams(), null).getData());
        String again = service.invokeScmcOpenApi("u1", SYNC, "im_purinbill", exampleParams(), null).getData();

        DynamicObjectCollection bills = QueryServiceHelper.query("im_purinbill", "id,billno", new QFilter[0]);
        assertEquals(1, bills.size());
        ApiResult stored = SerializationUtils.fromJsonString(again, ApiResult.class);
        assertEquals("0", stored.getErrorCode());
        // Success data lists each created bill as its id and bill number, followed by a semicolon.
        assertEquals("id=" + bills.get(0).get("id") + ",billNo=" + bills.get(0).get("billno") + ";", stored.getData());
    }

    @Test
    void asynchronousSceneIsAcceptedAtOnceAndStoresItsResult() throws InterruptedException {
        String accepted = service.invokeScmcOpenApi("u2", ASYNC, "im_purinbill", exampleParams(), null).getData();
        // An asynchronous call answers with the acceptance text before the plugin has run.
        assertTrue(accepted.startsWith("已接收请求"), accepted);
        ApiResult stored = awaitStoredResult("u2");
        assertTrue(stored.getSuccess(), stored.getMessage());
        assertEquals(1, QueryServiceHelper.query("im_purinbill", "id", new QFilter[0]).size());
    }

    @Test
    void unknownSceneCodeCreatesItsConfigAndAFailingPluginIsAFailedResult() throws InterruptedException {
        String plugin = SCMCBotpApiServiceImpl.class.getName();
        // An unknown scene code given with a plugin class name creates a config, which is shown
        // afterwards as asynchronous. The push then fails for lack of a conversion rule, and the
        // failure is stored with error code 1.
        assertTrue(service.invokeScmcOpenApi("u3", "new_scene", null, exampleParams(), plugin).getData().startsWith("已接收请求"));
        ApiResult stored = awaitStoredResult("u3");
        assertEquals("1", stored.getErrorCode());
        assertTrue(stored.getMessage().contains("转换规则"), stored.getMessage());
        assertTrue(service.parseApiProxyCfg(parseParam("new_scene")).getData().getAsync());

        // A class name that cannot be loaded still yields a stored failed result, and the
        // exception class name comes through in the stack trace text.
        service.invokeScmcOpenApi("u4", "other_scene", null, exampleParams(), "no.such.ScenesPlugin");
        stored = awaitStoredResult("u4");
        assertEquals("1", stored.getErrorCode());
        assertTrue(stored.getMessage().contains("ClassNotFoundException"), stored.getMessage());
    }

    @Test
    void invokeRefusesABlankCodeADisabledConfigAndABlankKey() {
        assertRefused(service.invokeScmcOpenApi("u5", "", null, exampleParams(), null), "场景编码不能为空");
        assertRefused(service.invokeScmcOpenApi("u6", "pm_purorderbill_im_purinbill_off", null, exampleParams(), null), "已禁用");
        assertRefused(service.invokeScmcOpenApi(" ", SYNC, null, exampleParams(), null), "幂等因子不能为空");
        // None of the refused calls leaves a main-task record behind.
        assertTrue(QueryServiceHelper.query(ApiIdempotentAction.MAIN_TASK_ENTITY, "id", new QFilter[0]).isEmpty());
    }

    @Test
    void aKeyWhoseTaskStillRunsGetsTheProcessingText() {
        // A task recorded without being run stays in the processing status, so its key gets the
        // waiting text.
        ApiIdempotentAction.addMainTaskRecord("u7", SYNC, 1L, "im_purinbill", exampleParams());
        assertTrue(ApiIdempotentAction.idempotentInvoke("u7").contains("正在处理中"));
    }
}
