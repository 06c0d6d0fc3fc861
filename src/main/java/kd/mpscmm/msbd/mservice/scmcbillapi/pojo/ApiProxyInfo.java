/*
 * Carries the runtime settings of one integration config for the push scene. These are the source
 * and target bill types and entries, the conversion rule, the amount fields rescaled together with
 * quantity, the match and assignment field configs keyed by parameter name, and the ordered
 * business operations with their reverse operations.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

import java.util.List;
import java.util.Map;

/**
 * 外部集成配置的运行信息
 */
public class ApiProxyInfo {

    /** 转换规则ID */
    private String ruleId;
    /** 源单实体 */
    private String srcBillType;
    /** 目标单实体 */
    private String tarBillType;
    /** 源单单据体 */
    private String srcEntryKey;
    /** 目标单单据体 */
    private String tarEntryKey;
    /** 目标单子单据体 */
    private String tarSubEntryKey;
    /** 含税标识字段 */
    private String isTaxKey;
    /** 金额字段 */
    private String amountKey;
    /** 价税合计字段 */
    private String amountAndTaxKey;
    /** 原单匹配字段配置，按参数名称 */
    private Map<String, ApiProxyMatchSrcConfig> matchSrcConfMap;
    /** 目标单赋值字段配置，按参数名称 */
    private Map<String, ApiProxyAssignConfig> tarBillAssignConfMap;
    /** 数量主字段配置 */
    private ApiProxyAssignConfig masterQtyConfig;
    /** 业务操作，按执行顺序 */
    private List<ApiProxyOp> opList;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getTarBillType() {
        return tarBillType;
    }

    public void setTarBillType(String tarBillType) {
        this.tarBillType = tarBillType;
    }

    public String getSrcEntryKey() {
        return srcEntryKey;
    }

    public void setSrcEntryKey(String srcEntryKey) {
        this.srcEntryKey = srcEntryKey;
    }

    public String getTarEntryKey() {
        return tarEntryKey;
    }

    public void setTarEntryKey(String tarEntryKey) {
        this.tarEntryKey = tarEntryKey;
    }

    public void setTarSubEntryKey(String tarSubEntryKey) {
        this.tarSubEntryKey = tarSubEntryKey;
    }

    public void setIsTaxKey(String isTaxKey) {
        this.isTaxKey = isTaxKey;
    }

    /**
     * Either amount key may be blank, in which case that amount is not rescaled when the quantity
     * changes.
     */
    public String getAmountKey() {
        return amountKey;
    }

    public void setAmountKey(String amountKey) {
        this.amountKey = amountKey;
    }

    public String getAmountAndTaxKey() {
        return amountAndTaxKey;
    }

    public void setAmountAndTaxKey(String amountAndTaxKey) {
        this.amountAndTaxKey = amountAndTaxKey;
    }

    /**
     * Each match config adds an equality filter on its source field when its parameter is present
     * in the request.
     */
    public Map<String, ApiProxyMatchSrcConfig> getMatchSrcConfMap() {
        return matchSrcConfMap;
    }

    public void setMatchSrcConfMap(Map<String, ApiProxyMatchSrcConfig> matchSrcConfMap) {
        this.matchSrcConfMap = matchSrcConfMap;
    }

    public Map<String, ApiProxyAssignConfig> getTarBillAssignConfMap() {
        return tarBillAssignConfMap;
    }

    public void setTarBillAssignConfMap(Map<String, ApiProxyAssignConfig> tarBillAssignConfMap) {
        this.tarBillAssignConfMap = tarBillAssignConfMap;
    }

    /**
     * This must be the same instance that the assignment map holds, because it is recognised by
     * identity both when sorting and when assigning.
     */
    public ApiProxyAssignConfig getMasterQtyConfig() {
        return masterQtyConfig;
    }

    public void setMasterQtyConfig(ApiProxyAssignConfig masterQtyConfig) {
        this.masterQtyConfig = masterQtyConfig;
    }

    /**
     * Operations run in list order and are undone in reverse order, and the first entry must
     * exist.
     */
    public List<ApiProxyOp> getOpList() {
        return opList;
    }

    public void setOpList(List<ApiProxyOp> opList) {
        this.opList = opList;
    }
}
