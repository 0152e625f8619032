/*
 * Keys of the remote held down while the player is on screen: TvActivity adds a key on its down
 * event and removes it on its up event. Also the key-state argument type of ProviderFactory.
 */
package unnamed;

import java.util.HashSet;

public final class KeyState {
    public final HashSet<Integer> pressedKeys = new HashSet<>();
}
