/*
 * Callers set a value, take getWriteSize when isStaticSize is true and calculateWriteSize
 * otherwise, then call deserialize.
 */
package core.external.io;

import core.external.ByteArray;

/**
 * Записывает значение в байты (input -> ByteArray).
 */
public interface IDeserializer
{
  public void setValue(Object value);
  public Boolean isStaticSize();
  public int getWriteSize();
  public int calculateWriteSize();
  public int deserialize(ByteArray target);
}
