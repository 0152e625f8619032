/*
 * Stand-in for media3's DefaultAllocator (not served by any registry here): a is the kind it was
 * made with (1: trims its memory on reset). The stand-in loads no media, so it hands out nothing.
 */
package unnamed;

public final class u6 {
    public final byte a;

    public u6(byte kind) {
        this.a = kind;
    }
}
