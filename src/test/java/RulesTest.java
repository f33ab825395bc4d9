/*
 * Tests the rules directly on objects built in each test, after booting to the main menu so the
 * game exists. On layer 3, Stage tiles read 0 for empty, 1 for solid and 2 for a platform. The
 * clamp methods take the hero's position from cameraX and cameraY plus the player's screen offset,
 * so tests set the camera to place the hero. EventRunner tests likewise set scriptLines, lineIndex
 * and running before each executeNext.
 */
import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, checked on the booted game at its main menu: collision on the
 * stage maps, portal lookup, script commands, dialog paging, prompt cursors and hit boxes.
 */
public class RulesTest extends GameHarness {
    @Test
    public void mapsCollideAndPlatformsOnlyStopFalls() {
        toMainMenu();
        Stage stage = new Stage(1);
        // Stage 1 is 1280 by 256 pixels.
        assertEquals(1280, stage.mapPixelWidth);
        assertEquals(256, stage.mapPixelHeight);
        // getTile reads 1 left of the map and at y 256, the map's height. isSolid at (-5, 10)
        // still answers false.
        assertEquals("outside the map is solid", 1, stage.getTile(3, -1, 208));
        assertEquals(1, stage.getTile(3, 100, 256));
        assertFalse(stage.isSolid(-5, 10));
        assertEquals("ground", 1, stage.getTile(3, 100, 208));
        assertEquals("the pit", 0, stage.getTile(3, 584, 240));
        assertEquals("a platform", 2, stage.getTile(3, 500, 128));

        // Setting cameraX to 500 - getPlayerX() puts the hero at world x 500.
        stage.cameraX = 500 - game().getPlayerX();
        stage.cameraY = 120 - game().getPlayerY();
        // Falling 10 from y 120 would pass the platform top at 128, so the step is cut to 8.
        // Rising 16 from 140 to 124 is not cut. Falling 12 from 200 is cut to 8, landing on 208.
        assertEquals("falling stops on the platform's top", 8, stage.clampDeltaY(10));
        stage.cameraY = 140 - game().getPlayerY();
        assertEquals("rising passes through it", -16, stage.clampDeltaY(-16));
        stage.cameraY = 200 - game().getPlayerY();
        assertEquals("falling stops on ground", 8, stage.clampDeltaY(12));
        stage.cameraX = 12 - game().getPlayerX();
        stage.cameraY = 208 - game().getPlayerY();
        // A step of -10 from x 12 is cut to -4, stopping at x 8.
        assertEquals("the map's edge stops a walk left", -4, stage.clampDeltaX(-10));
    }

    @Test
    public void portalsAreFoundByPlaceDirectionAndId() {
        toMainMenu();
        Stage stage = new Stage(2);
        // Portal 1 of stage 2 leads to map 3. It is found at (1580, 208) with direction 1, but not
        // with direction 3 or 30 px further right.
        MapTrigger forward = stage.findPortalById(1);
        assertEquals(3, forward.targetMap);
        assertSame(forward, stage.findPortalAt(1580, 208, 1));
        assertNull("only the down key opens it", stage.findPortalAt(1580, 208, 3));
        assertNull("the box edge misses", stage.findPortalAt(1580 + 30, 208, 1));
        assertNull(stage.findPortalById(7));
        // Portal 1 is the last one in stage 2, so removing the last portal makes the lookup by id
        // 1 fail.
        stage.removeLastPortal();
        assertNull(stage.findPortalById(1));
        assertEquals("placed on the loaded map's height", 768, new Stage(3).findPortalById(1).y);
    }

