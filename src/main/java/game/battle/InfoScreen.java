/*
 * Shows a full-screen information page: the main-menu background if one is loaded, a sprite panel,
 * and a scrolling text panel whose text is picked from GameCanvas.firstRun and
 * GameCanvas.loadStep. Both widgets are created in init, so init must run before update, paint2 or
 * release. Each update lets the text panel take input, and input 8192 moves to screen 2.
 */
package game.battle;

import app.ui.SpriteView;
import app.ui.TextPanel;
import game.GameCanvas;
import game.input.Input;
import game.res.LocalizedText;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen implements Screen {
    private SpriteView panel;
    private TextPanel title;

    /**
     * Both fields stay null until init runs, and update, release and paint2 dereference them
     * without a check.
     */
    public InfoScreen() {
        this.panel = null;
        this.title = null;
    }

    public final void update() {
        // The panel takes its input before the exit check, so a press that leaves the screen is
        // still passed to the panel in that frame.
        this.title.handleInput();
        if (Input.isPressed(8192)) {
            GameCanvas.setScreen(2);
        }
    }

    public final void release() {
        this.panel.dispose();
        this.title.dispose();
    }

    public final void init() {
        this.panel = new SpriteView(13, 1);
        this.title = new TextPanel(13, 2);
        this.title.setColor(0xffd872);
        this.title.enableScroll();
        // The fixed contact line wins whenever firstRun is set. Otherwise loadStep 1 to 6 picks a
        // notice, and 6 reuses the same English text as 1. Any other loadStep leaves the panel's
        // text unset.
        if (GameCanvas.firstRun) {
            this.title.setText("客服电话：|010-5550-0100");
        } else {
            switch (GameCanvas.loadStep) {
                case 1:
                    this.title.setText(LocalizedText.copyrightNoticeEn);
                    break;
                case 2:
                    this.title.setText(LocalizedText.copyrightNoticeFr);
                    break;
                case 3:
                    this.title.setText(LocalizedText.copyrightNoticeDe);
                    break;
                case 4:
                    this.title.setText(LocalizedText.copyrightNoticeIt);
                    break;
                case 5:
                    this.title.setText(LocalizedText.copyrightNoticeEs);
                    break;
                case 6:
                    this.title.setText(LocalizedText.copyrightNoticeEn);
            }
        }

        // Runs after every branch above, so the scroll bar is built for the text that was actually
        // chosen.
        this.title.rebuildScrollBar("scrollbar");
    }

    public final void paint2(Graphics g) {
        if (MainMenu.backgroundImage != null) {
            g.drawImage(MainMenu.backgroundImage, 0, 0, 0);
        }

        this.panel.paint(g);
        this.title.paint(g);
    }
}
