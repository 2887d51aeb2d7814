import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * The game: the stack, the falling piece and the demolition ball, moved by its own thread one
 * tick at a time. GameScreen reads the fields to draw them.
 */
public final class GameLogic implements Runnable
{
    private static final int TICK = 50, FALL_TICKS = 10, BALL_EVERY = 10, BALL_STEP = 5;
    
    /** Rows top to bottom, 14 columns; true where a block stands. */
    public boolean[][] stack = new boolean[16][14];
    
    /** Low nibble the shape, next nibble the rotation. */
    public int pieceCode, pieceRow, pieceColumn;
    
    /** The full rows of the last landing, lowest first, and their number. */
    public int[] collapseRows = new int[4];
    public int collapseCount;
    
    /** Set when a landing filled rows; the screen takes it. */
    public boolean landed;
    
    /** The demolition ball: its column and the screen y of its bottom edge. */
    public boolean dropping;
    public int dropColumn, dropY;
    
    private int nextCode, ticks, spawned;
    private boolean fast, started, ended;
    private final Random random = new Random();
    
    public synchronized void reset()
    {
        stack = new boolean[16][14];
        SkyScraper_N240_320.score = 0;
        SkyScraper_N240_320.gameOver = false;
        SkyScraper_N240_320.paused = false;
        collapseCount = 0;
        landed = false;
        dropping = false;
        fast = false;
        ticks = 0;
        spawned = 0;
        ended = false;
        nextCode = randomCode();
        spawnPiece();
        started = true;
        notifyAll();
    }
    
    public void run()
    {
        synchronized (this)
        {
            // The thread starts just before reset(): wait for it, so nothing of the last game is
            // touched.
            while (!started)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ie)
                {
                    return;
                }
            }
            
            started = false;
        }
        
        while (!ended)
        {
            try
            {
                Thread.sleep(TICK);
            }
            catch (InterruptedException ie)
            {
                return;
            }
            
            tick();
        }
    }
    
    private synchronized void tick()
    {
        if (ended || SkyScraper_N240_320.paused || collapseCount > 0)
        {
            return;
        }
        
        if (dropping)
        {
            dropBall();
        }
        
        if (fast || ++ticks >= FALL_TICKS)
        {
            ticks = 0;
            
            if (fits(pieceCode, pieceRow + 1, pieceColumn))
            {
                pieceRow++;
            }
            else
            {
                land();
            }
        }
    }
    
    private void dropBall()
    {
        int row = 0;
        
        while (row < stack.length && !stack[row][dropColumn])
        {
            row++;
        }
        
        int top = 21 + 15 * row;
        
        dropY = Math.min(dropY + BALL_STEP, top);
        
        if (dropY == top)
        {
            if (row < stack.length)
            {
                stack[row][dropColumn] = false;
            }
            
            dropping = false;
        }
    }
    
    private void land()
    {
        boolean[][] piece = shape(pieceCode);
        
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                if (piece[y][x])
                {
                    stack[pieceRow + y][pieceColumn + x] = true;
                }
            }
        }
        
        int count = 0;
        
        for (int row = stack.length - 1; row >= 0; row--)
        {
            boolean full = true;
            
            for (int x = 0; x < stack[row].length; x++)
            {
                full &= stack[row][x];
            }
            
            if (full)
            {
                collapseRows[count++] = row;
            }
        }
        
        if (count > 0)
        {
            // The screen sinks the full rows, slides them away and then calls spawnPiece().
            collapseCount = count;
            landed = true;
        }
        else
        {
            spawnPiece();
        }
    }
    
    /**
     * Swaps row with the row under it when that one exists and is not one of collapseRows, and
     * says whether it did.
     */
    public synchronized boolean sinkRow(int row)
    {
        if (row + 1 >= stack.length)
        {
            return false;
        }
        
        for (int i = 0; i < collapseCount; i++)
        {
            if (collapseRows[i] == row + 1)
            {
                return false;
            }
        }
        
        boolean[] below = stack[row + 1];
        
        stack[row + 1] = stack[row];
        stack[row] = below;
        
        return true;
    }
    
    /**
     * Takes the finished floors, which have sunk to the bottom, out of the stack and scores them,
     * then brings in the next piece. When it cannot enter, the game is over.
     */
    public synchronized void spawnPiece()
    {
        for (int i = 0; i < collapseCount; i++)
        {
            for (int row = stack.length - 1; row > 0; row--)
            {
                stack[row] = stack[row - 1];
            }
            
            stack[0] = new boolean[stack[0].length];
            SkyScraper_N240_320.score += 10;
        }
        
        collapseCount = 0;
        pieceCode = nextCode;
        pieceRow = 0;
        pieceColumn = 5;
        nextCode = randomCode();
        
        if (++spawned % BALL_EVERY == 0 && !dropping)
        {
            dropping = true;
            dropColumn = random.nextInt(stack[0].length);
            dropY = 0;
        }
        
        if (!fits(pieceCode, pieceRow, pieceColumn))
        {
            SkyScraper_N240_320.gameOver = true;
            ended = true;
        }
    }
    
    public int nextPieceCode()
    {
        return nextCode;
    }
    
    /** A key press: move, turn or start the fast drop. */
    public synchronized void applyKey(int gameAction)
    {
        if (SkyScraper_N240_320.paused || collapseCount > 0)
        {
            return;
        }
        
        switch (gameAction)
        {
            case Canvas.LEFT :
            case Canvas.RIGHT :
                int column = pieceColumn + (gameAction == Canvas.LEFT ? -1 : 1);
                
                if (fits(pieceCode, pieceRow, column))
                {
                    pieceColumn = column;
                }
                break;
            case Canvas.UP :
            case Canvas.FIRE :
                int turned = (pieceCode & 0xF) | ((((pieceCode >> 4) + 1) & 3) << 4);
                
                if (fits(turned, pieceRow, pieceColumn))
                {
                    pieceCode = turned;
                }
                break;
            case Canvas.DOWN :
                fast = true;
                break;
            default :
                break;
        }
    }
    
    /** A key release: letting go of DOWN ends the fast drop. */
    public synchronized void applyAction(int gameAction)
    {
        if (gameAction == Canvas.DOWN)
        {
            fast = false;
        }
    }
    
    /** Ends the running game; its thread leaves within a tick. The score stays. */
    public synchronized void endGame()
    {
        ended = true;
    }
    
    private boolean fits(int code, int row, int column)
    {
        boolean[][] piece = shape(code);
        
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                if (piece[y][x] && (row + y >= stack.length || column + x < 0
                        || column + x >= stack[0].length || stack[row + y][column + x]))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    private static boolean[][] shape(int code)
    {
        return ShapeTable.getShape((byte) (code & 0xF), (byte) ((code >> 4) & 0xF));
    }
    
    private int randomCode()
    {
        return random.nextInt(7);
    }
}
