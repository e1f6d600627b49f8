/**
 * Moves a view rectangle over a tile map so it follows a player sprite, pans freely under key
 * input, or pushes steadily right in a follow mode. setHost must supply the Tuning before any mode
 * that reads host.sprite. start enters mode 0 when a host exists and board.startIndex is not -1,
 * and otherwise enters key-driven mode 2. Each update sets changed to true and dispatches on mode;
 * the scroll and follow handlers clear changed again when posX and posY match lastPos. setMode
 * runs each mode's setup once, and mode 0 drives smooth panning through bit flags (0x2 right, 0x8
 * left, 0x1 up, 0x4 down) and step sizes that shrink on each update.
 */
public class Camera {
    private int pivotX;
    public int targetX, targetY;
    /**
     * flags holds the pan bits 0x2 right, 0x8 left, 0x1 up and 0x4 down; in mode 4 the value 0x2
     * is the only case updateFollow acts on.
     */
    public int mode, flags;
    /**
     * Horizontal and vertical pan speeds in pixels per update; each starts high and drops by 2 per
     * update to a floor of 2.
     */
    private int step, stepDelta;
    /**
     * Distances measured from the view's top-left corner: offsetA or offsetC, chosen by sprite
     * direction, is where the sprite sits horizontally, offsetB is its distance below the top for
     * clamping and panning up, and offsetD is the threshold for panning down.
     */
    private int offsetA, offsetB, offsetC, offsetD;
    public int minX, minY, maxX, maxY;
    public int posX, posY;
    public boolean changed;
    private int maxStep;
    /**
     * Indices 0 and 1 hold the last reported position; 2 and 3 hold 240 and 320, the same sizes
     * subtracted from the map size to get maxX and maxY.
     */
    public int[] lastPos;

    /**
     * Sprite Y that the downward-pan test compares against; a sprite below it counts as falling.
     */
    public int refValue;

    private Tuning host;
    private LevelLoader board;

    public Camera(LevelLoader board) {
        this.board = board;
        targetX = -1;
        targetY = -1;
        mode = -1;

        // Default offsets; initState sets them again, and modes 3 and 4 replace them.
        offsetA = 160;
        offsetB = 240;
        offsetC = 80;
        offsetD = 160;
        lastPos = new int[4];
        lastPos[2] = 240;
        lastPos[3] = 320;

        int i;
        // Finds the first i with 2i + i*i >= 80, since 2*i*i >> 1 is i*i: i=7 gives 63 and i=8
        // gives 80, so the loop stops at 8 and maxStep becomes 14.
        for (i = 1; 2 * i + (2 * i * i >> 1) < 80; ++i) {
        }

        maxStep = Math.max((i - 1) * 2, 2);
    }

    /**
     * Mode 0 setup; it reads host.sprite, so setHost must be called first.
     */
    private void initState() {
        offsetA = 160;
        offsetC = 80;
        offsetD = 160;
        offsetB = 240;

        minX = 0;
        minY = 0;
        // Largest top-left position that still keeps a 240 by 320 area inside the map.
        maxX = (board.mapCols << board.tileShiftX) - 240;
        maxY = (board.mapRows << board.tileShiftY) - 320;

        // Puts the sprite offsetC pixels from the left edge when direction is 1 and offsetA pixels
        // otherwise, clamped to the map.
        if (host.sprite.direction == 1)
            targetX = Math.max(minX, Math.min(host.sprite.posX - offsetC, maxX));
        else
            targetX = Math.max(minX, Math.min(host.sprite.posX - offsetA, maxX));

        targetY = Math.max(minY, Math.min(host.sprite.posY - offsetB, maxY));
        posX = targetX;
        posY = targetY;

        lastPos[0] = posX;
        lastPos[1] = posY;

        // Clearing flags stops any pan left over from an earlier mode.
        flags = 0;
        refValue = host.sprite.prevY;
    }

