package o;

/**
 * The track that a connection suits, by the connection's type (-1 without one).
 */
public class Track {

    public final int connectionType;

    public Track(int connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track) o).connectionType == connectionType;
    }

    @Override
    public int hashCode() {
        return connectionType;
    }
}
