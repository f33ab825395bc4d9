/*
 * Checks hero movement on stage 1 by holding keys through the harness and sampling the hero's
 * world position every frame. holdTicks and waitForGround share the static lowestY, the smallest
 * world y seen. Because y grows downward, 208 minus lowestY is the height reached above the
 * ground. The test runs the walk, the jumps, the drop and the pit in order, placing the hero with
 * standAt wherever a step needs a known spot.
 */
import java.util.function.BooleanSupplier;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4 on stage 1 (its monsters defeated first so nothing pushes the hero): walking with the
 * camera, jumps, double and sideways jumps, dropping through a platform and the deadly pit.
 */
public class MoveTest extends GameHarness {
    /**
     * Smallest world y sampled since the last holdTicks. The ground is at y 208, so a smaller
     * value is higher up.
     */
    static int lowestY;

    /**
     * Holds key for ticks frames, or until taken says the game took it, noting the highest point
     * the hero reached.
     */
    static void holdTicks(int key, int ticks, BooleanSupplier taken) {
        // Starts the measurement from the current height, so each hold records only its own peak.
        lowestY = game().getWorldY();
        game().keyPressed(key);
        waitFrames(ticks, () -> {
            lowestY = Math.min(lowestY, game().getWorldY());
            return taken.getAsBoolean();
        });
        game().keyReleased(key);
    }

    /**
     * Holds 2 until the game counts one jump press.
     */
    static void jump() {
        // The hold ends as soon as the counter moves, after at most 3 frames, so a single jump is
        // counted.
        int presses = game().jumpPresses;
        holdTicks(GameCanvas.KEY_NUM2, 3, () -> game().jumpPresses != presses);
    }

    static void waitForGround() {
        waitFor(() -> {
            lowestY = Math.min(lowestY, game().getWorldY());
            // Standing means playerState 0 at y 208. The three extra frames pass before the next
            // key is pressed.
            return GameCanvas.playerState == 0 && game().getWorldY() == 208;
        }, "standing on the ground");
        waitFrames(3, () -> false);
    }

    @Test
    public void walkJumpDropAndFall() {
        toMainMenu();
        newGame();
        defeatAll();
        int x = game().getWorldX();
        holdTicks(GameCanvas.KEY_NUM6, 20, () -> false);
        assertTrue("walks right", game().getWorldX() > x + 60);
        assertTrue("the camera follows", game().tileMap.cameraX > 0);
        // facingDir is 1 after walking right and 0 after walking left.
        assertEquals(1, GameCanvas.facingDir);
        x = game().getWorldX();
        holdTicks(GameCanvas.KEY_NUM4, 5, () -> false);
        assertTrue("walks left", game().getWorldX() < x);
        assertEquals(0, GameCanvas.facingDir);

        standAt(200, 208);
        jump();
        waitForGround();
        // For example, a peak at y 146 gives 62, inside the accepted 60 to 64.
        int single = 208 - lowestY;
        assertTrue("a jump rises about 64 px: " + single, single >= 60 && single <= 64);

        jump();
        waitFrames(4, () -> false);
        int firstPeak = lowestY;
        jump();
        // The second jump() resets lowestY inside holdTicks, so the earlier peak is folded back in
        // before the landing is measured.
        lowestY = Math.min(lowestY, firstPeak);
        waitForGround();
        assertTrue("a second 2 in the air jumps higher", 208 - lowestY > single);

        x = game().getWorldX();
        press(GameCanvas.KEY_NUM3);
        waitForGround();
        assertTrue("3 jumps to the right", game().getWorldX() > x + 30);
        x = game().getWorldX();
        press(GameCanvas.KEY_NUM1);
        waitForGround();
        assertTrue("1 jumps to the left", game().getWorldX() < x - 30);

        standAt(500, 128);
        // On layer 3, tile 2 at (500, 128) is the platform that key 8 drops through to the ground
        // at 208.
        assertEquals(2, game().tileMap.getTile(3, 500, 128));
        press(GameCanvas.KEY_NUM8);
        waitForGround();
        assertEquals("8 drops through the platform", 208, game().getWorldY());

        standAt(550, 208);
        holdTicks(GameCanvas.KEY_NUM6, 8, () -> false);
        // Eight frames to the right from x 550 carry the hero over the pit (empty at x 584), which
        // ends in state 14 with hp 0.
        waitFor(() -> GameCanvas.playerState == 14, "death in the pit");
        assertEquals(0, game().hero.hp);
    }
}