    /**
     * Mode 0 step: moves the view by the sprite's movement since its previous position, clamps it,
     * then starts or continues smooth pans toward the pivot point.
     */
    private void updateScroll() {
        int lastX = posX;
        int lastY = posY;

        // Follow the sprite's movement
        posX = Math.min(Math.max(minX, posX + host.sprite.posX - host.sprite.prevX), maxX);
        // The min with sprite.posY - offsetB keeps the sprite no more than offsetB below the top of
        // the view.
        posY = Math.min(Math.max(minY, Math.min(posY + host.sprite.posY - host.sprite.prevY, host.sprite.posY - offsetB)), maxY);

        if (posY < 56 && posY > host.sprite.posY - 180) {
            posY += host.sprite.posY - 180;
        } else if (posY < host.sprite.posY - 180) {
            posY += host.sprite.posY - posY - 180;
        }
        // Keeps posY at or above -56, and at least 264 above mapRows * 16.
        if (posY < -56) {
            posY = -56;
        } else if (board.mapRows * 16 - posY < 264) {
            posY = board.mapRows * 16 - 264;
        }

        // Java division rounds toward zero, so -5 becomes -2.
        if (posX < 0) {
            posX /= 2;
        }

        // pivotX is the map x where the sprite should stand for its current direction.
        if (host.sprite.direction == 1)
            pivotX = posX + offsetC;
        else
            pivotX = posX + offsetA;

        if (host.sprite.posX > pivotX) {
            if (posX < maxX) {
                // step resets to maxStep only when a rightward pan starts, so a running pan keeps
                // its shrinking speed; setting right clears left.
                if ((flags & 0x2) == 0)
                    step = maxStep;

                flags = (flags & ~0x8) | 0x2;
            }
        } else if (host.sprite.posX < pivotX) {
            if (posX > minX) {
                if ((flags & 0x8) == 0)
                    step = maxStep;

                flags = (flags & ~0x2) | 0x8;
            }
        }

        // Move vertically
        if (host.sprite.posY < posY + offsetB) {
            if (posY > minY) {
                // moving to top
                if ((flags & 0x4) == 0x4)
                    stepDelta = maxStep >> 1;
                else
                    stepDelta = 2;

                // set top flag, clear bottom flag
                flags = (flags & ~0x4) | 0x1;
            } else {
                flags &= ~(0x4 | 0x1);
            }
        } else if (host.sprite.posY > refValue) {
            // Fall down
            if (posY < maxY) {
                // A fall starts at full speed, 14, unless a downward pan is already running.
                if ((flags & 0x4) != 0x4) {
                    stepDelta = maxStep;
                }
                flags = (flags & ~0x1) | 0x4; // set bottom flag clear top
            } else {
                flags &= ~(0x4 | 0x1);
            }
        }

        // Panning horizontal
        if ((flags & 0x2) == 0x2) { // move right
            // The pivot moves with the view; once it passes the sprite, the overshoot is taken
            // back and the pan ends.
            posX += step;
            pivotX += step; // shift of char
            if (host.sprite.posX <= pivotX) {
                posX -= pivotX - host.sprite.posX;
                flags &= ~0x2;
            }
            if (posX >= maxX) {
                posX = maxX;
                flags &= ~0x2;
            }
            // From 14 the step runs 14, 12, ... 2, covering 56 pixels in seven updates, and then
            // stays at 2.
            if (step > 2) {
                step = Math.max(step - 2, 2);
            }
        } else if ((flags & 0x8) == 0x8) { // move left
            posX -= step;
            pivotX -= step; // shift of char
            if (host.sprite.posX >= pivotX) {
                posX += host.sprite.posX - pivotX;
                flags &= ~0x8;
            }
            if (posX <= minX) {
                posX = minX;
                flags &= ~0x8;
            }
            if (step > 2) {
                step = Math.max(step - 2, 2);
            }
        }

        // Panning vertical
        if ((flags & 0x1) == 0x1) {
            if (host.sprite.posY < posY + offsetB && posY > minY) {
                // Moves up by stepDelta but not past sprite.posY - offsetB or minY, so the pan
                // cannot overshoot.
                posY = Math.max(Math.max(posY - stepDelta, host.sprite.posY - offsetB), minY);
                if (stepDelta > 2) {
                    stepDelta = Math.max(stepDelta - 2, 2);
                }
            } else {
                flags &= ~0x1;
            }
        } else if ((flags & 0x4) == 0x4) {
            // Pans down only while the sprite is more than offsetD below the view top, stopping at
            // sprite.posY - offsetD or maxY.
            if (host.sprite.posY > posY + offsetD && posY < maxY) {
                posY = Math.min(Math.min(posY + stepDelta, host.sprite.posY - offsetD), maxY);
                if (stepDelta > 2) {
                    stepDelta = Math.max(stepDelta - 2, 2);
                }
            } else {
                flags &= ~0x4;
            }
        }

        // refValue only follows prevY while host.speedY is 0. Otherwise it keeps its old value.
        if (host.speedY == 0) {
            refValue = host.sprite.prevY;
        }

        int dx = lastX - posX;
        int dy = lastY - posY;

        // update set changed to true; it is cleared only if the position equals the one stored
        // last time.
        if (lastPos[0] != posX || lastPos[1] != posY) {
            lastPos[0] = posX;
            lastPos[1] = posY;
        } else {
            changed = false;
        }
    }

    private void updateIdle() {
        // Do nothing
    }

    private void clearLastPos() {
        lastPos[0] = 0;
        lastPos[1] = 0;
    }

