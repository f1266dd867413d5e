/*
 * Runs a timed card-matching battle between the player and an enemy: update() advances a state
 * machine once per tick, paint() draws the board and both fighters from the same fields, and
 * onKey() moves the selection, confirms and spends items. The shared clock is context.stageIndex,
 * which update() increments and each state change resets, so every timeout and animation step
 * counts from the start of the current state. startBattle() builds a board into cardTypes, the
 * fixed face of each cell, and into cardState, a copy in which matched cells become -1. Each turn
 * a random live cell is shown face up as the target, the player picks another cell, and the
 * resolve phase plays an attack or hurt animation, applies damage at a fixed tick, then scores the
 * match or penalizes the miss. loadImages() must run before startBattle(), because board setup
 * reads the background and effect image sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

/**
 * All per-battle state lives in instance fields, but the effect sheets and the attack and bomb
 * images are static, so they are shared by every instance and releaseImages() and
 * releaseEffectImages() clear them for all of them.
 */
public class CardBattle {

    /**
     * 每张卡牌在图片中的宽度（像素）
     */
    public static final int CELL_WIDTH = 18;
    /**
     * 每张卡牌在图片中的高度（像素）
     */
    public static final int CELL_HEIGHT = 21;
    public static final int SLOW_DELAY = 100;
    public static final int FAST_DELAY = 50;
    /**
     * 状态：洗牌
     */
    public static final int STATE_SHUFFLE = 0;
    /**
     * 状态：全部翻开展示
     */
    public static final int STATE_SHOW_ALL = 1;
    /**
     * 状态：玩家移动光标选择卡牌
     */
    public static final int STATE_SELECT = 2;
    /**
     * 状态：结算（显示命中/偏离特效并结算结果）
     */
    public static final int STATE_RESOLVE = 3;

    private static final int SLOT_EMPTY = 0;
    private static final int BOARD_OFFSET_X = 30;
    private static final int BOARD_AREA_H = 116;
    private static final int MAX_HITS = 5;
    private static final int BOARD_OFFSET_Y = 30;
    private static final int SCREEN_H = 171;
    private static final int SCREEN_BASE_Y = 171;
    private static final int EFFECT_X = 145;

    /**
     * 当前状态
     */
    public int state = STATE_SHUFFLE;
    /**
     * 玩家选中的行
     */
    public int selRow = 0;
    /**
     * 玩家选中的列
     */
    public int selCol = 0;
    /**
     * 当前选中位置（以一维线性下标表示）
     */
    public int cursor = 0;
    /**
     * 本局已配对成功的次数
     */
    public int matchCount = 0;
    /**
     * 光标是否未被玩家手动移动过
     */
    private boolean canMove = true;
    /**
     * 玩家是否已按下确认键
     */
    private boolean hasPending = false;
    /**
     * 当前结算动画是否显示
     */
    private boolean showEffect = false;
    /**
     * Set by beginReveal() and cleared by onMatch() or penalizeMiss(), so the end of a resolve
     * phase scores or punishes one reveal at most once.
     */
    private boolean attacking = false;
    /**
     * Raised by item slots 4 and 5 in onKey(); update() answers by returning to STATE_SHOW_ALL,
     * from selection or from the end of a resolve, and then clears it.
     */
    private boolean itemQueued = false;
    /**
     * 剩余的自动配对次数
     */
    private int autoPairsLeft = 0;
    /**
     * 对应的怪物战斗数据
     */
    public Enemy battleData = null;
    /**
     * 本局牌局中每张牌的类型（下标对应展开的一维坐标）
     */
    public int[] cardTypes = null;
    /**
     * 每张牌的类型，已消除的为 -1
     */
    public int[] cardState = null;

    /**
     * 当前等待时间（帧）
     */
    public int waitTime = 200;
    /**
     * 我方特效坐标
     */
    public int effectX;
    public int effectY;
    /**
     * 敌方特效坐标
     */
    public int boardX;
    public int boardY;
    /**
     * 我方角色坐标
     */
    public int offsetX;
    public int offsetY;
    /**
     * 敌方坐标
     */
    public int targetX;
    public int targetY;
    /**
     * 上次绘制所用的帧坐标
     */
    private int drawFrameX;
    /**
     * drawFrameX/drawFrameY keep the enemy sprite-sheet cell between paints; an enemy type outside
     * 1–7 matches no case and keeps the last cell chosen.
     */
    private int drawFrameY;
    /**
     * 牌局行数 / 列数
     */
    public int boardRows = 1;
    /**
     * boardCols is the stride of every linear index: cell (r, c) is r * boardCols + c, so with 3
     * columns cell (1, 2) is index 5.
     */
    public int boardCols = 1;
    /**
     * 自动选中的随机位置
     */
    public int randRow;
    /**
     * randRow/randCol mark the face-up target of the current turn; moveSelection() never lands on
     * it, and a match means the selected cell has the same cardTypes value as this cell.
     */
    public int randCol;
    /**
     * 游戏上下文引用
     */
    private GameScreen context = null;

    // ----- 资源图片 -----
    private Image cardImage;
    private Image effectImage;
    private Image fireImage;
    private Image bossImage;
    private Image backgroundImage;
    /**
     * Length of the attack effect in ticks: the resolve phase applies damage at stageIndex 15 +
     * effectFrames and settles after 15 + 2 * effectFrames, so 6 gives damage at 21 and the result
     * at 28, and 3 gives 18 and 22.
     */
    private int effectFrames = 6;
    /**
     * Set on the first animated tick of a miss (hasSecondEffect) or a match (hasThirdEffect),
     * which keeps setupEffect() to one call per reveal; paint() reads the same flags to pick the
     * hurt or attack poses.
     */
    private boolean hasSecondEffect;
    private boolean hasThirdEffect;
    private Image listImage;
    /**
     * True only for card types 0–7; paint() then slides the effect across the screen and, on a
     * miss, draws it with drawTiledImage().
     */
    private boolean effectIsRanged;
    /**进入结算前的计时值*/
    int savedTime;
    /**
     * Decremented on every update() with no floor and set to 6 when an item is used; the '3' key
     * needs it at 0 or below, so two item uses are at least six updates apart.
     */
    private int itemCooldown;
    /**
     * 特效帧数除数（effectFrames / effectSpeed 为特效动画帧数）
     */
    private int effectSpeed = 3;
    /**
     * Loaded one at a time by loadEffect(); setupEffect() then points effectImage at the one it
     * chose.
     */
    private static Image swordImage;
    private static Image hitImage;
    private static Image thunderImage;
    private static Image windImage;
    private static Image fireImage2;
    private static Image attackImage;
    private static Image bombImage;

    /**
     * context supplies the shared clock stageIndex, the player, the score, the item counts and the
     * dialogs; nearly every method reads it, so it must be non-null.
     */
    CardBattle(GameScreen context) {
        this.context = context;
    }

