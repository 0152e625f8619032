/*
 * Exposes one shared StreamState made by Registry.of from a DefaultStreamFactory.
 */
package unnamed;

public interface DefaultFactoryHolder {
    StreamState DEFAULT_FACTORY = Registry.of(new DefaultStreamFactory());
}
