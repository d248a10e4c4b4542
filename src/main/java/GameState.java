/**
 * Holds timing, phase and flag fields for one piece of game state. Both constructors store the
 * kind and call Engine.initState first. The layered one then sets layer, zeroes timer and pending,
 * sets flags, and calls Engine.startState last so it sees those values. In the mode-only
 * constructor, mode 1 overrides flags after initState.
 */
public final class GameState {
    public Element link;
    public int phase;
    public int tick;
    public int timer;
    public int elapsed;
    public int duration;
    public int target;
    public int speed;
    public int flags;
    public int limit;
    public byte state;
    public int start;
    public int end;
    public byte kind;
    public int step;
    public Element layer;
    public int pending;

    public GameState(Element layer, int mode) {
        this.kind = (byte) mode;
        Engine.initState(this);
        this.layer = layer;
        this.timer = 0;
        this.pending = 0;
        this.flags = 19661;
        Engine.startState(this);
    }

    public GameState(int mode) {
        this.kind = (byte) mode;
        switch (mode) {
            default:
                Engine.initState(this);
                break;
            case 1:
                Engine.initState(this);
                this.flags = 32768;
                break;
        }
    }
}
