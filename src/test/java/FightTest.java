import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 5 on stage 1: the spawn table's monsters stand and walk, touching one takes a heart and
 * leaves the hero briefly invincible, slashes kill, and a shot fired in the air hurts.
 */
public class FightTest extends GameHarness {
    /**
     * Slashes with OK at close range, facing the monster, until it dies; a slash counters up to
     * three times, so a monster of stage 1 dies to two slashes.
     */
    static void slashToDeath(Actor monster) {
        for (int tries = 0; monster.active && tries < 4; tries++) {
            game().hero.restoreHpAndEnergy();
            waitFor(() -> GameCanvas.playerState == 0, "standing");
            standAt(monster.x - 20, 208);
            game().setFacing(1);
            press(GameCanvas.KEY_NUM5);
            waitFrames(6, () -> !monster.active);
        }
        assertFalse("slashes kill the monster", monster.active);
    }

    @Test
    public void monstersHurtAndDie() {
        toMainMenu();
        newGame();
        MonsterManager monsters = game().monsterManager;
        assertEquals("the table's rows but the one below the map", 11, monsters.monsterCount);
        Actor walker = monsters.monsters[1];
        assertEquals(101, walker.kind);
        assertEquals(206, walker.y);
        assertTrue(Math.abs(walker.x - 272) <= 20);
        int x = walker.x;
        waitFor(() -> walker.x != x, "the monster walking");

        standAt(walker.x, 208);
        waitFor(() -> game().hero.hp == 28, "a heart lost on contact");
        assertTrue(game().invincible);
        standAt(walker.x, 208);
        waitFrames(8, () -> false);
        assertEquals("invincible for a while", 28, game().hero.hp);

        // One slash counters three times; at this hp its third counter kills, as a long fight's
        // last slash does, and the next monster must still take slashes.
        walker.hp = 3;
        slashToDeath(walker);
        slashToDeath(monsters.monsters[2]);
        assertEquals(2, MonsterManager.deadMonsterCount);
        assertEquals(2, monsters.killCount);

        Actor onPlatform = monsters.monsters[3];
        assertEquals(126, onPlatform.y);
        int hp = onPlatform.hp;
        for (int tries = 0; onPlatform.hp == hp && tries < 6; tries++) {
            game().hero.restoreHpAndEnergy();
            waitFor(() -> GameCanvas.playerState == 0 && !game().invincible, "standing");
            standAt(onPlatform.x - 60, 208);
            game().setFacing(1);
            game().keyPressed(GameCanvas.KEY_NUM2);
            waitFor(() -> GameCanvas.playerState != 0, "the jump");
            game().keyReleased(GameCanvas.KEY_NUM2);
            waitFrames(3, () -> false);
            press(GameCanvas.KEY_NUM5);
            waitFrames(12, () -> onPlatform.hp < hp);
        }
        assertTrue("a shot in the air hurts", onPlatform.hp < hp);

        // The strike lands on the monster in front now, though the check as the slash began, with
        // none in front, left targetIndex at the last one. Hidden, the canvas paints nothing.
        Actor near = monsters.monsters[6];
        Actor last = monsters.monsters[monsters.monsterCount - 1];
        game().hero.restoreHpAndEnergy();
        waitFor(() -> GameCanvas.playerState == 0, "standing");
        standAt(near.x - 20, 208);
        game().setFacing(1);
        Display.getDisplay(GameCanvas.midlet).setCurrent(new Form("call"));
        waitFor(() -> game().pauseFlag == 1, "the pause");
        game().targetIndex = monsters.monsterCount - 1;
        monsters.counterCount = 0;
        int nearHp = near.hp;
        int lastHp = last.hp;
        game().attackEnemy(game().hero);
        assertTrue("the monster in front is struck", near.hp < nearHp);
        assertEquals(lastHp, last.hp);
    }
}
