import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. Its statics hold the state that the screens share.
 */
public final class SkyScraper_N240_320 extends MIDlet
{
    public static boolean paused, gameOver, soundOn;
    
    /** The current score, which both digit painters draw. */
    public static int score;
    
    public static String selectedCountry = "other", playerName = "";
    
    /** The top five, best first. */
    public static int[] topScores = {50, 40, 30, 20, 10};
    public static String[] topNames = {"ann", "bob", "cy", "dee", "eve"};
    
    /** The one canvas, which the name form and the scorecard show again. */
    SkyscraperCanvas canvas;
    
    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new SkyscraperCanvas(this);
        }
        
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    protected void pauseApp()
    {
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        notifyDestroyed();
    }
}
