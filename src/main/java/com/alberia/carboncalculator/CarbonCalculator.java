package com.alberia.carboncalculator;

import com.lantevio.sajelet.Sajelet;

import unnamed.BaseScreen;
import unnamed.DataStore;
import unnamed.GuideCanvas;
import unnamed.InstructionsScreen;
import unnamed.LoadingScreen;
import unnamed.PaintContext;
import unnamed.Resources;
import unnamed.ScreenState;
import unnamed.SpriteImage;

/**
 * Main application class. Routes events to the active screen and
 * animates the transitions between screens.
 */

public class CarbonCalculator extends Sajelet
{    

	private SpriteImage backgroundImage;
	private SpriteImage logoImage;
	/**
	 * Null until the first startup pass stores this object, so callers running before that receive
	 * null.
	 */
	private static CarbonCalculator instance;
	
    private long lastTickTime;
    private int deltaTime;
    
	public static final boolean AUDIO_VOX_128x160 = false;
	
	
    private boolean restartPending;
    
    /**
     * Returns the active instance of the CarbonCalculator.
     * 
     * @return the CarbonCalculator
     */
    public static CarbonCalculator getSajeletInstance()
    {
        return instance;
    }
    
	public CarbonCalculator() {
		backgroundImage = SpriteImage.loadSprite("/background.png");
		logoImage = SpriteImage.loadSprite("/carbonCalculator.png");	}
	
	/**
	 * Posts event code 7, which processEvent handles as context cleanup and closes the DataStore.
	 */
	public void exit() {
		postEvent (
		SHUTDOWN,
		0,0, null, HIGH_PRIORITY);
		
	}
	
	/**
	 * Resets the clock so the first tick measures from now rather than from an old timestamp.
	 */
	public void enableTicks()
    {
        deltaTime = 1;
        lastTickTime = System.currentTimeMillis();
        enableTickEvents(50L);
    }
	
	
    /**
     * 
     * @param eventCode
     *   this is the event code that you can compare to 
     *   any of the Sajelet event type constants to decode them.
     * @param param1
     *   this is the first integer parameter for the event,
     *   can be any data needed for interpreting the event
     *    code. For example, key events store the key 
     *    code here.
     * @param param2
     *    this is the second integer parameter for the event, 
     *    it can be any data needed for interpreting the
     *    event code. For example, key events store the 
     *    modifiers here.
     * @param data
     *    this is the data object for the event, it can be 
     *    any data needed for interpreting the event code.
     *    For example, the paint event stores the paint 
     *    context here.
     * @return
     *    this should be true if the event was handled, 
     *    where "handled" means that no other code needs to
     *    look at the event. You could process an event to 
     *    log it, but then not handle it so that it could 
     *    still be looked at and used later.
     */
        
