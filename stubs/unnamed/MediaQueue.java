/*
 * Stand-in for media3's Timeline (not served by any registry here): what a track source holds to
 * play; no caller here reads one.
 */
package unnamed;

public interface MediaQueue {
}
