/*
 * Exercises GameLogic directly. One test moves and turns a piece with no thread running. The
 * others start its thread, set up the board while holding the game's lock so that no tick runs in
 * between, then poll public fields until the thread has acted. end stops whatever thread a test
 * started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The rules of play, on GameLogic with its own thread as GameScreen.startGame runs it. */
public class GameLogicTest
{
    private final GameLogic game = new GameLogic();
    private Thread thread;
    
    /**
     * The thread starts before reset, as run expects; reset's notifyAll releases its wait.
     */
    private void start()
    {
        thread = new Thread(game);
        thread.start();
        game.reset();
    }
    
    /**
     * endGame lets the loop leave within a tick; the join is bounded at one second.
     */
    @After
    public void end() throws InterruptedException
    {
        game.endGame();
        if (thread != null)
        {
            thread.join(1000);
        }
    }
    
    /**
     * Starting at column 1 or 2 leaves the row short of full.
     */
    private static void fill(boolean[] row, int fromColumn)
    {
        for (int x = fromColumn; x < row.length; x++)
        {
            row[x] = true;
        }
    }
    
    @Test
    public void movesAndTurnsStopAtWallsAndBlocks()
    {
        // No thread runs here, so only applyKey moves the piece, which reset placed at row 0,
        // column 5.
        game.reset();
        game.pieceCode = 1; // O: columns 0-1 of its grid
        for (int i = 0; i < 20; i++)
        {
            game.applyKey(Canvas.LEFT);
        }
        assertEquals(0, game.pieceColumn);
        for (int i = 0; i < 20; i++)
        {
            game.applyKey(Canvas.RIGHT);
        }
        // The O is two cells wide, so in 14 columns it stops with its left cell at 12.
        assertEquals(12, game.pieceColumn);
        // This block sits beside the O's lower-left cell, which is at row 1, column 12.
        game.stack[1][11] = true;
        game.applyKey(Canvas.LEFT);
        assertEquals(12, game.pieceColumn);
        
        game.pieceCode = 0; // I, lying in row 1; turned, it stands in column 2
        game.pieceColumn = 5;
        game.applyKey(Canvas.FIRE);
        assertEquals(1, game.pieceCode >> 4);
        assertTrue(ShapeTable.getShape((byte) 0, (byte) 1)[3][2]);
        // At row 0 and column 5, the piece turned twice would cover row 2, columns 5 to 8.
        game.stack[2][6] = true;
        game.applyKey(Canvas.UP); // turned again it lies in row 2, over that block
        assertEquals(1, game.pieceCode >> 4);
        
        SkyScraper_N240_320.paused = true;
        game.applyKey(Canvas.RIGHT);
        // Paused, applyKey ignores every key.
        assertEquals(5, game.pieceColumn);
    }
    
    @Test
    public void fullRowsCollapseLowestFirstThenScore() throws Exception
    {
        start();
        synchronized (game)
        {
            fill(game.stack[15], 1);
            fill(game.stack[14], 2);
            fill(game.stack[13], 1);
            game.pieceCode = 0 | (1 << 4); // I standing in column 2 of its grid
            // Column 2 of the grid at -2 is board column 0; fits checks only filled cells, so a
            // negative pieceColumn is allowed.
            game.pieceColumn = -2;
            game.pieceRow = 8;
            game.applyKey(Canvas.DOWN);
        }
        // With rows to collapse, tick returns at once, so the board holds still while it is
        // checked.
        while (!game.landed)
        {
            Thread.sleep(10);
        }
        assertEquals(2, game.collapseCount);
        assertArrayEquals(new int[] {15, 13}, new int[] {game.collapseRows[0], game.collapseRows[1]});
        // Row 15 has no row below it.
        assertFalse(game.sinkRow(15));
        assertTrue(game.sinkRow(13)); // the part row 14 rises above it
        // Row 13 is now the old row 14, whose column 1 was empty.
        assertFalse(game.stack[13][1]);
        // The full row has moved to 14; sinkRow(14) is refused because row 15 below is still
        // listed.
        game.collapseRows[1] = 14;
        assertFalse(game.sinkRow(14));
        // Two collapses shift the stack down twice, dropping the bottom row and adding 10 points
        // each time.
        game.spawnPiece();
        assertEquals(20, SkyScraper_N240_320.score);
        assertEquals(0, game.collapseCount);
        assertTrue(game.stack[15][0] && !game.stack[15][1]); // the part row, now at the bottom
        assertTrue(game.stack[14][0] && !game.stack[14][1]); // the I's top cell, 2 lower
    }
    
    @Test
    public void ballKnocksOutTheTopBlockOfItsColumn() throws Exception
    {
        start();
        synchronized (game)
        {
            // reset made the first spawn, so the tenth is the ninth call here.
            for (int i = 0; i < 9; i++)
            {
                assertFalse(game.dropping);
                game.spawnPiece();
            }
            assertTrue("every tenth piece sends the ball", game.dropping);
            // The ball stops at the topmost block in its column, row 10, so row 12 must survive.
            game.stack[10][game.dropColumn] = true;
            game.stack[12][game.dropColumn] = true;
        }
        while (game.dropping)
        {
            Thread.sleep(10);
        }
        // 21 + 15 × 10 = 171; the last step is clipped to that exact value.
        assertEquals(21 + 15 * 10, game.dropY);
        assertFalse(game.stack[10][game.dropColumn]);
        assertTrue(game.stack[12][game.dropColumn]);
    }
    
    @Test
    public void threadWaitsForResetAndGameEndsWhenPieceCannotEnter() throws Exception
    {
        SkyScraper_N240_320.gameOver = true; // as the last game left it
        thread = new Thread(game);
        thread.start();
        // Until reset it waits rather than ticking, so it must still be alive.
        Thread.sleep(100);
        assertTrue(thread.isAlive());
        game.reset();
        assertFalse(SkyScraper_N240_320.gameOver);
        synchronized (game)
        {
            fill(game.stack[2], 1); // not full, so the piece lands on it and stays
        }
        // Pieces pile up against row 2 until one cannot fit at row 0, column 5; spawnPiece then
        // ends the game, and run returns.
        thread.join(2000);
        assertTrue(SkyScraper_N240_320.gameOver);
        assertFalse(thread.isAlive());
    }
}
