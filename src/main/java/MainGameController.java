public final class MainGameController {
    public static void initView(Element view) {
        // kind 36: defaults, plus placeholders process()/evaluate() reach before anything else fills them
        Helper.prepare(view);
        view.children[4] = new Element(168);
        view.children[5] = new Element(168);
        view.children[13] = new Element(130);
        // [7] the cell cursor (kind 137: [0] its frame, [1] its Slot) that update kind 36 places each frame
        Job frame = new Job(0);
        frame.metrics = new short[28];
        view.children[7] = new Element(frame, 137);
        // its Slot is the cursor's (the session's marker slot, Engine2.cursor()), so that it follows the arrows
        ((Element) view.children[7]).children[1] = Engine2.slotOf(Engine.elementIn(Engine2.getPlayer(), 4));
    }

    // Marks entry `index` of the screen's list (children[13]) and flips its state when the screen is armed.
    public static void toggle(int index, boolean armed, Element screen) {
        Element list = (Element) screen.children[13];
        Element entry = list == null ? null : Engine2.entryAt(index, list);
        if (armed && entry != null) {
            // Only 0 turns into 1. Any other value turns into 0.
            entry.active = (short) (entry.active == 0 ? 1 : 0);
        }
        // The phase is set even when the screen is not armed or the entry is missing.
        Engine.setPhase(index, armed, screen);
    }

    // Default message handling of a screen: offer the message to the panels attached to it.
    public static boolean forwardToChildren(Element source, int message, int data, Element screen) {
        for (java.util.Enumeration children = Engine.parentTable.keys(); children.hasMoreElements();) {
            Element child = (Element) children.nextElement();
            // A proxy that forwards to this same screen is skipped, so the message does not come
            // straight back to the screen.
            boolean proxy = child.children != null && child.children.length > 4 && child.children[4] == screen;
            // Only direct children (parentTable value == screen) are offered the message.
            // Hashtable enumeration order is unspecified, so which child takes it first is not
            // fixed.
            if (child != source && !proxy && Engine.parentTable.get(child) == screen && forward(source, message, data, child)) {
                return true;
            }
        }
        return false;
    }

    // evaluate() on target, unless target is a forwarding kind with nobody to forward to.
    public static boolean forward(Element source, int message, int data, Element target) {
        if (target == null || target.children == null) {
            return false;
        }
        switch (target.kind) {
            case 7: case 18: case 20: case 36: case 83: case 106: case 109: case 145: case 148: case 152: case 155: case 171:
                // A forwarding kind with no owner in children[4] refuses the message instead of
                // evaluating it.
                if (target.children.length < 5 || target.children[4] == null) {
                    return false;
                }
                break;
            default:
                break;
        }
        return target.evaluate(source, message, data);
    }

    // owner first: a forwarding proxy (kind 7/106) passes updates and messages on to its owner (children[4]).
    public static void addChild(Element owner, Element child) {
        if (child == null) {
            return;
        }
        // An owner already set is kept, and a proxy is never made its own owner.
        if ((child.kind == 7 || child.kind == 106) && child.children[4] == null && child != owner) {
            child.children[4] = owner;
        }
        Engine.addChild(child, owner);
    }

    // Kind 188: the style the element is drawn with.
    public static void setStyle(Style style, Element element) {
        // A null style removes the entry rather than storing null, which Hashtable would reject.
        if (style == null) Engine2.styles.remove(element);
        else Engine2.styles.put(element, style);
        Engine.redraw(element);
    }

    public static void select(int slot, Element chooser) {
        // kind 112: counters[7] is the chosen slot; its marker (children[25]) moves to the slot's offsets
        if (chooser == null || chooser.counters.length < 8) {
            return;
        }
        chooser.counters[7] = slot;
        // Without both offset tables and a marker Element, only counters[7] changes.
        if (chooser.children.length > 28 && chooser.children[27] instanceof int[] && chooser.children[28] instanceof int[]
                && chooser.children[25] instanceof Element && slot >= 0 && slot < ((int[]) chooser.children[27]).length) {
            Engine.setPosition(((int[]) chooser.children[27])[slot], ((int[]) chooser.children[28])[slot], (Element) chooser.children[25]);
        }
        Engine.redraw(chooser);
    }

    // kinds that the Element constructor allocates under another kind: {alias..., allocated kind}
    private static final short[][] KIND_GROUPS = {
        {4, 66, 78, 86, 133, 140, 146, 186, 190, 7}, {63, 5}, {95, 120, 13}, {15, 42, 43, 126, 157, 162, 167},
        {36, 18}, {19, 53, 99, 69}, {80, 177}, {152, 155}};

    public static void setEntry(int index, int value, Element table) {
        Object rows = Engine.childIn(table, 3);
        if (rows instanceof int[][] && index >= 0 && index < ((int[][]) rows).length) {
            int[] row = ((int[][]) rows)[index];
            if (row != null && row.length > 0) row[0] = value;
        }
    }

    public static boolean sameKind(int kind, int other) {
        // Example: 66 and 4 both map to 7, so sameKind(66, 4) is true; 152 and 155 both map to
        // 155.
        return kind == other || canonicalKind(kind) == canonicalKind(other);
    }

    private static int canonicalKind(int kind) {
        for (int g = 0; g < KIND_GROUPS.length; g++) {
            short[] group = KIND_GROUPS[g];
            for (int i = 0; i < group.length; i++) if (group[i] == kind) return group[group.length - 1];
        }
        return kind;
    }

    public static void activate(Element element) {
        if (element != null) {
            element.active = 1;
            Engine.redraw(element);
        }
    }

    public static void invalidate(Element element) {
        if (element != null) {
            short[] box = Engine2.getBounds(element);
            Engine.invalidate(box[0], box[1], box[2], box[3], element);
        }
    }

    // key frame `index` of a path: {time, x, y} at 3*index (path may be absent: kind 112 never fills children[29])
    public static void setPoint(int index, int time, int[] point, short[] path) {
        // Frame i takes slots 3i to 3i+2. A path of length 9 holds frames 0, 1 and 2; index 3 is
        // ignored.
        if (path == null || point == null || point.length < 2 || index * 3 + 2 >= path.length) {
            return;
        }
        // Time and coordinates are cut to short.
        path[index * 3] = (short) time;
        path[index * 3 + 1] = (short) point[0];
        path[index * 3 + 2] = (short) point[1];
    }

    // kind 112 (slot picker): puts the cursor (children[25]) on the chosen slot (counters[7])
    public static void update(Element element) {
        if (element == null) {
            return;
        }
        if (element.kind == 112 && element.children[27] instanceof int[] && element.children[28] instanceof int[]) {
            int chosen = element.counters[7];
            int[] xs = (int[]) element.children[27];
            int[] ys = (int[]) element.children[28];
            Element cursor = Engine.elementIn(element, 25);
            // The cursor moves only when the chosen slot lies inside both offset tables.
            if (cursor != null && chosen >= 0 && chosen < xs.length && chosen < ys.length) {
                Engine.setPosition(xs[chosen], ys[chosen], cursor);
            }
        }
        Engine.redraw(element);
    }

    // the application root asked to quit (message -109)
    public static void close(Element root) {
        Engine.setVisible(false, root);
        if (Engine2.midlet != null) {
            // Tests set Engine2.midlet in Host, so this call is reached there as well.
            Engine2.midlet.notifyDestroyed();
        }
    }

    // how many children of holder are elements of the given kind, or layouts of that type
    public static int count(int kind, Element holder) {
        int found = 0;
        for (int i = 0; holder != null && holder.children != null && i < holder.children.length; i++) {
            Object value = holder.children[i];
            // Elements nested in Element[] parts are not counted; only Layout[] parts are
            // searched.
            if (value instanceof Element && ((Element) value).kind == kind) {
                found++;
            } else if (value instanceof Layout[]) {
                Layout[] layouts = (Layout[]) value;
                for (int j = 0; j < layouts.length; j++) {
                    if (layouts[j] != null && layouts[j].type == kind) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    public static int getX(Shape shape) {
        int[] point = shape == null ? null : (int[]) Helper.shapePoints.get(shape);
        return point == null ? 0 : point[0];
    }
}
