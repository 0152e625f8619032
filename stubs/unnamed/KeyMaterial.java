/*
 * Stand-in for media3's DRM key data (not served by any registry here): a key given by its value
 * (such as a Base64 key id); keys with equal values are equal.
 */
package unnamed;

public final class KeyMaterial {
    public final String value;

    public KeyMaterial(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof KeyMaterial && value.equals(((KeyMaterial) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