    @Test
    public void scriptCommandsStepAndBranch() {
        toMainMenu();
        EventRunner runner = new EventRunner(game());
        // nextToken splits remainder on spaces. Once it is used up, it keeps returning the last
        // token.
        runner.remainder = "SetEvent 7";
        assertEquals("SetEvent", runner.nextToken());
        assertEquals("7", runner.nextToken());
        assertEquals("the last token repeats", "7", runner.nextToken());

        runner.scriptLines = new String[]{"SetEvent 7 2", "Unknown 1", "getDoorEventValue 7 2 4 5"};
        runner.running = true;
        runner.executeNext();
        assertEquals(2, EventRunner.eventValues[7]);
        assertEquals(1, runner.lineIndex);
        runner.executeNext();
        assertEquals("an unknown line stays current", 1, runner.lineIndex);
        runner.lineIndex = 2;
        runner.executeNext();
        assertEquals("the answer matched", 4, EventRunner.eventValues[7]);
        assertEquals(0, runner.lineIndex);
        runner.scriptLines = new String[]{"getDoorEventValue 7 2 4 5"};
        // Value 7 is now 4, not 2, so the same line stores 5 instead.
        runner.executeNext();
        assertEquals("it did not", 5, EventRunner.eventValues[7]);

        // startEvent(100) loads a script whose first line is LoadMapWithWarpZone. An Exit line
        // clears running.
        runner.startEvent(100);
        assertEquals("LoadMapWithWarpZone", runner.scriptLines[0]);
        runner.scriptLines = new String[]{"Exit"};
        runner.lineIndex = 0;
        runner.executeNext();
        assertFalse(runner.running);
        assertNull("no script for an unknown key", runner.getEventScript(7));
    }

    @Test
    public void dialogTextPagesByWhatFits() {
        toMainMenu();
        Font font = Font.getDefaultFont();
        // The test uses thirty characters and a width that fits five of the first one. With a null
        // Graphics and a final false argument, the call returns how many characters fit in 2 lines
        // from the given offset: 10 from 0, 10 from 20, 0 at the end, and 0 when the width is 1
        // px.
        char[] text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十".toCharArray();
        int width = font.charWidth('一') * 5;
        int shown = Draw.drawWrappedChars(null, font, text, 0, 0, 0, width, 2, false);
        assertEquals("two lines of five", 10, shown);
        assertEquals(10, Draw.drawWrappedChars(null, font, text, 20, 0, 0, width, 2, false));
        assertEquals("nothing left", 0, Draw.drawWrappedChars(null, font, text, 30, 0, 0, width, 2, false));
        assertEquals("too narrow for one char", 0, Draw.drawWrappedChars(null, font, text, 0, 0, 0, 1, 2, false));
    }

    @Test
    public void promptCursorsWrapOverTheirOptions() {
        toMainMenu();
        // Prompt 28 has two options, so up from 0 wraps to 1 and down from 1 wraps to 0.
        // keyReleased(0) comes before each prompt key.
        game().setPromptType(28);
        game().keyReleased(0);
        game().handlePromptKey(GameCanvas.keyUp);
        assertEquals(1, game().promptCursor);
        game().keyReleased(0);
        game().handlePromptKey(GameCanvas.keyDown);
        assertEquals(0, game().promptCursor);
        game().setPromptType(35);
        game().keyReleased(0);
        game().handlePromptKey(GameCanvas.keyDown);
        assertEquals("prompt 35 has one option", 0, game().promptCursor);
        game().keyReleased(0);
        game().handlePromptKey(GameCanvas.keySoftRight);
        assertEquals("and right soft cannot close it", 35, game().promptType);
    }

    @Test
    public void hitBoxesReachOnlyWhatTheyTouch() {
        toMainMenu();
        // With the attacker at (100, 208) and no reach, a 24 by 12 box at x 110 touches and one at
        // x 130 does not. A reach of 25 makes x 135 touch. A box at y 126 does not touch.
        MonsterManager monsters = new MonsterManager();
        assertTrue("feet 2 px apart still touch", monsters.inAttackRange(100, 208, 0, 0, 110, 206, 24, 12));
        assertFalse("too far to the side", monsters.inAttackRange(100, 208, 0, 0, 130, 206, 24, 12));
        assertTrue("a slash reaches 25 px", monsters.inAttackRange(100, 208, 25, 25, 135, 206, 24, 12));
        assertFalse("a monster on a platform above", monsters.inAttackRange(100, 208, 0, 0, 100, 126, 24, 12));
    }
}
