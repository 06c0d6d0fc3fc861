/*
 * Runs SCMCBotpApiService.doExposeWithScene end to end against the in-memory store and checks both
 * the inbound bill it writes and the result it keeps for each unique key. A first call with a key
 * answers with a bare code: "0" on success and "1" on failure. A repeat call with the same key
 * answers with the stored ApiResult as JSON. Example data is reloaded before every test.
 */
package kd.mpscmm.msbd.mservice.exposeapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class SCMCBotpApiServiceTest {

    /**
     * Scene passed as the second argument of every call; the target entity is always im_purinbill.
     */
    private static final String SYNC = "pm_purorderbill_im_purinbill";

    @BeforeEach
    void loadExampleData() {
        MemoryStore.load("data/example.json");
    }

    @SuppressWarnings("unchecked")
    private static String call(String uniquekey, String params) {
        // Null params stay null instead of being parsed, so a repeat call can fetch a stored
        // result without sending its parameters again.
        Map<String, Object> map = params == null ? null : SerializationUtils.fromJsonString(params, Map.class);
        return new SCMCBotpApiService().doExposeWithScene(uniquekey, SYNC, "im_purinbill", map).getData();
    }

    private static DynamicObjectCollection inboundRows() {
        return QueryServiceHelper.query("im_purinbill", "id, billno, billstatus, remark, billentry.material, billentry.qty,"
                + " billentry.price, billentry.amount, billentry.warehouse", new QFilter[0]);
    }

    @Test
    void doScmcBillBotpApiMakesTheAuditedInboundBill() {
        String example = "{\"orderno\":\"PO-001\",\"material\":\"M01\",\"remark\":\"r1\",\"entries\":[{\"qty\":4}]}";
        assertEquals("0", call("k1", example));

        DynamicObjectCollection rows = inboundRows();
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals("C", row.getString("billstatus"));
        assertEquals("r1", row.getString("remark"));
        assertEquals("M01", row.getString("billentry.material"));
        assertEquals(0, new BigDecimal("4").compareTo(row.getBigDecimal("billentry.qty")));
        // Price 5 and warehouse WH01 are not in the request, so they come from the matched source
        // order; amount 20 is qty 4 times price 5.
        assertEquals(0, new BigDecimal("5").compareTo(row.getBigDecimal("billentry.price")));
        assertEquals(0, new BigDecimal("20").compareTo(row.getBigDecimal("billentry.amount")));
        assertEquals("WH01", row.getString("billentry.warehouse"));

        // Same key again: no second bill is made, and the answer is the stored ApiResult whose
        // data names the bill from the first call.
        ApiResult stored = SerializationUtils.fromJsonString(call("k1", example), ApiResult.class);
        assertEquals("id=" + row.get("id") + ",billNo=" + row.get("billno") + ";", stored.getData());
        assertEquals(1, inboundRows().size());
    }

    @Test
    void badParamsGiveAFailureCodeAndNoBill() {
        String[][] cases = {
            {"{\"entries\":[{\"qty\":4}]}", "匹配源单参数“采购订单号（orderno）”为空"},
            {"{\"orderno\":\"PO-001\",\"entries\":[{\"qty\":0}]}", "值不能为0"},
            {"{\"orderno\":\"PO-009\",\"entries\":[{\"qty\":4}]}", "未匹配到源单数据"},
        };
        for (String[] bad : cases) {
            // The expected message is part of the key, so each case gets its own stored result.
            String key = "bad-" + bad[1];
            assertEquals("1", call(key, bad[0]));
            ApiResult stored = SerializationUtils.fromJsonString(call(key, null), ApiResult.class);
            assertTrue(stored.getMessage().contains(bad[1]), stored.getMessage());
        }
        assertTrue(inboundRows().isEmpty());
    }
}
