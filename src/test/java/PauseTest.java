/*
 * Drives the pause controls through the harness's key helpers. The right soft key, code -7 in
 * FullCanvas, toggles the paused flag, and while paused pieceRow must not change. The test then
 * picks pause menu items by index: Continue resumes falling, New Game clears the stack and resets
 * the row, and Exit Game ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The soft keys in play and the pause menu; Save Game And Exit is in ScoreTest. */
public class PauseTest extends MidletHarness
{
    @Test
    public void pauseBannerContinueNewGameAndExit() throws Exception
    {
        toMenu();
        GameLogic game = startGame();
        press(-7);
        assertTrue(SkyScraper_N240_320.paused);
        int row = game.pieceRow;
        // 700 ms is long enough for an unpaused piece to drop at least one row, so an unchanged
        // row shows the pause holds.
        Thread.sleep(700);
        assertEquals("the game stands still", row, game.pieceRow);
        press(-7);
        assertFalse(SkyScraper_N240_320.paused);
        
        pauseMenu(1); // Continue
        assertEquals(11, SkyscraperCanvas.gameState);
        assertFalse(SkyScraper_N240_320.paused);
        int now = game.pieceRow;
        waitFor("the piece to fall again", () -> game.pieceRow > now);
        
        // Marks the bottom-left cell so that its being clear after New Game proves the stack was
        // rebuilt rather than kept.
        game.stack[15][0] = true;
        pauseMenu(3); // New Game
        assertEquals(3, SkyscraperCanvas.gameState);
        action(Canvas.FIRE);
        assertEquals(11, SkyscraperCanvas.gameState);
        assertFalse("a fresh stack", game.stack[15][0]);
        assertEquals(0, game.pieceRow);
        
        pauseMenu(4); // Exit Game
        // The MIDlet has ended once the bridge's current MIDlet is no longer the one the harness
        // launched.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
