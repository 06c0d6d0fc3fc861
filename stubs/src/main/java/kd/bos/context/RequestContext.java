// Stand-in of the kd.bos platform, not the platform itself: the request context; the user id is a setting.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** The user of every call: system property {@code userid}, 10000 when unset. */
    public long getCurrUserId() {
        return Long.getLong("userid", 10000L);
    }
}
