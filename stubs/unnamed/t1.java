/*
 * Stand-in for the suppliers media3 builders take (not served by any registry here): hands out the
 * object a it was made with; b is the kind (9 load control, 10 bandwidth meter, 11 track selector,
 * 22 extractors factory).
 */
package unnamed;

public final class t1 {
    public final Object a;
    public final byte b;

    public t1(Object value, byte kind) {
        this.a = value;
        this.b = kind;
    }
}
