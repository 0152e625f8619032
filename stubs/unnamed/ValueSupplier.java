/*
 * Stand-in for the suppliers media3 builders take (not served by any registry here): hands out the
 * object it was made with, by kind (9 load control, 10 bandwidth meter, 11 track selector,
 * 22 extractors factory).
 */
package unnamed;

public final class ValueSupplier {
    public final Object value;
    public final byte kind;

    public ValueSupplier(Object value, byte kind) {
        this.value = value;
        this.kind = kind;
    }
}
