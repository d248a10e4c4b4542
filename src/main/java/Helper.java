import java.util.Hashtable;

public final class Helper {
    public static void initBuffers(Element view) {
        // kind 152: default shorts, box made, no text yet
        Engine2.initDefaults(view);
        Engine.setText(null, view);
    }

    public static void setState(boolean playing, Element animation) {
        // shorts[8] of an animation: 0 waits counters[3] then plays, 3 stopped
        if (animation.shorts.length > 8) {
            animation.shorts[8] = (short) (playing ? 0 : 3);
        }
        Engine.setPaused(!playing, animation);
        Engine.redraw(animation);
    }

    public static void prepare(Element view) {
        // default state of a fresh view (kinds 25, 155, 188): cleared shorts, a box, active
        for (int i = 0; i < view.shorts.length; i++) {
            view.shorts[i] = 0;
        }
        Engine2.getBounds(view);
        view.active = 1;
    }

    public static void link(Element target, Element element) {
        // kind 83 keeps what it is tied to in children[5] (its watcher sits in [6])
        if (element != null && element.children != null && element.children.length > 5) {
            element.children[5] = target;
        }
    }

    // A timer (kind 136) counts down on the main clock.
    public static void register(Element timer) {
        // The check keeps a timer from being attached twice.
        if (!Engine2.isAttached(timer)) {
            Engine2.attach(timer);
        }
    }

    public static short countOf(Element holder) {
        // a layout holder (kind 192) keeps its number of layouts in entryCount
        return holder == null ? 0 : holder.entryCount;
    }

    public static Element copyOf(Element original) {
        if (original == null) {
            return null;
        }
        Element copy = new Element();
        copy.kind = original.kind;
        // arraycopy copies references, so the copy shares its child objects with the original.
        // Only the arrays themselves are new.
        copy.children = new Object[original.children.length];
        System.arraycopy(original.children, 0, copy.children, 0, copy.children.length);
        copy.shorts = new short[original.shorts.length];
        System.arraycopy(original.shorts, 0, copy.shorts, 0, copy.shorts.length);
        copy.counters = new int[original.counters.length];
        System.arraycopy(original.counters, 0, copy.counters, 0, copy.counters.length);
        copy.active = original.active;
        copy.entryCount = original.entryCount;
        // The box is copied into a fresh array so that moving or resizing the copy leaves the
        // original's bounds alone. Only entries 0 to 3 are taken.
        short[] box = (short[]) Engine.boxes.get(original);
        if (box != null) {
            Engine.boxes.put(copy, new short[] {box[0], box[1], box[2], box[3]});
        }
        return copy;
    }

    public static void setOwner(Element owner, Element element) {
        // the owner is children[1] (getOwner / getParent read it there)
        if (element != null && element.children.length > 1) {
            element.children[1] = owner;
        }
    }

    public static void watch(Element tracked, int limit, Element watcher) {
        // kind 80 watches children[2] until it reaches counters[1] (-1: no limit)
        if (watcher == null || watcher.children.length < 3 || watcher.counters.length < 2) {
            return;
        }
        watcher.children[2] = tracked;
        watcher.counters[1] = limit;
    }

    /**
     * Counts the dispatchFrom calls now running. Once it passes 6, route, pipeEvent's menu pass
     * and dispatchFrom all return false, so elements that hand a message back and forth stop after
     * a few rounds.
     */
    private static int eventDepth;

    public static boolean route(Element source, int message, int data, Element container) {
        // offer the message to the container's parts (single elements and Element[] lists), first taker wins
        if (container == null || container.children == null || eventDepth > 6) return false;
        for (int i = 0; i < container.children.length; i++) {
            Object part = container.children[i];
            if (part instanceof Element[]) {
                Element[] list = (Element[]) part;
                for (int k = 0; k < list.length; k++) if (dispatchFrom(source, message, data, list[k], container)) return true;
            } else if (part instanceof Element && dispatchFrom(source, message, data, (Element) part, container)) {
                return true;
            }
        }
        return false;
    }

    public static boolean pipeEvent(Element source, int message, int data, Element host) {
        // a code posted to the play screen (Engine2.post) becomes its pending command, as its key 7 sets counters[3]
        if (message == Engine2.POSTED && host != null && host.kind == 40) {
            Engine.applyStatus(data, host);
            return true;
        }
        // the map screen's cell menu posts 11 when it closes itself, 3 when its entry is chosen (MenuScreen.accepts(1)):
        // the screen lets it go, and on 3 asks for the play screen
        if (message == Engine2.POSTED && host != null && host.kind == 8 && (data == 11 || data == 3)) {
            Engine2.closeMenu(false, false, true, host);
            if (data == 3) {
                Engine2.sendEvent(40, (Region) Engine.childIn(Engine.elementIn(Engine.root, 10), 11));
            }
            return true;
        }
        // menus first (MenuScreen parts and kind-119 menu lists), then the host's own default
        if (host != null && host.children != null && eventDepth <= 6) {
            for (int i = 0; i < host.children.length; i++) {
                Object part = host.children[i];
                boolean menu = part instanceof MenuScreen || part instanceof Element && ((Element) part).kind == 119;
                if (menu && dispatchFrom(source, message, data, (Element) part, host)) return true;
            }
        }
        // forwardToChildren calls evaluate directly, not through dispatchFrom, so eventDepth
        // neither counts nor limits this path.
        return MainGameController.forwardToChildren(source, message, data, host);
    }

