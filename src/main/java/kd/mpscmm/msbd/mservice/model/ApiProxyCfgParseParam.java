/*
 * A serializable request model carrying one scenes code for a parse call, read and written through
 * plain accessors.
 */
package kd.mpscmm.msbd.mservice.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ApiProxyCfgParseParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The required flag is only annotation metadata; the field itself can still be null.
     */
    @ApiParam(value = "外部集成配置编码", required = true)
    private String scenesCode;

    public String getScenesCode() {
        return scenesCode;
    }

    public void setScenesCode(String scenesCode) {
        this.scenesCode = scenesCode;
    }
}
