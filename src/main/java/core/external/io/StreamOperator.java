/*
 * A composite operator describing a structure as ordered child operators, used for both reading
 * and writing. serialize runs each serializer over the source in order and collects their values
 * into a fresh output list. deserialize pairs input element i with deserializer i, writes them in
 * order and returns the byte count. Structures nest because a child can itself be a StreamOperator
 * whose value is a List. clone deep-copies the children, so each copy holds its own values.
 */
package core.external.io;

import core.external.ByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Структура: последовательность операторов; сериализаторы читают output, десериализаторы пишут input.
 */
public class StreamOperator implements IStreamOperator, ISerializer, IDeserializer
{
  protected String name;
  protected String comment;

  public List<ISerializer> serializers = new ArrayList<ISerializer>();
  public List<IDeserializer> deserializers = new ArrayList<IDeserializer>();
  /**
   * These counts change only through addSerializer and addDeserializer; the loops below iterate up
   * to deserializersCount.
   */
  protected int serializersCount = 0;
  protected int deserializersCount = 0;

  protected List<Object> input = new ArrayList<Object>();
  protected List<Object> output = new ArrayList<Object>();
  protected int _writeSize = 0;

  public void addSerializer(ISerializer serializer)
  {
    serializers.add(serializer);
    serializersCount++;
  }

  public void addDeserializer(IDeserializer deserializer)
  {
    deserializers.add(deserializer);
    deserializersCount++;
  }

  protected <T extends StreamOperator> T copyTo(T cloned)
  {
    cloned.name = name;
    cloned.comment = comment;
    return cloned;
  }

  public IStreamOperator clone()
  {
    StreamOperator cloned = copyTo(new StreamOperator());
    for (ISerializer serializer : serializers)
    {
      // Each child must also implement IStreamOperator, or this cast throws.
      cloned.addSerializer((ISerializer) ((IStreamOperator) serializer).clone());
    }
    for (IDeserializer deserializer : deserializers)
    {
      cloned.addDeserializer((IDeserializer) ((IStreamOperator) deserializer).clone());
    }
    return cloned;
  }

  public int serialize(ByteArray source)
  {
    // Builds a new list on each call, so a list returned earlier by getValue is not overwritten.
    output = new ArrayList<Object>();
    int size = 0;
    for (ISerializer serializer : serializers)
    {
      size += serializer.serialize(source);
      output.add(serializer.getValue());
    }
    return size;
  }

  public int deserialize(ByteArray target)
  {
    int size = 0;
    // input needs at least deserializersCount elements; with fewer, input.get throws.
    for (int i = 0; i < deserializersCount; i++)
    {
      deserializers.get(i).setValue(input.get(i));
      size += deserializers.get(i).deserialize(target);
    }
    return size;
  }

  public int calculateWriteSize()
  {
    _writeSize = 0;
    for (int i = 0; i < deserializersCount; i++)
    {
      IDeserializer deserializer = deserializers.get(i);
      deserializer.setValue(input.get(i));
      // Fixed-size children report their size directly, and variable ones compute it from the
      // value just set. For example, an int followed by the string "hi" gives 4 + 4 = 8.
      _writeSize += deserializer.isStaticSize() ? deserializer.getWriteSize() : deserializer.calculateWriteSize();
    }
    return _writeSize;
  }

  public Boolean isStaticSize()
  {
    return false;
  }

  public int getWriteSize()
  {
    return _writeSize;
  }

  @SuppressWarnings("unchecked")
  public void setValue(Object value)
  {
    // The cast to List is checked at runtime, so a non-List value throws ClassCastException here.
    input = (List<Object>) value;
  }

  public Object getValue()
  {
    return output;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
