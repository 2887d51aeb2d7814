/*
 * Covers the score flow against a score server process. The class starts that process and reaches
 * the menu once, so each test starts from the state the previous one left. gameScoring sets a
 * score and takes pause item 0 to reach state 9. From there, the left soft key goes through the
 * country picker and sends the score, while the right soft key goes straight to the name form and
 * keeps the score only in the local table. serverList reads the server's GET /scores text so a
 * test can check what arrived. The scorecard test posts entries itself, reads them back in order,
 * then kills the server and checks the error line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submitting a score, with and without the server, and the global scorecard, against the stand-in. */
public class ScoreTest extends MidletHarness
{
    /**
     * The scorecard test replaces this handle when it restarts the server, so AfterClass destroys
     * whichever process is current.
     */
    static Process server;
    
    @BeforeClass
    public static void serverAndMenu() throws Exception
    {
        server = startScoreServer();
        toMenu();
    }
    
    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }
    
    static String serverList() throws Exception
    {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + "/scores").openConnection();
        try (InputStream in = http.getInputStream())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are collected one at a time until read returns -1 and decoded only at the
            // end, so multi-byte UTF-8 characters are never split.
            for (int c; (c = in.read()) != -1; )
            {
                out.write(c);
            }
            return out.toString("UTF-8");
        }
    }
    
    /** A game whose score is made, then Save Game And Exit: the submit-score screen. */
    static void gameScoring(int score) throws Exception
    {
        startGame();
        // The score is written straight into the static field instead of being earned by play.
        SkyScraper_N240_320.score = score;
        pauseMenu(0);
        assertEquals(9, SkyscraperCanvas.gameState);
        assertEquals(score, SkyScraper_N240_320.score);
    }
    
    /** Types the name into the form and presses its OK: the top five shows. */
    static void enterName(String name) throws Exception
    {
        waitFor("the name form", () -> current() instanceof CountryMenu);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(name);
        ((CommandListener) form).commandAction((Command) field(form, "okCommand"), form);
        assertEquals(103, SkyscraperCanvas.gameState);
        waitFor("the canvas", () -> current() == canvas);
    }
    
    @Test
    public void yesPicksCountryThenNameAndSendsTheScore() throws Exception
    {
        gameScoring(70);
        // The left soft key, -6, answers yes and opens state 10, where LEFT/RIGHT move letterIndex
        // and UP/DOWN move countryIndex.
        press(-6);
        assertEquals(10, SkyscraperCanvas.gameState);
        // Both indices wrap. LEFT from letter 0 gives 25 and RIGHT returns to 0; UP from country 0
        // gives 6 and DOWN returns to 0.
        action(Canvas.LEFT);
        assertEquals(25, field("letterIndex"));
        action(Canvas.RIGHT);
        assertEquals(0, field("letterIndex"));
        action(Canvas.UP);
        assertEquals(6, field("countryIndex")); // "other", last of a
        action(Canvas.DOWN);
        assertEquals(0, field("countryIndex"));
        // Two RIGHTs and two DOWNs leave letterIndex 2 and countryIndex 2, and FIRE there must
        // select Chile.
        action(Canvas.RIGHT);
        action(Canvas.RIGHT);
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals("Chile", SkyScraper_N240_320.selectedCountry);
        enterName("amy");
        assertEquals(70, SkyScraper_N240_320.topScores[0]);
        assertEquals("amy", SkyScraper_N240_320.topNames[0]);
        // The server lists each entry as score, name and country separated by spaces and ending in
        // a newline.
        waitFor("the server to list it", () -> serverList().contains("70 amy Chile\n"));
        action(Canvas.FIRE);
        assertEquals(0, SkyscraperCanvas.gameState);
    }
    
    @Test
    public void noGoesStraightToNameAndKeepsTheScoreHere() throws Exception
    {
        gameScoring(35);
        // The right soft key, -7, skips the country picker and goes straight to the name form.
        press(-7);
        enterName("bo");
        int at = Arrays.asList(SkyScraper_N240_320.topNames).indexOf("bo");
        assertEquals(35, SkyScraper_N240_320.topScores[at]);
        // The score of 35 must sit between a higher and a lower entry, so the local table needs
        // entries on both sides of index at.
        assertTrue(SkyScraper_N240_320.topScores[at - 1] > 35 && SkyScraper_N240_320.topScores[at + 1] < 35);
        // The 500 ms pause gives any submission time to reach the server before checking that none
        // was made.
        Thread.sleep(500);
        assertFalse(serverList().contains("bo"));
        action(Canvas.FIRE);
    }
    
    @Test
    public void scorecardListsBestFirstOrSaysServerIsGone() throws Exception
    {
        // Each body has three lines, name, country and score, which is what POST /scores parses.
        // Scores of 5 and 900 make the order easy to check.
        for (String entry : new String[] {"yan\nOman\n5\n", "zed\nPeru\n900\n"})
        {
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + "/scores").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(entry.getBytes("UTF-8"));
            assertEquals(200, http.getResponseCode());
        }
        selectMainItem(4);
        action(Canvas.FIRE);
        assertEquals(104, SkyscraperCanvas.gameState);
        press(-6);
        waitFor("the scorecard", () -> current() instanceof ScorecardScreen);
        List list = (List) current();
        // The list counts as loaded once its last line starts with "5 ", the lowest score, and its
        // first line must be the 900 entry.
        waitFor("the list", () -> list.size() > 0 && list.getString(list.size() - 1).startsWith("5 "));
        assertEquals("900 zed Peru", list.getString(0));
        
        ((CommandListener) list).commandAction((Command) field(list, "backCommand"), list);
        waitFor("the canvas", () -> current() == canvas);
        // The test waits for the process to exit so that the next request finds nothing listening
        // on the port.
        server.destroy();
        server.waitFor();
        press(-6);
        waitFor("the word that the server is gone", () -> list.size() == 1 && list.getString(0).contains("cannot be reached"));
        ((CommandListener) list).commandAction((Command) field(list, "backCommand"), list);
        waitFor("the canvas", () -> current() == canvas);
        press(-7);
        assertEquals(0, SkyscraperCanvas.gameState);
        // The server is started again so AfterClass and any later test have a live process.
        server = startScoreServer();
    }
}
