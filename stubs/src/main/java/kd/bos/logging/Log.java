// Stand-in of the kd.bos platform, not the platform itself: a log written to stderr; "{}" takes the next argument.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * Fixed at false in this stub, so debug lines are never written; the platform log answers by
     * the level it is configured with.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    public void debug(String format, Object... args) {
        if (isDebugEnabled()) {
            write("DEBUG", format, args);
        }
    }

    public void info(String format, Object... args) {
        write("INFO", format, args);
    }

    public void error(String format, Object... args) {
        write("ERROR", format, args);
    }

    public void error(Throwable t) {
        write("ERROR", "", t);
    }

    private void write(String level, String format, Object... args) {
        StringBuilder line = new StringBuilder(format);
        for (Object arg : args) {
            int at = line.indexOf("{}");
            if (at >= 0) {
                line.replace(at, at + 2, String.valueOf(arg));
            }
        }
        System.err.println("[" + level + "] " + name + " " + line);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
