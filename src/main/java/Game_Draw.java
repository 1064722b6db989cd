/*
 * Runs a MIDP game canvas whose paint method both advances one frame of logic and draws it. The
 * steps are driven by a state machine in LoopMode. A mode requested through LoopModeWanted takes
 * effect at the start of the next paint: FirstFrame and MenuTimer are set, large images are freed
 * or loaded, and the text reveal in tsize restarts. Splash, menu, help, score and zone screens
 * each pair a Process method, which reads the key flags kept by keyPressed and keyReleased, with a
 * Draw method over a shared scrolling band. Play keeps pillars, tanks, ships, bullets and
 * explosions in parallel slot arrays, moves them in a 16384-unit wrapping world, and DrawGame
 * projects them through the 256-step sine table. The high-score entries and the sound and vibra
 * flags share one byte array, kept as record 1 of a record store.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * All game state lives in fields shared by paint and the key callbacks. The loop index idx is also
 * a field, so any method called inside a loop over idx must leave it unchanged.
 */
public class Game_Draw extends Canvas 
{
	/**
	 * Device key codes for the game actions, looked up once in the constructor; the key handlers
	 * below use getGameAction instead.
	 */
	protected int upKey;
	protected int downKey;
	protected int leftKey;
	protected int rightKey;	
	protected int fireKey;	
	
    final static int lang=0;
    final static int pub=1;

	public int NumUpdates=1;	//Pending updates; paint() consumes them.
	
public int key_up=0;
public int key_down=0;
public int key_left=0;
public int key_right=0;	
public int key_fire=0;
public int key_exit=0;		//set when the player chooses to exit
public int key_0=0;
public int key_1=0;		
public int key_3=0;		

/**
 * While nonzero, framecounter and every Process method stop, but the Draw methods and the pause
 * overlay still run on each paint.
 */
public int paused=0;
public int pausedwanted=0;

public int framecounter=0;		//This frame counter is incremented once for each game frame processed.

public int LoopMode=0;	 	//The current processing mode
public int LoopModeWanted=9; 	//the mode wanted from inside LoopMode subroutines or paint subroutine. 
public int FirstFrame=1;		//the first frame of a new processing mode, use this to reset things for that mode.
public int MenuTimer;		//should always be used to count stuff, for a relative loop speed.
/**
 * Frames left before fire is accepted in attract mode.
 */
public int Debounce;
/**
 * Time counts down in name entry, one unit per 25 frames of TimeTicks.
 */
public int Time;
public int TimeTicks;
public int soundwanted=0;
public int musicwanted=0;	//-1=off
public int SoundOnOff=0;
public int VibraOnOff=1;	//1=on 0=off
public int VibraAvailable=0; //1 adds a menu entry before CONTROLS
public Alert gamealert=null;
public RecordStore rs=null;

// ************************* HIGH SCORE STUFF  ***********************************
public byte[] highscores=new byte[177];	// 25 entries of 7 bytes, then the sound and vibra flags
private Random random;
public int vibrawanted=0;
int pauseopt=0;
int Voff=0;
int Voff2=0;
int PanelWanted=0;
public int MainMenuPtr=0;

public int[] sprix=new int[50];
public int[] spriz=new int[50];
public int[] spritype=new int[50];
public int[] spriflag=new int[50];
public int numspri;
public int ScoresShown;
public int Score;
public int Scoreadder;
public int GameOverTimer;
public int GameOverReason;
/**
 * Row 0..4 of the top five where a new score goes, or 5 when it does not qualify; set by
 * SetupHSTpos.
 */
public int PosInHST=1;

    /**
     * scnew keeps the byte offset of the entry being named across the frames of ProcessNameEntry;
     * HSTedit is the letter 0..2 under the cursor.
     */
    int scnew,HSTedit,idx,p,w;
    private Image SplashPic1;
    private Image SplashPic2;
    private Image SplashPic3;
    
    
    private Image FloorPic;
    private Image SpritePic;
    private Image BlockPic;
    private Graphics Floorg;
    private int mbx,mby;			// Various workspace variables
	private int ScnWidth,ScnHeight;	// Screen dimensions
	private int scoreval;
	private byte sc1,sc2,sc3;
	private int Bored;
	private Image NinPic;
	private Image Mapbit;
// ************************* GAME SPECIFIC VARIABLES ***********************************
	int scrollx,scrolly,lptr,Lives,Manim;
	/**
	 * Player world position; ProcessGame masks both values to 0..16383 after each move, and
	 * distances elsewhere are taken modulo 16384, so the world wraps.
	 */
	int playerx,playerz;
	/**
	 * floor cycles 0..3 as the player moves, shifting the ground lines that DrawGame draws so they
	 * appear to roll.
	 */
	int Gravity=0,floor=0;
    int bubx,newbub;
	int maxaliens=30;		// type: -1=free 0=box 1=ship 2=tank 3=player bullet 4=enemy bullet 5=tank explosion 6=ship explosion
	/**
	 * Slot world positions are not masked; collide and DrawGame only use differences folded into
	 * -8192..8191, so any absolute value works.
	 */
	int[] enemyx=new int[maxaliens];
	int[] enemyy=new int[maxaliens];
	int[] enemyz=new int[maxaliens];
	/**
	 * View-space position of each slot from the last DrawGame: enemymapx is the sideways offset,
	 * enemymapy the depth ahead of the player.
	 */
	int[] enemymapx=new int[maxaliens];
	int[] enemymapy=new int[maxaliens];
	int[] enemytype=new int[maxaliens];
	int[] enemyframe=new int[maxaliens];
	/**
	 * Per-slot counter whose meaning depends on type: remaining life for bullets, age for
	 * explosions, and frames left in the current mode for tanks and ships.
	 */
	int[] enemyct=new int[maxaliens];
	int[] enemyang=new int[maxaliens];
	int[] enemymode=new int[maxaliens];
	/**
	 * Spark offsets shared by every explosion, randomised in InitMap: x in -255..255 and y in
	 * -255..-1, so sparks spread sideways and upwards.
	 */
	int[] xplox=new int[40];
	int[] xploy=new int[40];
	/**
	 * radar advances by 4 per frame while alive; it turns the radar sweep and, through radar&31,
	 * animates the ship's lines.
	 */
	int shipx,radar;
	int fuelx,fuely,fuelmode,fueltype,fueltot,flame=0,energytot,manmode,air;
    int giftx,gifty,gifttype,giftmode;
	private int[] flamesx = new int[] {7,-12};
	private int[] fuelsw = new int[] {20,16,19,16,16,16,16};
	private int[] fuelsh = new int[] {23,16,9,9,9,9,9};
	private int[] fuelsx = new int[] {32,52,32,33,49,74,74};
	private int[] fuelsy = new int[] {23,30,15, 0, 0, 0,9};
	private int[] fuelsland = new int[] {157,139,184};

	private int[] enemysize = new int[] {4,7,10};
	private int[] enemyframew = new int[] {0,9,11,11,11,7};
	private int[] enemyframeh = new int[] {0,16,16,16,16,9};
	private int[] enemyframex = new int[] {0,0,10,21,10,0};
	private int[] enemyframey = new int[] {0,44,44,44,44,17};
	int r,d,rp,dp,currot,nextrot,x,frame,boxsize,xo,zo,boxx,scratch,cosAngle,sin,cos, volc,progmess,target;
    int nmedir,roff,rx,ry,eg,ed,ex,ey,es,et;
    int tsize=80;
    /**
     * mapxwanted is the heading in 0..511; half of it indexes sine, so each turn step of 8 is 4 of
     * the table's 256 angle steps. DoFlag also advances it on menu screens.
     */
    int bx,by,y,blok,rdestdrawx,mapxshown,mapwidth,mapxwanted,mapywanted,origx,origz,origfloor,bul,firetimer,dead;
    /**
     * nmetanksleft is the number of tank kills still needed in the current zone, counted down as
     * tank explosions end.
     */
    int h,f,nx,ny,currentmap,nmetanksleft,zone;
    public byte[] stripsc;
    public byte[] indexesc;
    DataInputStream dinc;		
    int indexsizec;		
    int numstripsc;
    public byte[] strips;
    public byte[] indexes;
    DataInputStream din;		
    int indexsize;		
    int numstrips;
    int rindexptr,lindexptr,scrollxpix,scrollypix,st,stb,tang,tanct,tanmode,safeang,safex,safez;
    /**
     * tank5 counts tank kills towards the next ship. shite is the ship's height: 100 when it
     * appears, 0 when landed. shon is 1 while a ship exists.
     */
    int txo,tzo,tank5,tanks,ships,shite,shon;
    private int[] lostmenx = new int[] {3,37,50,75,90};
    private int[] lostmeny = new int[] {60,7,40,80,0};

