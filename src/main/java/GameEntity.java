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
    
    /**
     * Boxes are centred on posX and posY and overlap when the centre gap on each axis is within
     * the summed half-sizes; touching edges count. With half widths 16 and 12, a gap of 28
     * overlaps and 29 does not.
     */
    public final boolean overlapsHitbox(final GameEntity o) {
        final int abs = Math.abs(this.posX - o.posX);
        final int abs2 = Math.abs(this.posY - o.posY);
        final int hitHalfWidth = this.hitHalfWidth + o.hitHalfWidth;
        final int hitHalfHeight = this.hitHalfHeight + o.hitHalfHeight;
        return abs <= hitHalfWidth && abs2 <= hitHalfHeight;
    }
    
    /**
     * Tests this entity's attack box against the other's hit box, so a.overlapsAttack(b) can
     * differ from b.overlapsAttack(a).
     */
    public final boolean overlapsAttack(final GameEntity gameEntity) {
        final int abs = Math.abs(this.posX - gameEntity.posX);
        final int abs2 = Math.abs(this.posY - gameEntity.posY);
        final int n = this.attackHalfWidth + gameEntity.hitHalfWidth;
        final int n2 = this.attackHalfHeight + gameEntity.hitHalfHeight;
        return abs <= n && abs2 <= n2;
    }
}