    /**重置选择与计数状态*/
    public final void resetSelection() {
        itemQueued = false;
        autoPairsLeft = 0;
        context.stageIndex = 0;
        matchCount = 0;
        selRow = 0;
        selCol = 0;
    }

    /**加载卡牌对战公用图片资源*/
    public final void loadImages() {
        // Each image is read only while its field is null, so repeated calls before
        // releaseImages() reuse what is loaded. It must run before startBattle(), whose
        // setupBoard() reads the background and effect sizes; effectImage starts as the hit sheet
        // until setupEffect() replaces it.
        if (cardImage == null) {
            cardImage = UiUtil.instance.loadImage("/images/card.png");
        }
        if (effectImage == null) {
            effectImage = UiUtil.instance.loadImage("/images/hit.png");
        }
        if (attackImage == null) {
            attackImage = UiUtil.instance.loadImage("/images/attack.png");
        }
        if (bombImage == null) {
            bombImage = UiUtil.instance.loadImage("/images/bomb.png");
        }
        if (listImage == null) {
            listImage = UiUtil.instance.loadImage("/images/list.png");
        }
        if (fireImage == null) {
            fireImage = UiUtil.instance.loadImage("/images/fireRole.png");
        }
        if (backgroundImage == null) {
            backgroundImage = UiUtil.instance.loadImage("/images/fightingBack.png");
        }
    }

    /**释放卡牌对战公用图片资源*/
    public final void releaseImages() {
        // Clears the references so the images can be collected; since bossImage is cleared too,
        // paint() loads the boss image for the next enemy's type afresh. loadImages() must run
        // again before the next paint().
        if (cardImage != null) { cardImage = null; }
        if (effectImage != null) { effectImage = null; }
        if (attackImage != null) { attackImage = null; }
        if (bombImage != null) { bombImage = null; }
        if (listImage != null) { listImage = null; }
        if (fireImage != null) { fireImage = null; }
        if (bossImage != null) { bossImage = null; }
        if (backgroundImage != null) { backgroundImage = null; }
    }

    /**按种类懒加载命中/偏移特效图片*/
    public final void loadEffect(int type) {
        // Clears every static effect sheet first, so at most one is held at a time; a type outside
        // 1–5 leaves none loaded.
        releaseEffectImages();
        switch (type) {
            case 1:
                if (swordImage == null) {
                    swordImage = UiUtil.instance.loadImage("/images/sword.png");
                }
                break;
            case 2:
                if (hitImage == null) {
                    hitImage = UiUtil.instance.loadImage("/images/hit.png");
                }
                break;
            case 3:
                if (thunderImage == null) {
                    thunderImage = UiUtil.instance.loadImage("/images/thunder.png");
                }
                break;
            case 4:
                if (windImage == null) {
                    windImage = UiUtil.instance.loadImage("/images/wind.png");
                }
                break;
            case 5:
                if (fireImage2 == null) {
                    fireImage2 = UiUtil.instance.loadImage("/images/fire.png");
                }
                break;
        }
    }

    /**释放所有命中/偏移特效图片*/
    public final void releaseEffectImages() {
        if (swordImage != null) { swordImage = null; }
        if (hitImage != null) { hitImage = null; }
        if (thunderImage != null) { thunderImage = null; }
        if (windImage != null) { windImage = null; }
        if (fireImage2 != null) { fireImage2 = null; }
    }

