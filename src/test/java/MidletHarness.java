import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator, once per test class (each class runs in a JVM
 * of its own), and presses keys on its canvas as a player would.
 */
public abstract class MidletHarness
{
    /** The port of the score server that the tests start; Score-URL points there. */
    static final int PORT = 18642;
    
    static SkyScraper_N240_320 midlet;
    static SkyscraperCanvas canvas;
    
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        File jad = File.createTempFile("skyscraper", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad))
        {
            out.write("MIDlet-1: SkyScraper, , SkyScraper_N240_320\nScore-URL: http://localhost:" + PORT + "/scores\n");
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                                    "--propertiesjad", jad.getPath(), "SkyScraper_N240_320"});
        midlet = (SkyScraper_N240_320) MIDletBridge.getCurrentMIDlet();
        waitFor("the canvas", () -> current() != null);
        canvas = (SkyscraperCanvas) current();
    }
    
    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }
    
    /** Waits up to five seconds for the condition. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
    
    static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }
    
    static void action(int gameAction)
    {
        press(canvas.getKeyCode(gameAction));
    }
    
    /** Waits for the intro, then FIRE: the main menu. */
    static void toMenu() throws Exception
    {
        waitFor("the intro", () -> SkyscraperCanvas.gameState == 7);
        action(Canvas.FIRE);
    }
    
    /** Reads a private field of the canvas, for what a player sees but no accessor gives. */
    static Object field(String name) throws ReflectiveOperationException
    {
        java.lang.reflect.Field f = SkyscraperCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }
    
    /** Starts the score stand-in, which the build does not compile, as its README says. */
    static Process startScoreServer() throws IOException, InterruptedException
    {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                                            String.valueOf(PORT)).redirectErrorStream(true).start();
        server.getInputStream().read(); // its first line says it is listening
        return server;
    }
}
