/*
 * Runs the game as a screen machine keyed on the screen field. update advances the current screen
 * once per frame: it loads the image groups, counts down the parent scene and moves the larva.
 * renderFrame hands the matching images to the Screen canvas. onKeyPressed moves between screens,
 * mostly through open, which resets the per-screen counters. A dialog set by say takes every key
 * and halts the level until its last string is paged, and passing levels raises furthestLevel or
 * furthestLevelHard, which bound the mission screen's choice.
 */
package game.engine.core;

import javax.microedition.lcdui.Image;

// The engine: screen flow, menus, dialogs and the level. The canvas draws. update runs on the
// canvas's thread, renderFrame and the key calls on the host's, so these are synchronized.

public class GameState
{
    // The larva's size, the top of it standing on the ground, and the right end of a level
    // three screens wide.
    static final int LARVA=16;
    static final int GROUND=168;
    /**
     * That is 512 for the larva's left edge, so its right edge reaches 528, three 176-pixel
     * screens.
     */
    static final int LEVEL_END=3*176-LARVA;

    /**
     * 0 makes update and renderFrame return at once.
     */
    public int state=1;
    /**
     * 1 for sound on, set by the music prompt's select and the sound screen's first row; 0 for
     * off.
     */
    public int mode;
    public int screen;
    public int sceneIndex;
    public int viewWidth;
    public int viewHeight;
    public int cameraX;
    public int cameraY;
    public int keyLeftSoft;
    public int keyRightSoft;
    public int keyFire;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int spriteLayers[]=new int[3];
    public int angles[]=new int[10];
    public int counters[]=new int[46];
    // [1]: the cursor on a menu's rows, and the level on the mission screen.
    public int levelProgress[]=new int[2];
    /**
     * 1 for normal and 2 for hard: the mode select's row plus one.
     */
    public int missionMode;
    // The furthest level of normal and of hard mode; -2 is the first scene.
    public int furthestLevel=-2;
    public int furthestLevelHard=-2;
    /**
     * When this is false, the next level frame opens the pause screen.
     */
    public boolean visible=true;
    public boolean frozen;
    public boolean musicStopped;
    public boolean dialogOpen;
    public boolean briefingMode;
    public boolean finalMode;
    public String menuOptions[];
    public String levelDialogs[][];
    public String briefingDialogs[][];
    public String finalDialog[];
    public Image missionIcon;
    public Image footerLeftImage;
    public Image footerRightImage;

    Screen canvas;
    // Handed to the canvas: [0] the loading step, [10] the step the bar starts at, [1] the title
    // menu's item.
    int stats[]=new int[20];
    Image cover;
    Image titleImages[];
    Image menuImages[];
    Image musicImage;
    Image sceneImages[];
    Image parentImage;
    Image storyImage;
    // The screen that sound, mission text, instructions, game info and story go back to.
    int returnScreen;
    // The lines of the open dialog, null when none is open.
    String dialog[];
    /**
     * Set by passing scene 13 in normal mode; until then the mode select's hard row opens the
     * notice instead.
     */
    boolean hardOpen;
    int larvaX;
    int larvaY;
    /**
     * Negative while rising; each airborne frame adds 2.
     */
    int larvaSpeedY;
    /**
     * Sideways speed for the whole jump: -4, 0 or 4. walk is ignored in the air.
     */
    int jumpX;
    /**
     * -1, 0 or 1 while a direction key is held, moving four pixels a frame on the ground.
     */
    int walk;

    public GameState(Screen s)
    {
        canvas=s;
        cover=loadImage("/cover.png");
        missionIcon=loadImage("/icon.png");
        stats[10]=24;
        canvas.setStats(stats);
    }

