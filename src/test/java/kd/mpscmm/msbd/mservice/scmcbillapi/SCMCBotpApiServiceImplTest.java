/*
 * Tests SCMCBotpApiServiceImpl.execute and its check utilities against the in-memory store and
 * proxy config 1. execute takes a map from task key to request parameters and returns results
 * under the same keys. Each test reloads example data. It may edit one entry collection of the
 * config through a save, then runs the conversion and queries the inbound bill's entry rows. The
 * cases cover filling entry rows by index, type and mandatory checks, unusable configs, a limit on
 * matched source rows, and undoing finished operations when a later one fails.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyAssignConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.ApiParamCheckUtil;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.SCMCApiCommonUtil;

class SCMCBotpApiServiceImplTest {

    private static final long SYNC_CONFIG_ID = 1L;

    @BeforeEach
    void loadExampleData() {
        MemoryStore.load("data/example.json");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(String json) {
        return SerializationUtils.fromJsonString(json, Map.class);
    }

    private static ApiResult run(String json) {
        // The result map is read back under the same key the parameters went in with.
        return new SCMCBotpApiServiceImpl().execute(SYNC_CONFIG_ID, Collections.singletonMap(7L, params(json))).get(7L);
    }

    /**
     * Loads config 1, lets the caller edit one entry collection in place and saves it, so the next
     * run reads the change; the edit lasts until example data is reloaded.
     */
    private static void changeConfig(String entryKey, Consumer<DynamicObjectCollection> change) {
        DynamicObject conf = BusinessDataServiceHelper.loadSingle("msbd_tree_apiproxycfg",
                new QFilter("id", "=", SYNC_CONFIG_ID).toArray());
        change.accept(conf.getDynamicObjectCollection(entryKey));
        OperationServiceHelper.executeOperate("save", "msbd_tree_apiproxycfg", new DynamicObject[]{conf}, OperateOption.create());
    }

    private static DynamicObjectCollection inboundRows() {
        // One row per entry line, so lines of the same bill repeat its id.
        return QueryServiceHelper.query("im_purinbill", "id,billentry.material,billentry.qty,billentry.amount,billentry.warehouse",
                new QFilter[0]);
    }

    /**
     * The description equals the name, which is why the expected messages below show each
     * parameter as name（name）; every such parameter is mandatory.
     */
    private static ApiProxyAssignConfig assign(String field, String param, String type, String assignType) {
        ApiProxyAssignConfig conf = new ApiProxyAssignConfig();
        conf.setTarField(field);
        conf.setParamName(param);
        conf.setParamDesc(param);
        conf.setParamType(type);
        conf.setAssignType(assignType);
        conf.setMustInput(true);
        return conf;
    }

    @Test
    void entryParamsFillTheTargetRowsByIndexAndScaleTheAmounts() {
        ApiResult result = run("{\"orderno\":\"PO-001\",\"entries\":[{\"qty\":4},{\"qty\":3,\"warehouse\":\"WH02\"}]}");
        assertTrue(result.getSuccess(), result.getMessage());
        DynamicObjectCollection rows = inboundRows();
        // Two parameter rows give two entry lines of one bill. The second line has material M02
        // and amount 24 for qty 3, which is eight per unit. The first line keeps WH01 because its
        // row gives no warehouse.
        assertEquals(2, rows.size());
        assertEquals(rows.get(0).get("id"), rows.get(1).get("id"));
        assertEquals("M02", rows.get(1).getString("billentry.material"));
        assertEquals(0, new BigDecimal("24").compareTo(rows.get(1).getBigDecimal("billentry.amount")));
        assertEquals("WH01", rows.get(0).getString("billentry.warehouse"));
        assertEquals("WH02", rows.get(1).getString("billentry.warehouse"));
    }

    @Test
    void givenParamsOfTheWrongTypeAreRefusedAndMakeNoBill() {
        // A list where a text material is expected is refused like a missing value, and an object
        // for the string warehouse fails conversion; neither leaves a bill.
        ApiResult result = run("{\"orderno\":\"PO-001\",\"material\":[\"M02\"],\"entries\":[{\"qty\":4}]}");
        assertFalse(result.getSuccess());
        assertTrue(result.getMessage().contains("“物料（material）”为空或参数类型错误"), result.getMessage());
        result = run("{\"orderno\":\"PO-001\",\"material\":\"M02\",\"entries\":[{\"qty\":4,\"warehouse\":{\"number\":\"WH02\"}}]}");
        assertFalse(result.getSuccess());
        assertTrue(result.getMessage().contains("“仓库（warehouse）”参数类型“string”获取失败"), result.getMessage());
        assertTrue(inboundRows().isEmpty());
    }

    @Test
    void aGivenAmountIsNotRescaledAndIntegersAreNegated() {
        // Rebinds assign row 0 to take the amount as a decimal, and row 3 to take the price as an
        // integer that is negated.
        changeConfig("assignentry", rows -> {
            rows.get(0).set("tarbillassignfield", "billentry.amount");
            rows.get(0).set("tarparamname", "amount");
            rows.get(0).set("tarparamtype", "decimal");
            rows.get(3).set("tarbillassignfield", "billentry.price");
            rows.get(3).set("tarparamname", "price");
            rows.get(3).set("tarparamtype", "integer");
            rows.get(3).set("isnegate", true);
        });
        ApiResult result = run("{\"orderno\":\"PO-001\",\"material\":\"M01\",\"entries\":[{\"qty\":4,\"amount\":30,\"price\":7}]}");
        assertTrue(result.getSuccess(), result.getMessage());
        DynamicObject row = QueryServiceHelper.queryOne("im_purinbill", "billentry.amount,billentry.price", new QFilter[0]);
        // The given amount 30 is kept rather than recomputed from qty 4, and price 7 is stored as
        // -7.
        assertEquals(0, new BigDecimal("30").compareTo(row.getBigDecimal("billentry.amount")));
        assertEquals(0, new BigDecimal("-7").compareTo(row.getBigDecimal("billentry.price")));
    }

    @Test
    void assignParamsAreCheckedInEntryAndSubEntryRows() {
        // Configs are keyed by parameter name; qty carries the masterqty assign type, and lots is
        // a sub-entry list inside each entries row.
        Map<String, ApiProxyAssignConfig> confs = new HashMap<>();
        confs.put("entries", assign("billentry", "entries", "entries", ""));
        confs.put("qty", assign("billentry.qty", "qty", "decimal", "masterqty"));
        confs.put("lots", assign("billentry.subentry", "lots", "entries", ""));
        confs.put("lot", assign("billentry.subentry.lot", "lot", "string", ""));

        // A complete request passes without throwing before the failing cases are tried.
        ApiParamCheckUtil.checkTarBillAssignParams(params("{\"entries\":[{\"qty\":1,\"lots\":[{\"lot\":\"L1\"}]}]}"), confs);
        // In order, the cases are an empty entries list, a qty that is not a number, a zero qty, a
        // sub-entry row without its lot, and a sub-entry row given as text instead of an object.
        // Messages name the row and, for sub-entries, the parent list.
        String[][] cases = {
            {"{\"entries\":[]}", "entries（entries）”"},
            {"{\"entries\":[{\"qty\":\"x\",\"lots\":[{\"lot\":\"L1\"}]}]}", "第1行必录参数“qty（qty）”"},
            {"{\"entries\":[{\"qty\":0,\"lots\":[{\"lot\":\"L1\"}]}]}", "值不能为0"},
            {"{\"entries\":[{\"qty\":1,\"lots\":[{}]}]}", "“lots（lots）”第1行必录参数“lot（lot）”"},
            {"{\"entries\":[{\"qty\":1,\"lots\":[\"L1\"]}]}", "第1行参数解析失败"},
        };
        for (String[] bad : cases) {
            KDBizException e = assertThrows(KDBizException.class,
                    () -> ApiParamCheckUtil.checkTarBillAssignParams(params(bad[0]), confs));
            assertTrue(e.getMessage().contains(bad[1]), e.getMessage());
        }
    }

    @Test
    void buildApiProxyInfoRefusesUnusableConfigs() {
        // Config 3 is disabled in the example data.
        assertTrue(assertThrows(KDBizException.class, () -> SCMCApiCommonUtil.buildApiProxyInfo(3L))
                .getMessage().contains("已禁用"));
        // A blank operation at index 1 is reported as the second row, so rows in the message count
        // from 1.
        changeConfig("operateentry", ops -> ops.get(1).set("operation", " "));
        assertTrue(assertThrows(KDBizException.class, () -> SCMCApiCommonUtil.buildApiProxyInfo(SYNC_CONFIG_ID))
                .getMessage().contains("第2行未配置正向操作"));
        changeConfig("operateentry", DynamicObjectCollection::clear);
        assertTrue(assertThrows(KDBizException.class, () -> SCMCApiCommonUtil.buildApiProxyInfo(SYNC_CONFIG_ID))
                .getMessage().contains("未配置业务操作"));
    }

    @Test
    void sourceRowsBeyondTheMatchLimitAreRefused() {
        // Sets the match limit to one source row. PO-001 alone matches two rows and is refused,
        // while adding material M02 narrows the match to one row and passes.
        DynamicObject limit = new DynamicObject(EntityMetadataCache.getDataEntityType("im_invdbparam"));
        limit.set("key", "scmcapi_matchmaxrow");
        limit.set("value", "1");
        OperationServiceHelper.executeOperate("save", "im_invdbparam", new DynamicObject[]{limit}, OperateOption.create());

        ApiResult result = run("{\"orderno\":\"PO-001\",\"entries\":[{\"qty\":4}]}");
        assertFalse(result.getSuccess());
        assertTrue(result.getMessage().contains("源单行数2超过上限1"), result.getMessage());
        assertTrue(run("{\"orderno\":\"PO-001\",\"material\":\"M02\",\"entries\":[{\"qty\":4}]}").getSuccess());
    }

    @Test
    void aFailedOperationRollsBackTheStepsDoneNewestFirst() {
        String example = "{\"orderno\":\"PO-001\",\"material\":\"M01\",\"entries\":[{\"qty\":4}]}";
        // Removing operation row 1 makes the run fail at audit, and the bill that was already
        // saved must be removed again.
        changeConfig("operateentry", ops -> ops.remove(1));
        ApiResult result = run(example);
        assertFalse(result.getSuccess());
        assertTrue(result.getMessage().contains("audit"), result.getMessage());
        assertTrue(inboundRows().isEmpty());

        // save, submit, then submit again: unsubmit must run before delete
        loadExampleData();
        // With operation row 2 turned into a second submit, the run fails after two steps have
        // succeeded, so both must be undone for the store to end empty.
        changeConfig("operateentry", ops -> ops.get(2).set("operation", "submit"));
        assertFalse(run(example).getSuccess());
        assertTrue(inboundRows().isEmpty());
    }
}