	// ****************************************** INITIALESATION ******************************************
	public Game_Draw() {
        upKey = getKeyCode(UP);
        downKey = getKeyCode(DOWN);
        leftKey = getKeyCode(LEFT);
        rightKey = getKeyCode(RIGHT);
        fireKey = getKeyCode(FIRE);
 
	
			ScnWidth=getWidth();			// Store screen dimensions for future use
			// Height is stored one pixel taller than the canvas; it feeds clips, fills and
			// bottom-anchored text.
			ScnHeight=getHeight()+1;
			System.out.println("Canvas width: "+ScnWidth);
			System.out.println("Canvas height: "+ScnHeight);
				// A missing image is reported, but the constructor carries on. Mapbit supplies the
				// font for ClivePrint, the digits for ShowNumber and the HUD pieces in DrawGame.
				try { Mapbit=Image.createImage("/mapbits.png"); }
				catch (IOException e)	{ System.out.println("no map bit!");	}  
				try { NinPic=Image.createImage("/man.png"); }
				catch (IOException e)	{ gamealert=new Alert("no man"); }
				try { SplashPic2=Image.createImage("/logo.png"); }
				catch (IOException e) { System.out.println("no logo!"); }
				try { SplashPic3=Image.createImage("/pub.png"); }
				catch (IOException e) { System.out.println("no pub!"); }		
			random = new Random();
			// Each default entry decodes to a score of 100: 0xe4 as a signed byte is -28, and
			// -28+128 gives 100; each 0x80 byte is -128 and adds 0.
			for (int rec=0; rec<25; rec++) 
			{	highscores[rec*7+0]=(byte)0xe4;	//score, stored as 4 bytes offset by 128
				highscores[rec*7+1]=(byte)0x80;
				highscores[rec*7+2]=(byte)0x80;
				highscores[rec*7+3]=(byte)0x80;
				highscores[rec*7+4]=63;	//char1
				highscores[rec*7+5]=63;	//char2
				highscores[rec*7+6]=63; 	//char3
			} 
			// Default sound and vibra flags, replaced by the saved record if there is one.
			highscores[175]=1;
			highscores[176]=1;
			// LoadGame replaces the defaults with the stored record, or adds them as the record
			// when there is none. SaveGame then writes the array back as record 1.
			LoadGame();
			SaveGame();
            // The flags are read after loading, so a stored choice overrides the default of 1.
            SoundOnOff = highscores[175];
            VibraOnOff = highscores[176];
	}
    // *************************************** THIS PAINTS THE SCREEN  ********************************
	protected void paint(Graphics g)
	{
		// Only the updates pending at entry are consumed, so a request added while this frame runs
		// is still counted for the next paint.
		int snum=NumUpdates;
		// ************* preprocessing **************************
		for (int n=0; n<1; n++)
		{
			if (paused==0)
				{	
				framecounter++;		// increment everytime the screen updates (i.e. every game frame)
				}
				// Mode changes apply here, before any Process call, so a mode requested during one
				// frame starts on the next paint with FirstFrame set.
				if (LoopMode != LoopModeWanted)
				{
					// Restarts the text reveal. ClivePrint clips glyphs to tsize>>4 rows, so text
					// grows one pixel row every two frames until tsize reaches 80, which gives 5
					// rows.
					tsize=0;
					// Entering play frees the title picture; InitMap loads the images the game
					// needs.
					if (LoopModeWanted==1)	{	SplashPic1=null;		System.gc(); } //get rid of any large pictures...
					else
					{
						// Leaving play drops the block sheet and level data before the title
						// picture is loaded again.
						if (LoopMode==1)	{	
						BlockPic=null; FloorPic=null;indexes=null; strips=null;
						System.gc(); } //get rid of any large pictures...
						// The title picture is only absent after mode 0 or after play, so changes
						// between menu screens keep the one already loaded.
						if (LoopMode <= 1) try { SplashPic1=Image.createImage("/title.png"); }
						catch (IOException e) { System.out.println("no title!"); }
					}
					LoopMode = LoopModeWanted;
					FirstFrame = 1;
					MenuTimer = 10;
				}
			
				if (tsize < 80) tsize += 8;
			
				// Logic runs only when not paused; drawing below runs either way, under the pause
				// overlay.
				if (paused == 0)
				switch (LoopMode)
				{
					case 0 : break;
					case 1 : ProcessGame(); break;
					case 2 : ProcessNameEntry(); break;
					case 3 : ProcessLifeLost(); break;
					case 4 : ProcessAttractMode(); break;
					case 5 : ProcessMainMenu(); break;
					case 6 : ProcessHelp(); break;
					case 7 : ProcessControls(); break;
					case 8 : ProcessGameOver(); break;
					case 9 : ProcessSplash1(); break;
					case 10 :ProcessSplash2(); break;
					case 11 :ProcessSplash3(); break;
					case 12 :ProcessAbout(); break;
					case 13 :ProcessZone(); break;
				}
		}
		NumUpdates-=snum;
		
				switch (LoopMode)
				{
					case 0 : break;
					case 1 : DrawGame(g); break;
					case 2 : DrawNameEntry(g); break;
					case 3 : DrawLifeLost(g); break;
					case 4 : DrawAttractMode(g); break;
					case 5 : DrawMainMenu(g); break;
					case 6 : DrawHelp(g); break;
					case 7 : DrawControls(g); break;
					case 8 : DrawGameOver(g); break;
					case 9 : DrawSplash1(g); break;
					case 10 : DrawSplash2(g); break;
					case 11 : DrawSplash3(g); break;
					case 12 : DrawAbout(g); break;
					case 13 : DrawZone(g); break;
				}
		
		// ***************************** PAUSE OVERLAY ************************************************
			if (LoopMode != 9)
			if (LoopMode != 10)
			if (LoopMode != 11)
			if (paused != 0)
			{
					// Tiles NinPic as a 16-pixel grid of 11 by 13 cells, 176 by 208 pixels, behind
					// the pause menu.
					for (int ay=0; ay<13; ay++)	{ for (int by=0; by<11; by++) { g.setClip(by<<4,ay<<4,16,16); g.drawImage(NinPic,by<<4,ay<<4,20); } }
					// Up and down choose between the two rows; the red bar moves 15 pixels per
					// row.
					if (key_up==1) pauseopt=0;
					if (key_down==1) pauseopt=1;
					g.setClip(0,0,ScnWidth,ScnHeight);
					g.setColor(255,0,0); g.fillRect(6,66+(pauseopt*15)+Voff,ScnWidth-12,14);
					g.setColor(0,64,0); g.fillRect(8,68+Voff,ScnWidth-16,10);
					g.fillRect(8,83+Voff,ScnWidth-16,10);
					g.fillRect(8,48+Voff,ScnWidth-16,10);
					ClivePrint(g,0,50+Voff,"PAUSED",1);
					// Play and the screens reached from it offer resume or abandon. Either choice
					// clears pausedwanted, and abandon also asks for the main menu.
					if ((LoopMode ==1)||(LoopMode ==3)||(LoopMode ==8)||(LoopMode ==13))
					{
					ClivePrint(g,0,70+Voff,"RESUME GAME",1);
					ClivePrint(g,0,85+Voff,"ABANDON GAME",1);
					if (key_fire ==1)
						{
							pausedwanted = 0;
							if (pauseopt == 1) LoopModeWanted = 5;
						}
					}
					else
					{
					ClivePrint(g,0,70+Voff,"RESUME",1);
					ClivePrint(g,0,85+Voff,"EXIT",1);
						// On other screens the second option raises key_exit rather than leaving
						// the pause.
						if (key_fire ==1)
						{
							if (pauseopt == 0) pausedwanted = 0;
							else key_exit=1;
						}
					}
			}
	}
	
/**
 * Prints with the bitmap font in Mapbit, 6 pixels per character. Style 1 centres the text, style 2
 * centres it and then shifts it by xpos, and any other style starts at xpos. Example: "PAUSED" on
 * a 128-pixel screen starts at (128-36)>>1 = 46.
 */
private void ClivePrint(Graphics g,int xpos,int ypos,String strText,int iStyle) {
	int len=strText.length();
	if (iStyle==1) xpos=(ScnWidth-len*6)>>1;
	if (iStyle==2) xpos=((ScnWidth-len*6)>>1)+xpos;

	// textend is left just past the last character; DrawNameEntry places its letter cursor from
	// it.
	textend=xpos+(len*6);
	char[] cChars = strText.toCharArray();
	for (int f=0;f<len;f++) {
		int q=cChars[f];	//convert letter to character number
		// Codes up to 32, space included, draw nothing but still advance 6 pixels.
		if (q <=32) ; else {
			// Maps the code to a font cell. Each row holds 31 cells and sits 5 pixels higher in
			// Mapbit, so codes past a row move to the next with p2 lowered by 5. Example: 'A' (65)
			// becomes 66, then 52, then 47, then cell 16 with p2 = -5.
			q++;
			if (q>47) q-=14;
			if (q>49) q-=5;
			int p2=0;
			if (q>=31) { q-=31;p2-=5; }
			if (q>=31) { q-=31;p2-=5; }
			// Clip height follows tsize, so freshly shown text is revealed row by row.
			g.setClip(xpos,ypos,8,tsize>>4);
			g.drawImage(Mapbit,xpos-(q<<3),ypos+p2,20);
		}
	xpos += 6; }
}
	int textend;
	
/**
 * Draws value as exactly that many digits, most significant first, so place must be 10 to the
 * power digits-1; Time 7 with digits=3 and place=100 prints 0, 0, 7. Digit q is taken from cell q+7
 * of Mapbit, 5 pixels apart on screen.
 */
private void ShowNumber(Graphics g,int xa,int ya,int value,int digits,int place) {
	int q,fl=1;
	for (int f=0;f<digits;f++) {
		q=value/place;
		if ((q>0)||(fl!=0)||(place==1)) {
			fl=1;
			g.setClip(xa,ya,8,5);
			// Shifting Mapbit left by the cell number times 8 puts that cell's 8-pixel slot under
			// the clip.
			g.drawImage(Mapbit,xa-((q+7)<<3),ya,20);
			value-=(q*place);
			}
		xa += 5;
		place/=10;
		}
	}

	int FlagVal,TextOff;
	
/**
 * Clears the screen and draws the band behind every menu screen: three copies of a strip of
 * SplashPic1 at 128-pixel spacing, moved left by mapxwanted&255, so the band loops every 256
 * steps.
 */
private void DoFlag(Graphics g) 
	{
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0x00,0x00,0x00); g.fillRect(0,0,ScnWidth,ScnHeight);
		// mapxwanted doubles as the band scroll here, so it keeps moving on menus and stops while
		// paused.
		if (paused==0) mapxwanted++;
		mapxwanted&=511;
		
		g.setClip(0,76,128,18);			// draw the waving flag
		xo=mapxwanted&255;		
			// With the clip top at y 76, alternate copies show picture rows from 128 and from 146,
			// so neighbouring tiles differ.
			g.drawImage(SplashPic1,0-xo,-52,20);
			g.drawImage(SplashPic1,128-xo,-70,20);
			g.drawImage(SplashPic1,256-xo,-52,20);
	}

	// ****************************************** DRAW SPLASH SCREEN 1************************************

private void DrawSplash1(Graphics g) 
{
	// The loading bar grows from 1 to 30 pixels as ProcessSplash1 counts MenuTimer down from 59 to
	// 0.
	DoFlag(g);
	
	g.setClip(0,0,128,128);
	g.drawImage(SplashPic1,-4,0,20);
	
	ClivePrint(g,0,ScnHeight-22,"LOADING",1);
	DrawLoadingBar(g,30-(MenuTimer/2));
}

	// ****************************************** DRAW SPLASH SCREEN 2************************************

private void DrawSplash2(Graphics g) 
{
	// The picture is drawn once, centred (anchor 3 is horizontal plus vertical centre), and then
	// released; later frames print only the text.
	if (SplashPic2 != null) {
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,0,0); g.fillRect(0,0,ScnWidth,ScnHeight);
		g.drawImage(SplashPic2,ScnWidth>>1,ScnHeight>>1,3);
		SplashPic2=null;
		System.gc();
	}
	ClivePrint(g,0,24,"DEVELOPED BY",1);
	ClivePrint(g,0,110,"ACME STUDIO",1);
}

	// ****************************************** DRAW SPLASH SCREEN 3************************************

