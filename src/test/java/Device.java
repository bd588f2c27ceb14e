import java.io.InputStream;
import java.util.ArrayList;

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

    // Runs n frames as the canvas's own loop does, painting into an off-screen image; the
    // canvas's thread runs beside it.
    static Image frames(GameCanvas c,int n)
    {
        Image image=Image.createImage(176,208);
        for(int k=0;k<n;k++)
        {
            c.pauseMusic();
            c.updateMusic();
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

    static int pixel(Image image,int x,int y)
    {
        int rgb[]=new int[1];
        image.getRGB(rgb,0,1,x,y,1,1);
        return rgb[0]&0xffffff;
    }
}
