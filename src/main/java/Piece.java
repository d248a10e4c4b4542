/**
 * Carries a single byte type, zero until assigned, with no constructor of its own.
 */
public final class Piece {
    public byte type;
}
