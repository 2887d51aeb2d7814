import javax.microedition.lcdui.Graphics;

/**
 * Fills bands that shade evenly from one colour to another.
 */
public final class GradientPainter
{
    private static int screenWidth, screenHeight;
    
    public static void configure(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }
    
    /**
     * Fills the band one 1 px line at a time, each RGB channel going evenly from topColour at the
     * first line to bottomColour at the last. Lines outside the configured screen, at the current
     * translation, are skipped. direction 0 is top to bottom, the only one there is.
     */
    public static void drawGradient(Graphics g, int x, int y, int width, int height,
                                    int topColour, int bottomColour, int direction)
    {
        if (x + g.getTranslateX() >= screenWidth)
        {
            return;
        }
        
        int steps = Math.max(1, height - 1);
        
        for (int i = 0; i < height; i++)
        {
            int screenY = y + i + g.getTranslateY();
            
            if (screenY < 0 || screenY >= screenHeight)
            {
                continue;
            }
            
            g.setColor(channel(topColour, bottomColour, 16, i, steps),
                       channel(topColour, bottomColour, 8, i, steps),
                       channel(topColour, bottomColour, 0, i, steps));
            g.fillRect(x, y + i, width, 1);
        }
    }
    
    private static int channel(int from, int to, int shift, int i, int steps)
    {
        int a = (from >> shift) & 0xFF;
        int b = (to >> shift) & 0xFF;
        
        return a + (b - a) * i / steps;
    }
}