    Image loadImage(String name)
    {
        // A missing or unreadable image gives null and loading goes on; the draw calls then
        // receive that null.
        try
        {
            return Image.createImage(name);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    Image[] loadImages(String name,int count)
    {
        Image images[]=new Image[count];
        for(int k=0;k<count;k++)
        {
            // For example, /title and 0 give /title0.png.
            images[k]=loadImage(name+k+".png");
        }
        return images;
    }

    // Each loading step takes one group, so the bar grows between them.
    void loadGroup(int k)
    {
        // k runs 0 to 7 from update's stats[0]-24; every k above 6 loads the right footer.
        if(k==0)
        {
            titleImages=loadImages("/title",17);
        }else
        if(k==1)
        {
            menuImages=loadImages("/menu",11);
        }else
        if(k==2)
        {
            musicImage=loadImage("/music.png");
        }else
        if(k==3)
        {
            sceneImages=loadImages("/scene",16);
        }else
        if(k==4)
        {
            parentImage=loadImage("/parent.png");
        }else
        if(k==5)
        {
            storyImage=loadImage("/story.png");
        }else
        if(k==6)
        {
            footerLeftImage=loadImage("/footer0.png");
        }else
        {
            footerRightImage=loadImage("/footer1.png");
        }
    }

    /**
     * Counts a[i] up and returns true, restarting at 0, on every n-th call: with n=3 the calls
     * return false, false, true.
     */
    public boolean counterAtLeast(int a[],int i,int n)
    {
        a[i]++;
        if(a[i]>=n)
        {
            a[i]=0;
            return true;
        }
        return false;
    }

    // Enters screen s with the starfield panels closed, the parent scene's animation at its start,
    // the cursor on the first row, scroll lists at the top and the option screens' options set.
    void open(int s)
    {
        // Only screens 9 to 13 record the screen they were opened from; back and the sound
        // screen's select return there.
        if(s>=9&&s<=13)
        {
            returnScreen=screen;
        }
        screen=s;
        counters[1]=0;
        counters[30]=0;
        counters[45]=0;
        // Callers that need another cursor, such as the mission screen's level, set it after this
        // call.
        levelProgress[1]=0;
        if(s==9||s>=11&&s<=13)
        {
            canvas.resetScroll();
        }
        if(s==10||s==15)
        {
            canvas.setMenuOptions();
        }
    }

    void say(String lines[])
    {
        dialog=lines;
        // counters[9] counts the box's opening frames up to 10, and counters[11] is the index of
        // the string shown.
        counters[9]=0;
        counters[11]=0;
    }

    void startLevel()
    {
        canvas.loadParentDialogs();
        // Each level start puts the larva at the left end on the ground, standing still, with no
        // hint shown; reopening screen 7 through open alone keeps its position.
        counters[10]=0;
        larvaX=0;
        larvaY=GROUND;
        larvaSpeedY=0;
        jumpX=0;
        walk=0;
        cameraX=0;
        open(7);
    }

    void passLevel()
    {
        // Scene 13 is the last, so next never passes it; the furthest level only rises, so
        // replaying an earlier scene keeps later ones open.
        int next=Math.min(sceneIndex+1,13);
        if(missionMode==1)
        {
            furthestLevel=Math.max(furthestLevel,next);
        }else
        {
            furthestLevelHard=Math.max(furthestLevelHard,next);
        }
        // The last scene leads back to the parent scene, whose countdown then shows the final
        // dialog instead of a briefing.
        if(sceneIndex==13)
        {
            if(missionMode==1)
            {
                hardOpen=true;
            }
            finalMode=true;
            canvas.loadFinalDialog();
            open(3);
        }else
        {
            open(8);
            // Set after open, which zeroes the cursor, so the mission screen shows the next scene.
            levelProgress[1]=next;
        }
    }

    // Wraps value+by into 0..count-1.
    int step(int value,int by,int count)
    {
        // Adding count keeps the sum non-negative for by=-1: value 0, by -1, count 6 gives 5.
        return (value+by+count)%count;
    }

    public synchronized void update()
    {
        if(state==0)
        {
            return;
        }
        // A dialog opens over ten frames, and select pages only once this count reaches 10.
        if(dialog!=null&&counters[9]<10)
        {
            counters[9]++;
        }
        if(screen==1)
        {
            // Steps 24 to 31 load groups 0 to 7, one per frame; after the last group the music
            // prompt follows.
            loadGroup(stats[0]-24);
            if(stats[0]==31)
            {
                // Assigned directly, so open's resets don't run.
                screen=2;
            }else
            {
                stats[0]++;
            }
        }else
        if(screen==3&&dialog==null)
        {
            // The parent scene's animation gets 20 frames first; once a dialog is set, this branch
            // waits until it closes.
            if(counters[1]<20)
            {
                counters[1]++;
            }else
            if(finalMode)
            {
                say(finalDialog);
            }else
            if(sceneIndex>=1)
            {
                // Only scenes 1 to 13 have a briefing.
                canvas.loadBriefingDialogs();
                briefingMode=true;
                say(briefingDialogs[sceneIndex]);
            }else
            {
                // Scenes -2 to 0 have no briefing and go straight into the level.
                startLevel();
            }
        }else
        if(screen==7)
        {
            if(!visible)
            {
                // open leaves dialog alone, so a hint still open reappears on continuing.
                open(15);
            }else
            if(dialog==null)
            {
                updateLarva();
            }
        }
    }

    void updateLarva()
    {
        // The larva is airborne when it is above the ground, or when a jump has just set a
        // negative speed at ground level.
        if(larvaY<GROUND||larvaSpeedY<0)
        {
            larvaX+=jumpX;
            larvaY+=larvaSpeedY;
            // At a starting speed of -12, y goes 168, 156, 146, 138, 132, 128, 126, 126, 128 and
            // so on, landing on the thirteenth frame; the peak is 42 pixels above the ground.
            larvaSpeedY+=2;
            if(larvaY>=GROUND)
            {
                larvaY=GROUND;
                // Landing stops both speeds, so the next frame takes the walking branch.
                larvaSpeedY=0;
                jumpX=0;
            }
        }else
        {
            larvaX+=walk*4;
        }
        larvaX=Math.max(0,Math.min(larvaX,LEVEL_END));
        // The camera keeps the larva 80 pixels from the view's left edge, clamped to the level:
        // with viewWidth 176 it runs from 0 to 352.
        cameraX=Math.max(0,Math.min(larvaX-80,LEVEL_END+LARVA-viewWidth));
        // Hint k opens once the larva has passed (k+1)/(n+1) of the way.
        if(levelDialogs!=null&&counters[10]<levelDialogs.length&&larvaX>=(counters[10]+1)*LEVEL_END/(levelDialogs.length+1))
        {
            // With three hints the thresholds are 128, 256 and 384. counters[10] rises only when a
            // hint closes, so each hint opens once, and while it is open update skips this method.
            say(levelDialogs[counters[10]]);
        }else
        if(larvaX==LEVEL_END)
        {
            passLevel();
        }
    }

    public synchronized void renderFrame()
    {
        if(state==0)
        {
            return;
        }
        if(screen==0)
        {
            canvas.drawIntroTransition(cover);
        }else
        if(screen==1)
        {
            canvas.drawLoadingBar(null,0);
        }else
        if(screen==2)
        {
            canvas.drawMusicMenu(musicImage);
        }else
        if(screen==3)
        {
            canvas.drawParentScene(menuImages,parentImage,sceneImages);
        }else
        if(screen==4)
        {
            canvas.drawTitle(titleImages);
        }else
        if(screen==5)
        {
            canvas.drawModeSelect(menuImages);
        }else
        if(screen==6)
        {
            canvas.drawNotice();
        }else
        if(screen==7)
        {
            canvas.fillScreen(0);
            // The ground strip starts under the larva's bottom, at 184, and spans the whole
            // 528-pixel level in world x.
            canvas.fillRectColor(2250848,0,GROUND+LARVA,LEVEL_END+LARVA,viewHeight-GROUND-LARVA);
            canvas.fillCircle(8047816,larvaX,larvaY,LARVA);
            // Scene -2 is shown as level1.
            canvas.drawHeader("level"+(sceneIndex+3));
        }else
        if(screen==8)
        {
            canvas.drawMissionScreen(menuImages);
        }else
        if(screen==9)
        {
            canvas.drawDescription(menuImages);
        }else
        if(screen==10)
        {
            canvas.drawMenuOptions();
            // Row 0 puts the marks at y=96 and row 1 at y=76.
            canvas.drawSelectionMarks(15466636,30,146,96-20*levelProgress[1]);
        }else
        if(screen==11)
        {
            canvas.drawInstructions(menuImages);
        }else
        if(screen==12)
        {
            canvas.drawGameInfo(menuImages);
        }else
        if(screen==13)
        {
            canvas.drawStory(menuImages,storyImage);
        }else
        if(screen==15)
        {
            canvas.drawPauseScreen(menuImages);
        }else
        if(screen==16)
        {
            canvas.drawGameMenu(menuImages);
        }
        // The pause screen hides an open dialog.
        if(dialog!=null&&screen!=15)
        {
            canvas.drawDialogBox();
        }
    }

    public synchronized void onKeyPressed(int k)
    {
        // The digits 2, 8, 4, 6 and 5 work as well as the device keys.
        boolean up=k==keyUp||k=='2';
        boolean down=k==keyDown||k=='8';
        boolean left=k==keyLeft||k=='4';
        boolean right=k==keyRight||k=='6';
        boolean select=k==keyFire||k=='5'||k==keyLeftSoft;
        boolean back=k==keyRightSoft;
        // While a dialog is shown it takes every key, so walking, jumping and menus wait.
        if(dialog!=null&&screen!=15)
        {
            // Select shows the next string once the box is open; past the last one the dialog
            // closes. The pause screen keeps a level's dialog for later.
            if(select&&counters[9]==10)
            {
                if(counters[11]<dialog.length-1)
                {
                    counters[11]++;
                }else
                {
                    dialog=null;
                    if(screen==7)
                    {
                        // Closing a hint moves on to the next one, which updateLarva checks
                        // against its threshold.
                        counters[10]++;
                    }else
                    if(finalMode)
                    {
                        finalMode=false;
                        open(4);
                    }else
                    {
                        briefingMode=false;
                        // The only other dialog here is a briefing, so closing it starts the
                        // level.
                        startLevel();
                    }
                }
            }
        }else
        if(screen==2)
        {
            if(select||back)
            {
                // Select answers yes to music, and the right soft key answers no.
                mode=select?1:0;
                screen=4;
            }
        }else
        if(screen==4)
        {
            // The title takes keys only while counters[32] is 2; this class never sets it.
            if(counters[32]==2)
            {
                if(left||right)
                {
                    stats[1]=step(stats[1],left?-1:1,6);
                }else
                if(select)
                {
                    if(stats[1]==5)
                    {
                        canvas.exitGame();
                    }else
                    {
                        // Items 0 to 4 open mode select, sound, instructions, game info and story.
                        open(new int[] {5,10,11,12,13}[stats[1]]);
                    }
                }
            }
        }else
        if(screen==5)
        {
            if(up||down)
            {
                levelProgress[1]=step(levelProgress[1],up?-1:1,2);
            }else
            if(select)
            {
                // Row 1 is hard mode.
                if(levelProgress[1]==1&&!hardOpen)
                {
                    open(6);
                }else
                {
                    missionMode=levelProgress[1]+1;
                    open(8);
                    // The mission screen starts at the furthest level reached in that mode, which
                    // is -2 on a new game.
                    levelProgress[1]=missionMode==1?furthestLevel:furthestLevelHard;
                }
            }else
            if(back)
            {
                open(4);
            }
        }else
        if(screen==6)
        {
            open(5);
        }else
        if(screen==8)
        {
            if(left||right)
            {
                int furthest=missionMode==1?furthestLevel:furthestLevelHard;
                // With furthest 1, left from 1 goes to 0, -1 and -2, then stays there.
                levelProgress[1]=Math.max(-2,Math.min(levelProgress[1]+(left?-1:1),furthest));
            }else
            if(select)
            {
                sceneIndex=levelProgress[1];
                open(3);
            }else
            if(back)
            {
                open(5);
            }
        }else
        if(screen==7)
        {
            if(back)
            {
                open(16);
            }else
            if(left||right)
            {
                // walk holds until onKeyReleased or clearInput zeroes it.
                walk=left?-1:1;
            }else
            if(larvaY==GROUND&&larvaSpeedY==0&&(up||k=='1'||k=='3'))
            {
                larvaSpeedY=-12;
                jumpX=k=='1'?-4:k=='3'?4:0;
            }
        }else
        if(screen==10||screen==15||screen==16)
        {
            // The game menu has five rows; the sound and pause screens have two.
            int rows=screen==16?5:2;
            if(up||down)
            {
                levelProgress[1]=step(levelProgress[1],up?-1:1,rows);
            }else
            if(select)
            {
                int row=levelProgress[1];
                if(screen==10)
                {
                    // Row 0 turns sound on and row 1 turns it off, then the screen that opened the
                    // options returns.
                    mode=row==0?1:0;
                    open(returnScreen);
                }else
                if(screen==15)
                {
                    // Continuing reopens screen 7 without startLevel, so the larva and any open
                    // hint stay as they were.
                    open(row==0?7:4);
                }else
                {
                    // Game menu rows: level, sound, instructions, mission text and title.
                    open(new int[] {7,10,11,9,4}[row]);
                }
            }
        }else
        if(screen==9||screen>=11&&screen<=13)
        {
            if(down)
            {
                // The list id follows the screen: 1, 0, -1 and -2 for screens 9, 11, 12 and 13.
                canvas.scrollDown(screen==9?1:screen==11?0:screen==12?-1:-2);
            }else
            if(up)
            {
                canvas.scrollUp();
            }else
            if(back)
            {
                open(returnScreen);
            }
        }
    }

    public synchronized void onKeyReleased(int k)
    {
        // Releasing either direction stops the walk, even while the other is still held.
        if(k==keyLeft||k=='4'||k==keyRight||k=='6')
        {
            walk=0;
        }
    }

    public void clearInput()
    {
        // Not synchronized; it only zeroes walk, so no held key keeps the larva walking.
        walk=0;
    }

    public void release()
    {
        // Drops every image and text reference held here, the open dialog included.
        cover=null;
        missionIcon=null;
        footerLeftImage=null;
        footerRightImage=null;
        titleImages=null;
        menuImages=null;
        musicImage=null;
        sceneImages=null;
        parentImage=null;
        storyImage=null;
        dialog=null;
        levelDialogs=null;
        briefingDialogs=null;
        finalDialog=null;
    }
}
