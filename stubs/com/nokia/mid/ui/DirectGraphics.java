// Stand-in for the Nokia UI device API, which no registry serves: drawing with flips and
// rotations.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    void drawImage(Image img,int x,int y,int anchor,int manipulation);
}
