import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: a portal refuses while monsters are left, then takes the hero to the next stage's
 * portal 0 with that stage's monsters; every stage leads on to the next and back.
 */
public class PortalTest extends GameHarness {
    /**
     * The hero stands on ground at portal id of the stage just entered, facing its way, with the
     * stage's own monsters placed.
     */
    static void assertArrivedAt(int stage, int id, int facing) {
        assertEquals(stage, game().tileMap.stageNumber);
        MapTrigger exit = game().tileMap.findPortalById(id);
        waitFrames(4, () -> false);
        assertTrue("at portal " + id + " of stage " + stage, Math.abs(game().getWorldX() - exit.x) <= 10);
        assertEquals("on the ground at the portal", exit.y, game().getWorldY());
        assertEquals(facing, GameCanvas.facingDir);
        assertEquals(game().tileMap.spawnTable.length - 1, game().monsterManager.monsterCount);
        assertFalse(MonsterManager.allMonstersDone);
    }

    @Test
    public void portalWaitsForTheMonstersThenLeadsOnAndBack() {
        toMainMenu();
        newGame();
        standAt(1210, 64);
        press(GameCanvas.KEY_NUM8);
        assertTrue("banner while monsters are left", game().portalRefused);
        assertEquals(1, game().tileMap.stageNumber);

        usePortal(0);
        assertArrivedAt(2, 0, 1);
        for (int stage = 2; stage < 6; stage++) {
            usePortal(0);
            assertArrivedAt(stage - 1, stage == 2 ? 0 : 1, 0);
            usePortal(stage == 2 ? 0 : 1);
            assertArrivedAt(stage, 0, 1);
            usePortal(1);
            assertArrivedAt(stage + 1, 0, 1);
        }
        usePortal(0);
        assertArrivedAt(5, 1, 0);
    }
}
