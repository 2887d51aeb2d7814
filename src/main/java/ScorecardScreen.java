/*
 * A list that reset clears and refills on a new thread. run fetches Score-URL and appends each
 * newline-ended line of the reply as one item, best first as the server sends it. A non-200 status
 * or any IOException appends a single error line instead. Back returns to the canvas; a fetch in
 * progress keeps running and filling the list.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The global scorecard: the score server's list, one entry a line, best first.
 */
public final class ScorecardScreen extends List implements CommandListener, Runnable
{
    private final SkyScraper_N240_320 midlet;
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    
    public ScorecardScreen(SkyScraper_N240_320 midlet)
    {
        super("Global Scorecard", List.IMPLICIT);
        this.midlet = midlet;
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    /** Empties the list and fetches it again on a thread of its own. */
    public void reset()
    {
        // Emptied before the thread starts, so a second reset does not add to the old entries.
        deleteAll();
        new Thread(this).start();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == backCommand)
        {
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
    }
    
    public void run()
    {
        try
        {
            // The same property CountryMenu posts to; here the request uses the default method.
            HttpConnection http = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            
            try
            {
                // A bad status is thrown as an IOException, so it ends in the same error item as a
                // lost connection.
                if (http.getResponseCode() != HttpConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + http.getResponseCode());
                }
                
                InputStream in = http.openInputStream();
                StringBuffer line = new StringBuffer();
                int c;
                
                while ((c = in.read()) != -1)
                {
                    // For example, "ann 50\nbob 40" gives the items "ann 50" and "bob 40".
                    if (c == '\n')
                    {
                        append(line.toString(), null);
                        line.setLength(0);
                    }
                    else
                    {
                        line.append((char) c);
                    }
                }
                
                // A last line with no closing newline still becomes an item.
                if (line.length() > 0)
                {
                    append(line.toString(), null);
                }
                
                in.close();
            }
            finally
            {
                http.close();
            }
        }
        catch (IOException ioe)
        {
            // Items read before the failure stay above this line.
            append("The score server cannot be reached", null);
        }
    }
}
