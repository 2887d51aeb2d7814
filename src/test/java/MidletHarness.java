import static org.junit.Assert.assertEquals;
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
    
    /** Reads a private field, for what a player sees but no accessor gives. */
    static Object field(Object target, String name) throws ReflectiveOperationException
    {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
    
    static Object field(String name) throws ReflectiveOperationException
    {
        return field(canvas, name);
    }
    
    static void selectMainItem(int item) throws Exception
    {
        assertEquals("on the main menu", 0, SkyscraperCanvas.gameState);
        while ((Integer) field("mainMenuSelection") != item)
        {
            action(Canvas.DOWN);
        }
    }
    
    /** From the main menu: Start Game, then FIRE on the scrolling story. */
    static GameLogic startGame() throws Exception
    {
        selectMainItem(0);
        action(Canvas.FIRE);
        assertEquals(3, SkyscraperCanvas.gameState);
        int scroll = (Integer) field("scrollY");
        waitFor("the story to scroll up", () -> (Integer) field("scrollY") < scroll - 3);
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
        canvas.paint(shot.getGraphics());
        int[] rgb = new int[240 * 320];
        shot.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        boolean shown = false;
        for (int i = 0; i < rgb.length; i++)
        {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF)
            {
                assertTrue("story text outside its box at y " + i / 240, i / 240 >= 105 && i / 240 < 295);
                shown = true;
            }
        }
        assertTrue(shown);
        action(Canvas.FIRE);
        assertEquals(11, SkyscraperCanvas.gameState);
        return (GameLogic) field(field("renderer"), "game");
    }
    
    /** In play: the left soft key, then FIRE on the pause menu's item. */
    static void pauseMenu(int item) throws Exception
    {
        press(-6);
        assertEquals(12, SkyscraperCanvas.gameState);
        while ((Integer) field("pauseMenuSelection") != item)
        {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }
    
    /** Starts the score stand-in, which the build does not compile, as its README says. */
    static Process startScoreServer() throws IOException, InterruptedException
    {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                                            String.valueOf(PORT)).redirectErrorStream(true).start();
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();
        assertTrue("score server: " + line, line != null && line.startsWith("score server on"));
        return server;
    }
}
