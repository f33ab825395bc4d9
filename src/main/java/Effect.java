/**
 * A number that rises from where a hit landed and fades, in screen coordinates. Assets.drawLayers
 * draws and advances it; it goes inactive after lifeTime frames.
 */
public class Effect {
    public boolean active;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int value;
    public int age;
    public final int lifeTime = 10;

    public void init(boolean active, int x, int y, int dx, int dy, int value) {
        this.active = active;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.value = value;
        this.age = 0;
    }

    /**
     * Moves by dx and dy plus a 2 px rise, and fades from red to black over its life.
     */
    public void draw() {
        GameCanvas.graphics.setColor((255 - this.age * 255 / this.lifeTime) << 16);
        GameCanvas.graphics.drawString("-" + this.value, this.x, this.y, 17);
        this.x += this.dx;
        this.y += this.dy - 2;
        this.age++;
        if (this.age >= this.lifeTime) {
            this.active = false;
        }
    }
}
