import javax.microedition.lcdui.Graphics;

/**
 * Clip rectangles as {x, y, width, height}.
 */
public final class ClipUtil
{
    /** The overlap of the clip (clipX, clipY, clipW, clipH) and the box (x, y, w, h). */
    public static int[] region(int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h)
    {
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipW, x + w);
        int bottom = Math.min(clipY + clipH, y + h);
        
        return new int[] {left, top, Math.max(0, right - left), Math.max(0, bottom - top)};
    }
    
    public static void apply(Graphics g, int[] r)
    {
        g.setClip(r[0], r[1], r[2], r[3]);
    }
}
