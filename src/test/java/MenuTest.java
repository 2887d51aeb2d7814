/*
 * Drives the real canvas from the main menu. The menu is reached once per class, so each test
 * leaves it on the menu. Text wrapping is checked by painting to an offscreen image and scanning
 * one pixel row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu, the screens it opens and the Exit item; each test begins and ends on the menu. */
public class MenuTest extends MidletHarness
{
    @BeforeClass
    public static void menu() throws Exception
    {
        toMenu();
    }
    
    @Test
    public void upAndDownWrapOverSevenItems() throws Exception
    {
        selectMainItem(0);
        // From item 0, UP wraps to the seventh item, index 6.
        action(Canvas.UP);
        assertEquals(6, field("mainMenuSelection"));
        action(Canvas.DOWN);
        assertEquals(0, field("mainMenuSelection"));
        action(Canvas.DOWN);
        assertEquals(1, field("mainMenuSelection"));
    }
    
    @Test
    public void infoScreensShowWrappedTextAndFireReturns() throws Exception
    {
        // Each pair is a menu item and the state FIRE opens.
        int[][] itemAndState = {{1, 101}, {5, 105}, {3, 103}};
        for (int[] pair : itemAndState)
        {
            selectMainItem(pair[0]);
            action(Canvas.FIRE);
            assertEquals(pair[1], SkyscraperCanvas.gameState);
            Image shot = Image.createImage(240, 320);
            canvas.paint(shot.getGraphics());
            int[] row = new int[240];
            // The state-103 screen is opened and closed but its pixels are not checked.
            if (pair[1] != 103)
            {
                // the third text line, in the white text font, stays within 25 cells of 6 px
                shot.getRGB(row, 0, 240, 0, 90 + 3 * (pair[1] == 101 ? 12 : 15) + 2, 240, 1);
                // For state 101 the row is 90 + 3 × 12 + 2 = 128; at x 20 a white text pixel is
                // expected.
                assertEquals(0xFFFFFF, row[20] & 0xFFFFFF);
                // 15 + 25 × 6 = 165: no white from there rightwards.
                for (int x = 15 + 25 * 6; x < 240; x++)
                {
                    assertTrue("text past the wrap at x " + x, (row[x] & 0xFFFFFF) != 0xFFFFFF);
                }
            }
            // FIRE again returns to the menu, state 0, ready for the next pair.
            action(Canvas.FIRE);
            assertEquals(0, SkyscraperCanvas.gameState);
        }
    }
}
