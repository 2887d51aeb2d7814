/*
 * Checks the sound setting. With soundOn cleared during loading, the intro's music is only
 * prefetched and never started. Main menu item 2 then toggles soundOn, and both menus' item 2
 * labels change together, each naming the setting a press would switch to.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends MidletHarness
{
    @Test
    public void soundOffKeepsIntroSilentAndItemFlipsBothLabels() throws Exception
    {
        SkyScraper_N240_320.soundOn = false; // still on the loading screen
        waitFor("the intro", () -> SkyscraperCanvas.gameState == 7);
        // The 300 ms pause gives the intro time to start the music if it were going to, before
        // checking that it stays PREFETCHED.
        Thread.sleep(300);
        assertEquals(Player.PREFETCHED, ((Player) field("music")).getState());
        action(Canvas.FIRE);
        // FIRE leaves the intro, and two DOWNs move from the first main menu item to item 2.
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertTrue(SkyScraper_N240_320.soundOn);
        assertArrayEquals(new String[] {"sound OFF", "sound OFF"},
                          new String[] {((String[]) field("mainMenuItems"))[2], ((String[]) field("pauseMenuItems"))[2]});
        action(Canvas.FIRE);
        assertFalse(SkyScraper_N240_320.soundOn);
        assertArrayEquals(new String[] {"sound ON", "sound ON"},
                          new String[] {((String[]) field("mainMenuItems"))[2], ((String[]) field("pauseMenuItems"))[2]});
    }
}
