/*
 * Converts a raw request parameter into the Java type named by its parameter type. It returns null
 * instead of throwing when the value is missing, has the wrong shape or cannot be parsed, and
 * callers treat a null for a non-null input as a type error.
 */
package kd.mpscmm.msbd.helper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.mpscmm.msbd.mservice.scmcbillapi.enums.ParamTypeEnum;

/**
 * 接口参数解析
 */
public class ApiParamParseHelper {

    /**
     * 按参数类型获取参数值
     * @param paramType 参数类型，见ParamTypeEnum
     * @param value 参数值
     * @return 转换为该类型的值；参数为空或无法转换时返回null
     */
    public static Object getRealTypeParamValue(String paramType, Object value) {
        if (value == null) {
            return null;
        }
        // An entries parameter must already be a list of rows; anything else, a map included,
        // gives null.
        if (ParamTypeEnum.ENTRIES.getType().equals(paramType)) {
            return value instanceof List ? value : null;
        }
        // For every scalar type, a nested map or list is rejected before any text conversion.
        if (value instanceof Map || value instanceof List) {
            return null;
        }
        String text = String.valueOf(value).trim();
        try {
            // Text keeps the untrimmed value, while numbers and booleans parse the trimmed text,
            // so " 12 " as an integer gives 12.
            if (ParamTypeEnum.STRING.getType().equals(paramType)) {
                return String.valueOf(value);
            } else if (ParamTypeEnum.DECIMAL.getType().equals(paramType)) {
                return value instanceof BigDecimal ? value : new BigDecimal(text);
            } else if (ParamTypeEnum.INTEGER.getType().equals(paramType)) {
                return Integer.valueOf(text);
            } else if (ParamTypeEnum.BOOLEAN.getType().equals(paramType)) {
                // Only true or false in any letter case, and 1 or 0, are accepted; "yes" gives
                // null.
                return "true".equalsIgnoreCase(text) || "1".equals(text) ? Boolean.TRUE
                        : "false".equalsIgnoreCase(text) || "0".equals(text) ? Boolean.FALSE : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Reached for a null or unknown parameter type.
        return null;
    }
}
