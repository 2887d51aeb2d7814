/*
 * Plays one game through the canvas's key handlers. It moves and turns a piece, holds DOWN for a
 * fast drop, and checks that the preview code becomes the next piece. It then rewrites the board
 * by hand to force a collapse that scores 20 and scrolls the view by 30, and finally fills the
 * board so the game ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Story, then a game played through the canvas to its end. */
public class PlayTest extends MidletHarness
{
    @Test
    public void playMovesLandsCollapsesAndEnds() throws Exception
    {
        toMenu();
        GameLogic game = startGame();
        int column = game.pieceColumn;
        action(Canvas.LEFT);
        assertEquals(column - 1, game.pieceColumn);
        action(Canvas.UP);
        assertEquals(1, game.pieceCode >> 4);
        // The preview is read before the drop, because landing replaces the current piece with
        // this one.
        int next = game.nextPieceCode();
        // keyPressed is used instead of action so the key stays held and the drop keeps going
        // until keyReleased.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        waitFor("the fast drop to land it", () -> java.util.Arrays.toString(game.stack[15]).contains("true"));
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        assertEquals("the preview showed the piece that comes", next, game.pieceCode);
        
        // floors 15 and 13 lack column 7, floor 14 between them is part built: an I fills both
        int scroll = (Integer) field(field("renderer"), "scrollY");
        // The board, piece, column and row are rewritten while holding game's monitor, so any code
        // that also locks on game sees them change as one step.
        synchronized (game)
        {
            game.stack = new boolean[16][14];
            for (int x = 0; x < 14; x++)
            {
                game.stack[15][x] = game.stack[13][x] = x != 7;
                game.stack[14][x] = x < 4;
            }
            game.pieceCode = 1 << 4; // I standing in grid column 2
            game.pieceColumn = 5;
            game.pieceRow = 0;
        }
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        waitFor("the floors to sink and slide", () -> SkyScraper_N240_320.score == 20);
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        // The collapse must move the renderer's scrollY by exactly 30 from its value before the
        // drop.
        assertEquals(scroll + 30, (int) (Integer) field(field("renderer"), "scrollY"));
        assertTrue(game.stack[15][0] && game.stack[15][7] && !game.stack[15][5]);
        
        synchronized (game)
        {
            // Rows 2 to 15 in columns 1 to 13 are filled, which leaves the board with no room and
            // drives the game to state 20.
            for (int y = 2; y < 16; y++)
            {
                for (int x = 1; x < 14; x++)
                {
                    game.stack[y][x] = true;
                }
            }
        }
        waitFor("the game-over screen", () -> SkyscraperCanvas.gameState == 20);
        // FIRE on state 20 leads to state 9, the same state gameScoring reaches through the pause
        // menu.
        action(Canvas.FIRE);
        assertEquals(9, SkyscraperCanvas.gameState);
    }
}
