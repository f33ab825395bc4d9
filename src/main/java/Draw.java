import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for loading images, clipping, random numbers and wrapped text. Drawing goes to
 * GameCanvas.graphics, the Graphics of the paint in progress.
 */
public class Draw {
    /**
     * When set, map loading errors print their stack trace.
     */
    public static boolean debugMode = false;
    static Random random = new Random();

    /**
     * Loads /name.png through GameCanvas.loadImage, so a missing file gives null.
     */
    public static Image loadImage(String name) {
        return GameCanvas.canvasInstance.loadImage(name);
    }

    /**
     * Loads prefix + from .. prefix + to, the last one included, into images from slot at on.
     */
    public static void loadImageSet(Image[] images, int at, String prefix, int from, int to) {
        for (int i = from; i <= to; i++) {
            images[at + i - from] = loadImage(prefix + i);
        }
    }

    /**
     * Loads prefix + i into slot i for i from .. to, the last one included.
     */
    public static void loadImageRange(String prefix, Image[] images, int from, int to) {
        for (int i = from; i <= to; i++) {
            images[i] = loadImage(prefix + i);
        }
    }

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n) {
        return Math.abs(random.nextInt() % n);
    }

    public static void setSeed(long seed) {
        random.setSeed(seed);
    }

    public static void setClip(int x, int y, int width, int height) {
        GameCanvas.graphics.setClip(x, y, width, height);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Draws the width x height part of image at (srcX, srcY) with its top-left at (x, y). A null
     * image draws nothing.
     */
    public static void drawRegion(Image image, int x, int y, int width, int height, int srcX, int srcY, int mode) {
        if (image == null) {
            return;
        }
        GameCanvas.graphics.drawRegion(image, srcX, srcY, width, height, mode, x, y, 0);
    }

    /**
     * Lays chars out from start in at most lines lines no wider than width, drawing them when draw
     * is set, and returns how many characters that took. The caller pages on from there.
     */
    public static int drawWrappedChars(Graphics g, Font font, char[] chars, int start, int x, int y, int width, int lines, boolean draw) {
        int index = start;
        for (int line = 0; line < lines && index < chars.length; line++) {
            int end = index;
            int lineWidth = 0;
            while (end < chars.length && lineWidth + font.charWidth(chars[end]) <= width) {
                lineWidth += font.charWidth(chars[end]);
                end++;
            }
            if (end == index) {
                break;
            }
            if (draw) {
                g.drawChars(chars, index, end - index, x, y + line * font.getHeight(), 0);
            }
            index = end;
        }
        return index - start;
    }
}