private void DrawSplash3(Graphics g) 
{
	if (SplashPic3 != null) {
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,0,0); g.fillRect(0,0,ScnWidth,ScnHeight);
		g.drawImage(SplashPic3,ScnWidth>>1,ScnHeight>>1,3);
		SplashPic3=null;
		System.gc();
	}
	ClivePrint(g,0,8,"PUBLISHED BY",1);
	// Continues the bar from the first splash: MenuTimer 79 down to 0 gives widths from 71 to 110.
	DrawLoadingBar(g,110-(MenuTimer/2));
}

/**
 * Draws a 111-by-5 green frame centred near the bottom, a 109-by-3 dark red track inside it, and
 * Prog pixels of bright red from the track's left end.
 */
private void DrawLoadingBar(Graphics g,int Prog) 
{
	g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,225,0); g.fillRect((ScnWidth>>1)-55,ScnHeight-14,111,5);
		g.setColor(50,0,0); g.fillRect((ScnWidth>>1)-54,ScnHeight-13,109,3);
		g.setColor(255,0,0); g.fillRect((ScnWidth>>1)-54,ScnHeight-13,Prog,3);
}

	// ****************************************** DRAW MAIN MENU SCREEN ************************************
	
private void DrawMainMenu(Graphics g) 
{
	// The entry under MainMenuPtr is hidden on frames where bit 1 of FlagVal is set, so it blinks
	// every two frames. When VibraAvailable is 1, rows after the first move 10 pixels down and no
	// row is drawn for index 1.
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	if (paused==0) FlagVal++;
	if ((MainMenuPtr != 0)||((FlagVal & 2) == 0))	ClivePrint(g,16,53+Voff2,"START GAME",1);
	if ((MainMenuPtr != (1+VibraAvailable))||((FlagVal & 2) == 0))	ClivePrint(g,16,62+Voff2+(VibraAvailable*10),"CONTROLS",1);
	if ((MainMenuPtr != (2+VibraAvailable))||((FlagVal & 2) == 0))	ClivePrint(g,16,71+Voff2+(VibraAvailable*10),"ABOUT",1);
	if ((MainMenuPtr != (3+VibraAvailable))||((FlagVal & 2) == 0))	ClivePrint(g,16,80+Voff2+(VibraAvailable*10),"HELP",1);
	if ((MainMenuPtr != (4+VibraAvailable))||((FlagVal & 2) == 0))	ClivePrint(g,16,91+Voff2+(VibraAvailable*10),"EXIT",1);
	
}

	// ********************************************* DRAW HELP SCREEN **************************************

private void DrawHelp(Graphics g) 
{
	DoFlag(g);
	ClivePrint(g,0,22+Voff,"INSTRUCTIONS",1);
	ClivePrint(g,0,38+Voff,"SHOOT THE ENEMY",1);
	ClivePrint(g,0,46+Voff,"TANKS BEFORE",1);
	ClivePrint(g,0,54+Voff,"THEY SHOOT YOU_",1);
	ClivePrint(g,0,65+Voff,"HIDE BEHIND",1);
	ClivePrint(g,0,73+Voff,"THE OBSTACLES`",1);
	ClivePrint(g,0,84+Voff,"SHOOT THE",1);
	ClivePrint(g,0,92+Voff,"FLYING SAUCERS",1);
	ClivePrint(g,0,100+Voff,"FOR BONUS POINTS`",1);
	
}

private void DrawControls(Graphics g) 
{
	DoFlag(g);
	ClivePrint(g,0,21+Voff,"CONTROLS",1);
	ClivePrint(g,0,36+Voff,"USE LEFT AND",1);
	ClivePrint(g,0,44+Voff,"RIGHT TO TURN",1);
	ClivePrint(g,0,52+Voff,"LEFT AND RIGHT`",1);
	ClivePrint(g,0,64+Voff,"PRESS UP TO",1);
	ClivePrint(g,0,72+Voff,"DRIVE\\ AND DOWN",1);
	ClivePrint(g,0,80+Voff,"TO REVERSE`",1);
	ClivePrint(g,0,91+Voff,"USE SELECT",1);
	ClivePrint(g,0,99+Voff,"TO FIRE`",1);
}

private void DrawAbout(Graphics g) 
{
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	ClivePrint(g,0,51+Voff,"/ 2004",1);
	ClivePrint(g,0,58+Voff,"ACME STUDIO LTD",1);
	ClivePrint(g,0,65+Voff,"ENGLAND",1);
	ClivePrint(g,0,72+Voff,"ALL RIGHTS RESERVED",1);
	ClivePrint(g,0,83+Voff,"ACMESTUDIO`EXAMPLE",1);
	ClivePrint(g,0,94+Voff,"PUBLISHED BY",1);
	ClivePrint(g,0,101+Voff,"BEACON MOBILE",1);
	ClivePrint(g,0,108+Voff,"BEACONMOBILE`EXAMPLE",1);
	
}

	// ********************************************* DRAW HI-SCORE NAME ENTRY SCREEN ************************************

private void DrawNameEntry(Graphics g) 
{
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	if (paused==0) FlagVal++;
	ClivePrint(g,0,42+Voff,"A NEW HIGH SCORE",1);
	// Rebuilds each score from four little-endian bytes, each stored 128 below its value. Example:
	// 300 is stored as -84, -127, -128, -128, which reads back as 44 + 1*256.
	for (int rec=0; rec<5; rec++)
	{	scoreval=highscores[rec*7+0]+128;
		scoreval += (highscores[rec*7+1]+128)*256;
		scoreval += (highscores[rec*7+2]+128)*256*256;
		scoreval += (highscores[rec*7+3]+128)*256*256*256;
		sc1=highscores[rec*7+4];
		sc2=highscores[rec*7+5];
		sc3=highscores[rec*7+6];
		ClivePrint(g,0,57+(rec*11)+Voff,""+(rec+1)+"  "+scoreval+" "+(char)sc1+(char)sc2+(char)sc3,1);
		// The row being named is redrawn highlighted on frames where bit 2 of FlagVal is clear, so
		// it blinks every four frames.
		if (rec == PosInHST) if ((FlagVal & 4) == 0)
			{
				// highlight the entry being edited, with a cursor on the current letter
				g.setClip(0,0,176,ScnHeight);
				g.setColor(0,0,100);
				g.fillRect(12,55+(rec*11)+Voff,ScnWidth-24,10);
				g.setColor(255,0,0);
				// textend ends the row just printed, so the three letters start at textend-18, -12
				// and -6. HSTedit 0 puts the 8-wide cursor at textend-19, one pixel left of the
				// first letter.
				g.fillRect(textend+(HSTedit*6)-19,54+(rec*11)+Voff,8,12);
				ClivePrint(g,0,57+(rec*11)+Voff,""+(rec+1)+"  "+scoreval+" "+(char)sc1+(char)sc2+(char)sc3,1);
			}
		}
	ClivePrint(g,1,ScnHeight-20,"TIME",0);
	ShowNumber(g,1,ScnHeight-12,Time,3,100);
}


	// ********************************************* DRAW ATTRACTION MODE SCREEN ************************************
	
private void DrawAttractMode(Graphics g) {
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
			ClivePrint(g,16,52+Voff,"BEST COMMANDERS",1);
			// show highscores
				for (int rec=0; rec<5; rec++) {
					// Same decoding as name entry, for the top five entries at 9 pixels per row.
					scoreval=highscores[rec*7+0]+128;
					scoreval+=(highscores[rec*7+1]+128)*256;
					scoreval+=(highscores[rec*7+2]+128)*256*256;
					scoreval+=(highscores[rec*7+3]+128)*256*256*256;
					sc1=highscores[rec*7+4];
					sc2=highscores[rec*7+5];
					sc3=highscores[rec*7+6];
					ClivePrint(g,16,69+(rec*9)+Voff,""+(rec+1)+"  "+scoreval+" "+(char)sc1+(char)sc2+(char)sc3,1);
				}
}

	// ********************************************* DRAW LIFE LOST SCREEN ************************************

private void DrawLifeLost(Graphics g) 
{
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	ClivePrint(g,0,57+Voff,"TANK DESTROYED",1);
	ClivePrint(g,0,80+Voff,"TANKS REMAINING",1);
	ClivePrint(g,0,92+Voff,""+Lives,1);
}

	// ********************************************* DRAW ZONE SCREEN ************************************

private void DrawZone(Graphics g) 
{
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	ClivePrint(g,0,57+Voff,"ZONE "+zone,1);
	// From zone 2 onward, InitMap starts with one tank per zone number.
	if (zone>1) ClivePrint(g,0,67+Voff,"MULTIPLE TARGETS",1);
	ClivePrint(g,0,ScnHeight-12,"PRESS FIRE",1);
}

	// ********************************************* DRAW GAME OVER SCREEN ************************************

