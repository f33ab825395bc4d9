/**
 * A portal or scripted warp on a stage. The stage finds it by position and key direction
 * (findPortalAt) or by id (findPortalById); entering it loads targetMap and places the hero at
 * that map's portal targetPortal, facing direction.
 */
public class MapTrigger {
    public int id;
    public int x;
    public int y;
    public int hitW;
    public int hitH;
    /**
     * The key direction findPortalAt compares: 1 is down.
     */
    public int layer;
    public int targetMap;
    /**
     * Event started when the portal is used; parsed as an int.
     */
    public String eventId;
    public int targetPortal;
    public int unused;
    /**
     * 1 on forward portals and 0 on back ones, the facing enterPortal sets.
     */
    public int direction;

    public void init(int id, int x, int y, int hitW, int hitH, int layer, int targetMap, String eventId, int targetPortal, int unused, int direction) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.hitW = hitW;
        this.hitH = hitH;
        this.layer = layer;
        this.targetMap = targetMap;
        this.eventId = eventId;
        this.targetPortal = targetPortal;
        this.unused = unused;
        this.direction = direction;
    }

    public void release() {
        this.eventId = null;
    }
}
