// Stand-in of the kd.bos platform, not the platform itself: transactions are plain handles; the store has no rollback.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
