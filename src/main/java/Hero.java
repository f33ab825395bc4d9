/*
 * Holds the player's stats, hit handling and sprite drawing for a Java ME game, and sets the
 * static instance to the newest object. Most stat and damage methods read and write
 * GameCanvas.canvasInstance.hero, not necessarily this object, while coins and the save array live
 * on this object. Sprite frames come from four tables: GameCanvas.newGameMode picks the table set
 * and GameCanvas.inMapMode picks the map or action table. A hit runs from checkMonsterHit to
 * canvas hurt() and then takeDamage, which leaves lastDamage for takeHit to pass into a new
 * Effect. saveStats and loadStats copy the same fields through fixed indices of saved.
 */
import javax.microedition.lcdui.Image;

public class Hero {
    /**
     * Set in the constructor, so it refers to the most recently built Hero.
     */
    public static Hero instance;

     public int caseCount = 5;

     /**
      * Sized from caseCount when the object is built, so it has five slots, and changing caseCount
      * later does not resize it. takeHit writes into it at entryIndex.
      */
     Effect[] entries = new Effect[caseCount];

     /**
      * Next entries slot that takeHit fills. After each write it is held at 2 at most, so a third
      * and any later hit overwrite slot 2.
      */
     public int entryIndex = 0;

     public int maxSlots = 4;

     public int maxCombo = 3;

     public int comboCount = 0;

     public int chargeMax = 15;

     public int pendingPoints = 0;

     public int ticks = 0;

     public int animTick = 0;

     public int counter = 0;

     public boolean paused = false;

    public int speedBonus;

    public int startSpeed;

    public int gold;

    public int attack;

    public int defense;

    public int maxAttack;

    public int maxHp;

    public int maxEnergy;

    /**
     * drawHpBar shows one filled heart per 14 hp, and takeDamage removes exactly 14.
     */
    public int hp;

    public int energy;

    public int mana;

    /**
     * Written by takeDamage and read by takeHit as the last argument to Effect.init.
     */
    public int lastDamage;

    public int yOffset;

    /**
     * hasEnoughEnergy needs energy at or above this value and also above zero.
     */
    public int energyThreshold;

    public int jumpHeight;

    public int xOffset;

    public int bonusHp;

    /**
     * Subtracted from incoming damage in takeDamage. resetStats sets it from defense, which gives
     * 1.
     */
    public int posX;

    public int timeLeft;

    public int levelProgress;

    /**
     * Loaded only in the constructor, and only when newGameMode is on and inMapMode is off. The
     * non-map branches of drawFrame draw from it.
     */
    public Image girlImage;
    /**
     * Sheet that drawFrame draws from in map mode. Nothing in this class loads it.
     */
    public Image altImage;
    /**
     * Loaded on the first drawFrame call made in player state 14, then kept for later calls.
     */
    public static Image overImage;
    public int level;

    public int stage;

    public int coins;

    public static int lives;

    public static int continues;

    public int score;

    public final int scoreCap = 9999999;

