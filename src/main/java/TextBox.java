/*
 * Splits a string into lines that fit a pixel width and pages that fit a pixel height, then draws
 * one page at a time, optionally sliding between two pages. setText walks the text once, keeping
 * runs of letters whole, taking other characters one at a time, and obeying /n and /p. breakLine
 * records each line's first and last character in lineBounds and each page's first line in
 * pageStarts. relayout reruns setText whenever setSize or setFont changes the measures, and
 * drawPage reads only those arrays and the font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {
	private String text;
	private int textLength;
	public int width;
	public int height;
	
	private Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	/**
	 * Line pitch is the font height plus 2 pixels.
	 */
	private int linesPerPage;
	private int maxLineWidth;
	
	private int pageCount;
	/**
	 * pageStarts[p] is the index of page p's first line, so pageStarts[p + 1] - pageStarts[p] is
	 * its line count.
	 */
	private int[] pageStarts;
	/**
	 * Two entries per line: its first and last character index, both inclusive.
	 */
	private int[] lineBounds;
	
	private int lineWidth;
	private int wordLength;
	private int wordWidth;
	private int charIndex;
	private int lineCount;
	private int totalLines;
	private int boundIndex;
	private int pageIndex;
	
	public TextBox() {
		this.setSize( 240, 320 );
	}
	
	public void clear() {
		this.text = null;
		this.pageStarts = null;
		this.lineBounds = null;
	}
	
	private void relayout() {
		// Below 24 by 22, the old measures and layout stay.
		if (this.width < 24 || this.height < 22) {
			System.out.println( "TextBox create failed: size too small." );
			return;
		}
		this.maxLineWidth = this.width - 4;
		// With height 320 and a font 16 high, (320 - 2) / 18 gives 17 lines per page.
		this.linesPerPage = (this.height - 2) / (this.font.getHeight() + 2);
		if (this.text != null) {
			this.setText(this.text);
		}
	}
	
	/**
	 * Ends the current line and starts the next at charIndex + 1. Mode 1 is used with charIndex on
	 * the n of /n, so the line ends two characters back, before the slash; with mode 0 it ends at
	 * charIndex itself.
	 */
	private void breakLine (int mode) {
		this.lineCount++;
		this.lineWidth = 0;
		this.lineBounds[++this.boundIndex] = this.charIndex - (mode << 1);
		this.lineBounds[++this.boundIndex] = this.charIndex + 1;
		if (this.lineCount == this.linesPerPage) { // page full, start the next one
			this.pageCount++;
			this.totalLines += this.lineCount;
			this.pageStarts[++this.pageIndex] = this.totalLines;
			this.lineCount = 0;
		}
	}
	
	public void setText(String text) {
		this.text = text;
		this.textLength = text.length();
		// Empty text leaves the earlier arrays and pageCount in place; drawPage returns on
		// textLength 0.
		if (this.textLength == 0) {
			return;
		}

		this.pageStarts = new int[this.textLength + 1];
		this.lineBounds = new int[this.textLength << 1];
		this.charIndex = 0;
		this.wordLength = 0;
		this.wordWidth = 0;
		this.lineWidth = 0;
		this.lineCount = 0;
		this.totalLines = 0;
		this.pageIndex = 0;
		this.boundIndex = 0;
		this.pageStarts[this.pageIndex] = 0;
		this.lineBounds[this.boundIndex] = 0;
		this.pageCount = 0;
		
		while(this.charIndex < this.textLength) {
			String ch = text.substring(this.charIndex, this.charIndex + 1);
			// Compares one-character strings, so any char from 'A' to 'z' counts as a letter, the
			// six signs between 'Z' and 'a' included; digits, spaces and other scripts go one
			// character at a time.
			if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0) {
				// handle English text by words
				this.wordLength = 1;
				while ( this.charIndex + this.wordLength < this.textLength
						&& text.substring(this.charIndex + this.wordLength, this.charIndex + this.wordLength + 1).compareTo("A") >= 0
						&& text.substring(this.charIndex + this.wordLength, this.charIndex + this.wordLength + 1).compareTo("z") <= 0) {
					this.wordLength++;
				}
				
				// The whole-word width chooses among the three cases below.
				this.wordWidth = this.font.substringWidth(text, this.charIndex, this.wordLength);
				if (this.wordWidth > this.maxLineWidth) {
					// word wider than a line: break it by character
					for ( int j = 0; j < this.wordLength; ++j) {
						String sub = text.substring(this.charIndex, this.charIndex + 1);
						this.wordWidth = this.font.stringWidth(sub);
						if (this.lineWidth + this.wordWidth > this.maxLineWidth) {
							// The character that overflows starts the next line.
							--this.charIndex;
							this.breakLine(0);
							++this.charIndex;
							this.lineWidth = this.wordWidth;
						} else {
							this.lineWidth += this.wordWidth;
						}
						++this.charIndex;
					}
				} else if (this.lineWidth + this.wordWidth > this.maxLineWidth) {
					// Step back so breakLine ends the line before the word and starts the next
					// line at the word; then step past the word and the step back.
					--this.charIndex;
					this.breakLine(0);
					this.charIndex += this.wordLength + 1;
					this.lineWidth = this.wordWidth;
				} else {
					this.charIndex += this.wordLength;
					this.lineWidth += this.wordWidth;
				}
			} else {
		        if(ch.equals("/")) { // handle line break or page break
		            ++this.charIndex;
		            if (this.charIndex < this.textLength) {
						String sub = text.substring(this.charIndex, this.charIndex + 1);
						if (sub.equals("n")) {
							// A trailing /n or /p is dropped: stepping back to the slash and
							// leaving the loop lets the closing block end the last line just
							// before it.
							if (this.charIndex == this.textLength - 1) {
								--this.charIndex;
								break;
							}
							this.breakLine(1);
						} else if (sub.equals("p")) {
							if (this.charIndex == this.textLength - 1) {
								--this.charIndex;
								break;
							}
		
							// /p closes the page even when it is not full; as with breakLine(1),
							// the line ends before the slash.
							this.lineCount++;
							this.lineWidth = 0;
							this.lineBounds[++this.boundIndex] = this.charIndex - 2;
							this.lineBounds[++this.boundIndex] = this.charIndex + 1;
							this.pageCount++;
							this.totalLines += this.lineCount;
							this.pageStarts[++this.pageIndex] = this.totalLines;
							this.lineCount = 0;
						} else {
							// A slash followed by anything else is an ordinary character; the next
							// pass reads the character after it.
							--this.charIndex;
							this.lineWidth += this.font.stringWidth("/");
							if (this.lineWidth >= this.maxLineWidth) {
								if (this.lineWidth > this.maxLineWidth) {
									--this.charIndex;
								}
								this.breakLine(0);
							}
						}
						++this.charIndex;
		            }
				} else {
					this.lineWidth += this.font.stringWidth(ch);
					// A character that lands exactly on the width ends the line with it; one that
					// overflows is stepped back, so it starts the next line and is measured again
					// after breakLine clears lineWidth.
					if (this.lineWidth >= this.maxLineWidth) {
						if (this.lineWidth > this.maxLineWidth) {
							--this.charIndex;
						}
						this.breakLine(0);
					}
					++this.charIndex;
				}
			}
		}
		// Closes the unfinished last line and its page; the + 1 counts that line, which breakLine
		// never counted.
		if (this.lineCount != 0 || this.lineWidth != 0) {
			this.pageCount++;
			this.totalLines += this.lineCount + 1;
			this.lineBounds[++this.boundIndex] = this.charIndex - 1;
			this.pageStarts[++this.pageIndex] = this.totalLines;
		}
	}
	
	public void setFont(Font font) {
		this.font = font;
		this.relayout();
	}
	
	public void setSize( int width, int height) {
		this.width = width;
		this.height = height;
		this.relayout();
	}
	
	public int getPageCount() {
		// Reports at least 1 page, even for empty text.
		return Math.max( 1, this.pageCount );
	}
	
	public int getPageHeight(int page) {
		// For example, 5 lines with a font 16 high give 5 * 18 = 90 pixels.
		return (this.font.getHeight() + 2) * (this.pageStarts[page + 1] - this.pageStarts[page]);
	}
	
	public int getVerticalOffset(int mode) {
		switch (mode) {
			case 0:
			case 2:
				// Pixels left below the last whole line, for vertical slides: height 320 with
				// pitch 18 gives 14; horizontal slides use 0.
				return this.height % (this.font.getHeight() + 2);
		}
		
		return 0;
	}
	
	/**
	 * When altPage is a valid page it slides in as page slides out, at step index of count; count
	 * must not be 0 then, and index above count stops drawing. When centered is set, each page
	 * stands in the middle of the box. A negative alpha draws plain text, otherwise an outlined
	 * string.
	 */
	public void drawPage(
			Graphics graphics,
			int x,
			int y,
			int color,
			int alpha,
			int page,
			int altPage,
			int index,
			int count,
			int mode,
			boolean clip,
			boolean centered )  // mode: 0 = slide up, 1 = slide right, 2 = slide down, 3 = slide left
	{
		if (this.text == null) {
			return;
		}
		if (this.textLength == 0) {
			return;
		}
		// A page beyond the layout is reported on the console and not drawn.
		if (page >= this.pageCount) {
			System.out.println( "TextBox page over flow:" + (page + 1) + "/" + this.pageCount );
			return;
		}
		
		graphics.setColor( color );
		graphics.setFont( this.font );
		if ( clip ) {
			// Without clip, the caller's clip is kept.
			graphics.setClip( x, y, this.width, this.height );
		}
		
		int offX1 = 0, offY1 = 0, offX2 = 0, offY2 = 0;
		// Line k of the page is line pageStarts[page] + k overall; its bounds sit at twice that
		// index, and the substring end adds 1 because the last index is inclusive.
		for ( int line = 0; line < this.pageStarts[page + 1] - this.pageStarts[page]; ++line ) {
			if ( (altPage > -1) && (altPage < this.pageCount) ) {
				if (index > count) {
					System.out.println( "TextBox index error:" + index + "/" + count );
					return;
				}
				
				// offX1 and offY1 move the outgoing page and offX2 and offY2 the incoming one, one
				// box apart; mode 0 with height 320, index 1 and count 4 gives offY1 = -80 and
				// offY2 = 240.
				switch (mode) {
					case 0:
						if (centered) {
							offY1 = -this.height * index / count;
							offY2 = this.height + offY1;
						} else {
							// Without centered the step is the height minus the leftover pixels, so
							// the incoming page sits right under the outgoing page's last full
							// line.
							offY1 = -(this.height - this.getVerticalOffset(mode)) * index / count;
							// With 14 leftover pixels, the same step gives -306 * 1 / 4 = -76 and
							// offY2 = 320 - 76 - 14 = 230.
							offY2 = this.height + offY1 - this.getVerticalOffset(mode);
						}
						break;
					case 1:
						offX1 = this.width * index / count;
						offX2 = -this.width + offX1;
						break;
					case 2:
						if(centered){
							offY1 = this.height * index / count;
							offY2 = -this.height + offY1;
						} else {
							offY1 = (this.height - this.getVerticalOffset(mode)) * index / count;
							offY2 = -this.height + offY1 + this.getVerticalOffset(mode);
						}
						break;
					case 3:
						offX1 = -this.width * index / count;
						offX2 = this.width + offX1;
						break;
					default:
						System.out.println( "TextBox direct error:" + mode );
						return;
				}

				// Anchor 17 is Graphics.HCENTER | TOP, so each line is centred on x + width / 2
				// with its top at the computed y.
				if (alpha < 0) {
					// A centred page starts half the unused height down: 5 lines of pitch 18 in a
					// 320 box start at (320 - 90) / 2 = 115.
					if (centered) {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
								x + (this.width >> 1) + offX1,
								y + ((this.height - (this.pageStarts[page + 1] - this.pageStarts[page]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2) + offY1,
								17 );
					} else {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
								x + (this.width >> 1) + offX1,
								y + line * (this.font.getHeight() + 2) + offY1,
								17 );
					}
				} else if (centered) {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
							x + (this.width >> 1) + offX1,
							y + ((this.height - (this.pageStarts[page + 1] - this.pageStarts[page]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2) + offY1,
							17, color, alpha );
				} else {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
							x + (this.width >> 1) + offX1,
							y + line * (this.font.getHeight() + 2) + offY1,
							17, color, alpha );
				}
			} else {
				if (alpha < 0) {
					if (centered) {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
								x + (this.width >> 1),
								y + ((this.height - (this.pageStarts[page + 1] - this.pageStarts[page]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2),
								17 );
					} else {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
								x + (this.width >> 1),
								y + line * (this.font.getHeight() + 2),
								17 );
					}
				} else if (centered) {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
							x + (this.width >> 1),
							y + ((this.height - (this.pageStarts[page + 1] - this.pageStarts[page]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2),
							17, color, alpha );
				} else {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1 ),
							x + (this.width >> 1),
							y + line * (this.font.getHeight() + 2),
							17, color, alpha );
				}
			}
		}
		
		// The incoming page reuses the offsets left by the loop above.
		if ( (altPage > -1) && (altPage < this.pageCount) && (index <= count) ) {
			for ( int line = 0; line < this.pageStarts[altPage + 1] - this.pageStarts[altPage]; ++line ) {
				if (alpha < 0) {
					if ( centered ) {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[altPage] << 1], this.lineBounds[(line + this.pageStarts[altPage] << 1) + 1] + 1 ),
								x + (this.width >> 1) + offX2,
								y + ((this.height - (this.pageStarts[altPage + 1] - this.pageStarts[altPage]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2) + offY2,
								17 );
					} else {
						graphics.drawString(
								this.text.substring( this.lineBounds[line + this.pageStarts[altPage] << 1], this.lineBounds[(line + this.pageStarts[altPage] << 1) + 1] + 1 ),
								x + (this.width >> 1) + offX2,
								y + line * (this.font.getHeight() + 2) + offY2,
								17 );
					}
				} else if ( centered ) {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[altPage] << 1], this.lineBounds[(line + this.pageStarts[altPage] << 1) + 1] + 1 ),
							x + (this.width >> 1) + offX2,
							y + ((this.height - (this.pageStarts[altPage + 1] - this.pageStarts[altPage]) * (this.font.getHeight() + 2)) >> 1) + line * (this.font.getHeight() + 2) + offY2,
							17, color, alpha );
				} else {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[altPage] << 1], this.lineBounds[(line + this.pageStarts[altPage] << 1) + 1] + 1 ),
							x + (this.width >> 1) + offX2,
							y + line * (this.font.getHeight() + 2) + offY2,
							17, color, alpha );
				}
			}
		}
		
		// draw the next page below the current one
		if ( (index == 0) && (!centered) && (mode == 2) && (page + 1 > -1) && (page + 1 < this.pageCount) ) {
			// At index 0, offY1 is 0, so the next page starts the height minus the leftover pixels
			// down, just under the current page's last full line.
			for ( int line = 0; line < this.pageStarts[page + 2] - this.pageStarts[page + 1]; ++line ) {
				if (alpha < 0) {
					graphics.drawString(
							this.text.substring( this.lineBounds[line + this.pageStarts[page + 1] << 1], this.lineBounds[(line + this.pageStarts[page + 1] << 1) + 1] + 1 ),
							x + (this.width >> 1),
							y + line * (this.font.getHeight() + 2) + this.height + offY1 - this.getVerticalOffset(mode),
							17);
				} else {
					DrawUtil.drawOutlinedString( graphics,
							this.text.substring( this.lineBounds[line + this.pageStarts[page + 1] << 1], this.lineBounds[(line + this.pageStarts[page + 1] << 1) + 1] + 1 ),
							x + (this.width >> 1),
							y + line * (this.font.getHeight() + 2) + this.height + offY1 - this.getVerticalOffset(mode),
							17, color, alpha );
		        }
			}
		}
	}
	
}
