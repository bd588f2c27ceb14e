// Stand-in for the Nokia UI device API, which no registry serves: wraps a Graphics so that
// DirectGraphics.drawImage draws through it with drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    // MIDP transforms by clockwise quarter turns: plain, and mirrored before turning.
    static final int PLAIN[]={0,5,3,6};
    static final int MIRRORED[]={2,7,1,4};

    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void drawImage(Image img,int x,int y,int anchor,int manipulation)
            {
                // Nokia turns counter-clockwise, after any flip. A vertical flip is a horizontal
                // one turned half round, and both flips together are a half turn.
                boolean mirror=(manipulation&DirectGraphics.FLIP_HORIZONTAL)!=0;
                int turn=manipulation&511;
                if((manipulation&DirectGraphics.FLIP_VERTICAL)!=0)
                {
                    mirror=!mirror;
                    turn+=180;
                }
                int k=(360-turn%360)%360/90;
                g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),mirror?MIRRORED[k]:PLAIN[k],x,y,anchor);
            }
        };
    }
}
