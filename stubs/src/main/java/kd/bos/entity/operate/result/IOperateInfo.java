// Stand-in of the kd.bos platform, not the platform itself: the message of one bill in an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
