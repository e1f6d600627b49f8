/*
 * A game object that keeps position, movement fields and an animation state read from an
 * AnimationResource. attach binds the sheet and runs applyState, which copies the spawn and
 * default fields into the live ones, so attach must come before setAction, update or any frame
 * query. update advances one tick: it runs a countdown while pendingAnim differs from animId and a
 * few per-type timers, then steps the frame. On an action's last frame it picks the next action
 * from mode. getFrameBox, getWidth and getHeight read box parts of the current frame, and draw
 * paints it relative to a camera position.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
	
	GameScreen level;
	AnimationResource sheet;

	/**
	 * Type slot in the sheet, from typeIndex(animId); every other sheet query takes it first.
	 */
	protected int frameIndex;
	
	/**
	 * Action slot from actionIndex(frameIndex, actionId).
	 */
	protected int animIndex;
	
	/**
	 * Shared result of getFrameBox as x, y, width, height; each call overwrites it, and for kind 9
	 * its size entries are the only size the sprite has.
	 */
	protected int[] frameBox;
	
	public byte state = 0;
	
	public byte pauseTimer = -1;

	public short waitTicks = -1;

	public short objectId = -1;

	public byte kind = -1;

	public byte mode = 0;
	
	public byte layerOrder = 0;
	
	public byte layer = 0;

	public int posX = -1;

	public int posY = -1;
	
	public int prevX = -1;
    
    public int prevY = -1;
    
    public byte recoil = 0;
    
    public byte lastMode = 0;
    
    public short stepCounter = 0;
    
    public int frameTotal = 0;
    
    public short subStep = 0;
    
    public int actionId = 0;
    
    public short animId = 0;
    
    /**
     * While this differs from animId, update counts waitTicks down; attach then switches animId to
     * it.
     */
    public short pendingAnim = -1;
    
    public byte direction = 0;
    
    public byte hitFlag = 0;
    
    public int cycleTicks = -1;
    
    public int pendingMode = -1;
    
    public int frameStep = 0;

    public int lastCollision = -1;
    
	public int linkIndex = -1;

	public int spawnX = -1;
	public int spawnY = -1;

	public boolean defaultVisible = true;

	public int frameBase = -1;

	public byte startDirection = 0;
    
	public short queuedAnim = -1;

	public byte defaultMode = 0;

	public byte defaultCount = 0;

	public byte moveMode = 0;

	public byte baseDir = 0;

	public byte nextDir = -1;

	public short startTicks = 0;

	public int pendingAlt = -1;

	public byte nextKind = -1;

	public boolean frozen = false;

	public boolean visible = true;

	public boolean turned = false;
	
	public byte lastDir = -1;
	
	public short startPhase = 0;

	public byte frameRate = 10;
	
	public byte queuedFlag = 0;

	public short startCount = 0;

	public short linkedAnim = -1;

	public int linkedFrame = -1;

	public short elapsedTicks = 0;

	public byte stepState = 0;

	public boolean collided = false;

	public byte lastBaseDir = 0;

	public byte lockMode = 0;

	public short spawnDelay = 0;

	public GameEvent event = new GameEvent();

	public byte followRange = 0;

	public short itemDrop = -1;

	public byte stopMode = 0;

	public byte textId = -1;

	public short lastQueued;
	
    private int pendingX;
	/**
	 * Scratch index of part 50, overwritten by each getWidth or getHeight call.
	 */
	private int subFrame;
	
	
	public Sprite( short type, GameScreen level ) {
		this.level = level;
		this.animId = type;
		this.pendingAnim = type;
		this.lastQueued = -1;
		this.frameBox = new int[4];
	}
	
	public void release() {
		this.sheet = null;
		this.frameBox = null;
	}
	
	public void attach( AnimationResource sheet ) {
		this.sheet = sheet;
		if (this.animId == -1)
			return;
		this.frameIndex = sheet.typeIndex( this.animId );
		this.applyState();
	}
	
	public void refreshFrame() {
		if (this.animId == -1)
			return;
		this.frameIndex = this.sheet.typeIndex( this.animId );
	}
	
	/**
	 * Restarts the tick count and frame at 0; update compares subStep with frameTotal - 1 to spot
	 * the last frame.
	 */
	public void setAction( int action ) {
		this.actionId = action;
		this.stepCounter = 0;
		this.subStep = 0;
		this.animIndex = this.sheet.actionIndex( this.frameIndex, this.actionId );
		this.frameTotal = this.sheet.getFrameCount( this.frameIndex, this.animIndex );
	}
	

	public int[] getFrameBox( int index ) {
		if (this.kind == 9) { // kind 9 has no animation: reuse the stored box size
			// Bottom-centre anchor: with posX 100, posY 200 and a stored 20 by 30 box, the box
			// starts at 90, 170.
			this.frameBox[0] = this.posX - (this.frameBox[2] >> 1);
			this.frameBox[1] = this.posY - this.frameBox[3];
			return this.frameBox;
		}
		
		// The result is null when the current frame has no part with this id.
		int ref = this.sheet.findPartIndex( this.frameIndex, this.animIndex, this.subStep, index );
		if ( ref == -1 ) {
			return null;
		}
		this.frameBox[0] = this.posX + this.sheet.getPartValue1( this.frameIndex, this.animIndex, this.subStep, ref );
		this.frameBox[1] = this.posY + this.sheet.getPartValue2( this.frameIndex, this.animIndex, this.subStep, ref );
		this.frameBox[2] = this.sheet.getPartValue3( this.frameIndex, this.animIndex, this.subStep, ref );
		this.frameBox[3] = this.sheet.getPartValue4( this.frameIndex, this.animIndex, this.subStep, ref );
		// A part is centred on its offset only when both sizes are non-zero; otherwise the offset
		// is used as given.
		if ( (this.frameBox[2] != 0) && (this.frameBox[3] != 0) ) {
			this.frameBox[0] -= this.frameBox[2] >> 1;
			this.frameBox[1] -= this.frameBox[3] >> 1;
		}
		return frameBox;
	}
	
	public int getWidth() {
		if (this.kind == 9) {
			return this.frameBox[2];
		}
		
		// Part 50 supplies the size; a frame without it counts as 0 wide.
		this.subFrame = this.sheet.findPartIndex( this.frameIndex, this.animIndex, this.subStep, 50 );
		if (this.subFrame != -1) {
			return this.sheet.getPartValue3( this.frameIndex, this.animIndex, this.subStep, this.subFrame );
		} else {
			return 0;
		}
	}
	
	public int getHeight() {
		if (this.kind == 9) {
			return this.frameBox[3];
		}
		
		this.subFrame = this.sheet.findPartIndex( this.frameIndex, this.animIndex, this.subStep, 50 );
		if ( this.subFrame != -1) {
			return this.sheet.getPartValue4( this.frameIndex, this.animIndex, this.subStep, this.subFrame );
		} else {
			return 0;
		}
	}
	
	public void draw( Graphics graphics, int x, int y) {
		if ( this.mode < 0 ) {
			return;
		}
		if ( this.kind == 9 ) {
			return;
		}
		
		this.sheet.drawFrame( graphics, this.posX - x, this.posY - y, this.frameIndex, this.animIndex, this.subStep );
		
		// animId 2 also draws a white line from its spawn point to its current point, both raised
		// by the frame height; the full-screen clip comes first so an earlier clip cannot cut the
		// line.
		if ( this.animId == 2 ) {
			graphics.setClip( 0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT );
			graphics.setColor( 0xff, 0xff, 0xff );
			graphics.drawLine(
					this.spawnX - x,
					this.spawnY - y - this.getHeight(),
					this.posX - x,
					this.posY - y - this.getHeight());
		}
	}
	
	/**
	 * Setting both ids keeps update from starting a countdown; without a sheet only the ids
	 * change, and attach fills the slots later.
	 */
	public void setAnimation( short type ) {
		this.animId = type;
		this.pendingAnim = type;
		if ( this.sheet != null ) {
			this.frameIndex = this.sheet.typeIndex( type );
			this.animIndex = this.sheet.actionIndex( this.frameIndex, this.actionId );
			this.frameTotal = this.sheet.getFrameCount( this.frameIndex, this.animIndex );
		}
	}
	
	public void applyState() {
		// A pending type is taken over here, so the attach at the end of a countdown switches the
		// type.
		if (this.pendingAnim != this.animId) {
			this.animId = this.pendingAnim;
			this.refreshFrame();
		}
		this.posX = this.spawnX;
		this.posY = this.spawnY;
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.kind = this.nextKind;
		this.visible = this.defaultVisible;
		this.pendingMode = this.pendingAlt;
		// cycleTicks takes pendingAlt only when that is set and, for animId 0, only once the stage
		// reports sceneReady.
		if (this.pendingMode != -1 && (this.animId != 0 || this.level.stage.sceneReady)) {
			this.cycleTicks = this.pendingMode;
		}
		this.startCount = this.startTicks;
		this.lastDir = this.nextDir;
		this.lastBaseDir = this.baseDir;
		this.lastMode = this.moveMode;
		this.lastQueued = this.queuedAnim;
		this.direction = this.startDirection;
		this.lockMode = this.defaultCount;
		// event.amount is the unlock bit, counting from 1 into GameScreen.unlockMask, so 3 tests
		// 0x4. A set bit changes defaultMode to 0 for good, not only for this reset.
		if ( (this.event.amount > 0) && ( (GameScreen.unlockMask >> (this.event.amount - 1) & 0x1) == 1) ) {
			this.defaultMode = 0;
		}
		this.mode = this.defaultMode;
		// kind 9 has no frames, so it keeps its old action and frameBase.
		if (this.kind != 9) {
			this.frameBase = this.modeFrame( this.defaultMode );
			this.setAction( this.frameBase );
			this.setLinkedAnim( this.linkedAnim );
		}
		this.linkIndex = -1;
		this.lastCollision = -1;
	}
	
	private int modeFrame( int mode ) {
		if (mode == 0) {
			return 0;
		}
		if (mode == 1) {
			return 1;
		}
		if (mode == 8) {
			if (this.kind == 0) {
				return 16;
			} else {
				return 17;
			}
		}
		
		// Other modes pick an action pair by mode and a half by direction: mode 3 with direction 2
		// gives (2 << 1) + 1 = 5.
		return (mode - 1 << 1) + (this.direction >> 1);
	}
	
	public void setLinkedAnim( short type ) {
		this.linkedAnim = type;
		if ( this.linkedAnim > -1 ) {
			this.linkedFrame = this.sheet.typeIndex( this.linkedAnim );
		} else {
			this.linkedFrame = -1;
		}
	}
	
	/**
	 * Returns 1 only on the tick a pending type is applied, otherwise 0.
	 */
	public int update() {
		int result = 0;
		
		if ( this.pendingAnim != this.animId ) {
			// Below 1 the type is applied; from 1 to 19 the sprite is held in mode 0 and skips
			// animation, with one particle when it first leaves another mode; from 20 up it runs
			// normally.
			this.waitTicks--;
			if (this.waitTicks < 1) {
				if (this.linkIndex != -1) {
					// Frees the linked object's collision record before the reset clears
					// linkIndex.
					this.level.stage.objects[this.linkIndex].lastCollision = -1;
				}
				this.attach( this.sheet );
				result = 1;
			} else if ( this.waitTicks < 20 ) {
				if (this.mode != 0) {
					this.mode = 0;
					this.level.spawnParticle((short) 7, 1, this.posX, this.posY - this.getHeight() / 2);
				}
				return 0;
			}
		} else if ( this.animId == 5 && this.waitTicks > 0) {
			// animId 5 returns after waitTicks in mode 3 with its start values restored.
			this.waitTicks--;
			if ( this.waitTicks < 1 ) {
				this.lastBaseDir = this.baseDir;
				this.startCount = this.startTicks;
				this.visible = this.defaultVisible;
				this.mode = 3;
				this.setAction( 4 + (this.direction >> 1) );
			}
		}
		if ( this.animId == 3 && this.pauseTimer > 0) {
			this.pauseTimer--;
			if (this.pauseTimer == 0) {
				this.pauseTimer = -1;
				// When pauseTimer runs out, recoil becomes -30 and the timer is parked at -1.
				this.recoil = -30;
			}
		} else if ( (this.animId == 35 || this.animId == 36) && this.waitTicks == 80 ) {
			this.lockMode = 1;
		} else if ( this.animId == 25 ) {
			// animId 25 counts ticks and moves to action 1 after 12; the count goes back to 0 on
			// its last frame below.
			this.cycleTicks++;
			if (this.cycleTicks > 12 && this.animIndex != 1) {
				this.setAction( 1 );
			}
		}
		if ( this.mode < 0 ) {
			return 0;
		}
		if ( this.kind == 9 ) {
			return 0;
		}
		
		this.stepCounter++;
		this.hitFlag = 0;
		this.prevX = this.posX;
		this.prevY = this.posY;
		// The sheet derives the frame from the tick count, so setting stepCounter and subStep to 0
		// restarts the action.
		this.subStep = this.sheet.getFrameForTick( this.frameIndex, this.animIndex, this.stepCounter );
		if ( this.subStep == this.frameTotal - 1 ) { // last frame of the action reached
			if ( this.animId == 25 ) {
				if (this.cycleTicks > 12) {
					this.cycleTicks = 0;
				}
				if ( !CinderellaCanvas.inGame ) {
					// outside a game, spawnX/spawnY are the range of the random position
					this.posX = Math.abs( CinderellaCanvas.random.nextInt() % this.spawnX );
					// Math.abs of the remainder keeps each value from 0 to the range minus 1; a
					// zero range would throw ArithmeticException.
					this.posY = Math.abs( CinderellaCanvas.random.nextInt() % this.spawnY );
				} else {
					// In a game, the position is random within 160 by 40 pixels right of and below
					// the spawn point.
					this.posX = this.spawnX + Math.abs( CinderellaCanvas.random.nextInt() % 160 );
					this.posY = this.spawnY + Math.abs( CinderellaCanvas.random.nextInt() % 40 );
				}
				this.setAction( 0 );
			} else if (this.animId == 33 && this.actionId == 20 ) {
				this.setAction( 1 );
			} else if ( (this.animId == 34 || this.animId == 12) && this.actionId == 6 ) {
				this.setAction( 1 );
			}
		
			// On the last frame, mode decides what follows; a mode with no case below loops its
			// action from frame 0.
			if ( this.mode == 5 ) {
				this.turned = false;
				if (this.kind == 0) {
					this.mode = 2;
					this.setAction( 2 + (this.direction >> 1) );
				} else if ( (this.kind == 6) || (this.kind == 7) ) {
					// kinds 6 and 7 replay the mode 5 action instead of leaving it.
					this.stepCounter = 0;
					this.subStep = 0;
				} else {
					this.mode = this.defaultMode;
					this.setAction( this.modeFrame( this.defaultMode ) );
				}
			} else if ( this.mode == 4 ) {
				if ( (this.actionId == 18) || (this.actionId == 19) ) {
					this.setAction( 8 + (this.direction >> 1) );
				} else {
					this.stepCounter = 0;
					this.subStep = 0;
				}
			} else if ( this.mode == 6 ) {
				if (this.animId == 0) {
					this.mode = 2;
					this.setAction( 2 + (this.direction >> 1) );
				} else {
					this.mode = 3;
					this.setAction( 4 + (this.direction >> 1) );
				}
			} else if ( this.mode == 7 ) {
				this.mode = 0;
				this.setAction( 0 );
			} else if ( this.mode == 8 ) {
				if (this.animId == 0) {
					this.stepCounter = 0;
					this.subStep = 0;
				} else if ( this.animId == 51 ) {
					this.mode = 1;
					this.setAction( 1 );
					this.visible = true;
				} else {
					this.mode = 0;
					this.setAction( 0 );
				}
			} else {
				this.stepCounter = 0;
				this.subStep = 0;
			}
		}
		return result;
	}
}