    public static boolean dispatch(Element source, int message, int data, Element target) {
        return dispatchFrom(source, message, data, target, null);
    }

    private static boolean dispatchFrom(Element source, int message, int data, Element target, Element from) {
        // A target is never offered a message by the container it sits in, nor by its own sender,
        // so a message does not go straight back to where it came from.
        if (target == null || target == from || target == source || eventDepth > 6) return false;
        // The depth is raised before evaluate and lowered in finally. An exception thrown in
        // evaluate therefore leaves it unchanged; otherwise later routing would stay refused.
        eventDepth++;
        try {
            return target.evaluate(source, message, data);
        } finally {
            eventDepth--;
        }
    }

    // Shape carries no fields; its point lives here. Entries of the code table are made once.
    static Hashtable shapePoints = new Hashtable();
    private static Hashtable codeEntries = new Hashtable();

    public static Element getElementRef(int index, Element holder) {
        return Engine.elementIn(holder, index);
    }

    // the entry of a key code: a kind-28 record with shorts[0] = code
    public static Element entryFor(int code) {
        // Each code is cached, so the same code always returns the same entry object and entries
        // can be compared with ==.
        Integer key = new Integer(code);
        Element entry = (Element) codeEntries.get(key);
        if (entry == null) {
            entry = new Element((short) code, (short) 0, (byte) 0, (byte) 0);
            codeEntries.put(key, entry);
        }
        return entry;
    }

    // the entry's code joins the target's list (Engine2.attach(int, list))
    public static void apply(Element entry, Element target) {
        if (entry == null || target == null) {
            return;
        }
        Engine2.attach(entry.shorts[0], target);
        Engine.redraw(target);
    }

    // element parts (kinds 15, 42, 43, 126, 157, 162): [0] the description, [1] the parent (getParent)
    public static void finishSetup(Element parent, Job description, Element element) {
        element.children[0] = description;
        element.children[1] = parent;
        element.shorts[4] = -1;
        if (description != null) {
            // Without a description the box keeps whatever size getBounds gives.
            short[] box = Engine2.getBounds(element);
            box[2] = (short) description.width;
            box[3] = (short) description.height;
        }
    }

    public static boolean isNull(Element element) {
        return element == null;
    }

    // the centre cell of an element's footprint (counters[3], [4] and its Layout's size)
    public static Shape shapeOf(Element target) {
        Shape shape = new Shape();
        int x = 0;
        int y = 0;
        if (target != null && target.counters != null && target.counters.length > 4) {
            x = target.counters[3];
            y = target.counters[4];
            if (target.children != null && target.children.length > 1 && target.children[1] instanceof Layout) {
                Layout layout = (Layout) target.children[1];
                // Integer halves: counters[3] = 10 with a Layout 5 wide gives x = 12.
                x += layout.width / 2;
                y += layout.height / 2;
            }
        }
        // Points are kept per Shape object and nothing here removes them, so the table gains one
        // entry on every shapeOf call.
        shapePoints.put(shape, new int[] {x, y});
        return shape;
    }

    public static int getY(Shape shape) {
        // An unknown or null shape reads as 0, the same as a real y of 0.
        int[] point = shape == null ? null : (int[]) shapePoints.get(shape);
        return point == null ? 0 : point[1];
    }

    public static void placeAt(int cellX, int cellY, int speed, boolean snap, boolean centre, boolean keepGoal, GameState camera) {
        if (camera == null) {
            return;
        }
        // Cell to pixel: cell (3, 2) gives x = 24 - 8 = 16 and y = 6 + 16 = 22.
        int x = cellX * 8 - cellY * 4;
        int y = cellX * 2 + cellY * 8;
        if (centre) {
            // Shifts the goal by half the screen so that the cell ends up in the middle of the
            // view.
            x -= Engine.width / 2;
            y -= Engine.height / 2;
        }
        // A snap always sets the goal. Otherwise the goal is kept when keepGoal is set, and
        // setting a new goal restarts step from start.
        if (!keepGoal || snap) {
            camera.target = x;
            camera.limit = y;
            camera.step = camera.start;
        }
        camera.speed = speed;
        if (snap) {
            camera.start = x;
            camera.end = y;
        }
        // 1 while the position differs from the goal, 0 once it matches. A snap makes start equal
        // target and end equal limit, so it always ends in 0.
        camera.state = (byte) (camera.start != camera.target || camera.end != camera.limit ? 1 : 0);
    }
}
