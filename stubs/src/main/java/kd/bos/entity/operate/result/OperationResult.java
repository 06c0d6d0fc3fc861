// Stand-in of the kd.bos platform, not the platform itself: the result of an operation, bill by bill.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    /** The stand-in has no operation-wide errors: every failure belongs to a bill. */
    public String getMessage() {
        return null;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void addError(Object pk, String message) {
        errors.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pk;
            }

            @Override
            public String getMessage() {
                return message;
            }
        });
    }
}
