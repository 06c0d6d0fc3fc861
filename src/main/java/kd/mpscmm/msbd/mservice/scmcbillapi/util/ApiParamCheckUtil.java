/*
 * Validates API request maps against their configuration and reads the configured row cap for
 * source matching. For target bills, each must-input config is routed by its dotted target-field
 * path to a header, entry or sub-entry check. Each check converts the raw value to its declared
 * type and treats an empty result as a failure. The first failure stops the whole check with a
 * KDBizException whose localized text names the parameter and, for rows, its 1-based row number.
 * Match-source parameters are checked flat, with no entry nesting.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.helper.ApiParamParseHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.enums.AssignTypeEnum;
import kd.mpscmm.msbd.mservice.scmcbillapi.enums.ParamTypeEnum;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyAssignConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.ApiProxyMatchSrcConfig;

/**
 * @desc API字段校验
 **/
public class ApiParamCheckUtil {

    /**
     * Only getSCMCMatchMaxRow writes to this logger, when its query or number parse fails.
     */
    private static final Log log = LogFactory.getLog(ApiParamCheckUtil.class);

    /**
     * 获取匹配源单行数上限，未配置或解析失败时默认1000
     *
     * @return 匹配行数上限
     */
    public static int getSCMCMatchMaxRow() {
        // The value stays 1000 when the parameter row is missing, its value is blank, or the query
        // or parse throws.
        int maxRow = 1000;
        try {
            DynamicObject queryOne = QueryServiceHelper.queryOne("im_invdbparam", "value",
                new QFilter("key", "=", "scmcapi_matchmaxrow").toArray());
            if (queryOne == null || StringUtils.isBlank(queryOne.getString("value"))) {
                return maxRow;
            }
            // For example, "500" gives 500, while "abc" throws NumberFormatException, which is
            // caught below and leaves 1000; zero or negative numbers are returned unchanged.
            maxRow = Integer.parseInt(queryOne.getString("value"));
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers always get a number back.
            log.error(e);
        }
        return maxRow;
    }

    /**
     * 根据目标单配置检测目标单参数是否合法
     * @param targetBillMap   目标单单据
     * @param tarBillConfMap  目标单单据配置
     */
    public static void checkTarBillAssignParams(Map<String, Object> targetBillMap, Map<String, ApiProxyAssignConfig> tarBillConfMap) {
        // Indexes entry-type configs by target field, such as "billentry" or "billentry.subentry";
        // Collectors.toMap throws IllegalStateException if two entry configs share a target field.
        Map<String, ApiProxyAssignConfig> entryMap = tarBillConfMap.values().stream().filter(p -> ParamTypeEnum.ENTRIES.getType().equals(p.getParamType())).collect(Collectors.toMap(ApiProxyAssignConfig::getTarField, p -> p));
        // Entry-type configs are in this loop too, so a must-input entry is checked like any other
        // field; checks run in the map's value order and stop at the first failure.
        for (ApiProxyAssignConfig tarEntry : tarBillConfMap.values()) {
            if (!tarEntry.isMustInput()) {
                continue;
            }
            checkFieldInput(targetBillMap, entryMap, tarEntry);
        }
    }

    /**
     * 检测字段字段校验
     *
     * @param targetBillMap 目标单单据
     * @param entryMap      单据体配置
     * @param assignConfig  目标属性配置
     */
    private static void checkFieldInput(Map<String, Object> targetBillMap, Map<String, ApiProxyAssignConfig> entryMap, ApiProxyAssignConfig assignConfig) {
        String paramName = assignConfig.getParamName();
        String paramDesc = assignConfig.getParamDesc();
        String tarField = assignConfig.getTarField();
        String paramType = assignConfig.getParamType();
        // Splits on a literal dot: "qty" gives one part (header), and "billentry.qty" gives
        // ["billentry", "qty"].
        String[] splitParam = tarField.split("\\.");
        if (splitParam.length >= 2) {
            ApiProxyAssignConfig entryAssignConf = entryMap.get(splitParam[0]);
            // For "billentry.subentry.qty" this looks up "billentry.subentry"; for a two-part path
            // it only matches when the field is itself a configured entry.
            ApiProxyAssignConfig subEntryAssignConf = entryMap.get(splitParam[0] + "." + splitParam[1]);
            if (entryAssignConf != null && subEntryAssignConf != null) { //子单据体
                checkSubEntryFieldInput(targetBillMap, assignConfig, entryAssignConf, subEntryAssignConf);
            } else if (entryAssignConf != null) {
                checkEntryFieldInput(targetBillMap, assignConfig, entryAssignConf);
            } else {
                // When the prefix is not a configured entry, the field is checked as a header
                // value.
                checkBillHeadFieldInput(targetBillMap, paramName, paramDesc, paramType);
            }
        } else {
            checkBillHeadFieldInput(targetBillMap, paramName, paramDesc, paramType);
        }
    }

