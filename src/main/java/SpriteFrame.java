/*
 * Frame holding an lcdui Image with a type byte taken from the constructor mode and a parent
 * Element2.
 */
import javax.microedition.lcdui.Image;

public final class SpriteFrame extends Element2 {
    public Image image;
    public byte type;
    public Element2 parent;
    public final Image getImage() {
        return this.image;
    }

    public SpriteFrame(int mode) {
        super(0);
        this.type = (byte) mode;
        switch (mode) {
        }
    }
}