    // each frame: srcX, srcY, width, height, offsetX, offsetY
    public int[][][] frameRectsA = {
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{27, 0, 27, 35, -11, -35}},
            {new int[]{55, 0, 27, 37, -9, -37}, new int[]{82, 0, 24, 35, -9, -35}, new int[]{107, 0, 25, 37, -8, -37}, new int[]{133, 0, 24, 35, -11, -35}},
            {new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}},
            {new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}, new int[]{0, 35, 28, 38, -12, -38}},
            {new int[]{0, 35, 28, 38, -12, -38}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{27, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}},
            {new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{158, 7, 40, 30, -19, -29}, new int[]{198, 0, 49, 37, -14, -36}, new int[]{198, 0, 49, 37, -14, -36}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{115, 39, 37, 34, -10, -34}, new int[]{115, 39, 37, 34, -10, -34}, new int[]{152, 39, 58, 34, -11, -34}, new int[]{152, 39, 58, 34, -11, -34}},
            {new int[]{0, 75, 24, 32, -13, -32}, new int[]{24, 75, 24, 32, -13, -32}, new int[]{24, 75, 24, 32, -13, -32}, new int[]{24, 75, 24, 32, -13, -32}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{27, 0, 27, 35, -11, -35}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{27, 0, 27, 35, -11, -35}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{27, 0, 27, 35, -11, -35}},
            {new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{0, 0, 27, 35, -11, -35}, new int[]{29, 40, 38, 34, -9, -34}, new int[]{68, 37, 46, 37, -9, -37}, new int[]{68, 37, 46, 37, -9, -37}},
            {new int[]{48, 83, 32, 14, -11, -14}, new int[]{48, 83, 32, 14, -11, -14}},
    };

    /**
     * Map-mode frames used when newGameMode is off, with six ints per frame as in the action
     * table. Rows 0 to 3 hold one frame each and rows 4 to 7 hold four, matching the col/row split
     * in frameCountOf and drawFrame.
     */
    public int[][][] charFrameRects = {
            {new int[]{16, 0, 16, 26, -7, -26}},
            {new int[]{64, 0, 18, 26, -9, -26}},
            {new int[]{114, 0, 12, 26, -4, -26}},
            {new int[]{159, 0, 12, 26, -6, -26}},
            {new int[]{16, 0, 16, 26, -7, -26}, new int[]{0, 0, 16, 26, -7, -26}, new int[]{16, 0, 16, 26, -7, -26}, new int[]{32, 0, 15, 26, -6, -26}},
            {new int[]{64, 0, 18, 26, -9, -26}, new int[]{47, 0, 17, 26, -9, -26}, new int[]{64, 0, 18, 26, -9, -26}, new int[]{82, 0, 18, 26, -9, -26}},
            {new int[]{114, 0, 12, 26, -4, -26}, new int[]{100, 1, 14, 25, -6, -25}, new int[]{114, 0, 12, 26, -4, -26}, new int[]{127, 1, 15, 25, -6, -25}},
            {new int[]{159, 0, 12, 26, -6, -26}, new int[]{143, 1, 15, 25, -7, -25}, new int[]{159, 0, 12, 26, -6, -26}, new int[]{172, 1, 14, 25, -6, -25}},
    };

    /**
     * Action frames used when newGameMode is on, indexed by player state. Rows 12 and 13 hold no
     * frames, so frameCount returns 0 for them. Row 8 has four frames, as in frameRectsA, which is
     * why the hit animation in takeHit runs four ticks in either mode.
     */
    public int[][][] byteFrameRects = {
            {new int[]{0, 0, 31, 38, -14, -38}, new int[]{0, 0, 31, 38, -14, -38}, new int[]{0, 0, 31, 38, -14, -38}, new int[]{36, 0, 31, 38, -13, -38}, new int[]{36, 0, 31, 38, -13, -38}, new int[]{36, 0, 31, 38, -13, -38}},
            {new int[]{71, 0, 30, 38, -14, -38}, new int[]{105, 0, 31, 38, -14, -38}, new int[]{69, 80, 32, 39, -14, -38}, new int[]{105, 0, 31, 38, -14, -38}},
            {new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}},
            {new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}},
            {new int[]{0, 0, 31, 38, -14, -37}},
            {new int[]{72, 42, 29, 37, -17, -36}, new int[]{72, 42, 29, 37, -17, -36}, new int[]{33, 43, 34, 36, -14, -38}, new int[]{33, 43, 34, 36, -14, -38}},
            {new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}, new int[]{122, 1, 39, 27, -19, -27}},
            {new int[]{72, 42, 29, 37, -17, -36}, new int[]{72, 42, 29, 37, -17, -36}, new int[]{72, 42, 29, 37, -17, -36}, new int[]{33, 43, 34, 36, -10, -36}, new int[]{33, 43, 34, 36, -10, -36}},
            {new int[]{102, 40, 32, 39, -15, -39}, new int[]{102, 40, 32, 39, -15, -39}, new int[]{102, 40, 32, 39, -15, -39}, new int[]{102, 40, 32, 39, -15, -39}},
            {new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}},
            {new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}},
            {new int[]{1, 37, 24, 33, -12, -33}, new int[]{1, 37, 24, 33, -12, -33}, new int[]{27, 37, 27, 33, -13, -33}, new int[]{27, 37, 27, 33, -13, -33}},
            new int[0][],
            new int[0][],
            {new int[]{102, 40, 32, 39, -15, -39}, new int[]{102, 40, 32, 39, -15, -39}},
            {new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{0, 83, 32, 37, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}, new int[]{35, 82, 31, 38, -14, -38}},
    };

    /**
     * Map-mode frames used when newGameMode is on, laid out in the same eight rows as
     * charFrameRects.
     */
    public int[][][] newFrameRects = {
            {new int[]{69, 0, 17, 24, -8, -24}},
            {new int[]{18, 0, 17, 24, -8, -24}},
            {new int[]{117, 1, 12, 23, -5, -23}},
            {new int[]{157, 1, 12, 23, -6, -23}},
            {new int[]{52, 0, 17, 24, -8, -24}, new int[]{69, 0, 17, 24, -8, -24}, new int[]{86, 0, 17, 24, -8, -24}, new int[]{69, 0, 17, 24, -8, -24}},
            {new int[]{0, 0, 18, 24, -9, -24}, new int[]{18, 0, 17, 24, -8, -24}, new int[]{35, 0, 17, 24, -8, -24}, new int[]{18, 0, 17, 24, -8, -24}},
            {new int[]{103, 1, 14, 22, -6, -22}, new int[]{117, 1, 12, 23, -5, -23}, new int[]{129, 2, 14, 22, -7, -22}, new int[]{117, 1, 12, 23, -5, -23}},
            {new int[]{169, 1, 14, 22, -7, -22}, new int[]{157, 1, 12, 23, -6, -23}, new int[]{143, 2, 14, 22, -6, -22}, new int[]{157, 1, 12, 23, -6, -23}},
    };

    int slotCount = 2;

    int slotIndex = 0;

    Hero[] children = new Hero[slotCount];

    int baseY = 0;

    int seedA = 57;

    int seedB = 42;

    int charging = 0;

    int swapped = 0;

    /**
     * Filled lazily by drawHpBar. Index 0 is drawn three times as a background row and index 1 is
     * drawn over it.
     */
    Image[] hpImages = new Image[2];

    static int rowCount = 2;

    static int colCount = 3;

    /**
     * savedPower and savedSpeed are static and travel through save slots 27 and 28.
     */
    static int savedPower = 3;

    static int savedSpeed = 2;

    static int flag;

    static int flagX;

    static int flagA;

    static int flagW;

    static int flagAk;

    /**
     * takeHit multiplies this by 4, so a new hit grants 24 ticks of invincibility.
     */
    static int frameBase = 6;

    static int attackDelay = 3;

    static Object cache;

    public int airFrame;

    public Image[] images;

    public int halfWidth;

    public int hitRate;

    public int portalHint;

    public static Image bigImage;

    static int counter2;

    static int phase;

    public static Image sheetImage;

    static int phaseB;
    public int labelCount = 4;
    public String[] labels = new String[labelCount];
    public int typeId = 0;
    final int limit = 30;
    public int combo = 0;
    int[][] grid = new int[labelCount][2];
    public boolean menuShown = false;
    public boolean isDone = false;
    /**
     * Holds 29 ints, indices 0 to 28. saveStats and loadStats use indices 13 to 22, 27 and 28.
     */
    public int[] saved = new int[29];

    public Hero() {
        instance = this;
        // Without this load, the non-map branches of drawFrame have no image to draw.
        if (GameCanvas.newGameMode && !GameCanvas.inMapMode) {
            this.girlImage = Draw.loadImage("girl");
        }
        // Restarts the player state timer that takeHit counts with.
        GameCanvas.stateTimer = 0;
    }

    /**
     * The table is chosen by newGameMode, matching drawFrame outside map mode. takeHit passes
     * playerState here, so it must be a valid row.
     */
    public int frameCount(byte b) {
        // Player state 8 gives 4 here under either table, which is the length of the takeHit
        // animation.
        return (!GameCanvas.newGameMode) ? this.frameRectsA[b].length : this.byteFrameRects[b].length;
    }

    /**
     * A col of 0 reads rows 0 to 3 and any other col reads row 4 + row. For example, col 1 with
     * row 2 reads row 6, which has four frames, while col 0 with row 2 has one.
     */
    public int frameCountOf(byte col, byte row) {
        if (col == 0) {
            return (!GameCanvas.newGameMode) ? this.charFrameRects[row].length : this.newFrameRects[row].length;
        } else {
            return (!GameCanvas.newGameMode) ? this.charFrameRects[4 + row].length : this.newFrameRects[4 + row].length;
        }
    }

    /**
     * In player state 14 this draws only the over image. Otherwise it picks a six-int frame, clips
     * to the frame's width and height, and draws the sheet shifted so the frame's source corner
     * lands on the clip. In map mode, offset chooses the row and rowType chooses the first or
     * second block of four rows. Outside map mode, rowType is the row and offset chooses the
     * branch: 1 draws at the anchor offsets, and any other value places the frame across the
     * anchor.
     */
    public void drawFrame(int rowType, int index, int anchorX, int anchorY, byte offset) {
        if (GameCanvas.playerState == 14) {
            if (overImage == null) {
                overImage = Draw.loadImage("over");
            }
            // Centred horizontally, and vertically with a shift of 20 pixels down.
            GameCanvas.canvasInstance.drawImageAnchored(overImage, (GameCanvas.screenWidth - overImage.getWidth()) / 2, (GameCanvas.screenHeight - overImage.getHeight()) / 2 + 20, 0);
        } else {
            int drawX;
            int drawY;
            int fw;
            int fh;
            int originalRow;
            int localRow;
            int[][][] frameData;
            int bodyW;
            // Row selection matches frameCountOf, so index must be below the count it reports for
            // the same inputs.
            if (GameCanvas.inMapMode) {
                frameData = (!GameCanvas.newGameMode) ? this.charFrameRects : this.newFrameRects;
                if (rowType == 0) {
                    originalRow = offset;
                } else {
                    originalRow = 4 + offset;
                }
                localRow = index;
            } else {
                frameData = (!GameCanvas.newGameMode) ? this.frameRectsA : this.byteFrameRects;
                originalRow = rowType;
                localRow = index;
            }
            // Offsets are negative, so the frame sits left of and above the anchor. Most frames
            // have offsetY equal to minus their height, which puts the feet on anchorY. For frame
            // {0,0,27,35,-11,-35} at anchor (100,200), drawX is 89 and drawY is 165.
            drawX = anchorX + frameData[originalRow][localRow][4];
            drawY = anchorY + frameData[originalRow][localRow][5];
            fw = frameData[originalRow][localRow][2];
            fh = frameData[originalRow][localRow][3];
            // Shifting the whole sheet back by the source corner puts the chosen region inside the
            // clip. For source x 27 and drawX 89, the sheet is drawn at x 62.
            bodyW = drawX - frameData[originalRow][localRow][0];
            int bodyY = drawY - frameData[originalRow][localRow][1];
            if (GameCanvas.inMapMode) {
                GameCanvas.canvasInstance.setClip(drawX, drawY, fw, fh);
                GameCanvas.canvasInstance.drawImageAnchored(this.altImage, bodyW, bodyY, 0);
                // The clip is restored to the view size after each draw so later drawing is not
                // cut to the frame.
                GameCanvas.canvasInstance.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            } else if (offset == 1) {
                GameCanvas.canvasInstance.setClip(drawX, drawY, fw, fh);
                GameCanvas.canvasInstance.drawImageAnchored(this.girlImage, bodyW, bodyY, 0);
                GameCanvas.canvasInstance.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            } else {
                GameCanvas.canvasInstance.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                int scaledX = frameData[originalRow][localRow][0];
                int scaledY = frameData[originalRow][localRow][1];
                int scaledW = frameData[originalRow][localRow][2];
                int scaledH = frameData[originalRow][localRow][3];
                int originX = frameData[originalRow][localRow][4];
                int originY = frameData[originalRow][localRow][5];
                // frame placed on the other side of the anchor
                drawX = anchorX - (scaledW + originX + 1);
                drawY = anchorY + originY;
                GameCanvas.canvasInstance.setClip(drawX, drawY, scaledW, scaledH);
                // For width 27 and offsetX -11 at anchorX 100, drawX is 100 - (27 - 11 + 1) = 83,
                // against 89 in the branch above.
                GameCanvas.canvasInstance.drawRegionPlain(this.girlImage, scaledX, scaledY, scaledW, scaledH, drawX, drawY, 0);
                GameCanvas.canvasInstance.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            }
        }
    }

    /**
     * Reads hp from the hero argument, not from this. Hearts are spaced by the width of
     * hpImages[0] and start at (5, 10).
     */
    void drawHpBar(Hero hero) {
        if (this.hpImages[0] == null) {
            this.hpImages[0] = Draw.loadImage("hp_0");
            this.hpImages[1] = Draw.loadImage("hp_1");
        }
        for (int i = 0; i < 3; i++) {
            GameCanvas.canvasInstance.drawImageAnchored(this.hpImages[0], 5 + i * this.hpImages[0].getWidth(), 10, 0);
        }
        // one filled heart per 14 hp
        for (int i = 0; i < hero.hp / 14; i++) {
            // Integer division drops the remainder, so 27 hp shows one filled heart and 42 hp
            // shows three.
            GameCanvas.canvasInstance.drawImageAnchored(this.hpImages[1], 5 + i * this.hpImages[0].getWidth(), 10, 0);
        }
    }

    /**
     * This always takes 14 hp, which is one heart in drawHpBar, except on maps 38 and 39, where
     * nothing changes. lastDamage is amount minus posX, doubled amount under doubleDamage. A
     * negative result becomes 1 and zero stays 0. With amount 5 and posX 1 it is 4, or 9 doubled.
     */
    public void takeDamage(int amount) {
        // Cleared first so the early return on maps 38 and 39 leaves 0 for takeHit.
        this.lastDamage = 0;
        if (GameCanvas.canvasInstance.mapId == 38 || GameCanvas.canvasInstance.mapId == 39) {
            this.lastDamage = 0;
            return;
        }
        int i = amount;
        if (GameCanvas.canvasInstance.doubleDamage) {
            i = amount * 2;
        }
        // posX is read from the canvas hero, not from this object.
        this.lastDamage = i - GameCanvas.canvasInstance.hero.posX;
        if (this.lastDamage < 0) {
            this.lastDamage = 1;
        }
        // The hp loss does not depend on amount. lastDamage is only stored here for takeHit to
        // pass on.
        GameCanvas.canvasInstance.hero.hp -= 14;
        if (GameCanvas.canvasInstance.hero.hp <= 0) {
            GameCanvas.canvasInstance.die();
        }
        if (GameCanvas.canvasInstance.hero.hp <= 0) {
            GameCanvas.canvasInstance.die();
        }
    }

    /**
     * Command 1 resets stats. Every command then goes through resumeIfSaved, so when saveFlag is 1
     * the reset is followed by loading map and hero info.
     */
    public void onCommand(int command) {
        switch (command) {
            case 1:
                resetStats();
                break;
        }
        resumeIfSaved();
    }

    public void addMaxHp(int amount) {
        this.maxHp += amount;
    }

    public void addMaxEnergy(int amount) {
        this.maxEnergy += amount;
    }

    public void addCoins(int amount) {
        this.coins += amount;
    }

    public void addBonusHp(int amount) {
        this.bonusHp += amount;
    }

    public void addPosX(int amount) {
        this.posX += amount;
    }

    public void addTimeLeft(int amount) {
        this.timeLeft += amount;
    }

    /**
     * Sets 100 whatever stage is passed.
     */
    public void refillTimeLeft(int stage) {
        this.timeLeft = 100;
    }

    public void addLevelProgress(int amount) {
        this.levelProgress += amount;
    }

    public void addSpeedBonus(int amount) {
        this.speedBonus += amount;
    }

    /**
     * Draws cell 0, a 22 by 22 cell of the icon strip, 52 pixels in from the right edge with its
     * top 25 pixels above baseY.
     */
    public void drawLeftIcon() {
        int iconX = GameCanvas.screenWidth - 52 + 2;
        int iconY = this.baseY - 3 - 22;
        int iconW = 22;
        int iconH = 22;
        if (Assets.iconImage == null) {
            ;
        }
        Draw.drawRegion(Assets.iconImage, iconX, iconY, iconW, iconH, iconW * 0, 0, 0);
    }

    /**
     * Same as drawLeftIcon, but draws cell 1 of the strip at 26 pixels in from the right edge.
     */
    public void drawRightIcon() {
        int iconX = GameCanvas.screenWidth - 26 + 2;
        int iconY = this.baseY - 3 - 22;
        int iconW = 22;
        int iconH = 22;
        if (Assets.iconImage == null) {
            ;
        }
        Draw.drawRegion(Assets.iconImage, iconX, iconY, iconW, iconH, iconW * 1, 0, 0);
    }

    /**
     * Capped at maxEnergy, with no lower bound, so a negative amount can push energy below zero.
     */
    public void addEnergy(int amount) {
        this.energy += amount;
        if (this.energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
    }

    /**
     * Writes the canvas hero, which may be a different object from this.
     */
    public void restoreHpAndEnergy() {
        GameCanvas.canvasInstance.hero.hp = GameCanvas.canvasInstance.hero.maxHp;
        GameCanvas.canvasInstance.hero.energy = GameCanvas.canvasInstance.hero.maxEnergy;
    }

    // draws value as (digits + 1) digits, each 10x11 taken from the image strip
    public void drawNumber(Image image, int value, int x, int y, int digits) {
        int fDigit = value;
        int fPower = 1;
        // Traced for value 305 with digits 2: at pos 2 the power is 100, giving digit 3 and
        // remainder 5; pos 1 gives 0 with remainder 5; pos 0 gives 5. The digits land at x, x+11
        // and x+22, and leading zeros are drawn.
        for (int pos = digits; pos >= 0; --pos) {
            byte drawDigit;
            if (pos == 0) {
                drawDigit = (byte) fDigit;
            } else {
                for (int p = 1; p <= pos; p++) {
                    fPower *= 10;
                }
                drawDigit = (byte) (fDigit / fPower);
                fDigit %= fPower;
            }
            // The power is rebuilt from 1 at each position. Without this reset the inner loop
            // would keep multiplying the old power.
            fPower = 1;
            // Each digit's source x is digit times 10 in the strip, so digit 3 reads x 30.
            this.drawSprite(image, x + (digits - pos) * 11, y, 0 + drawDigit * 10, 0, 10, 11, 0);
        }
    }

    /**
     * Zero energy fails even when the threshold is zero or negative.
     */
    public boolean hasEnoughEnergy() {
        return this.energy > 0 && this.energy >= this.energyThreshold;
    }

    /**
     * Uses a 30 by 30 player box raised 2 pixels. A monster facing 0 hits only when the player is
     * to its left, and the player then faces 1. A monster facing 1 hits only when the player is to
     * its right, and the player then faces 0. The damage passed on is monster.stepSize.
     */
    public void checkMonsterHit(Actor monster) {
        int direction = monster.direction;
        int tpBx = GameCanvas.canvasInstance.getPlayerX();
        int tpBy = GameCanvas.canvasInstance.getPlayerY() - 2;
        int tpBw = 30;
        int tpBh = 30;
        int trBH = monster.height;
        int trBW = monster.width;
        int trBx = monster.x;
        int trBy = monster.y;
        if (direction == 0) {
            if (MonsterManager.instance.collideWithMargin(tpBx, tpBy, tpBw, tpBh, trBx, trBy, trBW, trBH) && tpBx < trBx) {
                GameCanvas.canvasInstance.setFacing(1);
                // Knockback is set before the hit is reported, and hp is taken only afterwards in
                // takeDamage.
                GameCanvas.canvasInstance.hurt();
                this.takeDamage(monster.stepSize);
            }
        } else if (direction == 1) {
            if (MonsterManager.instance.collideWithMargin(tpBx, tpBy, tpBw, tpBh, trBx, trBy, trBW, trBH) && tpBx > trBx) {
                GameCanvas.canvasInstance.setFacing(0);
                GameCanvas.canvasInstance.hurt();
                this.takeDamage(monster.stepSize);
            }
        }
    }

    /**
     * Converts world positions to screen positions by subtracting the camera. For direction 0 the
     * box extends left of x, otherwise right of it, and its bottom edge is at y. A second
     * rectangle one pixel larger is drawn around it in another colour.
     */
    public void drawMonsterBounds(Actor otherMonster) {
        final int direction = otherMonster.direction;
        final int boxH = otherMonster.height;
        final int boxW = otherMonster.width;
        final int playerScreenX = GameCanvas.canvasInstance.getPlayerX() - GameCanvas.canvasInstance.tileMap.getCameraX();
        final int playerScreenY = GameCanvas.canvasInstance.getPlayerY() - GameCanvas.canvasInstance.tileMap.getCameraY() - 2;
        final int boxX = otherMonster.x - GameCanvas.canvasInstance.tileMap.getCameraX();
        final int boxY = otherMonster.y - GameCanvas.canvasInstance.tileMap.getCameraY();
        if (direction == 0) {
            GameCanvas.canvasInstance.setDrawColor(43520);
            GameCanvas.graphics.drawRect(boxX - boxW, boxY - boxH, boxW, boxH);
            GameCanvas.canvasInstance.setDrawColor(43775);
            GameCanvas.graphics.drawRect(boxX - boxW - 1, boxY - boxH - 1, boxW + 1, boxH + 1);
        } else {
            GameCanvas.canvasInstance.setDrawColor(43520);
            GameCanvas.graphics.drawRect(boxX, boxY - boxH, boxW, boxH);
            GameCanvas.canvasInstance.setDrawColor(43775);
            GameCanvas.graphics.drawRect(boxX - 1, boxY - boxH - 1, boxW + 1, boxH + 1);
        }
    }

    /**
     * Draws from the playerX and playerY fields, with a fixed 30 by 30 box that extends left of
     * the player when facingDir is 0 and right of it otherwise.
     */
    public void drawPlayerBounds() {
        byte direction = GameCanvas.facingDir;
        int tpBh = 30;
        int tpBw = 30;
        int tpBx = GameCanvas.canvasInstance.getPlayerX() - GameCanvas.canvasInstance.tileMap.getCameraX();
        int tpBy = GameCanvas.canvasInstance.getPlayerY() - GameCanvas.canvasInstance.tileMap.getCameraY() - 2;
        int px = GameCanvas.canvasInstance.playerX - GameCanvas.canvasInstance.tileMap.getCameraX();
        int py = GameCanvas.canvasInstance.playerY - GameCanvas.canvasInstance.tileMap.getCameraY();
        if (direction == 0) {
            GameCanvas.canvasInstance.setDrawColor(43520);
            GameCanvas.graphics.drawRect(px - tpBw, py - tpBh, tpBw, tpBh);
            GameCanvas.canvasInstance.setDrawColor(43775);
            GameCanvas.graphics.drawRect(px - tpBw - 1, py - tpBh - 1, tpBw + 1, tpBh + 1);
        } else {
            GameCanvas.canvasInstance.setDrawColor(43520);
            GameCanvas.graphics.drawRect(px, py - tpBh, tpBw, tpBh);
            GameCanvas.canvasInstance.setDrawColor(43775);
            GameCanvas.graphics.drawRect(px - 1, py - tpBh - 1, tpBw + 1, tpBh + 1);
        }
    }

    /**
     * Works on the canvas hero. maxHp comes from startSpeed, 42, so hp starts at three hearts in
     * drawHpBar. maxEnergy comes from gold, 0. bonusHp is set to 100, posX to 1 and timeLeft to
     * 100. levelProgress is (1 + 1) * 100 / 125 = 1 in integer division. coins are set on this
     * object.
     */
    public void resetStats() {
        GameCanvas.canvasInstance.hero.level = 1;
        GameCanvas.canvasInstance.hero.stage = 1;
        GameCanvas.canvasInstance.hero.speedBonus = 0;
        GameCanvas.canvasInstance.hero.startSpeed = 42;
        GameCanvas.canvasInstance.hero.gold = 0;
        GameCanvas.canvasInstance.hero.attack = 100;
        GameCanvas.canvasInstance.hero.defense = 1;
        GameCanvas.canvasInstance.hero.maxAttack = 100;
        int s0 = GameCanvas.canvasInstance.hero.startSpeed;
        int s1 = GameCanvas.canvasInstance.hero.gold;
        int s2 = GameCanvas.canvasInstance.hero.defense;
        GameCanvas.canvasInstance.hero.startSpeed = s0;
        GameCanvas.canvasInstance.hero.gold = s1;
        GameCanvas.canvasInstance.hero.defense = s2;
        GameCanvas.canvasInstance.hero.maxHp = GameCanvas.canvasInstance.hero.startSpeed;
        GameCanvas.canvasInstance.hero.maxEnergy = GameCanvas.canvasInstance.hero.gold;
        GameCanvas.canvasInstance.hero.hp = GameCanvas.canvasInstance.hero.maxHp;
        GameCanvas.canvasInstance.hero.energy = GameCanvas.canvasInstance.hero.maxEnergy;
        GameCanvas.canvasInstance.hero.bonusHp = GameCanvas.canvasInstance.hero.attack;
        GameCanvas.canvasInstance.hero.posX = GameCanvas.canvasInstance.hero.defense;
        GameCanvas.canvasInstance.hero.timeLeft = GameCanvas.canvasInstance.hero.maxAttack;
        GameCanvas.canvasInstance.hero.levelProgress = (GameCanvas.canvasInstance.hero.stage + 1) * 100 / 125;
        if (GameCanvas.canvasInstance.cheatMode) {
            this.coins = 5000000;
        } else {
            this.coins = 100;
        }
    }

    public void takeHit() {
        // State 8 means the hit animation is running, and each call advances it. Any other state
        // starts it.
        if (GameCanvas.playerState == 8) {
            // advance the attack animation and step forward on its first frame
            GameCanvas.stateTimer = (byte) (GameCanvas.stateTimer % GameCanvas.canvasInstance.hero.frameCount(GameCanvas.playerState));
            GameCanvas.stateTimer++;
            int step = -16;
            Stage map = GameCanvas.canvasInstance.tileMap;
            int playerX = GameCanvas.canvasInstance.getPlayerX();
            // With facingDir 1 the probe and the move use -16, and with any other facing +16. A
            // tile of 1 or 2 on layer 3 at the target spot cancels the step.
            int tile = map.getTile(3, playerX + (GameCanvas.facingDir == 1 ? step : -step), GameCanvas.canvasInstance.getPlayerY() - 1);
            if (tile == 2 || tile == 1) {
                step = 0;
            }
            // The move happens on the first tick only.
            if (GameCanvas.stateTimer == 1) {
                GameCanvas.canvasInstance.move(GameCanvas.facingDir == 1 ? step : -step, 0);
            }
            // With four frames, a timer of 3 becomes 3 % 4 + 1 = 4, which ends the animation
            // through standStill.
            if (GameCanvas.stateTimer == GameCanvas.canvasInstance.hero.frameCount(GameCanvas.playerState)) {
                GameCanvas.canvasInstance.standStill();
            }
        } else {
            // Already invincible means no state change. An Effect is still recorded below for
            // every call that reaches this branch.
            if (!GameCanvas.canvasInstance.invincible) {
                GameCanvas.playerState = 8;
                GameCanvas.stateTimer = 0;
                GameCanvas.canvasInstance.invincible = true;
                GameCanvas.canvasInstance.invincibleTimer = frameBase * 4;
            }
            this.entries[this.entryIndex] = new Effect();
            // The last argument is the lastDamage left by the latest takeDamage call.
            this.entries[this.entryIndex].init(true, GameCanvas.canvasInstance.playerX, GameCanvas.canvasInstance.playerY - 18, 0, 0, this.lastDamage);
            this.entryIndex++;
            if (this.entryIndex >= 2) {
                this.entryIndex = 2;
            }
        }
    }

    // stats are kept at fixed indices of the save array
    public void saveStats() {
        // loadStats reads these same indices, so both methods must change together.
        this.saved[13] = GameCanvas.canvasInstance.hero.maxHp;
        this.saved[14] = GameCanvas.canvasInstance.hero.maxEnergy;
        this.saved[15] = GameCanvas.canvasInstance.hero.hp;
        this.saved[16] = GameCanvas.canvasInstance.hero.energy;
        this.saved[17] = GameCanvas.canvasInstance.hero.bonusHp;
        this.saved[18] = GameCanvas.canvasInstance.hero.posX;
        this.saved[19] = GameCanvas.canvasInstance.hero.timeLeft;
        this.saved[20] = GameCanvas.canvasInstance.hero.levelProgress;
        this.saved[21] = GameCanvas.canvasInstance.hero.speedBonus;
        this.saved[22] = this.coins;
        this.saved[27] = savedPower;
        this.saved[28] = savedSpeed;
    }
    /**
     * Writes back to the canvas hero, while coins and the two static fields are restored on this
     * class.
     */
    public void loadStats() {
        GameCanvas.canvasInstance.hero.maxHp = this.saved[13];
        GameCanvas.canvasInstance.hero.maxEnergy = this.saved[14];
        GameCanvas.canvasInstance.hero.hp = this.saved[15];
        GameCanvas.canvasInstance.hero.energy = this.saved[16];
        GameCanvas.canvasInstance.hero.bonusHp = this.saved[17];
        GameCanvas.canvasInstance.hero.posX = this.saved[18];
        GameCanvas.canvasInstance.hero.timeLeft = this.saved[19];
        GameCanvas.canvasInstance.hero.levelProgress = this.saved[20];
        GameCanvas.canvasInstance.hero.speedBonus = this.saved[21];
        this.coins = this.saved[22];
        savedPower = this.saved[27];
        savedSpeed = this.saved[28];
    }
    /**
     * Only a saveFlag of 1 triggers a reload, first map info and then hero info.
     */
    public void resumeIfSaved() {
        if (GameCanvas.canvasInstance.saveFlag == 1) {
            GameCanvas.canvasInstance.loadMapInfo();
            GameCanvas.canvasInstance.loadHeroInfo();
        }
    }
    public static void drawLifeLabel(boolean show, int x, int y) {
        if (!show) {
            return;
        }
        // Centres the label on x by subtracting half its font width.
        int textX = x - GameCanvas.canvasInstance.font.stringWidth("\u751f\u547d") / 2;
        int textY = y;
    }

    /**
     * Clips to the w by h destination and draws the sheet shifted by the source corner, so only
     * that region shows. Anchor 0 treats dest as the top-left corner and anchor 5 as the centre.
     * Any other anchor draws nothing but still resets the clip, which here is the full screen
     * size, not the view size.
     */
    void drawSprite(Image image, int destX, int destY, int srcX, int srcY, int w, int h, int anchor) {
        if (anchor == 0) {
            Draw.setClip(destX, destY, w, h);
            GameCanvas.canvasInstance.drawImageAnchored(image, destX - srcX, destY - srcY, 0);
        } else if (anchor == 5) {
            // centered on the destination point
            Draw.setClip(destX - w / 2, destY - h / 2, w, h);
            GameCanvas.canvasInstance.drawImageAnchored(image, destX - srcX - w / 2, destY - srcY - h / 2, 0);
        }
        Draw.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Forwards x, text, color, index and totalSteps to the canvas drawText.
     */
    public static void drawText(int screenW, int x, String text, int color, int index, int totalSteps) {
        GameCanvas.canvasInstance.drawText(x, text, color, index, totalSteps);
    }
}
