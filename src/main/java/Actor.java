import javax.microedition.lcdui.Image;

/**
 * A monster or one of the hero's shots, in world coordinates with (x, y) at the feet. A monster's
 * direction 0 walks toward larger x and 1 toward smaller x; a shot flies the way the hero faced
 * (1 toward larger x).
 */
public class Actor {
    public boolean active;
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;
    public int halfWidth;
    public int direction;
    public int mode;
    public int state;
    public int stateTimer;
    public int hp;
    public int damage;
    public int defense;
    public int stepSize;
    public int reach;
    public int attackReach;
    public Image image;
}
