import java.util.TimerTask;

/**
 * Repaints the canvas each time the timer fires. The loading countdown and every animation
 * advance on those paints.
 */
public final class RefreshTask extends TimerTask
{
    private final SkyscraperCanvas canvas;
    
    public RefreshTask(SkyscraperCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    public void run()
    {
        canvas.repaint();
    }
}
