/*
 * Holds and draws the game's on-screen text: story dialogue, item pickup and item-use messages,
 * map hints, and the scrolling opening story. setScene picks a set of text pages for a scene id
 * (and, for scene 0, the current game level) and rewinds to the first page. paint then draws that
 * page each frame, either as a boxed message or over the bottom dialog image. onKeyPressed steps
 * through the pages and hands control back to GameScreen by clearing its frozen flag on the last
 * one. The level-0 opening instead scrolls every row upward under a logo image and ends itself
 * once it has scrolled far enough. setScene must run before paint or onKeyPressed, because lines
 * starts out unset.
 */
import app.graphics.UiUtil;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScene {
  
    /**
     * Scene ids are the values passed to setScene and kept in scene; each picks one fixed block of
     * text in that method's switch.
     */
    public static final byte SCENE_SAVE_DONE = 1;               //保存成功
    public static final byte SCENE_CARD_RULES = 2;              //显示游戏规则  
    /**
     * setScene has no case for 3, so choosing it keeps whatever pages the previous scene left in
     * lines and only rewinds lineIndex.
     */
    public static final byte SCENE_UNUSED_3 = 3;
    public static final byte SCENE_ADVANCE_HINT = 4;            //向前走提示
    /**
     * Each pickup id from 11 to 16 and its use-hint id from 51 to 56 differ by exactly 40, in the
     * same item order (feather, shield, banana, gem, ring, crystal).
     */
    public static final byte SCENE_ANGEL_FEATHER_ITEM = 11;     //天使之羽
    public static final byte SCENE_ANGEL_SHIELD_ITEM = 12;      //天使之盾
    public static final byte SCENE_BANANA_ITEM = 13;            //回血1/2道具
    public static final byte SCENE_BLOOD_GEM_ITEM = 14;         //回血道具
    public static final byte SCENE_ANGEL_RING_ITEM = 15;        //看牌时间 道具
    public static final byte SCENE_DREAM_CRYSTAL_ITEM = 16;     //看牌道具
    public static final byte SCENE_ANGEL_FEATHER_USE = 51;      //天使之羽使用提示
    public static final byte SCENE_ANGEL_SHIELD_USE = 52;       //天使之盾使用提示
    public static final byte SCENE_BANANA_USE = 53;             //回血1/2使用提示
    public static final byte SCENE_BLOOD_GEM_USE = 54;          //回血道具使用提示
    public static final byte SCENE_ANGEL_RING_USE = 55;         //看牌时间使用提示
    public static final byte SCENE_DREAM_CRYSTAL_USE = 56;      //看牌道具使用提示
    
    /**
     * Scene 0 is the only id whose text also depends on game.level; the story scenes follow from
     * 17 to 42.
     */
    public static final byte SCENE_OPENING = 0;                 // 开头
    public static final byte SCENE_GRANDFATHER_LINES = 17;      // 爷爷临别台词
    public static final byte SCENE_GRANDMOTHER_LINES = 18;      // 姥姥临别台词
    public static final byte SCENE_ONLY_PAIR = 19;              // 只剩一对牌
    public static final byte SCENE_BIRTHDAY = 20;               // 过生日
    public static final byte SCENE_FATHER_GIFT = 21;            // 父亲送别
    public static final byte SCENE_BROTHER_LINES = 22;          // 大哥
    public static final byte SCENE_SISTER_LATE = 23;            // 大嫂让早点回来
    public static final byte SCENE_FATHER_FORBIDS = 24;         // 父亲不让出家门
    public static final byte SCENE_GODDESS_AWAKE = 25;          // 女神告知魔王复活
    public static final byte SCENE_GRANDFATHER_DREAM = 26;      // 收拾行李
    public static final byte SCENE_DEMON_TALK = 27;             // 魔王分身被毁
    public static final byte SCENE_DEMON_LORD_DEFEAT = 28;      // 拉斐尔与魔王
    public static final byte SCENE_DEMON_LORD_TAUNT = 29;       // 魔王嘲讽拉斐尔
    public static final byte SCENE_COW_DEMON = 30;              // 牛头怪登场
    public static final byte SCENE_COW_DEMON_END = 31;          // 牛头怪结束
    public static final byte SCENE_GODDESS_CHILD = 32;          // 喊智天使
    public static final byte SCENE_ELIMINATE_ALL = 33;          // 消灭所有怪
    public static final byte SCENE_CAVE_FOUND = 34;             // 找到洞了
    public static final byte SCENE_NOTHING = 35;                // 没有任何东西
    public static final byte SCENE_GODDESS_RUSH = 36;           // 女神催促消灭魔王
    public static final byte SCENE_NO_MONSTERS_LEFT = 37;       // 里面没有怪物了
    public static final byte SCENE_GODDESS_DARK_WORLD = 38;     // 女神告知世界被侵蚀          
    public static final byte SCENE_UNDERGROUND = 39;            // 地下巢穴提示
    public static final byte SCENE_DEMON_CAVE = 40;             // 魔王所在地下洞穴提示
    public static final byte SCENE_GODDESS_DEMON_LORD = 41;     // 女神 给信念  前往洞穴
    public static final byte SCENE_FINAL_FIGHT = 42;            // 魔王出场 最终大战           
    /**
     * Package-visible, with no setter other than setScene; paint and onKeyPressed both test it to
     * tell the scrolling opening from ordinary dialog.
     */
    byte scene;
    /**
     * Index of the page currently shown within lines; setScene sets it to 0, and only onKeyPressed
     * moves it forward.
     */
    private byte lineIndex;
    /**
     * Outer index is the page and inner index is the row on that page; one key press moves to the
     * next page.
     */
    private String[][] lines;
    private Font font = UiUtil.defaultFont;
    private GameScreen game;
    /**
     * Vertical position of the first row of the scrolling opening; it is set only for the level-0
     * opening and moves up 2 pixels on each paint.
     */
    private int textY;
    /**
     * Background image for the bottom dialog; its height decides where that dialog sits and how
     * its two rows are spaced.
     */
    private Image dialogFrame;

    public DialogScene(GameScreen game) {
        this.game = game;
        // The image is loaded once here and reused by every bottom-dialog paint.
        dialogFrame = UiUtil.loadImage("/images/dialRect.png");
    }

    /**
     * Replaces lines with the fixed text for the scene id, then rewinds to page 0 after the
     * switch, so every case starts from its first page.
     */
    public final void setScene(byte state) {
        scene = state;
        switch (scene) {
            case SCENE_OPENING: {
                // A switch matches by value, so the default placed before case 0 still handles
                // only levels other than 0 to 9; those keep the previous lines.
                switch (game.level) {
                    default:
                    {
                        lineIndex = 0;
                    }
                    break;
                    case 0: {
                        // Starts the story at 204 - 51 = 153, three quarters of the way down the
                        // 204-pixel screen, so it scrolls up into view.
                        textY = 204 - 204 / 4;
                        // A single page of 17 rows; the scroll shows it all at once instead of one
                        // page per key press.
                        lines = new String[][]{
                            {"传说万年以前，神州",
                            "大陆本是一片繁荣的",
                            "大陆。就算御剑飞行",
                            "一整年，也飞不到大",
                            "陆的尽头。但据说万",
                            "年前神魔大战，死亡",
                            "惨重，大陆一度萧条",
                            "万年间，妖怪当道，",
                            "恶魔横行。转眼过了",
                            "1万年，本不应该在",
                            "出现人类的地方却出",
                            "现了一家人。神魔大",
                            "战遗留下来唯一的生",
                            "存者？神？魔？而今",
                            "天刚好是这家人最小",
                            "的孩子希拉，18岁",
                            "的日子..."}
                        };
                    } {
                        lineIndex = 0;
                    }
                    break;
                    // Levels 1 to 9 share one single-page reminder under the same scene id.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:                
                    case 9: {
                        {
                            lines = new String[][]{
                                {"消灭世间所有的", 
                                "妖怪吧！ "}
                            };
                        } {
                            lineIndex = 0;
                        }
                    }
                    break;
                }
            }
            break;
            // One single-row page, so the first key press already reaches the last page and
            // unfreezes the game.
            case SCENE_SAVE_DONE: {
                lines = new String[][]{
                    {"保存游戏成功。"}
                };
            }
            break;
            // Two pages; the first key press moves to the item-key page, and the second ends the
            // dialog.
            case SCENE_CARD_RULES: {
                lines = new String[][]{
                    {"记住相同牌的位",
                    "置，敌人开启牌",
                    "时你也要开启一",    
                    "样的牌才能消灭",    
                    "敌人，蓝色的是",    
                    "时间条。"},
                    {"如果拥有道具，",
                    "则会排列在屏幕",      
                    "上方，１键选择",      
                    "道具，３键使用",      
                    "道具，０键取消",      
                    "选择。"}
                };
            }
            break;
            // Any first row whose width does not equal the reference width in drawTextBox is shown
            // in the bottom dialog instead of the centered box.
            case SCENE_ADVANCE_HINT: {
                lines = new String[][]{
                    {"D2继续前进吧!"}
                };
            }
            break;
            case SCENE_ANGEL_FEATHER_ITEM: {
                lines = new String[][]{
                    {"得到了天使之羽",
                    "可自动翻牌一次"}
                };
            }
            break;
            case SCENE_ANGEL_SHIELD_ITEM: {
                lines = new String[][]{
                    {"得到了天使之盾",
                    "可自动翻牌两次"}
                };
            }
            break;
            case SCENE_BANANA_ITEM: {
                lines = new String[][]{
                    {"得到了香焦一只",
                    "可增加一半血量"}
                };
            }
            break;
            case SCENE_BLOOD_GEM_ITEM: {
                lines = new String[][]{
                    {"得到血红宝石一",
                    "块，可补满血量"}
                };
            }
            break;
            case SCENE_ANGEL_RING_ITEM: {
                lines = new String[][]{
                    {"得到了天使光环",
                    "可持续十秒看牌"}
                };
            }
            break;
            case SCENE_DREAM_CRYSTAL_ITEM: {
                lines = new String[][]{
                    {"得到了梦幻水晶",
                    "可以无限时看牌"}
                };
            }
            break;
            case SCENE_ANGEL_FEATHER_USE: {
                lines = new String[][]{
                    {"天使之羽可自动",
                    "翻牌一次，在看", 
                    "完牌后使用"}
                };
            }
            break;
            case SCENE_ANGEL_SHIELD_USE: {
                lines = new String[][]{
                    {"天使之盾可自动",
                    "翻牌两次，在看", 
                    "完牌后使用"}
                };
            }
            break;
            case SCENE_BANANA_USE: {
                lines = new String[][]{
                    {"香焦可增加一半", 
                    "血量"}
                };
            }
            break;
            case SCENE_BLOOD_GEM_USE: {
                lines = new String[][]{
                    {"血红宝石可补满", 
                    "血量"}
                };
            }
            break;
            case SCENE_ANGEL_RING_USE: {
                lines = new String[][]{
                    {"天使光环可持续",
                    "十秒看牌，在看", 
                    "牌时使用"}
                };
            }
            break;
            case SCENE_DREAM_CRYSTAL_USE: {
                lines = new String[][]{
                    {"梦幻水晶可以无",
                    "限时看牌，在看", 
                    "牌时使用"}
                };
            }
            break;    
            // Two-row speaker pages; only the first row of each page is measured when drawTextBox
            // chooses the box style.
            case SCENE_GRANDFATHER_LINES: {
                lines = new String[][]{
                    {"爷爷：早点消灭魔王回",
                     "来吧！　　　　　　"},
                    {"希拉：爷爷等我的好消",
                     "息！　　　　　　　"}
                };
            }
            break;   
            case SCENE_GRANDMOTHER_LINES: {
                lines = new String[][]{
                    {"姥姥：孩子，姥姥真舍",
                     "不得你！　　　　　"},
                    {"希拉：姥姥放心我会早",
                     "点回来的。　　　　"}
                };
            }
            break;   
            case SCENE_ONLY_PAIR: {
                lines = new String[][]{
                    {"只剩一对牌，但",
                     "还没有消灭敌人", 
                     "敌方重新洗牌"}
                };
            }
            break;
            // Seven pages; the game stays frozen while each press moves one page, until the
            // seventh page.
            case SCENE_BIRTHDAY: {
                lines = new String[][]{
                    {"希拉：爷爷今天是我的",
                     "18岁生日哦，记得爷爷"},
                    {"去年说当我18岁时就让",
                     "我出去外面闯闯的。"},
                    {"爷爷：乖孙，现在大陆",
                     "上妖魔横行，爷爷也是"},
                    {"为你好.          "}, 
                    {"希拉：爷爷。。。   "},
                    {"爷爷：好了！等等我和",
                     "你父亲商量一下，再说"},
                    {"希拉：爷爷骗我。。　"}
                };
            }
            break; 
            case SCENE_FATHER_GIFT: {
                lines = new String[][]{
                    {"父亲：孩子，我都知道",
                     "了，这也许是你的宿命"},
                    {"吧！              "},
                    {"希拉：老爸我会想你的",
                     "。　　　　　　　   "}
                };
            }
            break;
            case SCENE_BROTHER_LINES: {
                lines = new String[][]{
                    {"大哥：希拉，行了不要",
                     "哭哭啼啼的。。。  "},
                    {"你已经18岁了。     "}
                };
            }
            break;
            case SCENE_SISTER_LATE: {
                lines = new String[][]{
                    {"大嫂：小希拉，要记得",
                     "早晚要吃好睡好哦， "}, 
                    {"外面不比家里，记得早",
                     "点回来。          "}, 
                    {"希拉：好的。　　　 "}
                };
            }
            break;
            case SCENE_FATHER_FORBIDS: {
                lines = new String[][]{
                    {"希拉：老爸，爷爷骗我",
                     "，说让我18岁时出去闯"},
                    {"闯的。。。         "},
                    {"父亲：好了！儿子啊。",
                     "今天是你的生日，就不"},
                    {"要考虑出去瞎逛了，乖",
                     "哦！好好在家不是很"},
                    {"好吗?            "},
                    {"希拉：老爸也这样， ", 
                     "不理你们了啦！　　"}
                };
            }
            break;
            case SCENE_GODDESS_AWAKE: { 
                lines = new String[][]{
                    {"女神：我的孩子啊！",
                     "你的神识还没苏醒，但"},
                    {"魔王已经再次复活了,",
                    "现在大陆之上只有你能"},
                    {"阻止他,去吧！    "},
                    {"希拉：？？？？？？"},
                    {"女神：我将会引导你向",
                     "正确的方向前进的。我"},
                    {"就存活在你的意识你，",
                     "去吧！　　　　　　"}
                };
            }
            break;
            case SCENE_GRANDFATHER_DREAM: { 
                lines = new String[][]{
                    {"爷爷：孙子啊！你什么",
                     "也不用讲了，昨天我梦"},
                    {"见了女神，该走的路还",
                     "是要去走，你收拾一下"},
                    {"今天就离开这里吧！　"},
                    {"希拉：爷爷，难道我昨",
                     "天的梦也是真的？　　"},
                    {"爷爷：也许吧，早点消",
                     "灭魔王回来吧，记得　"},
                    {"等等去，你老爸他们那",
                     "说一下。　　　　　　"},
                    {"希拉：好！ 呵呵终于",
                     "可以出去闯咯。　　　"}
                };
            }
            break;
            // The last page of this scene is the one that switches GameScreen to its cutscene
            // state in onKeyPressed.
            case SCENE_DEMON_TALK: { 
                lines = new String[][]{
                    {"魔王：没想到你",
                     "竟能把我的分身", 
                     "毁灭。我在魔谷",
                     "等着你．．．"}
                };
            }            
            break;
            case SCENE_DEMON_LORD_DEFEAT: { 
                lines = new String[][]{
                    {"魔王：没有想到，万年",
                     "前被你打败了，万年后"},
                    {"还是一样。拉斐尔。。",
                     "。　　　　　　　　　"},
                    {"希拉：拉斐尔？？　　"}
                };
            }            
            break;
            case SCENE_DEMON_LORD_TAUNT: { 
                lines = new String[][]{
                    {"魔王：哈哈，没有想到",
                     "把拉斐尔，万年前我败"},
                    {"给你了，万年后你的力",
                     "量还没苏醒，却败在"},
                    {"我手里，去死吧。。。"}
                };
            }            
            break;
            case SCENE_COW_DEMON: { 
                lines = new String[][]{
                    {"牛头怪：天堂有",
                     "路你不走，老牛", 
                     "的地盘你偏闯，",
                     "去死吧！"}
                };
            }            
            break;
            case SCENE_COW_DEMON_END: { 
                lines = new String[][]{
                    {"牛头怪：啊．．",
                     "魔主一定会帮我", 
                     "报仇的．．．"}
                };
            }            
            break;
            case SCENE_GODDESS_CHILD: { 
                lines = new String[][]{
                    {"女神：我的孩子啊。",
                     "你是智天使拉斐尔，"},
                    {"当初你为了阻止你的阴",
                     "暗面也就是魔王，"},
                    {"危害整个神洲大陆，而",
                     "被迫转转世人界，"},
                    {"当你苏醒的时候你的阴",
                     "暗面也跟的苏醒了，"},
                    {"现在你的宿命已经完成",
                     "了，也是让你回来的时"},
                    {"候了。             "}
                };
            }            
            break;
            case SCENE_ELIMINATE_ALL: { 
                lines = new String[][]{
                    {"消灭所有怪物才",
                     "能离开这里。"}
                };
            }             
            break;
            case SCENE_CAVE_FOUND: { 
                lines = new String[][]{
                    {"这边有个山洞，",
                     "可以进去看看。"}
                };
            }             
            break;
            case SCENE_NOTHING: { 
                lines = new String[][]{
                    {"没有任何东西！"}
                };
            }             
            break;
            case SCENE_GODDESS_RUSH: { 
                lines = new String[][]{
                    {"女神：希拉，这只是魔",
                     "王的一小部分力量，"},
                    {"要赶紧消灭他不然等他",
                     "的力量全部复苏那世界"},
                    {"就真的进入黑暗了。"},
                    {"希拉：知道！我会赶紧",
                     "消灭魔王的！      "},
                    {"女神：好了继续向前进", 
                     "吧！             "}
                };
            }             
            break;
            case SCENE_NO_MONSTERS_LEFT: { 
                lines = new String[][]{
                    {"里面已经没有怪", 
                     "物了。"}
                };
            }             
            break;
            case SCENE_GODDESS_DARK_WORLD: { 
                lines = new String[][]{
                    {"女神：没有想到",
                     "黑暗已经把这个", 
                     "世界侵蚀成这样",
                     "了。你看前面那",
                     "死尸就是被侵蚀",
                     "的。"},
                    {"希拉：为什么，", 
                     "和平不是很好，",
                     "为什么要有黑暗",
                     "存在啊。。。"},
                    {"女神：希拉。你",
                     "要坚强，这也不",
                     "是我愿意看到的",
                     "，赶紧的消灭魔",
                     "王才能让这个世",
                     "界恢复和平。"},
                    {"希拉：会的。虽",
                     "然我的力量很渺",
                     "小，但我会尽力",
                     "消灭魔王及怪物",
                     "的。"}
                };
            }             
            break;
            case SCENE_UNDERGROUND: { 
                lines = new String[][]{
                    {"有怪物的地下巢",
                     "穴，找找消灭了", 
                     "再去其他地方。"}
                };
            }             
            break;
            case SCENE_DEMON_CAVE: { 
                lines = new String[][]{
                    {"魔王好象就在这",
                     "个地下洞穴里，", 
                     "先把上面的怪物",
                     "杀光再下去吧！"}
                };
            }             
            break;
            case SCENE_GODDESS_DEMON_LORD: { 
                lines = new String[][]{
                    {"女神：魔王就在里面了",
                     "，进去吧！我的孩子，"},
                    {"相信你能打败魔王的。"},
                    {"希拉：就算不能消灭魔",
                     "王，为了这个世界的和"},
                    {"平，我也会跟他同归于",
                     "尽的。             "},
                    {"女神：为什么万年过去",
                     "了，你还没有变、拉、"},
                    {"斐、去吧！         "}
                };
            }             
            break;
            case SCENE_FINAL_FIGHT: { 
                lines = new String[][]{
                    {"魔王：终究你还",
                     "是来了！以你现", 
                     "在的力量没资格",
                     "与我对抗。先打", 
                     "败我的那些仆人",
                     "们吧！哈哈！"}
                };
            }             
            break;
        }
        // Reached for every id, including ids with no case, so a fresh scene never begins partway
        // through its pages.
        lineIndex = 0;
    }

    /**
     * Draws one frame: the level-0 opening as a scrolling story, and every other scene as the
     * current page in a box or dialog.
     */
    public final void paint(Graphics g) {
        // The opening scroll applies only while both the scene is 0 and the level is 0; scene 0 at
        // other levels uses the normal text box.
        boolean logoScene = (scene == SCENE_OPENING) & (game.level == 0);
        if (logoScene) {
            
            // Clears the whole 176 by 204 screen to black before the text and logo are drawn over
            // it.
            g.setColor(0);
            g.fillRect(0,0,176,204);
            
            g.setColor(0xffffff);            
            
             // The logo image is loaded again on every paint of the opening and stored on the game
             // object.
             game.logoImage = UiUtil.loadImage("/images/stoyBack.png");
            
            // Clips the text to the area below the logo's bottom edge, which is shifted down by
            // MapView.speed, so rows scrolling upward disappear under the logo instead of over it.
            g.setClip(0,game.logoImage.getHeight() + MapView.speed,176,204-MapView.speed);
            UiUtil.drawCenteredText(g, lines[lineIndex], 0, lines[lineIndex].length + 1, textY);
            // The clip is reset to the full screen before the logo is drawn, so the logo itself is
            // not cut by the text clip.
            g.setClip(0,0,176,204);
            g.drawImage(game.logoImage, (176 - game.logoImage.getWidth()) / 2, MapView.speed, 0);
            // Moving 2 pixels per frame is the only thing that advances the opening; no key press
            // is needed to scroll it.
            textY -= 2;                    

            // Ends once the bottom of all 17 rows rises above y 130; for example, with a 12-pixel
            // font the rows span 204 pixels, so textY must fall below -74, which takes 114 frames
            // from 153.
            if (textY + lines[lineIndex].length * font.getHeight() < 130) {
                // Ends the story with the same key code as a manual skip, so both paths leave the
                // game in the same state.
                onKeyPressed(-21);
            }
            
            // A red label meaning skip sits in the bottom-left corner, one font height above the
            // screen bottom.
            g.setColor(0xff0000);
            g.drawString("跳过", 5, 204 - font.getHeight(), 0);
            
        } else {
            // Passes the field itself, so the box always shows the page chosen by the latest
            // setScene.
            drawTextBox(g, lines);
        }
    }

    /**
     * Draws a filled panel with a black outer border and three inset borders, each one pixel
     * further in and two pixels smaller per side pair.
     */
    private final void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xf8e0a8);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        // In MIDP, drawRect covers width + 1 by height + 1 pixels, so this border reaches one
        // pixel past the fill on the right and bottom edges.
        g.drawRect(x, y, w, h);
        g.setColor(0x9c8a73);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xe4ceac);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0xe4ceac);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
    }

    /**
     * Chooses between a centered framed box sized to the text and the bottom dialog image, based
     * only on the width of the page's first row.
     */
    private final void drawTextBox(Graphics g, String[][] lines) {
        // Reference width compared against the first row of the page; the comparison is an exact
        // pixel match, not a minimum or maximum.
        int size = font.stringWidth("成这次的任务你");
        // 首行与参照文本等宽时用居中边框显示，否则用底部对话框
        if (font.stringWidth(lines[lineIndex][0]) == size) {
            // Height allows one extra row of padding: a two-row page gets three font heights, with
            // half a row of space above the text.
            int h = font.getHeight() * (lines[lineIndex].length + 1);
            int w = size + 20;
            // Centers the box on the 176 by 204 screen; with a 12-pixel font and two rows, h is 36
            // and y is (204 - 36) / 2 = 84.
            int x = (176 - w) / 2;
            int y = (204 - h) / 2;

            drawFrame(g, x, y, w, h);
            // The text starts half a font height below the box top, which splits the one row of
            // padding between the top and bottom.
            UiUtil.drawTextBlock(g, lines[lineIndex], 0, lines[lineIndex].length, y + font.getHeight() / 2, font, 0, Graphics.HCENTER);

        } else {
            int x = 0;
            // Anchors the dialog image to the bottom of the 204-pixel screen at the left edge.
            int y = 204 - dialogFrame.getHeight();
            // Centers room for exactly two rows inside the image; pages with more rows in this
            // style run past that space.
            int spacing = (dialogFrame.getHeight() - font.getHeight() * 2) / 2;

            g.drawImage(dialogFrame, x, y, 0);
            // Uses the same row range as the boxed style, with a left offset of 0 and a different
            // final argument from the centered path.
            UiUtil.drawTextBlock(g, lines[lineIndex], 0, lines[lineIndex].length, y + spacing, font, 0, 2);
        }
    }

    /**
     * Takes any key for normal dialog and only the specific code -21 for the scrolling opening;
     * paint also calls it to end the opening.
     */
    public final void onKeyPressed(int keyCode) {
        boolean logoScene = (scene == SCENE_OPENING) & (game.level == 0);
        if (logoScene) {
            // Other keys are ignored during the opening, so the story keeps scrolling until paint
            // reaches its end or this key arrives.
            if (keyCode == -21) {
                // Unfreezes the game and sets the player's scriptedWalk flag, so play continues
                // with a scripted walk after the story.
                game.frozen = false;
                game.player.scriptedWalk = true;
            }
        } else {
            // On the last page, the press closes the dialog by unfreezing the game; lineIndex
            // stays at the last page until the next setScene.
            if (lineIndex >= lines.length - 1) {
                game.frozen = false;
                // Only this scene starts a cutscene after its text, setting GameScreen's script
                // step to 12.
                if (scene == SCENE_DEMON_TALK) {
                    game.state = GameScreen.STATE_CUTSCENE;
                    game.scriptStep = 12;
                }
            } else {
                // A byte index is enough, since the longest scene here has seven pages.
                lineIndex++;
                // Sets frozen on every page turn, so the game stays paused until the last page
                // even if it had not been paused before.
                game.frozen = true;
            }
        } 
    }
}
