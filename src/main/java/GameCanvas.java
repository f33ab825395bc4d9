/*
 * Runs a small J2ME side-scrolling and top-down action game on one canvas that holds the logo,
 * title, menu, settings, help, about, story, exit and play screens. It also runs the game loop,
 * moves and animates the hero, and stores settings and progress in record stores. run calls
 * handleScreenKey and then repaint on each tick; paint goes through renderScreen, which switches
 * on the static screenState. changeScreen releases the old screen's images and loads the new
 * screen's resources before it sets screenState. keyPressed stores keyCode and buffers recent keys
 * for combos; keyReleased clears keyCode and keyConsumed, and most handlers set keyConsumed so a
 * held key acts once. The hero is a state machine on the static playerState and stateTimer,
 * stepped each frame by updateInputTick, with move, moveX and moveY splitting each step between
 * the on-screen hero position and the Stage camera.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that the canvas itself is the body of gameThread, which the constructor starts as
 * its last step.
 */
public class GameCanvas extends Canvas implements Runnable {
    // Input and global state.
    public int keyCode;
    /**
     * Negative values are the device codes this canvas receives for the arrow, OK and soft keys.
     * The number, star and pound keys use their character codes, so KEY_NUM0 is '0' (48) and
     * KEY_STAR is '*' (42).
     */
    public static final int keyUp = -1;
    public static final int keyDown = -6;
    public static final int keyLeft = -2;
    public static final int keyRight = -5;
    public static final int keyOk = -20;
    public static final byte keySoftLeft = -22;
    public static final byte keySoftRight = -21;
    public static final byte KEY_NUM0 = 48;
    public static final byte KEY_NUM1 = 49;
    public static final byte KEY_NUM2 = 50;
    public static final byte KEY_NUM3 = 51;
    public static final byte KEY_NUM4 = 52;
    public static final byte KEY_NUM5 = 53;
    public static final byte KEY_NUM6 = 54;
    public static final byte KEY_NUM7 = 55;
    public static final byte KEY_NUM8 = 56;
    public static final byte KEY_NUM9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * Screen ids held in screenState. renderScreen, handleScreenKey and changeScreen switch on the
     * raw numbers, so any renumbering has to change those case labels as well.
     */
    public static final int SCREEN_SOUND_OPTION = 11;
    public static final int SCREEN_EXIT_CONFIRM = 12;
    public static final int SCREEN_MORE_GAMES = 13;
    /**
     * Logo-screen images loaded by loadBgImages and dropped by releaseBgImages. drawLogoAnim draws
     * them around logoX, logoY.
     */
    Image bgImage;
    Image[] bgFrames;
    Image[] logoFrames;
    /**
     * Indices into logoFrames for the three logo slots. drawLogoAnim advances each one modulo 3,
     * so starting at 0, 1 and 2 keeps the slots one frame apart.
     */
    int logoFrame0 = 0;
    int logoFrame1 = 1;
    int logoFrame2 = 2;
    /**
     * Index 0 is the question that drawExitConfirm shows in the ask step.
     */
    String[] menuTexts = {"确认退出",
            "http://channel.example/gcomm1/portal/spchannel.do?url=http://portal.example/wap/s.do?j=3channel"};
    /**
     * Steps of the exit screen, held in menuState. handleExitKey moves from the ask step to the
     * promotion step, and drawExitConfirm switches its layout on them.
     */
    static final int EXIT_STEP_ASK = 0;
    static final int EXIT_STEP_PROMOTION = 1;
    int menuState;
    /**
     * Loaded by loadExitImages for screens 12 and 13. Buttons 0 and 1 are the soft-key labels of
     * the ask step, and the promotion step draws 3 at the left and 2 at the right.
     */
    Image exitImage;
    Image[] exitButtons;
    boolean exitPressed;
    /**
     * Current screen id, static so other classes can read it. changeScreen sets it only after
     * loading finishes, while the settings, help, about, delete and no-save handlers set it to 2
     * directly so the menu images stay loaded.
     */
    public static int screenState;
    public int frameCounter;
    public static final int SCREEN_LOGO = 0;
    public static final int SCREEN_TITLE = 1;
    public static final int SCREEN_MENU = 2;
    public static final int SCREEN_RESERVED_21 = 21;
    public static final int SCREEN_NO_SAVE = 22;
    public static final int SCREEN_SETTINGS = 23;
    public static final int SCREEN_HELP = 24;
    public static final int SCREEN_ABOUT = 25;
    public static final int SCREEN_QUIT = 26;
    public final byte constOffset;
    public static final int SCREEN_GAME_MENU = 3;
    public static final int SCREEN_GAME_MENU_1 = 31;
    public static final int SCREEN_GAME_MENU_2 = 32;
    public static final int SCREEN_GAME_MENU_3 = 33;
    public static final int SCREEN_GAME_MENU_4 = 34;
    public static final int SCREEN_GAME_MENU_5 = 35;
    public static final int SCREEN_RESERVED_4 = 4;
    public static final int SCREEN_RESERVED_41 = 41;
    public static final int SCREEN_PLAY = 6;
    public static final int SCREEN_GAME = 61;
    public static final int SCREEN_EPILOGUE = 9;
    public static final int SCREEN_STORY = 10;
    /**
     * Static handles set in the constructor so other classes can reach the MIDlet and this canvas.
     */
    public static FightMIDlet midlet;
    public static GameCanvas canvasInstance;
    public Thread gameThread;
    public long frameDelayMs;
    public Image unusedAq;
    /**
     * Reassigned at the start of every paint. The draw helpers below all use it, so they only work
     * inside a paint call.
     */
    public static Graphics graphics;
    /**
     * The constructor fixes these at 176x204, and viewWidth and viewHeight equal them, so offsetX
     * and offsetY come out as 0.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public int offsetX;
    public int offsetY;
    public Font font;
    public int fontHeight;
    public int fontCharWidth;
    /**
     * Current stage with its camera, tiles and portals. changeScreen into screen 61 drops it and
     * builds or loads a new one.
     */
    Stage tileMap;
    public MenuScreen gameMenu;
    public boolean menuOpen;
    public Hero hero;
    MonsterManager monsterManager;
    EventRunner script;
    /**
     * 1 means sound off and 0 means sound on: playMusic only stops the music when this is 1, and
     * the logo jingle plays only when it is not 1.
     */
    public int soundOn;
    public boolean unusedD;
    public boolean unusedB2;
    public boolean unusedVoid;
    public int unusedIntD;
    public int unusedIntC;
    public int unusedA;
    public int unusedA3;
    public int unusedA2;
    public boolean unusedBf;
    public boolean lifeLabelFlag;
    /**
     * Same value as prompt type 28 in handlePromptKey, the two-option prompt whose first option
     * restores hp and energy.
     */
    static final byte PROMPT_CONTINUE = 28;
    static boolean unusedBl;
    /**
     * Gives prompt 35 two options instead of one and doubles the step in moveActorX.
     */
    public boolean bonusMode;
    public boolean cheatMode;
    public boolean doubleDamage;
    public boolean saveBlocked;
    public boolean spawnFlag;
    public static final int FLAG_ON = 1;
    /**
     * pendingJump hides the double-jump hint on stage 38 once the hero stands high enough, and a
     * new game clears it.
     */
    public boolean pendingHit;
    public boolean pendingJump;
    /**
     * Differences between a 240x320 layout and this screen, so 116 and 64. drawTransition shifts
     * by extraHeight, and stage 38 uses half of it in its height test.
     */
    int extraHeight;
    int extraWidth;
    /**
     * gameRunning false ends the run loop normally. running false makes the loop open the portal
     * page first and then exit.
     */
    public boolean gameRunning;
    public boolean running;
    /**
     * Shown only by printMemoryStats.
     */
    int mapId;
    /**
     * A Boolean object tested in paint. While it is true, checkTargetHit walks the hero toward
     * targetX and targetY each frame, and it is replaced with false once the target is reached.
     */
    Boolean scriptedWalk;
    public int unusedAz;
    /**
     * Counts the paints of the refused-portal banner, up to 20.
     */
    int bannerTicks;
    /**
     * Ring of recent key codes, filled by keyPressed while keyTimer is running. The combo readers
     * look only at slots 0 to 2.
     */
    public int[] keyBuffer;
    public int keyIndex;
    /**
     * Decreased once per paint. Once it drops below 0, paint clears slots 0 to 2 and the next key
     * press starts a new 10-paint window.
     */
    public int keyTimer;
    /**
     * Set after a handler acts on a key and cleared by keyReleased, so holding a key does not
     * repeat most menu actions.
     */
    public static boolean keyConsumed = false;
    Image[] unusedBC;
    Image[] titleImages;
    Image[] unusedBu;
    /**
     * Menu images. Slot 0 is the background, slot 1 the header, slots 2 and 3 the alternate item
     * images, and slots 4 and 5 the soft-key labels at the corners.
     */
    public static Image[] menuImages = new Image[6];
    private boolean modeFlag;
    public int unusedBJ;
    int spawnLevel;
    /**
     * speedSetting is the settings row under the cursor (0 is sound, 1 is speed) and wraps between
     * speedMin and speedMax. speedLevel, from 1 to 5, is stored in the speeds store and chooses
     * frameDelay.
     */
    public static int speedSetting = 0;
    public static int speedMax = 1;
    public static int speedLevel = 1;
    public static int speedMin = 0;
    boolean unusedAs;
    public byte dirFlag;

    // Dialog/typewriter state.
    char[] dialogChars;
    /**
     * Text of the current dialog. dialogStart is the first character of the page on screen, and
     * drawDialog sets dialogCursor to the first character it could not fit.
     */
    char[] dialogTextChars;
    boolean dialogActive;
    /**
     * 0 or 1 puts the speaker's name box at the left; any other value puts it at the right edge.
     */
    int speakerSide;
    int dialogStart;
    int dialogCursor;
    int unusedAr;
    /**
     * Destination of a scripted walk, checked by checkTargetHit. targetFacing is truncated to a
     * byte on assignment.
     */
    int targetX;
    int targetY;
    int targetFacing;
    String unusedAT;
    /**
     * Where the effect frames of drawTransition case 0 are drawn.
     */
    int effectX;
    int effectY;
    boolean transitionActive;
    public Image bannerImageB;
    public Image bannerImage;
    int tempO;
    /**
     * Starts at the centre of the 176x204 screen, the same point as centerX and centerY.
     */
    int logoX;
    int logoY;
    /**
     * Player for the logo jingle, kept separate from musicPlayer. stopLogoSound closes it and sets
     * it to null.
     */
    public Player midiPlayer;
    /**
     * Shared animation counter. The no-save and delete screens wrap it at 20, and the story skip
     * hint wraps it at 4.
     */
    public int animCounter;
    /**
     * Frame counter for the logo timeline, the title blink and the story scroll. changeScreen
     * zeroes it when entering screens 9 and 10.
     */
    public int introTimer;
    public int unusedB;
    boolean unusedA4;
    public int unusedBe;
    /**
     * Centre of the fixed 176x204 screen. The settings, help and pause text are laid out around
     * this point.
     */
    public static int centerX = 88;
    public static int centerY = 102;
    /**
     * Main menu row, from 0 to 6, wrapping in handleMenuKey.
     */
    int menuCursor;
    boolean paused;
    /**
     * Hero state machine. playerState holds a STATE_ value and stateTimer is the frame within that
     * state. facingDir is 0 for left and 1 for right in side view, and 0 up, 1 down, 2 left and 3
     * right in map mode, as walk moves.
     */
    public static byte stateTimer;
    public static byte playerState;
    public static byte facingDir;
    /**
     * Hero position on screen. getWorldX and getWorldY add the Stage camera to it, and collisions
     * and saves use those world values.
     */
    public int playerX;
    public int playerY;
    public int lastPlayerX;
    public int lastPlayerY;
    /**
     * Half-height of the window checkActorReach uses. With 8, a reach point at y 80 hits a hero
     * whose y is 73 to 87.
     */
    public int thresholdX;
    public int thresholdY;
    public int[][] collisionTable;
    public boolean jumpSideways;
    public boolean ceilingHit;
    /**
     * Drop distance found by fall when landing. 0 means none was found, and the 14-pixel default
     * is used.
     */
    int fallTarget;
    public boolean invincible;
    /**
     * Monster index last looked at by isEnemyInFront: the match, or the last monster when none
     * matched. attackEnemy and counterAttack read it.
     */
    int targetIndex;
    boolean evadeRoll;
    public int comboCount;
    boolean attackFlag;
    /**
     * Together these allow one air attack per jump: a press in the air sets airAttackQueued, and
     * airAttack sets airAttackDone. standStill clears both.
     */
    boolean airAttackDone;
    boolean airAttackQueued;
    /**
     * Up or jump-key presses since the last landing. In newGameMode the first press jumps and the
     * second double-jumps.
     */
    int jumpPresses;
    /**
     * Values of playerState. They are also passed to Hero.frameCount as animation indices, so
     * their numbers must match the hero's frame tables.
     */
    public static final byte STATE_STAND = 0;
    public static final byte STATE_WALK = 1;
    public static final byte STATE_JUMP = 2;
    public static final byte STATE_FALL = 3;
    public static final byte STATE_DROP = 4;
    public static final byte STATE_ATTACK = 5;
    public static final byte STATE_ATTACK2 = 6;
    public static final byte STATE_COMBO = 7;
    public static final byte STATE_HURT = 8;
    public static final byte STATE_SKILL1 = 9;
    public static final byte STATE_SKILL2 = 10;
    public static final byte STATE_SKILL3 = 11;
    public static final byte STATE_SKILL4 = 12;
    public static final byte STATE_SKILL5 = 13;
    public static final byte STATE_DEAD = 14;
    public static final byte STATE_DOUBLE_JUMP = 15;
    /**
     * inMapMode selects four-way top-down movement with no gravity instead of side view.
     * newGameMode selects the bullet attack and the double jump. Both flags are saved with the map
     * info.
     */
    public static boolean inMapMode = false;
    public static boolean newGameMode = true;
    /**
     * True while loadState is reporting progress. paint then draws only the loading bar, and
     * keyPressed stores only left and right keys.
     */
    public boolean loading;
    /**
     * Story values written and read in this order by saveMapInfo and loadMapInfo, and zeroed when
     * a save is deleted.
     */
    int storyValue1;
    int storyValue2;
    int storyValue3;
    int storyValue4;
    int storyValue5;
    int stateFlag;
    int storyValue6;
    /**
     * Map id saved with the game. Maps 30 to 35 zero the music restart timer and also hide the HP
     * bar, which renderScreen tests through the stage number.
     */
    int currentMapId;
    /**
     * Picks the drawTransition branch. Entering the story screen sets it to 1.
     */
    int eventFlag;
    public boolean portalRefused;
    int unusedU;
    /**
     * Ticks each player frame stays on screen in drawTransition branches 1 and 2.
     */
    int transitionStep;
    int unusedG;
    private int spareTicks;
    private int transitionTicks;
    /**
     * Percent shown by the loading bar. drawLoading ends loading when it reaches 100.
     */
    public int loadingPercent;
    /**
     * attackCooldown, skillCooldown and invincibleTimer are counted down by updateInputTick and
     * clamped at 0.
     */
    int attackCooldown;
    int skillCooldown;
    int invincibleTimer;
    /**
     * Counted down while play is not paused by a menu. When it reaches 1, updateInputTick restarts
     * the music.
     */
    int musicRestartTimer;
    /**
     * 1 when the DataMode store records a save. It chooses between new game and continue in
     * handleMenuKey and changeScreen.
     */
    public int saveFlag;

    // Screen wipe state.
    public int wipeWidth;
    /**
     * wipeHold counts the hold frames, and wipeStep is the current speed of the bars.
     */
    public int wipeHold;
    public int wipeStep;
    /**
     * Shared phase of both wipes: 0 means set up, 1 means moving or holding, 2 means holding or
     * opening. Only one wipe can be in progress at a time.
     */
    public byte wipeState;
    /**
     * Three triggers for a closing wipe. updateWipeOut clears all three when it completes.
     */
    public boolean fadingOut;
    public boolean fadingIn;
    public boolean wiping;
    /**
     * True while a prompt is on screen. handleGameKey then sends keys to handlePromptKey until the
     * prompt is confirmed.
     */
    public boolean hasPendingAction;
    public int promptTimer;
    /**
     * promptType picks the prompt layout and its options, and promptCursor is the highlighted
     * option.
     */
    int promptType;
    int promptCursor;
    /**
     * Arguments for drawOverlay, which draws nothing while overlayMode is 0.
     */
    int zoneCounter;
    int overlayMode;
    /**
     * Cursor of the delete-save screen: 0 means yes, 1 means no. It starts at 1, so an immediate
     * OK keeps the save.
     */
    int deleteCursor;
    /**
     * Set to 1 by hideNotify. While it is set, paint shows only the resume notice and keyPressed
     * only looks for OK.
     */
    public int pauseFlag;
    /**
     * Sleep between loop ticks, in milliseconds, set by setFrameDelay from speedLevel.
     */
    public int frameDelay;
    int helpScroll;
    /**
     * About pages. A '$' marks a line break for drawTextAligned.
     */
    public String[] aboutTexts;
    /**
     * Index of the about page shown. storyIndexAlt is the same index counted from 1, for the page
     * label.
     */
    int storyIndex;
    /**
     * Box rectangle shared by several screens. Each screen recomputes it before drawing, and
     * drawAligned reads it.
     */
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    /**
     * Music player for /0.mid. stopMusic closes it and creates a fresh one, so it is only null if
     * creation failed.
     */
    Player musicPlayer;
    int musicTrack;
    /**
     * Help page, from 1 to 4.
     */
    public int helpPage;
    private int storyIndexAlt;

