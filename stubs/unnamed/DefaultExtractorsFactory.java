/*
 * Stand-in for media3's DefaultExtractorsFactory (not served by any registry here): the container
 * readers of a progressive source. The stand-in reads no containers.
 */
package unnamed;

public final class DefaultExtractorsFactory {
}
