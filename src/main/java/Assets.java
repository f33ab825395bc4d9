import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing for menus, prompts, dialogs and effects, plus the images and notices that several
 * screens use. Everything draws on GameCanvas.graphics.
 */
public class Assets {
    public static int state;
    public static int previousState;
    public static String currentNotice;
    public static String missionNotice;
    public static Image[] heroFrames;
    public static Image[] weaponFrames;
    public static Image[] effectFrames;
    public static Image iconImage;
    static Image portraitImage;
    public static String[] textLines = new String[0];
    /**
     * Frames the save message stays up. While messageTimer is positive the in-game menu ignores
     * keys.
     */
    public static int messageTimer;
    public static int messageDuration = 20;
    public static int menuLeft;
    public static int menuTop;
    public static int menuTextX;
    /**
     * Effect layers queued by addLayer for the next drawLayers.
     */
    public static int effectCount;
    static Effect[][] layers = new Effect[4][];
    // Sparks thrown where a hit number appears: x, y, x speed, y speed and frames left.
    static int[][] particles = new int[12][5];
    static int nextParticle;

    /**
     * Draws text in color over a one-pixel outline in outline, at the anchor given.
     */
    public static void drawOutlinedString(int outline, int color, String text, int x, int y, int anchor) {
        Graphics g = GameCanvas.graphics;
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A two-pixel frame: color outside, shadow inside. The inside is left for the caller.
     */
    public static void drawBox(int color, int shadow, int x, int y, int width, int height) {
        Graphics g = GameCanvas.graphics;
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(shadow);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Clears the screen and centres the five 160-wide entries of the in-game menu.
     */
    public static void prepareMenu() {
        Graphics g = GameCanvas.graphics;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        menuLeft = (GameCanvas.screenWidth - 160) / 2;
        menuTop = (GameCanvas.screenHeight - 5 * (GameCanvas.canvasInstance.fontHeight + 10)) / 2 - 10;
        menuTextX = GameCanvas.screenWidth / 2;
    }

    /**
     * A black panel in the menu's frame, centred on the screen. Returns its top.
     */
    static int drawPanel(int width, int height) {
        Graphics g = GameCanvas.graphics;
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = (GameCanvas.screenHeight - height) / 2;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        drawBox(0xF77363, 0xBD8CD6, x, y, width, height);
        return y;
    }

    /**
     * Prompt 35 ends the game: one option, or two in bonus mode. Prompt 28 offers to revive: yes
     * or no. The option at cursor is highlighted.
     */
    public static void drawPrompt(int type, int cursor) {
        String title;
        String[] options;
        if (type == 28) {
            title = "是否复活";
            options = new String[]{"是", "否"};
        } else if (type == 35) {
            title = "游戏结束";
            options = GameCanvas.canvasInstance.bonusMode ? new String[]{"继续游戏", "返回主菜单"} : new String[]{"返回主菜单"};
        } else {
            return;
        }
        int lineHeight = GameCanvas.canvasInstance.fontHeight + 6;
        int y = drawPanel(120, (options.length + 1) * lineHeight + 8);
        drawOutlinedString(0x444444, 0xFFFFFF, title, GameCanvas.screenWidth / 2, y + 4, 17);
        for (int i = 0; i < options.length; i++) {
            drawOutlinedString(0x444444, i == cursor ? 0xFFFF00 : 0x888888, options[i], GameCanvas.screenWidth / 2, y + 4 + (i + 1) * lineHeight, 17);
        }
    }

    /**
     * The speaker's portrait with its bottom-right corner at (x, y).
     */
    public static void drawPortrait(int x, int y) {
        if (portraitImage == null) {
            portraitImage = Draw.loadImage("portrait");
        }
        if (portraitImage != null) {
            GameCanvas.graphics.drawImage(portraitImage, x, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Blends argb (alpha in the top byte) over the rectangle.
     */
    public static void fillAlphaRect(int argb, int x, int y, int width, int height) {
        int[] row = new int[width * height];
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        GameCanvas.graphics.drawRGB(row, 0, width, x, y, width, height, true);
    }

    /**
     * Queues a layer of effects for the next drawLayers; layers past the fourth are dropped.
     */
    public static void addLayer(Effect[] effects) {
        if (effects != null && effectCount < layers.length) {
            layers[effectCount] = effects;
            effectCount++;
        }
    }

    /**
     * Draws and advances every active effect of the queued layers, then empties the queue. A new
     * effect throws a few sparks for drawParticles.
     */
    public static void drawLayers() {
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < effectCount; i++) {
            for (int j = 0; j < layers[i].length; j++) {
                Effect effect = layers[i][j];
                if (effect != null && effect.active) {
                    if (effect.age == 0) {
                        for (int k = 0; k < 3; k++) {
                            particles[nextParticle] = new int[]{effect.x, effect.y, Draw.random(7) - 3, -Draw.random(4), 6};
                            nextParticle = (nextParticle + 1) % particles.length;
                        }
                    }
                    effect.draw();
                }
            }
            layers[i] = null;
        }
        effectCount = 0;
    }

    /**
     * Moves each live spark under gravity and draws it as a 2x2 dot.
     */
    public static void drawParticles() {
        GameCanvas.graphics.setColor(0xFFCC00);
        for (int i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            if (p[4] > 0) {
                GameCanvas.graphics.fillRect(p[0], p[1], 2, 2);
                p[0] += p[2];
                p[1] += p[3];
                p[3]++;
                p[4]--;
            }
        }
    }

    /**
     * Ends a frame: while messageTimer runs down from messageDuration, the save message shows.
     */
    public static void endFrame() {
        if (messageTimer > 0) {
            messageTimer--;
            String text = "存档成功";
            int y = drawPanel(GameCanvas.graphics.getFont().stringWidth(text) + 16, GameCanvas.graphics.getFont().getHeight() + 8);
            drawOutlinedString(0x444444, 0xFFFF00, text, GameCanvas.screenWidth / 2, y + 4, 17);
        }
    }
}