private void DrawGameOver(Graphics g) 
{
	DoFlag(g);
	g.setClip(0,8,128,30);
	g.drawImage(SplashPic1,-4,0,20);
	ClivePrint(g,0,47+Voff,"ALL TANKS LOST",1);
	ClivePrint(g,0,57+Voff,"GAME OVER",1);
	ClivePrint(g,0,74+Voff,"ENEMY X "+tanks,1);
	ClivePrint(g,0,84+Voff,"BONUS X "+ships,1);
	ClivePrint(g,0,100+Voff,"SCORE",1);
	ClivePrint(g,0,110+Voff,""+Score,1);
}

	// ********************************************* 3D OBJECTS ************************************
	private void bullet(Graphics g,int x,int size)
	{
		// A bullet is a size-by-size square centred on x at the horizon line y 73, with a bright
		// edge around a darker core.
		int top=73-(size/2);
		int left=x-(size/2);
		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,255,0);
		g.fillRect(left,top,size,size);
		g.setColor(0,192,0);
		g.fillRect(left+1,top+1,size-2,size-2);
	}

	private void box(Graphics g,int x,int size)
	{
		// Draws a pillar: a black face half as wide as it is tall, with green edges at both sides
		// and the centre, reaching 3/8 of size below the horizon. Capping strips from BlockPic go
		// above and below. Example: size 60 gives faceW 30, padL 7, buildH 4 and a top at y 36.
		int yo=73-(size*5/8);
		int xo=x-21;

int faceW=size/2;
int padL=faceW*25/103;

int buildH=faceW*13/95;
g.setClip(0,0,ScnWidth,ScnHeight);

g.setColor(0,0,0); g.fillRect(x-padL,yo,faceW,size);
g.setColor(0,255,0);
g.drawLine(x-padL,yo,x-padL,yo+size); // left edge
g.drawLine(x,yo,x,yo+size); 		// front center
g.drawLine(x-padL+faceW,yo,x-padL+faceW,yo+size); // right edge
g.setClip(xo,yo+size,86,buildH); 

// Each BlockPic draw is cut by its clip to one buildH-high strip at the face's bottom or top.
g.drawImage(BlockPic,xo-25,yo-46+size+buildH,20);

g.setClip(xo,yo-buildH,86,buildH); 

g.drawImage(BlockPic,xo-25,yo-46-buildH,20);
}
	/**
	 * Draws the ship shite pixels above its resting line as the left and right halves of a
	 * BlockPic sprite, each size wide, with size capped at 51.
	 */
	private void ship(Graphics g,int x,int size)
	{
		int midY,bal,bal0,bal1;
		midY=70-shite;
		if (size>51) size=51;
		g.setClip(x-size,midY-19,size,37);
		g.drawImage(BlockPic,x-size-27,midY-19-56,20);
		g.setClip(x,midY-19,size,37);
		g.drawImage(BlockPic,x-127+size,midY-19-56,20);  
		
		g.setClip(0,0,ScnWidth,ScnHeight);
		// Four lines meet at a point that slides across the body as radar&31 runs 0..31. bal1
		// scales a 19-pixel half height to size: size 51 gives 19, size 30 gives 11.
		bal=(radar&31);
		bal1=(19*size)/51;
		bal0=(bal*size)/31;
		
		g.setColor(0,255,0);
		g.drawLine(x,midY-bal1,x+bal0,midY);
		g.drawLine(x,midY+bal1,x+bal0,midY);
		g.drawLine(x,midY-bal1,x-size+bal0,midY);
		g.drawLine(x,midY+bal1,x-size+bal0,midY);
	}

	private void explosion(Graphics g,int x,int size,int y,int age)
	{
		int add,bx;
		// age runs 0..31; it picks the fade colour from flamer, flameg and
		// flameb and scales the particle spread, so a new explosion starts as a point.
		add=(size/4)+1;
		// Only the frame with age 1 requests vibration, with a strength one more than the spark
		// size.
		if (age==1) vibrawanted=add+1;
		g.setClip(0,0,128,128);
		
		g.setColor(flamer[age],flameg[age],flameb[age]);
		for (bx=0; bx<40; bx++)
		{
			// Each spark's stored offset is scaled by size*age/256. With size 45 and age 16, a
			// spark stored at 32 lands 90 pixels out.
			g.fillRect(x+xplox[bx]*size*age/256,y+xploy[bx]*size*age/256,add,add);
			}
	}
	
	/**
	 * Draws a tank of width size at screen x, turned by its own angle plus the player's heading,
	 * from BlockPic crops and green lines over black fills. When gunAng is below 128 the gun is
	 * drawn before the hull so the hull covers it; otherwise it is drawn after and covers the
	 * hull.
	 */
	private void tank(Graphics g,int x,int size,int tankang)
	{
		int ang,bodyH,yp,trackY,left,right,trackW,wheel,wheelX,wheelX2,trackL;
		int turH,turW,turOff,turL,gunEnd,gunBase,gunBase2,turTop,gunH,gunAng,gunTip,gunY;
		int wheelY,midX,midY,botX,botY,gx;
		// ang is the tank's angle relative to the view: its heading plus half of mapxwanted, kept
		// in 0..255.
		ang=tankang+(mapxwanted>>1); ang&=255;
		// Sizes above 110 are capped, so very close tanks stop growing.
		if (size>110) size=110;
		yp=71+10*size/100;
		bodyH=size*25/100;
		trackY=yp+bodyH/2;
		left=x-(size/2);
		right=left+size;
		trackW=bodyH*13/52;
		// The low six bits of ang animate the wheel lines: wheelX and wheelX2 slide across the
		// hull and tracks in each 64-step quarter turn.
		wheel=ang&63;
		wheelX=wheel*size/63;
		wheelX2=wheel*(size+trackW+trackW)/63;
		trackL=left-trackW;
		turH=size*25/100;
		turW=size*45/100;
		// turOff shifts the turret sideways with sine[ang]; at ang 64 and size 100 it is
		// 25*256/350 = 18 pixels.
		turOff=turH*sine[ang]/350;
		turL=x-turW/2+turOff;
		gunEnd=x+turOff-turH*sine[ang]/100;
		gunBase=x+turOff-turH*sine[ang]/240;
		gunBase2=x+turOff-turH*sine[ang]/210;
		turTop=yp-turH/2;
		gunH=size*11/100;
		gunAng=(ang+64)%255;
		gunTip=turH*sine[gunAng]/550;
		gunY=turTop-gunH/2;
		// gun pointing away: drawn behind the body
		if (gunAng<128)
		{
			g.setClip(0,0,ScnWidth,ScnHeight);
			g.setColor(0,0,0);
			if (gunAng<64)
				{
				gunEnd+=gunTip/2;
				g.fillRect(gunBase,gunY,gunEnd-gunBase,gunH);
				g.setColor(0,255,0);
				g.drawLine(gunBase,gunY,gunEnd,gunY);
				g.drawLine(gunBase2,gunY+gunH,gunEnd,gunY+gunH);
				g.drawLine(gunEnd,gunY,gunEnd,gunY+gunH);
				}
				else
				{
				gunEnd-=gunTip/2;
				g.fillRect(gunEnd,gunY,gunBase-gunEnd,gunH);
				g.setColor(0,255,0);
				g.drawLine(gunBase,gunY,gunEnd,gunY);
				g.drawLine(gunBase2,gunY+gunH,gunEnd,gunY+gunH);
				g.drawLine(gunEnd,gunY,gunEnd,gunY+gunH);
				}
		}
		g.setClip(trackL,trackY-26,trackW,52);
		g.drawImage(BlockPic,trackL,trackY-26-61,20);			// top of left track
		g.setClip(right,trackY-26,trackW,52);
		g.drawImage(BlockPic,right-22+trackW,trackY-26-61,20);			// top of right track
		g.setClip(turL-23,yp-turH,23,turH);
		g.drawImage(BlockPic,turL-23-81,yp-turH-93,20);			// left side of turret
		g.setClip(turL+turW,yp-turH,23,turH);
		g.drawImage(BlockPic,turL+turW-105,yp-turH-93,20);			// right side of turret

		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0,0,0);
		g.fillRect(left,yp,size,bodyH);
		g.fillRect(turL,yp-turH,turW,turH);
		g.setColor(0,255,0);
		g.drawLine(turL,yp-turH,turL+turW,yp-turH);
		g.drawLine(left,yp,left+size,yp);

		// DRAW TWISTY WHEELS....
		if (wheel<32) wheelY=wheel*bodyH/100;
		else wheelY=(63-wheel)*bodyH/100;
		// wheelY rises over wheel 0..31 and falls over 32..63, giving a zigzag of up to about a
		// third of bodyH.
		midX=trackL+wheelX2;
		midY=yp+(bodyH+wheelY)/2;
		botX=left+wheelX;
		botY=yp+bodyH+wheelY;
		g.drawLine(botX,yp,midX,midY);
		g.drawLine(midX,midY,botX,botY);
		g.drawLine(trackL,trackY,midX,midY);
		g.drawLine(midX,midY,right+trackW,trackY);
		g.drawLine(left,yp+bodyH,botX,botY);
		g.drawLine(botX,botY,right,yp+bodyH);
		// gun pointing towards the viewer: drawn in front of the body
		if (gunAng>=128)
		{
		g.setColor(0,0,0);
			if (gunAng<192)
			{
			gx=gunEnd+gunTip/2;
			g.fillRect(gx,gunY,gunBase-gx,gunH);
			g.setColor(0,255,0);
			g.drawLine(gunBase,gunY,gx,gunY);
			g.drawLine(gunBase2,gunY+gunH,gx,gunY+gunH);
			g.drawLine(gx,gunY,gx,gunY+gunH);
			g.drawLine(gx,gunY,gx-gunTip,gunY);
			g.drawLine(gx,gunY+gunH,gx-gunTip,gunY+gunH);
			g.drawLine(gx-gunTip,gunY,gx-gunTip,gunY+gunH);
			}
			else
			{
			gx=gunEnd-gunTip/2;
			g.fillRect(gunBase,gunY,gx-gunBase,gunH);
			g.setColor(0,255,0);
			g.drawLine(gunBase,gunY,gx,gunY);
			g.drawLine(gunBase2,gunY+gunH,gx,gunY+gunH);
			g.drawLine(gx,gunY,gx,gunY+gunH);
			g.drawLine(gx,gunY,gx+gunTip,gunY);
			g.drawLine(gx,gunY+gunH,gx+gunTip,gunY+gunH);
			g.drawLine(gx+gunTip,gunY,gx+gunTip,gunY+gunH);
			}
		}
	}
	
/**
 * Draws one frame of play: horizon band, ground lines, two sky sprites, every live object ahead
 * from far to near, then radar, lives, score, crosshair and the cracks shown after a hit.
 */
