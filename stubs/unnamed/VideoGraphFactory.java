/*
 * Stand-in for media3's VideoGraph.Factory (not served by any registry here): the type the effect
 * library's graph factory is made with.
 */
package unnamed;

public interface VideoGraphFactory {
}
