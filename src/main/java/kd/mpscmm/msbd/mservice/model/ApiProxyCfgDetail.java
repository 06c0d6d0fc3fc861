/*
 * Carries the full description of one proxy configuration for generating a target bill from a
 * source bill. Header fields name the configuration, its scene, status, sync mode and callback,
 * the source and target bills and the conversion rule. Three lists of nested entries describe the
 * source fields to match, the target fields to assign and the forward and undo operations. The
 * class only holds data: each accessor reads or writes its field directly with no validation,
 * defaulting or copying, so any field never set stays null. The nested entry classes are static
 * and Serializable so the whole object can be serialized together, as long as the List
 * implementations used are serializable too.
 */
package kd.mpscmm.msbd.mservice.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ApiProxyCfgDetail implements Serializable {
    /**
     * Fixed at 1L, so Java serialization compares against this value instead of a computed one,
     * and streams written earlier still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @ApiParam("配置编码")
    private String number;
    @ApiParam("配置名称")
    private String name;
    /**
     * Kept as a String: the annotation documents "1" and "0", but nothing here checks the value,
     * so any string or null can be stored.
     */
    @ApiParam("是否启用：1-启用，0-禁用")
    private String enable;
    @ApiParam("业务场景编码")
    private String bizscenes;
    @ApiParam("单据状态")
    private String billstatus;
    /**
     * A Boolean wrapper, so an unset value is null and distinct from false; code that unboxes it
     * must handle null first.
     */
    @ApiParam("是否异步")
    private Boolean async;
    /**
     * Stored as given; no format check happens here.
     */
    @ApiParam("回调地址")
    private String callback;

    @ApiParam("来源单据标识")
    private String srcbillNumber;
    @ApiParam("来源单据名称")
    private String srcbillName;
    @ApiParam("目标单据标识")
    private String targetbillNumber;
    @ApiParam("目标单据名称")
    private String targetbillName;
    /**
     * Plain code string, held as is; this class does not look up or verify the rule.
     */
    @ApiParam("转换规则编码")
    private String botpruleNumber;

    /**
     * Null until set; the setter keeps the caller's list reference, so later changes to that list
     * show up here.
     */
    @ApiParam("原单匹配字段列表")
    private List<MatchEntryItem> matchentry;
    @ApiParam("目标单赋值字段列表")
    private List<AssignEntryItem> assignentry;
    @ApiParam("业务操作列表")
    private List<OperateEntryItem> operateentry;

    /**
     * One source-bill field used for matching, plus the parameter metadata that goes with it
     * (name, description, type, required flag, example). Being a static nested class, it can be
     * created without an enclosing ApiProxyCfgDetail.
     */
    @ApiModel
    public static class MatchEntryItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @ApiParam("原单匹配字段名称")
        private String srcbillmatchfield;
        @ApiParam("原单匹配字段标识")
        private String srcbillmatchfieldkey;
        @ApiParam("参数名称（供大模型识别）")
        private String paramname;
        @ApiParam("参数说明")
        private String paramdescription;
        @ApiParam("参数类型")
        private String paramtype;
        /**
         * A String rather than a boolean; no parsing or check of allowed values happens in this
         * class.
         */
        @ApiParam("是否必录")
        private String ismustinput;
        @ApiParam("参数示例")
        private String paramexample;

        public String getSrcbillmatchfield() {
            return srcbillmatchfield;
        }

        public void setSrcbillmatchfield(String srcbillmatchfield) {
            this.srcbillmatchfield = srcbillmatchfield;
        }

        public String getSrcbillmatchfieldkey() {
            return srcbillmatchfieldkey;
        }

        public void setSrcbillmatchfieldkey(String srcbillmatchfieldkey) {
            this.srcbillmatchfieldkey = srcbillmatchfieldkey;
        }

        public String getParamname() {
            return paramname;
        }

        public void setParamname(String paramname) {
            this.paramname = paramname;
        }

        public String getParamdescription() {
            return paramdescription;
        }

        public void setParamdescription(String paramdescription) {
            this.paramdescription = paramdescription;
        }

        public String getParamtype() {
            return paramtype;
        }

        public void setParamtype(String paramtype) {
            this.paramtype = paramtype;
        }

        public String getIsmustinput() {
            return ismustinput;
        }

        public void setIsmustinput(String ismustinput) {
            this.ismustinput = ismustinput;
        }

        public String getParamexample() {
            return paramexample;
        }

        public void setParamexample(String paramexample) {
            this.paramexample = paramexample;
        }
    }

    /**
     * One target-bill field to be assigned. Its parameter metadata mirrors MatchEntryItem under a
     * "tar" prefix, and it adds an assignment method, negate and multi-value flags, and a default
     * value.
     */
    @ApiModel
    public static class AssignEntryItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @ApiParam("目标单赋值字段名称")
        private String tarbillassignfield;
        @ApiParam("目标单赋值字段标识")
        private String tarbillassignfieldkey;
        @ApiParam("参数名称（供大模型识别）")
        private String tarparamname;
        @ApiParam("参数说明")
        private String tarparamdescription;
        @ApiParam("参数类型")
        private String tarparamtype;
        @ApiParam("是否必录")
        private String tarismustinput;
        @ApiParam("参数示例")
        private String tarparamexample;
        /**
         * Free text; no set of allowed methods is enforced here.
         */
        @ApiParam("赋值方式")
        private String assignmethod;
        /**
         * Like ismultivalue below, this flag is a String, so callers must interpret its text
         * themselves.
         */
        @ApiParam("是否取反")
        private String isnegate;
        @ApiParam("是否多值")
        private String ismultivalue;
        /**
         * Always held as a String, whatever the type of the target field it fills; any conversion
         * happens elsewhere.
         */
        @ApiParam("默认值")
        private String defaultvalue;

        public String getTarbillassignfield() {
            return tarbillassignfield;
        }

        public void setTarbillassignfield(String tarbillassignfield) {
            this.tarbillassignfield = tarbillassignfield;
        }

        public String getTarbillassignfieldkey() {
            return tarbillassignfieldkey;
        }

        public void setTarbillassignfieldkey(String tarbillassignfieldkey) {
            this.tarbillassignfieldkey = tarbillassignfieldkey;
        }

        public String getTarparamname() {
            return tarparamname;
        }

        public void setTarparamname(String tarparamname) {
            this.tarparamname = tarparamname;
        }

        public String getTarparamdescription() {
            return tarparamdescription;
        }

        public void setTarparamdescription(String tarparamdescription) {
            this.tarparamdescription = tarparamdescription;
        }

        public String getTarparamtype() {
            return tarparamtype;
        }

        public void setTarparamtype(String tarparamtype) {
            this.tarparamtype = tarparamtype;
        }

        public String getTarismustinput() {
            return tarismustinput;
        }

        public void setTarismustinput(String tarismustinput) {
            this.tarismustinput = tarismustinput;
        }

        public String getTarparamexample() {
            return tarparamexample;
        }

        public void setTarparamexample(String tarparamexample) {
            this.tarparamexample = tarparamexample;
        }

        public String getAssignmethod() {
            return assignmethod;
        }

        public void setAssignmethod(String assignmethod) {
            this.assignmethod = assignmethod;
        }

        public String getIsnegate() {
            return isnegate;
        }

        public void setIsnegate(String isnegate) {
            this.isnegate = isnegate;
        }

        public String getIsmultivalue() {
            return ismultivalue;
        }

        public void setIsmultivalue(String ismultivalue) {
            this.ismultivalue = ismultivalue;
        }

        public String getDefaultvalue() {
            return defaultvalue;
        }

        public void setDefaultvalue(String defaultvalue) {
            this.defaultvalue = defaultvalue;
        }
    }

    /**
     * Pairs a forward operation with the operation that reverses it. Either may be null if it was
     * not supplied.
     */
    @ApiModel
    public static class OperateEntryItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @ApiParam("正向操作")
        private String operation;
        @ApiParam("反向操作（撤销）")
        private String undooperation;

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public String getUndooperation() {
            return undooperation;
        }

        public void setUndooperation(String undooperation) {
            this.undooperation = undooperation;
        }
    }

    // getter & setter
    public String getNumber() {
        // Accessors below read and write their fields directly, with no defaults, so each getter
        // returns null for any field never set.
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

    public Boolean getAsync() {
        // May return null; test for null before unboxing to boolean.
        return async;
    }

    public void setAsync(Boolean async) {
        this.async = async;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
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

    public List<MatchEntryItem> getMatchentry() {
        // Returns the stored list itself, not a copy, so a caller that edits it changes this
        // object.
        return matchentry;
    }

    public void setMatchentry(List<MatchEntryItem> matchentry) {
        // Accepts null, and stores the reference without copying it.
        this.matchentry = matchentry;
    }

    public List<AssignEntryItem> getAssignentry() {
        return assignentry;
    }

    public void setAssignentry(List<AssignEntryItem> assignentry) {
        this.assignentry = assignentry;
    }

    public List<OperateEntryItem> getOperateentry() {
        // Same as the other list getters: the live list, or null if never set.
        return operateentry;
    }

    public void setOperateentry(List<OperateEntryItem> operateentry) {
        this.operateentry = operateentry;
    }
}
