/*
 * A serializable request model carrying the source and target bill identifiers, plus an optional
 * group code, for a configuration query. Plain accessors store and return the values unchanged.
 */
package kd.mpscmm.msbd.mservice.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ApiProxyCfgQueryParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Marked required only in the annotation; nothing in this class rejects null or empty values.
     */
    @ApiParam(value = "来源单据标识", required = true)
    private String srcBillNumber;
    @ApiParam(value = "目标单据标识", required = true)
    private String targetBillNumber;
    /**
     * Optional: stays null when the caller omits it.
     */
    @ApiParam("分类编码")
    private String groupNumber;

    public String getSrcBillNumber() {
        return srcBillNumber;
    }

    public void setSrcBillNumber(String srcBillNumber) {
        this.srcBillNumber = srcBillNumber;
    }

    public String getTargetBillNumber() {
        return targetBillNumber;
    }

    public void setTargetBillNumber(String targetBillNumber) {
        this.targetBillNumber = targetBillNumber;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }
}
