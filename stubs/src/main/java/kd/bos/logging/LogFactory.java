// Stand-in of the kd.bos platform, not the platform itself: logs by class.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
