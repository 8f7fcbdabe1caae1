/*
 * A fixed-size leaf operator for one 8-byte double: serialize reads it into value and deserialize
 * writes value out. clone copies only the name and comment, not the value.
 */
package core.external.io;

import core.external.ByteArray;

public class DoubleOperator extends StreamOperator
{
  private double value;

  public IStreamOperator clone()
  {
    return copyTo(new DoubleOperator());
  }

  public int serialize(ByteArray source)
  {
    value = source.readDouble();
    return 8;
  }

  public int deserialize(ByteArray target)
  {
    return target.writeDouble(value);
  }

  public void setValue(Object value)
  {
    // Any Number is accepted and widened, so an Integer 3 becomes 3.0.
    this.value = ((Number) value).doubleValue();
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
    return 8;
  }
}
