/*
 * Declares the canvas side of the engine. GameState calls one draw method per screen from
 * renderFrame, the scroll calls from the text screens' keys, and the dialog loaders before a
 * level, a briefing or the final scene. It calls setStats once, from its constructor, with the
 * array whose [0] entry steps the loading.
 */
package game.engine.core;

import javax.microedition.lcdui.Image;

// What the engine calls on the canvas: drawing, scroll lists, menu options, dialog texts and exit.

public interface Screen
{
    void drawIntroTransition(Image cover);
    void drawLoadingBar(Image images[],int flags);
    void drawMusicMenu(Image image);
    void drawTitle(Image images[]);
    void drawModeSelect(Image images[]);
    void drawNotice();
    void drawMissionScreen(Image images[]);
    void drawParentScene(Image images[],Image parent,Image sceneImages[]);
    void drawDialogBox();
    void drawHeader(String title);
    void fillScreen(int col);
    void fillRectColor(int col,int x,int y,int width,int height);
    /**
     * GameState passes the larva's world x, its top y and LARVA as the diameter.
     */
    void fillCircle(int color,int x,int y,int diameter);
    void drawGameMenu(Image images[]);
    void drawPauseScreen(Image images[]);
    void drawMenuOptions();
    void drawSelectionMarks(int color,int x1,int x2,int y);
    void drawDescription(Image images[]);
    void drawInstructions(Image images[]);
    void drawGameInfo(Image images[]);
    void drawStory(Image images[],Image storyImage);
    void scrollDown(int listId);
    void scrollUp();
    void resetScroll();
    void setMenuOptions();
    void loadParentDialogs();
    void loadBriefingDialogs();
    void loadFinalDialog();
    void setStats(int statArray[]);
    void exitGame();
}
