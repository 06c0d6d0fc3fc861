/*
 * Holds one target-field assignment: which request parameter fills which target field, the type
 * expected, a text default used when the parameter is absent, and whether numeric values are
 * negated. A config of the entries type fills no field itself. It names the list parameter whose
 * rows feed a target entry, and SCMCBotpApiServiceImpl looks such configs up by their target
 * field.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

/**
 * 目标单赋值字段配置：参数按此赋值到目标单
 */
public class ApiProxyAssignConfig {

    /** 目标单赋值字段标识，单据体字段为"单据体.字段" */
    private String tarField;
    /** 参数名称 */
    private String paramName;
    /** 参数说明 */
    private String paramDesc;
    /** 是否必录 */
    private boolean mustInput;
    /** 赋值方式，见AssignTypeEnum */
    private String assignType;
    /** 参数类型 */
    private String paramType;
    /** 参数为空时的默认值 */
    private String defaultValue;
    /** 是否取反 */
    private boolean negation;

    public String getTarField() {
        return tarField;
    }

    public void setTarField(String tarField) {
        this.tarField = tarField;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamDesc() {
        return paramDesc;
    }

    public void setParamDesc(String paramDesc) {
        this.paramDesc = paramDesc;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getAssignType() {
        return assignType;
    }

    public void setAssignType(String assignType) {
        this.assignType = assignType;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    /**
     * The default is text and goes through the same type conversion as a value that was sent.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isNegation() {
        return negation;
    }

    public void setNegation(boolean negation) {
        this.negation = negation;
    }
}
