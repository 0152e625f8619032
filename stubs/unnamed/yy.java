/*
 * Stand-in for a media3 player component that follows the player through a listener (not served by
 * any registry here): a is the player, b the listener it registered there, f its own lock.
 */
package unnamed;

public final class yy {
    public final le a;
    public final uy b;
    public final PlayerLock f = new PlayerLock();

    public yy(le player) {
        this.a = player;
        this.b = new uy(this);
        player.m.a(b);
    }
}
