/**
 * 项数据
 */
public final class ItemData {

    public int kind = 0;
    public String name = "";
    public String path = "";
    public int level = 0;
    public String info = "";

    public ItemData() {}

    /**
     * info becomes null here instead of the field default.
     */
    public ItemData(String name) {
        this.name = name;
        this.info = null;
    }

    /**
     * Only the five shared fields are copied, so an Item's url, image and listeners are lost.
     */
    public ItemData(Item item) {
        this.kind = item.kind;
        this.name = item.getName();
        this.path = item.path;
        this.level = item.level;
        this.info = item.getInfo();
    }
}
