/*
 * A fixed-size leaf operator for one 4-byte int: serialize reads it into value, deserialize writes
 * value out, and getIntValue returns it unboxed.
 */
package core.external.io;

import core.external.ByteArray;

public class IntOperator extends StreamOperator
{
  private int value;

  public IStreamOperator clone()
  {
    return copyTo(new IntOperator());
  }

  public int serialize(ByteArray source)
  {
    value = source.readInt();
    return 4;
  }

  public int deserialize(ByteArray target)
  {
    return target.writeInt(value);
  }

  public int getIntValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    // Any Number is narrowed by intValue, so 2.9 becomes 2.
    this.value = ((Number) value).intValue();
  }

  public Object getValue()
  {
    return value;
  }

  public Boolean isStaticSize()
  {
    return true;
  }

  public int getWriteSize()
  {
    return 4;
  }
}
