package game.item;

/**
 * One item stack as the inventories, shops and screens hold it.
 * data is the header: [0] category (0 crop, 1 tool, 2 animal, 3 facility), [1] item id,
 * [2] count, [3] key (category << 24 | id << 16, the string of which keys the Hashtables),
 * [8] group (1 seed or young animal, 2 crop or adult animal, 3 animal produce).
 * stats and extras are copies of the item's rows in ItemTable. GameCanvas saves and loads the
 * three arrays in that order.
 */
public final class Command {
    public int[] data;
    public short[] stats;
    public short[] extras;

    /**
     * A new stack of the item with count 0 in group 1; callers add to the count.
     */
    public static Command create(byte category, short id) {
        Command item = new Command();
        item.data = new int[9];
        item.data[0] = category;
        item.data[1] = id;
        item.data[3] = category << 24 | id << 16;
        item.data[8] = 1;
        item.stats = new short[ItemTable.stats[id].length];
        System.arraycopy(ItemTable.stats[id], 0, item.stats, 0, item.stats.length);
        item.extras = new short[ItemTable.extras[id].length];
        System.arraycopy(ItemTable.extras[id], 0, item.extras, 0, item.extras.length);
        return item;
    }

    public static boolean sameItem(Command a, Command b) {
        return a.data[0] == b.data[0] && a.data[1] == b.data[1];
    }

    /**
     * Sets the group. Group 2 and 3 are the product forms: their name, texts and icon are those
     * of the item id + 1 and id + 2 (a crop follows its seed, an adult and its produce follow
     * the young animal).
     */
    public final void setCategory(byte group) {
        data[8] = group;
    }

    public final byte getCategory() {
        return (byte) data[8];
    }

    // row in ItemTable.texts and ItemTable.rows for the current form
    private int textIndex() {
        return data[8] > 1 ? data[1] + data[8] - 1 : data[1];
    }

    public final String getName() {
        return ItemTable.texts[textIndex()][0];
    }

    public final String getDescription() {
        return ItemTable.texts[textIndex()][1];
    }

    public final String getDetail() {
        return ItemTable.texts[textIndex()][2];
    }

    // unit buy price
    public final int getPrice() {
        return ItemTable.table[data[1]][1];
    }

    // icon = animation in Assets.resourcePool[45]
    public final short getIconIndex() {
        return ItemTable.rows[textIndex()][0];
    }

    public final void release() {
        data = null;
        stats = null;
        extras = null;
    }
}
