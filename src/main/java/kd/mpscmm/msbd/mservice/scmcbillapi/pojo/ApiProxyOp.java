/*
 * Pairs a business operation with the reverse operations used to undo it when a bill fails a later
 * operation.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

/**
 * 业务操作配置
 */
public class ApiProxyOp {

    /** 正向操作 */
    private String opKey;
    /** 逆向操作，多个以逗号分隔 */
    private String undoOpKey;

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getUndoOpKey() {
        return undoOpKey;
    }

    public void setUndoOpKey(String undoOpKey) {
        this.undoOpKey = undoOpKey;
    }
}
