/*
 * Follows startup: state 8 while loadingTicks counts down, then state 7 with the music started.
 * FIRE then goes to state 0, and the music field is cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest extends MidletHarness
{
    @Test
    public void loadingThenIntroWithMusicThenMenu() throws Exception
    {
        assertEquals(8, SkyscraperCanvas.gameState);
        waitFor("the bar to grow", () -> SkyscraperCanvas.loadingTicks < 15);
        waitFor("the intro", () -> SkyscraperCanvas.gameState == 7);
        Player music = (Player) field("music");
        waitFor("the music", () -> music.getState() == Player.STARTED);
        action(Canvas.FIRE);
        assertEquals(0, SkyscraperCanvas.gameState);
        assertTrue(field("music") == null);
    }
}
