package app.remote.play.model;

/**
 * The TV box that is playing: its shown name and its own box name.
 */
public class PlayInfo {

    private final String name;
    private final String boxName;

    public PlayInfo(String name, String boxName) {
        this.name = name;
        this.boxName = boxName;
    }

    /** Remark, box name, serial or code, the first that is set. */
    public String getName() {
        return name;
    }

    public String getBoxName() {
        return boxName;
    }
}
