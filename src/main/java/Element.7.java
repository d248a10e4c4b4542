public class Element {
    public short kind;
    public short active;
    public short entryCount;
    public int[] counters;
    public short[] shorts;
    public Object[] children;

    // Hands a message to the handler that belongs to this element's kind.
    public boolean evaluate(Element el, int msg, int data) {
        switch(kind) {
        case 4:
        case 62:
        case 66:
        case 78:
        case 86:
        case 133:
        case 140:
        case 146:
        case 153:
        case 186:
        case 190:
            return Helper.route(el,msg,data,this);
        case 7:
        case 18:
        case 20:
        case 36:
        case 83:
        case 106:
        case 109:
        case 145:
        case 148:
        case 152:
        case 155: {
            Element source = (Element) children[4];
            return source.evaluate(el,msg,data);
        }
        case 8:
        case 40:
        case 46:
        case 90:
        case 143:
        case 172:
        case 181:
        case 185:
            return Helper.pipeEvent(el,msg,data,this);
        case 26:
        case 31:
        case 34:
        case 49:
        case 103:
        case 128:
        case 134:
        case 165:
        case 191:
            return MainGameController.defaultValue(el,msg,data,this);
        case 52: {
            boolean handled = MainGameController.defaultValue(el,msg,data,this);
            if(msg==-127 && el instanceof Element && MainGameController.sameKind(el.kind,(short) 72)) {
                if((byte) el.shorts[4] == -1) {
                    ((Element) children[6]).setActive(data==1);
                }
            } else if(msg==-111 && data==1) {
                Element child = Helper.childAt(el.counters[2],el);
                if((byte) child.shorts[4] != -1) {
                    handled = selectEntry((byte) child.shorts[10]);
                }
            }
            return handled;
        }
        case 57: {
            if(children[1]==null) {
                return false;
            }
            Element first = (Element) children[0];
            if(first.children[5]!=null && (msg==-119 || msg==-125)) {
                if(data==2) {
                    Helper.setState(false,first);
                    Helper.link(null,first);
                    first.children[6] = null;
                } else if(data==1) {
                    Helper.setState(true,first);
                    Helper.link(null,first);
                    first.children[6] = null;
                }
            }
            return Helper.dispatch(el,msg,data,(Element) children[1]);
        }
        case 77: {
            if(children[15]!=null && Helper.dispatch(el,msg,data,(Element) children[15])
                    || MainGameController.defaultValue(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 79:
        case 123: {
            Element source = (Element) Helper.getElementRef(4,(Element) children[4]);
            return (Helper.dispatch(el,msg,data,source))||(MainGameController.defaultValue(el,msg,data,this));
        }
        case 112: {
            if(msg==-128) {
                MainGameController.activate((Element) children[19]);
            }
            if(msg==1) {
                switch(data) {
                case 0:
                    Helper.loadData(((byte[][]) children[10])[counters[7]*4+3],((Resource[]) children[15])[counters[7]]);
                    MainGameController.invalidate((Element) children[25]);
                    if(shorts[0]==0) {
                        Helper.refresh((Element) children[8]);
                    }
                    shorts[3] = 0;
                    break;
                case 1:
                    MainGameController.select(counters[7],this);
                    break;
                case 2:
                    if(shorts[3]==0) {
                        Helper.refresh((Element) children[8]);
                    }
                    shorts[0] = 0;
                    break;
                default:
                    break;
                }
            }
            if(msg==-125 && shorts[0]==0 && shorts[3]==0) {
                int target = ((Element) children[8]).counters[2];
                if(target != counters[7]) {
                    MainGameController.setVisible(false,(Element) children[13]);
                    int[] from = new int[2];
                    int[] xs = (int[]) children[27];
                    int current = counters[7];
                    from[0] = xs[current];
                    from[1] = ((int[]) children[28])[current];
                    int[] to = new int[2];
                    to[0] = ((int[]) children[27])[target];
                    to[1] = ((int[]) children[28])[target];
                    MainGameController.setPoint(0,(short) 0,from,(short[]) children[29]);
                    MainGameController.setPoint(1,(short) 500,to,(short[]) children[29]);
                    Helper.refresh(MainGameController.currentTarget());
                    shorts[0] = 1;
                    ((Element) children[22]).counters[1] = 500;
                    Element mover = (Element) children[22];
                    mover.children[0] = (Element) children[1];
                    mover.counters[0] = 1;
                    MainGameController.start((Element) children[22]);
                    counters[7] = target;
                    MainGameController.update(this);
                }
            }
            if(children[12]!=null && ((Element) children[12]).evaluate(el,msg,data)
                    || MainGameController.defaultValue(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 115: {
            boolean handled = MainGameController.defaultValue(el,msg,data,this);
            if(!handled && msg==-128 && el instanceof Element && MainGameController.sameKind(el.kind,(short) 72) && data==1) {
                Helper.apply(Helper.entryFor((byte) el.shorts[10]),this);
                handled = true;
            }
            return handled;
        }
        case 127: {
            if(children[15]!=null && ((Element) children[15]).evaluate(el,msg,data)
                    || Helper.route(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 129: {
            if(children[10]!=null && ((Element) children[10]).evaluate(el,msg,data)
                    || MainGameController.defaultValue(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 131: {
            boolean handled = false;
            if(msg==-109) {
                MainGameController.close(this);
                handled = true;
            }
            return handled;
        }
        case 160: {
            boolean handled = MainGameController.defaultValue(el,msg,data,this);
            if(msg==-127 && data==1) {
                int index = ((Element) children[13]).counters[2];
                if(index != -1 && el == Helper.childAt(index,(Element) children[13]) && shorts[0] != 0) {
                    MainGameController.toggle(index,shorts[0] != 0,this);
                }
            }
            return handled;
        }
        case 163: {
            if(children[9]!=null && Helper.dispatch(el,msg,data,(Element) children[9])) {
                return true;
            }
            return Helper.route(el,msg,data,this);
        }
        case 171: {
            if(msg==1) {
                shorts[8] = (short) (shorts[8]==0?1:0);
            }
            Element source = (Element) children[4];
            return source.evaluate(el,msg,data);
        }
        default:
            return false;
        }
    }

    public Element(Element parent, Style style, DataBuffer buf, short x, short y, short width, short height, byte layer) {
        Helper.initElem((short) 188,6,9,1,this);
        Helper.prepare(this);
        shorts[7] = 1;
        Helper.setOwner(parent,this);
        MainGameController.setBounds(x,y,width,height,this);
        MainGameController.setStyle(style,this);
        MainGameController.setData(buf,this);
        if((byte) shorts[5] != layer) {
            shorts[5] = layer;
            MainGameController.invalidate(this);
        }
    }

    public Element(Element parent, Job description, int type) {
        switch(type) {
        case 157:
            Helper.initElem((short) 157,4,7,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 42:
            Helper.initElem((short) 42,4,14,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 162:
            Helper.initElem((short) 162,7,7,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 43:
            Helper.initElem((short) 43,4,9,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 15:
            Helper.initElem((short) 15,4,5,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        default:
            Helper.initElem((short) 126,4,14,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        }
    }

    public Element(int j, Element k, Element l, boolean makeExtra) {
        Helper.initElem((short) 6,11,0,1,this);
        children[10] = null;
        children[0] = null;
        counters[0] = j;
        children[2] = (makeExtra?new Element(192):null);
        children[4] = l;
        children[1] = k;
        Element root = new Element(130);
        children[8] = root;
        root = new Element(130);
        children[9] = root;
        children[7] = new Element(130);
        children[6] = new Element(11);
        children[10] = new int[4];
        children[3] = new Element(183);
        children[0] = new boolean[45];
        for(int i = 0;i<((boolean[])children[0]).length;i++) {
            ((boolean[])children[0])[i]=false;
        }

        if(makeExtra) {
            root = MainGameController.defaultElement();
            ((Element)children[6]).counters[0]=Helper.isNull(root)?8:MainGameController.count(2,root);
        }
        for(int i = 0;i<((int[])children[10]).length;i++) {
            ((int[])children[10])[i] = 0;
        }
    }

    public Element getLink() {
        return (Element) children[1];
    }

    public Element(Element source, int type) {
        switch(type) {
        case 6: {
            Helper.initElem((short) 6,11,0,1,this);
            children[10] = null;
            children[0] = null;
            counters[0] = source.counters[0];
            children[2] = new Element((Element) source.children[2],192);
            children[4] = (Element) source.children[4];
            children[1] = Helper.copyOf(Helper.getRoot());
            children[8] = new Element(130);
            children[9] = new Element(130);
            children[7] = new Element(130);
            children[6] = new Element(11);
            children[10] = new int[4];
            children[3] = new Element((Element) source.children[3],183);
            children[0] = new boolean[45];
            for(int i = 0;i<45;i++) {
                ((boolean[])children[0])[i]=((boolean[])source.children[0])[i];
            }
            Element root = MainGameController.defaultElement();
            ((Element)children[6]).counters[0]=Helper.isNull(root)?8:MainGameController.count(2,root);
            for(int i = 0;i<4;i++) {
                ((int[])children[10])[i] = 0;
            }
            return;
        }
        case 19:
            Helper.initElem((short) 19,3,0,0,this);
            return;
        case 36:
            Helper.initElem((short) 36,14,11,0,this);
            MainGameController.initView(this);
            children[9] = new Board(source,0);
            children[6] = new Element(56);
            children[8] = new Element(54);
            shorts[10] = 1;
            children[12] = new Element(110);
            shorts[9] = 1;
            return;
        case 80:
            Helper.initElem((short) 80,3,0,2,this);
            Helper.attachOwner(source,-1,this);
            return;
        case 99:
            Helper.initElem((short) 99,0,0,0,this);
            return;
        case 105:
            Helper.initElem((short) 105,1,0,3,this);
            counters[2] = -1;
            counters[1] = -1;
            counters[0] = -1;
            children[0] = source;
            MainGameController.addChild(this,source);
            return;
        case 136:
            Helper.initElem((short) 136,3,0,2,this);
            children[2] = null;
            children[1] = source;
            children[0] = new Element(106);
            children[2] = new int[10];
            MainGameController.addChild(this,(Element) children[0]);
            Helper.register(this);
            return;
        case 138:
            Helper.initElem((short) 138,4,0,0,this);
            children[3] = null;
            children[0] = Helper.copyOf(Helper.getRoot());
            children[1] = source;
            children[3] = new Element[3];
            children[2] = new Element(Helper.indexOf(MainGameController.defaultElement()),(Element) children[0],(Element) children[1],true);
            for(int i = 0;i<3;i++) {
                ((Element[])children[3])[i] = new Element(i,(Element) children[0],(Element) children[1],true);
            }
            return;
        case 150:
            Helper.initElem((short) 150,7,0,1,this);
            active = 3;
            children[6] = source;
            children[5] = new Element(58);
            counters[0] = 9;
            children[3] = new Element(154);
            children[2] = new Element(7);
            MainGameController.addChild(this,(Element) children[2]);
            return;
        case 152:
            Helper.initElem((short) 152,7,9,2,this);
            Helper.initBuffers(this);
            children[5] = source;
            counters[1] = 16384;
            counters[0] = 131072;
            children[6] = new Element(32);
            if(Helper.getActive().entryCount==0) {
                Element root = (Element) Helper.getRoot().children[6];
                Element target = (Element) root.children[5];
                Shape shape = Helper.shapeOf(target);
                int x = MainGameController.getX(shape);
                int y = Helper.getY(shape);
                Helper.placeAt(target.counters[3],target.counters[4],1,true,true,false,(Board) root.children[6]);
                Helper.placeAt(x,y,1,false,true,false,(Board) root.children[6]);
            }
            return;
        case 183:
            Helper.initElem((short) 183,4,0,0,this);
            children[3] = null;
            children[1] = null;
            children[2] = null;
            children[3] = new int[12][];
            children[1] = new DataBuffer[5];
            children[2] = new DataBuffer[4];
            for(int i = 0;i<12;i++) {
                ((int[][])children[3])[i] = new int[2];
                MainGameController.setEntry((byte) i,((int[][])source.children[3])[(byte) i][0],this);
            }
            return;
        case 192:
            Helper.initElem((short) 192,9,0,2,this);
            children[1] = null;
            children[1] = new Item[300];
            entryCount = (short) Helper.countOf(source);
            children[2] = new Channel(4);
            children[3] = new Channel(0);
            children[4] = new Channel(2);
            children[5] = new Channel(3);
            children[6] = new Channel(5);
            children[7] = new Channel(7);
            children[8] = new Channel(1);
            children[0] = new Element(27);
            for(int i = 0;i<entryCount;i++) {
                ((Item[])children[1])[i] = new Item(((Item[])source.children[1])[i],1);
            }
            return;
        default:
            Helper.initElem((short) 25,4,7,0,this);
            Helper.prepare(this);
            shorts[4] = -1;
            Helper.setOwner(source,this);
            return;
        }
    }

    public Element(Element k, int o, int s) {
        Helper.initElem((short) 80,3,0,2,this);
        Helper.attachOwner(k,o,this);
    }

    public Element(Element k, boolean randomize, boolean clean) {
        Helper.initElem((short) 63,3,0,0,this);
        children[2] = null;
        children[0] = null;
        children[1] = k;
        active = (short) (randomize?1:0);
        entryCount = (short) (clean?1:0);
        children[2] = new Element[3];
        children[0] = new Element[3];
    }

    public Element(DataBuffer buf, Element[] input, int amount, int extra) {
        Helper.initElem((short) 179,2,0,2,this);
        children[0] = null;
        DataBuffer copy = new DataBuffer(buf,1);
        children[1] = copy;
        counters[0] = amount;
        children[0] = input;
    }

    public Element getParent() {
        return (Element) children[1];
    }

}
