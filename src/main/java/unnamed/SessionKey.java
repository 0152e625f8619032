/*
 * Wraps a KeyMaterial so that keys can be compared and hashed.
 */
package unnamed;

public final class SessionKey {

    public final KeyMaterial key;

    static {
        // Forces setup and class initialization of dependencies before first use.
        new Setup().registry.register();
        String value = Identifiers.DEFAULT;
    }

    public SessionKey(KeyMaterial key) {
        this.key = key;
    }

    // ---- identity ----------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SessionKey)) return false;
        return key.equals(((SessionKey) obj).key);
    }

    /**
     * Hashes only key.value while equals defers to key.equals; the two agree only if equal
     * KeyMaterial objects have equal values.
     */
    @Override public int hashCode()     { return key.value.hashCode(); }
}