    /**
     * 检测表头参数类型和字段值是否合法
     *
     * @param targetBillMap 目标单单据
     * @param paramName     配置参数名称
     * @param paramDesc     配置参数描述
     * @param paramType     配置参数类型
     */
    private static void checkBillHeadFieldInput(Map<String, Object> targetBillMap, String paramName, String paramDesc, String paramType) {
        // The value is read by the config's parameter name, not by its target-field path.
        Object apiObj = targetBillMap.get(paramName);
        Object realTypeParamValue = ApiParamParseHelper.getRealTypeParamValue(paramType, apiObj);
        // An empty converted value covers both a missing value and one of the wrong type, so the
        // message names both causes.
        if (ObjectUtils.isEmpty(realTypeParamValue)) {
            String errorTip = ResManager.loadKDString(
                    "目标单必录参数“{0}（{1}）”参数类型“{2}”获取失败，参数为空或参数类型错误。", "SCMCBotpApiServiceImpl_11",
                    "mpscmm-msbd-scmcapi", new Object[]{paramDesc, paramName, paramType});
            throw new KDBizException(errorTip);
        }
    }

    /**
     * 检测单据体参数类型和字段值是否合法
     *
     * @param targetBillMap     目标单单据
     * @param fieldAssignConfig 目标属性配置
     * @param entryAssignConf   单据体配置
     */
    private static void checkEntryFieldInput(Map<String, Object> targetBillMap, ApiProxyAssignConfig fieldAssignConfig, ApiProxyAssignConfig entryAssignConf) {
        String paramName = fieldAssignConfig.getParamName(); //字段参数名称
        String paramDesc = fieldAssignConfig.getParamDesc(); //字段参数描述
        String paramType = fieldAssignConfig.getParamType(); //字段参数类型
        String assignType = fieldAssignConfig.getAssignType(); //分录赋值类型
        String entryParamKey = entryAssignConf.getParamName(); //单据体参数名称
        String entryParamType = entryAssignConf.getParamType(); //单据体参数类型
        String entryDesc = entryAssignConf.getParamDesc(); //单据体参数描述
        // The entry list is read from the map passed in, which is the bill root here but an entry
        // row when called from checkSubEntryFieldInput.
        Object apiObj = targetBillMap.get(entryParamKey);
        Object realEntryParamTypeValue = ApiParamParseHelper.getRealTypeParamValue(entryParamType, apiObj);
        if (ObjectUtils.isEmpty(realEntryParamTypeValue)) {
            String errorTips = ResManager.loadKDString(
                    "目标单必录参数“{0}（{1}）”参数类型“{2}“获取失败，上级“{3}（{4}）”参数为空或类型错误。", "SCMCBotpApiServiceImpl_9",
                    "mpscmm-msbd-scmcapi", new Object[]{paramDesc, paramName, paramType, entryDesc, entryParamKey});
            throw new KDBizException(errorTips);
        }
        // 字段本身为单据体类型时无需逐行校验
        if (ParamTypeEnum.ENTRIES.getType().equals(paramType)) {
            return;
        }
        // Relies on the entries type converting to a List.
        List<Object> billEntryList = (List<Object>) realEntryParamTypeValue;
        // 1-based row counter used only in error messages.
        int i = 1;
        for (Object entryObj : billEntryList) {
            if (!(entryObj instanceof Map)) {
                String errorEntryTip = ResManager.loadKDString("目标单赋值“{0}（{1}）”第{2}行参数解析失败，参数类型错误。", "SCMCBotpApiServiceImpl_7",
                        "mpscmm-msbd-scmcapi", new Object[]{entryDesc, entryParamKey, i});
                throw new KDBizException(errorEntryTip);
            }
            Map<String, Object> billEntryMap = (Map<String, Object>) entryObj;
            Object apiEntryObj = billEntryMap.get(paramName);
            Object realTypeEntryParamValue = ApiParamParseHelper.getRealTypeParamValue(paramType, apiEntryObj);
            if (ObjectUtils.isEmpty(realTypeEntryParamValue)) {
                String errorTip = ResManager.loadKDString(
                    "目标单“{0}（{1}）”第{2}行必录参数“{3}（{4}）”参数类型“{5}”获取失败，参数为空或参数类型错误。", "SCMCBotpApiServiceImpl_10",
                    "mpscmm-msbd-scmcapi", new Object[]{entryDesc, entryParamKey, i, paramDesc, paramName, paramType});
                throw new KDBizException(errorTip);
            }
            // Only master-quantity fields must be nonzero; compareTo treats 0.00 as zero, where
            // equals would not, and negative values pass.
            if (AssignTypeEnum.MASTER_QTY.getType().equals(assignType)) {
                BigDecimal qtyVal = (BigDecimal) realTypeEntryParamValue;
                if (qtyVal.compareTo(BigDecimal.ZERO) == 0) {
                    throw new KDBizException(
                            ResManager.loadKDString("目标单“{0}（{1}）”第{2}行数量主字段参数“{3}（{4}）”值不能为0。",
                                    "SCMCBotpApiServiceImpl_12", "mpscmm-msbd-scmcapi",
                                    new Object[] { entryDesc, entryParamKey, i, paramDesc, paramName }));
                }
            }
            // Incremented only after a row passes every check, so the reported number matches the
            // failing row.
            i++;
        }
    }

