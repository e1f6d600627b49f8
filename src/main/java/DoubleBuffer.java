/*
 * Keeps two screen-sized off-screen images, one current and one spare, so the tile map can scroll
 * by redrawing only the strip that comes into view. render draws the whole area into the current
 * image and records the TileMap, offset and size that setOffset and the scroll methods reuse, so
 * it must run before them. Each scroll copies the current image, shifted by the step, into the
 * spare one. It then redraws the uncovered strip at the new offset and swaps which image is
 * current, which getImage and drawTo hand out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoubleBuffer {
	private Image imageA;
	private Image imageB;
	/**
	 * Chooses the current image; each scroll that moves flips it.
	 */
	private boolean showingA = true;
	private Graphics graphicsA;
	private Graphics graphicsB;
	public int offsetX;
	public int offsetY;
	private int width;
	private int height;
	private TileMap renderer;
	
	public DoubleBuffer() {
		this.imageA = Image.createImage( KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		this.graphicsA = this.imageA.getGraphics();
		this.imageB = Image.createImage( KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		this.graphicsB = this.imageB.getGraphics();
	}
			
	public Image getImage() {
		return this.showingA ? this.imageA : this.imageB;
	}
	
	public void render( TileMap renderer, int x, int y, int width, int height ) {
		this.renderer = renderer;
		if (this.showingA) {
			renderer.drawTiles( this.graphicsA, x, y, 0, width, 0, height );
		} else {
			renderer.drawTiles( this.graphicsB, x, y, 0, width, 0, height );
		}
		this.offsetX = x;
		this.offsetY = y;
		this.width = width;
		this.height = height;
	}
	
	public void drawTo( Graphics graphics, int x, int y) {
		if (this.showingA) {
			graphics.drawImage( this.imageA, x, y, 0 );
		} else {
			graphics.drawImage( this.imageB, x, y, 0 );
		}
	}
	
	/**
	 * Redraws the whole current image at a new offset without swapping images.
	 */
	public void setOffset( int x, int y ) {
		if (this.showingA) {
			this.renderer.drawTiles( this.graphicsA, x, y, 0, this.width, 0, this.height );
		} else {
			this.renderer.drawTiles( this.graphicsB, x, y, 0, this.width, 0, this.height );
		}
		this.offsetX = x;
		this.offsetY = y;
	}
	
	public void scrollLeft( int step ) {
		// Stops at the left edge: offsetX never drops below 0 here, and a refused scroll changes
		// nothing, not even the current image.
		if ( this.offsetX - step < 0 ) {
			return;
		}
		this.offsetX -= step;
		
		if (this.showingA) {
			// A full-size clip keeps a clip left on this Graphics by earlier drawing from cutting
			// the shifted copy.
			this.graphicsB.setClip( 0, 0, this.width, this.height );
			// Shifts the old view right by step; with step 8, old column 0 lands at 8 and columns
			// 0 to 8 are then redrawn.
			this.graphicsB.drawImage( this.imageA, step, 0, 0 );
			this.renderer.drawTiles( this.graphicsB, this.offsetX, this.offsetY, 0, step, 0, this.height );
		} else {
			this.graphicsA.setClip( 0, 0, this.width, this.height );
			this.graphicsA.drawImage( this.imageB, step, 0, 0 );
			this.renderer.drawTiles( this.graphicsA, this.offsetX, this.offsetY, 0, step, 0, this.height );
		}
		this.showingA = !this.showingA;
	}
	
	public void scrollRight( int step ) {
		this.offsetX += step;
		
		if (this.showingA) {
			this.graphicsB.setClip( 0, 0, this.width, this.height );
			// With width 240 and step 8, old columns 8 to 239 land at 0 to 231, and drawTiles
			// fills 232 to 240.
			this.graphicsB.drawImage( this.imageA, -step, 0, 0 );
			this.renderer.drawTiles( this.graphicsB, this.offsetX, this.offsetY, this.width - step, this.width, 0, this.height );
		} else {
			this.graphicsA.setClip( 0, 0, this.width, this.height );
			this.graphicsA.drawImage( this.imageB, -step, 0, 0 );
			this.renderer.drawTiles( this.graphicsA, this.offsetX, this.offsetY, this.width - step, this.width, 0, this.height );
		}
		this.showingA = !this.showingA;
	}
	
	public void scrollDown( int step ) {
		this.offsetY += step;
		
		if (this.showingA) {
			this.graphicsB.setClip( 0, 0, this.width, this.height );
			// The same as scrollRight turned vertical: the old view moves up by step, and rows
			// height - step to height are redrawn.
			this.graphicsB.drawImage( this.imageA, 0, -step, 0 );
			this.renderer.drawTiles( this.graphicsB, this.offsetX, this.offsetY, 0, this.width, this.height - step, this.height );
		} else {
			this.graphicsA.setClip( 0, 0, this.width, this.height );
			this.graphicsA.drawImage( this.imageB, 0, -step, 0 );
			this.renderer.drawTiles( this.graphicsA, this.offsetX, this.offsetY, 0, this.width, this.height - step, this.height );
		}
		this.showingA = !this.showingA;
	}
	
	public void scrollUp( int step ) {
		// Mirrors scrollLeft: offsetY never drops below 0 here.
		if ( this.offsetY - step < 0 ) {
			return;
		}
		this.offsetY -= step;
		
		if (this.showingA) {
			this.graphicsB.setClip( 0, 0, this.width, this.height );
			this.graphicsB.drawImage( this.imageA, 0, step, 0 );
			this.renderer.drawTiles( this.graphicsB, this.offsetX, this.offsetY, 0, this.width, 0, step );
		} else {
			this.graphicsA.setClip( 0, 0, this.width, this.height );
			this.graphicsA.drawImage( this.imageB, 0, step, 0 );
			this.renderer.drawTiles( this.graphicsA, this.offsetX, this.offsetY, 0, this.width, 0, step );
		}
		this.showingA = !this.showingA;
	}
}
