/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package registry
 * serves: a plain MIDP 2.0 Canvas that switches itself to full-screen mode, with the codes of
 * the two soft keys.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    /** Left soft key. */
    public static final int KEY_SOFTKEY1 = -6;

    /** Right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