    /**
     * Sets the defaults, fixes the 176x204 layout, opens on screen 11 (the sound question),
     * restores the speed and the save flag from their stores, and starts the loop thread. The
     * thread starts last, after all of this state is set.
     */
    public GameCanvas(FightMIDlet midletInstance) {
        constOffset = 27;
        frameDelayMs = 100L;
        menuOpen = false;
        soundOn = 1;
        unusedD = false;
        unusedB2 = false;
        unusedVoid = false;
        unusedIntD = 0;
        unusedIntC = 0;
        unusedA = 0;
        unusedA3 = 0;
        unusedA2 = 0;
        unusedBf = false;
        lifeLabelFlag = false;
        bonusMode = false;
        pendingHit = false;
        pendingJump = false;
        extraHeight = 0;
        extraWidth = 0;
        gameRunning = true;
        running = true;
        mapId = 0;
        scriptedWalk = new Boolean(false);
        unusedAz = 0;
        bannerTicks = 0;
        keyBuffer = new int[10];
        modeFlag = true;
        unusedBJ = 1;
        spawnLevel = 1;
        unusedAs = false;
        dirFlag = 0;
        targetX = 0;
        targetY = 0;
        targetFacing = 0;
        bannerImageB = null;
        bannerImage = null;
        logoX = 88;
        logoY = 102;
        unusedA4 = false;
        paused = false;
        playerX = 100;
        playerY = 100;
        lastPlayerX = 100;
        lastPlayerY = 100;
        thresholdX = 8;
        thresholdY = 32;
        // Row 0 holds the same 8 and 32 as thresholdX and thresholdY.
        collisionTable = new int[][]{{8, 32}, new int[0]};
        fallTarget = 0;
        invincible = false;
        targetIndex = 0;
        evadeRoll = false;
        comboCount = 0;
        attackFlag = false;
        airAttackDone = false;
        airAttackQueued = false;
        jumpPresses = 0;
        storyValue1 = 0;
        storyValue2 = 0;
        storyValue3 = 0;
        storyValue4 = 0;
        storyValue5 = 0;
        stateFlag = 0;
        storyValue6 = 0;
        currentMapId = 1;
        eventFlag = 0;
        portalRefused = false;
        unusedU = 0;
        // Each player frame of a transition stays on screen for 3 ticks.
        transitionStep = 3;
        unusedG = 0;
        transitionTicks = 0;
        loadingPercent = 0;
        // Starts at 1, so updateInputTick clears it on the first frame of play.
        attackCooldown = 1;
        skillCooldown = 0;
        invincibleTimer = 0;
        musicRestartTimer = 0;
        saveFlag = 0;
        wipeState = 0;
        hasPendingAction = false;
        promptTimer = 0;
        promptType = 0;
        promptCursor = 0;
        zoneCounter = 0;
        overlayMode = 0;
        deleteCursor = 1;
        pauseFlag = 0;
        frameDelay = 0;
        helpScroll = 0;
        // Each '$' splits a line in drawTextAligned, so each entry takes several lines of about
        // the same width.
        aboutTexts = new String[]{"游戏名称：$闪亮女与纯$情男-初遇记$",
                "版权提供：$示例游戏$工作室$",
                "国内授权：$示例发行$服务社$",
                "客服电话：$000-000$-0000$$",
                "邮箱：$service@$mail.example$中国大陆地",
                "区由示例发$行服务社$$发行"};
        storyIndex = 0;
        boxX = 0;
        boxY = 0;
        boxW = 0;
        boxH = 0;
        musicTrack = 0;
        helpPage = 1;
        midlet = midletInstance;
        canvasInstance = this;
        setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 204;
        // With the fixed screen size these come out as 116 (320 - 204) and 64 (240 - 176).
        extraHeight = 320 - screenHeight;
        extraWidth = 240 - screenWidth;
        viewWidth = 176;
        viewHeight = 204;
        // The subtraction binds tighter than >>, so this is (screenWidth - viewWidth) / 2, which
        // is 0 here.
        this.offsetX = screenWidth - viewWidth >> 1;
        this.offsetY = screenHeight - viewHeight >> 1;
        Draw.setSeed(System.currentTimeMillis());
        // Loads the sound-question images without releasing anything, since nothing is loaded yet.
        // Screen 11 is the first one shown.
        changeScreen(11, 11, false, true);
        // loadSpeed falls back to level 3 when the store is empty, so setFrameDelay starts at 120
        // ms.
        loadSpeed();
        setFrameDelay(speedLevel);
        loadDataMode();
        this.gameThread = new Thread(canvasInstance);
        this.gameThread.start();
    }

