/*
 * Drives the guide's main screen: a single MenuList is filled with one of several ItemLists, and
 * user commands either switch lists or open separate forms and text screens. initialize() must run
 * first because it loads the button and arrow images, measures them, builds the menu and the fixed
 * lists, and shows the main list. handleCommand routes command 0 by which list is current when the
 * selection is made, command 2 goes back and command 3 exits. Camera options go through
 * checkUnlockCode, then checkCredentials, then showCameraMenu or addCamera, and each network step
 * runs through runNetworkTask. The drawing callbacks paint rows and scroll arrows from the images
 * cached in fields.
 */
package unnamed;

import com.alberia.carboncalculator.CarbonCalculator;
import com.alberia.carboncalculator.DriveCalculator;
import com.alberia.carboncalculator.CameraSettingsForm;
import com.alberia.carboncalculator.CarbonResultForm;
import com.alberia.carboncalculator.LifestyleScreen;
import com.alberia.carboncalculator.LoginScreen;
import com.alberia.carboncalculator.MenuList;
import com.alberia.carboncalculator.ResourceCache;
import com.alberia.carboncalculator.ScreenRenderer;
import com.alberia.carboncalculator.SettingsScreen2;
import com.alberia.carboncalculator.StateSnapshot;
import com.alberia.carboncalculator.TextScreen;
import com.alberia.carboncalculator.UnlockScreen;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Acts as the renderer for its own MenuList, so row and arrow drawing comes back into drawTile,
 * drawOverlay and drawBackground below.
 */
public final class GuideCanvas extends BaseScreen implements ScreenRenderer {
    /**
     * Drawn for ordinary rows that are not selected; buttonUpImage is the one drawn for the
     * selected row.
     */
    private SpriteImage buttonDownImage;

    private SpriteImage buttonUpImage;

    /**
     * This pair overrides both the normal and exit pairs for any option whose kind is not 0.
     */
    private SpriteImage specialButtonImage;

    private SpriteImage specialButtonOnImage;

    /**
     * Loaded from the same files as the special pair, so exit rows look the same as special rows.
     */
    private SpriteImage exitButtonImage;

    private SpriteImage exitButtonOnImage;

    private SpriteImage arrowUpImage;

    private SpriteImage arrowDownImage;

    /**
     * Taken from buttonDownImage and used to size menu rows and to centre each button in drawTile.
     */
    private int buttonWidth;

    private int buttonHeight;

    private int arrowWidth;

    private int arrowHeight;

    /**
     * Shared horizontal position of both scroll arrows, computed once in initialize.
     */
    private int arrowX;

    /**
     * The one menu widget everything drives; the list it shows is swapped through showMenu.
     */
    private MenuList menu;

    private ItemList mainMenu;

    private ItemList tipsMenu;

    private ItemList lifestyleMenu;

    private ItemList eventsMenu;

    private static String statusText = null;

    /**
     * Starts true so the first showCameraMenu builds the camera list, and is cleared afterwards so
     * later calls reuse the built list.
     */
    private boolean cameraListNeedsBuild = true;

