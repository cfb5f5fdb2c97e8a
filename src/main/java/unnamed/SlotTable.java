/*
 * Holds shared command objects that are built once when the class loads. Each one is made by
 * CommandType.create from a label that StringDecoder decodes by index, a CommandType kind and a
 * third number.
 */
package unnamed;

public final class SlotTable {
  /**
   * The three BACK commands differ in their third argument: 10, 10 and 1.
   */
  public static final CommandType backCommand15 = CommandType.create(
      StringDecoder.decode(15), CommandType.BACK, 10);
  public static final CommandType backCommand29 = CommandType.create(
      StringDecoder.decode(29), CommandType.BACK, 10);
  public static final CommandType itemCommand230 = CommandType.create(
      StringDecoder.decode(230), CommandType.ITEM, 5);
  public static final CommandType okCommand280 = CommandType.create(
      StringDecoder.decode(280), CommandType.OK, 5);
  public static final CommandType itemCommand295 = CommandType.create(
      StringDecoder.decode(295), CommandType.ITEM, 5);
  public static final CommandType itemCommand142 = CommandType.create(
      StringDecoder.decode(142), CommandType.ITEM, 10);
  /**
   * Both CANCEL commands pass 15, the highest third argument in the table.
   */
  public static final CommandType cancelCommand9 = CommandType.create(
      StringDecoder.decode(9), CommandType.CANCEL, 15);
  public static final CommandType cancelCommand158 = CommandType.create(
      StringDecoder.decode(158), CommandType.CANCEL, 15);
  public static final CommandType itemCommand162 = CommandType.create(
      StringDecoder.decode(162), CommandType.ITEM, 5);
  public static final CommandType itemCommand1 = CommandType.create(
      StringDecoder.decode(1), CommandType.ITEM, 5);
  /**
   * The EXIT command and okCommand61 pass 7, while okCommand280 passes 5.
   */
  public static final CommandType exitCommand36 = CommandType.create(
      StringDecoder.decode(36), CommandType.EXIT, 7);
  public static final CommandType itemCommand96 = CommandType.create(
      StringDecoder.decode(96), CommandType.ITEM, 5);
  public static final CommandType okCommand61 = CommandType.create(
      StringDecoder.decode(61), CommandType.OK, 7);
  /**
   * This BACK command passes 1, the lowest third argument in the table.
   */
  public static final CommandType backCommand298 = CommandType.create(
      StringDecoder.decode(298), CommandType.BACK, 1);
}
