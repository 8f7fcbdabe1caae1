/*
 * A variable-size leaf operator for one length-prefixed UTF-8 string.
 */
package core.external.io;

import core.external.ByteArray;

import java.nio.charset.StandardCharsets;

public class UTFStringOperator extends StreamOperator
{
  private String value;

  public IStreamOperator clone()
  {
    return copyTo(new UTFStringOperator());
  }

  public int serialize(ByteArray source)
  {
    int position = source.position;
    value = source.readUTF();
    // Returns the bytes consumed, prefix included, measured by how far the cursor moved.
    return source.position - position;
  }

  public int deserialize(ByteArray target)
  {
    return target.writeUTF(value);
  }

  public void setValue(Object value)
  {
    // String.valueOf turns null into the text "null" rather than failing.
    this.value = String.valueOf(value);
  }

  public Object getValue()
  {
    return value;
  }

  public int calculateWriteSize()
  {
    // The two-byte prefix plus the encoded length; for example, "é" gives 2 + 2 = 4.
    _writeSize = 2 + value.getBytes(StandardCharsets.UTF_8).length;
    return _writeSize;
  }
}