    /**
     * Must run before any painting, because the image fields and sizes used by drawTile and the
     * arrow callbacks are set only here.
     */
    public final void initialize() {
        // Any load that throws skips the rest of the block, leaving later images null and their
        // sizes at 0, and the stack trace is the only report.
        try {
            buttonDownImage = ResourceCache.getImage("/btn_fw_down.png");
            buttonUpImage = ResourceCache.getImage("/btn_fw_up.png");
            exitButtonImage = ResourceCache.getImage("/buttonSpecial.png");
            exitButtonOnImage = ResourceCache.getImage("/buttonSpecialOn.png");
            specialButtonImage = ResourceCache.getImage("/buttonSpecial.png");
            specialButtonOnImage = ResourceCache.getImage("/buttonSpecialOn.png");
            arrowUpImage = ResourceCache.getImage("/arrowUp.png");
            arrowDownImage = ResourceCache.getImage("/arrowDown.png");
            buttonWidth = buttonDownImage.getWidth();
            buttonHeight = buttonDownImage.getHeight();
            arrowWidth = arrowUpImage.getWidth();
            arrowHeight = arrowUpImage.getHeight();
            // Centres the arrow, for example (240 - 20) >> 1 = 110 on a 240-pixel-wide screen with
            // a 20-pixel arrow.
            arrowX = (screenWidth - arrowWidth) >> 1;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each row gets 2 pixels of spacing below the button, so a 38-pixel button gives 40-pixel
        // rows.
        int menuRowHeight = buttonHeight + 2;
        int menuMaxVisible = Math.max(1, screenHeight / 3 / menuRowHeight);
        // Passing this canvas as the first argument wires the menu's draw callbacks to this class.
        menu = new MenuList(this, 33, screenWidth, null, -1, font, null, -1, font, 3, menuRowHeight, font);
        menu.setTitle("A Practical Guide", titleStyle);
        // The menu area stops above the bottom strip so the down arrow fits under it, for example
        // 320 - 16 - 2 = 302 pixels high.
        menu.setArea(0, 0, screenWidth, screenHeight - arrowHeight - 2);

        while (menu.getPreviousMenu() != null) {
        }

        // These option names must match, character for character, the strings handleCommand tests,
        // or the selection does nothing.
        mainMenu = new ItemList();
        mainMenu.setName("A Practical Guide");
        mainMenu.addItem(new Option("CO^ By My Life Style"));
        mainMenu.addItem(new Option("CO^ By My Events"));
        mainMenu.addItem(new Option("Tips & Tricks"));
        mainMenu.addItem(new Option("Settings"));
        mainMenu.addItem(new Option("Help"));
        // Called before the other lists exist, which works because showGuideMenu only touches
        // mainMenu.
        showGuideMenu();
        tipsMenu = new ItemList("Tips & Tricks", null);
        tipsMenu.addItem(new Option("AC & Heating habits"));
        tipsMenu.addItem(new Option("Driving"));
        tipsMenu.addItem(new Option("Home Electronics"));
        tipsMenu.addItem(new Option("Appliances"));
        tipsMenu.addItem(new Option("Water Heater"));
        tipsMenu.addItem(new Option("Others"));
        // Only referenced in case 2 of handleCommand; choosing this entry from the main list opens
        // LifestyleScreen directly instead.
        lifestyleMenu = new ItemList("CO^ By My Life Style", null);
        lifestyleMenu.addItem(new Option("Household Habits"));

        lifestyleMenu.addItem(new Option("Drive & Fly"));

        eventsMenu = new ItemList("CO^ By My Events", null);
        // The trailing spaces are part of the names and are matched by the equals tests in the
        // events branch.
        eventsMenu.addItem(new Option("Emission From Flying "));
        eventsMenu.addItem(new Option("Emission From Driving "));

        refreshMenu();
    }

    /**
     * Key repeat is accepted for every command.
     */
    public final boolean allowKeyRepeat(int cmd) {
        return true;
    }

    /**
     * Reads the screen size again on each call, picks the home layout or the inner layout by the
     * menu title, draws the title, and always returns true.
     */
    public final boolean paint(PaintContext pc) {
        // images and title are centred on the width from before this refresh
        int oldWidth = screenWidth;
        screenHeight = CarbonCalculator.getInstance().getHeight();
        screenWidth = CarbonCalculator.getInstance().getWidth();
        int titleY = 0;

        // Only the exact title "A Practical Guide", which showGuideMenu and case 2 set, selects
        // the home layout.
        if (this.menu.getTitle().equals("A Practical Guide")) {
            SpriteImage img2 = ResourceCache.getImage("/backgroundHome.png");
            if (img2 != null) {
                img2.draw(pc, 0, 0);
                // With the home background the title sits at a fixed y of 112; otherwise it goes
                // just below the splash image.
                titleY = 112;
            } else {
                pc.setColor(0x6AAF54);
                pc.fillRect(0, 0, screenWidth, screenHeight);
                SpriteImage img3 = ResourceCache.getImage("/splash.png");
                if (img3 != null) {
                    // Centres the splash, for example (240 - 200) / 2 = 20.
                    img3.draw(pc, (oldWidth - img3.getWidth()) / 2, 0);
                    titleY += img3.getHeight();
                }
            }

            String title;
            if ((title = this.menu.getTitle()) != null) {
                int menuWidth = BitmapFont.measureString(font, title);
                int menuX = (oldWidth - menuWidth) / 2;
                BitmapFont.drawString(pc, font, title, menuX, titleY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
        // Inner screens get the plain background, or a solid fill if it is missing, plus the
        // banner at the top, with the title placed directly under the banner.
        SpriteImage img2 = ResourceCache.getImage("/carbonCalculator.png");
        SpriteImage img = ResourceCache.getImage("/background.png");
        if (img != null) img.draw(pc, 0, 0); else {
            pc.setColor(0x6AAF54);
            pc.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (img2 != null) {
            img2.draw(pc, (oldWidth - img2.getWidth())/2, 0);
            titleY += img2.getHeight();
        }

        String title;
        if ((title = this.menu.getTitle()) != null) {
            int titleWidth = BitmapFont.measureString(font, title);
            int titleX = (oldWidth - titleWidth) / 2;
            BitmapFont.drawString(pc, font, title, titleX, titleY, Graphics.TOP | Graphics.LEFT);
        }
        }
        // The selection is cleared after every paint.
        menu.clearSelection();
        return true;
    }

    /**
     * Lets the base class act first and stops if it handled the command; otherwise 0 is a
     * selection, 2 is back and 3 is exit, and true is returned in every case.
     */
    public final boolean handleCommand(int cmd, int state, Object item) {
        if (super.handleCommand(cmd, state, item)) {
            return true;
        }

        // Past the base handler, item is cast and its name read at once, so it has to be a
        // non-null Option.
        Option opt = (Option) item;
        String menuName = opt.getName();
        // Captured before any navigation, so each branch reacts to the list that was on screen
        // when the selection was made.
        ItemList currentMenu = this.menu.getCurrentMenuList();
        switch (cmd) {

        case 0:
            if (currentMenu == mainMenu) {
                if (menuName != null && menuName.equals("Tips & Tricks")) {
                    showTipsMenu();
                }
                else if (menuName != null && menuName.equals("CO^ By My Life Style")) {
                    try {
                        LifestyleScreen form = new LifestyleScreen();
                        form.buildScreen();
                        form.display();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (menuName != null && menuName.equals("CO^ By My Events")) {
                    // The events list uses 4 visible rows, a shorter title and an explanatory
                    // body; case 2 resets all three.
                    menu.setVisibleRows(4);
                    menu.setTitle("CO^ By Events", titleStyle);
                    menu.setBody("Calculate CO^ emission caused by a particular event. These values are not saved.", 4 | 0x2 | 0x1);
                    showMenu(eventsMenu);
                }
                else if (menuName != null && menuName.equals("Settings")) {
                    SettingsScreen2 form1 = new SettingsScreen2();
                    form1.buildUi();
                    form1.display();
                }
                else if (menuName != null && menuName.equals("Help")) {
                    // Each text screen takes its first paragraph in the constructor and the rest
                    // through addLine, and buildLabels runs before show so the text is laid out
                    // first.
                    TextScreen formx2 = new TextScreen( "The formulas used in this application yield estimates only and " +
                                                        " are based on an average lifestyle. This data is intended for " +
                                                         " informational purposes only.", true);

                     formx2.addLine("Green Calculator is a simple user-friendly application that is designed to keep environment clean and save energy costs. The application allows you to calculate CO^ emission based on user's lifestyle choices, specifically individual's activities such as flying, driving and using daily household appliance usage.");
                     formx2.addLine("For example, the user flies 2,000 miles, and then result would be:                  (i) CO^ emitted by this event: 0.81 Tons.             (ii) Carbon Credits to be purchased to negate this effect: $21.87. ");
                     formx2.addLine("Carbon Credits is a special program designed to negate the CO^ emission effect by sponsoring environmental friendly programs.  Please visit sites such as Terrapass.com, Carbonfund,org, and DriveNeutral.org to find out more.");

                     formx2.addLine("Additionally the Green Calculator allows an individual to see how much CO^ his/her household members are emitting all together.  It also allows the user to select/customize various daily appliances that are being used and see the effect on the environment.");
                     formx2.addLine("In Tips & Tricks section, the Green Calculator gives many useful and efficient pointers on how to save energy, reduce monthly bills, and be environmentally friendly all at the same time.");
                     formx2.addLine("Lastly the Settings section allows the user to customize the Calculator by selecting different measuring units, fuel efficiency (miles per gallon) and compare his/her CO^ emission against world's average/goal or other countries average.");
                     formx2.addLine("It is very important to keep the CO^ emission to a minimum in order to keep the earth in livable condition.");
                     formx2.addLine("Copyright Example Apps, Inc and Sample Soft, Inc.");
                     formx2.buildLabels();
                     formx2.show();
                }
                else if (menuName == "View Camera") {
                    // Both camera options are offered only when a trial is allowed; true leads to
                    // the camera list and false to adding a camera.
                    if (AppConfig.getInstance().isTrialAllowed()) {
                        checkUnlockCode(true);
                    }
                } else if (menuName == "Add Camera") {
                    if (AppConfig.getInstance().isTrialAllowed())
                        checkUnlockCode(false);
                } else if (menuName == "Help") {
                    changeContext(3);
                    menu.refresh();
                } else if (menuName == "Exit") {
                    sajelet.exit();
                } else if (menuName == "Logging") {
                    changeContext(5);
                    menu.refresh();
                } else if (menuName == "Reset RMS") {
                    AppConfig.reset(CarbonCalculator.getSajeletInstance());
                }
            } else if (currentMenu == tipsMenu) {
                // After going back, the main list is shown again through showGuideMenu so its row
                // count, title and body are restored.
                if (menuName != null && menuName.equals("Back")) {
                    goBack();
                    showGuideMenu();
                } else if (menuName == "AC & Heating habits") {
                    // Every tip entry follows the same order: constructor text, addLine
                    // paragraphs, buildLabels, then show.
                    TextScreen tips = new TextScreen("Keep your house cool in the summer by preventing it from getting hot in the first place. This means keeping the outside heat from getting inside and reducing the amount of the heat generated by inefficient appliances and lights inside, for example: consider switching to LCD monitors if you work on a computer. CRTs produce a lot more heat than LCDs and result in additional air conditioning costs.", true);
                    tips.addLine("When using an air conditioner, use energy efficient thermostat settings between 74F and 78F. When the humidity is high it is better to not open your windows on cooler days or at night. The AC unit will have to work extra hard to remove the humidity from inside before it can begin to cool.");
                    tips.addLine("If you can feel cold air coming in around the windows in your home it means warm air is escaping. Sitting in a draught doesn't just give you a pain in the neck, in a typical home 20% of all heat loss is through poor ventilation and draughts. By installing draught proofing you could reduce your emissions by 140kg of carbon dioxide each year.");
                    tips.addLine("Ceiling fans don't actually reduce the temperature, but during warm weather, they have a wind-chill effect. So if it's 85 degrees in your family room and you have a ceiling fan purring above, it will feel like 78 degrees. And in the winter, fans recirculate the heat to the living areas. ");
                    tips.addLine("An efficient ceiling fan can reduce your energy bill up to 40% in the summer and 10% in the winter, using only as much as energy as a 100-watt light bulb.");
                    tips.buildLabels();
                    tips.show();
                } else if (menuName == "Driving") {
                    TextScreen tips = new TextScreen("Tires with low air pressure increase rolling resistance, requiring your engine to work harder as it moves your vehicle. Inflate your tires to the recommended inflation pressure, often found on the placard inside the driver's side door jamb or owner\u2019s manual. Maintain proper air pressure by checking each tire with a tire gauge at least once a month.", true);
                    tips.addLine("Replacing a clogged air filter can improve your car's gas mileage by as much as 10%. Your car's air filter keeps impurities from damaging the inside of your engine. Not only will replacing a dirty air filter save gas, it will protect your engine.");
                    tips.addLine("Try Hybrid Cars that can save you on gas as well as protects environment.");
                    tips.buildLabels();
                    tips.show();
                } else if (menuName == "Home Electronics") {
                    TextScreen tips = new TextScreen("One way to reduce CO^ emission and your energy bills is to install more efficient light bulbs. Instead of using standard incandescent bulbs, consider using either fluorescent or tungsten halogen bulbs. High-efficiency fluorescent lighting can reduce lighting energy costs by up to 75%. In addition, fluorescents last about eight times as long as incandescents, for a double benefit.", true);
                    tips.addLine("Turning off home electronics, when not in use, can save a bunch.");
                    tips.addLine("Reduce the hours your equipment is left running unnecessarily. Personal Computers, monitors, printers, copiers and scanners should be turned off at night and over the weekend when not in use.");
                    tips.addLine("Make sure your computers are using their power management capabilities. A screen saver does not save energy, but an enabled ENERGY STAR labeled monitor will conserve energy by going blank after a preset period of inactivity.");
                    tips.buildLabels();
                    tips.show();
                } else if (menuName == "Appliances") {
                    TextScreen tips = new TextScreen("Energy-efficient appliances sometimes cost more initially, any extra cost can often be made up by the additional savings on your utility bill.", true);
                    tips.buildLabels();
                    tips.show();
                } else if (menuName == "Water Heater") {
                    TextScreen tips = new TextScreen("Switching to a water-saving showerhead can dramatically reduce the amount of hot water your family consumes. A family of four, each taking a five-minute shower a day, can cut energy costs up to $250 a year!", true);
                    tips.addLine("The smallest bath tubs in our homes have a capacity of about 20 gallons of water. If you use an energy efficient shower head (2 gallons per minute), you can easily cut that water usage into half.");
                    tips.buildLabels();
                    tips.show();
                } else if (menuName == "Others") {
                    TextScreen tips = new TextScreen("Use reusable cleaning tools and supplies. Use a dust mop or reusable dust rag instead of paper towels or disposable dust cloths. Purchase reusable mops with washable mop heads, and just throw the mop head into the laundry when it is dirty. Sponges also can be washed in the laundry or dishwasher several times before being discarded.", true);
                    tips.addLine("Plant a tree every year, this can reduce C0^ in the air.");
                    tips.addLine("Air-drying is better for your clothes. Laundry machines toss clothes around, causing wear on the seams and sometimes snagging things with zippers. If you use a washer and dryer, you subject your clothes to twice as much tumbling as you would if you used only a washer. The heat of the dryer causes elastic to break down and T-shirt lettering to peel. It can also distort the shapes of knit garments.");
                    tips.addLine("Air-drying is good for the environment. In many areas, electricity is produced by coal-powered plants. Reduce your electricity consumption, and you'll reduce the burning of irreplaceable fossil fuels.");
                    tips.addLine("Try and use Bio-degradable items such as detergents. In general, if the ingredients contain words like \"ionic and non-ionic surfactants\" you can be sure it is not truly natural, eco-friendly detergent.");
                    tips.addLine("Push mowers available today are light weight at only 16 to 30 pounds versus the 40 to 60 pound models of the past.");
                    tips.addLine("A standard gas mower can emit the same amount of common air pollutants in one hour as driving a new car for over 550 kilometres!");
                    tips.addLine("A gasoline-powered lawnmower run for an hour puts out about the same amount of smog-forming emissions as 40 new automobiles run for an hour.");
                    tips.addLine("Renewable Energy Certificates (RECs) are a renewable energy product that every U.S. business, college, non-profit organization, government agency and individual can purchase to reduce the environmental impact of everyday activities. Purchasing RECs is an effective way to green up electricity and neutralize carbon. RECs are also called green tags, renewable credits, emissions credits and TRCs (Tradable Renewable Certificates).");
                    tips.addLine("Did you ever notice that a piece of paper has two pages to it? That means that if you print on both sides of the paper instead of just one you have to buy printer paper half as often as otherwise. To be even more environmentally friendly, buy recycled printer paper: The EIA states on its website that \"a paper mill uses 40% less energy to make paper from recycled paper than it does to make paper from fresh lumber. \"Therefore recycling 1t of newspaper saves about 4,000 KWh of electricity\u2014enough electricity to power a 3-bedroom European house for an entire year.");
                    tips.buildLabels();
                    tips.show();
                }
            } else if (currentMenu == eventsMenu) {
                if (menuName != null && menuName.equals("Back")) {
                    goBack();
                    showGuideMenu();
                } else if (menuName != null && menuName.equals("Emission From Driving ")) {
                    // Exceptions from building or showing the driving form are dropped without a
                    // message, so a failure leaves the events list on screen.
                    try {
                        DriveCalculator form = new DriveCalculator();
                        form.buildScreen();
                        form.display();
                    }
                    catch (Exception e) {
                    }
                } else if (menuName != null && menuName.equals("Emission From Flying ")) {
                    try {
                        CarbonResultForm form = new CarbonResultForm();
                        form.buildForm();
                        form.showForm();
                    }
                    catch (Exception e) {
                    }
                }
            } else if (currentMenu == null) {
                if (menuName == "Back") {
                    AppConfig.getInstance().setCurrentCamera(null);
                    goBack();
                } else if (menuName == "Settings") {
                    StateSnapshot camera;
                    CameraSettingsForm settingsForm = new CameraSettingsForm();
                    // Loads the current camera into the settings form; only when the form reports
                    // a save is the heading updated and the menu refreshed.
                    settingsForm.loadSettings(camera = AppConfig.getInstance().getCurrentCamera(), 0, 0);
                    if (settingsForm.saveSettings()) {
                        ((ItemList) null).setName("Adding: " + camera.label);
                        refreshMenu();
                    }
                } else if (menuName.startsWith("Model")) {
                    selectCameraModel(AppConfig.getInstance().getCurrentCamera(), false);
                } else if (menuName == "Add") {
                    // Validation comes first: an error string is shown and nothing is stored; only
                    // a successful submit task adds the camera, saves the preferences and goes
                    // back.
                    StateSnapshot camera = AppConfig.getInstance().getCurrentCamera();
                    String error;
                    if ((error = AppConfig.getInstance().validateCamera(camera)) != null) {
                        showMessage(error);
                    } else if (runNetworkTask(new CameraSubmitTask())) {
                        AppConfig.getInstance().addCamera(camera);
                        ((ItemList) null).insertItem(new Option(camera.label), 0);
                        ((ItemList) null).insertItem(new Option(camera.label), 0);
                        AppConfig.getInstance().savePreferences(true);
                        goBack();
                    }
                }
            } else if (currentMenu == null) {
                if (menuName == "Back") {
                    goBack();
                } else if (menuName == "Refresh models") {
                    goBack();
                    selectCameraModel(AppConfig.getInstance().getCurrentCamera(), true);
                } else {
                    StateSnapshot camera;
                    if ((camera = AppConfig.getInstance().getCurrentCamera()) != null) {
                        camera.owner = menuName;
                    }
                    goBack();
                    ItemList current;
                    if ((current = menu.getCurrentMenuList()) == null) {
                        showModelInfo();
                    } else if (current == null) {
                        StateSnapshot selected = AppConfig.getInstance().getCurrentCamera();
                        Option modelOption = ((ItemList) null).getItem(1);
                        modelOption.setName("Model: " + selected.owner);
                    }
                }
            }

            break;
        // goBack runs first; if one of the three sub-lists was open, the main header is restored,
        // which in turn selects the home layout in paint.
        case 2:
            goBack();
            if (currentMenu == eventsMenu || currentMenu == lifestyleMenu || currentMenu == tipsMenu) {
                menu.setVisibleRows(6);
                menu.setTitle("A Practical Guide", titleStyle);
                menu.setBody(null, -1);
            }
            break;

        case 3:
            sajelet.exit();
            break;
        }

        return true;
    }

    /**
     * Makes sure a tag exists before going on to the camera list or to adding a camera. When the
     * login setting is "true" the tag is the name typed into the login form; otherwise it is a
     * generated id, kept only if a ServerListLoader request succeeds. A null or empty name, or a
     * failed request, returns without going on.
     */
    private void checkCredentials(boolean showCameras) {
        if (AppConfig.getUserLogin().equals("true")) {
            if (AppConfig.getInstance().getTag().equals("")) {
                LoginScreen form = new LoginScreen();
                form.showLoginForm(16, 50);
                String username = form.getUsername();
                if (username != null && !username.equals("")) {
                    AppConfig.getInstance().setTag(username);
                    AppConfig.getInstance().savePreferences(true);
                    if (showCameras) {
                      showCameraMenu();
                    } else {
                      addCamera();
                    }
                }
            } else {
              if (showCameras) {
                showCameraMenu();
              } else {
                addCamera();
              }
            }
        } else {
            if (AppConfig.getInstance().getTag().equals("")) {
                // The id is created before the request but stored only after the request succeeds,
                // so a failure leaves the tag empty and the next attempt makes a new id.
                String id = AppConfig.createUniqueId();
                if (!runNetworkTask(new ServerListLoader())) {
                    return;
                }
                AppConfig.getInstance().setTag(id);
                AppConfig.getInstance().savePreferences(true);
                if (showCameras) {
                  showCameraMenu();
                } else {
                  addCamera();
                }
            } else {
              if (showCameras) {
                showCameraMenu();
              } else {
                addCamera();
              }
            }
        }
    }

    /**
     * Asks for an unlock code only when the subscription flag reads "true" in any letter case and
     * no subscription is stored; in every other case it goes straight to checkCredentials. A null
     * code from the form ends the call with no message.
     */
    private void checkUnlockCode(boolean showCameras) {
      if( AppConfig.getSubscriptionFlag().toLowerCase().compareTo("true") == 0 )
      {
        if (!AppConfig.getInstance().hasSubscription())
        {
            UnlockScreen sub = new UnlockScreen();
            sub.showUnlockCodeForm(16, 50);
            String unlockCode = sub.getUnlockCode();
            if (unlockCode != null) {
                // A single pass is enough, because substring(0, 10) already yields exactly 10
                // characters.
                while (unlockCode.length() > 10) {
                	unlockCode = unlockCode.substring(0, 10);
                }
                // Short codes are padded with leading zeros, for example "12345" becomes
                // "0000012345".
                while (unlockCode.length() < 10) {
                	unlockCode = "0" + unlockCode;
                }

                CodeDecoder decoder = new CodeDecoder(unlockCode);
                if (!decoder.valid) {
                    this.showMessage("Please enter a valid 10 digit unlock code");
                    return;
                }
                // The decoded suffix must equal the value ExpressionEvaluator computes from the
                // two given strings, or the same error message is shown.
                if (!decoder.getSuffix().equals(ExpressionEvaluator.evaluate(
                "UNLOCK_KEY_PLACEHOLDER",
                "i 0 == 5372 * key + 271 * c + 8 *"))) {
                	this.showMessage("Please enter a valid 10 digit unlock code");
                    return;
                }
                // The prefix is checked over the network before it is stored and saved, and only
                // then does the flow continue to checkCredentials.
                if (!runNetworkTask(new SubscriptionCheck(decoder.getPrefix()))) {
                    return;
                }
                AppConfig.getInstance().setSubscription(decoder.getPrefix());
                AppConfig.getInstance().savePreferences(true);
                checkCredentials(showCameras);
            }
        } else {
          checkCredentials(showCameras);
        }
      } else {
        checkCredentials(showCameras);
      }
    }

	/**
	 * Asks the menu to show itself again, with no change to lists or header.
	 */
	public final void repaintMenu() {
        menu.show();
    }

    /**
     * Every list switch in this class goes through here, so setMenu is always followed by
     * refreshMenu.
     */
    private void showMenu(ItemList list) {
        menu.setMenu(list);
        refreshMenu();
    }

    private void showModelInfo() {
        Option opt = ((ItemList) null).getItem(1);
        opt.setName("Model: " + AppConfig.getInstance().getCurrentCamera().owner);
    }

    /**
     * Blocks a new camera once 5 or more are unsaved, so a count of 4 still allows one more. The
     * new snapshot starts with the default model as its label, tag "80" and an empty owner, and it
     * becomes the current camera, which the later Settings, Model and Add branches act on.
     */
    private void addCamera() {
        int unsavedCameras = AppConfig.getInstance().countUnsavedCameras();
        if (unsavedCameras >= 5) {
            showMessage("Cannot add more cameras, please edit or delete existing cameras.");
            return;
        }

        StateSnapshot camera = StateSnapshot.create();
        camera.label = AppConfig.getInstance().getDefaultModel();
        camera.tag = "80";
        camera.owner = "";
        AppConfig.getInstance().setCurrentCamera(camera);
        ((ItemList) null).setName("Adding: " + camera.label);
        showModelInfo();
        showMenu((ItemList) null);
    }

    /**
     * Builds the list once while the flag is set: one option per stored camera in enumeration
     * order, then three fixed options of kind 1, which drawTile draws with the special button
     * images.
     */
    private void showCameraMenu() {
        if (cameraListNeedsBuild) {
            ((ItemList) null).clear();
            AppConfig config = AppConfig.getInstance();
            Enumeration it = config.getCameras();
            while (it.hasMoreElements()) {
                StateSnapshot camera = (StateSnapshot) it.nextElement();

                ((ItemList) null).addItem(new Option(camera.label));
            }
            ((ItemList) null).addItem(new Option("Add Camera", 1));
            ((ItemList) null).addItem(new Option("Modify Camera", 1));
            ((ItemList) null).addItem(new Option("Back", 1));
            cameraListNeedsBuild = false;
        }

        showMenu((ItemList) null);
    }

	/**
	 * Resets to 6 rows, the home title that paint checks for, and no body text.
	 */
	private void showGuideMenu() {
		menu.setVisibleRows(6);
		menu.setTitle("A Practical Guide", titleStyle);
		menu.setBody(null, -1);
		showMenu(mainMenu);
	}

	/**
	 * The tips list uses 7 visible rows.
	 */
	private void showTipsMenu() {
		menu.setVisibleRows(7);
		menu.setTitle("Tips & Tricks", titleStyle);
		showMenu(tipsMenu);
	}

	/**
	 * Reloads the model list when it holds at most two items or a refresh is asked for. A failed
	 * request leaves only the "Refresh models" option; a successful one saves the preferences,
	 * adds each model name in order and ends with that option. The camera's current owner value is
	 * then preselected if it matches an option.
	 */
	private void selectCameraModel(StateSnapshot camera, boolean refresh) {
        Option opt = null;
        if (((ItemList) null).items.size() <= 2 || refresh) {
            ((ItemList) null).clear();
            if (!runNetworkTask(new CameraSubmitTask())) {
                ((ItemList) null).addItem(new Option("Refresh models", 1));
            } else {
              AppConfig.getInstance().savePreferences(true);
              Vector models = AppConfig.getInstance().getModels();
              Enumeration it = models.elements();
              while (it.hasMoreElements()) {
                  String item = (String) it.nextElement();
                  ((ItemList) null).addItem(new Option(item));
              }
              ((ItemList) null).addItem(new Option("Refresh models", 1));
            }
        }
        // Still having two items or fewer after the reload counts as no models loaded, and a
        // message says so.
        if (((ItemList) null).items.size() <= 2) {
            showMessage("No Camera models loaded");
        }

        int selection = -1;

        if (camera != null) {
            int itemsCount = ((ItemList) null).items.size();
            for (int i = 0; i < itemsCount; i++) {
                opt = ((ItemList) null).getItem(i);
                // compareTo is called with camera.owner, so owner must be non-null; addCamera sets
                // it to "" for the cameras it creates.
                if (opt.getName().compareTo(camera.owner) == 0) {
                    selection = i;
                    break;
                }
            }

            // A value of -1 fails this range check, so when nothing matches the previous index is
            // kept.
            if (selection >= 0 && selection < ((ItemList) null).items.size()) {
                ((ItemList) null).index = selection;
            }
        }

        showMenu((ItemList) null);
    }

    /**
     * Shows the waiting screen, sets this canvas as the task's listener before the thread starts,
     * then reads the cancel flag and the task's message. A message from the task takes precedence
     * over cancellation, streams are closed on every path, and true comes back only when there is
     * neither a message nor a cancel.
     */
    private boolean runNetworkTask(ServerRequest task) {
        showWaiting();
        task.setListener(this);
        Thread t = new Thread(task);
        t.start();
        boolean cancelled = isCancelled();
        if (task.getMessage() != null) {
            showMessage(task.getMessage());
            task.closeStreams();
            return false;
        } else if (cancelled) {
            showMessage("Network operation cancelled");
            task.closeStreams();
            return false;
        } else {
            task.closeStreams();
            return true;
        }
    }

    /**
     * Exits the application when there is no current or previous list; otherwise the menu is
     * refreshed.
     */
    private void goBack() {
        ItemList previous = menu.getPreviousMenu();
        ItemList current = menu.getCurrentMenuList();
        if (current == null || previous == null) {
            sajelet.exit();
        } else {
            refreshMenu();
        }
    }

    private void refreshMenu() {
        ItemList current = menu.getCurrentMenuList();
        if (current == null) {
            return;
        }
    }

    public final void drawRegion(PaintContext pc, int x, int y, int w, int h) {
    }

    /**
     * Shifts the tile up 10 pixels and picks its image: rows named "Exit" use the exit pair and
     * all others use the up/down pair, with special images replacing either when the option's kind
     * is not 0. The name is then drawn over the button.
     */
    public final void drawTile(PaintContext pc, int x, int y, int w, int h, Option item, boolean selected, int style) {
       SpriteImage image=null;
       y -= 10;
       if(item.getName().equals("Exit"))
       {
    	   image = selected ? exitButtonOnImage : exitButtonImage;
           int kind = item.getKind();

           if (kind != 0) {
               image = selected ? specialButtonOnImage : specialButtonImage;
           }
       }
       else
       {
    	   image = selected ? buttonUpImage : buttonDownImage;
           int kind = item.getKind();

           if (kind != 0) {
               image = selected ? specialButtonOnImage : specialButtonImage;
           }
       }

       // Shift binds looser than minus, so this is x + ((w - buttonWidth) >> 1), for example x +
       // 20 when w is 240 and the button is 200 wide.
       image.draw(pc, x + (w - buttonWidth >> 1), y);

       // The text point is the tile's horizontal middle and the button's vertical middle, and 1 |
       // 2 are the values of Graphics.HCENTER and Graphics.VCENTER.
       BitmapFont.drawString(pc, style, item.getName(), x
                 + (w >> 1), y + (buttonHeight >> 1),  1 | 2);

    }

    /**
     * The up arrow is drawn at menu.y - 2, only when the visible flag is set.
     */
    public final void drawOverlay(PaintContext pc, boolean visible) {
        int arrowY = menu.y - 2;
        if (visible) {
            arrowUpImage.draw(pc, arrowX, arrowY);
        }
    }

    /**
     * The down arrow sits right under the menu box, in the strip that initialize keeps free by
     * shortening the menu area.
     */
    public final void drawBackground(PaintContext pc, boolean visible) {
        int arrowY = menu.y + menu.boxHeight;
        if (visible) {
            arrowDownImage.draw(pc, arrowX, arrowY);
        }
    }
}
