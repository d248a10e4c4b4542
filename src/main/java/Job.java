/**
 * An Element2 that adds a short array, null until assigned, and passes its mode to Element2's
 * constructor.
 */
public final class Job extends Element2 {
    public short[] metrics;

    public Job(int mode) {
        super(mode);
    }
}
