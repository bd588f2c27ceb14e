import static org.junit.Assert.*;

import org.junit.Test;

// The start: cover, loading, music prompt, title menu and exit.
public class StartTest
{
    @Test
    public void coverAndLoadingLeadToTheMusicPromptWhoseYesPlaysTitleMusic() throws Exception
    {
        GameCanvas c=Device.start();
        Device.frames(c,70);
        assertEquals(1,c.engine.screen);
        Device.frames(c,8);
        // Eight steps, the last of which loads the soft key labels.
        assertEquals(2,c.engine.screen);
        assertEquals(31,c.stats[0]);
        assertNotNull(c.engine.footerRightImage);
        c.keyPressed(-6);
        assertEquals(1,c.engine.mode);
        assertEquals(4,c.engine.screen);
        assertTrue(Device.within(() -> c.musicPlaying));
    }

    @Test
    public void noTurnsSoundOffAndTheTitleExitItemEndsTheGame() throws Exception
    {
        GameCanvas c=Device.title(-7);
        assertEquals(0,c.engine.mode);
        assertEquals(2,c.engine.counters[32]);
        Thread.sleep(300);
        assertNull(c.player);
        // Left from the first item wraps round to the last, exit.
        c.keyPressed(-4);
        assertEquals(1,c.stats[1]);
        c.keyPressed('4');
        c.keyPressed(-3);
        assertEquals(5,c.stats[1]);
        c.keyPressed(-5);
        assertEquals(0,c.engine.state);
    }
}
