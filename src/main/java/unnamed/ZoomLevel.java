package unnamed;

public final class ZoomLevel {

  private static final ZoomLevel[] levels = new ZoomLevel[22];
  public final int level;
  // Width in pixels of the whole map at the current zoom level.
  public final int pixelCount;

  static {
    // Level 1 is 256 pixels wide and each level doubles it. Level 22 is 256·2^21 = 536,870,912,
    // which still fits an int.
    int cnt = 256;
    for (int lev = 1; lev <= 22; lev++) {
      levels[lev-1] = new ZoomLevel(lev, cnt);
      cnt += cnt;
    }
  }

  private ZoomLevel(int level, int pixelCount) {
    this.level = level;
    this.pixelCount = pixelCount;
  }

  // A ratio of "other" to "this" in terms of their granularity,
  // computed with integer division.
  // Zoom levels starts from 1 (the lowest).
  public final int pixelRatioTo(ZoomLevel other) {
    // Example: from level 3 (1024) to level 5 (4096) gives 4. From a finer to a coarser level it
    // gives 0.
    return other.pixelCount / this.pixelCount;
  }

  // Finds the number of pixels (at least 1) corresponding to the
  // segment size (in meters); 40076000 m is the Earth's circumference
  public final int metersToPixels(int meters) {
    // The long multiply avoids overflow. Example: 1000 m at level 1 gives 1000·256/40076000 = 0,
    // which is raised to 1.
    return Math.max((int) (meters * ((long) pixelCount) / 40076000L), 1);
  }

  public final String toString() {
    return super.toString();
  }

  // Scaling the value that belongs to current level
  // to the desired level. Zoom is scaled by 2^(level-baseLevel) without
  // rounding. If the level is more detailed than the base
  // level, then the value gets multiplied by that factor. Otherwise,
  // it gets divided.
  public final int scaleToLevel(int value, int toLevel) {
    return level < toLevel ? value << (toLevel - level) : value >> (level - toLevel);
  }

  public final boolean isFinerThan(ZoomLevel other) {
    return this.level > other.level;
  }

  public static ZoomLevel fromLevel(int level) {
    return level >= 1 && level <= 22 ? levels[level - 1] : null;
  }

  public final ZoomLevel zoomOut() {
    // Steps by two levels at level 7 and below
    return fromLevel(level <= 7 ? level - 2 : level - 1);
  }

  public final ZoomLevel zoomIn() {
    // Steps by two levels below level 7
    return fromLevel(level >= 7 ? level + 1 : level + 2);
  }

}
