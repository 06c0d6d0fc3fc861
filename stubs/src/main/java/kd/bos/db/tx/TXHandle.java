// Stand-in of the kd.bos platform, not the platform itself: a plain transaction handle.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            System.err.println("[TX] marked for rollback; the stand-in's store keeps what was written");
        }
    }
}
