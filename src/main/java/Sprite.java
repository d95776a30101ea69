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
     * Frames are stacked vertically at full image width; a 60-pixel-high image with i = 3 gives
     * 20-pixel frames.
     */
    public Sprite(String str, int i, int i2, int i3) {
        initImage(str, i, i2, i3);
        this.frameWidth= (short) this.image.getWidth();
        this.frameHeight= (short) (this.image.getHeight() / i);
    }

    /**
     * Grid of i rows and i2 columns; frameCount takes the column count i2. For example, a 64x32
     * image with i = 2 and i2 = 4 gives 16x16 frames.
     */
    public Sprite(String str, int i, int i2, int i3, int i4) {
        initImage(str, i2, i3, i4);
        this.frameWidth= (short) (this.image.getWidth() / i2);
        this.frameHeight= (short) (this.image.getHeight() / i);
    }

    private void initImage(String str, int i, int i2, int i3) {
        this.image = GameData.loadImage(str);
        this.offsetX= (byte) i2;
        this.offsetY= (byte) i3;
        this.frameCount= (byte) i;
    }

    public final void drawFrame(int i, Graphics graphics, int i2, int i3) {
        // The offsets make (i2, i3) the sprite's anchor point rather than its top-left corner.
        graphics.setClip(i2 - this.offsetX, i3 - this.offsetY, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, (i2 - this.offsetX) , (i3 - this.offsetY) - (i * this.frameHeight), 20);
    }

    public final void drawFrameCycled(int i, Graphics graphics, int i2, int i3, int i4) {
        graphics.setClip(i2 - this.offsetX, i3 - this.offsetY, this.frameWidth, this.frameHeight);
        // The row comes from i and the column advances every i4 ticks of animTick; i4 must be
        // nonzero.
        graphics.drawImage(this.image, ((i2 - this.offsetX) - (((GameData.animTick / i4) % this.frameCount) * this.frameWidth)), (i3 - this.offsetY) - (i * this.frameHeight), 20);
    }

    public final void drawFrameSequence(Graphics graphics, int i, int i2, int i3) {
        graphics.setClip(i - this.offsetX, i2 - this.offsetY, this.frameWidth, this.frameHeight);
        // A single-frame image is drawn without the per-tick vertical shift.
        switch (this.frameCount) {
            case 1:
                graphics.drawImage(this.image, i - this.offsetX, i2 - this.offsetY, 20);
                return;
            default:
                graphics.drawImage(this.image, i - this.offsetX, (i2 - this.offsetY) - (((GameData.animTick / i3) % this.frameCount) * this.frameHeight), 20);
                return;
        }
    }
}
