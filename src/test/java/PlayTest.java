/*
 * Plays through the game with the Device helper's keys and frames, and checks the engine's screen,
 * cursor, mode and progress fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// A game's run: mode select, notice, mission, parent scene with briefing, level, progress and the
// final dialog.
public class PlayTest
{
    @Test
    public void hardModeBeforeNormalIsPassedShowsTheNotice()
    {
        GameCanvas c=Device.title(-7);
        c.keyPressed(-5);
        assertEquals(5,c.engine.screen);
        // Down selects row 1, hard mode, which before any normal finish opens the notice; any key,
        // here 7, leaves it.
        c.keyPressed(-2);
        c.keyPressed(-5);
        assertEquals(6,c.engine.screen);
        c.keyPressed('7');
        assertEquals(5,c.engine.screen);
        c.keyPressed(-7);
        assertEquals(4,c.engine.screen);
    }

    @Test
    public void missionSelectStaysBetweenTheFirstSceneAndTheFurthestLevel()
    {
        GameCanvas c=Device.mission(1);
        assertEquals(8,c.engine.screen);
        assertEquals(1,c.engine.missionMode);
        // With furthest 1 the cursor starts at scene 1. Right is clamped there, and four lefts
        // stop at -2.
        assertEquals(1,c.engine.levelProgress[1]);
        c.keyPressed(-4);
        assertEquals(1,c.engine.levelProgress[1]);
        for(int k=0;k<4;k++)
        {
            c.keyPressed(-3);
        }
        assertEquals(-2,c.engine.levelProgress[1]);
        c.keyPressed(-7);
        assertEquals(5,c.engine.screen);
    }

    @Test
    public void theBriefingPagesOneStringASelectThenTheLevelStarts()
    {
        GameCanvas c=Device.mission(1);
        c.keyPressed(-5);
        assertEquals(3,c.engine.screen);
        assertEquals(1,c.engine.sceneIndex);
        int frames=0;
        while(frames<100&&!Device.dialogShown(Device.frames(c,1)))
        {
            frames++;
        }
        // The scene's animation runs its 20 frames first; the game's own thread may add a few.
        assertTrue(frames>=15&&frames<100);
        assertTrue(c.engine.briefingMode);
        // Five selects page to string 5; the sixth finds no later string, closes the briefing and
        // starts the level.
        for(int k=0;k<5;k++)
        {
            c.keyPressed(-5);
        }
        assertEquals(5,c.engine.counters[11]);
        c.keyPressed(-5);
        assertEquals(7,c.engine.screen);
        assertFalse(c.engine.briefingMode);
        assertFalse(Device.dialogShown(Device.frames(c,1)));
    }

    @Test
    public void theLarvaWalksJumpsAndFallsBackOntoTheGround()
    {
        GameCanvas c=Device.level(1);
        assertEquals(7,c.engine.screen);
        // Releasing right stops the walk, so the larva stands on the ground.
        c.keyReleased(-4);
        int ground[]=Device.larva(c,Device.frames(c,1));
        int still[]=Device.larva(c,Device.frames(c,3));
        assertEquals(ground[0],still[0]);
        // 2 jumps straight up: two frames later x is unchanged and the top is higher.
        c.keyPressed('2');
        int up[]=Device.larva(c,Device.frames(c,2));
        assertEquals(ground[0],up[0]);
        assertTrue(up[1]<ground[1]);
        // A jump lasts 13 frames, so 20 frames are enough to land it.
        int down[]=Device.larva(c,Device.frames(c,20));
        assertEquals(ground[1],down[1]);
        // 1 jumps left at 4 pixels a frame.
        c.keyPressed('1');
        int jump[]=Device.larva(c,Device.frames(c,2));
        assertTrue(jump[0]<ground[0]&&jump[1]<ground[1]);
        // Down is not a jump key, and the larva still lands.
        c.keyPressed(-2);
        assertEquals(ground[1],Device.larva(c,Device.frames(c,20))[1]);
    }

    @Test
    public void aHintOpensOnceOnTheWayAndHoldsTheLarvaTillItIsPaged()
    {
        // Scene -2 has no briefing, so 25 frames get past the 20-frame countdown into the level.
        GameCanvas c=Device.mission(-2);
        c.keyPressed(-5);
        Device.frames(c,25);
        c.keyPressed('6');
        Image image=Device.frames(c,1);
        for(int k=0;k<40&&!Device.dialogShown(image);k++)
        {
            image=Device.frames(c,1);
        }
        // counters[10] rises only when the hint closes.
        assertEquals(0,c.engine.counters[10]);
        int at=Device.larva(c,image)[0];
        // While the hint is open the larva does not move.
        assertEquals(at,Device.larva(c,Device.frames(c,5))[0]);
        for(int k=0;k<12;k++)
        {
            c.keyPressed(-5);
        }
        assertFalse(Device.dialogShown(Device.frames(c,1)));
        assertEquals(1,c.engine.counters[10]);
        assertTrue(Device.larva(c,Device.frames(c,3))[0]>at);
    }

    @Test
    public void passingLevelsRaisesProgressAndTheLastEndsWithTheFinalDialogAndHardMode()
    {
        GameCanvas c=Device.mission(12);
        // Passing scene 12 raises normal progress to 13, and the mission screen's cursor shows 13.
        c.keyPressed(-5);
        Device.playOn(c,1000);
        assertEquals(8,c.engine.screen);
        assertEquals(13,c.engine.furthestLevel);
        assertEquals(13,c.engine.levelProgress[1]);
        // Passing scene 13 opens hard mode and plays the final dialog, which ends on the title.
        c.keyPressed(-5);
        Device.playOn(c,1000);
        assertEquals(4,c.engine.screen);
        assertFalse(c.engine.finalMode);
        assertEquals(13,c.engine.furthestLevel);
        // Title item 0 opens mode select; row 1 now enters hard mode at scene -2.
        c.keyPressed(-5);
        c.keyPressed(-2);
        c.keyPressed(-5);
        assertEquals(8,c.engine.screen);
        assertEquals(2,c.engine.missionMode);
        assertEquals(-2,c.engine.levelProgress[1]);
    }
}
