import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap-font painter. A font image is one row of equal cells for the 95 printable ASCII
 * characters, ' ' to '~' in order: a cell is width / 95 wide and as tall as the image.
 */
public final class FontRenderer
{
    private static final int FIRST = ' ', CELLS = 95;
    
    private final int width, height;
    
    private String title = "";
    private String[] lines = new String[0];
    
    public FontRenderer(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
    
    /** Draws text with its left edge at x and its top at y. */
    public static void drawText(Graphics g, String text, int x, int y, Image font)
    {
        int cellWidth = font.getWidth() / CELLS;
        
        for (int i = 0; i < text.length(); i++)
        {
            int cell = text.charAt(i) - FIRST;
            
            if (cell >= 0 && cell < CELLS)
            {
                g.drawRegion(font, cell * cellWidth, 0, cellWidth, font.getHeight(), Sprite.TRANS_NONE,
                             x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /** Draws text centred on x, with its top at y. */
    public static void drawCentered(Graphics g, String text, int x, int y, Image font)
    {
        drawText(g, text, x - text.length() * (font.getWidth() / CELLS) / 2, y, font);
    }
    
    /** Word-wraps text into lines of at most lineLength characters. */
    public void setMessage(String title, String text, int lineLength)
    {
        Vector wrapped = new Vector();
        String line = "";
        int start = 0;
        
        while (start < text.length())
        {
            int end = text.indexOf(' ', start);
            
            if (end < 0)
            {
                end = text.length();
            }
            
            String word = text.substring(start, end);
            
            start = end + 1;
            
            if (line.length() > 0 && line.length() + 1 + word.length() > lineLength)
            {
                wrapped.addElement(line);
                line = "";
            }
            
            line = line.length() == 0 ? word : line + " " + word;
        }
        
        if (line.length() > 0)
        {
            wrapped.addElement(line);
        }
        
        this.title = title;
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }
    
    /**
     * Draws the title centred on the screen at y, and line i at (x, y + (i + 1) * lineHeight).
     */
    public void drawMessage(Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont)
    {
        drawCentered(g, title, width / 2, y, titleFont);
        
        // Lines below the screen are not drawn.
        for (int i = 0; i < lines.length && y + (i + 1) * lineHeight < height; i++)
        {
            drawText(g, lines[i], x, y + (i + 1) * lineHeight, textFont);
        }
    }
}
