/*
 * From the main menu, UP wraps the selection to the last item, Exit, and FIRE on it must end the
 * MIDlet.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletHarness
{
    @Test
    public void exitItemEndsTheMidlet() throws Exception
    {
        toMenu();
        action(Canvas.UP);
        action(Canvas.FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
