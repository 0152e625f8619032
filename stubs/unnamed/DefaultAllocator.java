/*
 * Stand-in for media3's DefaultAllocator (not served by any registry here): the kind it was made
 * with (1: trims its memory on reset). The stand-in loads no media, so it hands out nothing.
 */
package unnamed;

public final class DefaultAllocator {
    public final byte kind;

    public DefaultAllocator(byte kind) {
        this.kind = kind;
    }
}
