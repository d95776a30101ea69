/**
 * Tests whether two entities' axis-aligned boxes touch: posX and posY are box centres and the
 * short fields are half-extents. overlapsAttack sets this entity's attack box against the other's
 * hit box. For example, posX 10 and 30 with half-widths 12 and 8 gives a gap of 20, which is at
 * most 20, so the boxes touch.
 */
public abstract class GameEntity {
    public int posX,
               posY,
               exactX,
               exactY;

    public short hitHalfWidth,
                 hitHalfHeight,
                 attackHalfWidth,
                 attackHalfHeight;

    public byte heading,
                moveHeading;
    
    public final boolean overlapsHitbox(final GameEntity o) {
        final int dx = Math.abs(this.posX - o.posX);
        final int dy = Math.abs(this.posY - o.posY);
        final int maxDx = this.hitHalfWidth + o.hitHalfWidth;
        final int maxDy = this.hitHalfHeight + o.hitHalfHeight;
        return dx <= maxDx && dy <= maxDy;
    }
    
    public final boolean overlapsAttack(final GameEntity o) {
        final int dx = Math.abs(this.posX - o.posX);
        final int dy = Math.abs(this.posY - o.posY);
        final int maxDx = this.attackHalfWidth + o.hitHalfWidth;
        final int maxDy = this.attackHalfHeight + o.hitHalfHeight;
        return dx <= maxDx && dy <= maxDy;
    }
}
