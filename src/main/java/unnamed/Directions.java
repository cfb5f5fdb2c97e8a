/*
 * Route2 variant that saves itself as a length-prefixed message and rebuilds from one, rethrowing
 * any failure unchanged as an unchecked throw.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class Directions extends Route2 {
    public Directions(App app) {
        super(app);
    }

    public Directions(BoxSource query) {
        super(query, null);
    }

    public final void writeState(DataOutput out) {
        try {
            ProtoMessage proto = toSegmentMessage(0);
            // The byte size is written before segment message 0, so a reader knows how many bytes
            // to take before parsing.
            out.writeInt(proto.getSerializedSize());
            proto.writeTo((OutputStream)out);
        }
        catch(Throwable t) {
            throw Directions.<RuntimeException>sneakyThrow(t);
        }
    }

    public final String formatLabel(int index, App app) {
        // Only the last remaining item, index getRemaining() - 1, gets the 'e' icon; e.g. with 3
        // remaining, index 2 gets 'e' and indexes 0 and 1 get 't'.
        return (index == getRemaining() - 1) ? NavScreen.iconText('e') : NavScreen.iconText('t');
    }

    public static Directions readFrom(ProtoMessage proto, App app) {
        try {
            Directions route = new Directions(app);
            // A false parse becomes an IOException, which the catch rethrows through sneakyThrow.
            if(route.parseMessage(proto))
                return route;
            else
                throw new IOException("Malformed directions stream.");
        }
        catch(Throwable t) {
            throw Directions.<RuntimeException>sneakyThrow(t);
        }
    }

    public final int getRouteLength() {
        return getCurrentLeg().index;
    }

    public final int getSegmentLimit() {
        return 1;
    }

    public final int getBaseline() {
        return 0;
    }

    /**
     * The cast to T is unchecked, so a checked exception can leave methods that do not declare it;
     * the return type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
