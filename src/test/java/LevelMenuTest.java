import static org.junit.Assert.*;

import org.junit.Test;

// In the level: the game menu, the pause on interruption and the mission text.
public class LevelMenuTest
{
    @Test
    public void theGameMenuContinuesTheLevelWhereItWasAndItsRowsOpenTheirScreens()
    {
        GameCanvas c=Device.level(1);
        c.keyReleased(-4);
        int at[]=Device.larva(c,Device.frames(c,1));
        c.keyPressed(-7);
        assertEquals(16,c.engine.screen);
        Device.frames(c,5);
        c.keyPressed(-5);
        assertEquals(7,c.engine.screen);
        assertArrayEquals(at,Device.larva(c,Device.frames(c,1)));
        c.keyPressed(-7);
        c.keyPressed(-2);
        c.keyPressed(-5);
        assertEquals(10,c.engine.screen);
        c.keyPressed(-5);
        assertEquals(16,c.engine.screen);
        // Up from the first row wraps round to the last, return to menu.
        c.keyPressed(-1);
        c.keyPressed(-5);
        assertEquals(4,c.engine.screen);
    }

    @Test
    public void hidingTheGameInALevelPausesItAndContinueResumesIt()
    {
        GameCanvas c=Device.level(1);
        c.hideNotify();
        Device.frames(c,1);
        assertEquals(15,c.engine.screen);
        assertEquals("Continue",c.engine.menuOptions[0]);
        c.showNotify();
        c.keyPressed(-5);
        assertEquals(7,c.engine.screen);
        // The larva is where it had walked to, and stands: held keys were let go on hiding.
        int at[]=Device.larva(c,Device.frames(c,1));
        assertTrue(at[0]>40);
        assertArrayEquals(at,Device.larva(c,Device.frames(c,3)));
        c.hideNotify();
        Device.frames(c,1);
        c.keyPressed(-2);
        c.keyPressed(-5);
        assertEquals(4,c.engine.screen);
    }

    @Test
    public void theMissionTextPagesAndGoesBackToTheGameMenu()
    {
        GameCanvas c=Device.level(2);
        c.keyPressed(-7);
        for(int k=0;k<3;k++)
        {
            c.keyPressed(-2);
        }
        c.keyPressed(-5);
        assertEquals(9,c.engine.screen);
        c.keyPressed(-2);
        assertEquals(6,c.scrollOffset);
        c.keyPressed(-2);
        assertEquals(6,c.scrollOffset);
        c.keyPressed(-1);
        assertEquals(0,c.scrollOffset);
        c.keyPressed(-7);
        assertEquals(16,c.engine.screen);
    }
}