	public boolean processEvent(int eventCode, int param1, int param2,
			Object data) {
		boolean ret = false;
		
		switch (eventCode) {
		
		case TICK:
			long currentTime = System.currentTimeMillis();
            deltaTime = (int) (currentTime - lastTickTime);
            lastTickTime = currentTime;
            
            // Set by postContextChangeEvent(false); this tick only starts the 640 ms fade-out and
            // does nothing else.
            if (this.restartPending)
            {
                this.restartPending = false;
                
                phase = 1;
                phaseCountdown = 640;
                
                return true;
            }
            // A tick with no elapsed time skips all transition work and reports false.
            if (deltaTime > 0) {

				// Phases: 0 idle, 1 fade out, 2-4 black screen, 5 fade in, 6 cleanup. The paint
				// handler moves phase 2 to 3, so a black frame is drawn before the context is
				// swapped.
				if (transInitialized) {
					switch (phase) {
					case 0:
						break;

					case 1:
						// fading out - step 1
						if (phaseCountdown < deltaTime) {
							phase = 2;
						} else {
							phaseCountdown -= deltaTime;
						}
						break;

					case 3:
						// faded out - step 2
						ScreenState.applyContextChange();
						// Resets the clock so the time spent switching contexts is not charged to
						// the fade-in.
						deltaTime = 1;
						lastTickTime = System.currentTimeMillis();

						phase = 4;
						break;

					case 4:
						// started to fade in - step 3
						deltaTime = 1;
						lastTickTime = System.currentTimeMillis();

						phase = 5;
						phaseCountdown = 640;
						break;

					case 5:
						// fading in - step 4
						if (phaseCountdown < deltaTime) {
							phase = 6;
						} else {
							phaseCountdown -= deltaTime;
						}
						break;
					}
				}
				boolean ret1 = ScreenState.currentContext.isFinished();

				// Refresh only after the fade-in has finished, then return to idle.
				if (transInitialized && phase == 6) {
					// cleaning up - step 5
					phase = 0;
					((BaseScreen)ScreenState.currentContext).refresh();
				}
             
				return ret1;
			}
			break;
			
		case PAINT:
			PaintContext pc = (PaintContext) data;
			boolean ret1 = ScreenState.currentContext.handlePaint(pc);

			if (transInitialized) {

				// PAINTS ANOTHER LAYER. USED BY TRANS
				int width = getWidth();
				int height = getHeight();

				switch (phase) {
				case 0:
					break;

				case 1:
				case 5:
					// fading out or in: cover the screen with transition tiles
					SpriteImage transTile;

					if (phase == 1) {
						transTile = transImage1;
					} else {
						transTile = transImage2;
					}
					final int TRANS_FRAMES = 7;
					final int FADE_TIME = 640;

					// Frame index from elapsed fade time, e.g. countdown 320 gives (640 - 320) * 7
					// / 640 = 3.
					int frameNum = ((FADE_TIME - phaseCountdown) * TRANS_FRAMES)
							/ FADE_TIME;
					// The countdown can reach 0, which would give frame 7, so the index is capped
					// at 6.
					if (frameNum >= TRANS_FRAMES)
						frameNum = TRANS_FRAMES - 1;

					// Tiles are 16x16; the frame selects a 16-pixel-wide column of the strip
					// (frameNum << 4).
					for (int y = 0; y < height; y += 16) {
						for (int x = 0; x < width; x += 16) {
							transTile.drawRegion(pc, x, y, 16, 16,
									frameNum << 4, 0);
						}
					}

					break;

				case 2:
				case 3:
				case 4:
					// between the fades the screen stays black
					pc.setColor(0);
					pc.fillRect(0, 0, width, height);

					if (phase == 2) {
						phase = 3;
					}
					break;

				case 6:
					break;
				}
			}

			return ret1;
			
			
        case INIT:
            startUp();
            ret = true;
            break;

        case PAUSE:
            break;    
            
        case SHUTDOWN:

			DataStore.close();
			ret = true;
			break;
             
        case RESUME:
            deltaTime = 1;
            lastTickTime = System.currentTimeMillis();
            if (ScreenState.currentContext != null) {

				ret = ScreenState.currentContext.canLeave();
			} else {
				ret = false;
			}
            break;
            
        case KEYDOWN:
			// Key presses are consumed but not passed on while a transition is running.
			if (phase == 0)
				ret = ScreenState.currentContext.handleKey(param1);
			else
				ret = true;
			break;
            
        case KEYUP:
			ret = true;
			break;
        
        // Touch input reaches the screen even during a transition.
        case MENU:
			ret = ScreenState.currentContext.handleInput(param1, param2,
					data);
			break;
        
        default:
            // Any event code not listed also runs the startup routine.
            ret = startUp();
        
		}
		return ret;
	}
    
    /**
     * Startup: opens context 2 (GuideCanvas) and loads stored data. A failed load is ignored, so
     * the screen starts with whatever DataStore already holds.
     */
    private boolean startUp() 
    {
        instance = this;
        
        ScreenState.init(this, 2);
        enableTicks();
        try {
            DataStore.getInstance().open();
        } catch (Exception e) {
        }
        ((BaseScreen)ScreenState.currentContext).refresh();
        setKeyEventsEnabled(true);
        
        invalidateScreen();
        deltaTime = 1;
        lastTickTime = System.currentTimeMillis();
        return true;
    }
    
    public void contextChanged(int oldContextId, int newContextId, ScreenState context) {
	}

	public boolean getChangeContextPreservation(int currentContextId, int pendingContextId) {
		return false;
		
	}

	public ScreenState getContextInstance(int contextId) {
		ScreenState cs = null;
		switch (contextId) {
		case 1:
			cs = new LoadingScreen();
			break;
		case 2:
			cs = new GuideCanvas();
			break;
		case 3:
			cs = new InstructionsScreen();
			break;
		case 5:
			cs = new Resources();
			break;
		}
		// Unlisted IDs, such as 4, return null.
		return cs;
	}

	public void postContextChangeEvent(boolean killBackgroundLists) {
		// True switches immediately with no fade. False defers the change to the next tick, which
		// starts the fade-out.
		if (killBackgroundLists) {
			ScreenState.applyContextChange();
		
        deltaTime = 1;
        lastTickTime = System.currentTimeMillis();
        
        ((BaseScreen)ScreenState.currentContext).refresh();
			invalidateScreen();
        } else
            {
            this.enableTicks();
            this.restartPending = true;
            }
	}
	
	public int getDeltaTime()
    {
        return deltaTime;
    }

	public boolean startingChangeContextProcess() {
		

		return true;
	}

	/**
	 * @return the backgroundImage
	 */
	public SpriteImage getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * @return the carbonCalculatorLogoImage
	 */
	public SpriteImage getCarbonCalculatorLogoImage() {
		return logoImage;
	}

	private SpriteImage transImage1;
	private SpriteImage transImage2;

	private int phase;
	private int phaseCountdown;
	
	private boolean transInitialized;
	
	public void contextTransInit() {
		try {
			transImage1 = SpriteImage.loadSprite("/trans1.png");
			transImage2 = SpriteImage.loadSprite("/trans2.png");
		} catch (Exception e) {
		}

		phase = 0;
		phaseCountdown = 0;
		transInitialized = true;
	}
	public boolean contextTransActive() {
		// Stays true through every phase from 1 to 6, not only during the fades.
		return phase != 0;
	}	
	
}
