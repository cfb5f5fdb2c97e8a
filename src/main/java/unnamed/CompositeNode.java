/*
 * Keeps an ordered list of child nodes, passes frame commits down to them, and works out a dirty
 * rect from their rects. insertChild is the only method here that adds children. It keeps them
 * packed at the front of a growable array and links each one back through its parent field.
 * commitFrame and getDirtyRect both walk the same slots in index order and skip null entries, so
 * the node adds to a frame only what its children add.
 */
package unnamed;

public class CompositeNode extends LayoutNode {
   /**
    * Number of used slots at the front of children2. Slots from childCount onward are not read.
    */
   public int childCount;
   /**
    * Starts with room for 4 children and doubles whenever an insert finds it full, for example 4
    * to 8 to 16.
    */
   public LayoutNode[] children2;
   public int flags;
   public LayoutNode fontInfo;

   public CompositeNode() {
      this.children2 = new LayoutNode[4];
   }

   public CompositeNode(boolean accel) {
      this();
      this.top = 2;
      this.mask = new LayoutNode(-16777216);
      this.clipRegion = EMPTY;
      this.left = 256;
      this.bottom = 1;
      this.originX = 1;
      this.flags = 1024;
      NameRegistry.find("Helvetica");
      this.fontInfo = new LayoutNode(false, false, false);
   }

   /**
    * Does nothing when there are no children or the node is not visible. Otherwise each non-null
    * child commits in array order, so earlier children are committed before later ones.
    */
   public void commitFrame(LayoutNode context) {
      if (this.childCount != 0 && this.visible) {
         for(int i = 0; i < this.childCount; ++i) {
            LayoutNode temp = this.children2[i];
            if (temp != null) {
               temp.commitFrame(context);
            }
         }

         if (0 != 0) {
            this.scratch = new LayoutNode(false, false, false);
            this.dirtyRect = this.getDirtyRect();
            if (this.dirtyRect != null && !this.dirtyRect.isEmpty()) {
               ShapePath path = ShapePath.createRectangle(this.dirtyRect.left << 8, this.dirtyRect.top << 8, this.dirtyRect.right << 8, this.dirtyRect.bottom << 8);
               Frame frame = context.frame;
               boolean guardCheck;
               if (0 != 0) {
                  guardCheck = true;
               } else {
                  guardCheck = this.cached;
               }

               frame.enabled = guardCheck;
               frame.dirtyRect = context.dirtyRect;
               LayoutNode fill = new LayoutNode(-1543503617);
               frame.source = this.scratch;
               frame.bounds = this.dirtyRect;
               frame.mode = 2;
               frame.background = EMPTY;
               frame.fill = fill;
               frame.tileSize = 512;
               frame.render(path);
            }
         }
      }

   }

   /**
    * An index from 0 to childCount inserts at that slot, and -1 or childCount appends. Any other
    * index is ignored: the child is not stored and its parent is left unchanged. For example, with
    * 3 children, index 1 moves slots 1 and 2 to 2 and 3 and then stores the child at 1.
    */
   public final void insertChild(LayoutNode child, int index) {
      if (index <= this.childCount && (index >= 0 || index == -1)) {
         // The array grows before any shift, so the slot at childCount exists for the shifted or
         // appended entry.
         if (this.childCount == this.children2.length) {
            LayoutNode[] grown = new LayoutNode[this.childCount * 2];
            System.arraycopy(this.children2, 0, grown, 0, this.childCount);
            this.children2 = grown;
         }

         if (index != -1 && index != this.childCount) {
            System.arraycopy(this.children2, index, this.children2, index + 1, this.childCount - index);
            this.children2[index] = child;
            ++this.childCount;
         } else {
            this.children2[this.childCount++] = child;
         }

         // Set in both branches, so every stored child points back to this node.
         child.parent = this;
      }

   }

   public final LayoutNode getDirtyRect() {
      // A new rect is built on every call and replaces the stored one. It is then widened by each
      // non-null child rect.
      this.dirtyRect = new LayoutNode(false, false, false, false, false);

      for(int i = 0; i < this.childCount; ++i) {
         LayoutNode temp = this.children2[i];
         if (temp != null) {
            // A child that is itself composite rebuilds its own rect here the same way. A null
            // result adds nothing to the union.
            temp = temp.getDirtyRect();
            if (temp != null) {
               this.dirtyRect.unionWith(temp);
            }
         }
      }

      return this.dirtyRect;
   }
}
