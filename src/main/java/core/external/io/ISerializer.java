package core.external.io;

import core.external.ByteArray;

/**
 * Читает значение из байтов (ByteArray -> output).
 */
public interface ISerializer
{
  public int serialize(ByteArray source);
  public Object getValue();
}
