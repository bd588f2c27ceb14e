/*
 * Runs one background loop that, about every 90 ms, starts or stops looping MIDI music based on
 * the engine's mode and screen, advances the GameState, and repaints. paint stores the Graphics
 * and calls engine.renderFrame, which calls back into the drawing helpers here. Most helpers take
 * world coordinates and subtract engine.cameraX/cameraY, so callers wanting a fixed screen spot
 * add the camera first. The menu, help, story and dialog text lives here. The scroll fields are
 * shared between scrollDown/scrollUp/clampScroll and the list-drawing methods, and engine.counters
 * carries animation state between calls.
 */
import game.engine.core.GameState;
import game.engine.core.Screen;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Canvas for the game: main loop, music, drawing and input routing.

public class GameCanvas extends FullCanvas implements Screen,Runnable
{

    /**
     * Created in the constructor with this canvas; it owns the mode, screen, camera, counters and
     * images that every draw and music method reads.
     */
    GameState engine;
    GameMIDlet midlet;
    Font font;
    Exception error;
    /**
     * Frame counter for drawIntroTransition. It is incremented once per call and set to -1 at
     * frame 69, so the next call starts from 0.
     */
    int frame=0;
    public final int centerX=90;
    /**
     * Fixed screen size, used for full-screen fills and handed to the engine as its view size in
     * initEngineState.
     */
    public final int screenWidth=176;
    public final int screenHeight=208;
    /**
     * Set by stopGame; run checks it only at the top of each loop pass, so the current frame
     * finishes first.
     */
    private boolean stopped;
    long frameStart;
    long frameEnd;
    /**
     * lineWidth and textPos are the working state of drawWrappedText. isWordChar reads both, so
     * they must be set before it is called.
     */
    int lineWidth;
    int textPos;
    /**
     * Top y of the first wrapped text row; drawDialogBox sets it to 24 before wrapping.
     */
    int textTop;
    int pendingMarker;
    /**
     * Per-row values in drawStarfield: the selected row uses image 1 instead of image 0 and is
     * shifted 20 px right.
     */
    int highlight;
    int highlightOffsetX;
    int rowOffsetY;
    int rowCount;
    int cursor;
    /**
     * scrollOffset is the first visible line index and moves in steps of 6. scrollEnd is the last
     * visible index, recomputed by clampScroll. All four text lists share scrollOffset, so it
     * carries over between lists unless resetScroll is called.
     */
    int scrollOffset;
    int scrollEnd;
    /**
     * Length of the list chosen by scrollDown. An unknown listId keeps the previous value.
     */
    int itemCount;
    /**
     * Saved by paint. The drawing helpers use it outside paint only through engine.renderFrame,
     * and drawLoadingBar returns early while it is still null.
     */
    Graphics graphics;
    DirectGraphics directGraphics;
    /**
     * Starts as 20 zeros and is replaced by setStats. stats[0] and stats[10] drive the loading
     * bar, stats[1] picks a title image, and drawIntroTransition writes stats[0].
     */
    int[] stats;
    /**
     * Null whenever no track is loaded. musicPlaying is true only after start has been called on
     * the current player.
     */
    Player player;
    boolean musicPlaying;
    byte soundData[];
    /**
     * 40 stars, each holding x, y and an index into starColors.
     */
    short starField[][];
    String levelNames[];
    String descriptions[][];
    String instructions[];
    String gameInfo[];
    String storyLines[];
    int starColors[];
    Random random;
    /**
     * Indexed by sceneIndex+2 to pick the track file. For example, sceneIndex -2 reads entry 0 and
     * loads "/1.mid", while sceneIndex 13 reads entry 15 and loads "/5.mid". The 16 entries cover
     * sceneIndex -2 to 13.
     */
    byte[] trackIndices;
    Image backgroundImage;
    /**
     * One row of image indices per drawStarfield mode 1 to 3. Mode 1 uses five entries and modes 2
     * and 3 use two each.
     */
    byte rowImages[][];

