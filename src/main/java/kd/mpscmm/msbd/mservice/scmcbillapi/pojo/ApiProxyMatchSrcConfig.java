/*
 * Describes one source-matching parameter: the request parameter, its type, and the source field
 * that must equal it. SCMCBotpApiServiceImpl turns each present parameter into an equality filter
 * on that field.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

/**
 * 原单匹配字段配置：参数按此匹配源单
 */
public class ApiProxyMatchSrcConfig {

    /** 源单匹配字段标识 */
    private String srcField;
    /** 参数名称 */
    private String paramName;
    /** 参数说明 */
    private String paramDesc;
    /** 参数类型 */
    private String paramType;
    /** 是否必录 */
    private boolean mustInput;

    public String getSrcField() {
        return srcField;
    }

    public void setSrcField(String srcField) {
        this.srcField = srcField;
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

    /**
     * The type decides the conversion before filtering; a present value that cannot be converted
     * is refused rather than skipped.
     */
    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
