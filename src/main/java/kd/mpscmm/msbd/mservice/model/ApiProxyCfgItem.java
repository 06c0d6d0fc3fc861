/*
 * A serializable summary of one proxy configuration, holding the same header fields as
 * ApiProxyCfgDetail apart from the callback and the three entry lists. It adds an id and a scene
 * plugin class name. Every accessor is a plain field read or write with no validation, so unset
 * fields are null.
 */
package kd.mpscmm.msbd.mservice.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ApiProxyCfgItem implements Serializable {

    /**
     * Fixed at 1L so streams written before a compatible field change can still be read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared as Object, so any id type can be stored; callers must cast to the type they expect.
     */
    @ApiParam("配置ID")
    private Object id;
    @ApiParam("配置编码")
    private String number;
    @ApiParam("配置名称")
    private String name;
    /**
     * The annotation documents "1" and "0", but the field accepts any string or null.
     */
    @ApiParam("是否启用：1-启用，0-禁用")
    private String enable;
    @ApiParam("业务场景编码")
    private String bizscenes;
    @ApiParam("单据状态")
    private String billstatus;
    /**
     * Only a class name held as a String; nothing here loads or checks the class.
     */
    @ApiParam("场景插件类名")
    private String scenesplugin;
    /**
     * A Boolean wrapper: null means never set and must be handled before unboxing.
     */
    @ApiParam("是否异步")
    private Boolean async;
    @ApiParam("来源单据标识")
    private String srcbillNumber;
    @ApiParam("来源单据名称")
    private String srcbillName;
    @ApiParam("目标单据标识")
    private String targetbillNumber;
    @ApiParam("目标单据名称")
    private String targetbillName;
    @ApiParam("转换规则编码")
    private String botpruleNumber;

    // getter & setter
    public Object getId() {
        // Returns whatever object was stored, or null.
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getBizscenes() {
        return bizscenes;
    }

    public void setBizscenes(String bizscenes) {
        this.bizscenes = bizscenes;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public String getScenesplugin() {
        return scenesplugin;
    }

    public void setScenesplugin(String scenesplugin) {
        this.scenesplugin = scenesplugin;
    }

    public Boolean getAsync() {
        return async;
    }

    public void setAsync(Boolean async) {
        this.async = async;
    }

    public String getSrcbillNumber() {
        return srcbillNumber;
    }

    public void setSrcbillNumber(String srcbillNumber) {
        this.srcbillNumber = srcbillNumber;
    }

    public String getSrcbillName() {
        return srcbillName;
    }

    public void setSrcbillName(String srcbillName) {
        this.srcbillName = srcbillName;
    }

    public String getTargetbillNumber() {
        return targetbillNumber;
    }

    public void setTargetbillNumber(String targetbillNumber) {
        this.targetbillNumber = targetbillNumber;
    }

    public String getTargetbillName() {
        return targetbillName;
    }

    public void setTargetbillName(String targetbillName) {
        this.targetbillName = targetbillName;
    }

    public String getBotpruleNumber() {
        return botpruleNumber;
    }

    public void setBotpruleNumber(String botpruleNumber) {
        this.botpruleNumber = botpruleNumber;
    }
}
