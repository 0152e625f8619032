/*
 * Stand-in for media3's TextOutput / MetadataOutput (not served by any registry here): where a
 * renderer's messages would go; no caller here delivers one.
 */
package unnamed;

public interface MessageOutput {
}