    /**
     * Fills the text and lookup tables, then creates the engine and starts the game thread.
     */
    public GameCanvas(GameMIDlet g)
    {
        // Placeholder until setStats supplies the engine's array.
        stats=new int[20];
        musicPlaying=false;
        starField=new short[40][3];
        // Indexed by levelProgress[1]+2 on the mission screen, giving 16 level names.
        levelNames=new String[] {
            "Larva", "Parasite", "Evolve", "Flee", "Task", "Secret Code", "Intrude", "Power", "Chip", "Icy Freeze", 
            "Forest", "Threat", "Conflict", "Regress", "Rescue", "Survive"
        };
        // One block of lines per level, indexed by sceneIndex+2. drawDescription shows each block
        // six lines per page.
        descriptions=new String[][] {
            new String[] {
                "Complete teaching and kill ", "the last enemy in the level."
            }, new String[] {
                "Complete teaching."
            }, new String[] {
                "Complete teaching and", " pass the level."
            }, new String[] {
                "Pass the level."
            }, new String[] {
                "Pass the level. ", "The enemies\u2019 powerful", "tanks cannot be damaged", " by larva; they can", " only be damaged", " by manipulated", 
                " humans or adult aliens"
            }, new String[] {
                "Get secret code from", " code keeper. Attention,", " you cannot attack other ", "humans on this level,", 
                " nor be found by them.", " If you fail to invade", " the code keeper, ", "you must beat the soldier", " who takes over the code", 
                " from the code keeper."
            }, new String[] {
                "   On this level, ", "you need to invade the ", "sniper, and open the ", "gate of refrigerator", " by distance shooting. ", 
                "If you hit the button, ", "the number will increase a", " little. If the enemies", " pass by the button,", " the number will decrease", 
                " a little. The number", " will blink if correct", " and then will be fixed,", " which means it will", " no longer be disturbed", 
                " by enemies."
            }, new String[] {
                "Kill all 8 enemies", " in this level. Attention:", " invading the enemy is", " the same as killing", 
                " the enemy."
            }, new String[] {
                "In this level there", " are 3 alien eggs which", " are injected with controlling", " chips. Remove the chips", " in the eggs. You will", 
                " be rewarded one", " life if you successfully", " remove one chip."
            }, new String[] {
                "Pass the level in", " 3 minutes."
            }, new String[] {
                "Pass the level. ", "You can get one extra", " life if you defeat ", "the mutants which ", 
                "attack the larva."
            }, new String[] {
                "Pass the level."
            }, new String[] {
                "Pass the level.", " The enemies\u2019 powerful", " tanks cannot be damaged", " by larva; they can", " only be damaged ", 
                "by manipulated humans", " or adult aliens."
            }, new String[] {
                "Pass the level. ", "If you have not taken over", " certain intelligence agent,", " you must beat one elite", " soldier in the ", 
                "end of this level."
            }, new String[] {
                "Pass the level. ", "This level you will be", " an adult, making full ", "use of your abilities", " to move on."
            }, new String[] {
                "By the end of ", "this level, you must", " destroy the human beings'", " final weapon \u2014the laser", " transmitter\uff01The ", 
                "transmitter ", "can only be ", "destroyed when in ", "preparation for laser ", "transmission. Pay attention", 
                " to the eggs on the right.", " You will lose one life", " if you break an egg."
            }
        };
        // Shown by drawInstructions and paged by scrollDown(0) six lines at a time: 34 lines give
        // pages starting at 0, 6, 12, 18, 24 and 30.
        instructions=new String[] {
            "   Instructions", "Alien groups were ", "destroyed by ", "humans. As a survivor", " of the experiment,", " you must return ", "to your nest, ", 
            "to fight for your", " race and for ", "your survival!", " Instructions for ", "Operation", 
            "Press 4 and 6 to ", "move left and right;", "Press 2 to jump ", "vertically; When standing,", " press 1 and 3 to ", "jump left and right;", 
            " when in vertical mucus", " ground, press 1 and 3 ", "to jump left and right", "Press 8 to crouch, ", "then press 0 to turn ", 
            "sniping mirror on or off.", " Cavalry crouch to ", "defend; press 8 to ", "fall down from ", "upside-down mucus", 
            " ground or platform", "Press 5 to invade ", "host Press 7 to", " use tools and ", "leave host; Press", " 9 to evolve."
        };
        gameInfo=new String[] {
            "GameName", "X Hunter", "Version", "1.0.0", "Content Provider", "Acme Mobile", 
            "Website", "www.acme-mobile.example"
        };
        storyLines=new String[] {
            "The new version of Acme Mobile", " RPG Ghost Story Nie ", "Xiaoqian will be ", "released on line.", " In the age when human ", 
            "and ghost coexisted in", " the world, you can", " use traditional", " Chinese magic called", " \u201cWu Xing\u201d and", 
            " \u201cThe Power to Summon", " Mysterious Beasts.\u201d  ", "You will be confronted ", "with various powerful ", "rivals. Enjoy the ", 
            "beautiful love story", " of Ning Caichen and", " Nie Xiaoqian in the", " background of ", "traditional Chinese", 
            " Ink Painting !"
        };
        starColors=new int[] {
            8047816, 2250848, 801345
        };
        random=new Random();
        trackIndices=new byte[] {
            1, 1, 1, 1, 1, 2, 2, 3, 3, 3, 
            4, 4, 4, 5, 5, 5
        };
        // Used as rowImages[mode-1][k] in drawStarfield to choose the label image for row k.
        rowImages=(new byte[][] {
            new byte[] {
                3, 9, 4, 5, 6
            }, new byte[] {
                7, 8
            }, new byte[] {
                3, 6
            }
        });
        midlet=g;
        // The engine, its settings and the font must be ready before the thread starts, because
        // run updates and paints at once.
        engine = new GameState(this);
        initEngineState();
        font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
        startThread();
        System.out.println(' ');
    }

    /**
     * Copies screen size, FullCanvas key codes and DirectGraphics manipulation flags into the
     * engine, so engine code can use them without referring to the platform classes.
     */
    public void initEngineState()
    {
        engine.viewWidth=screenWidth;
        engine.viewHeight=screenHeight;
        engine.keyLeftSoft=KEY_SOFTKEY1;
        engine.keyRightSoft=KEY_SOFTKEY2;
        engine.keyFire=KEY_SOFTKEY3;
        engine.keyUp=KEY_UP_ARROW;
        engine.keyDown=KEY_DOWN_ARROW;
        engine.keyLeft=KEY_LEFT_ARROW;
        engine.keyRight=KEY_RIGHT_ARROW;
        // Entries 0 and 1 are set to 0 and entry 2 to 1.
        engine.spriteLayers[0]=0;
        engine.spriteLayers[1]=0;
        engine.spriteLayers[2]=1;
        // DirectGraphics manipulation flags.
        engine.angles[0]=DirectGraphics.FLIP_HORIZONTAL;
        engine.angles[1]=DirectGraphics.ROTATE_90;
        engine.angles[2]=DirectGraphics.ROTATE_180;
        engine.angles[3]=DirectGraphics.ROTATE_270;
        engine.angles[4]=DirectGraphics.FLIP_VERTICAL;
        // Entries 7 to 9 combine two flags with bitwise OR. For example, angles[7] both flips
        // horizontally and rotates by 90 degrees.
        engine.angles[7]=engine.angles[0]|engine.angles[1];
        engine.angles[8]=engine.angles[1]|engine.angles[4];
        engine.angles[9]=engine.angles[0]|engine.angles[4];
    }

