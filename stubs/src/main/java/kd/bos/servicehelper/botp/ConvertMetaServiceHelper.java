// Stand-in of the kd.bos platform, not the platform itself: conversion rules, records of
// botp_convertrule in the store.
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;

public class ConvertMetaServiceHelper {

    public static ConvertRuleElement loadRule(String ruleId) {
        DynamicObject rule = MemoryStore.load("botp_convertrule", ruleId);
        if (rule == null) {
            throw new KDBizException("转换规则" + ruleId + "不存在。");
        }
        return new ConvertRuleElement(new LinkEntityPolicy(rule.getString("sourceentrykey"),
                rule.getString("targetentrykey"), rule.getString("targetsubentrykey")));
    }
}
