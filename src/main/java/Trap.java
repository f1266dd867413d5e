/*
 * An invisible one-shot hazard. It damages a runner who steps into it unless the runner is
 * invincible, or removes one health point from the first overlapping active enemy, and in either
 * case it deactivates itself.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Trap extends Sprite
{
    public static final byte TYPE_BASIC = 1;

    public Trap()
    {
        active = true;
    }

    public final void paint(Graphics g)
    {
    }

    public final void onPlayerTouch(Runner runner)
    {
        if (runner.active)
        {
            if (runner.posX + runner.width > posX &&
                runner.posX < posX + width &&
                runner.posY - runner.height < posY &&
                runner.posY > posY - height)
            {
                // The trap is used up even when invincibility blocks the damage.
                deactivate();

                if (runner.invincibleTimer <= 0)
                {
                    runner.takeDamage(1);
                }
            }
        }
    }

    private final boolean hitEnemy(Enemy enemy)
    {
        if (enemy.overlapsTrap(this))
        {
            enemy.health--;
            game.items.addExplode(enemy.posX, enemy.posY);
            deactivate();
            return true;
        }
        return false;
    }

    /**
     * At most one enemy is hit per call: hitEnemy deactivates the trap, and the loop stops at the
     * first hit in list order.
     */
    public final void checkEnemies(Vector enemies)
    {
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy enemy = (Enemy)enemies.elementAt(i);

            if (enemy.active)
            {
                if (hitEnemy(enemy))
                {
                    break;
                }
            }
        }
    }
}
