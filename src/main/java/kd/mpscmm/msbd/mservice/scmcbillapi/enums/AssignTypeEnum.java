/*
 * Names the assignment modes a target field config can carry; the only mode marks the master
 * quantity field.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.enums;

/**
 * 目标单赋值方式
 */
public enum AssignTypeEnum {

    /** 数量主字段：赋值时按新旧数量比例重算金额 */
    MASTER_QTY("masterqty");

    private final String type;

    AssignTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
