// Stand-in of the kd.bos platform, not the platform itself: the result of a push.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertOperationResult {

    private String message;
    private final List<String> billReports = new ArrayList<>();
    private final List<DynamicObject> targets = new ArrayList<>();

    public boolean isSuccess() {
        return message == null && billReports.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** One line a source bill that could not be converted. */
    public List<String> getBillReports() {
        return billReports;
    }

    /** The new target bills, not saved yet, with their ids. */
    public List<DynamicObject> loadTargetDataObjects() {
        return targets;
    }
}
