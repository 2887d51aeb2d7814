/*
 * Runs a 240x320 game's screen flow as a state machine: the static gameState picks which screen
 * paint draws and how keyPressed reacts, and key handlers, menu actions and paint itself all
 * change it. The constructor loads images and intro music, starts an 80 ms RefreshTask and enters
 * the loading state. The loading bar then leads to the intro and the main menu, and from there to
 * story, play, pause, game over, score submission and country selection. Gameplay and most drawing
 * are delegated to GameScreen, while countries and menu labels are kept here. Static helpers draw
 * a number from an array of ten digit images.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SkyscraperCanvas extends FullCanvas {

   /**
    * letterIndex picks a row of countries and countryIndex an entry in that row; scrollY is the
    * vertical offset of the scrolling story text.
    */
   private int letterIndex = 0, countryIndex = 0, scrollY;

   private CountryMenu countryMenu;
   private ScorecardScreen scorecardScreen;
   private GameScreen renderer;
   private Player music;
   private SkyScraper_N240_320 midlet;

   /**
    * Counts down once per paint in the loading state (8); it starts at 20, and the loading bar and
    * the switch to the intro both depend on it.
    */
   static int loadingTicks;
   // 0 main menu, 3 story, 7 intro, 8 loading, 9 submit score, 10 country select, 11 playing,
   // 12 paused, 20 game over, 101 instructions, 103 top five, 104 global scorecard, 105 about
   public static int gameState;

   /**
    * Created and scheduled in the constructor; nothing here cancels it.
    */
   private Timer refreshTimer;

   /**
    * The array position of each label is the case number in activatePauseItem, and index 2 is
    * rewritten by toggleSound, so reordering must be done in both places.
    */
   private String[] pauseMenuItems = { "Save Game And Exit", "Continue", "Sound OFF", "New Game", "Exit Game" };
   /**
    * The position of each label is the case number handled in activateMainItem, and index 2 holds
    * the sound label that toggleSound rewrites.
    */
   private String[] mainMenuItems = { "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Kestrel", "Exit" };
   /**
    * One letter for each row of countries (26 in both), so drawCountrySelect can label the row at
    * letterIndex with letters[letterIndex].
    */
   private String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
   /**
    * Row n holds the names starting with letters[n], and each row ends with "other"; because of
    * that, even the rows that have no country still have one entry, so countryIndex 0 is valid in
    * every row.
    */
   private String[][] countries = { { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" },
         { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" },
         { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, { "Denmark", "other" }, { "Ecuador",
               "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" }, { "Germany", "Ghana", "Greece", "other" },
         { "Hong Kong", "Hungary", "other" }, { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan", "other" },
         { "Kazakhstan", "Kenya", "Kuwait", "other" }, { "Latvia", "Lebanon", "Libya", "Lithuania", "other" },
         { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" },
         { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, { "Oman", "other" },
         { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" },
         { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" },
         { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" },
         { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };

   /**
    * Both stay null if loading fails, and each is set to null once its screen is left; the draw
    * methods check for null.
    */
   private Image loadingImage, introImage;

   private int mainMenuSelection, pauseMenuSelection;

   /**
    * The order matters: loadingTicks is set to 20 before gameState becomes 8, because the loading
    * screen counts down from it. The music is realized and prefetched here so that state 7 can
    * start it directly.
    */
   public SkyscraperCanvas(SkyScraper_N240_320 midlet) {
      this.midlet = midlet;
      // Passes the same 240x320 size that the fixed coordinates in this class assume.
      GradientPainter.configure(240, 320);
      refreshTimer = new Timer();
      // First run after 80 ms, then every 80 ms.
      refreshTimer.schedule(new RefreshTask(this), 80, 80);
      loadingTicks = 20;
      music = createPlayer("/sound/intro.mid");
      countryMenu = new CountryMenu(this.midlet);
      scorecardScreen = new ScorecardScreen(this.midlet);
      renderer = new GameScreen(this.midlet);
      SkyScraper_N240_320.soundOn = true;
      try {
         this.loadingImage = Image.createImage("/graphics/loading.png");
         this.introImage = Image.createImage("/graphics/intro.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      gameState = 8;
   }

   /**
    * Every release is passed to the renderer as a game action, whatever the current state, so
    * GameScreen must ignore releases outside play.
    */
   public final void keyReleased(int keyCode) {
      renderer.onAction(getGameAction(keyCode));
   }

   /**
    * During play (11), keys go straight to the renderer. In other states, the five directional and
    * fire actions drive the menus and screens, and any other key is checked as a soft key, but
    * only in the submit-score (9) and scorecard (104) states.
    */
   public final void keyPressed(int keyCode) {
      int gameAction = getGameAction(keyCode);
      if (gameState == 11) {
         if (gameAction == Canvas.LEFT || gameAction == Canvas.FIRE || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            // Directional and fire keys are passed as game-action constants, and all other keys as
            // raw key codes (such as the number keys in the instructions), so onKey receives both
            // kinds of value through one int.
            renderer.onKey(gameAction);
         } else {
            renderer.onKey(keyCode);
         }
         return;
      }
      if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.FIRE) {
         switch (gameState) {
         case 0:
            if (gameAction == Canvas.DOWN) {
               mainMenuSelection++;
               // The modulo wraps the selection: with 7 items, going DOWN from 6 gives 7 % 7 = 0.
               mainMenuSelection = mainMenuSelection % mainMenuItems.length;
               return;
            }
            if (gameAction == Canvas.UP) {
               if (mainMenuSelection > 0)
                  mainMenuSelection--;
               else
                  mainMenuSelection = mainMenuItems.length - 1;
               return;
            }
            if (gameAction == Canvas.FIRE) {
               activateMainItem();
               return;
            }
            break;
         case 12:
            if (gameAction == Canvas.DOWN) {
               pauseMenuSelection++;
               pauseMenuSelection = pauseMenuSelection % pauseMenuItems.length;
               return;
            }
            if (gameAction == Canvas.UP) {
               if (pauseMenuSelection > 0)
                  pauseMenuSelection--;
               else
                  pauseMenuSelection = pauseMenuItems.length - 1;
               return;
            }
            if (gameAction == Canvas.FIRE) {
               activatePauseItem();
               return;
            }
            break;
         case 10:
            switch (gameAction) {
            case Canvas.UP:
               if (countryIndex <= 0) {
                  // At 0 this adds length-1, which wraps to the last entry; for a row of 7 names,
                  // UP from 0 goes to 6.
                  countryIndex += countries[letterIndex].length - 1;
               } else {
                  countryIndex--;
               }
               break;
            case Canvas.DOWN:
               if (countryIndex >= countries[letterIndex].length - 1)
                  countryIndex = 0;
               else
                  countryIndex++;
               break;
            case Canvas.LEFT:
               if (letterIndex <= 0) {
                  letterIndex += countries.length - 1;
               } else {
                  letterIndex--;
               }
               // The country index is reset whenever the letter changes, because the new row may
               // be shorter than the old one.
               countryIndex = 0;
               break;
            case Canvas.RIGHT:
               if (letterIndex >= countries.length - 1)
                  letterIndex = 0;
               else
                  letterIndex++;
               countryIndex = 0;
               break;
            case Canvas.FIRE:
               // The chosen name is stored in a static field of the MIDlet before the country menu
               // is displayed.
               SkyScraper_N240_320.selectedCountry = countries[letterIndex][countryIndex];
               Display.getDisplay(midlet).setCurrent(countryMenu);
            }
            break;
         case 3:
            if (gameAction == Canvas.FIRE) {
               // The story screen leads into play: the menu images are released, a game is
               // started, and only then is the state switched to 11.
               renderer.releaseMenuImages();
               renderer.startGame();
               gameState = 11;
            }
            return;
         case 7:
            if (gameAction == Canvas.FIRE) {
               // Closing the intro player here also stops the MIDI, and setting it to null makes
               // the check in paint state 7 skip it from then on.
               if (music != null) {
                  music.close();
                  music = null;
               }
               gameState = 0;
               introImage = null;
            }
            return;
         case 20:
            if (gameAction == Canvas.FIRE) {
               // Game over always leads to the submit-score prompt.
               renderer.releaseGameOverImages();
               gameState = 9;
            }
            return;
         case 103:
            if (gameAction == Canvas.FIRE) {
               gameState = 0;
            }
            return;
         case 101:
            if (gameAction == Canvas.FIRE) {
               gameState = 0;
            }
            return;
         case 105:
            if (gameAction == Canvas.FIRE) {
               gameState = 0;
            }
            return;
         default:
            return;
         }
      } else {
         switch (gameState) {
         case 9:
            // On the submit-score prompt, the right soft key sits under "No": it calls init(false)
            // and shows the country menu directly. The left soft key sits under "Yes": it calls
            // init(true) and goes to the country-select screen (10), where FIRE also ends up
            // showing the country menu.
            if (keyCode == FullCanvas.KEY_SOFTKEY2) {
               countryMenu.init(false, SkyScraper_N240_320.playerName);
               Display.getDisplay(midlet).setCurrent(countryMenu);
            } else if (keyCode == FullCanvas.KEY_SOFTKEY1) {
               countryMenu.init(true, SkyScraper_N240_320.playerName);
               gameState = 10;
            }
            return;
         case 104:
            if (keyCode == FullCanvas.KEY_SOFTKEY2) {
               gameState = 0;
            } else if (keyCode == FullCanvas.KEY_SOFTKEY1) {
               // The left soft key, under "Continue", shows the scorecard screen and resets it,
               // and the right one, under "Back", returns to the main menu.
               Display.getDisplay(midlet).setCurrent(scorecardScreen);
               scorecardScreen.reset();
            }
            return;
         default:
            return;
         }
      }
   }

   public final void paint(Graphics graphics) {
      // The clip is set back to the full screen, so every state starts drawing with the whole
      // 240x320 area.
      graphics.setClip(0, 0, 240, 320);
      switch (gameState) {
      case 11:
         renderer.paint(graphics);
         return;
      case 12:
         renderer.drawMenu(graphics);
         drawMenu(graphics, 12);
         return;
      case 0:
         renderer.drawMenu(graphics);
         drawMenu(graphics, 0);
         return;
      case 101:
         drawInstructions(graphics);
         return;
      case 105:
         drawAbout(graphics);
         return;
      case 3:
         drawStory(graphics);
         return;
      case 8:
         // Ticks down before drawing, so the first loading frame already shows a bar 5 pixels
         // wide.
         loadingTicks--;
         drawLoading(graphics);
         return;
      case 7:
         // The player is started only while it is in PREFETCHED. After start() it leaves that
         // state, so the later repaints of the intro don't start it again; when sound is off it is
         // never started.
         if (SkyScraper_N240_320.soundOn && music != null && music.getState() == Player.PREFETCHED) {
            try {
               music.start();
            } catch (MediaException ex) {
               ex.printStackTrace();
            }
         }
         drawIntro(graphics);
         return;
      case 9:
         drawSubmitScore(graphics);
         return;
      case 10:
         drawCountrySelect(graphics);
         return;
      case 103:
         drawTopFive(graphics);
         return;
      case 20:
         renderer.paintGameOver(graphics);
         return;
      case 104:
         drawScorecard(graphics);
         return;
      default:
         return;
      }
   }

   /**
    * Shows a notice and the "Continue" and "Back" labels above the two soft keys that keyPressed
    * handles in state 104.
    */
   private void drawScorecard(Graphics graphics) {
      renderer.paintMenu(graphics);
      if (renderer.active)
         FontRenderer.drawCentered(graphics, "Global Scorecard", 120, 90, renderer.selectedMenu);
      // The message is set again on every frame, because the story, about, instructions and
      // submit-score screens share the same textRenderer.
      renderer.textRenderer.setMessage("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
      renderer.textRenderer.drawMessage(graphics, 110, 10, 15, renderer.selectedMenu, renderer.unselectedText);
      FontRenderer.drawText(graphics, "Continue", 44, 280, renderer.unselectedText);
      FontRenderer.drawText(graphics, "Back", 207, 280, renderer.unselectedText);
   }

   private void drawSubmitScore(Graphics graphics) {
      renderer.paintMenu(graphics);
      if (renderer.active)
         FontRenderer.drawCentered(graphics, "submit score", 120, 90, renderer.selectedMenu);
      renderer.textRenderer.setMessage("",
            "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
      renderer.textRenderer.drawMessage(graphics, 90, 10, 15, renderer.selectedMenu, renderer.unselectedText);
      FontRenderer.drawText(graphics, "Yes", 30, 280, renderer.unselectedText);
      FontRenderer.drawText(graphics, "No", 214, 280, renderer.unselectedText);
   }

   /**
    * Scrolls the story upward by one pixel on each paint. scrollY runs from 310 down to 0 and then
    * restarts at 310, so the text top moves from y=240 to y=-70 and loops.
    */
   private void drawStory(Graphics graphics) {
      renderer.paintMenu(graphics);
      renderer.textRenderer
            .setMessage(
                  "",
                  "The ambition of humans to build towers that reach for the sky has fuelled a new race amongst nations to claim the spot for the 'world's tallest building'. Mark your place in this race to the top by participating in this crazy Skyscraper Caper.",
                  25);
      graphics.drawImage(renderer.joystick, 120, 305, Graphics.BOTTOM | Graphics.HCENTER);
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // The current clip is saved first, because drawing is narrowed to a box built from it and
      // the 10,105 220x190 text window; the saved clip is restored after the text is drawn.
      ClipUtil.apply(graphics, ClipUtil.region(clipX, clipY, clipWidth, clipHeight, 10, 105, 220, 190));
      // The -70 offset lets the text scroll fully past the top of the window before it loops; at
      // scrollY 0 the text starts 70 pixels above the top of the screen.
      renderer.textRenderer.drawMessage(graphics, -70 + scrollY, 15, 12, renderer.selectedText, renderer.unselectedText);
      if (scrollY > 0) {
         scrollY--;
      } else {
         scrollY = 310;
      }
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Runs the pause-menu entry at pauseMenuSelection.
    */
   private void activatePauseItem() {
      switch (pauseMenuSelection) {
      case 0:
         renderer.endGame();
         // Save-and-exit ends the game and goes to the score submission.
         gameState = 9;
         break;
      case 1:
         renderer.releaseMenuImages();
         // Clears the static paused flag before play resumes.
         SkyScraper_N240_320.paused = false;
         gameState = 11;
         break;
      case 2:
         toggleSound();
         break;
      case 3:
         renderer.endGame();
         // A new game ends the current one and goes back through the story screen, whose FIRE
         // handler starts a fresh game.
         gameState = 3;
         break;
      case 4:
         try {
            midlet.destroyApp(true);
         } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
         }
         break;
      }
   }

   /**
    * Runs the main-menu entry at mainMenuSelection.
    */
   private void activateMainItem() {
      switch (mainMenuSelection) {
      case 0:
         gameState = 3;
         // Starts the story text at the bottom of its scroll range.
         scrollY = 310;
         break;
      case 1:
         gameState = 101;
         break;
      case 2:
         toggleSound();
         break;
      case 3:
         gameState = 103;
         break;
      case 4:
         gameState = 104;
         break;
      case 5:
         gameState = 105;
         break;
      case 6:
         try {
            midlet.destroyApp(true);
         } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
         }
         break;
      }
   }

   /**
    * The label names the action that will be taken next, so with sound on it reads "sound OFF".
    * Both arrays are updated together so the main and pause menus agree.
    */
   private void toggleSound() {
      SkyScraper_N240_320.soundOn = !SkyScraper_N240_320.soundOn;
      if (SkyScraper_N240_320.soundOn) {
         mainMenuItems[2] = "sound OFF";
         pauseMenuItems[2] = "sound OFF";
      } else {
         mainMenuItems[2] = "sound ON";
         pauseMenuItems[2] = "sound ON";
      }
   }

   private void drawAbout(Graphics graphics) {
      renderer.paintMenu(graphics);
      graphics.drawImage(renderer.joystick, 120, 305, Graphics.BOTTOM | Graphics.HCENTER);
      if (renderer.active)
         FontRenderer.drawCentered(graphics, "about kestrel", 120, 90, renderer.selectedMenu);
      renderer.textRenderer.setMessage("",
            "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.kestrel.example. What r u waiting for? Get Hooked!",
            25);
      renderer.textRenderer.drawMessage(graphics, 90, 10, 15, renderer.selectedMenu, renderer.unselectedText);
   }

   private void drawInstructions(Graphics graphics) {
      renderer.paintMenu(graphics);
      graphics.drawImage(renderer.joystick, 120, 305, Graphics.BOTTOM | Graphics.HCENTER);
      if (renderer.active)
         FontRenderer.drawCentered(graphics, "instructions", 120, 90, renderer.selectedMenu);
      renderer.textRenderer
            .setMessage(
                  "",
                  "Fit falling tower blocks to form complete floors. Press 4 and 6 to move blocks horizontally and press 5 to rotate the blocks. Press 8 to make the blocks fall down faster. Also watch out for the demolition ball that destroys what you built up. Complete as many floors as possible and make your skyscraper reach for the skies.",
                  25);
      renderer.textRenderer.drawMessage(graphics, 90, 15, 12, renderer.selectedMenu, renderer.unselectedText);
   }

   /**
    * Picks the MIME type from the last four characters of the path: ".mid" gives MIDI and ".wav"
    * gives WAV. It then realizes and prefetches the player, so it can start quickly later. On an
    * I/O or media error, the trace is printed and the player is returned as it stands, which may
    * be null.
    */
   private static Player createPlayer(String path) {
      Player p = null;
      // Looks up the resource through the Object class, so the leading "/" in the path makes it
      // resolve from the root of the application archive.
      InputStream is = new Object().getClass().getResourceAsStream(path);
      try {
         if (path.substring(path.length() - 4, path.length()).equals(".mid")) {
            p = Manager.createPlayer(is, "audio/midi");
         } else if (path.substring(path.length() - 4, path.length()).equals(".wav")) {
            p = Manager.createPlayer(is, "audio/x-wav");
         }
         p.realize();
         p.prefetch();
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }
      return p;
   }

   /**
    * Draws a two-column table: names centred at x=90 and scores at x=150, in rows 18 pixels apart
    * starting at y=145, inside a box whose header line is at y=141.
    */
   private void drawTopFive(Graphics graphics) {
      renderer.paintMenu(graphics);
      graphics.drawImage(renderer.joystick, 120, 310, Graphics.BOTTOM | Graphics.HCENTER);

      graphics.setColor(0xFFFFFF);
      graphics.drawRect(60, 131, 120, 109);
      graphics.fillRect(60, 141, 120, 1);
      graphics.fillRect(120, 131, 1, 109);

      // Reads exactly five entries from each static array, so both arrays must hold at least five.
      for (int i = 0; i < 5; i++) {
         FontRenderer.drawText(graphics, SkyScraper_N240_320.topScores[i] + "", 150, 145 + 18 * i, renderer.unselectedText);
      }
      for (int i = 0; i < 5; i++) {
         FontRenderer.drawText(graphics, SkyScraper_N240_320.topNames[i] + "", 90, 145 + 18 * i, renderer.unselectedText);
      }

      FontRenderer.drawText(graphics, "Name", 90, 132, renderer.unselectedText);
      FontRenderer.drawText(graphics, "Score", 150, 132, renderer.unselectedText);

      FontRenderer.drawCentered(graphics, "TOP 5", 120, 90, renderer.selectedMenu);
   }

   private void drawCountrySelect(Graphics graphics) {
      renderer.drawMenu(graphics);
      FontRenderer.drawCentered(graphics, "select your country", 120, 90, renderer.selectedMenu);

      // Only 21 of the 26 letters fit at 10 pixels each. Up to letterIndex 20 the strip shows a to
      // u with the cursor on the letter. Past that, the strip shifts so the selected letter stays
      // in slot 20: for letterIndex 25 the offset is 5, so the strip shows f to z with z
      // highlighted.
      for (int i = 0; i < 21; i++) {
         if (letterIndex < 21) {
            if (i == letterIndex)
               FontRenderer.drawCentered(graphics, letters[i], 18 + i * 10, 110, renderer.selectedMenu);
            else
               FontRenderer.drawCentered(graphics, letters[i], 18 + i * 10, 110, renderer.unselectedMenu);
         } else {
            if (i == 20)
               FontRenderer.drawCentered(graphics, letters[i + (letterIndex - 20)], 18 + i * 10, 110, renderer.selectedMenu);
            else
               FontRenderer.drawCentered(graphics, letters[i + (letterIndex - 20)], 18 + i * 10, 110, renderer.unselectedMenu);
         }
      }

      // Lists every name in the current row 10 pixels apart from y=130, and highlights the one at
      // countryIndex.
      for (int i = 0; i < countries[letterIndex].length; i++) {
         if (i == countryIndex)
            FontRenderer.drawText(graphics, countries[letterIndex][i], 120, 130 + (i * 10), renderer.selectedText);
         else
            FontRenderer.drawText(graphics, countries[letterIndex][i], 120, 130 + (i * 10), renderer.unselectedText);
      }
   }

   /**
    * Any screen value other than 0 selects the pause menu.
    */
   private void drawMenu(Graphics graphics, int screen) {
      String[] items = null;
      int selection = 0;
      renderer.drawMenu(graphics);
      boolean pauseMenu = screen != 0;
      if (!pauseMenu) {
         items = mainMenuItems;
         selection = mainMenuSelection;
      } else {
         items = pauseMenuItems;
         selection = pauseMenuSelection;
      }
      renderer.drawMenuItems(graphics, items, selection);
   }

   /**
    * The bar grows by 5 pixels for each tick, from 5 to 100 pixels inside a frame 101 pixels wide.
    * When the count reaches 0, the state moves to the intro and the loading image is dropped.
    */
   private void drawLoading(Graphics graphics) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, 240, 320);
      if (loadingImage != null)
         graphics.drawImage(loadingImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

      graphics.setColor(0, 0, 0);
      graphics.drawRect(69, 309, 101, 9);

      graphics.setColor(0xff, 0, 0);
      graphics.fillRect(70, 310, 5 * (20 - loadingTicks), 8);

      if (loadingTicks == 0) {
         gameState = 7;
         loadingImage = null;
      }
   }

   private void drawIntro(Graphics graphics) {
      if (introImage != null) {
         graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws score right-aligned at x, with the last digit at x and each higher digit one image
    * width plus xgap further left. For example, 305 draws 5 at x, 0 at x-(w+xgap) and 3 at
    * x-2(w+xgap); the loop stops when 305 >= 1000 fails. Zero is drawn by the special case, and a
    * negative score draws nothing.
    */
   public static void drawDigits(Graphics graphics, Image[] digits, int x, int y, int xgap, int score) {
      long numeralPosition;
      if (score == 0) {
         graphics.drawImage(digits[0], x, y, Graphics.TOP | Graphics.RIGHT);
      }
      for (int i = 0; i < 10; i++) {
         // Position i is drawn only while the score has at least i+1 digits (score >= 10^i), and
         // the loop covers at most ten digits.
         if (score >= (numeralPosition = power(10, i))) {
            if (i != 0) {
               graphics.drawImage(digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)], x - (i * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap)),
                     y, Graphics.TOP | Graphics.RIGHT);
            } else {
               graphics.drawImage(digits[(int) (score % (numeralPosition * 10))], x - (i * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap)), y,
                     Graphics.TOP | Graphics.RIGHT);
            }
         } else {
            break;
         }
      }
   }

   /**
    * Multiplies in an int starting from 1, so pow 0 gives 1; the callers here ask for no more than
    * 10^9, which still fits in an int.
    */
   public static long power(int x, int pow) {
      int ret = 1;
      for (int i = 0; i < pow; i++)
         ret *= x;
      return ret;
   }

   /**
    * Counts the digits first, then centres the number on x=120. Each digit i is drawn at 120 +
    * (digitsNo*(w+xgap))/2 - i*(w+xgap). For example, with 42, w=10 and xgap=2, the half width is
    * 12, so the 2 goes at 132 and the 4 at 120; both use the HCENTER anchor.
    */
   public static void drawCenteredDigits(Graphics graphics, Image[] digits, int y, int xgap, int score) {
      long numeralPosition;
      if (score == 0) {
         graphics.drawImage(digits[0], 120, y, Graphics.TOP | Graphics.HCENTER);
      }
      int digitsNo = 0;
      for (int i = 0; i < 10; i++) {
         if (score >= power(10, (i)))
            digitsNo++;
         else
            break;
      }
      for (int i = 0; i < digitsNo; i++) {
         numeralPosition = power(10, i);
         if (i != 0) {
            graphics.drawImage(digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)], 120 + ((digitsNo * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap))
                  >> 1) - (i * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap)), y, Graphics.TOP | Graphics.HCENTER);
         } else {
            graphics.drawImage(digits[(int) (score % (numeralPosition * 10))], 120 + ((digitsNo * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap)) >> 1)
                  - (i * (digits[(int) ((score % (numeralPosition * 10)) / numeralPosition)].getWidth() + xgap)), y, Graphics.TOP | Graphics.HCENTER);
         }
      }
   }
}