    /**
     * 检测子单据体参数类型和字段值是否合法
     *
     * @param targetBillMap      目标单单据
     * @param fieldAssignConfig  目标属性配置
     * @param entryAssignConf    单据体配置
     * @param subEntryAssignConf 子单据体配置
     */
    private static void checkSubEntryFieldInput(Map<String, Object> targetBillMap, ApiProxyAssignConfig fieldAssignConfig, ApiProxyAssignConfig entryAssignConf, ApiProxyAssignConfig subEntryAssignConf) {
        String paramName = fieldAssignConfig.getParamName(); //字段参数名称
        String paramDesc = fieldAssignConfig.getParamDesc(); //字段参数描述
        String paramType = fieldAssignConfig.getParamType(); //字段参数类型
        String entryParamKey = entryAssignConf.getParamName(); //单据体参数名称
        String entryParamType = entryAssignConf.getParamType(); //单据体参数类型
        String entryDesc = entryAssignConf.getParamDesc(); //单据体参数描述
        // The outer entry list is taken from the bill root.
        Object apiObj = targetBillMap.get(entryParamKey);
        Object realEntryParamTypeValue = ApiParamParseHelper.getRealTypeParamValue(entryParamType, apiObj);
        if (ObjectUtils.isEmpty(realEntryParamTypeValue)) {
            String errorTips = ResManager.loadKDString(
                    "目标单必录参数“{0}（{1}）”参数类型“{2}“获取失败，上级“{3}（{4}）”参数为空或类型错误。", "SCMCBotpApiServiceImpl_9",
                    "mpscmm-msbd-scmcapi", new Object[]{paramDesc, paramName, paramType, entryDesc, entryParamKey});
            throw new KDBizException(errorTips);
        }
        List<Object> billEntryList = (List<Object>) realEntryParamTypeValue;
        int rowNum = 1;
        for (Object entryObj : billEntryList) {
            if (!(entryObj instanceof Map)) {
                String errorEntryTip = ResManager.loadKDString("目标单赋值“{0}（{1}）”第{2}行参数解析失败，参数类型错误。", "SCMCBotpApiServiceImpl_7",
                        "mpscmm-msbd-scmcapi", new Object[]{entryDesc, entryParamKey, rowNum});
                throw new KDBizException(errorEntryTip);
            }
            Map<String, Object> billEntryMap = (Map<String, Object>) entryObj;
            // Reuses the entry check with this row as the map and the sub-entry config as the
            // entry, so the sub-entry list is read from each row; errors from inside give the
            // sub-entry row number, not this outer one.
            checkEntryFieldInput(billEntryMap, fieldAssignConfig, subEntryAssignConf);
            rowNum++;
        }
    }

    /**
     * 匹配单参数合法性校验
     * @param matchSrcMap 匹配单参数
     * @param matchSrcConfMap 匹配单配置
     */
    public static void checkMatchSrcParams(Map<String, Object> matchSrcMap, Map<String, ApiProxyMatchSrcConfig> matchSrcConfMap) {
        // Only must-input configs are checked, and each value is read directly from the top-level
        // match map.
        for (ApiProxyMatchSrcConfig matchEntry : matchSrcConfMap.values()) {
            if(!matchEntry.isMustInput()){
                continue;
            }
            String paramName = matchEntry.getParamName();
            String paramType = matchEntry.getParamType();
            String paramDesc = matchEntry.getParamDesc();
            Object apiObj = matchSrcMap.get(paramName);
            Object realTypeParamValue = ApiParamParseHelper.getRealTypeParamValue(paramType, apiObj);
            if (ObjectUtils.isEmpty(realTypeParamValue)) {
                String errorTip = ResManager.loadKDString("匹配源单参数“{0}（{1}）”为空或参数类型错误。", "SCMCBotpApiServiceImpl_5", "mpscmm-msbd-scmcapi", new Object[]{paramDesc, paramName});
                throw new KDBizException(errorTip);
            }
        }
    }

}
