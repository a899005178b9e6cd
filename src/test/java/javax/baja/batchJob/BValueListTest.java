/*
 * Exercises BValueList as a list that does not change in place. make copies its input, and add and
 * remove return new lists. The item type is the common type of the items and also types the array
 * that toArray returns. The string form round-trips, including an empty string and a string
 * holding only a type, and the display form joins values with "; ".
 */
package javax.baja.batchJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.util.BFolder;

import org.junit.Test;

public class BValueListTest
{
  private static final BString A = BString.make("a");
  private static final BString B = BString.make("b");
  private static final BString C = BString.make("c");

  @Test
  public void makeCopiesTheArrayAndEmptyGivesNull()
  {
    BValue[] values = { A, B };
    BValueList list = BValueList.make(values);
    // Changing the source array after make must not show in the list.
    values[0] = C;
    assertEquals(A, list.getValue(0));
    assertEquals(2, list.size());
    assertSame(BValueList.NULL, BValueList.make(new BValue[0]));
    assertSame(BValueList.NULL, BValueList.make((BValue[])null));
  }

  @Test
  public void addAndRemoveMakeNewLists()
  {
    BValueList ab = BValueList.add(BValueList.make(A), B);
    BValueList abc = BValueList.add(ab, C);
    assertEquals(2, ab.size());
    // remove takes an index: 1 drops b and 2 drops c, while abc itself keeps all three items.
    assertEquals(BValueList.make(new BValue[] { A, C }), BValueList.remove(abc, 1));
    assertEquals(BValueList.make(new BValue[] { A, B }), BValueList.remove(abc, 2));
    assertEquals(3, abc.size());
    // A BComponent and a BFolder together give BComponent as the item type.
    BValueList components = BValueList.add(BValueList.make(new BComponent()), new BFolder());
    assertEquals(BComponent.TYPE.getTypeSpec(), components.getItemType());
    assertEquals(2, components.toArray().length);
  }

  @Test
  public void toArrayIsTypedByTheItemType()
  {
    BValue[] array = BValueList.make(new BValue[] { A, B }).toArray();
    assertTrue(array instanceof BString[]);
    assertEquals(B, array[1]);
  }

  @Test
  public void encodeDecodeRoundTrip() throws Exception
  {
    // The middle value holds a newline and the "; " separator, so the round trip only holds if the
    // encoding keeps them apart from the real separators.
    BValueList list = BValueList.make(new BValue[] { A, BString.make("two\nlines; x.y@z"), C });
    String s = list.encodeToString();
    BValueList back = (BValueList)BValueList.DEFAULT.decodeFromString(s);
    assertEquals(list, back);
    assertEquals(list.getItemType(), back.getItemType());
    assertEquals(s, back.encodeToString());
    assertEquals(list, BValueList.make(s));
  }

  @Test
  public void emptyAndTypeOnlyStrings() throws Exception
  {
    assertEquals("", BValueList.DEFAULT.encodeToString());
    // An empty string decodes to DEFAULT itself, and a string holding just a type spec decodes to
    // an empty list of that type.
    assertSame(BValueList.DEFAULT, BValueList.DEFAULT.decodeFromString(""));
    String type = A.getType().getTypeSpec().encodeToString();
    BValueList typed = (BValueList)BValueList.DEFAULT.decodeFromString(type);
    assertEquals(0, typed.size());
    assertEquals(A.getType().getTypeSpec(), typed.getItemType());
  }

  @Test
  public void toStringJoinsValues()
  {
    assertEquals("a", BValueList.make(A).toString(null));
    assertEquals("a; b; c", BValueList.make(new BValue[] { A, B, C }).toString(null));
    assertEquals("", BValueList.DEFAULT.toString(null));
  }
}
