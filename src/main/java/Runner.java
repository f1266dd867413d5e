/*
 * Controls the player character on a tile map. The key handlers switch it between standing and
 * walking, updateLogic moves it each tick through tryMove and collidesWithTiles, and render draws
 * it and records a respawn point while it stands. applyState places it at a per-level start with
 * fresh health and camera. After deactivation, render waits some frames, respawns it and then puts
 * back the last standing position. save and load must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.graphics.UiUtil;

public class Runner extends Sprite {

	/**
	 * Values of type: only STATE_WALK and STATE_STAND are drawn and moved, and STATE_BATTLE routes
	 * keys to the battle.
	 */
	public static final byte STATE_STAND = 4;
	public static final byte STATE_WALK = 1;
	public static final byte STATE_HURT = 3;
	public static final byte STATE_BATTLE = 5;
	public static final byte STATE_DIE = 12;

	/**
	 * Pixels per step; collidesWithTiles may shrink it to the largest step that fits, and tryMove
	 * restores 6 afterwards.
	 */
	public int moveSpeed = 6;
	public int attackPower = 1;

	public Image spriteImage;
	/**
	 * Capped at 12 by addHealth and set to 8 by applyState.
	 */
	public int health;
	/**
	 * Counts down once per active render; while it is positive the sprite blinks.
	 */
	public int invincibleTimer;
	private int frameTimer;
	/**
	 * Last standing position, facing and map scroll, written by render in STATE_STAND and restored
	 * after a respawn.
	 */
	public int savedScrollX;
	public int savedScrollY;
	public int savedX;
	public int savedY;
	public int savedVariant;
	public int itemCursor = -1;
	public boolean rulesPending = true;
	public boolean tipPending = true;
	public boolean scriptedWalk;
	public boolean pendingStop;
	/**
	 * Makes collidesWithTiles report a free path; tryMove clears it after that move.
	 */
	public boolean blocked;

	public Runner() {
		if (spriteImage == null) {
			spriteImage = UiUtil.loadImage("/images/run.png");
		}
	}


	/**
	 * Writes after the Sprite data in the exact order load reads back; an I/O failure is printed
	 * and the remaining fields are skipped.
	 */
	public final void save(DataOutputStream stream) {
		super.save(stream);
		try {
			stream.writeInt(health);
			stream.writeInt(invincibleTimer);
			stream.writeInt(frameTimer);
			stream.writeInt(attackPower);
			stream.writeInt(savedX);
			stream.writeInt(savedY);
			stream.writeInt(savedScrollX);
			stream.writeInt(savedScrollY);
			stream.writeBoolean(tipPending);
			stream.writeBoolean(rulesPending);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The slots written from savedX/savedY and savedScrollX/savedScrollY are read back as the
	 * position and the map scroll.
	 */
	public final void load(DataInputStream stream) {
		super.load(stream);
		try {
			health = stream.readInt();
			invincibleTimer = stream.readInt();
			frameTimer = stream.readInt();
			attackPower = stream.readInt();
			posX = stream.readInt();
			posY = stream.readInt();
			game.mapView.targetX = game.mapView.scrollX = stream.readInt();
			game.mapView.targetY = game.mapView.scrollY = stream.readInt();
			tipPending = stream.readBoolean();
			rulesPending = stream.readBoolean();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the upper bound is enforced: 10 + 5 gives 12, while a negative amount can take health
	 * below zero.
	 */
	public final void addHealth(int amount) {
		health += amount;
		if (health > 12) {
			health = 12;
		}
	}

	/**
	 * Public entry that respawns the runner at the current level's start.
	 */
	public final void update() {
		applyState();
	}

	private final void applyState() {
		// Reactivates the runner with 25 frames of blinking, in the standing state, before placing
		// it.
		invincibleTimer = 25;
		activate();
		type = STATE_STAND;
		// Each level picks a start point and facing. The camera either follows game.player.posX
		// minus an offset or pins to the map's right edge (columns*16 - 176) and bottom (rows*16 -
		// 204); with 30 rows the bottom case gives 480 - 204 = 276. A level outside 0 to 9 keeps
		// the current position.
		switch (game.level) {
			case 0:
				posX = 144;
				posY = 232;
				faceUp();
				camera.targetX = camera.scrollX = game.player.posX - 60;
				camera.targetY = camera.scrollY = 0;
				break;
			case 1:
				if (!game.sideRoomDone) {//side room not done
					posX = 80;
					posY = game.mapView.tileMap.length * 16 - 32;
					faceUp();
					camera.targetX = camera.scrollX = game.player.posX - 80;
					camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				} else {
					posX = 400;
					posY = 320;
					faceDown();
					camera.targetX = camera.scrollX = camera.tileMap[0].length * 16 - 176;
					camera.targetY = camera.scrollY = posY - width - 80;
				}
				break;
			case 2:
				posX = 144;
				posY = game.mapView.tileMap.length * 16 - 48;
				faceUp();
				camera.targetX = camera.scrollX = game.player.posX - 60;
				camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				break;
			case 3:
				if (!game.sideRoomDone) {//side room not done
					posX = 168;
					posY = game.mapView.tileMap.length * 16 - 32;
					faceUp();
					camera.targetX = camera.scrollX = game.player.posX - 60;
					camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				} else {
					posX = 120;
					posY = 432;
					faceDown();
					camera.targetX = camera.scrollX = game.player.posX - 60;
					camera.targetY = camera.scrollY = posY - width - 80;
				}
				break;
			case 4:
				posX = 336;
				posY = game.mapView.tileMap.length * 16 - 48;
				faceUp();
				camera.targetX = camera.scrollX = camera.tileMap[0].length * 16 - 176;
				camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				break;
			case 5:
				if (!game.sideRoomDone) {//side room not done
					posX = 384;
					posY = game.mapView.tileMap.length * 16 - 32;
					faceUp();
					camera.targetX = camera.scrollX = camera.tileMap[0].length * 16 - 176;
					camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				} else {
					posX = 272;
					posY = 400;
					faceDown();
					camera.targetX = camera.scrollX = game.player.posX - 60;
					camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				}
				break;
			case 6:
				posX = 400;
				posY = 64;
				faceUp();
				camera.targetX = camera.scrollX = camera.tileMap[0].length * 16 - 176;
				camera.targetY = camera.scrollY = 0;
				break;
			case 7:
				posX = 48;
				posY = 192;
				faceUp();
				camera.targetX = camera.scrollX = game.player.posX - 48;
				camera.targetY = camera.scrollY = 224;
				break;
			case 8:
				posX = 88;
				posY = game.mapView.tileMap.length * 16 - 16;
				faceUp();
				camera.targetX = camera.scrollX = game.player.posX - 60;
				camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				break;
			case 9:
				posX = 288;
				posY = game.mapView.tileMap.length * 16 - 32;
				faceLeft();
				camera.targetX = camera.scrollX = camera.tileMap[0].length * 16 - 176;
				camera.targetY = camera.scrollY = game.mapView.tileMap.length * 16 - 204;
				break;
		}
		// Set after placement, so every spawn starts with 8 of the 12 possible health.
		health = 8;
	}

	public final void render(Graphics g) {
		// While inactive nothing is drawn, and on the 16th rendered frame the runner respawns.
		if (!active) {
			frameTimer++;
			if (frameTimer > 15) {
				frameTimer = 0;
				// applyState reactivates the runner and restores health, then the saved standing
				// spot, scroll and facing override its level start, and the battle images are
				// released.
				applyState(); //to spawn in new location
				posX = savedX;
				posY = savedY;
				game.mapView.targetX = game.mapView.scrollX = savedScrollX;
				game.mapView.targetY = game.mapView.scrollY = savedScrollY;
				variant = savedVariant;
				game.items.addWind(posX, posY);
				game.battle.releaseImages();
				game.battle.releaseEffectImages();
			}
		} else {
			switch (type) {
				case STATE_WALK://walking
					height = 16;
					width = 24;
					// Drawing is skipped when the timer is a positive multiple of 3: 25, 23 and 22
					// draw while 24 and 21 hide, so the sprite flickers one frame in three.
					if (invincibleTimer % 3 > 0 || invincibleTimer <= 0) {//blink while invincible
						// variant picks the sheet offset passed for each facing (width, 3*width,
						// 0, 2*width), while height*frame selects the walk frame.
						switch (variant) {
							case 1://left
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height * frame, width, height, width);
								break;
							case 2://right
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height * frame, width * 3, height, width);
								break;
							case 3://up
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height * frame, 0, height, width);
								break;
							case 4://down
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height * frame, width * 2, height, width);
								break;
						}
					}
					tickPhase(2);
					break;
				case STATE_STAND://not walking
					height = 16;
					width = 24;
					if (invincibleTimer % 3 > 0 || invincibleTimer <= 0) {//blink while invincible
						switch (variant) {
							case 1://left
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height, width, height, width);
								break;
							case 2://right
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height, width * 3, height, width);
								break;
							case 3://up
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height, 0, height, width);
								break;
							case 4://down
								UiUtil.drawImageClipped(g, spriteImage, camera.screenX(posX), camera.screenY(posY) - width, height, width * 2, height, width);
								break;
						}
					}
					// remember position to respawn after a fall
					savedScrollX = game.mapView.scrollX;
					savedScrollY = game.mapView.scrollY;
					savedX = posX;
					savedY = posY;
					savedVariant = variant;
					break;
				default:
					break;
			}
			// Decrements only on active renders, so the blinking lasts as many drawn frames as the
			// timer held.
			if (invincibleTimer > 0) {
				invincibleTimer--;
			}
		}
	}

	/**
	 * While scriptedWalk is set, the overlay scene drives a scripted walk. Clearing scriptedWalk and
	 * setting game state 12 ends it.
	 */
	public final void updateLogic() {
		if (scriptedWalk) {
			if (game.overlay.scene == DialogScene.SCENE_BIRTHDAY) {
				faceRight();
				type = STATE_WALK;
				// Walks right until within one step of 192 (past 186 at speed 6), then snaps to
				// 192 and faces up before the next dialog.
				if (posX > 192 - moveSpeed) {
					type = STATE_STAND;
					game.showDialog(DialogScene.SCENE_FATHER_FORBIDS);
					posX = 192;
					faceUp();
					camera.targetX = camera.scrollX = game.player.posX - 60;
				}
			} else if (game.overlay.scene == DialogScene.SCENE_OPENING) {
				// Waits 21 ticks of the opening scene, with stage as the counter, before starting
				// the birthday dialog.
				stage++;
				if (stage > 20) {
					stage = 0;
					game.showDialog(DialogScene.SCENE_BIRTHDAY);
				}
			} else {
				// Any other scene walks the runner left until x drops below 144, then hands over
				// to the cutscene state.
				faceLeft();
				type = STATE_WALK;
				if (posX < 144) {
					type = STATE_STAND;
					game.state = GameScreen.STATE_CUTSCENE;
					scriptedWalk = false;
				}
			}
		}
		switch (type) {
			case STATE_WALK: //walking
				// A set pendingStop ends the walk this tick without moving, and the flag is
				// consumed.
				if (pendingStop) {
					pendingStop = false;
					type = STATE_STAND; //stand
					break;
				}
				tryMove();
				break;
		}
	}

	/**
	 * Returns true when both probed tiles at the leading edge appear in passableTiles, or when
	 * blocked is set, so the move may go ahead. It tries the full moveSpeed first and counts down
	 * to 1, leaving moveSpeed at the first step that fits. If no step fits it returns false with
	 * moveSpeed at 1.
	 */
	public final boolean collidesWithTiles() {
		if (blocked) {
			return true;
		}
		byte tileA = 0;
		byte tileB = 0;
		int hit = 0;
		for (int step = moveSpeed; ; step--) {
			if (step <= 0) {
				break;
			}
			moveSpeed = step;
			switch (variant) {
				case 1://left
					if (posX + 4 - moveSpeed > 0) {//test collisions
						// Probes the column at x+3-step, clamped at column 0, in rows posY-8 and
						// posY-3.
						int idx = (posX + 3 - moveSpeed) / 16;
						if (idx < 0) {
							idx = 0;
						}
						tileA = camera.tileMap[(posY - 8) / 16][idx];
						tileB = camera.tileMap[(posY - 3) / 16][idx];
					}
					break;
				case 2://right
					if (posX + height - 8 + moveSpeed < camera.tileMap[0].length * 16
							&& (type == STATE_WALK || type == STATE_STAND)) {//test collisions
						int idx = (posX + height - 4 + moveSpeed) / 16;
						if (idx >= camera.tileMap[0].length) {
							idx = camera.tileMap[0].length - 1;
						}
						tileA = camera.tileMap[(posY - 8) / 16][idx];
						tileB = camera.tileMap[(posY - 3) / 16][idx];
					}
					break;
				case 3://up
					if (posY - moveSpeed > 0 && (type == STATE_WALK || type == STATE_STAND)) {//test collisions
						int idx = (posY - 8 - moveSpeed) / 16;
						if (idx < 0) {
							idx = 0;
						}
						tileA = camera.tileMap[idx][(posX + 3) / 16];
						tileB = camera.tileMap[idx][(posX + height - 6) / 16];
					}
					break;
				case 4://down
					if (posY + moveSpeed < camera.tileMap.length * 16
							&& (type == STATE_WALK || type == STATE_STAND)) {//test collisions
						tileA = camera.tileMap[(posY - 3 + moveSpeed) / 16][(posX + 3) / 16];
						tileB = camera.tileMap[(posY - 3 + moveSpeed) / 16][(posX + height - 6) / 16];
					}
					break;
			}
			int foundA = 0;
			int foundB = 0;
			int t = camera.passableTiles.length - 1;
			do {
				if (t < 0) {
					break;
				}
				if (tileA == camera.passableTiles[t]) {
					foundA = 1;
				}
				if (tileB == camera.passableTiles[t]) {
					foundB = 1;
				}
				if (foundA == 1 && foundB == 1) {
					return true;
				}
				t--;
			} while (true);
		}
		return false;
	}

	private final void tryMove() {
		// Moves by the possibly reduced moveSpeed only when a step fits, and only if the step
		// stays inside the map bounds.
		if (collidesWithTiles()) {
			switch (variant) {
				case 1://left
					if (posX - 6 >= 0) {
						moveX(-moveSpeed);
					}
					break;
				case 2://right
					if (posX + 6 <= game.mapView.tileMap[0].length * 16 - height) {
						moveX(moveSpeed);
					}
					break;
				case 3://up
					if (posY - 6 - width >= 0) {
						moveY(-moveSpeed);
					} else {
						// Pins posY at width (24 while drawn), so the sprite, drawn width pixels
						// above posY, stays on the map.
						posY = width;
					}
					break;
				case 4://down
					if (posY + 6 <= (game.mapView.tileMap.length + 1) * 16) {
						moveY(moveSpeed);
					}
					break;
			}
			if (blocked) {
				blocked = false;
			}
		}
		// Always restores the full speed, so the next tick probes the full step again.
		moveSpeed = 6;
	}

	/**
	 * Applies damage whenever active, whatever invincibleTimer holds. For example, health 3 hit by
	 * 2 leaves 1 with 20 blinking frames, while a hit by 3 deactivates the runner and starts the
	 * respawn delay in render.
	 */
	public final void takeDamage(int amount) {
		if (active) {

			game.requestRedraw();
			health -= amount;
			if (health <= 0) {
				deactivate();
			} else {
				invincibleTimer = 20;
			}
		}
	}

	/**
	 * Accepts both the MIDP game-action codes (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) and the
	 * keypad codes for 2, 4, 6, 8 and 5; only a standing runner starts walking.
	 */
	public final void onKeyPressed(int key) {
		if (active) {
			switch (type) {
				case STATE_STAND: //Stand

					switch (key) {
						case 1:
						case 50:
							faceUp();
							type = STATE_WALK;
							break;
						case 2:
						case 52:
							faceLeft();
							type = STATE_WALK;
							break;
						case 5:
						case 54:
							faceRight();
							type = STATE_WALK;
							break;
						case 6:
						case 56:
							faceDown();
							type = STATE_WALK;
							break;
						case 8:
						case 53:
							// Fire sets flagExtra while the key is held, and onKeyReleased clears
							// it.
							game.flagExtra=true;
							break;
					}
					break;
				case STATE_BATTLE:
					// In battle, every key goes to the battle handler.
					game.battle.onKey(key);
					break;
			}
		}
	}

	/**
	 * Any key release stops a walk, so walking lasts only while a key is held.
	 */
	public final void onKeyReleased(int key) {
		if (active) {
			switch (type) {
				case STATE_WALK: //Walking
					type = STATE_STAND; //change to stand state
					break;
				case STATE_STAND: //Stand
					game.flagExtra=false;
					break;
			}
		}
	}
}
