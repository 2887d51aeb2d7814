/*
 * Takes the player's name after a game and, on OK, slots the score into the top-five arrays held
 * as statics on the MIDlet. init must run first: it sets whether OK also posts the score and what
 * the field starts with. Posting runs on a new thread, and the form switches back to the canvas
 * without waiting for it.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The name form after a game. OK puts the score into the top five and, when it is to be
 * submitted, sends it to the score server; then the top five is shown.
 */
public final class CountryMenu extends Form implements CommandListener, Runnable
{
    private final SkyScraper_N240_320 midlet;
    /**
     * At most 12 characters, any kind.
     */
    private final TextField nameField = new TextField("Your name", "", 12, TextField.ANY);
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private boolean submit;
    /**
     * Built on the UI thread in commandAction, then read by run on the posting thread.
     */
    private String sent;
    
    public CountryMenu(SkyScraper_N240_320 midlet)
    {
        super("submit score");
        this.midlet = midlet;
        append(nameField);
        addCommand(okCommand);
        setCommandListener(this);
    }
    
    public void init(boolean submit, String name)
    {
        this.submit = submit;
        nameField.setString(name);
    }
    
    /**
     * okCommand is the only command added, so every call is handled as OK.
     */
    public void commandAction(Command c, Displayable d)
    {
        String name = nameField.getString();
        int score = SkyScraper_N240_320.score;
        int[] scores = SkyScraper_N240_320.topScores;
        String[] names = SkyScraper_N240_320.topNames;
        
        // Kept as the player name even when the score misses the table.
        SkyScraper_N240_320.playerName = name;
        
        // Only a score strictly above fifth place enters. With {50, 40, 30, 20, 10} and 35: 30 and
        // 20 shift down a place, the loop stops at 40, and 35 goes into index 2, giving {50, 40,
        // 35, 30, 20}.
        if (score > scores[scores.length - 1])
        {
            int i = scores.length - 1;
            
            // Shifting stops at an equal score, so an older equal entry stays ahead of the new
            // one.
            for (; i > 0 && score > scores[i - 1]; i--)
            {
                scores[i] = scores[i - 1];
                names[i] = names[i - 1];
            }
            
            scores[i] = score;
            names[i] = name;
        }
        
        if (submit)
        {
            // Three lines, each ending in a newline: name, country, score.
            sent = name + "\n" + SkyScraper_N240_320.selectedCountry + "\n" + score + "\n";
            new Thread(this).start();
        }
        
        SkyscraperCanvas.gameState = 103;
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
    }
    
    /** POSTs name, country and score, one per line, to Score-URL. */
    public void run()
    {
        try
        {
            HttpConnection http = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            
            try
            {
                http.setRequestMethod(HttpConnection.POST);
                
                OutputStream out = http.openOutputStream();
                
                out.write(sent.getBytes("UTF-8"));
                out.close();
                // Reading the response code completes the exchange; its value is not checked.
                http.getResponseCode();
            }
            finally
            {
                http.close();
            }
        }
        catch (IOException ioe)
        {
            // A failed post is only printed; the player sees nothing.
            ioe.printStackTrace();
        }
    }
}
