/**
 * One game object: the player, an enemy, a player shot, an enemy shot, a pickup, or a particle.
 * GameCanvas keeps them in fixed pools and reuses a slot once it is inactive.
 */
public final class Actor {
    /**
     * Set by setPosition; reset clears only this flag, so a freed slot keeps every other field
     * until it is taken again.
     */
    public boolean active;
    public boolean dying;
    public int x, y;
    /**
     * Half extents of the box around (x, y); setPosition leaves them alone, so whoever takes a
     * slot sets them, as the test helpers shoot and pickUp do.
     */
    public int halfWidth, halfHeight;
    /** Player: weapon level 0..8. Enemy: its spawn row in moveTable. Shot: its type. */
    public int level;
    /** Enemy type code (moveTable byte 3) or particle kind. */
    public int kind;
    public int health;
    public int score;
    public int damage;
    public int speed;
    public int speedX, speedY;
    public int direction;
    public int heading;
    public int phase;
    public int attackStep;
    public boolean countUp;
    public boolean altMode;
    public int timer;
    /** Death or explosion counter. */
    public int tick;
    public boolean linked;
    public int partner;
    /** Item code an enemy drops, or the item a pickup stands for. */
    public int drop;
    public int slot;
    public boolean flash;
    public int flashTimer;
    public int flashOffsetX, flashOffsetY;
    public boolean hitEffect;
    public boolean boss;
    /** Movement-script frame index and the ticks spent in it. */
    public int frame;
    public int frameTick;

    /** Takes a free slot into use at (x, y), clearing what its previous use left behind. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        active = true;
        dying = false;
        tick = 0;
        frame = 0;
        frameTick = 0;
        boss = false;
        linked = false;
        flash = false;
        timer = 0;
        attackStep = 0;
    }

    /** Frees a dead enemy's slot. */
    public void reset() {
        active = false;
    }
}
