/*
 * Draws and drives the screens of a falling-block tower game on a 240 by 320 canvas: the scrolling
 * game scene, the pause bar, the menu background and menu text, and the game-over slide. Keys and
 * actions go straight to a GameLogic object that runs on its own thread. Each frame, paint reads
 * that object's stack, piece, drop and collapse fields and advances a small phase machine: normal
 * play, then collapsed rows sinking into place, then a scroll that moves the world down before the
 * next piece spawns. The background is a tall world picture shifted by translating by scrollY,
 * while the board and score bar subtract the translation so they stay fixed on screen. Image sets
 * for the game, menu and game-over screens load lazily on first paint and are released by nulling
 * fields, with menuBackground, chain and digitImages shared between screens.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    public boolean active = true;
    
    /**
     * Built for the same 240 by 320 size used by all drawing here; drawMenuItems uses
     * FontRenderer's static drawText instead of this instance.
     */
    FontRenderer textRenderer;
    
    /**
     * The one game model: input is forwarded to it, it is the body of gameThread, and the drawing
     * code reads its stack, current piece, drop and collapse fields directly each frame.
     */
    private GameLogic  game;
    
    /**
     * Game-scene images, filled by loadGameImages and nulled by releaseGameImages; highlightBox
     * marks the rows listed in the model's collapseRows.
     */
    private Image
        grid, bar, nextText, scoreText, crane, board, 
        box, ball, highlightBox, road, scoreBackground, nextBackground;
    
    /**
     * Menu images from loadMenuImages; menuBackground is also replaced and released by the
     * game-over screen.
     */
    public Image
        menuBackground, selectedText, 
        selectedMenu, unselectedMenu, 
        unselectedText, joystick;
    
    /**
     * Each image array is indexed in step with the matching position array, so it must hold at
     * least as many images as that array has rows; digitImages is swapped for the game-over digit
     * set by loadGameOverImages.
     */
    private Image[] digitImages, towerImages, blockImages, bannerImages, personImages, carImages;
    
    private Thread gameThread;
    
    /**
     * Result of ShapeTable.getShape for the current piece, fetched again on every drawStack call.
     */
    private boolean[][] currentPiece;
    
    /**
     * skyBands rows are [top y, height, first colour, second colour] passed to
     * GradientPainter.drawGradient across the full 240 px width; each band starts where the
     * previous one ends, e.g. 168 + 132 = 300. The rect arrays hold [x, y, width, height] and the
     * position arrays hold [x, y], all in world coordinates that paint's translation maps onto the
     * screen.
     */
    private int[][]
                    skyBands = {{0,168,0x550101,0x550101}, {168,132,0x550101,0x701F02}, {300,120,0x701F02,0x660032},
                                {420,124,0x660032,0x5F0954}, {544,128,0x5F0954,0x095342}, {672,120,0x095342,0x235657},
                                {792,128,0x235657,0x333367}, {920,136,0x333367,0x330065}, {1056,123,0x330065,0x003466},
                                {1179,124,0x003466,0x1E4087}, {1303,124,0x1E4087,0x006599}, {1427,120,0x006599,0x2685B5},
                                {1547,129,0x2685B5,0x5590CA}, {1676,267,0x5590CA,0x85BCE5}, {1943,444,0x85BCE5,0x9ECDEB},
                                {2387,293,0x9ECDEB,0xB3D4F5}},
                                
                    lightRects = {{19,2058,5,56}, {59,2129,4,126}, {53,2254,13,227}},
                    darkRects =  {{119,1981,7,81}, {113,2062,16,84}, {108,2146,23,142}, {157,2146,9,74},
                                  {157,2220,19,68}, {108,2288,68,216}, {99,2504,77,176}},
                    midRects = 	 {{141,2188,15,167}, {118,2355,39,105}, {157,2409,19,51}, {111,2460,129,1024}},
                    bottomRects = {{60,2399,34,281},{0,2680,146,804}},

                    tower1Positions = {{-42,2113}, {-42,2159}, {-42,2205}, {-42,2251}, {-42,2297}, {-42,2343}, {-42,2389}, {-42,2435}, 
                                       { 0,2481}, { 0,2527}, { 0,2573}, { 0,2619}, { 0,2665}, { 0,2711}, { 0,2757}, { 0,2803}, 
                                       { 0,2849}, { 0,2895}, { 0,2941}, { 0,2987}, { 0,3033}, { 0,3079}, { 0,3125}, { 0,3171}, 
                                       { 0,3217}, { 0,3263}, { 0,3309}, { 0,3355}, { 0,3401}, { 0,3447}},
                    tower2Positions = {{216,2426}, {216,2474}, {191,2522}, {191,2570}, {191,2618}, {191,2666}, 
                                       {191,2714}, {191,2762}, {191,2810}, {191,2858}, {191,2906}},
                    tower3Positions = {{61,2779}, {61,2801}, {61,2823}, {61,2845}, {61,2867}, {61,2889},
                                       {61,2911}, {61,2933}, {61,2955}, {61,2977}, {61,2999}, {61,3021},
                                       {61,3043}, {61,3065}, {61,3087}, {61,3109}, {61,3131}, {61,3153},
                                       {61,3175}, {61,3197}, {61,3219}, {61,3241}, {61,3263}, {61,3285},
                                       {61,3307}, {61,3329}, {61,3351}, {61,3373}, {61,3395}, {61,3417},
                                       {61,3439}, {61,3461}},
                    tower4Positions = {{207,2836}, {168,2908}, {168,2980}, {168,3052}, {168,3124},
                                       {145,3196}, {145,3268}, {145,3340}, {145,3412}},
                    tower5Positions = {{0,3454},   {0,3377},   {-10,3270}, {-10,3163}, {-10,3056}, 
                                       {-10,2949}, {-10,2842}, {-36,2735}, {-36,2628}, {-36,2521}},
                    
                    blockPositions =  {{45,2096},  {95,2148},  {154,2088}, {187,2052}, {114,1787}, 
                                       {55,1751},  {43,1583},  {151,1228}, {51,617},   {130,580},
                                       {75,450},   {109,270},  {67,124},   {173,24}},
                    bannerPositions = {{105,2387}, {207,2296}, {87,1322},  {100,1080}, {165,998},
                                       {37,867},   {51,710}},
                    personPositions = {{0,2004},   {-30,1918}, {-50,814}},
                    carPositions = 	  {{-80,3458}, {259,3425}, {303,3430}};    
    
    /**
     * Drawn as the drop line during play; loadGameOverImages replaces it with the game-over chain
     * and releaseGameOverImages nulls it.
     */
    public Image chain;
    /**
     * Lazy-load guards: each paint entry point loads its image set while its flag is false, and
     * the matching release method clears the flag again.
     */
    private boolean menuLoaded, gameLoaded, gameOverLoaded;
    /**
     * dropOffset counts up from -3 times the collapse count to 0 during the collapse scroll, and
     * down from 34 on the game-over screen. phase is 0 for play, 1 while rows sink and any other
     * value for the scroll. scrollY is the vertical translation, set to -3164 at start and raised
     * by 5 per scroll frame.
     */
    private int dropOffset, phase, scrollY, animationTick;
        
    /** Creates a new instance of GameScreen */
    
    public GameScreen(SkyScraper_N240_320 midlet)
    {
        textRenderer = new FontRenderer(240,320);
        // The same model serves every round; startGame resets it and starts a new thread on it.
        game = new GameLogic();
    }
    
    /**
     * Handle keys
     * @param key
     */    
    public final void onKey (int key)
    {
    	
        // The left soft key pauses, switches gameState to 12 and drops the game images, which paint
        // reloads lazily through gameLoaded. The right soft key only toggles the pause.
        if (key == FullCanvas.KEY_SOFTKEY1)
        {
            SkyScraper_N240_320.paused = true;
            
            SkyscraperCanvas.gameState = 12;
            
            releaseGameImages();
            
            return;
        }
        else
            if (key == FullCanvas.KEY_SOFTKEY2)
            {
                SkyScraper_N240_320.paused =
                        !SkyScraper_N240_320.paused;
                
                return;
            }
        
        // Only the four directions and fire reach the model; the last case falls through into
        // default, which returns, and every other key is ignored.
        switch (key)
        {
            case Canvas.UP :
            case Canvas.DOWN :
            case Canvas.FIRE :
            case Canvas.LEFT :
            case Canvas.RIGHT : 
            	game.applyKey(key);
            default :
                {
                    return;
                }
        }
    }
    
    
    /**
     * Handle input
     * @param action
     */
    public final void onAction (int action)
    {
        // Actions pass through unchanged; what they do is decided in GameLogic.applyAction.
        game.applyAction(action);
    }
    
    /**
     * Draw the background
     * @param g
     */
    private void drawBackground(Graphics g)            
    {
		// An item is drawn only if it overlaps the screen: with translation T the visible world
		// rows are -T to 319 - T. After startGame T is -3164, so rows 3164 to 3483 show; the band
		// at 2387 with height 293 ends at 2680 and is skipped. Every loop in this method uses the
		// same test.
		for (int i = 0; i < skyBands.length; i++) {
			if (skyBands[i][0] < 320 - g.getTranslateY()
					&& skyBands[i][0] + skyBands[i][1] > -g.getTranslateY()) {
				GradientPainter.drawGradient(g, 0, skyBands[i][0], 240, skyBands[i][1],
						skyBands[i][2], skyBands[i][3], 0);
			}
		}
		// In the shown code scrollY starts at -3164 and only grows, so the stars appear once the
		// view top climbs above world y 1427; drawStars subtracts the translation, so they stay at
		// fixed screen spots.
		if (this.scrollY > -1427) {
			drawStars(g);
		}
		// The light, dark, mid and bottom rects are solid fills, one colour per group, drawn in
		// that order so later groups cover earlier ones where they overlap.
		g.setColor(0x7BADB6); // draw first light
		for (int i = 0; i < lightRects.length; i++) {
			if (lightRects[i][1] < 320 - g.getTranslateY()
					&& lightRects[i][1] + lightRects[i][3] > -g.getTranslateY()) {
				g.fillRect(lightRects[i][0], lightRects[i][1], lightRects[i][2], lightRects[i][3]);
			}
		}
		g.setColor(0x7AAEBB); // draw dark
		for (int i = 0; i < darkRects.length; i++) {
			if (darkRects[i][1] < 320 - g.getTranslateY()
					&& darkRects[i][1] + darkRects[i][3] > -g.getTranslateY()) {
				g.fillRect(darkRects[i][0], darkRects[i][1], darkRects[i][2], darkRects[i][3]);
			}
		}
		g.setColor(0x438595); // draw mid
		for (int i = 0; i < midRects.length; i++) {
			if (midRects[i][1] < 320 - g.getTranslateY()
					&& midRects[i][1] + midRects[i][3] > -g.getTranslateY()) {
				g.fillRect(midRects[i][0], midRects[i][1], midRects[i][2], midRects[i][3]);
			}
		}
		g.setColor(0x629CAA); // draw bottom
		for (int i = 0; i < bottomRects.length; i++) {
			if (bottomRects[i][1] < 320 - g.getTranslateY()
					&& bottomRects[i][1] + bottomRects[i][3] > -g.getTranslateY()) {
				g.fillRect(bottomRects[i][0], bottomRects[i][1], bottomRects[i][2], bottomRects[i][3]);
			}
		}
		/*--------------- draw tower1 images --------------------*/
		for (int i = 0; i < tower1Positions.length; i++) {
			// Each tower list repeats one image down a column, tower1 to tower5 using
			// towerImages[0] to [4]; tower1 steps 46 px from 2113 and tower3 steps 22 px.
			if (tower1Positions[i][1] < 320 - g.getTranslateY()
					&& tower1Positions[i][1] + towerImages[0].getHeight() > -g.getTranslateY()) {
				g.drawImage(towerImages[0], tower1Positions[i][0], tower1Positions[i][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}

		/*--------------- draw tower2 images --------------------*/
		for (int i = 0; i < tower2Positions.length; i++) {
			if (tower2Positions[i][1] < 320 - g.getTranslateY()
					&& tower2Positions[i][1] + towerImages[1].getHeight() > -g.getTranslateY()) {
				g.drawImage(towerImages[1], tower2Positions[i][0], tower2Positions[i][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}

		/*--------------- draw tower3 images --------------------*/
		for (int i = 0; i < tower3Positions.length; i++) {
			if (tower3Positions[i][1] < 320 - g.getTranslateY()
					&& tower3Positions[i][1] + towerImages[2].getHeight() > -g.getTranslateY()) {
				g.drawImage(towerImages[2], tower3Positions[i][0], tower3Positions[i][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}

		/*--------------- draw tower4 images --------------------*/
		for (int i = 0; i < tower4Positions.length; i++) {
			if (tower4Positions[i][1] < 320 - g.getTranslateY()
					&& tower4Positions[i][1] + towerImages[3].getHeight() > -g.getTranslateY()) {
				g.drawImage(towerImages[3], tower4Positions[i][0], tower4Positions[i][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}
		/*--------------- draw tower5 images --------------------*/
		for (int i = 0; i < tower5Positions.length; i++) {
			if (tower5Positions[i][1] < 320 - g.getTranslateY()
					&& tower5Positions[i][1] + towerImages[4].getHeight() > -g.getTranslateY()) {
				g.drawImage(towerImages[4], tower5Positions[i][0], tower5Positions[i][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}
		/*--------------- draw block images --------------------*/
		for (int i = 0; i < blockPositions.length; i++) {
			
			// blockImages is indexed by i, so each of the 14 positions has its own image;
			// loadGameImages fills a file that fails to load with the image before it.
			if (blockPositions[i][1] < 320 - g.getTranslateY()
					&& blockPositions[i][1] + blockImages[i].getHeight() > -g.getTranslateY()) {
				
				g.drawImage(blockImages[i], blockPositions[i][0], blockPositions[i][1], Graphics.TOP
						| Graphics.LEFT);
				
			}
		}
		/*------------------ draw banner images -----------------*/
		for (int i = 0; i < bannerPositions.length; i++) {
			
			if (bannerPositions[i][1] + ((animationTick >> 4) & 1) + (i & 1) < 320 - g.getTranslateY()
					&& bannerPositions[i][1] + ((animationTick >> 4) & 1) + (i & 1) + bannerImages[i].getHeight() > -g
							.getTranslateY()) {
				// Banners bob by 1 px, flipping every 16 ticks (bit 4 of animationTick). Odd-indexed
				// banners sit 1 px lower, so neighbours are out of step.
				g.drawImage(bannerImages[i], bannerPositions[i][0], bannerPositions[i][1]
						+ ((animationTick >> 4) & 1) + (i & 1), Graphics.TOP | Graphics.LEFT);
			}
		}

		/*------------------ draw person images -----------------*/
		for (int i = 0; i < personPositions.length; i++) {
			if (personPositions[i][1] < 320 - g.getTranslateY()
					&& personPositions[i][1] + personImages[i].getHeight() > -g.getTranslateY()) {
				if (i == 0) {
					// Person 0 is offset by 2 * animationTick, so as the tick counts from 150 to 0
					// its x goes from 300 to 0 and it walks left.
					g.drawImage(personImages[i], personPositions[i][0] + (animationTick << 1), personPositions[i][1],
							Graphics.TOP | Graphics.LEFT);
				} else {
					// The other people use 300 - 2 * animationTick and walk right: person 1 goes
					// from x -30 at tick 150 to 270 at tick 0.
					g.drawImage(personImages[i], personPositions[i][0] + (300 - (animationTick << 1)),
							personPositions[i][1], Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		/*-------------- draw the 4 filled rows below the stack ----------------*/

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 14; j++) {
				// These 14 by 4 boxes subtract the translation, so they sit at fixed screen rows
				// just below the board: with a stack of h rows the first row starts at screen y
				// 15h + 21, columns on a 15 px pitch from x 16 to 211.
				g.drawImage(box, 16 + (15 * j), (15 * game.stack.length) + 20+1 + (15 * i) - g.getTranslateY(),
						Graphics.TOP | Graphics.LEFT);
			}
		}

		/*-------------- draw bars on sides --------------------*/
		for (int i = 0; i < 67; i++) {
			// 67 bars every 50 px, from y 3375 up to 75 (3375 - 66 * 50); the left bar is anchored
			// by its left edge at x 8 and the right one by its right edge at x 234, mirroring each
			// other.
			if (3375 - (i * 50) < 320 - g.getTranslateY()
					&& 3375 - (i * 50) + bar.getHeight() > -g.getTranslateY()) {
				g.drawImage(bar, 8, 3375 - (i * 50), Graphics.TOP | Graphics.LEFT);
				g.drawImage(bar, 234, 3375 - (i * 50), Graphics.TOP | Graphics.RIGHT);
			}
		}


        
        
        // animationTick counts down by one per painted frame from 150
        // (0x96) to 0 and then restarts, and it drives the banner bob, the walking people and the
        // cars.
        if (animationTick > 0) {
        
            // The tick moves only when the scene is painted; paint returns before drawBackground
            // while paused, so banners, people and cars freeze too.
            animationTick -=1;
        }
        else {
        	
            animationTick = 0x96;
        }
    }    
    
    private void drawStack(Graphics g)
    {
        
        // Stack cell (row i, column x) maps to a 15 px cell at screen x 16 + 15x and y 21 + 15i;
        // subtracting the translation keeps the board fixed while the world scrolls behind it.
        for (int i = game.stack.length - 1; i >= 0; i--)
        {
            for (int x = 0; x < game.stack[i].length; x++)
            {
                if (game.stack[i][x])
                {
                    g.drawImage(box,
                                             16
                                             + (x * 15),
                                             21 + (i
                                             * 15) - g.getTranslateY(),
                                             Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        // The low and high nibbles of pieceCode are the two arguments to getShape; for pieceCode
        // 0x21 they are 1 and 2. The returned grid is read as 4 by 4 below.
        currentPiece = ShapeTable.getShape(
                (byte) (game.pieceCode & 0xF), 
                (byte) ((game.pieceCode >> 4) & 0xF));
        
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                if (currentPiece[y][x])
                {
                    // The piece's 4 by 4 grid is placed at pieceColumn and pieceRow in the same 15
                    // px cells, so grid x 1 with pieceColumn 3 lands at x 16 + 45 + 15 = 76.
                    g.drawImage(box,
                            16  + 
                        		(game.pieceColumn * 15) +
                                (x * 15),
                            21 +
                                (game.pieceRow * 15) + 
                                (y * 15) -
                                g.getTranslateY(),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        if (game.dropping)
        {
            // The ball sits at x 15 * dropColumn + 22, centred there, with its bottom edge at
            // dropY in screen terms.
            g.drawImage(ball, (game.dropColumn
                                           * 15)
                                           + 15
                                           + 7,
                                           game.dropY
                                          - g.getTranslateY(), Graphics.HCENTER | Graphics.BOTTOM);
            
            // The chain is dropY / chain height whole links, link i ending at i times the link
            // height; with dropY 100 and a 20 px link, five links end at 0, 20, 40, 60 and 80.
            for (int i = 0; i < (game.dropY / chain
                                 .getHeight()); ++i)
            {
                g.drawImage(chain, (game.dropColumn
                                                * 15)
                                                + 15
                                                + 7,
                                                (i * chain.getHeight())
                                               - g.getTranslateY(), Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        
        if (game.landed)
        {
            // A landing moves paint into the sinking phase; clearing landed makes this happen once
            // per landing, and drawStack is not called again until the scroll returns phase to 0.
            phase = 1;
            game.landed = false;
        }
    }
    
    public final void paint(Graphics g)
    {
        if (!gameLoaded)
        {
            // Loading here instead of in the constructor brings the images back on the next game
            // paint after releaseGameImages has run from the soft key or game over.
            loadGameImages();
        }
        
        // While paused only the bar and label are drawn and the method returns before translating,
        // so the scene, the animation tick, the phase machine and the game-over check all hold
        // still.
        if (SkyScraper_N240_320.paused)
        {
            g.setColor(0x000000);
            g.fillRect(5, 140, 230, 20);
            g.setColor(0x00FFFFFF);
            g.drawString("- PAUSE -", 120, 140 + 2, 
                         Graphics.HCENTER | Graphics.TOP);
            return;
        }
        
        // Shifts all world drawing by scrollY; at the starting -3164, world y 3164 appears at the
        // screen top. Screen-fixed items later subtract getTranslateY() to undo this.
        g.translate(0, scrollY);
        
        drawBackground(g);
        
        // Only one of the three steps runs per frame; drawStack, drawFalling and drawCollapse each
        // decide when to hand over to the next phase.
        if (phase == 0)
        {
            drawStack(g);
        }
        else
        if (phase == 1)
        {
            drawFalling(g);
        }
        else
        {
            drawCollapse(g);
        }
        
         // Only the bottom edge is tested: with translation below -3104 the lowest screen row is
         // at least world y 3424, next to the road's top at 3425.
         if (g.getTranslateY() < -3104)
        {
            g.drawImage(road, 0, 3425, Graphics.TOP | Graphics.LEFT);
        }
        
         if ((3370 < 320 - g.getTranslateY())
                && (3370 + grid.getHeight() > -g.getTranslateY()))
        {
            g.drawImage(grid, 120, 3370, 
                    Graphics.HCENTER | Graphics.TOP);
        }
        
        if ((3304 < 320 - g.getTranslateY())
                && (3304 + crane.getHeight() > -g.getTranslateY()))
        {
            g.drawImage(crane, 103, 3304, Graphics.TOP | Graphics.LEFT);
        }
        
         // Cars are drawn last to first so car 0 ends up on top. Car 0 uses 600 - 4 *
         // animationTick and moves from x -80 at tick 150 to 520 at tick 0; the others use 4 *
         // tick - 600, so car 1 goes from 259 to -341. The test checks only y, so cars far to the
         // side are still drawn and clipped.
         for (int i = carPositions.length - 1; i >= 0; i--)
        {
            if ((carPositions[i][1] < (320 - g.getTranslateY()))
                    && (carPositions[i][1] + carImages[i].getHeight()
                    > -g.getTranslateY()))
            {
                if (i == 0)
                {
                    g.drawImage(carImages[i], carPositions[i][0] + (600 - (animationTick << 2)), carPositions[i][1], 
                            Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(carImages[i], carPositions[i][0] + ((animationTick
                            << 2) - 600), carPositions[i][1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        if ((3433 < 320 - g.getTranslateY())
                && (3433 + board.getHeight() > -g.getTranslateY()))
        {
            g.drawImage(board, 0, 3433, Graphics.TOP | Graphics.LEFT);
        }
        
        // The labels and their backgrounds subtract the translation, so the top bar stays put
        // however far the world scrolls; later images cover earlier ones where they overlap.
        g.drawImage(scoreText, 0, 2 - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(nextText, 185, 2 - g.getTranslateY(), 
                Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(nextBackground, 240, 0 - g.getTranslateY(), (Graphics.RIGHT | Graphics.TOP));
        
        
        g.drawImage(scoreBackground, 40, 0 - g.getTranslateY(), Graphics.LEFT | Graphics.TOP);
        
        
        // The preview decodes nextPieceCode with the same nibble split as drawStack.
        boolean[][] nextGrid = ShapeTable.getShape(
                (byte) (game.nextPieceCode() & 0xF), 
                (byte) ((game.nextPieceCode() >> 4) & 0xF));
        
        g.setColor(0x00F8D023);
        
        // Each of the 16 cells becomes a 2 by 2 dot on a 3 px pitch from screen x 224, y 3, yellow
        // where the shape is set and grey elsewhere, so the preview spans 11 px square.
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                if (nextGrid[y][x])
                {
                    g.setColor(0x00F8D023);
                }
                else
                {
                    g.setColor(0x00747474);
                }
                
                g.fillRect(224 + (3 * x),
                           3 + (3 * y) - g.getTranslateY(), 2, 2);
            }
        }
        
         // Score digits start at screen x 75, y 3, using the game digit set from /nos/.
         SkyscraperCanvas.drawDigits(g,
               digitImages, 75,
                                  3
                                 - g.getTranslateY(), 1,
                                  SkyScraper_N240_320.score);
        
        
        // Checked only after the whole frame is drawn, so the images are released once nothing in
        // this frame needs them.
        if (SkyScraper_N240_320.gameOver)
        {
            releaseGameImages();
            
            SkyscraperCanvas.gameState = 20;
        }
    }
    
    private void drawFalling(Graphics g)
    {
        
        for (int i = 0; i < game.collapseCount; i++)
        {
            // Collapse entry i settles on the i-th row from the bottom (stack.length - 1 - i).
            // Entries not there yet move down one row per frame while sinkRow can move them.
            if (game.collapseRows[i] == (game.stack.length - i) -1)
            {
                // The hand-off looks only at the last entry: once it has settled, dropOffset
                // starts at -3 per collapsed row, e.g. -6 for two rows, giving the scroll six 5 px
                // steps.
                if (i == game.collapseCount - 1)
                {
                    phase = 2;
                    dropOffset = -(3 * game.collapseCount);
                    break;
                }
            }
            else
            {
                // sinkRow is asked to move the row; only when it returns true does the tracked
                // index follow it down one row.
                if (game.sinkRow(game.collapseRows[i]))
                {
                    game.collapseRows[i]++;
                }
            }
        }        
        
         Image currentBox = box;
        
        // Rows listed in collapseRows use highlightBox and the rest use box; currentBox is reset
        // after each row so the highlight doesn't carry into the row above.
        for (int i = game.stack.length - 1; i >= 0; i--)
        {
            for (int j = 0; j < game.collapseCount; j++)
            {
                if (i == game.collapseRows[j])
                {
                    currentBox = highlightBox;
                }
            }
            
            for (int x = 0; x < game.stack[i].length; x++)
            {
                if (game.stack[i][x])
                {
                    g.drawImage(currentBox,
                                               16
                                               + (x * 15),
                                               21
                                              + (i * 15) - g.getTranslateY(),
                                              Graphics.TOP | Graphics.LEFT);
                }
            }
            
            currentBox = box;
        }
    }
    
    private void drawCollapse(Graphics g)
    {
        
         // The shift (dropOffset + 3 * collapseCount) * 5 is 0 on the first frame and grows by 5
         // per frame; with two rows it runs 0, 5, ..., 30, so the board slides down two 15 px rows
         // while scrollY rises by the same 5 each frame.
         Image currentBox = box;
        
        for (int i = game.stack.length - 1; i >= 0; i--)
        {
            for (int j = 0; j < game.collapseCount; j++)
            {
                if (i == game.collapseRows[j])
                {
                    currentBox = highlightBox;
                }
            }
            
            for (int x = 0; x < game.stack[i].length; x++)
            {
                if (game.stack[i][x])
                {
                    g.drawImage(currentBox,
                            16
                            + (x * 15),
                            21
                            + (i * 15)
                            - g.getTranslateY()
                            + ((dropOffset + (3 * game.collapseCount)) * 5),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            
            currentBox = box;
        }
        
        
        // The 4 filled rows under the stack are drawn again with the same shift, so they slide
        // with the board over the unshifted copy from drawBackground.
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 14; x++)
            {
                g.drawImage(box,
                        16
                        + (x * 15),
                        21 +
                        ((game.stack.length + y) * 15)
                        - g.getTranslateY()
                        + ((dropOffset + (3 * game.collapseCount)) * 5),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // scrollY gains 5 per step, 15 per collapsed row in all. When dropOffset reaches 0 play
        // returns to phase 0 and the model spawns the next piece, so a collapse of n rows takes 3n
        // + 1 frames.
        if (dropOffset < 0)
        {
            scrollY += 5;
            dropOffset++;
        }
        else
        {
            phase = 0;
            game.spawnPiece();
        }               
    }
    
    public final void drawMenuItems(Graphics g,
                                    final String[] menuItems,
                                    final int selectedIndex)
    {
        for (int i = 0; i < menuItems.length; i++)
        {
            // Items sit 25 px apart starting at y 90. An out-of-range selectedIndex leaves every
            // item drawn unselected.
            if (i == selectedIndex)
            {
                // Highlighted and plain items differ only in the image given to drawText,
                // selectedMenu or unselectedMenu, which drawMenu must have loaded first.
                FontRenderer.drawText(g, menuItems[i],
                    120, 90 + (i * 25),
                        selectedMenu);
            }
            else
            {
                FontRenderer.drawText(g, menuItems[i],
                        120, 90 + (i * 25),
                        unselectedMenu);
            }
        }
    }

    private void loadGameImages()
    {
        // Fresh arrays on every call, so a reload after releaseGameImages starts from empty
        // entries.
        towerImages = new Image[5];
        blockImages = new Image[14];
        bannerImages = new Image[7];
        personImages = new Image[3];
        carImages = new Image[3];
        digitImages = new Image[10];
        
        // One try covers everything up to the digits: an IOException stops at the failing file and
        // leaves it and every later image in this block null, yet gameLoaded is still set below.
        try
        {            
            for (int i = 0; i < towerImages.length; i++)
            {
                // Tower files are numbered 1 to 5 while the array index runs 0 to 4.
                towerImages[i] = 
                    Image.createImage("/graphics/"+ (i + 1) +".png");
            }
            
            crane = Image.createImage("/graphics/crane.png");
            grid = Image.createImage("/graphics/grid.png");
            bar = Image.createImage("/graphics/bar.png");
            board = Image.createImage("/graphics/board.png");
            nextText = Image.createImage("/graphics/next_text.png");
            scoreText = Image.createImage("/graphics/score_text.png");
            // Reloaded here because the game-over screen replaces chain and its release nulls it.
            chain = Image.createImage("/graphics/chain.png");
            ball = Image.createImage("/graphics/ball.png");
            highlightBox = Image.createImage("/graphics/box2.png");
            box = Image.createImage("/graphics/box.png");
            road = Image.createImage("/graphics/road.png");
            scoreBackground = Image.createImage("/graphics/scorebg.png");
            nextBackground = Image.createImage("/graphics/nextbg.png");
           
            
            for (int i = 0; i < bannerImages.length; i++)
            {
                bannerImages[i] = 
                    Image.createImage("/graphics/ba" + i + ".png");
            }
            
            for (int i = 0; i < personImages.length; i++)
            {
                personImages[i] = 
                    Image.createImage("/graphics/p" + i + ".png");
            }
            
            for (int i = 0; i < carImages.length; i++)
            {
                carImages[i] = 
                    Image.createImage("/graphics/car" + i + ".png");
            }
            
            for (int i = 0; i < digitImages.length; i++)
            {
                // Game digits come from /nos/; loadGameOverImages fills the same field from /go/.
                digitImages[i] = 
                    Image.createImage("/nos/" + i + ".png");
            }            
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        
        // Each block file gets its own try, so one failure doesn't stop the rest from loading.
        for (int i = 0; i < blockImages.length; i++)
        {
            try
            {
                blockImages[i] = 
                    Image.createImage("/graphics/b" + i +".png");
            }
            catch (IOException ioe)
            {
                // reuse the previous block image when one is missing
                blockImages[i] = blockImages[i - 1];
            }
        }
        
        gameLoaded = true;
    }
    
    private void releaseGameImages()
    {
        // Nulling the references lets the images be garbage collected; chain is left in place.
        // gameLoaded false makes the next game paint reload the whole set.
        nextBackground = null;
        scoreText = null;
        nextText = null;
        board = null;
        bar = null;
        grid = null;
        crane = null;
        scoreBackground = null;
        road = null;
        box = null;
        highlightBox = null;
        digitImages = null;
        carImages = null;
        personImages = null;
        bannerImages = null;
        blockImages = null;
        towerImages = null;
        gameLoaded = false;        
    }
    
    private void loadMenuImages()
    {
        // As with the game images, a failure leaves the remaining menu images null while
        // menuLoaded is still set.
        try
        {
            menuBackground = Image.createImage("/graphics/menubg.png");
            selectedMenu = Image.createImage("/text/sMenu.png");
            selectedText = Image.createImage("/text/stext.png");
            unselectedMenu = Image.createImage("/text/nsMenu.png");
            unselectedText = Image.createImage("/text/nstext.png");
            joystick = Image.createImage("/graphics/joystick.png");
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        
        menuLoaded = true;
    }
    
    public final void releaseMenuImages()
    {
        // menuBackground is shared with the game-over screen, which replaces and nulls it on its
        // own load and release.
        joystick = null;
        unselectedText = null;
        unselectedMenu = null;
        selectedText = null;
        selectedMenu = null;
        menuBackground = null;
        menuLoaded = false;
    }
    
    public final void paintMenu(Graphics g)
    {
        drawMenu(g);
    }
    
    public final void drawMenu(Graphics g)
    {        
        // Loads the menu images on first use, then draws only the background; the item text comes
        // from drawMenuItems.
        if (!menuLoaded)
        {
            loadMenuImages();
        }
        
        g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    public final void endGame()
    {
        // Forwards to the model; startGame waits for the model's thread to end before starting
        // another.
        game.endGame();
    }

    
    public final void startGame()
    {
        // The empty loop spins until the earlier thread has ended, so the one model is never run
        // by two threads at once.
        if (gameThread != null)
        {
            while (gameThread.isAlive());            
            gameThread = null;    
        }
        
        gameThread = new Thread(game);
        
        gameThread.start();
        
        // The view starts at the bottom of the world, with world y 3164 at the screen top, which
        // brings the crane, grid, road and board into view.
        scrollY = -3164;
        
        game.reset();
    }
    
    private void loadGameOverImages()
    {
        digitImages = new Image[10];
        
        try
        {            
            for (int i = 0; i < digitImages.length; i++)
            {
                digitImages[i] = 
                    Image.createImage("/go/" + i + ".png");
            }
            
            menuBackground = Image.createImage("/go/bg.png");
            chain = Image.createImage("/go/chain.png");
            
            // dropOffset is reused as the slide counter: 34 frames of 6 px each.
            dropOffset = 34;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        
        gameOverLoaded = true;
    }
    
    public final void releaseGameOverImages()
    {
        chain = null;
        menuBackground = null;
        digitImages = null;
        dropOffset = 0;
        gameOverLoaded = false;
    }
    
    /**
     * Draw the game-over screen, sliding the chain and score into place
     * @param g
     */
    public final void paintGameOver(Graphics g)
    {        
        if (!gameOverLoaded)
        {
            loadGameOverImages();
        }
        
        g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        
        // Chain and score start 34 * 6 = 204 px higher and move down 6 px per frame, the chain
        // from y -204 to 0 and the digits from -38 to 166, then stay.
        g.drawImage(chain, 120, 0 - ((dropOffset) * 6),
                    Graphics.HCENTER | Graphics.TOP);
        
        SkyscraperCanvas.drawCenteredDigits(
                g, digitImages, 166 - ((dropOffset) * 6), 1, 
                SkyScraper_N240_320.score);
        
        // Stops at 0, so later frames keep redrawing the final layout.
        if (dropOffset > 0)
        {
            dropOffset--;
        }
    }
    
    
    private static void drawStars (Graphics g)
    {
        // Each star subtracts the translation, so the pattern stays at fixed screen positions
        // instead of scrolling with the sky; dots are 1 or 2 px square.
        g.setColor(0x00FFFFFF);
        
        g.fillRect(105,25 - g.getTranslateY(),1,1);
        g.fillRect(25,15 - g.getTranslateY(),1,1);
        g.fillRect(55,75 - g.getTranslateY(),2,2);
        g.fillRect(46,48 - g.getTranslateY(),1,1);
        g.fillRect(89,90 - g.getTranslateY(),1,1);
        g.fillRect(115,125 - g.getTranslateY(),1,1);
        g.fillRect(135,175 - g.getTranslateY(),2,2);
        g.fillRect(65,89 - g.getTranslateY(),1,1);
        g.fillRect(72,201 - g.getTranslateY(),1,1);
        g.fillRect(125,21 - g.getTranslateY(),2,2);
        g.fillRect(175,147 - g.getTranslateY(),2,2);
        g.fillRect(146,168 - g.getTranslateY(),1,1);
        g.fillRect(132,135 - g.getTranslateY(),1,1);
        g.fillRect(114,148 - g.getTranslateY(),2,2);
        g.fillRect(93,173 - g.getTranslateY(),1,1);
        g.fillRect(27,157 - g.getTranslateY(),2,2);
        g.fillRect(19,98 - g.getTranslateY(),2,2);
        g.fillRect(235,247 - g.getTranslateY(),2,2);
        g.fillRect(216,169 - g.getTranslateY(),1,1);
        g.fillRect(173,231 - g.getTranslateY(),2,2);
        g.fillRect(86,289 - g.getTranslateY(),1,1);
        g.fillRect(44,319 - g.getTranslateY(),2,2);
        g.fillRect(179,168 - g.getTranslateY(),1,1);
        g.fillRect(149,247 - g.getTranslateY(),2,2);
        g.fillRect(146,268 - g.getTranslateY(),1,1);
        g.fillRect(231,43 - g.getTranslateY(),2,2);
        g.fillRect(213,65 - g.getTranslateY(),1,1);
        g.fillRect(183,33 - g.getTranslateY(),2,2);
    }
}