    /**
     * Creates a MIDI player from the resource, then realizes, prefetches and sets endless looping
     * (-1). It never starts playback; updateMusic starts it on a later frame. Any failure is
     * printed and swallowed.
     */
    public void loadMidi(String musicPath)
    {
        try
        {
            player=Manager.createPlayer(getClass().getResourceAsStream(musicPath),"audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void playTitleMusic()
    {
        // Loads only when nothing is loaded and engine.mode is 1, so repeated calls each frame do
        // not reload.
        if(null==player&&engine.mode==1)
        {
            loadMidi("/0.mid");
        }
    }

    public void stopMusic()
    {
        if(null!=player)
        {
            // Closing frees the device, and setting the field to null lets the next playTitleMusic
            // or playLevelMusic load a fresh track. The gc call asks the VM to reclaim the closed
            // player.
            player.close();
            player=null;
            System.gc();
        }
    }

    public void playLevelMusic()
    {
        if(null==player&&engine.mode==1)
        {
            // The file name is built from the track number, for example "/3.mid" for sceneIndex 5,
            // which reads trackIndices[7].
            loadMidi("/"+trackIndices[engine.sceneIndex+2]+".mid");
        }
    }

    /**
     * Called once per frame right after pauseMusic. When nothing is loaded it only loads a track;
     * the next frame finds the player non-null with musicPlaying false and starts it. Screen 7
     * uses the level track and the other music screens use the title track. Exceptions are ignored
     * so a sound failure cannot stop the game loop.
     */
    public void updateMusic()
    {
        try
        {
            if(engine.mode==1)
            {
                // Screen 7 plays regardless of the frozen flag; screens 4, 5 and 16 only when not frozen.
                if(engine.screen==7 || (engine.screen==4 || engine.screen==5 || engine.screen==16)&&!engine.frozen)
                {
                    if(engine.screen==7)
                    {
                        if(null==player)
                        {
                            playLevelMusic();
                        }else
                        if(!musicPlaying)
                        {
                            // musicPlaying stops player.start from being called again on every
                            // later frame.
                            player.start();
                            musicPlaying=true;
                        }
                    }else
                    if(null==player)
                    {
                        playTitleMusic();
                    }else
                    if(!musicPlaying)
                    {
                        if(engine.screen==16)
                        {
                            pauseMusic();
                        }
                        player.start();
                        musicPlaying=true;
                    }
                }
            }
        }
        catch(Exception ex){}
    }

    public void pauseMusic()
    {
        try
        {
            // Music is closed when mode is 0 or the screen is not one of 4, 5, 7 or 16. A player
            // that is loaded but not yet started stays open, because musicPlaying is still false.
            if(engine.mode==0 || !(engine.screen==4 || engine.screen==5 || engine.screen==7 || engine.screen==16))
                if(null!=player&&musicPlaying)
                {
                    musicPlaying=false;
                    // stopMusic nulls the player, so returning to a music screen reloads the track
                    // from the start.
                    stopMusic();
                }
        }
        catch(Exception ex){}
    }

    public void showNotify()
    {
        engine.visible=true;
    }

    /**
     * Clears the engine flags while the canvas is hidden. On screen 7 it also clears held input
     * and sets counters[30] to 0, which restarts the starfield slide and rerolls star positions on
     * its next draw.
     */
    public void hideNotify()
    {
        engine.visible=false;
        engine.musicStopped=false;
        engine.dialogOpen=false;
        if(engine.screen==7)
        {
            engine.clearInput();
            engine.counters[30]=0;
        }
    }

    /**
     * Each pass runs music control, engine update and a synchronous repaint in that order, then
     * sleeps for the rest of a 90 ms frame. For example, a 30 ms frame sleeps 60 ms, while a frame
     * of 90 ms or more does not sleep. Any exception ends the loop and the thread.
     */
    public void run()
    {
        try
        {
            while(!stopped) 
            {
                frameStart=System.currentTimeMillis();
                // pauseMusic runs before updateMusic, so music is closed after leaving a music
                // screen before anything new is started.
                pauseMusic();
                updateMusic();
                engine.update();
                repaint();
                // serviceRepaints blocks until paint has run, so the next update never overlaps a
                // frame still being drawn.
                serviceRepaints();
                frameEnd=System.currentTimeMillis();
                if(frameEnd-frameStart<90)
                {
                    Thread.sleep(90-(frameEnd-frameStart));
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void keyPressed(int k)
    {
        // Raw key codes go straight to the engine, which compares them with the codes set in
        // initEngineState.
        engine.onKeyPressed(k);
    }

    public void keyReleased(int k)
    {
        engine.onKeyReleased(k);
    }

    public void drawRedText(String text,int x,int y)
    {
        // Centres the text horizontally on x with its top at y, in screen coordinates.
        graphics.setColor(16711680);
        graphics.drawString(text,x,y,Graphics.HCENTER|Graphics.TOP);
    }

    public void drawHeader(String title)
    {
        // Adds the camera so fillRectColor's subtraction cancels it, filling a 20 px band at the
        // top of the screen.
        fillRectColor(0,engine.cameraX,engine.cameraY,screenWidth,20);
        graphics.setColor(255);
        graphics.drawString(title,88,5,Graphics.HCENTER|Graphics.TOP);
    }

    /**
     * Returns true when the character at textPos+lineWidth is not a space, comma, period or
     * exclamation mark. drawWrappedText calls it only when more than lineWidth characters remain,
     * so the first index it checks is inside the string.
     */
    public boolean isWordChar(String text)
    {
        if(text.charAt(textPos+lineWidth)!=' '&&text.charAt(textPos+lineWidth)!=','&&text.charAt(textPos+lineWidth)!='.'&&text.charAt(textPos+lineWidth)!='!')
        {
            return true;
        }else
        {
            return false;
        }
    }

    // Draws the text in lines of at most 44 characters, breaking before a space or punctuation.
    public void drawWrappedText(String text)
    {
        // Rows are 19 px apart starting at textTop, at x 4. The break character begins the next
        // row. For example, a 50-character text with a space at index 40 draws 40 characters and
        // then the remaining 10.
        if(text!=null)
        {
            graphics.setColor(255,255,255);
            lineWidth=44;
            textPos=0;
            // Runs at most length/44+1 times, which allows one extra row for lines shortened at a
            // word break.
            for(int k=0;k<text.length()/lineWidth+1;k++)
            {
                if(lineWidth>=text.length()-textPos)
                {
                    graphics.drawSubstring(text,textPos,text.length()-textPos,4,textTop+k*19,0);
                }else
                {
                    // Backs lineWidth off until it lands on a break character, so a word is not
                    // split across rows.
                    while(isWordChar(text)) 
                    {
                        lineWidth--;
                    }
                    graphics.drawSubstring(text,textPos,lineWidth,4,textTop+k*19,0);
                }
                textPos+=lineWidth;
                lineWidth=44;
                // Ends the loop early by pushing k past its bound once all text is drawn.
                if(textPos>=text.length()&&k<text.length()/lineWidth)
                {
                    k=text.length()/lineWidth+1;
                }
            }

            // Resets textPos so later isWordChar calls start from the beginning.
            textPos=0;
        }
    }

    /**
     * Triggered by repaint in run. It prepares the Graphics, font and DirectGraphics wrapper, then
     * the engine draws the frame through this class's helpers.
     */
    public void paint(Graphics g)
    {
        graphics=g;
        graphics.setFont(font);
        // DirectGraphics is needed by drawSpriteTransformed for flipped and rotated drawing.
        directGraphics=DirectUtils.getDirectGraphics(graphics);
        engine.renderFrame();
    }

    public void drawSprite(Image image,int x,int y,int anchor,int offsetX,int offsetY)
    {
        // Null images are skipped silently.
        if(null!=image)
        {
            // The offsets are added and the camera is subtracted. Callers that pass
            // x+cameraX get a fixed screen position.
            graphics.drawImage(image,x+offsetX-engine.cameraX,y+offsetY-engine.cameraY,anchor);
        }
    }

    public void drawSpriteTransformed(Image image,int x,int y,int anchor,int manipulateFlag,int offsetX,int offsetY)
    {
        if(null!=image)
        {
            // manipulateFlag is normally one of engine.angles, for example angles[2] for a 180
            // degree rotation.
            directGraphics.drawImage(image,x+offsetX-engine.cameraX,y+offsetY-engine.cameraY,anchor,manipulateFlag);
        }
    }

    public void fillCircle(int color,int x,int y,int diameter)
    {
        graphics.setColor(color);
        // The arc's box is diameter by diameter pixels, with its top-left at (x, y) in world
        // coordinates.
        graphics.fillArc(x-engine.cameraX,y-engine.cameraY,diameter,diameter,0,360);
    }

    /**
     * Draws two 7 px high triangles on row y, in screen coordinates. The left one points left with
     * its tip at x1 and base at x1+4; the right one mirrors it at x2.
     */
    public void drawSelectionMarks(int color,int x1,int x2,int y)
    {
        for(int k=0;k<4;k++)
        {
            graphics.setColor(color);
            graphics.drawLine(x1+k,y+k,x1+4,y+k);
            graphics.drawLine(x1+k,y-k,x1+4,y-k);
            graphics.drawLine(x2-k,y+k,x2-4,y+k);
            graphics.drawLine(x2-k,y-k,x2-4,y-k);
        }

    }

    /**
     * Draws nothing until a paint has supplied graphics. Otherwise it clears the screen and, once
     * stats[0] reaches stats[10], shows the icon and an 80 px track whose fill grows 10 px per
     * step. For example, stats[0] three above stats[10] gives 40 px.
     */
    public void drawLoadingBar(Image images[],int flags)
    {
        if(null==graphics)
        {
            return;
        }
        fillScreen(0);
        if(stats[0]>=stats[10])
        {
            drawSprite(engine.missionIcon,44+engine.cameraX,183+engine.cameraY,0,0,0);
            // The camera offsets cancel fillRectColor's subtraction, so the track stays at screen
            // row 184.
            fillRectColor(7536624,48+engine.cameraX,184+engine.cameraY,80,1);
            fillRectColor(7628987,48+engine.cameraX,184+engine.cameraY,(stats[0]-stats[10]+1)*10,1);
        }
    }

    /**
     * A three-phase title animation: counters[32] holds the phase and counters[33] its frame
     * count. Phase 0 flashes image 0 on every third frame, phase 1 slides image 1 left, and phase
     * 2 loops the title artwork.
     */
    public void drawTitle(Image images[])
    {
        fillScreen(262431);
        if(engine.counters[32]==0)
        {
            if(engine.counters[33]%3==2)
            {
                fillScreen(16777215);
                drawSprite(images[0],0+engine.cameraX,0+engine.cameraY,0,0,0);
            }
            // Phase changes depend on the engine's counterAtLeast result for counter 33.
            if(engine.counterAtLeast(engine.counters,33,7))
            {
                engine.counters[32]=1;
            }
        }else
        if(engine.counters[32]==1)
        {
            // Image 1 starts at x 143 and moves 40 px left every two counts. At count 4 or 5 it
            // reaches x 63, the same place phase 2 draws it.
            drawSprite(images[1],screenWidth-33-40*(engine.counters[33]/2)+engine.cameraX,126+engine.cameraY,0,0,0);
            if(engine.counterAtLeast(engine.counters,33,5))
            {
                engine.counters[32]=2;
            }
        }else
        if(engine.counters[32]==2)
        {
            // Counts 0 and 1 of phase 2 still show image 1 at x 63. From count 2 the full title is
            // drawn.
            if(engine.counters[33]>1)
            {
                drawSprite(images[9],62+engine.cameraX,0+engine.cameraY,0,0,0);
            }
            drawSprite(images[0],0+engine.cameraX,0+engine.cameraY,0,0,0);
            if(engine.counters[33]>1)
            {
                drawSprite(images[2],22+engine.cameraX,111+engine.cameraY,0,0,0);
                // Counts 2 to 5 show image 3, adding image 5 from count 4. Later counts show image
                // 4, with image 5 lower down up to count 7.
                if(engine.counters[33]<=5)
                {
                    if(engine.counters[33]>3)
                    {
                        drawSprite(images[5],98+engine.cameraX,96+engine.cameraY,0,0,0);
                    }
                    drawSprite(images[3],98+engine.cameraX,62+engine.cameraY,0,0,0);
                } else
                {
                    if(engine.counters[33]<=7)
                    {
                        drawSprite(images[5],98+engine.cameraX,121+engine.cameraY,0,0,0);
                    }
                    drawSprite(images[4],98+engine.cameraX,62+engine.cameraY,0,0,0);
                }
                if(engine.counters[33]>=1)
                {
                    drawSprite(images[8],33+engine.cameraX,200+engine.cameraY,0,0,0);
                    drawSelectionMarks(15466636,88,172,15);
                    // Drawn in screen coordinates; stats[1] selects which image from index 11 on
                    // is shown.
                    graphics.drawImage(images[11+stats[1]],130,23,Graphics.HCENTER|Graphics.BOTTOM);
                }
            }else
            {
                drawSprite(images[1],63+engine.cameraX,126+engine.cameraY,0,0,0);
            }
            if(engine.counters[33]<30)
            {
                engine.counters[33]++;
            }else
            {
                // Wraps back to 2 rather than 0, so the phase-2 loop never returns to the
                // single-image branch.
                engine.counters[33]=2;
            }
        }
        drawFooterLeft();
    }

    public void drawMissionScreen(Image images[])
    {
        fillScreen(0);
        // Marks are shown only when the selected mode (1 or 2) has a recorded furthest level other
        // than -2.
        if(engine.missionMode==1&&engine.furthestLevel!=-2 || engine.missionMode==2&&engine.furthestLevelHard!=-2)
        {
            drawSelectionMarks(15466636,56,120,110);
        }
        graphics.setColor(16777215);
        graphics.drawString("mission the level",88,74,Graphics.HCENTER|Graphics.BOTTOM);
        // Level text and name both come from levelProgress[1]. For example, 0 gives "level3" and
        // the name "Evolve" at index 2.
        graphics.drawString("level"+(engine.levelProgress[1]+3),88,104,Graphics.HCENTER|Graphics.TOP);
        graphics.drawString(levelNames[engine.levelProgress[1]+2],88,134,Graphics.HCENTER|Graphics.TOP);
        // Mode -1 skips the stars and rows and only runs the sliding border over 8 frames.
        drawStarfield(images,-1,8);
        drawFooterLeft();
        drawFooterRight();
    }

    /**
     * An intro scene that builds up with counters[1]. One copy of the parent image rises from the
     * bottom in 16 px steps every two counts; count 4 puts it at y 176. From count 6 a rotated
     * copy moves across at x (count-8)/2*16, and from count 14 a third copy rises at x 112.
     */
    public void drawParentScene(Image images[],Image parent,Image sceneImages[])
    {
        fillScreen(0);
        graphics.setColor(16777215);
        // The scene image is chosen by sceneIndex+2, like the other per-level tables.
        graphics.drawImage(sceneImages[engine.sceneIndex+2],36,146,0);
        graphics.drawImage(parent,144,screenHeight-engine.counters[1]/2*16,0);
        if(engine.counters[1]>=6)
        {
            // This call goes through drawSpriteTransformed, so it subtracts the camera, unlike the
            // plain drawImage calls around it.
            drawSpriteTransformed(parent,(engine.counters[1]-8)/2*16,32,0,engine.angles[1],0,0);
        }
        if(engine.counters[1]>=14)
        {
            graphics.drawImage(parent,112,screenHeight-(engine.counters[1]-14)/2*16,0);
        }
        drawStarfield(images,-1,15);
    }

    public void drawMusicMenu(Image image)
    {
        fillScreen(0);
        drawSprite(image,0+engine.cameraX,0+engine.cameraY,0,0,0);
        // A black 40 px band behind the prompt; YES and NO sit at the bottom corners above the
        // soft keys.
        fillRectColor(0,engine.cameraX,124+engine.cameraY,screenWidth,40);
        graphics.setColor(16777215);
        graphics.drawString("Music on",88,149,Graphics.HCENTER|Graphics.BOTTOM);
        graphics.drawString("YES",0,206,Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawString("NO",174,206,Graphics.BOTTOM|Graphics.RIGHT);
    }

    public void setStats(int statArray[])
    {
        // Keeps the caller's array reference, so later changes on either side are shared,
        // including drawIntroTransition's write to stats[0].
        stats=statArray;
    }

    public void fillScreen(int col)
    {
        graphics.setColor(col);
        graphics.fillRect(0,0,screenWidth,screenHeight);
    }

    public void fillRectColor(int col,int x,int y,int width,int height)
    {
        graphics.setColor(col);
        // Takes world coordinates; callers wanting a fixed screen spot pass values already offset
        // by the camera.
        graphics.fillRect(x-engine.cameraX,y-engine.cameraY,width,height);
    }

    public void startThread()
    {
        (new Thread(this)).start();
    }

    /**
     * Sets the stop flag before releasing engine resources, so the loop exits after its current
     * frame. Release errors are ignored.
     */
    public void stopGame()
    {
        stopped=true;
        try
        {
            engine.release();
        }
        catch(Exception ex){}
    }

    public void setClipRect(int x,int y,int width,int height)
    {
        // Screen coordinates; the camera is not applied.
        graphics.setClip(x,y,width,height);
    }

    /**
     * mode 1 to 3 clears the screen, draws stars and a column of menu rows. Mode 0 or below only
     * draws the sliding border. In every mode counters[30] rises to maxFrames and pushes the two
     * border images 8 px per count off the bottom and top edges; at 10 counts they are 80 px out.
     */
    public void drawStarfield(Image images[],int mode,int maxFrames)
    {
        if(mode>0)
        {
            fillScreen(0);
            // Screen 15 adds image 10 centred above the rows.
            if(engine.screen==15)
            {
                graphics.drawImage(images[10],88,64,Graphics.HCENTER|Graphics.BOTTOM);
            }
        }
        if(mode>0)
        {
            // Each star: x, y and colour index; new positions are rolled when the counter restarts.
            for(int k=0;k<40;k++)
            {
                // Positions are rerolled only on the frame where counters[30] is 0, so stars stay
                // still until the animation is restarted.
                if(engine.counters[30]==0)
                {
                    if(k<20)
                    {
                        // Stars 0 to 19 fill a strip at x 0 to 39, and stars 20 to 39 fill x 110
                        // to 173, leaving the middle for the rows.
                        starField[k][0]=(short)(Math.abs(random.nextInt())%40);
                    } else
                    {
                        starField[k][0]=(short)(110+Math.abs(random.nextInt())%64);
                    }
                    // y falls in 31 to 174, and the colour index is 0 or 1.
                    starField[k][1]=(short)(31+Math.abs(random.nextInt())%144);
                    starField[k][2]=(short)(Math.abs(random.nextInt())%2);
                }
                graphics.setColor(starColors[starField[k][2]]);
                graphics.drawLine(starField[k][0],starField[k][1],starField[k][0],starField[k][1]);
            }

            // Mode 1 draws five rows from y 32, and modes 2 and 3 draw two rows from y 84.
            // rowCount must not exceed the length of rowImages[mode-1].
            if(mode==1)
            {
                rowCount=5;
                rowOffsetY=32;
            }else
            {
                rowCount=2;
                rowOffsetY=84;
            }
            for(int k=0;k<rowCount;k++)
            {
                // The row equal to levelProgress[1] is drawn as selected. When that value is
                // beyond rowCount, no row is highlighted.
                if(k==engine.levelProgress[1])
                {
                    highlight=1;
                    highlightOffsetX=20;
                }else
                {
                    highlight=0;
                    highlightOffsetX=0;
                }
                // Row k is 31 px below the previous one; in mode 1, row 2 sits at y 94.
                drawSprite(images[0+highlight],0+33+engine.cameraX+highlightOffsetX,0+31*k+engine.cameraY+rowOffsetY,0,0,0);
                // The label is centred at x 85, 5 px below its row background, and is taken from
                // rowImages for this mode.
                drawSprite(images[rowImages[mode-1][k]],0+85+engine.cameraX+highlightOffsetX,0+ (5+31*k)+engine.cameraY+rowOffsetY,Graphics.HCENTER|Graphics.TOP,0,0);
            }

        }
        if(engine.counters[30]<maxFrames)
        {
            engine.counters[30]++;
        }
        // The bottom image is anchored to the screen's bottom edge and moves down as the counter
        // grows.
        drawSprite(images[2],0+ engine.cameraX,screenHeight+engine.counters[30]*8+engine.cameraY,Graphics.BOTTOM|Graphics.LEFT,0,0);
        // The top copy is rotated 180 degrees and moves up by the same amount, so the two open
        // apart.
        drawSpriteTransformed(images[2],0+ engine.cameraX, 0-engine.counters[30]*8+engine.cameraY,0,engine.angles[2],0,0);
    }

    public void drawFooterLeft()
    {
        // Soft-key label images in the bottom corners, in screen coordinates.
        graphics.drawImage(engine.footerLeftImage,2,207,Graphics.BOTTOM|Graphics.LEFT);
    }

    public void drawFooterRight()
    {
        graphics.drawImage(engine.footerRightImage,174,207,Graphics.BOTTOM|Graphics.RIGHT);
    }

    public void drawGameMenu(Image images[])
    {
        drawStarfield(images,1,10);
        drawFooterLeft();
    }

    public void drawInstructions(Image images[])
    {
        fillScreen(0);
        graphics.setColor(16777215);
        // Sets scrollEnd before the loop, so at most six lines from scrollOffset are drawn.
        clampScroll(instructions);
        for(int k=scrollOffset;k<=scrollEnd;k++)
        {
            // Lines are centred on y 94 in 20 px steps. A full page of six lines has relative
            // positions -2 to 3, giving y 54 to 154.
            graphics.drawString(instructions[k],32,94+(k-scrollOffset-(scrollEnd-scrollOffset)/2)*20,0);
        }

        // The arrow appears only when lines remain below the current page.
        if(scrollEnd<instructions.length-1)
        {
            drawScrollArrow();
        }
        drawStarfield(images,0,10);
        drawFooterRight();
    }

    /**
     * A downward triangle from x 84 to 92 at y 178, narrowing to one pixel at x 88 at y 182.
     */
    public void drawScrollArrow()
    {
        graphics.setColor(16711680);
        for(int k=0;k<5;k++)
        {
            graphics.drawLine(88+k-4,178+k,92-k,178+k);
        }

    }

    /**
     * Selects the list by id (1 current level description, 0 instructions, -1 game info, -2 story)
     * and moves to the next six-line page only if one starts before the end. For example, 21 story
     * lines give pages at 0, 6, 12 and 18.
     */
    public void scrollDown(int listId)
    {
        if(listId==1)
        {
            itemCount=descriptions[engine.sceneIndex+2].length;
        }else
        if(listId==0)
        {
            itemCount=instructions.length;
        }else
        if(listId==-1)
        {
            itemCount=gameInfo.length;
        }else
        if(listId==-2)
        {
            itemCount=storyLines.length;
        }
        // For the story, paging past the last page sets counters[45], which switches drawStory to
        // the story image.
        if(listId==-2&&scrollOffset+6>=itemCount)
        {
            engine.counters[45]=1;
        }
        // On the last page nothing changes, so extra presses have no effect except on the story.
        if(scrollOffset+6<itemCount)
        {
            scrollOffset+=6;
        }
    }

    /**
     * When the story image is showing, the first press only returns to the text and keeps the
     * page; otherwise it moves back six lines, stopping at 0.
     */
    public void scrollUp()
    {
        if(engine.counters[45]==0)
        {
            scrollOffset=scrollOffset-6;
            if(scrollOffset<0)
            {
                scrollOffset=0;
            }
        }
        // Always cleared, so the image is left after one press.
        engine.counters[45]=0;
    }

    public void resetScroll()
    {
        scrollOffset=0;
    }

    /**
     * Sets scrollEnd to the smaller of scrollOffset+5 and the last index. For example, 8 game info
     * lines at offset 6 give scrollEnd 7, a two-line page.
     */
    public void clampScroll(String lines[])
    {
        if(scrollOffset+5>=lines.length-1)
        {
            scrollEnd=lines.length-1;
        }else
        {
            scrollEnd=scrollOffset+5;
        }
    }

    public void drawDescription(Image images[])
    {
        fillScreen(0);
        graphics.setColor(16777215);
        // Uses the block for the current level, sceneIndex+2, the same block scrollDown(1)
        // measures.
        clampScroll(descriptions[engine.sceneIndex+2]);
        for(int k=scrollOffset;k<=scrollEnd;k++)
        {
            graphics.drawString(descriptions[engine.sceneIndex+2][k],32,94+(k-scrollOffset-(scrollEnd-scrollOffset)/2)*20,0);
        }

        if(scrollEnd<descriptions[engine.sceneIndex+2].length-1)
        {
            drawScrollArrow();
        }
        drawStarfield(images,0,10);
        drawFooterRight();
    }

    public void drawGameInfo(Image images[])
    {
        fillScreen(0);
        graphics.setColor(16777215);
        clampScroll(gameInfo);
        for(int k=scrollOffset;k<=scrollEnd;k++)
        {
            graphics.drawString(gameInfo[k],32,94+(k-scrollOffset-(scrollEnd-scrollOffset)/2)*20,0);
        }

        if(scrollEnd<gameInfo.length-1)
        {
            drawScrollArrow();
        }
        drawStarfield(images,0,10);
        drawFooterRight();
    }

    /**
     * Shows story pages while counters[45] is 0; after scrollDown pages past the last one, it
     * shows storyImage instead, or only the footer when that image is null.
     */
    public void drawStory(Image images[],Image storyImage)
    {
        fillScreen(0);
        if(engine.counters[45]==0)
        {
            graphics.setColor(16777215);
            clampScroll(storyLines);
            for(int k=scrollOffset;k<=scrollEnd;k++)
            {
                graphics.drawString(storyLines[k],32,94+(k-scrollOffset-(scrollEnd-scrollOffset)/2)*20,0);
            }

            if(scrollEnd<storyLines.length-1)
            {
                drawScrollArrow();
            }
            drawStarfield(images,0,10);
        }else
        if(null!=storyImage)
        {
            graphics.drawImage(storyImage,0,0,0);
        }
        drawFooterRight();
    }

    public void drawModeSelect(Image images[])
    {
        // Mode 2 draws two rows from rowImages[1].
        drawStarfield(images,2,8);
        drawFooterLeft();
        drawFooterRight();
    }

    public void drawPauseScreen(Image images[])
    {
        // Mode 3 draws two rows from rowImages[2].
        drawStarfield(images,3,8);
        drawFooterLeft();
    }

    public void drawMenuOptions()
    {
        fillScreen(0);
        graphics.setColor(16777215);
        // Needs setMenuOptions to have left an array. Options stack upward from y 104, 20 px
        // apart, so option 0 is lowest.
        for(int k=0;k<engine.menuOptions.length;k++)
        {
            graphics.drawString(engine.menuOptions[k],88,104-20*k,Graphics.HCENTER|Graphics.BOTTOM);
        }

        drawFooterLeft();
    }

    public void drawNotice()
    {
        fillScreen(0);
        drawRedText("Please pass normal mode first",88,104);
        drawFooterRight();
    }

    /**
     * Clears the options and fills them only for screen 10 (sound) or screen 15 (continue or
     * return); other screens leave null.
     */
    public void setMenuOptions()
    {
        engine.menuOptions=null;
        if(engine.screen==10)
        {
            engine.menuOptions=(new String[] {
                "Sound on", "Sound off"
            });
        } else
        if(engine.screen==15)
        {
            engine.menuOptions=(new String[] {
                "Continue", "Return to menu"
            });
        }
    }

    /**
     * Replaces levelDialogs for scenes -2, -1, 0, 4, 6 and 8 and leaves it null for other scenes.
     * Each inner array is one dialog, and each string is one page passed to drawWrappedText.
     * drawDialogBox picks the dialog with counters[10] and the page with counters[11].
     */
    public void loadParentDialogs()
    {
        engine.levelDialogs=null;
        if(engine.sceneIndex==-2)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent:My child, you've", " miraculously survived.", " Very good, we need you.", " Parent:The humans are", " marching toward us. ", 
                    "Hurry back.Parent:First of all,", " you must learn some basic ", "survival skills. Press 4 ", "and 6 to move left and ", 
                    "right; press 2 to jump up;", " press 1 and 3 to jump", " left and right."
                }, new String[] {
                    "Parent\uff1ayou can ", "move freely on ", "the mucus here."
                }, new String[] {
                    "Parent\uff1aOn the vertical", " mucus ground, press", " 3 to jump right, ", "press 1 to jump left."
                }, new String[] {
                    "Parent\uff1aPress 8 to", " fall from the mucus."
                }, new String[] {
                    "Parent\uff1aPress 8 to", " fall from here."
                }, new String[] {
                    "Parent\uff1aDying humans", " will supply us energy.", " Press 7 to recover energy."
                }, new String[] {
                    "Parent\uff1aClose to humans.", " Press 5 to invade", " the human's body."
                }, new String[] {
                    "Parent\uff1aThe blinking green", " area is the weakest spot", " in the human's mind.", " When the indicator points", " to the green area,", 
                    " press 5 to destroy", " their mind and invade", " them. If you fail the", " humans will be out", " of our control."
                }, new String[] {
                    "Parent\uff1aAttempt to enter failed.", " Don't be dejected,", " try again."
                }, new String[] {
                    "Parent\uff1aGood job! ", "Invade the humans ", "so you can control them."
                }, new String[] {
                    "Parent\uff1aThere are ", "some places human bodies", " cannot pass through. ", "Press 7 to leave the", " host.Parent\uff1aAbandon ", "their bodies and move on."
                }, new String[] {
                    "Parent\uff1aPress 7 to get into", " the egg. Absorbing the egg's", "energy will add to your life."
                }, new String[] {
                    "Parent\uff1aBe brave,", " my child, ", "kill these two humans"
                }
            });
        }else
        if(engine.sceneIndex==-1)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent\uff1aIf you invade the human ", "body, you can control them", " to move on."
                }, new String[] {
                    "Parent\uff1aThe fire soldier ", "can pass through burning ground.", " invade his body."
                }, new String[] {
                    "Parent\uff1aPress 5, ", "the fire soldier will", " spray fire to attack, ", "which will consume energy."
                }, new String[] {
                    "Parent\uff1aThe cavalries'shields", " can defend enemies'attack."
                }, new String[] {
                    "Parent\uff1aPress 5 to attack, ", "and 8 to defend. The cavalry's", " attack, defense and shooting ", "will all consume energy."
                }, new String[] {
                    "Parent\uff1aSnipers will shoot ", "and kill distant enemies. ", "Let's give it a shot."
                }, new String[] {
                    "Parent\uff1aPress 8 to snipe,", "and 0 to turn on sniping ", "scope,and aim the enemy."
                }, new String[] {
                    "Parent\uff1aGood job! ", "Press 0 to turn off sniping scope.", " Remember, the human is our", " enemy and our  tool also."
                }
            });
        }else
        if(engine.sceneIndex==0)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent\uff1aWe can get energy ", "through invading a host.", " When our bodies are ", "full of energy, we will", " evolve and become unbeatable."
                }, new String[] {
                    "Parent\uff1aWhen energy is full,", " press 9 to evolve."
                }, new String[] {
                    "Parent\uff1aThe fire will ", "give you great power. ", "You can use the power", " to kill the humans!"
                }, new String[] {
                    "Parent\uff1aAfter evolving ", "we will acquire powerful ", "physical capabilities. ", "Press 8 to creep, then press 4 or", 
                    " 6 to run, so we can knock down", " the enemy and jump farther."
                }, new String[] {
                    "Parent\uff1aInvading ", "different soldiers'bodies will", " give us different capabilities.", " Try this sniper."
                }, new String[] {
                    "Parent\uff1aAll right, let's", " see what ability we have ", "this time. Remember, ", " Press 9 to evolve."
                }, new String[] {
                    "Parent\uff1aPrecise targeting ", "will guarantee killing the ", "enemies before they notice."
                }, new String[] {
                    "Parent: The next host", " is the cavalry."
                }, new String[] {
                    "Parent\uff1a I think you ", "remember this time, when", " your energy is full", ", press 9 to evolve."
                }, new String[] {
                    "Parent\uff1aThanks to the", " thick armor, we will not", " be hurt when being attacked.", "But our energy will be reduced."
                }, new String[] {
                    "Parent\uff1aHumans want to ", "eliminate our race; it's", " time for us to take revenge!"
                }
            });
        }else
        if(engine.sceneIndex==4)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent\uff1aThe button on the wall ", "is the secret code input device.", "Parent\uff1aEnter the secret code ", "by shooting the button. Attention! ", 
                    "The enemy will try to erase", " the code when passing by", "If you enter the correct number, ", "the number will blink ", 
                    "and then will be fixed,", "which means it will no longer", " be disturbed by the enemies.", " Secret code: 1231."
                }
            });
        }else
        if(engine.sceneIndex==6)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent\uff1aThese eggs have been", " planted with controlling chips.", "They will obey humans\u2019 ", "orders after their hatch.", 
                    "If you can remove the chips, ", "they will be under our control.", "Concentrate your attention now, ", "and picture the number in your", 
                    " mind.We can remove ", "the chips if we enter", " the correct number."
                }
            });
        }else
        if(engine.sceneIndex==8)
        {
            engine.levelDialogs=(new String[][] {
                new String[] {
                    "Parent\uff1aThese mutated aliens", " have become our strongest ", "enemies. No matter what they ", "were, destroy them and", " protect our companions!"
                }
            });
        }
    }

    /**
     * Built only once and then reused. Entries are indexed by sceneIndex directly, 0 to 13, with
     * the empty first entry for scene 0.
     */
    public void loadBriefingDialogs()
    {
        if(null==engine.briefingDialogs)
        {
            engine.briefingDialogs=(new String[][] {
                new String[0], new String[] {
                    "Parent\uff1aIn order to survive,", " remember to show no mercy.", "Of course, my child, I will ", "help you as much as I can.", "Parent\uff1aHuman\u2019s troop is ", "coming. Leave fast!"
                }, new String[] {
                    "Parent\uff1aThere are some ", "processed eggs in the ", "humans'refrigerator.They want ", "to use these mutations against us.", 
                    "so kill them, though they", " once were your brothers."
                }, new String[] {
                    "Parent\uff1aWatch that cavalry man.", " He is the secret code keeper of", " the refrigerator.Invade him", " and get the code!Parent\uff1aBe ", 
                    "careful!He is going to take over", " the code!Hide yourself!", "If you are exposed, ", "our race will be in trouble!", "There's only one ", 
                    "chance to survive!"
                }, new String[] {
                    "Parent\uff1aThe secret code ", "of the refrigerator is 1231.", " Hurry up, we're ", "running out of time."
                }, new String[] {
                    "Parent\uff1aThe humans have", " found out you got into ", "the refrigerator. They've ", "organized a special troop to", " track you down.Parent\uff1a", 
                    "Kill them!Show these ignorant", " creatures our power!"
                }, new String[] {
                    "Parent\uff1aThe mutants ", "are nearby. You cannot let", " any of them get away!"
                }, new String[] {
                    "Parent\uff1aIt\u2019s so cold", " in here. It seems that ", "the humans want to freeze ", "you to death.Even if ", 
                    "we have a strong life-force,", " the severe cold will kill us.", "Hold on,my child,get out of here!"
                }, new String[] {
                    "Parent\uff1aYou've finally ", "escaped from the freezing hell.", " Good job, my child! Feels ", "familiar, huh? Memory of ", "the forest has been deeply ", 
                    "rooted in our blood.", "Come back to me!"
                }, new String[] {
                    "Parent\uff1aThe humans are ", "searching around. Be careful!"
                }, new String[] {
                    "Parent\uff1aYou are close", " to us. Run to us!"
                }, new String[] {
                    "Parent\uff1aDamn! the humans", " have blocked the cave. ", "Only the intelligence agent", " can enter the cave."
                }, new String[] {
                    "Parent\uff1aHumans are invading", " into the cave deeply. ", "The little eggs left,", "our last hope, is in there.", 
                    " Hurry back to stop them!"
                }, new String[] {
                    "Parent\uff1aThe Humans will ", "ruin all our eggs!", "In order for our race", " to survive, you must win!"
                }
            });
        }
    }

    /**
     * Built only once; pages are picked by counters[11].
     */
    public void loadFinalDialog()
    {
        if(null==engine.finalDialog)
        {
            engine.finalDialog=(new String[] {
                "Parent\uff1aThough we suffered ", "a heavy loss, the humans also", " lost a lot,so they willnot make ", " trouble in the near future.", 
                "Parent\uff1aIf the stupid humans ", "try to provoke another war.", "we must fight to the end, ", "for the survival of our race!"
            });
        }
    }

    /**
     * The black box grows with counters[9]: at count c it starts at screen y 40-2c and is 6c tall,
     * so at 10 it covers y 20 to 79. Text and the red arrow at y 74 appear only once the count
     * reaches 10.
     */
    public void drawDialogBox()
    {
        // With rows 19 px apart, wrapped text lands at y 24, 43 and 62, inside the fully opened
        // box.
        textTop=24;
        fillRectColor(0,engine.cameraX,engine.cameraY+40-engine.counters[9]*2,screenWidth,engine.counters[9]*6);
        graphics.setColor(16777215);
        if(engine.counters[9]==10)
        {
            // The final dialog takes precedence over briefings, and briefings over the
            // scene's level dialogs.
            if(engine.finalMode)
            {
                drawWrappedText(engine.finalDialog[engine.counters[11]]);
            }else
            if(engine.briefingMode)
            {
                // Briefings are indexed by sceneIndex itself, not sceneIndex+2. Entry 0 is an
                // empty array.
                drawWrappedText(engine.briefingDialogs[engine.sceneIndex][engine.counters[11]]);
            } else
            {
                drawWrappedText(engine.levelDialogs[engine.counters[10]][engine.counters[11]]);
            }
            graphics.setColor(255,0,0);
            for(int k=0;k<5;k++)
            {
                graphics.drawLine(88+k-4,74+k,92-k,74+k);
            }

        }
    }

    public void exitGame()
    {
        // The MIDlet performs the actual shutdown.
        midlet.quit();
    }

    // Each row: source x, source y, width, height, x offset, y offset of a piece of the cover image.
    public void drawIntroTransition(Image cover)
    {
        // Rebuilt on every call, so offsets changed below always start from these values.
        int rect[][]={
            {
                0, 15, 85,13,16,0
            }, {
                92,0,16,14,16,0
            }, {
                0,0,89,15,14,0
            }, {
                0,28,118, 10,0,70
            }
        };
        // Each piece is clipped to its own rectangle and the whole cover is drawn shifted by the
        // piece's source position, so only that part of the image shows.
        int originX=29;
        int originY=80;
        graphics.setColor(0);
        graphics.fillRect(0,0,screenWidth,screenHeight);
        for(int k=0;k<rect.length;k++)
        {
            if(k==1)
            {
                // Piece 1 slides right 5 px per frame during frames 19 to 32, for example x offset
                // 26 at frame 20; at other frames it is moved off screen.
                if(frame>18&&frame<33)
                {
                    rect[k][4]+=(frame-18)*5;
                } else
                {
                    rect[k][4]=-500;
                }
            } else
            if(k==3)
            {
                if(frame>=45)
                {
                    rect[k][5]=25;
                } else
                if(frame>40&&frame<47)
                {
                    // Piece 3 drops in with a squared ease: frame 41 gives y offset 133 and frame
                    // 44 gives 52, before settling at 25 from frame 45.
                    rect[k][5]=25+(7-(frame-40))*(7-(frame-40))*3;
                } else
                {
                    rect[k][5]=-500;
                }
            }
            graphics.setClip(originX+ rect[k][4],originY+ rect[k][5], rect[k][2], rect[k][3]);
            graphics.drawImage(cover,originX- rect[k][0]+ rect[k][4],originY- rect[k][1]+ rect[k][5],Graphics.TOP|Graphics.LEFT);
            if(k==0)
            {
                // Piece 0 is fully covered before frame 5, then the cover shrinks 2 px per frame
                // from both edges, revealing it from the middle until frame 12.
                if(frame<5)
                {
                    graphics.fillRect(originX+ rect[k][4],originY+ rect[k][5], rect[k][2], rect[k][3]);
                } else
                if(frame>=5&&frame<13)
                {
                    graphics.fillRect(originX+ rect[k][4],originY+ rect[k][5]+(frame-5), rect[k][2], rect[k][3]-(frame-5)*2);
                }
            } else
            if(k==3)
            {
                // Restores the full clip before the closing wipe, which must cover the whole
                // screen.
                graphics.setClip(0,0,screenWidth,screenHeight);
                if(frame>60&&frame<69)
                {
                    // Black bars close in from both sides at 176*(frame-60)/6 px each; by frame 63
                    // each is 88 px wide and they meet.
                    graphics.fillRect(0,0,screenWidth*(frame-60)/6,screenHeight);
                    graphics.fillRect(screenWidth-screenWidth*(frame-60)/6,0,screenWidth*(frame-60)/6,screenHeight);
                } else
                if(frame==69)
                {
                    graphics.fillRect(0,0,screenWidth*(frame-60)/6,screenHeight);
                    graphics.fillRect(screenWidth-screenWidth*(frame-60)/6,0,screenWidth*(frame-60)/6,screenHeight);
                    cover=null;
                    // Set to -1 so the increment below leaves 0 for a later replay. The engine
                    // moves to screen 1 and stats[0] becomes 24.
                    frame=-1;
                    engine.screen=1;
                    stats[0]=24;
                }
            }
        }
        // Advances the shared frame counter once per call; the animation moves one step each time
        // it is drawn.
        frame++;
    }

}
