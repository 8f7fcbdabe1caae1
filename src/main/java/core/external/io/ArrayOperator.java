/*
 * Reads and writes a length-prefixed array: an int count handled by an IntOperator, followed by
 * the elements. The element operators come from an element-type operator and are used in rotation,
 * so element j goes to operator j modulo the operator count. serialize reads from a ByteArray into
 * the output list, deserialize writes the input list into a ByteArray, and calculateWriteSize sums
 * the same layout.
 */
package core.external.io;

import core.external.ByteArray;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ArrayOperator extends StreamOperator
{
  private static Logger log = Logger.getLogger(ArrayOperator.class.getName());
  public IStreamOperator valueTypeOperator;

  /**
   * Appends the element-type operator's serializers and deserializers, in their order, to this
   * operator's own lists.
   */
  public void setValueTypeOperator(IStreamOperator valueTypeOperator)
  {
    this.valueTypeOperator = valueTypeOperator;
    ((StreamOperator) valueTypeOperator).serializers.forEach(this::addSerializer);
    ((StreamOperator) valueTypeOperator).deserializers.forEach(this::addDeserializer);
  }

  IntOperator arraySizeOperator = new IntOperator();

  /**
   * Copies name and comment, then adds a clone of each serializer and deserializer to the copy.
   */
  public IStreamOperator clone()
  {
    ArrayOperator cloned = new ArrayOperator();

    cloned.name = this.name;
    cloned.comment = this.comment;

    for(int i = 0; i < serializersCount; i++)
    {    
      cloned.addSerializer((ISerializer)((IStreamOperator)serializers.get(i)).clone());
    }

    for(int i = 0; i < deserializersCount; i++)
    {    
      cloned.addDeserializer((IDeserializer)((IStreamOperator)deserializers.get(i)).clone());
    }

    return cloned;
  }

  public Boolean isStaticSize()
  {
    return false;
  }

  public int calculateWriteSize()
  {    
    // Starts at 4 for the count prefix, so an empty input gives a total of 4.
    _writeSize = 4;

    IDeserializer currentDeserializer;

    int i=0;
    for(int j=0; j<input.size(); j++) 
    {      
      // Wraps the index so the operators repeat: with 2 deserializers, elements 0 to 4 use
      // operators 0, 1, 0, 1, 0.
      if (i == deserializersCount)
      {
        i=0;
      }

      currentDeserializer = deserializers.get(i);
      currentDeserializer.setValue( input.get(j) );

      // Static-size operators report a fixed size; the others compute it from the value just set.
      if (currentDeserializer.isStaticSize()) 
      {
        _writeSize += currentDeserializer.getWriteSize();
      }        
      else
      {
        _writeSize += currentDeserializer.calculateWriteSize();
      }

      i++;
    }

    return _writeSize;
  }

  public int deserialize(ByteArray target)
  {
    // Writes the element count first, so a later read knows how many elements follow.
    arraySizeOperator.setValue(input.size());
    int size = arraySizeOperator.deserialize(target);  

    IDeserializer currentDeserializer;

    int i=0;
    for(int j=0; j<input.size(); j++) 
    {      
      if (i == deserializersCount)
      {
        i=0;
      }

      currentDeserializer = deserializers.get(i);      
      currentDeserializer.setValue( input.get(j) );
      size += currentDeserializer.deserialize(target);   
      i++;
    }

    return size;
  }

  public int serialize(ByteArray source)
  {
    // A fresh list on each call, so repeated reads don't pile up values.
    output = new ArrayList();

    int size = arraySizeOperator.serialize(source);
    // The count just read from the source, not any list held here, bounds the loop.
    int arrayLength = arraySizeOperator.getIntValue();

    ISerializer currentSerializer;
    
    int i = 0;

    for(int j=0; j<arrayLength; j++)
    {
      if (i == serializersCount)
      {
        i=0;
      }
      
      currentSerializer = serializers.get(i);
      size += currentSerializer.serialize(source);
      output.add( currentSerializer.getValue() );   
      i++;
    }

    return size;
  }  
}
