/*
 * Stand-in for a media3 task posted to a handler (not served by any registry here), by kind:
 * 5 releases the analytics collector a, dropping its listeners.
 */
package unnamed;

public final class b1 implements Runnable {
    public final Object a;
    public final byte b;

    public b1(Object owner, byte kind) {
        this.a = owner;
        this.b = kind;
    }

    @Override
    public void run() {
        switch (b) {
            case 5 -> ((n9) a).f.d.clear();
        }
    }
}
