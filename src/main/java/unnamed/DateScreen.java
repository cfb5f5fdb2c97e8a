/*
 * Serves three roles, chosen by the constructor used. The Display constructor gives a date-entry
 * form that returns its choice through a ValueCallback. The Controller/GameCanvas constructor
 * gives an event queue drained on the scheduler and dispatched by string key. The EventSink
 * constructor uses mode 26 to write cell-cache requests and read their responses into the sink's
 * pending and loaded maps. Each constructor sets only the fields its role needs, so calling a
 * method from another role can hit null fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class DateScreen implements SelectionListener, Savable, CommandListener, Runnable {
   /**
    * A single shared event array; scheduleTimer enqueues it only when no "timer" event is already
    * waiting.
    */
   private static final Object[] TIMER_KEY = {"timer"};
   /**
    * Holds Object[] events in dispatcher mode but CellCache records in cache mode; writeState
    * casts entries to CellCache.
    */
   private Vector queue;
   private Controller listener;
   private GameCanvas scheduler;
   private EventSink cache;
   private CommandType leftItem;
   private CommandType rightItem;
   private Command leftCommand;
   private Command rightCommand;
   private Display display;
   private ValueCallback navigator;
   private DateField dateField;
   private int inputMode;
   private Form form;
   private Displayable previous;
   private String title;
   private Date date;
   /**
    * Set at construction and by showForm; commandAction uses it to ignore commands for one second,
    * and readState logs the time elapsed since it.
    */
   public long lastActivityTime;

   public void addRecord(CellCache record) {
      this.queue.addElement(record);
   }

   public void postMessage(Object key, Object payload) {
      this.enqueue(new Object[]{key, payload});
   }

   public boolean isUrgent() {
      return true;
   }

   public final int getRequestType() {
      return this.inputMode;
   }

   public Date getDate() {
      return this.date;
   }

   public void setStatus(int count) {
   }

   public void onError(int code) {
   }

   public DateScreen(int inputMode) {
      this.lastActivityTime = System.currentTimeMillis();
      this.inputMode = inputMode;
   }

   public DateScreen(EventSink cache) {
      this(26);
      this.cache = cache;
      this.queue = new Vector();
   }

   public DateScreen(Controller listener, GameCanvas scheduler) {
      this.queue = new Vector();
      this.listener = listener;
      this.scheduler = scheduler;
   }

   public DateScreen(Display display, ValueCallback navigator, String title, CommandType leftItem, CommandType rightItem) {
      this.date = new Date();
      this.display = display;
      this.navigator = navigator;
      this.title = title;
      this.leftItem = leftItem;
      this.rightItem = rightItem;
      // DateField.DATE_TIME, so the field edits both date and time.
      this.inputMode = 3;
      // The left item becomes an OK command and the right one a CANCEL command; commandAction
      // tells them apart by identity.
      this.leftCommand = new Command(leftItem.label, 4, leftItem.priority);
      this.rightCommand = new Command(rightItem.label, 3, rightItem.priority);
   }

   public void onSelect(int kind, boolean inPrefs) {
      Object[] labels = getLabels(kind, inPrefs);
      this.listener.showMessage((String)labels[0], (String)labels[1], ((Boolean)labels[2]).booleanValue());
   }

   public final void writeRecords(TileKey[] keys, DataOutput output) {
      try {
         // request header is only written in the cell cache mode
         if (this.inputMode == 26) {
            output.writeShort(keys.length);
            output.writeShort(1);
            output.writeShort(128);
            output.writeLong(175L);
         }

         for (int i = 0; i < keys.length; ++i) {
            keys[i].writeTo(output);
         }

      } catch (Throwable e) {
         throw DateScreen.<RuntimeException>sneakyThrow(e);
      }
   }

   public void writeState(DataOutput output) {
      TileKey[] keys = new TileKey[this.queue.size()];

      for (int i = 0; i < this.queue.size(); ++i) {
         // Each queued CellCache contributes its source key, in queue order.
         keys[i] = ((CellCache)this.queue.elementAt(i)).source;
      }

      this.writeRecords(keys, output);
   }

   public void onUpdate(Savable state) {
      if (state.isUrgent()) {
         this.postMessage("datarequest", state);
      }

   }

   public void setInputMode(int inputMode) {
      this.inputMode = inputMode;
      // Before showForm the field does not exist, so the mode is only stored and applied when the
      // field is created.
      if (this.dateField != null) {
         this.dateField.setInputMode(this.inputMode);
      }

   }

   public void setDate(Date date) {
      this.date = date;
      if (this.dateField != null) {
         this.dateField.setDate(this.date);
      }

   }

   public void commandAction(Command command, Displayable displayable) {
      // Commands arriving within 1000 ms of showForm are dropped; for example, shown at 5000 ms, a
      // press at 5800 ms is ignored and one at 6100 ms is handled.
      if (System.currentTimeMillis() > this.lastActivityTime + 1000L) {
         this.date = this.dateField.getDate();
         // The previous screen is restored before the callback runs, so the callback may switch to
         // another screen itself.
         this.display.setCurrent(this.previous);
         ValueCallback callback = this.navigator;
         CommandType item;
         if (command == this.rightCommand) {
            item = this.rightItem;
         } else {
            item = this.leftItem;
         }

         callback.onResult(item, this);
      }
   }

   public void showForm() {
      Displayable current = this.display.getCurrent();
      // Keeps previous from pointing at the form when it is shown again while already current.
      if (current != this.form) {
         this.previous = current;
      }

      this.lastActivityTime = System.currentTimeMillis();
      // The form and field are built once and reused on later calls, keeping any date the user
      // entered.
      if (this.form == null) {
         this.form = new Form(this.title);
         this.dateField = new DateField("", this.inputMode);
         this.dateField.setDate(this.date);
         this.form.append(this.dateField);
         this.form.addCommand(this.leftCommand);
         this.form.addCommand(this.rightCommand);
         this.form.setCommandListener(this);
      }

      this.display.setCurrent(this.form);
   }

   /**
    * Returns {title, message, Boolean flag}; the flag is false only for kind 3 when inPrefs is
    * true, and any kind outside 0 to 5 uses the default strings.
    */
   public static Object[] getLabels(int kind, boolean inPrefs) {
      boolean stars;
      String title;
      String message;
      switch (kind) {
         case 0:
            title = App.getString(9);
            message = App.getString(8);
            stars = true;
            return new Object[]{title, message, new Boolean(stars)};
         case 1:
         case 2:
            title = App.getString(22);
            message = App.getString(21);
            stars = true;
            return new Object[]{title, message, new Boolean(stars)};
         case 3:
            title = App.getString(14);
            if (inPrefs) {
               message = App.getString(13);
               stars = false;
            } else {
               message = App.getString(10);
               stars = true;
            }

            return new Object[]{title, message, new Boolean(stars)};
         case 4:
            title = App.getString(0);
            message = "";
            stars = true;
            return new Object[]{title, message, new Boolean(stars)};
         case 5:
            title = App.getString(20);
            message = App.getString(19);
            stars = true;
            return new Object[]{title, message, new Boolean(stars)};
         default:
            title = App.getString(12);
            message = App.getString(11);
            stars = true;
            return new Object[]{title, message, new Boolean(stars)};
      }
   }

   public boolean readState(DataInput input) {
      try {
         int i = 0;
         try {
            // The leading unsigned short is read in every mode and passed to onError, which does
            // nothing here.
            this.onError(input.readUnsignedShort());
            int count = 0;
            // Outside mode 26 count stays 0, so no records are read and only the leading short is
            // consumed.
            if (this.inputMode == 26) {
               int status = input.readUnsignedByte();
               if (status != 0) {
                  throw new IOException("Server returned: " + status);
               }

               count = input.readUnsignedShort();
            }

            for (i = 0; i < count; ++i) {
               TileKey key = TileKey.readFrom(input);
               // Each record is a key followed by a length-prefixed byte block; a zero length is
               // allowed and handled by storeRecord.
               byte[] data = new byte[input.readUnsignedShort()];
               input.readFully(data);
               // storeRecord as written always returns false, so every record in the count is
               // read.
               if (this.storeRecord(i, key, data)) {
                  break;
               }
            }

            long waitTime = System.currentTimeMillis() - this.lastActivityTime;
            EventLog.logEventWithData((short)22, "t", "" + waitTime);
            return true;
         } finally {
            // Runs even when reading fails, so setStatus receives the number of records fully
            // stored before the error.
            this.setStatus(i);
         }
      } catch (Throwable e) {
         // Checked IOExceptions, including a non-zero server status, escape unchecked through
         // sneakyThrow.
         throw DateScreen.<RuntimeException>sneakyThrow(e);
      }
   }

   public boolean storeRecord(int wordIndex, TileKey key, byte[] data) {
      // A pending entry is reused unless it already holds records; otherwise a fresh CellCache for
      // the key takes its place.
      CellCache entry = (CellCache)EventSink.getPending(this.cache).get(key);
      if (entry != null) {
         if (entry.hasRecords()) {
            entry = new CellCache(key);
         }
      } else {
         entry = new CellCache(key);
      }

      if (data.length != 0) {
         entry.readTraffic(new DataInputStream(new ByteArrayInputStream(data)));
      } else {
         // An empty payload still yields an entry, stamped with the current time and holding no
         // traffic points.
         entry.setRecords(System.currentTimeMillis(), new TrafficPoint[0][]);
      }

      synchronized(this) {
         // The entry is put into the loaded map before the key leaves the pending map, with both
         // steps under this object's lock.
         EventSink.getLoaded(this.cache).put(key, entry);
         EventSink.getPending(this.cache).remove(key);
         return false;
      }
   }

   private void enqueue(Object[] event) {
      boolean isFirst = false;
      synchronized(this.queue) {
         // Only the event that makes the queue non-empty schedules run, since run keeps draining
         // until the queue is empty.
         if (this.queue.isEmpty()) {
            isFirst = true;
         }

         this.queue.addElement(event);
      }

      if (isFirst) {
         this.scheduler.runLater(this);
      }

   }

   public void scheduleTimer() {
      synchronized(this.queue) {
         for (int i = 0; i < this.queue.size(); ++i) {
            Object[] queued = (Object[])this.queue.elementAt(i);
            // Identity comparison works because TIMER_KEY and this check use the same "timer"
            // literal.
            if (queued[0] == "timer") {
               return;
            }
         }
      }

      this.enqueue(TIMER_KEY);
   }

   public void run() {
      while (true) {
         Object[] item;
         synchronized(this.queue) {
            // The empty check and the removal share the queue lock with enqueue, so an event added
            // after run returns schedules a new run.
            if (this.queue.isEmpty()) {
               return;
            }

            item = (Object[])this.queue.elementAt(0);
            this.queue.removeElementAt(0);
         }

         String key = (String)item[0];
         // Keys are compared by identity, so only the literal strings used by callers match; an
         // unknown key is dropped silently.
         if (key == "timer") {
            this.listener.onTimer();
         } else if (key == "datarequest") {
            this.listener.onDataRequest((Savable)item[1]);
         } else if (key == "gpsfix") {
            this.listener.onGpsFix();
         } else if (key == "gpserror") {
            this.listener.onGpsError(((Integer)item[1]).intValue());
         } else if (key == "loginrequest") {
            this.listener.onLoginRequest();
         } else if (key == "photomapcellid") {
            this.listener.onPhotoMapCellId();
         }
      }
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
