import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Test helper: MicroEmulator's device without a window, as its Headless start sets it up, and
// the game's MIDlet in it.
public class Device
{
    static boolean ready;

    static synchronized void setUp()
    {
        if(ready)
        {
            return;
        }
        System.setProperty("java.awt.headless","true");
        EmulatorContext context=new EmulatorContext()
        {
            DisplayComponent display=new NoUiDisplayComponent();
            InputMethod input=new J2SEInputMethod();
            DeviceDisplay deviceDisplay=new J2SEDeviceDisplay(this);
            FontManager fonts=new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Device.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        ArrayList params=new ArrayList();
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params,new DeviceEntry("Default device",null,"org/microemu/device/default/device.xml",true,false),J2SEDevice.class);
        ready=true;
    }

    static GameCanvas last;

    // A new game; the previous one's thread is stopped.
    static GameCanvas start()
    {
        setUp();
        if(last!=null)
        {
            last.stopGame();
        }
        GameMIDlet midlet=new GameMIDlet();
        // Resources are looked up through the current MIDlet, as the host's launcher sets it.
        MIDletBridge.setCurrentMIDlet(midlet);
        last=midlet.canvas;
        return last;
    }

    // Runs n frames, painting into an off-screen image. The canvas's thread runs beside it, and
    // it alone handles the music.
    static Image frames(GameCanvas c,int n)
    {
        Image image=Image.createImage(176,208);
        for(int k=0;k<n;k++)
        {
            c.engine.update();
            c.paint(image.getGraphics());
        }
        return image;
    }

    // The game from the cover to the title menu's last phase, with the music prompt answered by
    // the given soft key.
    static GameCanvas title(int softKey)
    {
        GameCanvas c=start();
        frames(c,80);
        c.keyPressed(softKey);
        frames(c,15);
        return c;
    }

    // Whether the canvas's thread brings about the condition within five seconds.
    static boolean within(BooleanSupplier condition) throws InterruptedException
    {
        for(int k=0;k<100&&!condition.getAsBoolean();k++)
        {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    // Whether the frame shows an open dialog box: its red arrow at (88, 74).
    static boolean dialogShown(Image image)
    {
        int rgb[]=new int[1];
        image.getRGB(rgb,0,1,88,74,1,1);
        return (rgb[0]&0xffffff)==0xff0000;
    }

    // Where the level's frame shows the larva: the world x and the screen y of its top.
    static int[] larva(GameCanvas c,Image image)
    {
        int rgb[]=new int[176*208];
        image.getRGB(rgb,0,176,0,0,176,208);
        for(int k=0;k<rgb.length;k++)
        {
            if((rgb[k]&0xffffff)==8047816)
            {
                return new int[] {c.engine.cameraX+k%176,k/176};
            }
        }
        return null;
    }

    // From the title with sound off: start, normal mode, with the given scene as the furthest
    // level, which the mission screen then shows.
    static GameCanvas mission(int furthest)
    {
        GameCanvas c=title(-7);
        c.engine.furthestLevel=furthest;
        c.keyPressed(-5);
        c.keyPressed(-5);
        return c;
    }

    // Some way into the scene's level, past its briefing, walking right.
    static GameCanvas level(int scene)
    {
        GameCanvas c=mission(scene);
        c.keyPressed(-5);
        playOn(c,60);
        return c;
    }

    // Plays on, walking right and paging every dialog, for at most n frames or until the game
    // leaves the parent scene and the level.
    static void playOn(GameCanvas c,int n)
    {
        for(int k=0;k<n&&(c.engine.screen==3||c.engine.screen==7);k++)
        {
            if(c.engine.screen==7)
            {
                c.keyPressed(-4);
            }
            if(dialogShown(frames(c,1)))
            {
                c.keyPressed(-5);
            }
        }
    }
}