private void DrawGame(Graphics g) 
	{
		int xo,zo,xd,dx,dy;

		g.setClip(0,0,ScnWidth,ScnHeight);
		g.setColor(0x00,0x00,0x00); g.fillRect(0,0,ScnWidth,ScnHeight);

				// The horizon band scrolls with the heading and repeats every 256 steps of
				// mapxwanted.
				xo=mapxwanted&255;
				g.setClip(0,56,128,18);
				g.drawImage(BlockPic,0-xo,56,20);
				g.drawImage(BlockPic,128-xo,38,20);
				g.drawImage(BlockPic,256-xo,56,20);

	
				// now build the horizon for a decent backdrop
				g.setClip(0,0,128,128);
				// Ground line zo sits xd = (30000/(((zo*4+floor)*32)+1))/8 pixels below the
				// horizon, with green xd*3 capped at 255. With floor 0, zo 1 gives y 102 at green
				// 87 and zo 2 gives y 87 at green 42; stepping floor makes the lines creep.
				for (zo=0; zo<5; zo++)
				{
					scratch=((zo<<2)+floor)<<5;
					scratch++;
					boxsize=30000/scratch;
					xd=boxsize/8;
					scratch=xd*3; if (scratch>255) scratch=255;
					g.setColor(0,scratch,0);
					g.fillRect(0,73+xd,ScnWidth,1);
				}

				// The first sky sprite moves one pixel per heading step around the 512-step
				// circle. The second is offset by 112 and cycles four 16-pixel frames driven by
				// volc.
				xo=128-mapxwanted;
				g.setClip(xo,25,17,18);
				g.drawImage(BlockPic,xo-111,-36+25,20);
				xo=128-((mapxwanted+112)&511);
				g.setClip(xo,39,16,15);
				scratch=(volc>>1)&3;
				g.drawImage(BlockPic,xo-(scratch<<4),39-113,20);

// ******************* draw flying objects IN CORRECT ORDER ***********************
// step one, calculate locations relative to player

		target=0;
nmedir=0;

// sin and cos come from the sine table at the half heading, with cos read 64 steps ahead.
scratch=(mapxwanted>>1);  //takes into account twist.
				cosAngle=(scratch+64)&255;
				sin=sine[scratch];
				cos=sine[cosAngle];

				for (idx=0; idx<maxaliens; idx++)
				{
					if (enemytype[idx] != -1)
					{
				// Offsets are folded into -8192..8191 so objects across the wrap show at their
				// nearest distance: an enemy at 100 and the player at 16300 give 184.
				txo=(enemyx[idx]-playerx+8192) & 16383;
				txo -= 8192;
				tzo=(enemyz[idx]-playerz+8192) & 16383;
				tzo -= 8192;
				// After dividing by 256, xo is the sideways offset and zo the depth ahead. At
				// heading 0, sin is 0 and cos is 256, so xo and zo equal the raw x and z offsets.
				xo=(txo*cos)-(tzo*sin);
				zo=(tzo*cos)+(txo*sin);
				xo=xo/256;  // position of object
				zo=zo/256;
				enemymapx[idx]=xo;
				enemymapy[idx]=zo;
// nmedir picks the HUD arrow for a tank to the right, to the left, or behind; with several tanks,
// the last one processed wins.
if (enemytype[idx]==2)
{
	if (xo>0) nmedir=221; else nmedir=230;
	if (zo<0) nmedir=239;
}
					// one bubble pass, moving farther objects towards the front of the arrays
					if (idx > 0)
					{
						// A live slot swaps with its predecessor when that one is free or nearer.
						// One pass per frame moves live slots forward and farther objects earlier,
						// so over frames the array nears the far-to-near order the draw loop
						// paints in. Slot numbers therefore change between frames.
						if ((enemytype[idx-1] == -1) || (enemymapy[idx] > enemymapy[idx-1]))
						{
							xo = enemymapx[idx];
							enemymapx[idx] = enemymapx[idx-1];
							enemymapx[idx-1] = xo;
							xo = enemymapy[idx];
							enemymapy[idx] = enemymapy[idx-1];
							enemymapy[idx-1] = xo;
							xo=enemyx[idx];
							enemyx[idx]=enemyx[idx-1];
							enemyx[idx-1]=xo;
							xo=enemyy[idx];
							enemyy[idx]=enemyy[idx-1];
							enemyy[idx-1]=xo;
							xo=enemyz[idx];
							enemyz[idx]=enemyz[idx-1];
							enemyz[idx-1]=xo;
							xo=enemytype[idx];
							enemytype[idx]=enemytype[idx-1];
							enemytype[idx-1]=xo;
							xo=enemyct[idx];
							enemyct[idx]=enemyct[idx-1];
							enemyct[idx-1]=xo;
							xo=enemyang[idx];
							enemyang[idx]=enemyang[idx-1];
							enemyang[idx-1]=xo;
							xo=enemymode[idx];
							enemymode[idx]=enemymode[idx-1];
							enemymode[idx-1]=xo;
						}
					}
				}
			}
				// Only objects with positive depth are drawn, at screen x 64 + xo*100/zo with a
				// per-type constant over zo as size. Example: a tank at xo 50 and zo 100 is drawn
				// at x 114 with size 50.
				for (idx=0; idx<maxaliens; idx++)
				{
					if (enemytype[idx] != -1)
					{
						zo=enemymapy[idx];
						if (zo > 0)
						{
						xo=enemymapx[idx];
						if (enemytype[idx]==0)
							{
							boxx=(xo)*100/zo;
							boxsize=(6000/zo);
							if (boxsize>1) box(g,64+boxx,boxsize);
							}
						if (enemytype[idx]==1)
							{
							boxx=(xo)*100/zo;
							boxsize=(4500/zo);
							if (boxsize>1) ship(g,64+boxx,boxsize);
							// A ship or tank within 20 units of the centre line turns the
							// crosshair white.
							if ((xo>-20)&&(xo<20)) target=1;
							}
						if (enemytype[idx]==2)
							{
							boxx=(xo)*100/zo;
							boxsize=(5000/zo);
							if (boxsize>1) tank(g,64+boxx,boxsize,enemyang[idx]);
							if ((xo>-20)&&(xo<20)) target=1;
							}
						if (enemytype[idx]==3)
							{
							// Bullets are drawn at any size, while pillars, ships and tanks need a
							// size above 1.
							boxx=(xo)*100/zo;
							boxsize=(800/zo);
							bullet(g,64+boxx,boxsize);
							}
						if (enemytype[idx]==4)
							{
							boxx=(xo)*100/zo;
							boxsize=(800/zo);
							bullet(g,64+boxx,boxsize);
							}
						if (enemytype[idx]==5)
							{
							boxx=(xo)*100/zo;
							boxsize=(4500/zo);
							explosion(g,64+boxx,boxsize,69+1,enemyct[idx]);
							}
						if (enemytype[idx]==6)
							{
							boxx=(xo)*100/zo;
							boxsize=(4500/zo);
							// Ship explosions start at the ship's height shite.
							explosion(g,64+boxx,boxsize,69-shite+1,enemyct[idx]);
							}
						}
					}
				}

				// ************ RADAR ********************
				
		g.setClip(5,5,25,25);
		// Radar: the sweep runs from centre (17,17) and is 3*sine>>6, at most 12 pixels long.
		// Ships and tanks show as 2-pixel blips at their view position over 256, with depth
		// pointing up.
		g.drawImage(BlockPic,5,-31,20);
		g.setColor(255,0,0);
				scratch=(radar&255);
				dx=3*sine[scratch];
				dx>>=6;
				dy=3*sine[(scratch+64)&255];
				dy>>=6;
				g.drawLine(17,17,17-dx,17+dy);
		g.setColor(255,255,0);
		for (idx=0; idx<maxaliens; idx++)
			{
		if (enemytype[idx] == 1) g.fillRect(17+(enemymapx[idx]>>8),17-(enemymapy[idx]>>8),2,2);
		if (enemytype[idx] == 2) g.fillRect(17+(enemymapx[idx]>>8),17-(enemymapy[idx]>>8),2,2);
			}
	// nmedir is the x offset in Mapbit of a 9-by-5 arrow; it is 0 when no tank was processed this
	// frame.
	if (nmedir!=0) { g.setClip(41,5,9,5); g.drawImage(Mapbit,41-nmedir,5,20); }

	// Life icons at x 65 and 83 appear with more than two and more than one life; the icon at 101
	// is always drawn.
	if (Lives>2) {
			g.setClip(65,12,15,7);
			g.drawImage(Mapbit,65,12,20);
	}
	if (Lives>1) {
			g.setClip(83,12,15,7);
			g.drawImage(Mapbit,83,12,20);
	}
			g.setClip(101,12,15,7);
			g.drawImage(Mapbit,101,12,20);
			g.setClip(58,5,24,5);
			g.drawImage(Mapbit,34,5,20);
				// The score is shown as six digits, with leading zeros.
				ShowNumber(g,86,5,Score,6,100000);

	// While progmess counts down after a blocked move, the message replaces the crosshair.
	if (dead==0) if (progmess>0) ClivePrint(g,0,30,"PROGRESS BLOCKED",1);
	if (dead==0) if (progmess==0)
	{
				// ************** draw the cursore *****************
				g.setClip(0,0,ScnWidth,ScnHeight);
				if (target==0)
					{
					g.setColor(100,255,100);
					g.drawLine(63,36,63,54);
					g.drawLine(52,55,74,55);
					g.drawLine(52,56,52,59);
					g.drawLine(74,56,74,59);
					g.drawLine(63,88,63,106);
					g.drawLine(52,87,74,87);
					g.drawLine(52,83,52,86);
					g.drawLine(74,83,74,86);
					}
						else
					{
					g.setColor(255,255,255);
					g.drawLine(63,36,63,54);
					g.drawLine(52,55,74,55);
					g.drawLine(52,56,58,62);
					g.drawLine(74,56,68,62);
					g.drawLine(63,88,63,106);
					g.drawLine(52,87,74,87);
					g.drawLine(58,80,52,86);
					g.drawLine(68,80,74,86);
		}
	}
					// dead counts up from 1 after a hit; more cracks are added once it passes 3, 6
					// and 9.
					if (dead!=0)
					{
						// cracks spreading over the screen
						g.setClip(0,0,ScnWidth,ScnHeight);
						g.setColor(255,255,255);
						g.drawLine(60,63,45,55);
						g.drawLine(60,63,78,61);
						g.drawLine(60,63,63,86);
						if (dead>3)
						{
							g.drawLine(45,55,38,62);
							g.drawLine(45,55,37,37);
							g.drawLine(78,61,85,50);
							g.drawLine(63,86,70,90);
							g.drawLine(63,86,49,104);
						}
						if (dead>6)
						{
							g.drawLine(37,37,24,26);
							g.drawLine(37,37,53,23);
							g.drawLine(85,50,92,55);
							g.drawLine(85,50,104,45);
							g.drawLine(49,104,28,114);
							g.drawLine(38,62,35,76);
							g.drawLine(38,62,23,64);
						}
						if (dead>9)
						{
							g.drawLine(23,64,16,55);
							g.drawLine(23,64,20,70);
							g.drawLine(104,45,112,25);
						}
					}
	}
				
	/**
	 * Turns a press into a held flag: number keys by key code, directions and fire by game action.
	 * One key may set both a number flag and an action flag.
	 */
	public void keyPressed(int keyCode) {
		// Keys
		if(keyCode == KEY_NUM0) 
			key_0 = 1;
		if(keyCode == KEY_NUM1) 
			key_1 = 1;
		if(keyCode == KEY_NUM3) 
			key_3 = 1;		
		int pressed = getGameAction(keyCode);
		if (pressed == UP)
			key_up = 1;
		if (pressed == DOWN)
			key_down = 1;
		if (pressed == LEFT)
			key_left = 1;
		if (pressed == RIGHT)
			key_right = 1;
        if (pressed == FIRE)
            key_fire = 1;
	}
	
	/**
	 * Any release clears every held flag, not only the released key's; key_exit stays as it is.
	 */
	public void keyReleased(int keyCode) {
		key_0=0;
		key_1=0;
		key_3=0;		
		key_up=0;
		key_down=0;
		key_left=0;
		key_right=0;	
		key_fire=0;
	}
	
	/**
	 * Auto-repeat is ignored; flags stay set until a release.
	 */
	public void keyRepeated(int keyCode) {}
	
	private void ProcessSplash1() 
	{
		// The first splash lasts 60 frames and the second and third 80 each; the third then asks
		// for the main menu with a sound.
		if (FirstFrame==1) { FirstFrame=0; MenuTimer=60; }
		MenuTimer--;
		if (MenuTimer==0) LoopModeWanted=10;
	}

	private void ProcessSplash2() 
	{
		if (FirstFrame==1) { FirstFrame=0; MenuTimer=80; }
		MenuTimer--;
		if (MenuTimer==0) LoopModeWanted=11;
	}
	
	private void ProcessSplash3() 
	{
		if (FirstFrame==1) { FirstFrame=0; MenuTimer=80; }
		MenuTimer--;
		if (MenuTimer==0) {	LoopModeWanted=5; soundwanted=6; }
	}
		
	private void ProcessNameEntry() 
	{
		int nfs;
		if (FirstFrame==1)
		{
			FirstFrame=0; musicwanted=2; Time=30; TimeTicks=25; HSTedit=0; MenuTimer=20;
			// Moves entries PosInHST..3 down one place, working from the bottom so each entry is
			// copied before it is overwritten; the old fifth entry is lost. Example: PosInHST 1
			// copies 3 to 4, then 2 to 3, then 1 to 2.
			for(int rec=3; rec>=PosInHST; rec--)	// move lower entries down one place
			{
				scnew=rec*7;
				highscores[scnew+7] = highscores[scnew+0]; highscores[scnew+8] = highscores[scnew+1];
				highscores[scnew+9] = highscores[scnew+2]; highscores[scnew+10] = highscores[scnew+3];
				highscores[scnew+11] =highscores[scnew+4];	highscores[scnew+12] =highscores[scnew+5];
				highscores[scnew+13] =highscores[scnew+6];
			}
			// Lastly fill our entry with the score, and preset the characters to a default
			scnew=PosInHST*7;
			nfs=Score;
			// Stores Score in the same offset-by-128 little-endian bytes that the table readers
			// decode.
			highscores[scnew+0]=(byte)((nfs&255)-128);
			highscores[scnew+1]=(byte)(((nfs>>8)&255)-128);
			highscores[scnew+2]=(byte)(((nfs>>16)&255)-128);
			highscores[scnew+3]=(byte)(((nfs>>24)&255)-128);
			highscores[scnew+4] = 63; highscores[scnew+5] = 63; highscores[scnew+6] = 63; //CHARs
		}
		// Time drops by one every 25 frames, so a start of 30 closes the entry by itself after 750
		// frames.
		if (TimeTicks>0) { TimeTicks--; if (TimeTicks==0) { TimeTicks=25; Time--; } }
		
		// MenuTimer spaces out repeated edits while a key is held: 5 frames per cursor move, 4 per
		// letter change.
		if(MenuTimer>0) MenuTimer--;
		else
		{
			if (key_left==1) { if (HSTedit>0) HSTedit--; MenuTimer=5; }
			if (key_right==1) { if (HSTedit<2) HSTedit++; MenuTimer=5; }
			if (key_up==1)
			{
				// Letters cycle through codes 65..90, A to Z. From the initial 63, up gives 65 and
				// down gives 90.
				nfs=highscores[scnew+4+HSTedit];
				nfs++;  if(nfs<65) nfs=65; if(nfs>90) nfs=65;
				highscores[scnew+4+HSTedit]=(byte)nfs; MenuTimer=4;
			}
			if (key_down==1)
			{	nfs=highscores[scnew+4+HSTedit]; nfs--; if(nfs<65) nfs=90;
				highscores[scnew+4+HSTedit]=(byte)nfs; MenuTimer=4;
			}
			if (key_fire==1)
			{
				// Fire moves to the next letter; on the third letter it ends entry at once by
				// setting Time to zero.
				if (HSTedit==2) { soundwanted=6; Time=0; MenuTimer=5; } else {HSTedit++; MenuTimer=5; }
			}
		}
		// The mode change takes effect on the next paint, so the save runs once.
		if (Time==0) { SaveGame(); musicwanted=-1; LoopModeWanted = 4; } // so name reflected in attract mode.
	}

	private void ProcessLifeLost()
	{
		if (FirstFrame==1)
		{
			// Lives drops once, on the first frame. After a 20-frame wait fire restarts play, and
			// play's first frame runs InitMap, which rebuilds pillars and tanks and puts the
			// player back at the origin.
			FirstFrame=0; Lives--; MenuTimer = 20; roff=ScnHeight+20;
			rx=((random.nextInt()%(ScnWidth>>2))+(ScnWidth>>1));
		}
		if ((air != 0)&&(roff>-50)) roff--;
		
		if (MenuTimer==0)
		{	if (key_fire==1) LoopModeWanted = 1;
		}
		else MenuTimer--;
	}
	
	private void ProcessZone()
	{
		if (FirstFrame==1)
		{
			MenuTimer = 20; FirstFrame=0;
		}
		// After 20 frames, fire starts the zone with 12 tank kills needed and the ship counter
		// cleared.
		if (MenuTimer==0)
		{	if (key_fire==1) { nmetanksleft=12; tank5=0; LoopModeWanted = 1; }
		}
		else MenuTimer--;
	}

	
	private void ProcessGameOver() // wait for fire, then go to the highscore table
	{
		if (FirstFrame==1)
		{
			MenuTimer = 20; FirstFrame=0;
			roff=ScnHeight+20;
		}
		if (roff>-110) roff--;
		
		// After 20 frames, fire ranks the score; SetupHSTpos then picks name entry or attract
		// mode.
		if (MenuTimer==0)
		{	if (key_fire==1) SetupHSTpos();
		}
		else MenuTimer--;
	}
	
	private void ProcessMainMenu() // Process the main menu
	{
		// Bored counts down every frame, input delay or not. Any move or selection resets it to
		// 100, so 100 frames without input lead to attract mode.
		if (FirstFrame==1) { MenuTimer = 10; FirstFrame=0; Bored=100; }
		if (MenuTimer==0)
		{
			if(key_up==1)
			{
				MainMenuPtr--;
				// The pointer wraps: up from 0 goes to the last index, 4+VibraAvailable, and down
				// past it goes back to 0.
				if (MainMenuPtr==-1)
				MainMenuPtr=4+VibraAvailable;	//n menu entries less 1
				MenuTimer=5; soundwanted=5;
				Bored=100;
			}
			if(key_down==1)
			{
				MainMenuPtr++;
				if (MainMenuPtr==5+VibraAvailable)
				MainMenuPtr=0;
				MenuTimer=5; soundwanted=5;
				Bored=100;
			}
			
			if(key_fire==1)
			{
			// Starting resets score, lives to three, zone to 1 and the kill counts shown on the
			// game-over screen, then shows the zone screen.
			if (MainMenuPtr==0)
				{							//start game
					tanks=0; ships=0;
					Score=0; Lives=3; zone=1;
					LoopModeWanted=13;
				}
				if (MainMenuPtr==(1+VibraAvailable))
				{	LoopModeWanted=7; } //controls
				if (MainMenuPtr==(2+VibraAvailable))
				{	LoopModeWanted=12; } //about
				if (MainMenuPtr==(3+VibraAvailable))
				{	LoopModeWanted=6; } //help
				if (MainMenuPtr==(4+VibraAvailable))
				{	key_exit=1; }			//quit
				MenuTimer=5; soundwanted=6;
				Bored=100;
			}
		}
		else MenuTimer--;
		Bored--;
		if (Bored==0) LoopModeWanted=4;
	}
	
	/**
	 * After a 10-frame delay, fire returns to the main menu; the controls and about screens behave
	 * the same way.
	 */
	private void ProcessHelp()
	{
		if (FirstFrame==1) { MenuTimer = 10; FirstFrame=0; }
		if (MenuTimer==0)
		{	if (key_fire==1) { soundwanted=6; LoopModeWanted=5; }
		}
		else MenuTimer--;
	}

	private void ProcessControls()
	{
		if (FirstFrame==1) { MenuTimer = 10; FirstFrame=0; }
		if (MenuTimer==0)
		{	if (key_fire==1) { soundwanted=6; LoopModeWanted=5; }
		}
		else MenuTimer--;
	}

	private void ProcessAbout()
	{
		if (FirstFrame==1) { MenuTimer = 10; FirstFrame=0; }
		if (MenuTimer==0)
		{	if (key_fire==1) { soundwanted=6; LoopModeWanted=5; }
		}
		else MenuTimer--;
	}

	private void ProcessAttractMode() // wait here a while, then show main menu
	{
		// Shows the table for 300 frames. Fire is ignored for the first 20, so a press still held
		// from the previous screen cannot skip it.
		if (FirstFrame==1)
		{
			MenuTimer = 300; FirstFrame=0; ScoresShown=0; TextOff=70;
			Debounce=20;
		}
		if (Debounce>0) Debounce--;
		if (TextOff>0) TextOff-=8;
		if ((Debounce==0)&&(key_fire==1)) { soundwanted=6; LoopModeWanted=5; }
		if (MenuTimer>0)
		{
			MenuTimer--;		// timer counts down to leaving screen
			if (MenuTimer==0) { soundwanted=6; LoopModeWanted=5; }
		}
	}
	
	private void ProcessGame()
	{
		int js;

		// InitMap runs on the first frame of every entry into play, including after a lost life,
		// so the map and tanks are rebuilt each time.
		if (FirstFrame==1)
		{
			FirstFrame=0; InitMap();	// do all map initialisation stuff in here
			progmess=0;tang=0;tanct=10;tanmode=0;firetimer=10;dead=0;shon=0;
		}
		
		// volc drives the four-frame sky animation in DrawGame.
		volc++;

				if (progmess>0) progmess--;

				if (dead != 0)
				{
					// After a fatal hit, play freezes while the cracks grow until dead reaches 30.
					// Lives still holds the count before this loss, so 1 means the last tank is
					// gone.
					dead++;
					if (dead==30) {	LoopModeWanted=3; if (Lives==1) LoopModeWanted=8; }
				}
				else
				{
					radar=radar+4;
					radar&=255;
					// Each turn step changes mapxwanted by 8, which is 4 steps of the 256-step
					// angle.
					if (key_left==1) { mapxwanted-=8; mapxwanted&=511; }
					if (key_right==1) { mapxwanted+=8; mapxwanted&=511; }
				origx=playerx;origz=playerz; origfloor=floor;
				// For heading h = mapxwanted>>1, forward adds sine[h]>>3 to x and subtracts
				// sine[h-64]>>3 from z; at h 64 that is +32 in x and nothing in z. Reverse steps
				// floor the other way, so the ground lines roll backwards.
				if (key_up==1)
				{	floor--;floor&=3;
					playerx+=(sine[(mapxwanted>>1)]>>3);
					js=(((mapxwanted>>1)-64)&255);
					playerz-=(sine[js]>>3);
				}
				if (key_down==1)
				{	floor++;floor&=3;
					playerx-=(sine[(mapxwanted>>1)]>>3);
					js=(((mapxwanted>>1)-64)&255);
					playerz+=(sine[js]>>3);
				}
				// A move into an obstacle is undone, floor included, and the blocked message shows
				// for 4 frames. Passing -1 as mover keeps the player from hitting itself.
				if (collide(playerx,playerz,-1) != -2) { playerx=origx; playerz=origz;floor=origfloor;progmess=4;vibrawanted=1; }
				
				playerx&=16383;			//world wrap
				playerz&=16383;			//world wrap

					
if(firetimer>0) firetimer--; else {
					if (key_fire==1)
					{
						// CreateEnemy adds 8192 back, so the shot starts at the player. With angle
						// 256-h, the bullet's movement formula steps the way the player faces, at
						// twice walking speed; shots live 100 frames and are spaced 20 frames
						// apart.
						bul=CreateEnemy(playerx-8192,playerz-8192,3);
						if (bul !=-1) { enemyang[bul]=((256-(mapxwanted>>1))&255);enemyct[bul]=100; firetimer=20; }
					}
	}
				}
					


	for(idx=0; idx<maxaliens; idx++)
	{
	if (enemytype[idx] == 1)
	{
		// A new ship drops one unit of shite per frame from 100 and starts driving once it lands.
		if (enemymode[idx]==0)
			{
				shite--; if (shite==0) { enemyct[idx]=0;enemymode[idx]=1; }
			}//descending
		if (enemymode[idx]==1)
			{
				// A landed ship turns one step per frame while moving sine>>4 (up to 16 units), so
				// it drives in circles. On a hit it backs out and turns a quarter; after 500
				// frames it starts climbing.
				enemyang[idx]++;enemyang[idx]&=255;
				origx=enemyx[idx]; origz=enemyz[idx];
				enemyx[idx]-=sine[enemyang[idx]]>>4;
				js=(enemyang[idx]+64)&255;
				enemyz[idx]+=sine[js]>>4;
				// Its own slot is passed as mover, so it cannot hit itself.
				bul=collide(enemyx[idx],enemyz[idx],idx);
				if (bul != -2)
				{
					if (bul==-1) vibrawanted=1;
					enemyx[idx]=origx; enemyz[idx]=origz;enemyang[idx]+=64;
				}
				enemyct[idx]++; if (enemyct[idx]==500) { enemyct[idx]=0;enemymode[idx]=2; }
			}
			// Climbing lasts 100 frames; then the slot is freed and shon cleared, so another ship
			// may appear.
			if (enemymode[idx]==2) { shite++; enemyct[idx]++;
			if (enemyct[idx]==100) { enemytype[idx]=-1;shon=0; }
			}
	}
	
	if (enemytype[idx] == 2)
	{
		// A new tank starts in mode 0 with a counter of 1, so it picks a random mode on its next
		// frame.
		if (enemymode[idx]==0) //static
			{
				enemyct[idx]--; if (enemyct[idx]==0) { randomtank(idx); }
			}
		if (enemymode[idx]==1) //turn
			{
				enemyang[idx]++;enemyang[idx]&=255;
				enemyct[idx]--; if (enemyct[idx]==0) { randomtank(idx); }
			}
		if (enemymode[idx]==2) //drive
			{
				origx=enemyx[idx]; origz=enemyz[idx];
				// Driving moves sine>>5, up to 8 units per frame. When blocked, the move is undone
				// and the counter forced to 1, so a new random mode is chosen in the same frame.
				enemyx[idx]-=sine[enemyang[idx]]>>5;
				js=(enemyang[idx]+64)&255;
				enemyz[idx]+=sine[js]>>5;
				bul=collide(enemyx[idx],enemyz[idx],idx);
				if (bul != -2)
				{
					if (bul==-1) vibrawanted=1;
					enemyx[idx]=origx; enemyz[idx]=origz;enemyct[idx]=1;
				}
				enemyct[idx]--; if (enemyct[idx]==0) { randomtank(idx); }
				}
		if (enemymode[idx]==3) //turn the other way
			{
				enemyang[idx]--;enemyang[idx]&=255;
				enemyct[idx]--; if (enemyct[idx]==0) { randomtank(idx); }
			}
		if (enemymode[idx]==4) //drive the other way
			{
				origx=enemyx[idx]; origz=enemyz[idx];
				enemyx[idx]+=sine[enemyang[idx]]>>5;
				js=(enemyang[idx]+64)&255;
				enemyz[idx]-=sine[js]>>5;
				bul=collide(enemyx[idx],enemyz[idx],idx);
				if (bul != -2)
				{
					if (bul==-1) vibrawanted=1;
					enemyx[idx]=origx; enemyz[idx]=origz;enemyct[idx]=1;
				}
				enemyct[idx]--; if (enemyct[idx]==0) { randomtank(idx); }
			}
		if (enemymode[idx]==5) //aim at the player, then fire
			{
				// The player's offset is rotated into the tank's own frame. The sign of xo tells
				// which side the player is on, and the tank turns one step towards it per frame.
				scratch=enemyang[idx];
				cosAngle=(scratch-64)&255;
				sin=sine[scratch];
				cos=sine[cosAngle];

				txo=(playerx-enemyx[idx]+8192) & 16383; txo-=8192;
				tzo=(playerz-enemyz[idx]+8192) & 16383; tzo-=8192;
				xo=(txo*cos)-(tzo*sin);
				zo=(tzo*cos)+(txo*sin);
				xo=xo/256;
				zo=zo/256;
				if (xo>0) enemyang[idx]++;
				if (xo<0) enemyang[idx]--;
				enemyang[idx]&=255;
				enemyct[idx]--; if (enemyct[idx]==0) 
				{ 
					// When aiming ends, the tank fires along its angle and then drives for a fresh
					// random duration from randomtank.
					randomtank(idx); enemymode[idx]=2;
					bul=CreateEnemy(enemyx[idx]-8192,enemyz[idx]-8192,4);
						if (bul !=-1) { enemyang[bul]=enemyang[idx];enemyct[bul]=100; }
				}
			}
	}
	

	if (enemytype[idx] == 3)	//player bullet
	{
		// Bullets move sine>>2, up to 64 units per frame.
		enemyx[idx]-=(sine[enemyang[idx]]>>2);
		js=(enemyang[idx]+64)&255;
		enemyz[idx]+=(sine[js]>>2);
		bul=collide(enemyx[idx],enemyz[idx],idx);
		// Any obstacle index ends the bullet. The player result, -1, is ignored, so a fresh shot
		// does not stop on its shooter.
		if (bul >=0) //hit something
		{
			if (enemytype[bul]==1) 
				{
					// A ship is worth 500 points and becomes an explosion slot; shon is cleared at
					// once.
					Score+=500; ships++;
					enemytype[bul]=6; enemyct[bul]=0; shon=0;
				}
			if (enemytype[bul]==2) 
				{
					Score+=100;
					enemytype[bul]=5; enemyct[bul]=0;
					tanks++; tank5++;
					// Every fifth tank kill brings a ship 1500 units away if none is flying,
					// starting at height 100.
					if (tank5==5) 
						{	if (shon==0) { shite=100;GetSafePlace(1500);CreateEnemy(safex-8192,safez-8192,1); shon=1; } 
							tank5=0;
						}
				}
			// Setting the counter to 1 lets the decrement below free the bullet in this frame.
			enemyct[idx]=1;
		}
		enemyct[idx]--;
		if (enemyct[idx]==0) { enemytype[idx]=-1; }
	}

	if (enemytype[idx] == 4)	//enemy bullet
	{
		enemyx[idx]-=(sine[enemyang[idx]]>>2);
		js=(enemyang[idx]+64)&255;
		enemyz[idx]+=(sine[js]>>2);
		bul=collide(enemyx[idx],enemyz[idx],idx);
		// Unlike a player shot, this bullet also ends on the player. Hitting the player starts the
		// death count, and only once.
		if (bul != -2) 
		{
			if (bul==-1) if (dead==0) { vibrawanted=20; dead=1; }
			enemyct[idx]=1; //bullet ends here
		}
		
		enemyct[idx]--;
		if (enemyct[idx]==0) { enemytype[idx]=-1; }
	}
	
	if (enemytype[idx] == 5)
	{
		enemyct[idx]++;
		// A tank explosion lasts 32 frames. When it ends, either the zone is finished (the 12th
		// kill since ProcessZone) or a replacement tank is placed 3100 units away.
		if (enemyct[idx]==32) { enemytype[idx]=-1;
			if (nmetanksleft == 1) { zone++;LoopModeWanted=13; } else {nmetanksleft--;CreateTank();}
		}
	}
	if (enemytype[idx] == 6)
	{
		enemyct[idx]++;
		if (enemyct[idx]==32) { enemytype[idx]=-1; }
	}
	}
}
	
	private void randomtank(int enemtank)
	{
		int mode,frames;
		// mode is 0..5 and frames 5..68; turning and driving last frames, reversing and waiting
		// frames/2, aiming frames*2.
		mode=random.nextInt()%6; if (mode<0) mode=-mode; //pick a mode to move in
		frames=random.nextInt()%64;if (frames<0) frames=-frames; frames+=5;
		if (mode==1){ enemymode[enemtank]=1; enemyct[enemtank]=frames; return; }
		if (mode==2){ enemymode[enemtank]=2; enemyct[enemtank]=frames; return; }
		if (mode==3){ enemymode[enemtank]=3; enemyct[enemtank]=frames; return; }
		if (mode==4){ enemymode[enemtank]=4; enemyct[enemtank]=frames/2; return; }
		if (mode==5){ enemymode[enemtank]=5; enemyct[enemtank]=frames*2; return; }

		enemymode[enemtank]=0; enemyct[enemtank]=frames/2;	//static for a while
	}
	
	// returns the index of the obstacle hit, -1 for the player, -2 for nothing
	private int collide(int x,int z,int mover)
	{
		int fx,fz;
		// Only pillars, ships and tanks block. A ship counts only while shite is below 10, and the
		// moving slot itself is skipped.
		for (int cs=0; cs<maxaliens; cs++)
		{
			if (cs==mover) ; else
			if ((enemytype[cs]==0)||(enemytype[cs]==1)||(enemytype[cs]==2))
			{
				if ((enemytype[cs]==1)&&(shite>=10)) ; else
				{
					// Offsets are folded into -8192..8191 before squaring, so the sum stays under
					// 2^27; 1600 means a hit within 40 units.
					fx=((x+8192-enemyx[cs])&16383)-8192;
					fz=((z+8192-enemyz[cs])&16383)-8192;
					if((fx*fx)+(fz*fz) < 1600) return cs;
				}
			}
		}
		// The player is tested only when mover is not -1, so the player's own moves and the
		// placement helpers never hit the player's position.
		if (mover!=-1)
		{
			fx=((x+8192-playerx)&16383)-8192;
			fz=((z+8192-playerz)&16383)-8192;
			if((fx*fx)+(fz*fz) < 1600) return -1;
		}
		return -2;
	}
	
	public void SetupHSTpos()
	{
		PosInHST=0; int scnew;
		// PosInHST becomes the count of top-five scores at least as high as Score, so ties rank
		// below existing entries. Example: a table of 500, 300, 100, 100, 100 with Score 200 gives
		// 2; Score 50 gives 5, which skips name entry. The local scnew leaves the field untouched.
		for (int rec=0; rec<5; rec++)
		{	scnew=(0+rec)*7;
			scoreval=highscores[scnew+0]+128;
			scoreval += (highscores[scnew+1]+128)*256;
			scoreval += (highscores[scnew+2]+128)*256*256;
			scoreval += (highscores[scnew+3]+128)*256*256*256;
			if(scoreval >= Score) PosInHST++;		//identify table position for lastscore
		}
		if (PosInHST==5) LoopModeWanted = 4; else LoopModeWanted = 2;
	}
	
	/**
	 * Fills the first free slot and returns it, or returns -1 when all maxaliens slots are busy.
	 * Positions get 8192 added, so callers pass world coordinates minus 8192. Counter 1 and mode 0
	 * make a tank choose its behaviour on the next frame.
	 */
	public int CreateEnemy(int x,int z,int type)
	{
		int cs;
		for (cs=0; cs<maxaliens; cs++)
		{
			if (enemytype[cs]==-1)	//unassigned
			{
				enemyx[cs]=x+8192;
				enemyz[cs]=z+8192;
				enemytype[cs]=type;	//0=box 1=ship 2=tank
				enemyframe[cs]=999;
				enemyct[cs]=1;
				enemyang[cs]=0;
				enemymode[cs]=0;
				return cs;
			}
		}
		return -1;
	}
	
	
	/**
	 * Loads the block sheet, frees every slot, puts the player at the origin, adds 20 pillars and
	 * one tank per zone number, and randomises the spark pattern. It must run before DrawGame uses
	 * BlockPic.
	 */
	public void InitMap() 
	{
		try { BlockPic=Image.createImage("/l1.png"); }
		catch (IOException e) { gamealert=new Alert("no bgr blocks"); }
		
		for (idx=0; idx<maxaliens; idx++) enemytype[idx]=-1;
		playerx=0;playerz=0;
		// These loops use the shared idx; CreatePillar and CreateTank do not touch it.
		for (idx=0; idx<20; idx++) CreatePillar();
		for (idx=0; idx<zone; idx++) CreateTank();
		for (idx=0; idx<40; idx++) { xplox[idx]=(random.nextInt()%256); xploy[idx]=(random.nextInt()%128)-128; }
	}

				/**
				 * Places a tank 3100 units from the player, at the first free angle found by
				 * GetSafePlace.
				 */
				public void CreateTank()
				{
					GetSafePlace(3100); CreateEnemy(safex-8192,safez-8192,2);
				}
	public void CreatePillar() 
	{
		// nextInt()%3000 gives -2999..2999 on each axis. A spot is redrawn until no pillar, ship
		// or tank lies within 40 units; the player is not tested, because mover is -1.
		safex=random.nextInt()%3000;
		safez=random.nextInt()%3000;
		while (collide(safex,safez,-1) != -2)
		{
			safex=random.nextInt()%3000;
			safez=random.nextInt()%3000;
		}
		CreateEnemy(safex-8192,safez-8192,0);
	}

	
	public void GetSafePlace(int rsiz)
	{
				// Takes a random angle 0..255 and a point rsiz units from the player, scaled by
				// sine over 256. While blocked, the angle steps by one until a free point is
				// found, left in safex and safez. Example: angle 64 gives safex = playerx + rsiz
				// and safez = playerz.
				safeang=(random.nextInt())%256;
				if (safeang<0) safeang=256+safeang;
				cosAngle=(safeang+64)&255;
				safex=playerx+((sine[safeang]*rsiz)>>8);
				safez=playerz+((sine[cosAngle]*rsiz)>>8);
				while (collide(safex,safez,-1) != -2)
				{
					safeang++;safeang&=255; // move ccw
				cosAngle=(safeang+64)&255;
				safex=playerx+((sine[safeang]*rsiz)>>8);
				safez=playerz+((sine[cosAngle]*rsiz)>>8);
				}
	}

