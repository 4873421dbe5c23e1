package unnamed;

import com.alberia.carboncalculator.CarbonCalculator;
import com.alberia.carboncalculator.ResourceCache;
import com.alberia.carboncalculator.TextScreen;
import com.alberia.carboncalculator.WaitScreen;

/**
 * Screen with the shared application, screen size and font, which turns the ScreenState calls
 * into the hooks its subclasses override.
 */
public abstract class BaseScreen extends ScreenState {
    public static CarbonCalculator sajelet;
    public static int screenWidth;
    public static int screenHeight;
    public static int font;
    /**
     * Line height of the regular font.
     */
    public static int fontLineHeight;
    /**
     * -1 makes MenuList use the title font's own line height.
     */
    public static int titleStyle = -1;

    private WaitScreen waitScreen;

    protected BaseScreen() {
        initFonts();
        initScreens(CarbonCalculator.getSajeletInstance());
    }

    public static void initFonts() {
        font = ResourceCache.getFontHandle();
        fontLineHeight = ResourceCache.getFontLineHeight();
    }

    public static void initScreens(CarbonCalculator app) {
        sajelet = app;
        screenWidth = app.getWidth();
        screenHeight = app.getHeight();
    }

    public final void onActivate() {
        initialize();
    }

    /**
     * The PAINT path: paints the screen, then lets it repaint its menu.
     */
    public final boolean handlePaint(Object o) {
        boolean painted = paint((PaintContext) o);
        repaintMenu();
        return painted;
    }

    public final boolean isFinished() {
        return update();
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public final boolean canLeave() {
        return true;
    }

    public final boolean handleInput(int x, int y, Object o) {
        return false;
    }

    public void initialize() {
    }

    public boolean paint(PaintContext pc) {
        return false;
    }

    public void repaintMenu() {
    }

    public boolean update() {
        return false;
    }

    public void refresh() {
        sajelet.invalidateScreen();
    }

    public boolean handleCommand(int cmd, int state, Object item) {
        return false;
    }

    public boolean allowKeyRepeat(int cmd) {
        return false;
    }

    /**
     * Returns when the text screen is closed.
     */
    protected final void showMessage(String text) {
        TextScreen screen = new TextScreen(text, true);
        screen.buildLabels();
        screen.show();
    }

    protected final void showWaiting() {
        waitScreen = new WaitScreen();
    }

    /**
     * Shows the waiting screen until the request finishes or a key cancels it.
     */
    protected final boolean isCancelled() {
        waitScreen.init();
        return waitScreen.isCancelled();
    }

    /**
     * Called from the request's thread.
     */
    public final void requestFinished() {
        waitScreen.stop();
    }
}
