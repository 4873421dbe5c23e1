package unnamed;

import com.alberia.carboncalculator.CarbonCalculator;
import com.alberia.carboncalculator.DialogMenu;
import com.alberia.carboncalculator.ResourceCache;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Loading splash screen shown during initialization.
 *
 * Displays a "Loading.." message near the bottom of the screen
 * while the app loads resources and configuration.
 */
public final class LoadingScreen extends BaseScreen {
  /**
   * Advances from 0 to 4, one step per update call, so the screen repaints between phases.
   */
  private int step;
  private boolean showLoading;

  /**
   * Initializes the loading screen: gets the Sajelet instance, preloads
   * images, and reads screen dimensions.
   */
  public final void initialize() {
    // get the sajelet instance
    sajelet = CarbonCalculator.getSajeletInstance();

    // images: backgroundHome, carbonCalculator, background
    ResourceCache.getImage("/backgroundHome.png");
    ResourceCache.getImage("/carbonCalculator.png");
    ResourceCache.getImage("/background.png");

    screenWidth = sajelet.getWidth();
    screenHeight = sajelet.getHeight();
  }

  /**
   * Runs the multi-step initialization sequence: setup, config/trial
   * loading, and first screen transition.
   *
   * @return true
   */
  public final boolean update() {
    switch (step) {
      case 0:
        // The first call does no work, which gives one frame before fonts load.
        step = 1;
        break;

      case 1:
        // show "Loading.." text
        BaseScreen.initFonts();
        showLoading = true;
        step = 2;
        break;

      case 2:
        BaseScreen.initScreens(sajelet);
        DialogMenu.loadDialogImage();
        sajelet.contextTransInit();
        step = 3;
        break;

      case 3:
        // Set before the work runs, so a failure below does not repeat this step. At step 4 no
        // case matches and update only invalidates the screen.
        step = 4;
        try {
          // init config
          AppConfig.init(sajelet);
        } catch (IOException e) {
          showMessage("Error:" + e.getMessage());
        } catch (RecordStoreNotFoundException e) {
          // ignored
        } catch (RecordStoreException e) {
          showMessage("Error:" + e.getMessage());
        }

        if (AppConfig.isTrialValid()) {
          if (!(AppConfig.getInstance()).isTrialAllowed()) {
            showMessage("This trial version of CarbonCalculator has expired, please purchase. Visit www.handango.com");
          } else {
            int days = (AppConfig.getInstance()).getRemainingDays();
            // The singular "day" is used only when exactly one day remains.
            if (days != 1) {
              showMessage("This is a trial version of Webcamviewer. You have " + days + " days remaining in your trial period");
            } else {
              showMessage("This is a trial version of Webcamviewer. You have " + days + " day remaining in your trial period");
            }
          }
        }

        // switch to screen 1
        changeContextAndNotify(1, true);
        break;
    }

    sajelet.invalidateScreen();
    return true;
  }

  /**
   * Paints the loading screen. Shows "Loading.." text when the loader is
   * set; otherwise fills the screen with white.
   *
   * @param pc the paint context
   * @return true
   */
  public final boolean paint(PaintContext pc) {
    // refresh dimensions from the live instance
    screenHeight = (CarbonCalculator.getInstance()).getHeight();
    screenWidth = (CarbonCalculator.getInstance()).getWidth();

    if (showLoading) {
      // show loading text centered near the bottom
      int cx = screenWidth >> 1;
      // The bar is three text heights plus 4 px tall and is anchored to the bottom edge.
      int barH = fontLineHeight * 3 + 4;
      int barY = screenHeight - barH;

      // white background for the text area
      pc.setColor(0xFFFFFF);
      pc.fillRect(0, barY, screenWidth, screenHeight);

      // "Loading.." text
      BitmapFont.drawString(pc, font, "Loading..", cx, barY + fontLineHeight + 2,
          Graphics.HCENTER | Graphics.TOP);
    } else {
      // white background
      pc.setColor(0xFFFFFF);
      pc.fillRect(0, 0, screenWidth, screenHeight);
    }

    return true;
  }
}
