import java.util.function.BooleanSupplier;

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
        waitFor(() -> game() != null && GameCanvas.screenState == 11, "the sound question");
    }

    /**
     * Holds key for about three game ticks, as a thumb does, then lets go.
     */
    static void press(int key) {
        game().keyPressed(key);
        sleep(3 * Math.max(game().frameDelay, 50) + 60);
        game().keyReleased(key);
        sleep(2 * Math.max(game().frameDelay, 50));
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
        press(-22);
        waitFor(() -> GameCanvas.screenState == 0 && game().introTimer >= 30, "the logo");
        press(-21);
        waitForScreen(1);
        press(-20);
        waitForScreen(2);
    }

    /**
     * From the main menu without a save: new game, '#' past the story, until play shows.
     */
    static void newGame() {
        press(-20);
        waitForScreen(10);
        press(35);
        waitFor(() -> GameCanvas.screenState == 61 && !game().loading && game().tileMap != null, "play");
        sleep(500);
    }

    /**
     * Places the hero at world (x, y) the way the game places it after a load.
     */
    static void standAt(int x, int y) {
        Stage map = game().tileMap;
        game().drawNumberSet(x, y, map.mapPixelWidth, map.mapPixelHeight, map.viewWidth, map.viewHeight);
        sleep(300);
    }

    /**
     * Hits every monster of the stage until it dies.
     */
    static void defeatAll() {
        MonsterManager monsters = game().stage;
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
        waitFor(() -> !game().encounterAlt, "the banner to close");
        press(56);
        // The closing text past stage 6 draws instead of play, so the event's last line waits there.
        waitFor(() -> game().tileMap.stageNumber == target && !game().loading && (target > 6 || !game().script.running), "stage " + target);
        sleep(300);
    }
}
