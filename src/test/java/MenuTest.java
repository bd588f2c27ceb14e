/*
 * Tests the title menu's sound, instructions and story screens by key codes: -1 up, -2 down, -3
 * left, -4 right, -5 select, and -6 and -7 the soft keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The screens that the title menu opens: sound, instructions, game info and story.
public class MenuTest
{
    // Moves the title menu to the item and selects it.
    static void choose(GameCanvas c,int item)
    {
        // Presses right, which wraps over the six items, so six presses reach any of them; none
        // are pressed if the item is already chosen.
        for(int k=0;k<6&&c.stats[1]!=item;k++)
        {
            c.keyPressed(-4);
        }
        c.keyPressed(-5);
    }

    @Test
    public void soundOffSilencesTheTitleAndSoundOnBringsItsTrackBack() throws Exception
    {
        GameCanvas c=Device.title(-6);
        assertTrue(Device.within(() -> c.musicPlaying));
        choose(c,1);
        assertEquals(10,c.engine.screen);
        assertEquals("Sound off",c.engine.menuOptions[1]);
        c.keyPressed(-1);
        c.keyPressed(-5);
        assertEquals(0,c.engine.mode);
        assertEquals(4,c.engine.screen);
        // After sound off the player goes away and, checked 300 ms later, stays away.
        assertTrue(Device.within(() -> c.player==null));
        Thread.sleep(300);
        assertNull(c.player);
        // The title item is still 1, so choose presses no key; the options open on row 0, which is
        // sound on.
        choose(c,1);
        c.keyPressed(-5);
        assertEquals(1,c.engine.mode);
        assertTrue(Device.within(() -> c.musicPlaying));
    }

    @Test
    public void instructionsPageDownAndUpAndStartAtTheTopAgain()
    {
        GameCanvas c=Device.title(-7);
        choose(c,2);
        assertEquals(11,c.engine.screen);
        c.keyPressed(-2);
        c.keyPressed('8');
        // Each step scrolls 6 rows, so two downs give 12.
        assertEquals(12,c.scrollOffset);
        Device.frames(c,1);
        assertEquals(17,c.scrollEnd);
        c.keyPressed(-1);
        assertEquals(6,c.scrollOffset);
        c.keyPressed(-7);
        assertEquals(4,c.engine.screen);
        choose(c,2);
        // Reopening the instructions runs open's resetScroll.
        assertEquals(0,c.scrollOffset);
    }

    @Test
    public void pagingPastTheStoryShowsItsImageAndUpReturnsToTheText()
    {
        GameCanvas c=Device.title(-7);
        choose(c,4);
        assertEquals(13,c.engine.screen);
        for(int k=0;k<3;k++)
        {
            c.keyPressed(-2);
        }
        assertEquals(0,c.engine.counters[45]);
        c.keyPressed(-2);
        // The fourth down passes the text and shows the image; up hides it and leaves the offset
        // at 18.
        assertEquals(1,c.engine.counters[45]);
        c.keyPressed(-1);
        assertEquals(0,c.engine.counters[45]);
        assertEquals(18,c.scrollOffset);
        c.keyPressed(-2);
        c.keyPressed(-7);
        choose(c,4);
        // open zeroes counters[45].
        assertEquals(0,c.engine.counters[45]);
    }
}