    /**
     * Loop tick: read input for the current screen, request a paint, then sleep. repaint only asks
     * for a paint, which the platform runs on its own thread. Input handling and painting
     * therefore share this object's fields without locking.
     */
    public void run() {
        while (this.gameRunning) {
            handleScreenKey();
            repaint();
            // The logo screen uses a fixed 50 ms sleep. Every other screen sleeps frameDelay, from
            // 200 ms at speed 1 down to 80 ms at speed 5.
            if (screenState == 0) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e1) {
                }
            } else {
                try {
                    Thread.sleep(this.frameDelay);
                } catch (InterruptedException e1) {
                }
            }
            // Leaving through the promotion screen opens the portal page before quitting.
            if (!this.running) {
                // A false running flag makes a platform request, then destroys the MIDlet and
                // ends the loop. A failed request is ignored so shutdown still happens.
                try {
                    midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (Exception e1) {
                }
                // Shutdown on this path runs once, because gameRunning is cleared and the method
                // returns at once.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                this.running = true;
                this.gameRunning = false;
                return;
            }
        }
        // Reached when gameRunning turns false, from screen 26 or from the promotion step of the
        // exit screen.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Debug banner drawn over the top 15 pixels. It needs graphics set, so it only works inside a
     * paint.
     */
    public void printMemoryStats() {
        System.gc();
        Thread.yield();
        // Used memory is total minus free, reported in kilobytes.
        long l1 = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L;
        long l2 = Runtime.getRuntime().freeMemory() / 1024L;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 180, 15);
        graphics.setColor(255, 0, 0);
        graphics.drawString(
                "use=" + l1 + "  free=" + l2 + "  MapId=" + this.mapId,
                0, 2, 0);
    }

    /**
     * Looks up "/name.png" and returns null instead of throwing when the resource is missing.
     * drawImageAnchored skips null images, while code that calls graphics.drawImage directly needs
     * the image to be present.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e1) {
            System.out.println("load_Image:" + name + " don't exist!");
            return null;
        }
    }

    /**
     * Black screen with the promotion image centred. Anchor 3 centres the image, and 36 and 40 pin
     * the soft-key buttons to the bottom-left and bottom-right corners.
     */
    public void drawMoreGames() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(16777215);
        graphics.drawImage(this.exitImage, viewWidth / 2, viewHeight / 2, 3);
        graphics.drawImage(this.exitButtons[0], 0, viewHeight, 36);
        graphics.drawImage(this.exitButtons[1], viewWidth, viewHeight, 40);
    }

    public void drawExitConfirm() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        // The ask step draws the question text with buttons 0 and 1. The promotion step draws the
        // image and swaps to buttons 3 and 2.
        switch (this.menuState) {
            case EXIT_STEP_ASK:
                graphics.setColor(16777215);
                graphics.drawString(this.menuTexts[0], viewWidth / 2, viewHeight / 2 - this.fontHeight / 2, 17);
                graphics.drawImage(this.exitButtons[0], 0, viewHeight, 36);
                graphics.drawImage(this.exitButtons[1], viewWidth, viewHeight, 40);
                break;
            case EXIT_STEP_PROMOTION:
                graphics.drawImage(this.exitImage, viewWidth / 2, viewHeight / 2, 3);
                graphics.drawImage(this.exitButtons[3], 0, viewHeight, 36);
                graphics.drawImage(this.exitButtons[2], viewWidth, viewHeight, 40);
                break;
            default:
                break;
        }
    }

    /**
     * In the ask step, the left soft key clears running, so run opens the portal page and exits.
     * The right soft key goes back to the menu; id 26 has no release case in changeScreen, so only
     * the menu images and music load.
     */
    public void handleMoreGamesKey(int key) {
        switch (key) {
            case keySoftLeft:
                switch (this.menuState) {
                    case EXIT_STEP_ASK:
                        this.running = false;
                        return;
                    default:
                        return;
                }
            case keySoftRight:
                switch (this.menuState) {
                    case EXIT_STEP_ASK:
                        changeScreen(26, 2, true, true);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Exit flow. Left in the ask step moves to the promotion step; left in the promotion step sets
     * screen 26 and ends the loop. Right in the ask step returns to the menu; right in the
     * promotion step clears running for the portal exit.
     */
    public void handleExitKey(int key) {
        if (keyConsumed) {
            return;
        }
        switch (key) {
            case keySoftLeft:
                switch (this.menuState) {
                    case EXIT_STEP_ASK:
                        this.menuState = EXIT_STEP_PROMOTION;
                        break;
                    case EXIT_STEP_PROMOTION:
                        changeScreen(2, 26, false, false);
                        this.gameRunning = false;
                        break;
                    default:
                        break;
                }
                break;
            case keySoftRight:
                switch (this.menuState) {
                    case EXIT_STEP_ASK:
                        changeScreen(26, 2, true, true);
                        this.exitPressed = true;
                        break;
                    case EXIT_STEP_PROMOTION:
                        this.running = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Marks the key as used, so the next action needs a release and a new press.
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Layout of the sound question: title logo (slot 1) near the top, star (slot 7) 102 pixels
     * above the bottom, and the sound-option image (slot 6) at the bottom edge.
     */
    public void drawSoundOption() {
        drawBoxFill(0, 0, 0, viewWidth, viewHeight, 2);
        drawImageAnchored(this.titleImages[1], (screenWidth - this.titleImages[1].getWidth()) / 2, 20, 0);
        drawImageAnchored(this.titleImages[7], (viewWidth - this.titleImages[7].getWidth()) / 2, viewHeight - 102, 0);
        drawImageAnchored(this.titleImages[6], (viewWidth - this.titleImages[6].getWidth()) / 2,
                viewHeight - this.titleImages[6].getHeight(), 0);
    }

    /**
     * Loads "exit" and the four buttons "00" to "03". Any image that is missing stays null.
     */
    public void loadExitImages() {
        this.exitImage = loadImage("exit");
        this.exitButtons = new Image[4];
        for (int i1 = 0; i1 < 4; i1++) {
            this.exitButtons[i1] = loadImage("0" + i1);
        }
    }

    public void releaseExitImages() {
        this.exitImage = null;
        this.exitButtons = null;
    }

    /**
     * Each paint resets graphics and the font metrics, ages the key buffer, then shows either the
     * pause notice, the loading bar, the refused-portal banner or the current screen. While the
     * in-game menu is open, renderScreen runs without the loading and banner checks.
     */
    protected void paint(Graphics graphicsArg) {
        graphics = graphicsArg;
        this.font = Font.getFont(0, 0, 8);
        graphics.setFont(this.font);
        this.fontHeight = this.font.getHeight();
        // Width of one wide CJK glyph, used as horizontal padding around hint boxes.
        this.fontCharWidth = this.font.stringWidth("国");
        // keyPressed restarts keyTimer at 10. After about 10 paints with no press, slots 0 to 2
        // are cleared, which limits how far apart the keys of a combo can be.
        this.keyTimer--;
        if (this.keyTimer < 0) {
            this.keyBuffer[0] = 0;
            this.keyBuffer[1] = 0;
            this.keyBuffer[2] = 0;
        }
        if (this.pauseFlag == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("按确认键继续", centerX - graphics.getFont().stringWidth("按确认键继续") / 2,
                    centerY - graphics.getFont().getHeight(), 0);
            return;
        }
        if (!this.menuOpen) {
            try {
                if (!this.loading) {
                    // During a scripted walk, checkTargetHit moves the hero each frame
                    // until the target is reached, then clears it.
                    if (this.scriptedWalk.booleanValue()) {
                        checkTargetHit();
                    }
                    // portalRefused is raised when a portal is used before all monsters are done.
                    // The banner stays for 20 paints, and keyPressed ignores all keys meanwhile.
                    if (this.portalRefused) {
                        this.bannerTicks++;
                        drawDialogFrame();
                        graphics.setColor(0);
                        graphics.drawString("击败全部怪",
                                centerX - graphics.getFont().stringWidth("击败全部怪") / 2,
                                centerY - graphics.getFont().getHeight() / 2 - 30,
                                0);
                        graphics.drawString("物才能传送",
                                centerX - graphics.getFont().stringWidth("物才能传送") / 2,
                                centerY - graphics.getFont().getHeight() / 2 + 20,
                                0);
                        if (this.bannerTicks >= 20) {
                            this.portalRefused = false;
                            this.bannerTicks = 0;
                        }
                    } else {
                        renderScreen();
                    }
                    // offsetX and offsetY are 0 with the fixed sizes, so this translation does not
                    // move anything.
                    graphicsArg.translate(this.offsetX, this.offsetY);
                    return;
                }
                // Loading screen: only the progress bar is drawn until drawLoading sees 100.
                drawLoading(this.loadingPercent);
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        renderScreen();
        Assets.endFrame();
    }

    /**
     * Called on the platform's event thread. It only records the key; the loop thread acts on
     * keyCode in handleScreenKey.
     */
    public void keyPressed(int key) {
        if (this.portalRefused) {
            return;
        }
        if (this.pauseFlag == 0) {
            // Recent keys are buffered for combo detection.
            if (this.keyTimer < 0) {
                // A press after the window has lapsed starts a new 10-paint window and writes from
                // slot 0, so a combo's first key is always in slot 0.
                this.keyTimer = 10;
                this.keyIndex = 0;
            }
            if (this.keyTimer > 0) {
                this.keyBuffer[this.keyIndex] = key;
                this.keyIndex++;
                // The write index wraps after slot 8, so slots 0 to 8 are reused in turn.
                if (this.keyIndex == 9) {
                    this.keyIndex = 0;
                }
            }
            // While loading, only left and right (arrows or 4 and 6) are stored; all other keys
            // are dropped.
            if (!this.loading) {
                this.keyCode = key;
            } else if (key == keyLeft || key == keyRight || key == KEY_NUM4 || key == KEY_NUM6) {
                this.keyCode = key;
            }
            return;
        }
        // While paused, only OK resumes. It restarts the music when sound is on, the in-game menu
        // is closed and the screen is not the logo.
        if (key == keyOk) {
            if (!this.menuOpen && this.soundOn != 1 && screenState != 0) {
                playMusic(0);
            }
            this.pauseFlag = 0;
        }
    }

    /**
     * Clearing keyCode makes the handlers see 0 between presses, and clearing keyConsumed lets the
     * next press act.
     */
    protected void keyReleased(int key) {
        this.keyCode = 0;
        keyConsumed = false;
    }

    public void unusedW() {
    }

    public void unusedZ() {
    }

    /**
     * Works in two phases. With unloadOld, it releases what oldScreen owns and then runs the
     * garbage collector. With loadNew, it loads what newScreen needs. Passing false skips a phase,
     * which the menu uses to open screens 22 to 25 over its own images. screenState is set only at
     * the end, so the new screen is selected after its resources are ready.
     */
    public void changeScreen(int oldScreen, int newScreen, boolean unloadOld, boolean loadNew) {
        if (unloadOld) {
            switch (oldScreen) {
                case 0:
                    releaseBgImages();
                    break;
                case 1:
                    this.titleImages = null;
                    break;
                case 2:
                    this.titleImages = null;
                    menuImages = null;
                    break;
                case 4:
                    menuImages = null;
                    break;
                case 9:
                    this.hero = null;
                    break;
                case 11:
                    this.titleImages = null;
                    break;
                case 12:
                    releaseExitImages();
                    break;
                case 13:
                    releaseExitImages();
                    break;
                case 61:
                    // Leaving play resets the monster-completion state and drops the stage images
                    // and portal, so the next stage starts clean.
                    MonsterManager.allMonstersDone = false;
                    MonsterManager.deadMonsterCount = 0;
                    resetHeroState();
                    standStill();
                    this.tileMap.tilesetImage = null;
                    this.tileMap.layerImages = null;
                    this.tileMap.bgImage = null;
                    this.tileMap.effectImages = null;
                    this.tileMap.removeLastPortal();
                    this.monsterManager.clearAll();
                    break;
                default:
                    break;
            }
            System.gc();
            Thread.yield();
        }
        if (loadNew) {
            switch (newScreen) {
                case 0:
                    loadBgImages();
                    break;
                case 1:
                    // Draw.loadImageSet fills titleImages from the title set, and drawTitle reads
                    // slots 0, 1 and 2.
                    this.titleImages = new Image[10];
                    Draw.loadImageSet(this.titleImages, 0, "title", 0, 2);
                    playMusic(0);
                    break;
                case 2:
                    // Loads the six menu images into slots 0 to 5, the slots read by drawMenuItems
                    // and by the option screens.
                    menuImages = new Image[6];
                    Draw.loadImageRange("menu", menuImages, 0, 5);
                    playMusic(0);
                    break;
                case 3:
                    this.gameMenu.resetPhase();
                    break;
                case 9:
                    // Epilogue: restarts the scroll timer and clears the stage in the same way as
                    // leaving play.
                    this.introTimer = 0;
                    resetHeroState();
                    standStill();
                    this.tileMap.tilesetImage = null;
                    this.tileMap.layerImages = null;
                    this.tileMap.bgImage = null;
                    this.tileMap.effectImages = null;
                    this.tileMap.removeLastPortal();
                    this.monsterManager.clearAll();
                    playMusic(0);
                    break;
                case 10:
                    // Story screen: zeroes every event value and sets eventFlag to 1, so the
                    // scripted transitions that follow use branch 1 of drawTransition.
                    this.introTimer = 0;
                    playMusic(0);
                    this.unusedBJ = 1;
                    this.script = new EventRunner(this);
                    this.script.setEventValue(0, 0);
                    for (int i2 = 0; i2 < EventRunner.eventValues.length; i2++) {
                        EventRunner.eventValues[i2] = 0;
                    }
                    this.eventFlag = 1;
                    break;
                // Screen 11 fills title slots through Draw.loadImageSet and puts sndOption in slot
                // 6 and star in slot 7, which drawSoundOption reads.
                case 11:
                    this.titleImages = new Image[10];
                    Draw.loadImageSet(this.titleImages, 0, "title", 0, 1);
                    this.titleImages[6] = Draw.loadImage("sndOption");
                    this.titleImages[7] = Draw.loadImage("star");
                    break;
                case 12:
                    loadExitImages();
                    break;
                case 13:
                    loadExitImages();
                    break;
                // Play. Each loadState call below repaints the loading bar and sleeps 200 ms. A
                // new game makes 6 calls (5, 10, 20, 70, 90, 100), at least 1.2 s. A saved game
                // adds 30 to 60 from loadMapInfo and loadMap, for 10 calls.
                case 61:
                    MonsterManager.allMonstersDone = false;
                    MonsterManager.deadMonsterCount = 0;
                    // The old hero and stage are dropped, so the branch below or loadMap builds
                    // fresh ones.
                    if (this.hero != null) {
                        this.hero = null;
                    }
                    if (this.tileMap != null) {
                        this.tileMap = null;
                    }
                    loadState(5);
                    loadState(10);
                    // New game: map-mode movement, a fresh monster manager, stage 1, a new hero
                    // given command 1, facing down, and a new in-game menu.
                    if (this.saveFlag == 0) {
                        newGameMode = true;
                        inMapMode = true;
                        this.pendingJump = false;
                        this.monsterManager = new MonsterManager();
                        this.tileMap = new Stage(1);
                        if (this.hero == null) {
                            this.hero = new Hero();
                            this.hero.onCommand(1);
                        }
                        facingDir = 1;
                        this.gameMenu = new MenuScreen();
                    }
                    loadState(20);
                    // A saved game builds whatever is missing through loadMap, then restores the
                    // mode flags and the camera position from MapInfoData.
                    if (this.saveFlag == 1) {
                        loadMapInfo();
                    }
                    loadState(70);
                    // A new game places the hero at world (15, 208) through centerCamera and
                    // resets lives and continues. A saved game restores hero stats, event values
                    // and gameMenu.lastKey instead.
                    if (this.saveFlag == 0) {
                        centerCamera(15, 208, this.tileMap.mapPixelWidth,
                                this.tileMap.mapPixelHeight, this.tileMap.viewWidth, this.tileMap.viewHeight);
                        applyDefaults();
                    } else if (this.saveFlag == 1) {
                        loadHeroInfo();
                        loadOverNoteInfo();
                    }
                    loadState(90);
                    // hero must exist by this point. It comes either from the new-game
                    // branch above or from loadMap during loadMapInfo.
                    this.spawnLevel = this.hero.level;
                    if (this.saveFlag == 0) {
                        this.script = new EventRunner(this);
                    }
                    // The fade started before entering play ends with the load; left set, it would
                    // close a death prompt before any key is read.
                    this.fadingOut = false;
                    // drawLoading at 100 clears loading and sets screenState to 61. The assignment
                    // after the switch sets the same value.
                    loadState(100);
                    playMusic(0);
                    break;
                default:
                    break;
            }
        }
        // Set last for every screen, including screens whose switch cases do nothing.
        screenState = newScreen;
        System.gc();
        Thread.yield();
    }

    /**
     * Loads "bg", frames "0" to "4" for bgFrames and "5" to "7" for logoFrames. A missing file
     * leaves that slot null.
     */
    public void loadBgImages() {
        try {
            this.bgImage = loadImage("bg");
            this.bgFrames = new Image[5];
            for (int i1 = 0; i1 < this.bgFrames.length; i1++) {
                this.bgFrames[i1] = loadImage("" + i1);
            }
            this.logoFrames = new Image[3];
            for (int i1 = 0; i1 < this.logoFrames.length; i1++) {
                this.logoFrames[i1] = loadImage("" + (i1 + 5));
            }
        } catch (Exception e1) {
        }
    }

    public void releaseBgImages() {
        // Only logs a line to the console before dropping the logo images.
        System.out.println("释放老虎机图片");
        this.bgImage = null;
        this.bgFrames = null;
        this.logoFrames = null;
    }

    /**
     * Draws the current screen. Screens 61, 3 and 10 also advance wipes, and screen 61 steps the
     * hero and the event script, so these draw calls change game state as well.
     */
    public void renderScreen() {
        switch (screenState) {
            case 0:
                try {
                    // On top of the loop's 50 ms, this sleep runs on the paint thread and slows
                    // each logo frame.
                    Thread.sleep(70L);
                } catch (InterruptedException e1) {
                }
                drawLogoAnim();
                break;
            case 1:
                drawSplash();
                break;
            case 2:
                drawMenuFrame();
                break;
            case 3:
                // Screen 3 is drawn only while hero.menuShown. A closing wipe replaces it;
                // otherwise the screen is drawn and the wipe opens over it.
                if (this.hero.menuShown) {
                    // A hero-menu wipe closes first; once drawing resumes, the wipe opens over the
                    // menu.
                    if (this.wiping) {
                        updateWipeOut(2, 4);
                        drawWipe(graphics);
                    } else {
                        this.gameMenu.renderScreen();
                        if (!updateWipeIn(2, 0)) {
                            drawWipe(graphics);
                        }
                    }
                    drawOverlay(this.zoneCounter, this.overlayMode);
                }
                break;
            case 9:
                drawPrologue();
                break;
            case 10:
                // The story screen closes a wipe while fading out, otherwise it scrolls the text
                // and opens the wipe with acceleration 4.
                if (this.fadingOut) {
                    updateWipeOut(2, 4);
                    drawWipe(graphics);
                } else {
                    drawIntroStory();
                    updateWipeIn(4, 0);
                }
                drawOverlay(this.zoneCounter, this.overlayMode);
                break;
            case 11:
                drawSoundOption();
                break;
            case 12:
                drawExitConfirm();
                break;
            case 13:
                drawMoreGames();
                break;
            // No-save notice over the menu. The box is twice the text width and three font lines
            // tall, centred on the screen.
            case 22: {
                drawMenuFrame();
                String[] sSaveInfos = {"无存档", "", ""};
                this.boxX = 0;
                this.boxY = 0;
                this.boxW = 0;
                this.boxH = 0;
                this.boxW = 2 * this.font.stringWidth(sSaveInfos[0]);
                this.boxH = this.font.getHeight() * sSaveInfos.length;
                this.boxX = (screenWidth >> 1) - this.boxW / 2;
                this.boxY = (screenHeight >> 1) - this.boxH / 2;
                drawSelectBox(this.boxX, this.boxY, this.boxW, this.boxH);
                this.animCounter++;
                this.animCounter %= 20;
                int cX = screenWidth >> 1;
                int cY = this.boxY;
                int lineHeight = this.font.getHeight() + 3;
                Assets.drawOutlinedString(0x555555, 0xffff00, sSaveInfos[0], cX, cY - 2 + lineHeight * 1, 17);
                graphics.drawImage(menuImages[4], 0, screenHeight - menuImages[4].getHeight(), 0);
                break;
            }
            case 23:
                // Settings screen: a black frame with a coloured panel, a sound row and a speed
                // row, 50 pixels apart.
                graphics.setColor(0);
                graphics.fillRect(3, 5, 170, screenHeight - 8);
                graphics.setColor(10079283);
                graphics.fillRect(6, 8, 164, screenHeight - 14);
                Assets.drawOutlinedString(0, 0, "游戏设置", centerX - graphics.getFont().stringWidth("帮助说明") / 2, centerY - 80, 0);
                Assets.drawOutlinedString(0, 0, "声音", centerX - graphics.getFont().stringWidth("声音") / 2 - 30, centerY - 30, 0);
                // soundOn 0 shows the "on" label and 1 shows the "off" label, matching playMusic's
                // reading of the flag.
                if (this.soundOn == 0) {
                    Assets.drawOutlinedString(0, 0, "<  开  >", centerX - graphics.getFont().stringWidth("<  开  >") / 2 + 30, centerY - 30, 0);
                }
                if (this.soundOn == 1) {
                    Assets.drawOutlinedString(0, 0, "<  关  >", centerX - graphics.getFont().stringWidth("<  关  >") / 2 + 30, centerY - 30, 0);
                }
                Assets.drawOutlinedString(0, 0, "速度", centerX - graphics.getFont().stringWidth("速度") / 2 - 30, centerY + 20, 0);
                Assets.drawOutlinedString(0, 0, "< " + speedLevel + "/5 >",
                        centerX - graphics.getFont().stringWidth("< " + speedLevel + "/5 >") / 2 + 30, centerY + 20, 0);
                // Highlight bar for the selected row. It starts 3 pixels above the row's text at
                // centerY - 30, so row 1 lands 50 pixels lower at the speed row.
                Assets.drawBox(16216931, 12422358, 6, centerY - 30 - 3 + speedSetting * 50, 163, graphics.getFont().getHeight() + 12);
                graphics.drawImage(menuImages[4], 0, screenHeight - menuImages[4].getHeight(), 0);
                graphics.drawImage(menuImages[5], screenWidth - menuImages[5].getWidth(), screenHeight - menuImages[5].getHeight(), 0);
                break;
            case 24: {
                graphics.setColor(0);
                graphics.fillRect(3, 5, 170, screenHeight - 8);
                graphics.setColor(10079283);
                graphics.fillRect(6, 8, 164, screenHeight - 14);
                String[] sBOption = {"(1) 移动", "左移动：4键", "右移动：6键", "(2) 跳跃", "左跳跃：1键", "上跳跃：2键",
                        "右跳跃：3键", "两连跳：", "跳跃键+跳跃键", "(3) 打开关卡", "8键（下键）", "(4) 攻击", "5键或确认",
                        "键攻击", "左软键:菜单", "右软键:暂停"};
                // Width of a sample line, used to give every help line the same left edge.
                int dd = graphics.getFont().stringWidth("下顶: 跳跃+两次");
                int titleX = centerX - graphics.getFont().stringWidth("帮助说明") / 2;
                Assets.drawOutlinedString(0, 0, "帮助说明", titleX, centerY - 70 - 23, 0);
                if (this.helpPage == 1) {
                    for (int i3 = 0; i3 < 4; i3++) {
                        Assets.drawOutlinedString(0, 0, sBOption[i3], centerX - dd / 2, centerY - 35 - 23 + i3 * 30, 0);
                    }
                } else if (this.helpPage == 2) {
                    for (int i3 = 4; i3 < 8; i3++) {
                        Assets.drawOutlinedString(0, 0, sBOption[i3], centerX - dd / 2, centerY - 35 - 23 + (i3 - 4) * 30, 0);
                    }
                } else if (this.helpPage == 3) {
                    for (int i3 = 8; i3 < 12; i3++) {
                        Assets.drawOutlinedString(0, 0, sBOption[i3], centerX - dd / 2, centerY - 35 - 23 + (i3 - 8) * 30, 0);
                    }
                } else if (this.helpPage == 4) {
                    for (int i3 = 12; i3 < 16; i3++) {
                        Assets.drawOutlinedString(0, 0, sBOption[i3], centerX - dd / 2, centerY - 35 - 23 + (i3 - 12) * 30, 0);
                    }
                }
                String pageText = "< " + this.helpPage + "/4 >";
                Assets.drawOutlinedString(0, 0, pageText, centerX - graphics.getFont().stringWidth(pageText) / 2, centerY + 90 - 23, 0);
                graphics.drawImage(menuImages[4], 0, screenHeight - menuImages[4].getHeight(), 0);
                graphics.drawImage(menuImages[5], screenWidth - menuImages[5].getWidth(), screenHeight - menuImages[5].getHeight(), 0);
                break;
            }
            // About screen. Only a 240-wide screen gets a margin; at 176 the box fills the screen.
            case 25:
                graphics.setColor(10079283);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(menuImages[0], screenWidth / 2, screenHeight / 2, 3);
                drawDialogFrame();
                if (screenWidth == 240) {
                    this.boxX = 20;
                    this.boxY = 40;
                    this.boxW = screenWidth - 2 * this.boxX;
                    this.boxH = screenHeight - this.boxY - 60;
                } else {
                    this.boxX = 0;
                    this.boxY = 0;
                    this.boxW = screenWidth;
                    this.boxH = screenHeight;
                }
                drawTextAligned(0, this.aboutTexts[this.storyIndex], screenWidth / 2 - graphics.getFont().stringWidth("示例游戏社") / 2,
                        this.boxY + 4 + 30, this.boxX + this.boxW - 4, 0);
                // Page label counted from 1, shown as current over total, for example 2/6.
                this.storyIndexAlt = this.storyIndex + 1;
                if (this.animCounter == 0) {
                    drawAligned("<  " + this.storyIndexAlt + "/" + this.aboutTexts.length + "  >", 0, 2);
                }
                graphics.drawImage(menuImages[4], 0, screenHeight - menuImages[4].getHeight(), 0);
                graphics.drawImage(menuImages[5], screenWidth - menuImages[5].getWidth(), screenHeight - menuImages[5].getHeight(), 0);
                break;
            // Delete-save question over the menu. The box fits the question plus two answers, each
            // line font height + 5 tall.
            case 27: {
                drawMenuFrame();
                String[] sSaveInfos = {"删除存档并开始", "是", "否"};
                this.boxX = 0;
                this.boxY = 0;
                this.boxW = 0;
                this.boxH = 0;
                this.boxW = this.font.stringWidth(sSaveInfos[0]) + 10;
                this.boxH = (this.font.getHeight() + 5) * sSaveInfos.length;
                this.boxX = (screenWidth >> 1) - this.boxW / 2;
                this.boxY = (screenHeight >> 1) - this.boxH / 2;
                drawFilledFrame(this.boxX, this.boxY, this.boxW, this.boxH);
                this.animCounter++;
                this.animCounter %= 20;
                int cX = screenWidth >> 1, cY = this.boxY + 5;
                Assets.drawOutlinedString(0x555555, 0xffff00, sSaveInfos[0], cX, cY + (this.font.getHeight() + 3) * 0, 17);
                for (int i4 = 1; i4 < sSaveInfos.length; i4++) {
                    // The option at row deleteCursor + 1 pulses, because animCounter (0 to 19) is
                    // added to its colour on each paint; the other option stays light grey.
                    Assets.drawOutlinedString(0x555555, (this.deleteCursor + 1 == i4) ? 0xaa00 + this.animCounter * 0x1010 : 0xeeeeee,
                            sSaveInfos[i4], cX, cY + (this.font.getHeight() + 3) * i4, 17);
                }
                break;
            }
            case 61: {
                // Stage numbers above 6 show the closing text instead of play, and OK in
                // handleGameKey returns to the menu.
                if (this.tileMap.stageNumber > 6) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    String[] srt = {"宅男的名字已经传", "遍整个网络世界，所有", "人都在期待着宅男", "打败大魔王拯救网络",
                            "世界。可是……宅男", "依然无法回到三次", "元世界…未完待续…", "按确认键返回"};
                    for (int i1 = 0; i1 < srt.length; i1++) {
                        graphics.drawString(srt[i1], screenWidth / 2 - graphics.getFont().stringWidth(srt[i1]) / 2,
                                5 + i1 * (graphics.getFont().getHeight() + 3), 0);
                    }
                    break;
                }
                // Draw order: stage, monster update, layer 1, hero update or closing wipe,
                // overlay, layer 0, then effects and hero entries merged into the sorted layer
                // pass.
                this.tileMap.render();
                this.monsterManager.updateMonsters();
                this.monsterManager.updateLayer(1);
                // While fadingIn is closing a wipe, updateInputTick is skipped, so the hero is
                // neither updated nor drawn.
                if (this.fadingIn) {
                    updateWipeOut(2, 4);
                    drawWipe(graphics);
                } else {
                    updateInputTick();
                    if (!updateWipeIn(4, 0)) {
                        drawWipe(graphics);
                    }
                }
                drawOverlay(this.zoneCounter, this.overlayMode);
                this.monsterManager.updateLayer(0);
                Assets.addLayer(MonsterManager.instance.effects);
                Assets.addLayer(this.hero.entries);
                Hero.drawLifeLabel(this.lifeLabelFlag, this.playerX, this.playerY);
                Assets.drawLayers();
                // Stages 30 to 35 hide the HP bar.
                if (this.tileMap.stageNumber != 30 && this.tileMap.stageNumber != 31 && this.tileMap.stageNumber != 32
                        && this.tileMap.stageNumber != 33 && this.tileMap.stageNumber != 34 && this.tileMap.stageNumber != 35) {
                    this.hero.drawHpBar(this.hero);
                }
                // While a script runs, each frame does exactly one of three things: a transition
                // step, a dialog page, or the script's next command.
                if (this.script.running) {
                    if (this.transitionActive) {
                        // Transitions are drawn shifted up by extraHeight, and the shift is undone
                        // right after.
                        graphics.translate(0, -this.extraHeight);
                        drawTransition();
                        graphics.translate(0, this.extraHeight);
                    } else if (this.dialogActive) {
                        System.gc();
                        Thread.yield();
                        // Key handling runs before drawing, so an OK press moves to the next page
                        // in the same frame.
                        dismissDialog();
                        drawDialog();
                    } else {
                        this.script.executeNext();
                    }
                } else {
                    // Tutorial hints on the first maps.
                    if (this.tileMap.stageNumber == 39 && this.monsterManager.monsters[0] != null) {
                        if (!this.monsterManager.monsters[0].active) {
                            this.stateFlag = 0;
                            String sTs = "按*号键切换人物";
                            drawBox(screenWidth / 2 - canvasInstance.font.stringWidth(sTs) / 2 - canvasInstance.fontCharWidth,
                                    screenHeight / 2 - 20 - canvasInstance.fontHeight / 2,
                                    canvasInstance.font.stringWidth(sTs) + 2 * canvasInstance.fontCharWidth, 2 * canvasInstance.fontHeight);
                            Assets.drawOutlinedString(16578710, 15649945, sTs, screenWidth / 2 - canvasInstance.font.stringWidth(sTs) / 2,
                                    screenHeight / 2 - 20, 0);
                        } else {
                            this.stateFlag = 1;
                        }
                    }
                    if (this.tileMap.stageNumber == 38 && this.monsterManager.monsters[0] != null) {
                        if (this.monsterManager.monsters[0].active) {
                            this.stateFlag = 1;
                            String sTs = "在跳跃过程中再次按数字2或方向键上使用2连跳";
                            // Reaching y 146 or above (204 - 116 / 2) while standing hides the
                            // double-jump hint on later frames.
                            if (this.playerY <= 204 - this.extraHeight / 2 && playerState == 0) {
                                this.pendingJump = true;
                            }
                            if (screenWidth == 240) {
                                this.boxX = 20;
                                this.boxY = 0;
                                this.boxW = screenWidth - 2 * this.boxX;
                                this.boxH = 4 * canvasInstance.fontHeight;
                            } else {
                                this.boxX = 0;
                                this.boxY = 0;
                                this.boxW = screenWidth;
                                this.boxH = 4 * canvasInstance.fontHeight;
                            }
                            if (!this.pendingJump) {
                                drawSelectBox(this.boxX, this.boxY, this.boxW, this.boxH);
                                drawTextAligned(15649945, sTs, this.boxX + 4, this.boxY + 4, this.boxX + this.boxW - 4, 0);
                            }
                        } else {
                            this.stateFlag = 0;
                            String sTs = "在传送门处按数字8或方向键下进行地图切换";
                            if (screenWidth == 240) {
                                this.boxX = 20;
                                this.boxY = 0;
                                this.boxW = screenWidth - 2 * this.boxX;
                                this.boxH = 4 * canvasInstance.fontHeight;
                            } else {
                                this.boxX = 0;
                                this.boxY = 0;
                                this.boxW = screenWidth;
                                this.boxH = 4 * canvasInstance.fontHeight;
                            }
                            // The portal hint shows while Hero.portalHint is still 0.
                            if (Hero.instance.portalHint == 0) {
                                drawSelectBox(this.boxX, this.boxY, this.boxW, this.boxH);
                                drawTextAligned(15649945, sTs, this.boxX + 4, this.boxY + 4, this.boxX + this.boxW - 4, 0);
                            }
                        }
                    }
                }
                // A prompt stays drawn until it is confirmed. Once the confirming fade closes,
                // prompt 35 returns to the menu; with bonusMode set, this happens only when option
                // 1 is chosen.
                if (this.hasPendingAction) {
                    Assets.drawPrompt(this.promptType, this.promptCursor);
                    if (this.fadingOut) {
                        if (updateWipeOut(2, 4)) {
                            switch (this.promptType) {
                                case 35:
                                    if (this.bonusMode) {
                                        switch (this.promptCursor) {
                                            case 1:
                                                changeScreen(61, 2, true, true);
                                                standStill();
                                                this.hero = null;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                    changeScreen(61, 2, true, true);
                                    standStill();
                                    this.hero = null;
                                    break;
                                default:
                                    break;
                            }
                            this.hasPendingAction = false;
                            this.promptCursor = 0;
                        }
                        drawWipe(graphics);
                    }
                }
                if (this.promptTimer > 0) {
                    this.promptTimer--;
                }
                Assets.drawParticles();
                // The opening wipe is advanced every frame after the prompt is handled.
                updateWipeIn(2, 0);
                drawOverlay(this.zoneCounter, this.overlayMode);
                Assets.endFrame();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts a dialog from its first page. renderScreen then draws it every frame until
     * dismissDialog closes it.
     */
    public void startDialog(int side, String speaker, String text) {
        this.speakerSide = side;
        this.dialogChars = speaker.toCharArray();
        this.dialogTextChars = text.toCharArray();
        this.dialogStart = 0;
        this.dialogCursor = 0;
        this.dialogActive = true;
    }

    /**
     * Sets the destination for a scripted walk. The walk itself runs while scriptedWalk is true.
     */
    public void setTarget(int targetX, int targetY, int facing) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetFacing = (byte) facing;
    }

    // Walks the hero automatically until the scripted target position is reached.
    public void checkTargetHit() {
        // In map mode, facings 2 and 3 move sideways, so arrival is tested on x. Other facings
        // test y, and the side view always tests x. Arrival means within 8 pixels: a target x of
        // 120 accepts 112..128. It stops the hero, clears scriptedWalk and moves the script to its
        // next step.
        facingDir = (byte) this.targetFacing;
        if (inMapMode) {
            if (facingDir != 2 && facingDir != 3) {
                if (canvasInstance.getWorldY() >= this.targetY - 8 && canvasInstance.getWorldY() <= this.targetY + 8) {
                    playerState = 0;
                    stateTimer = 0;
                    this.scriptedWalk = new Boolean(false);
                    this.script.lineIndex++;
                } else {
                    playerState = 1;
                    canvasInstance.walk();
                }
            } else if (getWorldX() >= this.targetX - 8 && getWorldX() <= this.targetX + 8) {
                playerState = 0;
                stateTimer = 0;
                this.scriptedWalk = new Boolean(false);
                this.script.lineIndex++;
            } else {
                playerState = 1;
                canvasInstance.walk();
            }
        } else if (!inMapMode) {
            if (getWorldX() >= this.targetX - 8 && getWorldX() <= this.targetX + 8) {
                playerState = 0;
                stateTimer = 0;
                this.scriptedWalk = new Boolean(false);
                this.script.lineIndex++;
            } else {
                playerState = 1;
                canvasInstance.walk();
            }
        }
    }

    /**
     * Only raises the flag; the name and position arguments are not read. drawTransition takes the
     * effect from eventFlag.
     */
    public void startTransition(String name, int x, int y) {
        this.transitionActive = true;
    }

    /**
     * The counter ticks before drawing, so the first frame sees 1. Each case ends by clearing
     * transitionActive, advancing script.lineIndex and zeroing the counter. The end tests use ==, which
     * works because the counter only ever grows by one.
     */
    public void drawTransition() {
        // The counter is advanced before the branch is chosen, so the first frame sees tick 1.
        tickTransition();
        switch (this.eventFlag) {
            // Effect image 0 shows for ticks 1 to 4 and image 1 for ticks 5 to 9. It ends at
            // length * 5: with two images at tick 10, and with three, ticks 10 to 14 draw nothing
            // and it ends at 15.
            case 0:
                if (this.transitionTicks < 5) {
                    drawImageAnchored(this.tileMap.effectImages[0], this.effectX, this.effectY, 1);
                    break;
                }
                if (this.transitionTicks < 10) {
                    drawImageAnchored(this.tileMap.effectImages[1], this.effectX, this.effectY + 2, 1);
                    break;
                }
                if (this.transitionTicks == this.tileMap.effectImages.length * 5) {
                    this.transitionActive = false;
                    this.script.lineIndex++;
                    this.transitionTicks = 0;
                }
                break;
            // Steps through frames 0..6, each shown for transitionStep ticks (3 by default); frame
            // 6 covers the rest. With 7 entries in Stage.playerFrameTable it ends at tick 21,
            // blanking the screen first.
            case 1:
                if (this.transitionTicks < 1 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(0);
                    break;
                }
                if (this.transitionTicks < 2 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(1);
                    break;
                }
                if (this.transitionTicks < 3 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(2);
                    break;
                }
                if (this.transitionTicks < 4 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(3);
                    break;
                }
                if (this.transitionTicks < 5 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(4);
                    break;
                }
                if (this.transitionTicks < 6 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(5);
                    break;
                }
                if (this.transitionTicks < Stage.playerFrameTable.length * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(6);
                    break;
                }
                if (this.transitionTicks == Stage.playerFrameTable.length * this.transitionStep) {
                    setClip(0, 0, screenWidth, screenHeight);
                    drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
                    this.transitionActive = false;
                    this.script.lineIndex++;
                    this.transitionTicks = 0;
                }
                break;
            // Same frame sequence as branch 1 but without the black screen at the end.
            case 2:
                if (this.transitionTicks < 1 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(0);
                    break;
                }
                if (this.transitionTicks < 2 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(1);
                    break;
                }
                if (this.transitionTicks < 3 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(2);
                    break;
                }
                if (this.transitionTicks < 4 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(3);
                    break;
                }
                if (this.transitionTicks < 5 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(4);
                    break;
                }
                if (this.transitionTicks < 6 * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(5);
                    break;
                }
                if (this.transitionTicks < Stage.playerFrameTable.length * this.transitionStep) {
                    this.tileMap.drawPlayerFrame(6);
                    break;
                }
                if (this.transitionTicks == Stage.playerFrameTable.length * this.transitionStep) {
                    this.transitionActive = false;
                    this.script.lineIndex++;
                    this.transitionTicks = 0;
                }
                break;
            // Black screen for ticks 1 to 5, ended on tick 6.
            case 4:
                if (this.transitionTicks < 6) {
                    setClip(0, 0, screenWidth, screenHeight);
                    drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
                    break;
                }
                this.transitionActive = false;
                this.script.lineIndex++;
                this.transitionTicks = 0;
                break;
            default:
                break;
        }
    }

    /**
     * The text bubble spans the view width and is two lines + 18 pixels tall. The name box sits
     * just below it, and the text wraps into two lines starting at dialogStart.
     */
    public void drawDialog() {
        Draw.setClip(0, 0, screenWidth, screenHeight);
        int nameWidth = this.font.charsWidth(this.dialogChars, 0, this.dialogChars.length);
        int lineHeight = this.fontHeight;
        drawBubble(0, 0, this.tileMap.viewWidth, 2 * lineHeight + 18);
        Assets.drawPortrait(this.tileMap.viewWidth - 10, 2 * lineHeight + 18 - 10);
        // Speaker sides 0 and 1 put the name at the left margin; any other side right-aligns it
        // with a 10-pixel margin.
        if (this.speakerSide != 0 && this.speakerSide != 1) {
            drawBubble(screenWidth - nameWidth - 20, 2 * lineHeight + 18, nameWidth + 20, lineHeight + 8);
            setDrawColor(16777215);
            graphics.drawChars(this.dialogChars, 0, this.dialogChars.length, screenWidth - nameWidth - 10, 2 * lineHeight + 18 + 4, 0);
        } else {
            drawBubble(0, 2 * lineHeight + 18, nameWidth + 20, lineHeight + 8);
            setDrawColor(16777215);
            graphics.drawChars(this.dialogChars, 0, this.dialogChars.length, 10, 2 * lineHeight + 18 + 4, 0);
        }
        // The wrap helper's return is added to dialogStart, so it is taken as the number of
        // characters drawn; the result marks where the next page starts.
        this.dialogCursor = this.dialogStart
                + Draw.drawWrappedChars(graphics, this.font, this.dialogTextChars, this.dialogStart, 10, 8, this.tileMap.viewWidth - 20, 2, true);
    }

    /**
     * OK or 5 shows the next page or closes the dialog. For 50 characters drawn 20 at a time, the
     * pages start at 0, 20 and 40, and the press after the third page closes it.
     */
    public void dismissDialog() {
        if (keyConsumed) {
            return;
        }
        switch (this.keyCode) {
            case keyOk:
            case KEY_NUM5:
                // Show the next page if text remains, otherwise close the dialog.
                if (this.dialogCursor < this.dialogTextChars.length && this.dialogCursor > this.dialogStart) {
                    this.dialogStart = this.dialogCursor;
                    break;
                }
                this.dialogActive = false;
                this.script.lineIndex++;
                // Runs the next script command at once, so the script continues on the same frame
                // the dialog closes.
                this.script.executeNext();
                break;
            default:
                break;
        }
        if (this.keyCode != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Three nested rounded boxes, black, white and black, each made of a wide and a tall rectangle
     * so the corners come out cut. It needs width and height of at least 10 for the inner black to
     * show.
     */
    public void drawBubble(int x, int y, int width, int height) {
        setDrawColor(0);
        graphics.fillRect(x, y + 3, width, height - 6);
        graphics.fillRect(x + 3, y, width - 6, height);
        setDrawColor(16777215);
        graphics.fillRect(x + 1, y + 4, width - 2, height - 8);
        graphics.fillRect(x + 4, y + 1, width - 8, height - 2);
        setDrawColor(0);
        graphics.fillRect(x + 2, y + 5, width - 4, height - 10);
        graphics.fillRect(x + 5, y + 2, width - 10, height - 4);
    }

    /**
     * Timeline by introTimer: ticks 1 to 19 show bgFrames 0, 1 and 2, with the jingle at tick 5
     * when sound is on. Ticks 20 to 39 cycle the three logo frames, ticks 40 to 59 show frames 3,
     * 0 and 4, and tick 60 stops the jingle and opens the title.
     */
    public void drawLogoAnim() {
        this.introTimer++;
        graphics.drawImage(this.bgImage, this.logoX, this.logoY, 3);
        if (this.introTimer < 20) {
            if (this.introTimer == 5 && this.soundOn != 1) {
                playLogoSound();
            }
            graphics.drawImage(this.bgFrames[0], this.logoX - this.bgFrames[0].getWidth() - 4, this.logoY, 3);
            graphics.drawImage(this.bgFrames[1], this.logoX, this.logoY, 3);
            graphics.drawImage(this.bgFrames[2], this.logoX + this.bgFrames[2].getWidth() + 5, this.logoY, 3);
        } else if (this.introTimer < 40) {
            graphics.drawImage(this.logoFrames[this.logoFrame0], this.logoX - this.logoFrames[0].getWidth() - 5, this.logoY - 2, 3);
            graphics.drawImage(this.logoFrames[this.logoFrame1], this.logoX - 1, this.logoY - 2, 3);
            graphics.drawImage(this.logoFrames[this.logoFrame2], this.logoX + this.logoFrames[0].getWidth() + 3, this.logoY - 2, 3);
            this.logoFrame0 = (this.logoFrame0 + 1) % 3;
            if (this.logoFrame0 == 0) {
                this.logoFrame0 = 0;
            }
            this.logoFrame1 = (this.logoFrame1 + 1) % 3;
            if (this.logoFrame1 == 0) {
                this.logoFrame1 = 0;
            }
            this.logoFrame2 = (this.logoFrame2 + 1) % 3;
            if (this.logoFrame2 == 0) {
                this.logoFrame2 = 0;
            }
        } else if (this.introTimer < 60) {
            graphics.drawImage(this.bgFrames[3], this.logoX - this.bgFrames[3].getWidth() - 6, this.logoY, 3);
            graphics.drawImage(this.bgFrames[0], this.logoX, this.logoY, 3);
            graphics.drawImage(this.bgFrames[4], this.logoX + this.bgFrames[4].getWidth() + 4, this.logoY, 3);
        } else if (this.introTimer == 60) {
            stopLogoSound();
            changeScreen(0, 1, true, true);
        }
    }

    /**
     * Creates and prefetches the jingle player once. Later calls reuse it and start it again.
     */
    public void playLogoSound() {
        try {
            if (this.midiPlayer == null) {
                this.midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                this.midiPlayer.prefetch();
            }
            this.midiPlayer.start();
        } catch (Exception e1) {
            System.out.println("G+.mid,声音文件没有导入");
        }
    }

    /**
     * Releases the jingle player in full, so the next playLogoSound creates a new one.
     */
    public void stopLogoSound() {
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
                this.midiPlayer.deallocate();
                this.midiPlayer.close();
                this.midiPlayer = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void drawSplash() {
        drawTitle();
    }

    /**
     * (introTimer >> 2) & 1 flips every 4 frames, so the prompt shows on ticks 4 to 7, hides on 8
     * to 11, and so on.
     */
    public void drawTitle() {
        drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
        drawImageAnchored(this.titleImages[0], 0, 0, 0);
        drawImageAnchored(this.titleImages[1], (screenWidth - this.titleImages[1].getWidth()) / 2, 15, 0);
        // Blink the prompt every four frames.
        if ((this.introTimer >> 2 & 1) == 1) {
            drawImageAnchored(this.titleImages[2], (screenWidth - this.titleImages[2].getWidth()) / 2,
                    screenHeight - this.titleImages[2].getHeight() - 10, 0);
        }
        this.introTimer++;
    }

    public void drawMenuFrame() {
        drawMenuBackground();
        drawMenuItems();
    }

    public void drawMenuBackground() {
        graphics.setColor(10079283);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(menuImages[0], screenWidth / 2, screenHeight / 2, 3);
    }

    /**
     * The highlight is 16 pixels tall at y 48 + cursor * 16, so cursor 3 sits at y 96. Row 2 swaps
     * the item image from slot 2 to slot 3.
     */
    public void drawMenuItems() {
        graphics.drawImage(menuImages[1], centerX, 17, 3);
        graphics.setColor(16777215);
        graphics.fillRect(23, 48 + this.menuCursor * 16, 128, 16);
        if (this.menuCursor == 2) {
            graphics.drawImage(menuImages[3], centerX, centerY + 10, 3);
        } else {
            graphics.drawImage(menuImages[2], centerX, centerY + 10, 3);
        }
        graphics.drawImage(menuImages[5], screenWidth - menuImages[5].getWidth(), screenHeight - menuImages[5].getHeight(), 0);
    }

    /**
     * Rows: 0 new game, or the delete question when a save exists; 1 continue, or the no-save
     * notice; 2 promotion; 3 settings; 4 help; 5 about; 6 exit. Up and down wrap between 0 and 6.
     */
    public void handleMenuKey() {
        if (keyConsumed) {
            return;
        }
        switch (this.keyCode) {
            case keySoftLeft:
            case keyOk:
            case KEY_NUM5:
                switch (this.menuCursor) {
                    case 0:
                        if (this.saveFlag == 0) {
                            startFadeOut();
                            changeScreen(2, 10, true, true);
                            break;
                        }
                        // Screen 27 is set directly, so the menu images stay loaded for its
                        // background.
                        screenState = 27;
                        break;
                    case 1:
                        if (this.saveFlag == 0) {
                            // Neither phase runs, so the notice is drawn over the loaded menu
                            // images. The current Assets state is saved as the previous one.
                            changeScreen(2, 22, false, false);
                            Assets.previousState = Assets.state;
                            break;
                        }
                        startFadeOut();
                        changeScreen(2, 61, true, true);
                        break;
                    case 2:
                        this.paused = true;
                        // Screen 13 loads the exit images; the menu images are not released.
                        changeScreen(2, 13, false, true);
                        break;
                    case 3:
                        changeScreen(2, 23, false, false);
                        break;
                    case 4:
                        changeScreen(2, 24, false, false);
                        break;
                    case 5:
                        changeScreen(2, 25, false, false);
                        break;
                    case 6:
                        // The exit confirmation loads its images and keeps the menu images.
                        changeScreen(2, 12, false, true);
                        break;
                    default:
                        break;
                }
                break;
            case keyDown:
            case KEY_NUM8:
                this.menuCursor++;
                if (this.menuCursor > 6) {
                    this.menuCursor = 0;
                }
                break;
            case keyUp:
            case KEY_NUM2:
                this.menuCursor--;
                if (this.menuCursor < 0) {
                    this.menuCursor = 6;
                }
                break;
            default:
                break;
        }
        if (this.keyCode != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Per-screen input, called once per loop before repaint. Screens 0, 1, 2 and 22 clear keyCode
     * after reading it so a held key acts once; the others rely on keyConsumed instead.
     */
    public void handleScreenKey() {
        switch (screenState) {
            case 0:
                // Keys are ignored for the first 30 logo ticks. Either soft key then sets soundOn,
                // stops the jingle and skips straight to the title, releasing the logo images.
                if (this.introTimer >= 30) {
                    if (this.keyCode == keySoftLeft) {
                        this.soundOn = 0;
                        stopLogoSound();
                        changeScreen(0, 1, true, true);
                    } else if (this.keyCode == keySoftRight) {
                        this.soundOn = 1;
                        stopLogoSound();
                        changeScreen(0, 1, true, true);
                    }
                    this.keyCode = 0;
                }
                break;
            case 1:
                // OK on the title releases the title images and loads the menu.
                if (this.keyCode == keyOk) {
                    changeScreen(1, 2, true, true);
                }
                this.keyCode = 0;
                break;
            case 2:
                handleMenuKey();
                this.keyCode = 0;
                break;
            case 3:
                if (this.hero.menuShown) {
                    this.gameMenu.handleKey(this.keyCode);
                }
                break;
            case 6:
                handleGameKey();
                break;
            case 10:
                // Pound skips the story and goes into play with a closing fade.
                if (this.keyCode == KEY_POUND) {
                    startFadeOut();
                    changeScreen(10, 61, true, true);
                }
                break;
            // The sound question: the left soft key turns sound off (soundOn 1), the right turns
            // it on (0). Either one releases the question's images and starts the logo.
            case 11:
                switch (this.keyCode) {
                    case keySoftLeft:
                        this.soundOn = 1;
                        changeScreen(11, 0, true, true);
                        break;
                    case keySoftRight:
                        this.soundOn = 0;
                        changeScreen(11, 0, true, true);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                handleExitKey(this.keyCode);
                break;
            case 13:
                handleMoreGamesKey(this.keyCode);
                break;
            // Any confirm or soft key closes the no-save notice and shows the menu again.
            case 22:
                switch (this.keyCode) {
                    case keySoftLeft:
                    case keySoftRight:
                    case keyOk:
                    case KEY_NUM5:
                        screenState = 2;
                        break;
                    default:
                        break;
                }
                this.keyCode = 0;
                break;
            case 23:
                handleSettingsKey(this.keyCode);
                break;
            case 24:
                handleHelpKey(this.keyCode);
                break;
            case 25:
                handleAboutKey(this.keyCode);
                break;
            // Screen 26 only ends the loop.
            case 26:
                this.gameRunning = false;
                break;
            case 27:
                handleDeleteKey(this.keyCode);
                break;
            case 61:
                handleGameKey();
                break;
            default:
                break;
        }
    }

    public void onIdle() {
    }

    public int getPlayerX() {
        return this.playerX;
    }

    public int getPlayerY() {
        return this.playerY;
    }

    /**
     * World coordinates are the on-screen position plus the camera offset of the current stage.
     */
    public int getWorldX() {
        return this.playerX + this.tileMap.getCameraX();
    }

    public int getWorldY() {
        return this.playerY + this.tileMap.getCameraY();
    }

    /**
     * When the hero is already standing, this advances the idle animation; otherwise it enters the
     * standing state and resets the jump flags. In side view, a standing hero whose collision tile
     * 3 pixels above the feet is 1 or 2 is lifted by 16 pixels.
     */
    public void standStill() {
        this.jumpPresses = 0;
        this.airAttackDone = false;
        this.airAttackQueued = false;
        if (playerState == 0) {
            if (inMapMode) {
                stateTimer++;
                stateTimer %= this.hero.frameCountOf(playerState, facingDir);
            } else {
                stateTimer++;
                stateTimer %= this.hero.frameCount(playerState);
                // Layer 3 is the collision layer, which every tile query in this class reads. Tile
                // 2 is the kind the down key lets the hero drop through.
                int tile = this.tileMap.getTile(3, getWorldX(), getWorldY() - 3);
                if (tile == 1 || tile == 2) {
                    move(0, -16);
                    return;
                }
            }
        } else {
            playerState = 0;
            stateTimer = 0;
            this.jumpSideways = false;
            this.hero.airFrame = 0;
        }
    }

    /**
     * One walk step of 6 pixels. In map mode the step follows the four facings; in side view only
     * facing 1 moves right, and every other facing moves left.
     */
    public void walk() {
        this.jumpPresses = 0;
        if (playerState == 1) {
            if (inMapMode) {
                stateTimer++;
                stateTimer %= this.hero.frameCountOf(playerState, facingDir);
            } else {
                stateTimer++;
                stateTimer %= this.hero.frameCount(playerState);
            }
        } else {
            playerState = 1;
            stateTimer = 0;
        }
        if (inMapMode) {
            if (facingDir == 0) {
                move(0, -6);
            } else if (facingDir == 1) {
                move(0, 6);
            } else if (facingDir == 2) {
                move(-6, 0);
            } else if (facingDir == 3) {
                move(6, 0);
            }
        } else if (facingDir == 1) {
            move(6, 0);
        } else {
            move(-6, 0);
        }
    }

    /**
     * The hero enters the jump on the first call with stateTimer -1 and moves from the next one:
     * up 30, 21, 7, 3, 2, then at step 5 up 1 and hands over to fall, for a rise of 64 pixels. A
     * solid tile 24 pixels above cancels the rise and cuts the sideways step from 8 to 2.
     */
    public void jump() {
        this.airAttackDone = false;
        if (this.tileMap.getTile(3, getWorldX(), getWorldY() - 24) == 1) {
            this.ceilingHit = true;
        } else {
            this.ceilingHit = false;
        }
        stateTimer++;
        // Clamped at 5, so fall is called on every frame after the rise.
        if (stateTimer > 5) {
            stateTimer = 5;
        }
        int stepX = 0;
        if (this.jumpSideways) {
            if (facingDir == 1) {
                if (this.ceilingHit) {
                    stepX = 2;
                } else {
                    stepX = 8;
                }
            } else if (this.ceilingHit) {
                stepX = -2;
            } else {
                stepX = -8;
            }
        }
        if (playerState == 2) {
            switch (stateTimer) {
                case 0:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                        break;
                    }
                    move(stepX, -30);
                    break;
                case 1:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                        break;
                    }
                    move(stepX, -21);
                    break;
                case 2:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                        break;
                    }
                    move(stepX, -7);
                    break;
                case 3:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                        break;
                    }
                    move(stepX, -3);
                    break;
                case 4:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                        break;
                    }
                    move(stepX, -2);
                    break;
                case 5:
                    if (this.ceilingHit) {
                        move(stepX, 0);
                    } else {
                        move(stepX, -1);
                    }
                    fall();
                    break;
                default:
                    break;
            }
        } else {
            playerState = 2;
            stateTimer = -1;
        }
    }

    /**
     * A solid tile 18 pixels above turns the double jump straight into a fall. Otherwise the rise
     * is 20, 11, 7, 3, then 1 plus fall, 42 pixels in all; the first frame after entry (step 0)
     * does not move.
     */
    public void doubleJump() {
        this.airAttackDone = false;
        if (this.tileMap.getTile(3, getWorldX(), getWorldY() - 18) == 1) {
            playerState = 3;
            stateTimer = 0;
            return;
        }
        stateTimer++;
        if (stateTimer > 5) {
            stateTimer = 5;
        }
        int stepX = 0;
        if (this.jumpSideways) {
            if (facingDir == 1) {
                stepX = 8;
            } else {
                stepX = -8;
            }
        }
        if (playerState == 15) {
            switch (stateTimer) {
                case 1:
                    move(stepX, -20);
                    break;
                case 2:
                    move(stepX, -11);
                    break;
                case 3:
                    move(stepX, -7);
                    break;
                case 4:
                    move(stepX, -3);
                    break;
                case 5:
                    move(stepX, -1);
                    fall();
                    break;
                default:
                    break;
            }
        } else {
            playerState = 15;
            stateTimer = -1;
        }
    }

    /**
     * Fall steps: 2 pixels, then 16 pixels on every later frame, with stateTimer held at 2. The
     * tile is probed ahead of the drop, shifted by halfWidth on the side of a sideways jump, and
     * hitting tile 1 or 2 ends the fall.
     */
    public void fall() {
        if (playerState == 3) {
            if (stateTimer > 2) {
                stateTimer = 2;
            }
            int stepX = 0;
            int edge = 0;
            if (this.jumpSideways) {
                if (facingDir == 1) {
                    stepX = 6;
                    edge = this.hero.halfWidth;
                } else {
                    stepX = -6;
                    edge = -this.hero.halfWidth;
                }
            }
            switch (stateTimer) {
                case 0: {
                    this.fallTarget = 0;
                    int tile = this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 2);
                    if (tile != 1 && tile != 2) {
                        move(stepX, 2);
                        break;
                    }
                    // Ground within the first two steps hands over to fallDown, which enters state
                    // 4 without moving.
                    fallDown();
                    return;
                }
                case 1: {
                    int tile = this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 16);
                    if (tile != 1 && tile != 2) {
                        move(stepX, 16);
                        break;
                    }
                    fallDown();
                    return;
                }
                case 2: {
                    int tile = this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 16);
                    // Find how far the hero can still drop before landing.
                    if (this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 14) == 1) {
                        System.out.println("FalltoLow   ===  14");
                        // A solid tile 14 pixels below gives a last drop of 13, at 15 a drop of 14
                        // and at 16 a drop of 15, so the hero ends just above that tile.
                        this.fallTarget = 13;
                    } else if (this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 15) == 1) {
                        System.out.println("FalltoLow   ===  15");
                        this.fallTarget = 14;
                    } else if (this.tileMap.getTile(3, getWorldX() + stepX + edge, getWorldY() + 16) == 1) {
                        System.out.println("FalltoLow   ===  15");
                        this.fallTarget = 15;
                    }
                    if (tile != 1 && tile != 2) {
                        move(stepX, 16);
                        break;
                    }
                    if (this.fallTarget == 0) {
                        move(0, 14);
                    } else {
                        move(0, this.fallTarget);
                    }
                    // After the last drop, state 4 takes over. fallDown keeps moving down, and
                    // moveY calls standStill once the stage clamps the step short.
                    playerState = 4;
                    stateTimer = 0;
                    return;
                }
                default:
                    break;
            }
            stateTimer++;
        } else {
            playerState = 3;
            stateTimer = 0;
        }
    }

    /**
     * First call enters state 4 only. Later calls drop fallTarget pixels, or 14 when it is 0, and
     * kill the hero below mapPixelHeight - 20.
     */
    public void fallDown() {
        if (playerState == 4) {
            if (this.fallTarget == 0) {
                move(0, 14);
            } else {
                move(0, this.fallTarget);
            }
            // Falling off the bottom of the map kills the hero.
            if (getWorldY() > this.tileMap.mapPixelHeight - 20) {
                // Falling past mapPixelHeight - 20 kills the hero. With a 320-pixel map, that is
                // any world y over 300.
                if (!newGameMode) {
                    this.hero.hp = 0;
                } else {
                    this.hero.hp = 0;
                }
                if (this.hero.hp <= 0) {
                    die();
                }
                if (this.hero.hp <= 0) {
                    die();
                }
            }
        } else {
            playerState = 4;
            stateTimer = 0;
        }
    }

    /**
     * A dead hero cannot be hurt again; otherwise Hero.takeHit handles it.
     */
    public void hurt() {
        if (playerState == 14) {
            return;
        }
        this.hero.takeHit();
    }

    /**
     * Enters the dead state unless a script is running. Each later call shows the next death
     * frame, and on the last frame event 35 starts and invincibility is cleared.
     */
    public void die() {
        if (playerState == 14) {
            stateTimer %= this.hero.frameCount((byte) 14);
            if (stateTimer < this.hero.frameCount(playerState) - 1) {
                stateTimer++;
                if (stateTimer == this.hero.frameCount(playerState) - 1) {
                    this.script.startEvent(35);
                    canvasInstance.invincible = false;
                }
            }
        } else {
            if (this.script.running) {
                return;
            }
            stateTimer = 0;
            playerState = 14;
        }
    }

    /**
     * In newGameMode the alternate reader is used; otherwise the target is looked up first and the
     * combo reader chooses the move.
     */
    public void attackInput() {
        if (!newGameMode) {
            isEnemyInFront();
            readComboInput();
        } else {
            readComboInputAlt();
        }
    }

    /**
     * Reads buffer slots 0 to 2 only when not already attacking. Left, left, attack and right,
     * right, attack each give specialMove; three attacks give comboAttack; anything else is a
     * plain attack. Arrow keys and number keys count as the same key.
     */
    public void readComboInput() {
        if (playerState != 5 && playerState != 6 && playerState != 7) {
            if (this.keyBuffer[0] != KEY_NUM4 && this.keyBuffer[0] != keyLeft || this.keyBuffer[1] != KEY_NUM4 && this.keyBuffer[1] != keyLeft
                    || this.keyBuffer[2] != KEY_NUM5 && this.keyBuffer[2] != keyOk) {
                if (this.keyBuffer[0] != KEY_NUM6 && this.keyBuffer[0] != keyRight || this.keyBuffer[1] != KEY_NUM6 && this.keyBuffer[1] != keyRight
                        || this.keyBuffer[2] != KEY_NUM5 && this.keyBuffer[2] != keyOk) {
                    if (this.keyBuffer[0] != KEY_NUM5 && this.keyBuffer[0] != keyOk || this.keyBuffer[1] != KEY_NUM5 && this.keyBuffer[1] != keyOk
                            || this.keyBuffer[2] != KEY_NUM5 && this.keyBuffer[2] != keyOk) {
                        attack();
                    } else {
                        comboAttack();
                    }
                } else {
                    specialMove();
                }
            } else {
                specialMove();
            }
        }
    }

    /**
     * Same directional combos as readComboInput; any other input gives slashAttack.
     */
    public void readComboInputAlt() {
        if (playerState != 5 && playerState != 6 && playerState != 7) {
            if (this.keyBuffer[0] != KEY_NUM4 && this.keyBuffer[0] != keyLeft || this.keyBuffer[1] != KEY_NUM4 && this.keyBuffer[1] != keyLeft
                    || this.keyBuffer[2] != KEY_NUM5 && this.keyBuffer[2] != keyOk) {
                if (this.keyBuffer[0] != KEY_NUM6 && this.keyBuffer[0] != keyRight || this.keyBuffer[1] != KEY_NUM6 && this.keyBuffer[1] != keyRight
                        || this.keyBuffer[2] != KEY_NUM5 && this.keyBuffer[2] != keyOk) {
                    if (isEnemyInFront()) {
                        slashAttack();
                    } else {
                        slashAttack();
                    }
                } else {
                    specialMove();
                }
            } else {
                specialMove();
            }
        }
    }

    /**
     * Searches a 25 by 25 reach. Facing 1 matches monsters at a greater x and facing 0 those at a
     * smaller x, so the map-mode facings 2 and 3 never match. targetIndex is left at the match, or
     * at the last monster when there is none.
     */
    public boolean isEnemyInFront() {
        int heroX = getWorldX();
        int heroY = getWorldY();
        byte state = playerState;
        int rangeW = 25;
        int rangeH = 25;
        for (int i9 = 0; i9 < this.monsterManager.monsterCount; i9++) {
            this.targetIndex = i9;
            int monsterX = this.monsterManager.monsters[i9].x;
            int monsterY = this.monsterManager.monsters[i9].y;
            int halfWidth = this.monsterManager.monsters[i9].halfWidth;
            int height = this.monsterManager.monsters[i9].height;
            if (facingDir == 1) {
                if (this.monsterManager.monsters[i9].active
                        && this.monsterManager.inAttackRange(heroX, heroY, rangeW, rangeH, monsterX, monsterY, height, halfWidth)
                        && monsterX > heroX) {
                    return true;
                }
            } else if (facingDir == 0 && this.monsterManager.monsters[i9].active
                    && this.monsterManager.inAttackRange(heroX, heroY, rangeW, rangeH, monsterX, monsterY, height, halfWidth)
                    && monsterX < heroX) {
                return true;
            }
        }
        this.evadeRoll = false;
        return false;
    }

    /**
     * Contact uses a zero range. Each touching active monster turns the hero toward itself, hurts
     * the hero and deals its damage, so two monsters touching in one frame deal damage twice.
     */
    public void checkEnemyContact() {
        int heroX = getWorldX();
        int heroY = getWorldY();
        byte state = playerState;
        int rangeW = 0;
        int rangeH = 0;
        for (int i9 = 0; i9 < this.monsterManager.monsterCount; i9++) {
            int monsterX = this.monsterManager.monsters[i9].x;
            int monsterY = this.monsterManager.monsters[i9].y;
            int halfWidth = this.monsterManager.monsters[i9].halfWidth;
            int height = this.monsterManager.monsters[i9].height;
            if (this.monsterManager.monsters[i9].active
                    && this.monsterManager.inAttackRange(heroX, heroY, rangeW, rangeH, monsterX, monsterY, height, halfWidth)) {
                if (heroX <= monsterX) {
                    setFacing(1);
                } else {
                    setFacing(0);
                }
                hurt();
                this.hero.takeDamage(this.monsterManager.monsters[i9].damage);
            }
        }
    }

    /**
     * Resolves a hit on the monster in front, the one isEnemyInFront finds again here; the previous
     * call's targetIndex only decides whether there is a live target. hitChance, attack + level -
     * defense, for example 12 + 3 - 5 = 10, is compared with Draw.random(100). The counter state
     * and knock-back apply only while counterCount is below 3. Knock-back direction is 0 when
     * facing 1 and 1 when facing 0.
     */
    public void attackEnemy(Hero hero) {
        getWorldX();
        getWorldY();
        byte state = playerState;
        int rangeW = 30;
        int rangeH = 30;
        // Guards the targetIndex lookup below when no monsters exist.
        if (this.monsterManager.monsterCount == 0) {
            return;
        }
        int index = this.targetIndex;
        if (this.monsterManager.monsters[index].active) {
            this.comboCount = 0;
            if (facingDir == 1) {
                if (isEnemyInFront()) {
                    index = this.targetIndex;
                    int hitChance = hero.attack + hero.level - this.monsterManager.monsters[index].defense;
                    if (Draw.random(100) > hero.hitRate) {
                        this.evadeRoll = true;
                    } else {
                        this.evadeRoll = false;
                    }
                    if (Draw.random(100) > hero.hitRate) {
                        if (this.evadeRoll) {
                            this.evadeRoll = false;
                        } else {
                            canvasInstance.comboCount = 0;
                            this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.hitState);
                        }
                    }
                    if (Draw.random(100) < hitChance) {
                        canvasInstance.comboCount = 0;
                    }
                    if (this.monsterManager.canCounter && this.monsterManager.counterCount < 3) {
                        this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.counterState);
                        this.monsterManager.knockBack(this.monsterManager.monsters[index], 0);
                    }
                }
            } else if (facingDir == 0 && isEnemyInFront()) {
                index = this.targetIndex;
                int hitChance = hero.attack + hero.level - this.monsterManager.monsters[index].defense;
                if (Draw.random(100) > hero.hitRate) {
                    this.evadeRoll = true;
                } else {
                    this.evadeRoll = false;
                }
                if (Draw.random(100) > hero.hitRate) {
                    if (this.evadeRoll) {
                        this.evadeRoll = false;
                    } else {
                        canvasInstance.comboCount = 0;
                        this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.hitState);
                    }
                }
                if (Draw.random(100) < hitChance) {
                    canvasInstance.comboCount = 0;
                }
                if (this.monsterManager.canCounter && this.monsterManager.counterCount < 3) {
                    this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.counterState);
                    this.monsterManager.knockBack(this.monsterManager.monsters[index], 1);
                }
            }
        }
    }

    /**
     * Applies the counter state and knock-back to monster targetIndex with no hit rolls, under the
     * same counterCount limit of 3 as attackEnemy.
     */
    public void counterAttack() {
        if (this.monsterManager.monsterCount == 0) {
            return;
        }
        int index = this.targetIndex;
        if (this.monsterManager.monsters[index].active) {
            this.comboCount = 0;
            if (facingDir == 1) {
                if (this.monsterManager.canCounter && this.monsterManager.counterCount < 3) {
                    this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.counterState);
                    this.monsterManager.knockBack(this.monsterManager.monsters[index], 0);
                }
            } else if (facingDir == 0 && this.monsterManager.canCounter && this.monsterManager.counterCount < 3) {
                this.monsterManager.setState(this.monsterManager.monsters[index], this.monsterManager.counterState);
                this.monsterManager.knockBack(this.monsterManager.monsters[index], 1);
            }
        }
    }

    /**
     * The first call enters the attack. Later calls advance the frame, resolve a hit on frame 2
     * and, on the last frame, fall when the attack was started in the air or stand otherwise. The
     * modulo before the increment restarts the count if the state is reused.
     */
    public void attack() {
        if (playerState == 5) {
            stateTimer %= this.hero.frameCount(playerState);
            stateTimer++;
            if (stateTimer == 2) {
                attackEnemy(this.hero);
            }
            if (stateTimer == this.hero.frameCount(playerState)) {
                if (this.airAttackQueued) {
                    fall();
                } else {
                    standStill();
                }
            }
        } else {
            playerState = 5;
            stateTimer = 0;
            if (newGameMode) {
                // Fire the next free bullet in the facing direction.
                int slot = MonsterManager.instance.bulletIndex;
                if (!MonsterManager.instance.bullets[slot].active) {
                    MonsterManager.instance.bullets[slot].active = true;
                    MonsterManager.instance.bullets[slot].direction = facingDir;
                    if (MonsterManager.instance.bullets[slot].direction == 1) {
                        MonsterManager.instance.bullets[slot].x = canvasInstance.getWorldX() + MonsterManager.instance.bulletOffsetX;
                    } else if (MonsterManager.instance.bullets[slot].direction == 0) {
                        MonsterManager.instance.bullets[slot].x = canvasInstance.getWorldX() - MonsterManager.instance.bulletOffsetX;
                    }
                    MonsterManager.instance.bullets[slot].y = canvasInstance.getWorldY() + MonsterManager.instance.bulletOffsetY;
                    MonsterManager.instance.setState(MonsterManager.instance.bullets[slot], MonsterManager.instance.flyState);
                }
                // For example, an attackDelay of 2 gives a cooldown of 5 frames.
                this.attackCooldown = Hero.attackDelay * 2 + 1;
                this.attackFlag = false;
            }
        }
    }

    /**
     * One air attack per jump. airAttackDone blocks a second one until standStill clears it.
     * Unlike attack, it checks the bullet slot for null and sets no cooldown.
     */
    public void airAttack() {
        if (playerState == 5) {
            this.airAttackDone = true;
            stateTimer %= this.hero.frameCount(playerState);
            stateTimer++;
            if (stateTimer == this.hero.frameCount(playerState)) {
                fall();
                this.airAttackDone = true;
            }
        } else if (!this.airAttackDone) {
            playerState = 5;
            stateTimer = 0;
            if (newGameMode) {
                int slot = MonsterManager.instance.bulletIndex;
                if (MonsterManager.instance.bullets[slot] != null && !MonsterManager.instance.bullets[slot].active) {
                    MonsterManager.instance.bullets[slot].active = true;
                    MonsterManager.instance.bullets[slot].direction = facingDir;
                    if (MonsterManager.instance.bullets[slot].direction == 1) {
                        MonsterManager.instance.bullets[slot].x = canvasInstance.getWorldX() + MonsterManager.instance.bulletOffsetX;
                    } else if (MonsterManager.instance.bullets[slot].direction == 0) {
                        MonsterManager.instance.bullets[slot].x = canvasInstance.getWorldX() - MonsterManager.instance.bulletOffsetX;
                    }
                    MonsterManager.instance.bullets[slot].y = canvasInstance.getWorldY() + MonsterManager.instance.bulletOffsetY;
                    MonsterManager.instance.setState(MonsterManager.instance.bullets[slot], MonsterManager.instance.flyState);
                }
            }
        }
    }

    public void specialMove() {
    }

    /**
     * Hits on frames 2, 3, 5, 9 and 10. On frames 9 and 10 the hero lunges 8 pixels when the
     * collision tile ahead at foot level is 1 or 2; otherwise the step is 0.
     */
    public void comboAttack() {
        if (playerState == 7) {
            stateTimer++;
            int step = 8;
            int tile = this.tileMap.getTile(3, getWorldX() + (facingDir == 1 ? step : -step), getWorldY());
            if (tile != 2 && tile != 1) {
                step = 0;
            }
            switch (stateTimer) {
                case 2:
                case 3:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? 0 : 0, 0);
                    break;
                case 5:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? 0 : 0, 0);
                    break;
                case 9:
                case 10:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                default:
                    break;
            }
        } else {
            playerState = 7;
            stateTimer = 0;
        }
    }

    /**
     * Hits on every frame and moves 4 pixels on frames 3 to 5. The tile probe is always 4 pixels
     * to the right, offset 2 pixels up or down by facing.
     */
    public void comboAttackAlt() {
        if (playerState == 7) {
            stateTimer++;
            attackEnemy(this.hero);
            int step = 4;
            int tile = this.tileMap.getTile(3, getWorldX() + step, getWorldY() + (facingDir == 1 ? 2 : -2));
            if (tile != 2 && tile != 1) {
                step = 0;
            }
            switch (stateTimer) {
                case 3:
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                case 4:
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                case 5:
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                default:
                    break;
            }
        } else {
            playerState = 7;
            stateTimer = 0;
        }
    }

    /**
     * Hits on frames 3, 4 and 5 and does not move, since the step is 0.
     */
    public void slashAttack() {
        if (playerState == 7) {
            stateTimer++;
            int step = 0;
            switch (stateTimer) {
                case 3:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                case 4:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                case 5:
                    attackEnemy(this.hero);
                    move(facingDir == 1 ? step : -step, 0);
                    break;
                default:
                    break;
            }
        } else {
            playerState = 7;
            stateTimer = 0;
        }
    }

    /**
     * Per-frame hero update, run from renderScreen for screen 61 only while no fade-in wipe is
     * closing. Cooldowns count down and clamp at 0, and invincibility ends when its timer runs
     * out. musicRestartTimer only counts while hero.menuShown and the in-game menu are both off.
     */
    public void updateInputTick() {
        // Timers are counted down first, so a value set this frame is already one lower when read
        // below.
        if (!this.hero.menuShown && !this.menuOpen) {
            this.musicRestartTimer--;
        }
        this.attackCooldown--;
        this.skillCooldown--;
        this.invincibleTimer--;
        if (this.attackCooldown < 0) {
            this.attackCooldown = 0;
        }
        if (this.skillCooldown < 0) {
            this.skillCooldown = 0;
        }
        if (this.invincibleTimer < 0) {
            this.invincibleTimer = 0;
            this.invincible = false;
        }
        if (this.musicRestartTimer < 0) {
            this.musicRestartTimer = 0;
        }
        // Start falling when there is no ground below.
        if (!inMapMode && playerState != 3 && playerState != 4 && playerState != 2 && playerState != 5
                && playerState != 8 && playerState != 14 && playerState != 15) {
            int tile = this.tileMap.getTile(3, getWorldX(), getWorldY() + 2);
            if (tile != 2 && tile != 1) {
                fallDown();
            }
        }
        // States 9 to 13 have no frame step here, and state 0 and state 1 are driven by keys in
        // handleGameKey.
        switch (playerState) {
            case 2:
                jump();
                break;
            case 3:
                fall();
                break;
            case 4:
                fallDown();
                break;
            case 5:
                if (this.airAttackQueued && !this.airAttackDone) {
                    airAttack();
                    break;
                }
                attack();
                break;
            case 6:
                specialMove();
                // States 6 and 7 end when stateTimer reaches the state's frame count, returning
                // the hero to standing.
                if (stateTimer == this.hero.frameCount(playerState)) {
                    standStill();
                }
                break;
            case 7:
                if (!newGameMode) {
                    comboAttack();
                } else {
                    slashAttack();
                }
                if (stateTimer == this.hero.frameCount(playerState)) {
                    standStill();
                }
                break;
            case 8:
                hurt();
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                die();
                break;
            case 15:
                doubleJump();
                break;
            default:
                break;
        }
        // Contact damage is skipped while invincible, while hero.menuShown and in state 6.
        // Errors here are only logged, so one bad frame does not stop the loop.
        try {
            if (!this.invincible && !this.hero.menuShown && playerState != 6) {
                checkEnemyContact();
            }
            this.hero.drawFrame(playerState, stateTimer, this.playerX, this.playerY, facingDir);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The restart fires on the frame the timer reaches 1. Maps 30 to 35 also zero the timer.
        if (this.musicRestartTimer == 1) {
            if (this.currentMapId != 30 && this.currentMapId != 31 && this.currentMapId != 32 && this.currentMapId != 33
                    && this.currentMapId != 34 && this.currentMapId != 35) {
                playMusic(0);
            } else {
                playMusic(0);
                this.musicRestartTimer = 0;
            }
        }
    }

    /**
     * Side view hands the step to moveX and moveY, and Stage clamps it. In map mode isSolid must
     * be true at both leading corners of the hero's box (halfWidth from centre) for the step to
     * happen.
     */
    public void move(int dx, int dy) {
        int heroX = getPlayerX();
        int heroY = getPlayerY();
        int cameraX = this.tileMap.cameraX;
        int cameraY = this.tileMap.cameraY;
        if (!inMapMode) {
            if (dx != 0) {
                moveX(dx);
            }
            if (dy != 0) {
                moveY(dy);
            }
        } else {
            // In map mode both corners of the hero's box must stay on passable tiles.
            int half = this.hero.halfWidth;
            if (dx != 0) {
                if (dx > 0) {
                    if (this.tileMap.isSolid(cameraX + heroX + dx + half, cameraY + heroY + dy - half)
                            && this.tileMap.isSolid(cameraX + heroX + dx + half, cameraY + heroY + dy + half)) {
                        moveX(dx);
                    }
                } else if (dx < 0 && this.tileMap.isSolid(cameraX + heroX + dx - half, cameraY + heroY + dy - half)
                        && this.tileMap.isSolid(cameraX + heroX + dx - half, cameraY + heroY + dy + half)) {
                    moveX(dx);
                }
            }
            if (dy != 0) {
                if (dy > 0) {
                    if (this.tileMap.isSolid(cameraX + heroX + dx - half, cameraY + heroY + dy + half)
                            && this.tileMap.isSolid(cameraX + heroX + dx + half, cameraY + heroY + dy + half)) {
                        moveY(dy);
                    } else if (this.tileMap.isSolid(cameraX + heroX + dx - half, cameraY + heroY + 1 + half)
                            && this.tileMap.isSolid(cameraX + heroX + dx + half, cameraY + heroY + 1 + half)) {
                        moveY(1);
                    }
                } else if (dy < 0 && this.tileMap.isSolid(cameraX + heroX + dx - half, cameraY + heroY + dy - half)
                        && this.tileMap.isSolid(cameraX + heroX + dx + half, cameraY + heroY + dy - half)) {
                    moveY(dy);
                }
            }
        }
    }

    /**
     * The hero moves on screen while staying within 15 pixels of the frame's centre; past that the
     * camera scrolls. A scrollX result of 0 lets the hero move on screen inside 0 to frameWidth.
     * With a frameWidth of 176, the band is 74 to 102.
     */
    public void moveX(int dx) {
        if (dx < 0) {
            if (this.playerX + dx > (this.tileMap.frameWidth >> 1) - 15) {
                this.playerX += this.tileMap.clampDeltaX(dx);
                return;
            }
        } else if (dx > 0 && this.playerX + dx < (this.tileMap.frameWidth >> 1) + 15) {
            this.playerX += this.tileMap.clampDeltaX(dx);
            return;
        }
        if (this.tileMap.scrollX(dx) == 0 && this.playerX + dx > 0 && this.playerX + dx < this.tileMap.frameWidth) {
            this.playerX += this.tileMap.clampDeltaX(dx);
        }
    }

    /**
     * Same split as moveX on the vertical axis. A downward step that the stage clamps short means
     * the hero has landed, so standStill runs.
     */
    public void moveY(int dy) {
        if (dy < 0) {
            if (this.playerY + dy > (this.tileMap.frameHeight >> 1) - 15) {
                this.playerY += this.tileMap.clampDeltaY(dy);
                return;
            }
        } else if (dy >= 0 && this.playerY + dy < (this.tileMap.frameHeight >> 1) + 15) {
            int moved = this.tileMap.clampDeltaY(dy);
            this.playerY += moved;
            if (dy >= 0 && moved < dy) {
                standStill();
            }
            return;
        }
        if (this.tileMap.scrollY(dy) == 0 && this.playerY + dy > 0 && this.playerY + dy < this.tileMap.frameHeight) {
            int moved = this.tileMap.clampDeltaY(dy);
            this.playerY += moved;
            if (dy > 0 && moved < dy) {
                standStill();
            }
        }
    }

    /**
     * bonusMode doubles the step. The actor stops at a solid tile at its leading edge, and also
     * when neither tile 1 nor tile 2 lies 4 pixels below that edge, so it does not walk off
     * ledges.
     */
    public boolean moveActorX(Actor actor, int dx) {
        int step;
        if (canvasInstance.bonusMode) {
            step = dx * 2;
        } else {
            step = dx;
        }
        if (this.tileMap.getTile(3, actor.x + step + (step > 0 ? actor.halfWidth : -actor.halfWidth), actor.y) != 1) {
            int tile = this.tileMap.getTile(3, actor.x + step + (step > 0 ? actor.halfWidth : -actor.halfWidth), actor.y + 4);
            if (tile != 1 && tile != 2) {
                return false;
            }
            actor.x += step;
            return true;
        }
        return false;
    }

    /**
     * Flying movement. Within 20 pixels of either map edge the direction flips. When vertical
     * movement is allowed, the actor also drifts dx/2 up or down with equal chance, so dx 6 gives
     * ±3, unless a solid tile is there.
     */
    public boolean moveActorFree(Actor actor, int dx) {
        if (this.tileMap.getTile(3, actor.x + dx + (dx > 0 ? actor.halfWidth : -actor.halfWidth), actor.y) != 1) {
            if (actor.x > 0 && actor.x < this.tileMap.mapPixelWidth) {
                if (MonsterManager.instance.canMoveX) {
                    actor.x += dx;
                    if (actor.x < 20) {
                        actor.direction = 0;
                    } else if (actor.x > this.tileMap.mapPixelWidth - 20) {
                        actor.direction = 1;
                    }
                }
                if (MonsterManager.instance.canMoveY && actor.y > 0 && actor.y < this.tileMap.mapPixelHeight) {
                    int tile;
                    if (Draw.random(100) < 50) {
                        tile = this.tileMap.getTile(3, actor.x + dx + (dx > 0 ? actor.halfWidth : -actor.halfWidth), actor.y + dx / 2);
                        if (tile != 1) {
                            actor.y += dx / 2;
                        }
                    } else {
                        tile = this.tileMap.getTile(3, actor.x + dx + (dx > 0 ? actor.halfWidth : -actor.halfWidth), actor.y - dx / 2);
                        if (tile != 1) {
                            actor.y -= dx / 2;
                        }
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Moves only when the collision tile at the leading edge and the tile 8 pixels below the actor
     * are both 3.
     */
    public boolean moveActorY(Actor actor, int dy) {
        if (this.tileMap.getTile(3, actor.x, actor.y + dy + (dy > 0 ? actor.halfWidth : -actor.halfWidth)) == 3) {
            if (this.tileMap.getTile(3, actor.x, actor.y + 8) == 3) {
                actor.y += dy;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True when the hero is within range horizontally and 4 pixels vertically of the actor.
     * knockBack gets 1 when the hero's x is greater, else 0.
     */
    public boolean touchesActor(Actor actor, int range) {
        if (actor == null) {
            return false;
        }
        if (getWorldX() > actor.x - range && getWorldX() < actor.x + range && getWorldY() > actor.y - 4 && getWorldY() < actor.y + 4) {
            if (getWorldX() > actor.x) {
                this.monsterManager.knockBack(actor, 1);
            } else {
                this.monsterManager.knockBack(actor, 0);
            }
            return true;
        }
        return false;
    }

    public void hitActor(Actor actor) {
        this.hero.checkMonsterHit(actor);
    }

    /**
     * The reach point lies reach pixels above the actor for direction 0 and below for direction 1;
     * attackReach is used while attacking. For actor y 100 with reach 20 and direction 0, the
     * point is 80 and a hero at y 73 to 87 is hurt.
     */
    public void checkActorReach(Actor actor) {
        getWorldX();
        int heroY = getWorldY();
        int thresholdX = this.thresholdX;
        int thresholdY = this.thresholdY;
        int reach = actor.state == this.monsterManager.attackState ? actor.attackReach : actor.reach;
        int actorX = actor.x;
        int actorY = actor.y;
        if (actor.direction == 0) {
            if (actorY - reach < heroY + thresholdX && actorY - reach > heroY - thresholdX) {
                hurt();
            }
        } else if (actor.direction == 1 && actorY + reach > heroY - thresholdX && actorY + reach < heroY + thresholdX) {
            hurt();
        }
    }

    public void runEvent(int eventId) {
        this.script.startEvent(eventId);
    }

    /**
     * Portal change: drops the hero images and monsters, loads the target map and its portals,
     * places the hero at the matching exit portal, and reloads hero images. Seven loadState steps
     * (5 to 100) make it take at least 1.4 s.
     */
    public void enterPortal(MapTrigger portal) {
        System.gc();
        Thread.yield();
        this.targetIndex = 0;
        resetHeroState();
        standStill();
        loadState(5);
        Assets.effectCount = 0;
        this.tileMap.removeLastPortal();
        MonsterManager.instance.killCount = 0;
        MonsterManager.instance.spawnTimer = 0;
        this.monsterManager.clearAll();
        loadState(20);
        this.tileMap.stageNumber = portal.targetMap;
        this.tileMap.changeMap(portal.targetMap);
        loadState(40);
        this.tileMap.initPortals(portal.targetMap);
        loadState(60);
        this.tileMap.reset();
        loadState(80);
        setFacing(portal.direction);
        new MapTrigger();
        // The exit is found by the target portal id, and the camera is centred on its world
        // position.
        MapTrigger exit = this.tileMap.findPortalById(portal.targetPortal);
        loadState(90);
        centerCamera(exit.x, exit.y, this.tileMap.mapPixelWidth, this.tileMap.mapPixelHeight, this.tileMap.viewWidth, this.tileMap.viewHeight);
        this.lastPlayerX = exit.x;
        this.lastPlayerY = exit.y;
        loadHeroImages();
        loadState(100);
        this.currentMapId = portal.targetMap;
        if (this.currentMapId != 30 && this.currentMapId != 31 && this.currentMapId != 32 && this.currentMapId != 33
                && this.currentMapId != 34 && this.currentMapId != 35) {
            playMusic(0);
        } else {
            playMusic(0);
            this.musicRestartTimer = 0;
        }
    }

    /**
     * In newGameMode side view, the girl image is loaded once and kept on the hero.
     */
    public void loadHeroImages() {
        if (!newGameMode) {
            stateTimer = 0;
        } else {
            if (!inMapMode && this.hero.girlImage == null) {
                this.hero.girlImage = Draw.loadImage("girl");
            }
            stateTimer = 0;
        }
    }

    /**
     * Drops the hero's image caches and resets the frame. Callers reload the images afterwards, as
     * enterPortal does.
     */
    public void resetHeroState() {
        this.hero.images = null;
        Assets.heroFrames = null;
        Assets.weaponFrames = null;
        Assets.effectFrames = null;
        stateTimer = 0;
    }

    // Centres the camera on the given world position, clamped to the map edges.
    public void centerCamera(int worldX, int worldY, int mapWidth, int mapHeight, int viewW, int viewH) {
        int cameraX;
        int heroX;
        // For viewW 176 on a 640-pixel map: world x 50 gives camera 0 and hero 60; x 300 gives
        // camera 212 and hero 88; x 600 gives camera 464 and hero 126. The 10-pixel nudge applies
        // only on the horizontal axis.
        if (worldX < viewW / 2) {
            cameraX = 0;
            heroX = worldX + 10;
        } else if (worldX > mapWidth - viewW / 2) {
            cameraX = mapWidth - viewW;
            heroX = worldX - cameraX - 10;
        } else {
            cameraX = worldX - viewW / 2;
            heroX = viewW / 2;
        }
        int cameraY;
        int heroY;
        if (worldY < viewH / 2) {
            cameraY = 0;
            heroY = worldY;
        } else if (worldY > mapHeight - viewH / 2) {
            cameraY = mapHeight - viewH;
            heroY = worldY - cameraY;
        } else {
            cameraY = worldY - viewH / 2;
            heroY = viewH / 2;
        }
        setCamera(cameraX, cameraY);
        setPlayerPos(heroX, heroY);
    }

    public void setCamera(int x, int y) {
        this.tileMap.cameraX = x;
        this.tileMap.cameraY = y;
    }

    public void setPlayerPos(int playerX, int playerY) {
        this.playerX = playerX;
        this.playerY = playerY;
    }

    /**
     * Play input, checked in this order: the ending screen's OK, wipes, loading and a running
     * script all block input. An open prompt takes the key; otherwise the hero acts on it.
     */
    public void handleGameKey() {
        if (this.tileMap.stageNumber > 6 && this.keyCode == keyOk) {
            changeScreen(26, 2, true, true);
            Hero.cache = null;
            // Cleared as the title screen does, so the held OK does not also pick a menu entry.
            this.keyCode = 0;
        }
        if (this.wiping) {
            return;
        }
        if (this.loading) {
            return;
        }
        if (this.script.running) {
            return;
        }
        // A prompt takes every key until it starts its fade; during the fade the key is only
        // marked as used.
        if (this.hasPendingAction && !this.fadingOut) {
            handlePromptKey(this.keyCode);
            return;
        }
        if (this.hasPendingAction && this.fadingOut && this.keyCode != 0 && !keyConsumed) {
            keyConsumed = true;
        }
        if (playerState != 8 && playerState != 14) {
            // A used key costs one tick: the flag is cleared here and the tick ends, so the next
            // tick reads keyCode again. Held direction keys do not set the flag, so they act on
            // every tick.
            if (keyConsumed) {
                keyConsumed = false;
                return;
            }
            // The right soft key closes the in-game menu and restarts the music; the left soft key
            // below opens it and stops the music.
            if (this.keyCode == keySoftRight && this.menuOpen) {
                this.menuOpen = false;
                if (this.currentMapId == 3) {
                    playMusic(0);
                } else if (this.currentMapId != 30 && this.currentMapId != 31 && this.currentMapId != 32
                        && this.currentMapId != 33 && this.currentMapId != 34 && this.currentMapId != 35) {
                    playMusic(0);
                } else {
                    playMusic(0);
                }
                if (this.keyCode != 0 && !keyConsumed) {
                    keyConsumed = true;
                    this.keyCode = 0;
                }
            }
            if (this.keyCode == keySoftLeft) {
                this.menuOpen = true;
                stopMusic();
                if (this.keyCode != 0 && !keyConsumed) {
                    keyConsumed = true;
                    this.keyCode = 0;
                }
            }
            if (this.menuOpen) {
                return;
            }
            if (this.keyCode != 0) {
                // Direction used to find a portal: down 1, right 3, left 2, up 0, any other key
                // -1.
                int direction = -1;
                switch (this.keyCode) {
                    case keyDown:
                    case KEY_NUM8:
                        direction = 1;
                        break;
                    case keyRight:
                    case KEY_NUM6:
                        direction = 3;
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        direction = 2;
                        break;
                    case keyUp:
                    case KEY_NUM2:
                        direction = 0;
                        break;
                    default:
                        break;
                }
                MapTrigger portal = this.tileMap.findPortalAt(getWorldX(), getWorldY(), direction);
                // A portal with monsters still alive raises the banner. Otherwise a standing or
                // walking hero starts the portal's event, whose id is parsed from its string.
                if (portal != null) {
                    if (!MonsterManager.allMonstersDone) {
                        this.portalRefused = true;
                    } else {
                        if (playerState == 0 || playerState == 1) {
                            this.script.setTalkBox(portal);
                            if (this.keyCode != 0 && !keyConsumed) {
                                keyConsumed = true;
                            }
                            runEvent(Integer.parseInt(portal.eventId));
                        }
                        System.out.println("");
                    }
                    return;
                }
            }
            // Skill states 9 to 13 ignore keys, and so do attack and hurt states.
            if (playerState != 10 && playerState != 9 && playerState != 11 && playerState != 12 && playerState != 13) {
                if (isAttacking()) {
                    return;
                }
                if (playerState == 8) {
                    return;
                }
                switch (this.keyCode) {
                    case keySoftRight:
                        // The right soft key opens the hero menu behind a closing wipe and drops
                        // the hero images first.
                        this.hero.menuShown = true;
                        resetHeroState();
                        startWipe();
                        changeScreen(61, 3, false, true);
                        break;
                    case keyOk:
                    case KEY_NUM5:
                        if (inMapMode) {
                            break;
                        }
                        switch (playerState) {
                            case 2:
                            case 3:
                            case 4:
                            case 15:
                                // In the air, only the first attack press counts until the hero
                                // lands.
                                if (!this.airAttackQueued) {
                                    this.airAttackQueued = true;
                                    attackInput();
                                    airAttack();
                                }
                                break;
                            default:
                                attackInput();
                                break;
                        }
                        break;
                    case keyDown:
                    case KEY_NUM8:
                        if (inMapMode) {
                            facingDir = 1;
                            walk();
                            break;
                        }
                        switch (playerState) {
                            case 0:
                            case 1:
                                // Drop through a platform.
                                if (this.tileMap.getTile(3, getWorldX(), getWorldY() + 8) == 2) {
                                    if (this.tileMap.scrollY(18) == 1) {
                                        fallDown();
                                    } else {
                                        this.playerY += 18;
                                        fallDown();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case keyRight:
                    case KEY_NUM6:
                        if (inMapMode) {
                            facingDir = 3;
                            switch (playerState) {
                                case 0:
                                case 1:
                                    walk();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        facingDir = 1;
                        switch (playerState) {
                            case 0:
                            case 1:
                                walk();
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 15:
                                // In the air, a sideways press nudges the hero 4 pixels, unless
                                // the jump already moves sideways.
                                if (!this.jumpSideways) {
                                    move(4, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        if (inMapMode) {
                            facingDir = 2;
                            switch (playerState) {
                                case 0:
                                case 1:
                                    walk();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        facingDir = 0;
                        switch (playerState) {
                            case 0:
                            case 1:
                                walk();
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 15:
                                if (!this.jumpSideways) {
                                    move(-4, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case keyUp:
                    case KEY_NUM2:
                        if (inMapMode) {
                            facingDir = 0;
                            switch (playerState) {
                                case 0:
                                case 1:
                                    walk();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (!newGameMode) {
                            switch (playerState) {
                                case 0:
                                case 1:
                                    jump();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (newGameMode) {
                            if (keyConsumed) {
                                return;
                            }
                            this.jumpPresses++;
                            switch (playerState) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 15:
                                    // In newGameMode, press 1 jumps, press 2 double-jumps and
                                    // press 3 is ignored, but a solid tile 16 pixels above skips
                                    // the press-count check.
                                    if (this.tileMap.getTile(3, getWorldX(), getWorldY() - 16) == 1 || this.jumpPresses <= 2) {
                                        if (this.jumpPresses > 1) {
                                            doubleJump();
                                            break;
                                        }
                                        jump();
                                        break;
                                    }
                                    return;
                                default:
                                    break;
                            }
                            if (this.keyCode != 0 && !keyConsumed) {
                                keyConsumed = true;
                            }
                        }
                        break;
                    case KEY_NUM1:
                        if (inMapMode) {
                            break;
                        }
                        if (!newGameMode) {
                            switch (playerState) {
                                case 0:
                                case 1:
                                    facingDir = 0;
                                    this.jumpSideways = true;
                                    jump();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (newGameMode) {
                            if (keyConsumed) {
                                return;
                            }
                            this.jumpPresses++;
                            switch (playerState) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 15:
                                    // Sideways jumps allow two presses, the second one a double
                                    // jump; they set the facing and the sideways flag first.
                                    if (this.jumpPresses > 2) {
                                        return;
                                    }
                                    if (this.jumpPresses > 1) {
                                        facingDir = 0;
                                        this.jumpSideways = true;
                                        doubleJump();
                                        break;
                                    }
                                    facingDir = 0;
                                    this.jumpSideways = true;
                                    jump();
                                    break;
                                default:
                                    break;
                            }
                            if (this.keyCode != 0 && !keyConsumed) {
                                keyConsumed = true;
                            }
                        }
                        break;
                    case KEY_NUM3:
                        if (inMapMode) {
                            break;
                        }
                        if (!newGameMode) {
                            switch (playerState) {
                                case 0:
                                case 1:
                                    facingDir = 1;
                                    this.jumpSideways = true;
                                    jump();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (newGameMode) {
                            if (keyConsumed) {
                                return;
                            }
                            this.jumpPresses++;
                            switch (playerState) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 15:
                                    if (this.jumpPresses > 2) {
                                        return;
                                    }
                                    if (this.jumpPresses > 1) {
                                        facingDir = 1;
                                        this.jumpSideways = true;
                                        doubleJump();
                                        break;
                                    }
                                    facingDir = 1;
                                    this.jumpSideways = true;
                                    jump();
                                    break;
                                default:
                                    break;
                            }
                            if (this.keyCode != 0 && !keyConsumed) {
                                keyConsumed = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // With no key held and no motion or attack in progress, the hero returns to
                // standing.
                if (playerState != 15 && playerState != 2 && playerState != 3 && playerState != 5 && playerState != 6
                        && playerState != 7 && playerState != 4 && playerState != 9 && playerState != 10
                        && playerState != 11 && playerState != 12 && this.keyCode == 0) {
                    standStill();
                }
                return;
            }
            return;
        }
    }

    public void checkScriptRunning() {
        if (this.script.running) {
            return;
        }
    }

    public void setDrawColor(int color) {
        graphics.setColor(color);
    }

    /**
     * Mode 1 draws the diagonal from (x, y) to (x + width, y + height), and mode 2 fills the
     * rectangle; other modes only set the colour.
     */
    public void drawBoxFill(int color, int x, int y, int width, int height, int mode) {
        setDrawColor(color);
        if (mode == 1) {
            graphics.drawLine(x, y, x + width, y + height);
        } else if (mode == 2) {
            graphics.fillRect(x, y, width, height);
        }
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Mode 0 anchors at the top-left corner and mode 1 at the bottom-left; a null image draws
     * nothing.
     */
    public void drawImageAnchored(Image image, int x, int y, int mode) {
        if (image == null) {
            return;
        }
        if (mode == 0) {
            graphics.drawImage(image, x, y, 0);
        } else if (mode == 1) {
            graphics.drawImage(image, x, y, 36);
        }
    }

    /**
     * Modes 0 to 3 anchor the text at top-left, bottom-left, bottom-right and bottom-centre.
     */
    public void drawText(int color, String text, int x, int y, int mode) {
        setDrawColor(color);
        if (mode == 0) {
            graphics.drawString(text, x, y, 0);
        } else if (mode == 1) {
            graphics.drawString(text, x, y, 36);
        } else if (mode == 2) {
            graphics.drawString(text, x, y, 40);
        } else if (mode == 3) {
            graphics.drawString(text, x, y, 33);
        }
    }

    public void drawRegionPlain(Image image, int srcX, int srcY, int width, int height, int x, int y, int mode) {
        // Transform 0 draws the region as is; drawRegionMirrored uses transform 2, the horizontal
        // mirror.
        graphics.drawRegion(image, srcX, srcY, width, height, 0, x, y, 0);
    }

    public void drawRegionMirrored(Image image, int srcX, int srcY, int width, int height, int x, int y, int mode) {
        graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y, 0);
    }

    /**
     * Fixed black box of 170 by 168 with a white inner panel inset 3 pixels.
     */
    public void drawDialogFrame() {
        graphics.setColor(0);
        graphics.fillRect(3, 5, 170, 168);
        graphics.setColor(16777215);
        graphics.fillRect(6, 8, 164, 162);
    }

    // Draws a world-space image only when it overlaps the visible area.
    public void drawWorldImage(Image image, int x, int y, int mode) {
        switch (mode) {
            case 0:
                // Only mode 0 draws. The image is drawn only when its box overlaps the view, in
                // screen coordinates after subtracting the camera.
                if (x <= this.tileMap.getCameraX() + viewWidth && x + image.getWidth() >= this.tileMap.getCameraX()
                        && y <= this.tileMap.getCameraY() + viewHeight && y + image.getHeight() >= this.tileMap.getCameraY()) {
                    drawImageAnchored(image, x - this.tileMap.getCameraX(), y - this.tileMap.getCameraY(), 0);
                }
                break;
            default:
                break;
        }
    }

    public void drawWorldRegionMirrored(Image image, int srcX, int srcY, int width, int height, int x, int y, int mode) {
        switch (mode) {
            case 0:
                // The cull test uses the whole image's size, not the region's, so any region of an
                // image that overlaps the view is drawn.
                if (x <= this.tileMap.getCameraX() + viewWidth && x + image.getWidth() >= this.tileMap.getCameraX()
                        && y <= this.tileMap.getCameraY() + viewHeight && y + image.getHeight() >= this.tileMap.getCameraY()) {
                    graphics.drawRegion(image, srcX, srcY, width, height, 2, x - this.tileMap.getCameraX(), y - this.tileMap.getCameraY(), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The counter grows only from 0 or above, so a negative value stops it until it is reset.
     */
    private void tickSpare() {
        if (this.spareTicks >= 0) {
            this.spareTicks++;
        }
    }

    private void tickTransition() {
        if (this.transitionTicks >= 0) {
            this.transitionTicks++;
        }
    }

    public void setFacing(int direction) {
        facingDir = (byte) direction;
    }

    // Loading screen with a progress bar.
    public void drawLoading(int percent) {
        setClip(0, 0, screenWidth, screenHeight);
        drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
        drawText(16777215, "读取资料" + percent + "%...",
                (screenWidth - graphics.getFont()
                        .stringWidth("读取资料" + percent + "%..."))
                        / 2, screenHeight * 4 / 5 - this.fontHeight - 10, 0);
        // The bar's width follows the percent: 50% of 176 is 88 pixels.
        drawGradientBar(graphics, 0, screenHeight * 4 / 5, screenWidth * percent / 100, 15, 100, 60, 0);
        // Reaching 100 is what ends loading and shows play.
        if (percent == 100) {
            this.loading = false;
            screenState = 61;
        }
    }

    void drawGradientBar(Graphics g, int x, int y, int width, int height, int red, int green, int blue) {
        int colorStep = 20;
        int lineStep = 1;
        // The base colour is clamped to 0 to 255. Row i is drawn i pixels in from the top and the
        // bottom, 20 brighter per channel, so the bar is brightest along its middle. Starting from
        // (100, 60, 0), row 7 is (240, 200, 140).
        int r0 = red > 255 ? 255 : red < 0 ? 0 : red;
        int g0 = green > 255 ? 255 : green < 0 ? 0 : green;
        int b0 = blue > 255 ? 255 : blue < 0 ? 0 : blue;
        for (int i13 = 0; i13 < height / lineStep; i13++) {
            g.setColor(r0 + i13 * colorStep < 255 ? r0 + i13 * colorStep : 255, g0 + i13 * colorStep < 255 ? g0 + i13 * colorStep : 255,
                    b0 + i13 * colorStep < 255 ? b0 + i13 * colorStep : 255);
            g.fillRect(x, y + i13 * lineStep, width, height - lineStep * 2 * i13);
        }
    }

    /**
     * Runs on the loop thread: serviceRepaints makes the bar paint now, before loading continues,
     * and the loop then stalls for another 200 ms.
     */
    public void loadState(int percent) {
        this.loading = true;
        this.loadingPercent = percent;
        repaint();
        serviceRepaints();
        System.gc();
        Draw.sleep(200L);
    }

    /**
     * Scrolls text in a 128-pixel column up by one pixel per frame from y 136, and at frame 250
     * returns to the menu.
     */
    void drawPrologue() {
        this.introTimer++;
        setClip(0, 0, screenWidth, screenHeight);
        drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
        String text = "\u957f\u98ce\uff1a\u201d\u522b\u96be\u8fc7\u4e86\uff0c\u5c0f\u7231\u3002$\u5c0f\u7231\uff1a\u201c\u55ef\uff01$\u957f\u98ce\uff1a\u201d\u4eca\u540e\u4f60\u6709\u4ec0\u4e48\u6253\u7b97\uff1f$\u5c0f\u7231\uff1a\u201d\u6211\u4e5f\u60f3\u5b66\u7239\u7239\u90a3\u6837\uff0c\u6e38\u5386\u4e16\u754c\u3002$\u957f\u98ce\uff1a\u201d\u597d\uff0c\u8ba9\u6211\u4eec\u643a\u624b\u94f2\u5c3d\u5929\u4e0b\u5996\u9b54\u3002$";
        // (176 - 128) / 2 = 24, so the text sits between x 28 and x 148.
        int left = (screenWidth - 128) / 2;
        drawTextAligned(16777215, text, left + 4, 136 - this.introTimer, left + 128 - 4, 0);
        if (this.introTimer == 250) {
            changeScreen(9, 2, true, true);
        }
    }

    /**
     * Scrolls the story up one pixel per frame and covers the bottom 25 pixels for the skip hint.
     * At frame 250 it fades into play.
     */
    void drawIntroStory() {
        this.introTimer++;
        setClip(0, 0, screenWidth, screenHeight);
        drawBoxFill(0, 0, 0, screenWidth, screenHeight, 2);
        String text = "\u4e00\u4e2a\u7f51\u7edc\u5b85\u7537\uff0c\u5728\u4e00\u4e2a\u5076\u7136\u7684\u673a\u4f1a\uff0c\u7a7f\u8d8a\u4e86\u65f6\u7a7a\u7684\u4ea4\u53c9\u70b9\u6765\u5230\u4e86\u4e00\u4e2a\u6570\u7801\u4e16\u754c\uff0c\u5728\u8fd9\u91cc\uff0c\u5927\u9b54\u738b\u5360\u636e\u4e86\u7a7a\u95f4\u7a7f\u8d8a\u7684\u7ed3\u754c\uff0c\u4e3a\u4e86\u56de\u5230\u73b0\u5b9e\u4e16\u754c\uff0c\u5b85\u7537\u51fb\u8d25\u5927\u9b54\u738b\u7684\u884c\u52a8\u5f00\u59cb\u4e86\u3002\u3002\u3002";
        int left = (screenWidth - 176) / 2;
        drawTextAligned(16777215, text, 12, 136 - this.introTimer, left + 176 - 4, 0);
        drawBoxFill(0, 0, screenHeight - 25, screenWidth, 25, 2);
        if (this.introTimer == 250) {
            startFadeOut();
            changeScreen(10, 61, true, true);
        }
        this.animCounter++;
        // animCounter cycles 0 to 3 and raises the red part of the hint's colour each step.
        this.animCounter %= 4;
        setDrawColor(11184810 + this.animCounter * 2097152);
        graphics.drawString("#跳过", screenWidth - graphics.getFont().stringWidth("#跳过") - 2,
                screenHeight - graphics.getFont().getHeight() - 2, 0);
    }

    private boolean isAttacking() {
        if (playerState != 5 && playerState != 6 && playerState != 7) {
            return false;
        }
        return true;
    }

    // Draws text split at '$' into lines and wrapped to fit between x and right.
    public void drawTextAligned(int color, String text, int x, int y, int right, int anchor) {
        try {
            graphics.setColor(color);
            int maxWidth = right - x;
            // Each pass takes text up to the next '$'. The last segment has no '$', so index is -1
            // and drawing ends after it; a segment that starts with '$' (index 0) also ends it.
            while (true) {
                int index = text.indexOf("$", 0);
                String line;
                if (index == -1) {
                    line = text;
                } else {
                    line = text.substring(0, index);
                    text = text.substring(index + 1, text.length());
                }
                while (true) {
                    int lineX = x;
                    if (this.font.stringWidth(line) <= maxWidth) {
                        graphics.drawString(line, lineX, y, anchor);
                        y += this.fontHeight;
                        if (index <= 0) {
                            return;
                        }
                        break;
                    }
                    // Finds the first prefix as wide as maxWidth or wider and draws it one
                    // character short, then wraps the rest onto the next line.
                    int length = line.length();
                    for (int end = 1; end <= length; end++) {
                        if (this.font.substringWidth(line, 0, end) >= maxWidth) {
                            String part = line.substring(0, end - 1);
                            graphics.drawString(part, lineX, y, anchor);
                            y += this.fontHeight;
                            line = line.substring(end - 1, length);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println(" **** draw_String Error !!! ****");
        }
    }

    /**
     * Errors from drawRegion are only logged, so one bad region does not stop the paint.
     */
    public static void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        try {
            graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("=====Util drawImageRegion====");
        }
    }

    /**
     * Dark fill with two inset outlines in different colours.
     */
    public void drawBox(int x, int y, int width, int height) {
        setDrawColor(1052688);
        graphics.fillRect(x + 1, y, width - 2, height);
        setDrawColor(5063704);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 2);
        setDrawColor(11574114);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 4);
    }

    /**
     * Each store holds one record. Record 1 is overwritten when it exists and added otherwise, and
     * the first record added to a record store gets id 1.
     */
    public void saveSpeed() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            output.writeInt(speedLevel);
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("speeds", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save scenario error========");
        }
    }

    /**
     * An empty store gives level 3; a read error leaves speedLevel at its current value.
     */
    public void loadSpeed() {
        try {
            RecordStore store = RecordStore.openRecordStore("speeds", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream input = new DataInputStream(stream);
                speedLevel = input.readInt();
                input.close();
                stream.close();
            } else {
                speedLevel = 3;
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("==============laod LoadSoundMode save.dat eorr===========");
        }
    }

    /**
     * Marks a save as present. saveHeroInfo calls this first, so saving the hero is what makes
     * continue available.
     */
    public void saveDataMode() {
        System.out.println("-----------SaveDataMode------------------");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            this.saveFlag = 1;
            output.writeInt(this.saveFlag);
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("DataMode", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save scenario error========");
        }
    }

    /**
     * Marks no save. The other stores keep their data, but the continue branches only read them
     * when saveFlag is 1.
     */
    public void clearDataMode() {
        System.out.println("-----------SaveDataMode------------------");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            this.saveFlag = 0;
            output.writeInt(this.saveFlag);
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("DataMode", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save scenario error========");
        }
    }

    /**
     * A read error leaves saveFlag at its current value.
     */
    public void loadDataMode() {
        System.out.println("---------LoadDataMode---------");
        try {
            RecordStore store = RecordStore.openRecordStore("DataMode", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream input = new DataInputStream(stream);
                this.saveFlag = input.readInt();
                input.close();
                stream.close();
            } else {
                this.saveFlag = 0;
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("==============laod DataMode.dat eorr===========");
        }
    }

    /**
     * Writes every int of Hero.instance.saved, and loadHeroInfo reads back the same count, so the
     * array's length must not change between save and load.
     */
    public void saveHeroInfo() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            saveDataMode();
            for (int i1 = 0; i1 < Hero.instance.saved.length; i1++) {
                output.writeInt(Hero.instance.saved[i1]);
            }
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("HeroInfoData", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save scenario error========");
        }
    }

    public void loadHeroInfo() {
        try {
            RecordStore store = RecordStore.openRecordStore("HeroInfoData", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream input = new DataInputStream(stream);
                for (int i1 = 0; i1 < Hero.instance.saved.length; i1++) {
                    Hero.instance.saved[i1] = input.readInt();
                }
                // loadStats runs after all values are read, so the hero's stats come from the
                // whole saved array.
                Hero.instance.loadStats();
                input.close();
                stream.close();
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("==============laod LoadHeroInfoData save.dat eorr===========");
        }
    }

    /**
     * Record layout, read back in this exact order by loadMapInfo: nine ints, world x and y as two
     * more ints, then two booleans, 46 bytes in all. Positions are stored in world coordinates so
     * loading can place the camera with centerCamera.
     */
    public void saveMapInfo() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            output.writeInt(this.storyValue1);
            output.writeInt(this.storyValue2);
            output.writeInt(this.storyValue3);
            output.writeInt(this.storyValue4);
            output.writeInt(this.storyValue5);
            output.writeInt(this.stateFlag);
            output.writeInt(this.storyValue6);
            output.writeInt(this.eventFlag);
            output.writeInt(this.currentMapId);
            int worldX = getWorldX();
            int worldY = getWorldY();
            output.writeInt(worldX);
            output.writeInt(worldY);
            output.writeBoolean(newGameMode);
            output.writeBoolean(inMapMode);
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("MapInfoData", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save scenario error========");
        }
    }

    /**
     * Rebuilds play from the save: story values and map id, then mode flags, then the map through
     * loadMap, then the camera centred on the saved world position.
     */
    public void loadMapInfo() {
        try {
            RecordStore store = RecordStore.openRecordStore("MapInfoData", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream input = new DataInputStream(stream);
                this.storyValue1 = input.readInt();
                this.storyValue2 = input.readInt();
                this.storyValue3 = input.readInt();
                this.storyValue4 = input.readInt();
                this.storyValue5 = input.readInt();
                this.stateFlag = input.readInt();
                this.storyValue6 = input.readInt();
                this.eventFlag = input.readInt();
                this.currentMapId = input.readInt();
                int worldX = input.readInt();
                int worldY = input.readInt();
                // Mode flags must be restored before loadMap and centerCamera, because movement
                // and the music choice depend on them.
                newGameMode = input.readBoolean();
                inMapMode = input.readBoolean();
                loadState(30);
                loadMap(this.currentMapId);
                centerCamera(worldX, worldY, this.tileMap.mapPixelWidth, this.tileMap.mapPixelHeight, this.tileMap.viewWidth, this.tileMap.viewHeight);
                input.close();
                stream.close();
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("==============laod LoadMapInfoData save.dat eorr===========");
        }
    }

    /**
     * One int per EventRunner.eventValues entry, followed by gameMenu.lastKey.
     */
    public void saveOverNoteInfo() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            for (int i1 = 0; i1 < EventRunner.eventValues.length; i1++) {
                output.writeInt(EventRunner.eventValues[i1]);
            }
            output.writeInt(this.gameMenu.lastKey);
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("OverNoteInfoData", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            output.close();
            stream.close();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("========save OverNoteInfoData scenario error========");
        }
    }

    /**
     * Needs gameMenu to exist, since its lastKey is read right after the event values.
     */
    public void loadOverNoteInfo() {
        try {
            RecordStore store = RecordStore.openRecordStore("OverNoteInfoData", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream input = new DataInputStream(stream);
                for (int i1 = 0; i1 < EventRunner.eventValues.length; i1++) {
                    EventRunner.eventValues[i1] = input.readInt();
                }
                this.gameMenu.lastKey = input.readInt();
                input.close();
                stream.close();
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("==============laod LoadOverNoteInfoData save.dat eorr===========");
        }
    }

    /**
     * Creates any missing menu, hero, monster manager, stage or script, then loads the level and
     * portals at 40, 50 and 60 percent. Map 3 and maps 30 to 35 also restart the music and zero
     * the restart timer.
     */
    public void loadMap(int mapIndex) {
        if (this.gameMenu == null) {
            this.gameMenu = new MenuScreen();
        }
        if (this.hero == null) {
            this.hero = new Hero();
        }
        if (this.monsterManager == null) {
            this.monsterManager = new MonsterManager();
        }
        if (this.tileMap == null) {
            this.tileMap = new Stage(mapIndex);
        }
        if (this.script == null) {
            this.script = new EventRunner(this);
        }
        loadState(40);
        this.tileMap.loadLevel(mapIndex);
        loadState(50);
        this.tileMap.initPortals(mapIndex);
        loadState(60);
        if (this.currentMapId == 3) {
            playMusic(0);
            this.musicRestartTimer = 0;
        } else if (this.currentMapId == 30 || this.currentMapId == 31 || this.currentMapId == 32 || this.currentMapId == 33
                || this.currentMapId == 34 || this.currentMapId == 35) {
            playMusic(0);
            this.musicRestartTimer = 0;
        }
    }

    /**
     * Each start only arms a wipe that is not already running, so a second call does not restart
     * it. All three share wipeState.
     */
    public void startFadeOut() {
        if (!this.fadingOut) {
            this.fadingOut = true;
            this.wipeState = 0;
        }
    }

    public void startFadeIn() {
        if (!this.fadingIn) {
            this.fadingIn = true;
            this.wipeState = 0;
        }
    }

    public void startWipe() {
        if (!this.wiping) {
            this.wiping = true;
            this.wipeState = 0;
        }
    }

    // Closes the wipe bars; returns true once fully closed and held.
    boolean updateWipeOut(int acceleration, int holdFrames) {
        switch (this.wipeState) {
            // Case 0 falls through to case 1, so the first call already moves. With acceleration 2
            // on a 176 screen, the width goes 2, 6, 12, 20, 30, 42, 56, 72, then clamps at 88.
            // With a hold of 4, the method returns true on the 13th call.
            case 0:
                this.wipeWidth = 0;
                this.wipeHold = 0;
                this.wipeStep = acceleration;
                this.wipeState = 1;
            case 1:
                this.wipeWidth += this.wipeStep;
                if (this.wipeWidth >= screenWidth / 2) {
                    this.wipeWidth = screenWidth / 2;
                    this.wipeState = 2;
                } else {
                    this.wipeStep += acceleration;
                }
                break;
            case 2:
                this.wipeHold++;
                if (this.wipeHold >= holdFrames) {
                    this.wipeState = 0;
                    this.fadingOut = false;
                    this.fadingIn = false;
                    this.wiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    // Opens the wipe bars; returns true once fully open.
    boolean updateWipeIn(int acceleration, int holdFrames) {
        switch (this.wipeState) {
            // Case 0 falls through to the hold in case 1. Once the method returns true, wipeState
            // stays 2, so later calls keep returning true until a start method resets it.
            case 0:
                this.wipeWidth = screenWidth / 2;
                this.wipeHold = 0;
                this.wipeStep = -acceleration;
                this.wipeState = 1;
            case 1:
                this.wipeHold++;
                if (this.wipeHold >= holdFrames) {
                    this.wipeState = 2;
                }
                break;
            case 2:
                // With acceleration 4 and no hold, the width goes 84, 76, 64, 48, 28, 4, then
                // below 0.
                this.wipeWidth += this.wipeStep;
                if (this.wipeWidth <= 0) {
                    return true;
                }
                this.wipeStep -= acceleration;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Ten 12-pixel bars, mirrored from both edges. The bar for entry i is wipeWidth / (i + 1)
     * wide, up to 12, so later bars fill more slowly: at width 24 the first bars are 12, 12, 8 and
     * 6 pixels.
     */
    public void drawWipe(Graphics g) {
        int[] order = {0, 3, 6, 1, 4, 7, 2, 5, 8, 9};
        int[] orderAlt = {9, 1, 7, 3, 5, 4, 6, 2, 8, 0};
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        for (int i1 = 0; i1 < 10; i1++) {
            int barX = order[i1] * 12;
            int rowX = i1 * 12;
            int barWidth = this.wipeWidth / (i1 + 1);
            if (barWidth >= 12) {
                barWidth = 12;
            }
            g.fillRect(barX, 0, barWidth, screenHeight);
            g.fillRect(screenWidth - (barX + barWidth), 0, barWidth, screenHeight);
        }
    }

    public int setPromptType(int promptType) {
        this.promptType = promptType;
        return this.promptType;
    }

    /**
     * Prompt 28 has two options: 0 restores hp and energy and fades, 1 dismisses. Prompt 35 has
     * one option, or two in bonusMode, and confirming it only starts the fade, after which
     * renderScreen returns to the menu. The right soft and pound keys cannot dismiss prompt 35.
     */
    public void handlePromptKey(int key) {
        if (keyConsumed) {
            return;
        }
        int optionCount = 0;
        switch (this.promptType) {
            case 28:
                optionCount = 2;
                break;
            case 35:
                if (this.bonusMode) {
                    optionCount = 2;
                    break;
                }
                optionCount = 1;
                break;
            default:
                break;
        }
        switch (key) {
            case keySoftLeft:
            case keyOk:
            case KEY_NUM5:
                switch (this.promptType) {
                    case 28:
                        switch (this.promptCursor) {
                            case 0:
                                Hero.instance.restoreHpAndEnergy();
                                startFadeOut();
                                this.promptTimer = 0;
                                this.hasPendingAction = false;
                                this.promptCursor = 0;
                                break;
                            case 1:
                                this.hasPendingAction = false;
                                this.promptCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 35:
                        startFadeOut();
                        break;
                    default:
                        break;
                }
                break;
            case keySoftRight:
            case KEY_POUND:
                if (this.promptType != 35) {
                    this.hasPendingAction = false;
                    this.promptCursor = 0;
                }
                break;
            case keyDown:
            case KEY_NUM8:
                this.promptCursor++;
                // The cursor wraps: with two options, 1 + 1 becomes 0 and 0 - 1 becomes 1.
                this.promptCursor = (this.promptCursor + optionCount) % optionCount;
                break;
            case keyUp:
            case KEY_NUM2:
                this.promptCursor--;
                this.promptCursor = (this.promptCursor + optionCount) % optionCount;
                break;
            default:
                break;
        }
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    // Darkens the screen with a translucent overlay of the given level.
    public void drawOverlay(int level, int mode) {
        if (mode == 0) {
            return;
        }
        int color = 0;
        // ARGB black with alpha 0x99, 0xBB, 0xDD and 0xFF for levels 0 to 3; other levels give
        // full transparency. Only mode 1 draws.
        switch (level) {
            case 0:
                color = -1728053248;
                break;
            case 1:
                color = -1157627904;
                break;
            case 2:
                color = -587202560;
                break;
            case 3:
                color = -16777216;
                break;
            default:
                break;
        }
        switch (mode) {
            case 1:
                setClip(0, 0, screenWidth, screenHeight);
                Assets.fillAlphaRect(color, 0, 0, screenWidth, screenHeight);
                break;
            default:
                break;
        }
    }

    /**
     * Yes (cursor 0) clears the save flag in memory and in its store, zeroes the story values,
     * resets the map to 1 and starts the story. No, or the right soft key, returns to the menu.
     */
    public void handleDeleteKey(int key) {
        if (keyConsumed) {
            return;
        }
        int optionCount = 2;
        switch (key) {
            case keySoftLeft:
            case keyOk:
            case KEY_NUM5:
                switch (this.deleteCursor) {
                    case 0:
                        startFadeOut();
                        this.saveFlag = 0;
                        clearDataMode();
                        this.storyValue1 = 0;
                        this.storyValue2 = 0;
                        this.storyValue3 = 0;
                        this.storyValue4 = 0;
                        this.storyValue5 = 0;
                        this.stateFlag = 0;
                        this.storyValue6 = 0;
                        this.eventFlag = 0;
                        this.currentMapId = 1;
                        startFadeOut();
                        changeScreen(2, 10, true, true);
                        break;
                    case 1:
                        screenState = 2;
                        break;
                    default:
                        break;
                }
                break;
            case keySoftRight:
                screenState = 2;
                break;
            case keyDown:
            case keyRight:
            case KEY_NUM6:
            case KEY_NUM8:
                this.deleteCursor++;
                this.deleteCursor = (this.deleteCursor + optionCount) % optionCount;
                break;
            case keyLeft:
            case keyUp:
            case KEY_NUM2:
            case KEY_NUM4:
                this.deleteCursor--;
                this.deleteCursor = (this.deleteCursor + optionCount) % optionCount;
                break;
            default:
                break;
        }
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * White 2-pixel border around a black fill.
     */
    void drawFilledFrame(int x, int y, int width, int height) {
        setDrawColor(16777215);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Same layout as drawFilledFrame with a different border colour.
     */
    void drawSelectBox(int x, int y, int width, int height) {
        setDrawColor(16578710);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    public void showNotify() {
    }

    /**
     * Called by the platform when the canvas is hidden. It pauses and stops the jingle on the logo
     * screen and the music on any other screen.
     */
    public void hideNotify() {
        this.pauseFlag = 1;
        if (screenState == 0) {
            stopLogoSound();
        } else {
            stopMusic();
        }
    }

    /**
     * On row 0, confirm or right toggles sound and left toggles it back; playMusic stops the music
     * when sound is off. On row 1 the speed cycles 1 to 5 and is saved and applied at once. Up and
     * down move between the two rows.
     */
    public void handleSettingsKey(int key) {
        if (keyConsumed) {
            return;
        }
        int optionCount = 2;
        switch (key) {
            case keySoftLeft:
            case keyOk:
            case keyRight:
            case KEY_NUM5:
            case KEY_NUM6:
                if (speedSetting == 0) {
                    this.soundOn++;
                    if (this.soundOn > 1) {
                        this.soundOn = 0;
                    }
                    playMusic(0);
                    break;
                }
                speedLevel++;
                if (speedLevel > 5) {
                    speedLevel = 1;
                }
                saveSpeed();
                setFrameDelay(speedLevel);
                break;
            case keySoftRight:
                screenState = 2;
                break;
            case keyDown:
            case KEY_NUM8:
                speedSetting++;
                if (speedSetting > speedMax) {
                    speedSetting = 0;
                }
                break;
            case keyLeft:
            case KEY_NUM4:
                if (speedSetting == 0) {
                    this.soundOn--;
                    if (this.soundOn < 0) {
                        this.soundOn = 1;
                    }
                    playMusic(0);
                    break;
                }
                speedLevel--;
                if (speedLevel < 1) {
                    speedLevel = 5;
                }
                saveSpeed();
                setFrameDelay(speedLevel);
                break;
            case keyUp:
            case KEY_NUM2:
                speedSetting--;
                if (speedSetting < 0) {
                    speedSetting = speedMax;
                }
                break;
            default:
                break;
        }
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Levels 1 to 5 give 200, 140, 120, 100 and 80 ms; any other value leaves frameDelay
     * unchanged.
     */
    public void setFrameDelay(int level) {
        switch (level) {
            case 1:
                this.frameDelay = 200;
                break;
            case 2:
                this.frameDelay = 140;
                break;
            case 3:
                this.frameDelay = 120;
                break;
            case 4:
                this.frameDelay = 100;
                break;
            case 5:
                this.frameDelay = 80;
                break;
            default:
                break;
        }
    }

    /**
     * Pages wrap between 1 and 4. The right soft key returns to the menu and resets the page to 1.
     */
    public void handleHelpKey(int key) {
        if (keyConsumed) {
            return;
        }
        int lineCount = Assets.textLines.length;
        switch (key) {
            case keySoftLeft:
            case keyOk:
            case keyRight:
            case KEY_NUM5:
            case KEY_NUM6:
                this.helpPage++;
                if (this.helpPage > 4) {
                    this.helpPage = 1;
                }
                break;
            case keySoftRight:
                this.helpScroll = 0;
                screenState = 2;
                this.helpPage = 1;
                break;
            case keyLeft:
            case KEY_NUM4:
                this.helpPage--;
                if (this.helpPage < 1) {
                    this.helpPage = 4;
                }
                break;
            default:
                break;
        }
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Pages wrap over aboutTexts: with six entries, 5 + 1 becomes 0 and 0 - 1 becomes 5. The right
     * soft key resets to page 0 and returns to the menu.
     */
    public void handleAboutKey(int key) {
        if (keyConsumed) {
            return;
        }
        int length = this.aboutTexts.length;
        switch (key) {
            case keySoftLeft:
            case keyOk:
            case keyDown:
            case keyRight:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM8:
                this.storyIndex++;
                this.storyIndex = (this.storyIndex + length) % length;
                break;
            case keySoftRight:
                this.storyIndex = 0;
                screenState = 2;
                break;
            case keyLeft:
            case keyUp:
            case KEY_NUM2:
            case KEY_NUM4:
                this.storyIndex--;
                this.storyIndex = (this.storyIndex + length) % length;
                break;
            default:
                break;
        }
        if (key != 0 && !keyConsumed) {
            keyConsumed = true;
        }
    }

    /**
     * Mode 0 is the box's bottom-left and mode 1 its bottom-right, both inset 5 pixels. Mode 2
     * centres on the screen 50 pixels above the box's bottom.
     */
    public void drawAligned(String text, int color, int mode) {
        switch (mode) {
            case 0: {
                int x = this.boxX + 5;
                int y = this.boxY + this.boxH - 5;
                setDrawColor(color);
                graphics.drawString(text, x, y, 36);
                break;
            }
            case 1: {
                int x = this.boxX + this.boxW - 5;
                int y = this.boxY + this.boxH - 5;
                setDrawColor(color);
                graphics.drawString(text, x, y, 40);
                break;
            }
            case 2: {
                int x = screenWidth >> 1;
                int y = this.boxY + this.boxH - 5 - 45;
                setDrawColor(color);
                graphics.drawString(text, x, y, 33);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Deletes only record 1, the single record the save methods write.
     */
    public static void deleteRecord(String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                store.deleteRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A new game starts with 3 lives and 3 continues.
     */
    public void applyDefaults() {
        Hero.lives = 3;
        Hero.continues = 3;
    }

    /**
     * Creates an unrealized player for /0.mid. If creation fails, musicPlayer stays null.
     */
    void createMusicPlayer() {
        try {
            this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
        } catch (Exception e1) {
        }
    }

    /**
     * soundOn 1 means off, so the music only stops. Otherwise stopMusic swaps in a fresh player,
     * and each call starts the music from the beginning. Tracks below 3 are realized, prefetched,
     * set to volume 80 and looped forever (-1).
     */
    public final void playMusic(int track) {
        if (this.soundOn == 1) {
            stopMusic();
            return;
        }
        try {
            stopMusic();
            if (this.musicPlayer == null) {
                createMusicPlayer();
            }
            if (track < 3) {
                this.musicPlayer.realize();
                this.musicPlayer.prefetch();
                ((VolumeControl) this.musicPlayer.getControl("VolumeControl")).setLevel(80);
                this.musicPlayer.setLoopCount(-1);
            }
            this.musicTrack = track;
            this.musicPlayer.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Closes the player and creates a new unrealized one right away, so playMusic always has a
     * player to start.
     */
    public void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                this.musicPlayer.deallocate();
                this.musicPlayer.close();
                this.musicPlayer = null;
                createMusicPlayer();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
