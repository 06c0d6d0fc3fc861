/*
 * Lists the parameter type codes that ApiParamParseHelper converts values into. The entries type
 * stands for a list of row maps rather than a scalar value.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.enums;

/**
 * 接口参数类型
 */
public enum ParamTypeEnum {

    /** 文本 */
    STRING("string"),
    /** 整数 */
    INTEGER("integer"),
    /** 小数 */
    DECIMAL("decimal"),
    /** 布尔 */
    BOOLEAN("boolean"),
    /** 单据体：参数值为行的列表 */
    ENTRIES("entries");

    private final String type;

    ParamTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
