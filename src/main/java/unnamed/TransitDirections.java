/*
 * A transit route that writes its request state as a length-prefixed protocol message and can
 * produce a copy used to ask for an earlier or later trip. writeState uses either a stored time
 * message with its reply time type, or a new one built from the route's timestamp with its own
 * time type. copy builds a new route that keeps the timestamp and time type and carries text,
 * owner and slot only while this route is active. formatLabel picks a single icon per block.
 */
package unnamed;

import java.io.DataOutput;
import java.io.OutputStream;
import java.util.Date;

public final class TransitDirections extends Route2 {
   public TransitDirections(App app) {
      super(app);
   }

   /**
    * Field 3 holds the time and field 4 the time type. The built time message stores seconds since
    * the epoch and the time-zone offset in minutes, so an offset of 3600000 ms becomes 60. Field 8
    * is written only for a nonzero adjustment. Any throwable is rethrown unchecked.
    */
   public final void writeState(DataOutput output) {
      try {
         ProtoMessage out = this.toSegmentMessage(1);
         if (super.timeMessage == null) {
            ProtoMessage timeMsg = new ProtoMessage(ProtoField.TIME);
            timeMsg.setInt(2, TimeFormat.getTimeZoneOffset() / 60000);
            Date timestamp = this.timestamp;
            if (timestamp == null) {
               // A route with no timestamp is written with the time of this call.
               timestamp = new Date();
            }

            timeMsg.setLong(1, timestamp.getTime() / 1000L);
            out.setMessage(3, timeMsg);
            out.setInt(4, this.timeType);
         } else {
            out.setMessage(3, this.timeMessage);
            out.setInt(4, this.replyTimeType);
         }

         out.setMessage(6, this.toMessage());
         if (this.timeAdjust != 0) {
            out.setInt(8, this.timeAdjust);
         }

         // The body size is written as a 4-byte int before the body so a reader knows how many
         // bytes follow.
         output.writeInt(out.getSerializedSize());
         out.writeTo((OutputStream)output);
      } catch (Throwable thrown) {
         throw TransitDirections.<RuntimeException>rethrow(thrown);
      }
   }

   public final int getBaseline() {
      return -1;
   }

   public final int getSegmentLimit() {
      return 3;
   }

   /**
    * A triangle block shows the 'e' icon, and a pair block shows the 'a' icon. Any other block
    * shows the app's glyph for that step's id.
    */
   public final String formatLabel(int index, App app) {
      ShapePath event = this.getBlock(index);
      if (!event.isTriangle()) {
         return event.isPair() ? NavScreen.iconText('a') : NavScreen.iconText(app.glyphFor(this.getStepId(index)));
      } else {
         return NavScreen.iconText('e');
      }
   }

   /**
    * The copy shares the timestamp and time type. Text, owner and slot carry over only while
    * this route is active.
    */
   public final TransitDirections copy() {
      TransitDirections route = new TransitDirections(this.getLegPairRenderer(), this.resource);
      route.timestamp = this.timestamp;
      route.timeType = this.timeType;
      if (this.isActive()) {
         route.setText(this.getTextOrEmpty());
         route.owner = this.owner;
         route.slot = this.slot;
      }

      return route;
   }

   public TransitDirections(BoxSource parent, App app) {
      super(parent, app);
   }

   // lets a checked exception pass through a method that does not declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