    /**
     * Mode 2: bits 0x01, 0x02, 0x04 and 0x08 of GameScreen.keyFlags move the view up, right, down
     * and left by 6 pixels, clamped to the bounds.
     */
    private void applyKeyMotion(){
        if ((GameScreen.keyFlags & 0x01) == 0x01 && posY > minY) {
            posY = Math.max(minY, posY - 6);
        }
        if ((GameScreen.keyFlags & 0x02) == 0x02 && posX < maxX) {
            posX = Math.min(maxX, posX + 6);
        }
        if ((GameScreen.keyFlags & 0x04) == 0x04 && posY < maxY) {
            posY = Math.min(maxY, posY + 6);
        }
        if ((GameScreen.keyFlags & 0x08) == 0x08 && posX > minX) {
            posX = Math.max(minX, posX - 6);
        }

        // Each tile layer gets the new position; lastPos is written without a comparison, so
        // changed stays true in this mode.
        for (int i = 0; i < board.tileLayerCount; i++) {
            board.setRange(i, posX, posY);
        }

        lastPos[0] = posX;
        lastPos[1] = posY;
    }

    /**
     * Mode 4 setup: 0x2 is the flags value updateFollow handles, and both steps are fixed at 2.
     */
    private void initSnapMode() {
        flags = 0x2;
        offsetA = 80;
        offsetC = 80;
        offsetD = 106;
        offsetB = 213;

        maxX = (board.mapCols << board.tileShiftX) - 240;
        maxY = (board.mapRows << board.tileShiftY) - 320;
        minX = 0;
        minY = 0;

        step = 2;
        stepDelta = 2;
    }

    private void updateFollow() {
        switch (flags) {
            case 0x2: // x += step
                // In sprite mode 8 the sprite is carried right by step, or by less if
                // board.computeMove allows less.
                if (host.sprite.mode == 8) {
                    host.sprite.posX = Math.min(host.sprite.posX + step, host.sprite.posX + board.computeMove(host.sprite.getFrameBox(50), 1, step, host.sprite.animId)[0]);
                }

                // When the sprite moved exactly step, this equals max(posX, sprite.posX -
                // offsetC): with posX 100, offsetC 80 and the sprite at 192, the view jumps to
                // 112, and it never moves back.
                if (host.sprite.posX == host.sprite.prevX + step) {
                    posX = host.sprite.posX + Math.max(posX + offsetC - host.sprite.prevX - step, 0) - offsetC;
                } else {
                    // Otherwise the view keeps scrolling; once the sprite's horizontal centre is
                    // at or left of the view's left edge, the sprite is reset to mode 0 and action
                    // 0 and unfrozen.
                    posX += step;

                    if (host.sprite.posX + (host.sprite.getWidth() >> 1) <= posX) {
                        host.sprite.mode = 0;
                        host.sprite.setAction(0);
                        host.sprite.frozen = false;
                    }
                }

                // Keeps the sprite's top (posY minus height) at least offsetD below the view top
                // and its foot at most offsetB below it.
                if (host.sprite.posY - host.sprite.getHeight() < posY + offsetD) {
                    posY = Math.max(minY, host.sprite.posY - host.sprite.getHeight() - offsetD);
                } else if (host.sprite.posY > posY + offsetB) {
                    posY = Math.min(maxY, host.sprite.posY - offsetB);
                }
                break;
            default:
                break;
        }

        if (lastPos[0] != posX || lastPos[1] != posY) {
            lastPos[0] = posX;
            lastPos[1] = posY;
        } else {
            changed = false;
        }
    }

    public void setHost(Tuning host) {
        this.host = host;
    }

    /**
     * Falls back to free mode 2 when there is no host or board.startIndex is -1.
     */
    public void start() {
        mode = -1;
        if (host != null && board.startIndex != -1) {
            setMode(0);
        } else {
            setMode(2);
        }
    }

    /**
     * Modes 0 and 4 clear changed when nothing moved; mode 1 does nothing and mode 3 has no branch
     * here, so in those modes the view stays where it is.
     */
    public void update() {
        changed = true;
        if (mode == 0) {
            updateScroll();
        } else if (mode == 1) {
            updateIdle();
        } else if (mode == 2) {
            applyKeyMotion();
        } else if (mode == 4) {
            updateFollow();
        }
    }

    public void setMode(int mode) {
        // Selecting the current mode again skips its setup; start sets mode to -1 first so the
        // setup always runs.
        if (mode == this.mode) {
            return;
        }

        this.mode = mode;
        switch (this.mode) {
            case 0: // scroll
                initState();
                break;
            case 2: // free
                clearLastPos();
                break;
            // Freezes maxX, maxY and minY at the current position, so posY is locked and posX
            // ranges from minX up to its current value; with the sprite 100 pixels right of posX,
            // minX becomes 240 - 200 = 40.
            case 3:
                offsetA = 120;
                offsetC = 120;
                maxX = posX;
                maxY = posY;

                minX = 240 - ((host.sprite.posX - posX) << 1);
                minY = posY;
                break;
            case 4:
                // Follow
                initSnapMode();
                break;
        }
    }
}
