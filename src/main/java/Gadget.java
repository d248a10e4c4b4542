// A kind-0 element of the context's gadget table: update() loads the resource of its index, detach() drops it.
public final class Gadget extends Element {
    public Gadget(int index) {
        Engine2.allocate((short) 0, 2, 0, 2, this);
        this.counters[1] = index;
    }
}
