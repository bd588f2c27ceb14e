/*
 * Runs the game as a MIDlet: it shows a GameCanvas tied to itself, and on shutdown clears the
 * engine state, then stops music and the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    GameCanvas canvas = new GameCanvas(this);

    public GameMIDlet()
    {
        // Shown from the constructor, so the canvas is current before startApp runs.
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void quit()
    {
        // Any exception from shutdown is swallowed, so quit never throws.
        try
        {
            destroyApp(true);
            notifyDestroyed();
        }
        catch(Exception exception) { }
    }

    public void startApp()
    {
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        canvas.engine.state = 0;
        canvas.stopMusic();
        canvas.stopGame();
        notifyDestroyed();
    }
}
