import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image;

    public byte frameCount;

    private byte offsetX;

    private byte offsetY;

    public short frameWidth;

    public short frameHeight;

    /**
     * Frames are stacked vertically at full image width; a 60-pixel-high image with frames = 3 gives
     * 20-pixel frames.
     */
    public Sprite(String name, int frames, int anchorX, int anchorY) {
        initImage(name, frames, anchorX, anchorY);
        this.frameWidth= (short) this.image.getWidth();
        this.frameHeight= (short) (this.image.getHeight() / frames);
    }

    /**
     * Grid of rows by columns; frameCount takes the column count. For example, a 64x32
     * image with rows = 2 and columns = 4 gives 16x16 frames.
     */
    public Sprite(String name, int rows, int columns, int anchorX, int anchorY) {
        initImage(name, columns, anchorX, anchorY);
        this.frameWidth= (short) (this.image.getWidth() / columns);
        this.frameHeight= (short) (this.image.getHeight() / rows);
    }

    private void initImage(String name, int frames, int anchorX, int anchorY) {
        this.image = GameData.loadImage(name);
        this.offsetX= (byte) anchorX;
        this.offsetY= (byte) anchorY;
        this.frameCount= (byte) frames;
    }

    public final void drawFrame(int frame, Graphics graphics, int x, int y) {
        // The offsets make (x, y) the sprite's anchor point rather than its top-left corner.
        graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, (x - this.offsetX) , (y - this.offsetY) - (frame * this.frameHeight), Graphics.TOP | Graphics.LEFT);
    }

    public final void drawFrameCycled(int row, Graphics graphics, int x, int y, int ticks) {
        graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
        // The column advances each time animTick passes a multiple of ticks, so ticks must be
        // nonzero.
        graphics.drawImage(this.image, ((x - this.offsetX) - (((GameData.animTick / ticks) % this.frameCount) * this.frameWidth)), (y - this.offsetY) - (row * this.frameHeight), Graphics.TOP | Graphics.LEFT);
    }

    public final void drawFrameSequence(Graphics graphics, int x, int y, int ticks) {
        graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
        // A single-frame image is drawn without the per-tick vertical shift.
        switch (this.frameCount) {
            case 1:
                graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
                return;
            default:
                graphics.drawImage(this.image, x - this.offsetX, (y - this.offsetY) - (((GameData.animTick / ticks) % this.frameCount) * this.frameHeight), Graphics.TOP | Graphics.LEFT);
                return;
        }
    }
}
