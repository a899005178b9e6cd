/*
 * An ordered, fixed set of values of one item type, whose text form is the item type spec on the
 * first line followed by one escaped, encoded value per line. Factories, add and remove always
 * build a new instance, and decodeFromString parses the text form back. The text and the hash are
 * computed on first use and cached. Every empty list reports isNull, including one decoded from a
 * bare type spec, which keeps that type. The list, get, cursor and filter methods all read the
 * same array.
 */
package javax.baja.batchJob;

import com.tridium.util.EscUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.StringTokenizer;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.collection.BITable;
import javax.baja.io.BIEncodable;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.IFilter;

/**
 * BValueList is an immutable list of BValues using strings as 
 * the storage exchange format.
 */
public final class BValueList
  extends BSimple
  implements BIList
{

  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////

  /**
   * Singleton default instance.
   */
  public static final BValueList DEFAULT = new BValueList(BValue.TYPE.getTypeSpec(), new BValue[0], "");

  /**
   * Factory method for a single value.
   */
  public static BValueList make(BValue v)
  {
    // The item type is the value's own type.
    return new BValueList(v.getType().getTypeSpec(), new BValue[] {v }, null);
  }

  public static BValueList make(BValue[] v)
  {
    // A null or empty array gives the shared empty instance, typed as BValue.
    if (v == null || v.length == 0) return NULL;

    // The item type comes from the first element, and the clone keeps later writes to the caller's
    // array out of the list.
    return new BValueList(v[0].getType().getTypeSpec(), v.clone(), null);
  }

  public static final BValueList NULL = DEFAULT;

  public static BValueList add(BValueList values, BValue value)
  {
    // Always a new list. A non-empty list keeps its item type; an empty one takes the added value's.
    BValue[] va = new BValue[values.values.length + 1];
    System.arraycopy(values.values, 0, va, 0, values.values.length);
    va[va.length - 1] = value;
    // Example: adding a BString to NULL gives a one-element list typed by BString's spec, while
    // adding to a non-empty list of type X keeps X.
    return new BValueList(values.isNull() ? value.getType().getTypeSpec() : values.getItemType(), va, null);
  }

  public static BValueList remove(BValueList values, int i)
  {
    // i must be in 0..size-1, and the list must not be empty, or the new array size is -1.
    // Example: [a, b, c] with i = 1 copies a, then c, giving [a, c].
    BValue[] va = new BValue[values.values.length - 1];
    System.arraycopy(values.values, 0, va, 0, i);
    if (i < values.values.length)
      System.arraycopy(values.values, i + 1, va, i, values.values.length - i - 1);
    return new BValueList(values.getItemType(), va, null);
  }

  public static BValueList make(String s)
    throws IOException
  {
    // Parsed through DEFAULT, so the empty string returns DEFAULT itself.
    return (BValueList)DEFAULT.decodeFromString(s);
  }

//////////////////////////////////////////////////////////////////////////
// Value Lists
//////////////////////////////////////////////////////////////////////////

  public BValue getValue(int index)
  {
    return values[index];
  }

  public BTypeSpec getItemType()
  {
    return itemType;
  }

  public int size()
  {
    return values.length;
  }

  public boolean isNull()
  {
    return values.length == 0;
  }

  public BValue[] toArray()
  {
    // The array is created with the item type's Java class so callers can cast it to that array
    // type, which means each element must be an instance of that class.
    BValue[] v = (BValue[])Array.newInstance(itemType.getResolvedType().getTypeClass(), values.length);
    System.arraycopy(values, 0, v, 0, values.length);
    return v;
  }

  public static String encodeValue(BValue v)
    throws IOException
  {
    // The value must be BIEncodable; its text is escaped with ESCAPER, and decodeValue unescapes
    // before decoding.
    return ESCAPER.escape(((BIEncodable)v).encodeToString());
  }

  public static BValue decodeValue(BIEncodable e, String s)
    throws IOException
  {
    return (BValue)e.decodeFromString(ESCAPER.unescape(s));
  }

  public static BValue decodeValue(BTypeSpec ts, String s)
    throws IOException
  {
    // A fresh instance of the type spec does the decoding.
    return decodeValue((BIEncodable)ts.getInstance(), s);
  }

  @Override
  public boolean contains(BValue value)
  {
    // Linear search using each element's equals.
    for (int i = 0; i < values.length; i++)
      if (values[i].equals(value)) return true;
    return false;
  }

  @Override
  public BObject[] list()
  {
    return toArray();
  }

  @Override
  public BObject[] list(BObject[] to)
  {
    // The array's component type must accept the item class, or a ClassCastException names both
    // classes.
    if (!to.getClass().getComponentType().isAssignableFrom(getItemType().getResolvedType().getTypeClass()))
      throw new ClassCastException(to.getClass().getComponentType().getName() + " != " + getItemType().getResolvedType().getTypeClass().getName());

    BObject[] result;
    // A too-small array is replaced with a new one of the same component type; otherwise the given
    // array is filled in place and slots past size are left as they were.
    if (to.length < size()) result = (BObject[])Array.newInstance(to.getClass().getComponentType(), size());
    else result = to;

    for (int i = 0; i < size(); i++)
      result[i] = get(i);

    return result;
  }

  @Override
  public BObject get(int i)
  {
    return getValue(i);
  }

  @Override
  public Cursor cursor()
  {
    return new ArrayCursor();
  }

  @Override
  public BIList toList()
  {
    return this;
  }

  @Override
  public BITable toTable()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public BICollection filter(IFilter f)
  {
    // The filtered result goes through make, so nothing surviving gives NULL, and the item type
    // comes from the first surviving element.
    return make((BValue[])new javax.baja.util.Array(toArray()).filter(f).trim());
  }

  private class ArrayCursor
    implements Cursor
  {

    @Override
    public Context getContext()
    {
      // Always null.
      return null;
    }

    @Override
    public boolean next()
    {
      // index starts at -1, so on an empty list size - 1 is -1 and next returns false at once.
      if (index < size() - 1)
      {
        index++;
        return true;
      }
      return false;
    }

    @Override
    public boolean nextComponent()
    {
      return next(BComponent.class);
    }

    @Override
    public boolean next(Class<?> f)
    {
      while (next())
      {
        // Values that are not instances of f are skipped.
        if (f.isAssignableFrom(get().getClass())) return true;
      }

      return false;
    }

    @Override
    public BObject get()
    {
      return getValue(index);
    }

    private int index = -1;
  }

  ////////////////////////////////////////////////////////////////
  // Persistence
  ////////////////////////////////////////////////////////////////

  private BValueList(BTypeSpec itemType, BValue[] values, String string)
  {
    this.itemType = itemType;
    this.values = values;
    // A null string means not yet encoded; encodeToString fills it.
    this.string = string;
  }

  @Override
  public int hashCode()
  {
    // -1 marks not yet computed. XOR ignores element order while equals does not, which still
    // gives equal lists equal hashes.
    if (hashCode == -1)
    {
      int hash = 0xb;
      hash ^= itemType.hashCode();
      for (int i = 0; i < values.length; ++i)
        hash ^= values[i].hashCode();
      hashCode = hash;
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof BValueList)
    {
      BValueList that = (BValueList)obj;
      // Equality needs the same item type, the same length and pairwise equal elements in order,
      // so two empty lists of different item types differ.
      if (!this.getItemType().equals(that.getItemType())) return false;

      BValue[] v = this.values;
      BValue[] tv = that.values;
      if (v.length != tv.length) return false;
      for (int i = 0; i < v.length; ++i)
        if (!v[i].equals(tv[i])) return false;
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public void encode(DataOutput out)
    throws IOException
  {
    // The binary form is the text form written with writeUTF.
    out.writeUTF(encodeToString());
  }

  @Override
  public BObject decode(DataInput in)
    throws IOException
  {   
    return decodeFromString(in.readUTF());
  }

  @Override
  public String encodeToString()
    throws IOException
  {
    // Example: two values a and b encode as the type spec text, newline, escaped a, newline,
    // escaped b. An empty list encodes as "".
    if (string == null)
    {
      if (values.length == 0)
      {
        string = "";
      }
      else
      {
        StringBuffer buf = new StringBuffer();
        buf.append(getItemType().encodeToString());
        for (int i = 0; i < values.length; ++i)
        {
          buf.append('\n').append(encodeValue(values[i]));
        }
        string = buf.toString();
      }
    }
    return string;
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    // An empty string gives DEFAULT.
    if (s.length() == 0) return DEFAULT;

    // With no newline the text is a bare type spec, giving an empty list of that type.
    if (s.indexOf('\n') < 0)
    {
      BTypeSpec ts = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(s);
      return new BValueList(ts, new BValue[0], s);
    }
    else
    {
      // first line is the item type, each following line one encoded value
      javax.baja.util.Array items = new javax.baja.util.Array(BValue.class);
      BTypeSpec ts = null;
      BIEncodable decoder = null;
      // StringTokenizer treats consecutive newlines as one, so an empty line yields no value. The
      // first token sets the type and the decoder; each later token is decoded as one value.
      for (StringTokenizer st = new StringTokenizer(s, "\n"); st.hasMoreTokens(); )
        if (ts == null)
        {
          ts = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(st.nextToken());
          decoder = (BIEncodable)ts.getInstance();
        }
        else
          items.add(decodeValue(decoder, st.nextToken()));
      // The input is kept as the cached text form.
      return new BValueList(ts, (BValue[])items.trim(), s);
    }
  }

  @Override
  public String toString(Context cx)
  {
    // One value shows as its own text; otherwise the texts are joined with "; ", so an empty list
    // gives "".
    if (values.length == 1) return values[0].toString(cx);

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; ++i)
    {
      if (i > 0) sb.append("; ");
      sb.append(values[i].toString(cx));
    }
    return sb.toString();
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValueList.class);

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  private int hashCode = -1;
  private BValue[] values;
  private String string;
  private BTypeSpec itemType;

//////////////////////////////////////////////////////////////////////////
// Utils
//////////////////////////////////////////////////////////////////////////

  private static final EscUtil ESCAPER = new EscUtil()
  {
    // The same test applies to the first character as to later ones.
    public boolean isStart(int ch)
    {
      return isPart(ch);
    }

    public boolean isPart(int ch)
    {
      // These punctuation characters are added to the set that EscUtil.slot accepts.
      switch (ch)
      {
        case '&':
        case '\'':
        case '(':
        case ')':
        case '+':
        case '-':
        case '.':
        case '@':
        case '[':
        case ']':
        case '`':
          return true;
      }

      return EscUtil.slot.isPart(ch);
    }
  };
  
}
