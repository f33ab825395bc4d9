import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Boots FightMIDlet in MicroEmulator's headless host, with the handset profile from stubs/, and
 * drives the one GameCanvas the way a person does: key down, a few frames, key up.
 */
public class GameHarness {
    static boolean booted;
    static boolean menuReached;

    static GameCanvas game() {
        return GameCanvas.canvasInstance;
    }

    /**
     * Starts the MIDlet once per JVM and waits for its first screen, the sound question.
     */
    static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--device", "handset/device.xml", "FightMIDlet"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> game() != null && GameCanvas.screenState == 11 && game().isShown(), "the sound question");
    }

    /**
     * Holds key until the game takes it (a handler sets keyConsumed or clears keyCode), or for
     * three frames where nothing does, as a thumb does; then lets go and waits two frames.
     */
    static void press(int key) {
        game().keyPressed(key);
        waitFrames(3, () -> GameCanvas.keyConsumed || game().keyCode != key);
        game().keyReleased(key);
        waitFrames(2, () -> false);
    }

    /**
     * Waits until done holds or the game has painted frames more frames, on the game's own clock:
     * each paint takes one off keyTimer, which only keyPressed raises. Three frames are one whole
     * turn of the run loop. Nothing is painted once the canvas is hidden or the MIDlet destroyed,
     * so either ends the wait too.
     */
    static void waitFrames(int frames, BooleanSupplier done) {
        int start = game().keyTimer;
        waitFor(() -> done.getAsBoolean() || game().keyTimer <= start - frames || !game().isShown()
                || !(MIDletBridge.getCurrentMIDlet() instanceof FightMIDlet), frames + " frames");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + GameCanvas.screenState + ", hero state "
                        + GameCanvas.playerState + ")");
            }
            sleep(20);
        }
    }

    static void waitForScreen(int screen) {
        waitFor(() -> GameCanvas.screenState == screen, "screen " + screen);
    }

    /**
     * Sound off, the logo cut short once keys count, the title, OK: the main menu. Done once per
     * JVM.
     */
    static void toMainMenu() {
        if (menuReached) {
            return;
        }
        menuReached = true;
        boot();
        press(GameCanvas.keySoftLeft);
        waitFor(() -> GameCanvas.screenState == 0 && game().introTimer >= 30, "the logo");
        press(GameCanvas.keySoftRight);
        waitForScreen(1);
        press(GameCanvas.keyOk);
        waitForScreen(2);
    }

    /**
     * From the main menu without a save: new game, '#' past the story, until play shows.
     */
    static void newGame() {
        press(GameCanvas.keyOk);
        waitForScreen(10);
        press(GameCanvas.KEY_POUND);
        waitFor(() -> GameCanvas.screenState == 61 && !game().loading && game().tileMap != null, "play");
        waitFrames(5, () -> false);
    }

    /**
     * Places the hero at world (x, y) the way the game places it after a load.
     */
    static void standAt(int x, int y) {
        Stage map = game().tileMap;
        game().centerCamera(x, y, map.mapPixelWidth, map.mapPixelHeight, map.viewWidth, map.viewHeight);
        waitFrames(3, () -> false);
    }

    /**
     * Hits every monster of the stage until it dies.
     */
    static void defeatAll() {
        MonsterManager monsters = game().monsterManager;
        for (int i = 0; i < monsters.monsterCount; i++) {
            while (monsters.monsters[i].active) {
                monsters.setState(monsters.monsters[i], monsters.hitState);
            }
        }
        waitFor(() -> MonsterManager.allMonstersDone, "all monsters done");
    }

    /**
     * Clears the stage, stands at its portal id and presses 8, then waits for the next stage to
     * be up.
     */
    static void usePortal(int id) {
        defeatAll();
        MapTrigger portal = game().tileMap.findPortalById(id);
        int target = portal.targetMap;
        standAt(portal.x, portal.y);
        waitFor(() -> !game().portalRefused, "the banner to close");
        press(GameCanvas.KEY_NUM8);
        // The closing text past stage 6 draws instead of play, so the event's last line waits there.
        waitFor(() -> game().tileMap.stageNumber == target && !game().loading && (target > 6 || !game().script.running), "stage " + target);
        waitFrames(3, () -> false);
    }
}