/**
 * Opens the record store into rs, creating it if needed; false skips the load or save.
 */
private boolean OpenFile()
{	
try
{	rs = RecordStore.openRecordStore("Pre40HS", true); return(true); }
catch	(RecordStoreNotFoundException e) { return(false); }
catch	(RecordStoreException e) { return(false); }
}

private void CloseFile()
{
try	{ rs.closeRecordStore(); }
catch (RecordStoreNotOpenException e) { gamealert=new Alert("C already closed"); System.out.println("C already closed");}
catch (RecordStoreException e) {gamealert=new Alert("C some other error"); System.out.println("C some other error");}
}

private void LoadGame()
{
	System.out.println("data size="+highscores.length);
    // Copies record 1 into highscores. If the store has no record 1, the current array is added as
    // its record instead. Each path closes the store, except when the store reports it is already
    // closed.
    if (OpenFile()) {
	  try	{
			rs.getRecord(1,highscores,0); }
	catch	(ArrayIndexOutOfBoundsException e) { gamealert=new Alert("L record too big for array"); System.out.println("L record too big for array"); CloseFile(); return; }
	catch	(InvalidRecordIDException e) {
			System.out.println("L record doesn't exist");
			try { rs.addRecord(highscores,0,highscores.length); CloseFile(); return; }
			catch	(RecordStoreFullException e1) {	gamealert=new Alert("L2 no room"); System.out.println("L2 no room"); CloseFile(); return; }
			catch	(RecordStoreNotOpenException e1) {	gamealert=new Alert("L2 store closed"); System.out.println("L2 store closed"); return; }
			catch	(RecordStoreException e1) {	gamealert=new Alert("L2 general error"); System.out.println("L2 general error"); CloseFile(); return; }
			}
	catch	(RecordStoreNotOpenException e) { gamealert=new Alert("L store closed"); System.out.println("L store closed"); return; }
	catch	(RecordStoreException e) { gamealert=new Alert("L general error"); System.out.println("L general error"); CloseFile(); return; }
	System.out.println("GAME LOADED");
	CloseFile(); }
}