    /**
     * 卡牌对战主逻辑。
     * 根据状态机推进牌局状态：
     * - 洗牌 → 全部展示 → 玩家选择 → 翻牌结算（攻击/受击动画） → 下一轮
     */
    public final void update() {
        // The clock advances before the state is examined, so the first tick after a reset sees
        // stageIndex 1.
        context.stageIndex++;
        itemCooldown--;
        switch (state) {
            case STATE_SHUFFLE:
                // The shuffle animation lasts 10 ticks, then the whole board is shown face up.
                if (context.stageIndex >= 10) {
                    state = STATE_SHOW_ALL;
                    context.stageIndex = 0;
                }
                break;
            case STATE_SHOW_ALL:
                // Leaves the face-up view after waitTime ticks (200 by default, 100 or 20000 after
                // an item) or on a confirm once more than one tick has passed; a press made during
                // the shuffle is still pending here and ends the view at tick 2.
                if (context.stageIndex >= waitTime || (hasPending && context.stageIndex > 1)) {
                    // Runs while state is still STATE_SHOW_ALL, so the new target may be any live
                    // card; startNextTurn() then switches to selection.
                    pickRandomCell();
                    startNextTurn();
                    if (itemQueued) { itemQueued = false; }
                }
                break;
            case STATE_SELECT:
                // An item used during selection sends the game back to the face-up view, which
                // then lasts the waitTime the item set.
                if (itemQueued) {
                    state = STATE_SHOW_ALL;
                    context.stageIndex = 0;
                    itemQueued = false;
                } else if (autoPairsLeft > 0 && context.stageIndex > 5) {
                    findPartner();
                    beginReveal();
                } else if (context.stageIndex >= 100 || (hasPending && context.stageIndex > 5)) {
                    beginReveal();
                }
                break;
            case STATE_RESOLVE:
                // The resolve clock has three parts: ticks 1–14 keep the effect flags clear, ticks
                // 15 to 15 + 2 * effectFrames play the attack, and the first tick after that
                // settles the turn.
                if (context.stageIndex < 15 || context.stageIndex > 15 + effectFrames * 2) {
                    // Settles on the first tick past the animation, with or without a confirm
                    // press.
                    if (context.stageIndex > 15 + effectFrames * 2 || (context.stageIndex > 15 + effectFrames * 2 && hasPending)) {
                        if (cardTypes[selRow * boardCols + selCol] == cardTypes[randRow * boardCols + randCol]) {
                            if (attacking) {
                                onMatch();
                                endTurn();
                            }
                        } else if (attacking) {
                            penalizeMiss();
                        }
                        // A miss leaves the old target live, so the new target must differ in type
                        // from it; after a match the old target is -1 in cardState, which excludes
                        // nothing beyond removed cells.
                        pickRandomCell();
                        // A board rebuilt by endTurn() has set STATE_SHUFFLE and keeps it;
                        // otherwise a queued item returns to the face-up view, else selection
                        // restarts and waitTime goes back to 200 for the next face-up view.
                        if (state != STATE_SHUFFLE) {
                            if (itemQueued) {
                                state = STATE_SHOW_ALL;
                                context.stageIndex = 0;
                                itemQueued = false;
                            } else {
                                state = STATE_SELECT;
                                waitTime = 200;
                                context.stageIndex = 0;
                            }
                        }
                        context.stageIndex = 0;
                        hasSecondEffect = false;
                        hasThirdEffect = false;
                        showEffect = false;
                        hasPending = false;
                        canMove = true;
                        // Steps the selection forward off the new target and any removed cells, so
                        // the next turn starts on a selectable card.
                        moveSelection(2, 1);
                        // Checked after the turn is settled, so the last hit is scored before
                        // finishBattle() resets the battle.
                        if (battleData.health <= 0 || context.player.health <= 0) {
                            finishBattle();
                        }
                    } else {
                        // Before tick 15 the effect flags stay clear, so paint() shows idle poses
                        // while the pair is revealed.
                        hasSecondEffect = false;
                        hasThirdEffect = false;
                        showEffect = false;
                    }
                } else if (cardTypes[selRow * boardCols + selCol] == cardTypes[randRow * boardCols + randCol]) {
                    // Damage lands once, at tick 15 + effectFrames, the tick at which a ranged
                    // effect's slide reaches 0: the enemy loses attackPower and the player gets
                    // addHealth(attackPower).
                    if (context.stageIndex == 15 + effectFrames) {
                        context.player.addHealth(context.player.attackPower);
                        battleData.health -= context.player.attackPower;
                    }
                    // Shakes the enemy: ticks 15 and 16 add 3 and tick 17 subtracts 6, so targetX
                    // ends where it began.
                    if (context.stageIndex < 18) {
                        if (context.stageIndex % 3 < 2) {
                            targetX += 3;
                        } else if (context.stageIndex % 3 == 2) {
                            targetX -= 6;
                        }
                    }
                    // The pair leaves the board at tick 18; onMatch() clears the same cells again
                    // when the turn settles.
                    if (context.stageIndex == 18) {
                        cardState[selRow * boardCols + selCol] = -1;
                        cardState[randRow * boardCols + randCol] = -1;
                    }
                    // Runs on the first animated tick only; setupEffect() picks the sheet and
                    // timing from the selected card's type, so effectFrames from here on may
                    // differ from the previous turn's.
                    if (!hasThirdEffect) {
                        showEffect = true;
                        hasThirdEffect = true;
                        setupEffect(30, offsetY);
                    }
                } else {
                    // Miss branch: the enemy strikes for spriteIndex and heals by the same amount,
                    // once, at tick 15 + effectFrames.
                    if (context.stageIndex == 15 + effectFrames) {
                        context.player.takeDamage(battleData.spriteIndex);
                        battleData.addHealth(battleData.spriteIndex);
                    }
                    // Shakes the player the other way, −3, −3, +6 over ticks 15–17, ending on the
                    // original offsetX.
                    if (context.stageIndex < 18) {
                        if (context.stageIndex % 3 < 2) {
                            offsetX = offsetX - 3;
                        } else if (context.stageIndex % 3 == 2) {
                            offsetX = offsetX + 6;
                        }
                    }
                    // Same one-time effect setup as the match branch, flagged with hasSecondEffect
                    // so paint() draws the hurt poses.
                    if (!hasSecondEffect) {
                        showEffect = true;
                        hasSecondEffect = true;
                        setupEffect(145, targetY);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选错时的惩罚：攻击力 -1，怪物的 spriteIndex +1
     */
    private void penalizeMiss() {
        // attackPower never drops below 1. spriteIndex grows by 1 up to 8−type, so for type 3 it
        // stops at 5.
        attacking = false;
        // The spriteIndex raised here is the damage and heal amount of the next miss in update(),
        // so each miss makes the next one costlier; a type 3 enemy at 2 goes to 3.
        if (--context.player.attackPower < 1) {
            context.player.attackPower = 1;
        }
        if (battleData.spriteIndex < 8 - battleData.type) {
            battleData.spriteIndex++;
        }
    }

    /**
     * 匹配成功时的奖励：增加分数/攻击力并发放道具
     */
    private void onMatch() {
        // A match lowers the enemy's miss damage by 1, never below 1, undoing one penalizeMiss()
        // step.
        if (--battleData.spriteIndex < 1) {
            battleData.spriteIndex = 1;
        }
        // Score uses attackPower before the raise below: attackPower 3 adds 600.
        context.score += 200 * context.player.attackPower;
        // attackPower grows by 1 only while below 9 and below the enemy's rows * columns / 4; for
        // 4 × 4 that limit is 4, so it stops at 4. Both tests are evaluated because & is used.
        if ((((context.player.attackPower < 9) ? 1 : 0) & ((context.player.attackPower < battleData.rows * battleData.columns / 4) ? 1 : 0)) != 0) {
            context.player.attackPower++;
        }
        // Grants the item tied to the selected card's type, which applyItem() does only while the
        // enemy still has health.
        applyItem();
        attacking = false;
        cardState[selRow * boardCols + selCol] = -1;
        cardState[randRow * boardCols + randCol] = -1;
    }

    /**
     * 回合结束，结算后续流程
     */
    private void endTurn() {
        // matchCount is compared before it is incremented, so a board is rebuilt on the match that
        // leaves one pair: for 4 × 4, 16 / 2 − 2 = 6, and the seventh match, with old value 6,
        // triggers it.
        if (matchCount++ >= boardCols * boardRows / 2 - 2) {
            matchCount = 0;
            if (context.player.tipPending) {
                context.player.tipPending = false;
                context.showDialog(DialogScene.SCENE_ONLY_PAIR);
            }
            // Builds a fresh full board for the same enemy; update() sees STATE_SHUFFLE afterwards
            // and skips its own state change.
            startBattle(boardRows, boardCols, battleData);
            state = STATE_SHUFFLE;
            context.stageIndex = 0;
        } else {
            state = STATE_SELECT;
            // onMatch already called applyItem. The charmCounts < 1 checks keep the grant and its
            // dialog to one.
            applyItem();
        }
    }

    /**
     * 随机选择一张未被消除的卡牌作为当前目标
     */
    private final void pickRandomCell() {
        // Draws cells until one qualifies, so at least one live cell, and outside STATE_SHOW_ALL
        // one whose type differs from the current target, must exist for the loop to end.
        int row, col;
        if (state != STATE_SHOW_ALL) {
            do {
                row = UiUtil.instance.randomInRange(0, boardRows - 1);
                col = UiUtil.instance.randomInRange(0, boardCols - 1);
            } while (cardState[row * boardCols + col] == -1 || cardState[row * boardCols + col] == cardState[randRow * boardCols + randCol]);
        } else {
            do {
                row = UiUtil.instance.randomInRange(0, boardRows - 1);
                col = UiUtil.instance.randomInRange(0, boardCols - 1);
            } while (cardState[row * boardCols + col] == -1);
        }
        randRow = row;
        randCol = col;
    }

    /**
     * Moves to selection with no pending confirm and steps the selection one cell forward,
     * skipping removed cells and the new target.
     */
    private final void startNextTurn() {
        state = STATE_SELECT;
        hasPending = false;
        canMove = true;
        moveSelection(2, 1);
        context.stageIndex = 0;
    }

    /**
     * 玩家点击后揭示对应卡牌
     */
    private final void beginReveal() {
        // Zeroes the clock so the resolve timeline in update() starts at tick 1; attacking arms
        // the one-time scoring or penalty at its end.
        savedTime = context.stageIndex;
        hasPending = false;
        state = STATE_RESOLVE;
        attacking = true;
        context.stageIndex = 0;
    }

    /**
     * On an even board startBattle() puts each type on exactly two cells, so the scan stops on the
     * other cell sharing the target's type and leaves selRow/selCol there; with no such cell it
     * ends on the last index.
     */
    private final void findPartner() {
        autoPairsLeft--;
        for (int i = 0; i < cardTypes.length; i++) {
            selCol = i % boardCols;
            selRow = i / boardCols;
            if (cardTypes[selRow * boardCols + selCol] == cardTypes[randRow * boardCols + randCol] && selRow * boardCols + selCol != randRow * boardCols + randCol) {
                break;
            }
        }
    }

    /**选中卡牌类型是否在 0~7 之间*/
    public final boolean isSwordCard() {
        return cardTypes[selRow * boardCols + selCol] <= 7;
    }

    /**选中卡牌类型是否在 8~11 之间*/
    public final boolean isHitCard() {
        return cardTypes[selRow * boardCols + selCol] <= 11 & cardTypes[selRow * boardCols + selCol] >= 8;
    }

    /**选中卡牌类型是否在 12~15 之间*/
    public final boolean isThunderCard() {
        return cardTypes[selRow * boardCols + selCol] <= 15 & cardTypes[selRow * boardCols + selCol] >= 12;
    }

    /**选中卡牌类型是否为 16 及以上*/
    public final boolean isWindCard() {
        return cardTypes[selRow * boardCols + selCol] >= 16;
    }

    /**
     * 根据卡牌类型加载对应的特效动画
     */
    private void setupEffect(int x, int y) {
        // Card types 0–20 fall into four bands: 0–7 get a ranged 2-column effect, 8–11 a 3-column
        // effect lasting 3 frames, and 12–15 and 16 up fixed 2-column effects; each branch loads
        // its sheet and points effectImage at it.
        if (isSwordCard()) {
            effectIsRanged = true;
            effectFrames = 6;
            effectSpeed = 3;
            // Picks one of the two sheets at random for band 0–7; both are cut as 2-column sheets.
            if (UiUtil.instance.randomInRange(0, 10) > 5) {
                loadEffect(1);
                effectImage = swordImage;
            } else {
                loadEffect(2);
                effectImage = hitImage;
            }
        } else if (isThunderCard()) {
            effectIsRanged = false;
            effectFrames = 6;
            effectSpeed = 3;
            loadEffect(5);
            effectImage = fireImage2;
        } else if (isHitCard()) {
            effectIsRanged = false;
            effectFrames = 3;
            effectSpeed = 1;
            loadEffect(3);
            effectImage = thunderImage;
        } else if (isWindCard()) {
            effectIsRanged = false;
            effectFrames = 6;
            effectSpeed = 3;
            loadEffect(4);
            effectImage = windImage;
        }
    }

    /**
     * 根据配对的卡牌类型发放对应道具
     */
    private final void applyItem() {
        // Maps card types to item slots 3→0, 4→1, 5→3, 6→2, 8→4, 10→5; other types give nothing. A
        // slot is filled only while the enemy lives and the slot is empty, and it is set to 1, so
        // each slot holds at most one item.
        switch (cardTypes[selRow * boardCols + selCol]) {
            case 3:
                if (battleData.health > 0 && context.mapView.charmCounts[0] < 1) {
                    announceItem0();
                    context.mapView.charmCounts[0] = 1;
                }
                break;
            case 4:
                if (battleData.health > 0 & context.mapView.charmCounts[1] < 1) {
                    announceItem1();
                    context.mapView.charmCounts[1] = 1;
                }
                break;
            case 5:
                if (battleData.health > 0 & context.mapView.charmCounts[3] < 1) {
                    announceItem3();
                    context.mapView.charmCounts[3] = 1;
                }
                break;
            case 6:
                if (battleData.health > 0 & context.mapView.charmCounts[2] < 1) {
                    announceItem2();
                    context.mapView.charmCounts[2] = 1;
                }
                break;
            case 8:
                if (battleData.health > 0 & context.mapView.charmCounts[4] < 1) {
                    announceItem4();
                    context.mapView.charmCounts[4] = 1;
                }
                break;
            case 10:
                if (battleData.health > 0 & context.mapView.charmCounts[5] < 1) {
                    announceItem5();
                    context.mapView.charmCounts[5] = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The announce methods only open a dialog; applyItem() records the item itself.
     */
    private void announceItem0() {
        context.showDialog(DialogScene.SCENE_ANGEL_FEATHER_ITEM);
    }

    private void announceItem1() {
        context.showDialog(DialogScene.SCENE_ANGEL_SHIELD_ITEM);
    }

    private void announceItem4() {
        context.showDialog(DialogScene.SCENE_ANGEL_RING_ITEM);
    }

    private void announceItem5() {
        context.showDialog(DialogScene.SCENE_DREAM_CRYSTAL_ITEM);
    }

    public final void announceItem3() {
        context.showDialog(DialogScene.SCENE_BLOOD_GEM_ITEM);
    }

    private void announceItem2() {
        context.showDialog(DialogScene.SCENE_BANANA_ITEM);
    }

    /**
     * 重置卡牌对战回合状态
     */
    private final void resetPlayerTurn() {
        // Same resets as resetSelection(), plus handing the canvas back to GameCanvas.STATE_GAME
        // and putting this battle back in the shuffle state.
        itemQueued = false;
        autoPairsLeft = 0;
        context.stageIndex = 0;
        matchCount = 0;
        selRow = 0;
        selCol = 0;
        context.state = GameCanvas.STATE_GAME;
        state = STATE_SHUFFLE;
    }

    /**
     * 对战结束处理
     */
    private final void finishBattle() {
        // The player's health decides the outcome. On defeat the ending starts and items are restored
        // from the player's savedX and savedY. Otherwise the runner gets type 4 with a 20-frame
        // timer.
        resetPlayerTurn();
        if (context.player.health <= 0) {
            context.player.type = Runner.STATE_STAND;
            context.startEnding();
            context.items.addThunder(context.player.savedX, context.player.savedY);
        } else {
            context.player.type = Runner.STATE_STAND;
            context.player.invincibleTimer = 20;
        }
    }

    /**
     * 绘制卡牌对战画面主入口
     */
    public final void paint(Graphics graphics) {
        // Draws back to front: background, the board for the current state, then the player and
        // the enemy, so fighters and effects appear over the board.
        graphics.drawImage(backgroundImage, 0, 0, 0);
        switch (state) {
            case 0: // 洗牌动画
                drawBoardShuffle(graphics, boardRows, boardCols);
                break;
            case 1: // 全部翻开
                drawBoardRevealed(graphics, boardRows, boardCols);
                break;
            case 2: // 部分翻开，等待选择
                drawBoardCovered(graphics, boardRows, boardCols);
                drawSelector(graphics, randRow, randCol);
                // The selection frame is drawn on two ticks out of three, which makes it blink.
                if (context.stageIndex % 3 != 0) {
                    graphics.setColor(65280);
                    // Cells are centred in a 116-pixel band starting at y 30: with 4 rows the top
                    // is 30 + (116 − 84) / 2 = 46 and row 1 starts at 67; x centres boardCols × 18
                    // in the background width. The −1 puts the frame one pixel outside the cell.
                    graphics.drawImage(listImage, 0 + (backgroundImage.getWidth() - boardCols * 18) / 2 + selCol * 18 - 1, 30 + (116 - boardRows * 21) / 2 + selRow * 21 - 1, 0);
                }
                break;
            case 3: // 选择后揭示动画
                drawBoardCovered(graphics, boardRows, boardCols);
                // On a match the selected face and the target stay until tick 21, on a miss for
                // the whole phase; matched cells are already -1 from tick 18, so the covered board
                // then leaves them blank.
                if ((((context.stageIndex < 21) ? 1 : 0) | ((cardTypes[selRow * boardCols + selCol] != cardTypes[randRow * boardCols + randCol]) ? 1 : 0)) != 0) {
                    drawSelector(graphics, randRow, randCol);
                    // Faces sit five per sheet row in 18 × 21 cells: type 13 is cut from x 13 % 5
                    // × 18 = 54, y 13 / 5 × 21 = 42. This face is cut 16 pixels wide.
                    UiUtil.instance.drawImageClipped(graphics, cardImage, 0 + (backgroundImage.getWidth() - boardCols * 18) / 2 + selCol * 18, 30 + (116 - boardRows * 21) / 2 + selRow * 21, cardTypes[selRow * boardCols + selCol] % 5 * 18, cardTypes[selRow * boardCols + selCol] / 5 * 21, 16, 21);
                }
                // From tick 11 a second sprite slides in: the fire image from the left on a match,
                // or on a miss for enemy types 6 and 7 a boss image from the right.
                if (context.stageIndex >= 11) {
                    if (cardTypes[selRow * boardCols + selCol] != cardTypes[randRow * boardCols + randCol]) {
                        if (battleData.type == 7 || battleData.type == 6) {
                            // Once loaded, bossImage is reused until releaseImages() clears it.
                            if (battleData.type == 7 && bossImage == null) {
                                bossImage = UiUtil.instance.loadImage("/images/fireBoss.png");
                            } else if (battleData.type == 6 && bossImage == null) {
                                bossImage = UiUtil.instance.loadImage("/images/fireEnemy.png");
                            }
                            int bossX;
                            if (context.stageIndex <= 14) {
                                // Moves left by a third of fireImage's width per tick from x 176
                                // at tick 11, then rests from tick 15 with its right edge 15
                                // pixels left of x 176.
                                bossX = 176 - (context.stageIndex - 11) * (fireImage.getWidth() / 3);
                            } else {
                                bossX = 176 - bossImage.getWidth() - 15;
                            }
                            graphics.drawImage(bossImage, bossX, 171 - bossImage.getHeight(), 0);
                        }
                    } else {
                        int fireX;
                        if (context.stageIndex <= 14) {
                            // Starts one full width off the left edge at tick 11, (11 − 14) × w /
                            // 3 = −w, reaches x 0 at tick 14, then rests at x 15.
                            fireX = (context.stageIndex - 14) * (fireImage.getWidth() / 3);
                        } else {
                            fireX = 15;
                        }
                        graphics.drawImage(fireImage, fireX, 171 - fireImage.getHeight(), 0);
                    }
                }
                if (showEffect) {
                    int frameY = 0;
                    int slide;
                    // With n = effectFrames / effectSpeed columns of width w, slide is (115 − w) /
                    // (n / 2) × (n − (tick − 15) / 3); for n = 2 and w = 40 it is 150 at tick 15,
                    // 75 at tick 18 and 0 at tick 21, the damage tick.
                    if (effectIsRanged) {
                        slide = (115 - effectImage.getWidth() / (effectFrames / effectSpeed)) / (effectFrames / effectSpeed / 2) * (effectFrames / effectSpeed - ((context.stageIndex - 15) / 3));
                    } else {
                        slide = 0;
                    }
                    if (cardTypes[selRow * boardCols + selCol] == cardTypes[randRow * boardCols + randCol]) {
                        // On a match both cards burst: the bomb sheet has three columns, advanced
                        // every 2 ticks from tick 15.
                        UiUtil.instance.drawImageClipped(graphics, bombImage, -3 + (backgroundImage.getWidth() - boardCols * 18) / 2 + selCol * 18, 25 + (116 - boardRows * 21) / 2 + selRow * 21, ((context.stageIndex - 15)/2) * (bombImage.getWidth() / 3), 0, bombImage.getWidth() / 3, bombImage.getHeight());
                        UiUtil.instance.drawImageClipped(graphics, bombImage, -3 + (backgroundImage.getWidth() - boardCols * 18) / 2 + randCol * 18, 25 + (116 - boardRows * 21) / 2 + randRow * 21, ((context.stageIndex - 15)/2) * (bombImage.getWidth() / 3), 0, bombImage.getWidth() / 3, bombImage.getHeight());
                        // The player's effect is centred on x 145 minus the slide, so it travels
                        // right onto the enemy; its column is (tick − 15) / 3 modulo the column
                        // count.
                        UiUtil.instance.drawImageClipped(graphics, effectImage, 145 - effectImage.getWidth() / (effectFrames / effectSpeed) / 2 - slide, 171 - effectImage.getHeight(), (effectImage.getWidth() / (effectFrames / effectSpeed)) * (((context.stageIndex - 15) / 3) % (effectFrames / effectSpeed)), frameY, effectImage.getWidth() / (effectFrames / effectSpeed), effectImage.getHeight());
                    } else if (effectIsRanged) {
                        // On a miss the enemy's effect is centred on x 30 plus the slide, moving
                        // left onto the player; fixed effects have slide 0 and sit on the player.
                        UiUtil.instance.drawTiledImage(graphics, effectImage, 30 - effectImage.getWidth() / (effectFrames / effectSpeed) / 2 + slide, 171 - effectImage.getHeight(), (effectImage.getWidth() / (effectFrames / effectSpeed)) * (((context.stageIndex - 15) / 3) % (effectFrames / 3)), frameY, effectImage.getWidth() / (effectFrames / effectSpeed), effectImage.getHeight());
                    } else {
                        UiUtil.instance.drawImageClipped(graphics, effectImage, 30 - effectImage.getWidth() / (effectFrames / effectSpeed) / 2 + slide, 171 - effectImage.getHeight(), (effectImage.getWidth() / (effectFrames / effectSpeed)) * (((context.stageIndex - 15) / 3) % (effectFrames / effectSpeed)), frameY, effectImage.getWidth() / (effectFrames / effectSpeed), effectImage.getHeight());
                    }
                }
                break;
        }
        // Player poses are width × height cells counted from 0: column 3 row 2 on a miss, held
        // back for band 0–7 until the effect lands at tick 15 + effectFrames; column 3 row 3 with
        // an overlay on a match; column 1 row 3 otherwise.
        if (showEffect & hasSecondEffect & (context.stageIndex >= 15 + effectFrames | !isSwordCard())) {
            UiUtil.instance.drawImageClipped(graphics, context.player.spriteImage, 30 - context.player.width / 2, 171 - context.player.height, context.player.width * 3, context.player.height * 2, context.player.width, context.player.height);
        } else if (showEffect & hasThirdEffect) {
            UiUtil.instance.drawImageClipped(graphics, context.player.spriteImage, 30 - context.player.width / 2, 171 - context.player.height, context.player.width * 3, context.player.height * 3, context.player.width, context.player.height);
            // The overlay alternates between the two halves of attackImage every 3 ticks, placed
            // just right of the player.
            UiUtil.instance.drawImageClipped(graphics, attackImage, 30 + context.player.width / 2 - 2, 171 - context.player.height, attackImage.getWidth() / 2 * (((context.stageIndex - 15) / 3) % 2), 0, attackImage.getWidth() / 2, attackImage.getHeight());
        } else {
            UiUtil.instance.drawImageClipped(graphics, context.player.spriteImage, 30 - context.player.width / 2, 171 - context.player.height, context.player.width, context.player.height * 3, context.player.width, context.player.height);
        }
        // Enemy frame by kind. On a match the special frame follows the same timing rule as the
        // player. On a miss the default frame is jittered by 1 px every 2 frames.
        if (showEffect & hasThirdEffect & (context.stageIndex >= 15 + effectFrames | !isSwordCard())) {
            // Types outside 1–7 match no case and keep drawFrameX/drawFrameY from the previous
            // paint or from setupBoard().
            switch (battleData.type) {
                case 1:
                case 2:
                case 3:
                    drawFrameX = battleData.width * 3;
                    drawFrameY = battleData.height;
                    break;
                case 4:
                case 7:
                    drawFrameX = battleData.width * 3;
                    drawFrameY = 0;
                    break;
                case 5:
                    drawFrameX = battleData.width * 2;
                    drawFrameY = 0;
                    break;
                case 6:
                    drawFrameX = battleData.width * 1;
                    drawFrameY = 0;
                    break;
            }
            UiUtil.instance.drawImageClipped(graphics, battleData.currentImage, 145 - battleData.width / 2, 171 - battleData.height, drawFrameX, drawFrameY, battleData.width, battleData.height);
        } else if (showEffect & hasSecondEffect) {
            switch (battleData.type) {
                case 1:
                case 2:
                case 3:
                    drawFrameX = 0;
                    drawFrameY = battleData.height;
                    break;
                case 4:
                    drawFrameX = battleData.width * 2;
                    drawFrameY = 0;
                    break;
                case 5:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
                case 6:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
                case 7:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
            }
            UiUtil.instance.drawImageClipped(graphics, battleData.currentImage, 145 - battleData.width / 2 - ((context.stageIndex - 15) / 2) % 2, 171 - battleData.height - ((context.stageIndex - 15) / 2) % 2, drawFrameX, drawFrameY, battleData.width, battleData.height);
        } else {
            switch (battleData.type) {
                case 1:
                case 2:
                case 3:
                    drawFrameX = 0;
                    drawFrameY = battleData.height;
                    break;
                case 4:
                    drawFrameX = battleData.width * 2;
                    drawFrameY = 0;
                    break;
                case 5:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
                case 6:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
                case 7:
                    drawFrameX = 0;
                    drawFrameY = 0;
                    break;
            }
            UiUtil.instance.drawImageClipped(graphics, battleData.currentImage, 145 - battleData.width / 2, 171 - battleData.height, drawFrameX, drawFrameY, battleData.width, battleData.height);
        }
    }

    /**
     * 绘制部分翻开的牌（未选中的为背面）
     */
    private final void drawBoardCovered(Graphics graphics, int rows, int cols) {
        // Only in STATE_SELECT is the target left without a back, because paint() draws its face
        // there; in STATE_RESOLVE the back is drawn and the face over it. The index uses
        // boardCols, so callers pass the board's own size.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (cardState[row * boardCols + col] == -1 || ((row == randRow ? 1 : 0) & (col == randCol ? 1 : 0) & (state == STATE_SELECT ? 1 : 0)) != 0) {
                    // 已消除或正在正面展示的位置不绘制背面
                } else {
                    // The card back is the cell at x 18, y 84 of the card sheet, column 1 of row 4
                    // counted from 0.
                    UiUtil.instance.drawImageClipped(graphics, cardImage, 0 + (backgroundImage.getWidth() - cols * 18) / 2 + col * 18, 30 + (116 - rows * 21) / 2 + row * 21, 18, CELL_HEIGHT * 4, CELL_WIDTH, CELL_HEIGHT);
                }
            }
        }
    }

    /**
     * 绘制全部翻开的牌
     */
    private final void drawBoardRevealed(Graphics graphics, int rows, int cols) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Shows the face of every remaining card; removed cells stay empty.
                if (cardState[row * cols + col] == -1) {
                    // 已消除位置不绘制
                } else {
                    UiUtil.instance.drawImageClipped(graphics, cardImage, 0 + (backgroundImage.getWidth() - cols * 18) / 2 + col * 18, 30 + (116 - rows * 21) / 2 + row * 21, cardTypes[row * cols + col] % 5 * 18, cardTypes[row * cols + col] / 5 * 21, CELL_WIDTH, CELL_HEIGHT);
                }
            }
        }
    }

    /**
     * 绘制洗牌动画（随机交换显示）
     */
    private final void drawBoardShuffle(Graphics graphics, int rows, int cols) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Each live cell shows the face of a random cell on every paint, so faces flicker
                // through the 10-tick shuffle; the random cell may be a removed one, since its
                // type stays in cardTypes.
                int randomRow = UiUtil.instance.randomInRange(0, rows - 1);
                int randomCol = UiUtil.instance.randomInRange(0, cols - 1);
                if (cardState[row * cols + col] != -1) {
                    UiUtil.instance.drawImageClipped(graphics, cardImage, 0 + (backgroundImage.getWidth() - cols * 18) / 2 + col * 18, 30 + (116 - rows * 21) / 2 + row * 21, cardTypes[randomRow * cols + randomCol] % 5 * 18, cardTypes[randomRow * cols + randomCol] / 5 * 21, CELL_WIDTH, CELL_HEIGHT);
                }
            }
        }
    }

    /**
     * 绘制指定位置卡牌的正面
     */
    private final void drawSelector(Graphics graphics, int row, int col) {
        // Draws the true face of one cell regardless of cardState; paint() uses it for the face-up
        // target.
        UiUtil.instance.drawImageClipped(graphics, cardImage, 0 + (backgroundImage.getWidth() - boardCols * 18) / 2 + col * 18, 30 + (116 - boardRows * 21) / 2 + row * 21, cardTypes[row * boardCols + col] % 5 * 18, cardTypes[row * boardCols + col] / 5 * 21, CELL_WIDTH, CELL_HEIGHT);
    }

    /**
     * 移动选择位置，跳过已消除的牌和正在展示的牌
     */
    private final void moveSelection(int direction, int step) {
        // Directions: 1 back one cell, 2 forward one cell, 3 up one row, 4 down one row. The
        // cursor moves first, then a linear scan in that direction takes the first cell that is
        // neither removed nor the target, wrapping once around the array; up and down also scan
        // linearly, so a blocked cell leads to the next eligible index, not the same column. If
        // none qualifies, the selection stays.
        int count = 0; // 是否已找到可选位置
        
        switch (direction) {
            case 1: { // 向前一张
                this.cursor -= step;
                // Stepping back from 0 wraps to the last cell.
                if (this.cursor < 0) this.cursor = this.cardTypes.length - 1;
                
                // 从光标处向前查找
                for (int idx = this.cursor; idx >= 0; idx--) {
                    if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                    this.selCol = idx % this.boardCols;
                    this.selRow = idx / this.boardCols;
                    count = 1;
                    break;
                }
                // 未找到则从末尾回绕查找
                if (count == 0) {
                    for (int idx = this.cardTypes.length - 1; idx > this.cursor; idx--) {
                        if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                        this.selCol = idx % this.boardCols;
                        this.selRow = idx / this.boardCols;
                        count = 1;
                        break;
                    }
                }
                break;
            }

            case 2: { // 向后一张
                this.cursor += step;
                // Wraps only past the length: a cursor equal to the length finds nothing in the
                // forward scan and falls through to the scan from 0.
                if (this.cursor > this.cardState.length) this.cursor = 0;
                
                // 从光标处向后查找
                for (int idx = this.cursor; idx < this.cardState.length; idx++) {
                    if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                    this.selCol = idx % this.boardCols;
                    this.selRow = idx / this.boardCols;
                    count = 1;
                    break;
                }
                // 未找到则从开头回绕查找
                if (count == 0) {
                    for (int idx = 0; idx < this.cursor; idx++) {
                        if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                        this.selCol = idx % this.boardCols;
                        this.selRow = idx / this.boardCols;
                        count = 1;
                        break;
                    }
                }
                break;
            }

            case 3: { // 方向向上
                this.cursor -= this.boardCols;
                // Up from the top row wraps to the same column of the bottom row: on 4 × 4, cursor
                // 1 − 4 = −3 becomes 16 − 3 = 13.
                if (this.cursor < 0) this.cursor = this.boardCols * this.boardRows + this.cursor;
                
                for (int idx = this.cursor; idx >= 0; idx--) {
                    if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                    this.selCol = idx % this.boardCols;
                    this.selRow = idx / this.boardCols;
                    count = 1;
                    break;
                }
                if (count == 0) {
                    for (int idx = this.cardTypes.length - 1; idx > this.cursor; idx--) {
                        if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                        this.selCol = idx % this.boardCols;
                        this.selRow = idx / this.boardCols;
                        count = 1;
                        break;
                    }
                }
                break;
            }

            case 4: { // 方向向下
                this.cursor += this.boardCols;
                // Down past the end keeps the column: on 4 × 4, 13 + 4 = 17 becomes 17 % 4 = 1.
                if (this.cursor > this.cardState.length) this.cursor = this.cursor % this.boardCols;
                
                for (int idx = this.cursor; idx < this.cardState.length; idx++) {
                    if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                    this.selCol = idx % this.boardCols;
                    this.selRow = idx / this.boardCols;
                    count = 1;
                    break;
                }
                if (count == 0) {
                    for (int idx = 0; idx < this.cursor; idx++) {
                        if (this.cardState[idx] == -1 || idx == this.randCol + this.randRow * this.boardCols) continue;
                        this.selCol = idx % this.boardCols;
                        this.selRow = idx / this.boardCols;
                        count = 1;
                        break;
                    }
                }
                break;
            }
        }
        // Re-syncs the linear cursor with the chosen row and column, so when no cell qualified the
        // cursor returns to the old selection.
        this.cursor = this.selCol + this.selRow * this.boardCols;
    }

    /**
     * 玩家进入战斗时初始化一局卡牌
     */
    public final void startBattle(int rows, int cols, Enemy monster) {
        // setupBoard() runs first and reads the loaded images. The board needs an even cell count:
        // with 15 cells, cells 7 to 14 copy cells 0 to 7, and cell 7 is itself a copy, so the type
        // of cell 0 appears three times.
        setupBoard(rows, cols, monster);
        int[] pairTypes = new int[rows * cols];
        int[] order = new int[rows * cols];
        int[] shuffled = new int[rows * cols];
        int value = 0;
        // 为一半的位置挑选互不相同的卡牌类型
        for (int idx = 0; idx < (rows * cols) / 2; idx++) {
            boolean retry = true;
            while (retry) {
                // Draws types 0–20 and redraws on a repeat, so the first half holds distinct
                // types; this loop can only finish while rows * cols / 2 is at most 21, and a 4 ×
                // 4 board takes 8 of them.
                value = UiUtil.instance.randomInRange(0, 200) % 21;
                pairTypes[idx] = value;
                if (idx != 0) {
                    for (int prev = 0; prev < idx; prev++) {
                        if (value == pairTypes[prev]) {
                            retry = true;
                            break;
                        }
                        retry = false;
                    }
                    continue;
                }
                retry = false;
            }
            pairTypes[idx] = value;
        }
        // 后一半复制前一半，组成成对的牌
        for (int idx = (rows * cols) / 2; idx < rows * cols; idx++) {
            // The second half copies the first, giving each type two cells.
            pairTypes[idx] = pairTypes[idx - ((rows * cols) / 2)];
        }
        // 生成不重复的随机排列
        for (int idx = 0; idx < rows * cols; idx++) {
            boolean retry = true;
            while (retry) {
                // Builds order as a random permutation of 0 to n − 1 by redrawing repeats; cell
                // idx then takes the type at position order[idx].
                value = UiUtil.instance.randomInRange(0, 200) % (rows * cols);
                order[idx] = value;
                if (idx != 0) {
                    for (int prev = 0; prev < idx; prev++) {
                        if (value == order[prev]) {
                            retry = true;
                            break;
                        }
                        retry = false;
                    }
                    continue;
                }
                retry = false;
            }
            order[idx] = value;
        }
        for (int idx = 0; idx < rows * cols; idx++) {
            shuffled[idx] = pairTypes[order[idx]];
        }

        // cardTypes keeps every face for drawing and matching, while cardState is a separate copy
        // whose removed cells become -1, so removals never alter cardTypes.
        cardTypes = shuffled;

        cardState = new int[rows * cols];
        for (int idx = 0; idx < rows * cols; idx++) {
            cardState[idx] = shuffled[idx];
        }
    }

    /**
     * 设定牌局行列数及位置
     */
    private void setupBoard(int rows, int cols, Enemy monster) {
        // Also marks the player as in battle and places the fighters: offsetX centres the player
        // in the left half of the background, targetX the enemy in the right half, and both Y
        // values start at the board's bottom, 30 + 16 + 84 = 130 with 4 rows, plus half the
        // remaining height, using 24 as the player's height and the enemy's own height.
        context.player.type = Runner.STATE_BATTLE;
        battleData = monster;
        boardRows = rows;
        boardCols = cols;
        offsetX = 0 + (backgroundImage.getWidth() / 2 - context.player.width) / 2;
        offsetY = 30 + ((116 - boardRows * 21) / 2 + boardRows * 21) + (backgroundImage.getHeight() - ((116 - boardRows * 21) / 2 + boardRows * 21) - 24) / 2;
        // effectX/effectY and boardX/boardY centre one third of effectImage's width, one column of
        // a 3-column sheet, on the player and on the enemy.
        effectX = offsetX + (context.player.width - effectImage.getWidth() / 3) / 2;
        effectY = offsetY + (context.player.height - effectImage.getHeight()) / 2;
        targetX = 0 + backgroundImage.getWidth() - battleData.width - (backgroundImage.getWidth() / 2 - battleData.width) / 2;
        targetY = 30 + ((116 - boardRows * 21) / 2 + boardRows * 21) + (backgroundImage.getHeight() - ((116 - boardRows * 21) / 2 + boardRows * 21) - battleData.height) / 2;
        boardX = targetX + (monster.width - effectImage.getWidth() / 3) / 2;
        boardY = targetY + (monster.height - effectImage.getHeight()) / 2;
        // Initial enemy sprite cell by type, the same choice paint() makes for the idle pose.
        switch (monster.type) {
            case 1:
            case 2:
            case 3:
                drawFrameX = 0;
                drawFrameY = monster.height;
                break;
            case 4:
                drawFrameX = monster.width * 2;
                drawFrameY = 0;
                break;
            case 5:
                drawFrameX = 0;
                drawFrameY = 0;
                break;
            case 6:
                drawFrameX = 0;
                drawFrameY = 0;
                break;
            case 7:
                drawFrameX = 0;
                drawFrameY = 0;
                break;
        }
    }

    // ==================== 按键处理 ====================

    /**
     * 处理按键输入
     * @param key 按键码
     */
    public final void onKey(int key) {
        // Direction keys act only during selection; confirm and the item keys are accepted in any
        // state, with their own checks below.
        switch (key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (state == STATE_SELECT) {
                    moveSelection(3, 1);
                    canMove = false;
                }
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (state == STATE_SELECT) {
                    moveSelection(1, 1);
                    canMove = false;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (state == STATE_SELECT) {
                    moveSelection(2, 1);
                    canMove = false;
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (state == STATE_SELECT) {
                    moveSelection(4, 1);
                    canMove = false;
                }
                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: // 确认
                // Only sets a flag: update() consumes it when the state allows, after tick 1 in
                // the face-up view and after tick 5 in selection, and a press in any other state
                // waits until then or until a reveal or a settled turn clears it.
                hasPending = true;
                break;
            case '0':
                // 6 lies past the last slot, so '3' then uses nothing, and the next '1' press
                // starts its search at slot 0.
                context.player.itemCursor = 6;
                break;
            case '1':
                if (state == STATE_SELECT || state == STATE_SHOW_ALL) {
                    // Steps at most once through the six slots, starting after the current one,
                    // and stops on the first slot holding an item, opening dialog 51 plus that
                    // slot, so slot 2 gives 53; with no items held no dialog opens.
                    for (int idx = 0; idx < 6; idx++) {
                        context.player.itemCursor++;
                        if (context.player.itemCursor >= 6) {
                            context.player.itemCursor = 0;
                        }
                        if (context.mapView.charmCounts[context.player.itemCursor] > 0) {
                            byte dialogId = (byte) (51 + context.player.itemCursor);
                            context.showDialog(dialogId);
                            break;
                        }
                    }
                }
                break;
            case '3':
                // Items need the cooldown expired and both fighters alive; & evaluates all three
                // tests.
                if ((((itemCooldown <= 0) ? 1 : 0) & ((battleData.health > 0) ? 1 : 0) & ((context.player.health > 0) ? 1 : 0)) != 0) {
                    switch (context.player.itemCursor) {
                        case 0:
                            // Slots 0 and 1 queue one or two automatic pairs, only during
                            // selection and only when none are queued; each use empties its slot
                            // and starts the 6-tick cooldown.
                            if (state == STATE_SELECT && context.mapView.charmCounts[0] > 0 && autoPairsLeft == 0) {
                                autoPairsLeft = 1;
                                context.mapView.charmCounts[0] = 0;
                                itemCooldown = 6;
                            }
                            break;
                        case 1:
                            if (state == STATE_SELECT && context.mapView.charmCounts[1] > 0 && autoPairsLeft == 0) {
                                autoPairsLeft = 2;
                                context.mapView.charmCounts[1] = 0;
                                itemCooldown = 6;
                            }
                            break;
                        case 2:
                            // Slot 2 heals 6, capped at 12. Slot 3 fills health to 12. Both need health
                            // below 12.
                            if ((state == STATE_SELECT || state == STATE_SHOW_ALL) && context.mapView.charmCounts[2] > 0 && context.player.health < 12) {
                                context.player.health += 6;
                                if (context.player.health > 12) {
                                    context.player.health = 12;
                                }
                                context.mapView.charmCounts[2] = 0;
                                itemCooldown = 6;
                            }
                            break;
                        case 3:
                            if ((state == STATE_SELECT || state == STATE_SHOW_ALL) && context.mapView.charmCounts[3] > 0 && context.player.health < 12) {
                                context.player.health = 12;
                                context.mapView.charmCounts[3] = 0;
                                itemCooldown = 6;
                            }
                            break;
                        case 4:
                            if ((state == STATE_SELECT || state == STATE_SHOW_ALL) && context.mapView.charmCounts[4] > 0) {
                                // Slots 4 and 5 reopen the face-up view: itemQueued makes update()
                                // leave selection, and the clock restarts so the new waitTime
                                // counts from now. waitTime keeps this value until a settled turn
                                // moves into selection and sets it back to 200.
                                itemQueued = true;
                                waitTime = 100;
                                context.stageIndex = 0;
                                context.mapView.charmCounts[4] = 0;
                                itemCooldown = 6;
                            }
                            break;
                        case 5:
                            if ((state == STATE_SELECT || state == STATE_SHOW_ALL) && context.mapView.charmCounts[5] > 0) {
                                itemQueued = true;
                                waitTime = 20000;
                                context.stageIndex = 0;
                                context.mapView.charmCounts[5] = 0;
                                itemCooldown = 6;
                            }
                            break;
                    }
                }
                break;
            case '9':
                // Leaves the battle at once. The outcome still depends on the player's current health.
                finishBattle();
                // The images are dropped after the outcome is applied, so loadImages() must run
                // again before another battle is drawn.
                context.battle.releaseImages();
                context.battle.releaseEffectImages();
                break;
        }
    }
}
