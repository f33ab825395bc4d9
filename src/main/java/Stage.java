/*
 * Holds one tile-based stage: it loads a four-layer map from a resource file, builds portals and
 * monster spawns for the stage number, keeps the camera position, draws the background, tiles,
 * portals and a player sprite frame, and answers tile lookups for movement. The constructor runs
 * loadLevel, then initPortals, then spawnObjects; changeMap repeats only the first and last.
 * scrollX and scrollY first check that the camera stays inside the map, then ask clampDeltaX or
 * clampDeltaY how far to go before a layer-3 tile of value 1 blocks the way. Much of the state is
 * shared through static fields of GameCanvas and MonsterManager.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Stage {
    /**
     * Top-left and size of the background rectangle that drawBorders fills; loadLevel sets
     * frameWidth to the screen width and frameHeight to the screen height plus originY.
     */
    public int originX;
    public int originY;
    public int frameWidth;
    public int frameHeight;
    /**
     * Map size in pixels, set by loadMapData as columns and rows times 16.
     */
    public int mapPixelWidth;
    public int mapPixelHeight;
    public int stageId;
    public int stageNumber;
    /**
     * World pixel shown at the top-left of the view; tile and portal screen positions are world
     * position minus these.
     */
    public int cameraX;
    public int cameraY;
    public int[][] frameData;
    public int[][] frameTable;
    public int[][] pathPoints;
    /**
     * Number of valid entries at the front of portals; every loop over portals stops here, not at
     * the array length.
     */
    int portalCount = 0;
    /**
     * Cycles 0, 1, 2 in drawPortals and picks which 40-pixel frame of the portal strip is shown.
     */
    int animTick = 0;
    Image portalImage;

    /**
     * Each row is one player frame: source x, source y, width, height, then the x and y offset
     * from the sprite anchor to the frame's top-left.
     */
    public static int[][] playerFrameTable = {
    {  0,  21,22,35,-10,-35},{ 23,7,46,51,-23, -51},{ 70,1,53,57,-27,-57},{124,1,56,57,-28,-57}
    ,{180,  3, 51, 55, -25, -54},{232,  2, 51, 56, -24, -56},{284, 18, 31, 30,  -2, -55}
    };
    Image sprite;
    /**
     * Sprite anchor on screen; it keeps its last value when eventFlag is neither 1 nor 2.
     */
    int spriteX = 0;
    int spriteY = 0;
    public MapTrigger[] portals;
    public Image[] effectImages;
    int selectedPortal = -1;
    /**
     * Subtracted from the y of most portals that initPortals builds.
     */
    int menuOffset = 0;
    private int mapCols;
    private int mapRows;
    private final int tileSize = 16;
    private final int cellSize = 16;
    private final int stateIdle = 0;
    private final int stateActive = 1;
    private final int stateLocked = 2;
    private final int stateDone = 3;
    /**
     * Largest x and y tested by isOutOfBounds, set by loadMapData as map size minus view size;
     * they are negative when the map is smaller than the view.
     */
    private int maxScrollX;
    private int maxScrollY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Indexed as [layer][row][col], four layers, each cell holding one byte from the map file.
     */
    private int[][][] tileLayers;
    Image tilesetImage;
    public Image bgImage;
    public Image[] layerImages;
    int[][] spawnTable;
    /**
     * Half-open tile range for the current camera, filled by computeTileBounds: first is included,
     * last is not.
     */
    private int firstTileX;
    private int firstTileY;
    private int lastTileX;
    private int lastTileY;

    public int getCameraX() {
        return this.cameraX;
    }

    public int getCameraY() {
        return this.cameraY;
    }

    public Stage(int stageId) {
        // The view size is copied once here; drawing and bound checks use these copies, not the
        // live screen size.
        this.viewWidth = GameCanvas.screenWidth;
        this.viewHeight = GameCanvas.screenHeight;
        this.stageId = stageId;
        this.stageNumber = stageId;
        // Portals are built after loadLevel, so portals placed from mapPixelHeight read the
        // loaded map's height.
        this.loadLevel(stageId);
        this.initPortals(stageId);
        this.spawnObjects();
    }

    public void releaseMapData() {
        // Also runs at the start of loadLevel, so a level number with no case leaves the map
        // released rather than holding the previous map.
        this.tileLayers = (int[][][])null;
        this.frameTable = (int[][])null;
        this.tilesetImage = null;
    }

    public void loadLevel(int level) {
        // Refilling hero hp and clearing the monster counters happens only once a hero exists; the
        // first load during start-up skips it.
        if (GameCanvas.canvasInstance.hero != null) {
            MonsterManager.deadMonsterCount = 0;
            GameCanvas.canvasInstance.hero.hp = GameCanvas.canvasInstance.hero.maxHp;
            MonsterManager.allMonstersDone = false;
        }

        this.releaseMapData();
        switch (level) {
        case 0:
            // Every level uses the same tileset; levels 7 and 8 reuse map file 5 and level 9
            // reuses map file 3.
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(1);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            // Starts the camera at the bottom-left of the map: with 30 rows (480 pixels), a frame
            // height of 320 and offsetY 0, cameraY is 160.
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 1:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(1);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 2:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(2);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 3:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(3);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            // Level 3 leaves offsetY out of the starting camera height, unlike the other levels.
            this.cameraY = this.mapPixelHeight - this.frameHeight;
            break;
        case 4:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(4);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 5:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(5);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 6:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(6);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 7:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(5);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 8:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(5);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 9:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(3);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
            break;
        case 10:
            this.tilesetImage = Draw.loadImage("map1");
            this.loadMapData(10);
            this.originX = 0;
            this.originY = 0;
            this.frameWidth = GameCanvas.screenWidth;
            this.frameHeight = GameCanvas.screenHeight + this.originY;
            this.cameraX = 0;
            this.cameraY = this.mapPixelHeight - this.frameHeight - GameCanvas.canvasInstance.offsetY;
        }

    }

    public void reset() {
    }

    /**
     * Loads level n and places its spawn table, so a portal brings the next stage's monsters.
     */
    public void changeMap(int level) {
        // spawnObjects picks its table from stageNumber, not from the level argument, and the
        // portals are left as they were.
        this.loadLevel(level);
        this.spawnObjects();
    }

    public void drawPortals() {
        // The portal strip is loaded on first draw and kept after that.
        if (this.portalImage == null) {
            this.portalImage = Draw.loadImage("Portal2");
        }

        if (this.animTick >= 2) {
            this.animTick = 0;
        } else {
            ++this.animTick;
        }

        // The portal image is a horizontal strip of 40-pixel frames: the clip shows a 40 by 40
        // window and the image is shifted left by 40 pixels per tick, so tick 2 draws it 80 pixels
        // left and the third frame shows.
        for(int i = 0; i < this.portalCount; ++i) {
            MapTrigger portal = this.portals[i];
            int screenX = portal.x - this.cameraX;
            int screenY = portal.y - this.cameraY;
            int drawX = screenX - this.portalImage.getWidth() / 6 + 10;
            // The portal is drawn above its point, so its bottom edge sits on portal.y.
            int drawY = screenY - this.portalImage.getHeight();
            // Keep the portal inside the map at the left and right edges
            if (portal.x == 0 ) {
                drawX = screenX;

            } else if (portal.x + this.portalImage.getWidth() > this.mapPixelWidth) {
                // Near the right edge of the map the portal is pulled a third of the strip width
                // to the left.
                drawX = screenX - this.portalImage.getWidth() / 3;

            } else {
               drawX = screenX - this.portalImage.getWidth() / 6 ;

            }
            GameCanvas.canvasInstance.setClip(drawX, drawY, 40, 40);
            GameCanvas.canvasInstance.drawImageAnchored(this.portalImage, drawX - this.animTick * 40, drawY, 0);
            // The clip is put back to the whole view so later drawing is not cut to the portal
            // window.
            GameCanvas.canvasInstance.setClip(0, 0, this.viewWidth, this.viewHeight);
        }

    }

    /**
     * Tests each portal as a box reaching hitW and hitH either side of its point, with open edges,
     * and only on the matching layer; for x 100 and hitW 30, px 71 to 129 matches but 70 and 130
     * do not. The first match in array order is returned, and null when none matches.
     */
    public MapTrigger findPortalAt(int px, int py, int layer) {
        for(int i = 0; i < this.portalCount; ++i) {
            MapTrigger portal = this.portals[i];
            int left = portal.x - portal.hitW;
            int top = portal.y - portal.hitH;
            int right = portal.x + portal.hitW;
            int bottom = portal.y + portal.hitH;
            if (layer == portal.layer && px > left && px < right && py > top && py < bottom) {
                return portal;
            }
        }

        return null;
    }

    /**
     * Linear search over the valid portals; returns the first with the id, or null.
     */
    public MapTrigger findPortalById(int id) {
        for(int i = 0; i < this.portalCount; ++i) {
            MapTrigger portal = this.portals[i];
            if (portal.id == id) {
                return portal;
            }
        }

        return null;
    }

    public void removeLastPortal() {
        if (this.portalCount > 0) {
            // The count drops before the release call, so the index points at the last valid
            // portal; the array slot keeps the released object.
            --this.portalCount;
            this.portals[this.portalCount].release();
        }

    }

    /**
     * Draws one frame of sprite through a clip window: the anchor plus the row's offset gives the
     * window, and the image is shifted back by the source corner so that part falls inside it.
     * Frame 0 at anchor (100, 200) clips (90, 165, 22, 35) and draws the image at (90, 144).
     */
    public void drawPlayerFrame(int frame) {
        int srcX = playerFrameTable[frame][0];
        int srcY = playerFrameTable[frame][1];
        int width = playerFrameTable[frame][2];
        int height = playerFrameTable[frame][3];
        int offsetX = playerFrameTable[frame][4];
        int offsetY = playerFrameTable[frame][5];
        if (GameCanvas.canvasInstance.eventFlag == 1) {
            // eventFlag 1 pins the anchor at a fixed screen spot less offsetX; eventFlag 2 follows
            // the player's position less both offsets.
            this.spriteX = 176 - GameCanvas.canvasInstance.offsetX;
            this.spriteY = 236;
        } else if (GameCanvas.canvasInstance.eventFlag == 2) {
            this.spriteX = GameCanvas.canvasInstance.playerX - GameCanvas.canvasInstance.offsetX;
            this.spriteY = GameCanvas.canvasInstance.playerY - GameCanvas.canvasInstance.offsetY;
        }

        int clipX = this.spriteX + offsetX;
        int clipY = this.spriteY + offsetY;
        int drawX = clipX - srcX;
        int drawY = clipY - srcY;
        Draw.setClip(clipX, clipY, width, height);
        GameCanvas.canvasInstance.drawImageAnchored(this.sprite, drawX, drawY, 0);
        Draw.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Clears the sprite and image references, then for stages 1 to 6 builds a new portal array
     * with a fixed position and arguments for each portal. Any other stage keeps the previous
     * portals and portalCount.
     */
    public void initPortals(int stage) {
        this.sprite = null;
        this.layerImages = null;
        this.bgImage = null;
        this.effectImages = null;
        switch (stage) {
        case 1:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 1;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 1210, GameCanvas.screenHeight - 48 - 12 - 80 - this.menuOffset, 30, 38, 1, 2, "100", 0, 0, 1);
            break;
        case 2:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 2;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 0, GameCanvas.screenHeight + 4 - this.menuOffset, 30, 38, 1, 1, "100", 0, 0, 0);
            this.portals[1] = new MapTrigger();
            this.portals[1].init(1, 1580, GameCanvas.screenHeight + 4 - this.menuOffset, 30, 38, 1, 3, "100", 0, 0, 1);
            break;
        case 3:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 2;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 0, 80 - this.menuOffset, 30, 38, 1, 2, "100", 1, 0, 0);
            this.portals[1] = new MapTrigger();
            // Stages 3, 4 and 6 place portals from mapPixelHeight, so the map must already be
            // loaded when this runs.
            this.portals[1].init(1, 300, this.mapPixelHeight - 48, 30, 38, 1, 4, "100", 0, 0, 1);
            break;
        case 4:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 2;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 0, 144 - this.menuOffset, 30, 38, 1, 3, "100", 1, 0, 0);
            this.portals[1] = new MapTrigger();
            this.portals[1].init(1, 1600, this.mapPixelHeight - 112 - this.menuOffset, 30, 38, 1, 5, "100", 0, 0, 1);
            break;
        case 5:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 2;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 0, GameCanvas.screenHeight + 4 - this.menuOffset, 30, 38, 1, 4, "100", 1, 0, 0);
            this.portals[1] = new MapTrigger();
            this.portals[1].init(1, 1200, GameCanvas.screenHeight + 4 - this.menuOffset, 30, 38, 1, 6, "100", 0, 0, 1);
            break;
        case 6:
            this.selectedPortal = -1;
            GameCanvas.inMapMode = false;
            this.portalCount = 2;
            this.portals = new MapTrigger[this.portalCount];
            this.portals[0] = new MapTrigger();
            this.portals[0].init(0, 20, this.mapPixelHeight - 80 - this.menuOffset, 30, 38, 1, 5, "100", 1, 0, 0);
            this.portals[1] = new MapTrigger();
            this.portals[1].init(1, 1264, this.mapPixelHeight - 176 - this.menuOffset, 30, 38, 1, 7, "100", 0, 0, 1);
        }

    }

    // Map file: little-endian column and row counts, then four layer bytes per tile
    public void loadMapData(int mapId) {
        try {
            // A missing resource or a short file throws inside this block and lands in the catch
            // below.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + mapId + ".dat"));
            int[] header = new int[4];

            int[] tileBytes;
            for(int i = 0; i < header.length; ++i) {
                header[i] = stream.readUnsignedByte();
            }

            // The two header bytes combine low byte first: header bytes 100, 0, 20, 0 give 100
            // columns and 20 rows.
            this.mapCols = (byte)(header[1] << 8 | header[0] & 255);
            this.mapRows = (byte)(header[3] << 8 | header[2] & 255);
            // Four bytes follow per tile, one per layer, in row order.
            tileBytes = new int[this.mapCols * this.mapRows * 4];

            for(int i = 0; i < tileBytes.length; ++i) {
                tileBytes[i] = stream.readUnsignedByte();
            }

            stream.close();
            this.tileLayers = new int[4][this.mapRows][this.mapCols];

            for(int row = 0; row < this.mapRows; ++row) {
                for(int col = 0; col < this.mapCols; ++col) {
                    // Finds the tile's four bytes: with 100 columns, row 2, column 5 gives 100*2*4
                    // + 5*4 = 820, so bytes 820 to 823.
                    int index = this.mapCols * row * 4 + col * 4;
                    this.tileLayers[0][row][col] = tileBytes[index + 0];
                    this.tileLayers[1][row][col] = tileBytes[index + 1];
                    this.tileLayers[2][row][col] = tileBytes[index + 2];
                    this.tileLayers[3][row][col] = tileBytes[index + 3];
                }
            }

            this.mapPixelWidth = this.mapCols * 16;
            this.mapPixelHeight = this.mapRows * 16;
            this.maxScrollX = this.mapPixelWidth - this.viewWidth;
            this.maxScrollY = this.mapPixelHeight - this.viewHeight;
        } catch (Exception e) {
            if (Draw.debugMode) {
                e.printStackTrace();
                System.out.println("Map LoadMap error=====" + mapId);
            }
        }

    }

    public void spawnObjects() {
        int i;
        // Without a monster manager nothing spawns and spawnTable keeps its previous value.
        if (GameCanvas.canvasInstance.monsterManager == null) {
            return;
        }

        switch (this.stageNumber) {
        case 1:
            GameCanvas.canvasInstance.spawnFlag = false;
            // Each row is kind, a value the loop does not read, x, y, mode, and another value the
            // loop does not read; the level comes from spawnLevel for every monster.
            this.spawnTable = new int[][]{new int[]{101, 1, 144, 206, 0, 1}, new int[]{101, 1, 272, 206, 0, 1}, new int[]{101, 1, 320, 206, 0, 1}, new int[]{101, 1, 512, 126, 0, 1}, new int[]{101, 1, 528, 206, 0, 1}, new int[]{101, 1, 624, 78, 0, 1}, new int[]{101, 1, 800, 206, 0, 1}, new int[]{101, 1, 912, 206, 0, 1}, new int[]{101, 1, 960, 206, 0, 1}, new int[]{101, 1, 1088, 63, 0, 1}, new int[]{101, 1, 1104, 63, 0, 1}, new int[]{101, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                // Rows are added in table order, duplicates included, so two equal rows add two
                // monsters.
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
            break;
        case 2:
            GameCanvas.canvasInstance.spawnFlag = false;
            this.spawnTable = new int[][]{new int[]{103, 1, 144, 207, 0, 1}, new int[]{101, 1, 144, 207, 0, 1}, new int[]{103, 1, 240, 207, 0, 1}, new int[]{101, 1, 448, 127, 0, 1}, new int[]{101, 1, 560, 175, 0, 1}, new int[]{103, 1, 608, 175, 0, 1}, new int[]{103, 1, 768, 207, 0, 1}, new int[]{101, 1, 848, 207, 0, 1}, new int[]{101, 1, 928, 207, 0, 1}, new int[]{103, 1, 992, 111, 0, 1}, new int[]{103, 1, 992, 111, 0, 1}, new int[]{103, 1, 1040, 111, 0, 1}, new int[]{103, 1, 1200, 207, 0, 1}, new int[]{101, 1, 1232, 207, 0, 1}, new int[]{101, 1, 1488, 223, 0, 1}, new int[]{103, 1, 1488, 159, 0, 1}, new int[]{103, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
            break;
        case 3:
            GameCanvas.canvasInstance.spawnFlag = false;
            this.spawnTable = new int[][]{new int[]{103, 1, 272, 79, 0, 1}, new int[]{101, 1, 144, 159, 0, 1}, new int[]{103, 1, 240, 223, 0, 1}, new int[]{101, 1, 272, 223, 0, 1}, new int[]{101, 1, 64, 287, 0, 1}, new int[]{103, 1, 240, 319, 0, 1}, new int[]{103, 1, 96, 383, 0, 1}, new int[]{101, 1, 224, 383, 0, 1}, new int[]{101, 1, 160, 383, 0, 1}, new int[]{103, 1, 208, 527, 0, 1}, new int[]{103, 1, 272, 527, 0, 1}, new int[]{101, 1, 208, 607, 0, 1}, new int[]{103, 1, 272, 607, 0, 1}, new int[]{103, 1, 32, 719, 0, 1}, new int[]{103, 1, 240, 767, 0, 1}, new int[]{103, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
            break;
        case 4:
            GameCanvas.canvasInstance.spawnFlag = false;
            this.spawnTable = new int[][]{new int[]{103, 1, 272, 127, 0, 1}, new int[]{103, 1, 272, 207, 0, 1}, new int[]{103, 1, 480, 207, 0, 1}, new int[]{101, 1, 720, 175, 0, 1}, new int[]{103, 1, 752, 175, 0, 1}, new int[]{101, 1, 864, 191, 0, 1}, new int[]{103, 1, 1200, 175, 0, 1}, new int[]{103, 1, 1296, 207, 0, 1}, new int[]{103, 1, 1376, 159, 0, 1}, new int[]{103, 1, 1408, 223, 0, 1}, new int[]{103, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
            break;
        case 5:
            GameCanvas.canvasInstance.spawnFlag = false;
            this.spawnTable = new int[][]{new int[]{101, 1, 96, 223, 0, 1}, new int[]{103, 1, 64, 143, 0, 1}, new int[]{103, 1, 256, 127, 0, 1}, new int[]{103, 1, 240, 127, 0, 1}, new int[]{103, 1, 368, 47, 0, 1}, new int[]{101, 1, 400, 207, 0, 1}, new int[]{103, 1, 496, 127, 0, 1}, new int[]{103, 1, 560, 207, 0, 1}, new int[]{103, 1, 640, 223, 0, 1}, new int[]{103, 1, 704, 143, 0, 1}, new int[]{101, 1, 704, 207, 0, 1}, new int[]{101, 1, 768, 207, 0, 1}, new int[]{103, 1, 880, 207, 0, 1}, new int[]{103, 1, 960, 63, 0, 1}, new int[]{101, 1, 1120, 143, 0, 1}, new int[]{103, 1, 1088, 207, 0, 1}, new int[]{103, 1, 1168, 207, 0, 1}, new int[]{103, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
            break;
        case 6:
            GameCanvas.canvasInstance.spawnFlag = false;
            this.spawnTable = new int[][]{new int[]{101, 1, 96, 447, 0, 1}, new int[]{103, 1, 160, 447, 0, 1}, new int[]{103, 1, 160, 367, 0, 1}, new int[]{103, 1, 240, 287, 0, 1}, new int[]{103, 1, 368, 366, 0, 1}, new int[]{101, 1, 432, 383, 0, 1}, new int[]{101, 1, 512, 415, 0, 1}, new int[]{101, 1, 576, 431, 0, 1}, new int[]{103, 1, 624, 431, 0, 1}, new int[]{103, 1, 704, 431, 0, 1}, new int[]{103, 1, 624, 367, 0, 1}, new int[]{103, 1, 704, 319, 0, 1}, new int[]{103, 1, 432, 159, 0, 1}, new int[]{103, 1, 480, 143, 0, 1}, new int[]{103, 1, 672, 79, 0, 1}, new int[]{103, 1, 800, 111, 0, 1}, new int[]{103, 1, 1040, 143, 0, 1}, new int[]{101, 1, 1168, 191, 0, 1}, new int[]{103, 1, 1040, 319, 0, 1}, new int[]{103, 1, 1120, 319, 0, 1}, new int[]{101, 1, 1184, 335, 0, 1}, new int[]{103, 1, 128, 1958, 0, 1}};

            for(i = 0; i < this.spawnTable.length; ++i) {
                int kind = this.spawnTable[i][0];
                int level = GameCanvas.canvasInstance.spawnLevel;
                int x = this.spawnTable[i][2];
                int y = this.spawnTable[i][3];
                int mode = this.spawnTable[i][4];
                MonsterManager.instance.addMonster(kind, level, x, y, mode);
            }
        }

    }

    /**
     * Draws only the visible tiles of one layer, then the portals, so portals are drawn on top of
     * each layer drawn.
     */
    public void drawTiles(int layer) {
        this.computeTileBounds();

        for(int row = this.firstTileY; row < this.lastTileY; ++row) {
            for(int col = this.firstTileX; col < this.lastTileX; ++col) {
                int screenX = col * 16 - this.cameraX;
                int screenY = row * 16 - this.cameraY;
                // The tileset is six tiles wide
                int srcX = screenX - this.tileLayers[layer][row][col] % 6 * 16;
                int srcY = screenY - this.tileLayers[layer][row][col] / 6 * 16;
                GameCanvas.canvasInstance.setClip(screenX, screenY, 16, 16);
                GameCanvas.canvasInstance.drawImageAnchored(this.tilesetImage, srcX, srcY, 0);
                GameCanvas.canvasInstance.setClip(0, 0, this.viewWidth, this.viewHeight);
            }
        }
        drawPortals();

    }

    /**
     * Outlines each portal's hit box in screen space with two rectangles in two colors and writes
     * a text label at its top-left corner.
     */
    public void drawPortalLabels() {
        for(int i = 0; i < this.portalCount; ++i) {
            MapTrigger portal = this.portals[i];
            int left = portal.x - portal.hitW - this.cameraX;
            int top = portal.y - portal.hitH - this.cameraY;
            int right = portal.x + portal.hitW - this.cameraX;
            int bottom = portal.y + portal.hitH - this.cameraY;
            GameCanvas.canvasInstance.setDrawColor(43520);
            GameCanvas.graphics.drawRect(left, top, right - left, bottom - top);
            GameCanvas.canvasInstance.setDrawColor(43775);
            GameCanvas.graphics.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
            GameCanvas.canvasInstance.setDrawColor(1048575);
            GameCanvas.graphics.drawString("传送门", left, top, 0);
        }

    }

    /**
     * Rounds down to a multiple of 16 for positive values (37 gives 32); integer division
     * truncates toward zero, so small negative values give 0.
     */
    public int alignTileX(int value) {
        return value / 16 * 16;
    }

    public int alignTileY(int value) {
        return value / 16 * 16;
    }

    /**
     * First tile is the camera divided by 16; last is one past the tile holding the view's far
     * edge. For cameraX 40 and viewWidth 240: first 2, last 280 / 16 + 1 = 18, then cut to
     * mapCols.
     */
    private void computeTileBounds() {
        this.firstTileX = this.cameraX / 16;
        this.firstTileY = this.cameraY / 16;
        this.lastTileX = (Math.abs(this.cameraX) + this.viewWidth) / 16 + 1;
        this.lastTileY = (Math.abs(this.cameraY) + this.viewHeight) / 16 + 1;
        if (this.lastTileX > this.mapCols) {
            this.lastTileX = this.mapCols;
        }

        if (this.lastTileY > this.mapRows) {
            this.lastTileY = this.mapRows;
        }

        if (this.firstTileX < 0) {
            this.firstTileX = 0;
        }

        if (this.firstTileY < 0) {
            this.firstTileY = 0;
        }

    }

    // Returns 1 for positions outside the map
    public int getTile(int layer, int px, int py) {
        // px below 0 is checked on its own because -5 / 16 truncates to column 0.
        int col = px / 16;
        int row = py / 16;
        return px >= 0 && col < this.mapCols && py >= 0 && row < this.mapRows ? this.tileLayers[layer][row][col] : 1;
    }

    /**
     * True when the layer-3 tile is anything but 1; a point outside the map gives 1 and so false.
     */
    public boolean isSolid(int px, int py) {
        return this.getTile(3, px, py) != 1;
    }

    public boolean isOutOfBounds(int x, int y) {
        return x < 0 || x > this.maxScrollX || y < 0 || y > this.maxScrollY;
    }

    public void render() {
        this.drawBorders();
        this.drawTiles(1);
    }

    /**
     * The range check uses the raw delta, but the camera moves by the clamped amount, which may be
     * smaller. Returns 1 when the move was tried and 0 when it would leave the map, with the
     * camera left unchanged.
     */
    public int scrollX(int delta) {
        if (this.cameraX + delta >= 0 && this.cameraX + delta <= this.mapPixelWidth - this.frameWidth) {
            this.cameraX += this.clampDeltaX(delta);
            return 1;
        } else {
            return 0;
        }
    }

    public int scrollY(int delta) {
        if (this.cameraY + delta >= 0 && this.cameraY + delta <= this.mapPixelHeight - this.frameHeight) {
            int moved = this.clampDeltaY(delta);
            this.cameraY += moved;
            // Only a downward move cut short by a tile stops the player; a delta of 0 is returned
            // as 0 and never triggers this.
            if (delta >= 0 && moved < delta) {
                GameCanvas.canvasInstance.standStill();
            }

            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Works in world pixels: the camera plus the player's screen position. It probes layer 3 at
     * the target plus or minus thresholdX, one pixel above the player's y, and when it meets tile
     * 1 it returns the distance that puts the probe edge on the tile boundary instead of the full
     * delta.
     */
    public int clampDeltaX(int delta) {
        int currentX = this.cameraX + GameCanvas.canvasInstance.getPlayerX();
        int currentY = this.cameraY + GameCanvas.canvasInstance.getPlayerY() - 1;
        int targetX = this.cameraX + GameCanvas.canvasInstance.getPlayerX() + delta;
        if (delta > 0) {
            if (this.getTile(3, targetX + GameCanvas.canvasInstance.thresholdX, currentY) == 1) {
                // Moving right from x 100 with thresholdX 8 and delta 10 probes 118; if column 7
                // (112 to 127) is 1, this returns 112 - 100 - 8 = 4.
                return this.alignTileX(targetX + GameCanvas.canvasInstance.thresholdX) - currentX - GameCanvas.canvasInstance.thresholdX;
            }
        } else if (delta < 0 && this.getTile(3, targetX - GameCanvas.canvasInstance.thresholdX, currentY) == 1) {
            // Near the left map edge the tile width is not added, so the result lines up with the
            // rounded probe point itself.
            if (targetX < this.tileSize) {
                return this.alignTileX(targetX - GameCanvas.canvasInstance.thresholdX) - currentX + GameCanvas.canvasInstance.thresholdX;
            }

            // Moving left from x 106 with thresholdX 8 and delta -10 probes 88; if column 5 (80 to
            // 95) is 1, this returns 80 + 16 - 106 + 8 = -2, so the left edge stops at 96.
            return this.alignTileX(targetX - GameCanvas.canvasInstance.thresholdX) + this.tileSize - currentX + GameCanvas.canvasInstance.thresholdX;
        }

        return delta;
    }

    public int clampDeltaY(int delta) {
        int currentX = this.cameraX + GameCanvas.canvasInstance.getPlayerX();
        int currentY = this.cameraY + GameCanvas.canvasInstance.getPlayerY();
        int targetY = this.cameraY + GameCanvas.canvasInstance.getPlayerY() + delta;
        // In map mode the upward probe is 10 pixels above the target and a downward stop lands 2
        // pixels above the tile.
        if (GameCanvas.inMapMode) {
            if (delta < 0) {
                if (this.getTile(3, currentX, targetY - 10) == 1) {
                    return this.alignTileY(targetY - 10) + this.tileSize - (currentY - 10);
                }
            } else if (delta > 0 && this.getTile(3, currentX, targetY) == 1) {
                return this.alignTileY(targetY) - currentY - 2;
            }
        } else {
            // Outside map mode tile 1 blocks both ways, but tile 2 blocks only downward, so it can
            // be passed from below and landed on from above.
            int tile = this.getTile(3, currentX, targetY);
            if (delta < 0) {
                if (tile == 1) {
                    // Moving up from y 100 by -8 reaches 92; if row 5 (80 to 95) is 1, this
                    // returns 80 + 16 - 100 = -4.
                    return this.alignTileY(targetY) + this.tileSize - currentY;
                }
            } else if (delta > 0 && (tile == 1 || tile == 2)) {
                // Moving down from y 100 by 20 reaches 120; if row 7 starting at 112 is 1 or 2,
                // this returns 112 - 100 = 12.
                return this.alignTileY(targetY) - currentY;
            }
        }

        return delta;
    }

    /**
     * Fills the background for the stage number before tiles are drawn; some groups add a second
     * band 80 pixels tall starting 30 pixels above the bottom of the view, and stage numbers not
     * listed draw nothing here.
     */
    public void drawBorders() {
        switch (this.stageNumber) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 37:
        case 38:
        case 39:
            GameCanvas.canvasInstance.drawBoxFill(3186928, this.originX, this.originY, this.frameWidth, this.frameHeight, 2);
            break;
        case 18:
            GameCanvas.canvasInstance.drawBoxFill(7734019, this.originX, this.originY, this.frameWidth, this.frameHeight, 2);
            GameCanvas.canvasInstance.drawBoxFill(7734019, this.originX, this.viewHeight - 30, this.frameWidth, 80, 2);
            break;
        case 30:
        case 31:
        case 32:
            GameCanvas.canvasInstance.drawBoxFill(3186928, this.originX, this.originY, this.frameWidth, this.frameHeight, 2);
            GameCanvas.canvasInstance.drawBoxFill(2044493, this.originX, this.viewHeight - 30, this.frameWidth, 80, 2);
            break;
        case 34:
        case 35:
            GameCanvas.canvasInstance.drawBoxFill(0, this.originX, 0, this.frameWidth, this.viewHeight, 2);
        }

    }
}