private void SaveGame()
{
	if (OpenFile()) {
		// Overwrites record 1 with the whole array, including the sound and vibra flags in the
		// last two bytes.
		try { rs.setRecord(1,highscores,0,highscores.length); }
		catch (RecordStoreFullException e) { gamealert=new Alert("S no room"); System.out.println("S no room"); CloseFile(); return; }
		catch (InvalidRecordIDException e) { gamealert=new Alert("S record doesn't exist"); System.out.println("S record doesn't exist"); CloseFile(); return; }
		catch (RecordStoreNotOpenException e) { gamealert=new Alert("S store closed"); System.out.println("S store closed"); return; }
		catch (RecordStoreException e) { gamealert=new Alert("S general error"); System.out.println("S general error"); CloseFile(); return; }
		System.out.println("GAME SAVED");
		CloseFile(); }
}


 /**
  * Explosion colour by age 0..31: white at 0, yellow by 5, then through orange to red at 21 and
  * fading to black at 31.
  */
 private static final int[] flamer = { 255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
 255,255,255,255,255,255,230,204,179,153,128,102,77,51,26,0};
 private static final int[] flameg = { 255,255,255,255,255,255,240,224,208,192,176,160,144,128,112,96,
 80,64,48,32,16,0,0,0,0,0,0,0,0,0,0,0};
 private static final int[] flameb = { 255,204,153,102,51,0,0,0,0,0,0,0,0,0,0,0,
 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
   /**
    * Sine over 256 steps per turn, scaled to 256: 0 at 0 and 128, 256 around 64, -256 around 192.
    * Cosine is read as sine[(a+64)&255].
    */
   private static final int[] sine = { 0,4,9,18,22,31,36,40,49,53,62,66,71,79,83,92,96,
   100,108,112,120,124,128,136,139,147,150,154,161,165,171,175,181,184,187,193,196,
   202,204,207,212,215,219,222,224,228,230,234,236,237,241,242,245,246,247,249,250,
   252,253,254,255,255,256,256,256,256,256,255,255,254,254,253,251,250,248,247,246,
   243,242,239,237,236,232,230,226,224,222,217,215,210,207,204,199,196,190,187,181,
   178,175,168,165,158,154,150,143,139,132,128,124,116,112,104,100,96,88,83,75,71,
   66,58,53,44,40,36,27,22,13,9,0,-4,-9,-18,-22,-31,-36,-40,-49,-53,-62,-66,-71,-79,
   -83,-92,-96,-100,-108,-112,-120,-124,-128,-136,-139,-147,-150,-154,-161,-165,-171,
   -175,-181,-184,-187,-193,-196,-202,-204,-207,-212,-215,-219,-222,-224,-228,-230,
   -234,-236,-237,-241,-242,-245,-246,-247,-249,-250,-252,-253,-254,-255,-255,-256,
   -256,-256,-256,-256,-255,-255,-254,-254,-253,-251,-250,-248,-247,-246,-243,-242,
   -239,-237,-236,-232,-230,-226,-224,-222,-217,-215,-210,-207,-204,-199,-196,-190,
   -187,-181,-178,-175,-168,-165,-158,-154,-150,-143,-139,-132,-128,-124,-116,-112,
   -104,-100,-96,-88,-83,-75,-71,-66,-58,-53,-44,-40,-36,-27,-22,-13,-9 };
}
