// Stand-in of the kd.bos platform, not the platform itself: the entries a conversion rule links.
package kd.bos.entity.botp;

public class LinkEntityPolicy {

    private final String sourceEntryKey;
    private final String targetEntryKey;
    private final String targetSubEntryKey;

    public LinkEntityPolicy(String sourceEntryKey, String targetEntryKey, String targetSubEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
        this.targetEntryKey = targetEntryKey;
        this.targetSubEntryKey = targetSubEntryKey;
    }

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public String getTargetSubEntryKey() {
        return targetSubEntryKey;
    }
}
